package server;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the game's server, not the game's server: a plain server on this machine that
 * lets the client's code run. It listens on 127.0.0.1 on the ports of the client's own settings
 * file (settings.txt on the classpath, so both agree), keeps its state in memory and seeds it
 * from a small data file (stubs/server/data.txt, or the path given as the first argument).
 *
 * A packet either way is a type byte, an int length and the payload. One client connection is
 * one Session. Requests are dispatched by their type number (the numbers app.net.PacketSender
 * writes) to the handler a service registered with on(type, handler); answers use the incoming
 * type constants of app.net.MessageReader. Each area's service is its own class, registered in
 * addServices().
 *
 * Start it before the game: mvn -B -q compile exec:java -Dexec.mainClass=server.StandInServer
 */
public class StandInServer {

    /** Answers one request: reads its body from in, answers through the session. */
    public interface Handler {
        void handle(Session session, DataInputStream in) throws IOException;
    }

    /** Runs at each login before the login answer is sent: what the client must hold before its main menu shows. */
    public interface LoginHook {
        void loggedIn(Session session);
    }

    final Map<Byte, Handler> handlers = new HashMap<>();
    /** Each area's hook, added by its service: it sends that area's data of the account. */
    public final List<LoginHook> loginHooks = new ArrayList<>();
    /** The client's settings: "version", "signupUrl" ..., and the server rows. */
    public final Map<String, String> settings = new HashMap<>();
    public final List<Integer> ports = new ArrayList<>();
    /** The data file's rows by key, each split on ':' (e.g. "account" → name, password, money, credits). */
    public final Map<String, List<String[]>> rows = new LinkedHashMap<>();
    public final List<Account> accounts = new ArrayList<>();
    /** The connected clients. */
    public final List<Session> sessions = new ArrayList<>();
    /** The match flow (battle): the room service starts a match through match.startMatch(...). */
    public MatchService match;
    /** The equipment (bag, characters, pet): other services put things in a bag with equip.addToBag(...). */
    public EquipService equip;
    /** The boards and who sits at them (waiting room); the board list reads rooms.boards(mode). */
    public RoomService rooms;
    /** The teams and shops: other services list players as it does with teams.addPlayer(...). */
    public TeamShopService teams;

    /** Reads the settings from the classpath and the data rows, and registers the services. */
    public StandInServer(Reader data) throws IOException {
        InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("settings.txt");
        if (in == null) throw new IOException("settings.txt is not on the classpath");
        for (String line : lines(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            int eq = line.indexOf('=');
            String key = line.substring(0, eq).trim(), value = line.substring(eq + 1).trim();
            if (key.equals("server")) {
                String[] row = value.split(":");
                Integer port = Integer.valueOf(row[2].trim());
                if (!ports.contains(port)) ports.add(port);
            } else settings.put(key, value);
        }
        for (String line : lines(data)) {
            int eq = line.indexOf('=');
            String key = line.substring(0, eq).trim();
            rows.computeIfAbsent(key, k -> new ArrayList<>()).add(line.substring(eq + 1).trim().split(":", -1));
        }
        for (String[] row : rows("account")) {
            accounts.add(new Account(accounts.size() + 1, row[0], row[1], Integer.parseInt(row[2]), Integer.parseInt(row[3])));
        }
        addServices();
    }

    /** Each area's service registers the request types it answers. */
    void addServices() {
        new LoginService(this);
        equip = new EquipService(this);
        teams = new TeamShopService(this);
        match = new MatchService(this);
        rooms = new RoomService(this);
        new MenuService(this);
        ShotPath.listen(this);
    }

    /** Registers the handler of one request type (a type PacketSender writes, -128..127). */
    public void on(int type, Handler handler) {
        handlers.put((byte) type, handler);
    }

    /** The data rows of a key; none is an empty list. */
    public List<String[]> rows(String key) {
        List<String[]> r = rows.get(key);
        return r == null ? new ArrayList<String[]>() : r;
    }

    /** The account of that name, or null. */
    public synchronized Account account(String name) {
        for (Account a : accounts) {
            if (a.name.equals(name)) return a;
        }
        return null;
    }

    /** The session an account is logged in on, or null. */
    public synchronized Session sessionOf(Account account) {
        for (Session s : sessions) {
            if (s.account == account) return s;
        }
        return null;
    }

    /** Runs the handler of a request; one request at a time, so handlers share the state safely. */
    synchronized void dispatch(Session session, byte type, byte[] body) {
        Handler h = handlers.get(type);
        if (h == null) {
            System.out.println("stand-in: no handler for request type " + type);
            return;
        }
        try {
            h.handle(session, new DataInputStream(new java.io.ByteArrayInputStream(body)));
        } catch (IOException e) {
            System.out.println("stand-in: request type " + type + " cut short: " + e);
        }
    }

    /** Accepts clients on 127.0.0.1:port in a background thread; returns the bound socket. */
    public ServerSocket listen(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Session s = new Session(this, socket);
                    synchronized (this) {
                        sessions.add(s);
                    }
                    new Thread(s, "session-" + socket.getPort()).start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "accept-" + port);
        t.start();
        return server;
    }

    synchronized void ended(Session s) {
        sessions.remove(s);
    }

    static List<String> lines(Reader reader) throws IOException {
        List<String> lines = new ArrayList<>();
        BufferedReader r = new BufferedReader(reader);
        for (String line; (line = r.readLine()) != null;) {
            line = line.trim();
            if (line.length() > 0 && !line.startsWith("#") && line.indexOf('=') > 0) lines.add(line);
        }
        r.close();
        return lines;
    }

    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 0 ? args[0] : "stubs/server/data.txt");
        StandInServer server = new StandInServer(new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8));
        for (int port : server.ports) {
            server.listen(port);
            System.out.println("stand-in server (not the game's server) on 127.0.0.1:" + port + ", "
                    + server.accounts.size() + " accounts from " + data);
        }
    }
}
