package app.ui;

import app.control.Handle;
import app.game.DisplayState;
import app.graphics.Graphics;
import app.menu.BaseScreen;

/**
 * Base class for overlays with up to three soft-key handles.
 */
public abstract class OverlayPanel {

    public Handle rightHandle;
    public Handle leftHandle;
    public Handle primaryHandle;

    public void onResize(int w, int h, int t) {
    }

    public void update(int w, int h, int t) {
        handleFlags(w, h, t);
    }

    public void paint(Graphics g) {
        // Reset translation and clip to the full screen before drawing the handle labels
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, DisplayState.screenWidth, DisplayState.screenHeight);

        int off = DisplayState.largeMargin ? 10 : 3;

        // Labels sit 25 px from the sides, or 5 px when the display reports narrow insets.
        boolean inv = !DisplayState.hasNarrowInsets();
        int ix = inv ? 25 : 5;

        if (primaryHandle != null) {
            Clock.instance.layout(g, primaryHandle.label, ix, DisplayState.screenHeight - Clock.instance.getHeight() - off, 0);
        }

        // The left handle's label is placed at centerX; the primary handle takes the left side.
        if (leftHandle != null)
            Clock.instance.layout(g, leftHandle.label, DisplayState.centerX, DisplayState.screenHeight - Clock.instance.getHeight() - off, 2);

        if (rightHandle != null) {
            int rx = inv ? 25 : 5;
            Clock.instance.layout(g, rightHandle.label, DisplayState.screenWidth - rx, DisplayState.screenHeight - Clock.instance.getHeight() - off, 1);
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
        if (DisplayState.keyFlags[5] || BaseScreen.isKeyTriggered((byte)2, t, true)) {
            // The flag is cleared before the command runs, even with no handle set, so one press
            // fires at most once and not again on the next update.
            DisplayState.keyFlags[5] = false;
            if (leftHandle != null && leftHandle.command != null) {
                leftHandle.command.execute();
            }
        }
        if (DisplayState.keyFlags[12] || BaseScreen.isKeyTriggered((byte)0, t, true)) {
            DisplayState.keyFlags[12] = false;
            if (primaryHandle != null && primaryHandle.command != null) {
                primaryHandle.command.execute();
            }
        }
        if (DisplayState.keyFlags[13] || BaseScreen.isKeyTriggered((byte)1, t, true)) {
            DisplayState.keyFlags[13] = false;
            if (rightHandle != null && rightHandle.command != null) {
                rightHandle.command.execute();
            }
        }
    }
}
