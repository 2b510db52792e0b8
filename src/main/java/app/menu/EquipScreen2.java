/*
 * Shows the pet equipment screen: four worn slots (slot 0 is where the animated pet is drawn), a
 * scrolling grid of pet items taken from EquipScreen.allItems, a strip of up to five pet skills,
 * and five stat rows comparing the selected item with the one worn in its slot. open() builds the
 * state in a fixed order: worn ids, the item list, the slot copy, the bonus sums, the comparison
 * and the skills. Touch and key handlers move selectedIndex, and compareSelected then has
 * DisplayState.player recompute the deltas that paintStats reads. Scroll state lives in static
 * fields eased each update(). Equipping sends a packet and re-reads the worn items from
 * DisplayState.player.
 */
package app.menu;

import app.ui.BitmapCache;
import app.ui.PetSkill;
import app.ui.Fonts;
import app.ui.AnimationState;
import app.ui.ImageStore;
import app.ui.OrbPoint;
import app.ui.Strings;
import app.ui.Task;
import app.ui.Logger;
import app.game.DisplayState;
import graphics.Canvas;
import graphics.Bitmap;
import app.glyph.GlyphRenderer;
import glyph.Item;
import app.net.Command;
import app.net.PacketSender;

import java.util.HashMap;
import java.util.Vector;

