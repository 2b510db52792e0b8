/*
 * Indexes an image pack once, in the constructor, recording each entry's data offset and length by
 * name without copying the bytes. getImage and loadWithCallback later decode an entry straight out
 * of the shared array.
 */
package app.ui;

import java.util.Hashtable;

import graphics.Bitmap;

/**
 * Reads a pack of images. The pack holds its entries one after another, each as: the length of
 * the name (2 bytes, big-endian), the name in UTF-8, the length of the data (4 bytes,
 * big-endian) and the data, a PNG file. Images are cut out of the pack by name.
 */
public class BlastListener {
    byte[] data;
    /** Per entry name: the offset and length of its data in the pack. */
    Hashtable<String, int[]> entries = new Hashtable<>();

    public BlastListener(byte[] data) {
        this.data = data;
        int pos = 0;
        // Each pass consumes one whole entry, and the loop stops only once pos reaches or passes
        // the end of the array.
        while (pos < data.length) {
            // Example: the bytes 0x00 0x0A give a name length of 10. Masking with 0xFF keeps bytes
            // above 127 from sign-extending.
            int nameLength = (data[pos] & 0xFF) << 8 | (data[pos + 1] & 0xFF);
            pos += 2;
            String name = new String(data, pos, nameLength, java.nio.charset.StandardCharsets.UTF_8);
            pos += nameLength;
            int length = (data[pos] & 0xFF) << 24 | (data[pos + 1] & 0xFF) << 16 | (data[pos + 2] & 0xFF) << 8 | (data[pos + 3] & 0xFF);
            pos += 4;
            // A repeated name replaces the earlier entry's offset and length.
            entries.put(name, new int[] { pos, length });
            pos += length;
        }
    }

    /** The names of the pack's entries. */
    public java.util.Enumeration<String> names() {
        return entries.keys();
    }

    /** The image of the named entry. */
    public Bitmap getImage(String name) {
        int[] entry = entries.get(name);
        // An unknown name gives a null entry, so reading entry[0] throws NullPointerException.
        return Bitmap.fromBytesNamed(data, entry[0], entry[1], name);
    }

    /** The image of the named entry; the handler gets its texture (a texture.TextureLoader) once it is built. */
    public Bitmap loadWithCallback(String name, Handler handler) {
        int[] entry = entries.get(name);
        // Decodes from the same offset and length as getImage, but hands the built texture to the
        // handler.
        return Bitmap.fromBytesWithHandler(data, entry[0], entry[1], handler);
    }
}
