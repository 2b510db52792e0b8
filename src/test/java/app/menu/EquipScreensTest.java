/*
 * Runs the bag (EquipScreen), pet (EquipScreen2), item (InventoryScreen) and character
 * (SlotSelectScreen) screens against a StandInServer seeded from DATA and reached over a socket.
 * start() builds the server and the connection once; fresh() then resets the session's account,
 * points PacketSender at the live connection and logs in again, rebuilding every screen. Tests
 * open screens over the plain BaseScreen in under and drive them by setting DisplayState.keys
 * around onKeyPressed, by running command actions or by pointer events. Replies from the server
 * are awaited with waitFor, because they are handled asynchronously rather than within the calls
 * that send the requests.
 */
package app.menu;

import static app.StandIn.dialogText;
import static app.StandIn.paint;
import static app.StandIn.pick;
import static app.StandIn.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import app.StandIn;
import app.TestGdx;
import app.game.DisplayState;
import app.glyph.GlyphRenderer;
import app.net.Command;
import app.net.Flags;
import app.net.Listener;
import app.net.MessageReader;
import app.net.PacketBuffer;
import app.net.PacketSender;
import app.ui.AnimationState;
import app.ui.StringUtil;
import app.ui.Strings;
import glyph.Item;
import graphics.Canvas;
import server.Account;
import server.Session;
import server.StandInServer;

/** The bag, pet, item and character screens, driven against the stand-in's equipment service over a socket. */
class EquipScreensTest {
    /**
     * One key=value entry per line, seeding accounts, players, characters, glyphs, items, shop
     * entries, worn gear, stacks and pets; the price, balance and stat numbers asserted below are
     * read from these rows.
     */
    static final String DATA = "account=admin:1:50000:100\naccount=tuan:2:12000:20\naccount=lan:3:8000:5\nplayer=admin:35:0:0:0:0\n"
            + "character=0:100:20:50:0:-1:200:10,5,5,5,5:20,21,22,23,24\n"
            + "character=1:90:24:40:0:-1:210:8,6,4,6,5:25,26,27,28,29\ncharacter=2:95:22:45:0:-1:190:9,5,6,5,6:30,31,32,33,34\n"
            + "character=3:120:30:70:5000:50:240:14,8,8,4,4:35,36,37,38,39\ncharacter=4:80:28:35:7000:60:230:7,7,3,8,6:40,41,42,43,44\n"
            + "character=5:1:1:1:1:-1:1:0,0,0,0,0:45,46,47,48,49\ncharacter=6:1:1:1:1:-1:1:0,0,0,0,0:50,51,52,53,54\n"
            + "character=7:1:1:1:1:-1:1:0,0,0,0,0:55,56,57,58,59\n"
            + "character=8:115:33:80:60000:-1:260:13,9,9,6,6:60,61,62,63,64\n"
            + "character=9:100:35:90:30000:300:270:10,10,10,7,7:65,66,67,68,69\n"
            + "glyph=0:0:70:Mũ chiến binh:1:500:3,0,0,0,2,0\nglyph=0:1:71:Áo giáp bạc:10:1500:6,2,0,0,5,1\n"
            + "glyph=0:2:72:Kính thần sầu:40:2000:0,0,5,3\nglyph=0:3:73:Khiên gỗ:1:300:0,0,0,0,0,0,4,0\nglyph=0:4:74:Găng tay da:5:800:0,0,3,1\n"
            + "item=201:pet:Vòng cổ thú:1:Vòng cổ:5,0,0,0,2,0\nitem=204:pet:Vòng cổ vàng:1:Tốt hơn:8,1,2,0\n"
            + "item=211:stuff:Mảnh ghép:-1:Gom đủ để đổi quà\nitem=221:use:Thuốc hồi sức:-1:Hồi 50 máu\nitem=222:use:Động đất:-1:Rung mặt đất\n"
            + "equipShop=104:Khiên đồng::4000:35:30:4:0:0:3:8,0,0,0,6,2\nglyph=0:3:3:Khiên đồng:4:4000:8,0,0,0,6,2\n"
            + "item=202:pet:Giáp thú:2:Che chở\npetShop=202:Giáp thú:5000:40:18:3\n"
            + "gear=admin:0:70:30:0\ngear=admin:0:71:30:1\ngear=admin:0:72:30:0\ngear=admin:0:73:0:0\ngear=admin:0:74:7:0\n"
            + "stack=admin:201:1:1\nstack=admin:204:1:0\nstack=admin:211:12:0\nstack=admin:221:4:0\nstack=admin:222:1:0\n"
            + "stack=tuan:221:2:0\nstack=lan:221:1:0\n"
            + "pet=admin:3:55\npetSkill=Cắn - gây 20 sát thương.\n"
            + "player=vy:35:0:0:0:0\nglyph=0:1:76:Áo giáp VIP:1:0:8,3,0,0,6,2\ngear=vy:0:76:30:0:1\npet=vy:1:0\n";
    /**
     * Holds the seeded data for the whole class; session changes only when a test reconnects.
     */
    static StandInServer server;
    static ServerSocket listening;
    static Session session;
    /** The screen the tested ones open over (the main menu in the game). */
    static BaseScreen under = new BaseScreen();

