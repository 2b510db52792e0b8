package server;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import app.data.Constants;
import app.net.MessageReader;

/**
 * The stand-in's answers of the main menu and the screens it opens: the inbox (messages wait for
 * an account and come at its next login, or at once when it is online), the profile and account
 * texts, the play modes, the rooms of a mode and their boards, the settings, the password, the
 * gift codes and the lucky gift, the missions and their rewards, the formulas, and logging out.
 *
 * Its data rows (data.txt): message, mission, giftcode, luckyprize, formula, option, friend; the comments
 * there give their fields. The boards are the room service's; a room of the room list is a map
 * (app.data.Constants): its number is the map's index, and the boss mode's rooms are the boss
 * maps. A mode's board list lists its boards on the room's map.
 */
public class MenuService {
    /** An inbox message: who sent it and what. */
    static class Message {
        int from;
        String name, text;
    }

    /** A mission of one account: how far it has got and whether its reward was taken. */
    static class Mission {
        int id, goal, reward, progress;
        String title;
        boolean rewarded;
    }

    /** The menus' state of one account. */
    static class State {
        final List<Message> inbox = new ArrayList<>();
        final List<Mission> missions = new ArrayList<>();
        final int[] options;
        final Set<String> usedCodes = new HashSet<>();

        State(int options) {
            this.options = new int[options];
        }
    }

    /** An open lucky gift: boxes still to open and what the opened ones held. */
    static class Lucky {
        int boxes;
        final boolean[] opened = new boolean[12];
        final List<String> won = new ArrayList<>();
    }

    static final String[] MODES = {"", "1 VS 1", "2 VS 2", "3 VS 3", "4 VS 4", "ĐẤU TRÙM"};

    final StandInServer server;
    final Random random = new Random();
    final Map<Account, State> states = new HashMap<>();
    /** The lucky gift open on a session. */
    final Map<Session, Lucky> lucky = new HashMap<>();
    /** The play mode and room (map) a session browses: [mode, room]. */
    final Map<Session, int[]> browsing = new HashMap<>();
    /**
     * What request types 31 and 35 did before this service took them: the choice and the map of
     * the board a player sits at (the room service's), for sessions with no lucky gift open or at
     * no board.
     */
    StandInServer.Handler otherChoice, otherMap;

    public MenuService(StandInServer server) {
        this.server = server;
        for (String[] r : server.rows("message")) {
            Account to = server.account(r[0]), from = server.account(r[1]);
            Message m = new Message();
            m.from = from.id;
            m.name = from.name;
            m.text = r[2];
            state(to).inbox.add(m);
        }
        server.loginHooks.add(this::loggedIn);
        server.on(29, (s, in) -> logout(s));
        server.on(5, (s, in) -> message(s, in.readInt(), in.readUTF()));
        server.on(32, (s, in) -> profile(s, in.readInt()));
        // A player picked from a search's list: its profile, as above.
        server.on(6, (s, in) -> profile(s, in.readInt()));
        server.on(7, (s, in) -> accountInfo(s));
        server.on(13, (s, in) -> playModes(s));
        // The play list: the players online to play with, as the team service lists them to invite (78, fetch).
        server.on(12, (s, in) -> server.handlers.get((byte) 78).handle(s,
                new DataInputStream(new ByteArrayInputStream(new byte[] {1, -1, -1, -1, -1}))));
        server.on(36, (s, in) -> rooms(s, in.readByte()));
        otherMap = server.handlers.get((byte) 35);
        server.on(35, (s, in) -> {
            if (otherMap != null && server.rooms.roomOf(s) != null) {
                otherMap.handle(s, in);
                return;
            }
            browse(s)[1] = in.readByte();
            boardList(s);
        });
        server.on(37, (s, in) -> {
            browse(s)[0] = in.readByte();
            boardList(s);
        });
        server.on(30, (s, in) -> options(s, in.readInt()));
        server.on(50, (s, in) -> option(s, in.readByte(), in.readInt()));
        server.on(52, (s, in) -> password(s, in.readUTF(), in.readUTF()));
        server.on(43, (s, in) -> giftCode(s, in.readUTF()));
        server.on(90, (s, in) -> missions(s, in.readByte(), in.readByte()));
        otherChoice = server.handlers.get((byte) 31);
        server.on(31, this::choice);
        server.on(58, (s, in) -> formula(s, in.readByte(), in.readByte(), in.readByte()));
        server.on(51, (s, in) -> friends(s, in.readByte(), in.readUTF()));
    }

