/*
 * Reads the bundled settings file in two ways. The static block runs once, on the class's first
 * use, and fills the version and sign-up fields. reload reads the file again on each call and
 * writes the server rows into ServerListScreen's three arrays. Both go through lines, which drops
 * blank lines and lines starting with "#".
 */
package app.config;

import com.badlogic.gdx.Gdx;

import app.menu.ServerListScreen;
import app.ui.Fonts;
import graphics.Canvas;

/**
 * The client's version and the settings that ship with it, read from the settings file:
 * "key=value" lines; each "server=name:host:port" line is one row of the server list.
 */
public class AppInfo {
    /** The settings file in the bundled resources. */
    public static final String SETTINGS = "settings.txt";
    /** The version the client logs in with. */
    public static String versionName;
    public static int versionCode;
    /** New accounts: 2 is the game's own form, otherwise signupUrl is opened. */
    public static int signupMode;
    public static String signupUrl;

    static {
        for (String line : lines()) {
            // The value is everything after the first '='. Keys that are not listed are ignored,
            // and a number field that does not parse throws, which fails the class's loading.
            String value = line.substring(line.indexOf('=') + 1).trim();
            if (line.startsWith("version=")) versionName = value;
            else if (line.startsWith("versionCode=")) versionCode = Integer.parseInt(value);
            else if (line.startsWith("signupMode=")) signupMode = Integer.parseInt(value);
            else if (line.startsWith("signupUrl=")) signupUrl = value;
        }
    }

    /** The settings lines, without blank lines and "#" comments. */
    static java.util.Vector<String> lines() {
        java.util.Vector<String> lines = new java.util.Vector<>();
        for (String line : Gdx.files.internal(SETTINGS).readString("UTF-8").split("\r?\n")) {
            line = line.trim();
            if (line.length() > 0 && !line.startsWith("#")) lines.addElement(line);
        }
        return lines;
    }

    /** Fills the server list from the "server" rows of the settings file. */
    public static void reload() {
        java.util.Vector<String> rows = new java.util.Vector<>();
        for (String line : lines()) {
            // substring(7) drops the "server=" prefix.
            if (line.startsWith("server=")) rows.addElement(line.substring(7).trim());
        }
        String[] names = new String[rows.size()];
        String[] hosts = new String[rows.size()];
        short[] ports = new short[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            // A row splits on ':' into name, host and port; a row with fewer than three parts
            // throws. A port above 32767 does not fit a short, so Short.parseShort throws on it.
            String[] row = rows.elementAt(i).split(":");
            names[i] = row[0];
            hosts[i] = row[1];
            ports[i] = Short.parseShort(row[2].trim());
        }
        // The three arrays share indices: entry i of each describes the same server.
        ServerListScreen.serverHosts = hosts;
        ServerListScreen.serverPorts = ports;
        ServerListScreen.serverNames = names;
    }

    /** The version, in the top-left corner. */
    public static void paintOverlay(Fonts font, Canvas g) {
        font.drawString(g, versionName, 2, 2, 0);
    }
}
