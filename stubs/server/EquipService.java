/*
 * Keeps one Gear per Account in gears; gear() builds it from the data rows on first use and caches
 * it. Every handler and addToBag goes through gear(), and piece ids come from that Gear's nextId,
 * so they are unique within one account's bag. record() turns a Piece into the field list that the
 * bag, the tables and single bag items all send, and frames() appends six frame boxes to that
 * list. Handlers read their request from the stream and reply through Session.send.
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import app.net.MessageReader;

/**
 * The stand-in's equipment: what each account holds of it (the characters it owns and the one it
 * plays, the pieces each character wears, the bag, the pet) and the item tables every client
 * needs. At login it sends the tables, the profile, the character list, the bag and the pet; it
 * answers the bag screen (wearing, renewing), the pet screen (an item for the pet), the item
 * screen (using marked items), the character screen (choosing, buying) and the icons they ask for.
 *
 * Its data rows (data.txt): character, glyph, item, own, gear, stack, pet, petSkill; the comments
 * there give their fields. The level and the character an account plays come from the team
 * area's "player" rows. Other services put things in a bag with addToBag.
 */
public class EquipService {
    /** The first character SlotSelectScreen sells (its lastSelected): a purchase sends the index less this. */
    static final int FIRST_FOR_SALE = 3;
    static final int DAY = 86400;
    /** The names of a character's own look, per part. */
    static final String[] LOOK = {"Mũ thường", "Áo thường", "Kính thường", "Khiên thường", "Găng tay thường"};

    /** One stack of the bag: an equipment piece (one per stack) or icon items (count of them). */
    static class Piece {
        int id, character = -1, part = -1, code, count = 1, level = 1, price, catalog;
        /** Seconds since 1970 it runs out at; -1 never. */
        long expiry = -1;
        boolean icon, locked, worn;
        /** A VIP piece (kind 1): the VIP look wears it, switched on and off by request 48. */
        boolean vip;
        String name, description = "";
        byte[] bonuses = new byte[0];
    }

    /** What an account holds. */
    static class Gear {
        final boolean[] owned = new boolean[10];
        int chosen, level = 1, exp;
        final short[][] worn = new short[10][5];
        final short[][] vip = new short[10][5];
        final boolean[] vipOn = new boolean[10];
        final List<Piece> bag = new ArrayList<>();
        boolean pet;
        int petLevel = 1, petExp;
        int nextId = 1;
    }

    final StandInServer server;
    final Map<Account, Gear> gears = new HashMap<>();

    public EquipService(StandInServer server) {
        this.server = server;
        server.loginHooks.add(this::loggedIn);
        server.on(126, this::icon);
        server.on(98, this::wear);
        server.on(47, this::renew);
        server.on(26, this::petItem);
        server.on(55, this::useItems);
        server.on(17, this::useLocked);
        server.on(69, this::choose);
        server.on(72, this::buyCharacter);
        server.on(48, this::vipLook);
    }

    /** The tables, the profile, the characters, the bag and the pet, before the login answer. */
    void loggedIn(Session s) {
        Gear g = gear(s.account);
        sendTables(s);
        sendProfile(s, g);
        sendCharacters(s, g);
        sendBag(s, g);
        sendPet(s, g);
    }

    /** The account's holdings, made from its data rows the first time. */
    synchronized Gear gear(Account a) {
        Gear g = gears.get(a);
        if (g != null) return g;
        g = new Gear();
        gears.put(a, g);
        for (int k = 0; k < FIRST_FOR_SALE; k++)
            g.owned[k] = true;
        for (String[] r : server.rows("player")) {
            if (r[0].equals(a.name)) {
                g.level = Integer.parseInt(r[1]);
                g.chosen = Integer.parseInt(r[4]);
            }
        }
        for (String[] r : server.rows("character")) {
            int k = Integer.parseInt(r[0]);
            short[] look = shorts(r[8]);
            for (int p = 0; p < 5; p++)
                g.worn[k][p] = g.vip[k][p] = look[p];
        }
        for (String[] r : server.rows("own")) {
            if (!r[0].equals(a.name)) continue;
            for (short k : shorts(r[1]))
                g.owned[k] = true;
            g.exp = Integer.parseInt(r[2]);
        }
        g.owned[g.chosen] = true;
        for (String[] r : server.rows("gear")) {
            if (!r[0].equals(a.name)) continue;
            Piece p = gearPiece(g, Integer.parseInt(r[1]), Integer.parseInt(r[2]));
            int days = Integer.parseInt(r[3]);
            p.expiry = days == 0 ? now() - DAY : now() + (long) days * DAY;
            if (r[4].equals("1")) g.worn[p.character][p.part] = (short) p.code;
            p.vip = r.length > 5 && r[5].equals("1");
        }
        for (String[] r : server.rows("stack")) {
            if (!r[0].equals(a.name)) continue;
            Piece p = add(g, Integer.parseInt(r[1]), Integer.parseInt(r[2]));
            p.worn = r[3].equals("1");
        }
        for (String[] r : server.rows("pet")) {
            if (!r[0].equals(a.name)) continue;
            g.pet = true;
            g.petLevel = Integer.parseInt(r[1]);
            g.petExp = Integer.parseInt(r[2]);
        }
        return g;
    }

