/*
 * Fixed Vietnamese texts for the login, team, shop, inventory, waiting-room and menu screens, each
 * returned by its own static method. No method reads language, so every text is the same whatever
 * it holds. Many texts are repeated word for word under different names, so editing one leaves its
 * twins unchanged. Texts that sit before or after a number carry their own joining space, while
 * others leave the space to the caller.
 */
package app.ui;

/**
 * The texts the screens show.
 */
public class Strings {
    public static String menuSelectLabel() {
        // select(), selectLabel() and menuSelectLabel() are three literals of the same text, and
        // StringUtil.okLabel() is a fourth.
        return "Chọn";
    }

    public static String menuCloseLabel() {
        // Identical to closeLabel(), thirdButtonLabel() and shopCloseLabel(); each returns its own
        // literal.
        return "Đóng";
    }

    // Login and network area.
    /** The text language: 0 Vietnamese. */
    public static int language;

    public static String acceptLabel() {
        return "Đồng ý";
    }

    public static String actionFailedMessage() {
        // actionFailedMessage() and actionSucceededMessage() form one pair, and
        // requestFailedMessage() and requestSucceededMessage() a second pair with separate
        // wording.
        return "Thao tác không thành công";
    }

    public static String actionSucceededMessage() {
        return "Thao tác thành công";
    }

    public static String back() {
        // back(), backLabel(), backText(), commandLabelBack() and getBackLabel() all return this
        // text, so a change of wording has to be made in each of them.
        return "Quay lại";
    }

    public static String backLabel() {
        return "Quay lại";
    }

    public static String backText() {
        return "Quay lại";
    }

    public static String changeServerLabel() {
        return "Đổi máy chủ";
    }

    public static String clearDataLabel() {
        return "Xóa dữ liệu";
    }

    public static String closeLabel() {
        return "Đóng";
    }

    public static String confirmMessage() {
        return "Bạn có chắc không?";
    }

    public static String connectingMessage() {
        return "Đang kết nối...";
    }

    /** The notice of new inbox messages; their count follows. */
    public static String newMessagesText() {
        // Ends in a colon with no trailing space; appending a count of 3 directly gives "mới:3",
        // so the caller supplies the space.
        return "Tin nhắn mới:";
    }

    public static String disconnectMessage() {
        return "Mất kết nối với máy chủ";
    }

    public static String emailLabel() {
        return "Email";
    }

    public static String emptyPasswordMessage() {
        // emptyPasswordMessage() and emptyUserMessage() each name one field, while
        // missingFieldsMessage() names all three at once.
        return "Bạn chưa nhập mật khẩu";
    }

    public static String emptyUserMessage() {
        return "Bạn chưa nhập tên đăng nhập";
    }

    public static String exit() {
        // exit() and exitLabel() return the same text as separate literals.
        return "Thoát";
    }

    public static String exitLabel() {
        return "Thoát";
    }

    public static String forgotPasswordLabel() {
        return "Quên mật khẩu";
    }

    public static String foundPrefixText() {
        // foundPrefixText() and foundSuffixText() enclose a name; neither has a space at its inner
        // end, so spaced output needs prefix + " " + name + " " + suffix.
        return "Đã tìm thấy";
    }

    public static String foundSuffixText() {
        return "trong danh sách";
    }

    public static String graphicsPrompt() {
        return "Chọn chất lượng hình ảnh";
    }

    public static String laterLabel() {
        return "Để sau";
    }

    public static String legacyVersionLabel() {
        // A fixed label that is not built from AppInfo.versionName, which the login packet sends,
        // so the two can differ.
        return "Phiên bản 2.3.9";
    }

    public static String loadingLabel() {
        // Has no ellipsis, unlike loadingText(), which ends in "...".
        return "Đang tải";
    }

    public static String loggingInMessage() {
        return "Đang đăng nhập...";
    }

    public static String loginLabel() {
        return "Đăng nhập";
    }

