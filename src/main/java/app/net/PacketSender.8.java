package app.net;

import app.ui.Logger;
import java.io.IOException;

public class PacketSender {

    public void sendText(String unicodeString) {
        PacketBuffer outStream = (new PacketBuffer((byte) 54));

        try {
            // writeUTF writes a two-byte length and then modified UTF-8, so the encoded text must
            // fit in 65535 bytes.
            outStream.getDataOutput().writeUTF(unicodeString);
        } catch (IOException ex) {
        }

        connection.send(outStream);
        outStream.finish();
    }

    public void sendEmptyCommand() {
        // This packet has no body, only the type byte, which is 0xFC on the wire.
        PacketBuffer outStream = (new PacketBuffer((byte) -4));
        connection.send(outStream);
        outStream.finish();
    }

    public void sendByte(int value) {
        PacketBuffer outStream = (new PacketBuffer((byte) 56));

        try {
            // Only the low 8 bits are written, so 300 goes out as 44.
            outStream.getDataOutput().writeByte(value);
        } catch (Exception ex) {
        }

        connection.send(outStream);
    }

    public void loadCard(String as1, String as2, String as3) {
        PacketBuffer outStream = (new PacketBuffer((byte) 77));

        try {
            // The three strings go out in this order, each with its own length prefix, and must be
            // read back in the same order.
            outStream.getDataOutput().writeUTF(as1);
            outStream.getDataOutput().writeUTF(as2);
            outStream.getDataOutput().writeUTF(as3);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        Logger.w("====> send cmd 77");
        Logger.w("====> doLoadCard " + as1);
        Logger.w("====> doLoadCard " + as2);
        Logger.w("====> doLoadCard " + as3);

        connection.send(outStream);
        outStream.finish();
    }

    public void sendUid2(int uid) {
        PacketBuffer outStream = (new PacketBuffer((byte) 19));

        try {
            // Written as four bytes, high byte first.
            outStream.getDataOutput().writeInt(uid);
        } catch (IOException ex) {
        }

        connection.send(outStream);
        outStream.finish();
    }

    public void sendUnicode2(String unicodeString) {
        PacketBuffer outStream = (new PacketBuffer((byte) 18));

        try {
            outStream.getDataOutput().writeUTF(unicodeString);
        } catch (IOException ex) {
        }

        connection.send(outStream);
        outStream.finish();
    }

}
