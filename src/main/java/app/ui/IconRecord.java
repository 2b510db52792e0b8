package app.ui;

import graphics.Image;

public class IconRecord {

    public int id;

    public Image image;

    public IconRecord(int id, byte[] data, int size) {

        this.id = id;

        // Passes data from offset 0 with length size to createImage.
        image = Image.createImage(data, 0, size, "");
    }
}
