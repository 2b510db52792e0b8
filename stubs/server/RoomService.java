package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.data.Constants;
import app.net.MessageReader;

/**
 * The stand-in's waiting rooms (boards): who sits where, the host, the bet, the match size, the
 * ready flags and the chat. The boards come from the data file's "board" rows, the stand-in's own
 * players from its "roomplayer" rows (they wear their character's own look); when a client's
 * player sits at a board, a few of the stand-in's players come and sit with it (one every
 * joinDelay ms). They ready up when a client's player readies, or when the host calls the start
 * while they are not ready; a host of the stand-in's starts the match once everyone is ready,
 * and they answer chat lines. A match starts through server.match.startMatch.
 *
 * Requests: 8 join a board (b mode, b number, utf password), -28 a room by kind (b 0 quick join:
 * an empty board, b 2 + utf "mode*1000+number"), 15 leave, 16 ready (bool), 68 item slots
 * (n bytes), 20 start, 27 bet (i), 28 match size (b players), 39 room name (utf), 40 room
 * password (utf), 41 chat (utf), 11 kick (i id), 35 map (b), 99 reset.
 */
public class RoomService {
    final StandInServer server;
    /** Milliseconds before each of the stand-in's players joins, answers a chat line or starts a match. */
    public long joinDelay = 1000;
    /** How many players a board holds at most when the stand-in fills it. */
    public int fillTo = 4;
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "rooms");
        t.setDaemon(true);
        return t;
    });

    /** One seat: a client's player (session set) or one of the stand-in's (session null). */
    public static class Player {
        public Session session;
        public int id;
        public String name;
        /** The character, and the rank (index of its level's title). */
        public byte unitClass, level;
        public short[] equip = new short[5];
        public int money;
        public boolean ready;
        /** The item slots last sent (68), item type per slot. */
        public byte[] slots = new byte[0];

        /** The money of the account for a client's player, else its own. */
        public int money() {
            return session != null ? session.account.money : money;
        }
    }

    /** One board. Seat i is on the left side when i is even, on the right when odd. */
    public static class Room {
        public byte mode, number, map;
        public String name = "", password = "";
        public int bet;
        /** The match size: the number of players (2, 4, 6 or 8). */
        public byte size;
        public final Player[] seats = new Player[8];
        /** The host's player id; -1 while the board is empty. */
        public int host = -1;
        /** The seeded settings and players, which the board goes back to when its last client leaves. */
        String[] seed;

        public int count() {
            int n = 0;
            for (Player p : seats)
                if (p != null) n++;
            return n;
        }

        public boolean locked() {
            return password.length() > 0;
        }

        public Player player(int id) {
            for (Player p : seats)
                if (p != null && p.id == id) return p;
            return null;
        }

        int seatOf(Player p) {
            for (int i = 0; i < seats.length; i++)
                if (seats[i] == p) return i;
            return -1;
        }

        /** The clients' players sitting here. */
        public List<Session> humans() {
            List<Session> l = new ArrayList<>();
            for (Player p : seats)
                if (p != null && p.session != null) l.add(p.session);
            return l;
        }
    }

    public final List<Room> rooms = new ArrayList<>();
    /** The stand-in's own players, seated or not. */
    public final List<Player> bots = new ArrayList<>();
    /** What the stand-in's players say back in the chat, in turn. */
    final List<String> replies = new ArrayList<>();
    int nextReply;

    public RoomService(StandInServer server) {
        this.server = server;
        for (String[] r : server.rows("roomplayer")) {
            Player p = new Player();
            p.id = 1000 + bots.size();
            p.name = r[0];
            p.unitClass = Byte.parseByte(r[1]);
            p.level = rank(Integer.parseInt(r[2]));
            p.money = Integer.parseInt(r[3]);
            p.equip = look(p.unitClass);
            bots.add(p);
        }
        for (String[] r : server.rows("roomchat"))
            replies.add(r[0]);
        for (String[] r : server.rows("board")) {
            Room room = new Room();
            room.seed = r;
            room.mode = Byte.parseByte(r[0]);
            room.number = Byte.parseByte(r[1]);
            reset(room);
            rooms.add(room);
        }
        server.on(8, this::joinBoard);
        // quick play (14) is the practice match (MatchService.startPractice)
        server.on(-28, this::roomByKind);
        server.on(15, (s, in) -> leave(s));
        server.on(16, this::ready);
        server.on(68, this::itemSlots);
        server.on(20, (s, in) -> start(s));
        server.on(27, this::bet);
        server.on(28, this::matchSize);
        server.on(39, (s, in) -> {
            Room r = hostRoom(s);
            if (r != null) r.name = in.readUTF();
        });
        server.on(40, (s, in) -> {
            Room r = hostRoom(s);
            if (r != null) r.password = in.readUTF();
        });
        server.on(41, this::chat);
        server.on(11, this::kick);
        server.on(35, this::map);
        server.on(99, (s, in) -> resetBoard(s));
    }

    /** The boards of a play mode, by number. */
    public List<Room> boards(byte mode) {
        List<Room> l = new ArrayList<>();
        for (Room r : rooms)
            if (r.mode == mode) l.add(r);
        return l;
    }

    /** The board the session's player sits at, or null. */
    public Room roomOf(Session s) {
        for (Room r : rooms)
            for (Player p : r.seats)
                if (p != null && p.session == s) return r;
        return null;
    }

    /** The consumable items (types 2..15) the account owns: the stacks of its bag (EquipService) whose item id is the type. */
    byte[] itemCounts(Account a) {
        byte[] counts = new byte[16];
        for (EquipService.Piece p : server.equip.gear(a).bag) {
            if (p.icon && p.catalog >= 2 && p.catalog < 16) counts[p.catalog] = (byte) Math.min(127, p.count);
        }
        return counts;
    }

    /** Back to the seeded settings and players: name, bet, size, password, map, players (comma-separated names). */
    void reset(Room room) {
        String[] r = room.seed;
        room.name = r[2];
        room.bet = Integer.parseInt(r[3]);
        room.size = Byte.parseByte(r[4]);
        room.password = r[5];
        room.map = Byte.parseByte(r[6]);
        for (int i = 0; i < room.seats.length; i++)
            room.seats[i] = null;
        room.host = -1;
        if (r.length > 7) {
            for (String name : r[7].split(",")) {
                Player p = bot(name);
                if (p != null && free(p)) {
                    p.ready = false;
                    room.seats[freeSeat(room)] = p;
                    if (room.host == -1) room.host = p.id;
                }
            }
        }
    }

    /** A character's own look: the part codes of its "character" row (the last field), else none. */
    short[] look(int unitClass) {
        short[] codes = new short[5];
        for (String[] r : server.rows("character")) {
            if (Integer.parseInt(r[0]) == unitClass) {
                String[] c = r[r.length - 1].split(",");
                for (int k = 0; k < 5; k++)
                    codes[k] = Short.parseShort(c[k]);
            }
        }
        return codes;
    }

    /** The rank of a level: the index of the first "levelName" row (highest first) whose lowest level it reaches. */
    byte rank(int level) {
        List<String[]> names = server.rows("levelName");
        for (int i = 0; i < names.size(); i++)
            if (level >= Integer.parseInt(names.get(i)[1])) return (byte) i;
        return 0;
    }

    Player bot(String name) {
        for (Player p : bots)
            if (p.name.equals(name)) return p;
        return null;
    }

    boolean free(Player bot) {
        for (Room r : rooms)
            for (Player p : r.seats)
                if (p == bot) return false;
        return true;
    }

    /** The first empty seat within the match size, or -1. */
    int freeSeat(Room room) {
        for (int i = 0; i < room.size; i++)
            if (room.seats[i] == null) return i;
        return -1;
    }

    /** Drops the seats of clients that went away or logged in again; an emptied board goes back to its seed. */
    void prune() {
        for (Room r : rooms) {
            for (Player p : r.seats) {
                if (p != null && p.session != null && (!server.sessions.contains(p.session) || p.session.account == null
                        || p.session.account.id != p.id)) remove(r, p, "");
            }
        }
    }

    /** The room whose host is the session's player, or null (an error is sent). */
    Room hostRoom(Session s) {
        prune();
        Room r = roomOf(s);
        if (r == null || s.account == null || r.host != s.account.id) {
            s.send(MessageReader.ERROR_MESSAGE, "Chỉ chủ phòng mới làm được việc này.");
            return null;
        }
        return r;
    }

    void broadcast(Room r, Session except, byte type, Object... fields) {
        for (Session s : r.humans())
            if (s != except) s.send(type, fields);
    }

    /** A player as the client reads it: b seat, i id, utf name, b class, b rank, 5×s equipment. */
    Object[] fields(Room r, Player p) {
        return new Object[] {(byte) r.seatOf(p), p.id, p.name, p.unitClass, p.level, p.equip[0], p.equip[1], p.equip[2],
                p.equip[3], p.equip[4]};
    }

    // --- joining ---

    /** b mode, b number, utf password. */
    void joinBoard(Session s, DataInputStream in) throws IOException {
        byte mode = in.readByte(), number = in.readByte();
        String password = in.readUTF();
        prune();
        for (Room r : rooms) {
            if (r.mode == mode && r.number == number) {
                if (r.locked() && !r.password.equals(password) && r != roomOf(s)) {
                    s.send(MessageReader.ERROR_MESSAGE, "Sai mật khẩu bàn.");
                } else {
                    join(s, r);
                }
                return;
            }
        }
        s.send(MessageReader.ERROR_MESSAGE, "Không có bàn này.");
    }

    /** b kind: 0 an empty board; 2 the board "mode*1000+number" (utf). */
    void roomByKind(Session s, DataInputStream in) throws IOException {
        byte kind = in.readByte();
        prune();
        if (kind == 2) {
            String code = in.readUTF();
            int n;
            try {
                n = Integer.parseInt(code.trim());
            } catch (NumberFormatException e) {
                n = -1;
            }
            for (Room r : rooms) {
                if (r.mode * 1000 + r.number == n) {
                    if (r.locked()) s.send(MessageReader.ERROR_MESSAGE, "Bàn " + n + " có mật khẩu, hãy vào từ danh sách bàn.");
                    else join(s, r);
                    return;
                }
            }
            s.send(MessageReader.ERROR_MESSAGE, "Không có bàn số " + code + ".");
            return;
        }
        for (Room r : rooms) {
            if (r.count() == 0 && !r.locked()) {
                join(s, r);
                return;
            }
        }
        s.send(MessageReader.ERROR_MESSAGE, "Không còn bàn trống nào.");
    }

    /** Seats the player (leaving any other board), answers the room, tells the others, calls in the stand-in's players. */
    void join(Session s, Room r) {
        Account a = s.account;
        Room old = roomOf(s);
        if (old == r) {
            sendRoom(s, r);
            return;
        }
        if (freeSeat(r) < 0) {
            s.send(MessageReader.ERROR_MESSAGE, "Bàn đã đủ người.");
            return;
        }
        if (a.money < r.bet) {
            s.send(MessageReader.ERROR_MESSAGE, "Bạn không đủ tiền cược " + r.bet + " xu.");
            return;
        }
        if (old != null) remove(old, old.player(a.id), "");
        Player p = new Player();
        p.session = s;
        p.id = a.id;
        p.name = a.name;
        // The character the account plays, what it wears and its level (the equipment's).
        EquipService.Gear gear = server.equip.gear(a);
        p.unitClass = (byte) gear.chosen;
        p.equip = gear.worn[gear.chosen].clone();
        p.level = rank(gear.level);
        r.seats[freeSeat(r)] = p;
        if (r.host == -1) r.host = p.id;
        sendRoom(s, r);
        broadcast(r, s, MessageReader.PLAYER_JOINED, fields(r, p));
        callPlayers(r);
    }

    /** The item counts, a boss room's bosses, the room (b mode, b number, utf name, i host, i bet, b map, b n, n players), the ready flags. */
    void sendRoom(Session s, Room r) {
        byte[] counts = itemCounts(s.account);
        List<Object> items = new ArrayList<>();
        items.add((byte) 14);
        for (int t = 2; t < 16; t++) {
            items.add((byte) t);
            items.add(counts[t]);
        }
        s.send(MessageReader.ROOM_ITEMS, items.toArray());
        if (r.mode == 5) {
            s.send(MessageReader.BOSS_STAGES, bossStages());
        }
        List<Object> f = new ArrayList<>(List.of(r.mode, r.number, r.name, r.host, r.bet, r.map, (byte) r.count()));
        for (Player p : r.seats)
            if (p != null) f.addAll(List.of(fields(r, p)));
        s.send(MessageReader.ROOM_JOINED, f.toArray());
        for (Player p : r.seats)
            if (p != null && p.ready) s.send(MessageReader.PLAYER_READY, p.id, true);
    }

    /** Per boss map, the last map last, the character a boss room draws as its boss (the "bossStage" rows). */
    byte[] bossStages() {
        int first = Constants.mapCount - Constants.bossMapCount;
        byte[] stages = new byte[Constants.bossMapCount];
        for (String[] b : server.rows("bossStage")) {
            stages[Integer.parseInt(b[0]) - first] = Byte.parseByte(b[1]);
        }
        return stages;
    }

    /** One free player of the stand-in's sits down after joinDelay, then the next, until the board holds fillTo. */
    void callPlayers(Room r) {
        timer.schedule(() -> {
            synchronized (server) {
                if (r.humans().isEmpty() || r.count() >= Math.min(fillTo, r.size) || freeSeat(r) < 0) return;
                for (Player b : bots) {
                    if (free(b) && b.money >= r.bet) {
                        b.ready = false;
                        r.seats[freeSeat(r)] = b;
                        broadcast(r, null, MessageReader.PLAYER_JOINED, fields(r, b));
                        callPlayers(r);
                        return;
                    }
                }
            }
        }, joinDelay, TimeUnit.MILLISECONDS);
    }

    // --- leaving ---

    void leave(Session s) {
        // a player who leaves the battle leaves its match (a practice match has no board)
        server.match.left(s);
        Room r = roomOf(s);
        if (r != null) remove(r, r.player(s.account.id), "");
    }

    /** Frees the player's seat and tells the others (and a kicked client) with message; hands on the host. */
    void remove(Room r, Player p, String message) {
        r.seats[r.seatOf(p)] = null;
        p.ready = false;
        if (r.humans().isEmpty()) {
            reset(r);
            return;
        }
        broadcast(r, null, MessageReader.PLAYER_LEFT, p.id, message);
        if (r.host == p.id) {
            r.host = -1;
            // A client's player takes over first, else one of the stand-in's.
            for (Player q : r.seats)
                if (q != null && q.session != null && r.host == -1) r.host = q.id;
            for (Player q : r.seats)
                if (q != null && r.host == -1) r.host = q.id;
            r.player(r.host).ready = false;
            broadcast(r, null, MessageReader.HOST_CHANGED, r.host);
        }
    }

    /** i id: the host sends out a player who is not ready. */
    void kick(Session s, DataInputStream in) throws IOException {
        int id = in.readInt();
        Room r = hostRoom(s);
        if (r == null) return;
        Player p = r.player(id);
        if (p == null || id == r.host) {
            s.send(MessageReader.ERROR_MESSAGE, "Người chơi này không ở trong bàn.");
        } else if (p.ready) {
            s.send(MessageReader.ERROR_MESSAGE, "Không thể đuổi người chơi đã sẵn sàng.");
        } else {
            if (p.session != null) p.session.send(MessageReader.PLAYER_LEFT, p.id, "Bạn đã bị chủ phòng mời ra khỏi bàn.");
            remove(r, p, "");
        }
    }

    // --- getting ready and starting ---

    /** bool ready: a player who is not the host readies (money checked against the bet) or unreadies. */
    void ready(Session s, DataInputStream in) throws IOException {
        boolean ready = in.readBoolean();
        prune();
        Room r = roomOf(s);
        if (r == null) return;
        Player p = r.player(s.account.id);
        if (p.id == r.host) {
            s.send(MessageReader.ERROR_MESSAGE, "Chủ phòng không cần sẵn sàng.");
            return;
        }
        if (ready && p.money() < r.bet) {
            s.send(MessageReader.ERROR_MESSAGE, "Bạn không đủ tiền cược " + r.bet + " xu.");
            return;
        }
        setReady(r, p, ready);
        if (ready) {
            // The stand-in's players follow.
            for (Player q : r.seats)
                if (q != null && q.session == null && q.id != r.host && !q.ready) setReady(r, q, true);
            if (r.player(r.host).session == null && allReady(r)) {
                timer.schedule(() -> {
                    synchronized (server) {
                        if (r.player(r.host) != null && r.player(r.host).session == null && allReady(r) && r.count() > 1) startMatch(r);
                    }
                }, joinDelay, TimeUnit.MILLISECONDS);
            }
        }
    }

    void setReady(Room r, Player p, boolean ready) {
        p.ready = ready;
        broadcast(r, null, MessageReader.PLAYER_READY, p.id, ready);
    }

    boolean allReady(Room r) {
        for (Player p : r.seats)
            if (p != null && p.id != r.host && !p.ready) return false;
        return true;
    }

    /** n bytes: the item type in each item slot. */
    void itemSlots(Session s, DataInputStream in) throws IOException {
        Room r = roomOf(s);
        if (r == null) return;
        byte[] slots = new byte[in.available()];
        in.readFully(slots);
        r.player(s.account.id).slots = slots;
    }

    /** The host starts: the host's money covers the bet, a second player sits, everyone else is ready. */
    void start(Session s) {
        Room r = hostRoom(s);
        if (r == null) return;
        if (s.account.money < r.bet) {
            s.send(MessageReader.ERROR_MESSAGE, "Bạn không đủ tiền cược " + r.bet + " xu.");
        } else if (r.count() < 2) {
            s.send(MessageReader.ERROR_MESSAGE, "Cần ít nhất hai người chơi.");
        } else if (!allReady(r)) {
            List<String> late = new ArrayList<>();
            for (Player p : r.seats)
                if (p != null && p.id != r.host && !p.ready) late.add(p.name);
            s.send(MessageReader.ERROR_MESSAGE, "Chưa sẵn sàng: " + String.join(", ", late) + ".");
            // The stand-in's players answer the call.
            for (Player p : r.seats)
                if (p != null && p.session == null && p.id != r.host && !p.ready) setReady(r, p, true);
        } else {
            startMatch(r);
        }
    }

    /** Hands the room's players to the match flow; the ready flags are spent. */
    void startMatch(Room r) {
        List<String> botNames = new ArrayList<>();
        for (Player p : r.seats)
            if (p != null && p.session == null) botNames.add(p.name);
        List<Session> humans = r.humans();
        for (Player p : r.seats)
            if (p != null) p.ready = false;
        server.match.startMatch(humans, botNames, r.map, r.bet);
    }

    // --- the host's settings ---

    /** i bet: 0 up to the host's money; everyone's ready is cleared, and the stand-in's players who cannot pay leave. */
    void bet(Session s, DataInputStream in) throws IOException {
        int bet = in.readInt();
        Room r = hostRoom(s);
        if (r == null) return;
        if (bet < 0 || bet > s.account.money) {
            s.send(MessageReader.ERROR_MESSAGE, "Tiền cược phải từ 0 đến " + s.account.money + " xu.");
            return;
        }
        r.bet = bet;
        for (Player p : r.seats)
            if (p != null) p.ready = false;
        broadcast(r, null, MessageReader.BET_CHANGED, bet);
        for (Player p : r.seats)
            if (p != null && p.session == null && p.money < bet) remove(r, p, "");
    }

    /** b players (2, 4, 6, 8): players sitting past the new size move to the free seats within it. */
    void matchSize(Session s, DataInputStream in) throws IOException {
        byte size = in.readByte();
        Room r = hostRoom(s);
        if (r == null) return;
        if (size < 2 || size > 8 || size % 2 != 0) {
            s.send(MessageReader.ERROR_MESSAGE, "Số người chơi không hợp lệ.");
            return;
        }
        if (r.count() > size) {
            s.send(MessageReader.ERROR_MESSAGE, "Bàn đang có " + r.count() + " người chơi.");
            return;
        }
        r.size = size;
        for (int i = size; i < r.seats.length; i++) {
            Player p = r.seats[i];
            if (p != null) {
                int to = freeSeat(r);
                r.seats[to] = p;
                r.seats[i] = null;
                broadcast(r, null, MessageReader.SEAT_CHANGED, p.id, (byte) to);
            }
        }
        broadcast(r, null, MessageReader.NOTIFICATION, "Trận đấu " + size / 2 + " vs " + size / 2 + ".");
    }

    /** b map: the host picks the map; everyone's ready is cleared. */
    void map(Session s, DataInputStream in) throws IOException {
        byte map = in.readByte();
        Room r = hostRoom(s);
        if (r == null) return;
        r.map = map;
        for (Player p : r.seats)
            if (p != null) p.ready = false;
        broadcast(r, null, MessageReader.MAP_CHANGED, map);
    }

    /**
     * "Đặt lại", from the host or a player not ready: the board's own bet and map again, and no one
     * ready. A host who is a client's player is asked instead; the stand-in's hosts agree.
     */
    void resetBoard(Session s) {
        Room r = roomOf(s);
        if (r == null) {
            return;
        }
        Session host = r.player(r.host).session;
        if (host != null && host != s) {
            host.send(MessageReader.NOTIFICATION, s.account.name + " muốn đặt lại bàn.");
            return;
        }
        r.bet = Integer.parseInt(r.seed[3]);
        r.map = Byte.parseByte(r.seed[6]);
        for (Player p : r.seats) {
            if (p != null) {
                p.ready = false;
            }
        }
        broadcast(r, null, MessageReader.BET_CHANGED, r.bet);
        broadcast(r, null, MessageReader.MAP_CHANGED, r.map);
    }

    // --- chat ---

    /** utf text: to the others at the board; one of the stand-in's players answers after joinDelay. */
    void chat(Session s, DataInputStream in) throws IOException {
        String text = in.readUTF();
        Room r = roomOf(s);
        if (r == null) return;
        broadcast(r, s, MessageReader.CHAT, text, s.account.id);
        if (replies.isEmpty()) return;
        timer.schedule(() -> {
            synchronized (server) {
                for (Player p : r.seats) {
                    if (p != null && p.session == null) {
                        String reply = replies.get(nextReply++ % replies.size()).replace("@name", s.account.name);
                        broadcast(r, null, MessageReader.CHAT, reply, p.id);
                        return;
                    }
                }
            }
        }, joinDelay, TimeUnit.MILLISECONDS);
    }
}
