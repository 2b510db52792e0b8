/*
 * Runs a shot from setup to the hit report. prepareShot stores the paths, kind and salvo count.
 * Each update call then ticks the live BlastCell bullets, starts a salvo through createBullet once
 * the previous one is fully gone, and adds timed or aligned burst bullets through spawnBulletType.
 * removeCell is the exit path for each bullet: it records the hit, moves the camera to the next
 * bullet, and after the last expected bullet of the last salvo ends the turn and sends the hit
 * columns and rows. Special attacks (plane drop, laser, triple, touch, delayed, target and group
 * shots) set static pending flags that the next update consumes, and static fields are shared by
 * every instance.
 */
package bullet;

import app.anim.Cell;
import app.anim.CellAnimator;

import java.util.Vector;

import app.ui.SpriteSheet;
import util.Explosion;
import app.ui.Handler;
import app.ui.Logger;

import app.menu.GameScreen;

import graphics.Bitmap;
import graphics.Canvas;

import app.data.Constants;
import app.game.DisplayState;
import app.entity.EntityManager;
import app.entity.Unit;
import app.net.PacketSender;
import app.glyph.GlyphRenderer;
import render.ImageTransformer;

public class TextureLoader {
    /**
     * Read by setTarget to pick the shot direction; an angle of 90 or more, or -90 or less, counts
     * as facing the other way.
     */
    public static int aimAngle;
    public static byte bulletKind;
    public static byte askedBulletKind;
    public static boolean shooting, alignedShot;
    public static boolean planeActive, planeDropped, laserCharging;
    public static boolean animatorsActive;
    public static boolean tripleShotPending, touchShotPending, delayedShotPending,
            targetShotPending, groupShotPending;
    /**
     * Number of hit slots createBullet clears to -1 at the start of each salvo.
     */
    static int maxHits = 20;
    /**
     * Bullets recorded by removeCell since the last createBullet; slot hitCount-1 of each hit
     * array holds the latest one, and this count is sent with the hits.
     */
    public static int hitCount;
    /**
     * Pixels the plane moves right per update; createBullet for kind 4 also uses it as the
     * starting planeY.
     */
    public static int planeSpeed = 20;
    public static int planeX;
    public static int planeY;
    static int laserX, laserY, animatorX, animatorY, originX, originY;
    static byte shotDirection;
    static int shotAngle, shotOffsetX, shotOffsetY;
    public static Bitmap planeSprite = GameScreen.planeImage;
    static int touchX, touchY, delayedSourceX, delayedOffset, delayedCurrentX,
            delayedSourceY, targetCellX, targetCellY, targetRow, targetCol,
            targetDirection, targetAngle, groupShotX, groupShotY, savedX, savedY;
    public static int reservedValue;

    /**
     * Parallel hit arrays, one slot per finished bullet; all four hold -1 for a miss or a cleared
     * slot.
     */
    public static int[] hitX = new int[20];

    public static int[] hitY = new int[20];
    public static int[] hitCol = new int[20];
    public static int[] hitRow = new int[20];
    /**
     * CellAnimator objects; update advances them and sets animatorsActive from whether this list
     * is empty.
     */
    public static Vector cellAnimators = new Vector();
    public Bitmap effectImage;
    /**
     * turnEnded stops update from starting another salvo; explosionsActive makes update play one
     * queued Explosion every third frame.
     */
    public static boolean turnEnded = false, explosionsActive;
    public static boolean endTurnReady = true;

    /**
     * Queue of Explosion objects that update consumes from the front until it is empty.
     */
    public static Vector pendingExplosions = new Vector();

    /**
     * Drop point for the plane and aim reference for the triple shot; set by fireSpread, by a
     * laser hit in removeCell, and restored from savedX/savedY for kind 19.
     */
    int targetX, targetY;

    byte shotKind, team;


    int salvoIndex;

