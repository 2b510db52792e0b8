/*
 * Drives the main menu and every screen it opens through the keys, taps and drags a player would
 * use, while logged in over a real socket to a StandInServer loaded from DATA. One server,
 * listening socket and session are shared by every test, and StandIn.reset clears client state
 * before each one. The helpers logIn, menu, choose, press, tap and drag go through the same
 * DisplayState entry points the game uses, then step frames or poll with waitFor until the
 * server's answer has changed the screen. Tests that log out must reconnect before they end so
 * that later tests still have a connection.
 */
package app.menu;

import static app.StandIn.dialogText;
import static app.StandIn.enter;
import static app.StandIn.menuLabels;
import static app.StandIn.paint;
import static app.StandIn.pick;
import static app.StandIn.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.StandIn;
import app.game.DisplayState;
import app.net.Command;
import app.net.Flags;
import app.net.PacketSender;
import app.ui.BossLabel;
import app.ui.Entity;
import app.ui.Mission;
import core.MenuStrings;
import server.StandInServer;

/** The main menu and the screens it opens, logged in to the stand-in over a socket as the game is. */
class MenusTest {
    /**
     * One record per line, each a key, "=", then fields split by ":". The assertions below are
     * worked from these fields: a 3000-money account plus a 500 mission reward gives 3500, the
     * 1000 gift code, and a 50000 account paying the 1000 formula cost to leave 49000.
     */
    static final String DATA = "account=tuan:matkhau:12000:20\naccount=lan:lan2024:8000:5\naccount=admin:123456:50000:100\n"
            + "account=hoa:hoa123:3000:0\naccount=minh:minh123:0:0\nmessage=lan:admin:Chào mừng\nmessage=lan:tuan:Tối nay chơi nhé?\n"
            + "player=tuan:40:300:5:1:11\nplayer=lan:8:9000:-3:2:15\nplayer=admin:35:5200:12:0:7\nplayer=hoa:5:60:20:0:23\n"
            + "mission=1:Thắng 3 trận:3:500:3\nmission=2:Mua một vật phẩm:1:200:0\n"
            + "giftcode=CHAOMUNG:1000:5:0\ngiftcode=MAYMAN:0:0:2\nluckyprize=500 xu:2:500:500:0\n"
            + "formula=21:Áo giáp cấp 1:1000:Áo giáp da:Áo giáp cấp 1\nformula=21:Áo giáp cấp 2:60000:Áo giáp cấp 1:Áo giáp cấp 2\n"
            + "option=Nhạc nền:bật:tắt\noption=Âm thanh:bật:tắt\n"
            + "board=1:1::0:2::1:\nboard=1:2:Bàn riêng:200:2:123:1:\nboard=1:3::0:2::0:\n"
            + "friend=tuan:lan,hoa\nlevelName=Tân binh:0\nteam=Rồng Xanh:admin:5::::admin\n";
    /**
     * Built once in start and shared by every test, so any account, money or password change made
     * by one test stays on the server for the tests after it.
     */
    static StandInServer server;
    static ServerSocket listening;

    /**
     * The order matters: the window and the shared particle manager have to exist before any
     * screen is built, and the server has to be loaded before connect and session can log in to
     * it.
     */
    @BeforeAll
    static void start() throws IOException {
        StandIn.window();
        // Only set when still null, so a manager already made by another test class in the same
        // JVM is kept.
        if (GameScreen.particles == null) GameScreen.particles = new app.anim.EntityManager();
        DisplayState.largeLayout = true;
        server = new StandInServer(new StringReader(DATA));
        listening = StandIn.connect(server);
        StandIn.session(server);
    }

    /**
     * Closes the one listening socket that start opened for the whole class.
     */
    @AfterAll
    static void stop() throws IOException {
        StandIn.disconnect(listening);
    }

    /**
     * Resets client state only; the server's data carries over between tests.
     */
    @BeforeEach
    void clear() {
        StandIn.reset();
    }

