package bullet;

import app.core.DisplayState;
import app.core.ResourcePaths;
import app.menu.GameScreen;
import app.ui.BlastListener;
import app.ui.Handler;
import app.ui.Logger;
import ui.graphics.Bitmap;
import ui.graphics.RawImage;

public class BlastCell {
	public static Bitmap grenadeSprite;
	public static Bitmap chuoi2Sprite;
	static Bitmap boomerangBigSprite;
	
	public static Bitmap bombSprite;
	
	static Bitmap chuotBullSprite;
	static Bitmap boltBullet;
	static Bitmap bombBullet;
	static Bitmap cannonBullet;
	static Bitmap arrowBullet;
	public static Bitmap gunIconSprite;
	static Bitmap bigMissileSprite;
	static Bitmap debrisLayer;
	static Bitmap cannonSprite;
	static Bitmap chatLongSprite;
	
	public static Bitmap specialBulletSprite;
	public static Bitmap webSprite;
	public static Bitmap explosionSprite;
	public static Bitmap rocket2Sprite;
	
	static Bitmap thienthachSprite;
	static Bitmap missile13Sprite;
	static Bitmap khoangSprite; // file khoang.png

	
	static Bitmap effectSprite; // file gaBull2.png
	static Bitmap trungvangSprite; // file trungvang.png
	static Bitmap trung2Sprite; // file trung2.png
	static Bitmap axitSprite; // file axit.png
	
	public static BlastListener sheet;
	public static byte[] primaryBytes;
	public static byte[] secondaryBytes;
	public static int limit;
	int cellSize;
	int cellCount;
	int cellOffset;
	int density = 8;
	int stepCount = 0;
	int tickCount = 0;
	private int bulletSpeed;
	
	
	static {
		try {
			// init
			BlastCell.sheet = new BlastListener(DisplayState.load(ResourcePaths.rootPath + "item"));
			
			BlastCell.bombSprite = BlastCell.sheet.loadWithCallback("bomb.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((RawImage) res, "bomb");
				}
			});
			
