/*
 * Both insets start at zero and can be reassigned at run time.
 */
package host;

/**
 * Safe-area insets of the host screen, in pixels. A desktop window has none.
 */
public class Host {
	public static int insetX = 0;
	public static int insetY = 0;
}
