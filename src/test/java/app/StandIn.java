/*
 * Drives the real client against the in-process StandInServer from JUnit tests. display or window
 * sets up headless libGDX first. Then seeded, connect and session bring up the server, the
 * client's Flags connection and its session, and logInAs or loginHooks push account data.
 * holdPackets diverts packets the connection posts into the shared posted queue; run drains that
 * queue on the test's thread, and asOneFrame uses it as a lock. Both swap Gdx.app, and holdPackets
 * returns the Application the caller must put back.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.jupiter.api.function.Executable;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.game.DisplayState;
import app.menu.BaseScreen;
import app.menu.GameScreen;
import app.net.Command;
import app.net.Flags;
import app.net.Listener;
import app.net.MessageReader;
import app.net.PacketBuffer;
import app.net.PacketSender;
import app.net.PacketSink;
import app.ui.Fonts;
import graphics.Canvas;
import server.Session;
import server.StandInServer;

/**
 * What the client tests share: the display they run on, the server stand-in on a free port with the
 * client's connection (Flags) to it, logging in, waiting for a condition, and the dialog, menu and
 * input box as the player works them.
 */
public class StandIn {
    /** The canvas paint() draws on. */
    public static Canvas canvas;
    /** The connection's packets, held for the test's thread by holdPackets(). */
    static final ConcurrentLinkedQueue<Runnable> posted = new ConcurrentLinkedQueue<>();

    /** Gdx without a window (TestGdx), the display at 640 x 360 and the fonts. */
    public static void display() {
        // TestGdx.canvas also runs TestGdx.init, so every Gdx static is replaced here, with
        // Canvas.scale 1 and a 640 x 360 camera to match the display size.
        TestGdx.canvas(1);
        DisplayState.setSize(640, 360);
        Fonts.init();
    }

    /** The display, in a window of the logical size so that clipped text has a scissor to draw in; paint() draws on a real batch. */
    public static void window() {
        TestGdx.canvas(1);
        canvas = new Canvas(new SpriteBatch());
        // Replaces the plain MockGraphics that init installed with one reporting a 640 x 360
        // window and back buffer, matching the camera.
        Gdx.graphics = new MockGraphics() {
            @Override public int getWidth() { return 640; }
            @Override public int getHeight() { return 360; }
            @Override public int getBackBufferWidth() { return 640; }
            @Override public int getBackBufferHeight() { return 360; }
        };
        DisplayState.setSize(640, 360);
        Fonts.init();
    }

    /** Paints one frame of the screen on the canvas. */
    public static void paint(BaseScreen s) {
        canvas.reset();
        try {
            s.paint(canvas);
        } finally {
            canvas.end();
        }
    }

    /** The stand-in with its own seed data (stubs/server/data.txt): every service has its rows for the account. */
    public static StandInServer seeded() throws IOException {
        // The path resolves against the working directory and is read as UTF-8, so tests must run
        // from the folder that holds stubs.
        return new StandInServer(new InputStreamReader(new FileInputStream("stubs/server/data.txt"), StandardCharsets.UTF_8));
    }

    /** Lets the stand-in listen on a free port and opens the client's connection to it; returns the listening socket. */
    public static ServerSocket connect(StandInServer server) throws IOException {
        // The client connects to whatever port the socket actually got, not to the 0 that was
        // asked for.
        ServerSocket listening = server.listen(0);
        Flags.get().open("127.0.0.1", listening.getLocalPort());
        return listening;
    }

    /** Waits for the client's session on the stand-in and returns it. */
    public static Session session(StandInServer server) {
        // The count must be exactly one; a second session keeps the size above one and the wait
        // times out.
        waitFor(() -> server.sessions.size() == 1);
        return server.sessions.get(0);
    }

    /** Closes the client's connection without telling its reader (the reader stays for the next test) and the stand-in's socket. */
    public static void disconnect(ServerSocket listening) throws IOException {
        // The listener is detached only around close and then put back, so the same Listener
        // object serves the next open.
        Listener reader = Flags.get().listener;
        Flags.get().listener = null;
        Flags.get().close();
        Flags.get().listener = reader;
        listening.close();
    }

    /** Sends the login request as the login screen does; the answer comes over the connection. */
    public static void sendLogin(String name, String password) {
        // beginLogin comes first; the version string is the same one Other sends.
        PacketSender.getInstance().beginLogin();
        PacketSender.getInstance().sendLogin(name, password, "2.4.0");
    }

