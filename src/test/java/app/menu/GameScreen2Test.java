package app.menu;

import static app.StandIn.dialogText;
import static app.StandIn.paint;
import static app.StandIn.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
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

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import app.StandIn;
import app.game.DisplayState;
import app.glyph.GlyphRenderer;
import app.glyph.ItemList;
import app.net.Command;
import app.net.MessageReader;
import app.net.PacketSender;
import app.shop.ShopScreen2;
import app.ui.AnimationState;
import app.ui.Entity;
import app.ui.Fonts;
import app.ui.Strings;
import app.ui.Tooltip;
import bullet.GridMenu;
import server.RoomService;
import server.Session;
import server.StandInServer;

/** The waiting room, driven through its own commands against the stand-in over a socket. */
class GameScreen2Test {
    /**
     * Seed rows, one record per line and colon-separated. Tests read these values back: board 2:2
     * is named Vui, has bet 300 and lists Gấu Con, and Gấu Con's row ends in 9000, which the
     * profile text shows. The stack row for item 2 carries the 3 that ShopScreen2 reports as
     * owned.
     */
    static final String DATA = "account=tuan:matkhau:12000:20\naccount=lan:lan2024:8000:5\n"
            + "player=tuan:12:300:5:1:11\nlevelName=Chiến binh:8\nlevelName=Tân binh:0\n"
            + "board=1:1::0:2::0:\nboard=2:2:Vui:300:4::1:Gấu Con\nboard=2:3::100:4::0:\n"
            + "roomplayer=Gấu Con:3:20:9000\nroomplayer=Mèo Mun:2:6:2500\n"
            + "roomplayer=Ong Vàng:0:2:300\nroomchat=Chào @name!\n"
            + "coinShop=2:Bay::400:-1:0:1:0:1:-1:\ncoinShop=12:Bom::2000:-1:0:1:0:1:-1:\nstack=tuan:2:3:0\nstack=tuan:12:1:0\n";
    /**
     * Created once in start and shared by every test; the BeforeEach method only resets its room
     * settings.
     */
    static StandInServer server;
    static ServerSocket listening;
    /**
     * The server side of the client's connection, used to ask which room the client sits in.
     */
    static Session session;

    @BeforeAll
    static void start() throws IOException {
        StandIn.window();
        // Fixes the layout width the tap coordinates depend on: the item picker's left edge is
        // (640 - width) >> 1.
        BaseScreen.screenWidth = 640;
        // The equipment tables: per character a head part (code 0), which is all a room player wears here.
        GlyphRenderer.tables = new Vector();
        // Four tables, one per character code 0 to 3, each holding a single head item with one
        // glyph entry of ten frames.
        for (byte c = 0; c < 4; c++) {
            ItemList kind = new ItemList(c);
            app.glyph.Item head = new app.glyph.Item((byte) 0);
            glyph.Item look = new glyph.Item();
            // Chained assignment: glyphX and glyphY share one array, and the four byte fields
            // below share another.
            look.glyphX = look.glyphY = new short[10];
            look.glyphW = look.glyphH = look.offsetX = look.offsetY = new byte[10];
            head.setItems(new Vector(java.util.List.of(look)));
            kind.setItems(new Vector(java.util.List.of(head)));
            GlyphRenderer.tables.add(kind);
        }
        server = new StandInServer(new StringReader(DATA));
        server.rooms.joinDelay = 0;
        // The returned listening socket is what stop hands to disconnect and what the second
        // clients connect to.
        listening = StandIn.connect(server);
        // Logged in as tuan (the login itself is the login screen's).
        session = StandIn.session(server);
        StandIn.logInAs(session, "tuan");
    }

    @AfterAll
    static void stop() throws IOException {
        StandIn.disconnect(listening);
    }

    @BeforeEach
    void outOfTheRoom() {
        // Undoes what tests leave behind: the ready test lowers the money to 100, and others lower
        // fillTo to 1 or leave a dialog or the menu open.
        DisplayState.closeDialog();
        DisplayState.menu.visible = false;
        DisplayState.player.money = 12000;
        server.rooms.fillTo = 4;
        // The wait that follows makes sure the server has really removed the client before the
        // next join, so a test never starts inside the previous test's room.
        if (server.rooms.roomOf(session) != null) PacketSender.getInstance().leaveBoard();
        waitFor(() -> server.rooms.roomOf(session) == null);
        // A fresh plain screen, so the next join starts from no room screen at all.
        new BaseScreen().show();
    }

