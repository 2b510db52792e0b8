/*
 * Holds an item's picture, stat and text data, and turns it into drawings and info strings. paint
 * draws the 16-pixel icon in a grid cell, and paintSlot draws the piece worn by a character in one
 * of six poses. Raw bonus bytes come in through parseBonuses or parseAltBonuses. parseBonuses and
 * syncValues combine flatBonus and percentBonus with the stats of DisplayState.player into
 * baseValues, so baseValues only follow later stat changes once syncValues runs again. The
 * describe, summary and buildLines methods read those arrays to build text, and copyFrom and
 * copyStats copy another item's values into this one's arrays.
 */
package glyph;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import app.game.DisplayState;
import app.glyph.GlyphRenderer;
import graphics.Bitmap;
import graphics.Canvas;
import app.menu.EquipScreen;
import app.ui.AnimationState;
import app.ui.Fonts;
import app.ui.Strings;

public class Item {
    /**
     * Picks the 16-pixel cell in EquipScreen.iconSheets that paint draws when hasIcon is false.
     */
    public short spriteIndex;
    /**
     * Indexes GlyphRenderer.bitmaps and sets the part size in paintSlot, so it must be a valid
     * index into that array.
     */
    public byte character;
    public byte kind;
    public byte weight;
    public int slot;
    /**
     * When 0, describeStats lists the percent bonuses; any other value prints Strings.flatLabel()
     * in their place.
     */
    public byte valueType;
    public byte tier;
    public byte groupId;
    public byte category;
    public int price;
    public int sortKey;
    /**
     * glyphX, glyphY, glyphW and glyphH hold one source rectangle per pose, and offsetX and
     * offsetY hold one shift per pose; all six arrays are read with the same pose index.
     */
    public short[] glyphX;
    public short[] glyphY;
    public byte[] offsetX;
    public byte[] offsetY;
    public byte[] glyphW;
    public byte[] glyphH;
    public String name;
    /**
     * Drawn on the icon only when above 1.
     */
    public int level = 1;
    public boolean dirty = false;
    public int lineCount;
    /**
     * Epoch milliseconds read by expiryText; -1 means no expiry.
     */
    public long expireAt;
    /**
     * Totals built from flatBonus and percentBonus plus the player's stats. The arrays below each
     * hold five entries, one per stat.
     */
    public short[] baseValues = new short[5];
    public byte[] flatBonus = new byte[5];
    public byte[] percentBonus = new byte[5];
    public int count;
    /**
     * flatAlt and percentAlt are filled by parseAltBonuses and read only by buildLines.
     */
    public short[] extraValues = new short[5];
    public byte[] flatAlt = new byte[5];
    public byte[] percentAlt = new byte[5];
    public int rowIndex;
    /**
     * Draws a rectangle over the cell in paint and lets a quantity of 1 be shown.
     */
    public boolean showCursor = false;
    public boolean selected;
    public boolean hasIcon = false;
    /**
     * Rebuilt by each buildLines call, which also sets lineCount to its size.
     */
    public Vector<String> lines = null;
    public Bitmap icon;
    public byte expireDays;
    public int quantity = 1;
    public int durability;
    public String altName;
    /**
     * When true, paintSlot draws nothing.
     */
    public boolean locked;
    public int flags;
    public int rarity;
    /** The item's id in the bag (one id per stack). */
    public int id;
    /** Icon id of a server-drawn icon (hasIcon); the key into ImageStore. */
    public int iconId;
    /** Level the player must reach to wear it. */
    public int amount;
    /** Upgrades done, out of 3. */
    public int upgradeLevel;
    /** Id a locked (special) item is used and removed by. */
    public int ownerId;
    /** Id a locked item is sent by. */
    public int instanceId;
    /** Kind code of a locked item; special items start with Strings.specialPrefix(). */
    public String code = "";
    public String description = "";
    /** Shop price in the second currency (luong); -1 when not sold for it. */
    public int secondaryPrice = -1;
    /** A shop item bought in a chosen quantity rather than one at a time. */
    public boolean stackable;

