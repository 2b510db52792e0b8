package app.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.TestGdx;
import app.game.DisplayState;
import app.menu.AdScreen;
import app.menu.BaseScreen;
import app.ui.Fonts;

/** The reader turns each packet into the client's call for it. */
class MessageReaderTest {
    /** The callbacks the reader made, as "name [args]". */
    final List<String> calls = new ArrayList<>();
    final MessageReader reader = new MessageReader((ProtocolHandler) Proxy.newProxyInstance(
            ProtocolHandler.class.getClassLoader(), new Class<?>[] {ProtocolHandler.class},
            (p, m, a) -> calls.add(m.getName() + " " + (a == null ? "[]" : Arrays.toString(a)))));

    @BeforeAll
    static void gdx() {
        TestGdx.canvas(1);
        DisplayState.setSize(640, 360);
        Fonts.init();
    }

    static PacketBuffer packet(byte type, Object... fields) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(body);
        for (Object f : fields) {
            if (f instanceof String) d.writeUTF((String) f);
            else d.writeInt((Integer) f);
        }
        return new PacketBuffer(type, body.toByteArray());
    }

    @Test
    void decodesPacketsAndConnectionEventsIntoTheCallbacks() throws IOException {
        reader.accept(packet(MessageReader.LOGIN_OK, "tuan", 7, 12000, 20));
        assertEquals("onLoginSuccess []", calls.get(0));
        assertEquals("tuan", DisplayState.player.name);
        assertEquals(7, DisplayState.player.id);
        assertEquals(12000, DisplayState.player.money);
        reader.accept(packet(MessageReader.ERROR_MESSAGE, "Sai tên đăng nhập hoặc mật khẩu."));
        reader.accept(packet(MessageReader.CHAT, "xin chào", 7));
        reader.stop();
        reader.close();
        assertEquals(Arrays.asList("onLoginSuccess []", "onErrorMessage [Sai tên đăng nhập hoặc mật khẩu.]",
                "onChat [xin chào, 7]", "flush []", "onDisconnected []"), calls);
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
