package app.data;

/**
 * How images are drawn, from the stored settings.
 */
public class RenderOptions {
    /** Draw through the RGB pixel path (stored "drawRGB" 0). */
    public static boolean useDrawRgb;
}
