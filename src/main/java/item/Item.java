package item;

/**
 * An item carrying data of type D, as placed in a slot.Slot.
 */
public interface Item<D> {
}