    /** Joins board number of mode through the board list, as the player picks it. */
    static GameScreen2 join(int mode, int number) {
        // Builds a one-row board list whose only entry carries the wanted number, so selectedIndex
        // 0 always selects it; the mode travels on the list itself.
        BoardListScreen list = new BoardListScreen();
        list.mode = (byte) mode;
        Entity board = new Entity();
        board.number = (byte) number;
        Vector boards = new Vector();
        boards.add(board);
        list.setItems(boards);
        DisplayState.roomScreen = list;
        BoardListScreen.selectedIndex = 0;
        // Runs the same action the list's select key runs, so the join request is the one the real
        // screen sends.
        list.leftCommand.action.run();
        // The room opens with its menu up; the player closes it.
        waitFor(() -> DisplayState.currentScreen == DisplayState.waitingRoom && DisplayState.menu.visible);
        DisplayState.menu.visible = false;
        // The answer is read on the socket's thread here, so it may come before the wait box opens.
        DisplayState.closeDialog();
        // One painted frame and one update, so callers start from a drawn, updated room rather
        // than a freshly opened one.
        paint(DisplayState.waitingRoom);
        DisplayState.waitingRoom.update();
        return DisplayState.waitingRoom;
    }

    static int seated(GameScreen2 room) {
        // Empty seats keep id -1, so a four-seat room with three players gives 3.
        int n = 0;
        for (AnimationState p : room.players)
            if (p.id != -1) n++;
        return n;
    }

    static boolean ready(GameScreen2 room, int id) {
        // indexOfId gives -1 for an id not in the room, and elementAt(-1) then throws, so call
        // this only for seated ids.
        return room.players.elementAt(room.indexOfId(id)).ready;
    }

