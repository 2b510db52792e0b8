package server;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import app.net.MessageReader;

/**
 * The shots of the stand-in (not the game's server): the ground of a match's map, each bullet's
 * path for every bullet kind the client's bullet manager (bullet.TextureLoader) spawns, the second
 * part of the special shots, and the hit reports, which take the units' health.
 *
 * A path is the bullet's place at each tick (the client runs 30 ticks a second). A bullet starts 20
 * pixels above the shooter's feet at power * SPEED pixels a tick along the angle (degrees from the
 * right, counter-clockwise), falls by GRAVITY and drifts by wind * WIND pixels a tick per tick. It
 * ends on the first solid pixel of the map (the map image's opaque pixels, as app.core.Input reads
 * them) or of a unit it meets: there the client blows it up. A bullet that leaves the map more
 * than 100 pixels at a side or the bottom is a miss; its last point lies out there.
 *
 * The special shots come in two parts. The first bullet flies; once it has landed (the stand-in
 * waits as many ticks as its path has points) the stand-in sends the second part's trigger, and the
 * client spawns the bullets of paths 1.. of the same shot: kind 4 calls the plane (aimAt), 14 the
 * laser, 16 a spread from the sky, 23 a delayed volley, 26 a salvo of four, 28 a group. Kinds 17
 * and 19 split in flight (Stage.level 2 at Stage.triggerFrame): the missile's three bullets come
 * with a trigger at that tick, the chicken drops its egg by itself. Kind 49 is a beam bent at its
 * highest point (BlastCell.stepX/stepY).
 *
 * Every client runs the shot and reports its hits (request 64); the first report of a shot counts:
 * each hit takes health from the units within REACH pixels, most at the centre, and the players get
 * each hit unit's health, stars over it and a notice. The craters the shot dug are dug in the
 * stand-in's ground as well, and units fall to the ground left under them.
 */
public class ShotPath {
    /** Pixels a tick per point of power. */
    static final double SPEED = 0.2;
    /** Pixels a tick the fall speeds up by each tick. */
    static final double GRAVITY = 0.4;
    /** Pixels a tick per tick per point of wind. */
    static final double WIND = 1 / 250.0;
    /** The radius of a bullet's crater (the client's hitAt(x, y, type, size / 3) digs 5 * 3). */
    static final int CRATER = 15;
    /** A hit takes health from units whose middle is nearer than this. */
    static final int REACH = 40;
    /** The longest path, in ticks. */
    static final int LONGEST = 600;

