/*
 * Routes server-pushed events for the login and lobby phase onto the shared static screens held in
 * DisplayState, so each handler acts on whatever screen is current when the message arrives. One
 * eagerly built instance serves every callback. Team, ranking, applicant and member lists all
 * lazily create one shared TeamScreen, close any open dialog, load the list under a numeric mode
 * and show it over the screen it came from. Lost connections and disconnects both end in
 * resetSession, which tears the screens down and returns to the server screen. onLoginSuccess
 * builds the main menu and the screens it opens.
 */
package app.net;

import core.AppContext;
import app.game.DisplayState;

import java.util.Vector;

import app.ui.BossLabel;
import app.ui.CountdownTimer;
import app.ui.Logger;
import app.ui.Strings;
import app.ui.Task;

import app.menu.BoardListScreen;
import app.menu.GameScreen2;
import app.menu.LoginScreen;
import app.menu.MenuScreen2;
import app.menu.MenuScreen3;
import app.menu.SlotSelectScreen;
import app.menu.EquipScreen;
import app.menu.EquipScreen2;
import app.shop.ShopScreen;
import app.menu.BaseScreen;
import app.menu.TeamScreen;

import com.badlogic.gdx.Gdx;

import app.entity.EntityManager;

import app.ui.AnimationState;
import graphics.Bitmap;
import texture.TextureLoader;

public class LoginController implements ProtocolHandler
{
	/**
	 * Set true while a notice dialog is open and reset to false by that dialog's task, so other
	 * code can tell whether a notice is still showing.
	 */
	public static boolean noticeShown= false;
	/**
	 * Built once at class load; getInstance always returns this same object.
	 */
	private static LoginController instance = new LoginController();

	public static LoginController getInstance()
	{
		return instance;
	}

	public static String getCodeText()
	{
		// Yields null when DisplayState.load returns null; otherwise the bytes become a String in
		// the platform default charset.
		byte[] bs = decodeBytes("AMRY2");
		return bs == null ? null : new String(bs);
	}

	public static byte[] decodeBytes(String encodedText)
	{
		return DisplayState.load(encodedText);
	}

	@Override
	public void onConnectionLost()
	{
		// The reset waits until the disconnect message's task runs, so the current screens stay
		// visible until then.
		DisplayState.showMessage(Strings.disconnectMessage(), new Task()
		{
			@Override
			public void run()
			{
				LoginController.this.resetSession();
			}

		});
	}

	// Puts the new icon on whichever screen is currently shown
	public void onIcon(short id, TextureLoader image)
	{
		// An icon is matched only against these three screens; if none of them is current, the
		// icon is dropped.
		if (DisplayState.currentScreen == DisplayState.teamScreen)
		{

			DisplayState.teamScreen.updateIcon(id, image);
		}
		if (DisplayState.currentScreen == DisplayState.waitingRoom)
		{
			DisplayState.waitingRoom.setAvatar(id, new Bitmap(image));
		}
		if (DisplayState.currentScreen == DisplayState.itemScreen)
		{
			// findItem's result is dereferenced directly, so the id must belong to an item listed
			// on the item screen.
			DisplayState.itemScreen.findItem(id).icon = new Bitmap(image);
		}
	}

	public void onInviteList(Vector players)
	{
		// The TeamScreen is created on first use and reused by every list handler below.
		if (DisplayState.teamScreen == null)
			DisplayState.teamScreen = new TeamScreen();
		DisplayState.closeDialog();
		DisplayState.teamScreen.active = true;
		DisplayState.teamScreen.loadMembers(3, players);
		// The list is shown only over the waiting room or the main menu; from any other screen it
		// is loaded and marked active but not shown.
		if (DisplayState.currentScreen == DisplayState.waitingRoom)
			DisplayState.teamScreen.showFrom(DisplayState.waitingRoom);
		else if (DisplayState.currentScreen == DisplayState.menuScreen)
			DisplayState.teamScreen.showFrom(DisplayState.menuScreen);
	}

	public void resetSession()
	{
		// The teardown steps share one try, so an exception in any of them silently skips the rest
		// of the block. The lines after the catch still always run, leaving the client
		// disconnected and on the server screen.
		try
		{
			DisplayState.clearScreens();
			Flags.get().close(1534);
			Flags.get().stopped = true;
			DisplayState.closeDialog();
		} catch (Exception e)
		{
		}
		// These run outside the try so that a failed teardown cannot leave the connected flag or
		// the counter at their old values.
		Flags.get().connected = false;
		Flags.counter = 0;
		DisplayState.resetState();
		DisplayState.serverScreen.show();
	}

