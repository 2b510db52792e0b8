/*
 * Builds a layout for several mock screen sizes and reads the zoom it leaves in Canvas.scale.
 */
package layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;

import app.TestGdx;
import graphics.Canvas;

/** The start's zoom: the screen-size tiers, and the fixed 1x mode. */
class CanvasLayoutTest {
    static int width, height;

    /**
     * width and height are static, so the MockGraphics set up in the test reports whatever zoomAt
     * last set.
     */
    static int zoomAt(int w, int h) {
        width = w;
        height = h;
        new CanvasLayout() {
        };
        return Canvas.scale;
    }

    @Test
    void theScreenSizeTiersSetTheZoomAndTheFixedModeKeepsOne() {
        TestGdx.init();
        Gdx.graphics = new MockGraphics() {
            public int getWidth() { return width; }
            public int getHeight() { return height; }
        };
        int scale = Canvas.scale;
        assertEquals(2, zoomAt(1280, 720));
        // At zoom 2, the canvas is 1280 / 2 = 640 pixels across.
        assertEquals(640, CanvasLayout.canvasWidth);
        assertEquals(3, zoomAt(1920, 1080));
        RenderSettings.zoomMode = 0;
        assertEquals(1, zoomAt(1280, 720));
        RenderSettings.zoomMode = 1;
        // Canvas.scale, zoomMode and the sizes are static, so they are put back for other tests.
        Canvas.scale = scale;
        width = height = 0;
    }
}
