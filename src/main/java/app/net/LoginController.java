package app.net;

import core.AppContext;
import core.DisplayState;

import java.util.Vector;

import app.ui.BossLabel;
import common.EntityTemplate;
import app.ui.Logger;
import common.MenuScreen2Loader;
import common.Strings;
import app.ui.Task;
import common.TextUtil;

import app.menu.BoardListScreen;
import app.menu.GameScreen2;
import app.menu.LoginScreen;
import app.menu.MenuScreen2;
import screen.RoomState;
import screen.Screen;
import screen.ScreenAssets;
import app.menu.TeamScreen;

import platform.Media;
import app.net.Platform;

import app.entity.EntityManager;

import app.ui.AnimationState;
import engine.Clock;
import engine.Connection;
import engine.Icon;
import engine.ResourceLoader;

public class LoginController implements ProtocolHandler
{
	public static boolean loggedIn= false;
	private static LoginController instance = new LoginController();

	public static LoginController getInstance()
	{
		return instance;
	}

	public static String getCodeText()
	{
		byte[] bs = decodeBytes("AMRY2");
		return bs == null ? null : new String(bs);
	}

	public static byte[] decodeBytes(String encodedText)
	{
		return ResourceLoader.load(encodedText);
	}

	@Override
	public void flush()
	{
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
	public void onServerEvent(short event, AnimationState entity)
	{
		Screen currentScreen = DisplayState.currentScreen;
		BoardListScreen friendListScreen = DisplayState.friendListScreen;
		if (currentScreen == friendListScreen)
		{
			friendListScreen.getItem(event).icon = new Icon(entity);
		}
		if (DisplayState.currentScreen == DisplayState.hostListScreen)
		{
			DisplayState.hostListScreen.header.icon = new Icon(entity);
		}
		if (DisplayState.currentScreen == DisplayState.teamScreen)
		{

			DisplayState.teamScreen.updateIcon(event, entity);
		}
		if (DisplayState.currentScreen == DisplayState.gameScreen)
		{
			DisplayState.gameScreen.setItemIcon(event, new Icon(entity));
		}
		if (DisplayState.currentScreen == DisplayState.itemScreen)
		{
			DisplayState.itemScreen.refreshItem(event);
		}
	}

	public void sendGroupList(Vector members)
	{
		if (DisplayState.teamScreen == null)
			DisplayState.teamScreen = new TeamScreen();
		DisplayState.closeDialog();
		DisplayState.teamScreen.active = true;
		DisplayState.teamScreen.loadMembers(3, members);
		if (DisplayState.currentScreen == DisplayState.gameScreen)
			DisplayState.teamScreen.open(DisplayState.gameScreen);
		else if (DisplayState.currentScreen == DisplayState.menuScreen)
			DisplayState.teamScreen.open(DisplayState.menuScreen);
	}

	public void resetSession()
	{
		try
		{
			DisplayState.clearScreens();
			GameMain.getInstance().sendCommand(1534);
			GameMain.getInstance().stopped = true;
			DisplayState.closeDialog();
			Clock.reset();
		} catch (Exception e)
		{
		}
		GameMain.getInstance().connected = false;
		Platform.counter = 0;
		DisplayState.resetState();
		DisplayState.startScreen.show();
	}

	@Override
	public void onTeamList(Vector n)
	{
		if (DisplayState.teamScreen == null)
			DisplayState.teamScreen = new TeamScreen();
		DisplayState.closeDialog();
		DisplayState.teamScreen.loadList(2, n);
		DisplayState.teamScreen.active = true;
		if (DisplayState.currentScreen == DisplayState.gameScreen)
			DisplayState.teamScreen.open(DisplayState.gameScreen);
		else if (DisplayState.currentScreen == DisplayState.menuScreen)
			DisplayState.teamScreen.open(DisplayState.menuScreen);
	}

	@Override
	public void onActivationInfo(String useName, boolean active, String password, String pDetail)
	{
		Task deactiveConfirmTask;
		if (!active)
			DisplayState.showAlert(Strings.notActivatedMessage());
		else
		{
			deactiveConfirmTask = new Task()
			{
				@Override
				public void run()
				{
					AppContext.platformRequest(useName, "sms://" + password, new Task()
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
			DisplayState.showConfirm(pDetail, deactiveConfirmTask, new Task()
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
		loggedIn = true;
		DisplayState.showMessage(message, new Task()
		{
			@Override
			public void run()
			{
				loggedIn = false;
			}

		});
	}

	@Override
	public void onUpdateAvailable(String serverMsg, String downloadURL)
	{
		Task errMsgTask = new Task()
		{
			@Override
			public void run()
			{
				Clock.openUrl(downloadURL);
			}
		};

		Command downloadTask = new Command("Download", errMsgTask);
		Command notNowTask = new Command("", errMsgTask);

		Command cancelTask = new Command(Strings.laterLabel(), new Task()
		{
			@Override
			public void run()
			{
				DisplayState.closeDialog();
			}

		});
		DisplayState.dialog.setContent(serverMsg, downloadTask, notNowTask, cancelTask);
		DisplayState.dialog.show();
	}

	@Override
	public void onPlayerAlert(int code, EntityTemplate entity)
	{


		try
		{
			Connection.send(3, Connection.channel, 1);
			Media.player.play(ScreenAssets.notifySound);
		} catch (Exception e)
		{
		}
	}

	@Override
	public void onAccountMessage(String message, String oldPass, byte viewIndex)
	{

		EntityTemplate customerDetail = AppContext.currentPlayer;
		if (customerDetail != null)
		{
			String oldName = customerDetail.name;
			if (oldName != null)
			{
				TextUtil.replace(oldPass, "@username", oldName);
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
				if (viewIndex == 0)
				{
					if (DisplayState.touchMode)
					{
						DisplayState.dialog.setContent(Strings.confirmMessage(), null, new Command(Strings.acceptLabel(), emptyTask), new Command(Strings.closeLabel(), new Task()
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
						DisplayState.dialog.setContent(Strings.confirmMessage(), new Command(Strings.acceptLabel(), emptyTask), new Command("", emptyTask), new Command(Strings.closeLabel(), new Task()
						{
							@Override
							public void run()
							{
								DisplayState.closeDialog();
							}

						}));
					}
				}
				else if (viewIndex == 2)
				{
					DisplayState.closeDialog();
				}
			}

		};
		Command selectConfirmTask = new Command("OK", confirmTask);
		Command refuseConfirmTask = new Command("", confirmTask);
		
		Command exitTask = new Command(Strings.closeLabel(), new Task()
		{
			@Override
			public void run()
			{
				DisplayState.closeDialog();
			}

		});
		DisplayState.dialog.setContent(message, selectConfirmTask, refuseConfirmTask, exitTask);
		DisplayState.dialog.show();
	}

	@Override
	public void onChatMessage(BossLabel norList)
	{
		if (DisplayState.currentScreen != DisplayState.chatScreen)
		{
			DisplayState.chatNotifier.unreadCount++;
			DisplayState.chatNotifier.update();
		}
		DisplayState.chatScreen.addMessage(norList);
	}

	@Override
	public void onDisconnected()
	{
		this.resetSession();
	}

	@Override
	public void onSearchResult(Vector fTransactionHistoryList)
	{
		if (fTransactionHistoryList.size() > 0)
			for (int i = 0; i < fTransactionHistoryList.size(); i++)
			{
				EntityTemplate transactionEntity = (EntityTemplate) fTransactionHistoryList.elementAt(i);
				if (transactionEntity.name.equals(DisplayState.searchPanel.input.getText()))
				{
					DisplayState.showNotice(Strings.foundPrefixText() + " " + transactionEntity.name + " " + Strings.foundSuffixText());
					GameService.getInstance().select(transactionEntity.id);
				}
			}
		else
			DisplayState.showAlert(Strings.notFoundMessage());
	}

	@Override
	public void onRoomList(byte role, byte boardType, Vector n, String hostName)
	{
		if (DisplayState.teamScreen == null)
			DisplayState.teamScreen = new TeamScreen();
		DisplayState.closeDialog();
		DisplayState.teamScreen.hostName = hostName;
		DisplayState.teamScreen.boardType = boardType;
		DisplayState.teamScreen.loadList(role, n);
		DisplayState.teamScreen.active = true;
		DisplayState.teamScreen.open(DisplayState.menuScreen);
	}

	@Override
	public void onHostList(byte boardType, Vector hostList)
	{
		if (DisplayState.teamScreen == null)
			DisplayState.teamScreen = new TeamScreen();
		DisplayState.closeDialog();
		DisplayState.teamScreen.boardType = boardType;
		DisplayState.teamScreen.loadList(6, hostList);
		DisplayState.teamScreen.active = true;
		DisplayState.teamScreen.open(DisplayState.hostListScreen);
	}

	@Override
	public void onInfoMessage(String message)
	{
	}

	@Override
	public void onTableList(byte boardType, Vector tabiList)
	{
		if (DisplayState.teamScreen == null)
			DisplayState.teamScreen = new TeamScreen();
		DisplayState.closeDialog();
		DisplayState.teamScreen.boardType = boardType;
		DisplayState.teamScreen.loadList(5, tabiList);
		DisplayState.teamScreen.active = true;
		DisplayState.teamScreen.open(DisplayState.hostListScreen);
	}

	@Override
	public void onSmsRequest(String userName, String message, String authCode)
	{
		Task editPasswordTask = new Task()
		{
			@Override
			public void run()
			{
				AppContext.platformRequest(userName, "sms://" + message, new Task()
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
		DisplayState.showConfirm(authCode, editPasswordTask, new Task()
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
		if (LoginScreen.rememberPassword == 1)
		{
			if (Platform.platformId != 2)
				AppContext.currentPlayer.name = LoginScreen.userName;

			Logger.save("caroun", LoginScreen.userName);
			Logger.save("caropass", LoginScreen.password);
		} else
		{
			if (Platform.platformId != 2)
				AppContext.currentPlayer.name = LoginScreen.userName;

			Logger.save("caroun", "");
			Logger.save("caropass", "");
		}

		//Tạo mới một menu và run
		
		if (DisplayState.menuScreen == null) DisplayState.menuScreen = new MenuScreen2();

		DisplayState.menuScreen.show();

		if (DisplayState.chatScreen.messages.size() != 0)
			DisplayState.chatScreen.open(DisplayState.menuScreen);

		MenuScreen2Loader.start();
	}

	@Override
	public void onRequestResult(byte orderStatus)
	{
		if (DisplayState.teamScreen == null)
			DisplayState.teamScreen = new TeamScreen();
		if (orderStatus == 0)
		{
			DisplayState.showAlert(Strings.requestSucceededMessage());
			if (DisplayState.currentScreen == DisplayState.teamScreen && DisplayState.teamScreen.mode == 2)
				GameService.getInstance().refresh();
		}
		else
			DisplayState.showAlert(orderStatus == 2 ? Strings.requestRejectedMessage() : Strings.requestFailedMessage());
	}

	@Override
	public void onNotification(String message)
	{

		DisplayState.notificationPanel.setText(message);
		DisplayState.notificationPanel.show();
	}

	@Override
	public void onServerMessage(String message)
	{
		DisplayState.showAlert(message);
	}

	@Override
	public void onErrorMessage(String message)
	{
		DisplayState.showAlert(message);
	}

	@Override
	public void onJoinGameSuccess(int arg0, int arg1, Vector tableSetting, byte vip)
	{
		Logger.log(this.getClass().getName() + " onJoinGameSuccess ownerID/money/map  " + arg0 + "/" + arg1 + "/" + vip);
	}

	@Override
	public void onItemList(Vector targetList)
	{

		DisplayState.closeDialog();

		if (DisplayState.useAlternatePanel())
		{
			DisplayState.alternatePanel.showItems(targetList);
		}
		else
		{
			DisplayState.itemPanel.showItems(targetList);
		}

	}

	@Override
	public void onPlayerLeft(int targetId, String winMessage)
	{
		DisplayState.gameScreen.removePlayer(targetId);
		if (GameScreen2.gameType != 7)
		{
			if (targetId == AppContext.currentPlayer.id)
			{
				if (RoomState.currentRoom != null)
					DisplayState.roomScreen.show();
				else
					DisplayState.menuScreen.show();

				DisplayState.dialog.setContent(winMessage, null, new Command("OK", new Task()
				{
					@Override
					public void run()
					{
						DisplayState.closeDialog();
					}

				}), null);
				DisplayState.dialog.show();

				return;
			}
			if (EntityManager.find(targetId) == null)
				return;
		}
		else
		{

			if (targetId == AppContext.currentPlayer.id)
			{
				DisplayState.roomScreen.show();

				return;
			}
			if (EntityManager.find(targetId) == null)
				return;
		}

		EntityManager.find(targetId).slot = -1;
	}

	@Override
	public void onPlayerReady(int status, boolean isReady)
	{

		if (status == AppContext.currentPlayer.id)
		{
			DisplayState.closeDialog();
		}

		DisplayState.gameScreen.setReady(status, isReady);
	}

	@Override
	public void onActionResult(byte roomId)
	{
		if (roomId == 0)
		{
			DisplayState.showAlert(Strings.actionSucceededMessage());
			GameService.getInstance().refresh();
		} else
		{
			DisplayState.showAlert(Strings.actionFailedMessage());
		}
	}

	@Override
	public void onChat(String message, int anchorId)
	{
		if (DisplayState.gameScreen.isVisible())
		{
			if (GameScreen2.gameType != 7)
			{
				DisplayState.gameScreen.showChatBubble(anchorId, message, 90);
			}
		}
		else if (DisplayState.lobbyScreen != null && DisplayState.lobbyScreen.isVisible())
		{
			DisplayState.lobbyScreen.showChatBubble(anchorId, message, 90);
		}
	}

	@Override
	public void onCountdown(int coin, byte timeCount)
	{
		DisplayState.closeDialog();
		DisplayState.gameScreen.startCountdown(coin, timeCount);
	}

	@Override
	public void onServerNotice()
	{
		DisplayState.showTimedMessage(Strings.serverNoticeMessage(), 10000);

	}

}
