/*
 * Base widget whose callbacks all do nothing. attach adds the instance to the shared
 * GameScreen.widgets list, from which subclasses such as Tooltip remove themselves.
 */
package app.ui;

import graphics.Canvas;
import app.menu.GameScreen;

public class Widget {
    public void onMove(int x, int y, int pointerId) {
    }

    /**
     * Registers in GameScreen.widgets; nothing here removes it.
     */
    public void attach() {
        GameScreen.widgets.addElement(this);
    }

    public void update() {
    }

    public void paint(Canvas canvas) {
    }

    public void onRelease(int x, int y, int pointerId) {
    }
}
