/*
 * Paints a scrolling parallax backdrop and moves it one step per call. Static offsets, tops and
 * speeds arrays hold each layer's x position, y position and pixels per step. Two cloud x
 * positions are kept apart from these arrays. scrollLayers and driftClouds advance these
 * positions, and drawBackground and drawLayers read them, so a frame normally moves everything
 * before drawing it. Anything that passes the right edge wraps back to minus its own width, just
 * off the left side.
 */
package app.anim;

import app.game.DisplayState;
import app.data.Platform;
import graphics.Canvas;
import graphics.Bitmap;
import app.menu.GameScreen2;

public class Backdrop {

    private static int cloudX = 60;
    private static int cloud2X = 170;
    /**
     * Index 3 is a second copy of layer 2, drawn half a screen further along.
     */
    private static int[] offsets = {
        0,
        DisplayState.height,
        20,
        DisplayState.width / 2 + 10
    };
    private static int[] tops = {
        30,
        80,
        40,
        0
    };
    /**
     * Layer 2's speed is applied only on even frames, so it moves half as fast.
     */
    private static int[] speeds = {
        2,
        1,
        1,
        1
    };
    public static Bitmap titleSprite;
    public static Bitmap[] layers;
    /** The two clouds of the login intro: the small one and a large one. */
    public static Bitmap[] clouds = {Platform.cloudSprite, Bitmap.fromPath("/cloud2.png")};
    /** The speed factor the main menu's SPEED entry sets (0.1 to 10): the screen's steps a frame (DisplayState.update). */
    public static float speed = 1;
    /** While set, taps on the main menu's rows change nothing. */
    public static boolean inputLocked;

    static {
        // Any failure here is only printed, leaving these fields unchanged.
        try {
            titleSprite = GameScreen2.titleImage;
            layers = GameScreen2.layerImages;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void drawBackground(Canvas g) {
        g.drawImage(Platform.cornerSprite, DisplayState.width - 20, 20, Canvas.VCENTER | Canvas.HCENTER, false);
        g.drawImage(layers[2], offsets[2], 100, 0, false);
        g.drawImage(layers[2], offsets[3], 20, 0, false);
        g.drawImage(layers[1], offsets[1], tops[1], 0, false);
        g.drawImage(Platform.cloudSprite, cloudX, 20, 0, false);
        g.drawImage(Platform.cloudSprite, cloud2X, 50, 0, false);
        g.drawImage(layers[0], offsets[0], tops[0], 0, false);
    }

    public static void drawLayers(Canvas g) {
        g.drawImage(titleSprite, 30, 40, 0, false);
        // Goes from back to front, so layer 0 ends up on top.
        for (int i=2; i>=0; --i) {
            g.drawImage(layers[i], offsets[i], tops[i], 0, false);
        }
    }

    public static void scrollLayers() {
        for (int i=0; i<2; ++i) {
            // For example, on a 240-wide screen layer 0 starts at 0 and moves 2 a step, so it
            // passes the edge after 121 calls.
            if ((offsets[i] += speeds[i]) > DisplayState.width) {
                offsets[i] = -layers[i].texture.getWidth();
            }
        }
        offsets[3] += speeds[3];
        if (offsets[2] > DisplayState.width) {
            offsets[2] = -layers[2].texture.getWidth();
        }
        // the fourth offset reuses the third layer's sprite
        if (offsets[3] > DisplayState.width) {
            offsets[3] = -layers[2].texture.getWidth();
        }
        if (DisplayState.frameCount % 2 == 0) {
            offsets[2] += speeds[2];
        }
    }

    public static void driftClouds() {
        int frame = DisplayState.frameCount;
        // The second cloud moves every second frame and the first every third, so they drift at
        // different speeds.
        if (frame % 2 == 0) ++cloud2X;
        if (frame % 3 == 0) ++cloudX;
        if (cloudX > DisplayState.width) {
            cloudX = -Platform.cloudSprite.texture.getWidth();
        }
        if (cloud2X > DisplayState.width) {
            cloud2X = -Platform.cloudSprite.texture.getWidth();
        }
    }
}
