package bullet;

import app.anim.Bullet;
import app.anim.Cell;
import app.data.Constants;
import app.core.Game;
import app.entity.EntityManager;
import app.entity.Target;
import app.menu.GameScreen;

import java.util.Vector;

import app.ui.Logger;
import app.ui.OrbPoint;
import ui.graphics.Bitmap;

public class BlastCell
{
	// --- Animasyon/Hareket set ---
	public short[] pathX;
	public short[] pathY;
	
	public int frame = 0;

	int index;

	int countM = 0;

	int orbIndex;

	int orbBonus;

	int flashTicks;

	boolean lockDone;

	int prevAngle = 0;

	int flashBase;
	int flashExtra;
	int lastAngle;
	int cellSize;

	int triggerTicks = 0;

	int fuseTicks;

	public boolean active;

	public static int aimX;

	int centerY;
	public static int aimY;

	int indexU;

	int lockTicks;

	int lockX;

	int lockY;

	boolean flashing = false;
	int spriteIndex = 0;

	public byte state;

	boolean checked;

	boolean waiting = true;
	boolean extraEffect = false;
	boolean smokeTrail = false;

	byte flagByte;

	boolean sparkTrail = false;
	boolean fireTrail = false;
	boolean turning = false;
	boolean rotating = false;

	boolean firesPrimary = false;
	boolean firesSecondary = false;

	boolean faceMove = false;
	boolean faceFixed = false;

	boolean stepping = false;

	boolean pulse = false;

	boolean ended = false;
	boolean burstDone = false;
	boolean spawnDone = false;
	boolean pathDone = false;

	public Vector pairList;
	int indexF;

	int centerX;
	
	public static Bitmap bombSprite;

	int indexE;

	int countP = 0;

	int countR = 0;
	int direction = 0;
	int indexD;
	public int angle;

	int strength;

	static Bitmap debrisLayer;

	static Bitmap handlerY;

