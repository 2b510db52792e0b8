package bullet;

import app.entity.EntityManager;
import app.entity.Unit;
import app.glyph.GlyphRenderer;
import graphics.Bitmap;
import graphics.PlatformImage;
import app.menu.GameScreen;
import render.ImageTransformer;
import app.ui.Handler;
import app.ui.Logger;
import app.ui.SpriteSheet;

public class BlastCell {

	static Bitmap pelletSprite;
	public static Bitmap bulletSprite;
	public static Bitmap bombSprite;
	public static Bitmap mineSprite;
	public static Bitmap sparkSprite;
	static Bitmap effectSprite;
	public static Bitmap flashImage;
	static Bitmap crystalSprite;
	static Bitmap bigCrystalSprite;
	static Bitmap wideSprite;
	static Bitmap bigMissileSprite;
	static Bitmap boltBullet;
	static Bitmap orbSprite;
	static Bitmap largeBlastSprite;
	static Bitmap rocketSprite;
	static Bitmap cannonBullet;
	static Bitmap handlerOctopus;
	static Bitmap tallSprite;
	static Bitmap ringSprite;
	static Bitmap shellSprite;
	static Bitmap waveSprite;
	static Bitmap seedSprite;

	private int baseColor;
	int ownerIndex;
	int posX;
	int posY;
	int direction;
	int frameWidth;
	int frameHeight;
	int power;
	int state;
	int radius;
	int tick = 0;
	int frame = 0;
	boolean loaded = false;
	boolean piercing = false;
	Bitmap fallbackImage = null;
	SpriteSheet sequence = null;
	boolean rotating = false;
	boolean tinted = false;
	boolean altSkin = false;
	boolean explosive = false;
	boolean animated = false;
	boolean bouncing = false;
	boolean singleImage = false;
	boolean hidden = false;
	boolean visible = true;
	boolean trailing = false;
	boolean overlay = false;
	boolean overlayAnimated = false;
	public Bitmap bulletSprite2 = null;

	private int bulletSpeed;

