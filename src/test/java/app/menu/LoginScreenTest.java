package app.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.TestGdx;
import app.game.DisplayState;
import app.ui.Fonts;
import app.ui.Logger;
import app.ui.Strings;
import app.ui.TextBox;

/** The login screen's rules: the first-run chooser, the intro's Skip, the form's checks and the remember flag. */
class LoginScreenTest {
    @BeforeAll
    static void gdx() {
        TestGdx.canvas(1);
        DisplayState.setSize(640, 360);
        Fonts.init();
    }

    @BeforeEach
    void freshStore() {
        Logger.clearAll();
        DisplayState.closeDialog();
    }

    static TextBox field(LoginScreen screen, String name) throws ReflectiveOperationException {
        Field f = LoginScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return (TextBox) f.get(screen);
    }

    static String dialogText() {
        return DisplayState.overlay == null ? null : String.join(" ", DisplayState.dialog.lines);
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
    void anEmptyNameOrPasswordIsNotSent() throws ReflectiveOperationException {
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
    }

    @Test
    void theRegisterFormNeedsAllThreeFields() throws ReflectiveOperationException {
        LoginScreen screen = form();
        TextBox password = field(screen, "passwordField");
        // The register link sits under the password field, at the form's left + 120.
        int x = screen.formLeft + 130, y = password.y + 50;
        DisplayState.pointerX[0] = x;
        DisplayState.pointerY[0] = y;
        screen.onPointerReleased(x, y, 0);
        assertEquals(Strings.registerLabel(), screen.leftCommand.label);
        field(screen, "userField").setText("minh");
        screen.leftCommand.action.run();
        assertEquals(Strings.missingFieldsMessage(), dialogText());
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
