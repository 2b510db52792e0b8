package app.glyph;

import app.items.slots.Slot;
import java.util.Vector;

public class Item {
    public Vector items;
    public byte kind;

    public Item(byte kind) {
        this.kind = kind;
    }
    /**
     * Skips null entries and returns the first equal key; items must be set before calling.
     */
    public Slot findByKey(short key) {
        for (int i = 0; i < items.size(); ++i) {
            Slot slot = (Slot) items.elementAt(i);
            if (slot != null && slot.key == key)
                return slot;
        }
        return null;
    }

    public void setItems(Vector items) {
        this.items = items;
    }
}
