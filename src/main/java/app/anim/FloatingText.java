package app.anim;

import Game.DisplayState;

import app.glyph.Sprite;
import app.graphics.Painter;
import app.ui.Canvas;

public class FloatingText
{
    public boolean active;
    int tickCount = 0;
    public String text;
    public Sprite sprite;
    int x, y;

    public FloatingText(String text, Sprite art)
    {
        this.text = text;
        sprite = art;
        x = DisplayState.screenWidth / 2;
        y = DisplayState.screenHeight - 50;
    }

    public void update()
    {
        if (this.active)
        {
            tickCount++;
            y -= 2;
            // Removed after 80 active ticks, by which time it has risen 160 pixels. Ticks don't
            // count while inactive.
            if (tickCount == 80)
            {
                tickCount = 0;
                DisplayState.instance.floatingTexts.removeElement(this);
            }
        }
    }

    public void draw(Painter p)
    {
        if (this.active)
        {
            if (this.sprite == null)
            {
                Canvas.instance.drawSymbol(p, text, x + TextureLoader.offsetX, y + TextureLoader.offsetY, 3);
            }
            if (this.sprite != null)
            {
                Canvas.instance.drawSymbol(p, text, x + TextureLoader.offsetX, y + TextureLoader.offsetY, 3);
                int xpos = DisplayState.screenWidth / 2 + TextureLoader.offsetX;
                // The sprite sits 17 pixels below the text. Only its y follows the rise; x stays
                // screen-centred.
                int ypos = y + TextureLoader.offsetY + 17;
                // framed box behind the sprite
                p.setColor(0x3F6C9B);
                // The two frames nest around a 16-pixel area at xpos, ypos.
                p.drawRoundRect(xpos - 2, ypos - 2, 20, 20, 4, 4, false);
                p.setColor(0xFFF584);
                p.drawRect(xpos - 1, ypos - 1, 18, 18, false);
                this.sprite.draw(p, xpos, ypos, false);
            }
        }
    }
}
