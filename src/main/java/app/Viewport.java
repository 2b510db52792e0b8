/*
 * Reads the current screen width and height from libGDX and sets up an empty ten-slot bitmap
 * array.
 */
package app;

import com.badlogic.gdx.Gdx;
import graphics.Canvas;
import graphics.Bitmap;

public class Viewport {
    public static boolean ready;
    public static int count;
    public static int level;
    int width;
    int height;
    private Bitmap[] bitmaps;

    public void measure() {
        width = Gdx.graphics.getWidth();
        height = Gdx.graphics.getHeight();

        // Each call replaces the array with ten null slots, dropping any bitmaps held before.
        bitmaps = new Bitmap[10];
    }

    public void draw(Canvas canvas) {
    }
}