    public static String missingFieldsMessage() {
        return "Hãy nhập đủ tên, email và mật khẩu";
    }

    public static String notActivatedMessage() {
        return "Tài khoản chưa được kích hoạt";
    }

    public static String notFoundMessage() {
        return "Không tìm thấy";
    }

    public static String passwordLabel() {
        return "Mật khẩu";
    }

    public static String pleaseWaitMessage() {
        // Worded differently from waitMessage(), pleaseWait() and waitingText(), which share one
        // text among themselves.
        return "Xin chờ...";
    }

    public static String quickLoginLabel() {
        return "Chơi ngay";
    }

    public static String registerLabel() {
        return "Đăng ký";
    }

    public static String registerPrompt() {
        return "Mở trang đăng ký tài khoản?";
    }

    public static String rememberLabel() {
        return "Ghi nhớ";
    }

    public static String requestFailedMessage() {
        return "Yêu cầu không thành công";
    }

    public static String requestRejectedMessage() {
        return "Yêu cầu bị từ chối";
    }

    public static String requestSucceededMessage() {
        return "Yêu cầu đã được chấp nhận";
    }

    public static String resetCancelledMessage() {
        return "Đã hủy lấy lại mật khẩu";
    }

    public static String resetConfirmMessage() {
        return "Gửi yêu cầu lấy lại mật khẩu?";
    }

    public static String select() {
        return "Chọn";
    }

    public static String selectLabel() {
        return "Chọn";
    }

    public static String serverNoticeMessage() {
        return "Thông báo từ máy chủ";
    }

    public static String serverTitle() {
        return "Chọn máy chủ";
    }

    public static String skipLabel() {
        return "Bỏ qua";
    }

    public static String soundOffLabel() {
        return "Tắt âm";
    }

    public static String soundOnLabel() {
        // soundOffLabel() and soundOnLabel() are a pair, so a toggle can show one or the other.
        return "Bật âm";
    }

    public static String userNameLabel() {
        return "Tên";
    }

    // Team and shop area.
    /** Titles of the team screen's lists by mode (1..4; 5 and 6 have their own). */
    public static String[] modeTitles() {
        // Builds a new seven-element array on every call, indices 0..6, so a caller may change its
        // copy without touching later calls. Index 5 matches teamMembersTitle(), indices 1 and 4
        // are equal, and index 6 matches joinLabel() except for case.
        return new String[] { "XẾP HẠNG", "DANH SÁCH", "DANH SÁCH ĐỘI", "MỜI VÀO ĐỘI", "DANH SÁCH", "THÀNH VIÊN ĐỘI", "XIN VÀO ĐỘI" };
    }

    public static String firstButtonLabel() {
        // Same text as messageLabel(); likewise fourthButtonLabel() matches inviteLabel(), and
        // fifthButtonLabel() matches refreshLabel().
        return "Nhắn tin";
    }

    public static String secondButtonLabel() {
        return "Menu";
    }

    public static String thirdButtonLabel() {
        return "Đóng";
    }

    public static String fourthButtonLabel() {
        return "Mời";
    }

    public static String fifthButtonLabel() {
        return "Làm mới";
    }

    public static String createTeamLabel() {
        return "Tạo đội";
    }

    public static String refreshLabel() {
        // Same text as fifthButtonLabel(), refreshRoomLabel() and refresh().
        return "Làm mới";
    }

    public static String nextPageLabel() {
        return "Trang sau";
    }

    public static String joinLabel() {
        return "Xin vào đội";
    }

    public static String inviteLabel() {
        return "Mời";
    }

    public static String messageLabel() {
        return "Nhắn tin";
    }

    public static String listLabel() {
        return "Danh sách";
    }

    public static String loadingText() {
        return "Đang tải...";
    }

    public static String chatWaitText() {
        return "Vui lòng chờ một lát rồi nhắn tiếp";
    }

