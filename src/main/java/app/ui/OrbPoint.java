/*
 * A mutable pair that Logger.startScroll changes in place each step, flipping direction at either
 * end.
 */
package app.ui;

/**
 * A marquee's state: the text offset and the direction (+1 or -1) it moves by each step.
 */
public class OrbPoint {
    public int position;
    public int direction;

    public OrbPoint(int position, int direction) {
        this.position = position;
        this.direction = direction;
    }
}
