/*
 * Holds one public field that callers read and write directly.
 */
package app.ui;

/**
 * One room of the room list the hub keeps (DisplayState.tiles): how many boards it has.
 */
public class Tile {
    public int count;
}
