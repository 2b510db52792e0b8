package app.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import app.StandIn;
import app.anim.Camera;
import app.entity.EntityManager;
import app.entity.Unit;
import app.game.DisplayState;
import app.glyph.GlyphRenderer;
import app.net.Flags;
import app.net.PacketBuffer;
import app.net.PacketSender;
import app.net.PacketSink;
import app.ui.CountdownTimer;
import bullet.BlastCell;
import server.MatchService;
import server.StandInServer;

/**
 * The match as the program joins it, against the stand-in over a socket: a board's match starts
 * with the units the stand-in places, the turns it names, the local player's walk, aim, shot and
 * timeout, the stand-in's own turns, the end and the way back; quick play's practice match. The
 * client runs on the test's thread.
 */
class GameScreenTest {
    static StandInServer server;
    static ServerSocket listening;
    static Application app;
    /** The requests the client sent: the type byte, then the body. */
    static final List<byte[]> sent = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws IOException {
        StandIn.display();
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
        PacketSender.getInstance().setConnection(Flags.get());
        Flags.get().close();
        listening.close();
        Gdx.app = app;
    }

    /** Runs the client (the packets it got, then a frame of the screen) until the condition holds. */
    static void run(BooleanSupplier condition) {
        StandIn.run(15000, () -> "timed out, unit " + EntityManager.activeIndex + " active", condition);
    }

    /** No match left running on either side, the player at no board. */
    @AfterEach
    void noMatch() {
        synchronized (server) {
            for (MatchService.Match m : server.match.matches) m.over = true;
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
        return DisplayState.currentScreen == battle() && battle().myTurn();
    }

    /** The last request of this type the client sent, as a stream over its body; null if none. */
    static DataInputStream lastSent(int type) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i)[0] == type) return new DataInputStream(new ByteArrayInputStream(sent.get(i), 1, sent.get(i).length - 1));
        }
        return null;
    }

    static int count(int type) {
        int n = 0;
        for (byte[] p : sent) if (p[0] == type) n++;
        return n;
    }

    static MatchService.Match match() {
        synchronized (server) {
            return server.match.matches.get(0);
        }
    }

    /** Sits at board 2 of the 1 vs 1 boards (the stand-in's player "Cáo Lửa" hosts it) and readies: its host starts. */
    static void boardMatch() {
        PacketSender.getInstance().sendBytesAndText((byte) 1, (byte) 2, "");
        run(() -> DisplayState.gameScreen != null && DisplayState.currentScreen == DisplayState.gameScreen
                && DisplayState.gameScreen.items.size() > 1);
        PacketSender.getInstance().sendFlag(true);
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
        assertTrue(GameScreen.inputHandler.isHit(mine.x, mine.y) && !GameScreen.inputHandler.isHit(mine.x, mine.y - 1));
        assertTrue(GameScreen.inputHandler.isHit(other.startX, other.startY) && !GameScreen.inputHandler.isHit(other.startX, other.startY - 1));
        // the host's unit has the first turn
        assertEquals(0, EntityManager.activeIndex);
        assertFalse(myTurn());
        // it walks where the stand-in moves it and fires; then the turn is the player's, with the
        // stand-in's seconds and wind, and the view on the player
        run(() -> other.x == host.x);
        run(GameScreenTest::myTurn);
        assertEquals(server.match.turnSeconds, CountdownTimer.countdown);
        assertEquals(m.wind, GameScreen.aimX);
        int mx = Math.min(GameScreen.inputHandler.width - 320, Math.max(320, mine.x));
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
        int shots = count(22), hits = count(64), settled = count(49);
        DisplayState.keys[5] = true;
        run(() -> GameScreen.aimPower >= 60);
        DisplayState.keys[5] = false;
        run(() -> count(22) > shots);
        DataInputStream shot = lastSent(22);
        assertEquals(GameScreen.bulletKind, shot.readByte());
        assertEquals(mine.x, shot.readShort());
        assertEquals(mine.y, shot.readShort());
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
        battle().update();
        assertEquals(timeouts + 1, count(21));
        // leaving ends it: back at the menu
        battle().rightCommand.action.run();
        DisplayState.dialog.primaryHandle.action.run();
        assertSame(DisplayState.menuScreen, DisplayState.currentScreen);
        run(() -> server.match.matches.isEmpty());
    }

    @Test
    void aWonMatchEndsWithTheBetWonAndOkGoesBackToTheBoard() {
        int money = server.account("tuan").money;
        boardMatch();
        MatchService.Match m = match();
        run(GameScreenTest::myTurn);
        // the host's unit falls; the turn after the player's (here: its time out) ends the match
        synchronized (server) {
            m.units.get(0).dead = true;
        }
        CountdownTimer.countdown = 0;
        run(() -> GameScreen.gameOver);
        assertEquals("Chiến thắng! +" + m.bet + " xu", String.join(" ", DisplayState.dialog.lines));
        assertEquals(money + m.bet, server.account("tuan").money);
        assertFalse(myTurn());
        DisplayState.dialog.leftHandle.action.run();
        assertSame(DisplayState.gameScreen, DisplayState.currentScreen);
        assertNull(GameScreen.inputHandler);
    }

    @Test
    void quickPlayIsThePracticeMatchTheMenuBuildsAndALossGoesBackToTheMenu() {
        DisplayState.menuScreen.show();
        PacketSender.getInstance().requestQuickPlay();
        run(() -> DisplayState.currentScreen == battle() && EntityManager.getActive() != null);
        MatchService.Match m = match();
        // the menu's two players: its own (kind 11) in slot 0 with power 70, the "Enemy" (12) in slot 1
        assertEquals(0, GameScreen.selectedSlot);
        Unit own = EntityManager.entities[0], enemy = EntityManager.entities[1];
        assertEquals(11, own.kind);
        assertEquals(12, enemy.kind);
        assertEquals(70, own.power);
        assertEquals(m.units.get(0).x, own.x);
        assertEquals(m.units.get(1).x, enemy.x);
        assertTrue(myTurn());
        synchronized (server) {
            m.units.get(0).dead = true;
        }
        CountdownTimer.countdown = 0;
        run(() -> GameScreen.gameOver);
        assertEquals("Thua cuộc!", String.join(" ", DisplayState.dialog.lines));
        DisplayState.dialog.leftHandle.action.run();
        assertSame(DisplayState.menuScreen, DisplayState.currentScreen);
    }
}
