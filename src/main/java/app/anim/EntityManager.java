/*
 * Keeps every particle in one shared Vector of Bullet objects, capping most additions by the
 * static GameScreen.graphicsLevel. Each frame, update lets particles read input unless paused,
 * tick advances them and drops dead ones, and paint draws them in list order.
 */
package app.anim;

import app.core.Input;
import app.menu.GameScreen;
import app.ui.Logger;
import graphics.Canvas;
import java.util.Vector;

public class EntityManager {

    public Vector<Bullet> bullets = new Vector<>();
    public boolean paused = false;

    public EntityManager() {}

    public void spawn(int x, int y, int vx, int vy, byte type) {
        int entityLimit;
        // The cap counts every entry in the pool, effects included: level 1 allows 20, level 2
        // allows 10, any other level 100, so at level 2 an eleventh limited spawn is dropped.
        switch (GameScreen.graphicsLevel) {
            case 1: entityLimit = 20; break;
            case 2: entityLimit = 10; break;
            default: entityLimit = 100; break;
        }

        // type 10 is never limited
        if (type == 10) {
            bullets.addElement(new Bullet(x, y, vx, vy, type));
        } 
        else if (type == 6 || type == 8 || type == 9 || type == 12) {
            if (bullets.size() < entityLimit) {
                bullets.addElement(new Bullet(x, y, vx, vy, type));
            }
        } 
        else {
            if (bullets.size() < entityLimit) {
                bullets.addElement(new Bullet(x, y, vx, vy, type));
            }
        }
    }

    public void spawnEffect(int x, int y, byte type) {
        int maxSpawn;

        switch (GameScreen.graphicsLevel) {
            // At level 2 the cap is 0, so types 7, 13, 19 and 21 are never added there.
            case 2: maxSpawn = 0; break;
            case 1: maxSpawn = 20; break;
            default: maxSpawn = 300; break;
        }

        // types 7, 13, 19 and 21 use the mode-dependent limit, all others 30
        int entityLimit = (type == 7 || type == 13 || type == 19 || type == 21) ? maxSpawn : 30;

        if (bullets.size() < entityLimit) {
            if (type == 4) {
                // Type 4 is added only when Logger.random(2) returns 0, thinning it out even under
                // the cap.
                if (Logger.random(2) == 0)
                    bullets.addElement(new Bullet(x, y, type));
            } else {
                bullets.addElement(new Bullet(x, y, type));
            }
        }
    }

    public void reset() {
    }

    public void update(Input input) {
        // Only update honours paused; tick and paint still run.
        if (paused) return;
        
        for (int i = 0; i < bullets.size(); i++) {
            Bullet b = bullets.elementAt(i);
            b.update(input);
        }
    }

    public void remove(Object obj) {
        // Vector.removeElement drops the first equal entry and does nothing if the object is
        // absent.
        bullets.removeElement(obj);
    }

    public void tick() {
        for (int i = 0; i < bullets.size(); i++) {
            Bullet b = bullets.elementAt(i);
            // After removing a dead particle, i is stepped back so the one shifted into its slot
            // is not skipped.
            b.tick();
            // a particle whose life is over leaves the pool
            if (b.dead) bullets.removeElementAt(i--);
        }
    }

    /**
     * A streak that flies from (fromX, fromY) to (x, y) in eight ticks, such as a falling star
     * before a blast; type 0 is pale, 1 fiery. Like type 10, it is never limited.
     */
    public void spawnEffect(int fromX, int fromY, int x, int y, int type) {
        // Integer division truncates, so a distance of 20 gives velocity 2; types 0 and 1 become
        // 30 and 31.
        bullets.addElement(new Bullet(fromX, fromY, (x - fromX) / 8, (y - fromY) / 8, 30 + type));
    }

    /** Draws every particle. */
    public void paint(Canvas g) {
        for (int i = 0; i < bullets.size(); i++) {
            bullets.elementAt(i).paint(g);
        }
    }

    public void addBullet(int x, int y, int vx, int vy, int type) {
        // Adds directly, with no cap.
        bullets.addElement(new Bullet(x, y, vx, vy, type));
    }
}