    /**
     * Glyph arrays are freshly allocated to src.glyphX's length, so every glyph array of src must
     * be at least that long, and a null glyphX throws. Bonus arrays are copied value by value
     * through copyStats. Fields such as name, level, quantity, price, weight, valueType and the
     * alt bonus arrays are not copied.
     */
    public void copyFrom(Item src) {
        int length;
        id = src.id;
        spriteIndex = src.spriteIndex;
        character = src.character;
        kind = src.kind;
        slot = src.slot;
        expireDays = src.expireDays;
        this.glyphX = new short[length = src.glyphX.length];
        this.glyphY = new short[length];
        this.glyphW = new byte[length];
        this.glyphH = new byte[length];
        this.offsetX = new byte[length];
        this.offsetY = new byte[length];
        for (int i = 0; i < length; ++i) {
            this.glyphX[i] = src.glyphX[i];
            this.glyphY[i] = src.glyphY[i];
            this.offsetX[i] = src.offsetX[i];
            this.offsetY[i] = src.offsetY[i];
            this.glyphW[i] = src.glyphW[i];
            this.glyphH[i] = src.glyphH[i];
        }
        this.category = src.category;
        this.groupId = src.groupId;
        copyStats(src);
        this.durability = src.durability;
        this.tier = src.tier;
    }

    public void paint(Canvas canvas, int x, int y, boolean clipped) {
        int level;
        int quantity;
        int sheet;
        // Icon path: the image is drawn at the cell centre (x + 8, y + 8), with the level and
        // quantity numbers over it.
        if (this.hasIcon) {
            if (this.icon != null) {
                canvas.drawImage(this.icon, x + 8, y + 8, 3, clipped);
            }
            if ((level = this.level) > 1) {
                Fonts.smallFont.drawString(canvas, String.valueOf(level), x + 11, y + 11, 0);
            }
            // Without the cursor a quantity shows only when above 1; with it, any quantity of 1 or
            // more shows.
            if ((quantity = this.quantity) > 1 && !this.showCursor || quantity >= 1 && this.showCursor) {
                Fonts.smallFont.drawString(canvas, String.valueOf(quantity), x + 11, y, 0);
            }
        } else {
            // Each sheet holds 1024 pixels of 16px sprites
            sheet = 0;
            // The loop divides by repeated subtraction. For example, spriteIndex 70 gives offset
            // 1120, which becomes sheet 1 at offset 96.
            int offset = this.spriteIndex * 16;
            while (offset >= 1024) {
                offset -= 1024;
                ++sheet;
            }
            canvas.drawRegion(EquipScreen.iconSheets[sheet], 0, offset, 16, 16, 0, x, y, 0, clipped);
        }
        if (this.showCursor) {
            canvas.setColor(0);
            canvas.drawRect(x, y, 16, 16, true);
        }
    }

    public void paintSlot(Canvas canvas, int direction, int pose, int x, int y) {
        if (!this.locked) {
            // width halves into a horizontal centring shift and height lifts the part so its
            // bottom sits near y.
            int width = 0;
            int height = 0;
            // Characters not listed here leave width and height at 0, so the part is placed by the
            // offsets alone.
            if (this.character == 0 || this.character == 1 || this.character == 2 || this.character == 4 || this.character == 5 || this.character == 8 || this.character == 9) {
                width = 24;
                height = 24;
            }
            if (this.character == 3) {
                height = 32;
                width = 30;
            }
            if (this.character == 6) {
                height = 24;
                width = 29;
            }
            if (this.character == 7) {
                height = 32;
                width = 32;
            }
            // Only poses 0 to 5 are drawn, and only for direction 0 or 2. Any other direction
            // draws nothing.
            if (pose < 6) {
                if (direction == 0) {
                    Bitmap bitmap = GlyphRenderer.bitmaps[this.character];
                    int srcX = this.glyphX[pose];
                    int srcY = this.glyphY[pose];
                    int srcW = this.glyphW[pose];
                    int srcH = this.glyphH[pose];
                    // For example, character 0 (24 by 24), x = 100, y = 50, offsetX 2 and offsetY
                    // 3 give a draw point of 100 - 12 + 2 + 18 = 108 and 50 - 24 + 3 + 40 = 69.
                    // The pose must be non-negative and inside the glyph arrays.
                    canvas.drawRegion(bitmap, srcX, srcY, srcW, srcH, direction, x - width / 2 + this.offsetX[pose] + 18, y - height + this.offsetY[pose] + 40, 0, false);
                    Fonts.labelFont.drawString(canvas, " ", x - width / 2 + this.offsetX[pose] + 18, y - height + this.offsetY[pose] + 40, 0, false);
                }
                if (direction == 2) {
                    Bitmap bitmap = GlyphRenderer.bitmaps[this.character];
                    int srcX = this.glyphX[pose];
                    int srcY = this.glyphY[pose];
                    int srcW = this.glyphW[pose];
                    int srcH = this.glyphH[pose];
                    // This mirrors the direction-0 x position around x. For example, character 3
                    // (width 30), x = 100 and offsetX 4 give 107 facing one way and 93 here. The y
                    // position is the same in both branches.
                    canvas.drawRegion(bitmap, srcX, srcY, srcW, srcH, direction, x + width / 2 - (this.offsetX[pose] + 18), y - height + this.offsetY[pose] + 40, 0, false);
                    Fonts.labelFont.drawString(canvas, "  ", x + width / 2 - (this.offsetX[pose] + 18), y - height + this.offsetY[pose] + 40, 0, false);
                }
            }
        }
    }

