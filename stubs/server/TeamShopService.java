package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import app.net.MessageReader;

/**
 * The stand-in's teams and shops: the team list, rankings, a team's members and join requests,
 * the invite list, creating, joining, accepting, rejecting and kicking, the
 * avatars and team icons asked for by id, and the four shops (equipment, coin, special, squad),
 * whose purchases take the price from the account and put the item in its bag (EquipService).
 *
 * Its data rows (data.txt): player, team, applicant, levelName, equipShop, coinShop, specialShop,
 * petShop; the comments there give their fields.
 */
public class TeamShopService {
    /** Rows per page of the rankings, the team list and a team's members. */
    static final int PAGE = 10;

    /** A team of the stand-in. */
    static class Team {
        int id;
        String name;
        Account leader;
        int icon;
        String phone = "", email = "", intro = "";
        final List<Account> members = new ArrayList<>();
        final List<Account> applicants = new ArrayList<>();
    }

    /** A row of one of the shops: what it sells and at which prices (-1: not for that currency). */
    static class Ware {
        int id, price, premiumPrice, days, level, kind, sprite;
        String name, description = "";
        boolean stackable;
        byte[] bonuses = new byte[0];
    }

    /** What the lists show of an account: level, ranking points and percent, character, avatar. */
    static class Profile {
        int level = 1, points, percent, character, avatar;
    }

    final StandInServer server;
    final List<Team> teams = new ArrayList<>();
    final Map<Account, Profile> profiles = new HashMap<>();
    final List<String[]> levelNames;
    final List<Ware> equipShop = new ArrayList<>(), coinShop = new ArrayList<>(), specialShop = new ArrayList<>(),
            petShop = new ArrayList<>();

    public TeamShopService(StandInServer server) {
        this.server = server;
        levelNames = server.rows("levelName");
        for (String[] r : server.rows("player")) {
            if (server.account(r[0]) == null) continue;
            Profile p = profile(server.account(r[0]));
            p.level = Integer.parseInt(r[1]);
            p.points = Integer.parseInt(r[2]);
            p.percent = Integer.parseInt(r[3]);
            p.character = Integer.parseInt(r[4]);
            p.avatar = Integer.parseInt(r[5]);
        }
        for (String[] r : server.rows("team")) {
            Team t = newTeam(r[0], server.account(r[1]), Integer.parseInt(r[2]));
            t.phone = r[3];
            t.email = r[4];
            t.intro = r[5];
            for (String name : r[6].split(",")) {
                Account a = server.account(name.trim());
                if (a != null && !t.members.contains(a)) t.members.add(a);
            }
        }
        for (String[] r : server.rows("applicant")) {
            teamNamed(r[0]).applicants.add(server.account(r[1]));
        }
        wares("equipShop", equipShop);
        wares("coinShop", coinShop);
        wares("specialShop", specialShop);
        wares("petShop", petShop);
        server.loginHooks.add(this::loggedIn);
        // Lists.
        server.on(38, (s, in) -> teamList(s, in.readByte()));
        server.on(-14, (s, in) -> ranking(s, in.readByte(), in.readByte()));
        server.on(25, (s, in) -> ownTeam(s, in.readInt()));
        server.on(45, (s, in) -> members(s, in.readByte(), in.readInt()));
        server.on(46, (s, in) -> applicants(s, in.readByte(), in.readInt()));
        // Team actions.
        server.on(44, (s, in) -> create(s, in.readUTF(), 4, "", "", "", 0, true));
        server.on(-114, (s, in) -> create(s, in.readUTF(), 3, in.readUTF(), in.readUTF(), in.readUTF(), in.readInt(), false));
        server.on(24, (s, in) -> join(s, in.readInt()));
        server.on(-117, (s, in) -> accept(s, in.readInt()));
        server.on(23, (s, in) -> reject(s, in.readInt()));
        server.on(-119, (s, in) -> kick(s, in.readInt()));
        // The room's "Gửi yêu cầu": a request to join the team of a player at the board (none: failed).
        server.on(34, (s, in) -> {
            Team t = teamOf(accountById(in.readInt()));
            join(s, t == null ? 0 : t.id);
        });
        // Requests the waiting room sends too: answered here if no one else does. (A message to a
        // player, request 5, is the inbox's: MenuService.)
        if (!server.handlers.containsKey((byte) 78)) server.on(78, (s, in) -> invite(s, in.readBoolean(), in.readInt()));
        if (!server.handlers.containsKey((byte) -116)) server.on(-116, (s, in) -> icon(s, in.readShort()));
        // Shops: action 0 asks for the list, 1 buys.
        server.on(10, (s, in) -> sendShop(s, MessageReader.EQUIPMENT_SHOP, equipShop));
        server.on(53, (s, in) -> {
            byte action = in.readByte(), currency = in.readByte();
            int id = in.readInt();
            if (action == 0) sendShop(s, MessageReader.SPECIAL_SHOP, specialShop);
            else buy(s, specialShop, id, currency, in.readByte());
        });
        server.on(60, (s, in) -> {
            byte action = in.readByte();
            int id = in.readInt(), quantity = in.readInt();
            if (action == 0) sendCoinShop(s, true);
            else buy(s, coinShop, id, 0, quantity);
        });
        StandInServer.Handler petShop = (s, in) -> {
            // The id goes as a byte: the pet items' ids (201...) come back negative.
            byte action = in.readByte(), currency = in.readByte();
            int id = in.readByte() & 0xFF;
            if (action == 0) sendPetShop(s);
            else buy(s, this.petShop, id, currency, 1);
        };
        server.on(59, petShop);
        server.on(61, petShop);
        // The equipment shop buys with bag action 0; the bag's other actions go to whoever answered 55 before.
        final StandInServer.Handler bag = server.handlers.get((byte) 55);
        server.on(55, (s, in) -> {
            in.mark(0);
            byte action = in.readByte();
            if (action == 0) {
                in.skipBytes(in.readByte() * 4);
                buy(s, equipShop, in.readShort(), in.readByte(), 1);
            } else if (bag != null) {
                in.reset();
                bag.handle(s, in);
            }
        });
    }

