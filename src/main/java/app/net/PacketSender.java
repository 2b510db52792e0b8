package app.net;

import app.menu.GameScreen;
import app.ui.Logger;
import bullet.BlastCell;
import java.io.IOException;
import app.game.DisplayState;

public class PacketSender {

	protected static PacketSender instance;
	
	PacketSink	connection;

	/** Sets the connection every packet is sent through. */
	public void setConnection(PacketSink connection) {
		this.connection = connection;
	}

	
	
	public static PacketSender getInstance()
	{
		if(instance==null)
		{
			instance=new PacketSender();
		}
		return instance;
	}
	
	
	/**
	 * The payload after id depends on type: 3, 4 and 6 add level, 5 adds prefix[0], which
	 * then must exist.
	 */
	public void sendIconRequest(byte type,int id, int level,String ...prefix) {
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
				buf.getDataOutput().writeUTF(prefix[0]);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// A write failure is only printed; the buffer is still sent with whatever was written.
		connection.send(buf);
	}
	public void sendAgentRequest( ) {

		PacketBuffer buf = new PacketBuffer((byte) -4);

		connection.send(buf);
	}
	public void requestFrame(String name, int frame) {
		PacketBuffer buf = new PacketBuffer((byte) -110);
		try {
			buf.getDataOutput().writeUTF(name);
			buf.getDataOutput().writeInt(frame);
		} catch (Exception e) {

		}

		connection.send(buf);
		buf.toBytes();
	}
	
	
	
	public void sendSettled() {
		if (!GameScreen.gameOver) {
			PacketBuffer buf = new PacketBuffer((byte) 49);
			connection.send(buf);
			buf.toBytes();
		}
	}

	public void requestProviderAndAgent() {
		Logger.log("=====> get provider and agent");
		PacketBuffer buf = new PacketBuffer((byte) -26);
		connection.send(buf);
	}

	public void requestStart() {

		PacketBuffer buf = new PacketBuffer((byte) 20);
		connection.send(buf);
		buf.toBytes();
	}


	
	

