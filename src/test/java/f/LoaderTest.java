/*
 * Builds a loader whose resolver puts names under assets/ and checks that resolve returns the
 * resolver's handle. getDependencies returns an empty array and plays no part in the check.
 */
package f;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import org.junit.jupiter.api.Test;

class LoaderTest {
  @Test
  void resolvesFileNamesThroughItsResolver() {
    Loader<String, AssetLoaderParameters<String>> loader = new Loader<>(name -> new FileHandle("assets/" + name)) {
      @Override
      public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AssetLoaderParameters<String> parameter) {
        return new Array<>();
      }
    };
    assertEquals("assets/ui.png", loader.resolve("ui.png").path());
  }
}
