/*
 * Exercises the team list screen and the team-creation form end to end. A StandInServer reads its
 * whole store from DATA, and the client reaches it over a real socket that start() opens once for
 * the class. Each test starts on the menu, logged in by onTheMenu(). It asks for a list through
 * PacketSender or a menu pick, then uses list() to wait until the reply has swapped in a new
 * TeamScreen.members vector in the expected mode. Only after that does it check the rows through
 * names(). The server, the session and the captured screen are static, so anything one test
 * changes on the server stays for the tests that run after it.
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
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.StandIn;
import app.game.DisplayState;
import app.net.PacketSender;
import app.ui.AnimationState;
import app.ui.Strings;
import server.Session;
import server.StandInServer;

/** The team list screen in its modes and the create-team form, driven against the stand-in over a socket. */
class TeamScreensTest {
    /**
     * Colon-separated records for the server. The team lines end in their comma-separated member
     * lists, and the applicant line is the one pending request that the request list shows. The
     * static block below adds eleven accounts, giving fifteen ranked players. At ten a page, page
     * one holds ten rows and page two the remaining five, as the ranking assertions expect.
     */
    static final StringBuilder DATA = new StringBuilder("account=admin:1:50000:100\naccount=tuan:1:12000:20\n"
            + "account=hoa:1:9000:12\naccount=lan:1:8000:5\nplayer=admin:35:5200:12:0:7\nplayer=lan:8:120:-3:2:15\n"
            + "levelName=Huyền thoại:35\nlevelName=Chiến binh:8\nlevelName=Tân binh:0\n"
            + "team=Rồng Xanh:admin:5:::Mạnh nhất:admin,tuan\nteam=Sói Bạc:tuan2:9:::Bạn bè:tuan2\napplicant=Rồng Xanh:hoa\n");
    static {
        // Enough players for a second ranking page.
        for (int i = 2; i <= 12; i++)
            DATA.append("account=tuan").append(i).append(":1:").append(100 * i).append(":0\n");
    }
    /**
     * Built once in start() and never rebuilt, so teams joined or created by one test are still
     * there for later ones.
     */
    static StandInServer server;
    static ServerSocket listening;
    static Session session;
    /**
     * The TeamScreen that list() last captured; names() and select() work on it.
     */
    static TeamScreen screen;

    @BeforeAll
    static void start() throws IOException {
        StandIn.window();
        // The server's data comes only from DATA; nothing else is loaded.
        server = new StandInServer(new StringReader(DATA.toString()));
        // The listening socket returned here is the one stop() passes to disconnect.
        listening = StandIn.connect(server);
        session = StandIn.session(server);
        MenuScreen2.getIdMenu(0);
        // The menu screen is stored so that onTheMenu() can make it current before every test.
        DisplayState.menuScreen = new MenuScreen2();
    }

    @AfterAll
    static void stop() throws IOException {
        StandIn.disconnect(listening);
    }

    @BeforeEach
    void onTheMenu() {
        StandIn.reset();
        // Every test begins with the menu as the current screen, whatever the previous test left
        // showing.
        DisplayState.currentScreen = DisplayState.menuScreen;
        logIn("admin");
    }

    /** Logged in as name (the login itself is the login screen's); its team info comes as at login. */
    static void logIn(String name) {
        StandIn.logInAs(session, name);
        // -1 is used as a "not yet answered" marker. The login hooks' reply writes the account's
        // real id, which is 0 for an account in no team. The wait below therefore ends only after
        // that reply has been applied.
        DisplayState.player.teamId = -1;
        StandIn.loginHooks(session, "TeamShop");
        waitFor(() -> DisplayState.player.teamId != -1);
    }

