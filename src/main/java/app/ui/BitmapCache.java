/*
 * Caches decoded bitmaps by frame number, backed by local storage under the key prefix + "_" +
 * frame. loadEntry checks memory, then storage, and otherwise sends a network request and returns
 * null. saveEntry puts received bytes into both memory and storage, so a later loadEntry finds
 * them.
 */
package app.ui;

import java.util.HashMap;

import graphics.Bitmap;
import glyph.Item;
import app.net.PacketSender;

public class BitmapCache {
    public HashMap<Integer, Bitmap> cache = new HashMap<>();
    public String prefix;
    public int offsetY;
    public int offsetX;
    public int slot;
    public byte mode;
    public Item[] slots;
    public int tileSize;
    public int flags;
    public int width;
    public int height;
    public float opacity;
    public byte format;
    public int frameCount;
    public byte maxEntries;
    /** The pet's five skills. */
    public PetSkill[] skills;
    public int level;
    /** Progress to the next level, 0..100. */
    public int expPercent;
    /** Ticks per animation frame, and the frames of the animation loop. */
    public int frameDelay = 1;
    public int firstFrame;
    public int lastFrame;

    public Bitmap loadEntry(int frame) {
        Bitmap bmp = cache.get(frame);
        if (bmp == null) {
            // For frame 3 the key is prefix followed by "_3".
            byte[] buf = Logger.loadBytes(prefix + "_" + frame);
            if (buf != null) {
                bmp = Bitmap.fromBytes(buf, 0, buf.length);
                cache.put(frame, bmp);
            } else {
                // not stored locally yet: ask for it
                PacketSender.getInstance().sendIconRequest((byte) 5, frame, -1, prefix);
            }
        }
        // Stays null until saveEntry stores the frame, and each miss sends a fresh request because
        // nothing marks one as pending.
        return bmp;
    }

    public void saveEntry(int frame, byte[] bytes, short frameSize) {
        if (cache == null) {
            return;
        }
        // Only the first frameSize bytes are decoded, while the whole array is written to storage.
        cache.put(frame, Bitmap.fromBytes(bytes, 0, frameSize));
        try {
            Logger.save(prefix + "_" + frame, bytes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
