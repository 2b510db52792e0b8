/*
 * Copies the frames of one animated tile out of a pack into DisplayState.imageCache, at most once
 * per bundle and entry. The pack bytes come through DisplayState.load, and a missing pack ends the
 * call quietly. Every entry whose name begins with the tile's frame prefix is decoded and cached
 * under that name.
 */
package app.graphics;

import java.util.Enumeration;
import java.util.Vector;

import app.game.DisplayState;
import app.game.ResourcePaths;
import app.ui.BlastListener;

/**
 * Loads the frames of an animated tile from a pack among the assets before they are drawn. The
 * pack ResourcePaths.rootPath + bundle holds, for the tile "<bundle><entry + 1>", its frames
 * "<bundle><entry + 1>_<n>"; they go into DisplayState.imageCache. Without the pack the frames
 * come from the record store or the server (AnimatedTile.draw).
 */
public class BundleLoader {
    /** Bundles already looked for, so each pack is read once. */
    static Vector<String> done = new Vector<>();

    public static void preload(String bundle, int entry) {
        // The key uses entry, while the frame prefix below uses entry + 1: bundle "tile" with
        // entry 0 is remembered as "tile0" but loads frames "tile1_<n>".
        String key = bundle + entry;
        if (done.contains(key)) {
            return;
        }
        // The key is marked before loading, so a missing pack is not looked for again.
        done.addElement(key);
        byte[] data;
        try {
            data = DisplayState.load(ResourcePaths.rootPath + bundle);
        } catch (com.badlogic.gdx.utils.GdxRuntimeException e) {
            // no such pack
            return;
        }
        BlastListener pack = new BlastListener(data);
        String prefix = bundle + (entry + 1) + "_";
        for (Enumeration<String> names = pack.names(); names.hasMoreElements();) {
            String name = names.nextElement();
            if (name.startsWith(prefix)) {
                DisplayState.imageCache.put(name, pack.getImage(name));
            }
        }
    }
}
