package app.net;

/**
 * Timing state of the timed request (type 42) and of the callback the battle waits for.
 */
public class CallbackTask {
    /** When the last timed request went out, in milliseconds. */
    public static long sentAt;
    /** The callback has come: boxes are placed at once instead of dropping. */
    public static boolean ready;
}
