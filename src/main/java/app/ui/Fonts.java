/*
 * Builds seven FreeType bitmap fonts once, in init, each with its own size and colour and a white
 * border, and offers drawing, measuring and word wrapping in logical pixels. Glyphs are generated
 * at size times Canvas.scale, so measured widths are divided by the scale and draw positions are
 * multiplied by it. Every font uses the same character set, and each keeps one GlyphLayout that
 * getWidth reuses.
 */
package app.ui;

import java.util.Vector;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;

import graphics.Canvas;

/**
 * The game's bitmap fonts, drawn through the canvas's SpriteBatch. Sizes and positions are in
 * logical pixels; the glyphs are rendered at the canvas scale. Anchors: 0 left, 1 right, 2 and 3
 * centred on x; y is the top of the line.
 */
public class Fonts {
    /** Titles and headings. */
    public static Fonts font;
    /** Running text. */
    public static Fonts bodyFont;
    /** Small print: numbers, counts, captions. */
    public static Fonts smallFont;
    /** Highlighted labels: names, selected entries, links. */
    public static Fonts labelFont;
    /** Gains and good news. */
    public static Fonts positiveFont;
    /** Losses, errors and warnings. */
    public static Fonts negativeFont;
    /** Dimmed entries. */
    public static Fonts neutralFont;

    /**
     * The glyphs generated: the default set, plus Latin Extended ranges, the Vietnamese letters
     * and a few dashes, arrows and triangles. A character outside this set has no glyph.
     */
    static final String CHARS = chars();

    public BitmapFont bitmapFont;
    final GlyphLayout layout = new GlyphLayout();
    final int size;

    Fonts(FreeTypeFontGenerator generator, int size, int color) {
        this.size = size;
        FreeTypeFontParameter p = new FreeTypeFontParameter();
        // Example: size 11 at scale 2 renders 22-pixel glyphs.
        p.size = size * Canvas.scale;
        // Flipping makes y grow downward, matching y as the top of the line.
        p.flip = true;
        p.characters = CHARS;
        // The colour is given as 0xRRGGBB; shifting it by 8 and OR-ing 0xFF builds an opaque
        // RGBA8888 int. Example: 0x0D2B6B becomes 0x0D2B6BFF.
        p.color = new Color(color << 8 | 0xFF);
        // The border scales with the glyphs, staying 0.75 logical pixels wide.
        p.borderWidth = Canvas.scale * 0.75f;
        // A white border at alpha 0xC0, so slightly see-through.
        p.borderColor = new Color(0xFFFFFFC0);
        bitmapFont = generator.generateFont(p);
        // Integer positions keep glyphs on whole device pixels.
        bitmapFont.setUseIntegerPositions(true);
    }

    static String chars() {
        StringBuilder sb = new StringBuilder(FreeTypeFontGenerator.DEFAULT_CHARS);
        // 0x100 to 0x1B0 covers Latin Extended-A and the start of Extended-B, including Đ and the
        // horned ơ and ư.
        for (char c = 0x100; c <= 0x1B0; c++)
            sb.append(c);
        for (char c = 0x1EA0; c <= 0x1EF9; c++)
            sb.append(c);
        sb.append("\u2013\u2014\u2026\u2192\u2212\u25B6\u25C0");
        return sb.toString();
    }

    /** Builds the fonts; runs once the GL context exists and Canvas.scale is known. */
    public static void init() {
        FreeTypeFontGenerator regular = new FreeTypeFontGenerator(Gdx.files.internal("font.ttf"));
        FreeTypeFontGenerator bold = new FreeTypeFontGenerator(Gdx.files.internal("font-bold.ttf"));
        font = new Fonts(bold, 12, 0x0D2B6B);
        bodyFont = new Fonts(regular, 11, 0x101010);
        smallFont = new Fonts(regular, 9, 0x101010);
        labelFont = new Fonts(bold, 11, 0x7A3E00);
        positiveFont = new Fonts(bold, 11, 0x0B6B1E);
        negativeFont = new Fonts(bold, 11, 0xA0101A);
        neutralFont = new Fonts(regular, 11, 0x5A5A5A);
        // The generators are needed only while fonts are generated, so they are disposed once all
        // seven are built.
        regular.dispose();
        bold.dispose();
    }

    public void drawString(Canvas g, String s, int x, int y, int anchor) {
        drawString(g, s, x, y, anchor, true);
    }

    public void drawString(Canvas g, String s, int x, int y, int anchor, boolean clipped) {
        // A null string draws nothing.
        if (s == null) return;
        // Width is measured in logical pixels before the anchor shifts x. Example: a 40-wide
        // string with anchor 2 at x 100 starts at 80; with anchor 1 it ends at x.
        int w = getWidth(s);
        if (anchor == 1) x -= w;
        else if (anchor == 2 || anchor == 3) x -= w / 2;
        // The canvas translation is added in logical pixels, then the sum is scaled to device
        // pixels.
        float px = (x + g.getTranslateX()) * Canvas.scale;
        float py = (y + g.getTranslateY()) * Canvas.scale;
        // The clip is pushed only around this draw, and only when the canvas clips and the caller
        // asks for it.
        if (g.clipping && clipped) g.pushClip();
        bitmapFont.draw(g.batch, s, px, py);
        if (g.clipping && clipped) g.popClip();
    }

    public int getWidth(String s) {
        if (s == null) return 0;
        // Reuses the shared layout, so the width is read from it before any other call on this
        // font.
        layout.setText(bitmapFont, s);
        // Rounds up, so a part of a logical pixel counts as a whole one. Example: 41 device pixels
        // at scale 2 gives 21.
        return (int) Math.ceil(layout.width / Canvas.scale);
    }

    public int getHeight() {
        return (int) Math.ceil(bitmapFont.getLineHeight() / Canvas.scale);
    }

    /** Splits s into lines no wider than maxWidth, breaking at spaces and at line breaks. */
    public String[] wrap(String s, int maxWidth) {
        Vector lines = new Vector();
        if (s != null) {
            // Each line break starts a new paragraph, and an empty paragraph still yields one
            // empty line.
            for (String para : s.split("\n")) {
                String line = "";
                for (String word : para.split(" ")) {
                    String next = line.length() == 0 ? word : line + " " + word;
                    // The length check puts a word wider than maxWidth on a line by itself; words
                    // are never split.
                    if (line.length() > 0 && getWidth(next) > maxWidth) {
                        lines.addElement(line);
                        line = word;
                    } else {
                        line = next;
                    }
                }
                // The last line of each paragraph is always added, even when it is empty.
                lines.addElement(line);
            }
        }
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }
}
