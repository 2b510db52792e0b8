/*
 * Draws a small counter badge in the screen's top-right corner, showing the first enemy frame
 * beside enemyCount, and switches to the menu screen when a pointer move lands inside that badge.
 * The badge rectangle at width minus 60, y 5, sized 34 by 20, is used both for drawing in paint
 * and for the hit test in onMove, so moving one means moving the other.
 */
package app.ui;

import graphics.Bitmap;
import graphics.Canvas;
import app.menu.GameScreen;
import app.game.DisplayState;

public class BossPanel extends Widget {
    public static Bitmap[] sprites;
    
    public int enemyCount;

    public BossPanel() {
        // sprites is static, so every panel shares one array; it is allocated once, but each new
        // panel refills both slots, so GameScreen.enemyFrames needs at least two entries when a
        // panel is built.
        if (sprites == null) {
        sprites = new Bitmap[2];
        }
        sprites[0] = GameScreen.enemyFrames[0];
        sprites[1] = GameScreen.enemyFrames[1];
    }

    @Override
    public void onMove(int pageX, int pageY, int pointerId) {
        super.onMove(pageX, pageY, pointerId);
        // Button in the top-right corner returns to the menu screen
        if (DisplayState.contains(DisplayState.width - 60, 5, 34, 20, pointerId)) {
            DisplayState.menuScreen.show();
        }
    }
    @Override
    public void paint(Canvas canvas) {
        // Undoing the current translation and clipping to the full display lets the badge be drawn
        // in screen coordinates wherever the widget itself sits.
        canvas.translate(-canvas.getTranslateX(), -canvas.getTranslateY());
        canvas.setClip(0, 0, DisplayState.width, DisplayState.height);

        canvas.setColor(14279153);
        canvas.fillRoundRect(DisplayState.width - 60, 5, 34, 20, 6, 6, false);
        canvas.setColor(4682453);
        // The inner fill is inset 2 pixels on each side of the 34 by 20 outline, giving 30 by 16.
        canvas.fillRect(DisplayState.width - 60 + 2, 7, 30, 16, false);
        canvas.drawImage(sprites[0], DisplayState.width - 60 + 4, 9, 0, false);

        // The count is drawn 28 pixels into the badge, to the right of the sprite placed at offset
        // 4.
        Fonts.smallFont.drawString(canvas, "" + enemyCount, DisplayState.width - 60 + 28, 9, 2);
    }

    @Override
    public void onRelease(int pageX, int pageY, int pointerId) {
        super.onRelease(pageX, pageY, pointerId);
    }
}
