package app.res;

import graphics.Bitmap;

/**
 * Images the start screens draw, loaded from the bundled assets.
 */
public class Resources {
    /** The splash animation: four 71x51 frames, one above the other. */
    public static Bitmap splash = Bitmap.fromPath("splash.png");
}
