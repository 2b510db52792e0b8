/*
 * Images loaded once, on the class's first use, and two helpers that fill the sky and the ground
 * in screen coordinates taken from DisplayState.
 */
package app.data;

import app.game.DisplayState;
import app.menu.BaseScreen;
import graphics.Bitmap;
import graphics.Canvas;

/**
 * The pictures of the login screen's intro and form: the balloon that carries the logo in, the
 * hook under it, the hills it passes, the sparks by the logo and the rope the form hangs on; and
 * the sky and the ground behind them.
 */
public class Projectile {
    /** The balloon, drawn centred; its ropes start 48 px below the centre. */
    public static Bitmap heroImage = Bitmap.fromPath("/hero.png");
    /** A floating hill of the intro. */
    public static Bitmap hillImage = Bitmap.fromPath("/hill.png");
    /** The hook that holds the logo, drawn above it. */
    public static Bitmap carrierImage = Bitmap.fromPath("/carrier.png");
    public static Bitmap sparkImage = Bitmap.fromPath("/spark.png");
    /** One 21 px tile of the rope. */
    public static Bitmap ropeImage = Bitmap.fromPath("/rope.png");

    /** Fills the screen with the sky. */
    public static void paintSky(Canvas g) {
        g.setColor(0x64CFFD);
        g.fillRect(0, 0, DisplayState.width, DisplayState.height, false);
    }

    /** The grass along the bottom, above the soft-key bar. */
    public static void paintGround(Canvas g) {
        // The grass starts 16 px above the bottom bar and is filled down to the screen's bottom,
        // behind the bar too. With a height of 320 and a bar of 30, top is 274 and the fill is 46
        // px tall.
        int top = DisplayState.height - BaseScreen.bottomBarHeight - 16;
        g.setColor(0x3E9B2F);
        g.fillRect(0, top, DisplayState.width, DisplayState.height - top, false);
        // A darker 2 px line marks the top edge of the grass.
        g.setColor(0x2D6E22);
        g.fillRect(0, top, DisplayState.width, 2, false);
    }
}
