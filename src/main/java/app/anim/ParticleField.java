/*
 * Simulates a field of falling particles in two modes. reset picks a count and each particle's
 * speed and type; update moves each particle down by its speed and sideways by a shift taken from
 * GameScreen.wind; three draw methods render the field. Type 2 particles are drawn by drawSprites
 * and the rest by drawParticles, while drawTrails draws every particle in mode 1. Until reset
 * runs, count is zero, so every loop does nothing.
 */
package app.anim;

import app.game.DisplayState;
import app.menu.GameScreen;
import app.ui.Logger;
import graphics.Bitmap;
import graphics.Canvas;

public class ParticleField {
    int mode;

    /**
     * Count bounds used only when reset runs in mode 1; mode 0 uses its own 150 to 200 range.
     */
    public int minCount = 99;
    public int maxCount = 100;

    /**
     * Speed bounds and sideways step for mode 1 only; mode 0 ignores all three.
     */
    public int minSpeed = 15;
    public int maxSpeed = 20;
    public int drift = 7;

    // 100 disables updating and most drawing
    int state;

    int[] xs;
    int[] ys;
    int[] shifts;
    int[] speeds;

    /**
     * Set true only for type-2 particles at even indices.
     */
    boolean[] icons;
    int[] typeIds;
    /**
     * Shared by every instance and loaded by the first reset. If loading throws, it stays null and
     * the next reset tries again.
     */
    public static Bitmap graphic;

    /**
     * Subtracted from the screen height when reset places particles, which lowers the bottom of
     * the initial spawn band.
     */
    public int offset = 0;
    int count;

    /**
     * Ignores state, so it still draws when state is 100. With negative wind the 2-pixel rect sits
     * left of x: wind -3 and x 40 fill columns 38 and 39.
     */
    public void drawTrails(Canvas painter) {
        for (int index = 0; index < this.count; index++) {
            if (this.mode == 1) {
                painter.setColor(0xA6A6A6);

                int strength = Math.abs(GameScreen.wind);
                int wind = GameScreen.wind;

                if (strength == 0) {
                    painter.fillRect(xs[index], ys[index], 1, 2, false);
                }

                if (strength > 0) {
                    painter.fillRect(xs[index] + (wind > 0 ? 0 : -2), ys[index], 2, 2, false);
                }
            }
        }
    }

    public void drawParticles(Canvas painter) {
        if (this.state == 100) return;

        // In mode 1 the loop replaces this colour for each particle, so the green only shows in
        // mode 0.
        painter.setColor(0xA3EBCB);

        for (int i = 0; i < this.count; i++) {
            if (typeIds[i] == 2) continue;

            if (this.mode == 0) {
                painter.fillRect(xs[i], ys[i], 2, 2, false);
            }

            if (this.mode == 1) {
                painter.setColor(0xB5B6B6);

                int strength = Math.abs(GameScreen.wind);
                int wind = GameScreen.wind;

                if (strength == 0) {
                    painter.fillRect(xs[i], ys[i], 1, 2, false);
                }

                if (strength > 0) {
                    painter.fillRect(xs[i] + (wind > 0 ? 0 : -2), ys[i], 2, 2, false);
                }
            }
        }
    }

    public void update() {
        if (this.state == 100) return;

        for (int index = 0; index < this.count; index++) {
            // Only state 0 moves particles; any other state except 100 still runs the respawn
            // check below.
            if (this.state == 0) {
                this.ys[index] += this.speeds[index];

                if (this.mode == 0) {
                    // Arithmetic shift rounds toward negative infinity: wind 32 gives 2, wind 15
                    // gives 0, wind -1 gives -1.
                    this.shifts[index] = GameScreen.wind >> 4;
                }

                if (this.mode == 1) {
                    int wind = GameScreen.wind;

                    // With no wind the particle still drifts 1 pixel right per tick.
                    if (wind == 0) {
                        this.shifts[index] = 1;
                    } else {
                        // Only the sign of the wind matters here: wind 1 and wind 40 both move a
                        // particle by drift.
                        this.shifts[index] = wind > 0 ? this.drift : -this.drift;
                    }
                }

                this.xs[index] += this.shifts[index];
            }

            int y = this.ys[index];
            int x = this.xs[index];

            // Respawn particles that left the visible area; ones that hit the ground leave a cell behind
            if (y < -200 || y > DisplayState.height || x > DisplayState.width || x < -10) {
                if (y > DisplayState.height) {
                    // Adds the camera offsets to turn the screen position into a world position.
                    // For example, y 325 with cameraY 1000 gives 1325.
                    new Cell(this.xs[index] + Camera.scrollOffset, this.ys[index] + Camera.cameraY, (byte) 6);
                }

                this.xs[index] = Logger.randomBetween(-10, DisplayState.width);
                // Respawn band runs to the screen bottom, while reset uses DisplayState.height - offset,
                // so the two ranges can differ.
                this.ys[index] = Logger.randomBetween(-100, DisplayState.height);
            }
        }
    }

    public void drawSprites(Canvas painter) {
        if (this.state == 100) return;

        for (int i = 0; i < this.count; i++) {
            if (typeIds[i] != 2) continue;

            if (this.mode == 0) {
                painter.drawImage(graphic, this.xs[i], this.ys[i], 0, false);
            }

            if (this.mode == 1) {
                painter.setColor(0xF3F3F3);

                int strength = Math.abs(GameScreen.wind);
                int wind = GameScreen.wind;

                if (strength == 0) {
                    painter.fillRect(this.xs[i], this.ys[i], 1, 4, false);
                }

                if (strength > 0) {
                    // With negative wind both rects end at x, so the sprite extends left: wind -2
                    // and x 50 fill columns 46 to 49 and 47 to 49. With positive wind both rects
                    // start at x.
                    painter.fillRect(this.xs[i] + (wind > 0 ? 0 : -4), this.ys[i], 4, 4, false);
                    painter.fillRect(this.xs[i] + (wind > 0 ? 0 : -3), this.ys[i], 3, 4, false);
                }
            }
        }
    }

    /**
     * Rebuilds every array, so each call discards all existing particles. A mode other than 0 or 1
     * keeps the previous count and leaves every speed at zero.
     */
    public void reset(int n) {
        this.mode = n;

        if (this.mode == 0) {
            this.count = Logger.randomBetween(150, 200);
        }

        if (this.mode == 1) {
            this.count = Logger.randomBetween(this.minCount, this.maxCount);
        }

        if (graphic == null) {
            try {
                graphic = Bitmap.fromPath("/tuyet.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int n2 = this.count;
        this.xs = new int[n2];
        this.ys = new int[n2];
        this.shifts = new int[n2];
        this.speeds = new int[n2];
        this.typeIds = new int[n2];
        this.icons = new boolean[n2];

        for (int i = 0; i < this.count; i++) {
            this.xs[i] = Logger.randomBetween(-10, DisplayState.width);
            this.ys[i] = Logger.randomBetween(-100, DisplayState.height - this.offset);
            this.shifts[i] = 0;

            if (this.mode == 0) {
                this.speeds[i] = Logger.randomBetween(1, 3);
            }

            if (this.mode == 1) {
                this.speeds[i] = Logger.randomBetween(this.minSpeed, this.maxSpeed);
            }

            this.typeIds[i] = Logger.randomBetween(1, 3);

            if (this.typeIds[i] == 2) {
                if (i % 2 == 0) {
                    this.icons[i] = true;
                }
            }
        }
    }
}
