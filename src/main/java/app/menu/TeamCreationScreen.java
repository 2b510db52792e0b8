/*
 * Shows a form for creating a team, with four text boxes for name, phone, email and introduction
 * plus an icon chosen in a pop-up picker. The left, center and right commands open the picker,
 * send the team request and leave the screen. Pointer releases go to the picker while it is open,
 * and otherwise to a back button area, the icon box or one of the fields. Icon bitmaps are read
 * from DisplayState.icons, and requested from PacketSender when missing. showFrom records the
 * screen that goBack returns to.
 */
package app.menu;

import app.anim.Backdrop;
import app.game.DisplayState;
import graphics.Canvas;
import graphics.Bitmap;
import app.net.Command;
import app.net.PacketSender;
import app.ui.TextBox;
import app.ui.Fonts;
import app.ui.Task;

public class TeamCreationScreen extends BaseScreen {
    /**
     * Only one of the four boxes should have focus at a time, and selectField keeps that; index 0
     * to 3 maps to name, phone, email, intro.
     */
    private TextBox nameField, phoneField, emailField, introField;
    private BaseScreen parentScreen;
    private int selectedField = 0;

    /**
     * The icon id sent with the team request. avatarImage stays null until a bitmap for it is
     * found in the icon cache.
     */
    private int chosenIconId = 1;
    private Bitmap avatarImage = null;

    // Icon picker
    private boolean pickerOpen = false;
    /**
     * The id being browsed in the picker, kept between 1 and MAX_ICON by prevIcon and nextIcon and
     * reset to chosenIconId each time the picker opens.
     */
    private int iconId = 1;
    private static final int MAX_ICON = 188;

    public TeamCreationScreen() {
        screenName = "TeamCreationScreen";
        initFields();
        createButtons();
    }

    private void closePicker() {
        pickerOpen = false;
    }

    private void createButtons() {
        leftCommand = new Command("Biểu tượng", new Task() {
            @Override
            public void run() {
                openPicker();
            }
        });

        centerCommand = new Command("Tạo đội", new Task() {
            @Override
            public void run() {
                submitTeam();
            }
        });
        rightCommand = new Command("Thoát", new Task() {
            @Override
            public void run() {
                goBack();
            }
        });
    }

    private void initFields() {
        int pad = 20;
        // Fields start at x 140 and leave 20 on the right, so with DisplayState.width 320 each is 320 - 40
        // - 160 = 120 wide.
        int fw = DisplayState.width - pad * 2 - 160;

        // The boxes are stacked 35 pixels apart starting at y 120, the intro box is twice as tall,
        // and only the phone box uses input mode 1. The name box starts with focus to match
        // selectedField 0.
        nameField = new TextBox();
        nameField.x = 140;
        nameField.y = 120;
        nameField.width = fw;
        nameField.height = 25;
        nameField.setInputMode(0);
        nameField.setFocused(true);

        phoneField = new TextBox();
        phoneField.x = 140;
        phoneField.y = 155;
        phoneField.width = fw;
        phoneField.height = 25;
        phoneField.setInputMode(1);
        phoneField.setFocused(false);

        emailField = new TextBox();
        emailField.x = 140;
        emailField.y = 190;
        emailField.width = fw;
        emailField.height = 25;
        emailField.setInputMode(0);
        emailField.setFocused(false);

        introField = new TextBox();
        introField.x = 140;
        introField.y = 225;
        introField.width = fw;
        introField.height = 50;
        introField.setInputMode(0);
        introField.setFocused(false);
    }

    /**
     * Asks the server only when the bitmap is not cached; the image arrives later, and drawPicker
     * shows a loading text until then.
     */
    private void requestIcon() {
        if (!DisplayState.icons.hasIcon(iconId))
            PacketSender.getInstance().requestIcon((short) iconId);
    }

    /**
     * Stops at MAX_ICON, so at 188 nothing changes and no request is sent.
     */
    private void nextIcon() {
        if (iconId < MAX_ICON) {
            iconId++;
            requestIcon();
        }
    }

