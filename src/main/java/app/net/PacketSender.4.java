package app.net;

import app.display.DisplayState;

import java.io.IOException;

import app.util.Clock;
import app.ui.Logger;

public class PacketSender {
	protected static PacketSender instance;

	public void sendTimedInt(int param, long ts) {
		PacketBuffer p=new PacketBuffer((byte)42);
		try {
			p.getDataOutput().writeInt(param);
			// Set only after the int is written, yet the packet below is sent even if writing
			// fails.
			CallbackTask.interval=Clock.currentTime();
		} catch (IOException e) {
		}
		Connection.send(p);
		p.close();
	}

	public void sendInt2(int param) {
		PacketBuffer p=new PacketBuffer((byte)32);
		try {
			p.getDataOutput().writeInt(param);
		} catch (IOException e) {}
		Connection.send(p);
		p.close();
	}

	// Reports the client platform name followed by the display mode byte.
	public void sendPlatform() {
		PacketBuffer p=new PacketBuffer((byte)114);
		try {
			byte platform=DisplayState.platformType;
			// Any code other than 2, 1 or 4 takes the last name.
			if(platform==2)p.getDataOutput().writeUTF("iphone");
			else if(platform==1)p.getDataOutput().writeUTF("android");
			else if(platform==4)p.getDataOutput().writeUTF("pc");
			else p.getDataOutput().writeUTF("j2me{HD}");
			p.getDataOutput().writeByte(DisplayState.displayMode);

		} catch (Exception e) {
			e.printStackTrace();
		}
		Connection.send(p);
	}
	public void sendShorts(byte[] shorts) {
		PacketBuffer p=new PacketBuffer((byte)98);
		try {
			// Each byte widens to a sign-extended short. Fewer than five entries throws, is
			// caught, and the partly written packet is still sent.
			p.getDataOutput().writeShort(shorts[0]);
			p.getDataOutput().writeShort(shorts[1]);
			p.getDataOutput().writeShort(shorts[2]);
			p.getDataOutput().writeShort(shorts[3]);
			p.getDataOutput().writeShort(shorts[4]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Connection.send(p);
	}

	public void sendFlag(boolean param) {
		PacketBuffer p=new PacketBuffer((byte)16);
		try {
			p.getDataOutput().writeBoolean(param);
		} catch (IOException e) {}
		Connection.send(p);
		p.close();
	}

	public void requestPage(byte ord, int count) {
		Logger.w("request list : page= "+count);
		PacketBuffer p=new PacketBuffer((byte)-14);
		try {
			p.getDataOutput().writeByte(ord);
			// writeByte keeps only the low 8 bits of count, so 300 goes out as 44.
			p.getDataOutput().writeByte(count);
		} catch (IOException e) {
		}
		Connection.send(p);
		p.close();
	}
}
