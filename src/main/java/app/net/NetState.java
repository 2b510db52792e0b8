package app.net;

/**
 * Where the connection is after login.
 */
public class NetState {
    /** The data the game needs after login has all come; the login screen's loading box then stops. */
    public static boolean ready;
}