	@Override
	public void onTeamList(Vector teams)
	{
		if (DisplayState.teamScreen == null)
			DisplayState.teamScreen = new TeamScreen();
		DisplayState.closeDialog();
		DisplayState.teamScreen.loadList(2, teams);
		DisplayState.teamScreen.active = true;
		if (DisplayState.currentScreen == DisplayState.waitingRoom)
			DisplayState.teamScreen.showFrom(DisplayState.waitingRoom);
		else if (DisplayState.currentScreen == DisplayState.menuScreen)
			DisplayState.teamScreen.showFrom(DisplayState.menuScreen);
	}

	@Override
	public void onActivationInfo(String smsText, boolean active, String smsNumber, String prompt)
	{
		Task sendSmsTask;
		// An inactive account only gets a message. An active one gets a confirm dialog whose
		// accept task sends the SMS.
		if (!active)
			DisplayState.showMessage(Strings.notActivatedMessage());
		else
		{
			sendSmsTask = new Task()
			{
				@Override
				public void run()
				{
					AppContext.platformRequest(smsText, "sms://" + smsNumber, new Task()
					{
						@Override
						public void run()
						{
						}
					}, new Task()
					{
						@Override
						public void run()
						{
						}
					});
				}
			};
			DisplayState.showConfirm(prompt, sendSmsTask, new Task()
			{
				@Override
				public void run()
				{
					DisplayState.closeDialog();
				}

			});
		}
	}

	@Override
	public void onNotice(String message)
	{
		// The flag is set before the dialog is shown, so it is already true while the notice is on
		// screen.
		noticeShown = true;
		DisplayState.showMessage(message, new Task()
		{
			@Override
			public void run()
			{
				noticeShown = false;
			}

		});
	}

	@Override
	public void onUpdateAvailable(String message, String downloadUrl)
	{
		Task openTask = new Task()
		{
			@Override
			public void run()
			{
				Gdx.net.openURI(downloadUrl);
			}
		};

		// The download command and the blank-labelled one run the same task, which opens
		// downloadUrl through Gdx.net.openURI. The third command only closes the dialog.
		Command downloadCommand = new Command("Download", openTask);
		Command blankCommand = new Command("", openTask);

		Command laterCommand = new Command(Strings.laterLabel(), new Task()
		{
			@Override
			public void run()
			{
				DisplayState.closeDialog();
			}

		});
		// These dialogs always take three command slots; register is called after show here and in
		// the other hand-built dialogs.
		DisplayState.dialog.show(message, downloadCommand, blankCommand, laterCommand);
		DisplayState.dialog.register();
	}

	@Override
	public void onPlayerAlert(int code, AnimationState player)
	{


		try
		{
			// The only effect is a sound. Any exception from it is swallowed, so an alert never
			// breaks message handling.
			BaseScreen.playSound();
		} catch (Exception e)
		{
		}
	}

	@Override
	public void onAccountMessage(String message, String text, byte view)
	{

		// "@username" is replaced only when both a player and a name exist. For example, "Hi
		// @username" with the name "An" becomes "Hi An"; otherwise the text is shown unchanged.
		AnimationState player = DisplayState.player;
		if (player != null)
		{
			String name = player.name;
			if (name != null)
			{
				message = message.replace("@username", name);
			}
		}
		Task confirmTask = new Task()
		{
			@Override
			public void run()
			{
				Task emptyTask = new Task()
				{
					@Override
					public void run()
					{
					}
				};
				// view decides what OK does. With 0 it opens a confirmation whose layout depends
				// on largeLayout: on large layouts the first slot is null and accept sits in the
				// middle. With 2 it just closes the dialog, and any other value leaves the dialog
				// open.
				if (view == 0)
				{
					if (DisplayState.largeLayout)
					{
						DisplayState.dialog.show(Strings.confirmMessage(), null, new Command(Strings.acceptLabel(), emptyTask), new Command(Strings.closeLabel(), new Task()
						{
							@Override
							public void run()
							{
								DisplayState.closeDialog();
							}

						}));
					}
					else
					{
						DisplayState.dialog.show(Strings.confirmMessage(), new Command(Strings.acceptLabel(), emptyTask), new Command("", emptyTask), new Command(Strings.closeLabel(), new Task()
						{
							@Override
							public void run()
							{
								DisplayState.closeDialog();
							}

						}));
					}
				}
				else if (view == 2)
				{
					DisplayState.closeDialog();
				}
			}

		};
		Command okCommand = new Command("OK", confirmTask);
		Command blankCommand = new Command("", confirmTask);
		
		Command closeCommand = new Command(Strings.closeLabel(), new Task()
		{
			@Override
			public void run()
			{
				DisplayState.closeDialog();
			}

		});
		DisplayState.dialog.show(message, okCommand, blankCommand, closeCommand);
		DisplayState.dialog.register();
	}

