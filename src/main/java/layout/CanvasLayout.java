/*
 * Picks an integer zoom factor from the screen's pixel area and stores it in Canvas.scale. It then
 * derives the static canvas size, halves and quarters from that factor. The constructor reads the
 * screen size from Gdx.graphics and passes it to applyZoom. The static fields are therefore valid
 * only after a layout has been constructed, and they hold the values from the latest construction.
 * Zooming can also switch RenderSettings.lowMemory on.
 */
package layout;

import com.badlogic.gdx.Gdx;

import app.game.DisplayState;

import graphics.Canvas;

import app.ui.Logger;

public abstract class CanvasLayout {

    /**
     * Screen size divided by the zoom factor, with integer truncation; set in applyZoom.
     */
    public static int canvasWidth;
    public static int canvasHeight;
    public static int halfWidth;
    public static int halfHeight;
    public static int quarterWidth;
    public static int quarterHeight;

    public static int[] largeResolution = {2732, 2048};
    public static int[] mediumResolution = {2224, 1668};
    public static int[] tabletResolution = {2688, 1242};
    public static int[] smallTabletResolution = {2048, 1563};
    public static int[] phoneResolution = {2436, 1125};
    public static int[] smallPhoneResolution = {1792, 828};
    public static int[] wideResolution = {1334, 750};
    public static int[] compactResolution = {1136, 640};
    public static int[] minimalResolution = {960, 640};

    public static int defaultMargin = 50;

    public CanvasLayout() {
        setFlag(true);

        applyZoom(getScreenHeight(), getScreenWidth());
    }

    public static void setFlag(boolean value) {

    }

    public int getScreenWidth() {
        return Gdx.graphics.getWidth();
    }

    public int getScreenHeight() {
        return Gdx.graphics.getHeight();
    }

    private void applyZoom(int screenHeight, int screenWidth) {
        // Area tiers pick 4, 3 or 2; for example 1920x1080 = 2073600 reaches the first tier.
        if (RenderSettings.zoomMode == 0) {
            // Fixed 1x zoom
            Canvas.scale = 1;
        } else if (screenWidth * screenHeight >= 1228800) {
            Canvas.scale = 4;
        } else if (screenWidth * screenHeight >= 691200) {
            Canvas.scale = 3;
        } else if (screenWidth * screenHeight >= 240000) {
            Canvas.scale = 2;
        } else {
            Canvas.scale = 1;

            // Below every tier above, zoom is decided by the device screen's pixel count.
            if (Gdx.graphics.getWidth() * Gdx.graphics.getHeight() > 2073600) {
                Canvas.scale = 4;
            } else if (Gdx.graphics.getWidth() * Gdx.graphics.getHeight() > 691200) {
                Canvas.scale = 3;
            } else if (Gdx.graphics.getWidth() * Gdx.graphics.getHeight() > 135600) {
                Canvas.scale = 2;
            }
        }

        // Lowers each tier by one, so 1920x1080 ends at 3 while a scale of 1 stays 1, which keeps
        // the divisor below above zero.
        if (Canvas.scale > 1) {
            Canvas.scale--;
        }

        System.out.println("zoomLevel = " + Canvas.scale);

        // Apply zoom level to screen dimensions.
        canvasWidth = screenWidth / Canvas.scale;
        canvasHeight = screenHeight / Canvas.scale;
        // With scale 3, a 1920x1080 screen gives a 640x360 canvas, halves of 320x180 and quarters
        // of 160x90.
        halfWidth = canvasWidth / 2;
        halfHeight = canvasHeight / 2;
        quarterWidth = canvasWidth / 4;
        quarterHeight = canvasHeight / 4;

        Logger.log("======> Mother canvas zoom level = " + Canvas.scale);

        // Only ever sets lowMemory to true here; a larger area leaves whatever value it had
        // before.
        if (DisplayState.isActive() && DisplayState.width * DisplayState.height <= 82500) {
            RenderSettings.lowMemory = true;
        }
    }

    public void reset() {

    }
}
