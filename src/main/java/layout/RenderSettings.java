/*
 * These are plain static switches; zoomMode starts at 1, so by default the screen size decides the
 * zoom.
 */
package layout;

/**
 * Rendering choices: zoomMode 0 keeps a 1x zoom, any other value lets the screen size decide;
 * lowMemory marks a small display.
 */
public class RenderSettings {
    public static int zoomMode = 1;
    public static boolean lowMemory;
}
