/*
 * Particles are made either as thrown specks or as flashes that stay put. Each tick the pool calls
 * update to move them and tick to count down the life the constructor set, then drops any marked
 * dead, and paint draws the rest. Either of the two calls can set dead: update when a speck hits
 * the ground, tick when its life runs out.
 */
package app.anim;

import app.core.Input;
import graphics.Canvas;

/**
 * One particle of the pool (EntityManager): a speck thrown with a speed that falls and stops on
 * the ground (debris, sparks, smoke), or a short flash that stays where it was put (trails,
 * puffs). It lives a number of ticks by its type, then the pool drops it.
 */
public class Bullet {
    public int x;
    public int y;
    public int vx;
    public int vy;
    public int type;
    /** Ticks left to live. */
    public int life;
    /** Thrown with a speed (the 5-argument constructor); a flash stays put. */
    public boolean moving;
    /** Its life is over; the pool drops it on the next tick. */
    public boolean dead;

    /** A thrown speck: 2 dirt, 3 sparks, 8 smoke, 6/9/10/12 debris; 30/31 a streak (spawnEffect with a start). */
    public Bullet(int x, int y, int vx, int vy, int type) {
        this.x = x;
        this.y = y;
        this.vx = vx;
        this.vy = vy;
        this.type = type;
        this.moving = true;
        // Smoke lives 16 ticks, streaks (type 30 and up) 8, and every other thrown type 30.
        this.life = type == 8 ? 16 : type >= 30 ? 8 : 30;
    }

    /** A flash: 19 spark and 21 fire trails, 0/1 side shots and hits, 11, 13, 15 jets, 22 dust, ... */
    public Bullet(int x, int y, int type) {
        this.x = x;
        this.y = y;
        this.type = type;
        // Dust (22) lasts 12 ticks, fire (21) and type 4 last 8, and all other flashes last 6.
        this.life = type == 22 ? 12 : type == 21 || type == 4 ? 8 : 6;
    }

    /**
     * The main way of a move from (x1, y1) to (x2, y2): 0 right, 1 left, 2 up, 3 down; a tie goes
     * to the sideways move.
     */
    public static int direction(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        // From (0, 0) to (-5, 5), |dx| equals |dy|, so the sideways answer 1 (left) wins.
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx >= 0 ? 0 : 1;
        }
        return dy < 0 ? 2 : 3;
    }

    /** Moves a thrown speck: gravity pulls it down (smoke slows and drifts up); the ground stops it. */
    public void update(Input terrain) {
        if (!moving) {
            // fire rises as it burns
            if (type == 21) y--;
            return;
        }
        x += vx;
        y += vy;
        if (type == 8) {
            // Smoke keeps three quarters of its speed each move, and vy is held at -1 or less, so
            // smoke always rises: vy 4 becomes min(3, -1) = -1.
            vx = vx * 3 / 4;
            vy = Math.min(vy * 3 / 4, -1);
        } else if (type < 30) {
            vy++;
        }
        // Smoke and streaks pass through the ground; other specks die on the first solid pixel. A
        // null terrain never kills anything.
        if (terrain != null && type < 30 && type != 8 && terrain.isHit(x, y)) {
            dead = true;
        }
    }

    public void tick() {
        // The decrement comes first, so a life of 6 is marked dead on the sixth call.
        if (--life <= 0) {
            dead = true;
        }
    }

    public void paint(Canvas g) {
        g.setColor(color());
        if (type >= 30) {
            // a streak with its tail behind it
            g.drawLine(x - vx * 2, y - vy * 2, x, y, false);
            g.fillRect(x - 1, y - 1, 3, 3, false);
            return;
        }
        // A moving speck is 4 px for smoke and 2 px otherwise; a flash is 3 px while more than 3
        // ticks remain, then 2 px.
        int size = moving ? (type == 8 ? 4 : 2) : (life > 3 ? 3 : 2);
        g.fillRect(x - size / 2, y - size / 2, size, size, false);
    }

    int color() {
        switch (type) {
            case 2: return 0x8B5A2B;
            case 3: return 0xFFD040;
            case 8: return 0xA0A0A0;
            case 1: return 0xFF9030;
            case 11: return 0x60E0FF;
            // Fire and jets turn from orange to red once 4 or fewer ticks remain.
            case 15: case 21: return life > 4 ? 0xFFB020 : 0xE04010;
            case 19: return 0xFFF080;
            case 22: return 0xC0B090;
            case 30: return 0xFFFFC0;
            case 31: return 0xFF8040;
            default: return 0xFFFFFF;
        }
    }
}
