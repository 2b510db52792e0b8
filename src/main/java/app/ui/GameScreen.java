/*
 * Holds one formula level and draws it. reset() wraps the lines to the screen width minus 30 and
 * caches them with that width. paint() draws the title, a panel sized to the wrapped lines, and a
 * ready or missing line in the positive or negative font.
 */
package app.ui;

import app.game.DisplayState;
import app.menu.BaseScreen;
import graphics.Canvas;

/**
 * One level of a formula (crafting recipe), as the formula screen (MenuScreen) shows it: the
 * result's name, the lines that list what it needs and gives, and whether the player can craft it
 * now. The screen sends the formula id with its craft request.
 */
public class GameScreen {
    /** The formula id. */
    public int id;
    /** The player holds everything this level needs, so it can be crafted. */
    public boolean craftable;
    public String title;
    public String[] lines;
    /** lines wrapped to the screen width, and the width they were wrapped for. */
    String[] wrapped;
    /**
     * Starts at -1 so that the first reset() wraps, unless the width minus 30 is itself -1.
     */
    int wrappedWidth = -1;

    public GameScreen(int id, String title, String[] lines, boolean craftable) {
        this.id = id;
        this.title = title;
        this.lines = lines;
        this.craftable = craftable;
    }

    /** Wraps the lines again when the screen width has changed; the screen calls it every tick. */
    public void reset() {
        int w = DisplayState.width - 30;
        if (w == wrappedWidth) return;
        java.util.Vector out = new java.util.Vector();
        // A null lines array gives an empty wrapped array, so paint() draws an empty panel 12
        // pixels high.
        for (int i = 0; lines != null && i < lines.length; i++) {
            String[] part = Fonts.bodyFont.wrap(lines[i], w);
            for (int j = 0; j < part.length; j++)
                out.addElement(part[j]);
        }
        wrapped = new String[out.size()];
        out.copyInto(wrapped);
        wrappedWidth = w;
    }

    public void paint(Canvas g) {
        if (wrapped == null) reset();
        int y = BaseScreen.headerHeight;
        Fonts.font.drawString(g, title, DisplayState.centerX, y, 2);
        y += Fonts.font.getHeight() + 6;
        // The panel holds one body-font line per wrapped line plus 6 pixels of padding above and
        // below; for example, 3 lines of a 14-pixel font give 54.
        BaseScreen.drawPanel(10, y, DisplayState.width - 20, wrapped.length * Fonts.bodyFont.getHeight() + 12, g);
        y += 6;
        for (int i = 0; i < wrapped.length; i++) {
            Fonts.bodyFont.drawString(g, wrapped[i], 15, y, 0);
            y += Fonts.bodyFont.getHeight();
        }
        y += 12;
        (craftable ? Fonts.positiveFont : Fonts.negativeFont).drawString(g,
                craftable ? Strings.formulaReady() : Strings.formulaMissing(), DisplayState.centerX, y, 2);
    }
}
