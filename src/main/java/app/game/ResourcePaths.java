package app.game;

/**
 * Where the game's packed resources sit among the assets.
 */
public class ResourcePaths {
    /** Folder of the packs ("item", "gui", ...) read by app.ui.BlastListener. */
    public static String rootPath = "pack/";
    /** Folder of the loose map previews "map<i>.png" the waiting room shows. */
    public static String imageDir = "/map/";
}
