/*
 * Holds the shared state of the single canvas and routes the host's key, pointer and frame calls
 * through four stacked layers: the overlay box, the input dialog, the popup menu and the current
 * screen. Key and pointer events are always recorded in the static arrays, but only the topmost
 * visible layer is handed them. update runs once a frame: it feeds the last pointer to that layer
 * and lets the current screen step a SPEED-scaled number of times. It then clears the keys let go
 * and the taps, so each lasts exactly one frame. paint draws the layers bottom to top, the overlay
 * last. The show helpers fill the one shared dialog and register it, and their key tasks close it
 * through closeDialog before running the caller's task.
 */
package app.game;

import app.menu.BaseScreen;
import app.net.Command;
import app.ui.Fonts;
import app.ui.InputDialog;
import app.ui.OverlayPanel;
import app.ui.Task;
import app.ui.TimedTextBox;
import graphics.Canvas;
import host.Host;

/**
 * The main canvas: logical screen size, key and pointer state, the frame counter, the current
 * screen and the dialogs drawn over it. All state is static, as on the phone's single canvas.
 */
public class DisplayState {
    /** Logical screen size (device pixels divided by Canvas.scale) and its centre. */
    public static int width;
    public static int height;
    /**
     * Integer halves set by setSize, so an odd width of 321 gives a centre of 160.
     */
    public static int centerX;
    public static int centerY;
    /** The touch layout: larger rows, icons and margins. */
    public static boolean largeLayout = true;
    /**
     * Counts update calls; it is incremented first thing in each frame, before any layer sees that
     * frame.
     */
    public static int frameCount;
    /** Screen steps owed to the SPEED factor: the fraction of one carried to the next frame. */
    static float steps;
    /** How far a screen shakes or slides in, in logical pixels. */
    public static int shake;

    /** J2ME key codes: 2 up, 8 down, 4 left, 6 right, 5 fire, 12/13 left/right soft key. Set while held. */
    public static boolean[] keys = new boolean[20];
    /** Keys let go since the last frame; they stay set for that one frame so a short press is seen. */
    static boolean[] released = new boolean[20];

    /** Per pointer: where it went down, where it is now, whether it is down. */
    public static int[] pointerX = new int[10];
    public static int[] pointerY = new int[10];
    public static int[] dragX = new int[10];
    public static int[] dragY = new int[10];
    public static boolean[] pointerDown = new boolean[10];
    /** Per pointer: released this frame without a drag (a tap), at dragX/dragY. */
    public static boolean[] tapped = new boolean[10];
    /** The last pointer press has not moved far enough to be a drag. */
    public static boolean clicked;
    /** The pointer of the last pointer event, handed to the per-frame input hooks. */
    public static int lastPointer;

    /**
     * The bottom layer: it gets typing, presses, drags and releases only while no overlay, input
     * dialog or menu is open, and it gets the SPEED-scaled steps in update. BaseScreen.show sets
     * it, and isActive is true once it is set.
     */
    public static BaseScreen currentScreen;
    public static BaseScreen nextScreen;

    /** The message box; shown as the overlay while open. */
    public static TimedTextBox dialog = new TimedTextBox();
    /**
     * The topmost layer: while set, it swallows all typing and pointer events, update drives only
     * it, and paint draws it last over everything. closeDialog clears it.
     */
    public static OverlayPanel overlay;
    /**
     * The second layer: while visible and no overlay is set, typed characters go to its text field
     * and update passes it the last pointer, and presses and releases reach nothing below it.
     */
    public static InputDialog inputDialog = new InputDialog();
    /**
     * The popup menu, the third layer: while visible it scrolls with drags, acts on tapped
     * releases, and in paint covers the screen's soft-key labels with an empty bar first.
     */
    public static m0.ResourceStore menu = new m0.ResourceStore();

    // Equipment: the local player's profile, the per-character alt (VIP) look, the bag screens.
    /** The local player's profile. */
    public static app.ui.AnimationState player = new app.ui.AnimationState();
    /** Per character kind: the alternate (VIP) outfit is worn. */
    public static boolean[] altSkin = new boolean[10];
    /** Scroll lock: the bag's grid keeps its scroll instead of following the selection. */
    public static boolean scrollLocked;
    /** The equipment bag screen. */
    public static app.menu.EquipScreen bagScreen;
    /** The pet screen. */
    public static app.menu.EquipScreen2 petScreen;
    /** The item bag screen. */
    public static app.menu.InventoryScreen itemScreen;

