/*
 * Drives the login screen through its chooser, intro, form, links and menu, checking results
 * against a server that runs in this process and is reached over a real socket. The class-wide
 * setup starts that server from an inline account list, opens the one shared connection, and waits
 * until it is up; each test then starts from an empty store with no player name. Helpers either
 * call the screen's handlers directly (tap, logIn) or go through DisplayState's input dispatch and
 * a frame (click, key, type). Answers arrive on the connection's thread, so results that depend on
 * the server are polled with waitFor rather than asserted at once.
 */
package app.menu;

import static app.StandIn.dialogText;
import static app.StandIn.paint;
import static app.StandIn.pick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.StandIn;
import app.config.AppInfo;
import app.game.DisplayState;
import app.net.Command;
import app.net.Flags;
import app.net.PacketSender;
import app.ui.Logger;
import app.ui.Strings;
import app.ui.TextBox;
import server.StandInServer;

/**
 * The login screen's jobs against the stand-in over a socket (login, its errors, the update answer,
 * forgotten password, register, the menu's quick login, clear data, change server and exit) and its
 * rules: the first-run chooser, the intro's Skip, the form's checks, the field editor and the
 * remember flag.
 */
class LoginScreenTest {
    /**
     * The server socket shared by every test: it is closed after all tests, and the change-server
     * test reopens the client connection to its port.
     */
    static ServerSocket listening;

    @BeforeAll
    static void gdx() throws IOException {
        StandIn.window();
        // Each account line gives name, password and money (the 12000 here is the money a later
        // test asserts) plus one more number; names and passwords are matched as written here.
        StandInServer server = new StandInServer(new StringReader("account=tuan:matkhau:12000:20\naccount=lan:lan2024:8000:5\nnewAccount=1000:0\n"));
        PacketSender.getInstance().setConnection(Flags.get());
        listening = StandIn.connect(server);
        // Tests send requests straight away, so setup blocks until the socket is connected.
        waitFor(() -> Flags.get().isConnected());
        // the inbox another test left would show over the menu
        DisplayState.chatScreen = null;
    }

    @AfterAll
    static void stop() throws IOException {
        StandIn.disconnect(listening);
    }

    @BeforeEach
    void freshStore() {
        // Each test starts with an empty store and no player name, so a stored graphics level,
        // remembered account or earlier login cannot leak in and satisfy waitForMenu falsely.
        Logger.clearAll();
        StandIn.reset();
        DisplayState.player.name = null;
    }

    static void waitFor(BooleanSupplier condition) {
        // On timeout the message carries the dialog text showing at that moment, which is usually
        // the server's error.
        StandIn.waitFor(condition, () -> "timed out: " + dialogText());
    }

    /** Waits for the main menu logged in as name (the answer is read on the connection's thread). */
    static void waitForMenu(String name) {
        // All three checks are needed: the current screen can be the menu before the login answer
        // sets the player's name, and the name check alone would pass on a stale name.
        waitFor(() -> DisplayState.currentScreen == DisplayState.menuScreen && DisplayState.menuScreen != null
                && name.equals(DisplayState.player.name));
    }

    static void waitForText(String start) {
        // dialogText() is null while no dialog is shown, hence the null check before startsWith.
        waitFor(() -> dialogText() != null && dialogText().startsWith(start));
    }

    static void tap(LoginScreen screen, int x, int y) {
        // The stored pointer position is set as well as passed as arguments, so the screen sees
        // the same point whichever of the two it reads.
        DisplayState.pointerX[0] = x;
        DisplayState.pointerY[0] = y;
        screen.onPointerReleased(x, y, 0);
    }

    static void logIn(LoginScreen screen, String name, String password) throws ReflectiveOperationException {
        field(screen, "userField").setText(name);
        field(screen, "passwordField").setText(password);
        // Runs the bar's left command, the same path as a user pressing Login.
        screen.leftCommand.action.run();
    }