	@Override
	public void onChatMessage(BossLabel message)
	{
		// The unread counter grows only while chat is not the current screen; the message is
		// always appended.
		if (DisplayState.currentScreen != DisplayState.chatScreen)
		{
			DisplayState.chatNotifier.unreadCount++;
			DisplayState.chatNotifier.update();
		}
		DisplayState.chatScreen.addItem(message);
	}

	@Override
	public void onDisconnected()
	{
		this.resetSession();
	}

	@Override
	public void onSearchResult(Vector players)
	{
		// Every returned player whose name exactly equals the input dialog's text gets a waiting
		// message and a select request with that player's id. An empty list shows not-found, and a
		// non-empty list with no match shows nothing.
		if (players.size() > 0)
			for (int i = 0; i < players.size(); i++)
			{
				AnimationState player = (AnimationState) players.elementAt(i);
				if (player.name.equals(DisplayState.inputDialog.textField.getText()))
				{
					DisplayState.showWaiting(Strings.foundPrefixText() + " " + player.name + " " + Strings.foundSuffixText());
					PacketSender.getInstance().select(player.id);
				}
			}
		else
			DisplayState.showMessage(Strings.notFoundMessage());
	}

	@Override
	public void onRanking(byte mode, byte page, Vector players, String title)
	{
		if (DisplayState.teamScreen == null)
			DisplayState.teamScreen = new TeamScreen();
		DisplayState.closeDialog();
		DisplayState.teamScreen.rankingTitle = title;
		DisplayState.teamScreen.page = page;
		DisplayState.teamScreen.loadList(mode, players);
		DisplayState.teamScreen.active = true;
		// Rankings always open over rankingScreen, whatever screen is current.
		DisplayState.teamScreen.showFrom(DisplayState.rankingScreen);
	}

	@Override
	public void onApplicants(byte page, Vector applicants)
	{
		if (DisplayState.teamScreen == null)
			DisplayState.teamScreen = new TeamScreen();
		DisplayState.closeDialog();
		DisplayState.teamScreen.page = page;
		// Applicants load under mode 6 and members under mode 5, and both always open over the
		// menu screen.
		DisplayState.teamScreen.loadList(6, applicants);
		DisplayState.teamScreen.active = true;
		DisplayState.teamScreen.showFrom(DisplayState.menuScreen);
	}

	@Override
	public void onInfoMessage(String message)
	{
	}

	@Override
	public void onTeamMembers(byte page, Vector members)
	{
		if (DisplayState.teamScreen == null)
			DisplayState.teamScreen = new TeamScreen();
		DisplayState.closeDialog();
		DisplayState.teamScreen.page = page;
		DisplayState.teamScreen.loadList(5, members);
		DisplayState.teamScreen.active = true;
		DisplayState.teamScreen.showFrom(DisplayState.menuScreen);
	}

	@Override
	public void onSmsRequest(String smsText, String smsNumber, String prompt)
	{
		Task sendSmsTask = new Task()
		{
			@Override
			public void run()
			{
				AppContext.platformRequest(smsText, "sms://" + smsNumber, new Task()
				{
					@Override
					public void run()
					{
					}
				}, new Task()
				{
					@Override
					public void run()
					{
					}
				});
			}
		};
		DisplayState.showConfirm(prompt, sendSmsTask, new Task()
		{
			@Override
			public void run()
			{
				DisplayState.closeDialog();
			}

		});
	}

	@Override
	public void onLoginSuccess()
	{
		Logger.log("========> Login thangh cong nha ae!!!!!!!");
		// The password is stored only when the remember option is set
		if (LoginScreen.rememberChecked == 1)
		{
			if (DisplayState.platformType != 2)
				DisplayState.player.name = LoginScreen.userName;

			Logger.save("caroun", LoginScreen.userName);
			Logger.save("caropass", LoginScreen.password);
		} else
		{
			if (DisplayState.platformType != 2)
				DisplayState.player.name = LoginScreen.userName;

			Logger.save("caroun", "");
			Logger.save("caropass", "");
		}

		//Tạo mới một menu và run
		
		// The screens the main menu opens; the menu's rows are set before the menu is made.
		if (DisplayState.chatScreen == null) DisplayState.chatScreen = new MenuScreen3();
		if (DisplayState.optionsScreen == null) DisplayState.optionsScreen = new SlotSelectScreen();
		if (DisplayState.shopScreen == null) DisplayState.shopScreen = new ShopScreen();
		if (DisplayState.bagScreen == null) DisplayState.bagScreen = new EquipScreen();
		if (DisplayState.petScreen == null) DisplayState.petScreen = new EquipScreen2();
		MenuScreen2.getIdMenu(0);
		if (DisplayState.menuScreen == null) DisplayState.menuScreen = new MenuScreen2();

		DisplayState.menuScreen.show();

		// If chat already holds messages when login finishes, chat opens straight over the new
		// menu.
		if (DisplayState.chatScreen.items.size() != 0)
			DisplayState.chatScreen.showFrom(DisplayState.menuScreen);

	}