    /**
     * Path rows for the current shot; spawnBulletType reads row pathIndex or fixed rows, and reads
     * extraX/extraY only for kind 48.
     */
    short[][] pathsX, pathsY, extraX, extraY;

    public Vector<BlastCell> bullets = new Vector<>();

    /**
     * 58 rows, covering indexes 0 to 57 like the shot kinds; loadResources fills the slots it uses
     * in both columns.
     */
    public SpriteSheet[][] animations = new SpriteSheet[58][2];

    /**
     * Next unused path row; prepareShot resets it to 0 and the row-consuming kinds move it on.
     */
    int pathIndex = 0;

    /**
     * Picks the bullet counts of kinds 1, 2 and 10.
     */
    public byte teamAlly;

    boolean multiShot = false;

    private int bulletId;
    /**
     * shotTimer counts down once per update between burst bullets and is reloaded from
     * shotInterval; both stay -1 until a burst kind sets the interval.
     */
    byte shotTimer = -1, shotInterval = -1;
    /**
     * Bullets of the burst, including the one createBullet fires, still counted; copied from
     * activeBullets by createBullet.
     */
    int burstCount = 1;
    int laserTick = 0, delayTick = 0, tickCounter = 0;
    /**
     * Bullets the salvo still expects to finish, including burst bullets not yet spawned;
     * removeCell decrements it and the salvo is over at zero.
     */
    public int activeBullets;
    boolean burstDone = true, ended;
    /**
     * Salvos not yet launched; update launches one and decrements it each time the previous salvo
     * is gone.
     */
    public byte shotsLeft = 0;

    /**
     * Also clears the static shooting flag, which every instance shares.
     */
    public TextureLoader() {
        shooting = false;
        activeBullets = 0;
        shotsLeft = 0;
    }


