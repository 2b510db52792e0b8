/*
 * Shows a timed text box with a pointer icon. show wraps the text and positions the box above an
 * anchor point, and paint draws it. update counts down and removes the widget from
 * GameScreen.widgets when the countdown ends. paint reads the lines that layout sets, so show must
 * run before the first paint.
 */
package app.ui;

import app.game.DisplayState;
import graphics.Bitmap;
import graphics.Canvas;
import app.menu.GameScreen;
import res.Images;

public class Tooltip extends Widget {
    public static Bitmap pointerIcon = Images.angleIcon;
    String[] lines;
    public int x;
    public int textWidth = 60;
    public int iconY;
    public int y;
    public int iconX;
    public int boxHeight;
    public int countdown;

    private void layout(int lifetime, int anchorX, int anchorY, String text) {
        // Shorter text narrows the box to its width plus 10. Nothing widens textWidth again, so a
        // reused tooltip keeps the narrower box.
        if (Fonts.smallFont.getWidth(text) < textWidth) {
            textWidth = Fonts.smallFont.getWidth(text) + 10;
        }
        lines = Fonts.smallFont.wrap(text, textWidth);
        // Each line takes 10 pixels, plus 4 of padding, so three lines give 34.
        boxHeight = lines.length * 10 + 4;
        iconX = anchorX - 2;
        iconY = anchorY - 4;
        x = iconX - textWidth / 2;
        y = iconY - boxHeight;
        if (x < 2)
            x = 2;
        // With a display width of 240, x is held at 178 or less.
        if (x + 60 > DisplayState.width - 2)
            x = DisplayState.width - 62;
        // Number of update calls before self-removal; zero never triggers it.
        countdown = lifetime;
    }


    @Override
    public void paint(Canvas canvas) {
        int offsetX;
        int offsetY;
        if (!canvas.rotating) {
            offsetX = canvas.getTranslateX();
            offsetY = canvas.getTranslateY();
        } else {
            offsetX = -canvas.getTranslateX();
            offsetY = -canvas.getTranslateY();
        }
        canvas.translate(offsetX, offsetY);
        canvas.setColor(16711553);
        canvas.fillRect(x, y, textWidth, boxHeight, false);
        canvas.setColor(0);
        canvas.drawRect(x, y, textWidth, boxHeight, false);
        canvas.drawImage(pointerIcon, iconX, iconY, 0, false);
        int lineY = y + 2;
        for (int i = 0; i < lines.length; i++) {
            // Text starts 5 pixels inside the box, and each line sits 10 pixels below the previous
            // one, matching boxHeight.
            Fonts.smallFont.drawString(canvas, lines[i], x + 5, lineY, 0);
            lineY += 10;
        }
    }

    // counts down and removes the tooltip once the countdown reaches zero
    @Override
    public void update() {
        if (countdown > 0) {
            --countdown;
            if (countdown == 0)
                GameScreen.widgets.removeElement(this);
        }
    }

    public void show(int lifetime, int anchorX, int anchorY, String text) {
        layout(lifetime, anchorX, anchorY, text);
    }
}