    /** Waits for the team screen to show a list in mode, and no wait box, after the request (run) that asks for it. */
    static void list(int mode, Runnable request) {
        screen = DisplayState.teamScreen;
        // The old vector is compared by identity, not by contents. A reply that brings the same
        // rows in the same mode, such as Refresh, still counts as a new list.
        Vector before = screen == null ? null : screen.members;
        request.run();
        // Besides the new vector and the mode, it waits for the loading text to leave the dialog,
        // so assertions never run while the request is still shown as pending.
        waitFor(() -> DisplayState.teamScreen != null && DisplayState.teamScreen.members != before
                && DisplayState.teamScreen.mode == mode && !Strings.loadingText().equals(dialogText()));
        // Read again because the reply may have installed a different TeamScreen instance from the
        // one seen before the request.
        screen = DisplayState.teamScreen;
        // Paints the new list once, so drawing the rows is exercised as well.
        paint(screen);
    }

    /** The success text stays over the new list until the player's OK closes it. */
    static void closes(String text) {
        waitFor(() -> text.equals(dialogText()));
        // Runs the dialog's centre action as the player's OK would, and afterwards no overlay may
        // remain.
        DisplayState.dialog.centerHandle.action.run();
        assertNull(DisplayState.overlay);
    }

    static List<String> names() {
        List<String> names = new ArrayList<>();
        // Every list mode holds AnimationState rows: ranked players, teams (the team name is in
        // name) and members alike.
        for (Object m : screen.members)
            names.add(((AnimationState) m).name);
        return names;
    }

    static void select(String name) {
        // indexOf gives -1 for a name not in the list, which leaves no row selected.
        screen.selected = names().indexOf(name);
    }

    /** A press at (x, y), moved to (toX, toY) and let go there, through the main canvas. */
    static void gesture(int x, int y, int toX, int toY) {
        DisplayState.pointerPressed(x, y, 0);
        // A drag event is sent only when the point moves, so equal start and end coordinates make
        // a plain tap.
        if (toX != x || toY != y) DisplayState.pointerDragged(toX, toY, 0);
        DisplayState.pointerReleased(toX, toY, 0);
    }

    @Test
    void listsComeInEveryModeAndScrollSelectAndTurnPages() {
        // Rankings (mode -type): ten a page, turned by a swipe to the right and back to the left.
        list(0, () -> PacketSender.getInstance().requestRanking((byte) 0, 0));
        // Fifteen players at ten to a page, so the first page is full.
        assertEquals(10, screen.members.size());
        assertEquals("admin", names().get(0));
        // The row's levelIndex points into AnimationState.levelNames, which is built from the
        // levelName records. The level-35 player shows the name given for 35.
        assertEquals("35.Huyền thoại", ((AnimationState) screen.members.get(0)).level + "."
                + AnimationState.levelNames[((AnimationState) screen.members.get(0)).levelIndex]);
        // Two pages: ceil(15 / 10) = 2.
        assertEquals("Trang 1/2", screen.rankingTitle);
        // Avatars arrive after the rows, so the test waits for the first one before turning the
        // page.
        waitFor(() -> ((AnimationState) screen.members.get(0)).avatar != null);
        // A swipe from x 100 to x 300 turns to page 1, which holds the five remaining players.
        list(0, () -> gesture(100, 150, 300, 150));
        assertEquals(1, screen.page);
        assertEquals(5, screen.members.size());
        list(0, () -> gesture(300, 150, 100, 150));
        assertEquals(0, screen.page);
        // A drag moves the list (eased), a tap selects the row under it, a tap on it again runs Message.
        gesture(300, 300, 300, 100);
        // The upward drag of 200 pixels asks for more than the list can scroll, so the target is
        // clamped to maxScroll. The offset then eases toward it over update() calls instead of
        // jumping.
        assertEquals(screen.maxScroll, screen.scrollTarget);
        for (int i = 0; i < 40; i++)
            screen.update();
        // After forty updates the eased offset must be within 4 pixels of the target.
        assertTrue(screen.scrollOffset > screen.maxScroll - 4);
        // Scroll is zeroed so the tap coordinates below map to fixed rows.
        screen.scrollTarget = screen.scrollOffset = 0;
        // With the scroll at zero, a point 45 pixels below two header heights falls on row 1.
        gesture(200, 2 * BaseScreen.headerHeight + 45, 200, 2 * BaseScreen.headerHeight + 45);
        assertEquals(1, screen.selected);
        // A second tap on the already selected row runs its centre command, which opens the
        // message input addressed to that row's name.
        gesture(200, 2 * BaseScreen.headerHeight + 45, 200, 2 * BaseScreen.headerHeight + 45);
        assertTrue(DisplayState.inputDialog.visible);
        assertEquals(Strings.messagePrompt() + names().get(1) + ":", DisplayState.inputDialog.prompt);
        // Hidden so that the next list is not waited for under an open input box.
        DisplayState.inputDialog.visible = false;
        // The team list, a team's members, its join requests, the players to invite; Refresh keeps the mode.
        list(2, () -> PacketSender.getInstance().requestTeamList((byte) 0));
        assertEquals(List.of("Rồng Xanh", "Sói Bạc"), names());
        // For team rows, teamName holds the leader's name.
        assertEquals("admin", ((AnimationState) screen.members.get(0)).teamName);
        list(5, () -> PacketSender.getInstance().requestTeamMembers((byte) 0, DisplayState.player.teamId));
        assertEquals(List.of("admin", "tuan"), names());
        // The leader's row is marked with the leader status text.
        assertEquals("Đội trưởng", ((AnimationState) screen.members.get(0)).statusText);
        list(6, () -> PacketSender.getInstance().requestApplicants((byte) 0, DisplayState.player.teamId));
        assertEquals(List.of("hoa"), names());
        // Refresh asks again in the current mode. list() still waits for a new vector, so a reply
        // with the same rows is detected.
        list(6, () -> {
            DisplayState.teamScreen.showMenu();
            pick(Strings.refreshLabel());
        });
        // The invite reply comes back in mode 3 with no rows, and the centre command becomes
        // Invite.
        list(3, () -> PacketSender.getInstance().sendInvite(true, -1));
        assertEquals(0, screen.members.size());
        assertEquals(Strings.inviteLabel(), screen.centerCommand.label);
    }

