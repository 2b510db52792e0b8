/*
 * Display names for the three graphics levels, indexed by level.
 */
package app.menu;

/**
 * The graphics levels the login screen offers: 0 full, 1 reduced, 2 minimal.
 */
public class GraphicsLevels {
    public static String[] names = {"Cao", "Trung bình", "Thấp"};
}
