package server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.net.MessageReader;

/** The stand-in's login answers, spoken to over a socket as the client does. */
class LoginServiceTest {
    ServerSocket listening;
    Socket socket;
    DataInputStream in;
    int type;

    @BeforeEach
    void start() throws IOException {
        StandInServer server = new StandInServer(new StringReader(
                "account=tuan:matkhau:12000:20\nnewAccount=1000:0\nadvert=QC:Xin chào\n"));
        // The login service alone: the other areas' login data is theirs to test.
        server.loginHooks.clear();
        listening = server.listen(0);
        socket = new Socket("127.0.0.1", listening.getLocalPort());
        in = new DataInputStream(socket.getInputStream());
    }

    @AfterEach
    void stop() throws IOException {
        socket.close();
        listening.close();
    }

    /** One request: the type byte, an int length, the fields (String as UTF, Byte as a byte). */
    void send(int type, Object... fields) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(body);
        for (Object f : fields) {
            if (f instanceof String) d.writeUTF((String) f);
            else d.writeByte((Byte) f);
        }
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeByte(type);
        out.writeInt(body.size());
        body.writeTo(out);
    }

    /** Reads the next answer's type into type; returns its body. */
    DataInputStream answer() throws IOException {
        type = in.readByte();
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        return new DataInputStream(new java.io.ByteArrayInputStream(body));
    }

    @Test
    void loginChecksTheNameAndPassword() throws IOException {
        send(2);
        send(1, "tuan", "sai", "2.4.0");
        assertEquals("Sai tên đăng nhập hoặc mật khẩu.", answer().readUTF());
        assertEquals(MessageReader.ERROR_MESSAGE, type);
        send(1, "tuan", "matkhau", "2.4.0");
        DataInputStream ok = answer();
        assertEquals(MessageReader.LOGIN_OK, type);
        assertEquals("tuan", ok.readUTF());
        assertEquals(1, ok.readInt());
        assertEquals(12000, ok.readInt());
        assertEquals(20, ok.readInt());
        send(1, "tuan", "matkhau", "2.3.9");
        answer();
        assertEquals(MessageReader.UPDATE_AVAILABLE, type);
    }

    @Test
    void registerCreatesTheAccountOnceAndItsFirstLoginShowsTheAdvert() throws IOException {
        send(121, "minh", "minh@mail.vn", "abc");
        assertEquals("Đăng ký thành công tài khoản minh. Hãy đăng nhập.", answer().readUTF());
        send(121, "minh", "khac@mail.vn", "xyz");
        assertEquals("Tên đăng nhập minh đã có người dùng.", answer().readUTF());
        send(121, "lan", "khong-co-email", "xyz");
        answer();
        assertEquals(MessageReader.ERROR_MESSAGE, type);
        send(1, "minh", "abc", "2.4.0");
        DataInputStream ok = answer();
        assertEquals(MessageReader.LOGIN_OK, type);
        assertEquals("minh", ok.readUTF());
        ok.readInt();
        assertEquals(1000, ok.readInt());
        DataInputStream ad = answer();
        assertEquals(MessageReader.ADVERT, type);
        assertEquals("QC", ad.readUTF());
        assertEquals("Xin chào", ad.readUTF());
    }

    @Test
    void forgottenPasswordIsReplacedAndQuickLoginMakesAGuest() throws IOException {
        send(85, (byte) 4, "ai-do");
        answer();
        assertEquals(MessageReader.ERROR_MESSAGE, type);
        send(85, (byte) 4, "tuan");
        String told = answer().readUTF();
        assertEquals(MessageReader.SERVER_MESSAGE, type);
        assertTrue(told.startsWith("Máy chủ thay thế không gửi thư hay tin nhắn."), told);
        String password = told.substring(told.lastIndexOf(' ') + 1, told.length() - 1);
        send(1, "tuan", password, "2.4.0");
        answer();
        assertEquals(MessageReader.LOGIN_OK, type);
        send(85, (byte) 5, "");
        assertEquals("khach2", answer().readUTF());
        assertEquals(MessageReader.LOGIN_OK, type);
        assertTrue(answer().readUTF().startsWith("Tài khoản chơi ngay: khach2, mật khẩu "));
    }
}
