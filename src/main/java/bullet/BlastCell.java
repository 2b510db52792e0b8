package bullet;

import java.util.Vector;
import app.ui.BlastListener;
import app.ui.SpriteSheet;
import gfx.Bitmap;

/**
 * Every Bitmap, sheet and data field here is static, so one assignment is seen by every BlastCell.
 * The instance fields below hold the state of each cell.
 */
public class BlastCell {
    static Bitmap defaultBullet;
    public static int modeY;
    public static int modeZ;
    public static Bitmap bulletSprite;
    public static Bitmap grenadeSprite;
    public static Bitmap chuoi2Sprite;
    static Bitmap boomerangBigSprite;
    public static BlastListener sheet;
    public static Bitmap bombSprite;
    public static Bitmap iconSprite;
    public static Bitmap frameSprite;
    static Bitmap effectSprite;
    public static Bitmap panelSprite;
    static Bitmap sparkSprite;
    static Bitmap smokeSprite;
    static Bitmap chuotBullSprite;
    static Bitmap flashSprite;
    static Bitmap boltBullet;
    static Bitmap trailSprite;
    static Bitmap glowSprite;
    static Bitmap bombBullet;
    static Bitmap cannonBullet;
    static Bitmap arrowBullet;
    public static Bitmap gunIconSprite;
    static Bitmap bigMissileSprite;
    static Bitmap debrisLayer;
    static Bitmap cannonSprite;
    static Bitmap chatLongSprite;
    public static Bitmap hitSprite;
    static Bitmap shadowSprite;
    public static byte[] mapData;
    public static byte[] levelData;
    public static int limit;
    /**
     * Fields with no initializer start at Java defaults: zero, false or null. A new cell therefore
     * has state 0, and xPoints, yPoints and pairList stay null until something assigns them.
     */
    byte flagByte;
    private int baseColor;
    int startX;
    int startY;
    int targetX;
    int targetY;
    int offsetX;
    int offsetY;
    int stepCount;
    boolean hidden;
    boolean reversed;
    int delayTicks;
    int holdTicks;
    int cooldown;
    public int damage;
    int centerX;
    int rowIndex;
    int centerY;
    public boolean animated;
    int cellSize;
    int column;
    int row;
    public byte state;
    int cellIndex;
    /**
     * xPoints and yPoints are separate arrays. Nothing here keeps their lengths equal, so code
     * that reads them in pairs has to check both.
     */
    public short[] xPoints;
    int cellCount;
    public short[] yPoints;
    int cellOffset;
    int colorIndex;
    /**
     * pairList is a raw Vector, so elements come back as Object and need a cast.
     */
    public Vector pairList;
    int index;
    int layer;
    int minIndex;
    int maxIndex;
    int spriteIndex;
    boolean descending;
    int velocityX;
    int velocityY;
    int accelX;
    int accelY;
    int width;
    int height;
    int subFrame;
    long lastTickTime;
    int baseX;
    int counter;
    int lastX;
    int lastY;
    int spare;
    int density = 8;
    int hitCount = 0;
    int missCount = 0;
    int tickCount = 0;
    int phase = 0;
    int radius = 0;
    int speedX = 0;
    int speedY = 0;
    boolean canFire = false;
    boolean armed = false;
    boolean blinking = false;
    boolean active = false;
    boolean exploded = false;
    boolean removed = false;
    Bitmap fallbackImage = null;
    SpriteSheet sequence = null;
    int waveIndex = 0;
    int waveCount = 0;
    boolean pending = false;
    boolean locked = false;
    boolean paused = false;
    boolean visible = false;
    boolean homing = false;
    boolean piercing = false;
    boolean bouncing = false;
    boolean spinning = false;
    boolean fading = false;
    /**
     * enabled is the only flag that starts true; every other boolean starts false.
     */
    boolean enabled = true;
    boolean collided = false;
    boolean grounded = false;
    boolean looping = false;
    boolean flipped = false;
    int spawnTimer = 0;
    int spawnDelay = 0;
    public int frame = 0;
    public Bitmap bulletSprite2 = null;
    int size = 10;
    int minSize = 8;
    int scaleX = 1;
    int scaleY = 1;
    boolean rotating = false;
    int angle = 0;
    int angleTarget = 0;
    int angleStep = 4;
    int turnCount = 0;
    int lifeTicks = 0;
    boolean expired = false;
    int burstCount = 0;
    boolean charged = false;
    int chargeTicks = 0;
    int damageBonus = 0;
    boolean critical = false;
    public boolean finished = false;
    private int bulletSpeed;

}
