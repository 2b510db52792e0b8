/*
 * Holds Item objects; find returns the first non-null one whose kind equals the key, or null.
 */
package app.glyph;

import java.util.Vector;

public class ItemList {
    public byte kind;
    public short limit;
    public Vector items;

    public ItemList(byte kind) {
        this.kind = kind;
    }
    /**
     * The byte kind widens to int for the comparison, so keys outside -128 to 127 never match.
     */
    public Item find(int key) {
        for (int i = 0; i < items.size(); ++i) {
            Item item = (Item) items.elementAt(i);
            if (item != null && item.kind == key)
                return item;
        }
        return null;
    }


    public void setItems(Vector items) {
        this.items = items;
    }
}
