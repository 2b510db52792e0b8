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
		return DisplayState.load(encodedText);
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
	public void onServerEvent(short event, TextureLoader entity)
	{
		BaseScreen currentScreen = DisplayState.currentScreen;
		if (DisplayState.currentScreen == DisplayState.teamScreen)
		{

			DisplayState.teamScreen.updateIcon(event, entity);
		}
		if (DisplayState.currentScreen == DisplayState.gameScreen)
		{
			DisplayState.gameScreen.setItemIcon(event, new Bitmap(entity));
		}
		if (DisplayState.currentScreen == DisplayState.itemScreen)
		{
			DisplayState.itemScreen.findItem(event).icon = new Bitmap(entity);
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
			DisplayState.teamScreen.showFrom(DisplayState.gameScreen);
		else if (DisplayState.currentScreen == DisplayState.menuScreen)
			DisplayState.teamScreen.showFrom(DisplayState.menuScreen);
	}

	public void resetSession()
	{
		try
		{
			DisplayState.clearScreens();
			Flags.get().close(1534);
			Flags.get().stopped = true;
			DisplayState.closeDialog();
		} catch (Exception e)
		{
		}
		Flags.get().connected = false;
		Flags.counter = 0;
		DisplayState.resetState();
		DisplayState.serverScreen.show();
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
			DisplayState.teamScreen.showFrom(DisplayState.gameScreen);
		else if (DisplayState.currentScreen == DisplayState.menuScreen)
			DisplayState.teamScreen.showFrom(DisplayState.menuScreen);
	}

	@Override
	public void onActivationInfo(String useName, boolean active, String password, String pDetail)
	{
		Task deactiveConfirmTask;
		if (!active)
			DisplayState.showMessage(Strings.notActivatedMessage());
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
				Gdx.net.openURI(downloadURL);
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
		DisplayState.dialog.show(serverMsg, downloadTask, notNowTask, cancelTask);
		DisplayState.dialog.register();
	}

	@Override
	public void onPlayerAlert(int code, AnimationState entity)
	{


		try
		{
			BaseScreen.playSound();
		} catch (Exception e)
		{
		}
	}

	@Override
	public void onAccountMessage(String message, String oldPass, byte viewIndex)
	{

		AnimationState customerDetail = DisplayState.player;
		if (customerDetail != null)
		{
			String oldName = customerDetail.name;
			if (oldName != null)
			{
				message = message.replace("@username", oldName);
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
		DisplayState.dialog.show(message, selectConfirmTask, refuseConfirmTask, exitTask);
		DisplayState.dialog.register();
	}

	@Override
	public void onChatMessage(BossLabel norList)
	{
		if (DisplayState.currentScreen != DisplayState.chatScreen)
		{
			DisplayState.chatNotifier.unreadCount++;
			DisplayState.chatNotifier.update();
		}
		DisplayState.chatScreen.addItem(norList);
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
				AnimationState transactionEntity = (AnimationState) fTransactionHistoryList.elementAt(i);
				if (transactionEntity.name.equals(DisplayState.inputDialog.textField.getText()))
				{
					DisplayState.showWaiting(Strings.foundPrefixText() + " " + transactionEntity.name + " " + Strings.foundSuffixText());
					PacketSender.getInstance().select(transactionEntity.id);
				}
			}
		else
			DisplayState.showMessage(Strings.notFoundMessage());
	}

	@Override
	public void onRoomList(byte role, byte boardType, Vector n, String hostName)
	{
		if (DisplayState.teamScreen == null)
			DisplayState.teamScreen = new TeamScreen();
		DisplayState.closeDialog();
		DisplayState.teamScreen.hostName = hostName;
		DisplayState.teamScreen.page = boardType;
		DisplayState.teamScreen.loadList(role, n);
		DisplayState.teamScreen.active = true;
		DisplayState.teamScreen.showFrom(DisplayState.rankingScreen);
	}

	@Override
	public void onHostList(byte boardType, Vector hostList)
	{
		if (DisplayState.teamScreen == null)
			DisplayState.teamScreen = new TeamScreen();
		DisplayState.closeDialog();
		DisplayState.teamScreen.page = boardType;
		DisplayState.teamScreen.loadList(6, hostList);
		DisplayState.teamScreen.active = true;
		DisplayState.teamScreen.showFrom(DisplayState.menuScreen);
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
		DisplayState.teamScreen.page = boardType;
		DisplayState.teamScreen.loadList(5, tabiList);
		DisplayState.teamScreen.active = true;
		DisplayState.teamScreen.showFrom(DisplayState.menuScreen);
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

		if (DisplayState.chatScreen.items.size() != 0)
			DisplayState.chatScreen.showFrom(DisplayState.menuScreen);

	}

	@Override
	public void onRequestResult(byte orderStatus)
	{
		if (DisplayState.teamScreen == null)
			DisplayState.teamScreen = new TeamScreen();
		if (orderStatus == 0)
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
			DisplayState.showMessage(orderStatus == 2 ? Strings.requestRejectedMessage() : Strings.requestFailedMessage());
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
	public void onJoinGameSuccess(int arg0, int arg1, Vector tableSetting, byte vip)
	{
		Logger.log(this.getClass().getName() + " onJoinGameSuccess ownerID/money/map  " + arg0 + "/" + arg1 + "/" + vip);
	}

	@Override
	public void onItemList(Vector targetList)
	{

		DisplayState.closeDialog();

		if (DisplayState.largeLayout)
		{
			DisplayState.menu.setItems(targetList, 2);
		}
		else
		{
			DisplayState.menu.setItems(targetList, 0);
		}

	}

	@Override
	public void onPlayerLeft(int targetId, String winMessage)
	{
		DisplayState.gameScreen.clearSlot(targetId);
		if (GameScreen2.mode != 7)
		{
			if (targetId == DisplayState.player.id)
			{
				if (DisplayState.roomScreen != null)
					DisplayState.roomScreen.show();
				else
					DisplayState.menuScreen.show();

				DisplayState.dialog.show(winMessage, null, new Command("OK", new Task()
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
			if (EntityManager.findEntityById(targetId) == null)
				return;
		}
		else
		{

			if (targetId == DisplayState.player.id)
			{
				DisplayState.roomScreen.show();

				return;
			}
			if (EntityManager.findEntityById(targetId) == null)
				return;
		}

		EntityManager.findEntityById(targetId).slot = -1;
	}

	@Override
	public void onPlayerReady(int status, boolean isReady)
	{

		if (status == DisplayState.player.id)
		{
			DisplayState.closeDialog();
		}

		DisplayState.gameScreen.setItemEnabled(status, isReady);
	}

	@Override
	public void onActionResult(byte roomId)
	{
		if (roomId == 0)
		{
			DisplayState.teamScreen.notice = Strings.actionSucceededMessage();
			DisplayState.teamScreen.refresh();
		} else
		{
			DisplayState.showMessage(Strings.actionFailedMessage());
		}
	}

	@Override
	public void onChat(String message, int anchorId)
	{
		if (DisplayState.currentScreen == DisplayState.gameScreen)
		{
			if (GameScreen2.mode != 7)
			{
				DisplayState.gameScreen.addLabel(anchorId, message, 90);
			}
		}
	}

	@Override
	public void onCountdown(int coin, byte timeCount)
	{
		DisplayState.closeDialog();
		CountdownTimer.countdown = timeCount;
	}

	@Override
	public void onServerNotice()
	{
		DisplayState.showTimedMessage(Strings.serverNoticeMessage(), 10000);

	}

}
