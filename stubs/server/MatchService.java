package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.net.MessageReader;

/**
 * The stand-in's match flow: a match starts from a room's players (startMatch, called by the room
 * service) or as quick play's practice match; the stand-in names the active unit each turn, takes
 * the players' shots, plays the other side's units (walks them and fires at the nearest enemy),
 * drops boxes in, puts the boss side on the boss maps and ends the match. The path of a shot is
 * computed by computeShot (the bullet part, ShotPath: angle, power, wind and the bullet kinds).
 *
 * Requests: 14 quick play (the practice match), 22 a shot (b bullet, s x, s y, s angle, b power,
 * [b force], b shots), 21 the turn's time ran out, 62 where the player's unit stands, 63 the items
 * used in the turn, 49 the client has played the shot out. It sends MessageReader's battle types
 * MATCH_START, PRACTICE_START, TURN, UNIT_MOVE, UNIT_EVENT, ADD_UNIT, BOSS_INFO, MATCH_END, and
 * UNIT_HEALTH for the units' health.
 */
public class MatchService {
    final StandInServer server;

    /** One running match: its humans, its units and whose turn it is. */
    public static class Match {
        public final List<Session> humans = new ArrayList<>();
        public final List<Unit> units = new ArrayList<>();
        public int mapId, bet;
        /** Index in units of the active unit. */
        public int active;
        /** The wind, signed (the client shows it as GameScreen.wind). */
        public int wind;
        public boolean over;
        /** The board it was started from (null for a practice match). */
        public RoomService.Room room;
        /** The turns taken. */
        public int turns;
        /** A shot is in flight; the players whose clients have not yet played it out. */
        public boolean shooting;
        final List<Session> unsettled = new ArrayList<>();
        /** The shot in flight or last fired. */
        public Shot lastShot;
        /** Counts the turns, so a late timer of an old turn does nothing. */
        int turnSerial;
        /** When the turn, or the shot in it, began (ms). */
        long since;

        /** The units of a team that are still standing (players and bosses; boxes and levers have no team). */
        public int alive(int team) {
            int n = 0;
            for (Unit u : units)
                if (u.team == team && !u.dead) n++;
            return n;
        }
    }

    /** One unit of a match: a human's (session set) or the stand-in's (session null). */
    public static class Unit {
        public Session session;
        public String name;
        public int index, team, x, y, hp = 100, maxHp = 100;
        public byte unitClass;
        public boolean dead;
        /** The player's id (account or stand-in player), or the object's id. */
        public int id;
        /** The client's unit type: the slot for players, 11.. for the map objects (BoxUnit). */
        public byte type;
        /** It takes turns (players and bosses); boxes and levers do not. */
        public boolean acts = true;
        /** A lever: the index of the door it opens. */
        public int door = -1;
        /** The player has left the match (request 15). */
        public boolean left;
    }

    /**
     * One computed shot as the client's bullet manager takes it (TextureLoader.prepareShot):
     * the bullet kind, the salvo count, one path per bullet (pixels, one point per tick) and the
     * extra paths of the special shots.
     */
    public static class Shot {
        public byte kind, salvos = 1, bulletKind0;
        public short[][] pathsX, pathsY, extraX, extraY;
        /** Where each bullet ends: the explosion points. */
        public List<int[]> impacts = new ArrayList<>();
    }