	@Override
	public void onRequestResult(byte status)
	{
		if (DisplayState.teamScreen == null)
			DisplayState.teamScreen = new TeamScreen();
		// For status 0, if the team screen is current with mode 2 (the value onTeamList passes to
		// loadList), the notice appears inline and the screen refreshes; otherwise it appears as a
		// popup. Status 2 means rejected, and any other value means failed.
		if (status == 0)
		{
			if (DisplayState.currentScreen == DisplayState.teamScreen && DisplayState.teamScreen.mode == 2)
			{
				DisplayState.teamScreen.notice = Strings.requestSucceededMessage();
				DisplayState.teamScreen.refresh();
			}
			else
				DisplayState.showMessage(Strings.requestSucceededMessage());
		}
		else
			DisplayState.showMessage(status == 2 ? Strings.requestRejectedMessage() : Strings.requestFailedMessage());
	}

	@Override
	public void onNotification(String message)
	{

		DisplayState.showTimedMessage(message, 3000);
	}

	@Override
	public void onServerMessage(String message)
	{
		DisplayState.showMessage(message);
	}

	@Override
	public void onErrorMessage(String message)
	{
		DisplayState.showMessage(message);
	}

	@Override
	public void onJoinGameSuccess(int hostId, int bet, Vector players, byte map)
	{
		Logger.log(this.getClass().getName() + " onJoinGameSuccess ownerID/money/map  " + hostId + "/" + bet + "/" + map);
	}

	@Override
	public void onItemList(Vector items)
	{

		DisplayState.closeDialog();

		// The item list goes to DisplayState.menu with layout value 2 on large layouts and 0
		// otherwise.
		if (DisplayState.largeLayout)
		{
			DisplayState.menu.setItems(items, 2);
		}
		else
		{
			DisplayState.menu.setItems(items, 0);
		}

	}

	@Override
	public void onPlayerLeft(int playerId, String message)
	{
		// The waiting-room slot is cleared first, for every player and in every mode.
		DisplayState.waitingRoom.clearSlot(playerId);
		// Outside mode 7, the local player leaving returns to the room screen, or to the menu if
		// no room screen exists, and sees the message with an OK button. In mode 7 the local
		// player only returns to the room screen. For any other player who is still known, the
		// entity's slot becomes -1.
		if (GameScreen2.mode != 7)
		{
			if (playerId == DisplayState.player.id)
			{
				if (DisplayState.roomScreen != null)
					DisplayState.roomScreen.show();
				else
					DisplayState.menuScreen.show();

				DisplayState.dialog.show(message, null, new Command("OK", new Task()
				{
					@Override
					public void run()
					{
						DisplayState.closeDialog();
					}

				}), null);
				DisplayState.dialog.register();

				return;
			}
			if (EntityManager.findEntityById(playerId) == null)
				return;
		}
		else
		{

			if (playerId == DisplayState.player.id)
			{
				DisplayState.roomScreen.show();

				return;
			}
			if (EntityManager.findEntityById(playerId) == null)
				return;
		}

		EntityManager.findEntityById(playerId).slot = -1;
	}

	@Override
	public void onPlayerReady(int playerId, boolean ready)
	{

		// A ready update for the local player closes any open dialog; every update is passed on to
		// the waiting room.
		if (playerId == DisplayState.player.id)
		{
			DisplayState.closeDialog();
		}

		DisplayState.waitingRoom.setReady(playerId, ready);
	}

	@Override
	public void onActionResult(byte status)
	{
		// Success shows its notice inline on the team screen and refreshes it; failure shows a
		// popup.
		if (status == 0)
		{
			DisplayState.teamScreen.notice = Strings.actionSucceededMessage();
			DisplayState.teamScreen.refresh();
		} else
		{
			DisplayState.showMessage(Strings.actionFailedMessage());
		}
	}

	@Override
	public void onChat(String message, int playerId)
	{
		// Chat bubbles appear only in the waiting room and only outside mode 7; otherwise the
		// message is dropped.
		if (DisplayState.currentScreen == DisplayState.waitingRoom)
		{
			if (GameScreen2.mode != 7)
			{
				DisplayState.waitingRoom.addLabel(playerId, message, 90);
			}
		}
	}

	@Override
	public void onCountdown(int coin, byte seconds)
	{
		// Any open dialog is closed before the countdown is stored, so the timer is not hidden
		// behind a dialog.
		DisplayState.closeDialog();
		CountdownTimer.countdown = seconds;
	}

	@Override
	public void onServerNotice()
	{
		DisplayState.showTimedMessage(Strings.serverNoticeMessage(), 10000);

	}

}
