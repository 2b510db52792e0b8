/*
 * Runs the main lobby menu as a scrolling list with four levels: main items, a submenu, a
 * play-mode or option list, and the create/find team list. Each row either sends a server request
 * or opens another screen. getIdMenu must run first to fill the row ids, mainItems and subItems;
 * setMenu then sizes itemX for the current level, and layout derives the list position and row
 * count from it. Every frame, update eases the scroll and steps the open and close animation of
 * the panel; a finished close either runs performSelect on the cursor row or steps back one level.
 * Menu level, submenu and the item tables are static, so a new instance reopens where the last one
 * stood.
 */
package app.menu;

import java.util.Vector;

import app.game.DisplayState;
import app.res.Resources;
import app.ui.AnimationState;
import app.ui.Logger;
import core.MenuStrings;
import app.ui.OrbPoint;
import app.ui.Task;
import app.entity.EntityManager;
import app.entity.Unit;
import app.ui.Fonts;
import app.net.Command;
import app.net.PacketSender;
import com.badlogic.gdx.Gdx;
import graphics.Canvas;
import app.anim.Backdrop;
import scene.Overlay;
import app.shop.ShopEquipmentScreen;
import app.shop.ShopScreen2;
import app.glyph.GlyphRenderer;

public class MenuScreen2 extends BaseScreen {
    /**
     * Row indices of the main items, assigned by getIdMenu. performSelect compares the cursor with
     * them in a fixed order, so when two ids share a value the earlier test wins; idFriend is
     * tested before idHelp, and idPlay before idBack.
     */
    public static byte idPlay;
    public static byte idShop;
    public static byte idHelp;
    public static byte idFriend;
    public static byte idGift;
    public static byte idTeam;
    public static byte idAccount;
    public static byte idRanking;
    public static byte idBack;
    /**
     * Index of the custom mode list in subItems; getIdMenu fills that slot.
     */
    public static byte idCustom = 8;

    /**
     * Only ever reset to 0, in getIdMenu.
     */
    private static int savedMenuId;
    /**
     * Current list level: 0 is main, 1 is a submenu, 2 is a play-mode or option list, and 3 is the
     * team list. The constructor reopens at this level.
     */
    public static int menuLevel;
    /**
     * Main row whose submenu is open. It selects the subItems row at levels 1 and 3, and at level
     * 2 it decides which list to paint and which request to send.
     */
    public static int subMenuId;
    /**
     * Set when quick play is requested. Nothing in this class clears it.
     */
    public static boolean quickPlayRequested;
    /**
     * Set when the play list is requested. Nothing in this class clears it.
     */
    public static boolean playListRequested;
    public static String helpLink;
    public static String helpText;
    public static String noticeTitle;
    public static String noticeText;
    public static String statusText;
    public static int entryCount;
    /**
     * One x position per row, each set to half the screen width by setMenu. Its length is the row
     * count used by layout, scrolling, key and pointer handling, and paint, so it must match the
     * list being painted.
     */
    public static int[] itemX;
    public static Vector entries;
    public static String[] mainItems;
    public static String[][] subItems;
    /**
     * When true, startGame builds eight blank player templates instead of an own and an enemy
     * template.
     */
    public static boolean eightPlayerMode;

    static {
        // Fixed slots: 7 is the option list shown at level 2 under the account menu, and 4 is the
        // team list shown at level 3 (idTeam is 4). Slot 5 is overwritten by getIdMenu. Size 10
        // leaves room for idCustom 8.
        subItems = new String[10][];
        subItems[7] = new String[] { MenuStrings.optionMusic(), MenuStrings.optionSound(),
                MenuStrings.optionVibration(), MenuStrings.optionGraphics(), MenuStrings.optionLanguage() };
        subItems[5] = new String[] { MenuStrings.menuRanking(), MenuStrings.menuInfo(), "ABOUT" };
        subItems[4] = new String[] { "TẠO ĐỘI", "TÌM ĐỘI" };
        MenuScreen2.entries = new Vector();
        MenuScreen2.entryCount = 0;
        MenuScreen2.eightPlayerMode = false;
    }

    /**
     * Top of the panel, 25 pixels above listY (see layout).
     */
    int frameY;
    /**
     * Animated panel height. Each frame it grows or shrinks by a quarter of frameMaxHeight, kept
     * between 38 and frameMaxHeight.
     */
    int frameHeight;
    int frameMaxHeight;
    Command backCommand;
    Command exitCommand;
    int rowHeight;
    public int listY;
    /**
     * Rows that fit on screen, capped at the item count by layout and at 6 while the panel opens.
     */
    int visibleRows;

    public int cursor;
    int padding;
    /**
     * Pixel offset the list is painted at. It moves toward scrollTarget, and the remainder below
     * one pixel is kept in scrollFrac in sixteenths.
     */
    public int scrollPos;
    public int scrollFrac;
    int itemWidth;
    public int scrollTarget;
    public int maxScroll;
    public int scrollDelta;
    /**
     * Height of the list area inside the panel. scrollToItem uses half of it to centre the chosen
     * row.
     */
    int menuHeight;
    /**
     * Scroll position captured at the start of a drag. scrollStartSet marks it as taken until the
     * pointer is released.
     */
    int scrollStart;
    String[] mainLabels;
    /**
     * Shared offset and direction for sliding main labels wider than 85 pixels.
     */
    OrbPoint marquee;
    boolean closing;
    boolean opening;
    public boolean menuHidden;
    /**
     * Chosen by closeMenu. When the close animation ends, true runs performSelect and false steps
     * back one level.
     */
    boolean selectOnClose;
    int spacing;
    boolean scrollStartSet;
    int scrollStep;

    public MenuScreen2() {
        this.cursor = 0;
        this.padding = 12;
        this.mainLabels = new String[] { MenuStrings.titleMain(), MenuStrings.playBattle(), MenuStrings.playClan(),
                MenuStrings.playQuick(), MenuStrings.shopItems(), MenuStrings.accountSettings(),
                MenuStrings.accountInfo(), MenuStrings.accountMissions(), MenuStrings.accountCharacters(),
                MenuStrings.menuFriends(), MenuStrings.menuRanking(), MenuStrings.menuInfo() };
        this.marquee = new OrbPoint(0, 1);
        this.closing = false;
        this.opening = false;
        this.spacing = 20;
        this.scrollStart = 0;
        this.scrollStartSet = false;
        this.scrollStep = 1;
        this.screenName = " MenuScr screen!";
        // Screen size is copied into the BaseScreen statics before setMenu and layout read it.
        BaseScreen.screenWidth = DisplayState.width;
        BaseScreen.screenHeight = DisplayState.height;
        // mainItems or subItems must already be filled by getIdMenu; otherwise setMenu reads a
        // null array. initCommands runs afterwards, so rightCommand ends up as exitCommand
        // whatever the level is.
        this.setMenu(MenuScreen2.menuLevel, MenuScreen2.subMenuId);
        this.initCommands();
        DisplayState.player.motionKind = 10;
        if (DisplayState.altSkin[DisplayState.player.character]) {
            DisplayState.player.buildEquipFrames(0);
            DisplayState.player.buildAltFrames();
        }
        if (DisplayState.largeLayout) {
            this.rowHeight = 32;
        } else {
            this.rowHeight = 20;
        }
        this.rowHeight = 32;
    }