    @BeforeAll
    static void start() throws IOException {
        StandIn.window();
        server = new StandInServer(new StringReader(DATA));
        listening = StandIn.connect(server);
        session = StandIn.session(server);
    }

    @AfterAll
    static void stop() throws IOException {
        StandIn.disconnect(listening);
    }

    /** Each test starts with the seeded account as the data file gives it, and paint() draws on a new recording batch. */
    @BeforeEach
    void fresh() {
        StandIn.canvas = new Canvas(new TestGdx.RecordingBatch());
        PacketSender.getInstance().setConnection(Flags.get());
        // A new Account puts the server-side balances back to 50000 and 100, since the purchase
        // test spends 50 credits on it.
        session.account = new Account(1, "admin", "1", 50000, 100);
        logIn();
    }

    /** The equipment's login data, then the screens the login makes. */
    static void logIn() {
        DisplayState.closeDialog();
        DisplayState.menu.visible = false;
        DisplayState.bagScreen = null;
        DisplayState.petScreen = null;
        DisplayState.player = new AnimationState();
        // Clears the dialog, menu, screens and item tables left by the previous test, so nothing
        // from the last login remains.
        GlyphRenderer.tables = null;
        StandIn.loginHooks(session, "Equip");
        // The pet being set is the sign that the login data has arrived; this login only works for
        // accounts that have a pet row.
        waitFor(() -> DisplayState.player.pet != null);
        DisplayState.player.money = 50000;
        DisplayState.player.credits = 100;
        // The screens are built only after the data has arrived; under.show() makes the base
        // screen current, so the tested screens open over it.
        DisplayState.bagScreen = new EquipScreen();
        DisplayState.petScreen = new EquipScreen2();
        DisplayState.itemScreen = new InventoryScreen();
        DisplayState.optionsScreen = new SlotSelectScreen();
        under.show();
    }

    /** Answers the open yes/no box: its left key is yes, its right key no. */
    static void answer(boolean yes) {
        (yes ? DisplayState.dialog.leftHandle : DisplayState.dialog.rightHandle).action.run();
    }

    /**
     * Null entries stay null, so empty slots still show in the compared list.
     */
    static List<String> names(List<Item> items) {
        List<String> names = new ArrayList<>();
        for (Item i : items)
            names.add(i == null ? null : i.name);
        return names;
    }

    /**
     * commands is a raw Vector, so every element must be a Command or the cast throws.
     */
    static List<String> labels(Vector commands) {
        List<String> labels = new ArrayList<>();
        for (Object c : commands)
            labels.add(((Command) c).label);
        return labels;
    }

    static EquipScreen openBag() {
        EquipScreen bag = DisplayState.bagScreen;
        // open() loads the bag and showFrom(under) puts it over the base screen; one tick and a
        // paint bring it to a drawn state before the asserts read it.
        bag.open();
        bag.showFrom(under);
        bag.tick();
        paint(bag);
        return bag;
    }

