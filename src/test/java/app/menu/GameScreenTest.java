package app.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

import app.StandIn;
import app.TestGdx;
import app.anim.Camera;
import app.data.Constants;
import app.entity.EntityManager;
import app.entity.Unit;
import app.game.DisplayState;
import app.glyph.GlyphRenderer;
import app.net.Flags;
import app.net.PacketBuffer;
import app.net.PacketSender;
import app.net.PacketSink;
import app.ui.CountdownTimer;
import app.ui.Strings;
import audio.SoundManager;
import bullet.BlastCell;
import graphics.Bitmap;
import graphics.Canvas;
import server.MatchService;
import server.StandInServer;

/**
 * The match as the program joins it, against the stand-in over a socket: a board's match starts
 * with the units the stand-in places, the turns it names, the local player's walk, aim, shot and
 * timeout, the stand-in's own turns, the music, the end and the way back to the room; quick play's
 * practice match and its end; quick join and a board by number; a boss board and its match. The
 * client runs on the test's thread.
 */
class GameScreenTest {
    static StandInServer server;
    static ServerSocket listening;
    static Application app;
    /** The requests the client sent: the type byte, then the body. */
    static final List<byte[]> sent = new CopyOnWriteArrayList<>();

    /** Whether each sound plays, in the order SoundManager made them: the first is the battle's music. */
    static final List<boolean[]> playing = new ArrayList<>();

    @BeforeAll
    static void start() throws IOException {
        StandIn.window();
        // paint() draws on a recording batch
        StandIn.canvas = new Canvas(new TestGdx.RecordingBatch());
        // Every call on the audio object adds one flag and returns a Music proxy tied to it. play
        // sets the flag and stop clears it; float queries answer 0, boolean queries answer the
        // flag, and anything else answers null.
        Gdx.audio = proxy(Audio.class, (p, m, a) -> {
            boolean[] on = new boolean[1];
            playing.add(on);
            return proxy(Music.class, (q, n, b) -> {
                if (n.getName().equals("play") || n.getName().equals("stop")) {
                    on[0] = n.getName().equals("play");
                }
                return n.getReturnType() == float.class ? 0f : n.getReturnType() == boolean.class ? on[0] : null;
            });
        });
        // Runs after the proxy is installed, so the sounds it makes are proxies and playing.get(0)
        // is the first one it made.
        SoundManager.initialize();
        GlyphRenderer.tables = new Vector();
        assertTrue(BlastCell.frames != null);
        // the connection's packets wait for the test's thread, as for the render thread
        app = StandIn.holdPackets();
        server = StandIn.seeded();
        server.match.boxEvery = 1000;
        server.match.botDelay = 0;
        server.rooms.joinDelay = 0;
        Flags flags = Flags.get();
        PacketSender.getInstance().setConnection(new PacketSink() {
            public void send(PacketBuffer p) {
                // Each record is the packet type byte followed by the body, the layout lastSent
                // and count read.
                byte[] body = p.toBytes(), r = new byte[body.length + 1];
                r[0] = p.packetType;
                System.arraycopy(body, 0, r, 1, body.length);
                sent.add(r);
                flags.send(p);
            }

            public void close() {
                flags.close();
            }
        });
        listening = StandIn.connect(server);
        // logged in when the client shows the menu, or the messages over it (another test may have left a screen up)
        DisplayState.currentScreen = null;
        StandIn.sendLogin("tuan", "matkhau");
        run(() -> DisplayState.currentScreen != null);
    }

