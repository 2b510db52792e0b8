/*
 * Draws the server's status line in screen coordinates, first resetting the translation and clip
 * to the full screen whatever the caller set.
 */
package scene;

import app.game.DisplayState;
import app.menu.BaseScreen;
import app.menu.MenuScreen2;
import app.ui.Fonts;
import graphics.Canvas;

/**
 * The line drawn over the main menu: the status text the server sends (MenuScreen2.statusText),
 * running from right to left above the soft-key bar.
 */
public class Overlay {
    public static void paint(Fonts font, Canvas g) {
        String text = MenuScreen2.statusText;
        if (text == null || text.length() == 0) return;
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, DisplayState.width, DisplayState.height);
        int w = font.getWidth(text);
        // One pixel a frame; the text comes back in from the right once it has left on the left.
        int x = DisplayState.width - DisplayState.frameCount % (DisplayState.width + w);
        font.drawString(g, text, x, DisplayState.height - BaseScreen.bottomBarHeight - font.getHeight() - 2, 0);
    }
}
