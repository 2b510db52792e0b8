/*
 * Static state of the server pick, shared by the server list and the connection code. reset clears
 * the pick, and returnToMenu shows again the server screen that App.create stored.
 */
package app.data;

import app.game.DisplayState;

/**
 * The server the player picked on the server list and what the client tells it when it
 * connects: the distributor's provider and agent.
 */
public class Session {
    /** The picked server: its name on the list, host and port. */
    public static String name;
    public static String host;
    public static short port;
    /** The distributor: provider -1 means none is stored, and nothing is sent. */
    public static byte provider = -1;
    public static String agent;
    /** Connect with the preset provider and agent "abc" and log the last account in again. */
    public static boolean reconnect;
    /** The row picked on the server list (0..2, -1 for a later row). */
    public static byte pickedRow;
    /** At 240 or more the picked row counts as row 2. */
    public static int x;

    /** Forgets the picked server before a new pick. */
    public static void reset() {
        // Only the pick is cleared; provider, agent, reconnect and x keep their values.
        name = null;
        host = null;
        port = 0;
        pickedRow = 0;
    }

    /** Back to the first menu: the server list, read again from the settings. */
    public static void returnToMenu() {
        // Relies on DisplayState.serverScreen, which App.create sets before any screen runs.
        DisplayState.serverScreen.show();
    }
}
