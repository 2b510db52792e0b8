package text;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import com.badlogic.gdx.files.FileHandle;

/**
 * Passes the key unchanged to the internal files, Gdx.files.internal.
 */
public class TextResolver implements FileHandleResolver {
    @Override
    public FileHandle resolve(String key) {
        return Gdx.files.internal(key);
    }
}
