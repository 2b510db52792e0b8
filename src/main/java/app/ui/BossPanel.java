package app.ui;

import app.graphics.ui.Image;
import app.graphics.ui.Painter;
import app.menu.GameScreen;
import game.DisplayState;

public class BossPanel extends Widget {
    /**
     * Shared by all panels. Every constructor overwrites it with the first two enemy frames.
     */
    public static Image[] sprites;
    
    public int spare;

    public BossPanel() {
        if (sprites == null) {
        sprites = new Image[2];
        }
        sprites[0] = GameScreen.enemyFrames[0];
        sprites[1] = GameScreen.enemyFrames[1];
    }

    @Override
    public void onMove(int pageX, int pageY, int pointerId) {
        super.onMove(pageX, pageY, pointerId);
        // Button in the top-right corner returns to the menu screen
        if (DisplayState.contains(DisplayState.width - 60, 5, 34, 20, pointerId)) {
            DisplayState.game.switchTo(DisplayState.menuScreen);
        }
    }
    @Override
    public void paint(Painter canvas) {
        // Cancels the current offset so the panel draws in screen coordinates.
        canvas.translate(-canvas.getOffsetX(), -canvas.getOffsetY());
        canvas.setClip(0, 0, DisplayState.width, DisplayState.height);

        canvas.setColor(14279153);
        canvas.fillRoundRect(DisplayState.width - 60, 5, 34, 20, 6, 6, false);
        canvas.setColor(4682453);
        // Inset by 2 pixels so the outer rounded rectangle shows as a border.
        canvas.fillRect(DisplayState.width - 60 + 2, 7, 30, 16, false);
        canvas.drawSprite(sprites[0], DisplayState.width - 60 + 4, 9, 0, false);

        TextRenderer.instance.drawText(canvas, "" + spare, DisplayState.width - 60 + 28, 9, 2);
    }

    @Override
    public void onRelease(int pageX, int pageY, int pointerId) {
        super.onRelease(pageX, pageY, pointerId);
    }
}
