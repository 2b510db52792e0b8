/*
 * Base type that every screen extends. DisplayState calls onKeyPressed and runSoftKeys for input,
 * then update and tick as often as the SPEED factor allows, and paint to draw it; the default
 * paint draws only the soft-key bar from the three commands' labels. A soft key fires from key
 * code 12, 13 or 5, or from a tap on the matching third of the bottom bar, and the press is
 * consumed so it fires once. The static fields hold layout sizes and arrow flags that all screens
 * share, and the static helpers draw the bar, panels and background in fixed colours.
 */
package app.menu;

import app.game.DisplayState;
import app.net.Command;
import app.ui.Fonts;
import graphics.Canvas;

/**
 * Base of every screen: three soft-key commands on a bottom bar (left, centre, right), the hooks
 * the main canvas calls each frame, and the drawing helpers the screens share.
 */
public class BaseScreen {
    public Command leftCommand;
    public Command centerCommand;
    public Command rightCommand;
    public String screenName;
    public int offsetX;
    public int offsetY;

    /** Copies of the main canvas size. */
    public static int screenWidth;
    public static int screenHeight;
    /** Row height of the lists. */
    public static int itemHeight = 20;
    /** Height of the soft-key bar at the bottom. */
    public static int bottomBarHeight = 24;
    public static int headerHeight = 25;
    /** Top of a full-screen list, below its title bar. */
    public static int topMargin = 30;
    public static int lineHeight = 16;
    /** Width of the battle HUD (the whole screen, or its panel); app.layout.Layout sets it. */
    public static int panelWidth;
    /** The screen under the one shown on top of it. */
    public static BaseScreen current;
    public static BaseScreen previousScreen;
    /** Arrow states a screen may set from its own pointer gestures. */
    public static boolean leftHeld;
    public static boolean rightHeld;
    public static boolean upHeld;
    public static boolean downHeld;
    public static boolean leftPressed;
    public static boolean rightPressed;

    /** Makes this the current screen. */
    public void show() {
        // This does not touch previousScreen; showFrom sets it before calling here.
        DisplayState.currentScreen = this;
    }

    /** Shows this screen, remembering the one it was opened from. */
    public void showFrom(BaseScreen from) {
        previousScreen = from;
        show();
    }

    public void paint(Canvas g) {
        drawSoftKeys(g, leftCommand == null ? null : leftCommand.label, centerCommand == null ? null : centerCommand.label,
                rightCommand == null ? null : rightCommand.label);
    }

    /** The bottom bar with the three soft-key labels; a null label leaves its slot empty. */
    public static void drawSoftKeys(Canvas g, String left, String center, String right) {
        // The translation and clip a screen left are reset, so the bar always sits at the true
        // bottom of the screen.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, DisplayState.width, DisplayState.height);
        int y = DisplayState.height - bottomBarHeight;
        g.setColor(0xCFE3F7);
        g.fillRect(0, y, DisplayState.width, bottomBarHeight, false);
        g.setColor(0x2B4C7E);
        g.fillRect(0, y, DisplayState.width, 1, false);
        // The labels are centred vertically in the bar: with a 14-pixel font, they sit 5 pixels
        // below the bar's top.
        int ty = y + (bottomBarHeight - Fonts.font.getHeight()) / 2;
        Fonts.font.drawString(g, left, 5, ty, 0);
        Fonts.font.drawString(g, center, DisplayState.centerX, ty, 2);
        Fonts.font.drawString(g, right, DisplayState.width - 5, ty, 1);
    }

    /** Eases the slide offsets back to 0, by half the distance each frame. */
    public void smoothScroll() {
        // Integer halving: an offset of 8 becomes 4, then 2, then 1.
        offsetX -= offsetX / 2;
        offsetY -= offsetY / 2;
    }

    /** Per-frame logic. */
    public void update() {
    }

    /** Per-frame animation. */
    public void tick() {
    }

    /** Per-frame key and pointer state: the last pointer's position and id. */
    public void onKeyPressed(int x, int y, int pointer) {
    }

    public void pointerPressed(int x, int y, int pointer) {
    }

    public void pointerDragged(int x, int y, int pointer) {
    }

    public void onPointerReleased(int x, int y, int pointer) {
    }

    /** A character typed on the keyboard. */
    public void keyTyped(char c) {
    }

