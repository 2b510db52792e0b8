/*
 * Moves one projectile along a precomputed path of x and y points, one point per update call, and
 * draws it as a sprite or, for the locked-beam case, as two growing lines. The static initializer
 * loads the shared bullet images once, on first use of the class, and then drops the pack they
 * came from. A constructor calls init, which places the cell on the first path point and then lets
 * initBulletType choose its sprite, flags and frame size by type. Each update advances the path
 * index and emits trails and effects according to state. The cell is handed back to
 * GameScreen.bullets through removeCell when it explodes, leaves the ground bounds or ends its
 * beam. Cells share static state: GameScreen, EntityManager.getActive(), Stage.level and the beam
 * steps stepX and stepY.
 */
package bullet;

import java.util.Vector;
import app.anim.Bullet;
import app.anim.Cell;
import app.data.Constants;
import app.entity.EntityManager;
import app.entity.Target;
import app.entity.Unit;
import app.game.DisplayState;
import app.game.ResourcePaths;
import app.glyph.GlyphRenderer;
import app.menu.GameScreen;
import app.ui.BlastListener;
import app.ui.Handler;
import app.ui.Logger;
import app.ui.OrbPoint;
import app.ui.SpriteSheet;
import graphics.Bitmap;
import graphics.Canvas;
import render.ImageTransformer;
import texture.TextureLoader;

public class BlastCell {
    static Bitmap defaultBullet;
    public static int modeY;
    public static int modeZ;
    public static Bitmap bulletSprite;
    public static Bitmap grenadeSprite;
    public static Bitmap chuoi2Sprite;
    static Bitmap boomerangBigSprite;
    /**
     * The item pack exists only while the static initializer runs, which sets it to null at the
     * end, so any getImage or loadWithCallback through it after class setup would hit a null
     * reference.
     */
    public static BlastListener itemPack;
    public static Bitmap bombSprite;
    public static Bitmap iconSprite;
    public static Bitmap frameSprite;
    static Bitmap gaBull2Sprite;
    public static Bitmap panelSprite;
    static Bitmap smokeSprite;
    static Bitmap chuotBullSprite;
    static Bitmap flashSprite;
    static Bitmap danSprite;
    static Bitmap trailSprite;
    static Bitmap glowSprite;
    static Bitmap daodatSprite;
    static Bitmap daodat2Sprite;
    static Bitmap saobangSprite;
    public static Bitmap gunIconSprite;
    static Bitmap bigMissileSprite;
    static Bitmap laserSprite;
    static Bitmap cannonSprite;
    static Bitmap chatLongSprite;
    public static Bitmap hitSprite;
    static Bitmap shadowSprite;
    /** Per character 0..8: the bar value out of 100 the character screen shows, from the server's character list. */
    public static byte[] characterDefence = new byte[9];
    /** The 15x15 shot frame the login intro draws. */
    public static Bitmap frames = Bitmap.fromPath("item/blast.png");
    public static byte[] mapData;
    public static byte[] levelData;
    public static int limit;
    /**
     * Fields with no initializer start at Java defaults: zero, false or null. A new cell therefore
     * has state 0, and pathX, pathY and pairList stay null until something assigns them.
     */
    byte team;
    /**
     * Beam colour for draw when teamAlly is not 1. Only type 49 sets it, from pickColor, so for
     * every other type it stays 0.
     */
    private int baseColor;
    int startX;
    int startY;
    /**
     * The point the type 49 shot locks on. update sets it once lockTicks reaches 15, and draw
     * clamps the outgoing beam to it and starts the second beam from it.
     */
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
    public int posY;
    int rowIndex;
    /**
     * endX and endY are the coordinates passed to removeCell as the cell's last place. explode,
     * the off-screen branch and setStage(2) copy the current or hit position into them just before
     * removal.
     */
    int endX;
    public boolean animated;
    int endY;
    int column;
    int row;
    /**
     * The bullet type given to init; initBulletType and nearly every branch of update and
     * stepFrame choose their behaviour by this value.
     */
    public byte state;
    int cellIndex;
    /**
     * pathX and pathY are separate arrays. Nothing here keeps their lengths equal, so code
     * that reads them in pairs has to check both.
     */
    public short[] pathX;
    int cellCount;
    public short[] pathY;
    int cellOffset;
    int colorIndex;
    /**
     * Set only by the constructor that takes extra points. update reads it for type 48 without a
     * null check, so a type 48 cell must be built through that constructor.
     */
    public Vector pairList;
    int index;
    int layer;
    int minIndex;
    int maxIndex;
    /**
     * Frame used when the sheet is not animated: the heading for rotating cells (0 to 15 before
     * scaling), the flash frame, the row walk of step, or the blink toggle.
     */
    int spriteIndex;
    boolean descending;
    int velocityX;
    int velocityY;
    int accelX;
    int accelY;
    int width;
    int height;
    int subFrame;
    /**
     * Throttles growth of the second beam in draw. Because it is set to now plus 20 ms and the
     * test needs more than 20 ms past it, each growth step waits a little over 40 ms.
     */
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
    boolean exploded = false;
    boolean removed = false;
    Bitmap fallbackImage = null;
    /**
     * Sprite sheet for this cell. When non-null, drawSprite draws a frame of it and initBulletType
     * takes the frame size from its cell width and height. Some types share one sheet object from
     * GameScreen.bullets.animations.
     */
    SpriteSheet sequence = null;
    int waveIndex = 0;
    int waveCount = 0;
    boolean pending = false;
    boolean locked = false;
    boolean paused = false;
    boolean homing = false;
    boolean piercing = false;
    boolean bouncing = false;
    boolean spinning = false;
    boolean fading = false;
    boolean enabled = true;
    boolean collided = false;
    boolean grounded = false;
    boolean looping = false;
    boolean flipped = false;
    int spawnTimer = 0;
    int spawnDelay = 0;
    /**
     * Index into pathX and pathY of the current point. update reads that point first and then
     * advances the index by one per call, up to the last index.
     */
    public int frame = 0;
    /**
     * Image drawn when there is no sheet. For types 1 and 10 it is filled in by the handler passed
     * to transformAsync, so it stays null until that handler runs, and drawSprite falls back to
     * fallbackImage or the 2x2 rectangle meanwhile.
     */
    public Bitmap bulletSprite2 = null;
    /**
     * Scales several effects. With the default 10, explode and setStage dig a crater of radius
     * 10/3 = 3, the beam is 10 lines wide, and debris gets a vertical speed from
     * randomBetween(-11, -8).
     */
    int size = 10;
    int minSize = 8;
    int scaleX = 1;
    int scaleY = 1;
    boolean rotating = false;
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
    /**
     * Passed to ImageTransformer for types 1, 10 and 49. It stays zero unless the five-argument
     * constructor supplies it.
     */
    private int bulletId;
	public static Bitmap specialBulletSprite;
	public static Bitmap webSprite;
	public static Bitmap explosionSprite;
	public static Bitmap rocket2Sprite;
	static Bitmap thienthachSprite;
	static Bitmap missile13Sprite;
	static Bitmap khoangSprite; // file khoang.png
	static Bitmap trungvangSprite; // file trungvang.png
	static Bitmap trung2Sprite; // file trung2.png
	static Bitmap axitSprite; // file axit.png
	public static byte[] primaryBytes;
	public static byte[] secondaryBytes;
	static Bitmap pelletSprite;
	public static Bitmap mineSprite;
	public static Bitmap sparkSprite;
	public static Bitmap flashImage;
	static Bitmap wideSprite;
	static Bitmap orbSprite;
	static Bitmap largeBlastSprite;
	static Bitmap octopusSprite;
	static Bitmap tallSprite;
	static Bitmap ringSprite;
	static Bitmap shellSprite;
	static Bitmap waveSprite;
	static Bitmap seedSprite;
	int ownerIndex;
	public int posX;
	/**
	 * Frame size from initBulletType; drawSprite uses it for the filled rectangle when the cell
	 * has neither a sheet nor an image.
	 */
	int frameWidth;
	int frameHeight;
	int power;
	int tick = 0;
	/**
	 * Current frame of an animated sheet; stepFrame advances it and wraps it back to 0 when it
	 * reaches the sheet's frame count.
	 */
	int animFrame = 0;
	boolean loaded = false;
	boolean tinted = false;
	boolean altSkin = false;
	boolean explosive = false;
	boolean singleImage = false;
	/**
	 * Only type 15 clears this flag, and drawSprite then draws nothing for the cell.
	 */
	boolean visible = true;
	boolean overlay = false;
	boolean overlayAnimated = false;
    int life;
    int frameIndex = 0;
    int frameTimer = 0;
    int speed = 0;
    int direction = 0;
    boolean hit = false;
    int value = 0;
    boolean touchProcess = false;
    boolean touchSkipped = false;
    int updateCount = 0;
	// --- Animasyon/Hareket set ---
	int countM = 0;