    /** A press and release at x, y, then a frame. */
    static void click(int x, int y) {
        // Unlike tap, this goes through DisplayState's dispatch to whatever screen or dialog is on
        // top, and the frame lets that handler act.
        DisplayState.pointerPressed(x, y, 0);
        DisplayState.pointerReleased(x, y, 0);
        DisplayState.update();
    }

    /** A key pressed and let go, then a frame. */
    static void key(int code) {
        DisplayState.keyPressed(code);
        DisplayState.keyReleased(code);
        DisplayState.update();
    }

    static void type(String text) {
        for (char c : text.toCharArray()) {
            // Characters go to whatever currently has focus; no frame is run between them.
            DisplayState.keyTyped(c);
        }
    }

    static TextBox field(LoginScreen screen, String name) throws ReflectiveOperationException {
        // The form fields are private, so they are read by name; renaming a field in LoginScreen
        // makes this throw NoSuchFieldException.
        Field f = LoginScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return (TextBox) f.get(screen);
    }

    /** A login screen past its intro, on the form. */
    static LoginScreen form() {
        // A stored graphics level makes the new screen skip the chooser (see the first test), so
        // this helper goes straight to the intro.
        Logger.writeInt("Graphic", 1);
        LoginScreen screen = new LoginScreen();
        screen.show();
        // Skips the intro; the loop then gives at most 500 frames for the form to appear, and
        // callers fail on their own asserts if it never does.
        screen.centerCommand.action.run();
        for (int i = 0; i < 500 && !screen.formVisible; i++)
            screen.update();
        return screen;
    }

    @Test
    void theGraphicsChooserComesOnceAndItsLevelIsStored() {
        LoginScreen screen = new LoginScreen();
        assertTrue(screen.choosingGraphics);
        assertEquals(Strings.selectLabel(), screen.leftCommand.label);
        // Read before the tap because the expected value is relative: from level 2 the tap gives
        // (2 + 1) % 3 = 0.
        int level = GameScreen.graphicsLevel;
        // A tap on the left arrow box steps the level and stores it.
        DisplayState.pointerX[0] = DisplayState.centerX - 25;
        DisplayState.pointerY[0] = DisplayState.centerY;
        screen.onPointerReleased(DisplayState.centerX - 25, DisplayState.centerY, 0);
        assertEquals((level + 1) % 3, GameScreen.graphicsLevel);
        assertEquals(GameScreen.graphicsLevel, Logger.readInt("Graphic"));
        screen.leftCommand.action.run();
        assertFalse(screen.choosingGraphics);
        assertTrue(screen.introRunning);
        assertEquals(Strings.skipLabel(), screen.centerCommand.label);
        // A screen made after the level is stored skips the chooser, which shows the chooser comes
        // only once.
        assertFalse(new LoginScreen().choosingGraphics);
    }

    @Test
    void skipEndsTheIntroOnTheLoginForm() {
        Logger.writeInt("Graphic", 1);
        LoginScreen screen = new LoginScreen();
        screen.show();
        // Skip during the intro: the form within 60 frames (the intro alone takes some 300).
        screen.centerCommand.action.run();
        for (int i = 0; i < 60; i++)
            screen.update();
        assertTrue(screen.formVisible);
        assertFalse(screen.introRunning);
        assertEquals(Strings.loginLabel(), screen.leftCommand.label);
        assertEquals("Menu", screen.rightCommand.label);
    }

    @Test
    void aGoodAccountOpensTheMainMenuWithThePlayersName() throws ReflectiveOperationException {
        logIn(form(), " Tuan ", "matkhau");
        waitForMenu("tuan");
        assertEquals(12000, DisplayState.player.money);
    }

