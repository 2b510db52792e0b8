package app.data;

import graphics.Bitmap;

/**
 * The scenery images of the menu background.
 */
public class Platform {
    /** The sun in the top-right corner. */
    public static Bitmap cornerSprite = Bitmap.fromPath("/sun.png");
    /** A small cloud that drifts across the sky. */
    public static Bitmap cloudSprite = Bitmap.fromPath("/cloud.png");
}