    /**
     * Puts count of a catalog item in the account's bag and, if it is logged in, shows it there:
     * an "item" row, or a shop's ware (the equipShop, coinShop and specialShop rows, looked up in
     * that order; an equipShop ware is an equipment piece, one per count). Icon items join the
     * stack of the same item.
     */
    public synchronized void addToBag(Account a, int itemId, int count) {
        Gear g = gear(a);
        Session s = server.sessionOf(a);
        String[] ware = ware("equipShop", itemId);
        if (ware != null) {
            for (int i = 0; i < count; i++) {
                Piece p = gearPiece(g, Integer.parseInt(ware[7]), Integer.parseInt(ware[9]));
                // The client shows a new piece first (EquipScreen.addItem), and so does the bag sent later.
                g.bag.add(0, g.bag.remove(g.bag.size() - 1));
                int days = Integer.parseInt(ware[5]);
                p.expiry = days <= 0 ? -1 : now() + (long) days * DAY;
                p.name = ware[1];
                p.level = Integer.parseInt(ware[6]);
                p.bonuses = bytes(ware.length > 10 ? ware[10] : "");
                if (s != null) s.send(MessageReader.BAG_ITEM, bagItem(false, p));
            }
            return;
        }
        Piece old = stack(g, itemId);
        Piece p = add(g, itemId, count);
        if (p == null) return;
        // A new stack goes first too, as addStack puts it.
        if (old == null) g.bag.add(0, g.bag.remove(g.bag.size() - 1));
        if (s != null) {
            List<Object> f = record(p);
            // A stack joined is sent with the count added (addStack adds it).
            f.set(f.size() - 6, count);
            f.add(0, old != null);
            s.send(MessageReader.BAG_ITEM, f.toArray());
        }
    }

    /** Adds count of an icon item: to its stack, or as a new stack; null for an unknown item. */
    Piece add(Gear g, int itemId, int count) {
        Piece p = stack(g, itemId);
        if (p != null) {
            p.count += count;
            return p;
        }
        p = new Piece();
        p.icon = true;
        p.catalog = itemId;
        p.count = count;
        String[] r = row("item", itemId);
        if (r != null) {
            // item=id:type:name:slot:description:bonuses
            p.name = r[2];
            p.locked = r[1].equals("stuff");
            p.part = r[1].equals("pet") ? Integer.parseInt(r[3]) : -1;
            p.description = r[4];
            p.bonuses = bytes(r.length > 5 ? r[5] : "");
        } else if ((r = ware("coinShop", itemId)) != null || (r = ware("specialShop", itemId)) != null) {
            p.name = r[1];
            p.description = r[2];
            p.price = Integer.parseInt(r[3]);
            p.bonuses = bytes(r.length > 10 ? r[10] : "");
        } else return null;
        p.id = g.nextId++;
        g.bag.add(p);
        return p;
    }

    Piece stack(Gear g, int itemId) {
        for (Piece p : g.bag) {
            if (p.icon && p.catalog == itemId) return p;
        }
        return null;
    }

    /** A new equipment piece of the "glyph" row of that character and code. */
    Piece gearPiece(Gear g, int character, int code) {
        Piece p = new Piece();
        p.id = g.nextId++;
        p.character = character;
        p.code = code;
        String[] r = glyph(character, code);
        if (r != null) {
            // glyph=character:part:code:name:level:price:bonuses
            p.part = Integer.parseInt(r[1]);
            p.name = r[3];
            p.level = Integer.parseInt(r[4]);
            p.price = Integer.parseInt(r[5]);
            p.bonuses = bytes(r.length > 6 ? r[6] : "");
        }
        g.bag.add(p);
        return p;
    }

