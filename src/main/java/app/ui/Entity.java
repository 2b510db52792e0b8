/*
 * A plain data holder with public fields and no logic; name starts empty rather than null, and
 * each count fits in a byte.
 */
package app.ui;

/**
 * One board (table) of a room, a row of the board list: its number and name, the icon, how many
 * players sit at it of how many, the bet, and whether a password locks it.
 */
public class Entity {
    public byte number;
    public String name = "";
    public byte iconIndex;
    public byte players;
    public byte maxPlayers;
    public int bet;
    public boolean locked;
}
