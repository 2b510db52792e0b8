/*
 * Describes inventory items whose label, weight and level come from tables indexed by item type,
 * and draws item sprites from one shared sprite sheet. Each sprite is a 16-pixel square at row
 * (type + 2) * 16 of that sheet. The static drawGrid lays item icons out left to right in rows of
 * `columns` cells, highlights the selected cell and then overlays a stat number on each cell.
 */
package bullet;

import app.ui.Fonts;
import app.ui.Strings;

import app.menu.GameScreen;


import app.game.DisplayState;

import graphics.Canvas;
import graphics.Bitmap;

public class Item {
    private static Bitmap sprites = GameScreen.itemSprites;
    public static final String[] names = Strings.itemNames();
    /**
     * Indexed by item type, so any type passed to the constructor must be below the length of
     * names, levels and weights.
     */
    public static byte[] levels = {2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -1, -1, -1, -1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    public static byte[] weights = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    public boolean special;
    public boolean unique;

    public String label;
    public int count;
    public int value;
    public byte type, owned;    //base type and number owned
    public byte weight;
    public byte level;
    public boolean visible;    //hidden if -ve value
    public boolean locked;
    public byte uses, offsetY;

    static int spacing = 2;    //item spacing in grid
    public static int columns = 4;    //num columns in grid

    /**
     * An item is visible only when value is non-negative, so a value of -1 hides it; types 12 to
     * 15 are marked special.
     */
    public Item(byte type, byte owned, int value, int count) {
        this.type = type;
        this.owned = owned;
        uses = 0;
        offsetY = 0;
        this.value = value;
        this.count = count;
        label = names[type];
        weight = weights[type];
        level = levels[type];
        visible = value >= 0;
        special = false;
        switch (type) {
            case 0:
            case 1:
                unique = true;
                // Types 0 and 1 are unique, and the given number owned is replaced with 99.
                this.owned = 99;
                break;
            case 12:
            case 13:
            case 14:
            case 15:
                special = true;
                break;
            default:
                break;
        }
    }

    public static void drawGrid(Canvas g, int[] images, int selected, int x, int y, boolean showEquip, byte[] stats) {
        //draw item sprites on grid
        int offset = showEquip ? 22 : 0, col = 0, row = 0;
        for (int i = 0; i < images.length; i++) {
            // For example, with 4 columns, i = 5 lands at col 1, row 1, so X is x + 18 without
            // equipment.
            int X = x + col * (spacing + 16 + offset);
            int Y = y + row * (spacing + 16 + offset);
            if (selected >= 0 && i == selected) {
                // selection frame blinks between yellow and red
                g.setColor(DisplayState.frameCount % 5 > 2 ? 0xffff00 : 0xff0000);
                g.fillRect(X - spacing / 2, Y - spacing / 2, spacing + 16, spacing + 16, false);
            }
            try {
                // If the draw fails, a 16-pixel square is filled in whatever color was last set.
                g.drawRegion(sprites, 0, (images[i] + 2) * 16, 16, 16, 0, X, Y, 0, false);
            } catch (Exception e) {
                g.fillRect(X, Y, 16, 16, false);
            }
            col++;
            if (col > columns - 1) {
                row++;
                col = 0;
            }
        }
        //draw item stats on grid, 100 means no stat
        col = 0;
        row = 0;
        // Stats are drawn in a second pass with the same layout, so the numbers sit on top of all
        // the sprites.
        for (int i = 0; i < images.length; i++) {
            int X = x + col * (spacing + 16 + offset);
            int Y = y + row * (spacing + 16 + offset);
            try {
                byte b = stats[i];
                // When stats is shorter than images, the exception is swallowed and those cells
                // get no number.
                Fonts.font.drawString(g, b == 100 ? "" : String.valueOf(b), X + 12, Y + 12, 0);
            } catch (Exception e) {
            }
            col++;
            if (col > columns - 1) {
                row++;
                col = 0;
            }
        }
    }

    public static void drawIcon(Canvas g, int image, int x, int y) {
        try {
            // If the draw fails, a white 16-pixel square is filled at x, y instead.
            g.drawRegion(sprites, 0, (image + 2) * 16, 16, 16, 0, x + 8, y + 8, 3, true);
        } catch (Exception e) {
            g.setColor(0xffffff);
            g.fillRect(x, y, 16, 16, true);
        }
    }

    public void drawCell(Canvas g, int x, int y) {
        try {
            g.drawRegion(sprites, 0, (type + 2) * 16, 16, 16, 0, x, y, 0, true);
        } catch (Exception e) {
            g.setColor(0xffffff);
            g.fillRect(x, y, 16, 16, true);
        }
    }
}
