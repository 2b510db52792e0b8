package app.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.StandIn;
import app.game.DisplayState;
import app.menu.AdScreen;
import app.menu.BaseScreen;

/** The reader turns the connection's events and packets into the client's calls for them. */
class MessageReaderTest {
    /** The callbacks the reader made, as "name [args]". */
    final List<String> calls = new ArrayList<>();
    final MessageReader reader = new MessageReader((ProtocolHandler) Proxy.newProxyInstance(
            ProtocolHandler.class.getClassLoader(), new Class<?>[] {ProtocolHandler.class},
            (p, m, a) -> calls.add(m.getName() + " " + (a == null ? "[]" : Arrays.toString(a)))));

    @BeforeAll
    static void gdx() {
        StandIn.display();
    }

    static PacketBuffer packet(byte type, String... fields) throws IOException {
        return new PacketBuffer(type, StandIn.body((Object[]) fields));
    }

    @Test
    void aLostConnectionAndAClosedOneReachTheirCallbacks() {
        reader.stop();
        reader.close();
        assertEquals(Arrays.asList("flush []", "onDisconnected []"), calls);
    }

    @Test
    void anAdvertShowsTheAdScreenAndBackReturns() throws IOException {
        BaseScreen menu = new BaseScreen();
        menu.show();
        reader.accept(packet(MessageReader.ADVERT, "QC", "Mời bạn tải thêm trò chơi."));
        assertTrue(DisplayState.currentScreen instanceof AdScreen);
        assertEquals("Mời bạn tải thêm trò chơi.", String.join(" ", AdScreen.lines));
        DisplayState.currentScreen.rightCommand.action.run();
        assertSame(menu, DisplayState.currentScreen);
    }
}
