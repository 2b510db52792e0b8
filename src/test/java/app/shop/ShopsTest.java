/*
 * Drives the equipment, coin, special and pet shop screens against a StandInServer loaded from
 * DATA, over a socket opened once for the class. start() wraps the connection's listener. BAG_ITEM
 * packets are collected into bag so each purchase can be counted, and everything else goes on to
 * the original reader. stop() later installs a new MessageReader. freshAccount() resets money and
 * credits on both server and client before every test, so prices and refusals come out the same
 * each time. Purchases go through confirm(), which accepts the question and waits past the interim
 * texts for the server's answer.
 */
package app.shop;

import static app.StandIn.dialogText;
import static app.StandIn.menuLabels;
import static app.StandIn.pick;
import static app.StandIn.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

import app.StandIn;
import app.game.DisplayState;
import app.menu.BaseScreen;
import app.net.Flags;
import app.net.Listener;
import app.net.MessageReader;
import app.net.PacketBuffer;
import app.net.PacketSender;
import app.ui.Strings;
import glyph.Item;
import graphics.Canvas;
import server.Session;
import server.StandInServer;

/** The four shops, driven by their keys, taps and commands against the stand-in over a socket. */
class ShopsTest {
    /**
     * The first three equipment lines are for character 0 and the fourth for another character,
     * which is why the shop shows three items. A -1 price means that currency is not offered: the
     * helmet sells only for money, the glasses only for credits, and the armour for either.
     */
    static final String DATA = "account=tuan:1:3000:10\n"
            + "equipShop=101:Mũ sắt::1200:-1:30:1:0:0:0:2,0,0,0,3,0\nequipShop=102:Áo giáp da::2500:20:30:2:0:0:1:5,2,0,0,4,1\n"
            + "equipShop=103:Kính chiến đấu::-1:15:7:3:0:0:2:0,0,3,2\nequipShop=111:Mũ thợ săn::1300:-1:30:1:1:0:5:\n"
            + "coinShop=1:Hồi máu:Hồi 30% máu:200:-1:0:1:0:1:-1:\ncoinShop=6:Thẻ đổi tên:Đổi tên:5000:-1:0:1:0:0:-1:\n"
            + "specialShop=21:Công thức áo giáp:Ghép áo giáp:3000:30:0:1:0:0:-1:\nspecialShop=22:Đá nâng cấp:Nâng cấp:800:8:0:1:0:1:-1:\n"
            + "item=201:pet:Vòng cổ thú:1:Tăng máu\nitem=202:pet:Giáp thú:2:Che chở\n"
            + "petShop=201:Vòng cổ thú:3000:-1:12:1\npetShop=202:Giáp thú:5000:40:18:3\n";
    static StandInServer server;
    static ServerSocket listening;
    /** The bag entries the stand-in sent (the bag screen is the equipment area's, not shown here). */
    static final List<PacketBuffer> bag = new ArrayList<>();

    @BeforeAll
    static void start() throws IOException {
        StandIn.window();
        DisplayState.largeLayout = true;
        server = new StandInServer(new StringReader(DATA));
        // The original listener is kept so that every packet except bag items still reaches it.
        final Listener reader = Flags.get().listener;
        Flags.get().listener = new Listener() {
            // The wrapper does nothing on start, stop or close.
            public void start() {
            }

            public void accept(PacketBuffer p) {
                if (p.packetType == MessageReader.BAG_ITEM) bag.add(p);
                else reader.accept(p);
            }

            public void stop() {
            }

            public void close() {
            }
        };
        listening = StandIn.connect(server);
        Session session = StandIn.session(server);
        // The session is bound to the account, so purchases are charged to it.
        session.account = server.account("tuan");
        DisplayState.menuScreen = null;
        // Points PacketSender at the connection whose listener was just wrapped.
        PacketSender.getInstance().setConnection(Flags.get());
    }

    @AfterAll
    static void stop() throws IOException {
        StandIn.disconnect(listening);
        // Installs a new MessageReader so that later test classes get normal packet handling.
        Flags.get().listener = new MessageReader(app.net.LoginController.getInstance());
    }

