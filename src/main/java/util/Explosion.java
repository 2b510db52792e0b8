/*
 * Plain holder of a start point and an end point in the same coordinates; all four fields are
 * public and mutable.
 */
package util;

/**
 * A queued blast: a streak flies from (fromX, fromY) to (x, y), where it blows up (see the bullet
 * manager's pendingExplosions).
 */
public class Explosion {
    public int fromX;
    public int fromY;
    public int x;
    public int y;

    public Explosion(int fromX, int fromY, int x, int y) {
        this.fromX = fromX;
        this.fromY = fromY;
        this.x = x;
        this.y = y;
    }
}