    String[] glyph(int character, int code) {
        for (String[] r : server.rows("glyph")) {
            if (Integer.parseInt(r[0]) == character && Integer.parseInt(r[2]) == code) return r;
        }
        return null;
    }

    String[] row(String key, int id) {
        for (String[] r : server.rows(key)) {
            if (Integer.parseInt(r[0]) == id) return r;
        }
        return null;
    }

    /** The "character" row of k; a data file without one gives a character of no stats that is not sold. */
    String[] character(int k) {
        String[] r = row("character", k);
        return r != null ? r : new String[] {k + "", "0", "0", "0", "-1", "-1", "100", "0,0,0,0,0", "-1,-1,-1,-1,-1"};
    }

    String[] ware(String shop, int id) {
        return row(shop, id);
    }

    Piece piece(Gear g, int id) {
        for (Piece p : g.bag) {
            if (p.id == id) return p;
        }
        return null;
    }

    /** A BAG_ITEM answer: whether the item joined a stack, then its record. */
    Object[] bagItem(boolean joined, Piece p) {
        List<Object> f = record(p);
        f.add(0, joined);
        return f.toArray();
    }

    /** The item record MessageReader.readItem reads. */
    List<Object> record(Piece p) {
        List<Object> f = new ArrayList<>();
        long left = p.expiry == -1 ? -1 : p.expiry - now();
        f.add(p.icon);
        f.add(p.id);
        f.add(p.name);
        f.add((byte) (p.vip ? 1 : 0));
        f.add((byte) p.character);
        f.add((byte) p.part);
        f.add((short) p.code);
        f.add((byte) (left == -1 ? 30 : left <= 0 ? 0 : Math.min(127, (left + DAY - 1) / DAY)));
        f.add((int) p.expiry);
        f.add(p.level);
        f.add((byte) 0);
        f.add((byte) p.code);
        f.add((byte) 1);
        f.add(p.price);
        f.add(p.bonuses);
        frames(f, p.icon ? -1 : p.character, p.part, p.code);
        if (p.icon) {
            f.add(p.catalog);
            f.add(p.count);
            f.add(p.description);
            f.add(p.locked);
            f.add(p.id);
            f.add(p.id);
            f.add("");
        }
        return f;
    }

    /**
     * A part's six frames: a piece from the middle of the 32x32 cells of row code%16 of
     * glyph/parts<character>.png, placed on the figure (unit/body*.png, 24x30, drawn bottom-centre
     * at x, y) where glyph.Item.paintSlot puts them: the hat on the head, the armour on the body,
     * the glasses on the eye, the shield and the gloves at its sides.
     */
    static void frames(List<Object> f, int character, int part, int code) {
        // paintSlot's box of the character.
        int w = character == 3 ? 30 : character == 6 ? 29 : character == 7 ? 32 : 24;
        int h = character == 3 || character == 7 ? 32 : 24;
        int[] rx = {0, 0, -3, -10, 9}, ry = {-28, -10, -23, -12, -10}, pw = {14, 12, 8, 6, 6}, ph = {8, 12, 4, 12, 6};
        for (int i = 0; i < 6; i++) {
            boolean none = character < 0 || part < 0;
            int p = none ? 0 : part;
            f.add((short) (none ? 0 : i * 32 + 16 - pw[p] / 2));
            f.add((short) (none ? 0 : code % 16 * 32 + 16 - ph[p] / 2));
            f.add((byte) (none ? 0 : pw[p]));
            f.add((byte) (none ? 0 : ph[p]));
            f.add((byte) (none ? 0 : rx[p] - pw[p] / 2 - 18 + w / 2));
            f.add((byte) (none ? 0 : ry[p] - ph[p] / 2 - 40 + h));
        }
    }

