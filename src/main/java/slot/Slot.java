package slot;

import entity.Entity;
import item.Item;

public abstract class Slot<D, T extends Item<D>> extends Entity {

	protected T current;

	protected Slot() {
	}

	// Whether the given item may be placed in this slot.
	public abstract boolean accepts(Item<?> item);

	public boolean place(Item<?> item) {
		if (accepts(item)) {
			// Cast is unchecked; accepts must approve only items of type T.
			current = (T) item;
			return true;
		}
		return false;
	}

}
