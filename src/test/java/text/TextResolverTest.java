/*
 * Resolves a key to an internal file through real headless files. The key names TextResolver's own
 * class file, which exists() finds on the class path, so the check needs no assets.
 */
package text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.files.FileHandle;
import org.junit.jupiter.api.Test;

class TextResolverTest {
  @Test
  void resolvesTheInternalFileNamedByTheKey() {
    Gdx.files = new HeadlessFiles();
    FileHandle file = new TextResolver().resolve("text/TextResolver.class");
    assertEquals(FileType.Internal, file.type());
    assertEquals("text/TextResolver.class", file.path());
    assertTrue(file.exists());
  }
}