    // Login and network.
    /** The platform the server is told at connect: 1 android, 2 iphone, 4 pc (this desktop build). */
    public static byte platformType = 4;
    /** The display mode sent with the platform name. */
    public static byte displayMode;
    /** The server list: the first menu, and where a lost connection goes back to. */
    public static app.menu.ServerListScreen serverScreen;
    /** How text is typed: NATIVE_INPUT opens the input dialog to type a name in. */
    public static int inputMode = 1;
    public static final int NATIVE_INPUT = 1;
    /** The text field the typed keys go to. */
    public static app.ui.TextBox activeField;
    /** The count of inbox messages not yet read, and its notice. */
    public static app.ui.ChatNotifier chatNotifier = new app.ui.ChatNotifier();

    /** Forgets the screens of the last session that are made again when needed. */
    public static void clearScreens() {
        // The inbox messages of the next login come before its answer, into a fresh inbox.
        chatScreen = new app.menu.MenuScreen3();
        // It counts its own messages, and its status line comes with its own answers.
        chatNotifier.unreadCount = 0;
        // Emptying the queue matters because update runs chatNotifier whenever this vector is not
        // empty.
        pending.removeAllElements();
        app.menu.MenuScreen2.statusText = null;
        // The next login makes the main menu again, on its main list.
        menuScreen = null;
        itemScreen = null;
        bagScreen = null;
        teamScreen = null;
        equipmentShopScreen = null;
        // The next login's pet comes with its login data; an account without one has none.
        petScreen = null;
        player.pet = null;
        player.petItems = null;
    }

    /** After a lost session: no key held, no dialog, menu or text field open. */
    public static void resetState() {
        // clearKeys also drops BaseScreen's arrow and gesture flags, so nothing held in the lost
        // session moves the next screen.
        BaseScreen.clearKeys();
        closeDialog();
        inputDialog.visible = false;
        menu.visible = false;
        activeField = null;
    }

    /** Test runs (java -Dtest=true) offer the login as the old version 2.3.9. */
    public static boolean isTestMode() {
        return Boolean.getBoolean("test");
    }

    // Teams and shops: the team screens, the equipment shop, the downloaded team icons.
    /** The team list, invite list and ranking screen. */
    public static app.menu.TeamScreen teamScreen;
    /** The create-team form. */
    public static app.menu.TeamCreationScreen createTeamScreen;
    /** The equipment shop popup. */
    public static app.shop.ShopEquipmentScreen equipmentShopScreen;
    /** Downloaded team icons by id (at most 20). */
    public static app.ui.IconManager icons = new app.ui.IconManager();
    /** The special shop popup (ShopScreen3); the coin shop is shopScreen. */
    public static app.shop.ShopScreen3 specialShopScreen;
    /** The squad shop list (LevelListScreen). */
    public static app.shop.LevelListScreen petShopScreen;

    // Battle (bullets): the end of a shot.
    /** The last shot has ended (set by the bullet manager when its last bullet is done). */
    public static boolean shotEnded;
    /** The shot timer; the bullet manager zeroes it when a shot ends. */
    public static int shotTimer;
    /** Decoded images by name, e.g. the frames "<name>_<n>" of animated tiles. */
    public static java.util.Hashtable<String, graphics.Bitmap> imageCache = new java.util.Hashtable<>();

    // Battle (units, screen, HUD).
    /** The battle screen. */
    public static app.menu.GameScreen battleScreen = new app.menu.GameScreen();
    /** The battle last shown, while its map is still set up; the waiting room disposes it when it shows again. */
    public static app.menu.GameScreen lastBattle;
    /** Where the battle HUD sits: STATE_SCREEN along the top, STATE_PANEL in a panel (app.layout.Layout). */
    public static byte state;
    /** HUD along the top of the screen. */
    public static final byte STATE_SCREEN = 0;
    /** HUD in a panel at Layout.x, Layout.y. */
    public static final byte STATE_PANEL = 1;
    /** The view goes back to the unit whose turn it is (set when a dropped box lands). */
    public static boolean scrolling;
    /** Steps the view has glided since a dropped box landed. */
    public static int scrollOffset;
    /** A sprite sheet is drawing one of its rotated frames. */
    public static boolean rendering;

