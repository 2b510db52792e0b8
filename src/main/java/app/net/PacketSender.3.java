package app.net;

import app.ui.Logger;
import java.io.IOException;

public class PacketSender {
	
    /**
     * Body is two code bytes, then text as modified UTF-8 behind a two-byte length, so text must
     * encode to at most 65535 bytes.
     */
    public void sendBytesAndText(byte packetCode_1, byte packetCode_2, String text) { 

        PacketBuffer packetBuffer = new PacketBuffer((byte)8);

       try {

           packetBuffer.getDataOutput().writeByte(packetCode_1);
           packetBuffer.getDataOutput().writeByte(packetCode_2);
           packetBuffer.getDataOutput().writeUTF(text);
        } 
       catch (IOException localIOException) {}

        connection.send(packetBuffer);
        packetBuffer.toBytes();
    }

    public void sendShort(short packet) {


        // 140 is over the signed byte range; the cast stores -116, bit pattern 0x8C.
        PacketBuffer packetBuffer = new PacketBuffer((byte) 140);
        try{
        	
           packetBuffer.getDataOutput().writeShort(packet);
        	
        }
        catch(Exception e){
        	
        	e.printStackTrace();
        	
        }

        connection.send(packetBuffer);
    }

    public void kickPlayer(int playerID) {

        PacketBuffer packetBuffer = new PacketBuffer((byte) 11);

        try {

            packetBuffer.getDataOutput().writeInt(playerID);
        } 
        catch (IOException localIOException) {}

        connection.send(packetBuffer);
        packetBuffer.toBytes();
        Logger.w("SendM Kick: ID" + playerID);
    }

    public void sendKickById(int playerID) {

        // Cast wraps 137 to -119, keeping bits 0x89.
        PacketBuffer packetBuffer = new PacketBuffer((byte) 137);

        try {

            packetBuffer.getDataOutput().writeInt(playerID);
        } 
        catch (IOException localIOException) {}

        connection.send(packetBuffer);
        packetBuffer.toBytes();
        Logger.w("SendM Kick: ID" + playerID);
    }

    public void leaveBoard() {

        // No body is written; the type code alone forms the message.
        PacketBuffer packetBuffer = new PacketBuffer((byte) 15);

        connection.send(packetBuffer);
        packetBuffer.toBytes();
        Logger.w("GUI MESSAGE: LEAVE BOARD");
    }

    public void sendThreeStrings(String string1, String string2, String string3) {
    	PacketBuffer buffer = new PacketBuffer(1);
			// Sending sits inside the try, so if any string fails to encode, nothing is sent.
			try {
				buffer.getDataOutput().writeUTF(string1);
				buffer.getDataOutput().writeUTF(string2);
				buffer.getDataOutput().writeUTF(string3);
				connection.send(buffer);
				buffer.toBytes();
			} catch (IOException e) {
			}
    }
    
}