    private void drawPicker(Canvas g) {
        if (!pickerOpen)return;

        // With DisplayState.width 320 and height 240 the panel is 280 by 180 at (20, 30).
        int panelW = Math.min(280, DisplayState.width - 40);
        int panelH = 180;
        int panelX = (DisplayState.width - panelW) / 2;
        int panelY = (DisplayState.height - panelH) / 2;

        g.setColor(0x00FFFFFF);
        g.fillRect(panelX, panelY, panelW, panelH, false);
        g.setColor(0x00000000);
        g.drawRect(panelX, panelY, panelW, panelH, false);

        Fonts.font.drawString(g, "BIỂU TƯỢNG", panelX + panelW / 2, panelY + 15, 3);

        int iconSize = 24;
        // The 24-pixel cell is centered in the panel; with panelX 20 and panelW 280, iconX is 20 +
        // 128 = 148.
        int iconX = panelX + (panelW - iconSize) / 2;
        int iconY = panelY + 40;

        g.setColor(0x00F0F0F0);
        g.fillRect(iconX, iconY, iconSize, iconSize, false);
        g.setColor(0x00000000);
        g.drawRect(iconX, iconY, iconSize, iconSize, false);

        if (DisplayState.icons.hasIcon(iconId)) {
            // The bitmap is offset by (24 - 12) / 2 = 6 on each axis, which centers a 12-pixel
            // icon in the cell.
            g.drawImage(DisplayState.icons.findIcon(iconId), iconX + (iconSize - 12) / 2, iconY + (iconSize - 12) / 2, 0, false);
        } else {
            g.setColor(0x00808080);
            Fonts.bodyFont.drawString(g, "Loading...", iconX + 12, iconY + 12, 3);
        }

        Fonts.bodyFont.drawString(g, "ID: " + iconId + " / " + MAX_ICON, panelX + panelW / 2, iconY + iconSize + 15, 3);

        int footerY = panelY + panelH - 30 - 15;
        g.setColor(0x00C5D6EE);
        g.fillRect(panelX, footerY, panelW, 30, false);
        g.setColor(0x00C5D6EE);
        g.drawRect(panelX, footerY, panelW, 30, false);

        // Each label sits at the center of its hit box in handlePickerClick: the previous box
        // starts at panelX + 20 and is 60 wide, so its center is panelX + 50, and the center label
        // is drawn at centerX - 5, the middle of the 50-wide box at centerX - 30.
        Fonts.bodyFont.drawString(g, "◀ Trước", panelX + 20 + 30, footerY + 15 - 5, 3);
        Fonts.bodyFont.drawString(g, "Sau ▶", panelX + panelW - 60 - 20 + 30, footerY + 15 - 5, 3);

        int centerX = panelX + (panelW - 50) / 2;
        Fonts.bodyFont.drawString(g, "Chọn", centerX - 30 + 25, footerY + 15 - 5, 3);
        Fonts.bodyFont.drawString(g, "Đóng", centerX + 30 + 25, footerY + 15 - 5, 3);
    }

    /**
     * Stops at 1, so the browsed id never goes below the first icon.
     */
    private void prevIcon() {
        if (iconId > 1) {
            iconId--;
            requestIcon();
        }
    }

    /**
     * If the bitmap is not cached yet, avatarImage keeps its current value; onIconLoaded only
     * fills it in while it is still null.
     */
    private void confirmIcon() {
        chosenIconId = iconId;
        if (DisplayState.icons.hasIcon(chosenIconId))
            avatarImage = DisplayState.icons.findIcon(chosenIconId);
        closePicker();
    }

    /**
     * All four boxes lose focus before one gets it; an index outside 0 to 3 still sets
     * selectedField but focuses no box.
     */
    private void selectField(int index) {
        nameField.setFocused(false);
        phoneField.setFocused(false);
        emailField.setFocused(false);
        introField.setFocused(false);
        selectedField = index;

        switch (index) {
            case 0:
                nameField.setFocused(true);
                break;
            case 1:
                phoneField.setFocused(true);
                break;
            case 2:
                emailField.setFocused(true);
                break;
            case 3:
                introField.setFocused(true);
                break;
        }
    }

    /**
     * The picker starts at the confirmed icon, so closing without confirming leaves chosenIconId
     * as it was.
     */
    private void openPicker() {
        pickerOpen = true;
        iconId = chosenIconId;
        if (!DisplayState.icons.hasIcon(iconId))
            PacketSender.getInstance().requestIcon((short) iconId);
    }

