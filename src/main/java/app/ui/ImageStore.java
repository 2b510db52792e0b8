/*
 * One static Hashtable, shared by all callers, maps icon id to bitmap. put() replaces an icon
 * already stored under that id, get() gives null for an unknown id, and a null icon throws
 * NullPointerException.
 */
package app.ui;

import java.util.Hashtable;

import graphics.Bitmap;

/**
 * The item icons the server has sent, by icon id, so that an item shown again needs no new
 * request.
 */
public class ImageStore {
    static Hashtable<Integer, Bitmap> icons = new Hashtable<Integer, Bitmap>();

    public static boolean contains(int id) {
        return icons.containsKey(id);
    }

    public static Bitmap get(int id) {
        return icons.get(id);
    }

    public static void put(int id, Bitmap icon) {
        icons.put(id, icon);
    }
}
