/*
 * Registers handlers for the login screen's message types: types 3, 4 and 114 store connection
 * details on the session, 1 logs in, 121 registers, and 85 resets a password or makes a guest
 * account. Login first compares the client's version with the "version" setting, then checks the
 * name and password. logIn runs the server's login hooks before LOGIN_OK and sends the adverts
 * only on an account's first login. New accounts take id size+1 and their start money and credits
 * from the "newAccount" row, or 0 and 0 when that row is missing.
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import app.net.MessageReader;

/**
 * The stand-in's answers of the login screens: connect info (types 3, 4, 114), login (2, 1),
 * registering (121), and the login screen's requests (85: 4 password reset, 5 quick login).
 */
public class LoginService {
    final StandInServer server;
    final Random random = new Random();

    public LoginService(StandInServer server) {
        this.server = server;
        server.on(3, (s, in) -> s.provider = in.readByte());
        server.on(4, (s, in) -> s.agent = in.readUTF());
        server.on(114, (s, in) -> s.platform = in.readUTF());
        // A login starts: whoever was logged in on this connection is no longer.
        server.on(2, (s, in) -> s.account = null);
        server.on(1, this::login);
        server.on(121, this::register);
        server.on(85, this::request);
    }

    /** utf name, utf password, utf version. */
    void login(Session s, DataInputStream in) throws IOException {
        String name = in.readUTF(), password = in.readUTF(), version = in.readUTF();
        String current = server.settings.get("version");
        if (current != null && !current.equals(version)) {
            s.send(MessageReader.UPDATE_AVAILABLE, "Phiên bản " + version + " đã cũ. Hãy cập nhật lên phiên bản "
                    + current + ".", server.settings.containsKey("signupUrl") ? server.settings.get("signupUrl") : "");
            return;
        }
        Account a = server.account(name);
        if (a == null || !a.password.equals(password)) {
            s.send(MessageReader.ERROR_MESSAGE, "Sai tên đăng nhập hoặc mật khẩu.");
            return;
        }
        logIn(s, a);
    }

    void logIn(Session s, Account a) {
        s.account = a;
        for (StandInServer.LoginHook hook : server.loginHooks) {
            hook.loggedIn(s);
        }
        s.send(MessageReader.LOGIN_OK, a.name, a.id, a.money, a.credits);
        if (a.fresh) {
            a.fresh = false;
            for (String[] ad : server.rows("advert")) {
                s.send(MessageReader.ADVERT, ad[0], ad[1]);
            }
        }
    }

    /** utf name, utf e-mail, utf password. */
    void register(Session s, DataInputStream in) throws IOException {
        String name = in.readUTF(), email = in.readUTF(), password = in.readUTF();
        if (!name.matches("[a-z0-9_]+")) {
            s.send(MessageReader.ERROR_MESSAGE, "Tên đăng nhập chỉ gồm chữ cái không dấu, chữ số và dấu _.");
        } else if (!email.matches("[^@\\s]+@[^@\\s]+")) {
            s.send(MessageReader.ERROR_MESSAGE, "Địa chỉ email không hợp lệ.");
        } else if (server.account(name) != null) {
            s.send(MessageReader.ERROR_MESSAGE, "Tên đăng nhập " + name + " đã có người dùng.");
        } else {
            Account a = newAccount(name, password);
            a.email = email;
            a.fresh = true;
            s.send(MessageReader.SERVER_MESSAGE, "Đăng ký thành công tài khoản " + name + ". Hãy đăng nhập.");
        }
    }

    /** b kind, utf text: 4 a new password for the named account, 5 quick login as a new guest. */
    void request(Session s, DataInputStream in) throws IOException {
        byte kind = in.readByte();
        String text = in.readUTF();
        if (kind == 4) {
            Account a = server.account(text.toLowerCase().trim());
            if (a == null) {
                s.send(MessageReader.ERROR_MESSAGE, "Không có tài khoản " + text + ".");
                return;
            }
            a.password = String.valueOf(100000 + random.nextInt(900000));
            s.send(MessageReader.SERVER_MESSAGE, "Máy chủ thay thế không gửi thư hay tin nhắn. Mật khẩu mới của "
                    + a.name + " là " + a.password + ".");
        } else if (kind == 5) {
            String name;
            int n = server.accounts.size() + 1;
            while (server.account(name = "khach" + n) != null)
                n++;
            Account a = newAccount(name, String.valueOf(100000 + random.nextInt(900000)));
            logIn(s, a);
            s.send(MessageReader.SERVER_MESSAGE, "Tài khoản chơi ngay: " + a.name + ", mật khẩu " + a.password + ".");
        } else {
            s.send(MessageReader.ERROR_MESSAGE, "Yêu cầu không rõ (" + kind + ").");
        }
    }

    /** A new account with the money and credits of the data file's "newAccount" row. */
    Account newAccount(String name, String password) {
        String[] start = server.rows("newAccount").isEmpty() ? new String[] {"0", "0"} : server.rows("newAccount").get(0);
        Account a = new Account(server.accounts.size() + 1, name, password, Integer.parseInt(start[0]),
                Integer.parseInt(start[1]));
        server.accounts.add(a);
        return a;
    }
}
