/*
 * Keeps TextureLoaders in one shared synchronized table under "group/name" keys; registering a key
 * again replaces the earlier loader.
 */
package callback;

import java.util.Hashtable;

import texture.TextureLoader;

/**
 * Loaded textures by name, so later lookups of the same name reuse them.
 */
public class TextureRegistry {
	public static Hashtable<String, TextureLoader> textures = new Hashtable<>();

	public static void register(TextureLoader loader, String name, String group) {
		textures.put(group + "/" + name, loader);
	}
}