    static void press(BaseScreen screen, int key) {
        // The handler is given zeros, so the key is known only through DisplayState.keys; it is
        // released right after, so no later call sees it still held. In these tests, 4 and 6 step
        // left and right, 8 goes down and 2 up.
        DisplayState.keys[key] = true;
        screen.onKeyPressed(0, 0, 0);
        DisplayState.keys[key] = false;
    }

    @Test
    void bagShowsTheWornSetAndSavesAnEquippedItem() {
        EquipScreen bag = openBag();
        // The five gear rows come back in order; only the armour's row has 1 in its last field,
        // and it is the only piece worn, so slot 0 falls back to a plain hat.
        assertEquals(List.of("Mũ chiến binh", "Áo giáp bạc", "Kính thần sầu", "Khiên gỗ", "Găng tay da"), names(bag.items));
        assertEquals("Áo giáp bạc", bag.wornGlyphs[1].name);
        assertEquals("Mũ thường", bag.wornGlyphs[0].name);
        assertEquals("Mũ chiến binh", bag.itemName);
        // A level too low, then an expired item: the code's message, the renew question.
        press(bag, 8);
        assertEquals("Kính thần sầu", bag.itemName);
        bag.centerCommand.action.run();
        assertEquals("Cần đạt cấp 40 để trang bị", dialogText());
        // Key 6 reaches the wooden shield, whose gear row has 0 in the field that reads 30 once it
        // is renewed, so using it brings up the renew question.
        press(bag, 6);
        bag.centerCommand.action.run();
        assertEquals(Strings.getTooltip(), dialogText());
        answer(false);
        // The hat is worn as a preview; Close asks, yes sends it and closes.
        bag.selectedIndex = 0;
        bag.useSelected();
        // useSelected puts sprite 70 on the head frame straight away, before Close asks anything.
        assertEquals(70, DisplayState.player.equipFrames.glyphs[0].spriteIndex);
        bag.rightCommand.action.run();
        assertEquals(Strings.saveChangesText(), dialogText());
        answer(true);
        // The test waits for blinking, which every closing path in these tests sets, because the
        // save's reply comes asynchronously.
        waitFor(() -> bag.blinking);
        // The stand-in kept it: the next login's profile wears it, and the bag opens with it.
        logIn();
        // Only the server could supply this at a new login: equipTable slot 0 now holds 70.
        assertEquals(70, DisplayState.player.equipTable[0][0]);
        assertEquals("Mũ chiến binh", openBag().wornGlyphs[0].name);
    }

    @Test
    void closingWithoutSavingRevertsThePreview() {
        EquipScreen bag = openBag();
        bag.useSelected();
        bag.rightCommand.action.run();
        answer(false);
        // Saying no restores sprite 20, the first of character 0's parts (20 to 24).
        assertEquals(20, DisplayState.player.equipFrames.glyphs[0].spriteIndex);
        assertTrue(bag.blinking);
        openBag().rightCommand.action.run();
        // Nothing was saved, so the reopened bag has no change to ask about.
        assertNull(dialogText(), "nothing changed: no question");
    }

    @Test
    void statTotalsAndChangesFollowTheWornItems() {
        EquipScreen bag = openBag();
        // Base 10,5,5,5,5, limit 200, the armour worn (flat 6,0,5, percent 2,0,1) and the pet's
        // collar (flat 5,0,2): 100+1000+110 + 1010*2/100; 200*(5/3+100)/100; 120 + 1%.
        assertArrayEquals(new int[] {1230, 202, 121, 50, 50}, bag.stats);
        // The hat selected against the plain hat worn: +3 hp, +2 damage, shown positive.
        AnimationState p = DisplayState.player;
        // flatSigns 1 marks a gain and 0 no change; a loss shows as 2, as seen in the pet test.
        assertArrayEquals(new int[] {3, 0, 2, 0, 0}, p.flatDeltas);
        assertArrayEquals(new byte[] {1, 0, 1, 0, 0}, p.flatSigns);
        bag.useSelected();
        // Here each flat point weighs 10: the hat's +3 raises hp from 1230 to 1260, and its +2
        // raises damage from 121 to 141.
        assertArrayEquals(new int[] {1260, 202, 141, 50, 50}, bag.stats);
        // The shield is expired: no preview, totals unchanged.
        bag.selectedIndex = 3;
        bag.compareSelected();
        // compareSelected still shows the shield's +4 in the fourth stat, even though using it
        // changes nothing.
        assertArrayEquals(new int[] {0, 0, 0, 4, 0}, p.flatDeltas);
        bag.useSelected();
        assertArrayEquals(new int[] {1260, 202, 141, 50, 50}, bag.stats);
    }

