package app.net;

import app.ui.Logger;
import bullet.BlastCell;
import java.io.IOException;

/**
 * Each method builds a packet with its own command byte, writes the fields in a fixed order and
 * sends it through session, so the reader must use the same order and widths.
 */
public class PacketSender {

    public void sendShotData(
            byte typeBullet, short x, short y, short angle, byte power, byte force, byte nShoot) {
        PacketBuffer pb = new PacketBuffer((byte) 22);
        try {
            // Body layout is 1+2+2+2+1+1 = 9 bytes, or 10 when the force byte is included.
            pb.getDataOutput().writeByte(typeBullet);
            pb.getDataOutput().writeShort(x);
            pb.getDataOutput().writeShort(y);
            pb.getDataOutput().writeShort(angle);
            pb.getDataOutput().writeByte(power);
            // the force byte is only sent for missile-type bullets
            if (BlastCell.isMissileType(typeBullet))
                pb.getDataOutput().writeByte(force);

            pb.getDataOutput().writeByte(nShoot);
        } catch (Exception ex) {
        }
        session.send(pb);
        pb.toBytes();
    }

    public void sendPlayerList(byte flag, byte num, int[] idPlayers, byte[] score) {
        PacketBuffer pb = new PacketBuffer((byte) 17);
        try {
            // Any flag other than 0 or 1 sends a packet with an empty body.
            if (flag == 0) {
                // flag 0 sends the list of players
                pb.getDataOutput().writeByte(flag);
                pb.getDataOutput().writeByte(num);
                Logger.w("Num= " + num);

                // Both arrays need at least num entries; a negative num writes none.
                for (int i = 0; i < num; i++) {
                    pb.getDataOutput().writeInt(idPlayers[i]);
                    pb.getDataOutput().writeByte(score[i]);
                    Logger.w("ID= " + idPlayers[i]);
                }
            }
            if (flag == 1) {
                pb.getDataOutput().writeByte(flag);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        session.send(pb);
    }

    public void sendFireWait(byte typeBullet, short x, short y, short angle, byte power, byte force, byte nShoot) {
        PacketBuffer pb = new PacketBuffer((byte) 84);
        try {
            pb.getDataOutput().writeByte(typeBullet);
            pb.getDataOutput().writeShort(x);
            pb.getDataOutput().writeShort(y);
            pb.getDataOutput().writeShort(angle);
            pb.getDataOutput().writeByte(power);
            // As in sendShotData, force is written only for missile types, so later fields shift
            // by one byte otherwise.
            if (BlastCell.isMissileType(typeBullet))
                pb.getDataOutput().writeByte(force);

            pb.getDataOutput().writeByte(nShoot);

        } catch (Exception ex) {

        }
        session.send(pb);
        pb.toBytes();
        Logger.w("SendWait_Fire bull: " + typeBullet + " nShoot: " + nShoot + " force2= " + force);
    }

    public void sendByteInt(byte code, int x) {
        PacketBuffer pb = new PacketBuffer((byte) -21);
        try {
            pb.getDataOutput().writeByte(code);
            pb.getDataOutput().writeInt(x);
        } catch (IOException io) {
        }
        session.send(pb);
        pb.toBytes();
    }

    public void sendBoolInt(boolean isRequest, int night) {
        PacketBuffer pb = new PacketBuffer((byte) 78);
        try {
            pb.getDataOutput().writeBoolean(isRequest);
            pb.getDataOutput().writeInt(night);
        } catch (Exception e) {
        }
        session.send(pb);
        pb.toBytes();
    }

    public void sendByte2(byte code) {
        PacketBuffer pb = new PacketBuffer((byte) 28);
        try {
            pb.getDataOutput().writeByte(code);

        } catch (IOException io) {
        }
        session.send(pb);
        pb.toBytes();
    }
}