public class EquipScreen2
        extends TextItem {
    /**
     * Number of grid rows, computed in loadItems as the ceiling of item count over columns.
     */
    public int rowCount;
    String description;
    String itemName;
    int nameX;
    int itemNameWidth;
    int textWidth;
    public static Bitmap[] images = new Bitmap[5];
    boolean nameScrollBack;
    int nameTimer;
    int titleScroll;
    int nameScroll;
    /**
     * Copy of the player's worn pet items made by copySlots; paintSlots draws these rather than
     * reading the player directly.
     */
    public Item[] slots;
    /**
     * Set at the end of each paintSlots to the player's normal or alternate equip frames.
     */
    GlyphRenderer outfit;
    /**
     * Scroll position captured on the first drag event of a gesture, so every later event offsets
     * from the same base.
     */
    int dragStart;
    boolean dragging;
    /**
     * Multiplier on drag distance for scrollTarget: 1 from the constructor, set to 3 on the large
     * layout by pointerDragged.
     */
    int dragFactor;
    /**
     * Unscaled scroll offset of the current drag, used for hit testing while dragging so taps
     * match the finger rather than the eased scroll.
     */
    int dragPos;
    public int petFrame;
    /**
     * Item id to the millisecond time of its last icon request, so paintSlots asks for a missing
     * icon at most once per 60 seconds.
     */
    public HashMap<Integer, Long> iconRequestTimes;
    /**
     * Index of the highlighted skill in the strip; -1 from the constructor means none.
     */
    public int selectedSkill;
    public PetSkill[] skills;
    public Command menuCommand;
    public Command useCommand;
    public int cellSize;
    public int columns;
    /**
     * Scroll state is static, so it is shared by every instance and kept between openings.
     */
    static int scrollTarget;
    static int scrollPos;
    /**
     * Fractional carry of the easing in sixteenths of a pixel, kept in 0..15 by updateScroll.
     */
    static int scrollRemainder;
    static int scrollStep;
    int viewWidth;
    /**
     * Slot centres; index 0 is where paintPet draws the pet, and indexes 1..3 are the item slots
     * drawn by paintSlots.
     */
    int[] slotX;
    int[] slotY;
    /**
     * Index into slotTypes matching the selected item's slot, set by paintItems; 0 means
     * paintSlots draws no highlight frame.
     */
    int highlightSlot;
    int rows;
    public static boolean opened;
    /**
     * Copy of petItems.size() refreshed at the start of each update, before updateScroll uses it
     * for the row count.
     */
    int itemCount;
    /**
     * Index into petItems of the selected cell; getSelected and showFrom clamp it back into range.
     */
    int selectedIndex;
    int[] equippedIdCopy;
    public Vector<Item> petItems;
    /**
     * Worn item id per slot, -1 for an empty slot, filled by loadEquipped.
     */
    public short[] equippedIds;
    public Vector shownItems;
    public Item[] equippedItems;
    public byte[] extraData;
    int nameShift;
    /**
     * Per-stat sum of flatBonus over the worn pet items, drawn as the first column of paintStats.
     */
    public int[] bonusTotals;
    byte[] slotTypes;
    public int cellPadding;
    OrbPoint titleMarquee;
    OrbPoint nameMarquee;

    /**
     * Only the item id is sent. The worn set is not changed here; useSelected re-reads it from
     * DisplayState.player right after.
     */
    public void equip(Item slot, int position) {
        PacketSender.getInstance().sendPetItem(slot.id);
    }

    /**
     * Adds each stat's flatBonus over the four worn slots and skips empty ones; worn items with
     * flatBonus[0] of 3 and 5 give totals[0] = 8. Because a new array replaces the field, the
     * painter never sees a half-summed array.
     */
    public void sumBonuses() {
        AnimationState gameState = DisplayState.player;
        int[] totals = new int[5];
        for (int i = 0; i < 4; ++i) {
            Item slot = gameState.petItems[i];
            if (slot == null) continue;
            for (int stat = 0; stat < 5; ++stat) {
                totals[stat] = totals[stat] + slot.flatBonus[stat];
            }
        }
        this.bonusTotals = totals;
    }

    /**
     * Resets the name marquee and the description, then, when an item is selected, takes its name,
     * width and stat text. With nothing selected, itemName keeps its previous value.
     */
    public void updateSelection() {
        this.nameShift = -1;
        this.nameTimer = 0;
        this.nameScrollBack = false;
        this.description = "";
        Item slot = this.getSelected();
        if (slot != null) {
            this.nameX = this.viewWidth / 2 - 4;
            this.itemNameWidth = Fonts.labelFont.getWidth(slot.name);
            this.itemName = slot.name;
            this.description = slot.describeStats();
            this.textWidth = Fonts.labelFont.getWidth(this.itemName);
        }
    }

    /**
     * Clamps selectedIndex into the list and writes it back. With 5 items, an index of 9 becomes 4
     * and -2 becomes 0. An empty list returns null and leaves the index alone.
     */
    public Item getSelected() {
        if (this.petItems.size() > 0) {
            if (this.selectedIndex <= 0) {
                this.selectedIndex = 0;
            } else if (this.selectedIndex >= this.petItems.size()) {
                this.selectedIndex = this.petItems.size() - 1;
            }
            return this.petItems.elementAt(this.selectedIndex);
        }
        return null;
    }

    /**
     * For each of the four slots, stores the worn id or -1, and mirrors the result into
     * equippedIdCopy.
     */
    public void loadEquipped() {
        AnimationState gameState = DisplayState.player;
        for (int i = 0; i < 4; ++i) {
            Item slot = gameState.petItems[i];
            if (slot != null) {
                this.equippedIds[i] = (short) slot.id;
                this.equippedItems[i] = slot;
            } else {
                this.equippedIds[i] = -1;
            }
            this.equippedIdCopy[i] = this.equippedIds[i];
        }
    }

    /**
     * Decodes the received bytes once for every matching entry with an icon. Entries in allItems
     * are also stored in ImageStore under their iconId, so paintSlots can find them.
     */
    public void onIconLoaded(int id, byte[] data, int length) {
        for (int i = 0; i < EquipScreen.allItems.size(); ++i) {
            Item item = EquipScreen.allItems.elementAt(i);
            if (!item.hasIcon || item.id != id) continue;
            item.icon = Bitmap.fromBytesTagged(data, 0, length, "EquipScrenn" + item.id, null);
            ImageStore.put(item.iconId, item.icon);
        }
        for (int i = 0; i < this.petItems.size(); ++i) {
            Item slot = this.petItems.elementAt(i);
            if (!slot.hasIcon || slot.id != id) continue;
            slot.icon = Bitmap.fromBytesTagged(data, 0, length, "EquipScrenn" + slot.id, null);
        }
    }

    /**
     * The first pass rebuilds the grid list; the second requests icons. lastId only matches the
     * previous qualifying entry, so only adjacent repeats of an id are skipped.
     */
    public void loadItems() {
        this.petItems.removeAllElements();
        for (int i = 0; i < EquipScreen.allItems.size(); ++i) {
            Item item = EquipScreen.allItems.elementAt(i);
            // Only pet items with a slot 0..3 are listed, which keeps later petItems[slot]
            // lookups in range.
            if (!item.hasIcon || item.slot < 0 || item.slot > 3) continue;
            this.petItems.addElement(item);
        }
        int lastId = -1;
        for (int i = 0; i < EquipScreen.allItems.size(); ++i) {
            Item item = EquipScreen.allItems.elementAt(i);
            if (!item.hasIcon || lastId == item.id || item.slot < 0 || item.slot > 3) continue;
            lastId = item.id;
            if (item.icon != null) continue;
            if (ImageStore.contains(item.iconId)) {
                item.icon = ImageStore.get(item.iconId);
            }
            PacketSender.getInstance().sendIconRequest((byte) 0, item.id, -1);
        }
        // Ceiling division: 7 items in 3 columns give 2 rows, plus one for the remainder, so 3.
        this.rowCount = this.petItems.size() / this.columns;
        if (this.petItems.size() % this.columns != 0) {
            ++this.rowCount;
        }
    }

    /**
     * Uses the same geometry as paintSkills: 20x20 boxes at left + 2 + i*25, with the first moved
     * 2 px left and the fifth 1 px right. For i = 2 the box starts at left + 52. A hit selects the
     * box even if its skill is empty, and shows the description only when one exists.
     */
    public void selectSkill(int x, int y, int touch) {
        int left = this.viewWidth / 2 - 11;
        int top = this.posY + 162;
        for (int i = 0; i < 5 && i < this.skills.length; ++i) {
            int shift = i == 0 ? -2 : (i == 4 ? 1 : 0);
            if (DisplayState.contains(left + (2 + i * 25) + shift, top + 6, 20, 20, touch)) {
                this.selectedSkill = i;
                if (this.skills[i] != null) {
                    PetSkill skill = this.skills[i];
                    String text = skill.description;
                    if (text != null) {
                        DisplayState.showMessage(text);
                    }
                }
                return;
            }
        }
    }

    public void open() {
        // Order matters below: petItems must exist before loadEquipped reads it, loadItems must
        // fill the list before compareSelected picks an item, and copySlots must run before
        // sumBonuses.
        this.lineCount = 6;
        opened = true;
        this.blinking = false;
        this.selectedIndex = 0;
        AnimationState gameState = DisplayState.player;
        // levelCount is taken from column 1 of the player's altTable row for the current
        // character; update() repeats this each frame.
        AnimationState.levelCount = gameState.altTable[gameState.character][1];
        if (gameState.petItems == null) {
            gameState.petItems = new Item[4];
        }
        this.loadEquipped();
        this.updateSelection();
        DisplayState.player.buildEquipFrames(9);
        DisplayState.player.updateAllFrames();
        this.loadItems();
        // shownItems refers to the same Vector as petItems, not a copy.
        this.shownItems = this.petItems;
        this.copySlots();
        this.sumBonuses();
        this.compareSelected();
        this.loadSkills();
    }

    public void loadSkills() {
        AnimationState gameState = DisplayState.player;
        if (gameState != null && gameState.pet != null && gameState.pet.skills != null) {
            this.skills = gameState.pet.skills;
        }
    }

    /**
     * Uses fixed point in sixteenths. The step is four times the gap, so each call covers a
     * quarter of it. Going from 0 toward 40, the step is 160, so pos becomes 10 and the carry 0.
     * Next the gap is 30, the step 120, so pos becomes 17 and the carry 8.
     */
    public void updateScroll() {
        int rowsNeeded;
        // ease the scroll position a quarter of the way to its target
        if (scrollPos != scrollTarget) {
            scrollStep = (scrollTarget - scrollPos << 2);
            scrollPos += (scrollRemainder += scrollStep) >> 4;
            scrollRemainder &= 15;
        }
        // Row count is recomputed from itemCount, which update() refreshes just before this call.
        this.rows = rowsNeeded = this.itemCount / this.columns;
        if (this.itemCount % this.columns != 0) {
            this.rows = ++rowsNeeded;
        }
        // Bottom limit: total grid height minus a 60 px window. Two rows of 26 give -8, and the
        // next check then pins scrollPos to 0.
        int maxScroll = this.rows * this.cellSize - 60;
        if (scrollPos > maxScroll) {
            scrollPos = maxScroll;
        }
        if (scrollPos < 0) {
            scrollPos = 0;
        }
    }

    /**
     * Draws five stat rows spaced 18 units apart and scaled by 1.3; row 1 starts at posY +
     * (int)(1.3*56) = posY + 72. Each row shows the bonus total, then the absolute flat and
     * percent deltas from the last computeDeltas. Their font follows the sign flag: 0 neutral, 1
     * positive, 2 negative, and any other value draws nothing.
     */
    public void paintStats(Canvas view) {
        int levelX = this.viewWidth / 2 + 31;
        int textY = this.posY + 28;
        int percentX = this.viewWidth / 2 + 97;
        BitmapCache pet = DisplayState.player.pet;
        String level = pet != null ? "" + pet.level : "";
        Fonts.font.drawString(view, "Level: " + level, levelX, textY, 3);
        Fonts.font.drawString(view, (pet != null ? "" + pet.expPercent : "") + "%", percentX, textY, 3);
        for (int i = 0; i < 5; ++i) {
            int iconX = this.viewWidth / 2 - 1;
            int baseY = this.posY;
            int step = i * 18;
            int rowY = baseY + (int) (1.3 * (38 + step));
            // Stat icons come from a vertical strip of 16x16 frames, frame i starting at y = i*16.
            view.drawRegion(EquipScreen.statIcons, 0, i * 16, 16, 16, 0, iconX, baseY + (int) (1.3 * (46 + step)), 3, false);
            view.setColor(2378093);
            view.fillRect(DisplayState.width / 2 + 11, rowY, 45, 20, false);
            view.fillRect(DisplayState.width / 2 + 59, rowY, 23, 20, false);
            view.fillRect(DisplayState.width / 2 + 85, rowY, 24, 20, false);
            AnimationState gameState = DisplayState.player;
            String baseText = String.valueOf(Math.abs(gameState.flatDeltas[i]));
            String bonusText = String.valueOf(Math.abs(gameState.percentDeltas[i]));
            int total = this.bonusTotals[i];
            Fonts font = Fonts.neutralFont;
            String totalText = String.valueOf(total);
            int totalX = this.viewWidth / 2 + 33;
            int textRowY = rowY + 1;
            font.drawString(view, totalText, totalX, textRowY, 3);
            if (gameState.flatSigns[i] == 0) {
                Fonts.neutralFont.drawString(view, baseText, this.viewWidth / 2 + 72, textRowY, 3);
            }
            if (gameState.flatSigns[i] == 2) {
                Fonts.negativeFont.drawString(view, baseText, this.viewWidth / 2 + 72, textRowY, 3);
            }
            if (gameState.flatSigns[i] == 1) {
                Fonts.positiveFont.drawString(view, baseText, this.viewWidth / 2 + 72, textRowY, 3);
            }
            if (gameState.percentSigns[i] == 0) {
                Fonts.neutralFont.drawString(view, bonusText, this.viewWidth / 2 + 97, textRowY, 3);
            }
            if (gameState.percentSigns[i] == 2) {
                Fonts.negativeFont.drawString(view, bonusText, this.viewWidth / 2 + 97, textRowY, 3);
            }
            if (gameState.percentSigns[i] != 1) continue;
            Fonts.positiveFont.drawString(view, bonusText, this.viewWidth / 2 + 97, textRowY, 3);
        }
    }

    /**
     * Draws a 20x20 rounded outer box and an 18x18 inner box around a 16x16 icon centred on (x,
     * y).
     */
    public void paintSlotFrame(Canvas view, Bitmap sprite, int x, int y) {
        view.setColor(4156571);
        view.fillRoundRect(x - 1 - 9, y - 1 - 9, 20, 20, 4, 4, false);
        view.setColor(16774532);
        view.fillRect(x - 1 - 8, y - 1 - 8, 18, 18, false);
    }

    /**
     * Draws the grid inside a clip window and shifts it up by scrollPos. Cells are spaced
     * (int)(cellSize*1.3) apart, so 33 px in the small layout. Column c starts at left + 33c +
     * padding - 10. A null entry draws nothing but still takes a cell.
     */
    public void paintItems(Canvas view, int left, int top) {
        view.setColor(4156571);
        view.fillRoundRect(left - 6 - 10, this.posY + 124, 93, 87, 6, 6, false);
        view.setClip(left - 1 - 10, top - 1, 80, 78);
        view.translate(0, -scrollPos);
        int column = 0;
        int row = 0;
        for (int index = 0; index < this.petItems.size(); ++index) {
            Item slot = this.petItems.elementAt(index);
            int cell = this.cellSize;
            int padding = this.cellPadding;
            int x = left + (int) (cell * 1.3) * column + (int) (padding * 1.3) - 10;
            int y = top + (int) (cell * 1.3) * row + (int) (padding * 1.3);
            if (slot != null) {
                AnimationState gameState = DisplayState.player;
                boolean equipped = false;
                for (int i = 0; i < 4; ++i) {
                    Item worn = gameState.petItems[i];
                    if (worn != null && slot.id == worn.id) {
                        equipped = true;
                        break;
                    }
                }
                // An item already worn in any slot gets a filled background so it stands out in
                // the grid.
                if (equipped) {
                    view.setColor(4819660);
                    view.fillRect(x, y, 20, 20, true);
                }
                if (this.selectedIndex == index) {
                    view.setColor(16767817);
                    view.fillRect(x - 1, y - 1, 23, 23, true);
                    // In the small layout the selected row's unscrolled y sets scrollTarget,
                    // easing that row to 26 px below the window top.
                    if (!DisplayState.largeLayout) {
                        scrollTarget = y - (top + 26);
                    }
                    Item selected = this.petItems.elementAt(this.selectedIndex);
                    // No break, so the last matching entry wins. With slotTypes {0,1,2,3} the
                    // highlight index equals the item's slot.
                    for (int i = 0; i < this.slotTypes.length; ++i) {
                        if (selected.slot == this.slotTypes[i]) {
                            this.highlightSlot = i;
                        }
                    }
                }
                if (slot.selected) {
                    view.setColor(0xFFFFFF);
                    view.fillRect(x, y, 20, 20, true);
                }
                slot.paint(view, x, y, true);
                if (slot.hasIcon) {
                    // Draws 3 - upgradeLevel small dots along the cell's top edge; upgradeLevel 1
                    // gives dots at x and x+5. They are black on the selected cell so they show on
                    // the highlight.
                    for (int dot = 0; dot < 3 - slot.upgradeLevel; ++dot) {
                        if (index != this.selectedIndex) {
                            view.setColor(16377901);
                        } else {
                            view.setColor(0);
                        }
                        view.fillRect(x + dot * 5, y, 2, 2, true);
                    }
                }
            }
            ++column;
            if (column == this.columns) {
                ++row;
                column = 0;
            }
        }
        // Subtracting the current translation returns it to zero, undoing the scroll shift before
        // later painters draw. The clip is left set; paintSkills sets its own.
        view.translate(0, -view.getTranslateY());
    }

    /**
     * The frame advances once every frameDelay display frames. Any value outside
     * firstFrame..lastFrame, including the initial 0, snaps back to firstFrame, so the animation
     * loops over that range.
     */
    public void paintPet(Canvas view) {
        BitmapCache pet = DisplayState.player.pet;
        if (pet != null && pet.cache != null) {
            if (DisplayState.frameCount % pet.frameDelay == 0) {
                int frame = this.petFrame + 1;
                this.petFrame = frame;
                if (frame < pet.firstFrame || frame > pet.lastFrame) {
                    this.petFrame = pet.firstFrame;
                }
            }
            Bitmap image = pet.loadEntry(this.petFrame);
            if (image != null) {
                int petX = this.slotX[0];
                view.drawImage(image, pet.offsetX + petX, this.slotY[0] + pet.offsetY, 3, false);
            }
        }
    }

    public void paintSlots(Canvas view) {
        // The highlight is three nested rectangles around the slot of the selected item's kind.
        // Index 0 is the pet position, so it is never framed.
        if (this.highlightSlot != 0) {
            view.setColor(16767817);
            view.drawRect(this.slotX[this.highlightSlot] - 9, this.slotY[this.highlightSlot] - 9, 16 + 1, 16 + 1, false);
            view.drawRect(this.slotX[this.highlightSlot] - 10, this.slotY[this.highlightSlot] - 10, 18 + 1, 18 + 1, false);
            view.setColor(1521982);
            view.drawRect(this.slotX[this.highlightSlot] - 11, this.slotY[this.highlightSlot] - 11, 20 + 1, 20 + 1, false);
        }
        for (int i = 0; i < 4; ++i) {
            // Slot 0 holds the pet drawing from paintPet, not an item frame.
            if (i == 0) continue;
            this.paintSlotFrame(view, EquipScreen.emptySlotIcon, this.slotX[i], this.slotY[i]);
            if (this.slots[i] != null) {
                // A worn item is drawn only once its icon is in ImageStore. Until then only the
                // frame shows, and a request goes out when 60 seconds have passed since the last
                // one for that id.
                if (ImageStore.contains(this.slots[i].iconId)) {
                    view.drawImage(ImageStore.get(this.slots[i].iconId), this.slotX[i], this.slotY[i], 3, false);
                    continue;
                }
                // ask for a missing icon at most once a minute
                long lastRequest = this.iconRequestTimes.getOrDefault(this.slots[i].id, 0L).longValue();
                if (System.currentTimeMillis() - lastRequest <= 60000L) continue;
                this.iconRequestTimes.put(this.slots[i].id, System.currentTimeMillis());
                PacketSender sender = PacketSender.getInstance();
                sender.sendIconRequest((byte) 0, this.slots[i].id, -1);
                continue;
            }
            view.drawRegion(EquipScreen.emptySlotIcon, 0, 0, 16, 16, 0, this.slotX[i], this.slotY[i], 3, true);
        }
        AnimationState gameState = DisplayState.player;
        boolean[] flags = DisplayState.altSkin;
        GlyphRenderer current = gameState.equipFrames;
        // The alternate outfit is used when the flag for the player's current kind is set.
        if (flags[gameState.character]) {
            current = gameState.altFrames;
        }
        this.outfit = current;
    }

    /**
     * Same box geometry as selectSkill. The selected box gets a yellow outline grown by 1 px on
     * each side, giving 22 px. The item name below is drawn at centre plus nameShift and the
     * marquee offset, and the clip is then reset to the full screen for later painters.
     */
    public void paintSkills(Canvas view) {
        int left = this.viewWidth / 2 - 11;
        int top = this.posY + 162;
        view.setClip(left, top, 123, 78);
        for (int i = 0; i < 5 && i < this.skills.length; ++i) {
            int shift = i == 0 ? -2 : (i == 4 ? 1 : 0);
            PetSkill skill = this.skills[i];
            int x = left + (2 + i * 25) + shift;
            int y = top + 6;
            if (skill != null && skill.icon != null) {
                view.drawImage(skill.icon, x, y, 0, false);
            } else {
                view.setColor(0);
                view.fillRoundRect(x, y, 20, 20, 3, 3, false);
            }
            int size;
            if (this.selectedSkill == i) {
                view.setColor(0xFFFF00);
                x -= 1;
                y -= 1;
                size = 22;
            } else {
                view.setColor(0);
                size = 20;
            }
            view.drawRoundRect(x, y, size, size, 3, 3, false);
        }
        view.setColor(1521982);
        view.fillRoundRect(this.viewWidth / 2 - 11, this.posY + 169 + 23, 123, 20, 6, 6, false);
        int centerX = this.viewWidth / 2;
        int textY = this.posY + 79 + 117;
        Fonts.labelFont.drawString(view, this.itemName, centerX + this.nameShift + this.nameScroll, textY, 0);
        view.setClip(0, 0, DisplayState.width, DisplayState.height);
    }

    /**
     * Re-reads the worn items and recomputes bonus totals, in that order, since sumBonuses reads
     * the player directly while copySlots feeds paintSlots.
     */
    public void refreshSlots() {
        this.copySlots();
        this.sumBonuses();
    }

    public void compareSelected() {
        // With no items there is nothing to compare, and the deltas from the last comparison stay
        // as they are.
        if (this.petItems.size() == 0) {
            return;
        }
        try {
            AnimationState gameState = DisplayState.player;
            Item slot = this.getSelected();
            if (slot == null) {
                return;
            }
            // slot is 0..3 for every listed item, as loadItems filters on that, so it indexes
            // the worn item of the same kind.
            gameState.computeDeltas(slot, gameState.petItems[slot.slot]);
            this.updateSelection();
            // Restarts the name marquee near the left edge for the newly selected name.
            this.nameMarquee.position = -1;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void copySlots() {
        for (int i = 0; i < 4; ++i) {
            AnimationState gameState = DisplayState.player;
            this.slots[i] = gameState.petItems[i];
        }
    }

    // moves the text offset one step and turns around at either end
    public OrbPoint stepMarquee(OrbPoint marquee, int limit) {
        // With limit 20 and direction -1 from 0, the position falls to -21, turns, climbs to 6,
        // and turns again.
        marquee.position = marquee.position + marquee.direction;
        if (marquee.direction == -1 && Math.abs(marquee.position) > limit) {
            marquee.direction = marquee.direction * -1;
        }
        if (marquee.direction == 1 && marquee.position > 5) {
            marquee.direction = marquee.direction * -1;
        }
        return marquee;
    }

    /**
     * The first event of a gesture captures the scroll base. Moving the finger up raises the
     * target: pressed at 200 and now at 180 with factor 3 gives start + 60, while dragPos gets
     * start + 20. Only the lower bound is clamped here; updateScroll caps the top.
     */
    @Override
    public void pointerDragged(int x, int y, int touch) {
        super.pointerDragged(x, y, touch);
        if (!this.dragging) {
            this.dragStart = scrollPos;
            this.dragging = true;
        }
        if (DisplayState.largeLayout) {
            this.dragFactor = 3;
        }
        int start = this.dragStart;
        int pressedY = DisplayState.pointerY[touch];
        scrollTarget = start + (pressedY - y) * this.dragFactor;
        this.dragPos = start + (pressedY - y);
        if (scrollTarget <= 0) {
            scrollTarget = 0;
            this.dragPos = 0;
        }
    }

    /**
     * A tap inside the skill strip is handled by selectSkill alone. Otherwise a press in the grid
     * window is mapped to a cell. In the small layout (cell 33, padding 0), a point 50 px right of
     * left and 70 px below top with no scroll gives offsetX 60, so column 1, and row 2, so index
     * 7.
     */
    @Override
    public void onKeyPressed(int x, int y, int touch) {
        super.onKeyPressed(x, y, touch);
        if (DisplayState.tapped[touch] && DisplayState.contains(this.viewWidth / 2 - 11, this.posY + 162, 123, 32, touch)) {
            this.selectSkill(x, y, touch);
            return;
        }
        int left = this.viewWidth / 2 - 101;
        int top = this.posY + 132;
        if (DisplayState.pointerDown[touch] && DisplayState.contains(left - 1 - 10, top - 1, 80, 78, touch)) {
            int cell = (int) (this.cellSize * 1.3);
            int padding = (int) (this.cellPadding * 1.3);
            int offsetY = (this.dragging ? this.dragPos : scrollPos) + y - (top + padding);
            int offsetX = x - (left + padding - 10);
            if (offsetY < 0) {
                offsetY = 0;
            }
            if (offsetX < 0) {
                offsetX = 0;
            }
            int column = offsetX / cell;
            int row = offsetY / cell;
            if (column < 0) {
                column = 0;
            }
            if (row < 0) {
                row = 0;
            }
            if (column >= this.columns) {
                column = this.columns - 1;
            }
            // Ceiling of items over columns. A point in the empty tail of the last row can still
            // produce an index past the end, which is clamped below to the last item.
            int rowTotal = (this.petItems.size() + this.columns - 1) / this.columns;
            if (row >= rowTotal) {
                row = rowTotal - 1;
            }
            this.selectedIndex = row * this.columns + column;
            this.updateSelection();
            if (this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }
            if (this.selectedIndex > this.petItems.size() - 1) {
                this.selectedIndex = this.petItems.size() - 1;
            }
        }
        // Keys 2 and 8 move by a whole row and 4 and 6 by one cell. Leaving either end wraps to
        // the other, and the scroll target puts the new row 20 px above a 40 px row start.
        if (DisplayState.keys[2] || DisplayState.keys[4] || DisplayState.keys[6] || DisplayState.keys[8]) {
            if (DisplayState.keys[2]) {
                this.selectedIndex -= this.columns;
            }
            if (DisplayState.keys[8]) {
                this.selectedIndex += this.columns;
            }
            if (DisplayState.keys[4]) {
                --this.selectedIndex;
            }
            if (DisplayState.keys[6]) {
                ++this.selectedIndex;
            }
            if (this.selectedIndex > this.petItems.size() - 1) {
                this.selectedIndex = 0;
            }
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.petItems.size() - 1;
            }
            scrollTarget = this.selectedIndex / this.columns * 40 - 20;
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
            BaseScreen.clearKeys();
            this.compareSelected();
        }
    }

    @Override
    public void onPointerReleased(int x, int y, int touch) {
        super.onPointerReleased(x, y, touch);
        // dragging is cleared before the hit test, so the release always maps through the eased
        // scrollPos, not dragPos.
        this.dragging = false;
        int left = this.viewWidth / 2 - 101;
        int top = this.posY + 132;
        if (DisplayState.contains(left - 1 - 10, top - 1, 80, 78, touch)) {
            int cell = (int) (this.cellSize * 1.3);
            int padding = (int) (this.cellPadding * 1.3);
            int offsetY = (this.dragging ? this.dragPos : scrollPos) + y - (top + padding);
            int offsetX = x - (left + padding - 10);
            if (offsetY < 0) {
                offsetY = 0;
            }
            if (offsetX < 0) {
                offsetX = 0;
            }
            int column = offsetX / cell;
            int row = offsetY / cell;
            if (column < 0) {
                column = 0;
            }
            if (row < 0) {
                row = 0;
            }
            if (column >= this.columns) {
                column = this.columns - 1;
            }
            int rowTotal = (this.petItems.size() + this.columns - 1) / this.columns;
            if (row >= rowTotal) {
                row = rowTotal - 1;
            }
            // The cell is computed the same way as in onKeyPressed, but without changing the
            // selection until the second-tap check has compared it with the old index.
            int index = row * this.columns + column;
            // a second tap on the selected item triggers the center command
            if (index == this.selectedIndex && this.centerCommand != null && DisplayState.clicked) {
                this.centerCommand.action.run();
            }
            this.selectedIndex = index;
            this.updateSelection();
            if (this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }
            if (this.selectedIndex > this.petItems.size() - 1) {
                this.selectedIndex = this.petItems.size() - 1;
            }
        }
        // Runs even when the release lands outside the grid, so the comparison always reflects the
        // current selection.
        this.compareSelected();
    }

    /**
     * Order matters: paintItems leaves a clip that paintSkills replaces and then resets to the
     * full screen before paintStats. paintSlots runs before paintItems, so it uses the
     * highlightSlot set on the previous frame.
     */
    @Override
    public void paint(Canvas view) {
        super.paint(view);
        this.paintPet(view);
        this.paintSlots(view);
        this.paintItems(view, this.viewWidth / 2 - 101, this.posY + 132);
        this.paintSkills(view);
        this.paintStats(view);
        this.paintBase(view);
    }

    @Override
    public void showFrom(BaseScreen from) {
        // Clamps the index before showing, since the list may have changed while the screen was
        // hidden.
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }
        if (this.selectedIndex > this.petItems.size() - 1) {
            this.selectedIndex = this.petItems.size() - 1;
        }
        if (this.getSelected() != null) {
            this.updateSelection();
        }
        super.showFrom(from);
    }

    @Override
    public void update() {
        super.update();
        this.itemCount = this.petItems.size();
        // The centre and left commands are reassigned every frame, so whatever replaced them since
        // the last update is restored.
        this.centerCommand = this.useCommand;
        this.leftCommand = this.menuCommand;
        this.updateScroll();
        AnimationState gameState = DisplayState.player;
        AnimationState.levelCount = gameState.altTable[gameState.character][1];
        // The money and credit text is only measured here, to drive the title marquee's range.
        String string = Logger.format(DisplayState.player.money) + Strings.moneySuffix() + "-" + DisplayState.player.credits + Strings.creditSuffix();
        int titleWidth = Fonts.labelFont.getWidth(string);
        // Text scrolls only when wider than 85 px, with a limit of width minus 80; a 120 px name
        // swings to -41 before turning back.
        if (titleWidth > 85) {
            this.stepMarquee(this.titleMarquee, titleWidth - 80);
        }
        this.titleScroll = this.titleMarquee.position;
        int nameWidth = Fonts.labelFont.getWidth(this.itemName);
        if (nameWidth > 85) {
            this.stepMarquee(this.nameMarquee, nameWidth - 80);
        }
        this.nameScroll = this.nameMarquee.position;
    }

    public void close() {
        this.blinking = true;
        DisplayState.closeDialog();
    }

    public void showDescription() {
        DisplayState.showMessage(this.description);
    }

    /**
     * Both guards return quietly. Only items whose slot is 0..3 are sent, and for those type % 4
     * equals type.
     */
    public void useSelected() {
        try {
            if (this.petItems.size() == 0) {
                return;
            }
            if (this.getSelected() == null) {
                return;
            }
            Item slot = this.getSelected();
            int type = slot.slot;
            // Equipping also refreshes the shown slots and bonus totals right away from
            // DisplayState.player. Exceptions are swallowed.
            if (type >= 0 && type < 4) {
                this.equip(slot, type % 4);
                this.copySlots();
                this.sumBonuses();
            }
        } catch (Exception exception) {}
    }

    public void openItems() {
        this.blinking = true;
        // The inventory screen is created on first use and kept on DisplayState for later calls.
        if (DisplayState.itemScreen == null) DisplayState.itemScreen = new InventoryScreen();
        DisplayState.itemScreen.showFrom(BaseScreen.current);
    }

    public EquipScreen2() {
        this.screenName = "PetScreen screen!";
        // Dimensions are design units scaled by 1.3: 150 wide gives 195 and 170 tall gives 221.
        // The box is centred in the space above the bottom bar.
        this.width = (int) (150 * 1.3);
        this.totalHeight = (int) (170 * 1.3);
        this.viewWidth = DisplayState.width;
        this.posX = DisplayState.width / 2 - this.width / 2;
        this.posY = (DisplayState.height - BaseScreen.bottomBarHeight) / 2 - this.totalHeight / 2;
        this.slotX = new int[]{this.viewWidth / 2 - 78, this.viewWidth / 2 - 104, this.viewWidth / 2 - 39, this.viewWidth / 2 - 71};
        this.slotY = new int[]{this.posY + 42, this.posY + 126 - 20, this.posY + 126 - 20, this.posY + 42};
        this.slotTypes = new byte[]{0, 1, 2, 3};
        this.description = "";
        this.itemName = "";
        this.titleMarquee = new OrbPoint(0, 1);
        this.nameMarquee = new OrbPoint(0, 1);
        this.slots = new Item[4];
        this.outfit = null;
        this.dragStart = 0;
        this.dragging = false;
        this.dragFactor = 1;
        this.skills = new PetSkill[5];
        this.selectedSkill = -1;
        this.iconRequestTimes = new HashMap<Integer, Long>();
        this.equippedIdCopy = new int[4];
        this.petItems = new Vector<Item>();
        this.equippedIds = new short[4];
        this.shownItems = new Vector();
        this.equippedItems = new Item[4];
        this.extraData = new byte[6];
        this.bonusTotals = new int[5];
        this.nameShift = -1;
        // The Menu command opens a popup with Items and Detail. Items shows a message instead of
        // the inventory when allItems is empty.
        this.menuCommand = new Command("Menu", new Task(){

            @Override
            public void run() {
                Command detailCommand = new Command(Strings.detailLabel(), new Task(){

                    @Override
                    public void run() {
                        EquipScreen2.this.showDescription();
                    }
                });
                Command itemsCommand = new Command(Strings.itemsLabel(), new Task(){

                    @Override
                    public void run() {
                        if (EquipScreen.allItems.size() == 0) {
                            DisplayState.showMessage(Strings.noItemsMessage());
                        } else {
                            EquipScreen2.this.openItems();
                        }
                    }
                });
                Vector<Command> vector = new Vector<Command>();
                vector.addElement(itemsCommand);
                vector.addElement(detailCommand);
                DisplayState.menu.setItems(vector, 0);
            }

        });
        this.leftCommand = this.menuCommand;
        this.useCommand = new Command(Strings.useLabel(), new Task(){

            @Override
            public void run() {
                EquipScreen2.this.useSelected();
            }

        });
        this.centerCommand = this.useCommand;
        this.rightCommand = new Command(Strings.closeLabel(), new Task(){

            @Override
            public void run() {
                EquipScreen2.this.close();
            }

        });
        this.text = "Th\u00fa Nu\u00f4i";
        this.lineCount = 4;
        this.computeHeight();
        // Large layout: 39 px cells, 2 columns and padding 6, so a 50 px pitch after scaling.
        // Small layout: 26 px cells, 3 columns and no padding, so a 33 px pitch.
        if (DisplayState.largeLayout) {
            this.cellSize = 39;
            this.columns = 2;
            this.cellPadding = 6;
        } else {
            this.cellSize = 26;
            this.columns = 3;
            this.cellPadding = 0;
        }
    }
}