    private void openLink(final String link) {
        // libGDX hands the link to the platform to open, usually in the system browser.
        Gdx.net.openURI(link);
    }

    private void selectPlayMode(final byte mode) {
        // Mode 5 is the boss row of the play-mode list, so for example choosing row 5 at level 2
        // sets bossMode to true; every other mode clears it.
        GameScreen2.bossMode = (mode == 5);
        PacketSender.getInstance().sendPlayMode(mode);
        DisplayState.showWaiting(MenuStrings.pleaseWait());
    }

    private void requestAccountInfo() {
        PacketSender.getInstance().requestAccountInfo();
        DisplayState.showWaiting(MenuStrings.pleaseWait());
    }

    private void requestProfile() {
        PacketSender.getInstance().requestProfile(DisplayState.player.id);
        DisplayState.showWaiting(MenuStrings.pleaseWait());
    }

    private void requestOptionList(final byte mode) {
        // The waiting box is shown before the request is sent.
        DisplayState.showWaiting(MenuStrings.pleaseWait());
        PacketSender.getInstance().requestOptions(0);
    }

    private void openShop() {
        // The shop state is reset before the shop screen is shown, with this screen as the one to
        // return to.
        ShopScreen2.reset();
        DisplayState.shopScreen.showFrom(this);
    }

    private void showSpeedDialog() {
        // The text is trimmed and parsed as a float, and accepted only within 0.1 to 10.0
        // inclusive. For example, "2.5" sets Backdrop.speed to 2.5, "20" gives the range message,
        // and "abc" falls into the NumberFormatException branch. Every message box only closes the
        // dialog. Cancel reopens the menu directly, while the other paths rely on update to reopen
        // it.
        DisplayState.inputDialog.setup("Tốc độ hiện tại: " + Backdrop.speed + "x (0.1-10.0)", new Task() {
                @Override
                public void run() {
                    final String text = DisplayState.inputDialog.textField.getText();
                    // Null or blank input goes to the "enter a speed" message instead of reaching
                    // Float.parseFloat.
                    if (text != null && !text.trim().equals("")) {
                        try {
                            final float speed = Float.parseFloat(text.trim());
                            if (speed >= 0.1f && speed <= 10.0f) {
                                Backdrop.speed = speed;
                                DisplayState.showMessage("Đã thay đổi tốc độ thành: " + speed + "x", new Task() {
                                        @Override
                                        public void run() {
                                            DisplayState.closeDialog();
                                        }
                                    });
                            } else {
                                DisplayState.showMessage("Tốc độ phải từ 0.1 đến 10.0", new Task() {
                                        @Override
                                        public void run() {
                                            DisplayState.closeDialog();
                                        }
                                    });
                            }
                        } catch (NumberFormatException e) {
                            DisplayState.showMessage("Vui lòng nhập số hợp lệ", new Task() {
                                    @Override
                                    public void run() {
                                        DisplayState.closeDialog();
                                    }
                                });
                        }
                    } else {
                        DisplayState.showMessage("Vui lòng nhập tốc độ", new Task() {
                                @Override
                                public void run() {
                                    DisplayState.closeDialog();
                                }
                            });
                    }
                }
            }, new Task() {
                @Override
                public void run() {
                    openMenu();
                    DisplayState.closeDialog();
                }
            }, 0);
        DisplayState.inputDialog.show();
    }

    private void openOptions() {
        DisplayState.optionsScreen.showFrom(this);
    }

    public static void getIdMenu(final int type) {
        Logger.log(" getIdMenu type = " + type);
        // A call resets level, submenu and the saved id to 0 before refilling the tables, so a
        // later setMenu starts from the main list.
        MenuScreen2.menuLevel = (MenuScreen2.subMenuId = (MenuScreen2.savedMenuId = 0));
        // Types 0 and 1 differ only in that type 1 sets idBack and type 0 sets idHelp, both to 2.
        // Any other type leaves the ids and mainItems as they were but still rewrites the subItems
        // rows below.
        if (type == 0) {
            idPlay = 0;
            idShop = 1;
            idHelp = 2;
            idFriend = 2;
            idGift = 3;
            idTeam = 4;
            idAccount = 5;
            idRanking = 6;
            MenuScreen2.mainItems = new String[] { MenuStrings.menuPlay(), MenuStrings.menuShop(),
                    MenuStrings.menuFriends(), "GIFTCODE", MenuStrings.menuTeam(), MenuStrings.menuAccount(),
                    MenuStrings.menuRanking() };
        }
        if (type == 1) {
            idPlay = 0;
            idShop = 1;
            idBack = 2;
            idFriend = 2;
            idGift = 3;
            idTeam = 4;
            idAccount = 5;
            idRanking = 6;
            MenuScreen2.mainItems = new String[] { MenuStrings.menuPlay(), MenuStrings.menuShop(),
                    MenuStrings.menuFriends(), "GIFTCODE", MenuStrings.menuTeam(), MenuStrings.menuAccount(),
                    MenuStrings.menuRanking() };
        }
        // Row order must match the switches in performSelect: rows 0–6 here are its play cases,
        // and rows 0–6 of the account list are its account cases. Writing subItems[idAccount] (5)
        // replaces the ranking list from the static initializer.
        MenuScreen2.subItems[MenuScreen2.idPlay] = new String[] { MenuStrings.playBattle(), MenuStrings.playClan(),
                MenuStrings.playList(), MenuStrings.playBag(), "THÚ NUÔI", MenuStrings.playQuick(), "SPEED" };
        MenuScreen2.subItems[MenuScreen2.idAccount] = new String[] { MenuStrings.accountSettings(),
                MenuStrings.accountInfo(), MenuStrings.accountTeams(), MenuStrings.accountMissions(),
                MenuStrings.accountProfile(), MenuStrings.accountCharacters(), MenuStrings.accountPassword() };
        // Play-mode list shown at level 2 under play. Row 0 asks for an empty room, and rows 1 to
        // 5 send their own index as the mode.
        MenuScreen2.subItems[6] = new String[] { MenuStrings.modeQuickJoin(), "1 VS 1", "2 VS 2", "3 VS 3", "4 VS 4",
                MenuStrings.modeBoss() };
        // Shop submenu. Its five rows match cursor values 0 to 4 in the shop branch of
        // performSelect.
        MenuScreen2.subItems[MenuScreen2.idShop] = new String[] { MenuStrings.shopItems(),
                MenuStrings.shopEquipment(), MenuStrings.shopSpecial(), MenuStrings.shopPets(), "SHOP COIN" };
        MenuScreen2.subItems[MenuScreen2.idCustom] = new String[] { "1 VS 1", "2 VS 2", "3 VS 3", "4 VS 4",
                "ĐẤU TRÙM" };
    }