    public final List<Match> matches = new ArrayList<>();
    /** The client's unit slots: 8 players, then the map objects. */
    static final int SLOTS = 40;
    /** Seconds of a turn, and how long the stand-in's units think before they walk and before they fire. */
    public int turnSeconds = 20;
    public long botDelay = 1200;
    /** A box falls in every this many turns. */
    public int boxEvery = 4;
    final Random random = new Random();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "match");
        t.setDaemon(true);
        return t;
    });

    public MatchService(StandInServer server) {
        this.server = server;
        server.on(22, this::shot);
        server.on(21, (s, in) -> timeout(s));
        server.on(62, this::place);
        // the items used in the turn: the battle screen sends its list empty, as no battle item is used
        server.on(63, (s, in) -> { });
        server.on(49, (s, in) -> settled(s));
        server.on(14, (s, in) -> startPractice(s));
    }

    /** The running match a client's player is in (and has not left), or null. */
    public Match matchOf(Session s) {
        for (Match m : matches)
            if (!m.over && m.humans.contains(s) && !unitOf(m, s).left) return m;
        return null;
    }

    Unit unitOf(Match m, Session s) {
        for (Unit u : m.units)
            if (u.session == s) return u;
        return null;
    }

    /**
     * Starts a match from a room's players: each human gets a unit, each bot name a stand-in
     * unit; the map and the bet come from the room. The units take the seats the players have at
     * the humans' board (the client's waiting room lists them by seat); without a board they sit
     * in the order given, humans first.
     */
    public void startMatch(List<Session> humans, List<String> botNames, int mapId, int bet) {
        for (Session h : humans) {
            if (matchOf(h) != null) return;
        }
        RoomService.Room room = server.rooms == null || humans.isEmpty() ? null : server.rooms.roomOf(humans.get(0));
        Match m = new Match();
        m.mapId = mapId;
        m.bet = bet;
        m.room = room;
        m.humans.addAll(humans);
        List<Object> seats = new ArrayList<>();
        if (room != null) {
            for (RoomService.Player p : room.seats)
                seats.add(p);
        } else {
            seats.addAll(humans);
            seats.addAll(botNames);
        }
        boolean boss = mapId >= app.data.Constants.mapCount - app.data.Constants.bossMapCount;
        for (int i = 0; i < 8; i++) {
            Object seat = i < seats.size() ? seats.get(i) : null;
            if (seat == null) continue;
            Unit u = new Unit();
            u.index = i;
            u.type = (byte) i;
            // the even seats stand on the left, the odd on the right; against a boss everyone is on one side
            u.team = boss ? 0 : i % 2;
            if (seat instanceof RoomService.Player) {
                RoomService.Player p = (RoomService.Player) seat;
                u.session = p.session;
                u.id = p.id;
                u.name = p.name;
                u.unitClass = p.unitClass;
            } else if (seat instanceof Session) {
                u.session = (Session) seat;
                u.id = u.session.account.id;
                u.name = u.session.account.name;
            } else {
                u.id = 1000 + i;
                u.name = (String) seat;
            }
            m.units.add(u);
        }
        matches.add(m);
        place(m);
        for (Session s : m.humans) {
            Unit own = unitOf(m, s);
            List<Object> f = new ArrayList<>(List.of((byte) mapId, (byte) own.team, (byte) SLOTS, (byte) 8, (byte) -1));
            addUnits(f, m, 8);
            s.send(MessageReader.MATCH_START, f.toArray());
        }
        begin(m, boss);
    }

    /**
     * The practice match, the answer to quick play (request 14, which the main menu sends with the
     * battle flagged as begun): the client's player against one stand-in unit ("Enemy") on a map of
     * the ordinary ones. The client's main menu builds the two players itself
     * (MenuScreen2.startGame), in slots 0 and 1.
     */
    public void startPractice(Session s) {
        if (matchOf(s) != null) return;
        Match m = new Match();
        m.mapId = random.nextInt(app.data.Constants.mapCount - app.data.Constants.bossMapCount);
        m.humans.add(s);
        String[] names = {s.account.name, "Enemy"};
        for (int i = 0; i < 2; i++) {
            Unit u = new Unit();
            u.index = i;
            u.type = 1;
            u.team = i;
            u.name = names[i];
            u.session = i == 0 ? s : null;
            u.id = i == 0 ? s.account.id : 1000;
            m.units.add(u);
        }
        matches.add(m);
        place(m);
        List<Object> f = new ArrayList<>(List.of((byte) m.mapId, (byte) 0));
        // the slots past the two players take the boxes that fall in
        addUnits(f, m, SLOTS);
        for (int i = 0; i < 5; i++)
            f.add((short) 0);
        s.send(MessageReader.PRACTICE_START, f.toArray());
        begin(m, false);
    }

    /** Stands each unit on the ground: the left side from the left edge, the right side from the right edge. */
    void place(Match m) {
        ShotPath ground = ShotPath.of(server, m);
        for (Unit u : m.units) {
            int rank = u.index / 2;
            u.x = u.index % 2 == 0 ? 120 + rank * 90 : ground.width - 120 - rank * 90;
            u.y = ground.groundBelow(u.x, 0);
        }
    }

    /** b n, then the first n slots' x, y and size (-1 for an empty slot). */
    static void addUnits(List<Object> f, Match m, int n) {
        f.add((byte) n);
        for (int i = 0; i < n; i++) {
            Unit u = null;
            for (Unit v : m.units)
                if (v.index == i) u = v;
            f.add((short) (u == null ? -1 : u.x));
            f.add((short) (u == null ? -1 : u.y));
            f.add((short) (u == null ? -1 : 30));
        }
    }

    /** The units' health, the boss side's units on a boss map, the map's effects, then the first turn. */
    void begin(Match m, boolean boss) {
        for (Unit u : m.units)
            health(m, u, 0);
        if (boss) addBosses(m);
        ShotPath.of(server, m).matchStarted();
        m.active = -1;
        nextTurn(m);
    }

    void health(Match m, Unit u, int shake) {
        broadcast(m, MessageReader.UNIT_HEALTH, (byte) u.index, (short) u.hp, (short) u.maxHp, (byte) shake);
    }

    /** To the match's players who have not left it. */
    void broadcast(Match m, byte type, Object... fields) {
        for (Unit u : m.units)
            if (u.session != null && !gone(m, u)) u.session.send(type, fields);
    }

    /** A map object in the next free unit slot (from 8 up): a BoxUnit of that type at x on the ground; null when the slots are full. */
    Unit addObject(Match m, byte type, int x, int yAbove, int team, int hp, int level) {
        ShotPath ground = ShotPath.of(server, m);
        Unit u = new Unit();
        u.index = 8;
        for (Unit v : m.units)
            u.index = Math.max(u.index, v.index + 1);
        if (u.index >= SLOTS) return null;
        u.type = type;
        u.id = 2000 + u.index;
        u.team = team;
        u.x = x;
        u.y = ground.groundBelow(x, 0) - yAbove;
        u.hp = u.maxHp = hp;
        u.acts = false;
        u.name = "";
        m.units.add(u);
        broadcast(m, MessageReader.ADD_UNIT, (byte) u.index, u.id, type, (short) u.x, (short) u.y, (byte) (x < ground.width / 2 ? 2 : 0),
                (byte) team, level);
        health(m, u, 0);
        return u;
    }

    /**
     * The boss side (team 1) of a boss map: the clockwork boss (type 17) with its parts on the first,
     * a sprite boss (type 30) on the second, the mobs (13 trap, 15 bubble, 16 spinner) on the third;
     * a lever (25) and the door (22) it turns on each.
     */
    void addBosses(Match m) {
        ShotPath ground = ShotPath.of(server, m);
        int x = ground.width - 200;
        int which = m.mapId - (app.data.Constants.mapCount - app.data.Constants.bossMapCount);
        List<Unit> side = new ArrayList<>();
        if (which == 0) {
            Unit body = addObject(m, (byte) 17, x, 0, 1, 300, 1);
            body.name = "Trùm";
            side.add(body);
            for (byte part = 18; part <= 21; part++)
                addObject(m, part, x, 0, -1, 1, 1).dead = true;
        } else if (which == 1) {
            sendBoss(m, (byte) 30, "rong");
            Unit boss = addObject(m, (byte) 30, x, 0, 1, 300, 1);
            boss.name = "Rồng";
            side.add(boss);
        } else {
            byte[] mobs = {13, 15, 16};
            for (int i = 0; i < mobs.length; i++) {
                Unit mob = addObject(m, mobs[i], x - i * 120, mobs[i] == 13 ? 0 : 40, 1, 120, 1);
                mob.name = "Quái " + (i + 1);
                side.add(mob);
            }
        }
        for (Unit u : side)
            u.acts = true;
        Unit door = addObject(m, (byte) 22, ground.width / 2, 30, -1, 1, 1);
        Unit lever = addObject(m, (byte) 25, ground.width / 2 - 150, 0, -1, 1, 1);
        lever.door = door.index;
        door.dead = lever.dead = true;
    }

    /** The frames of a sprite boss: ten frames, two per part (the client asks for each by name and number). */
    void sendBoss(Match m, byte type, String name) {
        List<Object> f = new ArrayList<>(List.of(type, name));
        for (int part = 0; part < 5; part++) {
            f.add((byte) 1);
            f.add((short) (part * 2));
            f.add((short) (part * 2 + 1));
        }
        f.addAll(List.of((short) 60, (short) 60, (byte) 4, (short) 0, (short) 0));
        broadcast(m, MessageReader.BOSS_INFO, f.toArray());
    }

    /**
     * A frame of a sprite boss the client asks for (request -110, b name, i frame): a placeholder
     * 60×60 PNG sent as TILE_FRAME under the record name the client's BossSprites looks in.
     * Whether the name is a boss's.
     */
    public boolean sendBossFrame(Session s, String name, int frame) throws IOException {
        if (!name.equals("rong")) return false;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(60, 60, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0x30A040 + frame * 0x0A0010));
        g.fillOval(5 + frame % 2 * 3, 10, 50, 46 - frame % 2 * 3);
        g.setColor(java.awt.Color.WHITE);
        g.fillOval(12, 20, 8, 8);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        s.send(MessageReader.TILE_FRAME, "boss_" + name + "_" + frame, png.toByteArray());
        return true;
    }

    /** The next unit that acts and still stands after the active one takes the turn; the match ends when a side is gone. */
    void nextTurn(Match m) {
        if (m.over) return;
        if (end(m)) return;
        m.shooting = false;
        m.turns++;
        int serial = ++m.turnSerial;
        if (m.turns > 1 && m.turns % boxEvery == 0) dropBox(m);
        Unit next = null;
        for (int k = 1; k <= m.units.size() && next == null; k++) {
            int i = (m.active + k) % m.units.size();
            Unit u = m.units.get(i);
            if (u.acts && !u.dead && !gone(m, u)) {
                next = u;
                m.active = i;
            }
        }
        m.wind = random.nextInt(21) - 10;
        m.since = System.currentTimeMillis();
        broadcast(m, MessageReader.TURN, (byte) next.index, (byte) turnSeconds, (byte) m.wind);
        if (next.session == null) botTurn(m, next, serial);
        watch(m, serial);
    }

    /**
     * Each second of a turn: a player who left or let the time run out past the client's own
     * timeout loses the turn; a shot no player is left to play out, or that is not played out in
     * 30 seconds, ends it.
     */
    void watch(Match m, int serial) {
        later(m, serial, 1000, () -> {
            Unit a = m.units.get(m.active);
            long waited = System.currentTimeMillis() - m.since;
            if (m.shooting) {
                m.unsettled.removeIf(h -> gone(m, unitOf(m, h)));
                if (m.unsettled.isEmpty() || waited > 30000) {
                    pullLevers(m);
                    nextTurn(m);
                    return;
                }
            } else if (a.session != null && (gone(m, a) || waited > (turnSeconds + 15) * 1000L)) {
                nextTurn(m);
                return;
            }
            watch(m, serial);
        });
    }

    /** A box falls in at a random place (type 23), or rises from below (24) every other time. */
    void dropBox(Match m) {
        ShotPath ground = ShotPath.of(server, m);
        addObject(m, (byte) (m.turns / boxEvery % 2 == 0 ? 24 : 23), 100 + random.nextInt(ground.width - 200), 0, -1, 1, 1);
    }

    /** Runs task after a while if the match is still at the same turn. */
    void later(Match m, int serial, long millis, Runnable task) {
        timer.schedule(() -> {
            synchronized (server) {
                if (!m.over && m.turnSerial == serial) task.run();
            }
        }, millis, TimeUnit.MILLISECONDS);
    }

    /** Whether a human's player has left the match (left it, or gone from the board or the connection). */
    boolean gone(Match m, Unit u) {
        if (u == null) return true;
        if (u.session == null) return false;
        return u.left || !server.sessions.contains(u.session) || (m.room != null && m.room.player(u.id) == null);
    }

    /** The player leaves the battle (request 15, which the room service takes): its match goes on without it. */
    public void left(Session s) {
        Match m = matchOf(s);
        if (m != null) unitOf(m, s).left = true;
    }

    /**
     * The stand-in plays a unit: it walks a little toward the nearest enemy, then fires at it with
     * the angle and power whose computed path ends nearest to it.
     */
    void botTurn(Match m, Unit u, int serial) {
        Unit target = null;
        for (Unit v : m.units) {
            if (v.team != u.team && v.team >= 0 && !v.dead && (target == null || Math.abs(v.x - u.x) < Math.abs(target.x - u.x))) target = v;
        }
        if (target == null) return;
        final Unit aim = target;
        later(m, serial, botDelay, () -> {
            if (u.type == 30) {
                // the sprite boss walks to its new place by itself
                int x = Math.max(60, Math.min(ShotPath.of(server, m).width - 60, u.x + (aim.x > u.x ? 40 : -40)));
                u.x = x;
                u.y = ShotPath.of(server, m).groundBelow(x, Math.max(0, u.y - 30));
                broadcast(m, MessageReader.UNIT_EVENT, (byte) u.index, (byte) 3, u.x, u.y);
            } else if (u.type == 15) {
                // the bubble jumps and slams down where it stood
                broadcast(m, MessageReader.UNIT_EVENT, (byte) u.index, (byte) 4, 8, 0);
            } else if (u.type < 11) {
                ShotPath ground = ShotPath.of(server, m);
                int x = u.x + (aim.x > u.x ? 1 : -1) * (10 + random.nextInt(30));
                int y = ground.groundBelow(x, Math.max(0, u.y - 20));
                if (x > 10 && x < ground.width - 10 && y <= ground.height) {
                    u.x = x;
                    u.y = y;
                    broadcast(m, MessageReader.UNIT_MOVE, (byte) u.index, (short) x, (short) y);
                }
            }
            later(m, serial, botDelay * 2, () -> {
                int[] best = aimAt(m, u, aim);
                // a boss strikes as it fires
                if (u.type >= 30) broadcast(m, MessageReader.UNIT_EVENT, (byte) u.index, (byte) 4, 4, 0);
                fire(m, u, best[0], best[1], (byte) 0);
            });
        });
    }

    /** The angle (degrees from the right) and power whose path ends nearest the target. */
    int[] aimAt(Match m, Unit u, Unit target) {
        int[] best = {u.x < target.x ? 45 : 135, 60};
        double bestD = Double.MAX_VALUE;
        for (int a = 20; a <= 80; a += 5) {
            for (int power = 20; power <= 100; power += 4) {
                int angle = u.x < target.x ? a : 180 - a;
                Shot s = computeShot(m, u, angle, power, (byte) 0);
                if (s.pathsX.length == 0 || s.pathsX[0].length == 0) continue;
                int n = s.pathsX[0].length - 1;
                double d = Math.hypot(s.pathsX[0][n] - target.x, s.pathsY[0][n] - (target.y - 15));
                if (d < bestD) {
                    bestD = d;
                    best = new int[] {angle, power};
                }
            }
        }
        // the stand-in is no marksman
        best[1] = Math.max(10, Math.min(100, best[1] + random.nextInt(5) - 2));
        return best;
    }

    /** A shot of unit u: the paths go to the players, who report its hits, then that they have settled. */
    void fire(Match m, Unit u, int angle, int power, byte kind) {
        m.shooting = true;
        m.unsettled.clear();
        for (Unit h : m.units)
            if (h.session != null && !gone(m, h)) m.unsettled.add(h.session);
        m.since = System.currentTimeMillis();
        m.lastShot = fireShot(m, u, angle, power, kind);
        // no player left to play it out: the match ends
        if (m.unsettled.isEmpty()) nextTurn(m);
    }

    /** b bullet, s x, s y, s angle, b power, [b force for a missile], b shots: the active player fires from (x, y). */
    void shot(Session s, DataInputStream in) throws IOException {
        byte kind = in.readByte();
        short x = in.readShort(), y = in.readShort(), angle = in.readShort();
        byte power = in.readByte();
        Match m = matchOf(s);
        if (m == null || m.shooting) return;
        Unit u = m.units.get(m.active);
        if (u.session != s) return;
        u.x = x;
        u.y = y;
        fire(m, u, angle, power, kind);
    }

    /** s x, s y: where the player's unit stands as its turn starts. */
    void place(Session s, DataInputStream in) throws IOException {
        Match m = matchOf(s);
        Unit u = m == null ? null : unitOf(m, s);
        if (u != null) {
            u.x = in.readShort();
            u.y = in.readShort();
        }
    }

    /** The active player's time ran out: the next turn. */
    void timeout(Session s) {
        Match m = matchOf(s);
        if (m != null && !m.shooting && m.units.get(m.active).session == s) nextTurn(m);
    }

    /** A player's client has played the shot out (its hits are reported before): when all have, the next turn. */
    void settled(Session s) {
        Match m = matchOf(s);
        if (m == null || !m.shooting) return;
        m.unsettled.remove(s);
        m.unsettled.removeIf(h -> gone(m, unitOf(m, h)));
        if (m.unsettled.isEmpty()) {
            pullLevers(m);
            nextTurn(m);
        }
    }

    /** A lever the last shot blew up next to is pulled: it turns its door. */
    void pullLevers(Match m) {
        if (m.lastShot == null) return;
        for (Unit u : m.units) {
            if (u.door < 0) continue;
            for (int[] hit : m.lastShot.impacts) {
                if (Math.hypot(hit[0] - u.x, hit[1] - (u.y - 16)) < 40) {
                    broadcast(m, MessageReader.UNIT_EVENT, (byte) u.index, (byte) 5, u.door, 0);
                    break;
                }
            }
        }
    }

    /**
     * Ends the match when a side has no unit left (both gone at once: a draw) or no client's player is
     * left in it: each player is told won, lost or draw, the room's bet goes to the winners' accounts.
     */
    boolean end(Match m) {
        for (Unit u : m.units) {
            if (u.session != null && gone(m, u) && !u.dead) {
                u.dead = true;
                u.hp = 0;
                health(m, u, 0);
            }
        }
        boolean anyone = false;
        for (Unit u : m.units)
            if (u.session != null && !gone(m, u)) anyone = true;
        int left = m.alive(0), right = m.alive(1);
        if (anyone && left > 0 && right > 0) return false;
        m.over = true;
        int winner = left > 0 && right == 0 ? 0 : right > 0 && left == 0 ? 1 : -1;
        for (Unit u : m.units) {
            if (u.session == null || gone(m, u)) continue;
            byte result = (byte) (winner == -1 ? 2 : winner == u.team ? 1 : 0);
            if (m.bet > 0 && result != 2) u.session.account.money += result == 1 ? m.bet : -m.bet;
            String text = result == 2 ? "Hòa!" : result == 1 ? "Chiến thắng!" : "Thua cuộc!";
            if (m.bet > 0 && result != 2) text += (result == 1 ? " +" : " -") + m.bet + " xu";
            u.session.send(MessageReader.MATCH_END, result, text);
            u.session.send(MessageReader.BALANCE, u.session.account.money, u.session.account.credits);
        }
        matches.remove(m);
        return true;
    }

    /**
     * The path of a shot fired by unit u of match m at this angle (degrees) and power, with the
     * match's wind, for the client's bullet kind.
     */
    public Shot computeShot(Match m, Unit u, int angle, int power, byte kind) {
        return ShotPath.of(server, m).compute(u, angle, power, kind);
    }

    /**
     * Fires the shot of unit u of match m (ShotPath.fire): sends its paths to the match's players,
     * and the second part of a special shot once its first bullet has landed; the players' hit
     * report (request 64) then takes the units' health (UNIT_HEALTH). The stand-in's own units
     * fire the bullet kinds of the data row "botShots" in turn, whatever kind is given.
     */
    public Shot fireShot(Match m, Unit u, int angle, int power, byte kind) {
        return ShotPath.of(server, m).fire(u, angle, power, kind);
    }
}
