/*
 * Turns the unread count into a single notice whose route depends on what the screen is doing: a
 * timed message during a match, a deferred entry while another box is open, or otherwise a
 * two-button dialog.
 */
package app.ui;

import app.game.DisplayState;
import app.net.Command;

/**
 * The inbox messages that came while the inbox was not shown: their count, and the notice that
 * tells the player of them. Opening the inbox sets the count back to 0.
 */
public class ChatNotifier {
    /** Messages come since the inbox was last opened. */
    public int unreadCount;

    /**
     * Tells the player how many new messages wait in the inbox: in a match for two seconds, elsewhere
     * in a box whose "Đọc" opens the inbox over the current screen. While a message box, an input
     * box or a popup menu is open, that box waits in DisplayState.pending until they close.
     */
    public void update() {
        String text = Strings.newMessagesText() + " " + unreadCount;
        // Clearing first keeps at most one deferred notice, so a newer count replaces an older one
        // instead of queueing behind it.
        DisplayState.pending.removeAllElements();
        if (DisplayState.currentScreen instanceof app.menu.GameScreen) {
            DisplayState.showTimedMessage(text, 2000);
            return;
        }
        // A dialog would sit on top of the open box, so the text waits instead.
        if (DisplayState.overlay != null || DisplayState.inputDialog.visible || DisplayState.menu.visible) {
            DisplayState.pending.addElement(text);
            return;
        }
        DisplayState.dialog.show(text, null, new Command("Đọc", new Task() {
            public void run() {
                // The dialog closes before the inbox opens, and the current screen is passed as
                // the one the inbox is shown from.
                DisplayState.closeDialog();
                DisplayState.chatScreen.showFrom(DisplayState.currentScreen);
            }
        }), new Command("Đóng", new Task() {
            public void run() {
                DisplayState.closeDialog();
            }
        }));
        // Called after show, once the dialog's text and commands are set.
        DisplayState.dialog.register();
    }
}
