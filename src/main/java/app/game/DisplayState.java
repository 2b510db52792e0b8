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
    public static int centerX;
    public static int centerY;
    /** The touch layout: larger rows, icons and margins. */
    public static boolean largeLayout = true;
    public static int frameCount;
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

    public static BaseScreen currentScreen;
    public static BaseScreen nextScreen;

    /** The message box; shown as the overlay while open. */
    public static TimedTextBox dialog = new TimedTextBox();
    public static OverlayPanel overlay;
    public static InputDialog inputDialog = new InputDialog();
    public static m0.ResourceStore menu = new m0.ResourceStore();

    /** The soft-key labels may sit close to the screen's sides. */
    public static boolean hasNarrowInsets() {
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
        return pointerX[pointer] >= x && pointerX[pointer] <= x + w && pointerY[pointer] >= y && pointerY[pointer] <= y + h;
    }

    public static void showMessage(String text) {
        showMessage(text, null);
    }

    /** A message with an OK key; OK closes it and then runs onOk, if any. */
    public static void showMessage(String text, final Task onOk) {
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
        showWaitingTimeout(text, System.currentTimeMillis() + seconds * 1000L, null);
    }

    /** A wait box that closes at the clock time until and then runs onTimeout, if any. */
    public static void showWaitingTimeout(String text, long until, Task onTimeout) {
        dialog.showWithDelay(text, until, onTimeout, null, null, null);
        dialog.register();
    }

    /** A message shown for the given milliseconds. */
    public static void showTimedMessage(String text, int millis) {
        showWaitingTimeout(text, System.currentTimeMillis() + millis, null);
    }

    /** A yes/no question; either key closes it before its task runs. */
    public static void showConfirm(String text, final Task yes, final Task no) {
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

    /** Replaces the text of the open box. */
    public static void setLabel(String text) {
        dialog.lines = Fonts.font.wrap(text, width - 50);
    }

    public static void closeDialog() {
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
        if (code < 0 || code >= keys.length) return;
        keys[code] = true;
        released[code] = false;
    }

    public static void keyReleased(int code) {
        if (code < 0 || code >= keys.length) return;
        released[code] = true;
    }

    public static void keyTyped(char c) {
        if (inputDialog.visible) inputDialog.textField.keyTyped(c);
        else if (currentScreen != null) currentScreen.keyTyped(c);
    }

    public static void pointerPressed(int x, int y, int pointer) {
        lastPointer = pointer;
        pointerX[pointer] = dragX[pointer] = x;
        pointerY[pointer] = dragY[pointer] = y;
        pointerDown[pointer] = true;
        clicked = true;
        if (overlay == null && !inputDialog.visible && !menu.animating && currentScreen != null)
            currentScreen.pointerPressed(x, y, pointer);
    }

    public static void pointerDragged(int x, int y, int pointer) {
        lastPointer = pointer;
        dragX[pointer] = x;
        dragY[pointer] = y;
        // A move of more than 5 logical pixels turns the press into a drag.
        if (Math.abs(x - pointerX[pointer]) > 5 || Math.abs(y - pointerY[pointer]) > 5) clicked = false;
        if (overlay != null || inputDialog.visible) return;
        if (menu.animating) menu.updateOffset(x, y, pointer);
        else if (currentScreen != null) currentScreen.pointerDragged(x, y, pointer);
    }

    public static void pointerReleased(int x, int y, int pointer) {
        lastPointer = pointer;
        dragX[pointer] = x;
        dragY[pointer] = y;
        pointerDown[pointer] = false;
        tapped[pointer] = clicked;
        if (overlay != null) return;
        if (inputDialog.visible) return;
        if (menu.animating) {
            if (clicked) menu.onPointerEvent(x, y, pointer);
        } else if (currentScreen != null) currentScreen.onPointerReleased(x, y, pointer);
    }

    /** One frame of logic: input for the topmost layer, then the screen's own step. */
    public static void update() {
        frameCount++;
        int p = lastPointer;
        if (overlay != null) {
            OverlayPanel o = overlay;
            o.update(dragX[p], dragY[p], p);
            o.onDetach();
        } else if (inputDialog.visible) {
            inputDialog.update(dragX[p], dragY[p], p);
        } else if (menu.animating) {
            menu.moveSelection(dragX[p], dragY[p], p);
            menu.settle();
        } else if (currentScreen != null) {
            BaseScreen s = currentScreen;
            s.onKeyPressed(dragX[p], dragY[p], p);
            s.runSoftKeys(p);
        }
        if (currentScreen != null) {
            currentScreen.update();
            currentScreen.tick();
        }
        for (int i = 0; i < keys.length; i++) {
            if (released[i]) keys[i] = released[i] = false;
        }
        for (int i = 0; i < tapped.length; i++) tapped[i] = false;
    }

    public static void paint(Canvas g) {
        if (currentScreen != null) currentScreen.paint(g);
        if (menu.animating) menu.paint(g);
        if (inputDialog.visible) inputDialog.paint(g);
        if (overlay != null) overlay.paint(g);
    }
}
