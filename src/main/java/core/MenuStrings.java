/*
 * Supplies the fixed Vietnamese texts of the main menu. Each comes from its own static method that
 * returns a string literal, so every call gives the same string and no language is chosen at run
 * time. The upper-case texts label menu rows and tabs; the mixed-case ones are prompts, dialog
 * buttons and messages.
 */
package core;

/**
 * The main menu's texts: row labels, prompts and messages.
 */
public class MenuStrings {
    /**
     * Rows of the account menu: info, missions, characters, password change, profile, settings and
     * team list.
     */
    public static String accountInfo() {
        return "THÔNG TIN";
    }

    public static String accountMissions() {
        return "NHIỆM VỤ";
    }

    public static String accountCharacters() {
        return "NHÂN VẬT";
    }

    public static String accountPassword() {
        return "ĐỔI MẬT KHẨU";
    }

    public static String accountProfile() {
        return "HỒ SƠ";
    }

    public static String accountSettings() {
        return "CÀI ĐẶT";
    }

    public static String accountTeams() {
        return "DANH SÁCH ĐỘI";
    }

    public static String back() {
        return "Quay lại";
    }

    /**
     * Messages for the password-change form when a field is left empty; passwordMismatch covers a
     * repeat that differs.
     */
    public static String emptyNewPassword() {
        return "Bạn chưa nhập mật khẩu mới";
    }

    public static String emptyOldPassword() {
        return "Bạn chưa nhập mật khẩu cũ";
    }

    public static String emptyRepeatPassword() {
        return "Bạn chưa nhập lại mật khẩu mới";
    }

    /**
     * The two answers to the question exitTitle asks.
     */
    public static String exitNo() {
        return "Không";
    }

    public static String exitTitle() {
        return "Bạn có muốn thoát không?";
    }

    public static String exitYes() {
        return "Có";
    }

    /**
     * Question asked before the help page opens.
     */
    public static String helpQuestion() {
        return "Mở trang hướng dẫn?";
    }

    public static String labelName() {
        return "Tên";
    }

    public static String labelPoints() {
        return "Điểm";
    }

    public static String menu() {
        return "Menu";
    }

    /**
     * Labels of the main menu rows: account, friends, info, play, ranking, shop and team.
     */
    public static String menuAccount() {
        return "TÀI KHOẢN";
    }

    public static String menuFriends() {
        return "BẠN BÈ";
    }

    public static String menuInfo() {
        return "GIỚI THIỆU";
    }

    public static String menuPlay() {
        return "CHƠI";
    }

    public static String menuRanking() {
        return "XẾP HẠNG";
    }

    public static String menuShop() {
        return "CỬA HÀNG";
    }

    public static String menuTeam() {
        return "ĐỘI";
    }

    /**
     * Play modes: boss fight and quick join.
     */
    public static String modeBoss() {
        return "ĐẤU TRÙM";
    }

    public static String modeQuickJoin() {
        return "VÀO NHANH";
    }

    /**
     * Shown when the server gives no answer.
     */
    public static String noResponse() {
        return "Máy chủ không trả lời";
    }

    /**
     * Settings rows: graphics, language, music, sound and vibration.
     */
    public static String optionGraphics() {
        return "ĐỒ HỌA";
    }

    public static String optionLanguage() {
        return "NGÔN NGỮ";
    }

    public static String optionMusic() {
        return "NHẠC NỀN";
    }

    public static String optionSound() {
        return "ÂM THANH";
    }

    public static String optionVibration() {
        return "RUNG";
    }

    public static String passwordMismatch() {
        return "Mật khẩu nhập lại không khớp";
    }

    /**
     * Rows of the play menu: bag, battle, clan, match list and quick play.
     */
    public static String playBag() {
        return "HÀNH TRANG";
    }

    public static String playBattle() {
        return "ĐẤU TRẬN";
    }

    public static String playClan() {
        return "BANG HỘI";
    }

    public static String playList() {
        return "DANH SÁCH TRẬN";
    }

    public static String playQuick() {
        return "CHƠI NHANH";
    }

    public static String pleaseWait() {
        return "Vui lòng chờ...";
    }

    /**
     * Field prompts of the password-change form; each ends in a colon so the input can follow it.
     */
    public static String promptNewPassword() {
        return "Mật khẩu mới:";
    }

    public static String promptOldPassword() {
        return "Mật khẩu cũ:";
    }

    public static String promptRepeatPassword() {
        return "Nhập lại mật khẩu mới:";
    }

    public static String select() {
        return "Chọn";
    }

    /**
     * Shop tabs: equipment, items, pets and special.
     */
    public static String shopEquipment() {
        return "TRANG BỊ";
    }

    public static String shopItems() {
        return "VẬT PHẨM";
    }

    public static String shopPets() {
        return "THÚ NUÔI";
    }

    public static String shopSpecial() {
        return "ĐẶC BIỆT";
    }

    public static String titleMain() {
        return "MENU CHÍNH";
    }

    /**
     * Currency suffixes begin with a space so they can go straight after a number: 500 followed by
     * unitCoins() gives "500 xu".
     */
    public static String unitCoins() {
        return " xu";
    }

    public static String unitGems() {
        return " lượng";
    }
}
