/*
 * One-shot effects. The constructor adds each one to GameScreen.cells, update counts its ticks and
 * removes it once its life is reached, and paint draws a square that grows and darkens as the
 * ticks pass.
 */
package app.anim;

import app.menu.GameScreen;
import graphics.Bitmap;
import graphics.Canvas;

/**
 * A one-shot effect at a point, such as a blast: it joins GameScreen.cells when made, grows and
 * fades over a few ticks, then leaves the list. Types: 0 blast, 1 flash, 6 splash of snow or
 * rain, 7 sparkle, 9 big blast.
 */
public class Cell {
    /** The sheet of the falling object (app.ui.Agent): 28x15 cells, 2 frames stacked. */
    public static Bitmap sheet = Bitmap.fromPath("effect/cell.png");

    public int x;
    public int y;
    public byte type;
    int tick;

    public Cell(int x, int y, byte type) {
        this.x = x;
        this.y = y;
        this.type = type;
        // Building the object is all it takes to show the effect; nothing else has to add it.
        GameScreen.cells.addElement(this);
    }

    /** Ticks the effect lasts. */
    int life() {
        switch (type) {
            case 0: return 12;
            case 6: return 4;
            case 9: return 15;
            default: return 8;
        }
    }

    public void update() {
        // A blast (type 0) is removed on its 12th update.
        if (++tick >= life()) {
            GameScreen.cells.removeElement(this);
        }
    }

    /** A square that grows from the point, bright at first and darker as it fades. */
    public void paint(Canvas g) {
        int max = type == 9 ? 32 : type == 0 ? 24 : type == 6 ? 4 : 12;
        // The size grows from 2 toward max: a blast at tick 6 of 12 is 2 + 22 * 6 / 12 = 13 px.
        int size = 2 + (max - 2) * tick / life();
        // The first half of the life counts as early, when tick * 2 is below the life.
        boolean early = tick * 2 < life();
        switch (type) {
            case 0:
            case 9:
                g.setColor(early ? 0xFFE060 : 0xE05020);
                break;
            case 6:
                g.setColor(0xE0F0FF);
                break;
            case 7:
                g.setColor(early ? 0xA0FFA0 : 0x40C040);
                break;
            default:
                g.setColor(early ? 0xFFFFFF : 0xC0C0C0);
                break;
        }
        g.fillRect(x - size / 2, y - size / 2, size, size, false);
        if (type == 0 || type == 9) {
            // the hot core
            g.setColor(0xFFFFFF);
            g.fillRect(x - size / 6, y - size / 6, size / 3, size / 3, false);
        }
    }
}