    @Test
    void teamActionsAreAppliedAndTheNextListShowsThem() {
        // lan, in no team, asks to join Rồng Xanh.
        logIn("lan");
        // Team id 0 marks an account in no team.
        assertEquals(0, DisplayState.player.teamId);
        list(2, () -> PacketSender.getInstance().requestTeamList((byte) 0));
        select("Rồng Xanh");
        screen.showMenu();
        // For a player outside any team with a team row selected, the menu offers only Create and
        // Join.
        assertEquals(List.of(Strings.createTeamLabel(), Strings.joinLabel()), menuLabels());
        // The join request's reply reloads the team list in mode 2 and puts the success text over
        // it.
        list(2, () -> pick(Strings.joinLabel()));
        closes(Strings.requestSucceededMessage());
        // Its leader sees the request first on the team row of the menu, and accepts it; hoa's he turns down.
        logIn("admin");
        list(6, () -> PacketSender.getInstance().requestTeam(DisplayState.player.teamId));
        // The two pending requests appear in the order they were made: the applicant from DATA
        // first, then the new one.
        assertEquals(List.of("hoa", "lan"), names());
        select("lan");
        screen.showMenu();
        // Accepting removes the chosen row from the requests, leaving one.
        list(6, () -> pick("Chấp nhận"));
        assertEquals(List.of("hoa"), names());
        closes(Strings.actionSucceededMessage());
        screen.showMenu();
        // With one row left, the pick turns that applicant down and empties the list.
        list(6, () -> pick("Từ chối"));
        assertEquals(0, screen.members.size());
        // With no requests pending, the same request now answers with the members in mode 5. The
        // accepted player is last.
        list(5, () -> PacketSender.getInstance().requestTeam(DisplayState.player.teamId));
        assertEquals(List.of("admin", "tuan", "lan"), names());
        // The leader kicks lan after the confirm.
        select("lan");
        screen.showMenu();
        // Kick only opens a confirm; its left handle sends the kick, and the reply reloads the
        // members.
        pick("Kick");
        list(5, () -> DisplayState.dialog.leftHandle.action.run());
        assertEquals(List.of("admin", "tuan"), names());
        // A message to tuan.
        select("tuan");
        // The centre command on a member opens the message input, and enter() submits the typed
        // text.
        screen.centerCommand.action.run();
        enter("Chào bạn");
        assertEquals(Strings.messageSentText(), dialogText());
        // lan, out of the team again, makes one: a name under four letters is refused before it is sent.
        logIn("lan");
        // After being kicked, the account's team id is back to 0.
        assertEquals(0, DisplayState.player.teamId);
        list(2, () -> PacketSender.getInstance().requestTeamList((byte) 0));
        screen.showMenu();
        pick(Strings.createTeamLabel());
        // A two-letter name is refused on the client; the check uses the name's length.
        enter("Hổ");
        assertEquals(Strings.teamNameTooShortText(), dialogText());
        screen.showMenu();
        pick(Strings.createTeamLabel());
        // A valid name is sent, and the reply reloads the team list with the new team appended
        // last.
        list(2, () -> enter("Sao Vàng"));
        assertEquals(List.of("Rồng Xanh", "Sói Bạc", "Sao Vàng"), names());
        // The player's own team name and leader are updated from the creation reply.
        assertEquals("Sao Vàng", DisplayState.player.teamName);
        assertEquals("lan", DisplayState.player.teamLeader);
    }

