package bullet;

import app.data.Constants;
import app.entity.Unit;
import entity.UnitRegistry;
import graphics.Bitmap;
import app.menu.GameScreen;
import app.ui.Logger;
import world.EntityManager;

public class BlastCell {
    public static Bitmap bulletSprite;
    static Bitmap debrisLayer;
    static Bitmap effectSprite;
    int posY;
    int size;
    int width;
    int height;
    int life;
    public byte state;
    public short[] values;
    int frameIndex = 0;
    int frameTimer = 0;
    int speed = 0;
    int direction = 0;
    boolean visible = false;
    boolean hit = false;
    int value = 0;
    boolean touchProcess = false;
    boolean touchSkipped = false;
    int updateCount = 0;
    public boolean finished = false;

    public static boolean isMissileType(int type) {
        return (type == 17) || (type == 19);
    }

    public static boolean isLaserType(int type) {
        boolean z = (type == 4) || (type == 14);
        if (z || (type == 16)) return true;
        return type == 23 || type == 28;
    }

    /**
     * Needs at least one element, because an empty array fails on input[0].
     */
    public static short minValue(short[] input) {
        short score = input[0];
        for (int idx = 1; idx < input.length; idx++) {
            if (score > input[idx]) {
                score = input[idx];
            }
        }
        return score;
    }

    // Maps a weapon kind to the bullet type it fires.
    public static byte toBulletType(byte kind) {
        Logger.log("======> setBulletType = " + kind);
        switch (kind) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 9;
            case 4:
                return 10;
            case 5:
                return 11;
            case 6:
                return 19;
            case 7:
                return 21;
            case 8:
                return 17;
            case 9:
                return 49;
            case 10:
                return 48;
            case 14:
                return 33;
            case 15:
                return 37;
            // Kinds not listed, including 11 to 13, map to 0.
            default:
                return 0;
        }
    }

    public void update() {
        this.updateCount++;
        EntityManager entityManager;
        int x;
        int y;

        if (GameScreen.inputHandler.collisionCheck(this.posX, this.posY)) {
            entityManager = GameScreen.assetPool;
            x = this.posX;
            y = this.posY;
            // Integer division of size by 3 sets both vertical bounds: size 9 gives -11 and -8,
            // and sizes 0 to 2 give -8 and -5.
            int dx = Logger.randomInt(this.size / 3 + 4);
            int size = this.size;
            // Debris thrown upwards with a random speed scaled by the size.
            entityManager.spawn(x, y, dx, Logger.randomRange(-8 - size / 3, -5 - size / 3), (byte) 2);
            Logger.log("===> undergUpdate() = " + (int) this.state);
            GameScreen.inputHandler.getDamageFromSlot(this.posX, this.posY, this.state, 1);
        }
        x = this.posX;
        if ((x >= 0) && (x <= Constants.maxX)) {
            y = this.posY;
            // The cell survives only while x is within 0..maxX and y within 100..maxY; any other
            // position falls through to explode(4).
            if (y <= Constants.maxY && y >= 100) return;
        }
        explode(4);
    }

    public void applyLevelBonus() {
        if (UnitRegistry.getActive().level == 13) {
            UnitRegistry.getActive().minShift = -5;
            UnitRegistry.getActive().maxShift = 5;
            if (this.state == 36) {
                UnitRegistry.getActive().mode = 1;
                Unit unit = UnitRegistry.getActive();
                int idx = this.values.length;
                idx -= 1;
                // The last entry of values becomes the target, so values must be non-empty when
                // state is 36.
                unit.target = this.values[idx];
                this.finished = true;
            }
        }
        // This check runs separately from the level 13 block and re-reads the active unit.
        if (UnitRegistry.getActive().level == 14 && this.state == 36) {
            Unit unit = UnitRegistry.getActive();
            int idx = this.values.length;
            idx -= 1;
            unit.target = this.values[idx];
            UnitRegistry.getActive().locked = true;
            this.finished = true;
        }
    }

    public void checkHit() {
        boolean flag = GameScreen.enabled;
        if (this.posX > UnitRegistry.getActive().posX) {
            this.touchProcess = true;
        } else {
            this.touchSkipped = true;
        }
    }

    public void computeTurn() {
        boolean flag = GameScreen.enabled;
        short y = UnitRegistry.getActive().posX;
        int idx = 2;
        if (this.posX > y) {
            idx = 0;
        }
        // Direction is 0 when this cell is right of the active unit, and 2 otherwise, including
        // equal x.
        this.direction = idx;
    }

    public void shootBullet(byte param) {
        int fireRate = 3;
        // The pre-increment makes the effect spawn on every fourth call, since value must reach 4
        // before it resets to 0.
        if (++value > fireRate) {
            GameScreen.assetPool.spawnEffect(this.posX, this.posY, param);
            value = 0;
        }
    }
}