    // Waiting room: the room, the screens it opens and goes back to.
    /** The waiting room before a match. */
    public static app.menu.GameScreen2 waitingRoom;
    /** The map picker the room's host opens. */
    public static app.menu.ResourceStore roomView;
    /** The main menu. */
    public static app.menu.MenuScreen2 menuScreen;
    /** The board list of the area the player joined a room from. */
    public static app.menu.BoardListScreen roomScreen;

    // Menus: the screens the main menu opens, the inbox, the room list the board list reads.
    /** The message inbox. */
    public static app.menu.MenuScreen3 chatScreen = new app.menu.MenuScreen3();
    /** The ranking picker. */
    public static app.menu.RankingScreen rankingScreen;
    /** The mission list. */
    public static app.menu.ItemListScreen itemListScreen;
    /** The formula screen: the levels of an item's crafting formula. */
    public static app.menu.MenuScreen formulaScreen = new app.menu.MenuScreen();
    /** The lucky gift's boxes, while one is open. */
    public static app.menu.GridScreen luckyScreen;
    /** The account options screen (changing the character). */
    public static app.menu.SlotSelectScreen optionsScreen;
    /** The items shop the shop menu opens. */
    public static BaseScreen shopScreen;
    /** The friend list screens, old and new form; the friend-list answer sets them. */
    public static BaseScreen friendScreen;
    public static BaseScreen newFriendScreen;
    /** The friend list comes in the new form, so the new screen shows it. */
    public static boolean newFriendList;
    /** Frames a chat message may not be sent in after the last one; counts down once a frame. */
    public static int chatCooldown;
    /** Message notices not yet shown; opening the inbox drops them. */
    public static java.util.Vector pending = new java.util.Vector();
    /** The rooms (app.ui.Tile) of the area and the index of the one the board list belongs to. */
    public static java.util.Vector tiles = new java.util.Vector();
    public static int tileIndex;
    /** Popup lists draw their outline. */
    public static boolean frameVisible;

