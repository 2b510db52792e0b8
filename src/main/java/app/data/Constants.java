/*
 * Static values used across the game: the map names and how many maps there are, and a rectangle
 * that bullets are tested against while checkEnabled is set.
 */
package app.data;

/**
 * Numbers and switches shared by the game's parts.
 */
public class Constants {
    /** The maps' names, by map index; the last three are the boss maps. Also the names of their images in the map pack. */
    public static String[] levelNames = {"Đồng cỏ", "Sa mạc", "Rừng rậm", "Núi tuyết", "Hang động", "Bờ biển", "Thành cổ",
            "Hang trùm", "Đảo trùm", "Lâu đài trùm"};
    /** The number of maps. */
    public static int mapCount = levelNames.length;
    /** How many of the maps, the last ones, are boss maps (the map picker lists only them for a boss room). */
    public static int bossMapCount = 3;

    /** Bullets are checked against the zone below as they fly. */
    public static boolean checkEnabled;
    /** The checked zone: left, top, width, height in map pixels. */
    public static int checkX, checkY, checkW, checkH;

    /**
     * Whether a bullet at (x, y) is inside the checked zone. kind is 1 for the plain bullet (type
     * 0), 0 for any other.
     */
    public static boolean check(int x, int y, byte kind) {
        // The zone is half-open: with checkX 10 and checkW 5, x values 10..14 are inside and 15 is
        // not.
        return x >= checkX && x < checkX + checkW && y >= checkY && y < checkY + checkH;
    }
}
