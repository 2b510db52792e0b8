package app.net;
import java.io.IOException;

public class PacketSender {

	/**
	 * The short is written big-endian after the byte, making three payload bytes.
	 */
	public void writeByteAndShort(byte byte1, short short1) {
		PacketBuffer packet = new PacketBuffer((byte) 118);

		try {
			packet.getDataOutput().writeByte(byte1);
			packet.getDataOutput().writeShort(short1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		connection.send(packet);
	}

	public void writeString(String str1) {
		PacketBuffer packet = new PacketBuffer((byte) -111);

		try {
			packet.getDataOutput().writeUTF(str1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		connection.send(packet);
		packet.flush();
	}

	/**
	 * Strings go out in this order, each as modified UTF-8 with a two-byte length prefix. A string
	 * over 65535 encoded bytes throws; the exception is only printed and the packet is still sent.
	 */
	public void writeEntry(String channel, String name, String owner, String desc, int max) {
		PacketBuffer packet = new PacketBuffer((byte) -114);

		try {
			packet.getDataOutput().writeUTF(channel);
			packet.getDataOutput().writeUTF(name);
			packet.getDataOutput().writeUTF(owner);
			packet.getDataOutput().writeUTF(desc);
			packet.getDataOutput().writeInt(max);
		} catch (Exception e) {
			e.printStackTrace();
		}

		connection.send(packet);
	}

	public void writeByte2(byte byte1) {
		PacketBuffer packet = new PacketBuffer((byte) 110);

		try {
			packet.getDataOutput().writeByte(byte1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		connection.send(packet);
	}

	public void writeInt2(int int1) {
		PacketBuffer packet = new PacketBuffer((byte) 33);
		try {
			packet.getDataOutput().writeInt(int1);
		} catch (IOException e) {
		}
		connection.send(packet);
		packet.flush();
	}

	public void writeBytePair(byte byte1, byte byte2) {
		PacketBuffer packet = new PacketBuffer((byte) 90);

		try {
			packet.getDataOutput().writeByte(byte1);
			packet.getDataOutput().writeByte(byte2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		connection.send(packet);
	}

	public void writeIntAndFlag(int int1) {
		PacketBuffer packet = new PacketBuffer((byte) -117);

		try {
			packet.getDataOutput().writeInt(int1);
			// A constant byte 1 follows the int, so this payload is always five bytes.
			packet.getDataOutput().writeByte(1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		connection.send(packet);
	}
}
