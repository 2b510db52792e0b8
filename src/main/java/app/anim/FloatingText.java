/*
 * Shows a message, optionally with a framed sprite, that starts near the bottom centre of the
 * screen and rises while active, removing itself from the shared GameScreen.floatingTexts list
 * after 80 updates.
 */
package app.anim;

import app.game.DisplayState;
import app.menu.GameScreen;
import app.ui.Fonts;
import graphics.Bitmap;
import graphics.Canvas;

public class FloatingText
{
    /**
     * While false, update and draw both do nothing, and nothing here sets it.
     */
    public boolean active;
    int tickCount = 0;
    public String text;
    public Bitmap sprite;
    int x, y;

    public FloatingText(String text, Bitmap art)
    {
        this.text = text;
        sprite = art;
        x = DisplayState.width / 2;
        y = DisplayState.height - 50;
    }

    public void update()
    {
        if (this.active)
        {
            tickCount++;
            // It rises 2 pixels per tick, so 160 pixels over the 80 ticks before removal.
            y -= 2;
            if (tickCount == 80)
            {
                tickCount = 0;
                GameScreen.floatingTexts.removeElement(this);
            }
        }
    }

    public void draw(Canvas p)
    {
        if (this.active)
        {
            if (this.sprite == null)
            {
                Fonts.font.drawString(p, text, x + Camera.scrollOffset, y + Camera.cameraY, 3);
            }
            if (this.sprite != null)
            {
                Fonts.font.drawString(p, text, x + Camera.scrollOffset, y + Camera.cameraY, 3);
                // Uses the screen centre rather than x.
                int xpos = DisplayState.width / 2 + Camera.scrollOffset;
                // Puts the sprite 17 pixels below the text's y.
                int ypos = y + Camera.cameraY + 17;
                // framed box behind the sprite
                p.setColor(0x3F6C9B);
                p.drawRoundRect(xpos - 2, ypos - 2, 20, 20, 4, 4, false);
                p.setColor(0xFFF584);
                p.drawRect(xpos - 1, ypos - 1, 18, 18, false);
                p.drawImage(this.sprite, xpos, ypos, 0, false);
            }
        }
    }
}