    // Data alternates a flat and a percent value for each stat
    public void parseBonuses(byte[] data) {
        // Byte pairs (flat, percent) fill one stat each, so data longer than 10 bytes runs past
        // the five-entry arrays and throws. Stats beyond the data keep their previous values.
        AnimationState state = DisplayState.player;
        int statIndex = 0;
        for (int i = 0; i < data.length; ++i) {
            if (i % 2 == 0) {
                // Even positions reset the stat to its flat value. With an odd length, the last
                // flat value stays in place with no percent part.
                this.baseValues[statIndex] = 0;
                this.baseValues[statIndex] = (short)(this.baseValues[statIndex] + data[i]);
                continue;
            }
            // Each stat is its flat value plus the player's stat times percent / 100, using integer
            // division. For example, flat 5, a player's stat of 200 and percent 10 give 5 + 20 = 25. The
            // result is cast to short, so large products wrap.
            this.baseValues[statIndex] = (short)(this.baseValues[statIndex] + (state.stats[statIndex] * data[i] / 100));
            ++statIndex;
        }
        int percentIndex = 0;
        int flatIndex = 0;
        int position = 0;
        // Second pass copies the same raw signed bytes into flatBonus and percentBonus, which
        // syncValues and the text methods read later.
        do {
            if (position >= data.length) return;
            if (position % 2 == 0) {
                this.flatBonus[flatIndex] = data[position];
                ++flatIndex;
            } else {
                this.percentBonus[percentIndex] = data[position];
                ++percentIndex;
            }
            ++position;
        } while (true);
    }

    /**
     * Same flat/percent split as parseBonuses but into flatAlt and percentAlt, and baseValues are
     * left alone. More than 10 bytes throws here as well.
     */
    public void parseAltBonuses(byte[] data) {
        int percentIndex = 0;
        int flatIndex = 0;
        int position = 0;
        do {
            if (position >= data.length) {
                return;
            }
            if (position % 2 == 0) {
                this.flatAlt[flatIndex] = data[position];
                ++flatIndex;
            } else {
                this.percentAlt[percentIndex] = data[position];
                ++percentIndex;
            }
            ++position;
        } while (true);
    }

    public String expiryText() {
        if (this.expireAt == -1) {
            return this.name;
        }
        // The time is shown in the GMT+7 zone whatever the device zone is.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        calendar.setTime(new Date(this.expireAt));
        // Calendar fields 11, 12, 5, 2 and 1 are hour of day, minute, day of month, month and
        // year. The month is zero-based, hence the + 1.
        int hour = calendar.get(11);
        int minute = calendar.get(12);
        int day = calendar.get(5);
        int month = calendar.get(2) + 1;
        int year = calendar.get(1);
        // Minutes are not zero-padded, so five past nine prints as 9h5'.
        return this.name + ".H\u1ea1n s\u1eed d\u1ee5ng:" + day + "/" + month + "/" + year + " " + hour + "h" + minute + "'";
    }

