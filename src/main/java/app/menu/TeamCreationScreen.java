package app.menu;

import app.anim.Backdrop;
import app.game.Game;
import app.gfx.Graphics;
import app.gfx.Sprite;
import app.net.Button;
import app.net.PacketSender;
import app.ui.AudioPlayer;
import app.ui.Canvas;
import app.ui.Task;

public class TeamCreationScreen extends BaseScreen {
    private AudioPlayer nameField, phoneField, emailField, introField;
    private BaseScreen parentScreen;
    private int selectedField = 0;

    private int chosenIconId = 1;
    private Sprite avatarImage = null;

    // Icon picker
    private boolean pickerOpen = false;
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
        leftButton = new Button("Biểu tượng", new Task() {
            @Override
            public void run() {
                openPicker();
            }
        });

        centerButton = new Button("Tạo đội", new Task() {
            @Override
            public void run() {
                submitTeam();
            }
        });
        rightButton = new Button("Thoát", new Task() {
            @Override
            public void run() {
                goBack();
            }
        });
    }

    private void initFields() {
        int pad = 20;
        // Fields start at x 140 and leave 20 on the right, so with Game.width 320 each is 320 - 40
        // - 160 = 120 wide.
        int fw = Game.width - pad * 2 - 160;

        nameField = new AudioPlayer();
        nameField.x = 140;
        nameField.y = 120;
        nameField.width = fw;
        nameField.height = 25;
        nameField.setIndex(0);
        nameField.setActive(true);

        phoneField = new AudioPlayer();
        phoneField.x = 140;
        phoneField.y = 155;
        phoneField.width = fw;
        phoneField.height = 25;
        phoneField.setIndex(1);
        phoneField.setActive(false);

        emailField = new AudioPlayer();
        emailField.x = 140;
        emailField.y = 190;
        emailField.width = fw;
        emailField.height = 25;
        emailField.setIndex(0);
        emailField.setActive(false);

        introField = new AudioPlayer();
        introField.x = 140;
        introField.y = 225;
        introField.width = fw;
        introField.height = 50;
        introField.setIndex(0);
        introField.setActive(false);
    }

    private void requestIcon() {
        if (!Game.icons.has(iconId))
            PacketSender.getInstance().requestIcon((short) iconId);
    }

    /**
     * The upper bound keeps iconId within 1..MAX_ICON, so the short cast in requestIcon never
     * overflows.
     */
    private void nextIcon() {
        if (iconId < MAX_ICON) {
            iconId++;
            requestIcon();
        }
    }

    private void drawPicker(Graphics g) {
        if (!pickerOpen)return;

        int panelW = Math.min(280, Game.width - 40);
        int panelH = 180;
        int panelX = (Game.width - panelW) / 2;
        int panelY = (Game.height - panelH) / 2;

        g.setColor(0x00FFFFFF);
        g.fillRect(panelX, panelY, panelW, panelH, false);
        g.setColor(0x00000000);
        g.drawRect(panelX, panelY, panelW, panelH, false);

        Canvas.titleFont.drawString(g, "BIỂU TƯỢNG", panelX + panelW / 2, panelY + 15, 3);

        int iconSize = 24;
        int iconX = panelX + (panelW - iconSize) / 2;
        int iconY = panelY + 40;

        g.setColor(0x00F0F0F0);
        g.fillRect(iconX, iconY, iconSize, iconSize, false);
        g.setColor(0x00000000);
        g.drawRect(iconX, iconY, iconSize, iconSize, false);

        if (Game.icons.has(iconId)) {
            // The (24 - 12) / 2 = 6 offset centres a 12-pixel image inside the 24-pixel box.
            g.drawImage(new Sprite(Game.icons.get(iconId)), iconX + (iconSize - 12) / 2, iconY + (iconSize - 12) / 2, 0, false);
        } else {
            g.setColor(0x00808080);
            Canvas.bodyFont.drawString(g, "Loading...", iconX + 12, iconY + 12, 3);
        }

        Canvas.bodyFont.drawString(g, "ID: " + iconId + " / " + MAX_ICON, panelX + panelW / 2, iconY + iconSize + 15, 3);

        int footerY = panelY + panelH - 30 - 15;
        g.setColor(0x00C5D6EE);
        g.fillRect(panelX, footerY, panelW, 30, false);
        g.setColor(0x00C5D6EE);
        g.drawRect(panelX, footerY, panelW, 30, false);

        Canvas.bodyFont.drawString(g, "◀ Trước", panelX + 20 + 30, footerY + 15 - 5, 3);
        Canvas.bodyFont.drawString(g, "Sau ▶", panelX + panelW - 60 - 20 + 30, footerY + 15 - 5, 3);

        int centerX = panelX + (panelW - 50) / 2;
        Canvas.bodyFont.drawString(g, "Chọn", centerX - 30 + 25, footerY + 15 - 5, 3);
        Canvas.bodyFont.drawString(g, "Đóng", centerX + 30 + 25, footerY + 15 - 5, 3);
    }

    /**
     * The lower bound stops at 1, so no id below 1 is ever requested.
     */
    private void prevIcon() {
        if (iconId > 1) {
            iconId--;
            requestIcon();
        }
    }

    /**
     * If the icon is not cached yet, avatarImage is left unchanged. onIconLoaded may fill it in
     * later.
     */
    private void confirmIcon() {
        chosenIconId = iconId;
        if (Game.icons.has(chosenIconId))
            avatarImage = new Sprite(Game.icons.get(chosenIconId));
        closePicker();
    }

    /**
     * Every field is cleared before one is activated, so at most one is active. An index outside
     * 0..3 leaves none active.
     */
    private void selectField(int index) {
        nameField.setActive(false);
        phoneField.setActive(false);
        emailField.setActive(false);
        introField.setActive(false);
        selectedField = index;

        switch (index) {
            case 0:
                nameField.setActive(true);
                break;
            case 1:
                phoneField.setActive(true);
                break;
            case 2:
                emailField.setActive(true);
                break;
            case 3:
                introField.setActive(true);
                break;
        }
    }

    /**
     * Browsing starts from the last confirmed icon, not from where the previous browse stopped.
     */
    private void openPicker() {
        pickerOpen = true;
        iconId = chosenIconId;
        if (!Game.icons.has(iconId))
            PacketSender.getInstance().requestIcon((short) iconId);
    }

    /**
     * If there is no parent from attach, this returns to the main menu.
     */
    private void goBack() {
        if (parentScreen != null) {
            parentScreen.show();
        } else {
            Game.mainMenu.show();
        }
    }

    /**
     * Only the trimmed team name is checked, for 3 to 20 characters. Phone, email and intro are
     * sent even when empty.
     */
    private void submitTeam() {
        String teamName = nameField.getText().trim();
        String phone = phoneField.getText().trim();
        String email = emailField.getText().trim();
        String intro = introField.getText().trim();

        if (teamName.length() < 3) {
            Game.showMessage("Tên đội phải có ít nhất 3 ký tự!");
            return;
        }
        if (teamName.length() > 20) {
            Game.showMessage("Tên đội không được quá 20 ký tự!");
            return;
        }

        // The entry is sent and the screen closes at once; this screen does not wait for a reply.
        PacketSender.getInstance().writeEntry(teamName, phone, email, intro, chosenIconId);
        goBack();
    }

    /**
     * Taps are read only while the picker is open. Each tap does at most one action.
     */
    private void handlePickerClick(int x, int y, int time) {
        if (!pickerOpen)return;

        // These four lines must match the geometry in drawPicker, or taps land on different boxes
        // than the ones drawn. For example, with Game.width 320, panelW is 280 and panelX is 20.
        int panelW = Math.min(280, Game.width - 40);
        int panelH = 180;
        int panelX = (Game.width - panelW) / 2;
        int panelY = (Game.height - panelH) / 2;

        // While the picker is open, a tap outside the panel closes it without choosing an icon.
        if (!Game.contains(panelX, panelY, panelW, panelH, time)) {
            closePicker();
            return;
        }

        // The footer is 30 pixels tall and sits 15 above the panel bottom. With Game.height 240,
        // panelY is 30 and footerY is 165.
        int footerY = panelY + panelH - 30 - 15;

        // Boxes are tested in order and the first hit wins, so if a narrow panel makes them
        // overlap, the earlier box takes the tap.
        if (Game.contains(panelX + 20, footerY, 60, 30, time)) {
            prevIcon();
            return;
        }
        if (Game.contains(panelX + panelW - 60 - 20, footerY, 60, 30, time)) {
            nextIcon();
            return;
        }

        int centerX = panelX + (panelW - 50) / 2;
        if (Game.contains(centerX - 30, footerY, 50, 30, time)) {
            confirmIcon();
            return;
        }
        if (Game.contains(centerX + 30, footerY, 50, 30, time)) {
            closePicker();
            return;
        }
    }

    /**
     * This only sets an avatar when none is set yet and the loaded id is the chosen one. Loads for
     * icons only browsed in the picker are ignored.
     */
    public void onIconLoaded(int resourceId) {
        if (resourceId == chosenIconId && avatarImage == null) {
            if (Game.icons.has(resourceId))
                avatarImage = new Sprite(Game.icons.get(resourceId));
        }
    }

    @Override
    public void onTap(int x, int y, int time) {
        super.onTap(x, y, time);
        // While the picker is open it takes every tap, so the fields and icon box underneath
        // ignore them. super.onTap still runs first.
        if (pickerOpen) {
            handlePickerClick(x, y, time);
            return;
        }

        int btnW = 50, btnH = 20;
        // This is 225 + 50 + 10 = 285, just below the intro field.
        int btnY = introField.y + introField.height + 10;
        if (Game.contains(Game.width / 2 - btnW / 2, btnY, btnW, btnH, time)) {
            goBack();
            return;
        }

        int iconX = 60, iconY = 80, iconW = 32, iconH = 32;
        if (Game.contains(iconX, iconY, iconW, iconH, time)) {
            openPicker();
            return;
        }

        if (Game.contains(nameField.x, nameField.y, nameField.width, nameField.height, time)) {
            selectField(0);
            nameField.focus();
        } else if (Game.contains(phoneField.x, phoneField.y, phoneField.width, phoneField.height, time)) {
            selectField(1);
            phoneField.focus();
        } else if (Game.contains(emailField.x, emailField.y, emailField.width, emailField.height, time)) {
            selectField(2);
            emailField.focus();
        } else if (Game.contains(introField.x, introField.y, introField.width, introField.height, time)) {
            selectField(3);
            introField.focus();
        }
    }

    @Override
    public void draw(Graphics g) {
        g.setColor(0x006FAADB);
        g.fillRect(0, 0, Game.width, Game.height, false);

        Backdrop.drawLayers(g);

        g.setColor(0x00FFD700);
        int titleW = 60, titleH = 25;
        g.fillRect(Game.width / 2 - titleW / 2, 15, titleW, titleH, false);
        g.setColor(0x00000000);
        g.drawRect(Game.width / 2 - titleW / 2, 15, titleW, titleH, false);
        Canvas.titleFont.drawString(g, "ĐỘI", Game.width / 2, 17, 3);

        int panelW = Game.width - 100;
        int panelH = 240;
        int panelX = (Game.width - panelW) / 2;
        int panelY = 60;

        g.setColor(0x00C8C8C8);
        g.fillRect(panelX, panelY, panelW, panelH, false);
        g.setColor(0x00000000);
        g.drawRect(panelX, panelY, panelW, panelH, false);

        Canvas.bodyFont.drawString(g, "Biểu tượng:", panelX + 10, panelY + 5, 0);
        g.setColor(0xFFFFFF);
        g.fillRect(panelX + 10, panelY + 20, 24, 24, false);
        g.setColor(0x000000);
        g.drawRect(panelX + 10, panelY + 20, 24, 24, false);
        if (avatarImage != null) {
            g.drawImage(avatarImage, panelX + 16, panelY + 27, 0, false);
        }

        Canvas.bodyFont.drawString(g, "Tên", panelX + 10, nameField.y + 8, 0);
        Canvas.bodyFont.drawString(g, "Số điện thoại", panelX + 10, phoneField.y + 8, 0);
        Canvas.bodyFont.drawString(g, "Email", panelX + 10, emailField.y + 8, 0);
        Canvas.bodyFont.drawString(g, "Giới thiệu", panelX + 10, introField.y + 8, 0);

        nameField.draw(g);
        phoneField.draw(g);
        emailField.draw(g);
        introField.draw(g);

        // The picker is drawn last so it covers the buttons and fields.
        super.draw(g);
        drawPicker(g);
    }

    @Override
    public void attach(BaseScreen parent) {
        // The parent is stored before showing so that goBack can return to it.
        this.parentScreen = parent;
        super.show();
    }

    @Override
    public void release() {
        Backdrop.scrollLayers();
        nameField.update();
        phoneField.update();
        emailField.update();
        introField.update();
    }
}