    /** Runs the soft-key command whose key (12 left, 5 fire, 13 right) is down or whose slot was tapped. */
    public void runSoftKeys(int pointer) {
        Command c = null;
        // Only one command runs a frame, tried left, right, centre. The key is cleared and the tap
        // consumed, so a held key or a tap fires its command once.
        if (DisplayState.keys[12] || isKeyTriggered((byte) 0, pointer, true)) {
            DisplayState.keys[12] = false;
            c = leftCommand;
        } else if (DisplayState.keys[13] || isKeyTriggered((byte) 1, pointer, true)) {
            DisplayState.keys[13] = false;
            c = rightCommand;
        } else if (DisplayState.keys[5] || isKeyTriggered((byte) 2, pointer, true)) {
            DisplayState.keys[5] = false;
            c = centerCommand;
        }
        if (c != null && c.action != null) c.action.run();
    }

    /**
     * Whether pointer tapped soft-key slot 0 (left third of the bar), 1 (right third) or 2 (middle)
     * this frame; consume takes the tap so nothing else sees it.
     */
    public static boolean isKeyTriggered(byte slot, int pointer, boolean consume) {
        // Only a tap released inside the bar counts; a drag or a tap above the bar is ignored.
        if (!DisplayState.tapped[pointer] || DisplayState.dragY[pointer] < DisplayState.height - bottomBarHeight) return false;
        // Thirds of the width: on a 300-wide screen, x 250 gives 2, the right slot. x equal to the
        // width gives 3, which also counts as right.
        int third = DisplayState.dragX[pointer] * 3 / DisplayState.width;
        boolean hit = slot == 0 ? third == 0 : slot == 1 ? third >= 2 : third == 1;
        if (hit && consume) DisplayState.tapped[pointer] = false;
        return hit;
    }

    /** Plays the UI click (the first effect sound) while sound is on. */
    public static void playSound() {
        if (audio.SoundManager.active && audio.SoundManager.effects != null && audio.SoundManager.effects[0] != null)
            audio.SoundManager.effects[0].play(false);
    }

    /** After a key moved a selection: the keys are taken, so a held key moves it once per press. */
    public static void onNavigate() {
        clearKeys();
    }

    /** The small icon the room's header draws a count of the player's on. */
    public static graphics.Bitmap countIcon;

    /** v kept within min..max; the min bound is applied last. */
    public static int clamp(int v, int min, int max) {
        // If min is above max, the result is min.
        if (v > max) v = max;
        if (v < min) v = min;
        return v;
    }

    public static void clearKeys() {
        for (int i = 0; i < DisplayState.keys.length; i++)
            DisplayState.keys[i] = false;
        // The arrow and gesture flags go too, since screens set them from pointer gestures that a
        // key clear should also end.
        leftHeld = rightHeld = upHeld = downHeld = leftPressed = rightPressed = false;
    }

    /** A framed panel. */
    public static void drawPanel(int x, int y, int w, int h, Canvas g) {
        g.setColor(0xFFF4D6);
        g.fillRect(x, y, w, h, false);
        g.setColor(0x7A4A12);
        g.drawRect(x, y, w, h, false);
        g.drawRect(x + 2, y + 2, w - 4, h - 4, false);
    }

    /** A panel columns tiles wide, centred, from y down by h, with the title above its body. */
    public static void drawTitledPanel(Canvas g, int y, int columns, int h, String title) {
        // Each column is 50 wide: 4 columns make a 200-wide panel, at x 60 on a 320-wide screen.
        int w = columns * 50;
        int x = (DisplayState.width - w) / 2;
        drawPanel(x, y, w, h, g);
        if (title != null && title.length() > 0) {
            g.setColor(0xE8B04A);
            g.fillRect(x + 3, y + 3, w - 6, headerHeight - 6, false);
            // The title is centred on the screen's centre, not the panel's, which is the same
            // point because the panel is centred.
            Fonts.font.drawString(g, title, DisplayState.centerX, y + (headerHeight - Fonts.font.getHeight()) / 2, 2);
        }
    }

    /** The plain background behind the menus. */
    public static void drawBackground(Canvas g) {
        g.setColor(0x77D2FF);
        g.fillRect(0, 0, DisplayState.width, DisplayState.height, false);
    }
}