    /** The info text of a locked item: its name and description. */
    public String describeLocked() {
        return this.name + ": " + this.description;
    }

    /**
     * Flat bonuses come first, then either the percent bonuses or the flat label, then the
     * duration or a fixed text when expireDays is 0, then the weight. Only the first flat entry
     * lacks a leading space, so the text starts with a space when flatBonus[0] is 0.
     */
    public String describeStats() {
        String name = "";
        if (this.flatBonus[0] != 0) {
            name = name + Strings.firstStatLabel() + " +" + this.flatBonus[0] + ".";
        }
        if (this.flatBonus[1] != 0) {
            name = name + " " + Strings.secondStatLabel() + " +" + this.flatBonus[1] + ".";
        }
        if (this.flatBonus[2] != 0) {
            name = name + " " + Strings.thirdStatLabel() + " +" + this.flatBonus[2] + ".";
        }
        if (this.flatBonus[3] != 0) {
            name = name + " " + Strings.fourthStatLabel() + " +" + this.flatBonus[3] + ".";
        }
        if (this.flatBonus[4] != 0) {
            name = name + " " + Strings.fifthStatLabel() + " +" + this.flatBonus[4] + ".";
        }
        if (this.valueType == 0) {
            if (this.percentBonus[0] != 0) {
                name = name + " " + Strings.firstStatLabel() + " +" + this.percentBonus[0] + "%.";
            }
            if (this.percentBonus[1] != 0) {
                name = name + " " + Strings.secondStatLabel() + " +" + this.percentBonus[1] + "%.";
            }
            if (this.percentBonus[2] != 0) {
                name = name + " " + Strings.thirdStatLabel() + " +" + this.percentBonus[2] + "%.";
            }
            if (this.percentBonus[3] != 0) {
                name = name + " " + Strings.fourthStatLabel() + " +" + this.percentBonus[3] + "%.";
            }
            if (this.percentBonus[4] != 0) {
                name = name + " " + Strings.fifthStatLabel() + " +" + this.percentBonus[4] + "%.";
            }
        } else {
            name = name + " " + Strings.flatLabel();
        }
        if (this.expireDays != 0) {
            name = name + " " + Strings.durationLabel() + ": " + this.expireDays + ".";
        } else {
            name = name + " H\u1ebft h\u1ea1n s\u1eed d\u1ee5ng .";
        }
        name = name + " " + Strings.weightLabel() + " " + this.weight + ".";
        return name;
    }

    /**
     * Lists only the non-zero flat bonuses after the name. A name with no bonuses ends with ": ".
     */
    public String summary() {
        String name = this.name + ": ";
        if (this.flatBonus[0] != 0) {
            name = name + Strings.firstStatLabel() + " +" + this.flatBonus[0] + ".";
        }
        if (this.flatBonus[1] != 0) {
            name = name + " " + Strings.secondStatLabel() + " +" + this.flatBonus[1] + ".";
        }
        if (this.flatBonus[2] != 0) {
            name = name + " " + Strings.thirdStatLabel() + " +" + this.flatBonus[2] + ".";
        }
        if (this.flatBonus[3] != 0) {
            name = name + " " + Strings.fourthStatLabel() + " +" + this.flatBonus[3] + ".";
        }
        if (this.flatBonus[4] != 0) {
            name = name + " " + Strings.fifthStatLabel() + " +" + this.flatBonus[4] + ".";
        }
        return name;
    }