    /**
     * Adds one spawn step of the given kind to bullets. Row-consuming kinds read from pathIndex
     * and move it on, so six calls for kind 1 read rows 0 to 5. Fixed-row kinds read row 0 or rows
     * 1 to n on every call. A kind with no case adds nothing.
     */
    private void spawnBulletType(byte type) {
        int count = 0;

        switch (type) {
            case 0:
            case 1:
            case 10:
            case 13:
            case 17:
            case 19:
            case 21:
            case 49:
                // These kinds also pass bulletId to each bullet.
                bullets.addElement(new BlastCell(type, pathsX[pathIndex], pathsY[pathIndex],
                        team, bulletId));
                pathIndex++;
                break;
            case 32:
            case 33:
            case 34:
            case 35:
            case 37:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 47:
            case 50:
            case 51:
            case 52:
            case 54:
            case 55:
            case 57:
                bullets.addElement(new BlastCell(type, pathsX[pathIndex], pathsY[pathIndex],
                        team));
                pathIndex++;
                break;
            case 2:
                // Three bullets for team ally 0, otherwise seven. pathIndex still moves on by
                // only 3.
                count = teamAlly == 0 ? 3 : 7;
                for (int i = 0; i < count; i++) {
                    bullets.addElement(new BlastCell(type, pathsX[pathIndex + i],
                            pathsY[pathIndex + i], team, bulletId));
                }
                pathIndex += 3;
                break;
            // Plane bomb spawned by update. It reads the fixed row 1 and blocks input until
            // endShoot turns it back on.
            case 3:
                bullets.addElement(new BlastCell(type, pathsX[1], pathsY[1], team));
                GameScreen.inputEnabled = false;
                break;
            case 4:
            case 5:
            case 7:
            case 8:
            case 14:
            case 23:
            case 25:
            case 26:
            case 28:
            case 30:
            case 31:
            case 36:
            case 40:
                bullets.addElement(new BlastCell(type, pathsX[0], pathsY[0], team));
                break;
            // Fixed rows 0 to 2; pathIndex is not moved.
            case 6:
                for (int i = 0; i < 3; i++) {
                    bullets.addElement(new BlastCell(type, pathsX[i], pathsY[i], team,
                            bulletId));
                }
                break;
            case 9:
                for (int i = 0; i < 4; i++) {
                    bullets.addElement(new BlastCell(type, pathsX[pathIndex + i],
                            pathsY[pathIndex + i], team, bulletId));
                }
                pathIndex += 4;
                break;
            case 11:
                Logger.log("ID BULLET= " + bulletId);
                bullets.addElement(new BlastCell(type, pathsX[pathIndex], pathsY[pathIndex],
                        team, bulletId));
                pathIndex++;
                break;
            case 12:
                // The fixed-index kinds read rows 1 to n, so the path arrays need n+1 rows. Kind
                // 29 needs at least 14.
                for (int i = 1; i <= 6; i++) {
                    bullets.addElement(new BlastCell(type, pathsX[i], pathsY[i], team));

                }
                break;
            case 15:
                bullets.addElement(new BlastCell(type, pathsX[1], pathsY[1], team));
                break;
            case 16:
                bullets.addElement(new BlastCell((byte) 16, pathsX[0], pathsY[0], team));
                break;
            case 18:
                // Nothing is spawned once endShoot has run for this shot.
                if (!ended) {
                    for (int i = 0; i < 3; i++) {

                        bullets.addElement(new BlastCell(type, pathsX[pathIndex],
                                pathsY[pathIndex], team, bulletId));
                        pathIndex++;
                    }
                }
                break;

            // Spawned by a pending touch shot on top of the salvo's count, so it raises
            // activeBullets itself to keep the end-of-salvo check right.
            case 20:
                bullets.addElement(new BlastCell(type, pathsX[pathIndex], pathsY[pathIndex],
                        team));
                activeBullets++;
                pathIndex++;
                break;

            // This kind does not move pathIndex, so repeated spawns reuse the same row.
            case 22:
                bullets.addElement(new BlastCell(type, pathsX[pathIndex], pathsY[pathIndex],
                        team));
                break;

            case 24:
                for (int i = 1; i <= 7; i++) {
                    bullets.addElement(new BlastCell(type, pathsX[i], pathsY[i], team));

                }
                break;

            case 27:
                for (int i = 1; i <= 4; i++) {
                    bullets.addElement(new BlastCell(type, pathsX[i], pathsY[i], team));

                }
                break;

            case 29:
                for (int i = 1; i <= 13; i++) {
                    bullets.addElement(new BlastCell(type, pathsX[i], pathsY[i], team));

                }
                break;
            case 48:
                // The extra arrays are read at the same row as the main path.
                bullets.addElement(new BlastCell(type, pathsX[pathIndex], pathsY[pathIndex],
                        team, extraX[pathIndex], extraY[pathIndex]));
                pathIndex++;
                break;

            case 56:
                for (int i = 0; i < 3; i++) {

                    bullets.addElement(new BlastCell(type, pathsX[pathIndex + i],
                            pathsY[pathIndex + i], team));

                }
                pathIndex += 3;
                break;


        }
    }


