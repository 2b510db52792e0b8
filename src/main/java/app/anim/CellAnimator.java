/*
 * Animates a horizontal strip of cells that spans the display width. Each cell cycles through
 * three palette frames, and the starting frame is offset by the cell's index so neighbouring cells
 * differ. The frames advance on every second display frame. draw lays the cells out right to left,
 * starting from the screen's right edge plus the camera scroll.
 */
package app.anim;

import app.game.DisplayState;
import app.ui.SpriteSheet;
import bullet.TextureLoader;
import graphics.Bitmap;
import graphics.Canvas;

import java.util.Random;

public class CellAnimator {

    static Bitmap palette = Bitmap.fromPath("effect/cellColor.png");
    SpriteSheet renderer = null;
    int cellSize = 20;
    Random random = new Random();
    public int x;
    public int lifetime;
    int count;
    int[] states;

    public CellAnimator(int startY, int x, int lifetime) {
        this.startY = startY - 10;
        this.x = x;
        this.lifetime = lifetime;
        // Two cells beyond the screen width cover the edges; with a width of 480 that is 480/20 +
        // 2 = 26 cells.
        this.count = (DisplayState.width / cellSize + 2);
        this.states = new int[count];
        this.renderer = new SpriteSheet(palette.texture, 40, 32);
        for (int i = 0; i < count; i++) {
            // Staggers the starting frames as 0,1,2,0,1,... so adjacent cells never show the same
            // frame.
            states[i] = i % 3;
        }
    }

    public void advanceStates() {
        if (lifetime < 0) {
            // Drops itself from the shared animator list once lifetime goes negative, but the
            // state update below still runs for this call.
            TextureLoader.cellAnimators.removeElement(this);
        }
        // counting the delay here
        if (DisplayState.frameCount % 2 == 0) {
            for (int i = 0; i < count; i++) {
                // Each state wraps 0→1→2→0, matching the three starting values set in the
                // constructor.
                if (++states[i] > 2) {
                    states[i] = 0;
                }
            }
        }
    }

    public int startY;

    public void draw(Canvas canvas) {
        if (null == renderer) {
            return;
        }
        // the palette image loads a frame after it is asked for; cut the sheet again once it is in
        if (renderer.frameCount == 0) {
            renderer = new SpriteSheet(palette.texture, 40, 32);
        }
        for (int i = 0; i < count; i++) {
            // Cell i is centred at width + scrollOffset − 20·i, so cell 0 sits at the right edge
            // plus scroll and each later cell steps 20 pixels left.
            renderer.drawFrame(states[i],
                    (DisplayState.width + Camera.scrollOffset - cellSize * i),
                    startY,
                    0,
                    Canvas.HCENTER | Canvas.VCENTER, canvas);
        }
    }
}