    /**
     * If there is no parent from showFrom, this returns to the main menu.
     */
    private void goBack() {
        if (parentScreen != null) {
            parentScreen.show();
        } else {
            DisplayState.menuScreen.show();
        }
    }

    /**
     * Only the trimmed name is checked: "  ab  " becomes "ab", length 2, and is refused; phone,
     * email and intro may be empty. After sending, the screen leaves at once without waiting for a
     * reply.
     */
    private void submitTeam() {
        String teamName = nameField.getText().trim();
        String phone = phoneField.getText().trim();
        String email = emailField.getText().trim();
        String intro = introField.getText().trim();

        if (teamName.length() < 3) {
            DisplayState.showMessage("Tên đội phải có ít nhất 3 ký tự!");
            return;
        }
        if (teamName.length() > 20) {
            DisplayState.showMessage("Tên đội không được quá 20 ký tự!");
            return;
        }

        PacketSender.getInstance().createTeamWithDetails(teamName, phone, email, intro, chosenIconId);
        goBack();
    }

    /**
     * Only the pointer is passed to DisplayState.contains; x and y are not read. A tap outside the
     * panel closes it, and a tap inside that misses every footer box does nothing.
     */
    private void handlePickerClick(int x, int y, int pointer) {
        if (!pickerOpen)return;

        // These four lines must match the geometry in drawPicker, or taps land on different boxes
        // than the ones drawn. For example, with DisplayState.width 320, panelW is 280 and panelX is 20.
        int panelW = Math.min(280, DisplayState.width - 40);
        int panelH = 180;
        int panelX = (DisplayState.width - panelW) / 2;
        int panelY = (DisplayState.height - panelH) / 2;

        if (!DisplayState.contains(panelX, panelY, panelW, panelH, pointer)) {
            closePicker();
            return;
        }

        // The footer is 30 pixels tall and sits 15 above the panel bottom. With DisplayState.height 240,
        // panelY is 30 and footerY is 165.
        int footerY = panelY + panelH - 30 - 15;

        if (DisplayState.contains(panelX + 20, footerY, 60, 30, pointer)) {
            prevIcon();
            return;
        }
        if (DisplayState.contains(panelX + panelW - 60 - 20, footerY, 60, 30, pointer)) {
            nextIcon();
            return;
        }

        // With panelW 280, centerX is 135, so the confirm box spans 105 to 155 and the close box
        // 165 to 215, clear of the previous box at 40 to 100 and the next box at 220 to 280.
        int centerX = panelX + (panelW - 50) / 2;
        if (DisplayState.contains(centerX - 30, footerY, 50, 30, pointer)) {
            confirmIcon();
            return;
        }
        if (DisplayState.contains(centerX + 30, footerY, 50, 30, pointer)) {
            closePicker();
            return;
        }
    }

    /**
     * Fills in the avatar only when the loaded id is the confirmed one and no image was set yet.
     */
    public void onIconLoaded(int resourceId) {
        if (resourceId == chosenIconId && avatarImage == null) {
            if (DisplayState.icons.hasIcon(resourceId))
                avatarImage = DisplayState.icons.findIcon(resourceId);
        }
    }