    /** Logs in as the login screen does, in a new session; the answer builds and shows the main menu (or the inbox over it). */
    static void logIn(String name, String password) {
        // Clearing the screens and setting the current screen to null lets the wait below tell the
        // new answer from what was on screen before.
        DisplayState.clearScreens();
        DisplayState.closeDialog();
        DisplayState.currentScreen = null;
        LoginScreen.userName = name;
        StandIn.sendLogin(name, password);
        // Either the named player's screen or any dialog ends the wait, so a refused login returns
        // with currentScreen still null.
        waitFor(() -> DisplayState.currentScreen != null && name.equals(DisplayState.player.name) || dialogText() != null);
        // Cleared so that a later wait on statusText != null only sees a status line sent after
        // this login.
        MenuScreen2.statusText = null;
    }

    /** Logs in and waits on the main list with its frame open. */
    static MenuScreen2 menu(String name, String password) {
        logIn(name, password);
        DisplayState.menuScreen.show();
        // Eight frames give the opening animation time to finish, so the first press lands on a
        // list that has settled.
        frames(8);
        return DisplayState.menuScreen;
    }

    static void waitForText(String text) {
        waitFor(() -> text.equals(dialogText()));
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++)
            DisplayState.update();
    }

    /** One short press of a J2ME key, seen by one frame. */
    static void press(int key) {
        // Press and release come before one update, so that frame sees the key exactly once and
        // the cursor moves one row.
        DisplayState.keyPressed(key);
        DisplayState.keyReleased(key);
        DisplayState.update();
    }

    /** Picks the menu row: keys 2/8 to it, the select key, then the frames of the close animation. */
    static void choose(MenuScreen2 m, int row) {
        // Any open dialog would take the keys, so it is closed before the cursor is moved.
        DisplayState.closeDialog();
        // Moves one row at a time toward the target, down with 8 or up with 2, and fails after 20
        // presses instead of spinning when the row can't be reached.
        for (int i = 0; m.cursor != row; i++) {
            assertTrue(i < 20, "row " + row + " not reached on " + DisplayState.currentScreen + " " + dialogText());
            press(row > m.cursor ? 8 : 2);
        }
        // Key 12 selects the row; the eight frames after it let the close animation finish before
        // the next step.
        press(12);
        frames(8);
    }

    /**
     * No update runs, so the caller checks the scroll the drag leaves before any frame moves it.
     */
    static void drag(int x, int y, int toY) {
        DisplayState.pointerPressed(x, y, 0);
        DisplayState.pointerDragged(x, toY, 0);
        DisplayState.pointerReleased(x, toY, 0);
    }

    static void tap(int x, int y) {
        DisplayState.pointerPressed(x, y, 0);
        DisplayState.pointerReleased(x, y, 0);
        DisplayState.update();
    }

    @Test
    void keysAndTapsMoveThroughTheListsAndTheTopAsksToExit() throws InterruptedException {
        MenuScreen2 m = menu("tuan", "matkhau");
        // Level 0 is the top list of main items.
        assertEquals(0, MenuScreen2.menuLevel);
        // Key 2 on the first row wraps to the last, key 8 wraps back.
        press(2);
        assertEquals(MenuScreen2.mainItems.length - 1, m.cursor);
        press(8);
        assertEquals(0, m.cursor);
        // A first tap on the shop row moves the cursor, the second opens the shop list.
        int shopY = m.listY + m.rowHeight + 10 - m.scrollPos;
        tap(DisplayState.centerX, shopY);
        assertEquals(MenuScreen2.idShop, m.cursor);
        tap(DisplayState.centerX, shopY);
        frames(8);
        assertEquals(1, MenuScreen2.menuLevel);
        // The open sub-list has one position for each sub-item of the shop.
        assertEquals(MenuScreen2.subItems[MenuScreen2.idShop].length, MenuScreen2.itemX.length);
        // The right soft key goes up a level; at the top it asks to exit, and yes logs out to the server list.
        press(13);
        frames(8);
        assertEquals(0, MenuScreen2.menuLevel);
        assertEquals(MenuStrings.menu(), m.rightCommand.label);
        press(13);
        assertEquals(MenuStrings.exitTitle(), dialogText());
        // Set so the logout below has a server list to show.
        DisplayState.serverScreen = new ServerListScreen();
        StandIn.logOut(DisplayState.dialog.centerHandle.action::run);
        assertSame(DisplayState.serverScreen, DisplayState.currentScreen);
        // Reconnects because the logout ended the shared connection that later tests need.
        Flags.get().open("127.0.0.1", listening.getLocalPort());
        waitFor(() -> Flags.get().isConnected());
    }

    @Test
    void theAccountEntriesAndTheGiftCodeShowTheirAnswersAndTheMenuComesBack() {
        MenuScreen2 m = menu("tuan", "matkhau");
        // The points sent at login, for the player card.
        assertEquals(300, DisplayState.player.points);
        // The gift code is sent trimmed; its money comes with the answer, and a code serves an account once.
        int money = DisplayState.player.money;
        choose(m, MenuScreen2.idGift);
        // The spaces are trimmed and the lowercase code still matches the code in DATA, which adds
        // its 1000 money.
        enter("  chaomung ");
        waitFor(() -> DisplayState.player.money == money + 1000 && dialogText() != null);
        // The same code a second time gets an answer but no money.
        choose(m, MenuScreen2.idGift);
        enter("CHAOMUNG");
        waitFor(() -> dialogText() != null);
        assertEquals(money + 1000, DisplayState.player.money);
        // An answer box hides the menu; its OK shows the menu again at the row chosen.
        choose(m, MenuScreen2.idAccount);
        // Row 1 of the account list asks for the account details, which include the current money.
        choose(m, 1);
        waitFor(() -> dialogText() != null && dialogText().contains(String.valueOf(DisplayState.player.money)));
        assertTrue(m.menuHidden);
        DisplayState.dialog.centerHandle.action.run();
        frames(1);
        assertFalse(m.menuHidden);
        assertEquals(1, m.cursor);
        // Row 4 answers with text that includes the player's name.
        choose(m, 4);
        waitFor(() -> dialogText() != null && dialogText().contains(DisplayState.player.name));
        // The row named for the character picker opens it.
        choose(m, List.of(MenuScreen2.subItems[MenuScreen2.idAccount]).indexOf("NHÂN VẬT"));
        assertSame(DisplayState.optionsScreen, DisplayState.currentScreen);
    }

    @Test
    void thePasswordChangesOnlyWhenBothNewEntriesMatch() {
        MenuScreen2 m = menu("minh", "minh123");
        choose(m, MenuScreen2.idAccount);
        // Row 6 asks three times in turn: the old password, the new one, then the new one again.
        choose(m, 6);
        enter("minh123");
        assertTrue(DisplayState.inputDialog.visible);
        enter("moi");
        assertTrue(DisplayState.inputDialog.visible);
        // A confirmation that does not match the new password is refused before anything is sent.
        enter("khac");
        assertEquals(MenuStrings.passwordMismatch(), dialogText());
        // An information box: its OK key closes it. The old password still logs in.
        DisplayState.dialog.centerHandle.action.run();
        assertNull(DisplayState.overlay);
        m = menu("minh", "minh123");
        choose(m, MenuScreen2.idAccount);
        choose(m, 6);
        enter("minh123");
        enter("moi");
        enter("moi");
        // Waits past the please-wait box for the server's answer.
        waitFor(() -> dialogText() != null && !MenuStrings.pleaseWait().equals(dialogText()));
        // The old password is refused, so logIn returns on the error dialog with no screen set.
        logIn("minh", "minh123");
        assertNull(DisplayState.currentScreen);
        // The error dialog has to be closed, or the next login's wait would end on it at once.
        DisplayState.closeDialog();
        logIn("minh", "moi");
        assertSame(DisplayState.menuScreen, DisplayState.currentScreen);
    }

    /** Waits for the player list screen in that mode, paints it and closes it back to the menu. */
    static TeamScreen playerList(MenuScreen2 m, int mode) {
        // A null overlay means the wait box is gone and the list has been filled.
        waitFor(() -> DisplayState.currentScreen == DisplayState.teamScreen && DisplayState.teamScreen.mode == mode
                && DisplayState.overlay == null);
        TeamScreen list = DisplayState.teamScreen;
        // The rows' avatars come after the list, the last row's last.
        waitFor(() -> list.members.isEmpty() || ((app.ui.AnimationState) list.members.lastElement()).avatar != null);
        paint(list);
        return list;
    }

    @Test
    void theMenusListEntriesShowTheirScreenWhenTheAnswerComes() {
        MenuScreen2 m = menu("tuan", "matkhau");
        choose(m, MenuScreen2.idFriend);
        TeamScreen friends = playerList(m, 1);
        assertSame(friends, DisplayState.friendScreen);
        assertEquals("lan", ((app.ui.AnimationState) friends.members.get(0)).name);
        // Both names in this account's friend line in DATA.
        assertEquals(2, friends.members.size());
        // Refreshing the friend list asks for the friends again.
        friends.members = null;
        friends.leftCommand.action.run();
        waitFor(() -> friends.members != null && DisplayState.overlay == null);
        assertEquals(1, friends.mode);
        friends.rightCommand.action.run();
        assertSame(m, DisplayState.currentScreen);
        // The play menu's clan and play list rows, and the pet screen of an account without a pet.
        choose(m, MenuScreen2.idPlay);
        choose(m, 1);
        // The first row is the team name from the team line in DATA.
        assertEquals("Rồng Xanh", ((app.ui.AnimationState) playerList(m, 2).members.get(0)).name);
        DisplayState.teamScreen.rightCommand.action.run();
        choose(m, 2);
        playerList(m, 3);
        DisplayState.teamScreen.rightCommand.action.run();
        // Row 4 opens the pet screen, which has to paint even though this account has no pet.
        choose(m, 4);
        assertSame(DisplayState.petScreen, DisplayState.currentScreen);
        paint(DisplayState.petScreen);
    }

    @Test
    void theRankingPickerOpensEachRankingWithItsOwnRows() {
        MenuScreen2 m = menu("tuan", "matkhau");
        choose(m, MenuScreen2.idRanking);
        RankingScreen picker = DisplayState.rankingScreen;
        assertSame(picker, DisplayState.currentScreen);
        paint(picker);
        // Each ranking in turn (key 8 moves down), opened by the select key; Close goes back to the picker.
        List<String> first = List.of("tuan", "lan", "admin", "hoa");
        for (int type = 0; type < 4; type++) {
            press(12);
            // Ranking type t opens the list in mode -t, so the four rankings use modes 0, -1, -2
            // and -3.
            TeamScreen list = playerList(m, -type);
            // Each ranking puts a different account first, so every ranking gets its own rows.
            assertEquals(first.get(type), ((app.ui.AnimationState) list.members.get(0)).name);
            list.rightCommand.action.run();
            assertSame(picker, DisplayState.currentScreen);
            press(8);
        }
        // A tap selects a row, a tap on the selected row opens it; Back goes to the menu.
        int y = picker.rowsTop + 2 * picker.rowHeight + 10;
        tap(DisplayState.centerX, y);
        tap(DisplayState.centerX, y);
        playerList(m, -2).rightCommand.action.run();
        picker.rightCommand.action.run();
        assertSame(m, DisplayState.currentScreen);
    }

    @Test
    void theSpeedSetsHowOftenTheScreenStepsAFrame() {
        MenuScreen2 m = menu("tuan", "matkhau");
        choose(m, MenuScreen2.idPlay);
        // Row 6 of the play list asks for the speed.
        choose(m, 6);
        try {
            enter("2.5");
            assertEquals(2.5f, app.anim.Backdrop.speed);
            // The answer's OK shows the menu again.
            DisplayState.dialog.centerHandle.action.run();
            frames(1);
            assertFalse(m.menuHidden);
            choose(m, 6);
            // 20 is refused and the speed stays at 2.5.
            enter("20");
            assertEquals(2.5f, app.anim.Backdrop.speed);
            // 2.5 steps a frame on average: 5 in two frames.
            int[] steps = {0};
            // A screen that only counts its updates, so the frames below measure the steps
            // directly.
            DisplayState.currentScreen = new BaseScreen() {
                @Override
                public void update() {
                    steps[0]++;
                }
            };
            frames(2);
            assertEquals(5, steps[0]);
        } finally {
            // The speed is static and shared, so it is put back even when an assertion fails.
            app.anim.Backdrop.speed = 1;
        }
    }

    @Test
    void aMessageWhileOnlineLeadsToTheInboxButInAMatchOnlyCounts() {
        MenuScreen2 m = menu("hoa", "hoa123");
        // A message to the player online (here from the player itself): its box's Đọc opens the inbox over the menu.
        PacketSender.getInstance().sendMessage(DisplayState.player.id, "Xin chào");
        waitForText(app.ui.Strings.newMessagesText() + " 1");
        DisplayState.dialog.leftHandle.action.run();
        assertSame(DisplayState.chatScreen, DisplayState.currentScreen);
        assertEquals("Xin chào", ((BossLabel) DisplayState.chatScreen.items.get(0)).subtitle);
        DisplayState.chatScreen.rightCommand.action.run();
        assertSame(m, DisplayState.currentScreen);
        // In a match the notice only shows for a while, and the count adds up until the inbox opens.
        DisplayState.currentScreen = DisplayState.battleScreen;
        PacketSender.getInstance().sendMessage(DisplayState.player.id, "Một");
        PacketSender.getInstance().sendMessage(DisplayState.player.id, "Hai");
        // The two messages add up to a count of 2.
        waitForText(app.ui.Strings.newMessagesText() + " 2");
        assertNull(DisplayState.dialog.leftHandle);
    }

    @Test
    void aNewMessagesBoxWaitsUntilTheOpenInputOrAnswerIsClosed() {
        MenuScreen2 m = menu("hoa", "hoa123");
        String notice = app.ui.Strings.newMessagesText() + " ";
        // Over the gift code's input box the count grows; its Hủy lets the box come.
        choose(m, MenuScreen2.idGift);
        PacketSender.getInstance().sendMessage(DisplayState.player.id, "Một");
        waitFor(() -> DisplayState.chatScreen.items.size() == 1);
        assertTrue(DisplayState.inputDialog.visible);
        // The message reaches the inbox, but while input is open no notice box is shown.
        assertNull(dialogText());
        // Key 13 cancels the input box, and the notice held back behind it shows at once.
        press(13);
        assertEquals(notice + "1", dialogText());
        DisplayState.dialog.rightHandle.action.run();
        // TÀI KHOẢN → THÔNG TIN: its answer stays up, and after its OK the box counts both.
        choose(m, MenuScreen2.idAccount);
        choose(m, 1);
        waitFor(() -> dialogText() != null && dialogText().startsWith("Tài khoản: hoa"));
        String answer = dialogText();
        PacketSender.getInstance().sendMessage(DisplayState.player.id, "Hai");
        waitFor(() -> DisplayState.chatScreen.items.size() == 2);
        // The answer box stays on screen while the new message arrives.
        assertEquals(answer, dialogText());
        DisplayState.dialog.centerHandle.action.run();
        frames(1);
        // After the answer's OK the notice counts both messages, the one dismissed before and the
        // new one.
        assertEquals(notice + "2", dialogText());
    }

    @Test
    void aLoginAfterALogoutCountsOnlyItsOwnMessagesAndHasNoStatusLineYet() throws InterruptedException {
        MenuScreen2 m = menu("hoa", "hoa123");
        PacketSender.getInstance().sendMessage(DisplayState.player.id, "Một");
        waitForText(app.ui.Strings.newMessagesText() + " 1");
        DisplayState.dialog.rightHandle.action.run();
        choose(m, MenuScreen2.idAccount);
        // Row 0 of the account list gets a status line back, which is waited on below.
        choose(m, 0);
        waitFor(() -> MenuScreen2.statusText != null);
        // Logs out as the main menu does (the answer ends the connection's reader), then logs in again.
        DisplayState.serverScreen = new ServerListScreen();
        // The logout goes out as a packet, and the server's answer ends the connection's reader.
        StandIn.logOut(PacketSender.getInstance()::sendLogout);
        Flags.get().open("127.0.0.1", listening.getLocalPort());
        waitFor(() -> Flags.get().isConnected());
        StandIn.sendLogin("hoa", "hoa123");
        waitFor(() -> DisplayState.currentScreen != null && DisplayState.currentScreen == DisplayState.menuScreen);
        // A fresh login starts with no status line, even though one was set before the logout.
        assertNull(MenuScreen2.statusText);
        PacketSender.getInstance().sendMessage(DisplayState.player.id, "Hai");
        // The count starts again at 1 and does not carry the message from the earlier session.
        waitForText(app.ui.Strings.newMessagesText() + " 1");
    }

    @Test
    void aSettingsRowSendsItsOption() {
        MenuScreen2 m = menu("tuan", "matkhau");
        choose(m, MenuScreen2.idAccount);
        choose(m, 0);
        assertEquals(2, MenuScreen2.menuLevel);
        // The status line joins each option from DATA with its first value.
        waitFor(() -> "Nhạc nền: bật - Âm thanh: bật".equals(MenuScreen2.statusText));
        choose(m, 1);
        // Row 1 stands for the second option, and choosing it moves that option to its next value.
        waitForText("Đã lưu. Âm thanh: tắt");
    }

    @Test
    void theInboxListsNewestFirstAndRepliesReachTheSender() {
        logIn("lan", "lan2024");
        // The inbox comes after the login's answer.
        waitFor(() -> DisplayState.chatScreen != null && DisplayState.chatScreen == DisplayState.currentScreen);
        MenuScreen3 inbox = DisplayState.chatScreen;
        // The later message in DATA is listed first.
        assertEquals("tuan", ((BossLabel) inbox.items.get(0)).title);
        assertEquals("admin", ((BossLabel) inbox.items.get(1)).title);
        paint(inbox);
        // Read the first one, reply from its box; a second reply waits for the cooldown.
        inbox.leftCommand.action.run();
        assertEquals("Tối nay chơi nhé?", dialogText());
        DisplayState.dialog.centerHandle.action.run();
        // A message that comes in above it meanwhile (here the player's own) does not take the reply.
        PacketSender.getInstance().sendMessage(DisplayState.player.id, "Một");
        waitFor(() -> inbox.items.size() == 3);
        // The reply typed here still goes to the sender of the message that was read, not to the
        // new top row.
        enter("Ok, 8 giờ");
        // Removing the new top row puts the replied message back at index 0, and its replied flag
        // is checked there.
        inbox.removeItem();
        assertTrue(((BossLabel) inbox.items.get(0)).replied);
        inbox.activateItem();
        assertEquals(app.ui.Strings.waitMessage(), dialogText());
        // The request about the sender, then delete one and delete all from the popup.
        inbox.centerCommand.action.run();
        // The pick runs inside one frame.
        StandIn.asOneFrame(() -> pick(app.ui.Strings.commandLabelSender()));
        waitFor(() -> dialogText() != null && dialogText().startsWith("Hồ sơ của tuan"));
        inbox.centerCommand.action.run();
        pick(app.ui.Strings.commandLabelRemove());
        // Removing one row out of two leaves one.
        assertEquals(1, inbox.items.size());
        inbox.centerCommand.action.run();
        pick(app.ui.Strings.commandLabelClear());
        assertEquals(0, inbox.items.size());
        // Logging in as the sender shows the reply at the top of that account's inbox.
        logIn("tuan", "matkhau");
        BossLabel reply = (BossLabel) DisplayState.chatScreen.items.get(0);
        assertEquals("lan: Ok, 8 giờ", reply.title + ": " + reply.subtitle);
    }

    @Test
    void aClaimableMissionIsClaimedAndTheListComesAgain() {
        MenuScreen2 m = menu("hoa", "hoa123");
        choose(m, MenuScreen2.idAccount);
        // Row 3 of the account list opens the missions.
        choose(m, 3);
        ItemListScreen missions = DisplayState.itemListScreen;
        waitFor(() -> DisplayState.currentScreen == missions);
        paint(missions);
        assertEquals(2, missions.items.size());
        assertTrue(((Mission) missions.items.get(0)).claimed);
        // A first tap on a row only selects it, a second tap on it claims.
        tap(100, 145);
        tap(100, 80);
        assertNull(dialogText());
        tap(100, 80);
        waitForText("Bạn nhận được 500 xu.");
        assertFalse(((Mission) missions.items.get(0)).claimed);
        assertEquals("Đã nhận thưởng 500 xu", ((Mission) missions.items.get(0)).subtitle);
        assertNull(missions.leftCommand);
        // 3000 from the account line in DATA plus the 500 reward.
        assertEquals(3500, DisplayState.player.money);
    }

    @Test
    void theLuckyGiftOpensBoxesOneAtATimeUntilDone() {
        MenuScreen2 m = menu("tuan", "matkhau");
        int money = DisplayState.player.money;
        // Opens the gift code box directly instead of choosing its row.
        m.showGiftCodeDialog();
        enter("mayman");
        waitFor(() -> DisplayState.currentScreen instanceof GridScreen);
        GridScreen grid = (GridScreen) DisplayState.currentScreen;
        // The second header line shows the count of boxes from the code's line in DATA.
        assertEquals("Chọn 2 hộp quà", GridScreen.headerLines[1]);
        paint(grid);
        grid.centerCommand.action.run();
        waitFor(() -> grid.findSlot(0) != null && "500 xu".equals(grid.findSlot(0).name));
        // The same box again within the lockout sends nothing.
        grid.centerCommand.action.run();
        // Twenty frames let the lockout run out before the next box is opened.
        frames(20);
        grid.selectedSlot = 5;
        grid.centerCommand.action.run();
        waitFor(() -> grid.findSlot(5) != null && grid.findSlot(5).quantity == 500);
        // A third box is refused: it is closed again.
        frames(20);
        grid.selectedSlot = 7;
        grid.centerCommand.action.run();
        // A refused box goes back to state 0.
        waitFor(() -> grid.slotState[7] == 0 && dialogText() != null);
        paint(grid);
        DisplayState.closeDialog();
        grid.leftCommand.action.run();
        waitFor(() -> DisplayState.currentScreen == DisplayState.menuScreen && dialogText() != null);
        // Two boxes of 500 each add 1000.
        assertEquals(money + 1000, DisplayState.player.money);
    }

    @Test
    void theFormulaOffersTheCraftOnlyForALevelThePlayerCanMake() {
        menu("admin", "123456");
        // Asks for the formulas of group 21, the group of both formula lines in DATA.
        PacketSender.getInstance().itemOption((byte) 21, (byte) 1, (byte) -1);
        MenuScreen formula = DisplayState.formulaScreen;
        waitFor(() -> DisplayState.currentScreen == formula && formula.items.size() == 2);
        paint(formula);
        assertEquals(app.ui.Strings.craftLabel(), formula.leftCommand.label);
        formula.centerCommand.action.run();
        assertEquals(List.of(app.ui.Strings.level() + " 1", app.ui.Strings.level() + " 2"), menuLabels());
        pick(app.ui.Strings.level() + " 2");
        // A level the player can't make takes the craft command away.
        assertNull(formula.leftCommand);
        formula.centerCommand.action.run();
        pick(app.ui.Strings.level() + " 1");
        formula.leftCommand.action.run();
        waitForText("Chế tạo thành công: Áo giáp cấp 1.");
        // 50000 from the account line minus the formula cost of 1000.
        assertEquals(49000, DisplayState.player.money);
        formula.rightCommand.action.run();
        assertSame(DisplayState.menuScreen, DisplayState.currentScreen);
    }

    @Test
    void aRoomOfTheListOpensItsBoardsAndALockedBoardAsksForItsPassword() {
        MenuScreen2 m = menu("tuan", "matkhau");
        choose(m, MenuScreen2.idPlay);
        choose(m, 0);
        // The status line counts the three boards that DATA gives room 1.
        waitFor(() -> MenuScreen2.statusText != null && MenuScreen2.statusText.startsWith("1 VS 1: 3 bàn, 0 người"));
        choose(m, 1);
        ResourceStore rooms = DisplayState.roomView;
        waitFor(() -> DisplayState.currentScreen == rooms);
        assertEquals(2, ((app.ui.Tile) DisplayState.tiles.get(1)).count);
        paint(rooms);
        // The room list's Back goes to the menu; select room 1 (Sa mạc) with a tap on its left edge, then its select key.
        rooms.rightCommand.action.run();
        assertSame(m, DisplayState.currentScreen);
        rooms.showFrom(m);
        tap(rooms.originX + 90 - 40 + 2, BaseScreen.headerHeight + 5 + 20);
        rooms.leftCommand.action.run();
        BoardListScreen[] boards = new BoardListScreen[1];
        // The array lets the lambda keep the screen it read, for the steps after the wait.
        waitFor(() -> (boards[0] = DisplayState.roomScreen) != null && DisplayState.currentScreen == boards[0]);
        assertEquals(1, DisplayState.tileIndex);
        assertEquals(2, BoardListScreen.items.size());
        paint(boards[0]);
        Entity first = (Entity) BoardListScreen.items.get(0);
        assertEquals(1, first.number);
        assertFalse(first.locked);
        // Refresh asks again; key 8 selects the locked board, whose select key asks for its password.
        BoardListScreen.items = null;
        boards[0].centerCommand.action.run();
        waitFor(() -> BoardListScreen.items != null && DisplayState.overlay == null);
        press(8);
        press(12);
        assertTrue(DisplayState.inputDialog.visible);
        assertEquals(app.ui.Strings.board() + ": Bàn riêng", DisplayState.inputDialog.prompt);
        // Hidden by hand so the taps below reach the board list.
        DisplayState.inputDialog.visible = false;
        // A tap selects a row and a tap on the selected row joins its board.
        List<app.net.PacketBuffer> sent = new ArrayList<>();
        // Every packet sent after this point is added to the list.
        StandIn.recordSends(sent::add);
        tap(100, 64);
        assertEquals(0, BoardListScreen.selectedIndex);
        tap(100, 64);
        // The join packet has type 8, and its second byte is the board number, 1.
        assertEquals(8, sent.get(0).packetType);
        assertEquals(1, sent.get(0).toBytes()[1]);
        DisplayState.closeDialog();
        // In a long list the scroll follows: key 2 on the first row goes to the last, at the list's end.
        boards[0].setItems(new java.util.Vector(java.util.Collections.nCopies(10, first)));
        press(2);
        assertEquals(9, BoardListScreen.selectedIndex);
        // Wrapping to the last of ten rows moves the scroll target to the end of the list.
        assertEquals(BoardListScreen.totalHeight, BoardListScreen.scrollTarget);
        boards[0].rightCommand.action.run();
        assertSame(m, DisplayState.currentScreen);
    }

    @Test
    void theRulesTheListsRestOn() {
        MenuScreen2 m = menu("tuan", "matkhau");
        // Scroll limits: a row is brought near the middle, but never past the list's ends.
        m.scrollToItem(0, 7);
        assertEquals(0, m.scrollTarget);
        // Row 6 of 7 is brought as far as the end allows: (7 - visibleRows) rows of rowHeight.
        m.scrollToItem(6, 7);
        assertEquals((7 - m.visibleRows) * m.rowHeight, m.scrollTarget);
        // A drag scrolls by the distance from the press, within the same limits.
        DisplayState.pointerPressed(DisplayState.centerX, 300, 0);
        DisplayState.pointerDragged(DisplayState.centerX, 100, 0);
        assertEquals((MenuScreen2.itemX.length - m.visibleRows) * m.rowHeight, m.scrollTarget);
        DisplayState.pointerReleased(DisplayState.centerX, 100, 0);
        // So do the missions, the inbox and the popup list: by the drag's height, wherever across it is.
        ItemListScreen missions = new ItemListScreen();
        missions.setItems(new java.util.Vector(java.util.Collections.nCopies(10, new Mission())));
        missions.show();
        drag(50, 300, 250);
        // The drag runs from 300 to 250, so the list scrolls by 50.
        assertEquals(50, missions.targetOffset);
        MenuScreen3 inbox = new MenuScreen3();
        inbox.showFrom(m);
        for (int i = 0; i < 10; i++)
            inbox.addItem(new BossLabel());
        drag(50, 300, 250);
        assertEquals(50, inbox.scrollPos);
        DisplayState.menu.setItems(new java.util.Vector(java.util.Collections.nCopies(20, new Command("a", null))), 0);
        DisplayState.update();
        drag(50, 300, 250);
        assertEquals(50, m0.ResourceStore.scrollTarget);
        DisplayState.menu.visible = false;
        m.show();
        // The marquee of a long label turns at 5 on the right and past -limit on the left.
        app.ui.OrbPoint p = new app.ui.OrbPoint(0, 1);
        int min = 0, max = 0;
        for (int i = 0; i < 100; i++) {
            m.oscillate(p, 20);
            min = Math.min(min, p.position);
            max = Math.max(max, p.position);
        }
        assertEquals(-21, min);
        assertEquals(6, max);
        // The popup list wraps at both ends.
        java.util.Vector v = new java.util.Vector();
        v.add(new Command("a", null));
        v.add(new Command("b", null));
        DisplayState.menu.setItems(v, 0);
        // Key 2 on the first of two rows wraps to row 1.
        press(2);
        assertEquals(1, DisplayState.menu.selectedIndex);
        press(8);
        assertEquals(0, DisplayState.menu.selectedIndex);
        // Key 13 closes the popup list.
        press(13);
        assertFalse(DisplayState.menu.visible);
    }
}