    /**
     * Starts one salvo. It clears the hit slots and spawns the first bullets. It then sets
     * activeBullets for the kind, plus an interval for the kinds that fire over time, and copies
     * them into burstCount and shotTimer. Kinds with no case below keep the previous
     * activeBullets.
     */
    private void createBullet() {
        System.out.println("===================>BM CReateBullet nShoot: " + shotKind);
        int i;
        // the camera follows the second bullet for kinds 2 and 6
        int focusIndex = 0;
        burstDone = true;
        hitCount = 0;
        for (i = 0; i < maxHits; i++) {
            hitX[i] = hitY[i] = hitCol[i] = hitRow[i] = -1;

        }
        spawnBulletType(shotKind);

        switch (shotKind) {
            case 0:
            case 5:
            case 7:
            case 8:
            case 13:
            case 17:
            case 19:
            case 21:
            case 22:
            case 25:
            case 30:
            case 31:
            case 32:
            case 34:
            case 35:
            case 36:
            case 37:
            case 40:
            case 41:
            case 42:
            case 45:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 54:
            case 55:
            case 57:
                activeBullets = 1;
                break;

            // Burst kinds: the first bullet is already out and update spawns the rest every
            // shotInterval updates; with teamAlly 0 that is two bullets, one now and one 5 updates
            // later.
            case 1:
                shotInterval = 5;
                burstDone = false;
                if (this.teamAlly == 0) {
                    activeBullets = 2;
                } else {
                    activeBullets = 6;
                }
                break;

            case 2:
                if (this.teamAlly == 0) {
                    this.activeBullets = 3;
                }
                if (this.teamAlly == 1) {
                    this.activeBullets = 7;
                }
                focusIndex = 1;
                break;
            // Parks the plane at x 400 and hides it until aimAt shows it.
            case 4:
                planeActive = false;
                planeDropped = false;
                planeX = 400;
                planeY = planeSpeed;
                activeBullets = 2;
                break;

            case 6:

                activeBullets = 3;
                focusIndex = 1;
                break;

            case 9:
                activeBullets = 4;
                break;
            // Any other teamAlly leaves the previous count and interval in place.
            case 10:
                if (this.teamAlly == 0 || this.teamAlly == 1) {
                    shotInterval = 3;
                    burstDone = false;
                    activeBullets = 3;
                }
                break;

            case 11:
            case 33:
                shotInterval = 5;
                burstDone = false;
                activeBullets = 5;
                break;

            case 14:
                activeBullets = 2;
                break;

            case 16:
                activeBullets = 7;
                break;

            case 23:
                activeBullets = 8;
                break;

            case 26:
                activeBullets = 5;
                break;

            case 28:
                activeBullets = 14;
                break;

            // Aligned burst: update spawns the other nine when the next row's start lines up with
            // the unit, not on a timer.
            case 43:
                shotInterval = 11;
                burstDone = false;
                activeBullets = 10;
                break;

            case 44:
                shotInterval = 3;
                burstDone = false;
                activeBullets = 15;
                break;
            case 47:
                shotInterval = 2;
                burstDone = false;
                activeBullets = 5;
                break;
            case 56:
                activeBullets = 3;
                break;
        }

        // Kind 43 does not move the camera to its first bullet.
        if (shotKind != 43) {
            GameScreen.camera.followBullet(this.bullets.elementAt(focusIndex));
        }
        // The first bullet is already out, so update stops the burst when burstCount falls to 1.
        // Example: kind 11 sets 5 and 5, so the remaining bullets come 5, 10, 15 and 20 updates
        // later, 5 bullets in all.
        this.burstCount = activeBullets;
        this.shotTimer = shotInterval;
    }

    /**
     * Drops every queued CellAnimator; the list is shared by all instances.
     */
    public static void clearAnimators() {
        cellAnimators.removeAllElements();

    }

    /**
     * Shows the plane 400 px left of and 320 px above the point and blocks input; update moves it
     * right and drops the kind-3 bomb at targetX - 165. Example: x 1000 and targetX 1000 start
     * planeX at 600, and the drop comes on the 12th update, at 840.
     */
    public void aimAt(int x, int y) {
        planeActive = true;
        planeX = x - 400;
        planeY = y - 320;
        GameScreen.camera.moveTo(x - 180, planeY);
        GameScreen.inputEnabled = false;

    }

    /**
     * Queues a kind-20 bullet for the next update; if either coordinate is -500 or less, the
     * camera does not follow it.
     */
    public void setTouchX(int x, int y) {
        touchShotPending = true;
        touchX = x;
        touchY = y;

    }

    /**
     * Queues a kind-18 volley for the next update, which copies the offsets zeroed here onto its
     * first bullet; originX and originY take the angle and direction arguments.
     */
    public void startTripleShot(int x0, int y0, int angle, int direction,
                                int target_x, int target_y, int dir, int pitch) {
        tripleShotPending = true;
        originX = angle;
        originY = direction;
        shotOffsetX = 0;
        shotOffsetY = 0;
        shotDirection = (byte) dir;

        // Worked example: pitch 30 and a measured angle of 45 give shotAngle 105. The direction
        // byte stored above is replaced by half of dir.
        int ang = Logger.angle(targetX - angle, targetY - direction);
        shotDirection = (byte) (dir / 2);
        shotAngle = 180 - (pitch + ang);
    }

