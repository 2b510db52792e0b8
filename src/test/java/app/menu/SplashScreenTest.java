/*
 * Steps the splash screen through its animation and checks that it hands control on: each tick
 * moves the frame, each paint draws it, and the top of the last draw's source rectangle shows
 * which frame was drawn. After a fixed number of ticks the screen puts DisplayState.nextScreen in
 * place as the current screen.
 */
package app.menu;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import app.TestGdx;
import app.TestGdx.RecordingBatch;
import app.game.DisplayState;
import graphics.Canvas;

class SplashScreenTest {
    @Test
    void animatesItsFramesThenHandsOnToTheNextScreen() {
        // The canvas draws through a batch that records each draw, so the source rectangle can be
        // read back after each paint.
        Canvas g = TestGdx.canvas(1);
        DisplayState.setSize(640, 360);
        // Set before show, since the splash hands over to whatever nextScreen holds.
        DisplayState.nextScreen = new BaseScreen();
        SplashScreen splash = new SplashScreen();
        splash.show();
        int[] frameTops = new int[5];
        for (int tick = 1; tick <= 5; tick++) {
            splash.tick();
            splash.paint(g);
            RecordingBatch b = (RecordingBatch) g.batch;
            frameTops[tick - 1] = b.draws.get(b.draws.size() - 1).srcY;
        }
        // Each frame sits 51 pixels below the one before, and from tick 4 on the fourth frame (top
        // 153) is held.
        assertArrayEquals(new int[] {0, 51, 102, 153, 153}, frameTops);
        // Through tick 55 the splash stays on screen, and tick 56 hands over.
        for (int tick = 6; tick <= 55; tick++)
            splash.tick();
        assertSame(splash, DisplayState.currentScreen);
        splash.tick();
        assertSame(DisplayState.nextScreen, DisplayState.currentScreen);
    }
}
