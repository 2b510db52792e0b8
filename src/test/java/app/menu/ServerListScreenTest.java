/*
 * Checks the server list screen: show fills its names, hosts and ports from the settings, keys and
 * taps move the selection, Back forgets both the pick and the list, Thoát asks the process to
 * exit, and Select connects to the chosen row's server and opens the login screen. The connecting
 * test loads a StandInServer with one account and binds it to a free port, then points the first
 * row at that port so Select reaches it.
 */
package app.menu;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.StandIn;
import app.data.Session;
import app.game.DisplayState;
import app.net.Flags;
import app.ui.Strings;
import server.StandInServer;

/** The server list: its rows, its selection, Select connecting and opening the login, and Thoát. */
class ServerListScreenTest {
    /**
     * The display has to exist before any screen is built or shown.
     */
    @BeforeAll
    static void gdx() {
        StandIn.display();
    }

    @Test
    void rowsComeFromTheSettingsAndKeysTapsAndBackWork() {
        ServerListScreen list = DisplayState.serverScreen = new ServerListScreen();
        // Set to null so that show reads the list again from the settings.
        ServerListScreen.serverNames = null;
        list.show();
        assertArrayEquals(new String[] {"Máy chủ 1", "Máy chủ 2"}, ServerListScreen.serverNames);
        assertEquals("[127.0.0.1, 127.0.0.1]", Arrays.toString(ServerListScreen.serverHosts));
        assertEquals("[8888, 8889]", Arrays.toString(ServerListScreen.serverPorts));
        // Up from the first row wraps to the last, down from the last to the first.
        DisplayState.keys[2] = true;
        list.onKeyPressed(0, 0, 0);
        assertEquals(1, list.selected);
        DisplayState.keys[8] = true;
        list.onKeyPressed(0, 0, 0);
        assertEquals(0, list.selected);
        // Rows are 20 apart from the list's top (0 before the first paint): a tap picks a row.
        DisplayState.clicked = true;
        // Rows are 20 apart from a top of 0, so y 25 falls in row 1, since 25 / 20 = 1.
        list.onPointerReleased(320, 25, 0);
        assertEquals(1, list.selected);
        assertEquals(1, Session.pickedRow);
        // Back forgets the pick and the list; it is read again from the settings as the list shows again.
        String[] names = ServerListScreen.serverNames;
        assertEquals(Strings.back(), list.leftCommand.label);
        list.leftCommand.action.run();
        assertNotSame(names, ServerListScreen.serverNames);
        assertArrayEquals(names, ServerListScreen.serverNames);
        assertEquals(0, Session.pickedRow);
    }

    @Test
    void exitAsksTheGameToEnd() {
        ServerListScreen list = new ServerListScreen();
        assertEquals(Strings.exit(), list.rightCommand.label);
        // The process's exit is refused, so the test goes on.
        assertEquals(List.of("exit"), StandIn.exitCalls(() -> list.rightCommand.action.run()));
    }

    @Test
    void selectConnectsToTheRowsServerAndOpensTheLoginScreen() throws IOException, InterruptedException {
        StandInServer server = new StandInServer(new StringReader("account=tuan:matkhau:12000:20\n"));
        ServerSocket listening = null;
        // Picks a starting port from the process id, so a pid of 12345 starts at 22345, and moves
        // up one port at a time until one binds.
        for (int port = 20000 + (int) (ProcessHandle.current().pid() % 10000); listening == null; port++) {
            try {
                listening = server.listen(port);
            } catch (IOException busy) {
            }
        }
        ServerListScreen list = DisplayState.serverScreen = new ServerListScreen();
        list.show();
        // The bound port is at least 20000 and a little over 30000 at most, so it fits in the
        // short array.
        ServerListScreen.serverPorts[0] = (short) listening.getLocalPort();
        list.centerCommand.action.run();
        assertTrue(DisplayState.currentScreen instanceof LoginScreen);
        assertEquals("Máy chủ 1", Session.name);
        // Polls for up to 100 × 20 ms, two seconds, for the connection to open.
        for (int i = 0; i < 100 && !Flags.get().isConnected(); i++)
            Thread.sleep(20);
        assertTrue(Flags.get().isConnected());
        // Both the client and the listening socket are closed, so no connection outlasts the test.
        Flags.get().close();
        listening.close();
    }
}
