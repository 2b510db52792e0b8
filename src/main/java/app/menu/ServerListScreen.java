package app.menu;

import app.data.Session;
import app.net.Command;
import app.net.Flags;
import app.net.PacketSender;
import app.ui.Images;
import app.ui.Logger;
import app.ui.ReconnectHandler;
import app.ui.Strings;
import app.ui.Task;
import app.core.Application;
import app.Game;
import app.gfx.Graphics;

/**
 * Server names, hosts and ports are parallel arrays indexed by selected. A null serverNames turns
 * off input handling and list drawing.
 */
public class ServerListScreen extends BaseScreen {
    public static String[] serverNames;
    public static String[] serverHosts;
    public static short[] serverPorts;
    public int selected;
    public int scrollOffset = 0;

    public ServerListScreen() {
        this.stage = 1;
        this.name = " ServerListScreen screen!";
        this.selectCommand = new Command(Strings.select(), new Task() {
            @Override
            public void run() {
                // The address is built as name:host:port and split on ':' again in connectTo. A
                // name or host containing ':' would shift the fields.
                String address = ServerListScreen.serverNames[ServerListScreen.this.selected] + ":" + ServerListScreen.serverHosts[ServerListScreen.this.selected] + ":" + ServerListScreen.serverPorts[ServerListScreen.this.selected];
                ServerListScreen.this.connectTo(address);
                (Game.currentScreen = new LoginScreen()).onShow();
                Flags.get().changed = false;
            }
        });
        this.backCommand = new Command(Strings.back(), new Task() {
            @Override
            public void run() {
                // Clearing the names stops key, pointer and render handling of the list until it
                // is filled again.
                ServerListScreen.serverNames = null;
                Session.returnToMenu();
            }
        });
        this.exitCommand = new Command(Strings.exit(), new Task() {
            @Override
            public void run() {
                Application.instance.shutdown();
                // The process exits with a non-zero status after the application shuts down.
                System.exit(-1);
            }
        });
    }

    private void connectTo(String address) {
        address.trim();
        String[] data = address.split(":");
        data[0].trim().toLowerCase();
        String host = data[1];
        String port = data[2];
        Session.host = host;
        // This throws NumberFormatException if the port is not numeric or is above 32767.
        Session.port = Short.parseShort(port);

        Flags.get().sendString(Session.host, Session.port);

        Session.name = data[0];
        // On reconnect the provider already in Session is reused. Otherwise it is read from
        // Logger.
        if (Session.reconnect) {
            PacketSender.instance().sendEnable(Session.provider);
            new ReconnectHandler();
            PacketSender.instance().sendString("abc");
            PacketSender.instance().sendPlatform();
        } else {
            Session.provider = (byte) Logger.readInt("provider");
            Session.agent = Logger.readText("agent");
            // A missing agent becomes an empty string so a non-null value is sent.
            if (Session.agent == null) Session.agent = "";

            // A provider of -1 sends neither the enable nor the agent packet.
            if (Session.provider != -1) {
                PacketSender.instance().sendEnable(Session.provider);
                PacketSender.instance().sendString(Session.agent);
            }
        }
    }

    @Override
    public void onKeyPressed(int keyCode, int tickCount, int gameAction) {
        super.onKeyPressed(keyCode, tickCount, gameAction);
        if (serverNames != null) {
            if (Game.keys[2]) {
                this.selected--;
                // Moving back from row 0 wraps to the last row, and moving forward past the end
                // wraps to 0.
                if (this.selected < 0) this.selected = serverNames.length - 1;
                BaseScreen.playSound();
            }
            if (Game.keys[8]) {
                this.selected++;
                if (this.selected > serverNames.length - 1) this.selected = 0;
                BaseScreen.playSound();
            }
        }
    }

    @Override
    public void onPointer(int x, int y, int gameAction) {
        super.onPointer(x, y, gameAction);
        if (serverNames != null) {
            if (Game.keys[8] || BaseScreen.rightHeld) {
                BaseScreen.playSound();
                this.selected++;
                if (this.selected > serverNames.length - 1) this.selected = 0;
            } else if (Game.keys[2] || BaseScreen.leftHeld) {
                BaseScreen.playSound();
                this.selected--;
                if (this.selected < 0) this.selected = serverNames.length - 1;
            }

            if (y < Game.height - BaseScreen.margin) {
                // Rows are 20 px apart, as drawn in onRender. scrollOffset is the last rendered
                // value, and it is 0 before the first render.
                int k = (y - this.scrollOffset) / 20;

                // tapping the row that is already selected confirms it
                if (k == this.selected && Game.pointerPressed) {
                    if (this.selectCommand != null) this.selectCommand.task.run();
                }

                if (k >= 0 && k < serverNames.length) this.selected = k;
            }
        }

        // Rows 0-2 map to themselves and higher rows map to -1. When Session.x is at least 240,
        // the value is forced to 2.
        Session.scrollIndex = (byte) (this.selected >= 3 ? -1 : this.selected);
        if (Session.x >= 240) Session.scrollIndex = 2;
    }

    @Override
    public void onRender(Graphics g) {
        g.setColor(7852799);
        g.fillRect(0, 0, width, height, false);
        if (serverNames != null) {
            this.scrollOffset = Game.height / 2 - BaseScreen.itemHeight;
            g.setColor(16767817);
            g.fillRect(0, this.scrollOffset + this.selected * 20 - 3, Game.width, BaseScreen.itemHeight, true);
            Images.sheet.drawText(g, Strings.serverTitle(), Game.width / 2, this.scrollOffset - BaseScreen.itemHeight - 5, 3);
            for (int i = 0; i < serverNames.length; ++i) {
                // A null name is skipped, but its row slot stays empty.
                if (serverNames[i] == null) continue;
                Images.font.drawText(g, serverNames[i], Game.width / 2, this.scrollOffset + i * 20, 2);
            }
        }
        super.onRender(g);
    }

    @Override
    public void onShow() {
        super.onShow();
        Session.reset();
    }

    @Override
    public void onTick() {
        super.onTick();
    }
}