	/**
	 * Position in pairList of the next point type 48 has to land on; the points are checked
	 * strictly in list order.
	 */
	int orbIndex;

	/**
	 * Grows by 4 for each pairList point passed, and is added to spriteIndex, so each point moves
	 * the resting frame four frames further along the sheet.
	 */
	int orbBonus;

	/**
	 * Counts updates since flash started; when it reaches 3 the flash ends and spriteIndex returns
	 * to orbBonus.
	 */
	int flashTicks;

	boolean lockDone;

	int prevAngle = 0;

	int flashBase;
	int flashExtra;
	int lastAngle;

	int triggerTicks = 0;

	/**
	 * Fuse of type 15. It counts only once waiting is false, that is after the last path point is
	 * reached, and at 26 the cell is removed.
	 */
	int fuseTicks;

	/**
	 * Set when the cell stands exactly on Target.posX and Target.posY during an update, which also
	 * leaves a blast Cell there.
	 */
	public boolean active;



	int indexU;

	/**
	 * Counts updates type 49 spends on its second-to-last path point; each 15th count resets it
	 * and sets lockDone.
	 */
	int lockTicks;

	int lockX;

	int lockY;

	boolean flashing = false;


	boolean checked;

	/**
	 * True until update reaches the last path point; type 15 starts its fuse only after this
	 * becomes false.
	 */
	boolean waiting = true;
	boolean extraEffect = false;
	boolean smokeTrail = false;


	boolean sparkTrail = false;
	boolean fireTrail = false;
	boolean turning = false;

	boolean firesPrimary = false;
	boolean firesSecondary = false;

	boolean faceMove = false;
	boolean faceFixed = false;


	boolean pulse = false;

	boolean ended = false;
	boolean burstDone = false;
	boolean spawnDone = false;
	boolean pathDone = false;

	int indexF;

	

	int indexE;

	int countP = 0;

	int countR = 0;
	int indexD;
	public int angle;



	static Bitmap handlerY;
    /**
     * Per-call growth of the beam, shared by every cell. Type 49 locks on only when both are
     * non-zero, and draw adds them to the outgoing beam and subtracts stepY for the second beam.
     */
    public static int stepX;
    public static int stepY;
    int hitX;
    int hitY;
    /**
     * 0 while flying, 1 while draw shows the beam, 2 once the beam has hit and the cell has been
     * removed.
     */
    int stage;
    /**
     * Offset of the outgoing beam's tip from the first path point; draw grows it by stepX and
     * stepY each call.
     */
    int beamX;
    int beamY;
    /**
     * Length of the second beam measured from the target point; it grows by stepX and minus stepY,
     * at most once per throttle interval.
     */
    int returnX;
    int returnY;
    int x;

	
	static {
		// One try covers every load, so the first exception skips all loads after it, leaving
		// those sprite fields null; the block goes on to the reset lines below.
		try {
			// The per-class bullet images (glyphCache[k] for character class k), which the bullet
			// manager and initBulletType cut and recolour.
			for (int i = 0; i < GlyphRenderer.glyphCache.length; i++) {
				// Loads one image per slot of glyphCache, so the array's length decides how many
				// numbered files are read.
				GlyphRenderer.glyphCache[i] = Bitmap.fromPath("item/bullet" + i + ".png");
			}
			// init
			BlastCell.itemPack = new BlastListener(DisplayState.load(ResourcePaths.rootPath + "item"));
			
			// For most entries the bitmap returned by loadWithCallback is stored and the handler
			// only logs. The handler receives the loaded TextureLoader.
			BlastCell.bombSprite = BlastCell.itemPack.loadWithCallback("bomb.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((TextureLoader) res, "bomb");
				}
			});
			