    /**
     * Begins a 20-update charge. The beam is drawn on ticks 6 to 19, the camera pans to y 100 at
     * tick 10, and the kind-15 bullet spawns at tick 20.
     */
    public void startLaser(int x, int y) {
        laserCharging = true;
        laserX = x;
        laserY = y;
        GameScreen.camera.moveTo(x, y);

    }

    /**
     * Queues the kind-24 bullets (rows 1 to 7), which update spawns 20 updates later.
     */
    public void startDelayedShot(int src_x, int src_y, int angle) {
        delayedShotPending = true;
        delayedSourceX = src_x;
        delayedOffset = -30;
        delayedCurrentX = delayedSourceX;
        delayedSourceY = src_y;

    }

    /**
     * Queues the kind-29 group (rows 1 to 13) for the next update; the camera follows it as a
     * group.
     */
    public void startGroupShot(int x, int y) {
        groupShotPending = true;
        groupShotX = x;
        groupShotY = y;
    }

    /**
     * Sets the target 500 above the given point and spawns kind 12's six bullets at once, without
     * waiting for update.
     */
    public void fireSpread(int x, int y) {
        this.targetX = x;
        this.targetY = y - 500;
        spawnBulletType((byte) 12);
    }

    /**
     * The first argument goes first to CellAnimator and into animatorX; update advances the
     * animator and endShoot lowers its lifetime.
     */
    public void addAnimator(int y, int x) {
        cellAnimators.addElement(new CellAnimator(y, x, 3));
        animatorX = y;
        animatorY = x;
    }

    /**
     * Ends the shot. It zeroes the counters, sets ended so kind 18 spawns nothing more, lowers
     * animator lifetimes and marks the turn over in DisplayState and Unit.
     */
    public void endShoot() {
        shooting = false;
        activeBullets = 0;
        shotsLeft = 0;
        ended = true;
        Unit.aiming = false;
        // the plane's bombs are down: the local player may move and aim again
        GameScreen.inputEnabled = true;
        decreaseAnimatorLifetimes();
        Logger.log("END SHOOT");
        DisplayState.shotEnded = true;
        DisplayState.shotTimer = 0;
        Unit.turnOver = true;
    }

    /**
     * The first four results arrive through handlers, so animations[21][0], [9][0], [17][0] and
     * effectImage stay null until those run; the other five slots are set before this returns.
     */
    public void loadResources() {
        ImageTransformer.transformAsync(GlyphRenderer.glyphCache[7], 0, new Handler() {
            @Override
            public void handle(Object result) {
                animations[21][0] = new SpriteSheet(
                        (texture.TextureLoader) result, 4);
            }
        });
        ImageTransformer.transformAsync(GlyphRenderer.glyphCache[3], bulletId, new Handler() {
            @Override
            public void handle(Object result) {
                animations[9][0] = new SpriteSheet(
                        (texture.TextureLoader) result, 4);
            }
        });
        ImageTransformer.transformAsync(GlyphRenderer.glyphCache[8], bulletId, new Handler() {
            @Override
            public void handle(Object result) {
                animations[17][0] = new SpriteSheet(
                        (texture.TextureLoader) result, 8);
            }
        });
        ImageTransformer.transformAsync(GlyphRenderer.glyphCache[6], bulletId, new Handler() {
            @Override
            public void handle(Object result) {
                effectImage = new Bitmap((texture.TextureLoader) result);
            }
        });
        animations[7][0] = new SpriteSheet(
                BlastCell.boomerangBigSprite.texture, 8);
        animations[9][1] = new SpriteSheet(BlastCell.chuoi2Sprite.texture,
                4);
        animations[21][1] = new SpriteSheet(BlastCell.grenadeSprite.texture,
                4);
        animations[2][0] = new SpriteSheet(GlyphRenderer.glyphCache[2].texture,
                20, 20);
        animations[2][1] = new SpriteSheet(BlastCell.specialBulletSprite.texture,
                20, 20);
    }