    /**
     * Each non-zero alt bonus adds the same text to the returned string and to lines, so lineCount
     * always equals lines.size(). Flat entries come before percent ones, and zero entries are
     * skipped.
     */
    public String buildLines() {
        String name = "";
        this.lineCount = 0;
        this.lines = new Vector<>();
        if (this.flatAlt[0] != 0) {
            name = name + Strings.firstStatLabel() + " +" + this.flatAlt[0] + " ";
            this.lines.addElement(Strings.firstStatLabel() + " +" + this.flatAlt[0] + " ");
            ++this.lineCount;
        }
        if (this.flatAlt[1] != 0) {
            ++this.lineCount;
            name = name + " " + Strings.secondStatLabel() + " +" + this.flatAlt[1] + " ";
            this.lines.addElement(" " + Strings.secondStatLabel() + " +" + this.flatAlt[1] + " ");
        }
        if (this.flatAlt[2] != 0) {
            ++this.lineCount;
            name = name + " " + Strings.thirdStatLabel() + " +" + this.flatAlt[2] + " ";
            this.lines.addElement(" " + Strings.thirdStatLabel() + " +" + this.flatAlt[2] + " ");
        }
        if (this.flatAlt[3] != 0) {
            ++this.lineCount;
            name = name + " " + Strings.fourthStatLabel() + " +" + this.flatAlt[3] + " ";
            this.lines.addElement(" " + Strings.fourthStatLabel() + " +" + this.flatAlt[3] + " ");
        }
        if (this.flatAlt[4] != 0) {
            ++this.lineCount;
            name = name + " " + Strings.fifthStatLabel() + " +" + this.flatAlt[4] + " ";
            this.lines.addElement(" " + Strings.fifthStatLabel() + " +" + this.flatAlt[4] + " ");
        }
        if (this.percentAlt[0] != 0) {
            ++this.lineCount;
            name = name + " " + Strings.firstStatLabel() + " +" + this.percentAlt[0] + "% ";
            this.lines.addElement(" " + Strings.firstStatLabel() + " +" + this.percentAlt[0] + "% ");
        }
        if (this.percentAlt[1] != 0) {
            ++this.lineCount;
            name = name + " " + Strings.secondStatLabel() + " +" + this.percentAlt[1] + "% ";
            this.lines.addElement(" " + Strings.secondStatLabel() + " +" + this.percentAlt[1] + "% ");
        }
        if (this.percentAlt[2] != 0) {
            ++this.lineCount;
            name = name + " " + Strings.thirdStatLabel() + " +" + this.percentAlt[2] + "% ";
            this.lines.addElement(" " + Strings.thirdStatLabel() + " +" + this.percentAlt[2] + "% ");
        }
        if (this.percentAlt[3] != 0) {
            ++this.lineCount;
            name = name + " " + Strings.fourthStatLabel() + " +" + this.percentAlt[3] + "% ";
            this.lines.addElement(" " + Strings.fourthStatLabel() + " +" + this.percentAlt[3] + "% ");
        }
        if (this.percentAlt[4] != 0) {
            ++this.lineCount;
            // This is the one entry without a trailing space.
            name = name + " " + Strings.fifthStatLabel() + " +" + this.percentAlt[4] + "%";
            this.lines.addElement(" " + Strings.fifthStatLabel() + " +" + this.percentAlt[4] + "%");
        }
        return name;
    }

    /**
     * The alt arrays are left as they are.
     */
    public void clearStats() {
        int i = 0;
        while (i < 5) {
            this.baseValues[i] = 0;
            this.percentBonus[i] = 0;
            this.flatBonus[i] = 0;
            ++i;
        }
    }

    public void syncValues() {
        AnimationState state = DisplayState.player;
        int i = 0;
        while (i < 5) {
            this.baseValues[i] = 0;
            // The sum is cast to short, so a total beyond the short range wraps.
            this.baseValues[i] = (short)(this.baseValues[i] + this.flatBonus[i]);
            // This uses the same formula as parseBonuses, so calling it after flatBonus,
            // percentBonus or stats change gives the same baseValues a fresh parse would.
            this.baseValues[i] = (short)(this.baseValues[i] + state.stats[i] * this.percentBonus[i] / 100);
            ++i;
        }
    }

    /**
     * Values are copied element by element into this item's own arrays, so later changes to src's
     * arrays do not reach this item.
     */
    public void copyStats(Item src) {
        int i = 0;
        do {
            if (i >= 5) return;
            this.flatBonus[i] = src.flatBonus[i];
            this.baseValues[i] = src.baseValues[i];
            this.percentBonus[i] = src.percentBonus[i];
            ++i;
        } while (true);
    }
}
