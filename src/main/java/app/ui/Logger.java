/*
 * Static helpers used across the client: console logging, bounded random numbers from one shared
 * Random, a heading calculation, a marquee step, dot-grouped number formatting, blank checks, and
 * a key-value record store. The store opens on first use through store(). Every write flushes at
 * once, and byte records are kept as Base64 strings.
 */
package app.ui;

import java.util.Random;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Base64Coder;

/**
 * Logging, random helpers and the record store. Records live in libGDX Preferences, so they stay
 * between runs: a missing int reads as -1, a missing string or byte record as null.
 */
public class Logger {
    public static Random rnd = new Random();
    static Preferences store;

    public static void log(String s) {
        System.out.println(s);
    }

    /** min..max, both ends included; a range with max below min gives min. */
    public static int randomBetween(int min, int max) {
        if (max <= min) return min;
        // Adds 1 so that max can be drawn: randomBetween(3, 5) calls nextInt(3), which gives 0..2,
        // so the result is 3..5.
        return min + rnd.nextInt(max - min + 1);
    }

    /** 0..bound-1; a bound of 0 or less gives 0. */
    public static int random(int bound) {
        if (bound <= 0) return 0;
        return rnd.nextInt(bound);
    }

    /** Logs that a texture loaded under the given name, with its size. */
    public static void log(texture.TextureLoader raw, String name) {
        log("loaded " + name + " " + raw.getWidth() + "x" + raw.getHeight());
    }

    /** The heading of (dx, dy) in whole degrees, 0..359: 0 right, 90 down (y grows downward). */
    public static int angle(int dx, int dy) {
        // atan2 takes y first; with y growing downward, (0, 5) gives 90 and (-1, 0) gives 180.
        int a = (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)));
        // Negative angles wrap into the upper half: (0, -5) gives -90, which is stored as 270.
        return a < 0 ? a + 360 : a % 360;
    }

    /**
     * One marquee step: the position moves by the direction, turning back once it passes -limit
     * on the way down or 5 on the way up.
     */
    public static void startScroll(OrbPoint point, int limit) {
        // Going down with limit 40, the direction turns at -41; going up, it turns at 6 and then
        // heads down again.
        point.position += point.direction;
        if (point.direction == -1 && Math.abs(point.position) > limit) point.direction = 1;
        else if (point.direction == 1 && point.position > 5) point.direction = -1;
    }

    /** A whole number with its thousands split by dots, as the texts show amounts: 1.234.567. */
    public static String format(int n) {
        // Formats with US grouping commas and then swaps them for dots: 1234567 becomes
        // "1,234,567" and then "1.234.567". A negative number keeps its minus sign.
        return String.format(java.util.Locale.US, "%,d", n).replace(',', '.');
    }

    public static boolean isBlank(String s) {
        // trim() strips spaces and control characters, so a string of only spaces counts as blank.
        return s == null || s.trim().length() == 0;
    }

    /** Whether the text is set (not blank): the battle takes turns only while its status text is. */
    public static boolean isActive(String s) {
        return !isBlank(s);
    }

    static Preferences store() {
        // Opened once on first use and then reused; every record method goes through here.
        if (store == null) store = Gdx.app.getPreferences("app.records");
        return store;
    }

    public static int readInt(String key) {
        // -1 doubles as the missing marker, so a stored -1 cannot be told apart from no record.
        return store().getInteger(key, -1);
    }

    public static void writeInt(String key, int value) {
        store().putInteger(key, value);
        // Each write flushes, so records persist without a separate save call.
        store().flush();
    }

    public static String readString(String key) {
        // contains() is checked first so that a missing key gives null rather than getString's
        // empty-string default.
        return store().contains(key) ? store().getString(key) : null;
    }

    public static void save(String key, String value) {
        store().putString(key, value);
        store().flush();
    }

    public static byte[] loadBytes(String key) {
        String s = readString(key);
        // Preferences holds only primitives and strings, so bytes go through Base64; this pairs
        // with save(key, byte[]).
        return s == null ? null : Base64Coder.decode(s);
    }

    public static void save(String key, byte[] data) {
        save(key, new String(Base64Coder.encode(data)));
    }

    public static void clearAll() {
        // Removes every int, string and byte record in one flush.
        store().clear();
        store().flush();
    }
}