    State state(Account a) {
        State st = states.get(a);
        if (st == null) {
            st = new State(server.rows("option").size());
            for (String[] r : server.rows("mission")) {
                Mission m = new Mission();
                m.id = Integer.parseInt(r[0]);
                m.title = r[1];
                m.goal = Integer.parseInt(r[2]);
                m.reward = Integer.parseInt(r[3]);
                m.progress = Math.min(m.goal, Integer.parseInt(r[4]));
                st.missions.add(m);
            }
            states.put(a, st);
        }
        return st;
    }

    int[] browse(Session s) {
        return browsing.computeIfAbsent(s, k -> new int[] {1, 0});
    }

    Account byId(int id) {
        for (Account a : server.accounts) {
            if (a.id == id) return a;
        }
        return null;
    }

    /** At login the player's points (the team service's profile) and the waiting messages come, oldest first; they leave the stand-in's inbox. */
    void loggedIn(Session s) {
        s.send(MessageReader.POINTS, server.teams.profile(s.account).points);
        State st = state(s.account);
        for (Message m : st.inbox) {
            s.send(MessageReader.CHAT_MESSAGE, m.from, m.name, m.text);
        }
        st.inbox.clear();
    }

    void logout(Session s) {
        s.account = null;
        lucky.remove(s);
        s.send(MessageReader.LOGGED_OUT);
    }

    /** i player id, utf text: to the player's screen when online, else to the inbox of the next login. */
    void message(Session s, int id, String text) {
        Account to = byId(id);
        if (to == null) {
            s.send(MessageReader.ERROR_MESSAGE, "Không có người chơi này.");
            return;
        }
        Session online = server.sessionOf(to);
        if (online != null) {
            online.send(MessageReader.CHAT_MESSAGE, s.account.id, s.account.name, text);
        } else {
            Message m = new Message();
            m.from = s.account.id;
            m.name = s.account.name;
            m.text = text;
            state(to).inbox.add(m);
        }
    }

    void profile(Session s, int id) {
        Account a = byId(id);
        if (a == null) {
            playerProfile(s, id);
            return;
        }
        int done = 0;
        for (Mission m : state(a).missions) {
            if (m.rewarded) done++;
        }
        s.send(MessageReader.SERVER_MESSAGE, "Hồ sơ của " + a.name + " (mã " + a.id + ")\n" + a.money + " xu - "
                + a.credits + " lượng\nNhiệm vụ đã xong: " + done + (server.sessionOf(a) != null ? "\nĐang trực tuyến" : ""));
    }

    /** The profile of one of the stand-in's own players (the room service's): its money and the board it sits at. */
    void playerProfile(Session s, int id) {
        for (RoomService.Player p : server.rooms.bots) {
            if (p.id == id) {
                String text = "Hồ sơ của " + p.name + " (mã " + p.id + ")\n" + p.money + " xu";
                for (RoomService.Room r : server.rooms.rooms) {
                    if (r.player(id) != null) {
                        text += "\nĐang ở bàn " + r.number;
                    }
                }
                s.send(MessageReader.SERVER_MESSAGE, text);
                return;
            }
        }
        s.send(MessageReader.ERROR_MESSAGE, "Không có người chơi này.");
    }

    void accountInfo(Session s) {
        Account a = s.account;
        s.send(MessageReader.SERVER_MESSAGE, "Tài khoản: " + a.name + " (mã " + a.id + ")\nEmail: "
                + (a.email.isEmpty() ? "chưa có" : a.email) + "\nTiền: " + a.money + " xu - " + a.credits + " lượng");
    }

    /** The line over the menu: the boards and seated players of each mode. */
    void playModes(Session s) {
        server.rooms.prune();
        StringBuilder text = new StringBuilder();
        for (int mode = 1; mode < MODES.length; mode++) {
            int count = 0, players = 0;
            for (RoomService.Room b : server.rooms.boards((byte) mode)) {
                count++;
                players += b.count();
            }
            text.append(mode > 1 ? "   " : "").append(MODES[mode]).append(": ").append(count).append(" bàn, ")
                    .append(players).append(" người");
        }
        s.send(MessageReader.MENU_STATUS, text.toString());
    }

    /** The rooms (maps) of a mode with the number of boards in each. */
    void rooms(Session s, byte mode) {
        browse(s)[0] = mode;
        List<Object> f = new ArrayList<>();
        f.add(mode);
        f.add((byte) Constants.mapCount);
        for (int room = 0; room < Constants.mapCount; room++) {
            byte count = 0;
            for (RoomService.Room b : server.rooms.boards(mode)) {
                if (b.map == room) count++;
            }
            f.add(count);
        }
        s.send(MessageReader.ROOM_LIST, f.toArray());
    }

