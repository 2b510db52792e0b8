package app.ui;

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

    public String getText() {
        return text;
    }

    public void setText(String s) {
        text = s == null ? "" : s;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setInputMode(int mode) {
        inputMode = mode;
    }

    public void keyTyped(char c) {
        if (!focused) return;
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
        String shown = inputMode == 2 ? "*".repeat(text.length()) : text;
        if (focused && app.game.DisplayState.frameCount % 20 < 10) shown += "|";
        Fonts.bodyFont.drawString(g, shown, x + 3, y + (height - Fonts.bodyFont.getHeight()) / 2, 0);
    }
}
