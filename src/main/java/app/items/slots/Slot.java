/*
 * Holds a single int key, set by the constructor.
 */
package app.items.slots;

public class Slot {
    public int key;
    public Slot(int key) {
        this.key = key;
    }
}