    /**
     * The plane bobs 0 to 2 px with the frame count; the laser beam is a 4 px column centred on
     * laserX, from y -100 down to laserY.
     */
    public void draw(Canvas canvas) {
        for (int i = 0; i < bullets.size(); i++) {
            bullets.elementAt(i)
                    .draw(canvas);
        }
        if (planeActive) {
            canvas.drawImage(planeSprite, planeX, planeY
                            + DisplayState.frameCount % 3,
                    Canvas.HCENTER | Canvas.VCENTER, false);
        }
        if (laserCharging && laserTick > 5 && laserTick < 20) {
            canvas.setColor(0xffeaed);
            canvas.fillRect(laserX - 2, -100, 4,
                    laserY + 100, false);
        }
        if (animatorsActive) {
            for (int i = 0; i < cellAnimators.size(); i++) {
                ((CellAnimator) cellAnimators.elementAt(i)).draw(canvas);
            }
        }


    }

    /**
     * Called when a bullet finishes. A bullet in state 45 ends the shot at once. Any other bullet
     * moves the camera to the first remaining bullet, stores its hit and lowers activeBullets by
     * one. When activeBullets and shotsLeft are both zero, the local team's turn is marked over,
     * the shot ends and the hits are sent.
     */
    public void removeCell(BlastCell blast, boolean hit, int x, int y, int col, int row,
                                 byte currentTeam) {

        bullets.removeElement(blast);// remove bullet
        if (blast.state == 45) {
            endShoot();
        } else {
            if (bullets.size() > 0) {
                BlastCell bullet = bullets.elementAt(0);
                byte state = bullet.state;
                // States 19 and 43 leave the camera where it is.
                if (state != 19 && state != 43) {
                    if (state == 29) {
                        GameScreen.camera.followGroup(bullet);
                    } else {
                        GameScreen.camera.followBullet(bullet);
                    }
                }

            }
            // Laser bullets take a hit slot only for kind 14.
            if (!BlastCell.isLaserType(blast.state) || this.shotKind == 14) {
                hitCount++;
                if (hit) {
                    hitX[hitCount - 1] = x;
                    hitY[hitCount - 1] = y;
                    hitCol[hitCount - 1] = col;
                    hitRow[hitCount - 1] = row;
                } else {
                    hitX[hitCount - 1] = hitCol[hitCount - 1] = hitRow[hitCount - 1] = hitY[hitCount - 1] = -1;

                }
            }

            // A laser hit moves the target to the hit point; a miss forces activeBullets to 1 so
            // the decrement below ends the salvo.
            if (BlastCell.isLaserType(blast.state)) {
                if (hit) {
                    this.targetX = x;
                    this.targetY = y;

                } else {
                    activeBullets = 1;
                }
            }
            // Kind 19 puts back the target that prepareShot saved.
            if (this.shotKind == 19) {
                this.targetX = savedX;
                this.targetY = savedY;
            }
            activeBullets--;
            if (activeBullets == 0 && shotsLeft == 0) {
                // Only the local team's turn flags are set here.
                if (currentTeam == GameScreen.myTeam) {
                    turnEnded = true;
                    endTurnReady = true;
                }
                if (shotsLeft == 0) {

                    endShoot();
                }

                // Misses travel as -1 in the column and row arrays.
                PacketSender.getInstance().sendHits((byte) hitCount, hitCol, hitRow);

            }
        }
    }