    /** Runs the entry of the popup menu with this label. */
    static void pick(String label) {
        // The first entry whose label matches wins. A missing entry throws, so a wrong label fails
        // the test instead of silently doing nothing.
        for (Object c : DisplayState.menu.items) {
            if (((Command) c).label.equals(label)) {
                ((Command) c).action.run();
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /** Types text into the open input dialog and presses OK. */
    static void enter(String text) {
        // Fails at once if no prompt is open, which also checks that the previous step opened one.
        assertTrue(DisplayState.inputDialog.visible);
        DisplayState.inputDialog.textField.setText(text);
        DisplayState.keys[5] = true;
        DisplayState.inputDialog.update(0, 0, 0);
    }

    /**
     * Paints first so the hit areas are those of the current frame. It then sets pointer 0 and
     * sends only the release, which is how the room reads a tap.
     */
    static void tap(GameScreen2 room, int x, int y) {
        paint(room);
        DisplayState.pointerX[0] = x;
        DisplayState.pointerY[0] = y;
        room.onPointerReleased(x, y, 0);
    }

    /**
     * Null while the client sits at no board.
     */
    RoomService.Room room() {
        return server.rooms.roomOf(session);
    }

    @Test
    void joiningABoardOpensTheRoomWithItsPlayersBetAndItems() {
        // Board 2:2 from DATA: bet 300, host 1000 (Gấu Con), and the client seated with id 1.
        GameScreen2 room = join(2, 2);
        assertEquals(300, room.bet);
        assertEquals(1000, room.hostId);
        assertEquals("Gấu Con", room.getPlayerName(1000));
        assertEquals(1, room.players.elementAt(room.ownIndex).id);
        assertEquals(1, GameScreen2.currentStage);
        assertEquals(Strings.board() + ": Vui", BoardListScreen.boardTitle);
        assertEquals(3, ShopScreen2.getItem(2).owned);
        // The stand-in's players come to sit too, up to four.
        waitFor(() -> seated(room) == 4);
        paint(room);
        // Nhập mã: a second part that is not a number sends nothing.
        room.buildMenu();
        // After 12 the input dialog is still open for a second prompt, since enter asserts that it
        // is visible before typing ab.
        pick(Strings.submitLabel());
        enter("12");
        enter("ab");
        assertNull(dialogText());
    }

    @Test
    void readyChecksTheMoneySendsTheSlotsAndTheOthersFollow() {
        GameScreen2 room = join(2, 2);
        waitFor(() -> seated(room) == 4);
        // The client is not the host here, so the right command is the other-player one.
        assertEquals(Strings.otherLabel(), room.rightCommand.label);
        // A balance of 100 is below the board's bet of 300, so readying is refused with a dialog.
        DisplayState.player.money = 100;
        room.rightCommand.action.run();
        assertEquals(Strings.notEnoughText(), dialogText());
        DisplayState.player.money = 12000;
        // Matches counted beforehand, so the wait below checks for exactly one new match.
        int matches = server.match.matches.size();
        room.rightCommand.action.run();
        waitFor(() -> ready(room, 1) && ready(room, room.players.elementAt(2).id) && ready(room, room.players.elementAt(3).id));
        // Items 13 to 15 are not owned, so their slots go out closed (-1); slots 0-3 hold the starting items.
        assertArrayEquals(new byte[] {0, 0, 1, 1, -2, -1, -1, -1}, room().player(1).slots);
        // Everyone is ready, so the stand-in's host starts the match.
        waitFor(() -> server.match.matches.size() == matches + 1);
        assertTrue(server.match.matches.get(matches).humans.contains(session));
        room.update();
        // Once the match has started, the right command takes the own-selected label.
        assertEquals(Strings.ownSelectedLabel(), room.rightCommand.label);
        for (int i = 0; i < 30; i++)
            room.update();
        // Run again after thirty frames, the same command takes the client's ready back, which the
        // server reflects in the room.
        room.rightCommand.action.run();
        waitFor(() -> !ready(room, 1));
    }

    @Test
    void theHostStartsManagesAndKicks() {
        // Board 2:3 has no name and a bet of 100, and the client becomes its host.
        GameScreen2 room = join(2, 3);
        waitFor(() -> seated(room) == 3);
        assertEquals(1, room.hostId);
        assertEquals(Strings.ownLabel(), room.rightCommand.label);
        int cat = room.players.elementAt(1).id, bee = room.players.elementAt(2).id;
        // Start before the others are ready: refused, and the stand-in's players ready up.
        room.rightCommand.action.run();
        waitFor(() -> ready(room, cat) && ready(room, bee));
        assertEquals("Chưa sẵn sàng: Mèo Mun, Ong Vàng.", dialogText());
        // A ready player cannot be kicked.
        room.buildMenu();
        pick("Kick..");
        pick("Mèo Mun");
        assertEquals(Strings.cannotKickReadyMessage(), dialogText());
        // The bet: at most the balance; a new bet clears everyone's ready.
        room.buildMenu();
        pick(Strings.manageLabel());
        pick(Strings.betLabel());
        enter("20000");
        // 20000 exceeds the 12000 balance, and the message ends with that balance: limit text plus
        // 12000.
        assertEquals(Strings.limitExceededMessage() + 12000, dialogText());
        room.buildMenu();
        pick(Strings.manageLabel());
        pick(Strings.betLabel());
        enter("200");
        // Client, server and the kicked-to-be player must all agree: bet 200 on both sides and the
        // ready cleared.
        waitFor(() -> room.bet == 200 && room().bet == 200 && !ready(room, cat));
        // A player who is not ready can be kicked.
        room.buildMenu();
        pick("Kick..");
        pick("Mèo Mun");
        waitFor(() -> room().player(cat) == null);
        // The client's own list has dropped the kicked id too.
        assertEquals(-1, room.indexOfId(cat));
        // 1 vs 1: the player at seat 2 moves to seat 1.
        room.buildMenu();
        pick(Strings.manageLabel());
        pick(Strings.playerCountLabel());
        pick("1 vs 1");
        waitFor(() -> room.indexOfId(bee) == 1);
        // The server's room is now two seats.
        assertEquals(2, room().size);
        // The name and password prompts.
        room.buildMenu();
        pick(Strings.manageLabel());
        pick(Strings.nameLabel());
        enter("Phòng mới");
        // The title changes locally at once, without waiting for the server.
        assertEquals(Strings.board() + ": Phòng mới", BoardListScreen.boardTitle);
        room.buildMenu();
        pick(Strings.manageLabel());
        // Under the manage menu the submit entry is the password prompt, which is why the board
        // comes back locked.
        pick(Strings.submitLabel());
        enter("abc");
        // The board list, refreshed, shows the board by its new name, locked.
        DisplayState.roomScreen.centerCommand.action.run();
        waitFor(() -> DisplayState.currentScreen == DisplayState.roomScreen);
        // The refreshed list's only row is this board.
        Entity board = (Entity) BoardListScreen.items.get(0);
        assertEquals("Phòng mới", board.name);
        assertTrue(board.locked);
        // Start: refused while Ong Vàng is not ready, then the match screen opens.
        room.rightCommand.action.run();
        room.rightCommand.action.run();
        waitFor(() -> DisplayState.currentScreen == DisplayState.battleScreen);
    }

    @Test
    void itemSlotsArePickedFromTheGrid() {
        // Board 1:1, a two-seat board with bet 0.
        GameScreen2 room = join(1, 1);
        room.resetSlots();
        // A tap on item slot 4 (second row, first cell) opens the picker on it.
        tap(room, room.anchorX + 5, room.anchorY + 25);
        room.update();
        // While the picker is open, the right command is Back.
        assertEquals(Strings.backLabel(), room.rightCommand.label);
        // Keys move the picker's selection.
        DisplayState.keys[6] = true;
        room.onKeyPressed(0, 0, 0);
        assertEquals(1, GameScreen2.itemPicker.selectedIndex);
        DisplayState.keys[4] = true;
        room.onKeyPressed(0, 0, 0);
        assertEquals(0, GameScreen2.itemPicker.selectedIndex);
        // Two taps on item 2 (owned) put it into the slot.
        paint(room);
        // The picker is centered across the screen; its first row of cells starts 25 below a point
        // 80 above the middle of the area over the bottom bar. Cells are 37 pixels apart, so item
        // 2's cell is left + 74 + 5.
        int left = (BaseScreen.screenWidth - GameScreen2.itemPicker.width) >> 1, top = (DisplayState.height - BaseScreen.bottomBarHeight) / 2 - 80 + 25;
        // The first tap selects the item and the second puts it into the slot.
        tap(room, left + 2 * 37 + 5, top + 5);
        tap(room, left + 2 * 37 + 5, top + 5);
        assertEquals(2, room.itemSlots[4]);
        // A second one (into slot 1) is past its use limit (1).
        tap(room, room.anchorX + 25, room.anchorY + 5);
        // A single tap here, because item 2 is still the picker's selection.
        tap(room, left + 2 * 37 + 5, top + 5);
        assertEquals(Strings.levelPrefixText() + 1 + Strings.levelSuffixText(), dialogText());
        // Item 3 is not owned.
        tap(room, left + 3 * 37 + 5, top + 5);
        tap(room, left + 3 * 37 + 5, top + 5);
        assertEquals(Strings.noItemText(), dialogText());
        // A drag up scrolls the grid by a row: the same spot now picks the item below.
        DisplayState.pointerY[0] = top + 40;
        room.pointerDragged(left + 5, top, 0);
        tap(room, left + 5, top + 5);
        assertEquals(4, GameScreen2.itemPicker.selectedIndex);
        // A grid of three columns in the small layout (16-pixel cells): taps and keys keep to its shape.
        DisplayState.largeLayout = false;
        // Six entries; the comment above gives three columns, so there are two rows.
        GridMenu grid = new GridMenu(new int[] {0, 1, 2, 3, 4, 5}, 0, 3, 2);
        DisplayState.keys[6] = true;
        grid.handleKeys(0, 0, 0);
        StandIn.canvas.reset();
        // Painting in the small layout sets the grid's cells to 16 pixels. The pointer below uses
        // those cells even after largeLayout is restored.
        grid.paint(100, 50, StandIn.canvas, false, null);
        StandIn.canvas.end();
        DisplayState.largeLayout = true;
        // x offset 2 * 16 + 2 is column 2 and y offset 5 is row 0, so index 2.
        DisplayState.pointerX[0] = 100 + 2 * 16 + 2;
        DisplayState.pointerY[0] = 50 + 5;
        grid.onPointerMove(100 + 2 * 16 + 2, 50 + 5, 0);
        assertEquals(2, grid.selectedIndex);
        DisplayState.keys[8] = true;
        grid.handleKeys(0, 0, 0);
        // Moving down one row adds the column count: 2 + 3 = 5.
        assertEquals(5, grid.selectedIndex);
    }

    @Test
    void chatLinesShowAsBubblesOverTheirSpeakers() {
        GameScreen2 room = join(1, 1);
        waitFor(() -> seated(room) == 2);
        int bot = room.players.elementAt(1).id;
        // Cleared so the size checks below count only this test's bubbles.
        GameScreen.widgets.removeAllElements();
        // A tap on the chat icon opens the field; the typed line goes out with Enter.
        tap(room, 40, 20);
        room.update();
        for (char c : "xin chào".toCharArray())
            room.keyTyped(c);
        room.keyTyped('\n');
        // The field empties once the line is sent.
        assertEquals("", GameScreen2.chatField.getText());
        // The own bubble, then the stand-in's player's answer over its seat.
        waitFor(() -> GameScreen.widgets.size() == 2);
        Tooltip mine = (Tooltip) GameScreen.widgets.elementAt(0), answer = (Tooltip) GameScreen.widgets.elementAt(1);
        // The bubbles follow the seats: the client's is on the left half and the other seat's on
        // the right.
        assertTrue(mine.x < DisplayState.width / 2 && answer.x > DisplayState.width / 2);
        // A second line within the cooldown is not sent.
        GameScreen2.chatField.setText("nữa");
        room.keyTyped('\n');
        // The unsent line stays in the field.
        assertEquals("nữa", GameScreen2.chatField.getText());
        paint(room);
        for (int i = 0; i < 90; i++)
            room.update();
        // After ninety updates both bubbles have expired.
        assertEquals(0, GameScreen.widgets.size());
    }

    @Test
    void theRoomFollowsTheServersUpdates() throws IOException {
        // Lowered for this test only; the BeforeEach method sets it back to 4.
        server.rooms.fillTo = 1;
        StandIn.Other lan = new StandIn.Other(listening.getLocalPort(), "lan", "lan2024");
        // The same shape as the client's own join (mode 2, board 3, empty password), so the second
        // client sits down first and hosts the board as id 2.
        lan.send(8, (byte) 2, (byte) 3, "");
        waitFor(() -> server.rooms.boards((byte) 2).get(1).host == 2);
        GameScreen2 room = join(2, 3);
        assertEquals(2, room.hostId);
        // The host's bet change reaches the client's open room.
        lan.send(27, 50);
        waitFor(() -> room.bet == 50);
        // The host leaves: the seat empties and the player becomes the host.
        lan.send(15);
        // The host's seat empties and hosting passes to the client (id 1).
        waitFor(() -> room.hostId == 1 && room.indexOfId(2) == -1);
        room.update();
        // As host now, the client's right command changes to its own start label.
        assertEquals(Strings.ownLabel(), room.rightCommand.label);
        lan.send(8, (byte) 2, (byte) 3, "");
        waitFor(() -> room.indexOfId(2) >= 0);
        // Ready from the other seat shows on the client's side.
        lan.send(16, true);
        waitFor(() -> ready(room, 2));
        // Closing the socket drops the second client's session, so later tests see one session
        // again.
        lan.socket.close();
    }

    @Test
    void theHostTapsTheMapBoxAndPicksTheMap() {
        GameScreen2 room = join(1, 1);
        // Board 1:1 starts on stage 0.
        assertEquals(0, GameScreen2.currentStage);
        // The map box at the top opens the map picker; a tap picks the second map, select sends it.
        tap(room, room.mapBoxX, room.mapBoxY);
        ResourceStore maps = DisplayState.roomView;
        assertSame(maps, DisplayState.currentScreen);
        // A point inside the map picker's second cell.
        MenusTest.tap(10 + 90 + 40, BaseScreen.headerHeight + 5 + 20);
        maps.leftCommand.action.run();
        // The server's answer brings the room back with stage 1.
        waitFor(() -> DisplayState.currentScreen == room && GameScreen2.currentStage == 1);
    }

    @Test
    void theHostInvitesAnOnlinePlayer() throws IOException {
        // Connected before the join, so the second client is online when the list is asked for.
        StandIn.Other lan = new StandIn.Other(listening.getLocalPort(), "lan", "lan2024");
        GameScreen2 room = join(1, 1);
        room.buildMenu();
        pick(Strings.inviteLabel());
        // The players online come in a list over the room; its Mời invites the picked one.
        waitFor(() -> DisplayState.currentScreen == DisplayState.teamScreen);
        TeamScreen list = DisplayState.teamScreen;
        // The second client is the list's first member.
        assertEquals("lan", ((AnimationState) list.members.elementAt(0)).name);
        list.centerCommand.action.run();
        assertEquals(Strings.inviteSentText(), dialogText());
        waitFor(() -> lan.last(MessageReader.NOTIFICATION) != null);
        // The notification text carries the inviting account's name.
        assertTrue(lan.last(MessageReader.NOTIFICATION).readUTF().contains("tuan"));
        lan.socket.close();
    }

    @Test
    void theRoomsRequestsAboutPlayersAreAnswered() throws IOException {
        server.rooms.fillTo = 1;
        // Waits until earlier tests' second clients are gone, so only this client's session is
        // left.
        waitFor(() -> server.sessions.size() == 1);
        // lan makes a team and sits at the board of the stand-in's Gấu Con.
        StandIn.Other lan = new StandIn.Other(listening.getLocalPort(), "lan", "lan2024");
        lan.send(44, "Sói Bạc");
        lan.send(8, (byte) 2, (byte) 2, "");
        GameScreen2 room = join(2, 2);
        waitFor(() -> room.indexOfId(2) >= 0);
        // Xem thông tin on the stand-in's player: its profile.
        room.buildMenu();
        pick(Strings.viewInfoLabel());
        // Picked within a single frame.
        StandIn.asOneFrame(() -> pick("Gấu Con"));
        waitFor(() -> dialogText() != null && dialogText().startsWith("Hồ sơ"));
        // Id 1000, the 9000 from Gấu Con's seed row, and the board it sits at.
        assertEquals("Hồ sơ của Gấu Con (mã 1000) 9000 xu Đang ở bàn 2", dialogText());
        // Gửi yêu cầu: to join the player's team; the stand-in's players have none.
        room.buildMenu();
        pick(Strings.queueLabel());
        pick("lan");
        waitFor(() -> Strings.requestSucceededMessage().equals(dialogText()));
        room.buildMenu();
        pick(Strings.queueLabel());
        pick("Gấu Con");
        // Gấu Con belongs to no team, so the request fails.
        waitFor(() -> Strings.requestFailedMessage().equals(dialogText()));
        lan.socket.close();
        // Đặt lại, by the host of another board: its own bet again.
        outOfTheRoom();
        GameScreen2 own = join(2, 3);
        own.buildMenu();
        pick(Strings.manageLabel());
        pick(Strings.betLabel());
        enter("200");
        waitFor(() -> own.bet == 200);
        own.buildMenu();
        pick(Strings.resetLabel());
        // Reset brings back board 2:3's own seed bet of 100.
        waitFor(() -> own.bet == 100);
        assertEquals(Strings.resetMessage(), dialogText());
        // The closed second client must be gone before the next test counts sessions.
        waitFor(() -> server.sessions.size() == 1);
    }

    @Test
    void theHeaderShowsTheAccountsPoints() {
        // the points the login sends (tuan's 300), then a board
        StandIn.loginHooks(session, "MenuService");
        // 300 is the points field of the client's player row in DATA.
        waitFor(() -> DisplayState.player.points == 300);
        GameScreen2 room = join(1, 1);
        List<String> shown = new ArrayList<>();
        BitmapFont font = Fonts.smallFont.bitmapFont;
        // Same glyph data and regions; every string the small font draws is recorded as well.
        Fonts.smallFont.bitmapFont = new BitmapFont(font.getData(), font.getRegions(), true) {
            @Override
            public GlyphLayout draw(Batch batch, CharSequence text, float x, float y) {
                shown.add(text.toString());
                return super.draw(batch, text, x, y);
            }
        };
        try {
            paint(room);
        } finally {
            // The real font comes back even if painting throws, so later tests draw with it.
            Fonts.smallFont.bitmapFont = font;
        }
        // The list is printed if the header text is missing.
        assertTrue(shown.contains("Lvl " + DisplayState.player.profileLevel + "  300 điểm"), shown::toString);
    }

    @Test
    void leavingGoesBackToTheBoardList() {
        GameScreen2 room = join(2, 2);
        BaseScreen list = DisplayState.roomScreen;
        room.buildMenu();
        pick(Strings.leaveLabel());
        // The same list instance comes back at once, before the server answers.
        assertSame(list, DisplayState.currentScreen);
        // The server then removes id 1 from the first board of mode 2.
        waitFor(() -> server.rooms.boards((byte) 2).get(0).player(1) == null);
        assertNull(server.rooms.roomOf(session));
    }
}
