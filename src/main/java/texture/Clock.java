/*
 * Holds one static helper; each call returns a fresh Color that callers do not share.
 */
package texture;

import com.badlogic.gdx.graphics.Color;

/**
 * Colour conversion for the pixel arrays the loaders take.
 */
public class Clock {
	/** An ARGB int (alpha in the top byte) as a libGDX colour. */
	public static Color toColor(int argb) {
		Color c = new Color();
		Color.argb8888ToColor(c, argb);
		return c;
	}
}