    /**
     * Draws three text lines stacked upward from five pixels above y: the name three font heights
     * up, level and points two up, and money and gems one up. A rank icon and the animated
     * character sit to their left.
     */
    private void paintPlayerInfo(final Canvas g, final int x, final int y) {
        final int baseY = y - 5;
        Fonts.smallFont.drawString(g, MenuStrings.labelName() + ": " + DisplayState.player.name, x + 20,
            baseY - Fonts.smallFont.getHeight() * 3, 0, false);
        Fonts.smallFont.drawString(g, "Level: " + DisplayState.player.level + "   " + MenuStrings.labelPoints() + ": "
            + DisplayState.player.points, x + 20, baseY - Fonts.smallFont.getHeight() * 2, 0, false);
        Fonts.smallFont.drawString(g, DisplayState.player.money + MenuStrings.unitCoins() + " - " + DisplayState.player.credits
            + MenuStrings.unitGems(), x + 20, baseY - Fonts.smallFont.getHeight(), 0, false);
        // The rank icon is a 12 by 12 cell of rankIcons, one row per levelIndex; levelIndex 3, for
        // example, reads from source y 36.
        g.drawRegion(Resources.rankIcons, 0, DisplayState.player.levelIndex * 12, 12, 12, 0, x + 6,
            baseY - Fonts.smallFont.getHeight() * 2 - 5, Canvas.HCENTER | Canvas.VCENTER, false);
        final GlyphRenderer sprite = DisplayState.altSkin[DisplayState.player.character] ? DisplayState.player.altFrames
            : DisplayState.player.equipFrames;
        // Frame 4 is used for three of every ten frames (frameCount mod 10 from 0 to 2) and frame
        // 5 for the rest, which gives a short blink.
        Unit.draw(DisplayState.player.character, (DisplayState.frameCount % 10 <= 2) ? 4 : 5, x + 6,
            baseY, 0, sprite, g);
    }

    /**
     * Asks for the old password, the new password and a repeat as three chained prompts in the
     * same input dialog. Each answer is captured in a closure before the next setup replaces the
     * prompt. Cancel at any step reopens the menu and closes the dialog.
     */
    private void changePassword() {
        final String[] prompts = { MenuStrings.promptOldPassword(), MenuStrings.promptNewPassword(),
                MenuStrings.promptRepeatPassword() };
        DisplayState.inputDialog.setup(prompts[0], new Task() {
                @Override
                public void run() {
                    // An empty entry shows a message whose task only re-shows the dialog, which
                    // still holds this prompt, so the user retries the same step. The check
                    // assumes getText never returns null.
                    if (DisplayState.inputDialog.textField.getText().equals("")) {
                        DisplayState.showMessage(MenuStrings.emptyOldPassword(), new Task() {
                                @Override
                                public void run() {
                                    DisplayState.inputDialog.show();
                                }
                            });
                    } else {
                        final String oldPassword = DisplayState.inputDialog.textField.getText();
                        DisplayState.inputDialog.setup(prompts[1], new Task() {
                                @Override
                                public void run() {
                                    if (DisplayState.inputDialog.textField.getText().equals("")) {
                                        DisplayState.showMessage(MenuStrings.emptyNewPassword(), new Task() {
                                                @Override
                                                public void run() {
                                                    DisplayState.inputDialog.show();
                                                }
                                            });
                                    } else {
                                        final String newPassword = DisplayState.inputDialog.textField.getText();
                                        DisplayState.inputDialog.setup(prompts[2], new Task() {
                                                @Override
                                                public void run() {
                                                    if (DisplayState.inputDialog.textField.getText().equals("")) {
                                                        DisplayState.showMessage(MenuStrings.emptyRepeatPassword(), new Task() {
                                                                @Override
                                                                public void run() {
                                                                    DisplayState.inputDialog.show();
                                                                }
                                                            });
                                                    } else {
                                                        final String repeatPassword = DisplayState.inputDialog.textField.getText();
                                                        String msg;
                                                        // Only a matching repeat sends the old and new
                                                        // passwords and closes the dialog. A mismatch shows
                                                        // a message and does not return to the prompts.
                                                        if (repeatPassword.equals(newPassword)) {
                                                            PacketSender.getInstance().changePassword(oldPassword, newPassword);
                                                            DisplayState.closeDialog();
                                                            msg = MenuStrings.pleaseWait();
                                                        } else {
                                                            msg = MenuStrings.passwordMismatch();
                                                        }
                                                        // This repeats the comparison above to choose a
                                                        // waiting box for a sent request and a plain message
                                                        // for a mismatch.
                                                        if (repeatPassword.equals(newPassword)) {
                                                            DisplayState.showWaiting(msg);
                                                        } else {
                                                            DisplayState.showMessage(msg);
                                                        }
                                                    }
                                                }
                                            }, new Task() {
                                                @Override
                                                public void run() {
                                                    openMenu();
                                                    DisplayState.closeDialog();
                                                }
                                            }, 2);
                                        DisplayState.inputDialog.show();
                                    }
                                }
                            }, new Task() {
                                @Override
                                public void run() {
                                    openMenu();
                                    DisplayState.closeDialog();
                                }
                            }, 2);
                        DisplayState.inputDialog.show();
                    }
                }
            }, new Task() {
                @Override
                public void run() {
                    openMenu();
                    DisplayState.closeDialog();
                }
            }, 2);
        DisplayState.inputDialog.show();
    }

    /**
     * Creates the shared team screen if it is missing, then requests the team list; the screen
     * itself is not shown here.
     */
    private void openClanScreen() {
        TeamScreen clanScreen = DisplayState.teamScreen;
        if (clanScreen == null) {
            clanScreen = new TeamScreen();
            DisplayState.teamScreen = clanScreen;
        }
        requestTeamList();
    }

    public void showFriendScreen() {
        BaseScreen screen;
        // The friend-list answer sets the screen and shows it; none set yet shows nothing.
        if (!DisplayState.newFriendList) {
            screen = DisplayState.friendScreen;
            if (screen == null) {
                return;
            }
        } else {
            screen = DisplayState.newFriendScreen;
            if (screen == null) {
                return;
            }
        }
        screen.showFrom(this);
    }

