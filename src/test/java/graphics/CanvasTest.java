/*
 * Draws through a canvas at scale 2 with a recording batch and checks the last recorded draw:
 * translation, anchors, clip, lines, colours and sheet cells.
 */
package graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import app.TestGdx;
import app.TestGdx.Draw;
import app.TestGdx.RecordingBatch;
import app.ui.SpriteSheet;
import texture.TextureLoader;

class CanvasTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh canvas with nothing
     * translated or recorded.
     */
    Canvas g = TestGdx.canvas(2);

    Draw last() {
        RecordingBatch b = (RecordingBatch) g.batch;
        return b.draws.get(b.draws.size() - 1);
    }

    @Test
    void translateMovesScaledDrawsAndTheOriginUndoesIt() {
        g.translate(3, 4);
        g.fillRect(1, 1, 5, 5, false);
        // (1 + 3) * 2 = 8 and (1 + 4) * 2 = 10, and the width 5 becomes a scale of 10.
        assertEquals(8, last().x);
        assertEquals(10, last().y);
        assertEquals(10, last().scaleX);
        // Translating by minus the current offset brings the origin back, so the point (1, 1)
        // draws at 2.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.fillRect(1, 1, 5, 5, false);
        assertEquals(2, last().x);
        assertEquals(2, last().y);
    }

    @Test
    void anchorsPlaceTheRegionAroundThePoint() {
        // A 71x204 image holds four rows of 51, so source y 51 is the second row.
        Bitmap sheet = new Bitmap(TextureLoader.loadIntsDirect(new int[71 * 204], 71, 204));
        g.drawRegion(sheet, 0, 51, 71, 51, 0, 100, 50, Canvas.VCENTER | Canvas.HCENTER, false);
        // After scaling, the point is (200, 100). Centring takes off half the region, 71 / 2 = 35
        // and 51 / 2 = 25 in integer division, each doubled.
        assertEquals(200 - 35 * 2, last().x);
        assertEquals(100 - 25 * 2, last().y);
        assertEquals(51, last().srcY);
        g.drawRegion(sheet, 0, 0, 71, 51, 0, 100, 50, Canvas.BOTTOM | Canvas.RIGHT, false);
        assertEquals(200 - 71 * 2, last().x);
        assertEquals(100 - 51 * 2, last().y);
        g.drawRegion(sheet, 0, 0, 71, 51, 0, 100, 50, Canvas.TOP | Canvas.LEFT, false);
        assertEquals(200, last().x);
        assertEquals(100, last().y);
    }

    @Test
    void clipIsStoredScaledAndTranslatedWithEmptySizesWidened() {
        g.translate(10, 0);
        g.setClip(5, 5, 0, 20);
        // (5 + 10) * 2 = 30 and 5 * 2 = 10; the width 0 is widened to 1 and doubled to 2.
        assertEquals(30, g.clipX);
        assertEquals(10, g.clipY);
        assertEquals(2, g.clipW);
        assertEquals(40, g.clipH);
    }

    @Test
    void everyLineIsDrawnAlongItsDirection() {
        g.setColor(0x123456);
        g.drawLine(10, 10, 200, 10, false);
        assertEquals(1, ((RecordingBatch) g.batch).draws.size());
        assertEquals(0, last().rotation, 0.01);
        // One draw covers the whole line, (200 - 10) * 2 = 380 long at 0 degrees; a vertical line
        // turns it to 90.
        assertEquals(380, last().scaleX, 0.01);
        g.drawLine(10, 20, 10, 120, false);
        assertEquals(90, last().rotation, 0.01);
    }

    @Test
    void setColorIntGivesTheColourSetColorGives() {
        g.setColor(0x123456);
        g.fillRect(0, 0, 1, 1, false);
        Draw byColor = last();
        g.setColorInt(0x123456, 0, 0);
        g.fillRect(0, 0, 1, 1, false);
        // Both calls end up on one texture for 0x123456.
        assertSame(byColor.texture, last().texture, "the texture of the same colour");
    }

    @Test
    void aRotatingSheetDrawsScaledFromItsOneCell() {
        SpriteSheet sheet = new SpriteSheet(TextureLoader.loadIntsDirect(new int[16], 4, 4), 8);
        sheet.drawScaled(1, 10, 10, 50, 0, 0, g, false);
        assertEquals(2, last().srcWidth);
    }
}