	// Sets up the sprite and flags for the given bullet type, then takes the
	// frame size from the sprite sheet, the single image, or a 2x2 default.
	private void initBulletType(final int bulletType) {
		// Only skin levels 0 and 1 are handled. Any other value leaves cases 2, 9, 19, 20 and 21
		// without their skin-specific setup, and cases 0 and 10 without any sprite.
		final byte skinLvl = GameScreen.profile.skinLevel;
		
		Logger.log("======> initBulletType = " + bulletType);

		// Any type number not listed here falls to default with no sprite and ends up with a 2x2
		// frame.
		switch (bulletType) {
		case 0:
			if (skinLvl == 0) {
				this.fallbackImage = GlyphRenderer.glyphCache[0];
				this.tinted = true;
				this.singleImage = true;
				this.sequence = null;
			}
			if (skinLvl == 1) {
				this.altSkin = true;
				this.sequence = new SpriteSheet(BlastCell.shellSprite.image, 14, 14);
				this.animated = true;
				this.fallbackImage = null;
			}
			break;
		case 1:
			// bulletSprite2 stays null until the handler runs, while loaded is already true after
			// this case.
			ImageTransformer.transformAsync(GlyphRenderer.glyphCache[1], this.bulletSpeed,
					new Handler() {
						@Override
						public void handle(final Object o) {
							BlastCell.this.bulletSprite2 = new Bitmap((PlatformImage) o);
						}
					});
			this.loaded = true;
			this.rotating = true;
			break;
		case 2:
			if (skinLvl == 0) {
				this.sequence = GameScreen.profile.bulletSheets[2][0];
				// This sheet comes from the shared profile table, so the frame delay set here is
				// seen by every cell using the same entry.
				this.sequence.frameDelay = 2;
				this.animated = true;
			}
			if (skinLvl == 1) {
				this.sequence = GameScreen.profile.bulletSheets[2][1];
				// This also changes the shared profile sheet for all cells that use it.
				this.sequence.frameDelay = 2;
				this.animated = true;
			}
			break;
		case 3:
			this.sequence = new SpriteSheet(BlastCell.bombSprite.image, 24, 24);
			this.animated = true;
			this.explosive = true;
			break;
		case 4:
		case 16:
			this.sequence = new SpriteSheet(BlastCell.mineSprite.image, 32, 32);
			this.rotating = true;
			this.animated = true;
			break;
		case 5:
		case 36:
			this.sequence = new SpriteSheet(BlastCell.mineSprite.image, 32, 32);
			// The mine only rotates while the active entity manager is disabled.
			if (!EntityManager.getActive().enabled) {
				this.rotating = true;
			}
			break;
		case 6:
			this.sequence = new SpriteSheet(GlyphRenderer.glyphCache[5].image, 20, 20);
			this.sequence.frameDelay = 4;
			this.animated = true;
			break;
		case 7:
		case 31:
			// Types 7 and 31 share the profile sheet object itself, not a copy built from an
			// image.
			this.sequence = GameScreen.profile.bulletSheets[7][0];
			checkHit();
			this.rotating = true;
			break;
		case 8:
		case 56:
			this.sequence = new SpriteSheet(BlastCell.sparkSprite.image, 12, 12);
			checkHit();
			this.rotating = true;
			break;
		case 9:
			if (skinLvl == 0) {
				this.sequence = GameScreen.profile.bulletSheets[9][0];
			}
			if (skinLvl == 1) {
				this.sequence = GameScreen.profile.bulletSheets[9][1];
			}
			computeTurn();
			this.animated = true;
			break;
		case 10:
			if (skinLvl == 0) {
				// loaded, and altSkin for skin 1, are set only inside the handler, so they stay
				// false until the transform finishes.
				ImageTransformer.transformAsync(GlyphRenderer.glyphCache[4], this.bulletSpeed,
						new Handler() {
							@Override
							public void handle(final Object obj) {
								BlastCell.this.bulletSprite2 = new Bitmap((PlatformImage) obj);
								BlastCell.this.loaded = true;
							}
						});
			}
			if (skinLvl == 1) {
				ImageTransformer.transformAsync(GlyphRenderer.glyphCache[4], this.bulletSpeed,
						new Handler() {
							@Override
							public void handle(final Object obj) {
								BlastCell.this.bulletSprite2 = new Bitmap((PlatformImage) obj);
								BlastCell.this.loaded = true;
								BlastCell.this.altSkin = true;
							}
						});
			}
			break;
		case 11:
			if (skinLvl == 0) {
				this.sequence = new SpriteSheet(GlyphRenderer.glyphCache[5].image, 20, 20);
				this.sequence.frameDelay = 4;
				this.explosive = true;
				this.animated = true;
			}
			if (skinLvl == 1) {
				// Zeroing bulletSpeed here only affects later uses. Nothing after this point in
				// the method reads it.
				this.bulletSpeed = 0;
				this.sequence = new SpriteSheet(BlastCell.boltBullet.image, 18, 18);
				this.rotating = true;
				this.animated = true;
			}
			break;
		case 12:
			this.sequence = new SpriteSheet(GlyphRenderer.glyphCache[5].image, 20, 20);
			this.sequence.frameDelay = 4;
			this.explosive = true;
			this.animated = true;
			break;
		case 13:
		case 34:
		case 57:
			this.trailing = true;
			break;
		case 14:
		case 40:
			this.bouncing = true;
			break;
		case 15:
			this.hidden = true;
			this.visible = false;
			break;
		case 17:
		case 18:
			this.sequence = GameScreen.profile.bulletSheets[17][0];
			if (skinLvl == 1) {
				this.altSkin = true;
			}
			this.animated = true;
			this.piercing = true;
			break;
		case 19:
			if (skinLvl == 0) {
				// With skin 0 there is no sequence and no fallbackImage, so the frame falls back
				// to 2x2.
				this.bulletSprite2 = GameScreen.profile.effectImage;
			}
			if (skinLvl == 1) {
				// The same effect bitmap serves both as the animated sheet and as bulletSprite2.
				this.sequence = new SpriteSheet(BlastCell.effectSprite.image, 25, 25);
				this.bulletSprite2 = BlastCell.effectSprite;
				this.overlayAnimated = true;
				this.tinted = true;
			}
			this.overlay = true;
			this.loaded = true;
			break;
		case 20:
			if (skinLvl == 0) {
				this.sequence = new SpriteSheet(BlastCell.crystalSprite.image, 12, 11);
			}
			if (skinLvl == 1) {
				this.sequence = new SpriteSheet(BlastCell.bigCrystalSprite.image, 20, 20);
			}
			this.animated = true;
			break;
		case 21:
			if (skinLvl == 0) {
				this.sequence = GameScreen.profile.bulletSheets[21][0];
				this.animated = true;
			}
			if (skinLvl == 1) {
				this.sequence = GameScreen.profile.bulletSheets[21][1];
				this.animated = true;
				this.altSkin = true;
			}
			break;
		case 22:
			this.sequence = new SpriteSheet(BlastCell.wideSprite.image, 25, 13);
			this.animated = true;
			this.piercing = true;
			break;
		case 23:
			this.sequence = new SpriteSheet(BlastCell.handlerOctopus.image, 15, 15);
			this.animated = true;
			this.loaded = true;
			break;
		case 24:
			this.sequence = new SpriteSheet(BlastCell.bigMissileSprite.image, 27, 28);
			this.animated = true;
			break;
		case 25:
			this.sequence = new SpriteSheet(BlastCell.rocketSprite.image, 16, 16);
			this.animated = true;
			break;
		case 26:
		case 27:
		case 33:
			this.bulletSprite2 = new Bitmap(BlastCell.flashImage.image);
			this.loaded = true;
			this.rotating = true;
			break;
		case 28:
			this.sequence = new SpriteSheet(BlastCell.orbSprite.image, 23, 23);
			this.animated = false;
			break;
		case 29:
			this.bulletSprite2 = new Bitmap(BlastCell.flashImage.image);
			this.loaded = true;
			break;
		case 30:
			this.sequence = new SpriteSheet(BlastCell.largeBlastSprite.image, 32, 32);
			this.animated = true;
			break;
		case 32:
		case 41:
			this.fallbackImage = BlastCell.bulletSprite;
			this.rotating = true;
			this.singleImage = true;
			break;
		case 37:
			this.sequence = new SpriteSheet(BlastCell.tallSprite.image, 18, 39);
			this.animated = true;
			break;
		case 43:
			this.fallbackImage = Unit.shotImage;
			break;
		case 44:
			this.sequence = new SpriteSheet(BlastCell.ringSprite.image, 19, 19);
			this.loaded = true;
			break;
		case 47:
			this.sequence = new SpriteSheet(BlastCell.seedSprite.image, 15, 15);
			this.loaded = true;
			break;
		case 48:
			this.sequence = new SpriteSheet(BlastCell.pelletSprite.image, 14, 14);
			break;
		case 49: {
			// This sets the field and the local to the same glyph, so the frame size comes from
			// this image.
			final Bitmap image = this.fallbackImage = GlyphRenderer.glyphCache[9];
			if (GameScreen.mode == 0) {
				this.tinted = true;
			}
			// The color is computed at once from the transformed glyph, even when tinted stays
			// false because the mode is not 0.
			this.baseColor = pickColor(ImageTransformer.transform(image, this.bulletSpeed));
			break;
		}
		case 51:
		case 53:
			this.tinted = true;
			break;
		case 52:
			this.sequence = new SpriteSheet(BlastCell.cannonBullet.image, 24, 24);
			this.animated = true;
			break;
		case 54:
			this.sequence = new SpriteSheet(BlastCell.handlerOctopus.image, 15, 15);
			this.animated = true;
			this.loaded = true;
			break;
		case 55:
			this.sequence = new SpriteSheet(BlastCell.waveSprite.image, 20, 20);
			this.animated = true;
			this.fallbackImage = null;
			break;
		default:
			break;
		}

		// The sheet always wins over fallbackImage for the frame size. bulletSprite2 is never
		// looked at here, so types that only set bulletSprite2 (19 at skin 0, 10, 26, 27, 29, 33)
		// get the 2x2 size unless they also have a sheet.
		final SpriteSheet sheet = this.sequence;
		int height;
		if (sheet != null) {
			this.frameWidth = sheet.frameWidth;
			height = sheet.frameHeight;
		} else {
			final Bitmap image = this.fallbackImage;
			if (image != null) {
				this.frameWidth = image.image.getWidth();
				height = this.fallbackImage.image.getHeight();
			} else {
				// Neither a sheet nor an image is set, so a 2x2 frame is used.
				height = 2;
				this.frameWidth = 2;
			}
		}
		this.frameHeight = height;
	}
}
