package app.menu;

import static app.StandIn.dialogText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.StandIn;
import app.game.DisplayState;
import app.net.Command;
import app.net.Flags;
import app.net.PacketSender;
import app.ui.Logger;
import app.ui.Strings;
import app.ui.TextBox;
import server.StandInServer;

/**
 * The login screen's jobs against the stand-in over a socket (login, its errors, forgotten password,
 * register, quick login) and its rules: the first-run chooser, the intro's Skip, the form's checks and
 * the remember flag.
 */
class LoginScreenTest {
    static ServerSocket listening;

    @BeforeAll
    static void gdx() throws IOException {
        StandIn.display();
        StandInServer server = new StandInServer(new StringReader("account=tuan:matkhau:12000:20\naccount=lan:lan2024:8000:5\nnewAccount=1000:0\n"));
        PacketSender.getInstance().setConnection(Flags.get());
        listening = StandIn.connect(server);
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
        Logger.clearAll();
        DisplayState.closeDialog();
        DisplayState.player.name = null;
    }

    static void waitFor(BooleanSupplier condition) {
        StandIn.waitFor(condition, () -> "timed out: " + dialogText());
    }

    /** Waits for the main menu logged in as name (the answer is read on the connection's thread). */
    static void waitForMenu(String name) {
        waitFor(() -> DisplayState.currentScreen == DisplayState.menuScreen && DisplayState.menuScreen != null
                && name.equals(DisplayState.player.name));
    }

    static void waitForText(String start) {
        waitFor(() -> dialogText() != null && dialogText().startsWith(start));
    }

    static void tap(LoginScreen screen, int x, int y) {
        DisplayState.pointerX[0] = x;
        DisplayState.pointerY[0] = y;
        screen.onPointerReleased(x, y, 0);
    }

    static void logIn(LoginScreen screen, String name, String password) throws ReflectiveOperationException {
        field(screen, "userField").setText(name);
        field(screen, "passwordField").setText(password);
        screen.leftCommand.action.run();
    }

    static TextBox field(LoginScreen screen, String name) throws ReflectiveOperationException {
        Field f = LoginScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return (TextBox) f.get(screen);
    }

    /** A login screen past its intro, on the form. */
    static LoginScreen form() {
        Logger.writeInt("Graphic", 1);
        LoginScreen screen = new LoginScreen();
        screen.show();
        screen.centerCommand.action.run();
        for (int i = 0; i < 500 && !screen.formVisible; i++) screen.update();
        return screen;
    }

    @Test
    void theGraphicsChooserComesOnceAndItsLevelIsStored() {
        LoginScreen screen = new LoginScreen();
        assertTrue(screen.choosingGraphics);
        assertEquals(Strings.selectLabel(), screen.leftCommand.label);
        int level = GameScreen.mode;
        // A tap on the left arrow box steps the level and stores it.
        DisplayState.pointerX[0] = DisplayState.centerX - 25;
        DisplayState.pointerY[0] = DisplayState.centerY;
        screen.onPointerReleased(DisplayState.centerX - 25, DisplayState.centerY, 0);
        assertEquals((level + 1) % 3, GameScreen.mode);
        assertEquals(GameScreen.mode, Logger.readInt("Graphic"));
        screen.leftCommand.action.run();
        assertFalse(screen.choosingGraphics);
        assertTrue(screen.introRunning);
        assertEquals(Strings.skipLabel(), screen.centerCommand.label);
        assertFalse(new LoginScreen().choosingGraphics);
    }

    @Test
    void skipEndsTheIntroOnTheLoginForm() {
        LoginScreen screen = form();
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
        field(screen, "userField").setText("");
        screen.login();
        assertEquals(Strings.emptyUserMessage(), dialogText());
        field(screen, "userField").setText("tuan");
        field(screen, "passwordField").setText("");
        screen.login();
        assertEquals(Strings.emptyPasswordMessage(), dialogText());
        // The box's OK moves the focus to the password field.
        DisplayState.dialog.primaryHandle.action.run();
        assertEquals(1, screen.menuIndex);
        assertSame(field(screen, "passwordField").command, screen.centerCommand);
        logIn(screen, "tuan", "sai");
        waitForText("Sai tên đăng nhập hoặc mật khẩu.");
        assertSame(screen, DisplayState.currentScreen);
    }

    @Test
    void aForgottenPasswordIsAskedForByNameConfirmedAndTheServersAnswerShown() throws ReflectiveOperationException {
        LoginScreen screen = form();
        int y = field(screen, "passwordField").y + 50;
        // The link sits under the password field, at the form's left + 10; it asks for the name, then confirms.
        Runnable ask = () -> {
            tap(screen, screen.formLeft + 20, y);
            assertEquals(Strings.userNameLabel(), DisplayState.inputDialog.prompt);
            DisplayState.inputDialog.textField.setText("lan");
            DisplayState.keys[5] = true;
            DisplayState.inputDialog.update(0, 0, 0);
            assertEquals(Strings.resetConfirmMessage(), dialogText());
        };
        ask.run();
        DisplayState.dialog.rightHandle.action.run();
        assertEquals(Strings.resetCancelledMessage(), dialogText());
        ask.run();
        DisplayState.dialog.primaryHandle.action.run();
        waitForText("Máy chủ thay thế không gửi thư hay tin nhắn. Mật khẩu mới của lan là ");
    }

    @Test
    void theRegisterFormNeedsAllThreeFieldsAndMakesTheAccount() throws ReflectiveOperationException {
        LoginScreen screen = form();
        TextBox password = field(screen, "passwordField");
        // The register link sits under the password field, at the form's left + 120.
        tap(screen, screen.formLeft + 130, password.y + 50);
        assertEquals(Strings.registerLabel(), screen.leftCommand.label);
        field(screen, "userField").setText("Minh");
        screen.leftCommand.action.run();
        assertEquals(Strings.missingFieldsMessage(), dialogText());
        DisplayState.closeDialog();
        password.setText("abc");
        field(screen, "emailField").setText("minh@mail.vn");
        screen.leftCommand.action.run();
        waitForText("Đăng ký thành công tài khoản minh.");
        // Back to the login form: the new account logs in.
        screen.rightCommand.action.run();
        logIn(screen, "minh", "abc");
        waitForMenu("minh");
    }

    @Test
    void theMenusQuickLoginLogsInAsANewGuest() {
        LoginScreen screen = form();
        screen.rightCommand.action.run();
        for (Object c : DisplayState.menu.items) {
            if (((Command) c).label.equals(Strings.quickLoginLabel())) ((Command) c).action.run();
        }
        waitForText("Tài khoản chơi ngay: ");
        String guest = dialogText().substring("Tài khoản chơi ngay: ".length(), dialogText().indexOf(','));
        waitForMenu(guest);
        assertTrue(guest.startsWith("khach"), guest);
    }

    @Test
    void theRememberFlagIsStoredAndTheRememberedAccountFillsTheForm() throws ReflectiveOperationException {
        LoginScreen screen = form();
        screen.toggleRemember();
        assertEquals(1, Logger.readInt("remember"));
        Logger.save("caroun", "tuan");
        Logger.save("caropass", "matkhau");
        LoginScreen next = new LoginScreen();
        assertEquals(1, LoginScreen.rememberChecked);
        assertEquals("tuan", field(next, "userField").getText());
        assertEquals("matkhau", field(next, "passwordField").getText());
    }
}
