/*
 * Stores animation frames as untyped objects in insertion order, with bounds-checked lookup and
 * removal.
 */
package sprite;

import java.util.Vector;

public class AnimatedSprite {

	private Vector frames;
	private String name;

	public AnimatedSprite() {
		frames = new Vector();
		name = "No name";
	}

	/**
	 * An index below zero or at or past size() returns null instead of throwing.
	 */
	public Object get(int index) {
		if (index > -1 && index < frames.size()) {
			return frames.elementAt(index);
		}
		return null;
	}

	public void clear() {
		frames.removeAllElements();
	}

	public void remove(int index) {
		// An out-of-range index is silently ignored, leaving the frames unchanged.
		if (index > -1 && index < frames.size()) {
			frames.removeElementAt(index);
		}
	}

	public int size() {
		if (frames == null) {
			return 0;
		} else {
			return frames.size();
		}
	}

	public void add(Object frame) {
		frames.addElement(frame);
	}

}