    @Test
    void bagMenuRenewsAndShowsDetails() {
        EquipScreen bag = openBag();
        // A piece and a pet item bought go first; the renew's bag keeps the selection on the
        // expired shield, and the pet's list its order.
        PacketSender.getInstance().sendAction((byte) 0, null, (short) 104, (byte) 0);
        waitFor(() -> String.valueOf(dialogText()).startsWith("Đã mua Khiên"));
        PacketSender.getInstance().requestPetShop((byte) 1, (byte) 0, (byte) 202);
        waitFor(() -> String.valueOf(dialogText()).startsWith("Đã mua Giáp"));
        bag.selectedIndex = 4;
        bag.compareSelected();
        // Index 4 selects the expired wooden shield; the left command opens its menu.
        bag.leftCommand.action.run();
        assertEquals(List.of("Gia hạn", Strings.detailLabel(), Strings.itemsLabel()), labels(DisplayState.menu.items));
        ((Command) DisplayState.menu.items.get(1)).action.run();
        assertTrue(dialogText().contains(Strings.fourthStatLabel() + " +4."), dialogText());
        ((Command) DisplayState.menu.items.get(0)).action.run();
        waitFor(() -> String.valueOf(dialogText()).startsWith("Đã gia hạn"));
        // 50000 less 4000 and 5000 leaves 41000; the remaining 300, which matches the wooden
        // shield's price in its glyph row, brings the money to 40700.
        assertEquals(40700, DisplayState.player.money);
        assertEquals("Khiên gỗ", bag.itemName);
        assertEquals(30, bag.getSelected().expireDays);
        DisplayState.petScreen.open();
        // The pet item just bought is listed first.
        assertEquals("Giáp thú", DisplayState.petScreen.petItems.get(0).name);
        ((Command) DisplayState.menu.items.get(2)).action.run();
        assertTrue(bag.blinking);
    }

    @Test
    void aVipPieceSwitchesTheVipLookOnAndOff() {
        // This account owns only the VIP armour, id 76, and its gear row carries an extra field.
        session.account = new Account(2, "vy", "1", 50000, 100);
        logIn();
        EquipScreen bag = openBag();
        assertEquals(List.of("Áo giáp VIP"), names(bag.items));
        // The piece goes into the VIP look, which goes on: the bag opened again counts its bonuses.
        bag.useSelected();
        // altSkin[0] set, with 76 in the armour slot of the alternate table, shows the VIP look is
        // on.
        waitFor(() -> DisplayState.altSkin[0] && DisplayState.player.altTable[0][1] == 76);
        bag.open();
        assertEquals(1210, bag.stats[0]);
        // Now the VIP look's own piece, it switches the look off.
        bag.useSelected();
        waitFor(() -> !DisplayState.altSkin[0]);
        bag.open();
        // 1100 is character 0's hp total with nothing added, the same figure the logout test
        // expects.
        assertEquals(1100, bag.stats[0]);
    }

