package app.ui;

/**
 * The texts the screens show.
 */
public class Strings {
    public static String getTitle() {
        return "Chọn";
    }

    public static String getFooter() {
        return "Đóng";
    }
}