    public static String messagePrompt() {
        // Ends in a space, so a name appended directly reads as one phrase; replyPrompt() follows
        // the same rule.
        return "Nhắn tin cho ";
    }

    public static String messageSentText() {
        return "Đã gửi tin nhắn";
    }

    public static String inviteSentText() {
        return "Đã gửi lời mời";
    }

    public static String teamMembersTitle() {
        return "THÀNH VIÊN ĐỘI";
    }

    public static String teamNamePrompt() {
        return "Nhập tên đội:";
    }

    public static String teamNameTooShortText() {
        // The 4 in this text is tied to no constant, so a changed length rule needs this text
        // edited as well.
        return "Tên đội phải có ít nhất 4 ký tự";
    }

    public static String creatingTeamText() {
        return "Đang tạo đội...";
    }

    public static String joinRequestSentText() {
        return "Đã gửi yêu cầu vào đội";
    }

    public static String noTeamText() {
        // noTeamText(), noTeamHint() and noTeamTip() are three lines of one notice; noTeamTip()
        // starts in lowercase because it continues noTeamHint().
        return "Chưa có đội nào";
    }

    public static String noTeamHint() {
        return "Hãy tạo đội mới";
    }

    public static String noTeamTip() {
        return "bằng mục Tạo đội trong Menu";
    }

    /** Title of the squad shop (LevelListScreen). */
    public static String petShopTitle() {
        return "SHOP BIỆT ĐỘI";
    }

    public static String buyWithCreditsLabel() {
        // Same text as StringUtil.buyWithCreditsLabel(), buyPremiumLabel() and
        // buySecondaryLabel(); buyLabel() and buyPrimaryLabel() are the matching pair for the
        // other currency.
        return "Mua bằng lượng";
    }

    public static String shopCloseLabel() {
        return "Đóng";
    }

    public static String confirmPrompt() {
        return "Bạn có chắc muốn mua?";
    }

    /** Label of the price line. */
    public static String petPriceLabel() {
        // petPriceLabel() and priceLabel() hold the same text with no colon or space, so the
        // caller supplies the separator before the amount.
        return "Giá";
    }

    public static String petMoneySuffix() {
        // The units " xu" and " lượng" start with a space so they join a number directly:
        // format(2500) + petMoneySuffix() gives "2.500 xu". The same pair recurs as
        // currencyUnit()/premiumUnit(), primaryCurrency()/secondaryCurrency() and
        // moneySuffix()/creditSuffix(), and currencySuffix() and betSuffix() repeat " xu".
        return " xu";
    }

    public static String petCreditSuffix() {
        return " lượng";
    }

    public static String statLabel() {
        return "Chỉ số";
    }

    public static String pointsLabel() {
        // Has no leading space, unlike pointsUnit(), so only pointsUnit() can follow a number
        // directly.
        return "điểm";
    }

    public static String shopTitle() {
        return "CỬA HÀNG";
    }

    public static String balanceLabel() {
        return "Tài khoản";
    }

    public static String currencyUnit() {
        return " xu";
    }

    public static String premiumUnit() {
        return " lượng";
    }

    public static String priceLabel() {
        return "Giá";
    }

    public static String dayUnit() {
        // dayUnit(), daySuffix() and periodUnit() share this text and its leading space: 30 +
        // dayUnit() gives "30 ngày".
        return " ngày";
    }

    public static String buyLabel() {
        return "Mua bằng xu";
    }

    public static String buyPremiumLabel() {
        return "Mua bằng lượng";
    }

    public static String buyConfirmPrefix() {
        // Ends in a space so the price follows: buyConfirmPrefix() + format(1200) + currencyUnit()
        // ends in "giá 1.200 xu". confirmPrefix() is an identical copy.
        return "Bạn có muốn mua với giá ";
    }

    public static String waitMessage() {
        return "Vui lòng chờ...";
    }

    public static String daySuffix() {
        return " ngày";
    }