    @BeforeEach
    void freshAccount() {
        // Set on both sides: the server checks the funds and the client shows them, as the balance
        // assertions do.
        server.account("tuan").money = DisplayState.player.money = 3000;
        server.account("tuan").credits = DisplayState.player.credits = 10;
        // Character 0 decides which equipment items the shop lists.
        DisplayState.player.character = 0;
        DisplayState.closeDialog();
        DisplayState.menu.visible = false;
        DisplayState.inputDialog.visible = false;
        BaseScreen.clearKeys();
        bag.clear();
        new BaseScreen().show();
    }

    /** Says yes to the confirm, and waits for the stand-in's answer; returns its text. */
    static String confirm(String question) {
        // Whitespace is collapsed on both sides, so a question wrapped onto several lines still
        // matches.
        assertEquals(question.replaceAll("\\s+", " "), dialogText().replaceAll("\\s+", " "));
        DisplayState.dialog.leftHandle.action.run();
        // The wait and buying texts appear before the answer and are skipped.
        waitFor(() -> dialogText() != null && !dialogText().equals(Strings.waitMessage())
                && !dialogText().equals(Strings.buyingMessage()));
        String answer = dialogText();
        // Closing the answer lets the next dialogText() start from no dialog.
        DisplayState.closeDialog();
        return answer;
    }

    static void key(BaseScreen s, int code) {
        // onKeyPressed reads the key from DisplayState.keys. Clearing the keys afterwards keeps
        // the key from counting again. In these tests 6 moves forward or adds one, 4 moves back or
        // takes one away, and 5 is fire.
        DisplayState.keys[code] = true;
        s.onKeyPressed(0, 0, 0);
        BaseScreen.clearKeys();
    }

    static void tap(BaseScreen s, int x, int y) {
        // A press and release at one point, with no drag between them.
        DisplayState.pointerPressed(x, y, 0);
        DisplayState.pointerReleased(x, y, 0);
    }

    /** Asks for the equipment shop; the answer shows it and then sets its details on the reader's thread: waits for both. */
    static ShopEquipmentScreen openEquipmentShop() {
        PacketSender.getInstance().requestEquipmentShop();
        waitFor(() -> DisplayState.currentScreen instanceof ShopEquipmentScreen
                && ((ShopEquipmentScreen) DisplayState.currentScreen).itemName.endsWith(")"));
        return (ShopEquipmentScreen) DisplayState.currentScreen;
    }

    static void paint(BaseScreen s) {
        BaseScreen.current = null;
        StandIn.paint(s);
    }

    @Test
    void equipmentShopShowsTheCharactersItemsAndBuysThem() {
        ShopEquipmentScreen shop = openEquipmentShop();
        paint(shop);
        // Only the three items of character 0 are shown.
        assertEquals(3, shop.visibleItems.size());
        assertEquals("Mũ sắt (lvl 1)", shop.itemName);
        assertEquals(Strings.buyLabel(), shop.rightCommand.label);
        // Keys move the selection, and the details and the buy command follow it.
        key(shop, 6);
        assertEquals("Áo giáp da (lvl 2)", shop.itemName);
        assertEquals("Giá: 2500 xu-20 lượng (30 ngày)", shop.infoText);
        // Both prices are set, so the right command opens a menu instead of buying.
        assertEquals("Menu", shop.rightCommand.label);
        key(shop, 6);
        // The third item has only a credit price, so its command buys with credits.
        assertEquals(Strings.buyPremiumLabel(), shop.rightCommand.label);
        // Too few credits: the stand-in refuses; a tap on the first item, again on it, buys it for money.
        shop.rightCommand.action.run();
        // Refused: it costs 15 credits and the account has 10.
        assertEquals("Không đủ lượng: cần 15, bạn có 10.", confirm(Strings.buyConfirmPrefix() + "15" + Strings.premiumUnit()));
        // The first tap selects the first item, and a second tap on it runs the buy.
        tap(shop, shop.posX + 28, shop.posY + 40);
        assertEquals("Mũ sắt (lvl 1)", shop.itemName);
        tap(shop, shop.posX + 28, shop.posY + 40);
        assertEquals("Đã mua Mũ sắt với giá 1200 xu.", confirm(Strings.buyConfirmPrefix() + "1200" + Strings.currencyUnit()));
        // 3000 - 1200 = 1800, and one bag entry arrives for the purchase.
        assertEquals(1800, DisplayState.player.money);
        assertEquals(1, bag.size());
        // Back closes the shop, back to the screen it was opened over.
        BaseScreen menu = BaseScreen.current = new BaseScreen();
        shop.leftCommand.action.run();
        for (int i = 0; i < 5; i++)
            shop.tick();
        assertSame(menu, DisplayState.currentScreen);
    }

