package app.net;

import java.io.DataInputStream;
import java.io.IOException;

import app.game.DisplayState;
import app.menu.AdScreen;
import app.ui.BossLabel;
import app.ui.Logger;
import texture.TextureLoader;

/**
 * The message reader: the connection (Flags) hands it, on the render thread, each packet the
 * server sends and the connection's own events; it turns each into the call the client already
 * has for it (LoginController's ProtocolHandler callbacks, the screens' setters).
 *
 * The incoming type numbers are defined here, once. The server stand-in (stubs/server) answers
 * with these same constants. Payload codes: b byte, s short, i int, bool 1 byte, utf writeUTF,
 * bytes = i length then the bytes; "–" no body. To add a message: a constant in your area's
 * block below (a number not used yet), and a case in accept() that reads the body in the
 * order the server writes it and makes the call.
 */
public class MessageReader implements Listener {

    // Login and network area.
    /** utf name, i id, i money, i credits: the account logged in → player, onLoginSuccess. */
    public static final byte LOGIN_OK = 1;
    /** utf text: a request failed (wrong password, name taken...) → onErrorMessage. */
    public static final byte ERROR_MESSAGE = 2;
    /** utf text: an answer to show (registered, password reset...) → onServerMessage. */
    public static final byte SERVER_MESSAGE = 3;
    /** utf text: a notice with OK → onNotice. */
    public static final byte NOTICE = 4;
    /** utf text → onInfoMessage. */
    public static final byte INFO_MESSAGE = 5;
    /** utf text: a short notice over the screen → onNotification. */
    public static final byte NOTIFICATION = 6;
    /** –: the server will shut down soon → onServerNotice. */
    public static final byte SERVER_NOTICE = 7;
    /** utf message, utf url: the login was made with an old version → onUpdateAvailable. */
    public static final byte UPDATE_AVAILABLE = 8;
    /** utf message, utf text (may hold "@username"), b view → onAccountMessage. */
    public static final byte ACCOUNT_MESSAGE = 9;
    /** utf text, bool active, utf sms target, utf prompt → onActivationInfo. */
    public static final byte ACTIVATION_INFO = 10;
    /** utf text, utf sms target, utf prompt → onSmsRequest. */
    public static final byte SMS_REQUEST = 11;
    /** b status (0 done, 2 refused, else failed) → onRequestResult. */
    public static final byte REQUEST_RESULT = 12;
    /** b status (0 done, else failed) → onActionResult. */
    public static final byte ACTION_RESULT = 13;
    /** i sender id, utf sender name, utf text: an inbox message → onChatMessage. */
    public static final byte CHAT_MESSAGE = 14;
    /** i code: an alert for the player → onPlayerAlert (with the local player). */
    public static final byte PLAYER_ALERT = 15;
    /** s id, bytes png: an avatar or icon asked for by id → onServerEvent. */
    public static final byte ICON = 16;
    /** i player id, utf message: a player left the room or match → onPlayerLeft. */
    public static final byte PLAYER_LEFT = 17;
    /** i player id, bool ready → onPlayerReady. */
    public static final byte PLAYER_READY = 18;
    /** utf text, i player id: a chat line in the room → onChat. */
    public static final byte CHAT = 19;
    /** i coin, b seconds → onCountdown. */
    public static final byte COUNTDOWN = 20;
    /** utf label, utf text: an advert page → AdScreen over the current screen. */
    public static final byte ADVERT = 21;
    /** –: the server ends the session (log out) → onDisconnected, back to the server list. */
    public static final byte LOGGED_OUT = 22;

    final ProtocolHandler handler;

    public MessageReader(ProtocolHandler handler) {
        this.handler = handler;
    }

    /** The socket is up; the screen that connected waits for the answer to what it sent. */
    public void start() {
        Logger.log("connected");
    }

    public void accept(PacketBuffer packet) {
        DataInputStream in = packet.getDataInput();
        try {
            switch (packet.packetType) {
            // Login and network area.
            case LOGIN_OK: {
                String name = in.readUTF();
                DisplayState.player.id = in.readInt();
                DisplayState.player.money = in.readInt();
                DisplayState.player.credits = in.readInt();
                DisplayState.closeDialog();
                handler.onLoginSuccess();
                // The account's own name: a quick login's guest account is not the name typed in.
                DisplayState.player.name = name;
                break;
            }
            case ERROR_MESSAGE:
                handler.onErrorMessage(in.readUTF());
                break;
            case SERVER_MESSAGE:
                handler.onServerMessage(in.readUTF());
                break;
            case NOTICE:
                handler.onNotice(in.readUTF());
                break;
            case INFO_MESSAGE:
                handler.onInfoMessage(in.readUTF());
                break;
            case NOTIFICATION:
                handler.onNotification(in.readUTF());
                break;
            case SERVER_NOTICE:
                handler.onServerNotice();
                break;
            case UPDATE_AVAILABLE:
                handler.onUpdateAvailable(in.readUTF(), in.readUTF());
                break;
            case ACCOUNT_MESSAGE:
                handler.onAccountMessage(in.readUTF(), in.readUTF(), in.readByte());
                break;
            case ACTIVATION_INFO:
                handler.onActivationInfo(in.readUTF(), in.readBoolean(), in.readUTF(), in.readUTF());
                break;
            case SMS_REQUEST:
                handler.onSmsRequest(in.readUTF(), in.readUTF(), in.readUTF());
                break;
            case REQUEST_RESULT:
                handler.onRequestResult(in.readByte());
                break;
            case ACTION_RESULT:
                handler.onActionResult(in.readByte());
                break;
            case CHAT_MESSAGE: {
                BossLabel message = new BossLabel();
                message.id = in.readInt();
                message.title = in.readUTF();
                message.subtitle = in.readUTF();
                handler.onChatMessage(message);
                break;
            }
            case PLAYER_ALERT:
                handler.onPlayerAlert(in.readInt(), DisplayState.player);
                break;
            case ICON: {
                short id = in.readShort();
                byte[] png = new byte[in.readInt()];
                in.readFully(png);
                TextureLoader image = TextureLoader.loadFile(png, 0, png.length);
                if (handler instanceof LoginController)
                    ((LoginController) handler).onServerEvent(id, image);
                break;
            }
            case PLAYER_LEFT:
                handler.onPlayerLeft(in.readInt(), in.readUTF());
                break;
            case PLAYER_READY:
                handler.onPlayerReady(in.readInt(), in.readBoolean());
                break;
            case CHAT:
                handler.onChat(in.readUTF(), in.readInt());
                break;
            case COUNTDOWN:
                handler.onCountdown(in.readInt(), in.readByte());
                break;
            case ADVERT: {
                AdScreen.label = in.readUTF();
                AdScreen.text = in.readUTF();
                AdScreen ad = new AdScreen();
                ad.loadContent();
                ad.showFrom(DisplayState.currentScreen);
                break;
            }
            case LOGGED_OUT:
                handler.onDisconnected();
                break;
            default:
                Logger.log("no reader for packet type " + packet.packetType);
            }
        } catch (IOException e) {
            Logger.log("packet type " + packet.packetType + " cut short: " + e);
        }
        packet.close();
    }

    /** Connecting failed or the connection was lost: the disconnect message, then the start. */
    public void stop() {
        handler.flush();
    }

    /** The client closed the connection itself: back to the start without a message. */
    public void close() {
        handler.onDisconnected();
    }
}
