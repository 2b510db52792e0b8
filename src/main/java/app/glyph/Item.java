/*
 * Holds a kind code and a Vector, supplied through setItems, that findByKey searches.
 */
package app.glyph;

import java.util.Vector;

public class Item {
    public Vector items;
    public byte kind;

    public Item(byte kind) {
        this.kind = kind;
    }
    /**
     * Returns the first non-null entry whose spriteIndex equals key, else null; setItems must run
     * first.
     */
    public glyph.Item findByKey(short key) {
        for (int i = 0; i < items.size(); ++i) {
            glyph.Item entry = (glyph.Item) items.elementAt(i);
            if (entry != null && entry.spriteIndex == key)
                return entry;
        }
        return null;
    }

    public void setItems(Vector items) {
        this.items = items;
    }
}
