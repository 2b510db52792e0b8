package app.glyph;

import java.util.Vector;

import glyph.Item;
import graphics.Bitmap;
import graphics.Canvas;
import app.entity.Unit;

public class GlyphRenderer {
    public Item[] glyphs = new Item[5];
    public static Vector tables;
    public static Bitmap[] bitmaps = new Bitmap[10];
    public static byte[][] bitmapRows = new byte[10][];
    public static byte[][][] bitmapCache = new byte[10][10][];
    public static Bitmap[] glyphCache = new Bitmap[10];
    public static Vector pending = new Vector();
    /** The character kind, the first value of each coords row; it picks the body sheet. */
    public byte kind;

    static {
        // Per character kind, the sheet of its equipment parts: a row of six 32x32 frames per part code.
        for (int i = 0; i < bitmaps.length; i++) {
            bitmaps[i] = Bitmap.fromPath("glyph/parts" + i + ".png");
        }
    }

    public GlyphRenderer(short[][] coords) {
        this.kind = (byte)coords[0][0];
        // Each of the first five rows of coords must hold at least three values. The first two are
        // cast to byte, so values outside -128..127 wrap.
        this.glyphs[0] = cloneGlyph((byte)coords[0][0], (byte)coords[0][1], coords[0][2]);
        this.glyphs[1] = cloneGlyph((byte)coords[1][0], (byte)coords[1][1], coords[1][2]);
        this.glyphs[2] = cloneGlyph((byte)coords[2][0], (byte)coords[2][1], coords[2][2]);
        this.glyphs[3] = cloneGlyph((byte)coords[3][0], (byte)coords[3][1], coords[3][2]);
        this.glyphs[4] = cloneGlyph((byte)coords[4][0], (byte)coords[4][1], coords[4][2]);
    }

    /**
     * Returns a copy of the stored glyph (copyFrom: look and stats). Returns null when the lookup
     * fails, which leaves that slot empty.
     */
    public static Item cloneGlyph(byte character, byte slot, short code) {
        Item clone = new Item();
        Item src = lookupGlyph(character, slot, code);
        if (src != null) {
            clone.copyFrom(src);
            clone.dirty = src.dirty;
            return clone;
        }
        return null;
    }

    public static Item lookupGlyph(byte character, byte slot, short code) {
        ItemList table = findTable(character);
        if (table != null) {
            app.glyph.Item item = table.find(slot);
            if (item != null) {
                Item glyph = item.findByKey(code);
                if (glyph != null) {
                    // This writes into the stored glyph itself, so every later lookup or clone of
                    // it sees this character as its own.
                    glyph.character = character;
                    return glyph;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first non-null entry whose kind matches. setTables must have been called first.
     */
    public static ItemList findTable(byte character) {
        for (int i = 0; i < tables.size(); i++) {
            ItemList table = (ItemList) tables.elementAt(i);
            if (table == null || table.kind != character)
                continue;
            return table;
        }
        return null;
    }

    public static void setTables(Vector tablesVec) {
        tables = tablesVec;
    }

    /**
     * Later draws paint over earlier ones, so this order sets the layering.
     */
    public void drawAll(Canvas canvas, int dir, int pose, int x, int y) {
        drawSlot0(x, y, dir, pose, canvas);
        drawSlot4(x, y, dir, pose, canvas);
        drawScaled(x, y, dir, pose, canvas);
        drawSlot1(x, y, dir, pose, canvas);
        drawSlot2(x, y, dir, pose, canvas);
        drawSlot3(x, y, dir, pose, canvas);
    }

    public void drawSlot4(int x, int y, int dir, int pose, Canvas canvas) {
        Item glyph = this.glyphs[4];
        if (glyph != null) {
            glyph.paintSlot(canvas, dir, pose, x, y);
        }
    }

    public void drawScaled(int x, int y, int dir, int pose, Canvas canvas) {
        // the sheet holds 10 frames stacked vertically
        Bitmap img = Unit.sprites[this.kind];
        int imgWidth = img.texture.getWidth();
        // Integer division drops leftover rows. For example, a height of 325 gives 32-pixel
        // frames, and pose 3 starts the source region at y 96.
        int frameHeight = img.texture.getHeight() / 10;
        canvas.drawRegion(img, 0, frameHeight * pose, imgWidth, frameHeight, dir, x, y, Canvas.HCENTER | Canvas.BOTTOM, false);
    }

    public void drawSlot2(int x, int y, int dir, int pose, Canvas canvas) {
        Item glyph = this.glyphs[2];
        if (glyph != null) {
            glyph.paintSlot(canvas, dir, pose, x, y);
        }
    }

    public void drawSlot3(int x, int y, int dir, int pose, Canvas canvas) {
        Item glyph = this.glyphs[3];
        if (glyph != null) {
            glyph.paintSlot(canvas, dir, pose, x, y);
        }
    }

    public void drawSlot1(int x, int y, int dir, int pose, Canvas canvas) {
        Item glyph = this.glyphs[1];
        if (glyph != null) {
            glyph.paintSlot(canvas, dir, pose, x, y);
        }
    }

    public void drawSlot0(int x, int y, int dir, int pose, Canvas canvas) {
        Item glyph = this.glyphs[0];
        if (glyph != null) {
            glyph.paintSlot(canvas, dir, pose, x, y);
        }
    }
}