    @Test
    void anEmptyNameOrPasswordIsNotSentAndAWrongPasswordShowsTheServersError() throws ReflectiveOperationException {
        LoginScreen screen = form();
        // These two checks show a dialog straight away, before anything is sent.
        field(screen, "userField").setText("");
        screen.login();
        assertEquals(Strings.emptyUserMessage(), dialogText());
        field(screen, "userField").setText("tuan");
        field(screen, "passwordField").setText("");
        screen.login();
        assertEquals(Strings.emptyPasswordMessage(), dialogText());
        // The box's OK moves the focus to the password field.
        DisplayState.dialog.leftHandle.action.run();
        // Focus index 1 is the password field, as the check on the bar's centre command confirms.
        assertEquals(1, screen.focusIndex);
        assertSame(field(screen, "passwordField").command, screen.centerCommand);
        logIn(screen, "tuan", "sai");
        waitForText("Sai tên đăng nhập hoặc mật khẩu.");
        // A wrong password leaves the login screen in place and only shows the server's error.
        assertSame(screen, DisplayState.currentScreen);
    }

    @Test
    void aForgottenPasswordIsAskedForByNameConfirmedAndTheServersAnswerShown() throws ReflectiveOperationException {
        LoginScreen screen = form();
        // The row of links sits 50 px below the password field's top.
        int y = field(screen, "passwordField").y + 50;
        // The link sits under the password field, at the form's left + 10; it asks for the name, then confirms.
        Runnable ask = () -> {
            tap(screen, screen.formLeft + 20, y);
            assertEquals(Strings.userNameLabel(), DisplayState.inputDialog.prompt);
            DisplayState.inputDialog.textField.setText("lan");
            // The name is confirmed through the dialog's key handling in one update, which opens
            // the reset confirmation.
            DisplayState.keys[5] = true;
            DisplayState.inputDialog.update(0, 0, 0);
            assertEquals(Strings.resetConfirmMessage(), dialogText());
        };
        ask.run();
        // The right handle cancels without sending; the left handle sends the request, and the
        // server's answer names the account.
        DisplayState.dialog.rightHandle.action.run();
        assertEquals(Strings.resetCancelledMessage(), dialogText());
        ask.run();
        DisplayState.dialog.leftHandle.action.run();
        waitForText("Máy chủ thay thế không gửi thư hay tin nhắn. Mật khẩu mới của lan là ");
        // Under 200 px wide the link is drawn 30 px further left, and a tap there finds it.
        DisplayState.closeDialog();
        // With 30 px taken off, the link starts at formLeft + 10 - 30 = formLeft - 20, so a tap at
        // formLeft - 10 lands 10 px inside it; the finally block restores 640 x 360 for later
        // tests.
        DisplayState.setSize(180, 320);
        try {
            LoginScreen narrow = form();
            tap(narrow, narrow.formLeft - 10, y);
            assertTrue(DisplayState.inputDialog.visible);
        } finally {
            DisplayState.setSize(640, 360);
        }
    }

    @Test
    void theRegisterFormNeedsAllThreeFieldsAndMakesTheAccount() throws ReflectiveOperationException {
        LoginScreen screen = form();
        TextBox password = field(screen, "passwordField");
        // The register link sits under the password field, at the form's left + 120.
        tap(screen, screen.formLeft + 130, password.y + 50);
        assertEquals(Strings.registerLabel(), screen.leftCommand.label);
        field(screen, "userField").setText("Minh");
        // With only the name set, the missing-fields box appears and nothing is sent.
        screen.leftCommand.action.run();
        assertEquals(Strings.missingFieldsMessage(), dialogText());
        DisplayState.closeDialog();
        password.setText("Abc");
        field(screen, "emailField").setText("minh@mail.vn");
        screen.leftCommand.action.run();
        // The success text names the account in lower case even though "Minh" was typed.
        waitForText("Đăng ký thành công tài khoản minh.");
        // Back to the login form: the new account logs in with the password as it was typed.
        screen.rightCommand.action.run();
        // The password is checked case-sensitively, so "Abc" must match exactly.
        logIn(screen, "minh", "Abc");
        waitForMenu("minh");
    }