    @AfterAll
    static void stop() throws IOException {
        // Puts the plain Flags connection back before closing it.
        PacketSender.getInstance().setConnection(Flags.get());
        Flags.get().close();
        listening.close();
        Gdx.app = app;
        Gdx.audio = null;
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, InvocationHandler h) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, h);
    }

    /** Picks the main menu's rows one after the other, from its top list, as the player does with the keys. */
    static void menuRows(int... rows) {
        // a room's popup menu is closed
        DisplayState.menu.visible = false;
        DisplayState.menuScreen.show();
        // Backs out to the top level, eight frames per press, so the rows below are picked from
        // the top list.
        while (MenuScreen2.menuLevel > 0) {
            MenusTest.press(13);
            MenusTest.frames(8);
        }
        for (int row : rows) {
            MenusTest.choose(DisplayState.menuScreen, row);
        }
    }

    /** The draws of one frame of the screen. */
    static List<TestGdx.Draw> paint(BaseScreen s) {
        // Clears the recording batch, paints one frame and returns a copy, so later frames do not
        // change the result.
        List<TestGdx.Draw> draws = ((TestGdx.RecordingBatch) StandIn.canvas.batch).draws;
        draws.clear();
        StandIn.paint(s);
        return new ArrayList<>(draws);
    }

    /** The draws of the image in the frame. */
    static List<TestGdx.Draw> drawsOf(Bitmap image, List<TestGdx.Draw> draws) {
        List<TestGdx.Draw> l = new ArrayList<>();
        for (TestGdx.Draw d : draws) {
            // Matched by texture identity, so only draws of this image count.
            if (d.texture == image.texture.texture) {
                l.add(d);
            }
        }
        return l;
    }

    /** Runs the client (the packets it got, then a frame of the screen) until the condition holds. */
    static void run(BooleanSupplier condition) {
        // 15000 ms; on timeout the message names the active unit.
        StandIn.run(15000, () -> "timed out, unit " + EntityManager.activeIndex + " active", condition);
    }

    /** No match left running on either side, the player at no board; the stand-in fills boards as seeded. */
    @AfterEach
    void noMatch() {
        server.rooms.fillTo = 4;
        // Marked over and cleared while holding the server's lock.
        synchronized (server) {
            for (MatchService.Match m : server.match.matches)
                m.over = true;
            server.match.matches.clear();
        }
        DisplayState.closeDialog();
        if (server.rooms.roomOf(server.sessions.get(0)) != null) PacketSender.getInstance().leaveBoard();
        run(() -> server.rooms.roomOf(server.sessions.get(0)) == null);
    }

    static GameScreen battle() {
        return DisplayState.battleScreen;
    }

    static boolean myTurn() {
        // False on any other screen, even if the battle screen would report the turn.
        return DisplayState.currentScreen == battle() && battle().myTurn();
    }

    /** The last request of this type the client sent, as a stream over its body; null if none. */
    static DataInputStream lastSent(int type) {
        // Newest first. The stream skips the type byte: offset 1, length minus 1.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i)[0] == type) return new DataInputStream(new ByteArrayInputStream(sent.get(i), 1, sent.get(i).length - 1));
        }
        return null;
    }

    static int count(int type) {
        int n = 0;
        for (byte[] p : sent)
            if (p[0] == type) n++;
        return n;
    }

    static MatchService.Match match() {
        synchronized (server) {
            return server.match.matches.get(0);
        }
    }

    /** Sits at board 2 of the 1 vs 1 boards (the stand-in's player "Cáo Lửa" hosts it) and readies: its host starts. */
    static void boardMatch() {
        PacketSender.getInstance().joinBoard((byte) 1, (byte) 2, "");
        // Waits for the room to show a second player, the host, before readying.
        run(() -> DisplayState.waitingRoom != null && DisplayState.currentScreen == DisplayState.waitingRoom
                && DisplayState.waitingRoom.players.size() > 1);
        PacketSender.getInstance().sendReady(true);
        run(() -> DisplayState.currentScreen == battle() && EntityManager.getActive() != null);
    }

    @Test
    void aBoardsMatchStartsWithThePlacedUnitsAndTheViewFollowsTheUnitWhoseTurnItIs() {
        boardMatch();
        MatchService.Match m = match();
        MatchService.Unit host = m.units.get(0), me = m.units.get(1);
        // the host sits in seat 0, the player in seat 1; each unit stands where the stand-in put it, on the ground
        assertEquals(1, GameScreen.selectedSlot);
        Unit mine = EntityManager.getPlayer(), other = EntityManager.entities[0];
        assertEquals("tuan", mine.label);
        assertEquals("Cáo Lửa", other.label);
        assertEquals(me.x, mine.x);
        assertEquals(me.y, mine.y);
        // Standing on the surface: the unit's point is ground and the point just above it is not.
        assertTrue(GameScreen.ground.isHit(mine.x, mine.y) && !GameScreen.ground.isHit(mine.x, mine.y - 1));
        assertTrue(GameScreen.ground.isHit(other.startX, other.startY) && !GameScreen.ground.isHit(other.startX, other.startY - 1));
        // the host's unit has the first turn
        assertEquals(0, EntityManager.activeIndex);
        assertFalse(myTurn());
        // it walks where the stand-in moves it and fires; then the turn is the player's, with the
        // stand-in's seconds and wind, and the view on the player
        run(() -> other.x == host.x);
        run(GameScreenTest::myTurn);
        assertEquals(server.match.turnSeconds, CountdownTimer.countdown);
        assertEquals(m.wind, GameScreen.wind);
        // The view centre is the scroll offset plus 320, clamped to [320, width - 320]: a unit at
        // x 100 gives 320, so the offset settles at 0.
        int mx = Math.min(GameScreen.ground.width - 320, Math.max(320, mine.x));
        run(() -> Camera.scrollOffset + 320 == mx);
    }

    @Test
    void onThePlayersTurnWalkAimAndFireSendTheShotAndTheTimeoutGoesOnce() throws IOException {
        boardMatch();
        run(GameScreenTest::myTurn);
        Unit mine = EntityManager.getPlayer();
        // walking right, raising the aim, holding fire to charge and letting go
        int x = mine.x, angle = GameScreen.aimAngle;
        DisplayState.keys[6] = true;
        run(() -> mine.x >= x + 5);
        DisplayState.keys[6] = false;
        DisplayState.keys[2] = true;
        run(() -> GameScreen.aimAngle >= angle + 20);
        DisplayState.keys[2] = false;
        // Counts taken before firing, so the checks below see exactly one more of each.
        int shots = count(22), hits = count(64), settled = count(49);
        DisplayState.keys[5] = true;
        run(() -> GameScreen.aimPower >= 60);
        DisplayState.keys[5] = false;
        run(() -> count(22) > shots);
        // The body is the bullet kind (byte), x and y (shorts), angle (short) and power (byte).
        DataInputStream shot = lastSent(22);
        assertEquals(GameScreen.bulletKind, shot.readByte());
        assertEquals(mine.x, shot.readShort());
        assertEquals(mine.y, shot.readShort());
        // A unit facing left sends the mirrored angle: aimAngle 60 goes out as 120.
        assertEquals(mine.facing == 2 ? GameScreen.aimAngle : 180 - GameScreen.aimAngle, shot.readShort());
        assertEquals(GameScreen.aimPower, shot.readByte());
        assertFalse(myTurn());
        // the shot flies, its hits are reported, the client has played it out: the host's turn, then the player's
        run(() -> EntityManager.activeIndex == 0);
        assertEquals(hits + 1, count(64));
        assertEquals(settled + 1, count(49));
        run(GameScreenTest::myTurn);
        // the time runs out: the timeout goes once and the turn passes
        CountdownTimer.countdown = 0;
        int timeouts = count(21);
        run(() -> EntityManager.activeIndex == 0);
        // One more update after the turn has passed, to show that the timeout is not sent a second
        // time.
        battle().update();
        assertEquals(timeouts + 1, count(21));
        // leaving ends it: back at the menu
        battle().rightCommand.action.run();
        // Confirms the leave; the menu is current at once, before the server drops the match.
        DisplayState.dialog.leftHandle.action.run();
        assertSame(DisplayState.menuScreen, DisplayState.currentScreen);
        run(() -> server.match.matches.isEmpty());
    }

    @Test
    void aMatchFromARoomPlaysItsMusicTheOtherSideLeavingWinsItAndOkGoesBackToTheRoomAsItWas() throws IOException {
        server.rooms.fillTo = 1;
        // lan hosts board 1 of the 1 vs 1 boards and bets 300; the player sits down and readies, lan starts
        StandIn.Other lan = new StandIn.Other(listening.getLocalPort(), "lan", "lan2024");
        // Joins board 1 of mode 1 and sets a bet of 300, which the wait below reads on the server.
        lan.send(8, (byte) 1, (byte) 1, "");
        lan.send(27, 300);
        StandIn.waitFor(() -> server.rooms.boards((byte) 1).get(0).bet == 300);
        PacketSender.getInstance().joinBoard((byte) 1, (byte) 1, "");
        run(() -> DisplayState.currentScreen == DisplayState.waitingRoom && DisplayState.waitingRoom.players.size() > 1);
        GameScreen2 room = DisplayState.waitingRoom;
        DisplayState.menu.visible = false;
        List<TestGdx.Draw> before = paint(room);
        // Two seated players, two icons.
        assertEquals(2, drawsOf(GameScreen2.iconImage, before).size());
        PacketSender.getInstance().sendReady(true);
        run(() -> room.players.elementAt(room.indexOfId(DisplayState.player.id)).ready);
        // From the host this starts the match; the battle's music is the first sound.
        lan.send(20);
        run(() -> DisplayState.currentScreen == battle() && EntityManager.getActive() != null);
        assertTrue(playing.get(0)[0]);
        // lan leaves on its turn: the player's side is the one left, and wins the bet
        int money = DisplayState.player.money;
        lan.send(15);
        // The side left standing wins, and the balance grows by the 300 bet.
        run(() -> GameScreen.gameOver && DisplayState.player.money == money + 300);
        assertFalse(myTurn());
        DisplayState.dialog.centerHandle.action.run();
        assertSame(room, DisplayState.currentScreen);
        // Back in the room the music is off.
        assertFalse(playing.get(0)[0]);
        // the room draws the player who is left, and its header where it was before the match
        DisplayState.menu.visible = false;
        List<TestGdx.Draw> after = paint(room);
        assertEquals(1, drawsOf(GameScreen2.iconImage, after).size());
        // The map frame is drawn at the same height as before the match.
        assertEquals(drawsOf(GameScreen2.mapFrame, before).get(0).y, drawsOf(GameScreen2.mapFrame, after).get(0).y);
        lan.socket.close();
    }

    @Test
    void aMatchLeftWhileItsAirStrikeFliesLeavesNothingBehindAndTheNextPlaysItsTurns() {
        // a room's match: the player fires an air strike (bullet kind 4) and leaves (F2, Có) once its plane comes and holds the input
        boardMatch();
        run(GameScreenTest::myTurn);
        // Bullet kind 4 at power 20; the wait below is for input to be held while its plane flies.
        GameScreen.bulletKind = 4;
        GameScreen.aimPower = 20;
        battle().fire();
        run(() -> !GameScreen.inputEnabled);
        battle().rightCommand.action.run();
        DisplayState.dialog.leftHandle.action.run();
        // CHƠI NHANH: the player's shot, then the Enemy's turn, then the player's again
        menuRows(MenuScreen2.idPlay, 5);
        run(GameScreenTest::myTurn);
        GameScreen.bulletKind = 1;
        battle().fire();
        // After the shot, unit 1 (the Enemy) takes its turn, then the client's turn comes back, so
        // the earlier match left nothing running.
        run(() -> EntityManager.activeIndex == 1);
        run(GameScreenTest::myTurn);
    }

    @Test
    void quickPlayIsThePracticeMatchTheMenuBuilds() {
        menuRows(MenuScreen2.idPlay, 5);
        run(() -> DisplayState.currentScreen == battle() && EntityManager.getActive() != null);
        MatchService.Match m = match();
        // the menu's two players: its own (kind 11) in slot 0 with power 70, the "Enemy" (12) in slot 1
        assertEquals(0, GameScreen.selectedSlot);
        Unit own = EntityManager.entities[0], enemy = EntityManager.entities[1];
        // The client's unit in slot 0; the server's x positions carry over unchanged.
        assertEquals(11, own.kind);
        assertEquals(12, enemy.kind);
        assertEquals(70, own.power);
        assertEquals(m.units.get(0).x, own.x);
        assertEquals(m.units.get(1).x, enemy.x);
        assertTrue(myTurn());
    }

    @Test
    void aPracticeMatchsEndGoesBackToTheMenuThoughARoomWasOpenBefore() {
        // a room first (quick join), then quick play's practice match
        menuRows(MenuScreen2.idPlay, 0, 0);
        run(() -> DisplayState.currentScreen == DisplayState.waitingRoom);
        menuRows(MenuScreen2.idPlay, 5);
        run(GameScreenTest::myTurn);
        // the Enemy has fallen: as the player's time runs out the stand-in ends the match, won
        synchronized (server) {
            match().units.get(1).dead = true;
        }
        CountdownTimer.countdown = 0;
        run(() -> "Chiến thắng!".equals(StandIn.dialogText()));
        DisplayState.dialog.centerHandle.action.run();
        assertSame(DisplayState.menuScreen, DisplayState.currentScreen);
    }

    @Test
    void quickJoinSeatsThePlayerAtAnEmptyBoardAndABoardNumberTakesItToThatBoard() {
        // CHƠI, ĐẤU TRẬN, VÀO NHANH: an open board where nobody sits, the player its host
        menuRows(MenuScreen2.idPlay, 0, 0);
        run(() -> DisplayState.currentScreen == DisplayState.waitingRoom);
        GameScreen2 room = DisplayState.waitingRoom;
        assertEquals(DisplayState.player.id, room.hostId);
        // Nhập mã: area 2, then board 2, where the stand-in's players sit
        room.buildMenu();
        StandIn.pick(Strings.submitLabel());
        // Two prompts: area 2, then board 2.
        StandIn.enter("2");
        StandIn.enter("2");
        run(() -> GameScreen2.mode == 2 && GameScreen2.boardNumber == 2);
        // Another player hosts board 2, and that host is seated in the room.
        assertTrue(room.hostId != DisplayState.player.id && room.indexOfId(room.hostId) >= 0);
        // a number with no board: the room stays, with the stand-in's answer over it
        room.buildMenu();
        StandIn.pick(Strings.submitLabel());
        StandIn.enter("9");
        StandIn.enter("9");
        run(() -> StandIn.dialogText() != null && !StandIn.dialogText().equals(Strings.waitingText()));
        // The failed number leaves the client on board 2.
        assertEquals(2, GameScreen2.boardNumber);
    }

    @Test
    void aBoardOfTheBossListDrawsItsMapsBossAndItsMatchIsAgainstTheBossSide() {
        // CHƠI, ĐẤU TRẬN, ĐẤU TRÙM: the rooms are the boss maps; the picked one lists its board
        menuRows(MenuScreen2.idPlay, 0, 5);
        run(() -> DisplayState.currentScreen == DisplayState.roomView);
        // The rooms listed are the boss maps.
        assertTrue(DisplayState.roomView.bossMaps);
        DisplayState.roomView.leftCommand.action.run();
        run(() -> DisplayState.currentScreen == DisplayState.roomScreen);
        assertEquals(1, BoardListScreen.items.size());
        DisplayState.roomScreen.leftCommand.action.run();
        run(() -> DisplayState.currentScreen == DisplayState.waitingRoom);
        GameScreen2 room = DisplayState.waitingRoom;
        DisplayState.menu.visible = false;
        // the room draws its map's boss: the character the boss list gives for the map
        int boss = GameScreen2.bossCharacters[GameScreen2.currentStage - (Constants.mapCount - Constants.bossMapCount)];
        // One draw of that character's sprite in the room's frame.
        assertEquals(1, drawsOf(Unit.sprites[boss], paint(room)).size());
        // the stand-in's players fill the board; the host's start readies them, the next one starts the match
        run(() -> room.players.stream().filter(p -> p.id != -1).count() == 4);
        room.update();
        assertEquals(Strings.startLabel(), room.rightCommand.label);
        // The first start answers with a dialog; once it is closed, the second start opens the
        // battle.
        room.rightCommand.action.run();
        run(() -> StandIn.dialogText() != null);
        DisplayState.closeDialog();
        room.rightCommand.action.run();
        run(() -> DisplayState.currentScreen == battle() && EntityManager.getActive() != null);
        // the boss side comes in: the panel at the top counts its units
        run(() -> battle().panel.enemyCount > 0);
    }
}
