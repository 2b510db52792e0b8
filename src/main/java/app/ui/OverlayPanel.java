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
    public Command leftHandle;
    public Command primaryHandle;

    public void onResize(int w, int h, int t) {
    }

    public void update(int w, int h, int t) {
        handleFlags(w, h, t);
    }

    public void paint(Canvas g) {
        // Reset translation and clip to the full screen before drawing the handle labels
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, DisplayState.width, DisplayState.height);

        int off = DisplayState.largeLayout ? 10 : 3;

        // Labels sit 25 px from the sides, or 5 px when the display reports narrow insets.
        boolean inv = !DisplayState.hasNarrowInsets();
        int ix = inv ? 25 : 5;

        if (primaryHandle != null) {
            Fonts.font.drawString(g, primaryHandle.label, ix, DisplayState.height - Fonts.font.getHeight() - off, 0);
        }

        // The left handle's label is placed at centerX; the primary handle takes the left side.
        if (leftHandle != null)
            Fonts.font.drawString(g, leftHandle.label, DisplayState.centerX, DisplayState.height - Fonts.font.getHeight() - off, 2);

        if (rightHandle != null) {
            int rx = inv ? 25 : 5;
            Fonts.font.drawString(g, rightHandle.label, DisplayState.width - rx, DisplayState.height - Fonts.font.getHeight() - off, 1);
        }
    }

    public abstract void layout();

    public void onDetach() {
    }

    /**
     * Runs the command of each handle whose key flag is set or whose key was triggered.
     */
    private void handleFlags(int w, int h, int t) {
        // Each handle reacts to a pending key flag or a fresh key trigger; left, primary and right
        // are checked in turn, so several can run in one update.
        if (DisplayState.keys[5] || BaseScreen.isKeyTriggered((byte)2, t, true)) {
            // The flag is cleared before the command runs, even with no handle set, so one press
            // fires at most once and not again on the next update.
            DisplayState.keys[5] = false;
            if (leftHandle != null && leftHandle.action != null) {
                leftHandle.action.run();
            }
        }
        if (DisplayState.keys[12] || BaseScreen.isKeyTriggered((byte)0, t, true)) {
            DisplayState.keys[12] = false;
            if (primaryHandle != null && primaryHandle.action != null) {
                primaryHandle.action.run();
            }
        }
        if (DisplayState.keys[13] || BaseScreen.isKeyTriggered((byte)1, t, true)) {
            DisplayState.keys[13] = false;
            if (rightHandle != null && rightHandle.action != null) {
                rightHandle.action.run();
            }
        }
    }
}