    /** Per character its table: per part the "glyph" rows of that character and part. */
    void sendTables(Session s) {
        List<Object> f = new ArrayList<>();
        List<String[]> characters = server.rows("character");
        f.add((byte) characters.size());
        for (String[] c : characters) {
            int k = Integer.parseInt(c[0]);
            f.add((byte) k);
            f.add(Short.valueOf(c[6]));
            f.add((byte) 5);
            for (int part = 0; part < 5; part++) {
                List<String[]> rows = new ArrayList<>();
                // The character's own look (its row's look codes) has no stats unless a glyph row gives them.
                String code = shorts(c[8])[part] + "";
                if (glyph(k, Integer.parseInt(code)) == null) rows.add(new String[] {c[0], part + "", code, LOOK[part], "1", "0"});
                for (String[] r : server.rows("glyph")) {
                    if (Integer.parseInt(r[0]) == k && Integer.parseInt(r[1]) == part) rows.add(r);
                }
                f.add((byte) part);
                f.add((short) rows.size());
                for (String[] r : rows) {
                    Piece p = new Piece();
                    p.character = k;
                    p.part = part;
                    p.code = Integer.parseInt(r[2]);
                    p.name = r[3];
                    p.level = Integer.parseInt(r[4]);
                    p.price = Integer.parseInt(r[5]);
                    p.bonuses = bytes(r.length > 6 ? r[6] : "");
                    f.addAll(record(p));
                }
            }
        }
        s.send(MessageReader.GLYPH_TABLES, f.toArray());
    }

    void sendProfile(Session s, Gear g) {
        List<Object> f = new ArrayList<>();
        f.add((byte) g.chosen);
        f.add(g.level);
        f.add((byte) g.exp);
        for (short[] row : g.worn)
            for (short code : row)
                f.add(code);
        for (short[] row : g.vip)
            for (short code : row)
                f.add(code);
        for (boolean on : g.vipOn)
            f.add(on);
        String[] c = character(g.chosen);
        for (short v : shorts(c[7]))
            f.add(v);
        s.send(MessageReader.PROFILE, f.toArray());
    }

    void sendCharacters(Session s, Gear g) {
        List<Object> f = new ArrayList<>();
        for (int k = 0; k < 10; k++) {
            // character=index:hp:power:defence:price:credit price:limit:base stats:look
            String[] c = character(k);
            f.add(g.owned[k]);
            f.add(Integer.parseInt(c[4]));
            f.add(Integer.parseInt(c[5]));
            f.add(Byte.valueOf(c[1]));
            f.add(Byte.valueOf(c[2]));
            f.add(Byte.valueOf(c[3]));
        }
        s.send(MessageReader.CHARACTERS, f.toArray());
    }

    void sendBag(Session s, Gear g) {
        List<Object> f = new ArrayList<>();
        f.add((short) g.bag.size());
        for (Piece p : g.bag)
            f.addAll(record(p));
        s.send(MessageReader.BAG, f.toArray());
    }

    /** The pet: frames 0..3 under the prefix "pet", the items it wears, its skills. */
    void sendPet(Session s, Gear g) {
        if (!g.pet) return;
        List<Object> f = new ArrayList<>();
        f.add("pet");
        f.add((byte) g.petLevel);
        f.add((byte) g.petExp);
        f.add((byte) 4);
        f.add((byte) 0);
        f.add((byte) 3);
        // Left of the pet's item slot 3, which covers its own place.
        f.add((byte) -28);
        f.add((byte) 10);
        for (int slot = 0; slot < 4; slot++) {
            int id = -1;
            for (Piece p : g.bag) {
                if (p.icon && p.worn && p.part == slot) id = p.id;
            }
            f.add(id);
        }
        List<String[]> skills = server.rows("petSkill");
        f.add((byte) skills.size());
        for (int i = 0; i < skills.size(); i++) {
            f.add(skills.get(i)[0]);
            f.add(png(20, Color.getHSBColor(i / 5f, 0.6f, 0.9f), 1));
        }
        s.send(MessageReader.PET, f.toArray());
    }

    /** b type (0 an item's icon by its bag id, 5 a pet frame), i id, then b level or utf prefix. */
    void icon(Session s, DataInputStream in) throws IOException {
        byte type = in.readByte();
        int id = in.readInt();
        if (type == 0) {
            Piece p = piece(gear(s.account), id);
            if (p != null) s.send(MessageReader.ITEM_ICON, id, png(16, Color.getHSBColor(p.catalog * 0.13f % 1, 0.7f, 0.95f),
                    p.part >= 0 ? 2 : p.locked ? 0 : 1));
        } else if (type == 5) {
            in.readUTF();
            s.send(MessageReader.PET_FRAME, id, png(30, Color.getHSBColor(0.08f + id * 0.04f, 0.8f, 0.9f), 3 + id));
        }
    }

