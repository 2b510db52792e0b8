/*
 * Reads the texture's pixels and turns each coloured pixel's hue through libGDX's HSV conversion,
 * then packs the result back with the original alpha. transformAsync runs this on the render
 * thread and loads the pixels as a new texture.
 */
package render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;

import app.ui.Handler;
import graphics.Bitmap;
import texture.TextureLoader;

/**
 * Recolours an image by a key (the id a bullet carries from its shooter): the key turns the hue
 * of every pixel by key * 45 degrees, so key 0 leaves the colours as they are.
 */
public class ImageTransformer {
    /** The recoloured pixels of the image, ARGB row by row, 0xFFFFFF where transparent. */
    public static int[] transform(Bitmap image, int key) {
        TextureLoader source = image.texture;
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.readPixels(pixels, 0, w, 0, 0, w, h);
        // Example: key 3 gives 135 degrees, while key 8 gives 360 % 360 = 0, so the image comes
        // back unchanged.
        float turn = key * 45 % 360;
        Color c = new Color();
        float[] hsv = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // The 0xFFFFFF marker is skipped so transparent pixels stay as they are.
            if (p == 0xFFFFFF || turn == 0) continue;
            c.set(((p >> 16) & 0xFF) / 255f, ((p >> 8) & 0xFF) / 255f, (p & 0xFF) / 255f, 1f);
            c.toHsv(hsv);
            c.fromHsv((hsv[0] + turn) % 360, hsv[1], hsv[2]);
            // Only the RGB bytes change; the top byte keeps the pixel's alpha.
            pixels[i] = (p & 0xFF000000) | (int) (c.r * 255) << 16 | (int) (c.g * 255) << 8 | (int) (c.b * 255);
        }
        return pixels;
    }

    /** Recolours on the render thread, then hands the new texture (a TextureLoader) to the handler. */
    public static void transformAsync(final Bitmap image, final int key, final Handler handler) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                int[] pixels = transform(image, key);
                TextureLoader.loadIntsWithHandler(pixels, image.texture.getWidth(), image.texture.getHeight(), handler);
            }
        });
    }
}
