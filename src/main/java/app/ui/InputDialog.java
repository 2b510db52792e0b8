/*
 * A modal single-field prompt. setup() fills in the prompt and the tasks, and show() focuses the
 * field and sets visible. update() polls keys and pointer each frame and closes on confirm or
 * cancel, and paint() draws the dialog over the whole screen. visible is the only flag the dialog
 * clears itself when it closes.
 */
package app.ui;

import app.game.DisplayState;
import app.menu.BaseScreen;
import graphics.Canvas;

/**
 * The text-input dialog: a prompt over one text field. Fire (or OK) closes it and runs the task
 * given with the prompt, which reads textField; the right soft key closes it unchanged.
 */
public class InputDialog {
    public TextBox textField = new TextBox();
    public String prompt;
    public Task onOk;
    public boolean visible;

    /** Sets the prompt and the task and empties the field, in plain input mode; show() opens it. */
    public void setup(String prompt, Task onOk) {
        this.prompt = prompt;
        this.onOk = onOk;
        // Drops a cancel task left from an earlier prompt; the four-argument overload sets it
        // again after calling this.
        this.onCancel = null;
        textField.setText("");
        // Mode 0 is plain text: TextBox masks the text in mode 2 and checks for digits in mode 1.
        textField.setInputMode(0);
    }

    /** The task run when the right soft key closes the dialog; null for none. */
    public Task onCancel;

    /** As setup(prompt, onOk), with the task run on cancel and the field's input mode (see TextBox). */
    public void setup(String prompt, Task onOk, Task onCancel, int mode) {
        // Order matters: this call nulls onCancel and sets mode 0, so both must be assigned after
        // it.
        setup(prompt, onOk);
        this.onCancel = onCancel;
        textField.setInputMode(mode);
    }

    public void show() {
        textField.setFocused(true);
        visible = true;
    }

    public void update(int x, int y, int pointer) {
        if (DisplayState.keys[5] || DisplayState.keys[12] || BaseScreen.isKeyTriggered((byte) 0, pointer, true)
                || BaseScreen.isKeyTriggered((byte) 2, pointer, true)) {
            // Clears the consumed keys so the same press is not read again by later checks.
            DisplayState.keys[5] = DisplayState.keys[12] = false;
            // visible is cleared before the task runs, so a task that calls setup() and show()
            // again leaves the dialog open.
            visible = false;
            if (onOk != null) onOk.run();
        } else if (DisplayState.keys[13] || BaseScreen.isKeyTriggered((byte) 1, pointer, true)) {
            DisplayState.keys[13] = false;
            visible = false;
            if (onCancel != null) onCancel.run();
        }
    }

    public void paint(Canvas g) {
        // Undoes any translation the caller left and resets the clip to the full screen, so the
        // dialog draws in screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, DisplayState.width, DisplayState.height);
        int w = DisplayState.width - 40;
        int top = DisplayState.centerY - 40;
        BaseScreen.drawPanel(20, top, w, 70, g);
        Fonts.font.drawString(g, prompt, DisplayState.centerX, top + 8, 2);
        // The field's bounds are recomputed from the screen size on every paint, so the field
        // follows a changed width.
        textField.x = 30;
        textField.y = top + 32;
        textField.width = w - 20;
        textField.height = Fonts.bodyFont.getHeight() + 8;
        textField.paint(g);
        BaseScreen.drawSoftKeys(g, "OK", null, "Hủy");
    }
}
