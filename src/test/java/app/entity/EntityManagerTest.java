/*
 * Drives the match's unit manager through static state shared by GameScreen, EntityManager,
 * DisplayState, Unit and BulletState, so every test relies on match() rebuilding that state before
 * it runs. Outgoing packets land in the shared sent list through the hook installed once in gdx(),
 * which lets tests count and decode what a turn change or a settled shot reports. The tests cover
 * choosing whose turn it is and the single position report, resolving a match or a draw, the hp
 * bar's width and colour bands, the turn countdown when no unit is active, and how units settle
 * on, fall into and climb out of ground that hitAt carves.
 */
package app.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.StandIn;
import app.TestGdx;
import app.anim.Camera;
import app.core.Input;
import app.game.DisplayState;
import app.glyph.GlyphRenderer;
import app.menu.GameScreen;
import app.net.Flags;
import app.net.PacketBuffer;
import app.net.PacketSender;
import app.ui.CountdownTimer;
import bullet.BulletState;
import graphics.Canvas;

/** The unit manager's rules: whose turn it is, how a match resolves, the hp bars, and the units on a ground that shots carve. */
class EntityManagerTest {
    /**
     * Static because the hook set in gdx() outlives each test instance; match() clears it so every
     * test sees only the packets its own calls cause.
     */
    static final List<PacketBuffer> sent = new ArrayList<>();
    Input ground;
    Unit[] units;

    @BeforeAll
    static void gdx() {
        StandIn.display();
        // Every packet PacketSender sends is added to sent for the whole class.
        StandIn.recordSends(sent::add);
    }

    @AfterAll
    static void connection() {
        // Points PacketSender at Flags.get()'s connection again once the last test has run, so the
        // recording hook does not carry over.
        PacketSender.getInstance().setConnection(Flags.get());
    }

    /** Three units on map 0 at x 500, 600 and 700; the local player's is unit 1. */
    @BeforeEach
    void match() {
        GameScreen.ground = ground = new Input(0);
        GameScreen.camera = new Camera();
        GameScreen.units = new EntityManager();
        GameScreen.statusText = "Bắt đầu";
        GameScreen.selectedSlot = 1;
        // entityCount is set before allocate() is called, and units then aliases the static
        // EntityManager.entities array, so whatever the tests write through units is what the
        // manager sees.
        EntityManager.entityCount = 3;
        GameScreen.units.allocate();
        units = EntityManager.entities;
        for (int i = 0; i < 3; i++)
            units[i] = new Unit(10 + i, (byte) i, 500 + 100 * i, top(500 + 100 * i), i != 1, 2, (byte) 0, null, 30);
        // Cleared after setup, so sizes asserted in the tests count only packets that the test
        // itself causes.
        sent.clear();
    }

    /** The first ground pixel from the top at x. */
    int top(int x) {
        int y = 0;
        // The scan has no lower bound, so column x must have ground somewhere below it; map 0 does
        // at x 500 to 700.
        while (!ground.isHit(x, y))
            y++;
        return y;
    }