    public static String quantityPrompt() {
        return "Số lượng";
    }

    public static String quantityUnit() {
        // quantityUnit() and piecesLabel() have no leading space, so a count needs a space before
        // them; quantityTitle() repeats quantityPrompt().
        return "cái";
    }

    public static String buyingMessage() {
        return "Đang mua...";
    }

    public static String specialItemPrefix() {
        // specialItemPrefix() equals specialPrefix(), and itemOptionLabel() equals optionLabel().
        return "Công thức";
    }

    public static String itemOptionLabel() {
        return "Xem công thức";
    }

    public static String primaryCurrency() {
        return " xu";
    }

    public static String secondaryCurrency() {
        return " lượng";
    }

    public static String periodUnit() {
        return " ngày";
    }

    public static String quantityTitle() {
        return "Số lượng";
    }

    public static String buyPrimaryLabel() {
        return "Mua bằng xu";
    }

    public static String buySecondaryLabel() {
        return "Mua bằng lượng";
    }

    public static String confirmPrefix() {
        return "Bạn có muốn mua với giá ";
    }

    public static String specialPrefix() {
        return "Công thức";
    }

    public static String optionLabel() {
        return "Xem công thức";
    }

    public static String confirmLabel() {
        return "Xác nhận";
    }

    public static String detailLabel() {
        return "Chi tiết";
    }

    public static String durationLabel() {
        // The label already names its unit in parentheses, so the value shown beside it needs no
        // day suffix.
        return "Hạn dùng (ngày)";
    }

    public static String emptyListText() {
        return "Không có vật phẩm nào";
    }

    public static String firstStatLabel() {
        // Five stat names in first-to-fifth order. fourthStatLabel() matches
        // StringUtil.statBar100Label(), and StringUtil.statValueLabel() is this text with a colon
        // added.
        return "Máu";
    }

    public static String secondStatLabel() {
        return "Thể lực";
    }

    public static String thirdStatLabel() {
        return "Sát thương";
    }

    public static String fourthStatLabel() {
        return "Phòng thủ";
    }

    public static String fifthStatLabel() {
        return "May mắn";
    }

    public static String flatLabel() {
        return "Cộng cố định";
    }

    public static String levelNeededPrefix() {
        // levelNeededPrefix() and levelNeededSuffix() carry the spaces around a level number:
        // prefix + 10 + suffix reads "Cần đạt cấp 10 để trang bị".
        return "Cần đạt cấp ";
    }

    public static String levelNeededSuffix() {
        return " để trang bị";
    }

    public static String getTooltip() {
        // Returns one fixed question and takes no item argument.
        return "Vật phẩm đã hết hạn. Gia hạn?";
    }

    public static String infoLabel() {
        return "Thông tin";
    }

    public static String inventoryTitle() {
        return "Túi đồ";
    }

    public static String itemsLabel() {
        return "Vật phẩm";
    }

    public static String moneySuffix() {
        return " xu";
    }

    public static String creditSuffix() {
        return " lượng";
    }

    public static String noItemsMessage() {
        return "Không có vật phẩm nào";
    }

    public static String piecesLabel() {
        return "cái";
    }

    public static String moneyLabel() {
        return "Tiền";
    }

    public static String renewingText() {
        return "Đang gia hạn...";
    }

    public static String saveChangesText() {
        return "Lưu thay đổi trang bị?";
    }

    public static String selectText() {
        return "Chọn nhiều";
    }

    public static String titleText() {
        return "Trang bị";
    }

    public static String pointsUnit() {
        return " điểm";
    }

    public static String useLabel() {
        return "Dùng";
    }

    public static String weightLabel() {
        return "Trọng lượng";
    }

    // Waiting room.
    public static String hostLabel() {
        return "Chủ phòng";
    }

    public static String chooseLabel() {
        // Same text as gridTitle(); the two are separate literals.
        return "Chọn vật phẩm";
    }