    /**
     * Must run before update can launch a salvo. It stores the shot data and resets per-shot
     * state; the next update with no live bullets calls createBullet. savedX and savedY keep the
     * target from before this shot, for kind 19.
     */
    public void prepareShot(byte teamAlly, byte currentTeam, byte kind,
                            short[][] pathsX, short[][] pathsY, byte salvos,
                            byte askedKind, short[][] extraX, short[][] extraY, int id) {
        this.shotKind = kind;
        this.pathsX = pathsX;
        this.pathsY = pathsY;
        this.extraX = extraX;
        this.extraY = extraY;
        this.teamAlly = teamAlly;
        this.bulletId = id;

        savedX = targetX;
        savedY = targetY;
        this.team = currentTeam;
        askedBulletKind = askedKind;
        shooting = true;
        shotsLeft = salvos;
        // multiShot is set only when exactly two salvos are asked for.
        if (salvos == 2) {
            multiShot = true;
        }
        salvoIndex = 1;
        pathIndex = 0;
        turnEnded = false;
        endTurnReady = true;
        ended = false;
        alignedShot = false;
        if (kind == 43) {

            alignedShot = true;
        }

    }

    /**
     * Does nothing while animatorsActive is false, and update sets it only when the list is not
     * empty.
     */
    public void decreaseAnimatorLifetimes() {

        if (animatorsActive) {

            for (int i = 0; i < cellAnimators.size(); i++) {
                CellAnimator anim = (CellAnimator) (cellAnimators.elementAt(i));
                anim.lifetime--;
            }


        }


    }