    @Test
    void theCreateTeamFormPicksAnIconChecksTheNameAndSendsTheTeam() {
        logIn("hoa");
        // The form is shown over a plain BaseScreen, which it returns to after sending.
        BaseScreen menu = new BaseScreen();
        menu.show();
        TeamCreationScreen form = DisplayState.createTeamScreen = new TeamCreationScreen();
        form.showFrom(menu);
        // The icon picker: Loading... until the icon asked for arrives; next, previous, choose.
        assertFalse(DisplayState.icons.hasIcon(1));
        form.leftCommand.action.run();
        waitFor(() -> DisplayState.icons.hasIcon(1));
        // Picker footer coordinates: x offset 230 is the next button, 30 the previous button and
        // 100 the choose button. Two nexts go from icon 1 to icon 3 and request icons 2 and 3 on
        // the way.
        int panelX = 180, footerY = 225;
        gesture(panelX + 230, footerY + 10, panelX + 230, footerY + 10);
        gesture(panelX + 230, footerY + 10, panelX + 230, footerY + 10);
        waitFor(() -> DisplayState.icons.hasIcon(2) && DisplayState.icons.hasIcon(3));
        // Previous steps back to icon 2 and choose keeps it. The final avatarId assertion confirms
        // the choice is 2.
        gesture(panelX + 30, footerY + 10, panelX + 30, footerY + 10);
        gesture(panelX + 100, footerY + 10, panelX + 100, footerY + 10);
        paint(form);
        // The fields: a tap focuses one, typed letters go to it.
        gesture(300, 130, 300, 130);
        form.update();
        for (char c : "Hổ Vằn".toCharArray())
            DisplayState.keyTyped(c);
        // A tap at y 200 moves focus to the second field.
        gesture(300, 200, 300, 200);
        form.update();
        for (char c : "ho@mail.vn".toCharArray())
            DisplayState.keyTyped(c);
        // The name is checked for 3 to 20 letters; a good one is sent and the form goes back at once.
        form.centerCommand.action.run();
        assertEquals(DisplayState.currentScreen, menu);
        waitFor(() -> "Hổ Vằn".equals(DisplayState.player.teamName) && dialogText() != null);
        assertEquals("Đã tạo đội Hổ Vằn.", dialogText());
        list(2, () -> PacketSender.getInstance().requestTeamList((byte) 0));
        // The team row's avatarId carries the icon chosen in the picker.
        assertEquals((short) 2, ((AnimationState) screen.members.get(names().indexOf("Hổ Vằn"))).avatarId);
    }

    /** Records what the screens send instead of sending it. */
    static List<Byte> recordSends() {
        List<Byte> sent = new ArrayList<>();
        // Only the packet types are kept; the tests compare them in order.
        StandIn.recordSends(p -> sent.add(p.packetType));
        return sent;
    }