			BlastCell.specialBulletSprite = BlastCell.itemPack.loadWithCallback("specialbullet.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((TextureLoader) res, "specialbullet");
				}
			});
			
			// Here the return value is dropped, and the field is set only inside the handler from
			// the TextureLoader it receives. The same holds for the two other entries built this
			// way, so those fields stay null until their handlers run.
			BlastCell.itemPack.loadWithCallback("grenade.png", new Handler() {
				@Override
				public void handle(Object res) {
					grenadeSprite = new Bitmap((TextureLoader) res);
					Logger.log((TextureLoader) res, "grenade");
				}
			});
			
			BlastCell.webSprite = BlastCell.itemPack.getImage("web.png");
			
			BlastCell.itemPack.loadWithCallback("chuoi2.png", new Handler() {
				@Override
				public void handle(Object res) {
					chuoi2Sprite = new Bitmap((TextureLoader) res);
					Logger.log((TextureLoader) res, "chuoi2");
				}
			});
			
			BlastCell.gaBull2Sprite = BlastCell.itemPack.loadWithCallback("gaBull2.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((TextureLoader) res, "gaBull2");
				}
			});
			
			BlastCell.rocket2Sprite = BlastCell.itemPack.loadWithCallback("rocket2.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((TextureLoader) res, "rocket2");
				}
			});
			
			BlastCell.trungvangSprite = BlastCell.itemPack.loadWithCallback("trungvang.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((TextureLoader) res, "trungvang");
				}
			});
			
			BlastCell.trung2Sprite = BlastCell.itemPack.loadWithCallback("trung2.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((TextureLoader) res, "trung2");
				}
			});
			
			BlastCell.chuotBullSprite = BlastCell.itemPack.loadWithCallback("chuotBull.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((TextureLoader) res, "chuotBull");
				}
			});
			
			BlastCell.thienthachSprite = BlastCell.itemPack.loadWithCallback("thienthach.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((TextureLoader) res, "thienthach");
				}
			});
			
			BlastCell.danSprite = BlastCell.itemPack.loadWithCallback("dan.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((TextureLoader) res, "dan");
				}
			});
			
			BlastCell.missile13Sprite = BlastCell.itemPack.loadWithCallback("13Missile.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((TextureLoader) res, "13Missile");
				}
			});
			
			BlastCell.khoangSprite = BlastCell.itemPack.loadWithCallback("khoang.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((TextureLoader) res, "khoang");
				}
			});
			
			BlastCell.daodatSprite = BlastCell.itemPack.loadWithCallback("daodat.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((TextureLoader) res, "daodat");
				}
			});
			
			BlastCell.daodat2Sprite = BlastCell.itemPack.loadWithCallback("daodat2.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((TextureLoader) res, "daodat2");
				}
			});
			
			BlastCell.saobangSprite = BlastCell.itemPack.loadWithCallback("saobang.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((TextureLoader) res, "saobang");
				}
			});
			
			gunIconSprite = itemPack.loadWithCallback("gunIcon.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((TextureLoader) res, "gunIcon");
				}
			});
			
			BlastCell.bigMissileSprite = BlastCell.itemPack.loadWithCallback("bigMissile.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((TextureLoader) res, "bigMissile");
				}
			});
			
			BlastCell.laserSprite = BlastCell.itemPack.loadWithCallback("laser.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((TextureLoader) res, "laser");
				}
			});
			
			BlastCell.cannonSprite = BlastCell.itemPack.loadWithCallback("cannon.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((TextureLoader) res, "cannon");
				}
			});
			
			BlastCell.chatLongSprite = BlastCell.itemPack.loadWithCallback("chatlong.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((TextureLoader) res, "chatlong");
				}
			});
			
			// boomerangBigSprite is assigned only by this handler.
			BlastCell.itemPack.loadWithCallback("boomerang-big.png", new Handler() {
				@Override
				public void handle(Object res) {
					BlastCell.boomerangBigSprite = new Bitmap((TextureLoader) res);
					Logger.log((TextureLoader) res, "boomerang-big");
				}
			});
			// The sheets initBulletType cuts by type, each from its own entry of the pack.
			BlastCell.bulletSprite = BlastCell.itemPack.getImage("bullet.png");
			// initBulletType dereferences these sheets (.texture) with no null check, so a failed
			// load here fails the matching bullet type later.
			BlastCell.shellSprite = BlastCell.itemPack.getImage("shell.png");
			BlastCell.mineSprite = BlastCell.itemPack.getImage("mine.png");
			BlastCell.sparkSprite = BlastCell.itemPack.getImage("spark.png");
			BlastCell.wideSprite = BlastCell.itemPack.getImage("wide.png");
			BlastCell.orbSprite = BlastCell.itemPack.getImage("orb.png");
			BlastCell.largeBlastSprite = BlastCell.itemPack.getImage("largeBlast.png");
			BlastCell.octopusSprite = BlastCell.itemPack.getImage("octopus.png");
			BlastCell.tallSprite = BlastCell.itemPack.getImage("tall.png");
			BlastCell.ringSprite = BlastCell.itemPack.getImage("ring.png");
			BlastCell.flashImage = BlastCell.itemPack.getImage("flash.png");
			BlastCell.seedSprite = BlastCell.itemPack.getImage("seed.png");
			BlastCell.pelletSprite = BlastCell.itemPack.getImage("pellet.png");
			BlastCell.waveSprite = BlastCell.itemPack.getImage("wave.png");
			// These two are loaded by absolute path through Bitmap, not through itemPack, so clearing
			// itemPack does not affect them.
			BlastCell.explosionSprite = Bitmap.fromPath("/effect/no.png");
			BlastCell.axitSprite = Bitmap.fromPath("/item/axit.png");
			
			
		} catch (Exception e) {
			// The exception is only printed; class setup continues, and sprites not loaded by then
			// remain null.
			e.printStackTrace();
		}
		// Runs whether or not the loads above succeeded. Every read from itemPack has to come before
		// this line.
		BlastCell.itemPack = null;
		// These resets run even after a failed load.
		BlastCell.primaryBytes = null;
		BlastCell.secondaryBytes = null;
		BlastCell.limit = 200;
	}
	
	/**
	 * Builds a cell with bulletId 0, so ImageTransformer calls in initBulletType get 0.
	 */
	public BlastCell(byte type, short[] xs, short[] ys, byte team) {
		init(type, xs, ys, team);
	}
	
	/**
	 * Same as the four-argument constructor, but with the id used by ImageTransformer.
	 */
	public BlastCell(byte type, short[] xs, short[] ys, byte team, int bulletId) {
		// Assigned before init is called, so init sees the passed id rather than the default
		// zero.
		this.bulletId = bulletId;
		init(type, xs, ys, team);
	}
	
	/**
	 * pairList is built only after init returns, so initBulletType cannot read it. extraYs is read
	 * at every index of extraXs and must be at least that long.
	 */
	public BlastCell(byte type, short[] xs, short[] ys, byte team, short[] extraXs, short[] extraYs) {
		init(type, xs, ys, team);
		buildPairs(extraXs, extraYs);
	}
	
	// Walks the line from (x0, y0) toward (x1, y1) and returns the first blocked cell, or null.
	public static int[] traceLine(int x0, int y0, int x1, int y1) {
		// A Bresenham-style walk over integer points. Every point from the start up to the end is
		// tested with ground.isHit, that is longest + 1 points in all, before each step.
		int dx = x1 - x0;
		int dy = y1 - y0;
		int straightY = -1;
		int step = 0;
		int straightX;
		if (dx < 0) {
			straightX = -1;
		} else if (dx > 0) {
			straightX = 1;
		} else {
			straightX = 0;
		}
		// A diagonal step moves on both axes by the sign of dx and dy; a straight step moves on
		// the main axis only.
		int diagonalX = straightX;
		int diagonalY = dy < 0 ? -1 : dy > 0 ? 1 : 0;
		int longest = Math.abs(dx);
		int shortest = Math.abs(dy);
		// When |dy| is at least |dx|, y is the main axis. For equal lengths the error grows by
		// longest every step, so every step is diagonal. For dy < 0, straightY keeps its initial
		// -1.
		if (longest <= shortest) {
			longest = Math.abs(dy);
			shortest = Math.abs(dx);
			if (dy >= 0) {
				straightY = dy > 0 ? 1 : 0;
			}
			straightX = 0;
		} else {
			straightY = 0;
		}
		// Starting the error at half the long length spreads the side steps evenly. Example (0,0)
		// to (4,2): error 2, then points (0,0), (1,1), (2,1), (3,2), (4,2) are tested, diagonal
		// and straight steps alternating.
		int error = longest >> 1;
		
		// A zero-length line, such as (5,5) to (5,5), still tests its one point.
		for (; step <= longest; step++) {
			if (GameScreen.ground.isHit(x0, y0)) {
				return new int[] { x0, y0 };
			}
			
			error += shortest;
			if (error >= longest) {
				error -= longest;
				x0 += diagonalX;
				y0 += diagonalY;
			} else {
				x0 += straightX;
				y0 += straightY;
			}
		}
		// No tested point was solid.
		return null;
	}
	

	// Sets up the sprite and flags for the given bullet type, then takes the
	// frame size from the sprite sheet, the single image, or a 2x2 default.
	private void initBulletType(final int bulletType) {
		// Skinned cases act only for 0 and 1. For any other value they set no sprite, and the cell
		// falls back to its image or to the 2x2 rectangle.
		final byte skinLvl = GameScreen.bullets.teamAlly;
		
		Logger.log("======> initBulletType = " + bulletType);

		switch (bulletType) {
		case 0:
			if (skinLvl == 0) {
				// Skin 0 draws class 0's bullet image as a single picture; skin 1 switches to the
				// 14x14 shell sheet.
				this.fallbackImage = GlyphRenderer.glyphCache[0];
				this.tinted = true;
				this.singleImage = true;
				this.sequence = null;
			}
			if (skinLvl == 1) {
				this.altSkin = true;
				this.sequence = new SpriteSheet(BlastCell.shellSprite.texture, 14, 14);
				this.animated = true;
				this.fallbackImage = null;
			}
			break;
		case 1:
			// The transformed image arrives later through the handler. loaded is set at once here,
			// while case 10 sets it only when the image arrives.
			ImageTransformer.transformAsync(GlyphRenderer.glyphCache[1], this.bulletId,
					new Handler() {
						@Override
						public void handle(final Object o) {
							BlastCell.this.bulletSprite2 = new Bitmap((TextureLoader) o);
						}
					});
			this.loaded = true;
			this.rotating = true;
			break;
		case 2:
			if (skinLvl == 0) {
				// The sheet comes from the shared GameScreen.bullets.animations table, so setting
				// frameDelay here changes it for every cell that uses that entry. Each cell still
				// keeps its own animFrame.
				this.sequence = GameScreen.bullets.animations[2][0];
				this.sequence.frameDelay = 2;
				this.animated = true;
			}
			if (skinLvl == 1) {
				this.sequence = GameScreen.bullets.animations[2][1];
				this.sequence.frameDelay = 2;
				this.animated = true;
			}
			break;
		case 3:
			this.sequence = new SpriteSheet(BlastCell.bombSprite.texture, 24, 24);
			this.animated = true;
			this.explosive = true;
			break;
		case 4:
		case 16:
			this.sequence = new SpriteSheet(BlastCell.mineSprite.texture, 32, 32);
			this.rotating = true;
			this.animated = true;
			break;
		case 5:
		case 36:
			this.sequence = new SpriteSheet(BlastCell.mineSprite.texture, 32, 32);
			// Turns with its heading only while the active unit is disabled; these types are not
			// animated, so drawSprite uses spriteIndex.
			if (!EntityManager.getActive().enabled) {
				this.rotating = true;
			}
			break;
		case 6:
			this.sequence = new SpriteSheet(GlyphRenderer.glyphCache[5].texture, 20, 20);
			this.sequence.frameDelay = 4;
			this.animated = true;
			break;
		case 7:
		case 31:
			this.sequence = GameScreen.bullets.animations[7][0];
			// checkHit compares the first path point with the active unit's x, which works because
			// init sets posX before calling this method.
			checkHit();
			this.rotating = true;
			break;
		case 8:
		case 56:
			this.sequence = new SpriteSheet(BlastCell.sparkSprite.texture, 12, 12);
			checkHit();
			this.rotating = true;
			break;
		case 9:
			if (skinLvl == 0) {
				this.sequence = GameScreen.bullets.animations[9][0];
			}
			if (skinLvl == 1) {
				this.sequence = GameScreen.bullets.animations[9][1];
			}
			// Sets the starting direction from which side of the active unit the first path point
			// lies.
			computeTurn();
			this.animated = true;
			break;
		case 10:
			if (skinLvl == 0) {
				ImageTransformer.transformAsync(GlyphRenderer.glyphCache[4], this.bulletId,
						new Handler() {
							@Override
							public void handle(final Object obj) {
								BlastCell.this.bulletSprite2 = new Bitmap((TextureLoader) obj);
								BlastCell.this.loaded = true;
							}
						});
			}
			if (skinLvl == 1) {
				ImageTransformer.transformAsync(GlyphRenderer.glyphCache[4], this.bulletId,
						new Handler() {
							@Override
							public void handle(final Object obj) {
								BlastCell.this.bulletSprite2 = new Bitmap((TextureLoader) obj);
								BlastCell.this.loaded = true;
								BlastCell.this.altSkin = true;
							}
						});
			}
			break;
		case 11:
			if (skinLvl == 0) {
				this.sequence = new SpriteSheet(GlyphRenderer.glyphCache[5].texture, 20, 20);
				this.sequence.frameDelay = 4;
				this.explosive = true;
				this.animated = true;
			}
			if (skinLvl == 1) {
				// Zeroing bulletId here only affects later uses. Nothing after this point in
				// the method reads it.
				this.bulletId = 0;
				this.sequence = new SpriteSheet(BlastCell.danSprite.texture, 18, 18);
				this.rotating = true;
				this.animated = true;
			}
			break;
		case 12:
			this.sequence = new SpriteSheet(GlyphRenderer.glyphCache[5].texture, 20, 20);
			this.sequence.frameDelay = 4;
			this.explosive = true;
			this.animated = true;
			break;
		case 13:
		case 34:
		case 57:
			this.sparkTrail = true;
			break;
		case 14:
		case 40:
			this.bouncing = true;
			break;
		case 15:
			// Type 15 draws nothing; its effect comes from the fuse in update.
			this.hidden = true;
			this.visible = false;
			break;
		case 17:
		case 18:
			this.sequence = GameScreen.bullets.animations[17][0];
			if (skinLvl == 1) {
				this.altSkin = true;
			}
			this.animated = true;
			this.piercing = true;
			break;
		case 19:
			if (skinLvl == 0) {
				// Skin 0 shows the bullets' effect image; skin 1 adds a 25x25 sheet, which
				// drawSprite prefers over that image.
				this.bulletSprite2 = GameScreen.bullets.effectImage;
			}
			if (skinLvl == 1) {
				this.sequence = new SpriteSheet(BlastCell.gaBull2Sprite.texture, 25, 25);
				this.bulletSprite2 = BlastCell.gaBull2Sprite;
				this.overlayAnimated = true;
				this.tinted = true;
			}
			this.overlay = true;
			this.loaded = true;
			break;
		case 20:
			if (skinLvl == 0) {
				this.sequence = new SpriteSheet(BlastCell.trung2Sprite.texture, 12, 11);
			}
			if (skinLvl == 1) {
				this.sequence = new SpriteSheet(BlastCell.trungvangSprite.texture, 20, 20);
			}
			this.animated = true;
			break;
		case 21:
			if (skinLvl == 0) {
				this.sequence = GameScreen.bullets.animations[21][0];
				this.animated = true;
			}
			if (skinLvl == 1) {
				this.sequence = GameScreen.bullets.animations[21][1];
				this.animated = true;
				this.altSkin = true;
			}
			break;
		case 22:
			this.sequence = new SpriteSheet(BlastCell.wideSprite.texture, 25, 13);
			this.animated = true;
			this.piercing = true;
			break;
		case 23:
			this.sequence = new SpriteSheet(BlastCell.octopusSprite.texture, 15, 15);
			this.animated = true;
			this.loaded = true;
			break;
		case 24:
			this.sequence = new SpriteSheet(BlastCell.bigMissileSprite.texture, 27, 28);
			this.animated = true;
			break;
		case 25:
			this.sequence = new SpriteSheet(BlastCell.rocket2Sprite.texture, 16, 16);
			this.animated = true;
			break;
		case 26:
		case 27:
		case 33:
			// Each cell wraps the flash texture in its own Bitmap.
			this.bulletSprite2 = new Bitmap(BlastCell.flashImage.texture);
			this.loaded = true;
			this.rotating = true;
			break;
		case 28:
			this.sequence = new SpriteSheet(BlastCell.orbSprite.texture, 23, 23);
			this.animated = false;
			break;
		case 29:
			this.bulletSprite2 = new Bitmap(BlastCell.flashImage.texture);
			this.loaded = true;
			break;
		case 30:
			this.sequence = new SpriteSheet(BlastCell.largeBlastSprite.texture, 32, 32);
			this.animated = true;
			break;
		case 32:
		case 41:
			this.fallbackImage = BlastCell.bulletSprite;
			this.rotating = true;
			this.singleImage = true;
			break;
		case 37:
			this.sequence = new SpriteSheet(BlastCell.tallSprite.texture, 18, 39);
			this.animated = true;
			break;
		case 43:
			this.fallbackImage = Unit.shotImage;
			break;
		case 44:
			this.sequence = new SpriteSheet(BlastCell.ringSprite.texture, 19, 19);
			this.loaded = true;
			break;
		case 47:
			this.sequence = new SpriteSheet(BlastCell.seedSprite.texture, 15, 15);
			this.loaded = true;
			break;
		case 48:
			this.sequence = new SpriteSheet(BlastCell.pelletSprite.texture, 14, 14);
			break;
		case 49: {
			// The glyph is both the drawn image and the source of the beam colour.
			final Bitmap image = this.fallbackImage = GlyphRenderer.glyphCache[9];
			if (GameScreen.graphicsLevel == 0) {
				this.tinted = true;
			}
			// transform runs synchronously here, and pickColor averages the opaque pixels of its
			// result into baseColor for draw.
			this.baseColor = pickColor(ImageTransformer.transform(image, this.bulletId));
			break;
		}
		case 51:
		case 53:
			this.tinted = true;
			break;
		case 52:
			this.sequence = new SpriteSheet(BlastCell.daodat2Sprite.texture, 24, 24);
			this.animated = true;
			break;
		case 54:
			this.sequence = new SpriteSheet(BlastCell.octopusSprite.texture, 15, 15);
			this.animated = true;
			this.loaded = true;
			break;
		case 55:
			this.sequence = new SpriteSheet(BlastCell.waveSprite.texture, 20, 20);
			this.animated = true;
			this.fallbackImage = null;
			break;
		default:
			break;
		}

		// Frame size: a sheet gives its cell size, for example 24x24 for type 3. Otherwise the
		// image gives its texture size, and with neither the frame is 2x2.
		final SpriteSheet sheet = this.sequence;
		int height;
		if (sheet != null) {
			this.frameWidth = sheet.cellWidth;
			height = sheet.cellHeight;
		} else {
			final Bitmap image = this.fallbackImage;
			if (image != null) {
				this.frameWidth = image.texture.getWidth();
				height = this.fallbackImage.texture.getHeight();
			} else {
				height = 2;
				this.frameWidth = 2;
			}
		}
		this.frameHeight = height;
	}


    /**
     * Types 17 and 19 count triggerTicks in update and act once on Stage.triggerFrame.
     */
    public static boolean isMissileType(int type) {
        return (type == 17) || (type == 19);
    }

    /**
     * True for types 4, 14, 16, 23 and 28.
     */
    public static boolean isLaserType(int type) {
        if ((type == 4) || (type == 14) || (type == 16)) return true;
        return type == 23 || type == 28;
    }

    public static short minValue(short[] input) {
        // input must hold at least one element, since element 0 is read unconditionally. Example
        // {5, 2, 7} gives 2.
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
        // Example: kind 3 gives type 9, kind 15 gives 37. Kinds 11 to 13, and any other unlisted
        // kind, give 0.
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
            default:
                return 0;
        }
    }

    /**
     * Type 25 calls this each update. It digs while in solid ground and explodes once it leaves
     * the allowed box.
     */
    public void burrow() {
        this.updateCount++;
        app.anim.EntityManager entityManager;
        int x;
        int y;

        // Inside ground each tick throws one debris particle and cuts a hole of radius 1 with the
        // cell's type.
        if (GameScreen.ground.isHit(this.posX, this.posY)) {
            entityManager = GameScreen.particles;
            x = this.posX;
            y = this.posY;
            // Horizontal debris speed bound: with size 10 this is random(7).
            int dx = Logger.random(this.size / 3 + 4);
            int size = this.size;
            // Debris thrown upwards with a random speed scaled by the size.
            entityManager.spawn(x, y, dx, Logger.randomBetween(-8 - size / 3, -5 - size / 3), (byte) 2);
            Logger.log("===> undergUpdate() = " + this.state);
            GameScreen.ground.hitAt(this.posX, this.posY, this.state, 1);
        }
        x = this.posX;
        if ((x >= 0) && (x <= GameScreen.ground.width)) {
            y = this.posY;
            // The cell survives only with x in 0..ground width and y in 100..ground height. Any
            // other spot, such as y = 90, leads to explode(4).
            if (y <= GameScreen.ground.height && y >= 100) return;
        }
        explode(4);
    }

    /**
     * Acts only when the active unit is on level 13 or 14. For type 36 it points the unit at the
     * last path x and marks the cell finished, so pathX must not be empty.
     */
    public void applyLevelBonus() {
        // On level 13 the shift range is set to -5..5 for any cell type.
        if (EntityManager.getActive().level == 13) {
            EntityManager.getActive().minShift = -5;
            EntityManager.getActive().maxShift = 5;
            if (this.state == 36) {
                EntityManager.getActive().mode = 1;
                Unit unit = EntityManager.getActive();
                int idx = this.pathX.length;
                idx -= 1;
                unit.target = this.pathX[idx];
                this.finished = true;
            }
        }
        // Level 14 also locks the unit, which level 13 does not; level 13 instead sets mode 1.
        if (EntityManager.getActive().level == 14 && this.state == 36) {
            Unit unit = EntityManager.getActive();
            int idx = this.pathX.length;
            idx -= 1;
            unit.target = this.pathX[idx];
            EntityManager.getActive().locked = true;
            this.finished = true;
        }
    }

    /**
     * Only sets one of the two flags and never clears them, so after several calls both can be
     * true.
     */
    public void checkHit() {
        if (this.posX > EntityManager.getActive().x) {
            this.touchProcess = true;
        } else {
            this.touchSkipped = true;
        }
    }

    /**
     * Direction 0 when the cell is right of the active unit, 2 when it is left or at the same x.
     */
    public void computeTurn() {
        int unitX = EntityManager.getActive().x;
        int idx = 2;
        if (this.posX > unitX) {
            idx = 0;
        }
        this.direction = idx;
    }

    /**
     * Emits on every fourth call: value goes 1, 2, 3, then 4 > 3 emits and resets. The counter is
     * per cell, so a cell firing both primary and secondary shots feeds both through one counter.
     */
    public void shootBullet(byte type) {
        int fireRate = 3;
        if (++value > fireRate) {
            GameScreen.particles.spawnEffect(this.posX, this.posY, type);
            value = 0;
        }
    }


	/**
	 * One tick of the cell. It moves to the current path point and then runs the type-specific
	 * checks in a fixed order. Finally it either removes the cell off-screen or advances the path
	 * index. Several branches return early and skip the rest, including the advance.
	 */
	public void update()
	{
		// The previous point feeds the heading, the midpoint gap fill, the orb heading and the
		// facing checks below.
		int prevX = posX;
		int prevY = posY;
		// frame must already be a valid index for both arrays. The advance at the end of this
		// method never moves it past the last index.
		int newX = pathX[frame];
		posX = newX;
		// posY receives the Y coordinate from pathY.
		int newY = posY = pathY[frame];

		// Type 49 with both beam steps non-zero parks on the second-to-last point: it returns
		// early every tick, so frame never advances. With either step zero, it explodes on the
		// last point instead.
		if(this.state == 49){
			if(stepX != 0 && stepY != 0){
				if(this.frame == pathX.length - 2){
					lockX = newX;
					lockY = newY;
					// Parked outside the ground's x range, it explodes rather than locking.
					if(newX < 0 || newX > GameScreen.ground.width){
						explode(7);
					}
		
					// After 15 parked ticks the lock point is taken and stage 1 starts the beam.
					// Later parked ticks keep counting, but stage is no longer 0.
					if(++lockTicks == 15){
						lockTicks = 0;
						lockDone = true;
						// Locked on the point: the beam runs from the start to it, then down to the end.
						if(this.stage == 0){
							this.targetX = lockX;
							this.targetY = lockY;
							setStage(1);
						}
					}
					return;
				}
			}else{
				if(this.frame == pathX.length - 1){
					explode(8);
					return;
				}
			}
		}

		// One spark per tick near the point, except at graphics level 2.
		if(GameScreen.graphicsLevel != 2 && this.sparkTrail){
			GameScreen.particles.spawnEffect(newX + Logger.randomBetween(-3, 3), newY + Logger.randomBetween(-3, 3), (byte)19);
		}

		// Forcing frame to at least 1 keeps frame - 1 a valid index for the follow point below.
		if(this.state == 36){
			if(this.frame < 1){
				this.frame = 1;
			}

			// A following unit is given the previous path point, one step behind the cell.
			if(EntityManager.getActive().following){
				EntityManager.getActive().followX = pathX[frame - 1];
				EntityManager.getActive().followY = pathY[frame - 1];
			}
		}
		// frame is public, so this catches an index past the end. It is pulled back to the last
		// point, trails stop, and the cell explodes, except type 28, which stays and starts facing
		// its moves.
		if(this.frame > pathX.length - 1){
			this.frame = pathX.length - 1;
			if(this.state == 27){
				new Cell(newX, newY, (byte)0);
			}

			clearAction();
			posX = pathX[this.frame];
			posY = pathY[this.frame];
			if(this.state != 28){
				explode(9);
			}

			if(this.state == 28){
				pathDone = true;
				faceMove = true;
			}
		}

		if(this.firesPrimary){
			shootBullet((byte)0);
		}

		if(this.firesSecondary){
			shootBullet((byte)1);
		}

		if(this.fireTrail){
			int jitterX = Logger.randomBetween(-7, 7);
			int jitterY = Logger.randomBetween(-7, 7);
			GameScreen.particles.spawnEffect(posX + jitterX, posY + jitterY, (byte)21);
		}

		// An exact match with the static Target point is needed.
		if(posX == Target.posX && posY == Target.posY){
			new Cell(posX, posY, (byte)0);
			this.active = true;
		}

		// Type 48 flashes when it lands exactly on the next point in pairList. orb.position and
		// orb.direction hold the x and y given to buildPairs.
		if(this.state == 48 && orbIndex < this.pairList.size()){
			OrbPoint orb = (OrbPoint)this.pairList.elementAt(this.orbIndex);
			int orbX = orb.position;
			int orbY = orb.direction;
			// The flash offset is 3 for heading values 0 and 1, and 1 for others.
			int heading = Bullet.direction(prevX, prevY, this.posX, this.posY);
			int stepCount = heading != 0 && heading != 1 ? 1 : 3;
			// Example: orbBonus 0, offset 3. orbBonus becomes 4 and the flash block below sets
			// spriteIndex 0 + 3 + 4 = 7. On the third update the counter hits 3 and spriteIndex
			// drops to 4.
			if(this.posX == orbX && this.posY == orbY){
				flash(0, stepCount);
				this.orbIndex++;
				this.orbBonus += 4;
			}
		}

		if(this.flashing){
			this.spriteIndex = this.flashBase + this.flashExtra + this.orbBonus;
			if(++this.flashTicks == 3){
				this.flashTicks = 0;
				this.flashing = false;
				this.spriteIndex = this.orbBonus;
			}
		}

		if(this.sparkTrail){
			// moved far in one step: fill the gap at the midpoint
			if(Math.abs(posX - prevX) >= 10 || Math.abs(posY - prevY) >= 10){
				int midX = (posX + prevX) / 2;
				int midY = (posY + prevY) / 2;
				GameScreen.particles.spawnEffect(midX + Logger.randomBetween(-3, 3), midY + Logger.randomBetween(-3, 3), (byte)19);
			}
		}

		// Smoke once every ten frames of DisplayState.frameCount.
		if(this.smokeTrail && DisplayState.frameCount % 10 == 0){
			GameScreen.particles.spawn(this.posX, posY, Logger.random(4 + this.size / 3), Logger.randomBetween(-8 - this.size / 3, -5 - this.size / 3), (byte)8);
		}

		if(this.fireTrail){
			int jitterX = Logger.randomBetween(-7, 7);
			int jitterY = Logger.randomBetween(-7, 7);
			// As with sparks, a jump of 10 or more on either axis gets a particle at the midpoint.
			// Example: (0,0) to (12,4) gives (6,2) plus jitter.
			if(Math.abs(posX - prevX) >= 10 || Math.abs(posY - prevY) >= 10){
				int midX = (posX + prevX) / 2;
				int midY = (posY + prevY) / 2;
				GameScreen.particles.spawnEffect(midX + jitterX, midY + jitterY, (byte)21);
			}
		}

		// triggerTicks counts each update. The action happens only on the tick equal to
		// Stage.triggerFrame, and only when Stage.level is above 1.
		if(isMissileType(this.state)){
			int ticks = this.triggerTicks + 1;
			this.triggerTicks = ticks;
			// Type 17 adds three to activeBullets and returns, skipping the rest of this update,
			// the frame advance included.
			if(Stage.level > 1 && ticks == Stage.triggerFrame && this.state == 17){
				burstDone = true;
				GameScreen.bullets.activeBullets += 3;
				return;
			}else if(Stage.level > 1 && ticks == Stage.triggerFrame && this.state == 19){
				spawnDone = true;
				GameScreen.bullets.setTouchX(posX, posY);
			}
		}

		// Type 14 cycles row 0 of its sheet and type 40 row 1.
		if(this.bouncing){
			if(this.state == 14){
				step(0);
			}

			if(this.state == 40){
				step(1);
			}
		}

		// Underground movement with digging and its own bounds check.
		if(this.state == 25){
			burrow();
		}

		// Each tick inside ground throws debris, leaves a blast Cell and cuts a hole of radius 3,
		// while the cell flies on.
		if(this.state == 52 && GameScreen.ground.isHit(posX, posY)){
			GameScreen.particles.spawn(posX, posY, Logger.random(4 + this.size / 3), Logger.randomBetween(-8 - this.size / 3, -5 - this.size / 3), (byte)2);
			new Cell(posX, posY, (byte)0);
			Logger.log("===> fixedUpdate() = " + this.state);
			GameScreen.ground.hitAt(posX, posY, this.state, 3);
		}

		if(this.state == 28){
			blink();
		}

		if(this.state == 30){
			updateFrame();
		}

		if(this.extraEffect){
			puffSparks();
		}

		if(this.rotating){
			this.prevAngle = this.lastAngle;
			this.lastAngle = Logger.angle(posX - prevX, posY - prevY);
			// Heading to a 16-step index: angle times 2 over 45, integer division. Example: 90
			// gives 4, 180 gives 8.
			this.spriteIndex = (this.lastAngle << 1) / 45;
			// Type 44 folds indices above 7 back: 9 becomes 6, 15 becomes 0.
			if(this.state == 44 && this.spriteIndex > 7){
				this.spriteIndex = 15 - this.spriteIndex;
			}
		}

		if(this.turning){
			computeTurn();
		}

		// Type 37 with a vertical move takes direction 0 or 3 and leaves a particle 15 above or
		// below every second frame. updateFacing then overrides the direction only when x changed,
		// so vertical moves keep it.
		if(this.faceMove){
			if(this.state == 37){
				this.angle = Logger.angle(posX - prevX, posY - prevY);
				if(this.angle == -90 || this.angle == 270){
					this.direction = 0;
					if(DisplayState.frameCount % 2 == 0){
						GameScreen.particles.spawnEffect(posX, posY + 15, (byte)15);
					}
				}

				if(this.angle == 90){
					this.direction = 3;
					if(DisplayState.frameCount % 2 == 0){
						GameScreen.particles.spawnEffect(posX, posY - 15, (byte)15);
					}
				}
			}

			updateFacing(false);
		}else if(this.faceFixed){
			updateFacing(true);
		}

		// Type 4 turns debug drawing on at graphics level 0. Any cell leaving the bounds turns it
		// off again.
		if(this.state == 4){
			if(GameScreen.graphicsLevel == 0){
				GameScreen.debugEnabled = true;
			}
		}

		if(this.state == 23 || this.state == 54){
			GameScreen.particles.spawnEffect(posX - Logger.random(5), posY - Logger.random(5), (byte)11);
			GameScreen.particles.spawnEffect(posX + Logger.random(5), posY + Logger.random(5), (byte)11);
			GameScreen.particles.spawnEffect(posX + Logger.random(5), posY - Logger.random(5), (byte)11);
		}

		// Type 15 at the end of its path: fuse ticks 5 and 8 each explode(10) this same update,
		// and at 26 it is removed with the hit flag set.
		if(this.state == 15){
			if(!this.waiting){
				int fuse = this.fuseTicks + 1;
				this.fuseTicks = fuse;
				if(fuse == 26){
					GameScreen.bullets.removeCell(this, true, posX, posY, this.endX, this.endY, this.team);
					return;
				}

				// Ticks 5 and 8 each cause one explode(10) call through pulse.
				if(this.fuseTicks == 5 || this.fuseTicks == 8){
					this.pulse = true;
				}
			}

			// explode(10) digs a crater but does not set exploded, so the cell stays and can pulse
			// again.
			if(this.pulse){
				this.pulse = false;
				explode(10);
			}
		}

		// The check runs until it succeeds once per cell. Type 0 passes 1, any other type 0.
		if(Constants.checkEnabled && !this.checked){
			int posToCheck = 0;
			if(this.state == 0){
				posToCheck = 1;
			}
			if(Constants.check(posX, posY, (byte)posToCheck)){
				this.checked = true;
			}
		}

		// Off-screen margin is 100, or 500 for state 19; past it, endX and endY take the
		// last position before removeCell.
		int newWidth = 100;
		if(this.state == 19){
			newWidth = 500;
		}
		// There is no bound on negative y, so a cell can rise any distance and still count as on
		// screen.
		if(posX < -newWidth || posX > GameScreen.ground.width + newWidth || posY > GameScreen.ground.height + 100){
			if(GameScreen.debugEnabled){
				GameScreen.debugEnabled = false;
			}

			this.endX = posX;
			this.endY = posY;
			clearAction();
			GameScreen.bullets.removeCell(this, false, posX, posY, this.endX, this.endY, this.team);
		}else{
			// The frame advances only up to the last index, so pathX[frame] at the top stays in
			// range on the next call; once on the last frame, every state except 15 calls
			// explode(11) on each tick.
			if(this.frame < this.pathX.length - 1){
				this.frame++;
			}else{
				// Type 26 at its end sets activeBullets to 4 and ended when Stage.level is not 1,
				// or to 1 on level 1.
				if(this.state == 26){
					if(Stage.level != 1){
						this.ended = true;
						GameScreen.bullets.activeBullets = 4;
					}else{
						GameScreen.bullets.activeBullets = 1;
					}
				}

				if(this.state != 15){
					explode(11);
				}
				// Type 15 waits at the end of its path; its fuse counts from here.
				this.waiting = false;
			}
		}
	}

    /**
     * Outside stage 1 this draws the sprite. In stage 1 it grows and draws the two-part beam, and
     * growth happens per draw call.
     */
    public void draw(Canvas canvas) {
        // Outside the beam stage the cell draws its sprite where it stands on the path.
        if (this.stage != 1) {
            drawSprite(canvas);
            return;
        }
        // teamAlly 1 uses a fixed colour; otherwise the colour from pickColor.
        int color = GameScreen.bullets.teamAlly == 1 ? 718162 : this.baseColor;
        if (!this.descending) {
            // The outgoing tip moves by stepX and stepY on every draw, and the camera follows it.
            int offsetX = this.beamX += stepX;
            int offsetY = this.beamY += stepY;
            GameScreen.camera.moveTo(this.pathX[0] + offsetX, this.pathY[0] + offsetY);
            short startY = this.pathY[0];
            int tipY = this.beamY + startY;
            int targetY = this.targetY;
            // Once the outgoing beam passes the target, clamp it there and start the second beam
            if (tipY < targetY) {
                this.beamY = targetY - startY;
                this.beamX = this.targetX - this.pathX[0];
                this.descending = true;
            }
        } else {
            // The second beam starts at the target and goes the opposite way in y, since returnY
            // is subtracted.
            GameScreen.camera.moveTo(this.targetX + this.returnX, this.targetY - this.returnY);
            int tipY = this.targetY - this.returnY;
            short[] pathY = this.pathY;
            // Once the second tip reaches the last path point's y, that point becomes the hit and
            // stage 2 removes the cell. The lines below are still drawn for this call.
            if (tipY >= pathY[pathY.length - 1]) {
                short[] pathX = this.pathX;
                hitX = pathX[pathX.length - 1];
                this.hitY = pathY[pathY.length - 1];
                setStage(2);
            }
            if (System.currentTimeMillis() - this.lastTickTime > 20L) {
                this.returnX += stepX;
                this.returnY += stepY;
                this.lastTickTime = System.currentTimeMillis() + 20L;
            }
        }

        if (GameScreen.graphicsLevel != 2) {
            // Wide beams: a white core band in the middle, the base color at the edges
            for (int i = 0; i < this.size; ++i) {
                // Example size 10: lines at offsets 0 to 9 from startX - 5. Those with i from 4 to
                // 6 (above 3 and below 7) are white, and the rest take the beam colour.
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

        // At graphics level 2 each beam is a single line of the beam colour.
        canvas.setColor(color);
        short startX = this.pathX[0];
        short startY = this.pathY[0];
        canvas.drawLine(startX, startY, startX + this.beamX, startY + this.beamY, true);
        canvas.setColor(color);
        canvas.drawLine(this.targetX, this.targetY, this.targetX + this.returnX, this.targetY - this.returnY, true);
    }

    /**
     * Called only from setStage(2), with the hit point taken from the last path point.
     */
    public void spawnHitEffect() {
        GameScreen.particles.spawnEffect(hitX, this.hitY, (byte) 1);
    }

    public void stepFrame(boolean reverse) {
        int next;
        // Forward: some types take their frame from matchTicks, others count up, and type 55
        // counts only on even frameCount values.
        if (!reverse) {
            byte state = this.state;
            if (state == 3 || state == 4 || state == 20) {
                // For these states the frame follows matchTicks, alternating 0 and 1 every two units.
                this.animFrame = GameScreen.matchTicks / 2 % 2;
            } else if (state != 55 || DisplayState.frameCount % 2 == 0) {
                this.animFrame = this.animFrame + 1;
            }
            // The wrap needs an exact match with frameCount, so a frame set beyond it is never
            // brought back here.
            if (this.animFrame != this.sequence.frameCount) {
                return;
            }
            next = 0;
        } else {
            // Reverse: counts down, and a negative frame wraps to the last. Example with 4 frames:
            // 0, then -1, then 3 on the next call. Type 4 follows matchTicks.
            next = this.animFrame;
            if (next < 0) {
                next = this.sequence.frameCount - 1;
            } else if (this.state == 4) {
                next = GameScreen.matchTicks / 2 % 2;
            } else {
                next--;
            }
        }
        this.animFrame = next;
    }

    /** Points the cell at its path and team and sets up its sprite for the type. */
    void init(byte type, short[] xs, short[] ys, byte team) {
        // Every type check in this class reads state, so it is set first.
        this.state = type;
        this.pathX = xs;
        this.pathY = ys;
        this.team = team;
        // posX and posY must be set before initBulletType, because checkHit and computeTurn
        // compare them with the active unit. xs and ys must be non-empty. frame stays 0, so the
        // first update re-reads point 0.
        this.posX = xs[0];
        this.posY = ys[0];
        // Set after initBulletType, this decides faceMove by type alone, whatever initBulletType
        // did.
        initBulletType(type);
        // Type 37 turns to the way it moves (see faceMove in update).
        this.faceMove = type == 37;
    }

    /** Fills pairList with the extra points; type 48 flashes as it passes each one. */
    void buildPairs(short[] xs, short[] ys) {
        // Each call replaces the list and restarts nothing else: orbIndex keeps its value.
        this.pairList = new Vector();
        // Example: xs {10, 20} and ys {5, 6} give points (10,5) and (20,6), which type 48 must
        // reach in that order.
        for (int i = 0; i < xs.length; i++) {
            this.pairList.addElement(new OrbPoint(xs[i], ys[i]));
        }
    }

    /** The colour of a glyph's pixels (ARGB, 0xFFFFFF transparent): the mean of the opaque ones. */
    int pickColor(int[] raw) {
        long r = 0, g = 0, b = 0;
        int n = 0;
        for (int i = 0; i < raw.length; i++) {
            int c = raw[i];
            // Skips pixels whose alpha byte is zero, which covers 0xFFFFFF.
            if (c == 0xFFFFFF || (c >>> 24) == 0) continue;
            r += (c >> 16) & 0xFF;
            g += (c >> 8) & 0xFF;
            b += c & 0xFF;
            n++;
        }
        // With no opaque pixel the result is 0xFFFFFF.
        if (n == 0) return 0xFFFFFF;
        // The sums are longs so that large images cannot overflow. Example: 0xFFFF0000 and
        // 0xFF0000FF average to red 127, green 0, blue 127, giving 0x7F007F with no alpha byte.
        return (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
    }

    /**
     * The cell blows up where it stands: a blast cell and a crater there. reason tells which check
     * ended it (4 underground out of bounds, 7 and 8 a locked shot, 9 and 11 the end of the path);
     * 10 is a pulse of type 15, which goes on after it. Otherwise the cell's place goes to the
     * manager as a hit.
     */
    void explode(int reason) {
        // a cell blows up for good only once
        if (this.exploded) {
            return;
        }
        Logger.log("===> explode(" + reason + ") state = " + this.state);
        // The blast and the crater (radius size / 3, 3 at the default size) come before the reason
        // check, so a type 15 pulse makes both too.
        new Cell(this.posX, this.posY, (byte) 0);
        GameScreen.ground.hitAt(this.posX, this.posY, this.state, this.size / 3);
        if (reason == 10) {
            return;
        }
        // Set before removeCell, so any later explode call on this cell returns at the top.
        this.exploded = true;
        this.endX = this.posX;
        this.endY = this.posY;
        clearAction();
        GameScreen.bullets.removeCell(this, true, this.posX, this.posY, this.endX, this.endY, this.team);
    }

    /** Stops what the cell gives off on its way: trails, sparks and side shots. */
    void clearAction() {
        // explode and the off-screen branch of update call this before removeCell, so no trail
        // particles come from a removed cell; setStage(2) does not call it.
        this.sparkTrail = false;
        this.fireTrail = false;
        this.smokeTrail = false;
        this.firesPrimary = false;
        this.firesSecondary = false;
        this.extraEffect = false;
    }

    /** Flashes the sprite at frame base + extra (plus the orb offset) for three ticks. */
    void flash(int base, int extra) {
        // spriteIndex is set from these in update's flash block, not here.
        this.flashBase = base;
        this.flashExtra = extra;
        this.flashTicks = 0;
        this.flashing = true;
    }

    /** Walks the sprite through the four frames of the given row, one frame every two ticks. */
    void step(int row) {
        // Example: frameCount 10, row 1 gives 4 + (10 / 2) % 4 = 5.
        this.spriteIndex = row * 4 + DisplayState.frameCount / 2 % 4;
    }

    /** Type 28 blinks between its two frames while it flies, faster once its path is done. */
    void blink() {
        this.countM++;
        // Toggles every 6 calls while flying and every 2 calls once pathDone is set. Example:
        // countM 12 gives 0 either way, countM 14 gives 0 flying and 1 done.
        this.spriteIndex = this.countM / (this.pathDone ? 2 : 6) % 2;
    }

    /** Type 30 runs through its blast sheet as it flies. */
    void updateFrame() {
        // Type 30 is also animated, so its frame advances both here and in drawSprite.
        if (this.sequence != null) {
            stepFrame(false);
        }
    }

    /** A puff of sparks around the cell. */
    void puffSparks() {
        // Called each update while extraEffect is set; clearAction stops it.
        GameScreen.particles.spawnEffect(this.posX, this.posY, (byte) 13);
    }

    /**
     * Faces the cell: fixed keeps it turned toward the active unit; otherwise it faces the way it
     * last moved across (0 right, 2 left), and a move straight up or down keeps the facing.
     */
    void updateFacing(boolean fixed) {
        if (fixed) {
            computeTurn();
            return;
        }
        // At frame 0 the previous x is the cell's own start, so the facing does not change.
        int prevX = this.frame > 0 ? this.pathX[this.frame - 1] : this.pathX[0];
        if (this.posX > prevX) {
            this.direction = 0;
        } else if (this.posX < prevX) {
            this.direction = 2;
        }
    }

    /** Stage 1 draws the beam; stage 2 ends it with a hit at the last path point. */
    void setStage(int stage) {
        this.stage = stage;
        // Stage 2 is reached from draw once the second beam gets to the last path point's y. It
        // leaves a blast and a crater of radius size / 3 there and removes the cell.
        if (stage == 2) {
            spawnHitEffect();
            new Cell(hitX, this.hitY, (byte) 0);
            GameScreen.ground.hitAt(hitX, this.hitY, this.state, this.size / 3);
            this.endX = hitX;
            this.endY = this.hitY;
            GameScreen.bullets.removeCell(this, true, hitX, this.hitY, this.endX, this.endY, this.team);
        }
    }

    /** The cell's sheet frame, else its image, at its place; hidden cells draw nothing. */
    void drawSprite(Canvas g) {
        if (!this.visible) {
            return;
        }
        // Draw position is the path point plus the offsets, which start at 0.
        int x = this.posX + this.offsetX;
        int y = this.posY + this.offsetY;
        if (this.sequence != null) {
            // frameDelay of 1 or less steps on every draw; otherwise only on frames divisible by
            // it, for example every fourth frame with delay 4.
            if (this.animated && (this.sequence.frameDelay <= 1 || DisplayState.frameCount % this.sequence.frameDelay == 0)) {
                stepFrame(false);
            }
            // A rotating cell takes its frame from its heading (16 steps spread over the sheet), an
            // animated one from its animation, any other from spriteIndex (flashes, orbs, steps).
            int f = this.rotating ? this.spriteIndex * this.sequence.frameCount / 16
                    : this.animated ? this.animFrame : this.spriteIndex;
            // Example for a rotating cell: spriteIndex 4 on an 8-frame sheet draws frame 4 * 8 /
            // 16 = 2.
            this.sequence.drawFrame(f, x, y, 0, 3, g);
        } else if (this.bulletSprite2 != null) {
            g.drawImage(this.bulletSprite2, x, y, 3, false);
        } else if (this.fallbackImage != null) {
            g.drawImage(this.fallbackImage, x, y, 3, false);
        } else {
            // With no sheet and no image, a white rectangle of frameWidth by frameHeight (2x2 by
            // default) is drawn one pixel up and left of the point.
            g.setColor(0xFFFFFF);
            g.fillRect(x - 1, y - 1, this.frameWidth, this.frameHeight, false);
        }
    }
}