    public void openCreateTeam() {
        (DisplayState.createTeamScreen = new TeamCreationScreen()).showFrom(this);
        DisplayState.closeDialog();
    }

    public void openBag() {
        // bagScreen must already exist; it is opened before being shown with this screen as the
        // return target.
        DisplayState.bagScreen.open();
        DisplayState.bagScreen.showFrom(this);
    }

    public void openEquipmentShop() {
        if (DisplayState.equipmentShopScreen == null) {
            DisplayState.equipmentShopScreen = new ShopEquipmentScreen();
        }
        DisplayState.equipmentShopScreen.showFrom(this);
    }

    protected void showExitDialog() {
        // Both the yes command and the blank middle command run this same logout task; the no
        // command only closes the dialog.
        final Task logoutTask = new Task() {
                @Override
                public void run() {
                    PacketSender.getInstance().sendLogout();
                }
            };
        DisplayState.dialog.show(MenuStrings.exitTitle(), new Command(MenuStrings.exitYes(), logoutTask),
            new Command("", logoutTask), new Command(MenuStrings.exitNo(), new Task() {
                    @Override
                    public void run() {
                        DisplayState.closeDialog();
                    }
                }));
        // The dialog is registered after show has been given its three commands.
        DisplayState.dialog.register();
    }

    protected void selectItem() {
        // The close animation runs first, and animateClose calls performSelect once the panel has
        // shrunk.
        this.closeMenu(true);
    }

    public void showGiftCodeDialog() {
        DisplayState.inputDialog.setup("Nhập mã quà tặng:", new Task() {
                @Override
                public void run() {
                    final String giftCode = DisplayState.inputDialog.textField.getText();
                    // The code is trimmed before being sent. Null or blank input shows the
                    // invalid-code message, and its OK only closes the dialog.
                    if (giftCode != null && !giftCode.trim().equals("")) {
                        sendGiftCode(giftCode.trim());
                        DisplayState.closeDialog();
                    } else {
                        DisplayState.showMessage("Mã quà tặng không hợp lệ", new Task() {
                                @Override
                                public void run() {
                                    DisplayState.closeDialog();
                                }
                            });
                    }
                }
            }, new Task() {
                @Override
                public void run() {
                    openMenu();
                    DisplayState.closeDialog();
                }
            }, 0);
        DisplayState.inputDialog.show();
    }

    public void openPlayList() {
        // Creates the team screen if it is missing and shows it with this screen as the return
        // target.
        if (DisplayState.teamScreen == null) {
            DisplayState.teamScreen = new TeamScreen();
        }
        DisplayState.teamScreen.showFrom(this);
    }

    public void openPetScreen() {
        // petScreen must already exist; it is opened before being shown.
        DisplayState.petScreen.open();
        DisplayState.petScreen.showFrom(this);
    }

    public void requestPlayModes() {
        PacketSender.getInstance().requestPlayModes();
        DisplayState.showWaiting(MenuStrings.pleaseWait());
    }

    public void requestTeamList() {
        // ownTeam is cleared here, while the own-team request in performSelect sets it to true.
        TeamScreen.ownTeam = false;
        DisplayState.showWaiting(MenuStrings.pleaseWait());
        PacketSender.getInstance().requestTeamList((byte) 0);
    }

    public void startGame(final byte map, final byte team, final short[] xs, final short[] ys,
        final short[] sizes, final short[] equipment) {
        System.out.println("choi game");
        // Templates from an earlier match are cleared before new ones are added.
        GameScreen.pendingTemplates.removeAllElements();
        // In two-player mode the enemy copies the player's character and the first five equipment
        // values. The two templates differ only in name and motionKind (11 for own, 12 for enemy).
        if (!MenuScreen2.eightPlayerMode) {
            final AnimationState own = new AnimationState();
            own.name = "";
            own.character = DisplayState.player.character;
            own.level = 1;
            // equipment must hold at least five values; the same values go into both players'
            // equipment for the player's kind.
            for (int i = 0; i < 5; ++i) {
                own.equipTable[own.character][i] = equipment[i];
            }
            own.motionKind = 11;
            GameScreen.pendingTemplates.addElement(own);
            final AnimationState enemy = new AnimationState();
            enemy.name = "Enemy";
            enemy.character = DisplayState.player.character;
            enemy.level = 1;
            for (int j = 0; j < 5; ++j) {
                enemy.equipTable[enemy.character][j] = equipment[j];
            }
            enemy.motionKind = 12;
            GameScreen.pendingTemplates.addElement(enemy);
        }
        if (MenuScreen2.eightPlayerMode) {
            // Eight-player mode adds eight templates named p0 to p7, leaving every other field at
            // its default.
            for (int k = 0; k < 8; ++k) {
                final AnimationState player = new AnimationState();
                player.name = "p" + k;
                GameScreen.pendingTemplates.addElement(player);
            }
            DisplayState.battleScreen.setupMatch(map, team, xs, ys, sizes, 0);
        } else {
            DisplayState.battleScreen.setupMatch(map, team, xs, ys, sizes, 0);
        }
        // The battle screen is shown first, then camera, HUD and the turn state are reset. Entity
        // 0 must already exist in EntityManager.entities, because its dead flag, avatar and power
        // of 70 are set directly.
        DisplayState.battleScreen.show();
        GameScreen.inGame = true;
        GameScreen.camera.moveTo(0);
        GameScreen.hud.setMode(DisplayState.STATE_SCREEN);
        EntityManager.entities[0].dead = false;
        EntityManager.entities[0].avatar = Resources.defaultAvatar;
        GameScreen.elapsed = 0;
        EntityManager.entities[0].power = 70;
        GameScreen.turn = 0;
    }