    @Test
    void petUsesAnItemAndShowsItsFramesAndSkills() {
        EquipScreen2 pet = DisplayState.petScreen;
        pet.open();
        pet.showFrom(under);
        assertEquals(List.of("Vòng cổ thú", "Vòng cổ vàng"), names(pet.petItems));
        // The collar whose stack row ends in 1 is the one worn, in slot 1.
        assertEquals("Vòng cổ thú", pet.slots[1].name);
        assertEquals("Cắn - gây 20 sát thương.", pet.skills[0].description);
        assertArrayEquals(new int[] {5, 0, 2, 0, 0}, pet.bonusTotals);
        // The better collar against the worn one: +3 hp, +2 stamina, -2 damage (shown negative).
        press(pet, 6);
        // The expected deltas are the golden collar's values minus the worn collar's.
        assertArrayEquals(new int[] {3, 2, -2, 0, 0}, DisplayState.player.flatDeltas);
        assertEquals(2, DisplayState.player.flatSigns[2]);
        pet.centerCommand.action.run();
        waitFor(() -> DisplayState.player.petItems[1].name.equals("Vòng cổ vàng"));
        // A second wait, because the screen's totals (8 hp) and its slot may update after the
        // player's own pet items.
        waitFor(() -> pet.bonusTotals[0] == 8 && "Vòng cổ vàng".equals(pet.slots[1].name));
        // The pet's frames come from the stand-in as it is drawn.
        paint(pet);
        // Drawing the pet asks for its frames; the cache filling up shows they have come back.
        waitFor(() -> !DisplayState.player.pet.cache.isEmpty());
        pet.leftCommand.action.run();
        assertEquals(List.of(Strings.itemsLabel(), Strings.detailLabel()), labels(DisplayState.menu.items));
        // An item of the fourth slot is used too, with fewer than four items listed.
        List<PacketBuffer> sent = new ArrayList<>();
        StandIn.recordSends(sent::add);
        Item charm = new Item();
        charm.slot = 3;
        pet.petItems.add(charm);
        pet.selectedIndex = 2;
        // A bare Item in slot 3, at index 2 with only three items listed, still makes useSelected
        // send exactly one packet, counted by the new recording hook.
        pet.useSelected();
        assertEquals(1, sent.size());
        pet.rightCommand.action.run();
        assertTrue(pet.blinking);
    }

    static Item bagItem(String name) {
        for (Item i : EquipScreen.allItems)
            if (i.name.equals(name)) return i;
        return null;
    }

    @Test
    void inventoryUsesMarkedItemsAndShowsTheAnswer() {
        InventoryScreen items = DisplayState.itemScreen;
        items.showFrom(under);
        paint(items);
        items.selectedIndex = EquipScreen.allItems.indexOf(bagItem("Mảnh ghép"));
        items.centerCommand.action.run();
        // The centre key marked the stack at an amount of 1; key 6 raises it to 5.
        press(items, 6);
        assertEquals(5, items.quantity);
        items.centerCommand.action.run();
        items.update();
        items.leftCommand.action.run();
        assertEquals(List.of(Strings.useLabel(), Strings.infoLabel()), labels(DisplayState.menu.items));
        ((Command) DisplayState.menu.items.get(1)).action.run();
        assertEquals("Mảnh ghép: Gom đủ để đổi quà", dialogText());
        ((Command) DisplayState.menu.items.get(0)).action.run();
        // The stack of 12 less the 5 used leaves 7.
        waitFor(() -> bagItem("Mảnh ghép").quantity == 7);
        waitFor(() -> "Đã dùng 5 Mảnh ghép.".equals(dialogText()));
        items.rightCommand.action.run();
        assertTrue(items.blinking);
    }