    @Test
    void theEquipmentShopsDetailsShowOnlyInsideTheirBoxes() {
        ShopEquipmentScreen shop = openEquipmentShop();
        // Áo giáp da: a price line wider than its box, a description line and its arrow.
        key(shop, 6);
        // The details box: 170 pixels wide from posX, starting 116 below posY and 60 tall.
        int left = shop.posX, right = shop.posX + 170, top = shop.posY + 103 + 13, bottom = top + 60;
        Canvas canvas = StandIn.canvas;
        // Each letter drawn in the boxes under the balance, as far as the clip lets it show.
        StandIn.canvas = new Canvas(new SpriteBatch() {
            @Override
            public void draw(Texture texture, float[] v, int offset, int count) {
                // The active scissor rectangle, or the whole 640x360 view when none is pushed.
                Rectangle clip = ScissorStack.peekScissors() != null ? ScissorStack.peekScissors() : new Rectangle(0, 0, 640, 360);
                // Each SpriteBatch sprite takes 20 floats: four vertices of x, y, colour, u and v.
                // The left x is at i, the y values at i+1 and i+6, and the right x at i+10.
                for (int i = offset; i < offset + count; i += 20) {
                    float y = Math.min(v[i + 1], v[i + 6]);
                    float x0 = Math.max(v[i], clip.x);
                    float x1 = Math.min(v[i + 10], clip.x + clip.width);
                    // Inside the box's rows, a glyph must be clipped away entirely or lie within
                    // the box's left and right edges.
                    assertTrue(y < top || y > bottom || x0 >= x1 || x0 >= left && x1 <= right, x0 + " to " + x1 + " at " + y);
                }
            }
        });
        try {
            // Eighty paints let the wide price line scroll through its positions.
            for (int i = 0; i < 80; i++) {
                paint(shop);
            }
        } finally {
            StandIn.canvas = canvas;
        }
    }

    @Test
    void eachItemsPriceLineStartsAtItsBeginning() {
        ShopEquipmentScreen shop = openEquipmentShop();
        // Áo giáp da's price line is wider than its box and slides; the next item's is not.
        key(shop, 6);
        // Twenty paints give the wide line time to slide away from 0.
        for (int i = 0; i < 20; i++)
            paint(shop);
        assertTrue(shop.descriptionBox.position != 0);
        // Moving to the next item resets the slide to its start.
        key(shop, 6);
        paint(shop);
        assertEquals(0, shop.descriptionBox.position);
    }

