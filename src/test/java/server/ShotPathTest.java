package server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.net.MessageReader;

/** The stand-in's shots: paths from angle, power and wind on the map's ground, the special shots' parts, the hits' damage. */
class ShotPathTest {
    MatchService.Match match = new MatchService.Match();
    ShotPath shots;
    MatchService.Unit shooter, other;

    MatchService.Unit unit(int index, int x) {
        MatchService.Unit u = new MatchService.Unit();
        u.index = index;
        u.name = "u" + index;
        u.x = x;
        // on the ground below the floating ledges
        u.y = shots.groundBelow(x, 200);
        match.units.add(u);
        return u;
    }

    @BeforeEach
    void match() throws IOException {
        StandInServer server = new StandInServer(new StringReader(""));
        shots = ShotPath.of(server, match);
        shooter = unit(0, 200);
    }

    @Test
    void aBulletFliesFromItsAngleAndPowerFallsAndDriftsWithTheWind() {
        short[] x = shots.compute(shooter, 60, 50, (byte) 0).pathsX[0], y = shots.compute(shooter, 60, 50, (byte) 0).pathsY[0];
        assertEquals(200, x[0]);
        assertEquals(shooter.y - 20, y[0]);
        // 50 power is 10 pixels a tick along 60 degrees; it falls 0.4 pixel a tick faster each tick
        assertEquals(5, x[1] - x[0]);
        assertEquals(-9, y[1] - y[0]);
        int n = x.length - 2;
        assertEquals(0.4 * (n - 1), (y[n] - y[n - 1]) - (y[1] - y[0]), 1.0);
        // it ends on the ground, a hit
        assertTrue(shots.solid(x[n + 1], y[n + 1]));
        assertFalse(shots.solid(x[n], y[n]));
        // the angle mirrored flies the other way
        short[] back = shots.compute(shooter, 120, 50, (byte) 0).pathsX[0];
        assertEquals(-5, back[1] - back[0]);
        // wind: the same throw lands farther downwind
        match.wind = 30;
        short[] with = shots.compute(shooter, 60, 50, (byte) 0).pathsX[0];
        match.wind = -30;
        short[] against = shots.compute(shooter, 60, 50, (byte) 0).pathsX[0];
        assertTrue(with[with.length - 1] > x[n + 1] && x[n + 1] > against[against.length - 1]);
        // more power flies farther
        match.wind = 0;
        assertTrue(shots.compute(shooter, 60, 70, (byte) 0).pathsX[0].length > x.length);
    }

    @Test
    void aBulletStopsAtAUnitAndLeavingTheMapIsAMiss() {
        ShotPath.Plan p = shots.compute(shooter, 60, 50, (byte) 0);
        int[] end = p.impacts.get(0);
        other = unit(1, end[0] - 4);
        short[] x = shots.compute(shooter, 60, 50, (byte) 0).pathsX[0], y = shots.compute(shooter, 60, 50, (byte) 0).pathsY[0];
        int last = x.length - 1;
        assertTrue(Math.abs(x[last] - other.x) <= 10 && y[last] <= other.y && y[last] >= other.y - 36);
        // straight up from the shooter's own body is no hit of it
        assertTrue(shots.compute(shooter, 90, 40, (byte) 0).pathsY[0].length > 20);
        ShotPath.Plan miss = shots.compute(shooter, 170, 100, (byte) 0);
        assertTrue(miss.impacts.isEmpty());
        assertTrue(miss.pathsX[0][miss.pathsX[0].length - 1] < -100);
    }

    @Test
    void specialShotsHaveTheirSecondPartsAndKindsTheirBulletCounts() {
        // the air strike: the bomb falls from 160 before and 320 above the mark, the plane is called when the mark lands
        ShotPath.Plan strike = shots.compute(shooter, 50, 60, (byte) 4);
        int[] mark = strike.impacts.get(0);
        assertEquals(2, strike.pathsX.length);
        assertEquals(mark[0] - 160, strike.pathsX[1][0]);
        assertEquals(mark[1] - 320, strike.pathsY[1][0]);
        assertEquals(MessageReader.PLANE, strike.trigger);
        assertEquals(strike.pathsX[0].length, strike.delay);
        // the missile splits in three halfway, where it is then
        ShotPath.Plan missile = shots.compute(shooter, 50, 60, (byte) 18);
        assertEquals(17, missile.kind);
        assertEquals(2, missile.level);
        assertEquals(4, missile.pathsX.length);
        for (int i = 1; i < 4; i++) assertEquals(missile.pathsX[0][missile.triggerFrame - 1], missile.pathsX[i][0]);
        assertEquals(missile.triggerFrame, missile.delay);
        // the beam rises to the top of the throw, then bends down at the same slope
        ShotPath.Plan beam = shots.compute(shooter, 45, 60, (byte) 49);
        short[] bx = beam.pathsX[0], by = beam.pathsY[0];
        int top = bx.length - 2;
        assertEquals(beam.stepX, bx[1] - bx[0]);
        assertEquals(beam.stepY, by[1] - by[0]);
        assertTrue(by[top + 1] > by[top] && by[top] < by[0]);
        assertEquals((double) (by[top + 1] - by[top]) / (bx[top + 1] - bx[top]), (double) -beam.stepY / beam.stepX, 0.05);
        // bursts and fans count their bullets as the client's manager spawns them
        assertEquals(2, shots.compute(shooter, 50, 60, (byte) 1).pathsX.length);
        shooter.team = 1;
        assertEquals(6, shots.compute(shooter, 50, 60, (byte) 1).pathsX.length);
        assertEquals(14, shots.compute(shooter, 50, 60, (byte) 28).pathsX.length);
        assertEquals(0, shots.compute(shooter, 50, 60, (byte) 99).kind);
    }

    @Test
    void aReportedHitTakesHealthByNearnessAndUnitsFallIntoTheCrater() throws IOException {
        MatchService.Unit far = unit(1, 1000);
        int[] t = shots.fire(shooter, 60, 50, (byte) 0).impacts.get(0);
        // one who stands by where it lands
        MatchService.Unit near = unit(2, t[0] + 8);
        int standing = near.y;
        // the players report the hit, and a miss
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(2);
        d.writeShort(t[0]);
        d.writeShort(t[1]);
        d.writeShort(-1);
        d.writeShort(-1);
        shots.hits(new DataInputStream(new java.io.ByteArrayInputStream(b.toByteArray())));
        // one hit: up to 40 at the middle of a unit, nothing 40 away
        assertEquals(100 - Math.round(40 * (1 - Math.hypot(8, standing - 18 - t[1]) / 40)), near.hp);
        assertEquals(100, far.hp);
        assertEquals(100, shooter.hp);
        // the crater is dug; the unit on its edge falls in
        assertFalse(shots.solid(t[0], t[1]));
        assertTrue(near.y > standing && shots.solid(near.x, near.y));
        // a second report of the same shot counts for nothing
        int hp = near.hp;
        shots.hits(new DataInputStream(new java.io.ByteArrayInputStream(b.toByteArray())));
        assertEquals(hp, near.hp);
    }
}