    /** 5 s bag ids, one per part (-1 unchanged): the pieces the chosen character wears. */
    void wear(Session s, DataInputStream in) throws IOException {
        Gear g = gear(s.account);
        short[] ids = new short[5];
        for (int i = 0; i < 5; i++)
            ids[i] = in.readShort();
        for (int i = 0; i < 5; i++) {
            if (ids[i] == -1) continue;
            Piece p = piece(g, ids[i]);
            String fault = p == null || p.icon ? "Không có món này."
                    : p.character != g.chosen || p.part != i ? p.name + " không mặc được ở chỗ này."
                    : p.level > g.level ? p.name + " cần cấp " + p.level + "."
                    : p.expiry != -1 && p.expiry <= now() ? p.name + " đã hết hạn." : null;
            if (fault != null) {
                s.send(MessageReader.ERROR_MESSAGE, fault);
                return;
            }
        }
        for (int i = 0; i < 5; i++) {
            if (ids[i] != -1) g.worn[g.chosen][i] = (short) piece(g, ids[i]).code;
        }
        s.send(MessageReader.EQUIP_SAVED);
    }

    /** b type, i bag id: renews a piece for 30 days at its price in money. */
    void renew(Session s, DataInputStream in) throws IOException {
        in.readByte();
        Gear g = gear(s.account);
        Piece p = piece(g, in.readInt());
        Account a = s.account;
        if (p == null || p.icon) {
            s.send(MessageReader.ERROR_MESSAGE, "Không gia hạn được món này.");
        } else if (a.money < p.price) {
            s.send(MessageReader.ERROR_MESSAGE, "Không đủ xu: gia hạn " + p.name + " cần " + p.price + " xu.");
        } else {
            a.money -= p.price;
            p.expiry = Math.max(p.expiry, now()) + 30L * DAY;
            s.send(MessageReader.BALANCE, a.money, a.credits);
            sendBag(s, g);
            s.send(MessageReader.SERVER_MESSAGE, "Đã gia hạn " + p.name + " thêm 30 ngày với giá " + p.price + " xu.");
        }
    }

    /** i bag id: the pet wears that pet item in its slot. */
    void petItem(Session s, DataInputStream in) throws IOException {
        Gear g = gear(s.account);
        Piece p = piece(g, in.readInt());
        if (!g.pet || p == null || !p.icon || p.part < 0) {
            s.send(MessageReader.ERROR_MESSAGE, "Thú nuôi không dùng được món này.");
            return;
        }
        for (Piece o : g.bag) {
            if (o.icon && o.part == p.part) o.worn = false;
        }
        p.worn = true;
        sendPet(s, g);
        s.send(MessageReader.SERVER_MESSAGE, "Thú nuôi đã dùng " + p.name + ".");
    }

