/*
 * Runs the client's socket and the static session counters. open() ends any earlier connection; a
 * reader thread then connects, starts a writer that drains this connection's queue, and reads
 * framed packets until the stream fails. Every event goes to the listener on the render thread
 * through post(). Each open() gets a fresh queue, and the threads compare it with the current one,
 * so a stale connection neither takes the socket nor reports a loss. end() shuts the socket and
 * wakes the writer; close() adds the listener's close event when a socket was up.
 */
package app.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

import com.badlogic.gdx.Gdx;

/**
 * The connection to the game server, and the session flags that go with it. A packet on the wire
 * is its type byte, an int length and the payload. Packets sent before the socket is up wait in a
 * queue; each packet read is handed to the listener on the render thread.
 */
public class Flags implements PacketSink {
    /** A count the turn timer clears each time it runs ten more seconds over. */
    public static int counter;
    /** The hold a unit's animation keeps on the turn; 0 releases it. */
    public static int lockCount;

    /**
     * The single instance that get() builds on first use.
     */
    static Flags instance;

    /** open() has been called. */
    public boolean started;
    /** The socket is up. */
    public boolean connected;
    /** The client closed the connection itself, so its end is not reported as a loss. */
    public boolean stopped;
    /** The server has been changed since the list was shown. */
    public boolean changed;
    /** Receives the connection's events and packets; the message reader. */
    public Listener listener;

    /**
     * The live socket, or null. Both threads compare it with their own to tell whether their
     * connection is still current.
     */
    Socket socket;
    /** The packets waiting for the current connection's writer; each open() makes a new one. */
    LinkedBlockingQueue<PacketBuffer> queue = new LinkedBlockingQueue<>();

    /**
     * The first call also gives the listener a message reader over the login controller and hands
     * the connection to the packet sender.
     */
    public static Flags get() {
        if (instance == null) {
            instance = new Flags();
            instance.listener = new MessageReader(LoginController.getInstance());
            PacketSender.getInstance().setConnection(instance);
        }
        return instance;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Connects in the background; a failure or a lost connection reaches the listener's stop(). */
    public void open(final String host, final int port) {
        // Ends any earlier connection first; the old writer gets its wake-up buffer on the old
        // queue before the new queue replaces it.
        end(0);
        started = true;
        stopped = false;
        // Each connection owns its queue. Packets sent from here on collect in it until the writer
        // below starts draining it.
        final LinkedBlockingQueue<PacketBuffer> queue = this.queue = new LinkedBlockingQueue<>();
        Thread t = new Thread(new Runnable() {
            public void run() {
                Socket s = null;
                try {
                    s = new Socket(host, port);
                    synchronized (Flags.this) {
                        // A later open() or a close() came while this one was connecting.
                        if (Flags.this.queue != queue || !started) {
                            s.close();
                            return;
                        }
                        socket = s;
                    }
                    // Event 0 reaches the listener's start() on the render thread.
                    connected = true;
                    post(0, null);
                    final DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    final Socket sock = s;
                    Thread writer = new Thread(new Runnable() {
                        public void run() {
                            try {
                                // The writer stops when the socket field no longer names its
                                // socket, or on a type-0 buffer with no data output. Each packet
                                // goes out as a type byte, an int length and the payload, flushed
                                // at once.
                                while (socket == sock) {
                                    PacketBuffer p = queue.take();
                                    if (p.packetType == 0 && p.getDataOutput() == null) break;
                                    byte[] data = p.toBytes();
                                    out.writeByte(p.packetType);
                                    out.writeInt(data.length);
                                    out.write(data);
                                    out.flush();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, "connection-writer");
                    writer.setDaemon(true);
                    writer.start();
                    // The read loop ends only through an IOException, such as a closed socket or
                    // the end of the stream.
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    while (true) {
                        byte type = in.readByte();
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        post(1, new PacketBuffer(type, data));
                    }
                } catch (IOException e) {
                    synchronized (Flags.this) {
                        // Only the current connection reports. A thread whose queue was replaced,
                        // or whose socket is no longer the field, stays silent; a connect that
                        // failed before any socket existed still reports.
                        if (Flags.this.queue == queue && (socket == s || s == null)) {
                            socket = null;
                            connected = false;
                            // A close() by the client has told the listener already.
                            if (!stopped) post(2, null);
                        }
                    }
                }
            }
        }, "connection-reader");
        t.setDaemon(true);
        t.start();
    }

    /** Hands an event to the listener on the render thread: 0 connected, 1 packet, 2 lost, 3 closed. */
    void post(final int event, final PacketBuffer p) {
        // Posting to the render thread keeps every listener call on the same thread as the
        // screens.
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                if (listener == null) return;
                if (event == 0) listener.start();
                else if (event == 1) listener.accept(p);
                else if (event == 2) listener.stop();
                else listener.close();
            }
        });
    }

    /** Queues the packet; its bytes are taken now, so the sender may close the buffer after. */
    public void send(PacketBuffer p) {
        // Before open(), or after a close, packets are dropped.
        if (!started) return;
        // The copy holds the bytes as they are now, separate from the caller's buffer.
        PacketBuffer copy = new PacketBuffer(p.packetType);
        try {
            copy.getDataOutput().write(p.toBytes());
        } catch (IOException e) {
        }
        queue.add(copy);
    }

    public void close() {
        close(0);
    }

    /**
     * Ends the connection; code names the caller that closed it, for the log. Closing a live
     * connection reaches the listener's close().
     */
    public void close(int code) {
        if (end(code)) post(3, null);
    }

    /** Ends the connection without telling the listener; true if a socket was up. */
    synchronized boolean end(int code) {
        // Clearing socket makes both threads of the old connection see they are stale. The empty
        // buffer queued next wakes a writer blocked in take().
        boolean live = socket != null;
        if (socket != null) app.ui.Logger.log("connection closed (" + code + ")");
        // stopped is set so that a reader failing because of this close does not report a loss.
        stopped = true;
        connected = false;
        started = false;
        Socket s = socket;
        socket = null;
        queue.add(new PacketBuffer());
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
        return live;
    }
}