    public static String viewInfoPrefix() {
        // Ends in a colon with no space, so an appended name needs its own separating space.
        return "Xem thông tin:";
    }

    public static String detailsLabel() {
        return "Chi tiết";
    }

    public static String emptySlotText() {
        return "Ô này chưa mở";
    }

    public static String readyLabel() {
        return "Sẵn sàng";
    }

    public static String firstCodePromptText() {
        return "Nhập số khu vực:";
    }

    public static String cannotKickReadyMessage() {
        return "Không thể đuổi người chơi đã sẵn sàng";
    }

    public static String gridTitle() {
        return "Chọn vật phẩm";
    }

    public static String betLabel() {
        return "Tiền cược";
    }

    public static String betPrompt() {
        return "Nhập tiền cược:";
    }

    public static String leaveLabel() {
        return "Rời bàn";
    }

    public static String roomLabel() {
        return "Phòng";
    }

    public static String levelPrefixText() {
        // levelPrefixText() and levelSuffixText() carry their own spaces: prefix + 3 + suffix
        // reads "Chỉ được mang tối đa 3 vật phẩm này".
        return "Chỉ được mang tối đa ";
    }

    public static String levelSuffixText() {
        return " vật phẩm này";
    }

    public static String notEnoughForBetMessage() {
        return "Bạn không đủ tiền cược";
    }

    public static String limitExceededMessage() {
        // Ends in a colon and a space so the balance can follow directly; appending format(50000)
        // ends the text in "số dư: 50.000".
        return "Số tiền vượt quá số dư: ";
    }

    public static String betSuffix() {
        return " xu";
    }

    public static String refreshRoomLabel() {
        return "Làm mới";
    }

    public static String manageLabel() {
        return "Quản lý phòng";
    }

    public static String nameLabel() {
        return "Đặt tên phòng";
    }

    public static String namePromptText() {
        return "Nhập tên phòng:";
    }

    public static String nameSentText() {
        return "Đã đổi tên phòng";
    }

    public static String noItemText() {
        return "Bạn không có vật phẩm này";
    }

    public static String notEnoughText() {
        // Not linked to StringUtil.notEnoughText(), which returns a different text under the same
        // name.
        return "Không đủ tiền";
    }

    public static String playerCountLabel() {
        return "Số người chơi";
    }

    public static String otherLabel() {
        // otherLabel() has the same text as readyLabel(), and ownLabel() matches startLabel().
        return "Sẵn sàng";
    }

    public static String ownLabel() {
        return "Bắt đầu";
    }

    public static String ownSelectedLabel() {
        return "Hủy sẵn sàng";
    }

    public static String processingText() {
        return "Đang xử lý...";
    }

    public static String queueLabel() {
        return "Gửi yêu cầu";
    }

    public static String viewInfoLabel() {
        return "Xem thông tin";
    }

    public static String requestSent() {
        return "Đã gửi yêu cầu";
    }

    public static String resetLabel() {
        return "Đặt lại";
    }

    public static String resetMessage() {
        return "Đã gửi yêu cầu đặt lại";
    }

    public static String secondCodePromptText() {
        return "Nhập số phòng:";
    }

    public static String slotInUseMessage() {
        return "Hãy hủy sẵn sàng trước khi rời bàn";
    }

    public static String startingMatchText() {
        return "Đang bắt đầu trận đấu...";
    }

    public static String submitLabel() {
        return "Nhập mã";
    }

    public static String startLabel() {
        return "Bắt đầu";
    }

    public static String roomPasswordPrompt() {
        return "Nhập mật khẩu phòng:";
    }

    public static String roomPasswordSetText() {
        return "Đã đặt mật khẩu phòng";
    }

    public static String waitingText() {
        // waitingText(), waitMessage() and pleaseWait() are identical.
        return "Vui lòng chờ...";
    }

