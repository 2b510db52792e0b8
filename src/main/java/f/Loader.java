package f;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public abstract class Loader <T, P extends AssetLoaderParameters<T>>
{	private FileHandleResolver holder;
	
	public Loader(FileHandleResolver holder)
	{	this.holder = holder;
	}
	
	/**
	 * Texture loading is delegated to the holder passed in at construction.
	 */
	public FileHandle getTexture(String chunk)
	{	return holder.resolve(chunk);
	}

	public abstract Array<AssetDescriptor> load(String chunk, FileHandle texture, P category);
}
