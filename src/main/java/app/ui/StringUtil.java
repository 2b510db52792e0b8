/*
 * Fixed labels returned by static methods, with no language switch. The unit texts begin with a
 * space so they can follow a number directly, and confirmPrefix ends with one so the balance can
 * follow it.
 */
package app.ui;

/**
 * The texts of the character select screen.
 */
public class StringUtil {
    public static String backLabel() {
        return "Trở về";
    }

    public static String okLabel() {
        return "Chọn";
    }

    public static String moneyUnit() {
        // Because of the leading space, Logger.format(1500) + moneyUnit() gives "1.500 xu".
        return " xu";
    }

    public static String creditUnit() {
        return " lượng";
    }

    public static String buyWithMoneyLabel() {
        return "Mua bằng xu";
    }

    public static String buyWithCreditsLabel() {
        return "Mua bằng lượng";
    }

    public static String confirmPrefix() {
        return "Bạn có muốn mua nhân vật này? Bạn đang có ";
    }

    public static String purchasedText() {
        return "Đang mua, vui lòng chờ...";
    }

    public static String notEnoughText() {
        return "Bạn không đủ tiền";
    }

    public static String selectedText() {
        return "Đang đổi nhân vật...";
    }

    public static String statValueLabel() {
        return "Máu:";
    }

    public static String statBar35Label() {
        return "Sức mạnh";
    }

    public static String statBar100Label() {
        return "Phòng thủ";
    }
}
