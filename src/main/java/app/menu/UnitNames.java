/*
 * Static name tables by row; only row 7, the ranking titles, is filled here.
 */
package app.menu;

/**
 * Name tables by row. Row 7 holds the ranking list titles, indexed by ranking type (the team
 * screen shows ranking type t in mode -t).
 */
public class UnitNames {
    public static String[][] names = new String[8][];

    static {
        names[7] = new String[] { "DANH SÁCH", "CAO THỦ", "ĐẠI GIA", "DANH VỌNG" };
    }
}
