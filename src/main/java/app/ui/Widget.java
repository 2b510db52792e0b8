package app.ui;

import graphics.Canvas;
import app.menu.GameScreen;

public class Widget {
    public void onMove(int x, int y, int z) {
    }

    /**
     * Registers in GameScreen.active2; detach here does not remove it.
     */
    public void attach() {
        GameScreen.active2.addElement(this);
    }

    public void detach() {
    }

    public void paint(Canvas canvas) {
    }

    public void onRelease(int x, int y, int z) {
    }
}
