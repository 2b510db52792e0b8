package app.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import app.StandIn;
import app.entity.EntityManager;
import app.entity.Unit;
import app.game.DisplayState;
import app.glyph.GlyphRenderer;
import app.net.Flags;
import bullet.BlastCell;
import server.MatchService;
import server.Session;
import server.StandInServer;

/**
 * A shot in a practice match against the stand-in over a socket: the player fires, the stand-in
 * sends the bullet's path, the battle screen flies it, the blast digs the ground and the hit
 * report comes back as the damage on the enemy's hp bar. The client runs on the test's thread.
 */
class GameScreenShotTest {
    static StandInServer server;
    static ServerSocket listening;
    static Application app;

    @BeforeAll
    static void start() throws IOException {
        StandIn.display();
        GlyphRenderer.tables = new Vector();
        // the pack's bullet images, read at the login screen in the game
        assertTrue(BlastCell.frames != null);
        // the connection's packets wait for the test's thread; other posted work runs at once
        app = StandIn.holdPackets();
        // the stand-in's own seed data: every service has its rows for the account
        server = StandIn.seeded();
        server.match.boxEvery = 1000;
        listening = StandIn.connect(server);
        // logged in when the client shows the menu, or the messages over it (another test may have left a screen up)
        DisplayState.currentScreen = null;
        StandIn.sendLogin("tuan", "matkhau");
        run(() -> DisplayState.currentScreen != null);
    }

    /** The stand-in's session the player is logged in on. */
    static Session player() {
        synchronized (server) {
            for (Session s : server.sessions) if (s.account != null) return s;
        }
        return null;
    }

    @AfterAll
    static void stop() throws IOException {
        Flags.get().close();
        listening.close();
        Gdx.app = app;
    }

    /** Runs the client (the packets it got, then a frame of the battle) until the condition holds. */
    static void run(BooleanSupplier condition) {
        StandIn.run(10000, () -> "timed out", condition);
    }

    @Test
    void aShotFliesItsPathDigsTheGroundAndItsHitShowsOnTheHpBar() {
        synchronized (server) {
            server.match.startPractice(player());
        }
        MatchService.Match m = server.match.matches.get(0);
        MatchService.Unit me = m.units.get(0), enemy = m.units.get(1);
        run(() -> DisplayState.currentScreen instanceof GameScreen && ((GameScreen) DisplayState.currentScreen).myTurn());
        GameScreen screen = (GameScreen) DisplayState.currentScreen;
        // the enemy steps to where a shot at 45 degrees lands, on both sides
        int angle = enemy.x > me.x ? 45 : 135;
        int[] end;
        synchronized (server) {
            end = server.match.computeShot(m, me, angle, 50, (byte) 0).impacts.get(0);
            enemy.x = end[0];
            enemy.y = end[1];
        }
        GameScreen.controller.setPosition(1, (short) end[0], (short) end[1]);
        Unit target = EntityManager.entities[1];
        assertEquals(25, target.hpWidth);
        GameScreen.bulletKind = 0;
        EntityManager.getPlayer().facing = angle == 45 ? 2 : 0;
        GameScreen.aimAngle = 45;
        GameScreen.aimPower = 50;
        screen.fire();
        GameScreen.bulletKind = 1;
        run(() -> target.hpWidth < 25);
        assertTrue(enemy.hp < 100);
        assertEquals(enemy.hp * 25 / 100, target.hpWidth);
        int[] hit = m.lastShot.impacts.get(0);
        assertFalse(GameScreen.inputHandler.isHit(hit[0], hit[1]));
    }
}
