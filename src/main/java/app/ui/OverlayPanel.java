package app.ui;

import app.net.Command;
import app.game.DisplayState;
import graphics.Canvas;
import app.menu.BaseScreen;

/**
 * Base class for overlays with up to three soft-key handles.
 */
public abstract class OverlayPanel {

    public Command rightHandle;
    public Command centerHandle;
    public Command leftHandle;

    public void onResize(int w, int h, int t) {
    }

    public void update(int x, int y, int pointer) {
        handleFlags(x, y, pointer);
    }

    public void paint(Canvas g) {
        // Reset translation and clip to the full screen before drawing the handle labels
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, DisplayState.width, DisplayState.height);

        int off = DisplayState.largeLayout ? 10 : 3;

        // Labels sit 25 px from the sides, or 5 px when the display reports narrow insets.
        boolean inv = !DisplayState.hasNarrowInsets();
        int ix = inv ? 25 : 5;

        if (leftHandle != null) {
            Fonts.font.drawString(g, leftHandle.label, ix, DisplayState.height - Fonts.font.getHeight() - off, 0);
        }

        // The centre handle's label is placed at centerX; the left handle takes the left side.
        if (centerHandle != null)
            Fonts.font.drawString(g, centerHandle.label, DisplayState.centerX, DisplayState.height - Fonts.font.getHeight() - off, 2);

        if (rightHandle != null) {
            int rx = inv ? 25 : 5;
            Fonts.font.drawString(g, rightHandle.label, DisplayState.width - rx, DisplayState.height - Fonts.font.getHeight() - off, 1);
        }
    }

    public abstract void layout();

    public void tick() {
    }

    /**
     * Runs the command of each handle whose key flag is set or whose key was triggered.
     */
    private void handleFlags(int x, int y, int pointer) {
        // Each handle reacts to a pending key flag or a fresh key trigger; centre, left and right
        // are checked in turn, so several can run in one update.
        if (DisplayState.keys[5] || BaseScreen.isKeyTriggered((byte)2, pointer, true)) {
            // The flag is cleared before the command runs, even with no handle set, so one press
            // fires at most once and not again on the next update.
            DisplayState.keys[5] = false;
            if (centerHandle != null && centerHandle.action != null) {
                centerHandle.action.run();
            }
        }
        if (DisplayState.keys[12] || BaseScreen.isKeyTriggered((byte)0, pointer, true)) {
            DisplayState.keys[12] = false;
            if (leftHandle != null && leftHandle.action != null) {
                leftHandle.action.run();
            }
        }
        if (DisplayState.keys[13] || BaseScreen.isKeyTriggered((byte)1, pointer, true)) {
            DisplayState.keys[13] = false;
            if (rightHandle != null && rightHandle.action != null) {
                rightHandle.action.run();
            }
        }
    }
}
