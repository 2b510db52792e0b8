/*
 * Holds text, rows, a font bitmap and layout values such as spacing, alignment and margins as
 * public fields, with no methods or defaults.
 */
package app.ui;

import graphics.Bitmap;

public class TextBlock {
    public int spacing;
    public byte anchor;
    public String[] rows;
    public int[] offsets;
    public String hint;
    public String text;
    public int padding;
    public byte align;
    public Bitmap font;
    public int columns;
    public short depth;
    public int lineHeight;
    public String name;
    public String caption;
    public int color;
    public int extent;
    public int margin;
}