    /**
     * Acts on the cursor row for the current menuLevel, either changing level through setMenu or
     * hiding the menu while another screen or a server request takes over. It is reached from
     * animateClose once a selecting close finishes. For example, at level 0 with the cursor on
     * idPlay (0), it calls setMenu(1, 0) and opens the seven-row play list. The final layout call
     * resizes the visible rows for the new list.
     */
    public void performSelect() {
        final int level = MenuScreen2.menuLevel;
        if (level == 0) {
            // Play and shop open their submenus. menuHidden stays false, so animateClose opens the
            // panel again straight away.
            if (cursor == MenuScreen2.idPlay || cursor == MenuScreen2.idShop) {
                menuHidden = false;
                setMenu(1, cursor);
            } else if (cursor == MenuScreen2.idFriend) {
                menuHidden = true;
                PacketSender.getInstance().requestFriends((byte) 0, "");
                DisplayState.showWaiting(MenuStrings.pleaseWait());
            } else if (cursor == MenuScreen2.idGift) {
                showGiftCodeDialog();
            } else if (cursor == MenuScreen2.idBack) {
                goBack();
            } else if (cursor == MenuScreen2.idHelp) {
                menuHidden = true;
                // Yes opens helpLink. No runs the back command's action, which closes the menu one
                // level, and then closes the dialog.
                DisplayState.showConfirm(MenuStrings.helpQuestion(), new Task() {
                        @Override
                        public void run() {
                            openLink(MenuScreen2.helpLink);
                        }
                    }, new Task() {
                        @Override
                        public void run() {
                            final Command command = MenuScreen2.this.backCommand;
                            if (command != null) {
                                command.action.run();
                            }
                            DisplayState.closeDialog();
                        }
                    });
            } else if (cursor == MenuScreen2.idTeam) {
                menuHidden = false;
                // A player with a team asks for it and waits 2000 ms before the no-response
                // message replaces the wait. A player without a team gets level 3; since idTeam is
                // 4, setMenu(3, 4) shows the create and find rows of subItems[4].
                if (DisplayState.player.teamId > 0) {
                    PacketSender.getInstance().requestTeam(DisplayState.player.teamId);
                    DisplayState.showWaitingTimeout(MenuStrings.pleaseWait(), System.currentTimeMillis() + 2000L,
                        new Task() {
                            @Override
                            public void run() {
                                DisplayState.showWaiting(MenuStrings.noResponse());
                            }
                        });
                    TeamScreen.ownTeam = true;
                } else {
                    setMenu(3, cursor);
                }
            } else if (cursor != MenuScreen2.idAccount) {
                if (cursor == MenuScreen2.idRanking) {
                    menuHidden = true;
                    if (DisplayState.rankingScreen == null) {
                        DisplayState.rankingScreen = new RankingScreen();
                    }
                    DisplayState.rankingScreen.show();
                }
            } else {
                setMenu(1, cursor);
            }
        } else if (level == 1) {
            if (MenuScreen2.subMenuId == MenuScreen2.idPlay) {
                // Rows here hide the menu by default while another screen or waiting box shows;
                // update opens it again once those are gone. Case 0 sets it back to false because
                // it goes on to a new level instead.
                menuHidden = true;
                switch (cursor) {
                    case 0: {
                        GameScreen2.bossMode = false;
                        this.requestPlayModes();
                        menuHidden = false;
                        // setMenu at level 2 leaves cursor and subMenuId as they are, so the
                        // cursor starts at 0 (the row just chosen) and subMenuId stays idPlay.
                        // That makes paint use the play-mode list.
                        setMenu(2, cursor);
                        break;
                    }
                    case 1:
                        openClanScreen();
                        break;
                    case 2: {
                        menuHidden = true;
                        MenuScreen2.playListRequested = true;
                        PacketSender.getInstance().requestPlayList();
                        DisplayState.showWaiting(MenuStrings.pleaseWait());
                        break;
                    }
                    case 3: {
                        menuHidden = true;
                        this.openBag();
                        break;
                    }
                    case 4: {
                        menuHidden = true;
                        this.openPetScreen();
                        break;
                    }
                    case 5: {
                        // inGame is set before the quick-play request goes out.
                        GameScreen.inGame = true;
                        MenuScreen2.quickPlayRequested = true;
                        PacketSender.getInstance().requestQuickPlay();
                        DisplayState.showWaiting(MenuStrings.pleaseWait());
                        break;
                    }
                    case 6:
                        showSpeedDialog();
                        break;
                    default:
                        break;
                }
            } else if (MenuScreen2.subMenuId == MenuScreen2.idAccount) {
                menuHidden = true;
                switch (cursor) {
                    case 0: {
                        requestOptionList((byte) 1);
                        menuHidden = false;
                        // Id 7 is not a row id, so setMenu sizes itemX from subItems[7], the
                        // option list. subMenuId stays idAccount, so paint and the level 2 branch
                        // both treat it as options.
                        setMenu(2, 7);
                        break;
                    }
                    case 1:
                        requestAccountInfo();
                        break;
                    case 2:
                        requestTeamList();
                        break;
                    case 3:
                        // This row asks for the profile and then the missions, creating the item
                        // list screen if it is missing. The second waiting box follows the first.
                        requestProfile();
                        if (DisplayState.itemListScreen == null) {
                            DisplayState.itemListScreen = new ItemListScreen();
                        }
                        PacketSender.getInstance().requestMissions((byte) 0, (byte) (-1));
                        DisplayState.showWaiting(MenuStrings.pleaseWait());
                        break;
                    case 4:
                        // This row sends the same profile request as requestProfile, without the
                        // mission request.
                        PacketSender.getInstance().requestProfile(DisplayState.player.id);
                        DisplayState.showWaiting(MenuStrings.pleaseWait());
                        break;
                    case 5:
                        this.openOptions();
                        break;
                    case 6:
                        changePassword();
                        break;
                    default:
                        break;
                }
            } else if (MenuScreen2.subMenuId == MenuScreen2.idShop) {
                menuHidden = true;
                if (cursor == 0) {
                    menuHidden = true;
                    this.openShop();
                } else if (cursor == 1) {
                    menuHidden = true;
                    PacketSender.getInstance().requestEquipmentShop();
                    DisplayState.showWaiting(MenuStrings.pleaseWait());
                } else if (cursor == 2) {
                    menuHidden = true;
                    PacketSender.getInstance().requestSpecialShop((byte) 0, (byte) (-1), -1, (byte) (-1));
                    DisplayState.showWaiting(MenuStrings.pleaseWait());
                } else if (cursor == 3) {
                    menuHidden = true;
                    PacketSender.getInstance().requestPetShop((byte) 0, (byte) (-1), (byte) (-1));
                    DisplayState.showWaiting(MenuStrings.pleaseWait());
                } else if (cursor == 4) {
                    menuHidden = true;
                    PacketSender.getInstance().requestCoinShop((byte) 0, -1, -1);
                    DisplayState.showWaiting(MenuStrings.pleaseWait());
                }
            }
        } else if (level == 2) {
            menuHidden = true;
            // For example, row 2 ("2 VS 2") sends mode 2, and row 5 sends mode 5 and turns on
            // bossMode. Row 0 asks for an empty room instead.
            if (MenuScreen2.subMenuId == MenuScreen2.idPlay) {
                if (cursor == 0) {
                    PacketSender.getInstance().sendRequestEmptyRoom((byte) 0, (byte) -1, null);
                } else {
                    this.selectPlayMode((byte) cursor);
                }
            } else if (MenuScreen2.subMenuId == MenuScreen2.idAccount) {
                // In the option list the cursor row is sent as the option index.
                PacketSender.getInstance().sendOption((byte) cursor, 0);
            }
        } else if (level == 3) {
            menuHidden = true;
            // Level 3 row 0 creates a team and row 1 lists teams; both hide the menu.
            if (cursor == 0) {
                openCreateTeam();
            } else if (cursor == 1) {
                requestTeamList();
            }
        }
        this.layout();
    }

