/*
 * Plays a short splash animation that opens and then closes, then shows DisplayState.nextScreen.
 * The constructor copies the display size into BaseScreen and marks a start as pending. Each tick
 * advances a frame counter: the first tick turns the pending start into startRequested, the frame
 * index climbs to 3 while frames is under 50 and then falls back to 0, which stops drawing. At
 * frame 55 the next screen is shown.
 */
package app.menu;

import app.res.Resources;
import app.game.DisplayState;
import graphics.Canvas;

public class SplashScreen extends BaseScreen {
    int frames = 0;
    boolean startPending;
    int frameIndex = 0;
    boolean startRequested;

    public SplashScreen() {
        this.screenName = " SplashScr screen!";
        BaseScreen.screenWidth = DisplayState.width;
        BaseScreen.screenHeight = DisplayState.height;
        this.startPending = true;
    }

    @Override
    public void paint(Canvas g) {
        g.setColor(7852799);
        g.fillRect(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight, false);
        if (this.startRequested) {
            // Each frame is a 71 by 51 px strip of the splash image, taken at y frameIndex times
            // 51 and drawn centered.
            g.drawRegion(Resources.splash,
                0,
                this.frameIndex * 51,
                71,
                51,
                0,
                DisplayState.width / 2,
                DisplayState.height / 2,
                Canvas.VCENTER | Canvas.HCENTER,
                false);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void tick() {
        if (this.startRequested) {
            // Example: from frames 50 the index goes 2, 1, 0, then clamps at 0 on frames 53 and
            // stops drawing.
            if (this.frames < 50) {
                ++this.frameIndex;
                if (this.frameIndex > 3) this.frameIndex = 3;
            } else {
                --this.frameIndex;
                if (this.frameIndex < 0) {
                    this.frameIndex = 0;
                    this.startRequested = false;
                }
            }
        }
        if (this.startPending) {
            this.startPending = false;
            this.startRequested = true;
        } else if (this.frames == 55) {
            DisplayState.nextScreen.show();
            return;
        }
        ++this.frames;
    }
}