    /**
     * b action (1 use), b n, n i bag ids, s, b amount: uses that many of each listed item. The
     * equipment shop's buying (action 0) is the team area's; it registers after this and hands the
     * rest here.
     */
    void useItems(Session s, DataInputStream in) throws IOException {
        byte action = in.readByte();
        int[] ids = new int[in.readByte()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = in.readInt();
        in.readShort();
        int amount = in.readByte();
        if (action != 1) {
            s.send(MessageReader.ERROR_MESSAGE, "Yêu cầu không rõ (" + action + ").");
            return;
        }
        Gear g = gear(s.account);
        List<String> used = new ArrayList<>();
        for (int id : ids) {
            Piece p = piece(g, id);
            if (p == null || !p.icon || p.part >= 0) {
                s.send(MessageReader.ERROR_MESSAGE, (p == null ? "Món này" : p.name) + " không dùng được ở đây.");
                continue;
            }
            int n = Math.min(amount, p.count);
            take(s, g, p, n);
            used.add(n + " " + p.name);
        }
        if (!used.isEmpty()) s.send(MessageReader.SERVER_MESSAGE, "Đã dùng " + String.join(", ", used) + ".");
    }

    /** b flag (0 send), b n, n x (i instance id, b amount): uses that many of locked items. */
    void useLocked(Session s, DataInputStream in) throws IOException {
        if (in.readByte() != 0) return;
        Gear g = gear(s.account);
        List<String> used = new ArrayList<>();
        for (int n = in.readByte(); n > 0; n--) {
            Piece p = piece(g, in.readInt());
            int amount = in.readByte();
            if (p == null || !p.icon) continue;
            amount = Math.min(amount, p.count);
            take(s, g, p, amount);
            used.add(amount + " " + p.name);
        }
        s.send(MessageReader.SERVER_MESSAGE, used.isEmpty() ? "Không có món nào được gửi." : "Đã dùng " + String.join(", ", used) + ".");
    }

    /** Takes amount of a stack; an emptied stack leaves the bag. */
    void take(Session s, Gear g, Piece p, int amount) {
        p.count -= amount;
        if (p.count <= 0) g.bag.remove(p);
        s.send(MessageReader.ITEM_USED, p.id, amount);
    }

    /** b action (1 on, 0 off), i bag id of a VIP piece: the VIP look wears the piece and goes on (1), or goes off (0). */
    void vipLook(Session s, DataInputStream in) throws IOException {
        byte action = in.readByte();
        Gear g = gear(s.account);
        Piece p = piece(g, in.readInt());
        if (p == null || !p.vip) {
            s.send(MessageReader.ERROR_MESSAGE, "Không có món VIP này.");
            return;
        }
        if (action == 1) {
            g.vip[p.character][p.part] = (short) p.code;
        }
        g.vipOn[p.character] = action == 1;
        sendProfile(s, g);
    }

    /** b character: plays an owned character from now on. */
    void choose(Session s, DataInputStream in) throws IOException {
        Gear g = gear(s.account);
        int k = in.readByte();
        if (k < 0 || k >= 10 || !g.owned[k]) {
            s.send(MessageReader.ERROR_MESSAGE, "Bạn chưa có nhân vật này.");
            return;
        }
        g.chosen = k;
        sendProfile(s, g);
        s.send(MessageReader.CHARACTER_CHOSEN, (byte) k);
    }

    /** b character less FIRST_FOR_SALE, b currency (0 money, 1 credits): buys a character. */
    void buyCharacter(Session s, DataInputStream in) throws IOException {
        Gear g = gear(s.account);
        int k = in.readByte() + FIRST_FOR_SALE, currency = in.readByte();
        String[] c = k >= 0 && k < 10 ? row("character", k) : null;
        int price = c == null ? -1 : Integer.parseInt(c[currency == 0 ? 4 : 5]);
        Account a = s.account;
        int have = currency == 0 ? a.money : a.credits;
        if (c == null || g.owned[k] || price < 0) {
            s.send(MessageReader.ERROR_MESSAGE, "Không mua được nhân vật này.");
        } else if (have < price) {
            s.send(MessageReader.ERROR_MESSAGE, "Không đủ " + (currency == 0 ? "xu" : "lượng") + ": cần " + price + ", bạn có " + have + ".");
        } else {
            if (currency == 0) a.money -= price;
            else a.credits -= price;
            g.owned[k] = true;
            s.send(MessageReader.BALANCE, a.money, a.credits);
            sendCharacters(s, g);
            s.send(MessageReader.SERVER_MESSAGE, "Bạn đã mua nhân vật mới với giá " + price + (currency == 0 ? " xu." : " lượng."));
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static short[] shorts(String list) {
        String[] parts = list.split(",");
        short[] v = new short[parts.length];
        for (int i = 0; i < parts.length; i++)
            v[i] = Short.parseShort(parts[i].trim());
        return v;
    }

    static byte[] bytes(String list) {
        if (list.trim().isEmpty()) return new byte[0];
        short[] v = shorts(list);
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++)
            b[i] = (byte) v[i];
        return b;
    }

    /** A size x size PNG: one shape in the colour (0 square, 1 circle, 2 diamond, else a circle of that many dots). */
    static byte[] png(int size, Color color, int shape) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        int m = size / 8, d = size - 2 * m;
        if (shape == 0) g.fillRect(m, m, d, d);
        else if (shape == 1) g.fillOval(m, m, d, d);
        else if (shape == 2) g.fillPolygon(new int[] {size / 2, size - m, size / 2, m}, new int[] {m, size / 2, size - m, size / 2}, 4);
        else {
            g.fillOval(m, m, d, d);
            g.setColor(Color.WHITE);
            g.fillOval(size / 2 - 2 + (shape % 2) * 3, size / 3, 4, 4);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