    /**
     * Derives listY, frameY, visibleRows and frameMaxHeight from screen size and the current item
     * count, so itemX must already be set. For example, on the large layout with height 480,
     * bottomBarHeight 40 and rowHeight 32, listY is 80 and visibleRows is (480-80-40-10)/32 = 10.
     * Seven items cap that at 7, and frameMaxHeight becomes 7*32+35 = 259, which is under the cap
     * of 480-40+15-80 = 375.
     */
    public void layout() {
        int x = 80;
        if (!DisplayState.largeLayout) {
            // The small layout centres the list vertically; with height 240, for example, listY is
            // 110.
            x = BaseScreen.screenHeight >> 1;
            x -= 10;
        }
        this.listY = x;
        this.frameY = this.listY - 25;
        this.visibleRows = ((DisplayState.height - BaseScreen.bottomBarHeight) - 20) / this.rowHeight;
        if (DisplayState.largeLayout) {
            this.visibleRows = (DisplayState.height - this.listY - BaseScreen.bottomBarHeight - 10) / this.rowHeight;
        }
        if (this.visibleRows >= MenuScreen2.itemX.length) {
            this.visibleRows = MenuScreen2.itemX.length;
        }
        if ((this.frameMaxHeight = this.visibleRows * this.rowHeight + 35)
                > (DisplayState.largeLayout ? (DisplayState.height - BaseScreen.bottomBarHeight + 15 - this.listY) : 154)) {
            this.frameMaxHeight = (DisplayState.largeLayout ? (DisplayState.height - BaseScreen.bottomBarHeight + 15 - this.listY)
                    : 154);
        }
    }

    public void goBack() {
        // previousScreen must be set before this is called.
        BaseScreen.previousScreen.show();
    }

    /**
     * Grows the panel by a quarter of frameMaxHeight each frame until it passes the maximum, then
     * clamps it and stops. With frameMaxHeight 259 and a start of 50, for example, the height goes
     * 114, 178, 242, 306, and the fourth frame clamps it to 259. The list height trails the panel
     * by 30 pixels and never exceeds six rows.
     */
    public void animateOpen() {
        if (this.opening) {
            // This cap persists after opening until layout runs again, and it also limits the hit
            // area and the drag range.
            if (this.visibleRows > 6) {
                this.visibleRows = 6;
            }
            final int limit = this.visibleRows * this.rowHeight;
            this.frameHeight += this.frameMaxHeight / 4;
            // This fallback follows the step, so a zero maximum adds nothing in the frame where it
            // is replaced.
            if (this.frameMaxHeight <= 0) {
                this.frameMaxHeight = (DisplayState.largeLayout
                        ? (DisplayState.height - BaseScreen.bottomBarHeight + 15 - this.listY) : 154);
            }
            this.menuHeight = this.frameHeight - 30;
            if (this.menuHeight > limit) {
                this.menuHeight = limit;
            }
            if (this.frameHeight > this.frameMaxHeight) {
                this.frameHeight = this.frameMaxHeight;
                this.menuHeight = limit;
                this.opening = false;
            }
            Logger.log(this.getClass().getName() + " debug: hmenu/hMenuMax/hBMax " + this.menuHeight
                + "/" + limit + "/" + this.frameMaxHeight);
        }
    }

    /**
     * Shrinks the panel by a quarter of frameMaxHeight per frame. From 259, for example, it goes
     * 195, 131, 67, 3, and the fourth frame drops below 38. Then it either selects or steps back,
     * and the panel opens again unless the chosen action hid the menu.
     */
    public void animateClose() {
        if (this.closing) {
            this.frameHeight -= this.frameMaxHeight / 4;
            this.menuHeight = this.frameHeight - 30;
            if (this.menuHeight < 40) {
                this.menuHeight = 0;
            }
            if (this.frameHeight < 38) {
                this.frameHeight = 38;
                this.menuHeight = 0;
                if (this.selectOnClose) {
                    this.performSelect();
                } else {
                    // Level 3 is treated as level 1, so backing out of the team list goes to the
                    // main list. Level 2 backs out to level 1 with the same subMenuId, for example
                    // from options to the account list. Level 1 goes to level 0, and setMenu puts
                    // the cursor on the submenu's parent row there; level 0 stays at 0.
                    final int nextLevel = (MenuScreen2.menuLevel == 3) ? 1 : MenuScreen2.menuLevel;
                    final int parentLevel = nextLevel - 1;
                    setMenu((parentLevel < 0) ? 0 : parentLevel, MenuScreen2.subMenuId);
                    this.layout();
                }
                this.closing = false;
                if (!this.menuHidden) {
                    this.opening = true;
                }
            }
        }
    }

    public void sendGiftCode(final String giftcode) {
        PacketSender.getInstance().sendGiftCode(giftcode);
    }

    public void openMenu() {
        // The open animation always restarts from a 50-pixel panel.
        this.menuHidden = false;
        this.opening = true;
        this.closing = false;
        this.frameHeight = 50;
        final int inset = DisplayState.largeLayout ? 5 : 0;
        // maxScroll is how far the last row reaches past the usable height: the screen height
        // minus the bottom bar, 30 pixels, and 5 more on the large layout.
        this.maxScroll = this.listY + MenuScreen2.itemX.length * this.rowHeight
            - (DisplayState.height - BaseScreen.bottomBarHeight - 30 - inset);
    }

    public void closeMenu(boolean select) {
        // menuHidden is cleared so the close animation runs and the panel can reopen afterwards.
        this.menuHidden = false;
        this.closing = true;
        this.opening = false;
        this.selectOnClose = select;
    }

    // Moves the marquee offset back and forth within the given limit.
    public OrbPoint oscillate(final OrbPoint point, final int limit) {
        final int position = point.position;
        final int direction = point.direction;
        // Each call moves the position by its direction. It turns back to +1 once a downward move
        // passes -limit, and back to -1 once an upward move passes 5. With limit 20, for example,
        // the position runs from 0 down to -21, up to 6, and down again.
        final int next = point.position = position + direction;
        if (direction == -1 && Math.abs(next) > limit) {
            point.direction *= -1;
        }
        final int newDirection = point.direction;
        if (newDirection == 1 && point.position > 5) {
            point.direction = newDirection * -1;
        }
        return point;
    }