    /** An asset path as the file loaders take it: without the leading '/' of the phone's resource paths. */
    public static String resolvePath(String path) {
        // For example "/map/map1.png" becomes "map/map1.png"; a path without the slash comes back
        // unchanged.
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /** The bytes of an asset file: the downloaded copy once loaded is set, else the bundled one. */
    public static byte[] load(String path) {
        // Both branches read the same prefixed path; only the store differs. libGDX's readBytes
        // throws GdxRuntimeException for a missing file, which BundleLoader.preload catches to
        // skip an absent pack.
        return (loaded ? com.badlogic.gdx.Gdx.files.local(texture.AssetPath.prefix + path)
                : com.badlogic.gdx.Gdx.files.internal(texture.AssetPath.prefix + path)).readBytes();
    }

    /** The soft-key labels may sit close to the screen's sides. */
    public static boolean hasNarrowInsets() {
        // An inset of 19 counts as narrow and 20 does not.
        return Host.insetX < 20;
    }

    public static boolean isActive() {
        return currentScreen != null;
    }

    /** Assets are read from the local (downloaded) store instead of the bundled ones. */
    public static boolean loaded;

    public static boolean isLoaded() {
        return loaded;
    }

    /** Whether the press of pointer went down inside the rectangle. */
    public static boolean contains(int x, int y, int w, int h, int pointer) {
        // This tests the press point in pointerX/pointerY, not the current drag point, and both
        // edges are inclusive: a box at x 0 with w 10 accepts x from 0 through 10.
        return pointerX[pointer] >= x && pointerX[pointer] <= x + w && pointerY[pointer] >= y && pointerY[pointer] <= y + h;
    }

    public static void showMessage(String text) {
        showMessage(text, null);
    }

    /** A message with an OK key; OK closes it and then runs onOk, if any. */
    public static void showMessage(String text, final Task onOk) {
        // closeDialog runs before onOk, so an overlay that onOk opens in turn is not cleared
        // afterwards.
        dialog.show(text, new Command("OK", new Task() {
            public void run() {
                closeDialog();
                if (onOk != null) onOk.run();
            }
        }), null, null);
        dialog.register();
    }

    /** A message with no keys; the answer it waits for closes it. */
    public static void showWaiting(String text) {
        dialog.show(text, null, null, null);
        dialog.register();
    }

    /** A wait box that closes itself after the given seconds if no answer closed it first. */
    public static void showWaiting(String text, int seconds) {
        // The seconds are widened to long before multiplying, so large counts cannot overflow int;
        // 30 gives a deadline 30000 ms from now.
        showWaitingTimeout(text, System.currentTimeMillis() + seconds * 1000L, null);
    }

    /** A wait box that closes at the clock time until and then runs onTimeout, if any. */
    public static void showWaitingTimeout(String text, long until, Task onTimeout) {
        // until is a wall-clock time from System.currentTimeMillis, not a duration.
        dialog.showWithDelay(text, until, onTimeout, null, null, null);
        dialog.register();
    }

    /** A message shown for the given milliseconds. */
    public static void showTimedMessage(String text, int millis) {
        // Unlike showWaiting(text, seconds), this takes milliseconds: 1500 closes the box 1.5 s
        // from now.
        showWaitingTimeout(text, System.currentTimeMillis() + millis, null);
    }

    /** A yes/no question; either key closes it before its task runs. */
    public static void showConfirm(String text, final Task yes, final Task no) {
        // As in showMessage, each task closes the box first, so a dialog that yes or no opens
        // stays open.
        dialog.show(text, null, new Command("Có", new Task() {
            public void run() {
                closeDialog();
                if (yes != null) yes.run();
            }
        }), new Command("Không", new Task() {
            public void run() {
                closeDialog();
                if (no != null) no.run();
            }
        }));
        dialog.register();
    }

    /** A yes/no question whose no key only closes it. */
    public static void showConfirm(String text, Task yes) {
        showConfirm(text, yes, null);
    }

    /** Replaces the text of the open box. */
    public static void setLabel(String text) {
        // Only the lines change, wrapped to the screen width less 50 (270 pixels on a 320-wide
        // screen) with the shared font; the box's keys and timer are left as they are.
        dialog.lines = Fonts.font.wrap(text, width - 50);
    }

    public static void closeDialog() {
        // Only the overlay reference is dropped. dialog keeps its text and is reused by the next
        // show call, and input goes to the layers below again from the next event.
        overlay = null;
    }

    /** Logical size from the device size and scale. */
    public static void setSize(int w, int h) {
        width = w;
        height = h;
        centerX = w / 2;
        centerY = h / 2;
    }

    public static void keyPressed(int code) {
        // Codes outside 0..19 are ignored rather than indexing past the arrays.
        if (code < 0 || code >= keys.length) return;
        keys[code] = true;
        // Clearing released keeps a key that is pressed again in the same frame it was let go held
        // past the end-of-frame clear.
        released[code] = false;
    }

    public static void keyReleased(int code) {
        if (code < 0 || code >= keys.length) return;
        // keys[code] stays true until the end of the next update, so a key pressed and let go
        // between two frames is still seen for one frame.
        released[code] = true;
    }

    public static void keyTyped(char c) {
        // An open message box takes no typing.
        if (overlay != null) return;
        // Typing goes to the input dialog before the screen; the popup menu never receives it.
        if (inputDialog.visible) inputDialog.textField.keyTyped(c);
        else if (currentScreen != null) currentScreen.keyTyped(c);
    }

    public static void pointerPressed(int x, int y, int pointer) {
        lastPointer = pointer;
        // The press point and the current point start equal. pointerX/pointerY keep the press
        // point for contains and for the drag test.
        pointerX[pointer] = dragX[pointer] = x;
        pointerY[pointer] = dragY[pointer] = y;
        pointerDown[pointer] = true;
        // clicked is one flag for all pointers, set again by every press.
        clicked = true;
        // The press is recorded above even while a higher layer is open, but only the bare screen
        // is told of it.
        if (overlay == null && !inputDialog.visible && !menu.visible && currentScreen != null)
            currentScreen.pointerPressed(x, y, pointer);
    }

    public static void pointerDragged(int x, int y, int pointer) {
        lastPointer = pointer;
        dragX[pointer] = x;
        dragY[pointer] = y;
        // A move of more than 5 logical pixels turns the press into a drag.
        if (Math.abs(x - pointerX[pointer]) > 5 || Math.abs(y - pointerY[pointer]) > 5) clicked = false;
        if (overlay != null || inputDialog.visible) return;
        // The menu takes drags as scrolling; the screen gets them only when no layer is open.
        if (menu.visible) menu.updateOffset(x, y, pointer);
        else if (currentScreen != null) currentScreen.pointerDragged(x, y, pointer);
    }

    public static void pointerReleased(int x, int y, int pointer) {
        lastPointer = pointer;
        dragX[pointer] = x;
        dragY[pointer] = y;
        pointerDown[pointer] = false;
        // A release is a tap only if no move of more than 5 pixels cleared clicked since the
        // press; the tap lasts until the end of the next update.
        tapped[pointer] = clicked;
        if (overlay != null) return;
        if (inputDialog.visible) return;
        if (menu.visible) {
            // The menu acts only on taps, so a scrolling drag that ends over an entry does not
            // pick it.
            if (clicked) menu.onPointerEvent(x, y, pointer);
        } else if (currentScreen != null) currentScreen.onPointerReleased(x, y, pointer);
    }

    /** One frame of logic: input for the topmost layer, then the screen's own step. */
    public static void update() {
        frameCount++;
        if (chatCooldown > 0) chatCooldown--;
        // The per-frame hooks see only the pointer of the last event, at its current (drag) point,
        // so with several fingers down the others are not polled.
        int p = lastPointer;
        if (overlay != null) {
            // Kept in a local so tick still reaches the same box if its update closes it through
            // closeDialog.
            OverlayPanel o = overlay;
            o.update(dragX[p], dragY[p], p);
            o.tick();
        } else if (inputDialog.visible) {
            inputDialog.update(dragX[p], dragY[p], p);
        } else if (menu.visible) {
            menu.moveSelection(dragX[p], dragY[p], p);
            menu.settle();
        } else if (currentScreen != null) {
            // Kept in a local so runSoftKeys goes to the same screen even if onKeyPressed makes
            // another screen current.
            BaseScreen s = currentScreen;
            s.onKeyPressed(dragX[p], dragY[p], p);
            s.runSoftKeys(p);
        }
        // A new-message box that waited for the open boxes is offered once they are closed.
        if (!pending.isEmpty()) chatNotifier.update();
        // The SPEED factor: the screen steps Backdrop.speed times a frame on average, the fraction carried over.
        steps += app.anim.Backdrop.speed;
        // With a speed of 1.5, the first frame leaves steps at 1.5 and runs one step, keeping 0.5.
        // The next reaches 2.0 and runs two. With a speed of 0, the screen never steps.
        for (; steps >= 1; steps--) {
            if (currentScreen != null) {
                currentScreen.update();
                currentScreen.tick();
            }
        }
        for (int i = 0; i < keys.length; i++) {
            // Released keys are cleared only after the screen steps, so this frame's update still
            // saw them held.
            if (released[i]) keys[i] = released[i] = false;
        }
        // Taps are cleared last, after every layer had this frame to see them.
        for (int i = 0; i < tapped.length; i++)
            tapped[i] = false;
    }

    public static void paint(Canvas g) {
        // The layers are drawn bottom to top, so each later one covers the earlier: screen, menu,
        // input dialog, overlay.
        if (currentScreen != null) currentScreen.paint(g);
        if (menu.visible) {
            // The popup menu's keys take the soft-key bar too.
            BaseScreen.drawSoftKeys(g, null, null, null);
            menu.paint(g);
        }
        if (inputDialog.visible) inputDialog.paint(g);
        if (overlay != null) {
            // The message box covers the whole screen, whatever clip the screen left.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, width, height);
            // Its keys take the soft-key bar: the screen's own labels are covered first.
            BaseScreen.drawSoftKeys(g, null, null, null);
            overlay.paint(g);
        }
    }
}