    @Test
    void pagingStopsAtTheFirstPageAndTheTeamAndInviteListsHaveNone() {
        List<Byte> sent = recordSends();
        TeamScreen s = new TeamScreen();
        // Mode -2 is a ranking list. At page 0, previousPage has no page to go back to and sends
        // nothing.
        s.loadList(-2, new Vector());
        s.page = 0;
        s.previousPage();
        assertEquals(List.of(), sent);
        s.nextPage();
        s.page = 1;
        s.previousPage();
        // Two ranking requests: one from nextPage at page 0 and one from previousPage at page 1.
        assertEquals(List.of((byte) -14, (byte) -14), sent);
        sent.clear();
        // The team list (mode 2) and the invite list (mode 3, loaded through loadMembers) send
        // nothing in either direction.
        s.loadList(2, new Vector());
        s.nextPage();
        s.previousPage();
        s.loadMembers(3, new Vector());
        s.nextPage();
        s.previousPage();
        assertEquals(List.of(), sent);
        // The join requests turn their own pages.
        s.loadList(6, new Vector());
        s.nextPage();
        s.page = 1;
        s.previousPage();
        // Request lists page with packet type 46, once in each direction.
        assertEquals(List.of((byte) 46, (byte) 46), sent);
    }

    @Test
    void onlyTheLeaderIsOfferedKickAndMessagesWaitForTheCooldown() {
        recordSends();
        TeamScreen s = new TeamScreen();
        Vector members = new Vector();
        members.add(new AnimationState());
        // A one-row member list (mode 5), so the menu has a row to act on.
        s.loadList(5, members);
        DisplayState.player.name = "tuan";
        DisplayState.player.teamLeader = "admin";
        // The player is not the leader, so only Refresh and Next page are offered.
        s.showMenu();
        assertEquals(List.of(Strings.refreshLabel(), Strings.nextPageLabel()), menuLabels());
        DisplayState.player.teamLeader = "tuan";
        s.showMenu();
        // As leader, the same player gets Kick first.
        assertEquals(List.of("Kick", Strings.refreshLabel(), Strings.nextPageLabel()), menuLabels());
        // While the chat cooldown is positive, the centre command shows the wait text instead of
        // opening the input.
        DisplayState.chatCooldown = 5;
        s.centerCommand.action.run();
        assertFalse(DisplayState.inputDialog.visible);
        assertEquals(Strings.chatWaitText(), dialogText());
        // A list that comes while the message is typed does not take it.
        DisplayState.chatCooldown = 0;
        s.centerCommand.action.run();
        s.loadList(5, new Vector());
        // The input opened before the new list arrived still sends, and ends with the sent text.
        enter("Chào");
        assertEquals(Strings.messageSentText(), dialogText());
    }

    @Test
    void theFormRefusesNamesUnderThreeOrOverTwentyLetters() {
        List<Byte> sent = recordSends();
        TeamCreationScreen form = new TeamCreationScreen();
        form.showFrom(new BaseScreen());
        // Two letters, the same two padded with spaces (still refused as too short), and
        // twenty-one letters.
        for (String name : new String[] {"ab", "  ab  ", "abcdefghijklmnopqrstu"}) {
            gesture(300, 130, 300, 130);
            form.update();
            // Thirty backspaces clear whatever the previous round left in the focused field.
            for (int i = 0; i < 30; i++)
                DisplayState.keyTyped('\b');
            for (char c : name.toCharArray())
                DisplayState.keyTyped(c);
            form.centerCommand.action.run();
            // Names over twenty characters get the too-long text; every other name in this loop
            // gets the too-short text.
            assertEquals(name.length() > 20 ? "Tên đội không được quá 20 ký tự!" : "Tên đội phải có ít nhất 3 ký tự!", dialogText());
            // Closing the dialog lets the next round's dialogText() start fresh.
            DisplayState.closeDialog();
        }
        // No refused name sent anything or left an overlay, and the form still has its centre
        // command.
        assertEquals(List.of(), sent);
        assertNull(DisplayState.overlay);
        assertNotNull(form.centerCommand);
    }
}
