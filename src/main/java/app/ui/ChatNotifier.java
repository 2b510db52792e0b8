package app.ui;

import app.game.DisplayState;

/**
 * The inbox messages that came while the inbox was not shown: their count, and the short notice
 * that tells the player of them. Opening the inbox sets the count back to 0.
 */
public class ChatNotifier {
    /** Messages come since the inbox was last opened. */
    public int unreadCount;

    /** Tells the player, for two seconds, how many new messages wait in the inbox. */
    public void update() {
        DisplayState.showTimedMessage(Strings.newMessagesText() + " " + unreadCount, 2000);
    }
}
