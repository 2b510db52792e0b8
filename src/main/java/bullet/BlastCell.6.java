package bullet;

import app.DisplayState;
import app.menu.GameScreen;
import app.ui.SpriteSheet;
import ui.graphics.Bitmap;
import ui.graphics.Canvas;
import ui.graphics.Clock;

/**
 * Two-leg beam: it first grows from the first path point to the target, then grows back from the
 * target until it reaches the last path point's Y.
 */
public class BlastCell {

    public static int stepX;
    public static int stepY;
    static Bitmap chatLongSprite;
    private int baseColor;
    int hitY;
    int stage;
    public byte state;
    public short[] pathX;
    public short[] pathY;
    int targetX;
    int targetY;
    boolean descending;
    int beamX;
    int beamY;
    int returnX;
    int returnY;
    long lastTickTime;
    int x;
    boolean enabled = false;
    SpriteSheet sequence = null;
    int frame = 0;
    int size = 10;

    public void draw(Canvas canvas) {
        int color = GameScreen.controls.theme == 1 ? 718162 : this.baseColor;
        boolean descending = this.descending;
        if (!descending) {
            int offsetX = this.beamX += stepX;
            int offsetY = this.beamY += stepY;
            GameScreen.dataStore.moveTo(this.pathX[0] + offsetX, this.pathY[0] + offsetY);
            short startY = this.pathY[0];
            int tipY = this.beamY + startY;
            int targetY = this.targetY;
            // Once the outgoing beam passes the target, clamp it there and start the second beam
            if (tipY < targetY) {
                // Offsets are relative to the first path point, so this puts the tip exactly on
                // the target.
                this.beamY = targetY - startY;
                this.beamX = this.targetX - this.pathX[0];
                this.descending = true;
            }
        } else {
            GameScreen.dataStore.moveTo(this.targetX + this.returnX, this.targetY - this.returnY);
            int tipY = this.targetY - this.returnY;
            short[] pathY = this.pathY;
            // On arrival, the last path point is stored as the hit position that spawnHitEffect
            // uses.
            if (tipY >= pathY[pathY.length - 1]) {
                short[] pathX = this.pathX;
                hitX = pathX[pathX.length - 1];
                this.hitY = pathY[pathY.length - 1];
                setStage(2);
            }
            // The return leg steps only when more than 20 ms have passed since lastTickTime, and
            // lastTickTime is set 20 ms ahead, so steps come about every 40 ms. The outgoing leg
            // steps on every draw.
            if (Clock.now() - this.lastTickTime > 20L) {
                this.returnX += stepX;
                this.returnY += stepY;
                this.lastTickTime = Clock.now() + 20L;
            }
        }

        if (GameScreen.mode != 2) {
            // Wide beams: a white core band in the middle, the base color at the edges
            for (int i = 0; i < this.size; ++i) {
                if (i < this.size / 2 + this.size / 4 && i > this.size / 2 - this.size / 4) {
                    canvas.setColor(16777215);
                } else {
                    canvas.setColor(color);
                }
                short startX = this.pathX[0];
                int lineX = startX - this.size / 2 + i;
                short startY = this.pathY[0];
                canvas.drawLine(lineX, startY, lineX + this.beamX, startY + this.beamY, false);
            }

            for (int i = 0; i < this.size; ++i) {
                if (i < this.size / 2 + this.size / 4 && i > this.size / 2 - this.size / 4) {
                    canvas.setColor(16777215);
                } else {
                    canvas.setColor(color);
                }
                int lineX = this.targetX - this.size / 2 + i;
                canvas.drawLine(lineX, this.targetY, lineX + this.returnX, this.targetY - this.returnY, true);
            }
            return;
        }

        canvas.setColor(color);
        short startX = this.pathX[0];
        short startY = this.pathY[0];
        canvas.drawLine(startX, startY, startX + this.beamX, startY + this.beamY, true);
        canvas.setColor(color);
        canvas.drawLine(this.targetX, this.targetY, this.targetX + this.returnX, this.targetY - this.returnY, true);
    }

    public void spawnHitEffect() {
        GameScreen.effects.spawn(hitX, this.hitY, (byte) 1);
    }

    public void stepFrame(boolean reverse) {
        int next;
        if (!reverse) {
            byte state = this.state;
            if (state == 3 || state == 4 || state == 20) {
                // For these states the frame follows ammo, alternating 0 and 1 every two units.
                this.frame = GameScreen.ammo / 2 % 2;
            } else if (state != 55 || DisplayState.ticks % 2 == 0) {
                this.frame = this.frame + 1;
            }
            if (this.frame != this.sequence.frameCount) {
                return;
            }
            next = 0;
        } else {
            next = this.frame;
            // In reverse a frame of -1 wraps to the last frame on the next call.
            if (next < 0) {
                next = this.sequence.frameCount - 1;
            } else if (this.state == 4) {
                next = GameScreen.ammo / 2 % 2;
            } else {
                next--;
            }
        }
        this.frame = next;
    }
}