    /** The session logged in as the named account, and the client's player that account (the login itself is the login screen's). */
    public static void logInAs(Session session, String name) {
        // No packet is exchanged here: the server account is looked up by name, and the client's
        // player id and name are set to match it directly.
        session.account = session.server.account(name);
        DisplayState.player.id = session.account.id;
        DisplayState.player.name = name;
    }

    /** Runs the login hooks of the stand-in's service whose class name has this part, as at login: its data comes to the client. */
    public static void loginHooks(Session session, String service) {
        for (StandInServer.LoginHook hook : session.server.loginHooks) {
            // Hooks are matched by substring of the fully qualified class name, so a short part
            // can select several hooks, and all of them run in list order.
            if (hook.getClass().getName().contains(service)) hook.loggedIn(session);
        }
    }

    /** Records what the client sends instead of sending it. */
    public static void recordSends(Consumer<PacketBuffer> to) {
        // The sink stays in place until reset puts Flags back; its close does nothing.
        PacketSender.getInstance().setConnection(new PacketSink() {
            public void send(PacketBuffer p) {
                to.accept(p);
            }

            public void close() {
            }
        });
    }

    /** A packet body, each field written as the stand-in writes it (server.Session.body). */
    public static byte[] body(Object... fields) {
        try {
            return server.Session.body(fields);
        } catch (IOException e) {
            // The exception is wrapped unchecked so body can be called inside lambdas without a
            // throws clause.
            throw new UncheckedIOException(e);
        }
    }

    /** Before a test: the client's requests go over the connection again; no message box, popup menu or input box is up, no chat cooldown runs. */
    public static void reset() {
        PacketSender.getInstance().setConnection(Flags.get());
        DisplayState.closeDialog();
        DisplayState.menu.visible = false;
        DisplayState.inputDialog.visible = false;
        DisplayState.chatCooldown = 0;
    }

    /** Waits until the condition holds; fails after 5 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, () -> "timed out");
    }

    /** Waits until the condition holds; fails after 5 seconds with the message. */
    public static void waitFor(BooleanSupplier condition, Supplier<String> message) {
        poll(5000, 5, message, null, condition);
    }

