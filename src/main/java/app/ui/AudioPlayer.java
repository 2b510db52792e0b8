package app.ui;

import app.game.DisplayState;

/**
 * The waiting room's chat field: a text field along the bottom of the screen that the chat icon
 * opens and closes. While open it takes the typed characters, unless a dialog is up.
 */
public class AudioPlayer extends TextBox {
    /** The field is shown. */
    public boolean visible;

    /** Shows (true) or hides the field; a shown field takes the typing focus. */
    public void open(boolean show) {
        visible = show;
        setFocused(show);
    }

    /** Opens a closed field and closes an open one. */
    public void toggle() {
        open(!visible);
    }

    /** Per frame: the field gives up the typing focus while a dialog or the input dialog is up. */
    public void update() {
        setFocused(visible && DisplayState.overlay == null && !DisplayState.inputDialog.visible);
    }
}