    @Override
    public void update() {
        super.update();
        // A hidden menu whose answer box, input or popup has closed opens again at the chosen row.
        if (this.menuHidden && DisplayState.overlay == null && !DisplayState.inputDialog.visible
                && !DisplayState.menu.visible && DisplayState.currentScreen == this) {
            this.openMenu();
        }
        // Background layers scroll before the menu eases its scroll and steps its animations; open
        // is stepped before close.
        Backdrop.scrollLayers();
        this.updateScroll();
        this.animateOpen();
        this.animateClose();
    }

    // Eases the scroll position toward the target in sixteenth steps.
    public void updateScroll() {
        final int current = this.scrollPos;
        if (current != this.scrollTarget) {
            // Adds a quarter of the remaining distance to the position, kept in sixteenths, with
            // the low four bits carried to the next frame. From 0 toward 100, for example, the
            // delta is 400, so the position moves 25 and the carry is 0. The next frame has a
            // delta of 300, so the position moves 18 to 43 and the carry is 12. Because the
            // remainder carries over, the position lands exactly on the target.
            this.scrollDelta = this.scrollTarget - current << 2;
            this.scrollFrac += this.scrollDelta;
            this.scrollPos = current + (this.scrollFrac >> 4);
            this.scrollFrac &= 0xF;
        }
    }

    @Override
    public void pointerDragged(final int x, final int y, final int pointerId) {
        // Drags are ignored while the panel is animating.
        if (this.opening || this.closing) {
            return;
        }
        super.pointerDragged(x, y, pointerId);
        // The first drag event anchors at the current scroll position, and release clears the
        // anchor.
        if (!this.scrollStartSet) {
            this.scrollStart = this.scrollPos;
            this.scrollStartSet = true;
        }
        if (!DisplayState.largeLayout) {
            this.scrollStep = 3;
        }
        if (DisplayState.largeLayout) {
            // The target follows the recorded pointer y minus the current y, times scrollStep,
            // from the anchor; dragging up 20 pixels with step 1 from 0 gives 20. On the small
            // layout the target is not moved by the drag, only clamped.
            this.scrollTarget = this.scrollStart + (DisplayState.pointerY[pointerId] - y) * this.scrollStep;
        }
        // The target is kept between 0 and the height of the rows that do not fit.
        this.scrollTarget = BaseScreen.clamp(this.scrollTarget, 0,
            (MenuScreen2.itemX.length - this.visibleRows) * this.rowHeight);
    }

    @Override
    public void onKeyPressed(final int x, final int y, final int pointerId) {
        super.onKeyPressed(x, y, pointerId);
        // Keys 2 and 8 move the cursor back and forward with wraparound; with seven rows, stepping
        // back from 0 gives 6, for example. Both flags are cleared so each press moves once, and
        // the list scrolls to keep the cursor in view.
        if (DisplayState.keys[2] || DisplayState.keys[8]) {
            if (DisplayState.keys[2] && --this.cursor < 0) {
                this.cursor = MenuScreen2.itemX.length - 1;
            }
            if (DisplayState.keys[8] && ++this.cursor > MenuScreen2.itemX.length - 1) {
                this.cursor = 0;
            }
            this.scrollToItem(this.cursor, MenuScreen2.itemX.length);
            BaseScreen.playSound();
            DisplayState.keys[2] = DisplayState.keys[8] = false;
        }
    }

    @Override
    public void onPointerReleased(final int x, final int y, final int pointerId) {
        // Taps are ignored while the panel is animating.
        if (this.opening || this.closing) {
            return;
        }
        super.onPointerReleased(x, y, pointerId);
        int index = 0;
        this.scrollStartSet = false;
        if (DisplayState.contains(0, this.listY, DisplayState.width, this.visibleRows * this.rowHeight + 33,
                pointerId)) {
            // The row index comes from the tap's offset into the scrolled list. With listY 80,
            // rowHeight 32, scrollPos 0 and y 150, for example, the row is 70/32 = 2. Rows past
            // the end clamp to the last one, and a negative row stays at 0.
            final int row = (y - this.listY + this.scrollPos) / this.rowHeight;
            if (row >= 0) {
                index = row;
            }
            if (index > MenuScreen2.itemX.length - 1) {
                index = MenuScreen2.itemX.length - 1;
            }
            if (!Backdrop.inputLocked) {
                // The first tap on a row moves the cursor there and a second tap on the same row
                // selects it; nothing changes while Backdrop.inputLocked is set.
                if (this.cursor != index) {
                    this.cursor = index;
                } else {
                    this.selectItem();
                }
            }
        }
    }

