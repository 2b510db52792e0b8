package app.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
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
import server.StandInServer;

/**
 * A shot in the practice match (CHƠI NHANH) against the stand-in over a socket: the player fires,
 * the stand-in sends the bullet's path, the battle screen flies it, the blast digs the ground and
 * the hit report comes back as the damage on the hit unit's hp bar. The client runs on the test's
 * thread.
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
        // Pumps the client until the login has put a screen up.
        run(() -> DisplayState.currentScreen != null);
    }

    @AfterAll
    static void stop() throws IOException {
        // Closes the connection, then the listening socket, and restores the application object
        // that holdPackets saved.
        Flags.get().close();
        listening.close();
        Gdx.app = app;
    }

    /** Runs the client (the packets it got, then a frame of the battle) until the condition holds. */
    static void run(BooleanSupplier condition) {
        // Gives up after 10000 ms with a timeout message.
        StandIn.run(10000, () -> "timed out", condition);
    }

    @Test
    void aShotFliesItsPathDigsTheGroundAndItsHitShowsOnTheHpBar() {
        // CHƠI NHANH: the practice match against the stand-in's "Enemy"
        GameScreenTest.menuRows(MenuScreen2.idPlay, 5);
        run(() -> DisplayState.currentScreen instanceof GameScreen && ((GameScreen) DisplayState.currentScreen).myTurn());
        GameScreen screen = (GameScreen) DisplayState.currentScreen;
        MatchService.Match m = server.match.matches.get(0);
        MatchService.Unit me = m.units.get(0);
        // the enemy stands across the map: the player fires the plain bullet up, with the angle
        // (from the right) and power whose path ends nearest to its own unit
        int[] aim = null;
        double best = Double.MAX_VALUE;
        // Every angle from 50 to 130 and every power from 5 to 40.
        for (int angle = 50; angle <= 130; angle++) {
            for (int power = 5; power <= 40; power++) {
                List<int[]> ends = server.match.computeShot(m, me, angle, power, (byte) 0).impacts;
                // Distance from the first impact to a point 18 above the unit. A path with no
                // impact scores the current best, so it is never taken, because only a strictly
                // smaller distance replaces the best.
                double d = ends.isEmpty() ? best : Math.hypot(ends.get(0)[0] - me.x, ends.get(0)[1] - (me.y - 18));
                if (d < best) {
                    best = d;
                    aim = new int[] {angle, power};
                }
            }
        }
        Unit own = EntityManager.getPlayer();
        assertEquals(25, own.hpWidth);
        GameScreen.bulletKind = 0;
        // Angles are from the right: 120, for example, gives facing 0 and aimAngle 60, while 70
        // keeps facing 2 and aimAngle 70.
        own.facing = aim[0] <= 90 ? 2 : 0;
        GameScreen.aimAngle = Math.min(aim[0], 180 - aim[0]);
        GameScreen.aimPower = aim[1];
        screen.fire();
        // the bullet kind and aim the game starts with, for the matches after this one
        GameScreen.bulletKind = 1;
        GameScreen.aimAngle = 45;
        run(() -> own.hpWidth < 25);
        assertTrue(me.hp < 100);
        // The bar is 25 pixels wide at full hp, so hp 60 shows as 60 * 25 / 100 = 15.
        assertEquals(me.hp * 25 / 100, own.hpWidth);
        int[] hit = m.lastShot.impacts.get(0);
        // The blast has dug out the ground at the impact point.
        assertFalse(GameScreen.ground.isHit(hit[0], hit[1]));
    }
}