    /** The names of the consumable items, by item type. */
    public static String[] itemNames() {
        // Builds a new 16-element array on every call, indices 0..15; an item type outside that
        // range throws ArrayIndexOutOfBoundsException.
        return new String[] {"Vật phẩm 1", "Vật phẩm 2", "Vật phẩm 3", "Vật phẩm 4", "Vật phẩm 5", "Vật phẩm 6", "Vật phẩm 7", "Vật phẩm 8", "Vật phẩm 9", "Vật phẩm 10", "Vật phẩm 11", "Vật phẩm 12", "Vật phẩm 13", "Vật phẩm 14", "Vật phẩm 15", "Vật phẩm 16"};
    }

    // Menus area.
    public static String board() {
        return "Bàn";
    }

    public static String boardListTitle() {
        // The column headings are spaced by runs of spaces inside one string, so how they line up
        // depends on the font that draws them.
        return "Bàn    Người chơi    Cược";
    }

    public static String craftLabel() {
        return "Ghép";
    }

    public static String claimSentMessage() {
        return "Đã gửi yêu cầu nhận thưởng";
    }

    public static String commandLabelBack() {
        return "Quay lại";
    }

    public static String commandLabelClear() {
        return "Xóa hết";
    }

    public static String commandLabelSender() {
        // commandLabelSender() and listHeader() return the same text.
        return "Người gửi";
    }

    public static String commandLabelRemove() {
        return "Xóa tin";
    }

    public static String commandLabelRead() {
        return "Đọc";
    }

    public static String commandLabelNote() {
        return "Ghi chú";
    }

    public static String currencySuffix() {
        return " xu";
    }

    public static String emptyListHint() {
        // emptyListHint() and emptyListNote() are two lines of one notice; the second starts in
        // lowercase because it continues the first.
        return "Tin nhắn của bạn bè";
    }

    public static String emptyListNote() {
        return "sẽ hiện ở đây";
    }

    public static String formulaMissing() {
        // formulaMissing() and formulaReady() are the two status lines GameScreen.paint() chooses
        // between by craftable.
        return "Chưa đủ nguyên liệu";
    }

    public static String formulaReady() {
        return "Đủ nguyên liệu để ghép";
    }

    public static String getBackLabel() {
        return "Quay lại";
    }

    public static String statusLabel() {
        return "Trạng thái";
    }

    public static String claimLabel() {
        return "Nhận";
    }

    public static String enterLabel() {
        return "Vào";
    }

    public static String inboxEmptyText() {
        return "Chưa có tin nhắn";
    }

    public static String inboxNote() {
        return "Tin nhắn mới nhất nằm trên cùng";
    }

    public static String joinNotice() {
        return "Đang vào phòng...";
    }

    public static String level() {
        return "Cấp";
    }

    public static String listHeader() {
        return "Người gửi";
    }

    public static String messagesTitle() {
        return "TIN NHẮN";
    }

    public static String missionHeader() {
        // missionHeader() and missionsTitle() share this mixed-case text, unlike upper-case titles
        // such as messagesTitle().
        return "Nhiệm vụ";
    }

    public static String missionsTitle() {
        return "Nhiệm vụ";
    }

    public static String modeLabel() {
        return "Phòng";
    }

    public static String openText() {
        return "Mở";
    }

    public static String pleaseWait() {
        return "Vui lòng chờ...";
    }

    public static String primaryUnitText() {
        // primaryUnitText() and secondaryUnitText() have no leading space, unlike
        // currencySuffix(), so a number needs a space before them.
        return "xu";
    }

    public static String refresh() {
        return "Làm mới";
    }

    public static String replyLabel() {
        return "Trả lời";
    }

    public static String replyPrompt() {
        return "Trả lời ";
    }

    public static String requestNotice() {
        return "Đang gửi yêu cầu...";
    }

    public static String secondaryUnitText() {
        return "lượng";
    }

    public static String sentMessage() {
        // Same text as messageSentText().
        return "Đã gửi tin nhắn";
    }
}