    @Test
    void theMenusQuickLoginLogsInAsANewGuest() {
        LoginScreen screen = form();
        screen.rightCommand.action.run();
        // The menu items are read as Command objects, and every item labelled Quick login is run.
        for (Object c : DisplayState.menu.items) {
            if (((Command) c).label.equals(Strings.quickLoginLabel())) ((Command) c).action.run();
        }
        waitForText("Tài khoản chơi ngay: ");
        // The guest name is the text between the fixed prefix and the first comma of the server's
        // message.
        String guest = dialogText().substring("Tài khoản chơi ngay: ".length(), dialogText().indexOf(','));
        waitForMenu(guest);
        assertTrue(guest.startsWith("khach"), guest);
    }

    @Test
    void theRememberFlagIsStoredAndTheRememberedAccountFillsTheForm() throws ReflectiveOperationException {
        LoginScreen screen = form();
        // Toggling stores the flag at once, before any login.
        screen.toggleRemember();
        assertEquals(1, Logger.readInt("remember"));
        logIn(screen, "tuan", "matkhau");
        waitForMenu("tuan");
        // The account is saved under these keys only after the successful login.
        assertEquals("tuan", Logger.readString("caroun"));
        assertEquals("matkhau", Logger.readString("caropass"));
        // A new screen reads the flag and the saved account in its constructor.
        LoginScreen next = new LoginScreen();
        assertEquals(1, LoginScreen.rememberChecked);
        assertEquals("tuan", field(next, "userField").getText());
        assertEquals("matkhau", field(next, "passwordField").getText());
    }

    @Test
    void theFieldEditorIsTitledWithTheFieldsLabelAndMasksThePasswordByKeyAndByTap() throws ReflectiveOperationException {
        LoginScreen screen = form();
        paint(screen);
        Field mode = TextBox.class.getDeclaredField("inputMode");
        mode.setAccessible(true);
        // Down to the password field, type, then Enter (Nhập).
        key(8);
        type("Hoa123");
        key(5);
        assertTrue(DisplayState.inputDialog.visible);
        assertEquals(Strings.passwordLabel(), DisplayState.inputDialog.prompt);
        assertEquals("Hoa123", DisplayState.inputDialog.textField.getText());
        // Mode 2 is the masked input mode that the test name refers to; the forgotten-password
        // dialog below shows 0 for unmasked text.
        assertEquals(2, mode.getInt(DisplayState.inputDialog.textField));
        key(13);
        // The next dialog, the forgotten password's, asks for the name unmasked.
        click(screen.formLeft + 20, field(screen, "passwordField").y + 50);
        assertEquals(0, mode.getInt(DisplayState.inputDialog.textField));
        key(13);
        // A first tap on the name field focuses it, a second opens its editor, unmasked.
        TextBox user = field(screen, "userField");
        // The first click only moves focus; the editor opens on the second click on the same
        // field.
        click(user.x + 5, user.y + 5);
        click(user.x + 5, user.y + 5);
        assertTrue(DisplayState.inputDialog.visible);
        assertEquals(Strings.userNameLabel(), DisplayState.inputDialog.prompt);
        assertNotEquals(2, mode.getInt(DisplayState.inputDialog.textField));
    }

    @Test
    void aTapOnTheRegisterFormsBarRunsTheBarsCommandAndTheFormKeepsItsText() throws ReflectiveOperationException {
        LoginScreen screen = form();
        paint(screen);
        click(screen.formLeft + 130, field(screen, "passwordField").y + 50);
        assertEquals(Strings.registerLabel(), screen.leftCommand.label);
        paint(screen);
        type("binh");
        // Down and up again: the name field's Nhập is on the bar's middle.
        key(8);
        key(2);
        // The register form's password row puts the link's box on the bar.
        click(screen.formLeft + 130, DisplayState.height - BaseScreen.bottomBarHeight / 2);
        // The bar's command opens the editor with the field's current text and does not clear the
        // form.
        assertEquals("binh", field(screen, "userField").getText());
        assertTrue(DisplayState.inputDialog.visible);
        assertEquals("binh", DisplayState.inputDialog.textField.getText());
    }

