package app.graphics.ui;

/**
 * One character's entry in a TextLayout; nothing reads its contents yet.
 */
public class CharEntry {
}
