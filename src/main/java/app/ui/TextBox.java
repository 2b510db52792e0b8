/*
 * Holds the field's text, focus and input mode, and draws the field. keyTyped() edits the text
 * only while the field is focused, and update() registers the focused field as
 * DisplayState.activeField each frame. openEditor() hands editing to the shared
 * DisplayState.inputDialog and copies the result back on OK. Mode 1 is checked by hasError()
 * rather than enforced while typing.
 */
package app.ui;

import app.game.DisplayState;
import graphics.Canvas;

/**
 * A one-line text field. While focused it takes the characters typed on the keyboard; backspace
 * deletes the last one. Input mode 2 shows the text masked.
 */
public class TextBox {
    public int x;
    public int y;
    public int width;
    public int height;
    public String text = "";
    boolean focused;
    int inputMode;

    /** The field's name, and a note on what it is for. */
    public String name;
    public String description;
    /** The text as it was when the field was last tapped. */
    public String savedText;
    /** The prompt of the editor openEditor() shows. */
    public String commandLabel;
    /** The centre soft key while the field has focus: it opens the editor. */
    public app.net.Command command = new app.net.Command("Nhập", new Task() {
        public void run() {
            openEditor();
        }
    });

    public String getText() {
        return text;
    }

    public void setText(String s) {
        // A null argument becomes an empty string, so it never reaches the length checks below.
        text = s == null ? "" : s;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setInputMode(int mode) {
        inputMode = mode;
    }

    /** The text does not suit the input mode: mode 1 (numbers) takes digits only. */
    public boolean hasError() {
        // An empty field passes because [0-9]* matches zero digits, while "12a" fails.
        return inputMode == 1 && !text.matches("[0-9]*");
    }

    /** Empties the field. */
    public void clear() {
        text = "";
    }

    /**
     * Opens the input dialog on the field's text, titled commandLabel and in the field's input
     * mode; OK puts the text typed there in the field.
     */
    public void openEditor() {
        // setup() empties the dialog's field, so the current text is copied in after it; swapping
        // the two steps would open the editor empty.
        DisplayState.inputDialog.setup(commandLabel, new Task() {
            public void run() {
                setText(DisplayState.inputDialog.textField.getText());
            }
        }, null, inputMode);
        DisplayState.inputDialog.textField.setText(text);
        DisplayState.inputDialog.show();
    }

    /** Per frame: a field with focus is the one the typed keys go to. */
    public void update() {
        if (focused) DisplayState.activeField = this;
    }

    public void keyTyped(char c) {
        if (!focused) return;
        // Backspace on an empty field does nothing, and other control characters below a space are
        // dropped.
        if (c == '\b') {
            if (text.length() > 0) text = text.substring(0, text.length() - 1);
        } else if (c >= ' ') {
            text += c;
        }
    }

    public void paint(Canvas g) {
        g.setColor(focused ? 0xFFFFFF : 0xE6E6E6);
        g.fillRect(x, y, width, height, false);
        g.setColor(focused ? 0xE07B00 : 0x606060);
        g.drawRect(x, y, width, height, false);
        // Mode 2 draws one asterisk per character, so the length shows but the content does not.
        String shown = inputMode == 2 ? "*".repeat(text.length()) : text;
        // The caret shows for 10 of every 20 frames: frames 0 to 9 show it, and 10 to 19 hide it.
        if (focused && app.game.DisplayState.frameCount % 20 < 10) shown += "|";
        // Centres the text vertically: a 30-pixel field with a 14-pixel font draws at y + 8.
        Fonts.bodyFont.drawString(g, shown, x + 3, y + (height - Fonts.bodyFont.getHeight()) / 2, 0);
    }
}