    @Test
    void afterTheRegisterFormsBackTypingFillsTheFocusedLoginField() throws ReflectiveOperationException {
        LoginScreen screen = form();
        paint(screen);
        click(screen.formLeft + 130, field(screen, "passwordField").y + 50);
        paint(screen);
        TextBox email = field(screen, "emailField");
        // Focus goes to the email field before typing, so the Back step below has to reset it to
        // the name field.
        click(email.x + 5, email.y + 5);
        type("ab");
        // Quay lại leaves the focus on the name field.
        key(13);
        type("tuan");
        // Only the name field gets the later typing, which shows focus went back to it.
        assertEquals("tuan", field(screen, "userField").getText());
    }

    @Test
    void anOldVersionsLoginIsAnsweredWithTheUpdateBox() throws ReflectiveOperationException {
        LoginScreen screen = form();
        String version = AppInfo.versionName;
        // An older version name makes the server answer with the update box; the finally block
        // puts the real version back so later logins are not refused.
        AppInfo.versionName = "2.3.9";
        try {
            logIn(screen, "tuan", "matkhau");
            // The box is built on the connection's thread, so the test polls until both the
            // overlay and the right handle exist.
            waitFor(() -> DisplayState.overlay != null && DisplayState.dialog.rightHandle != null);
        } finally {
            AppInfo.versionName = version;
        }
        assertTrue(dialogText().contains("2.3.9"), dialogText());
        assertEquals("Download", DisplayState.dialog.centerHandle.label);
        assertEquals(Strings.laterLabel(), DisplayState.dialog.rightHandle.label);
        // Later closes the box; the login form stays.
        DisplayState.dialog.rightHandle.action.run();
        // Closing the box leaves no dialog and keeps the same screen.
        assertNull(dialogText());
        assertSame(screen, DisplayState.currentScreen);
    }

    @Test
    void theMenusClearDataForgetsTheStoredAccountAndGraphicsLevel() throws ReflectiveOperationException {
        // The account is saved first so the test can show that clearing data removes it.
        Logger.save("caroun", "tuan");
        Logger.save("caropass", "matkhau");
        LoginScreen screen = form();
        screen.rightCommand.action.run();
        pick(Strings.clearDataLabel());
        // The next start asks for the graphics level again, with an empty form.
        LoginScreen next = new LoginScreen();
        // With the graphics level cleared, the chooser returns, and both fields are empty.
        assertTrue(next.choosingGraphics);
        assertEquals("", field(next, "userField").getText());
        assertEquals("", field(next, "passwordField").getText());
    }

    @Test
    void theMenusChangeServerClosesTheConnectionAndShowsTheServerList() {
        LoginScreen screen = form();
        // The list screen is installed beforehand so the switch can be checked by identity.
        ServerListScreen list = DisplayState.serverScreen = new ServerListScreen();
        screen.rightCommand.action.run();
        pick(Strings.changeServerLabel());
        assertSame(list, DisplayState.currentScreen);
        // Closing from the client side leaves no message; the connection is then reopened so later
        // tests still have a server.
        assertFalse(Flags.get().isConnected());
        // Closed by the client: no lost-connection message.
        assertNull(dialogText());
        Flags.get().open("127.0.0.1", listening.getLocalPort());
        waitFor(() -> Flags.get().isConnected());
    }

    @Test
    void theMenusExitEndsTheGame() {
        LoginScreen screen = form();
        screen.rightCommand.action.run();
        // The exit action runs inside exitCalls, which returns the calls that were recorded;
        // "exit" has to be one of them.
        List<String> calls = StandIn.exitCalls(() -> pick(Strings.exitLabel()));
        assertTrue(calls.contains("exit"), calls.toString());
    }
}
