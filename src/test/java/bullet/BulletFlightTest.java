/*
 * Drives the bullet manager tick by tick on a real map and checks the bullets' positions, the
 * crater a blast digs, the hit report it sends and the caps on the effect pool. All state lives in
 * GameScreen and DisplayState statics, so match() rebuilds the ground, camera, particles, cells
 * and manager before each test. Order matters there: loadResources runs on the fresh manager
 * before any shot. Sent packets are captured into sent for the whole class and decoded by
 * report(), while path() builds straight paths and ground() finds the surface to aim them at.
 */
package bullet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.StandIn;
import app.TestGdx;
import app.anim.Camera;
import app.anim.Cell;
import app.core.Input;
import app.game.DisplayState;
import app.menu.GameScreen;
import app.net.Flags;
import app.net.PacketBuffer;
import app.net.PacketSender;

/** The bullet manager flies bullets along their paths; explosions dig the map and are reported; the effect pool is capped. */
class BulletFlightTest {
    /**
     * Static because the send hook is installed once for the class; match() empties it before each
     * test.
     */
    static final List<PacketBuffer> sent = new ArrayList<>();

    @BeforeAll
    static void gdx() {
        TestGdx.canvas(1);
        DisplayState.setSize(640, 360);
        // the pack's bullet images, which the manager's sheets are cut from
        assertTrue(BlastCell.frames != null);
        StandIn.recordSends(sent::add);
    }

    @AfterAll
    static void connection() {
        // Hands PacketSender the connection from Flags.get(), so later tests no longer send into
        // the list.
        PacketSender.getInstance().setConnection(Flags.get());
    }

    @BeforeEach
    void match() {
        GameScreen.graphicsLevel = 0;
        GameScreen.ground = new Input(0);
        GameScreen.camera = new Camera();
        GameScreen.particles = new app.anim.EntityManager();
        GameScreen.cells.removeAllElements();
        GameScreen.bullets = new TextureLoader();
        GameScreen.bullets.loadResources();
        // The flight loops stop on shotEnded, so it must start false.
        DisplayState.shotEnded = false;
        GameScreen.inputEnabled = true;
        sent.clear();
    }

    /** The first ground pixel from the top at x. */
    static int ground(int x) {
        // Scans down from the top row. The tests only call it at columns 600 and 700, where it
        // finds ground.
        int y = 0;
        while (!GameScreen.ground.isHit(x, y))
            y++;
        return y;
    }

    /** A path of n + 1 points from (x0, y0) to (x1, y1). */
    static short[][] path(int x0, int y0, int x1, int y1, int n) {
        short[][] p = new short[2][n + 1];
        for (int i = 0; i <= n; i++) {
            // Multiplying before dividing keeps the ends exact. For example, path(540, g - 60,
            // 600, g + 2, 6) gives x 540, 550, ..., 600, and at i = 3 y is g - 60 + 62 * 3 / 6 = g
            // - 29.
            p[0][i] = (short) (x0 + (x1 - x0) * i / n);
            p[1][i] = (short) (y0 + (y1 - y0) * i / n);
        }
        return p;
    }