    @Override
    public void onPointerReleased(int x, int y, int pointer) {
        super.onPointerReleased(x, y, pointer);
        // While the picker is open it takes every tap, so the fields and icon box underneath
        // ignore them. super.onPointerReleased still runs first.
        if (pickerOpen) {
            handlePickerClick(x, y, pointer);
            return;
        }

        // The 50 by 20 area sits 10 below the intro box, at y 225 + 50 + 10 = 285, centered
        // horizontally; a tap there leaves the screen.
        int btnW = 50, btnH = 20;
        int btnY = introField.y + introField.height + 10;
        if (DisplayState.contains(DisplayState.width / 2 - btnW / 2, btnY, btnW, btnH, pointer)) {
            goBack();
            return;
        }

        // With DisplayState.width 320, paint puts the 24-pixel icon box at (60, 80), so this
        // 32-pixel area covers it with a margin on the right and bottom.
        int iconX = 60, iconY = 80, iconW = 32, iconH = 32;
        if (DisplayState.contains(iconX, iconY, iconW, iconH, pointer)) {
            openPicker();
            return;
        }

        // Boxes are tested in order and the first hit wins; a tap on none of them leaves focus
        // where it was.
        if (DisplayState.contains(nameField.x, nameField.y, nameField.width, nameField.height, pointer)) {
            selectField(0);
            nameField.setFocused(true);
        } else if (DisplayState.contains(phoneField.x, phoneField.y, phoneField.width, phoneField.height, pointer)) {
            selectField(1);
            phoneField.setFocused(true);
        } else if (DisplayState.contains(emailField.x, emailField.y, emailField.width, emailField.height, pointer)) {
            selectField(2);
            emailField.setFocused(true);
        } else if (DisplayState.contains(introField.x, introField.y, introField.width, introField.height, pointer)) {
            selectField(3);
            introField.setFocused(true);
        }
    }

    @Override
    public void paint(Canvas g) {
        // Drawing order matters: background, backdrop, title, form, then super.paint, and the
        // picker last so it covers everything else.
        g.setColor(0x006FAADB);
        g.fillRect(0, 0, DisplayState.width, DisplayState.height, false);

        Backdrop.drawLayers(g);

        g.setColor(0x00FFD700);
        int titleW = 60, titleH = 25;
        g.fillRect(DisplayState.width / 2 - titleW / 2, 15, titleW, titleH, false);
        g.setColor(0x00000000);
        g.drawRect(DisplayState.width / 2 - titleW / 2, 15, titleW, titleH, false);
        Fonts.font.drawString(g, "ĐỘI", DisplayState.width / 2, 17, 3);

        // With DisplayState.width 320 the form panel is 220 wide at x 50, which puts the labels at
        // x 60 and the icon box at (60, 80).
        int panelW = DisplayState.width - 100;
        int panelH = 240;
        int panelX = (DisplayState.width - panelW) / 2;
        int panelY = 60;

        g.setColor(0x00C8C8C8);
        g.fillRect(panelX, panelY, panelW, panelH, false);
        g.setColor(0x00000000);
        g.drawRect(panelX, panelY, panelW, panelH, false);

        Fonts.bodyFont.drawString(g, "Biểu tượng:", panelX + 10, panelY + 5, 0);
        g.setColor(0xFFFFFF);
        g.fillRect(panelX + 10, panelY + 20, 24, 24, false);
        g.setColor(0x000000);
        g.drawRect(panelX + 10, panelY + 20, 24, 24, false);
        if (avatarImage != null) {
            // The image is drawn 6 and 7 pixels into the 24-pixel box.
            g.drawImage(avatarImage, panelX + 16, panelY + 27, 0, false);
        }

        // Each label is drawn 8 pixels below the top of its box, at x panelX + 10, left of the
        // boxes at x 140.
        Fonts.bodyFont.drawString(g, "Tên", panelX + 10, nameField.y + 8, 0);
        Fonts.bodyFont.drawString(g, "Số điện thoại", panelX + 10, phoneField.y + 8, 0);
        Fonts.bodyFont.drawString(g, "Email", panelX + 10, emailField.y + 8, 0);
        Fonts.bodyFont.drawString(g, "Giới thiệu", panelX + 10, introField.y + 8, 0);

        nameField.paint(g);
        phoneField.paint(g);
        emailField.paint(g);
        introField.paint(g);

        super.paint(g);
        drawPicker(g);
    }

    @Override
    public void showFrom(BaseScreen parent) {
        // The parent must be stored before showing, since goBack reads it to pick where to return.
        this.parentScreen = parent;
        super.show();
    }

    @Override
    public void update() {
        // Runs each of the four boxes' update as well as the backdrop scroll, whichever box has
        // focus.
        Backdrop.scrollLayers();
        nameField.update();
        phoneField.update();
        emailField.update();
        introField.update();
    }

    /** Typed characters go to the field that has focus. */
    @Override
    public void keyTyped(char c) {
        // Nothing is typed when no field is active.
        if (DisplayState.activeField != null)
            DisplayState.activeField.keyTyped(c);
    }
}
