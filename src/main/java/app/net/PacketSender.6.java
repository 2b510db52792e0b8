package app.net;

import java.io.IOException;

// Builds packets with fixed opcodes, writes their payload and hands them to the connection.
public class PacketSender {

	public void sendSignal() {
		// This packet carries only its opcode, with no payload.
		PacketBuffer node = new PacketBuffer((byte) 71 );
		connection.send(node);
		node.flush();
	}
	
	
	
	public void sendInt3(int i) {
		PacketBuffer node = new PacketBuffer((byte) 34 );
		try {
			node.getDataOutput().writeInt(i);
		} catch (Exception e) {

		}
		connection.send(node);
	}
	
	public void sendReset(){
		PacketBuffer node = new PacketBuffer((byte) 99 );
		connection.send(node);
	}
	
	public void sendStrings(String one, String two, String three) {
		PacketBuffer node = new PacketBuffer((byte) 121 );
		try {
			// The strings go out in argument order, each as a two-byte length followed by its
			// modified UTF-8 bytes.
			node.getDataOutput().writeUTF(one);
			node.getDataOutput().writeUTF(two);
			node.getDataOutput().writeUTF(three);
		} catch (IOException e) {
			
		}
		connection.send(node);
		node.flush();
	}
	
	public void sendIntAndString(int n, String name) {
		PacketBuffer node = new PacketBuffer((byte) 5 );
		try {
			// The int goes first as four big-endian bytes, then the name, so the reader must take
			// them in that order.
			node.getDataOutput().writeInt(n);
			node.getDataOutput().writeUTF(name);
		} catch (IOException e) {
			
		}
		connection.send(node);
		node.flush();
	}

	public void sendDefault() {
		requestEmptyRoom((byte) 0, (byte) -1, null);
	}
	

	public void sendString2(String param) {
		PacketBuffer node = new PacketBuffer((byte) 9 );
		try {
			node.getDataOutput().writeUTF(param);
		} catch (IOException e) {
		
		}
		connection.send(node);
		node.flush();
	}
	
	public void sendByteAndString(byte b, String string) {
		// Null is replaced with an empty string because writeUTF cannot write null.
		if(string == null)
			string = "";
		PacketBuffer node = new PacketBuffer((byte) 85 );
		try {
			node.getDataOutput().writeByte(b);
			node.getDataOutput().writeUTF(string);
		} catch (Exception e) {
			e.printStackTrace();
		}
		connection.send(node);
	}
}