    @Test
    void quantitySteps() {
        InventoryScreen items = DisplayState.itemScreen;
        items.showFrom(under);
        Item big = bagItem("Mảnh ghép"), small = bagItem("Thuốc hồi sức");
        // A stack above five: 1, 5, 10, then no further than the 12 there are; down by 5.
        items.selectedIndex = EquipScreen.allItems.indexOf(big);
        items.useSelected();
        List<Integer> seen = new ArrayList<>();
        for (int key : new int[] {6, 6, 6, 4, 2}) {
            press(items, key);
            seen.add(items.quantity);
        }
        // From 1: key 6 gives 5, then 10, then stays at 10 because 15 exceeds the 12 held; key 4
        // gives 5; key 2 gives 10.
        assertEquals(List.of(5, 10, 10, 5, 10), seen);
        // level holds the marked amount on the item itself.
        assertEquals(10, big.level);
        // Five or fewer: one at a time up to the count; down to 0 unmarks.
        items.selectedIndex = EquipScreen.allItems.indexOf(small);
        items.useSelected();
        seen.clear();
        for (int key : new int[] {6, 6, 6, 6, 8, 4, 4, 4}) {
            press(items, key);
            seen.add(items.quantity);
        }
        // The stack of 4 goes 2, 3, 4, stays at 4, then keys 8 and 4 step it down 3, 2, 1, 0, and
        // 0 clears the mark.
        assertEquals(List.of(2, 3, 4, 4, 3, 2, 1, 0), seen);
        assertFalse(small.selected);
        // A tap outside the amount box closes it.
        DisplayState.pointerPressed(10, 10, 0);
        DisplayState.pointerReleased(10, 10, 0);
        assertFalse(items.quantityOpen);
    }

    static void choose(SlotSelectScreen s, int index) {
        // selected is static, so updateCommands must follow to rebuild the commands for the new
        // slot.
        SlotSelectScreen.selected = index;
        s.updateCommands();
    }

    @Test
    void charactersAreBoughtAndChosen() {
        SlotSelectScreen s = DisplayState.optionsScreen;
        s.showFrom(under);
        paint(s);
        choose(s, 3);
        // Character 3 is not owned and has both a money price (5000) and a credits price (50), so
        // the centre key offers a menu with both.
        assertEquals(0, SlotSelectScreen.owned[3]);
        s.centerCommand.action.run();
        assertEquals(List.of(StringUtil.buyWithMoneyLabel(), StringUtil.buyWithCreditsLabel()), labels(DisplayState.menu.items));
        ((Command) DisplayState.menu.items.get(1)).action.run();
        answer(true);
        waitFor(() -> dialogText() != null && dialogText().startsWith("Bạn đã mua"));
        assertEquals(1, SlotSelectScreen.owned[3]);
        // 100 credits less 50 leaves 50, on the client and on the server's account alike.
        assertEquals(50, DisplayState.player.credits);
        assertEquals(50, session.account.credits);
        // The centre key on an owned character chooses it; the screen goes back to under with
        // character 3's frames loaded.
        s.centerCommand.action.run();
        waitFor(() -> DisplayState.player.character == 3 && DisplayState.currentScreen == under);
        assertNotNull(DisplayState.player.equipFrames.glyphs[0]);
    }

    @Test
    void aPurchaseNeedsTheBalanceHeldHere() {
        SlotSelectScreen s = DisplayState.optionsScreen;
        s.showFrom(under);
        List<PacketBuffer> sent = new ArrayList<>();
        StandIn.recordSends(sent::add);
        // Money only, 60000 against 50000: the centre key is the money purchase itself.
        choose(s, 8);
        s.centerCommand.action.run();
        answer(true);
        assertEquals(StringUtil.notEnoughText(), dialogText());
        // 300 credits against 100.
        choose(s, 9);
        s.centerCommand.action.run();
        ((Command) DisplayState.menu.items.get(1)).action.run();
        answer(true);
        assertEquals(StringUtil.notEnoughText(), dialogText());
        assertEquals(0, SlotSelectScreen.owned[8] + SlotSelectScreen.owned[9]);
        // Both refusals are decided on the client: the recorder saw nothing sent.
        assertTrue(sent.isEmpty(), "no purchase goes out");
    }