    Profile profile(Account a) {
        return profiles.computeIfAbsent(a, k -> {
            Profile p = new Profile();
            p.avatar = 1 + k.id % 188;
            return p;
        });
    }

    Team newTeam(String name, Account leader, int icon) {
        Team t = new Team();
        t.id = teams.isEmpty() ? 101 : teams.get(teams.size() - 1).id + 1;
        t.name = name;
        t.leader = leader;
        t.icon = icon;
        t.members.add(leader);
        teams.add(t);
        return t;
    }

    Team teamNamed(String name) {
        for (Team t : teams) {
            if (t.name.equalsIgnoreCase(name)) return t;
        }
        return null;
    }

    Team teamById(int id) {
        for (Team t : teams) {
            if (t.id == id) return t;
        }
        return null;
    }

    Team teamOf(Account a) {
        for (Team t : teams) {
            if (t.members.contains(a)) return t;
        }
        return null;
    }

    Account accountById(int id) {
        for (Account a : server.accounts) {
            if (a.id == id) return a;
        }
        return null;
    }

    void wares(String key, List<Ware> into) {
        for (String[] r : server.rows(key)) {
            Ware w = new Ware();
            w.id = Integer.parseInt(r[0]);
            w.name = r[1];
            if (key.equals("petShop")) {
                // id:label:price:premium price:score:level
                w.price = Integer.parseInt(r[2]);
                w.premiumPrice = Integer.parseInt(r[3]);
                w.days = Integer.parseInt(r[4]);
                w.level = Integer.parseInt(r[5]);
            } else {
                // id:name:description:price:premium price:days:level:kind:stackable:sprite:bonuses
                w.description = r[2];
                w.price = Integer.parseInt(r[3]);
                w.premiumPrice = Integer.parseInt(r[4]);
                w.days = Integer.parseInt(r[5]);
                w.level = Integer.parseInt(r[6]);
                w.kind = Integer.parseInt(r[7]);
                w.stackable = r[8].equals("1");
                w.sprite = Integer.parseInt(r[9]);
                if (r[10].length() > 0) {
                    String[] b = r[10].split(",");
                    w.bonuses = new byte[b.length];
                    for (int i = 0; i < b.length; i++)
                        w.bonuses[i] = Byte.parseByte(b[i].trim());
                }
            }
            into.add(w);
        }
    }

    /** What the client holds after login: its team, the level names, the coin shop the items row opens. */
    void loggedIn(Session s) {
        sendTeamInfo(s, s.account);
        List<Object> f = new ArrayList<>();
        f.add((byte) levelNames.size());
        for (String[] r : levelNames) {
            f.add(r[0]);
            f.add(Integer.parseInt(r[1]));
        }
        s.send(MessageReader.LEVEL_NAMES, f.toArray());
        if (!coinShop.isEmpty()) sendCoinShop(s, false);
    }