    /** The hit report the manager sent: the count, then x and y of each hit. */
    static int[] report() throws IOException {
        assertEquals(1, sent.size());
        assertEquals(64, sent.get(0).packetType);
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(sent.get(0).toBytes()));
        // The first byte is the hit count. One hit gives an array of 3, with r[0] = 1 and r[1],
        // r[2] its x and y.
        int[] r = new int[1 + 2 * in.readByte()];
        r[0] = (r.length - 1) / 2;
        for (int i = 1; i < r.length; i++)
            r[i] = in.readShort();
        return r;
    }

    @Test
    void aBulletFollowsItsPathAndBlowsUpWhereItEnds() throws IOException {
        int g = ground(600);
        // Seven points, from 60 above the ground down to 2 inside it at x 600.
        short[][] p = path(540, g - 60, 600, g + 2, 6);
        Input ground = GameScreen.ground;
        assertTrue(ground.isHit(600, g + 2));
        GameScreen.bullets.prepareShot((byte) 0, (byte) 0, (byte) 0, new short[][] {p[0]}, new short[][] {p[1]}, (byte) 1, (byte) 0,
                new short[0][], new short[0][], 0);
        List<int[]> seen = new ArrayList<>();
        // The 20-tick cap stops a shot that never ends from hanging the test.
        for (int t = 0; t < 20 && !DisplayState.shotEnded; t++) {
            GameScreen.bullets.update();
            if (!GameScreen.bullets.bullets.isEmpty()) {
                BlastCell b = GameScreen.bullets.bullets.elementAt(0);
                seen.add(new int[] {b.posX, b.posY});
            }
        }
        // one point a tick, from the first to the one before the last, where it blows up
        assertEquals(p[0].length, seen.size());
        // Sample i must equal path point i - 1; sample 0 is not compared.
        for (int i = 1; i < seen.size(); i++) {
            assertEquals(p[0][i - 1], seen.get(i)[0]);
            assertEquals(p[1][i - 1], seen.get(i)[1]);
        }
        assertTrue(DisplayState.shotEnded);
        assertTrue(GameScreen.bullets.bullets.isEmpty());
        // a crater of radius 15 in the ground, a blast there, and the hit reported
        assertFalse(ground.isHit(600, g + 2));
        // The crater is centred on the last point, g + 2. Row g + 14 lies 12 below it and is dug
        // out, while g + 18 lies 16 below and is still ground, which fits a radius of 15.
        assertFalse(ground.isHit(600, g + 14));
        assertTrue(ground.isHit(600, g + 18));
        Cell blast = GameScreen.cells.lastElement();
        assertEquals(0, blast.type);
        assertEquals(600, blast.x);
        int[] r = report();
        assertEquals(1, r[0]);
        assertEquals(600, r[1]);
        // The reported y is the path's end, g + 2, not the surface g.
        assertEquals(g + 2, r[2]);
    }

    @Test
    void theAirStrikeDropsItsBombWhenThePlanePassesTheMark() throws IOException {
        int g = ground(700);
        short[][] mark = path(600, g - 80, 700, g + 1, 5);
        // the bomb falls from where the plane lets it go (160 before the mark) onto the mark
        short[][] bomb = path(540, g - 319, 700, g + 3, 8);
        short[][] off = path(100, g - 40, -150, g, 5);
        GameScreen.bullets.prepareShot((byte) 0, (byte) 0, (byte) 4, new short[][] {mark[0], bomb[0]}, new short[][] {mark[1], bomb[1]},
                (byte) 1, (byte) 4, new short[0][], new short[0][], 0);
        // Eight ticks are more than the mark's six points need to land.
        for (int t = 0; t < 8; t++)
            GameScreen.bullets.update();
        // the mark has landed: the shot waits for the plane
        assertTrue(GameScreen.bullets.bullets.isEmpty());
        assertFalse(DisplayState.shotEnded);
        // The shot goes on only after aimAt. From then on input stays off until the bomb has ended
        // the shot.
        GameScreen.bullets.aimAt(700, g);
        assertFalse(GameScreen.inputEnabled);
        int ticks = 0;
        while (GameScreen.bullets.bullets.isEmpty()) {
            GameScreen.bullets.update();
            ticks++;
        }
        // Twelve ticks pass before the bomb appears, by which time planeX has reached at least
        // 535, that is, 700 - 165.
        assertEquals(12, ticks);
        assertTrue(TextureLoader.planeX >= 700 - 165);
        assertEquals(3, GameScreen.bullets.bullets.elementAt(0).state);
        for (int t = 0; t < 20; t++)
            GameScreen.bullets.update();
        assertTrue(DisplayState.shotEnded);
        assertTrue(GameScreen.inputEnabled);
        // the mark is not reported, the bomb is
        int[] r = report();
        assertEquals(1, r[0]);
        assertEquals(700, r[1]);
        assertFalse(GameScreen.ground.isHit(700, g + 3));
        // a mark that flies off the map ends the shot: no plane comes
        match();
        GameScreen.bullets.prepareShot((byte) 0, (byte) 0, (byte) 4, new short[][] {off[0], bomb[0]}, new short[][] {off[1], bomb[1]},
                (byte) 1, (byte) 4, new short[0][], new short[0][], 0);
        for (int t = 0; t < 8; t++)
            GameScreen.bullets.update();
        assertTrue(DisplayState.shotEnded);
        // A shot with no hits still sends its single type-64 report, with a count of 0.
        assertEquals(0, report()[0]);
    }

    @Test
    void theEffectPoolIsCappedByTheGraphicsLevel() {
        // For each graphics level: the cap for spawn type 2, then the cap for spawnEffect type 19.
        int[][] caps = {{100, 300}, {20, 20}, {10, 0}};
        for (int mode = 0; mode < 3; mode++) {
            GameScreen.graphicsLevel = mode;
            app.anim.EntityManager pool = new app.anim.EntityManager();
            for (int i = 0; i < 400; i++)
                pool.spawn(10, 10, 1, -2, (byte) 2);
            assertEquals(caps[mode][0], pool.bullets.size());
            pool = new app.anim.EntityManager();
            for (int i = 0; i < 400; i++)
                pool.spawnEffect(10, 10, (byte) 19);
            assertEquals(caps[mode][1], pool.bullets.size());
            // other flashes stop at 30 whatever the level; debris of type 10 is never capped
            pool = new app.anim.EntityManager();
            for (int i = 0; i < 400; i++)
                pool.spawnEffect(10, 10, (byte) 1);
            assertEquals(30, pool.bullets.size());
            for (int i = 0; i < 400; i++)
                pool.spawn(10, 10, 0, 0, (byte) 10);
            // Both kinds share pool.bullets: the 400 type-10 pieces go on top of the 30 flashes,
            // giving 430.
            assertEquals(430, pool.bullets.size());
        }
        // particles die: thrown ones on the ground or when their life ends
        GameScreen.graphicsLevel = 0;
        app.anim.EntityManager pool = new app.anim.EntityManager();
        // One piece is thrown 3 pixels above the ground at x 600, and one effect sits far above it
        // at y 10.
        pool.spawn(600, ground(600) - 3, 0, 1, (byte) 2);
        pool.spawnEffect(600, 10, (byte) 19);
        for (int i = 0; i < 3; i++) {
            pool.update(GameScreen.ground);
            pool.tick();
        }
        // One of the two is gone after three steps, and the other is gone within six more.
        assertEquals(1, pool.bullets.size());
        for (int i = 0; i < 6; i++) {
            pool.update(GameScreen.ground);
            pool.tick();
        }
        assertTrue(pool.bullets.isEmpty());
    }
}
