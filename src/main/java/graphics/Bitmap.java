/*
 * Bitmap wraps one texture produced by TextureLoader. Each static factory builds an empty Bitmap
 * and fills its public texture field from a byte range, an int pixel array or a file path.
 * Path-based methods first rewrite the name with toPngPath. fromPath returns null when no texture
 * results, while load only prints any exception.
 */
package graphics;

import app.ui.Handler;
import texture.TextureLoader;

public class Bitmap {
    /**
     * Public and mutable; it stays null after the no-arg constructor or a failed load in fromPath.
     */
    public TextureLoader texture;

    public Bitmap(TextureLoader texture) {
        this.texture = texture;
    }

    /**
     * Leaves texture null until one is assigned.
     */
    public Bitmap() {
    }

    public static Bitmap fromBytes(byte[] data, int off, int len) {
        Bitmap nb = new Bitmap();
        nb.texture = TextureLoader.loadFile(data, off, len);
        return nb;
    }

    public static Bitmap fromBytesNamed(byte[] data, int off, int len, String name) {
        Bitmap nb = new Bitmap();
        nb.texture = TextureLoader.loadPixmap(data, off, len, name);
        return nb;
    }


    public static Bitmap fromBytesTagged(byte[] data, int off, int len, String name, String table) {
        Bitmap nb = new Bitmap();
        nb.texture = TextureLoader.loadPixmapCached(data, off, len, name, table);
        return nb;
    }

    public static Bitmap fromBytesWithHandler(byte[] data, int off, int len, Handler handler) {
        Bitmap nb = new Bitmap();
        nb.texture = TextureLoader.loadPixmapWithHandler(data, off, len, handler);
        return nb;
    }

    /**
     * Returns nothing; any exception from loadHandler is printed and not rethrown.
     */
    public static void load(String name, Handler handler) {
        name = toPngPath(name);
        try {
            TextureLoader.loadHandler(name, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap fromInts(int[] src, int w, int h) {
        Bitmap nb = new Bitmap();
        nb.texture = TextureLoader.loadInts(src, w, h);
        return nb;
    }

    public static String toPngPath(String name) {
        // Every ".img" occurrence is replaced, so "title.img" becomes "title.png" before the path
        // is resolved.
        name = name.replace(".img", ".png");
        // The phone's resource paths start at the jar root with '/'; the bundled files are read without it.
        return app.game.DisplayState.resolvePath(name);
    }

    public static Bitmap fromPath(String name) {
        name = toPngPath(name);

        Bitmap b = new Bitmap();
        // An exception here is printed and leaves texture null, so the check below returns null,
        // just as when load itself returns null.
        try {
            b.texture = TextureLoader.load(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (b.texture == null) {
            return null;
        }
        return b;
    }
}