    /**
     * The boards of the session's mode whose map is the room it browses. Icon 0: empty, 1: players
     * sit at it, 2: full.
     */
    void boardList(Session s) {
        int[] at = browse(s);
        server.rooms.prune();
        List<Object> f = new ArrayList<>();
        List<RoomService.Room> list = new ArrayList<>();
        for (RoomService.Room b : server.rooms.boards((byte) at[0])) {
            if (b.map == at[1]) list.add(b);
        }
        f.add((byte) at[0]);
        f.add((byte) at[1]);
        f.add((byte) list.size());
        for (RoomService.Room b : list) {
            f.add(b.number);
            f.add(b.name);
            f.add((byte) (b.count() == 0 ? 0 : b.count() < b.size ? 1 : 2));
            f.add((byte) b.count());
            f.add(b.size);
            f.add(b.bet);
            f.add(b.locked());
        }
        s.send(MessageReader.BOARD_LIST, f.toArray());
    }

    String optionText(int option, int value) {
        String[] r = server.rows("option").get(option);
        return r[0] + ": " + r[1 + value];
    }

    /** The account's settings, on the line over the menu. */
    void options(Session s, int page) {
        int[] values = state(s.account).options;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            text.append(i > 0 ? " - " : "").append(optionText(i, values[i]));
        }
        s.send(MessageReader.MENU_STATUS, text.toString());
    }

    /** b option (a row of the settings list), i value (0: switch it over). */
    void option(Session s, byte option, int value) {
        int[] values = state(s.account).options;
        if (option < 0 || option >= values.length) {
            s.send(MessageReader.ERROR_MESSAGE, "Không có tùy chọn này.");
            return;
        }
        values[option] = value == 0 ? 1 - values[option] : value - 1;
        s.send(MessageReader.SERVER_MESSAGE, "Đã lưu. " + optionText(option, values[option]));
    }

    void password(Session s, String old, String fresh) {
        if (!s.account.password.equals(old)) {
            s.send(MessageReader.ERROR_MESSAGE, "Mật khẩu cũ không đúng.");
            return;
        }
        s.account.password = fresh;
        s.send(MessageReader.SERVER_MESSAGE, "Đã đổi mật khẩu. Lần đăng nhập sau hãy dùng mật khẩu mới.");
    }

    /** A code of the giftcode rows, once per account: its money and credits, or a lucky gift of its boxes. */
    void giftCode(Session s, String code) {
        String[] row = null;
        for (String[] r : server.rows("giftcode")) {
            if (r[0].equalsIgnoreCase(code)) row = r;
        }
        State st = state(s.account);
        if (row == null) {
            s.send(MessageReader.ERROR_MESSAGE, "Mã quà tặng " + code + " không đúng.");
        } else if (!st.usedCodes.add(row[0])) {
            s.send(MessageReader.ERROR_MESSAGE, "Bạn đã dùng mã " + row[0] + " rồi.");
        } else if (Integer.parseInt(row[3]) > 0) {
            Lucky l = new Lucky();
            l.boxes = Integer.parseInt(row[3]);
            lucky.put(s, l);
            s.send(MessageReader.LUCKY_GIFT, (byte) 2, "QUÀ MAY MẮN", "Chọn " + l.boxes + " hộp quà", false);
        } else {
            s.account.money += Integer.parseInt(row[1]);
            s.account.credits += Integer.parseInt(row[2]);
            s.send(MessageReader.BALANCE, s.account.money, s.account.credits);
            s.send(MessageReader.SERVER_MESSAGE, "Mã " + row[0] + ": bạn nhận được " + row[1] + " xu và " + row[2] + " lượng.");
        }
    }

    /** b action (0: the list, 1: claim the reward of mission id), b id. */
    void missions(Session s, byte action, byte id) {
        State st = state(s.account);
        Mission claimed = null;
        if (action == 1) {
            for (Mission m : st.missions) {
                if (m.id == id && m.progress >= m.goal && !m.rewarded) claimed = m;
            }
            if (claimed == null) {
                s.send(MessageReader.ERROR_MESSAGE, "Nhiệm vụ này chưa có thưởng để nhận.");
                return;
            }
            claimed.rewarded = true;
            s.account.money += claimed.reward;
            s.send(MessageReader.BALANCE, s.account.money, s.account.credits);
        }
        List<Object> f = new ArrayList<>();
        f.add((byte) st.missions.size());
        for (Mission m : st.missions) {
            f.add((byte) m.id);
            f.add(m.title);
            f.add(m.rewarded ? "Đã nhận thưởng " + m.reward + " xu" : "Thưởng " + m.reward + " xu");
            f.add(m.progress);
            f.add(m.goal);
            f.add(m.progress >= m.goal && !m.rewarded);
        }
        s.send(MessageReader.MISSIONS, f.toArray());
        if (claimed != null) s.send(MessageReader.SERVER_MESSAGE, "Bạn nhận được " + claimed.reward + " xu.");
    }

    /** b page, utf name (empty: all): a page of the account's friends ("friend" rows), or those whose name holds name. */
    void friends(Session s, byte page, String name) {
        List<Account> all = new ArrayList<>();
        for (String[] r : server.rows("friend")) {
            if (!r[0].equals(s.account.name)) continue;
            for (String f : r[1].split(",")) {
                Account a = server.account(f.trim());
                if (a != null && a.name.contains(name.trim().toLowerCase())) all.add(a);
            }
        }
        int[] p = {page};
        List<Account> rows = TeamShopService.page(all, p);
        List<Object> f = new ArrayList<>();
        f.add((byte) p[0]);
        f.add((short) rows.size());
        for (Account a : rows)
            server.teams.addPlayer(f, a, "", "", 0);
        s.send(MessageReader.FRIEND_LIST, f.toArray());
    }

    /** b box 0..11 to open, -2 done; without a lucky gift open, the room's choice. */
    void choice(Session s, DataInputStream in) throws IOException {
        Lucky l = lucky.get(s);
        if (l == null) {
            if (otherChoice != null) otherChoice.handle(s, in);
            return;
        }
        byte box = in.readByte();
        if (box == -2) {
            lucky.remove(s);
            s.send(MessageReader.LUCKY_END, l.won.isEmpty() ? "Bạn chưa mở hộp quà nào."
                    : "Bạn nhận được: " + String.join(", ", l.won) + ".");
        } else if (box < 0 || box >= 12 || l.opened[box]) {
            s.send(MessageReader.ERROR_MESSAGE, "Hộp này đã mở.");
        } else if (l.boxes == 0) {
            s.send(MessageReader.LUCKY_REFUSED, box, "Bạn đã hết lượt mở. Chọn Xong để nhận quà.");
        } else {
            List<String[]> prizes = server.rows("luckyprize");
            String[] p = prizes.get(random.nextInt(prizes.size()));
            l.boxes--;
            l.opened[box] = true;
            l.won.add(p[0]);
            s.account.money += Integer.parseInt(p[3]);
            s.account.credits += Integer.parseInt(p[4]);
            s.send(MessageReader.LUCKY_BOX, box, Short.valueOf(p[1]), p[0], Integer.parseInt(p[2]));
            s.send(MessageReader.BALANCE, s.account.money, s.account.credits);
        }
    }

    /** b item, b action (1: the item's formula levels, 2: craft level index), b index. */
    void formula(Session s, byte item, byte action, byte index) {
        List<String[]> levels = new ArrayList<>();
        for (String[] r : server.rows("formula")) {
            if (Integer.parseInt(r[0]) == item) levels.add(r);
        }
        if (levels.isEmpty()) {
            s.send(MessageReader.ERROR_MESSAGE, "Vật phẩm này không có công thức chế tạo.");
            return;
        }
        if (action == 2) {
            if (index < 0 || index >= levels.size()) return;
            String[] r = levels.get(index);
            int cost = Integer.parseInt(r[2]);
            if (s.account.money < cost) {
                s.send(MessageReader.ERROR_MESSAGE, "Không đủ " + cost + " xu để chế tạo.");
                return;
            }
            s.account.money -= cost;
            s.send(MessageReader.BALANCE, s.account.money, s.account.credits);
        }
        List<Object> f = new ArrayList<>();
        f.add((byte) levels.size());
        for (String[] r : levels) {
            f.add((int) item);
            f.add(r[1]);
            f.add((byte) 3);
            f.add("Cần: " + r[3]);
            f.add("Giá: " + r[2] + " xu");
            f.add("Được: " + r[4]);
            f.add(s.account.money >= Integer.parseInt(r[2]));
        }
        s.send(MessageReader.FORMULA, f.toArray());
        if (action == 2) s.send(MessageReader.SERVER_MESSAGE, "Chế tạo thành công: " + levels.get(index)[4] + ".");
    }
}