    /**
     * One game tick; the steps run in order on every call. Any exception, such as elementAt on an
     * empty bullet list, is printed and ends the shot.
     */
    public void update() {
        try {
            for (int j = 0; j < this.bullets.size(); j++) {
                this.bullets.elementAt(j).update();
            }
            // In a burst, the timed branch spawns when shotTimer reaches 0 and reloads it; kind 43
            // instead checks on every update whether the next row's first x is within 10 of the
            // firing unit.
            if (!burstDone) {
                if (!alignedShot) {
                    if (--this.shotTimer == 0 && this.burstCount > 0) {
                        spawnBulletType(this.shotKind);// send more bullets to the unit
                        this.shotTimer = this.shotInterval;
                        if (--this.burstCount <= 1) {
                            burstDone = true;
                        }
                    }
                } else {
                    // fire once the next path's start lines up with the unit's x
                    Unit unit = EntityManager.entities[this.team];
                    if (this.pathsX[this.pathIndex][0] <= unit.x + 10
                            && this.pathsX[this.pathIndex][0] >= unit.x - 10) {
                        spawnBulletType(this.shotKind);// send more bullets to the unit
                        if (--this.burstCount <= 1) {
                            burstDone = true;
                        }
                    }

                }
            } else if (this.bullets.size() == 0 && this.activeBullets <= 0
                    && this.shotsLeft > 0 && !turnEnded) {

                createBullet();
                this.shotsLeft--;
                // Example: with 3 salvos, the first launch leaves shotsLeft at 2 and raises
                // salvoIndex from 1 to 2, so it wraps to 0.
                if (++this.salvoIndex == this.shotsLeft) {
                    this.salvoIndex = 0;
                }

            }
            if (planeActive) {
                planeX = planeX + planeSpeed;

                if (!planeDropped) {
                    // planeDropped makes the bomb drop only once per flight.
                    if (planeX >= this.targetX - 165) {
                        spawnBulletType((byte) 3);// send shot bullet
                        GameScreen.camera.followBullet(this.bullets.elementAt(0));
                        planeDropped = true;
                    }
                }

                // The plane is drawn until it passes the map's right edge (the ground's width),
                // after the drop.
                if (planeX >= GameScreen.ground.width) {
                    planeActive = false;
                }

            }

            if (laserCharging) {

                laserTick++;
                if (this.laserTick == 10) {
                    GameScreen.camera.moveTo(laserX, 100);

                }
                if (this.laserTick == 20) {
                    this.laserTick = 0;

                    laserCharging = false;
                    Logger.log("======> CReate Bullet Lazer ");
                    spawnBulletType((byte) 15);// send shot bullet
                    GameScreen.camera.followLaser(this.bullets.elementAt(0));

                }
            }

            // Each CellAnimator advances once per update while any are queued.
            if (cellAnimators.size() != 0) {
                animatorsActive = true;
                for (int i = 0; i < cellAnimators.size(); i++) {
                    ((CellAnimator) (cellAnimators.elementAt(i))).advanceStates();
                }

            } else {
                animatorsActive = false;
            }
            // Pending flags are one-shot: each is cleared and its bullets spawned in the same
            // update.
            if (tripleShotPending) {

                tripleShotPending = false;
                spawnBulletType((byte) 18);// send shot bullet
                GameScreen.camera.followBullet(this.bullets.elementAt(0));
                // Only the first bullet gets the offset.
                bullets.elementAt(0).offsetX = shotOffsetX;
                bullets.elementAt(0).offsetY = shotOffsetY;
            }
            if (touchShotPending) {
                touchShotPending = false;
                spawnBulletType((byte) 20);// send shot bullet

                if (touchX > -500 && touchY > -500) {
                    GameScreen.camera.followBullet(this.bullets.elementAt(this.bullets.size() - 1));
                }
            }
            if (delayedShotPending) {
                this.delayTick++;
                // 20 updates pass between the request and the spawn.
                if (this.delayTick == 20) {
                    this.delayTick = 0;

                    delayedShotPending = false;

                    spawnBulletType((byte) 24);// send shot bullet
                    GameScreen.camera.followDelayed(this.bullets.elementAt(0));
                }

            }
            if (targetShotPending) {
                targetShotPending = false;
                spawnBulletType((byte) 27);// send shot bullet

                GameScreen.camera.followBullet(this.bullets.elementAt(0));
            }
            if (groupShotPending) {
                groupShotPending = false;
                spawnBulletType((byte) 29);// send shot bullet

                GameScreen.camera.followGroup(this.bullets.elementAt(0));
            }
            // Every third frame plays one queued explosion: a particle effect from its source,
            // plus three kind-9 Cells. They go at the point, at a jitter of up to 35 by 10 from
            // it, and at a further jitter of up to 30 by 10; the Cell objects are not kept here.
            // The flag clears on the first such frame that finds the queue empty.
            if (explosionsActive) {
                if (DisplayState.frameCount % 3 == 0) {
                    if (pendingExplosions.size() != 0) {
                        Explosion d = (Explosion) pendingExplosions.elementAt(0);
                        GameScreen.particles.spawnEffect(d.fromX, d.fromY, d.x, d.y, 1);
                        int xx = d.x + Logger.randomBetween(-35, 35);
                        int yy = d.y + Logger.randomBetween(-10, 10);
                        new Cell(d.x, d.y,
                                (byte) 9);
                        new Cell(xx, yy, (byte) 9);
                        xx = xx + Logger.randomBetween(-30,
                                30);
                        yy = yy + Logger.randomBetween(-10, 10);
                        new Cell(xx, yy, (byte) 9);
                        pendingExplosions.removeElement(d);
                    } else {
                        explosionsActive = false;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            endShoot();
        }

    }

    /**
     * Queues a kind-27 shot for the next update. An aimAngle of 90 or more, or -90 or less, gives
     * direction -1 and mirrors the angle, so 120 becomes 60 and -120 becomes 300; 45 keeps
     * direction 1 and angle 45.
     */
    public void setTarget(int cell_x, int cell_y, int row, int col) {
        targetShotPending = true;
        targetCellX = cell_x;
        targetCellY = cell_y;
        targetRow = row;
        targetCol = col;
        int angle = aimAngle;
        targetDirection = 1;
        if (angle >= 90 || angle <= -90) {
            targetDirection = -1;
        }
        targetAngle = angle;
        if (targetDirection <= 0) {

            targetAngle = 180 - angle;
        }
    }

}
