/*
 * Wraps a TextBox with two flags: visible, flipped by toggle, and enabled, set by open. update
 * must run every frame, because it works out focus afresh from both flags and from whether a
 * dialog is up.
 */
package app.ui;

import app.game.DisplayState;

/**
 * The waiting room's chat field: a text field along the bottom of the screen, over the item
 * slots, that the chat icon opens and closes. While open it takes the typed characters, unless a
 * dialog is up.
 */
public class AudioPlayer extends TextBox {
    /** The field is shown. */
    public boolean visible;
    /** The field may take typing once shown. */
    boolean enabled;

    /** Lets the field take typing (true) while it is shown, or not. */
    public void open(boolean enable) {
        enabled = enable;
    }

    /** Opens a closed field and closes an open one. */
    public void toggle() {
        visible = !visible;
    }

    /** Per frame: the open field has the typing focus unless a dialog or the input dialog is up. */
    public void update() {
        // Focus is recomputed rather than latched, so closing a dialog gives typing back to the
        // field on the next frame.
        setFocused(visible && enabled && DisplayState.overlay == null && !DisplayState.inputDialog.visible);
    }
}
