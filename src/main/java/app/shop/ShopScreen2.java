/*
 * Keeps a table of Item records indexed by item type 0 to 15 that fills itself on demand: getItem
 * creates a zero-owned record the first time a type is asked for. The waiting room uses it to
 * count how many slots hold each type, to blank out slots the player may not take, and to list the
 * picker's counts. Because records are created on access, reset only drops the table, and later
 * reads start from fresh records.
 */
package app.shop;

import bullet.Item;

/**
 * The player's consumable items, one record per item type, with the number owned in its owned (types
 * 0 and 1 are unlimited). The waiting room's item slots and its item picker read them.
 */
public class ShopScreen2 {
    /** The types the waiting room's picker offers: all but the special ones (12 to 15), which have slots of their own. */
    public static int[] pickerTypes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    /**
     * Indexed by type, so a type outside 0 to 15 makes getItem throw
     * ArrayIndexOutOfBoundsException.
     */
    static Item[] items = new Item[16];

    /** The record of the item type; a type not listed yet counts as none owned. */
    public static Item getItem(int type) {
        if (items[type] == null) {
            items[type] = new Item((byte) type, (byte) 0, 0, 0);
        }
        return items[type];
    }

    /** Forgets the listed items, so the counts are taken afresh. */
    public static void reset() {
        items = new Item[16];
    }

    /** Sets each item's uses to the number of slots that hold it. */
    public static void countUses(int[] slots) {
        // Every type is cleared first, which also creates any missing records, so a type that no
        // slot holds ends at 0 instead of keeping an old count.
        for (int t = 0; t < items.length; t++) {
            getItem(t).uses = 0;
        }
        for (int i = 0; i < slots.length; i++) {
            // Negative slot values are empty slots and are skipped.
            if (slots[i] >= 0) {
                getItem(slots[i]).uses++;
            }
        }
    }

    /**
     * A copy of the slots with each item the player may not take emptied (-2): one none of which
     * is owned, or one in more slots than its level allows.
     */
    public static int[] clampUses(int[] slots) {
        int[] out = new int[slots.length];
        // Per-type count of the slots seen so far in this pass, so only the first item.level slots
        // of a type are kept.
        int[] uses = new int[items.length];
        for (int i = 0; i < slots.length; i++) {
            out[i] = slots[i];
            // Special items are copied through unchanged.
            if (slots[i] >= 0 && !getItem(slots[i]).special) {
                Item item = getItem(slots[i]);
                // Example: an owned type with level 2 in slots 0, 3 and 5 keeps slots 0 and 3 and
                // empties slot 5, where uses reaches 3. The increment runs only when the item is
                // unique or owned, because || short-circuits.
                if (!(item.unique || item.owned > 0) || ++uses[slots[i]] > item.level) {
                    out[i] = -2;
                }
            }
        }
        return out;
    }

    /** The counts the picker shows on its items, in pickerTypes order: the number owned, none (-1) for the unlimited ones. */
    public static int[] getCounts() {
        int[] counts = new int[pickerTypes.length];
        for (int i = 0; i < counts.length; i++) {
            Item item = getItem(pickerTypes[i]);
            // Unique items show -1 instead of their owned count.
            counts[i] = item.unique ? -1 : item.owned;
        }
        return counts;
    }
}
