package bullet;

/**
 * The local player's firing state for the turn.
 */
public class BulletState {
    /** The player has fired; the unit manager sends the shot once no unit is still moving. */
    public static boolean fireRequested;
    /** Shots fired this turn; reset when a unit is selected. */
    public static int shotCount;
}
