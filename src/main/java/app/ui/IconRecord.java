package app.ui;

import graphics.Bitmap;

public class IconRecord {

    public int id;

    public Bitmap image;

    public IconRecord(int id, byte[] data, int size) {

        this.id = id;

        // Passes data from offset 0 with length size to fromBytesNamed.
        image = Bitmap.fromBytesNamed(data, 0, size, "");
    }
}