    void sendTeamInfo(Session s, Account a) {
        if (s == null) return;
        Team t = teamOf(a);
        s.send(MessageReader.TEAM_INFO, t == null ? 0 : t.id, t == null ? "" : t.name, t == null ? "" : t.leader.name);
    }

    /** The index of the level name a level has: the first whose threshold it reaches (thresholds go down). */
    byte levelIndex(int level) {
        for (int i = 0; i < levelNames.size(); i++) {
            if (level >= Integer.parseInt(levelNames.get(i)[1])) return (byte) i;
        }
        return 0;
    }

    /** One list entry of an account: see MessageReader.readPlayers. */
    void addPlayer(List<Object> f, Account a, String status, String note, int contribution) {
        Profile p = profile(a);
        Team t = teamOf(a);
        f.add(a.id);
        f.add(a.name);
        f.add(p.level);
        f.add(levelIndex(p.level));
        f.add(p.points);
        f.add(p.percent);
        f.add(t == null ? "" : t.name);
        f.add((short) p.avatar);
        f.add(server.sessionOf(a) != null);
        f.add((byte) p.character);
        f.add(status);
        f.add(note);
        f.add(contribution);
    }

    /** The rows of page page (the last page if past it) of a list of pageSize rows; sets page[0] to the page sent. */
    static <T> List<T> page(List<T> all, int[] page) {
        int last = Math.max(0, (all.size() - 1) / PAGE);
        page[0] = Math.max(0, Math.min(page[0], last));
        return all.subList(page[0] * PAGE, Math.min(all.size(), page[0] * PAGE + PAGE));
    }

    /** The teams, a row each: the team's name and icon, its leader in the team column, its level and points. */
    void teamList(Session s, int page) {
        List<Object> f = new ArrayList<>();
        List<Team> rows = page(teams, new int[] {page});
        f.add((short) rows.size());
        for (Team t : rows) {
            int level = 0, points = 0;
            for (Account m : t.members) {
                level += profile(m).level;
                points += profile(m).points;
            }
            f.add(t.id);
            f.add(t.name);
            f.add(level / t.members.size());
            f.add(levelIndex(level / t.members.size()));
            f.add(points);
            f.add(t.members.size());
            f.add(t.leader.name);
            f.add((short) t.icon);
            f.add(server.sessionOf(t.leader) != null);
            f.add((byte) profile(t.leader).character);
            f.add("");
            f.add("");
            f.add(0);
        }
        s.send(MessageReader.TEAM_LIST, f.toArray());
    }

    /** Ranking type 0 orders by level, 1 by points, 2 by money, 3 by percent; the list shows as mode -type. */
    void ranking(Session s, byte type, byte page) {
        List<Account> all = new ArrayList<>(server.accounts);
        Comparator<Account> order = type == 1 ? Comparator.comparingInt(a -> profile(a).points)
                : type == 2 ? Comparator.comparingInt(a -> a.money)
                : type == 3 ? Comparator.comparingInt(a -> profile(a).percent) : Comparator.comparingInt(a -> profile(a).level);
        all.sort(order.reversed());
        int[] p = {page};
        List<Account> rows = page(all, p);
        List<Object> f = new ArrayList<>();
        f.add((byte) -type);
        f.add((byte) p[0]);
        f.add("Trang " + (p[0] + 1) + "/" + (Math.max(0, all.size() - 1) / PAGE + 1));
        f.add((short) rows.size());
        for (Account a : rows)
            addPlayer(f, a, "", "", 0);
        s.send(MessageReader.RANKING, f.toArray());
    }

    /** The menu's team row: the leader sees the join requests while there are any, everyone else the members. */
    void ownTeam(Session s, int teamId) {
        Team t = teamById(teamId);
        if (t == null) {
            s.send(MessageReader.ERROR_MESSAGE, "Không có đội này.");
        } else if (t.leader == s.account && !t.applicants.isEmpty()) {
            applicants(s, (byte) 0, teamId);
        } else {
            members(s, (byte) 0, teamId);
        }
    }

    void members(Session s, byte page, int teamId) {
        Team t = teamById(teamId);
        if (t == null) {
            s.send(MessageReader.ERROR_MESSAGE, "Không có đội này.");
            return;
        }
        int[] p = {page};
        List<Account> rows = page(t.members, p);
        List<Object> f = new ArrayList<>();
        f.add((byte) p[0]);
        f.add((short) rows.size());
        for (Account a : rows) {
            addPlayer(f, a, a == t.leader ? "Đội trưởng" : "Thành viên",
                    server.sessionOf(a) != null ? "Đang trực tuyến" : "Ngoại tuyến", profile(a).points / 10);
        }
        s.send(MessageReader.TEAM_MEMBERS, f.toArray());
    }