	public void update2()
	{
		// Previous position, kept for the direction, angle and gap-fill checks further down.
		int x1 = blastX;
		int y1 = centerX;
		int newX = pathX[frame];
		blastX = newX;
		// centerX receives the Y coordinate from pathY.
		int newCenterY = (short) (centerX = pathY[frame]);

		if(this.state == 49){
			if(aimX != 0 && aimY != 0){
				// With both aim values set, state 49 stops on the second-to-last frame and returns
				// before the frame advance, so it stays there; every 15 ticks it sets lockDone and
				// resets lockTicks.
				if(this.frame == pathX.length - 2){
					lockX = newX;
					lockY = newCenterY;
					if(newX < 0 || newX > Constants.cellSize){
						explode2(7);
					}
		
					if(++lockTicks == 15){
						lockTicks = 0;
						lockDone = true;
					}
					return;
				}
			}else{
				if(this.frame == pathX.length - 1){
					explode2(8);
					return;
				}
			}
		}

		if(GameScreen.mode != 2 && this.sparkTrail){
			GameScreen.assetPool.spawnEffect(newX + Logger.randomRange(-3, 3), newCenterY + Logger.randomRange(-3, 3), (byte)19);
		}

		if(this.state == 36){
			// Keeps frame at 1 or more so frame - 1 is a valid index for the follow position.
			if(this.frame < 1){
				this.frame = 1;
			}

			if(EntityManager.getActive().following){
				EntityManager.getActive().followX = pathX[frame - 1];
				EntityManager.getActive().followY = pathY[frame - 1];
			}
		}
		if(this.frame > pathX.length - 1){
			this.frame = pathX.length - 1;
			if(this.state == 27){
				new Cell(newX, newCenterY, (byte)0);
			}

			clearAction();
			blastX = pathX[this.frame];
			centerX = pathY[this.frame];
			if(this.state != 28){
				explode2(9);
			}

			// State 28 does not explode at the path end; it marks the path done and starts facing
			// the move.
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
			int rangeX = Logger.randomRange(-7, 7);
			int tempPosY = Logger.randomRange(-7, 7);
			GameScreen.assetPool.spawnEffect(blastX + rangeX, centerX + tempPosY, (byte)21);
		}

		if(blastX == Target.posX && centerX == Target.posY){
			new Cell(blastX, centerX, (byte)0);
			this.active = true;
		}

		if(this.state == 48 && orbIndex < this.pairList.size()){
			OrbPoint secondArc = (OrbPoint)this.pairList.elementAt(this.orbIndex);
			int secondPos = secondArc.pointPos;
			int secondCenterY = secondArc.pointY;
			int midpointPos = Bullet.direction(x1, y1, this.blastX, this.centerX);
			// Direction 0 or 1 gives a step count of 3; any other direction gives 1.
			int stepCount = midpointPos != 0 && midpointPos != 1 ? 1 : 3;
			// Requires an exact match with the point; each point reached adds 4 to the sprite
			// offset.
			if(this.blastX == secondPos && this.centerX == secondCenterY){
				setTarget(0, stepCount);
				this.orbIndex++;
				this.orbBonus += 4;
			}
		}

		if(this.flashing){
			this.spriteIndex = this.flashBase + this.flashExtra + this.orbBonus;
			// The flash lasts 3 ticks, then the sprite returns to the orb offset alone.
			if(++this.flashTicks == 3){
				this.flashTicks = 0;
				this.flashing = false;
				this.spriteIndex = this.orbBonus;
			}
		}

		if(this.sparkTrail){
			// moved far in one step: fill the gap at the midpoint
			if(Math.abs(blastX - x1) >= 10 || Math.abs(centerX - y1) >= 10){
				int someX = (blastX + x1) / 2;
				int someY = (centerX + y1) / 2;
				GameScreen.assetPool.spawnEffect(someX + Logger.randomRange(-3, 3), someY + Logger.randomRange(-3, 3), (byte)19);
			}
		}

		if(this.smokeTrail && Game.ticks % 10 == 0){
			// Spread grows with strength: at strength 9 this is random(7) and a vertical range of
			// -11 to -8.
			GameScreen.assetPool.spawn(this.blastX, centerX, Logger.random(4 + this.strength / 3), Logger.randomRange(-8 - this.strength / 3, -5 - this.strength / 3), (byte)8);
		}

		if(this.fireTrail){
			int rangeX = Logger.randomRange(-7, 7);
			int tempPosY = Logger.randomRange(-7, 7);
			if(Math.abs(blastX - x1) >= 10 || Math.abs(centerX - y1) >= 10){
				int tempX = (blastX + x1) / 2;
				int tempY = (centerX + y1) / 2;
				GameScreen.assetPool.spawnEffect(tempX + rangeX, tempY + tempPosY, (byte)21);
			}
		}

		if(isMissileType(this.state)){
			int ticks = this.triggerTicks + 1;
			this.triggerTicks = ticks;
			// For state 17 this returns before the frame advance and the bounds check on the
			// trigger tick.
			if(Stage.level > 1 && ticks == Stage.triggerFrame && this.state == 17){
				burstDone = true;
				GameScreen.controls.pendingCount += 3;
				return;
			}else if(Stage.level > 1 && ticks == Stage.triggerFrame && this.state == 19){
				spawnDone = true;
				GameScreen.controls.spawnAt(blastX, centerX);
			}
		}

		if(this.stepping){
			if(this.state == 14){
				step(0);
			}

			if(this.state == 40){
				step(1);
			}
		}

		if(this.state == 25){
			update();
		}

		if(this.state == 52 && GameScreen.inputHandler.isHit(blastX, centerX)){
			GameScreen.assetPool.spawn(blastX, centerX, Logger.random(4 + this.strength / 3), Logger.randomRange(-8 - this.strength / 3, -5 - this.strength / 3), (byte)2);
			new Cell(blastX, centerX, (byte)0);
			Logger.log("===> fixedUpdate() = " + this.state);
			GameScreen.inputHandler.hitAt(blastX, centerX, this.state, 3);
		}

		if(this.state == 28){
			tickTimer();
		}

		if(this.state == 30){
			updateFrame();
		}

		if(this.extraEffect){
			triggerEvent();
		}

		if(this.rotating){
			this.prevAngle = this.lastAngle;
			this.lastAngle = Logger.angle(blastX - x1, centerX - y1);
			// Doubling then dividing by 45 maps the angle to 16 sprite steps of 22.5 degrees; 90
			// gives 4.
			this.spriteIndex = (this.lastAngle << 1) / 45;
			// State 44 mirrors steps above 7, so 9 becomes 6.
			if(this.state == 44 && this.spriteIndex > 7){
				this.spriteIndex = 15 - this.spriteIndex;
			}
		}

		if(this.turning){
			computeTurn();
		}

		if(this.faceMove){
			if(this.state == 37){
				this.angle = Logger.angle(blastX - x1, centerX - y1);
				// -90 and 270 are treated as the same upward heading.
				if(this.angle == -90 || this.angle == 270){
					this.direction = 0;
					if(Game.ticks % 2 == 0){
						GameScreen.assetPool.spawnEffect(blastX, centerX + 15, (byte)15);
					}
				}

				if(this.angle == 90){
					this.direction = 3;
					if(Game.ticks % 2 == 0){
						GameScreen.assetPool.spawnEffect(blastX, centerX - 15, (byte)15);
					}
				}
			}

			updateFacing(false);
		}else if(this.faceFixed){
			updateFacing(true);
		}

		if(this.state == 4){
			if(GameScreen.mode == 0){
				GameScreen.debugEnabled = true;
			}
		}

		if(this.state == 23 || this.state == 54){
			GameScreen.assetPool.spawnEffect(blastX - Logger.random(5), centerX - Logger.random(5), (byte)11);
			GameScreen.assetPool.spawnEffect(blastX + Logger.random(5), centerX + Logger.random(5), (byte)11);
			GameScreen.assetPool.spawnEffect(blastX + Logger.random(5), centerX - Logger.random(5), (byte)11);
		}

		if(this.state == 15){
			if(!this.waiting){
				int tempFuse = this.fuseTicks + 1;
				this.fuseTicks = tempFuse;
				// The fuse counts only after waiting is cleared; on tick 26 the cell is removed
				// and the rest of the update is skipped.
				if(tempFuse == 26){
					GameScreen.controls.removeCell(this, true, blastX, centerX, this.centerY, this.cellSize, this.flagByte);
					return;
				}

				// Ticks 5 and 8 each cause one explode2(10) call through pulse.
				if(this.fuseTicks == 5 || this.fuseTicks == 8){
					this.pulse = true;
				}
			}

			if(this.pulse){
				this.pulse = false;
				explode2(10);
			}
		}

		if(Constants.checkEnabled && !this.checked){
			int posToCheck = 0;
			if(this.state == 0){
				posToCheck = 1;
			}
			if(Constants.check(blastX, centerX, (byte)posToCheck)){
				this.checked = true;
			}
		}

		// Off-screen margin is 100, or 500 for state 19; past it, centerY and cellSize take the
		// last position before removeCell.
		int newWidth = 100;
		if(this.state == 19){
			newWidth = 500;
		}
		if(blastX < -newWidth || blastX > Constants.cellSize + newWidth || centerX > Constants.maxY + 100){
			if(GameScreen.debugEnabled){
				GameScreen.debugEnabled = false;
			}

			this.centerY = blastX;
			this.cellSize = centerX;
			clearAction();
			GameScreen.controls.removeCell(this, false, blastX, centerX, this.centerY, this.cellSize, this.flagByte);
		}else{
			// The frame advances only up to the last index, so pathX[frame] at the top stays in
			// range on the next call; once on the last frame, every state except 15 calls
			// explode2(11) on each tick.
			if(this.frame < this.pathX.length - 1){
				this.frame++;
			}else{
				if(this.state == 26){
					if(Stage.level != 1){
						this.ended = true;
						GameScreen.controls.pendingCount = 4;
					}else{
						GameScreen.controls.pendingCount = 1;
					}
				}

				if(this.state != 15){
					explode2(11);
				}
			}
		}
	}
}
