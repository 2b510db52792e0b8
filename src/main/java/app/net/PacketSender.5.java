package app.net;

import app.ui.Logger;
import java.io.IOException;

public class PacketSender {
    
    // Send choose gun
    public void sendChooseGun(byte gunId) {
    	PacketBuffer packet = new PacketBuffer((byte) 69);
    	try {
    		packet.getDataOutput().writeByte(gunId);
    	}
    	catch(Exception e) {
    		// write failures are ignored
    	}
    	send(packet);
    	packet.flush();
    	Logger.w("SendM chooseGun " + (int)gunId);
    }
    
    // Request charge money info; the id is only written for type 1
    public void sendRequestChargeMoneyInfo(byte type, String id) {
    	PacketBuffer packet = new PacketBuffer((byte) 122);
    	try {
    		packet.getDataOutput().writeByte(type);
    		if(type == 1) {
    			packet.getDataOutput().writeUTF(id);
    		}
    	}
    	catch(IOException e) {
    		e.printStackTrace();
    	}
    	Logger.w("====>requestChargeMoneyInfo2; type = " + (int)type + " id = " + id);
    	send(packet);
    	packet.flush();
    }
    
    // Send change gun
    public void sendChangeGun(int[] gunIds) {
    	PacketBuffer packet = new PacketBuffer((byte) 68);
    	try {
    		// writeByte keeps only the low eight bits of each int, so ids outside -128..127 wrap.
    		// An empty array sends the command with no gun bytes.
    		for(int i = 0; i < gunIds.length; i++) {
    			packet.getDataOutput().writeByte(gunIds[i]);
    		}
    	}
    	catch(Exception e) {
    		// write failures are ignored
    	}
    	// A failed write is swallowed and the packet still goes out with whatever bytes were
    	// written before the failure.
    	send(packet);
    	packet.flush();
    	Logger.w("SendM changeGun " + gunIds.length);
    }
    
    // Request an empty room; type 1 writes the level, type 2 writes the id
    public void sendRequestEmptyRoom(byte type, byte level, String id) {
    	Logger.w("=========> Gameservice request empty room type = " + (int)type + " lv = " + (int)level + " id = " + id);
    	PacketBuffer packet = new PacketBuffer((byte) -28);
    	try {
    		packet.getDataOutput().writeByte(type);
    		// Any type other than 1 or 2 sends only the type byte, and level and id are dropped.
    		if(type == 1) {
    			packet.getDataOutput().writeByte(level);
    		}
    		if(type == 2) {
    			packet.getDataOutput().writeUTF(id);
    		}
    	}
    	catch(IOException e) {
    		// write failures are ignored
    	}
    	send(packet);
    	packet.flush();
    }
    
    // Send heartbeat
    public void sendHeartbeat() {
    	PacketBuffer packet = new PacketBuffer((byte) -19);
    	send(packet);
    }
    
    // Send logout
    public void sendLogout() {
    	PacketBuffer packet = new PacketBuffer((byte) 29);
    	send(packet);
    	packet.flush();
    }
    
}
