package app.anim;

import app.Game.DisplayState;
import app.data.Platform;
import app.glyph.Canvas;
import app.glyph.Sprite;
import app.menu.Sprites;

public class Backdrop {

    private static int cloudY = 60;
    private static int hillY = 170;
    private static int[] offsets = {
        0,
        DisplayState.height,
        20,
        DisplayState.width / 2 + 10
    };
    private static int[] widths = {
        30,
        80,
        40,
        0
    };
    private static int[] speeds = {
        2,
        1,
        1,
        1
    };
    public static Sprite titleSprite;
    public static Sprite[] layers;

    static {
        try {
            titleSprite = Sprites.fontFrames;
            layers = Sprites.enemyFrames;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void drawBackground(Canvas g) {
        g.drawSprite(Platform.cornerSprite, DisplayState.width - 20, 20, Canvas.VCENTER | g.flip, false);
        g.drawSprite(layers[2], offsets[2], 100, 0, false);
        g.drawSprite(layers[2], offsets[3], 20, 0, false);
        g.drawSprite(layers[1], offsets[1], widths[1], 0, false);
        // cloudY and hillY serve as x positions here.
        g.drawSprite(Platform.cloudSprite, cloudY, 20, 0, false);
        g.drawSprite(Platform.cloudSprite, hillY, 50, 0, false);
        g.drawSprite(layers[0], offsets[0], widths[0], 0, false);
    }

    public static void drawLayers(Canvas g) {
        g.drawSprite(titleSprite, 30, 40, 0, false);
        // Counting down draws layer 0 last, so it lies on top.
        for (int i=2; i>=0; --i) {
            g.drawSprite(layers[i], offsets[i], widths[i], 0, false);
        }
    }

    public static void scrollLayers() {
        for (int i=0; i<2; ++i) {
            if ((offsets[i] += speeds[i]) > DisplayState.width) {
                // Wrapping to minus the sprite width lets the layer slide in from fully off the
                // left edge.
                offsets[i] = -layers[i].size.width();
            }
        }
        offsets[3] += speeds[3];
        if (offsets[2] > DisplayState.width) {
            offsets[2] = -layers[2].size.width();
        }
        // the fourth offset reuses the third layer's sprite
        if (offsets[3] > DisplayState.width) {
            offsets[3] = -layers[2].size.width();
        }
        // Layer 2 moves only on even frames, so it scrolls at half its speed; its wrap test runs
        // before this step, so it can sit one step past the edge for a frame.
        if (DisplayState.frame % 2 == 0) {
            offsets[2] += speeds[2];
        }
    }

    public static void updateHeights() {
        int frame = DisplayState.frame;
        // The two cloud sprites drift at different rates, one pixel every second or every third
        // frame.
        if (frame % 2 == 0) ++hillY;
        if (frame % 3 == 0) ++cloudY;
        if (cloudY > DisplayState.width) {
            cloudY = -Platform.cloudSprite.size.width();
        }
        if (hillY > DisplayState.width) {
            hillY = -Platform.cloudSprite.size.width();
        }
    }
}
