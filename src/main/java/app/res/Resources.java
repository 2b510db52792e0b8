/*
 * Holds the start screens' shared images as static fields, each read from its bundled asset path
 * when the class is first initialized, so every screen draws the same Bitmap objects rather than
 * loading its own copy.
 */
package app.res;

import graphics.Bitmap;

/**
 * Images the start screens draw, loaded from the bundled assets.
 */
public class Resources {
    /** The splash animation: four 71x51 frames, one above the other. */
    public static Bitmap splash = Bitmap.fromPath("splash.png");

    /** The inbox row icons: 0 unread, 1 read (16x12). */
    public static Bitmap[] icons = { Bitmap.fromPath("menu/msgUnread.png"), Bitmap.fromPath("menu/msgRead.png") };
    /** A closed box of the lucky-gift grid (36x36, drawn centred). */
    public static Bitmap slotImage = Bitmap.fromPath("menu/slot.png");
    /** The mission marks: iconOn a mission under way, iconOff one whose reward waits (16x16, centred). */
    public static Bitmap iconOn = Bitmap.fromPath("menu/missionOn.png");
    /**
     * Pairs with iconOn: a mission shows one or the other by its state, both drawn the same way.
     */
    public static Bitmap iconOff = Bitmap.fromPath("menu/missionOff.png");
    /** The rank marks of the player card, 12x12 each, one above the other by rank (10 ranks). */
    public static Bitmap rankIcons = Bitmap.fromPath("menu/rankIcons.png");
    /** The avatar a unit shows when it has none of its own (20x20). */
    public static Bitmap defaultAvatar = Bitmap.fromPath("menu/avatar.png");
}