    @Test
    void itemIconsArriveFromTheServer() {
        // The icons as they come over the connection, by item id, kept once the client has read them.
        Map<Integer, byte[]> sent = new ConcurrentHashMap<>();
        Listener reader = Flags.get().listener;
        Flags.get().listener = (Listener) Proxy.newProxyInstance(Listener.class.getClassLoader(), new Class<?>[] {Listener.class}, (p, m, a) -> {
            // Calls with no arguments, and every packet that is not ITEM_ICON, go straight to the
            // original listener.
            if (a == null || ((PacketBuffer) a[0]).packetType != MessageReader.ITEM_ICON) {
                return m.invoke(reader, a);
            }
            DataInputStream in = ((PacketBuffer) a[0]).getDataInput();
            // Marked before reading, so reset() returns to the start of the packet and the real
            // listener reads it whole.
            in.mark(1 << 16);
            int id = in.readInt();
            byte[] png = new byte[in.readInt()];
            in.readFully(png);
            in.reset();
            m.invoke(reader, a);
            sent.put(id, png);
            return null;
        });
        try {
            logIn();
            openBag();
            waitFor(() -> EquipScreen.allItems.stream().allMatch(i -> !i.hasIcon || sent.containsKey(i.id)));
        } finally {
            // Restores the original listener even when the wait fails.
            Flags.get().listener = reader;
        }
        // The item screen draws each item with the picture of the icon sent for its id.
        InventoryScreen items = DisplayState.itemScreen;
        items.showFrom(under);
        List<TestGdx.Draw> draws = ((TestGdx.RecordingBatch) StandIn.canvas.batch).draws;
        draws.clear();
        paint(items);
        for (Item i : EquipScreen.allItems) {
            if (!i.hasIcon) {
                continue;
            }
            Texture shown = i.icon.texture.texture;
            assertTrue(draws.stream().anyMatch(d -> d.texture == shown), i.name);
            // Decodes the received bytes into a Pixmap and compares its pixels with the pixels
            // uploaded to the texture that was drawn.
            Pixmap icon = new Pixmap(sent.get(i.id), 0, sent.get(i.id).length);
            assertEquals(icon.getPixels(), shown.getTextureData().consumePixmap().getPixels(), i.name);
        }
    }

    @Test
    void theItemScreenUsesTheChosenAmountsAndKeepsItsSelectionInTheList() {
        InventoryScreen items = DisplayState.itemScreen;
        items.showFrom(under);
        // Thuốc hồi sức x3 of 4, and the single Động đất in the last cell; Menu, Dùng.
        items.selectedIndex = EquipScreen.allItems.indexOf(bagItem("Thuốc hồi sức"));
        items.centerCommand.action.run();
        press(items, 6);
        press(items, 6);
        // Two presses of 6 take the potion's amount from 1 to 3 out of its 4; the next lines mark
        // the last cell, the single Động đất.
        items.centerCommand.action.run();
        items.selectedIndex = EquipScreen.allItems.size() - 1;
        items.centerCommand.action.run();
        items.update();
        items.leftCommand.action.run();
        pick(Strings.useLabel());
        // 4 less 3 leaves 1, and the used-up stack drops out of the list.
        waitFor(() -> bagItem("Thuốc hồi sức").quantity == 1 && bagItem("Động đất") == null);
        // The selection moved to the new last cell, and Chọn takes it.
        assertEquals(EquipScreen.allItems.size() - 1, items.selectedIndex);
        items.centerCommand.action.run();
        assertTrue(items.currentItem().selected);
    }

    @Test
    void infoOnAListAUseHasEmptiedShowsNothing() {
        StandIn.logInAs(session, "lan");
        StandIn.loginHooks(session, "Equip");
        // This account holds a single potion, so the list has exactly one item.
        waitFor(() -> EquipScreen.allItems.size() == 1);
        InventoryScreen items = DisplayState.itemScreen;
        items.showFrom(under);
        items.centerCommand.action.run();
        items.update();
        items.leftCommand.action.run();
        pick(Strings.useLabel());
        waitFor(() -> "Đã dùng 1 Thuốc hồi sức.".equals(dialogText()));
        assertTrue(EquipScreen.allItems.isEmpty());
        items.leftCommand.action.run();
        pick(Strings.infoLabel());
        // With the list empty, Info leaves the last use message showing.
        assertEquals("Đã dùng 1 Thuốc hồi sức.", dialogText());
    }

