package app.menu;

import java.util.Vector;

import app.game.DisplayState;
import app.game.Game;
import app.net.Command;
import app.net.PacketSender;
import app.ui.AnimationState;
import app.ui.AudioPlayer;
import app.ui.Strings;
import app.ui.Task;

public class GameScreen2
		  extends
		  BaseScreen {



	public static AudioPlayer currentMenu;

	public static Command.Config config;
	public Vector<AnimationState> items = new Vector<AnimationState>();
	int itemHeight = 30;
	int frameLimit = 60;
	int columnGap = 0;
	int selectedIndex = -1;
	int chatVisible = 0;
	Command enemySprite;
	Command backdrop;
	Command backCommand;
	Command cancelState;
	Command confirmState;
	Command exitCommand;
	Command extraCommand;
	Command infoItem;
	Command cancelCommand;
	int activeId;
	int state;


	protected void parseInput() {
		// Prompts for an amount and sends it only when it lies between 0 and the player's balance.
		DisplayState.inputDialog.prepare(Strings.inputPrompt(), new Task() {
			@Override
			public void run() {
				try {
					int value = Integer.parseInt(DisplayState.inputDialog.input.getText());
					// A negative amount returns without closing the dialog, so the prompt stays
					// open; non-numeric text throws and is swallowed below with the same result.
					if (value < 0)
						return;
					DisplayState.closeDialog();
					// The entered amount may not exceed the player's balance
					if (value > Game.player.balance) {
						DisplayState.showMessage(Strings.limitExceededMessage() + Game.player.balance);
					} else {
						// Entries are hidden only after an amount is sent; an over-limit amount
						// leaves them as they are.
						PacketSender.getInstance().sendInt4(value);
						for (int idx2 = 0; idx2 < items.size(); idx2++) {
							AnimationState animationState = items.elementAt(idx2);
							animationState.isVisible = false;
						}
					}
				} catch (Exception e) {
				}
			}
		}, new Task() {
			@Override
			public void run() {
				DisplayState.closeDialog();
			}
		}, 1);
		DisplayState.inputDialog.show();
	}


	public void buildMenu() {
		Vector<Command> menuItems = new Vector<Command>();
		menuItems.addElement(backCommand);
		// Cancel and confirm appear only for the player matching activeId; the same test gates the
		// manage and kick commands.
		if (activeId == Game.player.id) {
			menuItems.addElement(cancelState);
			menuItems.addElement(confirmState);
		}
		Command manageCommand = new Command(Strings.manageLabel(), new Task() {
			@Override
			public void run() {
				// Open item management menu
				Vector<Command> menuItems = new Vector<Command>();
				menuItems.addElement(new Command(Strings.inputLabel(), new Task() {
					@Override
					public void run() {
						parseInput();
					}
				}));
				menuItems.addElement(new Command(Strings.submitLabel(), new Task() {
					@Override
					public void run() {
						submitInput2();
					}
				}));
				menuItems.addElement(
						new Command(Strings.optionsLabel(), new Task() {
					@Override
					public void run() {
						buildOptions();
					}
				}));
				menuItems.addElement(new Command(Strings.nameLabel(), new Task() {
					@Override
					public void run() {
						submitName();
					}
				}));
				DisplayState.popupMenu.show(menuItems, 0);
			}
		});
		Command kickCommand = new Command("Kick..", new Task() {
			@Override
			public void run() {
				filterItems();
			}
		});
		// selectedIndex must point into items when this runs, since the initial -1 makes elementAt
		// throw. enemySprite is offered unless the selected entry is visible while another player
		// holds activeId.
		if (items.elementAt(selectedIndex).isVisible && activeId != Game.player.id) {
		} else {
			menuItems.addElement(enemySprite);
		}
		if (activeId == Game.player.id) {
			menuItems.addElement(manageCommand);
		}
		// True when any entry belongs to someone other than the current player
		boolean cellCount = false;
		for (int idx = 0; idx < items.size(); idx++) {
			AnimationState animationState = (AnimationState) items.elementAt(idx);
			// Entries whose lastIndex is -1 count as no one's and never enable the options below.
			if (animationState.lastIndex != Game.player.id && animationState.lastIndex != -1) {
				cellCount = true;
				break;
			}
		}
		if (cellCount) {
			menuItems.addElement(backdrop);
		}
		if (cellCount && activeId == Game.player.id) {
			menuItems.addElement(kickCommand);
		}
		if (cellCount) {
			menuItems.addElement(
					new Command(Strings.queueLabel(), new Task() {
						@Override
						public void run() {
							queueItems();
						}
					}));
		}
		// These three entries always close the list, in this order.
		menuItems.addElement(infoItem);
		menuItems.addElement(cancelCommand);
		menuItems.addElement(exitCommand);
		DisplayState.popupMenu.show(menuItems, 0);
	}

}