    static final Map<MatchService.Match, ShotPath> shots = new WeakHashMap<>();
    static final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "shot-triggers");
        t.setDaemon(true);
        return t;
    });

    final StandInServer server;
    final MatchService.Match match;
    /** The ground: its opaque pixels. */
    public int width, height;
    boolean[] solid;
    /** The shot fired last, until its hits are reported. */
    Plan pending;
    /** Where the stand-in's units are in the row of bullet kinds they fire (the data row "botShots"). */
    int botShot;

    /** One computed shot: the paths as prepareShot takes them and what the stand-in sends with them. */
    public static class Plan extends MatchService.Shot {
        /** prepareShot's teamAlly (the look of some bullets: 0 or 1) and the shooter's unit index. */
        public byte teamAlly, unit;
        public int id, angle;
        /** Stage.level and Stage.triggerFrame, BlastCell.stepX and stepY. */
        public int level = 1, triggerFrame, stepX, stepY;
        /** The second part's trigger: a MessageReader type (0 none) and its fields, sent after delay ticks. */
        public byte trigger;
        public Object[] triggerFields;
        public int delay;
        /** Every crater the shot digs: x, y, radius. */
        public List<int[]> craters = new ArrayList<>();

        /** The second part's trigger, sent when the first bullet has landed. */
        void then(byte type, Flight first, Object... fields) {
            trigger = type;
            delay = first.points.size();
            triggerFields = fields;
        }
    }

    /** One bullet's flight: its points, and whether it ended on something (else it left the map). */
    static class Flight {
        List<int[]> points = new ArrayList<>();
        boolean hit;

        int[] end() {
            return points.get(points.size() - 1);
        }
    }

    /** The shots of a match, made with the match's ground at the first call. */
    public static synchronized ShotPath of(StandInServer server, MatchService.Match m) {
        ShotPath s = shots.get(m);
        if (s == null) {
            s = new ShotPath(server, m);
            shots.put(m, s);
        }
        return s;
    }

    /** Takes the hit reports (request 64) and the frames of the animated tiles (request -110). */
    public static void listen(StandInServer server) {
        server.on(64, (s, in) -> {
            MatchService.Match m = server.match.matchOf(s);
            if (m != null) of(server, m).hits(in);
        });
        server.on(-110, (s, in) -> {
            String name = in.readUTF();
            int frame = in.readInt();
            // a sprite boss's frames are the match flow's (BossSprites asks with the same request)
            if (server.match == null || !server.match.sendBossFrame(s, name, frame)) sendFrame(s, name, frame);
        });
    }

    ShotPath(StandInServer server, MatchService.Match m) {
        this.server = server;
        this.match = m;
        try (InputStream in = ShotPath.class.getClassLoader().getResourceAsStream("map/" + m.mapId + ".png")) {
            BufferedImage image = ImageIO.read(in);
            width = image.getWidth();
            height = image.getHeight();
            solid = new boolean[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    solid[y * width + x] = (image.getRGB(x, y) >>> 24) > 0x40;
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("no ground for map " + m.mapId + ": " + e);
        }
    }

    /** Whether the map pixel (x, y) is ground; outside the map nothing is. */
    public boolean solid(int x, int y) {
        return x >= 0 && y >= 0 && x < width && y < height && solid[y * width + x];
    }

    /** Digs a round crater. */
    public void dig(int cx, int cy, int r) {
        for (int y = Math.max(0, cy - r); y <= Math.min(height - 1, cy + r); y++) {
            for (int x = Math.max(0, cx - r); x <= Math.min(width - 1, cx + r); x++) {
                if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r) solid[y * width + x] = false;
            }
        }
    }

    /** Where a unit standing at x, from y, comes to rest: the first ground pixel at or below y (height + 51 if none). */
    public int groundBelow(int x, int y) {
        while (!solid(x, y) && y <= height + 50)
            y++;
        return y;
    }

    /**
     * The effects of the match's map from the data rows, sent once the players' battle screens are
     * up: "weather=map:mode" (0 snow, 1 rain) and "strip=map:y" (a strip of cells across the view at
     * that height, which lasts three shots).
     */
    public void matchStarted() {
        String map = String.valueOf(match.mapId);
        for (Session s : match.humans) {
            for (String[] r : server.rows("weather")) {
                if (r[0].equals(map)) s.send(MessageReader.WEATHER, Byte.valueOf(r[1]));
            }
            for (String[] r : server.rows("strip")) {
                if (r[0].equals(map)) s.send(MessageReader.STRIP, Short.valueOf(r[1]), (short) 0);
            }
        }
    }

    /**
     * The shot of unit u at this angle and power, with the match's wind, for the bullet kind the
     * client names (a kind that only a special shot's second part spawns means that special shot; a
     * kind the bullet manager has no bullets for means kind 0). The ground does not change.
     */
    public Plan compute(MatchService.Unit u, int angle, int power, byte kind) {
        Plan p = new Plan();
        p.kind = kind(kind);
        p.bulletKind0 = kind;
        p.teamAlly = (byte) (u.team == 1 ? 1 : 0);
        p.unit = (byte) u.index;
        p.id = u.index;
        p.angle = angle;
        int sx = u.x, sy = u.y - 20;
        List<Flight> f = new ArrayList<>();
        int n = count(p.kind, p.teamAlly);
        boolean atOnce = p.kind == 2 || p.kind == 6 || p.kind == 9 || p.kind == 56;
        for (int i = 0; i < n; i++) {
            // a salvo fans out; a burst keeps its angle and varies its power a little
            double a = atOnce ? angle + (i - (n - 1) / 2.0) * 4 : angle;
            double v = power * SPEED * (atOnce ? 1 : 1 + ((i + 1) % 3 - 1) * 0.03);
            f.add(fly(this, sx, sy, v, a, u, p.kind, p.craters));
        }
        Flight first = f.get(0);
        int[] t = first.end();
        // the ground as the first bullet leaves it, for a second part
        ShotPath after = this;
        if (first.hit && " 4 14 16 17 19 23 26 28 ".contains(" " + p.kind + " ")) {
            after = copy();
            after.dig(t[0], t[1], CRATER);
        }
        switch (p.kind) {
            case 4:
                // the plane flies in 320 above the mark and drops its bomb 160 before it
                if (first.hit) {
                    f.add(after.drop(t[0] - 160, t[1] - 320, 4, 0, p.craters));
                    p.then(MessageReader.PLANE, first, (short) t[0], (short) t[1]);
                }
                break;
            case 14:
                // the laser burns down from above the mark
                if (first.hit) {
                    f.add(after.line(t[0], t[1] - 60, 0, 6, null, Integer.MIN_VALUE));
                    p.then(MessageReader.LASER, first, (short) t[0], (short) t[1]);
                }
                break;
            case 16:
                if (first.hit) {
                    for (int i = 0; i < 6; i++) {
                        f.add(after.drop(t[0] - 60 + (int) ((i - 2.5) * 24), t[1] - 360, 2, 0, p.craters));
                    }
                    p.then(MessageReader.SPREAD, first, (short) t[0], (short) t[1]);
                }
                break;
            case 23:
                if (first.hit) {
                    for (int i = 0; i < 7; i++) {
                        f.add(fly(after, sx, sy, power * SPEED, angle + (i - 3) * 1.5, u, (byte) 24, p.craters));
                    }
                    p.then(MessageReader.DELAYED, first, (short) sx, (short) sy, (short) angle);
                }
                break;
            case 26:
                // a salvo of four from where the first bullet ends, hit or not: the client waits for four
                p.level = 2;
                for (int i = 0; i < 4; i++) {
                    f.add(fly(after, t[0], t[1] - 4, 5, 60 + i * 20, null, (byte) 27, p.craters));
                }
                p.then(MessageReader.TARGET, first, (short) t[0], (short) t[1], (short) 0, (short) 0);
                break;
            case 28:
                if (first.hit) {
                    for (int i = 0; i < 13; i++) {
                        f.add(fly(after, t[0], t[1] - 4, 4.4, 30 + i * 10, null, (byte) 29, p.craters));
                    }
                    p.then(MessageReader.GROUP, first, (short) t[0], (short) t[1]);
                }
                break;
            case 17:
            case 19:
                // split halfway, from where the bullet is then
                if (first.points.size() >= 8) {
                    p.level = 2;
                    p.triggerFrame = first.points.size() / 2;
                    int[] at = first.points.get(p.triggerFrame - 1);
                    int[] next = first.points.get(p.triggerFrame);
                    double vx = next[0] - at[0], vy = next[1] - at[1];
                    if (p.kind == 19) {
                        f.add(after.drop(at[0], at[1], vx, 0, p.craters));
                    } else {
                        double heading = Math.toDegrees(Math.atan2(-vy, vx)), speed = Math.hypot(vx, vy);
                        for (int i = -1; i <= 1; i++) {
                            f.add(fly(after, at[0], at[1], speed * (i == 0 ? 0.85 : 1), heading + i * 10, null, (byte) 18, p.craters));
                        }
                        p.trigger = MessageReader.TRIPLE;
                        p.delay = p.triggerFrame;
                        p.triggerFields = new Object[] {(short) at[0], (short) at[1], (short) angle, (short) (vx >= 0 ? 2 : 0),
                                (short) t[0], (short) t[1], (short) (vx >= 0 ? 2 : 0), (short) 0};
                    }
                }
                break;
            case 48:
                // the points it flashes at on its way
                short[][] orbs = new short[2][(first.points.size() - 1) / 6];
                for (int i = 0; i < orbs[0].length; i++) {
                    orbs[0][i] = (short) first.points.get(6 * (i + 1) - 1)[0];
                    orbs[1][i] = (short) first.points.get(6 * (i + 1) - 1)[1];
                }
                p.extraX = new short[][] {orbs[0]};
                p.extraY = new short[][] {orbs[1]};
                break;
            case 49:
                // a beam up to the top of the throw, then down at the same slope
                p.stepX = (int) Math.round(Math.cos(Math.toRadians(angle)) * 6);
                p.stepY = (int) -Math.round(Math.sin(Math.toRadians(angle)) * 6);
                if (p.stepX != 0 && p.stepY != 0) {
                    double v = power * SPEED, sin = Math.sin(Math.toRadians(angle));
                    int rise = Math.max(40, (int) (v * v * sin * sin / (2 * GRAVITY)));
                    // met on the way up, it bends where it meets (the last two points)
                    Flight up = line(sx, sy, p.stepX, p.stepY, u, sy - rise);
                    if (!up.hit) {
                        int[] top = up.end();
                        Flight down = line(top[0], top[1], p.stepX, -p.stepY, null, Integer.MIN_VALUE);
                        up.points.add(down.end());
                        up.hit = down.hit;
                    }
                    f.set(0, up);
                }
                break;
        }
        p.pathsX = new short[f.size()][];
        p.pathsY = new short[f.size()][];
        for (int i = 0; i < f.size(); i++) {
            Flight fl = f.get(i);
            p.pathsX[i] = new short[fl.points.size()];
            p.pathsY[i] = new short[fl.points.size()];
            for (int j = 0; j < fl.points.size(); j++) {
                p.pathsX[i][j] = (short) fl.points.get(j)[0];
                p.pathsY[i][j] = (short) fl.points.get(j)[1];
            }
            if (fl.hit) {
                p.impacts.add(fl.end());
                p.craters.add(new int[] {fl.end()[0], fl.end()[1], CRATER});
            }
        }
        if (p.extraX == null) {
            p.extraX = new short[0][];
            p.extraY = new short[0][];
        }
        return p;
    }

    /**
     * Fires the shot of unit u (the stand-in's own units fire the kinds of the data row "botShots" in
     * turn): sends its paths to the match's players and, for a special shot, its second part's
     * trigger when the first bullet has landed, to those still in the match while it goes on. Its hit report takes the units' health.
     */
    public synchronized Plan fire(MatchService.Unit u, int angle, int power, byte kind) {
        settle();
        List<String[]> bot = server.rows("botShots");
        if (u.session == null && !bot.isEmpty()) {
            kind = Byte.parseByte(bot.get(0)[botShot++ % bot.get(0).length]);
        }
        Plan p = compute(u, angle, power, kind);
        List<Object> f = new ArrayList<>();
        f.add(p.teamAlly);
        f.add(p.unit);
        f.add(p.kind);
        f.add(p.salvos);
        f.add(p.bulletKind0);
        f.add(p.id);
        f.add((short) p.angle);
        f.add((byte) p.level);
        f.add((short) p.triggerFrame);
        f.add((short) p.stepX);
        f.add((short) p.stepY);
        addPaths(f, p.pathsX, p.pathsY);
        addPaths(f, p.extraX, p.extraY);
        Object[] fields = f.toArray();
        for (Session s : match.humans)
            s.send(MessageReader.SHOT, fields);
        if (p.trigger != 0) {
            later.schedule(() -> {
                synchronized (server) {
                    if (!match.over)
                        server.match.broadcast(match, p.trigger, p.triggerFields);
                }
            }, p.delay * 1000L / 30 + 200, TimeUnit.MILLISECONDS);
        }
        pending = p;
        return p;
    }

    /** The hit report of the pending shot: b count, then s x and s y of each hit (-1 for a miss). */
    synchronized void hits(DataInputStream in) throws IOException {
        if (pending == null) return;
        int n = in.readByte();
        List<int[]> hits = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            int x = in.readShort(), y = in.readShort();
            if (x != -1 || y != -1) hits.add(new int[] {x, y});
        }
        int[] before = new int[match.units.size()];
        for (int i = 0; i < before.length; i++)
            before[i] = match.units.get(i).hp;
        for (int[] h : hits) {
            for (MatchService.Unit u : match.units) {
                double d = Math.hypot(u.x - h[0], u.y - 18 - h[1]);
                if (!u.dead && d < REACH) {
                    u.hp = Math.max(0, u.hp - (int) Math.max(1, Math.round(80.0 / (hits.size() + 1) * (1 - d / REACH))));
                }
            }
        }
        settle();
        StringBuilder notice = new StringBuilder();
        for (int i = 0; i < before.length; i++) {
            MatchService.Unit u = match.units.get(i);
            if (u.hp == before[i]) continue;
            if (u.hp <= 0) u.dead = true;
            for (Session s : match.humans) {
                s.send(MessageReader.UNIT_HEALTH, (byte) u.index, (short) u.hp, (short) u.maxHp, (byte) 8);
                // stars over the hit unit: an animated tile whose frames the client asks for
                s.send(MessageReader.EFFECT_TILE, "sao1", (short) u.x, (short) (u.y - 50), (byte) 3, (byte) 0, (byte) 3);
            }
            notice.append(notice.length() > 0 ? ", " : "").append(u.name).append(" -").append(before[i] - u.hp);
        }
        if (notice.length() > 0) {
            for (Session s : match.humans)
                s.send(MessageReader.NOTICE_TEXT, notice.toString());
        }
    }

    /** Digs the craters of the last shot and lets the units fall onto what ground is left. */
    void settle() {
        if (pending != null) {
            for (int[] c : pending.craters)
                dig(c[0], c[1], c[2]);
            pending = null;
        }
        for (MatchService.Unit u : match.units) {
            if (u.dead) continue;
            u.y = groundBelow(u.x, u.y);
            if (u.y > height + 50) {
                // fell off the map
                u.hp = 0;
                u.dead = true;
                for (Session s : match.humans)
                    s.send(MessageReader.UNIT_HEALTH, (byte) u.index, (short) 0, (short) u.maxHp, (byte) 0);
            }
        }
    }

    /** The bullets of one salvo of a kind (a burst's or a fan's count, as createBullet counts them). */
    static int count(byte kind, byte teamAlly) {
        switch (kind) {
            case 1: return teamAlly == 0 ? 2 : 6;
            case 2: return teamAlly == 0 ? 3 : 7;
            case 6: case 10: case 56: return 3;
            case 9: return 4;
            case 11: case 33: case 47: return 5;
            case 44: return 15;
            case 43: return 10;
            default: return 1;
        }
    }

    /** The kind a shot is fired as (see compute). */
    static byte kind(byte kind) {
        switch (kind) {
            case 3: return 4;
            case 15: return 14;
            case 12: return 16;
            case 18: return 17;
            case 20: return 19;
            case 24: return 23;
            case 27: return 26;
            case 29: return 28;
            case 0: case 1: case 2: case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 11: case 13: case 14:
            case 16: case 17: case 19: case 21: case 22: case 23: case 25: case 26: case 28: case 30: case 31: case 32:
            case 33: case 34: case 35: case 36: case 37: case 40: case 41: case 42: case 43: case 44: case 45: case 47:
            case 48: case 49: case 50: case 51: case 52: case 54: case 55: case 56: case 57:
                return kind;
            default: return 0;
        }
    }

    /** A thrown bullet of a kind, at speed v (pixels a tick) and angle a (degrees). */
    Flight fly(ShotPath ground, int x, int y, double v, double a, MatchService.Unit shooter, byte kind, List<int[]> craters) {
        double r = Math.toRadians(a);
        return ground.throwFrom(x, y, v * Math.cos(r), -v * Math.sin(r), match.wind, shooter, kind, craters);
    }

    /** A bullet let fall from (x, y) with a speed along. */
    Flight drop(int x, int y, double vx, double vy, List<int[]> craters) {
        return throwFrom(x, y, vx, vy, match.wind, null, (byte) 3, craters);
    }

    /**
     * The flight from (x, y) at (vx, vy), with gravity and wind. The diggers go on through the
     * ground: kind 25 digs small holes and ends when it leaves the map or rises into its top 100
     * pixels, kind 52 digs craters; either ends after a while underground.
     */
    Flight throwFrom(double x, double y, double vx, double vy, int wind, MatchService.Unit shooter, byte kind, List<int[]> craters) {
        Flight f = new Flight();
        int px = (int) Math.round(x), py = (int) Math.round(y);
        f.points.add(new int[] {px, py});
        boolean digger = kind == 25 || kind == 52;
        int under = 0;
        boolean clear = shooter == null || !inside(shooter, px, py);
        for (int tick = 1; tick < LONGEST; tick++) {
            x += vx;
            y += vy;
            vx += wind * WIND;
            vy += GRAVITY;
            int nx = (int) Math.round(x), ny = (int) Math.round(y);
            int[] stop = digger ? null : walk(px, py, nx, ny, shooter, clear);
            if (stop != null) {
                f.points.add(stop);
                f.hit = true;
                return f;
            }
            clear = clear || !inside(shooter, nx, ny);
            f.points.add(new int[] {nx, ny});
            if (kind == 25 && (nx < 0 || nx > width || ny < 100 || ny > height)) {
                f.hit = true;
                return f;
            }
            if (nx < -100 || nx > width + 100 || ny > height + 100) {
                return f;
            }
            if (digger && solid(nx, ny)) {
                craters.add(new int[] {nx, ny, kind == 25 ? 5 : CRATER});
                if (++under == (kind == 25 ? 25 : 6)) {
                    f.hit = true;
                    return f;
                }
            }
            px = nx;
            py = ny;
        }
        f.hit = true;
        return f;
    }

    /** A straight flight by (dx, dy) a tick from (x, y) until it meets something, leaves the map or rises to top. */
    Flight line(int x, int y, int dx, int dy, MatchService.Unit shooter, int top) {
        Flight f = new Flight();
        f.points.add(new int[] {x, y});
        boolean clear = shooter == null || !inside(shooter, x, y);
        for (int tick = 1; tick < LONGEST; tick++) {
            int[] stop = walk(x, y, x + dx, y + dy, shooter, clear);
            if (stop != null) {
                f.points.add(stop);
                f.hit = true;
                return f;
            }
            x += dx;
            y += dy;
            clear = clear || !inside(shooter, x, y);
            f.points.add(new int[] {x, y});
            if (y <= top || x < -100 || x > width + 100 || y > height + 100) {
                return f;
            }
        }
        return f;
    }

    /** The first pixel from (x0, y0) (left out) to (x1, y1) that is ground or a unit, or null. */
    int[] walk(int x0, int y0, int x1, int y1, MatchService.Unit shooter, boolean clear) {
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int i = 1; i <= steps; i++) {
            int x = x0 + (int) Math.round((x1 - x0) * (double) i / steps);
            int y = y0 + (int) Math.round((y1 - y0) * (double) i / steps);
            if (solid(x, y)) return new int[] {x, y};
            for (MatchService.Unit u : match.units) {
                if (!u.dead && inside(u, x, y) && (u != shooter || clear)) return new int[] {x, y};
            }
            clear = clear || !inside(shooter, x, y);
        }
        return null;
    }

    /** Whether (x, y) is within unit u's body: 10 pixels either side, 36 up from its feet. */
    static boolean inside(MatchService.Unit u, int x, int y) {
        return u != null && Math.abs(x - u.x) <= 10 && y <= u.y && y >= u.y - 36;
    }

    /** A copy of this ground, to try out what a shot would dig. */
    ShotPath copy() {
        return new ShotPath(this);
    }

    ShotPath(ShotPath from) {
        server = from.server;
        match = from.match;
        width = from.width;
        height = from.height;
        solid = from.solid.clone();
    }

    static void addPaths(List<Object> f, short[][] xs, short[][] ys) {
        f.add((byte) xs.length);
        for (int i = 0; i < xs.length; i++) {
            f.add((short) xs[i].length);
            for (int j = 0; j < xs[i].length; j++) {
                f.add(xs[i][j]);
                f.add(ys[i][j]);
            }
        }
    }

    /**
     * A frame of an animated tile the client asks for by name and number: the file
     * stubs/server/tiles/<name>_<n>.png, sent as TILE_FRAME; a frame the stand-in does not have is
     * not answered.
     */
    static void sendFrame(Session s, String name, int frame) throws IOException {
        File f = new File("stubs/server/tiles/" + name + "_" + frame + ".png");
        if (f.isFile()) s.send(MessageReader.TILE_FRAME, name + "_" + frame, Files.readAllBytes(f.toPath()));
    }
}
