/*
 * All the work runs in the constructor. With a stored user name it restarts the login exchange and
 * resends the saved name, password and AppInfo.versionName; an empty name skips both calls.
 */
package app.ui;

import app.config.AppInfo;
import app.menu.LoginScreen;
import app.net.PacketSender;

/**
 * Made when the client connects again with the preset provider: it logs the last account in
 * again on the new connection, as the login form does, if there was one.
 */
public class ReconnectHandler {
    public ReconnectHandler() {
        if (LoginScreen.userName.equals("")) return;
        PacketSender.getInstance().beginLogin();
        PacketSender.getInstance().sendLogin(LoginScreen.userName, LoginScreen.password, AppInfo.versionName);
    }
}
