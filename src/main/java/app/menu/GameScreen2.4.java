package app.menu;

import java.util.Vector;

import app.DisplayState;
import app.Game;
import app.net.CommandItem;
import app.net.PacketSender;
import app.ui.AudioPlayer;
import app.menu.MenuItem;
import app.ui.Strings;
import app.ui.Task;

public class GameScreen2 extends BaseScreen
{

	public static final int MAX_CHAT_TEXT_LENGTH = 90;
	public static final int TIMEOUT_BETWEEN_CHAT_MESSAGES = 30;

	public static AudioPlayer currentMenu;

	public static OptionsScreen.Config config;
	public Vector<MenuItem> items = new Vector<>();
	public int bonus;

	protected void rebuildItems() {
		Vector<CommandItem> toShow = new Vector<>();
		for (int i = 0; i < items.size(); i++) {
			final MenuItem item = items.elementAt(i);

			int lastIndex = item.id;
			// skip the local player and unassigned entries
			if (lastIndex != Game.localPlayer.id
					&& lastIndex != -1) {
				
				toShow.addElement(new CommandItem(item.name, new Task() {
					@Override
					public void run() {
						// Reads item.id when the entry is chosen, not when the list was built.
						PacketSender.getInstance().sendInt2(item.id);
						DisplayState
								.showMessage(Strings.confirmationPrefix()
										+ " "
										+ item.name);
					}
				}));
			}
		}
		DisplayState.menu.setItems(toShow, 0);
	}

	protected void resetState() {
		PacketSender.getInstance().sendReset();
		DisplayState.showMessage(Strings.resetMessage());
	}

	protected void submitInput() {
		// Input is ignored until bonus is back to zero; each sent message sets it to
		// TIMEOUT_BETWEEN_CHAT_MESSAGES.
		if (bonus == 0) {
			String toSend = currentMenu.getText();
			// Blank or whitespace-only text is neither sent nor cleared and starts no cooldown.
			if (!toSend.trim().equals("")) {
				currentMenu.setText("");
				PacketSender.getInstance().sendChat(toSend);
				addLabel(Game.localPlayer.id, toSend,
						MAX_CHAT_TEXT_LENGTH);
				bonus = TIMEOUT_BETWEEN_CHAT_MESSAGES;
			}
		}
	}
}
