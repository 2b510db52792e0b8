/*
 * Read whenever asset paths are built, so set it before loading anything.
 */
package texture;

/**
 * Folder prefix put before every asset path; the bundled assets sit at the root of the internal files.
 */
public class AssetPath {
	public static String prefix = "";
}