    @Override
    public void paint(final Canvas g) {
        BaseScreen.drawBackground(g);
        Backdrop.drawLayers(g);
        GameScreen.particles.paint(g);
        super.paint(g);
        // A hidden menu paints only the background, layers, particles and base screen.
        if (this.menuHidden) {
            return;
        }
        BaseScreen.drawTitledPanel(g, this.frameY, 3, this.frameHeight, null);
        // Inside a submenu the player info is drawn when the play submenu is open. On the small
        // layout the parent item's label also appears at the top.
        if (MenuScreen2.menuLevel == 1 || MenuScreen2.menuLevel == 2 || MenuScreen2.menuLevel == 3) {
            final int x = DisplayState.width / 2 - this.itemWidth / 2;
            final int y = this.frameY;
            if (MenuScreen2.subMenuId == MenuScreen2.idPlay) {
                this.paintPlayerInfo(g, x, y);
            }
            if (!DisplayState.largeLayout) {
                Fonts.labelFont.drawString(g, MenuScreen2.mainItems[MenuScreen2.subMenuId],
                    BaseScreen.screenWidth >> 1, 5, 2);
            }
        }
        final int x = DisplayState.width / 2 - this.itemWidth / 2;
        this.itemWidth = 152;
        // The list is clipped to the panel and translated up by scrollPos, so rows are drawn at
        // unscrolled positions. The translation is undone after the loop, before the overlay
        // paints.
        g.setClip(x + 5, this.listY, 152 - 10, this.frameHeight);
        g.translate(0, -this.scrollPos);
        int offsetY = 0;
        if (DisplayState.largeLayout) {
            offsetY = 5;
        }
        // The cursor highlight and its two arrow images are skipped while the panel closes.
        if (!this.closing) {
            g.setColor(3374591);
            g.fillRect(x, this.listY + this.cursor * this.rowHeight + offsetY, this.itemWidth, 22, true);
            final int highlightY = this.listY + this.cursor * this.rowHeight + offsetY;
            g.drawImage(GameScreen.arrowImage, x, highlightY, 0, true);
            g.drawRegion(GameScreen.arrowImage, 0, 0, 14, 21, 3, x + this.itemWidth, highlightY, 24, true);
        }
        for (int i = 0; i < MenuScreen2.itemX.length; ++i) {
            if (MenuScreen2.menuLevel == 0) {
                final String s = MenuScreen2.mainItems[i];
                final int textWidth = Fonts.font.getWidth(s);
                // Labels wider than 85 pixels are drawn from the panel's left edge plus the
                // marquee offset, with a different anchor than the other rows, which sit at itemX.
                if (textWidth > 85) {
                    // All long labels share one marquee point and oscillate runs once per long
                    // label per frame. Two long labels therefore step the offset twice per frame
                    // and move together.
                    this.oscillate(this.marquee, textWidth - 85);
                }
                final int position = this.marquee.position;
                final Fonts font = Fonts.labelFont;
                final String label = MenuScreen2.mainItems[i];
                final int textX = (textWidth > 85) ? (x + 8 + position) : MenuScreen2.itemX[i];
                final int textY = this.listY + this.rowHeight * i + offsetY;
                int anchor;
                if (textWidth > 85) {
                    anchor = 0;
                } else {
                    anchor = 2;
                }
                font.drawString(g, label, textX, textY, anchor);
            } else if (MenuScreen2.menuLevel == 1 || MenuScreen2.menuLevel == 3) {
                Fonts.labelFont.drawString(g, MenuScreen2.subItems[MenuScreen2.subMenuId][i],
                    MenuScreen2.itemX[i], this.listY + this.rowHeight * i + offsetY, 2);
            } else if (MenuScreen2.menuLevel == 2) {
                // Level 2 reads the play-mode list or the option list, matching the array setMenu
                // sized itemX from.
                if (MenuScreen2.subMenuId == MenuScreen2.idPlay) {
                    Fonts.labelFont.drawString(g, MenuScreen2.subItems[6][i], MenuScreen2.itemX[i],
                        this.listY + this.rowHeight * i + offsetY, 2);
                }
                if (MenuScreen2.subMenuId == MenuScreen2.idAccount) {
                    Fonts.labelFont.drawString(g, MenuScreen2.subItems[7][i], MenuScreen2.itemX[i],
                        this.listY + this.rowHeight * i + offsetY, 2);
                }
            }
        }
        g.translate(0, this.scrollPos);
        // The overlay paints after the translation is undone, so it is not scrolled.
        Overlay.paint(Fonts.font, g);
    }

    @Override
    public void show() {
        LoginScreen.menuShown = true;
        Logger.log("===================> show MenuScr");
        DisplayState.player.buildEquipFrames(0);
        DisplayState.player.buildAltFrames();
        this.menuHidden = false;
        this.layout();
        this.openMenu();
        super.show();
    }

    public void close() {
        // Leaving the menu stops the music and clears particles and bullets.
        GameScreen.music.stop();
        GameScreen.particles.bullets.removeAllElements();
        GameScreen.particles.reset();
    }

    /**
     * Aims to centre the row in the list area, adding 10 pixels on the large layout for any row
     * but the first. The target is capped so the last rows fill the view, and never goes below 0.
     * For example, row 5 with rowHeight 32, menuHeight 192, seven rows and six visible gives
     * 160-96+10 = 74, capped to 32.
     */
    public void scrollToItem(final int index, final int count) {
        this.scrollTarget = index * this.rowHeight - this.menuHeight / 2;
        if (DisplayState.largeLayout && index != 0) {
            this.scrollTarget += 10;
        }
        if (this.scrollTarget > count * this.rowHeight - this.visibleRows * this.rowHeight) {
            this.scrollTarget = count * this.rowHeight - this.visibleRows * this.rowHeight;
        }
        if (this.scrollTarget < 0) {
            this.scrollTarget = 0;
        }
    }

    /**
     * Sizes itemX for the list at this level and centres every row on the screen. Level 2 uses the
     * play-mode list for idPlay, the option list for idAccount, and subItems[id] for any other id,
     * such as 7 from the account branch. Level 0 puts the cursor on id with the exit command on
     * the right. Levels 1 and 3 store id as the submenu, start at row 0 and use the back command.
     * Level 2 keeps cursor, submenu and command.
     */
    public void setMenu(final int level, final int id) {
        if (level == 0) {
            MenuScreen2.itemX = new int[MenuScreen2.mainItems.length];
        } else if (level == 1 || level == 3) {
            MenuScreen2.itemX = new int[MenuScreen2.subItems[id].length];
        } else if (level == 2) {
            if (id == MenuScreen2.idPlay) {
                MenuScreen2.itemX = new int[MenuScreen2.subItems[6].length];
            } else if (id == MenuScreen2.idAccount) {
                MenuScreen2.itemX = new int[MenuScreen2.subItems[7].length];
            } else {
                MenuScreen2.itemX = new int[MenuScreen2.subItems[id].length];
            }
        }
        MenuScreen2.menuLevel = level;
        for (int i = 0; i < MenuScreen2.itemX.length; ++i) {
            MenuScreen2.itemX[i] = DisplayState.width >> 1;
        }
        if (level == 0) {
            this.cursor = id;
            this.scrollToItem(this.cursor, MenuScreen2.itemX.length);
            this.rightCommand = this.exitCommand;
        } else if (level == 1 || level == 3) {
            MenuScreen2.subMenuId = id;
            this.cursor = 0;
            // Two extra rows are passed as the count here, which raises the scroll cap when the
            // cursor is placed at row 0.
            this.scrollToItem(0, MenuScreen2.itemX.length + 2);
            this.rightCommand = this.backCommand;
        }
        final int inset = DisplayState.largeLayout ? 5 : 0;
        this.maxScroll = this.listY + MenuScreen2.itemX.length * this.rowHeight
            - (DisplayState.height - BaseScreen.bottomBarHeight - 30 - inset);
    }

    public void initCommands() {
        // Select closes the menu with a selection, so performSelect runs when the close animation
        // ends.
        final Task selectTask = new Task() {
                @Override
                public void run() {
                    selectItem();
                }
            };
        // Back closes the menu without selecting, which makes animateClose step up one level.
        this.backCommand = new Command(MenuStrings.back(), new Task() {
                @Override
                public void run() {
                    final MenuScreen2 screen = MenuScreen2.this;
                    screen.menuHidden = false;
                    screen.closeMenu(false);
                }
            });
        // This command is labelled as the menu but opens the exit dialog; setMenu puts it on the
        // right at level 0.
        this.exitCommand = new Command(MenuStrings.menu(), new Task() {
                @Override
                public void run() {
                    showExitDialog();
                }
            });
        this.leftCommand = new Command(MenuStrings.select(), selectTask);
        this.centerCommand = null;
        this.rightCommand = this.exitCommand;
    }
}
