package server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.net.MessageReader;

/** The rules of the stand-in's rooms: who may set the bet, ready, kick and start, and who takes over as host. */
class RoomServiceTest {
    StandInServer server;
    ServerSocket listening;

    @BeforeEach
    void start() throws IOException {
        server = new StandInServer(new StringReader("account=tuan:a:12000:0\naccount=lan:b:500:0\naccount=hoa:c:9000:0\n"
                + "board=1:1::0:4::0:\nboard=1:2::0:2:kin:0:\nboard=1:3::1000:4::0:\n"
                + "roomplayer=Ong Vàng:0:2:300\nroomplayer=Mèo Mun:2:6:2500\n"));
        server.rooms.joinDelay = 0;
        listening = server.listen(0);
    }

    @AfterEach
    void stop() throws IOException {
        listening.close();
    }

    /** A logged-in client: sends requests, reads answers up to the one wanted. */
    class Client {
        final Socket socket;
        final DataInputStream in;
        final Session session;

        Client(String name) throws IOException {
            int before = server.sessions.size();
            socket = new Socket("127.0.0.1", listening.getLocalPort());
            socket.setSoTimeout(5000);
            in = new DataInputStream(socket.getInputStream());
            waitFor(() -> server.sessions.size() > before);
            session = server.sessions.get(before);
            session.account = server.account(name);
        }

        void send(int type, Object... fields) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(body);
            for (Object f : fields) {
                if (f instanceof String) d.writeUTF((String) f);
                else if (f instanceof Integer) d.writeInt((Integer) f);
                else if (f instanceof Boolean) d.writeBoolean((Boolean) f);
                else d.writeByte((Byte) f);
            }
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeByte(type);
            out.writeInt(body.size());
            body.writeTo(out);
        }

        /** Skips answers up to the next of this type; returns its body. */
        DataInputStream next(byte type) throws IOException {
            while (true) {
                byte t = in.readByte();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                if (t == type) return new DataInputStream(new java.io.ByteArrayInputStream(body));
            }
        }

        String error() throws IOException {
            return next(MessageReader.ERROR_MESSAGE).readUTF();
        }

        void join(int mode, int number, String password) throws IOException {
            send(8, (byte) mode, (byte) number, password);
        }
    }

    static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
            }
        }
    }

    RoomService.Room board(int mode, int number) {
        for (RoomService.Room r : server.rooms.boards((byte) mode)) if (r.number == number) return r;
        return null;
    }

    @Test
    void joiningNeedsThePasswordASeatAndTheBet() throws IOException {
        server.rooms.fillTo = 1;
        Client tuan = new Client("tuan"), lan = new Client("lan"), hoa = new Client("hoa");
        tuan.join(1, 2, "sai");
        assertEquals("Sai mật khẩu bàn.", tuan.error());
        tuan.join(1, 2, "kin");
        tuan.next(MessageReader.ROOM_JOINED);
        hoa.join(1, 2, "kin");
        hoa.next(MessageReader.ROOM_JOINED);
        lan.join(1, 2, "kin");
        assertEquals("Bàn đã đủ người.", lan.error());
        lan.join(1, 3, "");
        assertEquals("Bạn không đủ tiền cược 1000 xu.", lan.error());
    }

    @Test
    void onlyTheHostSetsTheBetWithinItsMoneyAndANewBetClearsTheReady() throws IOException {
        server.rooms.fillTo = 2;
        Client tuan = new Client("tuan"), lan = new Client("lan");
        tuan.join(1, 1, "");
        tuan.next(MessageReader.ROOM_JOINED);
        waitFor(() -> board(1, 1).count() == 2);
        lan.join(1, 1, "");
        lan.next(MessageReader.ROOM_JOINED);
        lan.send(27, 100);
        assertEquals("Chỉ chủ phòng mới làm được việc này.", lan.error());
        tuan.send(27, -1);
        assertEquals("Tiền cược phải từ 0 đến 12000 xu.", tuan.error());
        tuan.send(27, 12001);
        assertEquals("Tiền cược phải từ 0 đến 12000 xu.", tuan.error());
        lan.send(16, true);
        lan.next(MessageReader.PLAYER_READY);
        tuan.send(27, 400);
        assertEquals(400, tuan.next(MessageReader.BET_CHANGED).readInt());
        RoomService.Room r = board(1, 1);
        assertFalse(r.player(2).ready);
        // The stand-in's player with 300 cannot pay 400 and leaves.
        tuan.next(MessageReader.PLAYER_LEFT);
        assertEquals(2, r.count());
        // lan (500) can still ready at 400, not at 600.
        lan.send(16, true);
        waitFor(() -> r.player(2).ready);
        tuan.send(27, 600);
        while (lan.next(MessageReader.BET_CHANGED).readInt() != 600) {
        }
        lan.send(16, true);
        assertEquals("Bạn không đủ tiền cược 600 xu.", lan.error());
    }

    @Test
    void readyKickStartAndTheHostsSeat() throws IOException {
        server.rooms.fillTo = 1;
        Client tuan = new Client("tuan"), lan = new Client("lan");
        tuan.join(1, 1, "");
        tuan.next(MessageReader.ROOM_JOINED);
        tuan.send(16, true);
        assertEquals("Chủ phòng không cần sẵn sàng.", tuan.error());
        tuan.send(20);
        assertEquals("Cần ít nhất hai người chơi.", tuan.error());
        lan.join(1, 1, "");
        lan.next(MessageReader.ROOM_JOINED);
        lan.send(16, true);
        tuan.next(MessageReader.PLAYER_READY);
        tuan.send(11, 2);
        assertEquals("Không thể đuổi người chơi đã sẵn sàng.", tuan.error());
        lan.send(16, false);
        tuan.next(MessageReader.PLAYER_READY);
        tuan.send(20);
        assertEquals("Chưa sẵn sàng: lan.", tuan.error());
        // One of the stand-in's players sits down; when the host leaves, the client's player takes over.
        server.rooms.fillTo = 3;
        server.rooms.callPlayers(board(1, 1));
        waitFor(() -> board(1, 1).count() == 3);
        tuan.send(15);
        assertEquals(2, lan.next(MessageReader.HOST_CHANGED).readInt());
        // The new host kicks the stand-in's player, who is not ready; the board keeps lan alone.
        int bot = -1;
        for (RoomService.Player p : board(1, 1).seats) if (p != null && p.session == null) bot = p.id;
        lan.send(11, bot);
        assertEquals(bot, lan.next(MessageReader.PLAYER_LEFT).readInt());
        assertNull(board(1, 1).player(bot));
        lan.send(15);
        waitFor(() -> board(1, 1).count() == 0);
        assertEquals(-1, board(1, 1).host);
    }
}