    void applicants(Session s, byte page, int teamId) {
        Team t = teamById(teamId);
        if (t == null) {
            s.send(MessageReader.ERROR_MESSAGE, "Không có đội này.");
            return;
        }
        int[] p = {page};
        List<Account> rows = page(t.applicants, p);
        List<Object> f = new ArrayList<>();
        f.add((byte) p[0]);
        f.add((short) rows.size());
        for (Account a : rows)
            addPlayer(f, a, "", "", 0);
        s.send(MessageReader.APPLICANTS, f.toArray());
    }

    /**
     * A new team led by the player. The team screen's prompt (request 44) answers with the request
     * result; the creation form (-114) does not wait, so it is told in a message.
     */
    void create(Session s, String name, int shortest, String phone, String email, String intro, int icon, boolean result) {
        name = name.trim();
        String refusal = teamOf(s.account) != null ? "Bạn đã ở trong đội " + teamOf(s.account).name + "."
                : name.length() < shortest || name.length() > 20 ? "Tên đội phải có từ " + shortest + " đến 20 ký tự."
                : teamNamed(name) != null ? "Đã có đội tên " + name + "." : null;
        if (refusal != null) {
            s.send(MessageReader.ERROR_MESSAGE, refusal);
            return;
        }
        Team t = newTeam(name, s.account, icon > 0 ? icon : 1 + teams.size() % 188);
        t.phone = phone;
        t.email = email;
        t.intro = intro;
        for (Team other : teams)
            other.applicants.remove(s.account);
        sendTeamInfo(s, s.account);
        if (result) s.send(MessageReader.REQUEST_RESULT, (byte) 0);
        else s.send(MessageReader.SERVER_MESSAGE, "Đã tạo đội " + name + ".");
    }

    /** A request to join: refused (2) for a player in a team or one who asked already. */
    void join(Session s, int teamId) {
        Team t = teamById(teamId);
        if (t == null) {
            s.send(MessageReader.REQUEST_RESULT, (byte) 1);
        } else if (teamOf(s.account) != null || t.applicants.contains(s.account)) {
            s.send(MessageReader.REQUEST_RESULT, (byte) 2);
        } else {
            t.applicants.add(s.account);
            s.send(MessageReader.REQUEST_RESULT, (byte) 0);
            Session leader = server.sessionOf(t.leader);
            if (leader != null) leader.send(MessageReader.NOTIFICATION, s.account.name + " xin vào đội " + t.name + ".");
        }
    }

    /** The team the session's account leads, or null. */
    Team led(Session s) {
        Team t = teamOf(s.account);
        return t != null && t.leader == s.account ? t : null;
    }

    void accept(Session s, int id) {
        Team t = led(s);
        Account a = accountById(id);
        if (t == null || a == null || !t.applicants.remove(a) || teamOf(a) != null) {
            s.send(MessageReader.ACTION_RESULT, (byte) 1);
            return;
        }
        t.members.add(a);
        for (Team other : teams)
            other.applicants.remove(a);
        s.send(MessageReader.ACTION_RESULT, (byte) 0);
        Session joined = server.sessionOf(a);
        sendTeamInfo(joined, a);
        if (joined != null) joined.send(MessageReader.NOTIFICATION, "Bạn đã được nhận vào đội " + t.name + ".");
    }

    void reject(Session s, int id) {
        Team t = led(s);
        Account a = accountById(id);
        s.send(MessageReader.ACTION_RESULT, (byte) (t != null && a != null && t.applicants.remove(a) ? 0 : 1));
    }

    /** Only the leader kicks, and not himself. */
    void kick(Session s, int id) {
        Team t = led(s);
        Account a = accountById(id);
        if (t == null || a == null || a == s.account || !t.members.remove(a)) {
            s.send(MessageReader.ACTION_RESULT, (byte) 1);
            return;
        }
        s.send(MessageReader.ACTION_RESULT, (byte) 0);
        Session kicked = server.sessionOf(a);
        sendTeamInfo(kicked, a);
        if (kicked != null) kicked.send(MessageReader.NOTIFICATION, "Bạn đã bị loại khỏi đội " + t.name + ".");
    }