    /** Checks the condition every pause milliseconds, doing step (if any) between checks; fails with the message after millis. */
    public static void poll(long millis, int pause, Supplier<String> message, Runnable step, BooleanSupplier condition) {
        // The deadline is fixed once. Each pass checks the condition, fails if time is up, runs
        // step, then sleeps, so step only runs while the condition is still false. Example: millis
        // 5000 and pause 5 allow about 1000 checks.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, message);
            if (step != null) step.run();
            try {
                Thread.sleep(pause);
            } catch (InterruptedException e) {
            }
        }
    }

    /** Holds the connection's packets for the test's thread, as for the render thread; other posted work runs at once. Returns the application to put back. */
    public static Application holdPackets() {
        Application app = Gdx.app;
        posted.clear();
        // Only postRunnable calls whose runnable's class name starts with app.net.Flags are
        // queued, which includes its nested and anonymous classes. Every other call, and every
        // other runnable, goes to the saved application.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class},
                (p, m, a) -> m.getName().equals("postRunnable") && a[0].getClass().getName().startsWith("app.net.Flags")
                        ? posted.add((Runnable) a[0]) : m.invoke(app, a));
        // The caller must assign this back to Gdx.app when done, or later tests keep the diverting
        // proxy.
        return app;
    }

    /** Runs the logout's action; its answer is handled on the connection's reader, which ends with the connection: waits for that. */
    public static void logOut(Runnable action) throws InterruptedException {
        // Reader threads are collected before the action runs, so only readers already alive are
        // joined; a reader the action starts is not waited for.
        List<Thread> readers = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("connection-reader"))
                readers.add(t);
        action.run();
        // Each reader gets up to 5 seconds; one still alive after that is left running, and the
        // method returns without failing.
        for (Thread t : readers)
            t.join(5000);
    }

    /** Runs the action with the process's exit refused: it must end the process with -1; gives the names of the Gdx.app calls it made. */
    @SuppressWarnings("removal")
    public static List<String> exitCalls(Executable action) {
        List<String> calls = new ArrayList<>();
        Application app = Gdx.app;
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class},
                (p, m, a) -> {
                    calls.add(m.getName());
                    return m.invoke(app, a);
                });
        // This manager allows every permission but turns any exit into a SecurityException whose
        // message carries the status: exit(-1) gives "exit -1".
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertEquals("exit -1", assertThrows(SecurityException.class, action).getMessage());
        } finally {
            // The manager is removed and Gdx.app restored in finally, even when the assertion
            // fails, so later tests run without the exit check or the recording proxy.
            System.setSecurityManager(null);
            Gdx.app = app;
        }
        return calls;
    }

    /** Runs the player's action as the render thread does: a packet the connection reads meanwhile is handled after it. */
    public static void asOneFrame(Runnable action) {
        Application app = Gdx.app;
        // Every Gdx.app call takes posted's lock. The connection reader's postRunnable runs at
        // once on the reader's thread under the TestGdx application, so it blocks until the action
        // releases the lock, and its packet is handled afterwards.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class}, (p, m, a) -> {
            synchronized (posted) {
                return m.invoke(app, a);
            }
        });
        try {
            synchronized (posted) {
                action.run();
            }
        } finally {
            Gdx.app = app;
        }
    }

    /** Runs the client on the test's thread (the packets it got, then a frame of the battle screen) until the condition holds; fails after millis. */
    public static void run(long millis, Supplier<String> message, BooleanSupplier condition) {
        // Each step drains every queued packet, then advances one battle frame only while the
        // current screen is a GameScreen; checks come every 2 ms.
        poll(millis, 2, message, () -> {
            for (Runnable r; (r = posted.poll()) != null;)
                r.run();
            if (DisplayState.currentScreen instanceof GameScreen) {
                DisplayState.frameCount++;
                DisplayState.currentScreen.update();
            }
        }, condition);
    }

    /** The open message box's text, or null when none is up. */
    public static String dialogText() {
        // Whether a box is up is judged by overlay being set; the dialog's lines are joined with
        // single spaces.
        return DisplayState.overlay == null ? null : String.join(" ", DisplayState.dialog.lines);
    }

    /** The labels of the popup menu's entries. */
    public static List<String> menuLabels() {
        List<String> labels = new ArrayList<>();
        for (Object c : DisplayState.menu.items)
            labels.add(((Command) c).label);
        return labels;
    }

    /** Closes the popup menu and runs its entry with this label. */
    public static void pick(String label) {
        for (Object c : DisplayState.menu.items) {
            if (((Command) c).label.equals(label)) {
                // The menu is hidden before the entry runs, so an entry that opens a menu again
                // keeps it open; the first entry with the label wins.
                DisplayState.menu.visible = false;
                ((Command) c).action.run();
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /** Puts text in the input dialog, closes it and runs its OK. */
    public static void enter(String text) {
        DisplayState.inputDialog.textField.setText(text);
        DisplayState.inputDialog.visible = false;
        DisplayState.inputDialog.onOk.run();
    }

    /** A second client over a plain socket, logged in through the login request; it keeps the packets it gets. */
    public static class Other {
        public final Socket socket;
        final DataOutputStream out;
        /** The packets it got: the type byte, then the body. */
        final List<byte[]> got = new CopyOnWriteArrayList<>();

        /**
         * The reader thread starts before the login is sent, so the LOGIN_OK answer cannot arrive
         * unseen. The constructor returns only once it is there, or fails after 5 seconds.
         */
        public Other(int port, String name, String password) throws IOException {
            socket = new Socket("127.0.0.1", port);
            out = new DataOutputStream(socket.getOutputStream());
            new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        // A frame is a type byte, an int body length and the body; the stored
                        // array is one byte longer, with the type at index 0. Any IOException,
                        // including the socket closing, ends the loop silently.
                        byte type = in.readByte();
                        byte[] p = new byte[in.readInt() + 1];
                        p[0] = type;
                        in.readFully(p, 1, p.length - 1);
                        got.add(p);
                    }
                } catch (IOException e) {
                }
            }).start();
            send(1, name, password, "2.4.0");
            waitFor(() -> last(MessageReader.LOGIN_OK) != null);
        }

        public void send(int type, Object... fields) throws IOException {
            byte[] body = body(fields);
            out.writeByte(type);
            out.writeInt(body.length);
            out.write(body);
        }

        /** The last packet of this type it got, as a stream over its body; null if none. */
        public DataInputStream last(int type) {
            // Searching from the end gives the newest match; the stream starts at offset 1 to skip
            // the type byte.
            for (int i = got.size() - 1; i >= 0; i--) {
                if (got.get(i)[0] == type) {
                    return new DataInputStream(new ByteArrayInputStream(got.get(i), 1, got.get(i).length - 1));
                }
            }
            return null;
        }
    }
}