    @Test
    void theTurnGoesToTheNamedUnitAndTheLocalUnitIsReadiedAndPlacedOnce() throws IOException {
        EntityManager m = GameScreen.units;
        // no turns before the match runs
        GameScreen.statusText = null;
        // With statusText null, selectEntity changes nothing, so unit 2 stays inactive.
        m.selectEntity((byte) 2);
        assertFalse(units[2].active);
        GameScreen.statusText = "Bắt đầu";
        units[0].selected = true;
        units[2].selected = true;
        // State 5 is what a dead unit has, as the hp test shows, which is why unit 2 keeps its
        // selected flag after the turn change.
        units[2].state = 5;
        // Key 4 is held so the test can show that selectEntity releases the keys.
        DisplayState.keys[4] = true;
        Unit.aiming = false;
        // Gives the local unit a pending move, which the turn change is expected to cancel
        // (hasTarget is false afterwards).
        units[1].moveTo(640, units[1].y);
        m.selectEntity((byte) 0);
        assertTrue(units[0].active);
        assertFalse(units[1].active || units[2].active);
        assertFalse(m.isPlayerActive());
        // the dead keep their selection, the keys are let go
        assertFalse(units[0].selected);
        assertTrue(units[2].selected);
        assertFalse(DisplayState.keys[4]);
        // whoever's turn it is, the local unit stops, readies its aim and tells its place once
        assertTrue(Unit.aiming);
        assertFalse(units[1].hasTarget);
        assertEquals(1, sent.size());
        // Exactly one packet, of type 62, whose payload begins with the local unit's x and then
        // its y as big-endian shorts, the order DataInputStream reads.
        assertEquals(62, sent.get(0).packetType);
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(sent.get(0).toBytes()));
        assertEquals(units[1].x, in.readShort());
        assertEquals(units[1].y, in.readShort());
        // the view glides to the unit whose turn it is
        for (int i = 0; i < 60; i++)
            GameScreen.camera.update();
        // Sixty updates are enough for the glide to finish, so the scroll sits at unit 0's x of
        // 500 minus half the display width.
        assertEquals(units[0].x - DisplayState.width / 2, Camera.scrollOffset);
        m.selectEntity((byte) 1);
        assertTrue(m.isPlayerActive());
        assertFalse(units[0].active);
        // Still one packet: passing the turn to the local unit does not report the position a
        // second time.
        assertEquals(1, sent.size());
        // only the local player's running turn may time out
        assertFalse(m.canFinish());
        m.timerRunning = true;
        // canFinish needs both the local unit's turn and timerRunning; handing the turn to unit 2
        // makes it false again even though the timer flag is still set.
        assertTrue(m.canFinish());
        m.selectEntity((byte) 2);
        assertFalse(m.canFinish());
        // a settled shot is reported, with the items used, even when the slot whose turn it was is empty
        units[2] = null;
        BulletState.fireRequested = true;
        // With the slot of the unit whose turn it is set to null, updateAll must still handle the
        // fire request: it clears fireRequested, and the last packet sent is of type 63.
        m.updateAll();
        assertFalse(BulletState.fireRequested);
        assertEquals(63, sent.get(sent.size() - 1).packetType);
    }

    @Test
    void aWonMatchMakesTheExtraUnitsOfTheWinningSideCheerAndADrawUnresolves() {
        // extra units (a level, as the practice match's) take part; the room's players do not
        units[0].profileLevel = 1;
        units[0].ready = true;
        units[1].profileLevel = 1;
        units[1].ready = false;
        for (Unit u : units)
            u.resolved = true;
        GameScreen.units.resolveTurn(true);
        // Five updates let the cheer begin; either animState 4 or 5 is accepted.
        for (int i = 0; i < 5; i++)
            GameScreen.units.updateAll();
        assertTrue(units[0].animState == 4 || units[0].animState == 5);
        assertEquals(0, units[1].animState);
        assertEquals(0, units[2].animState);
        // resolveTurn clears resolved on every unit, and endDraw does the same after a draw.
        assertFalse(units[0].resolved || units[1].resolved || units[2].resolved);
        for (Unit u : units)
            u.resolved = true;
        GameScreen.units.endDraw();
        assertFalse(units[0].resolved || units[1].resolved || units[2].resolved);
    }

    /** The colour of the hp bar a unit draws, or -1 when it draws none. */
    static int barColour(Unit u) {
        // The bar's top row is 45 + 5 pixels above the unit's y, and its left edge is 13 pixels
        // left of x.
        int top = u.y - 45 - 5;
        // colour[0] tracks the last colour set and colour[1] holds the result; the arrays let the
        // anonymous Canvas write to them, and -1 remains when no fill matches.
        int[] colour = {-1, -1};
        Canvas g = new Canvas(new TestGdx.RecordingBatch()) {
            public void setColor(int c) {
                colour[0] = c;
                super.setColor(c);
            }

            public void fillRect(int x, int y, int w, int h, boolean clipped) {
                // Only a fill at the bar's corner that is not white counts, so the result is the
                // coloured fill rather than any white one drawn at the same place.
                if (x == u.x - 13 && y == top && colour[0] != 0xFFFFFF) colour[1] = colour[0];
            }
        };
        u.draw(g);
        return colour[1];
    }

    @Test
    void withNoActiveUnitTheTurnTimeStepsOncePerSecondAndSkipsAtMinusTen() throws InterruptedException {
        // Empties the slot at activeIndex, so no unit has the turn.
        units[EntityManager.activeIndex] = null;
        CountdownTimer timer = new CountdownTimer();
        CountdownTimer.countdown = -9;
        DisplayState.state = DisplayState.STATE_PANEL;
        // A full second passes before the ticks; starting from -9, the count is expected to end at
        // -11 while the state is STATE_PANEL.
        Thread.sleep(1000);
        timer.tick();
        timer.tick();
        // Restored so that later tests find the screen state again.
        DisplayState.state = DisplayState.STATE_SCREEN;
        assertEquals(-11, CountdownTimer.countdown);
    }

    @Test
    void theHpBarIsGreenThenOrangeAtAFifthThenRedAtAThirdOfThatAndGoneAtZero() {
        Unit u = units[1];
        // Each case is hp out of 100, the expected width and the colour; width is hp*25/100
        // rounded down (67 gives 16.75, so 16), and the colour changes between 68 and 67 hp
        // (widths 17 and 16) and between 36 and 35 hp (widths 9 and 8).
        int[][] cases = {{100, 25, 0x00FF00}, {68, 17, 0x00FF00}, {67, 16, 0xFF8040}, {36, 9, 0xFF8040}, {35, 8, 0xFF0000},
                {4, 1, 0xFF0000}};
        for (int[] c : cases) {
            u.applyHealth(c[0], 100, 0);
            assertEquals(c[1], u.hpWidth, "hp " + c[0]);
            assertEquals(c[2], barColour(u), "hp " + c[0]);
        }
        // Zero hp kills: state 5, dead set, and no bar drawn.
        u.applyHealth(0, 100, 6);
        assertEquals(5, u.state);
        assertTrue(u.dead);
        assertEquals(-1, barColour(u));
        // a unit whose worn parts the item tables do not hold still draws its character's body
        GlyphRenderer.tables = new Vector();
        // With empty item tables, none of these five parts can be found, yet the first draw must
        // still use the texture of Unit.sprites[3].
        units[0].equipment = new GlyphRenderer(new short[][] {{3, 0, 7}, {3, 1, 7}, {3, 2, 7}, {3, 3, 7}, {3, 4, 7}});
        TestGdx.RecordingBatch batch = new TestGdx.RecordingBatch();
        units[0].draw(new Canvas(batch));
        assertSame(Unit.sprites[3].texture.texture, batch.draws.get(0).texture);
    }

    @Test
    void theGroundIsTheMapsOpaquePixelsAndUnitsFallIntoWhatAShotCarves() {
        int x = units[1].x, g = top(x);
        assertTrue(ground.isHit(x, g));
        assertFalse(ground.isHit(x, g - 1));
        // Columns left of 0, or at width and beyond, never count as ground, whatever the row.
        assertFalse(ground.isHit(-1, g + 5));
        assertFalse(ground.isHit(ground.width, g + 5));
        Unit u = units[1];
        // a unit stands on the first ground pixel
        u.y = g - 40;
        // Placed 40 pixels above the ground, the unit must land exactly on g within twenty
        // updates, with grounded set.
        for (int i = 0; i < 20; i++)
            u.update();
        assertEquals(g, u.y);
        assertTrue(u.grounded);
        // a crater of radius 15 (5 a step) under it: it falls to the crater's floor
        ground.hitAt(x, g, 0, 3);
        // The crater leaves column x empty through g+14 and solid at g+16; one update is then
        // enough to start the fall.
        assertFalse(ground.isHit(x, g + 14));
        assertTrue(ground.isHit(x, g + 16));
        u.update();
        assertTrue(u.falling);
        int floor = g;
        // The floor is found the same way top() finds ground, scanning down from g, and it must
        // lie past the crater's 15-pixel radius.
        while (!ground.isHit(x, floor))
            floor++;
        assertTrue(floor > g + 15);
        for (int i = 0; i < 20; i++)
            u.update();
        assertEquals(floor, u.y);
        // walking up the crater's side it climbs steps of up to five pixels
        u.moveTo(x + 14, u.y);
        for (int i = 0; i < 40; i++)
            u.update();
        assertEquals(x + 14, u.x);
        // After a 14-pixel walk sideways, forty updates leave the unit at x+14 on a surface pixel
        // with empty space above it.
        assertTrue(ground.isHit(u.x, u.y) && !ground.isHit(u.x, u.y - 1));
        // off the map's edge it falls out and dies
        u.x = -5;
        // At x -5, isHit is always false, so the unit has nothing to land on; the loop stops early
        // once it is dead.
        for (int i = 0; i < 60 && !u.dead; i++)
            u.update();
        assertTrue(u.dead);
        assertEquals(5, u.state);
    }
}