    @Test
    void coinShopBuysTheQuantityChosenInItsPopup() {
        PacketSender.getInstance().requestCoinShop((byte) 0, -1, -1);
        waitFor(() -> DisplayState.currentScreen instanceof ShopScreen);
        ShopScreen shop = (ShopScreen) DisplayState.currentScreen;
        // The icon arrives after the screen does, so the test waits for it before painting.
        waitFor(() -> shop.getSelectedItem().icon != null);
        paint(shop);
        assertEquals("Hồi máu", shop.itemName);
        // Fire opens the quantity popup of a stackable item; right adds, left takes away.
        key(shop, 5);
        for (int i = 0; i < 20; i++)
            key(shop, 6);
        key(shop, 4);
        paint(shop);
        assertEquals(20, shop.quantity);
        shop.leftCommand.action.run();
        // 20 × 200 = 4000, more than the 3000 the account holds.
        assertEquals("Không đủ xu: cần 4000, bạn có 3000.", confirm(Strings.buyConfirmPrefix() + "4000 coin"));
        // Fifteen steps back leave 5; 5 × 200 = 1000, so 3000 - 1000 = 2000 remains.
        for (int i = 0; i < 15; i++)
            key(shop, 4);
        shop.leftCommand.action.run();
        assertEquals("Đã mua 5 Hồi máu với giá 1000 xu.", confirm(Strings.buyConfirmPrefix() + "1000 coin"));
        assertEquals(2000, DisplayState.player.money);
        assertEquals(1, bag.size());
        // Back leaves the popup first, then the shop.
        shop.rightCommand.action.run();
        assertTrue(!shop.selectMode);
        shop.rightCommand.action.run();
        assertTrue(shop.blinking);
    }

    @Test
    void specialShopBuysWithEitherCurrencyFromItsMenu() {
        PacketSender.getInstance().requestSpecialShop((byte) 0, (byte) -1, -1, (byte) -1);
        waitFor(() -> DisplayState.currentScreen instanceof ShopScreen3);
        ShopScreen3 shop = (ShopScreen3) DisplayState.currentScreen;
        waitFor(() -> shop.selectedSlot().icon != null);
        paint(shop);
        // Both prices: a menu of both; a formula item adds its option.
        shop.leftCommand.action.run();
        assertEquals(List.of(Strings.optionLabel(), Strings.buyPrimaryLabel(), Strings.buySecondaryLabel()), menuLabels());
        DisplayState.menu.visible = false;
        // A tap on the second item selects it; fire opens its quantity popup.
        int x = shop.posX + 8 + 20 + ShopScreen3.cellSize, y = shop.posY + 20 + 10;
        tap(shop, x, y);
        assertEquals("Đá nâng cấp", shop.itemName);
        // Fire opens the quantity popup, and key 2 raises it from 1 to 2.
        key(shop, 5);
        key(shop, 2);
        assertEquals(2, shop.quantity);
        shop.leftCommand.action.run();
        pick(Strings.buySecondaryLabel());
        // 2 × 8 = 16 credits, more than the 10 held.
        assertEquals("Không đủ lượng: cần 16, bạn có 10.", confirm(Strings.confirmPrefix() + "16 " + Strings.secondaryCurrency()));
        shop.leftCommand.action.run();
        pick(Strings.buyPrimaryLabel());
        // 2 × 800 = 1600, leaving 3000 - 1600 = 1400.
        assertEquals("Đã mua 2 Đá nâng cấp với giá 1600 xu.", confirm(Strings.confirmPrefix() + "1600 " + Strings.primaryCurrency()));
        assertEquals(1400, DisplayState.player.money);
        assertEquals(1, bag.size());
    }

    @Test
    void squadShopBuysTheTappedRow() {
        PacketSender.getInstance().requestPetShop((byte) 0, (byte) -1, (byte) -1);
        waitFor(() -> DisplayState.currentScreen instanceof LevelListScreen
                && ((LevelListScreen) DisplayState.currentScreen).leftCommand != null);
        LevelListScreen shop = (LevelListScreen) DisplayState.currentScreen;
        paint(shop);
        assertEquals("Vòng cổ thú", shop.getSelectedItem().label);
        assertEquals(Strings.selectLabel(), shop.leftCommand.label);
        // Rows are at topMargin + 10 and + 60. The second item has both prices, so its left
        // command becomes Menu.
        tap(shop, 100, BaseScreen.topMargin + 60);
        assertEquals("Giáp thú", shop.getSelectedItem().label);
        assertEquals("Menu", shop.leftCommand.label);
        // A second tap on the row runs its command (once 100 ms have passed since the last touch).
        sleep(120);
        tap(shop, 100, BaseScreen.topMargin + 60);
        pick(Strings.buyWithCreditsLabel());
        // Credits: 40 is needed and 10 is held.
        assertEquals("Không đủ lượng: cần 40, bạn có 10.", confirm(Strings.confirmPrompt()));
        shop.leftCommand.action.run();
        pick(Strings.selectLabel());
        // Money: 5000 is needed and 3000 is held.
        assertEquals("Không đủ xu: cần 5000, bạn có 3000.", confirm(Strings.confirmPrompt()));
        // The first item has only a money price, so its left command buys directly: 3000 - 3000 =
        // 0.
        tap(shop, 100, BaseScreen.topMargin + 10);
        shop.leftCommand.action.run();
        assertEquals("Đã mua Vòng cổ thú với giá 3000 xu.", confirm(Strings.confirmPrompt()));
        assertEquals(0, DisplayState.player.money);
        assertEquals(1, bag.size());
    }