			BlastCell.specialBulletSprite = BlastCell.sheet.loadWithCallback("specialbullet.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((RawImage) res, "specialbullet");
				}
			});
			
			// Only the handler assigns grenadeSprite, so the field stays null until the callback
			// runs. The same holds for chuoi2Sprite and boomerangBigSprite.
			BlastCell.sheet.loadWithCallback("grenade.png", new Handler() {
				@Override
				public void handle(Object res) {
					grenadeSprite = new Bitmap((RawImage) res);
					Logger.log((RawImage) res, "grenade");
				}
			});
			
			BlastCell.webSprite = BlastCell.sheet.load("web.png");
			
			BlastCell.sheet.loadWithCallback("chuoi2.png", new Handler() {
				@Override
				public void handle(Object res) {
					chuoi2Sprite = new Bitmap((RawImage) res);
					Logger.log((RawImage) res, "chuoi2");
				}
			});
			
			BlastCell.effectSprite = BlastCell.sheet.loadWithCallback("gaBull2.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((RawImage) res, "gaBull2");
				}
			});
			
			BlastCell.rocket2Sprite = BlastCell.sheet.loadWithCallback("rocket2.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((RawImage) res, "rocket2");
				}
			});
			
			BlastCell.trungvangSprite = BlastCell.sheet.loadWithCallback("trungvang.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((RawImage) res, "trungvang");
				}
			});
			
			BlastCell.trung2Sprite = BlastCell.sheet.loadWithCallback("trung2.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((RawImage) res, "trung2");
				}
			});
			
			BlastCell.chuotBullSprite = BlastCell.sheet.loadWithCallback("chuotBull.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((RawImage) res, "chuotBull");
				}
			});
			
			BlastCell.thienthachSprite = BlastCell.sheet.loadWithCallback("thienthach.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((RawImage) res, "thienthach");
				}
			});
			
			BlastCell.boltBullet = BlastCell.sheet.loadWithCallback("dan.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((RawImage) res, "dan");
				}
			});
			
			BlastCell.missile13Sprite = BlastCell.sheet.loadWithCallback("13Missile.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((RawImage) res, "13Missile");
				}
			});
			
			BlastCell.khoangSprite = BlastCell.sheet.loadWithCallback("khoang.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((RawImage) res, "khoang");
				}
			});
			
			BlastCell.bombBullet = BlastCell.sheet.loadWithCallback("daodat.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((RawImage) res, "daodat");
				}
			});
			
			BlastCell.cannonBullet = BlastCell.sheet.loadWithCallback("daodat2.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((RawImage) res, "daodat2");
				}
			});
			
			BlastCell.arrowBullet = BlastCell.sheet.loadWithCallback("saobang.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((RawImage) res, "saobang");
				}
			});
			
			gunIconSprite = sheet.loadWithCallback("gunIcon.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((RawImage) res, "gunIcon");
				}
			});
			
			BlastCell.bigMissileSprite = BlastCell.sheet.loadWithCallback("bigMissile.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((RawImage) res, "bigMissile");
				}
			});
			
			BlastCell.debrisLayer = BlastCell.sheet.loadWithCallback("laser.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((RawImage) res, "laser");
				}
			});
			
			BlastCell.cannonSprite = BlastCell.sheet.loadWithCallback("cannon.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((RawImage) res, "cannon");
				}
			});
			
			BlastCell.chatLongSprite = BlastCell.sheet.loadWithCallback("chatlong.png", new Handler() {
				@Override
				public void handle(Object res) {
					Logger.log((RawImage) res, "chatlong");
				}
			});
			
			BlastCell.sheet.loadWithCallback("boomerang-big.png", new Handler() {
				@Override
				public void handle(Object res) {
					BlastCell.boomerangBigSprite = new Bitmap((RawImage) res);
					Logger.log((RawImage) res, "boomerang-big");
				}
			});
			// These two are loaded by absolute path through Bitmap, not through sheet, so clearing
			// sheet does not affect them.
			BlastCell.explosionSprite = Bitmap.load("/effect/no.png");
			BlastCell.axitSprite = Bitmap.load("/item/axit.png");
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs whether or not the loads above succeeded. Every read from sheet has to come before
		// this line.
		BlastCell.sheet = null;
		BlastCell.primaryBytes = null;
		BlastCell.secondaryBytes = null;
		BlastCell.limit = 200;
	}
	
	public BlastCell(byte type, short[] first, short[] second, byte flag) {
		init(type, first, second, flag);
	}
	
	public BlastCell(byte type, short[] first, short[] second, byte flag, int bulletSpeed) {
		// Assigned before init is called, so init sees the passed speed rather than the default
		// zero.
		this.bulletSpeed = bulletSpeed;
		init(type, first, second, flag);
	}
	
	public BlastCell(byte type, short[] first, short[] second, byte flag, short[] extraFirst, short[] extraSecond) {
		init(type, first, second, flag);
		// Runs after init, so these pairs are built on the state init has set up.
		buildPairs(extraFirst, extraSecond);
	}
	
	// Walks the line from (x0, y0) toward (x1, y1) and returns the first blocked cell, or null.
	public static int[] traceLine(int x0, int y0, int x1, int y1) {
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
		int diagonalX = straightX;
		int diagonalY = dy < 0 ? -1 : dy > 0 ? 1 : 0;
		int longest = Math.abs(dx);
		int shortest = Math.abs(dy);
		// A tie (|dx| == |dy|) makes y the major axis. The error then reaches longest on every
		// step, so each move is diagonal.
		if (longest <= shortest) {
			longest = Math.abs(dy);
			shortest = Math.abs(dx);
			// straightY keeps its initial -1 when dy is negative, so the straight step on the
			// y-major axis still moves upward.
			if (dy >= 0) {
				straightY = dy > 0 ? 1 : 0;
			}
			// On the y-major axis a non-diagonal step must not change x.
			straightX = 0;
		} else {
			straightY = 0;
		}
		// Bresenham error term starting at half the major length, so the minor-axis steps fall
		// midway. For (0,0) to (4,2), longest 4 and shortest 2 visit (0,0), (1,1), (2,1), (3,2),
		// (4,2).
		int error = longest >> 1;
		
		// The cell is tested before each move, so both the start and the end cell are checked.
		// With equal endpoints longest is 0 and only the start is tested.
		for (; step <= longest; step++) {
			if (GameScreen.inputHandler.isBlocked(x0, y0)) {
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
		return null;
	}
	
}