    @Test
    void theBagReopensWithItsSelectionInView() {
        EquipScreen bag = openBag();
        // Down to the last row: the grid scrolls to its end.
        press(bag, 8);
        press(bag, 8);
        for (int i = 0; i < 30; i++) {
            bag.tick();
        }
        // Two rows down from the first item; thirty ticks give the scroll time to settle at 30.
        assertEquals(30, EquipScreen.scrollPos);
        // Closed and opened again, on the first item: the grid scrolls back to it.
        bag.rightCommand.action.run();
        bag = openBag();
        for (int i = 0; i < 30; i++) {
            bag.tick();
        }
        assertEquals(0, EquipScreen.scrollPos);
    }

    @Test
    void aLoginAfterALogoutHasOnlyItsOwnPetAndPieces() throws InterruptedException, ReflectiveOperationException {
        // admin, with a pet whose collar adds to the bag's stats and a hat in the bag, logs out as the main menu does.
        assertEquals("Mũ chiến binh", openBag().itemName);
        DisplayState.serverScreen = new ServerListScreen();
        StandIn.logOut(PacketSender.getInstance()::sendLogout);
        // Logging out returns to serverScreen.
        assertSame(DisplayState.serverScreen, DisplayState.currentScreen);
        // The pet screen is made again at the next login, without the skills it showed.
        assertNull(DisplayState.petScreen);
        // tuan, who has no pet, logs in on a new connection.
        Session old = session;
        Flags.get().open("127.0.0.1", listening.getLocalPort());
        // Waits until the server has exactly one session and it is not the old one.
        waitFor(() -> Flags.get().isConnected() && server.sessions.size() == 1 && server.sessions.get(0) != old);
        session = server.sessions.get(0);
        LoginScreenTest.logIn(LoginScreenTest.form(), "tuan", "2");
        LoginScreenTest.waitForMenu("tuan");
        waitFor(() -> EquipScreen.allItems.size() == 1);
        // This account has no pet row, so pet stays null; the bag's hp is character 0's base of
        // 1100 with no collar added, and its only stack is a potion, not gear, so no item is
        // named.
        assertNull(DisplayState.player.pet);
        EquipScreen bag = openBag();
        assertEquals(1100, bag.stats[0]);
        assertEquals("", bag.itemName);
    }

    @Test
    void theItemScreensNameAndTextFollowTheKeys() {
        InventoryScreen items = DisplayState.itemScreen;
        items.showFrom(under);
        // Left from the first cell wraps to the last item, then goes to the one before it.
        press(items, 4);
        assertEquals("Rung mặt đất", items.selectedDescription);
        press(items, 4);
        assertEquals("Thuốc hồi sức", items.selectedName);
        assertEquals("Hồi 50 máu", items.selectedDescription);
        // A tap on the left edge of the next item in its row, drawn from 40 px right of the grid, selects it.
        int x = DisplayState.width / 2 - 78 + 41, y = items.posY + 29 + 2 * 40 + 10 - InventoryScreen.scrollOffset;
        DisplayState.pointerPressed(x, y, 0);
        DisplayState.pointerReleased(x, y, 0);
        assertEquals(9, items.selectedIndex);
    }

    @Test
    void noChosenAmountStaysDrawnAfterTheUse() {
        InventoryScreen items = DisplayState.itemScreen;
        items.showFrom(under);
        // Thuốc hồi sức x4 (by keys), amount 3; Menu, Dùng: one is left, with no amount drawn on it.
        Item potion = bagItem("Thuốc hồi sức");
        press(items, 4);
        // As in the previous test, two presses of 4 from the first cell reach the potion; two
        // presses of 6 then raise its amount from 1 to 3.
        press(items, 4);
        items.centerCommand.action.run();
        press(items, 6);
        press(items, 6);
        items.centerCommand.action.run();
        items.update();
        items.leftCommand.action.run();
        pick(Strings.useLabel());
        waitFor(() -> potion.quantity == 1);
        // level, which held the chosen amount, is back to 0 after the use.
        assertEquals(0, potion.level);
    }
}
