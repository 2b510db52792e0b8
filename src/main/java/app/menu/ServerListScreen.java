/*
 * Shows a list of servers held in three parallel static arrays, lets the user move a highlight
 * with keys or taps, and on confirm connects to the chosen server and switches to LoginScreen. The
 * center command joins name, host and port into one colon-separated string, which connectTo splits
 * back into Session fields before opening the connection through Flags. paint records listTop, and
 * onPointerReleased uses it to map a tap's y to a row, so tap hits follow the most recent paint.
 * The back command clears serverNames, so the next show calls AppInfo.reload.
 */
package app.menu;

import app.data.Session;
import app.net.Command;
import app.net.Flags;
import app.net.PacketSender;
import app.ui.Fonts;
import app.ui.Logger;
import app.ui.ReconnectHandler;
import app.ui.Strings;
import app.ui.Task;
import app.config.AppInfo;
import app.game.DisplayState;
import com.badlogic.gdx.Gdx;
import graphics.Canvas;

public class ServerListScreen extends BaseScreen {
    /**
     * Parallel arrays sharing the index in selected; while serverNames is null, paint draws no
     * list and input leaves the selection alone.
     */
    public static String[] serverNames;
    public static String[] serverHosts;
    public static short[] serverPorts;
    /**
     * Index into the server arrays; key and pointer moves wrap it at both ends.
     */
    public int selected;
    public int listTop = 0;

    public ServerListScreen() {
        this.screenName = " ServerListScreen screen!";
        this.centerCommand = new Command(Strings.select(), new Task() {
            @Override
            public void run() {
                // Example: name "Alpha", host "h1" and port 443 give "Alpha:h1:443", which
                // connectTo splits into name, host and port.
                String address = ServerListScreen.serverNames[ServerListScreen.this.selected] + ":" + ServerListScreen.serverHosts[ServerListScreen.this.selected] + ":" + ServerListScreen.serverPorts[ServerListScreen.this.selected];
                ServerListScreen.this.connectTo(address);
                (DisplayState.currentScreen = new LoginScreen()).show();
                Flags.get().changed = false;
            }
        });
        this.leftCommand = new Command(Strings.back(), new Task() {
            @Override
            public void run() {
                // A null list makes the next show of this screen call AppInfo.reload.
                ServerListScreen.serverNames = null;
                Session.returnToMenu();
            }
        });
        this.rightCommand = new Command(Strings.exit(), new Task() {
            @Override
            public void run() {
                Gdx.app.exit();
                System.exit(-1);
            }
        });
    }

    private void connectTo(String address) {
        address.trim();
        // parts[0] is the name, parts[1] the host and parts[2] the port; the port must fit in a
        // short, or parseShort throws NumberFormatException.
        String[] parts = address.split(":");
        parts[0].trim().toLowerCase();
        String host = parts[1];
        String port = parts[2];
        Session.host = host;
        Session.port = Short.parseShort(port);

        // Runs after Session.host and Session.port are assigned, since those fields are what it is
        // passed.
        Flags.get().open(Session.host, Session.port);

        Session.name = parts[0];
        // A reconnect reuses the provider already in Session; otherwise provider and agent are
        // read back through Logger.
        if (Session.reconnect) {
            PacketSender.getInstance().setProvider(Session.provider);
            new ReconnectHandler();
            PacketSender.getInstance().setAgent("abc");
            PacketSender.getInstance().sendPlatform();
        } else {
            // The int read is narrowed to a byte before it is stored.
            Session.provider = (byte) Logger.readInt("provider");
            Session.agent = Logger.readString("agent");
            // A missing stored agent becomes an empty string.
            if (Session.agent == null) Session.agent = "";

            // A provider of -1 leaves the sender's provider and agent unset.
            if (Session.provider != -1) {
                PacketSender.getInstance().setProvider(Session.provider);
                PacketSender.getInstance().setAgent(Session.agent);
            }
        }
    }

    @Override
    public void onKeyPressed(int x, int y, int pointer) {
        super.onKeyPressed(x, y, pointer);
        if (serverNames != null) {
            // Example with three servers: pressing up at index 0 wraps to 2, and pressing down at
            // index 2 wraps to 0.
            if (DisplayState.keys[2]) {
                DisplayState.keys[2] = false;
                this.selected--;
                if (this.selected < 0) this.selected = serverNames.length - 1;
                BaseScreen.playSound();
            }
            if (DisplayState.keys[8]) {
                DisplayState.keys[8] = false;
                this.selected++;
                if (this.selected > serverNames.length - 1) this.selected = 0;
                BaseScreen.playSound();
            }
        }
    }

    @Override
    public void onPointerReleased(int x, int y, int pointer) {
        super.onPointerReleased(x, y, pointer);
        if (serverNames != null) {
            // Held arrows move the highlight first; a tap on a list row below may then replace
            // that choice.
            if (DisplayState.keys[8] || BaseScreen.rightHeld) {
                BaseScreen.playSound();
                this.selected++;
                if (this.selected > serverNames.length - 1) this.selected = 0;
            } else if (DisplayState.keys[2] || BaseScreen.leftHeld) {
                BaseScreen.playSound();
                this.selected--;
                if (this.selected < 0) this.selected = serverNames.length - 1;
            }

            // Taps in the bottom bar are not treated as row picks.
            if (y < DisplayState.height - BaseScreen.bottomBarHeight) {
                // Rows are 20 px apart, as drawn in paint. listTop is the last rendered
                // value, and it is 0 before the first render.
                int row = (y - this.listTop) / 20;

                // tapping the row that is already selected confirms it
                if (row == this.selected && DisplayState.clicked) {
                    if (this.centerCommand != null) this.centerCommand.action.run();
                }

                // Example: listTop 140 and y 185 give row 2; rows outside the list leave the
                // selection unchanged.
                if (row >= 0 && row < serverNames.length) this.selected = row;
            }
        }

        // Indexes 0 to 2 pass through and 3 or more become -1; then any Session.x of 240 or more
        // forces 2.
        Session.pickedRow = (byte) (this.selected >= 3 ? -1 : this.selected);
        if (Session.x >= 240) Session.pickedRow = 2;
    }

    @Override
    public void paint(Canvas g) {
        g.setColor(7852799);
        g.fillRect(0, 0, DisplayState.width, DisplayState.height, false);
        if (serverNames != null) {
            // Example: height 320 and itemHeight 20 put the first row at y 140.
            this.listTop = DisplayState.height / 2 - BaseScreen.itemHeight;
            g.setColor(16767817);
            // The highlight starts 3 px above the row's text position.
            g.fillRect(0, this.listTop + this.selected * 20 - 3, DisplayState.width, BaseScreen.itemHeight, true);
            Fonts.font.drawString(g, Strings.serverTitle(), DisplayState.width / 2, this.listTop - BaseScreen.itemHeight - 5, 3);
            for (int i = 0; i < serverNames.length; ++i) {
                // A null name still keeps its 20 px slot, so row positions match indexes.
                if (serverNames[i] == null) continue;
                Fonts.bodyFont.drawString(g, serverNames[i], DisplayState.width / 2, this.listTop + i * 20, 2);
            }
        }
        super.paint(g);
    }

    @Override
    public void show() {
        super.show();
        Session.reset();
        // The list is reloaded only when it is not loaded yet.
        if (serverNames == null) AppInfo.reload();
    }

    @Override
    public void tick() {
        super.tick();
    }
}
