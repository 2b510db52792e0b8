package app.net;

import app.menu.GameScreen;
import app.ui.Logger;

public class PacketSender {

	protected static PacketSender instance;
	
	PacketSink	sink;

	
	
	public static PacketSender getInstance()
	{
		if(instance==null)
		{
			instance=new PacketSender();
		}
		return instance;
	}
	
	
	/**
	 * The payload after id depends on type: 3, 4 and 6 add level, 5 adds requestinfor[0], which
	 * then must exist.
	 */
	public void sendIconRequest(byte type,int id, int level,String ...requestinfor) {
		Logger.log("get material icon " + id);

		PacketBuffer buf = new PacketBuffer((byte) 126);
		try {
			buf.getDataOutput().writeByte(type);
			buf.getDataOutput().writeInt(id);
			if(type==3)
			{
				// writeByte keeps only the low 8 bits, so level 300 goes out as 44.
				buf.getDataOutput().writeByte(level);
			}
			if(type==4)
			{
				buf.getDataOutput().writeByte(level);
			}
			if(type==6)
			{
				buf.getDataOutput().writeByte(level);
			}
			if(type==5)
			{
				buf.getDataOutput().writeUTF(requestinfor[0]);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// A write failure is only printed; the buffer is still sent with whatever was written.
		sink.send(buf);
	}
	public void sendAgentRequest( ) {

		PacketBuffer buf = new PacketBuffer((byte) -4);

		sink.send(buf);
	}
	public void sendNamedValue(String key, int value) {
		PacketBuffer buf = new PacketBuffer((byte) -110);
		try {
			buf.getDataOutput().writeUTF(key);
			buf.getDataOutput().writeInt(value);
		} catch (Exception e) {

		}

		sink.send(buf);
		buf.toBytes();
	}
	
	
	
	public void sendInitIfNotReady() {
		if (!GameScreen.gameOver) {
			PacketBuffer buf = new PacketBuffer((byte) 49);
			sink.send(buf);
			buf.toBytes();
		}
	}

	public void requestProviderAndAgent() {
		Logger.log("=====> get provider and agent");
		PacketBuffer buf = new PacketBuffer((byte) -26);
		sink.send(buf);
	}

	public void sendSyncRequest() {

		PacketBuffer buf = new PacketBuffer((byte) 20);
		sink.send(buf);
		buf.toBytes();
	}


	
	
}
