package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * One client connection of the stand-in: who is logged in on it, what the client said of itself
 * when it connected, and send(), which writes one answer packet.
 */
public class Session implements Runnable {
    public final StandInServer server;
    final Socket socket;
    final DataOutputStream out;
    /** The account logged in on this connection; null before a login. */
    public Account account;
    /** What the client told at connect: its provider, agent and platform name. */
    public byte provider = -1;
    public String agent = "";
    public String platform = "";

    Session(StandInServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.out = new DataOutputStream(socket.getOutputStream());
    }

    /**
     * Sends one packet of the given type (an app.net.MessageReader constant). The fields are
     * written in order: String writeUTF, Integer writeInt, Short writeShort, Byte writeByte,
     * Boolean writeBoolean, byte[] its length (int) then its bytes.
     */
    public void send(byte type, Object... fields) {
        try {
            byte[] body = body(fields);
            synchronized (out) {
                out.writeByte(type);
                out.writeInt(body.length);
                out.write(body);
                out.flush();
            }
        } catch (IOException e) {
            close();
        }
    }

    /** A packet body: the fields written in order, as send() describes. */
    public static byte[] body(Object... fields) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(body);
        for (Object f : fields) {
            if (f instanceof String) d.writeUTF((String) f);
            else if (f instanceof Integer) d.writeInt((Integer) f);
            else if (f instanceof Short) d.writeShort((Short) f);
            else if (f instanceof Byte) d.writeByte((Byte) f);
            else if (f instanceof Boolean) d.writeBoolean((Boolean) f);
            else if (f instanceof byte[]) {
                d.writeInt(((byte[]) f).length);
                d.write((byte[]) f);
            } else throw new IllegalArgumentException("cannot send " + f);
        }
        return body.toByteArray();
    }

    /** Ends the connection; the client sees it as lost. */
    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    public void run() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte type = in.readByte();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                server.dispatch(this, type, body);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            close();
            server.ended(this);
        }
    }
}