	/**
	* Each method builds a packet with its own command byte, writes the fields in a fixed order and
	* sends it through connection, so the reader must use the same order and widths.
	*/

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
        connection.send(pb);
        pb.toBytes();
    }

    public void sendUseLocked(byte flag, byte count, int[] instanceIds, byte[] amounts) {
        PacketBuffer pb = new PacketBuffer((byte) 17);
        try {
            // Any flag other than 0 or 1 sends a packet with an empty body.
            if (flag == 0) {
                // flag 0 sends the list of items
                pb.getDataOutput().writeByte(flag);
                pb.getDataOutput().writeByte(count);
                Logger.log("Num= " + count);

                // Both arrays need at least count entries; a negative count writes none.
                for (int i = 0; i < count; i++) {
                    pb.getDataOutput().writeInt(instanceIds[i]);
                    pb.getDataOutput().writeByte(amounts[i]);
                    Logger.log("ID= " + instanceIds[i]);
                }
            }
            if (flag == 1) {
                pb.getDataOutput().writeByte(flag);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        connection.send(pb);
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
        connection.send(pb);
        pb.toBytes();
        Logger.log("SendWait_Fire bull: " + typeBullet + " nShoot: " + nShoot + " force2= " + force);
    }

    public void sendByteInt(byte code, int x) {
        PacketBuffer pb = new PacketBuffer((byte) -21);
        try {
            pb.getDataOutput().writeByte(code);
            pb.getDataOutput().writeInt(x);
        } catch (IOException io) {
        }
        connection.send(pb);
        pb.toBytes();
    }

    public void sendInvite(boolean fetch, int playerId) {
        PacketBuffer pb = new PacketBuffer((byte) 78);
        try {
            pb.getDataOutput().writeBoolean(fetch);
            pb.getDataOutput().writeInt(playerId);
        } catch (Exception e) {
        }
        connection.send(pb);
        pb.toBytes();
    }

    public void sendMatchSize(byte size) {
        PacketBuffer pb = new PacketBuffer((byte) 28);
        try {
            pb.getDataOutput().writeByte(size);

        } catch (IOException io) {
        }
        connection.send(pb);
        pb.toBytes();
    }

	
    /**
     * Body is two code bytes, then password as modified UTF-8 behind a two-byte length, so password must
     * encode to at most 65535 bytes.
     */
    public void joinBoard(byte mode, byte board, String password) { 

        PacketBuffer packetBuffer = new PacketBuffer((byte)8);

       try {

           packetBuffer.getDataOutput().writeByte(mode);
           packetBuffer.getDataOutput().writeByte(board);
           packetBuffer.getDataOutput().writeUTF(password);
        } 
       catch (IOException localIOException) {}

        connection.send(packetBuffer);
        packetBuffer.toBytes();
    }

    public void requestIcon(short id) {


        // 140 is over the signed byte range; the cast stores -116, bit pattern 0x8C.
        PacketBuffer packetBuffer = new PacketBuffer((byte) 140);
        try{
        	
           packetBuffer.getDataOutput().writeShort(id);
        	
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
        Logger.log("SendM Kick: ID" + playerID);
    }

    public void kickMember(int playerID) {

        // Cast wraps 137 to -119, keeping bits 0x89.
        PacketBuffer packetBuffer = new PacketBuffer((byte) 137);

        try {

            packetBuffer.getDataOutput().writeInt(playerID);
        } 
        catch (IOException localIOException) {}

        connection.send(packetBuffer);
        packetBuffer.toBytes();
        Logger.log("SendM Kick: ID" + playerID);
    }

    public void leaveBoard() {

        // No body is written; the type code alone forms the message.
        PacketBuffer packetBuffer = new PacketBuffer((byte) 15);

        connection.send(packetBuffer);
        packetBuffer.toBytes();
        Logger.log("GUI MESSAGE: LEAVE BOARD");
    }

    public void sendLogin(String name, String password, String version) {
    	PacketBuffer buffer = new PacketBuffer(1);
			// Sending sits inside the try, so if any string fails to encode, nothing is sent.
			try {
				buffer.getDataOutput().writeUTF(name);
				buffer.getDataOutput().writeUTF(password);
				buffer.getDataOutput().writeUTF(version);
				connection.send(buffer);
				buffer.toBytes();
			} catch (IOException e) {
			}
    }
    


	public void sendTimedInt(int param, long ts) {
		PacketBuffer p=new PacketBuffer((byte)42);
		try {
			p.getDataOutput().writeInt(param);
			// Set only after the int is written, yet the packet below is sent even if writing
			// fails.
			CallbackTask.sentAt=System.currentTimeMillis();
		} catch (IOException e) {
		}
		connection.send(p);
		p.close();
	}

	public void requestProfile(int playerId) {
		PacketBuffer p=new PacketBuffer((byte)32);
		try {
			p.getDataOutput().writeInt(playerId);
		} catch (IOException e) {}
		connection.send(p);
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
		connection.send(p);
	}
	public void sendEquipChange(int[] ids) {
		PacketBuffer p=new PacketBuffer((byte)98);
		try {
			// Fewer than five entries throws, is caught, and the partly written packet is still
			// sent.
			p.getDataOutput().writeShort(ids[0]);
			p.getDataOutput().writeShort(ids[1]);
			p.getDataOutput().writeShort(ids[2]);
			p.getDataOutput().writeShort(ids[3]);
			p.getDataOutput().writeShort(ids[4]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		connection.send(p);
	}

	public void sendReady(boolean ready) {
		PacketBuffer p=new PacketBuffer((byte)16);
		try {
			p.getDataOutput().writeBoolean(ready);
		} catch (IOException e) {}
		connection.send(p);
		p.close();
	}

	public void requestRanking(byte type, int page) {
		Logger.log("request list : page= "+page);
		PacketBuffer p=new PacketBuffer((byte)-14);
		try {
			p.getDataOutput().writeByte(type);
			// writeByte keeps only the low 8 bits of page, so 300 goes out as 44.
			p.getDataOutput().writeByte(page);
		} catch (IOException e) {
		}
		connection.send(p);
		p.close();
	}

    
    // Send choose character
    public void chooseCharacter(byte character) {
    	PacketBuffer packet = new PacketBuffer((byte) 69);
    	try {
    		packet.getDataOutput().writeByte(character);
    	}
    	catch(Exception e) {
    		// write failures are ignored
    	}
    	connection.send(packet);
    	packet.close();
    	Logger.log("SendM chooseGun " + character);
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
    	Logger.log("====>requestChargeMoneyInfo2; type = " + type + " id = " + id);
    	connection.send(packet);
    	packet.close();
    }
    
    // Send item slots
    public void sendItemSlots(int[] slots) {
    	PacketBuffer packet = new PacketBuffer((byte) 68);
    	try {
    		// writeByte keeps only the low eight bits of each int, so ids outside -128..127 wrap.
    		// An empty array sends the command with no slot bytes.
    		for(int i = 0; i < slots.length; i++) {
    			packet.getDataOutput().writeByte(slots[i]);
    		}
    	}
    	catch(Exception e) {
    		// write failures are ignored
    	}
    	// A failed write is swallowed and the packet still goes out with whatever bytes were
    	// written before the failure.
    	connection.send(packet);
    	packet.close();
    	Logger.log("SendM changeGun " + slots.length);
    }
    
    // Request an empty room; type 1 writes the level, type 2 writes the id
    public void sendRequestEmptyRoom(byte type, byte level, String id) {
    	Logger.log("=========> Gameservice request empty room type = " + type + " lv = " + level + " id = " + id);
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
    	connection.send(packet);
    	packet.close();
    }
    
    // Send heartbeat
    public void sendHeartbeat() {
    	PacketBuffer packet = new PacketBuffer((byte) -19);
    	connection.send(packet);
    }
    
    // Send logout
    public void sendLogout() {
    	PacketBuffer packet = new PacketBuffer((byte) 29);
    	connection.send(packet);
    	packet.close();
    }
    

	// Builds packets with fixed opcodes, writes their payload and hands them to the connection.

	public void sendSignal() {
		// This packet carries only its opcode, with no payload.
		PacketBuffer node = new PacketBuffer((byte) 71 );
		connection.send(node);
		node.close();
	}
	
	
	
	public void requestJoinTeamOf(int playerId) {
		PacketBuffer node = new PacketBuffer((byte) 34 );
		try {
			node.getDataOutput().writeInt(playerId);
		} catch (Exception e) {

		}
		connection.send(node);
	}
	
	public void resetBoard(){
		PacketBuffer node = new PacketBuffer((byte) 99 );
		connection.send(node);
	}
	
	public void sendRegister(String name, String email, String password) {
		PacketBuffer node = new PacketBuffer((byte) 121 );
		try {
			// The strings go out in argument order, each as a two-byte length followed by its
			// modified UTF-8 bytes.
			node.getDataOutput().writeUTF(name);
			node.getDataOutput().writeUTF(email);
			node.getDataOutput().writeUTF(password);
		} catch (IOException e) {
			
		}
		connection.send(node);
		node.close();
	}
	
	public void sendMessage(int playerId, String text) {
		PacketBuffer node = new PacketBuffer((byte) 5 );
		try {
			// The int goes first as four big-endian bytes, then the text, so the reader must take
			// them in that order.
			node.getDataOutput().writeInt(playerId);
			node.getDataOutput().writeUTF(text);
		} catch (IOException e) {
			
		}
		connection.send(node);
		node.close();
	}

	public void sendDefault() {
		sendRequestEmptyRoom((byte) 0, (byte) -1, null);
	}
	

	public void sendString2(String param) {
		PacketBuffer node = new PacketBuffer((byte) 9 );
		try {
			node.getDataOutput().writeUTF(param);
		} catch (IOException e) {
		
		}
		connection.send(node);
		node.close();
	}
	
	public void sendAccountRequest(byte kind, String text) {
		// Null is replaced with an empty string because writeUTF cannot write null.
		if(text == null)
			text = "";
		PacketBuffer node = new PacketBuffer((byte) 85 );
		try {
			node.getDataOutput().writeByte(kind);
			node.getDataOutput().writeUTF(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		connection.send(node);
	}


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
		packet.close();
	}

	/**
	 * Strings go out in this order, each as modified UTF-8 with a two-byte length prefix. A string
	 * over 65535 encoded bytes throws; the exception is only printed and the packet is still sent.
	 */
	public void createTeamWithDetails(String name, String phone, String email, String intro, int icon) {
		PacketBuffer packet = new PacketBuffer((byte) -114);

		try {
			packet.getDataOutput().writeUTF(name);
			packet.getDataOutput().writeUTF(phone);
			packet.getDataOutput().writeUTF(email);
			packet.getDataOutput().writeUTF(intro);
			packet.getDataOutput().writeInt(icon);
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
		packet.close();
	}

	/** Buys a character (SlotSelectScreen): its index less the first one sold, the currency (0 money, 1 credits). */
	public void requestPurchase(byte index, byte currency) {
		PacketBuffer packet = new PacketBuffer((byte) 72);
		try {
			packet.getDataOutput().writeByte(index);
			packet.getDataOutput().writeByte(currency);
		} catch (IOException e) {
		}
		connection.send(packet);
	}

	public void requestMissions(byte action, byte id) {
		PacketBuffer packet = new PacketBuffer((byte) 90);

		try {
			packet.getDataOutput().writeByte(action);
			packet.getDataOutput().writeByte(id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		connection.send(packet);
	}

	public void acceptMember(int id) {
		PacketBuffer packet = new PacketBuffer((byte) -117);

		try {
			packet.getDataOutput().writeInt(id);
			// A constant byte 1 follows the int, so this payload is always five bytes.
			packet.getDataOutput().writeByte(1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		connection.send(packet);
	}


    public void sendText(String unicodeString) {
        PacketBuffer outStream = (new PacketBuffer((byte) 54));

        try {
            // writeUTF writes a two-byte length and then modified UTF-8, so the encoded text must
            // fit in 65535 bytes.
            outStream.getDataOutput().writeUTF(unicodeString);
        } catch (IOException ex) {
        }

        connection.send(outStream);
        outStream.close();
    }

    public void sendEmptyCommand() {
        // This packet has no body, only the type byte, which is 0xFC on the wire.
        PacketBuffer outStream = (new PacketBuffer((byte) -4));
        connection.send(outStream);
        outStream.close();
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

        Logger.log("====> send cmd 77");
        Logger.log("====> doLoadCard " + as1);
        Logger.log("====> doLoadCard " + as2);
        Logger.log("====> doLoadCard " + as3);

        connection.send(outStream);
        outStream.close();
    }

    public void sendUid2(int uid) {
        PacketBuffer outStream = (new PacketBuffer((byte) 19));

        try {
            // Written as four bytes, high byte first.
            outStream.getDataOutput().writeInt(uid);
        } catch (IOException ex) {
        }

        connection.send(outStream);
        outStream.close();
    }

    public void sendUnicode2(String unicodeString) {
        PacketBuffer outStream = (new PacketBuffer((byte) 18));

        try {
            outStream.getDataOutput().writeUTF(unicodeString);
        } catch (IOException ex) {
        }

        connection.send(outStream);
        outStream.close();
    }

	// The packets below are sent by the screens. Their type numbers are not used above, and each
	// body holds the arguments in order (b byte, s short, i int, utf writeUTF), as the neighbouring
	// packets do.

	/** Announces a login; the login packet (type 1) follows it. */
	public void beginLogin() {
		PacketBuffer buf = new PacketBuffer((byte) 2);
		connection.send(buf);
	}

	/** The provider the client was distributed by. */
	public void setProvider(byte provider) {
		PacketBuffer buf = new PacketBuffer((byte) 3);
		try {
			buf.getDataOutput().writeByte(provider);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** The agent code the client was distributed by. */
	public void setAgent(String agent) {
		PacketBuffer buf = new PacketBuffer((byte) 4);
		try {
			buf.getDataOutput().writeUTF(agent);
		} catch (Exception e) {
		}
		connection.send(buf);
	}

	/** Picks the player found by a search. */
	public void select(int id) {
		PacketBuffer buf = new PacketBuffer((byte) 6);
		try {
			buf.getDataOutput().writeInt(id);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** Asks for the account details. */
	public void requestAccountInfo() {
		PacketBuffer buf = new PacketBuffer((byte) 7);
		connection.send(buf);
	}

	/** Asks for the equipment shop list. */
	public void requestEquipmentShop() {
		PacketBuffer buf = new PacketBuffer((byte) 10);
		connection.send(buf);
	}

	/** Asks for the list of games to play. */
	public void requestPlayList() {
		PacketBuffer buf = new PacketBuffer((byte) 12);
		connection.send(buf);
	}

	/** Asks for the list of play modes. */
	public void requestPlayModes() {
		PacketBuffer buf = new PacketBuffer((byte) 13);
		connection.send(buf);
	}

	/** Asks to be put in a game at once. */
	public void requestQuickPlay() {
		PacketBuffer buf = new PacketBuffer((byte) 14);
		connection.send(buf);
	}

	/** Tells that the turn timer ran out. */
	public void sendTimeout() {
		PacketBuffer buf = new PacketBuffer((byte) 21);
		connection.send(buf);
	}

	/** Turns down a player asking to join the team. */
	public void rejectMember(int id) {
		PacketBuffer buf = new PacketBuffer((byte) 23);
		try {
			buf.getDataOutput().writeInt(id);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** Asks to join the team with this id. */
	public void requestJoin(int id) {
		PacketBuffer buf = new PacketBuffer((byte) 24);
		try {
			buf.getDataOutput().writeInt(id);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** Asks for the team with this id. */
	public void requestTeam(int id) {
		PacketBuffer buf = new PacketBuffer((byte) 25);
		try {
			buf.getDataOutput().writeInt(id);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** The pet wears the bag item with this id. */
	public void sendPetItem(int id) {
		PacketBuffer buf = new PacketBuffer((byte) 26);
		try {
			buf.getDataOutput().writeInt(id);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** Sends the bet entered in the room. */
	public void sendBet(int bet) {
		PacketBuffer buf = new PacketBuffer((byte) 27);
		try {
			buf.getDataOutput().writeInt(bet);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** Asks for the option list. */
	public void requestOptions(int page) {
		PacketBuffer buf = new PacketBuffer((byte) 30);
		try {
			buf.getDataOutput().writeInt(page);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** Sends the slot or entry the player chose (-2: none). */
	public void sendChoice(byte choice) {
		PacketBuffer buf = new PacketBuffer((byte) 31);
		try {
			buf.getDataOutput().writeByte(choice);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** Asks to enter the room with this number. */
	public void enterRoom(byte room) {
		PacketBuffer buf = new PacketBuffer((byte) 35);
		try {
			buf.getDataOutput().writeByte(room);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** Picks a play mode. */
	public void sendPlayMode(byte mode) {
		PacketBuffer buf = new PacketBuffer((byte) 36);
		try {
			buf.getDataOutput().writeByte(mode);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** Asks for the boards (tables) of a mode. */
	public void requestBoardList(byte mode) {
		PacketBuffer buf = new PacketBuffer((byte) 37);
		try {
			buf.getDataOutput().writeByte(mode);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** Asks for a page of the team list, from page 0. */
	public void requestTeamList(byte page) {
		PacketBuffer buf = new PacketBuffer((byte) 38);
		try {
			buf.getDataOutput().writeByte(page);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** Sends the name entered in the room. */
	public void sendBoardName(String name) {
		PacketBuffer buf = new PacketBuffer((byte) 39);
		try {
			buf.getDataOutput().writeUTF(name);
		} catch (Exception e) {
		}
		connection.send(buf);
	}

	/** Sends the password entered in the room. */
	public void sendBoardPassword(String password) {
		PacketBuffer buf = new PacketBuffer((byte) 40);
		try {
			buf.getDataOutput().writeUTF(password);
		} catch (Exception e) {
		}
		connection.send(buf);
	}

	/** Sends a chat line. */
	public void sendChat(String text) {
		PacketBuffer buf = new PacketBuffer((byte) 41);
		try {
			buf.getDataOutput().writeUTF(text);
		} catch (Exception e) {
		}
		connection.send(buf);
	}

	/** Sends a gift code to redeem. */
	public void sendGiftCode(String code) {
		PacketBuffer buf = new PacketBuffer((byte) 43);
		try {
			buf.getDataOutput().writeUTF(code);
		} catch (Exception e) {
		}
		connection.send(buf);
	}

	/** Creates a team with this name. */
	public void createTeam(String name) {
		PacketBuffer buf = new PacketBuffer((byte) 44);
		try {
			buf.getDataOutput().writeUTF(name);
		} catch (Exception e) {
		}
		connection.send(buf);
	}

	/** Asks for a page of the members of a team. */
	public void requestTeamMembers(byte page, int teamId) {
		PacketBuffer buf = new PacketBuffer((byte) 45);
		try {
			buf.getDataOutput().writeByte(page);
			buf.getDataOutput().writeInt(teamId);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** Asks for a page of the players asking to join a team. */
	public void requestApplicants(byte page, int teamId) {
		PacketBuffer buf = new PacketBuffer((byte) 46);
		try {
			buf.getDataOutput().writeByte(page);
			buf.getDataOutput().writeInt(teamId);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** Renews a worn item that runs out. */
	public void sendRenew(byte type, int id) {
		PacketBuffer buf = new PacketBuffer((byte) 47);
		try {
			buf.getDataOutput().writeByte(type);
			buf.getDataOutput().writeInt(id);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** Turns an equipment slot on (1) or off (0). */
	public void sendVipLook(byte action, int slotId) {
		PacketBuffer buf = new PacketBuffer((byte) 48);
		try {
			buf.getDataOutput().writeByte(action);
			buf.getDataOutput().writeInt(slotId);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** Sets an option. */
	public void sendOption(byte option, int value) {
		PacketBuffer buf = new PacketBuffer((byte) 50);
		try {
			buf.getDataOutput().writeByte(option);
			buf.getDataOutput().writeInt(value);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** Asks for a page of the friend list, or searches it by name. */
	public void requestFriends(byte page, String name) {
		PacketBuffer buf = new PacketBuffer((byte) 51);
		try {
			buf.getDataOutput().writeByte(page);
			buf.getDataOutput().writeUTF(name);
		} catch (Exception e) {
		}
		connection.send(buf);
	}

	/** Changes the password. */
	public void changePassword(String oldPassword, String newPassword) {
		PacketBuffer buf = new PacketBuffer((byte) 52);
		try {
			buf.getDataOutput().writeUTF(oldPassword);
			buf.getDataOutput().writeUTF(newPassword);
		} catch (Exception e) {
		}
		connection.send(buf);
	}

	/** The special shop: type 0 asks for the list, type 1 buys quantity of item id (kind 0/1 the currency). */
	public void requestSpecialShop(byte type, byte kind, int id, byte quantity) {
		PacketBuffer buf = new PacketBuffer((byte) 53);
		try {
			buf.getDataOutput().writeByte(type);
			buf.getDataOutput().writeByte(kind);
			buf.getDataOutput().writeInt(id);
			buf.getDataOutput().writeByte(quantity);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** A bag or equipment-shop action; ids (may be null) go as a count byte and the ints. */
	public void sendAction(byte action, int[] ids, short id, byte flag) {
		PacketBuffer buf = new PacketBuffer((byte) 55);
		try {
			buf.getDataOutput().writeByte(action);
			if (ids == null)
				buf.getDataOutput().writeByte(0);
			else {
				buf.getDataOutput().writeByte(ids.length);
				for (int i = 0; i < ids.length; i++)
					buf.getDataOutput().writeInt(ids[i]);
			}
			buf.getDataOutput().writeShort(id);
			buf.getDataOutput().writeByte(flag);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** An option of a special item (the formula items): item, action, entry (-1: none). */
	public void itemOption(byte item, byte action, byte index) {
		PacketBuffer buf = new PacketBuffer((byte) 58);
		try {
			buf.getDataOutput().writeByte(item);
			buf.getDataOutput().writeByte(action);
			buf.getDataOutput().writeByte(index);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** The pet shop: type 0 asks for the list. */
	public void requestPetShop(byte type, byte kind, byte id) {
		PacketBuffer buf = new PacketBuffer((byte) 59);
		try {
			buf.getDataOutput().writeByte(type);
			buf.getDataOutput().writeByte(kind);
			buf.getDataOutput().writeByte(id);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** The coin shop: type 0 asks for the list, type 1 buys quantity of item id. */
	public void requestCoinShop(byte type, int id, int quantity) {
		PacketBuffer buf = new PacketBuffer((byte) 60);
		try {
			buf.getDataOutput().writeByte(type);
			buf.getDataOutput().writeInt(id);
			buf.getDataOutput().writeInt(quantity);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** Buys (type 1) a pet shop row, currency 0/1 the currency; the id goes as a byte. */
	public void buyFromPetShop(byte type, byte currency, int id) {
		PacketBuffer buf = new PacketBuffer((byte) 61);
		try {
			buf.getDataOutput().writeByte(type);
			buf.getDataOutput().writeByte(currency);
			buf.getDataOutput().writeByte(id);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** The local unit's position. */
	public void sendMove(short x, short y) {
		PacketBuffer buf = new PacketBuffer((byte) 62);
		try {
			buf.getDataOutput().writeShort(x);
			buf.getDataOutput().writeShort(y);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** The items used this turn: a count byte and the item bytes. */
	public void sendItemList(byte[] items) {
		PacketBuffer buf = new PacketBuffer((byte) 63);
		try {
			buf.getDataOutput().writeByte(items.length);
			buf.getDataOutput().write(items);
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** The hits of the last salvo: count, then column and row of each (-1 for a miss). */
	public void sendHits(byte count, int[] cols, int[] rows) {
		PacketBuffer buf = new PacketBuffer((byte) 64);
		try {
			buf.getDataOutput().writeByte(count);
			for (int i = 0; i < count; i++) {
				buf.getDataOutput().writeShort(cols[i]);
				buf.getDataOutput().writeShort(rows[i]);
			}
		} catch (IOException e) {
		}
		connection.send(buf);
	}

	/** Closes the connection the packets go through. */
	public void disconnect() {
		connection.close();
	}
}
