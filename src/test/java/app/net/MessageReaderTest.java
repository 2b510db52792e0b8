/*
 * Checks how MessageReader, built over the LoginController instance, turns connection loss and
 * incoming packets into dialogs and screen changes. Most tests build packets locally with packet()
 * and pass them straight to accept(), so no socket is needed. Only the disconnect test connects to
 * an empty StandInServer and then closes the server's side. Each check reads the dialog text and
 * DisplayState.currentScreen right after the call.
 */
package app.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.net.ServerSocket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.StandIn;
import app.game.DisplayState;
import app.menu.AdScreen;
import app.menu.BaseScreen;
import app.menu.LoginScreen;
import app.menu.ServerListScreen;
import app.ui.Strings;
import server.StandInServer;

/** The reader turns the connection's events and packets into the client's calls for them: what the player sees. */
class MessageReaderTest {
    /**
     * JUnit makes a new test instance per method by default, so each test gets its own reader.
     */
    final MessageReader reader = new MessageReader(LoginController.getInstance());

    @BeforeAll
    static void gdx() {
        StandIn.display();
    }

    /**
     * The fields are encoded by StandIn.body into the body that follows the packet type.
     */
    static PacketBuffer packet(byte type, String... fields) throws IOException {
        return new PacketBuffer(type, StandIn.body((Object[]) fields));
    }

    @Test
    void aLostConnectionShowsItsMessageThenTheServerList() throws IOException {
        StandInServer server = new StandInServer(new StringReader(""));
        ServerSocket listening = StandIn.connect(server);
        DisplayState.serverScreen = new ServerListScreen();
        LoginScreen login = new LoginScreen();
        login.show();
        // The server's end of the connection goes.
        StandIn.session(server).close();
        listening.close();
        StandIn.waitFor(() -> Strings.disconnectMessage().equals(StandIn.dialogText()));
        // The login screen stays current while the message is up; the change happens only on OK.
        assertSame(login, DisplayState.currentScreen);
        // Its OK leads to the server list.
        DisplayState.dialog.centerHandle.action.run();
        assertNull(StandIn.dialogText());
        assertSame(DisplayState.serverScreen, DisplayState.currentScreen);
    }

    @Test
    void theServersNoticesShowAsTheirKindsSay() throws IOException {
        // 4: a box with OK; 5: nothing; 6 and 7 (the coming shutdown): a box with no key, shown for a while.
        reader.accept(packet(MessageReader.NOTICE, "Bảo trì lúc 22 giờ."));
        assertEquals("Bảo trì lúc 22 giờ.", StandIn.dialogText());
        DisplayState.dialog.centerHandle.action.run();
        reader.accept(packet(MessageReader.INFO_MESSAGE, "Tin riêng."));
        assertNull(StandIn.dialogText());
        reader.accept(packet(MessageReader.NOTIFICATION, "Có quà mới."));
        assertEquals("Có quà mới.", StandIn.dialogText());
        assertNull(DisplayState.dialog.centerHandle);
        // This packet carries no text; the dialog shows the fixed notice from Strings.
        reader.accept(packet(MessageReader.SERVER_NOTICE));
        assertEquals(Strings.serverNoticeMessage(), StandIn.dialogText());
        assertNull(DisplayState.dialog.centerHandle);
        // 9: an account message, with the player's name for its placeholder.
        DisplayState.player.name = "tuan";
        // The body is the text, a second string and a byte 2. The @username placeholder is filled
        // with the player's name.
        reader.accept(new PacketBuffer(MessageReader.ACCOUNT_MESSAGE, StandIn.body("Chào @username.", "", (byte) 2)));
        assertEquals("Chào tuan.", StandIn.dialogText());
    }

    @Test
    void anAdvertShowsTheAdScreenAndBackReturns() throws IOException {
        BaseScreen menu = new BaseScreen();
        menu.show();
        reader.accept(packet(MessageReader.ADVERT, "QC", "Mời bạn tải thêm trò chơi."));
        assertTrue(DisplayState.currentScreen instanceof AdScreen);
        // AdScreen.lines holds the text split into lines; joining them with spaces gives back the
        // sent sentence.
        assertEquals("Mời bạn tải thêm trò chơi.", String.join(" ", AdScreen.lines));
        // The right command returns to the screen that was current before the advert.
        DisplayState.currentScreen.rightCommand.action.run();
        assertSame(menu, DisplayState.currentScreen);
    }
}