    static void sleep(int millis) {
        try {
            // An interruption is ignored, so the sleep may end early.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    static Item item(int price, int premium) {
        // A minimal Item with only its prices set, for screens built without the server.
        Item item = new Item();
        item.name = item.altName = item.description = "";
        item.price = price;
        item.secondaryPrice = premium;
        return item;
    }

    @Test
    void theQuantityStopsAtZeroAndAtAHundredUpToLevelFive() {
        for (int level : new int[] {5, 6}) {
            Item it = item(10, -1);
            it.level = level;
            it.stackable = true;
            ShopScreen shop = new ShopScreen();
            shop.setItems(new Vector(List.of(it)));
            shop.showFrom(null);
            // Fire opens at 1, and two decrements stop at 0 and deselect the item.
            key(shop, 5);
            key(shop, 4);
            key(shop, 4);
            assertEquals(0, shop.quantity);
            assertTrue(!it.selected);
            // After 150 increments the item's own quantity is capped at 100. The screen's count
            // reaches 150 above level five and stays at most 101 up to level five.
            for (int i = 0; i < 150; i++)
                key(shop, 6);
            assertEquals(100, it.quantity);
            assertTrue(level > 5 ? shop.quantity == 150 : shop.quantity <= 101, "quantity " + shop.quantity);
        }
        // The special shop sends the quantity in a byte: above level five it stops at 127.
        Item it = item(10, -1);
        it.level = 6;
        it.stackable = true;
        ShopScreen3 special = new ShopScreen3();
        special.setItems(new Vector(List.of(it)));
        special.showFrom(null);
        key(special, 5);
        for (int i = 0; i < 150; i++)
            key(special, 6);
        // 127 is the largest value a signed byte can hold.
        assertEquals(127, special.quantity);
    }

    @Test
    void aShopWithNothingToShowOpensEmptyWithNothingToBuy() {
        // The equipment shop has no item of the player's character (4); the other shops get empty lists.
        DisplayState.player.character = 4;
        ShopEquipmentScreen equipment = new ShopEquipmentScreen();
        equipment.setItems(new Vector(List.of(item(1200, -1))));
        equipment.showFrom(null);
        key(equipment, 4);
        paint(equipment);
        // With nothing shown, the name is empty and there is no buy command.
        assertEquals("", equipment.itemName);
        assertNull(equipment.rightCommand);
        ShopScreen coins = new ShopScreen();
        coins.setItems(new Vector());
        coins.showFrom(null);
        // Taps and keys on empty lists must select nothing and leave the commands null.
        tap(coins, coins.posX + 28, coins.posY + 40);
        key(coins, 4);
        paint(coins);
        assertNull(coins.leftCommand);
        ShopScreen3 special = new ShopScreen3();
        special.setItems(new Vector());
        special.showFrom(null);
        tap(special, special.posX + 28, special.posY + 30);
        key(special, 4);
        paint(special);
        assertNull(special.leftCommand);
        LevelListScreen squad = new LevelListScreen();
        squad.setItems(new Vector());
        squad.show();
        tap(squad, 100, BaseScreen.topMargin + 10);
        paint(squad);
        assertNull(squad.getSelectedItem());
    }
}