    /** fetch: the players online to invite; else an invitation to the player id. */
    void invite(Session s, boolean fetch, int id) {
        if (fetch) {
            List<Object> f = new ArrayList<>();
            List<Account> online = new ArrayList<>();
            for (Session o : server.sessions) {
                if (o.account != null && o.account != s.account && !online.contains(o.account)) online.add(o.account);
            }
            f.add((short) online.size());
            for (Account a : online)
                addPlayer(f, a, "", "", 0);
            s.send(MessageReader.INVITE_LIST, f.toArray());
            return;
        }
        Account a = accountById(id);
        Session to = a == null ? null : server.sessionOf(a);
        if (to == null) s.send(MessageReader.ERROR_MESSAGE, "Người chơi không trực tuyến.");
        else to.send(MessageReader.NOTIFICATION, s.account.name + " mời bạn vào chơi cùng.");
    }

    /** An avatar or team icon: a 12 x 12 picture of its own colour and shape. */
    void icon(Session s, short id) {
        s.send(MessageReader.ICON, id, picture(id, 12));
    }

    static byte[] picture(int id, int size) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((id * 37 % 360) / 360f, 0.8f, 0.9f));
        if (id % 3 == 0) g.fillOval(0, 0, size, size);
        else if (id % 3 == 1) g.fillRect(1, 1, size - 2, size - 2);
        else g.fillPolygon(new int[] {size / 2, size, size / 2, 0}, new int[] {0, size / 2, size, size / 2}, 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
        }
        return out.toByteArray();
    }

    /** A shop list (see MessageReader.readShopItems), then the icons of the wares drawn from server icons. */
    void sendShop(Session s, byte type, List<Ware> wares) {
        s.send(type, shopFields(wares).toArray());
        sendIcons(s, wares);
    }

    void sendCoinShop(Session s, boolean open) {
        List<Object> f = shopFields(coinShop);
        f.add(0, open);
        s.send(MessageReader.COIN_SHOP, f.toArray());
        sendIcons(s, coinShop);
    }

    List<Object> shopFields(List<Ware> wares) {
        List<Object> f = new ArrayList<>();
        f.add((short) wares.size());
        for (Ware w : wares) {
            f.add(w.id);
            f.add(w.name);
            f.add(w.description);
            f.add(w.price);
            f.add(w.premiumPrice);
            f.add((byte) w.days);
            f.add((byte) w.level);
            f.add((byte) w.kind);
            f.add(w.stackable);
            f.add((short) w.sprite);
            f.add(w.bonuses);
        }
        return f;
    }

    void sendIcons(Session s, List<Ware> wares) {
        for (Ware w : wares) {
            if (w.sprite < 0) s.send(MessageReader.SHOP_ICON, w.id, picture(w.id, 16));
        }
    }

    void sendPetShop(Session s) {
        List<Object> f = new ArrayList<>();
        f.add((short) petShop.size());
        for (Ware w : petShop) {
            f.add((byte) w.id);
            f.add(w.name);
            f.add(w.price);
            f.add(w.premiumPrice);
            f.add((byte) w.days);
            f.add((byte) w.level);
        }
        s.send(MessageReader.PET_SHOP, f.toArray());
    }

    /**
     * Takes the price of quantity pieces (one for a ware that is not stackable) in the currency (0
     * money, 1 credits) and puts them in the bag; refuses a ware not sold for that currency or more
     * than the account has.
     */
    void buy(Session s, List<Ware> shop, int id, int currency, int quantity) {
        Ware w = null;
        for (Ware x : shop) {
            if (x.id == id) w = x;
        }
        int price = w == null ? -1 : currency == 0 ? w.price : w.premiumPrice;
        if (price < 0 || quantity <= 0) {
            s.send(MessageReader.ERROR_MESSAGE, "Không mua được món này.");
            return;
        }
        int count = w.stackable ? quantity : 1;
        long total = (long) price * count;
        Account a = s.account;
        if (total > (currency == 0 ? a.money : a.credits)) {
            s.send(MessageReader.ERROR_MESSAGE, "Không đủ " + (currency == 0 ? "xu" : "lượng") + ": cần " + total + ", bạn có "
                    + (currency == 0 ? a.money : a.credits) + ".");
            return;
        }
        if (currency == 0) a.money -= total;
        else a.credits -= total;
        server.equip.addToBag(a, w.id, count);
        s.send(MessageReader.BALANCE, a.money, a.credits);
        s.send(MessageReader.SERVER_MESSAGE, "Đã mua " + (count > 1 ? count + " " : "") + w.name + " với giá " + total
                + (currency == 0 ? " xu." : " lượng."));
    }
}
