/*
 * Runs the per-frame behaviour and drawing for a family of unit kinds that share one Unit subclass
 * and are told apart only by the numeric type code. update() advances timers, motion and animation
 * fields for the current type, and draw() reads those same fields to pick sprite rows, offsets and
 * poses, then adds a health bar. Types 30 and up animate from BossSprites frame ranges rather than
 * fixed sheets. The static bobOffset and shakeOffset are written by a type-17 unit's update and
 * read by the drawing of several other types, so one unit's state moves the others on screen. A
 * type-17 update also places every live type 18 to 21 entity relative to itself.
 */
package app.entity;

import app.game.DisplayState;
import java.util.Random;
import app.anim.Cell;
import app.anim.ScreenShake;
import app.graphics.Animator;
import graphics.Bitmap;
import graphics.Canvas;
import app.menu.GameScreen;
import app.menu.GameScreen2;
import app.net.CallbackTask;
import app.net.Flags;
import app.ui.BossSprites;
import app.ui.CountdownTimer;
import app.ui.Logger;

/**
 * One class covers all these type codes. Most behaviour is chosen by if/switch on the inherited
 * type byte, so adding a type means touching both update() and draw().
 */
public class BoxUnit extends Unit
{
   
    /**
     * Shared by all instances. A stunned type-17 unit whose itemId is 43 adds 2 to this on each
     * update and moves the camera by it. Any non-stunned type-17 update sets it back to 0.
     */
    public static int bobOffset;
    /**
     * Shared vertical jitter. A type-17 update copies EntityManager.tickPhase into it, or sets it
     * to 0 while stunned. The draw methods for types 17, 18, 19, 20 and 21 add it to their y, so
     * the attached parts shake together with that unit.
     */
    static int shakeOffset;

    /**
     * Loaded once by the static initializer and shared by every instance. Types 23 and 24 draw
     * from these.
     */
    public static Bitmap boxImage;
    public static Bitmap boxBongImage;
    public static Bitmap boxImage2;
    public static Bitmap boxEmptyImage;
    /**
     * Static, so one value is shared by all units. faceTarget compares it with x, and nothing in
     * this class assigns it.
     */
    public static int targetX;

    /**
     * Six random bar positions, filled only for type 22. drawBoard reads just the first three.
     */
    int[] barXs = new int[6];
    int[] barYs = new int[6];
    /**
     * Horizontal correction that drawTrap applies to the body. It is +4 or -4 depending on facing.
     */
    int drawOffXBase;
    int drawOffX;
    int drawOffY;
    int leverFrame;
    int flapFrame;
    /**
     * Either 0 or 1, toggled by the bob timer in update. drawBubble and drawTrap add it to y for a
     * one-pixel bob.
     */
    int bobAmount;
    int bobTimer;
    int sparkFrame;
    int sparkTimer;
    int blinkFrame;
    int blinkTimer;
    int blinkCounter;
    int animCounter;
    int frameTimer;
    /**
     * Wobble offsets driven by the type-16 update. drawHpBar adds them for every type, so they
     * must stay 0 for types that never wobble.
     */
    int offsetX;
    int offsetY;
    int wobbleTimer;
    int wobbleStep;
    /**
     * Width in pixels of the spinner beam. It bounces between 0 and 8 while showBar is set.
     */
    int barWidth;
    boolean bounceUp;
    /**
     * Vertical draw position for type 23. It starts at 0 and grows until it reaches y.
     */
    int fallY;
    int fallCounter;
    int fallDelay;
    /**
     * Vertical draw position for type 24. It starts below the screen and moves toward y.
     */
    int riseY;
    boolean fallDone;
    boolean ascendDone;
    boolean floatDown;
    boolean floatUp;
    boolean landed;
    boolean attacking;
    /**
     * Makes sure the death Cell for types 23 and 24 is spawned once, not on every update in state
     * 5.
     */
    public boolean spawnedEffect;
    Random rng;
    /**
     * randomIn(5, 6) calls nextInt(1), which can only return 0, so this value is always 5.
     */
    int randomStart;
    
    /**
     * Used only by the BossSprites-driven types (30 and up). frameCounter counts updates toward
     * sprites.frameDelay, and animFrame is the frame index passed to sprites.getImage.
     */
    private int frameCounter;
    private int animFrame;
    /**
     * Holds the previous update's striking flag, so the attack sound plays once, at the start of a
     * strike.
     */
    private boolean wasAttacking;
    /**
     * Drawing transform for drawSprite. It is set to 0 or 2 only when a type-30+ unit turns while
     * chasing, and stays 0 until then.
     */
    private int moveDir;

    /**
     * Runs once when the class is loaded. The four images are loaded in order inside one try
     * block.
     */
    static
    {
        try
        {
            boxImage = Bitmap.fromPath("/item/box.png");
            boxBongImage = Bitmap.fromPath("/item/bongbong.png");
            boxImage2 = Bitmap.fromPath("/item/box2.png");
            boxEmptyImage = Bitmap.fromPath("/item/boxEmpty.png");
        }
        catch (Exception e)
        {
            // If one load throws, that field and every field after it in the block stay null. The
            // exception is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Sets up the fields for every type, then applies type-specific extras. These extras are spawn
     * Cells, the special and solid flags, and the random bar layout for type 22.
     */
    public BoxUnit(int id, byte unitType, int startX, int startY, boolean notLocal, int dir, byte unitClass, int level)
    {
        super(id, unitType, startX, startY, notLocal, dir, unitClass, null, level);
        landed = false;
        attacking = false;
        fallDone = false;
        ascendDone = false;
        floatDown = true;
        floatUp = false;
        fallY = 0;
        frameCounter = 0;
        // Type 24 starts 30 pixels past DisplayState.height and rises 9 pixels per update. With
        // height 320 and y 200, riseY goes 350, 341 and so on, and passes y on the 17th update at
        // 197.
        riseY = DisplayState.height+30;
        barWidth = 8;
        drawOffX = 0;
        drawOffY = 0;
        drawOffXBase = 0;
        rng = new Random();
        randomStart = randomIn(5, 6);
        // Starting step for the decelerating moves of types 14 and 15. Each update subtracts the
        // current value from y and then lowers it by one.
        fallDelay = 18;

        if (type == 11)
        {
            new Cell(x, y, (byte)1);
        }

        if (type == 13 || type == 14)
        {
            special = true;
        }

        // These types are marked solid. Types 23 and 14 are not.
        if (type == 16 || type == 17 || type == 19 || type == 18 || type == 21 || type == 20 || type == 22 || type == 24 || type == 25 || type == 26)
        {
            solid = true;
        }

        if (type == 22)
        {
            // Bar 0 gets an x between 20 and a third of the screen width. Each later bar starts at
            // the previous x plus 25 plus a random extra of up to width/3 - 20, so x only grows
            // from left to right. Every y falls within 44 pixels above the unit's y.
            for (int index = 0; index < 6; ++index)
            {
                if (index == 0)
                {
                    barXs[index] = Logger.randomBetween(20, DisplayState.width/3);
                    barYs[index] = Logger.randomBetween(y - 44, y);
                }
                else
                {
                    barXs[index] = barXs[index - 1] + 25 + Logger.randomBetween(0, DisplayState.width / 3 - 20);
                    barYs[index] = Logger.randomBetween(y - 44, y);
                }
            }
        }

        if (type == 23)
        {
            // fallY is still 0 at this point, so this Cell is placed at the top of the fall path,
            // not at y.
            new Cell(x, fallY, (byte)1);
        }

        if (type == 25 || type == 26)
        {
            new Cell(x, y, (byte)1);
        }
    }

    /**
     * Frame stepping for the type-30+ state-5 animation. After frameDelay updates, animFrame goes
     * up by one and is clamped into a tail range, so the sequence stops on the range's last frame.
     * For example, with the range {4,7} the frames go 5, 6, 7, 7, 7. When several ranges exist,
     * one is picked at random on each step.
     */
    private void advanceAnim()
    {
        BossSprites sprites = BossSprites.getBoss(type);
        if (sprites == null) return;

        ++frameCounter;
        if (frameCounter >= sprites.frameDelay)
        {
            frameCounter = 0;
            ++animFrame;
            int[][] ranges = sprites.tailRanges;
            int[] range = ranges.length > 1 ? ranges[randomIn(0, ranges.length)] : ranges[0];
            if (animFrame < range[0])
            {
                animFrame = range[0];
            }

            if (animFrame > range[1])
            {
                animFrame = range[1];
            }
        }
    }

    /**
     * Draws the current animFrame image with moveDir as the transform, shifted by the sheet's
     * drawX and drawY. Nothing is drawn while getBoss or getImage returns null.
     */
    private void drawSprite(Canvas canvas)
    {
        BossSprites sprites = BossSprites.getBoss(type);

        if (sprites == null)
        {
            return;
        }

        Bitmap frame = sprites.getImage(animFrame);
        if (frame == null)
        {
            return;
        }

        canvas.drawRegion(frame, 0, 0, frame.texture.getWidth(), frame.texture.getHeight(), moveDir, x + sprites.drawX, y + sprites.drawY, 33, false);
    }

    /**
     * Restarts only the frame delay count. animFrame is kept, so the next range clamp in
     * advanceAnimTiming moves it into the new sequence.
     */
    public void resetAnimFrame()
    {
        frameCounter = 0;
    }

    @Override
    public void onEvent(int event, int a, int b)
    {
        super.onEvent(event, a, b);
    }

    /**
     * Picks a drawing routine by type and then draws a health bar raised by a per-type offset.
     * Types 17, 23, 24 and the fallback branch return early, so drawOverlay is reached only for
     * types 13, 15, 16, 18 to 22, 25, 26 and 30 and up. Several draw helpers also advance timers,
     * so the animation speed depends on how often draw is called.
     */
    @Override
    public void draw(Canvas canvas)
    {
        if (visible)
        {
            int barOffset = 0;
            byte kind = type;

            if (kind == 13)
            {
                drawTrap(canvas);
                barOffset = 50;
                drawHpBar(canvas, barOffset);
            }
            else if (kind == 15)
            {
                drawBubble(canvas);
                barOffset = 60;
                drawHpBar(canvas, barOffset);
            }
            else if (kind == 16)
            {
                drawSpinner(canvas);
                barOffset = 55;
                drawHpBar(canvas, barOffset);
            }
            else if (kind == 17)
            {
                drawBoss(canvas);
                return;
            }
            else if (kind == 18)
            {
                drawPanel(canvas);
                // A negative offset moves the bar down. drawHpBar uses y + 5 - offset, so -7 puts
                // its top at y + 12.
                drawHpBar(canvas, -7);
            }
            else if (kind == 21)
            {
                drawBlinker(canvas);
                drawHpBar(canvas, 15);
            }
            else if (kind == 19)
            {
                drawIcon(canvas);
                drawHpBar(canvas, -7);
            }
            else if (kind == 20)
            {
                drawBadge(canvas);
                barOffset = 30;
                drawHpBar(canvas, barOffset);
            }
            else if (kind == 22)
            {
                drawBoard(canvas);
                barOffset = 48;
                drawHpBar(canvas, barOffset);
            }
            else if (kind >= 30)
            {
                BossSprites sprites = BossSprites.getBoss(kind);
                drawSprite(canvas);
                // Without a sprite sheet the bar still draws, 100 pixels above the unit, even
                // though drawSprite drew nothing.
                barOffset = sprites != null ? sprites.height : 100;
                drawHpBar(canvas, barOffset);
            }
            else
            {
                if (kind == 14 && (glowing || falling))
                {
                    // sparkTimer counts 1 through 9 and then 0. Frame 0 shows for the six values 0
                    // to 5 and frame 1 for 6 to 9, so the two frames are not held equally long.
                    ++sparkTimer;
                    if (sparkTimer == 10)
                    {
                        sparkTimer = 0;
                    }

                    if (sparkTimer <= 5)
                    {
                        sparkFrame = 0;
                    }
                    else
                    {
                        sparkFrame = 1;
                    }

                    canvas.drawRegion(sparkSheet, 0, 10 * sparkFrame, 5, 10, 0, x - 5, y + 2, Canvas.TOP | Canvas.LEFT, false);
                    canvas.drawRegion(sparkSheet, 0, 10 * sparkFrame, 5, 10, 0, x + 5, y + 2, Canvas.TOP | Canvas.LEFT, false);
                }

                // Types 25 and 26 share drawDoor. Type 26 switches to the second lever sheet.
                if (type == 25 || type == 26)
                {
                    byte variant = 0;
                    if (type == 26)
                    {
                        variant = 1;
                    }

                    drawDoor(canvas, variant);
                    barOffset = 40;
                    drawHpBar(canvas, barOffset);
                }
                else if (type == 23)
                {
                    // Type 23 is drawn at fallY, not at y, so it follows its fall animation. It is
                    // hidden once in state 5 or when hp is gone, and it never gets a bar or
                    // overlay.
                    if (state != 5 && hp > 0)
                    {
                        canvas.drawImage(boxImage, x, fallY, 33, false);
                    }

                    return;
                }
                
                else if (type == 24)
                {  
                    
                	// blinkTimer cycles 0 to 9. Frames 0 and 1 each show for five updates and are
                	// taken from 35-pixel rows of boxBongImage, drawn under boxImage2, which sits
                	// 8 pixels higher.
                	if (state != 5) {
                        blinkTimer++;
                        if (blinkTimer == 10)
                            blinkTimer=0;

                        if (blinkTimer < 5)
                            blinkFrame = 0;
                        else
                            blinkFrame = 1;

                        // Objeyi çiz
                        canvas.drawImage(boxImage2, x,riseY-8, 33, false);
                      canvas.drawRegion(boxBongImage, 0, blinkFrame * 35, 35, 35,0, x,riseY, 33, false);
                    }

                    return;
                }
                else
                {
                    // Types not handled above, including 11, 12 and 14 after its sparks, use the
                    // base Unit drawing and skip this class's bar and overlay.
                    super.draw(canvas);
                    return;
                }
            }

            drawOverlay(canvas);
        }
    }

    /**
     * Calls the base update first, then switches on type. Types 11 to 13 and every type without
     * its own case break out and reach the type-30+ block below. Every other case returns. The
     * type-30+ block runs only when type is at least 30.
     */
    @Override
    public void update()
    {
        super.update();
        byte kind = type;
        int temp;
        byte byteValue;

        switch (kind)
        {
            case 11:
            case 12:
                byteValue = state;

                // In state 5, types 11 and 12 stop at animState 3 and skip chasing and idle
                // animation.
                if (byteValue == 5)
                {
                    animState = 3;
                    return;
                }

                // While chasing and not already moving, the unit turns toward goalX and walks for
                // one update. Only when x already equals goalX does it snap y straight to goalY,
                // and only in state 0.
                if (chasing && !special)
                {
                    int goal = goalX;
                    temp = x;

                    if (goal < temp && !moving)
                    {
                        setDirection(0);
                        updateWalk();
                        return;
                    }

                    if (goal > temp && !moving)
                    {
                        setDirection(2);
                        updateWalk();
                        return;
                    }

                    if (goal == temp)
                    {
                        goal = goalY;

                        if (goal != y && byteValue == 0 && !moving)
                        {
                            y = goal;
                        }
                    }
                }

                // Only type 12 becomes landed on the ground. Type 11 just resets it to false when
                // airborne, so its updateIdle never reaches animState 4.
                if (grounded)
                {
                    if (kind == 12)
                    {
                        landed = true;
                    }
                }
                else
                {
                    landed = false;
                }

                updateIdle();
                break;

            case 13:
                byteValue = state;

                if (byteValue == 5)
                {
                    faceFrame = 2;
                    bodyFrame = 1;
                    animState = 0;
                    return;
                }

                // swayX returns toward 0 by 2 each update and is clamped so it cannot overshoot.
                // For example, -5 becomes -3, then -1, then 0. swayY falls by 1 per update to 0.
                // drawTrap adds both to the drawing position.
                temp = swayX;

                if (temp < 0)
                {
                    swayX += 2;
                }

                if (swayX > 0)
                {
                    swayX = 0;
                }

                temp = swayY;

                if (temp > 0)
                {
                    --swayY;
                }

                if (swayY < 0)
                {
                    swayY = 0;
                }

                // bobTimer cycles 0 to 9. bobAmount becomes 1 at 5 and 0 at 0, giving five updates
                // down and five up. State 4 holds both at 0.
                if (byteValue != 4)
                {
                    ++bobTimer;

                    if (bobTimer == 10)
                    {
                        bobTimer = 0;
                    }

                    temp = bobTimer;

                    if (temp == 5)
                    {
                        bobAmount = 1;
                    }

                    if (temp == 0)
                    {
                        bobAmount = 0;
                    }
                }

                if (byteValue == 4)
                {
                    bobTimer = 0;
                    bobAmount = 0;
                }

                // When faceFrame is not 0, the unit faces homeX: facing 2 if x is left of homeX,
                // otherwise 0.
                if (faceFrame != 0)
                {
                    if (x < homeX)
                    {
                        facing = 2;
                    }
                    else
                    {
                        facing = 0;
                    }
                }

                break;

            case 14:
                // Moves y by a shrinking step of 18, 17 and so on down to 1, for 171 pixels over
                // 18 updates. It then stops falling, restores the step to 18 and sets moving.
                if (falling)
                {
                    y -= fallDelay;
                    --fallDelay;

                    if (fallDelay == 0)
                    {
                        falling = false;
                        fallDelay = 18;
                        moving = true;
                    }
                }

                break;

            case 15:
                if (state != 4)
                {
                    ++bobTimer;

                    if (bobTimer == 10)
                    {
                        bobTimer = 0;
                    }

                    temp = bobTimer;

                    if (temp == 5)
                    {
                        bobAmount = 1;
                    }

                    if (temp == 0)
                    {
                        bobAmount = 0;
                    }
                }

                // Unlike type 14, the step is not restored when it hits 0. It keeps going
                // negative, so y first moves by 18 down to 1 and then reverses by 1, 2, 3 and so
                // on each update, until the ground test below stops it.
                if (falling)
                {
                    y -= fallDelay;
                    --fallDelay;

                    if (fallDelay == 0)
                    {
                        moving = true;
                    }
                }

                // Touching the ground during the fall ends it and queues the impact burst on the
                // same update.
                if (falling && GameScreen.ground.isHit(x, y))
                {
                    pendingHit = true;
                    fallDelay = 18;
                    falling = false;
                }

                if (pendingHit)
                {
                    pendingHit = false;

                    // Spawns eight particles in pairs at x±0, x±20, x±40 and x±60. Their speeds
                    // grow with size/3: for size 30 the arguments are Logger.random(14) and
                    // Logger.randomBetween(-18, -15).
                    for (temp = 0; temp < 4; ++temp)
                    {
                        GameScreen.particles.spawn(x - temp * 20, y, Logger.random(this.size / 3 + 4), Logger.randomBetween(-8 - this.size / 3, -5 - this.size / 3), (byte)3);
                        GameScreen.particles.spawn(x + temp * 20, y, Logger.random(this.size / 3 + 4), Logger.randomBetween(-8 - this.size / 3, -5 - this.size / 3), (byte)3);
                    }

                    ScreenShake.ticks = 3;
                }

                return;

            case 16:
                if (stunned)
                {
                    setTimer(10);
                }
                else
                {
                    temp = state;

                    if (temp != 4 && temp != 5)
                    {
                        // The wobble advances only on even frame counts, so it runs at half the
                        // update rate.
                        if (DisplayState.frameCount % 2 == 0)
                        {
                            // wobbleTimer moves x right for ten steps and left for ten, and
                            // wobbleStep moves y up for five and down for five. Over one full
                            // cycle each offset comes back to where it started, so the drift stays
                            // within about 10 pixels horizontally and 5 vertically.
                            ++wobbleTimer;

                            if (wobbleTimer == 20)
                            {
                                wobbleTimer = 0;
                            }

                            if (wobbleTimer < 10)
                            {
                                offsetX += 1;
                            }
                            else
                            {
                                offsetX -= 1;
                            }

                            ++wobbleStep;

                            if (wobbleStep == 10)
                            {
                                wobbleStep = 0;
                            }

                            if (wobbleStep < 5)
                            {
                                offsetY -= 1;
                            }
                            else
                            {
                                offsetY += 1;
                            }
                        }

                        return;
                    }

                    // Reached in state 4 or 5: the wobble offsets snap back to 0. A stunned unit
                    // keeps whatever offsets it had.
                    offsetX = 0;
                    offsetY = 0;
                }

                return;

            case 17:
                // In state 5 the unit sinks 1 pixel per update and spawns a Cell every fifth
                // frame. The Cell lands within 50 pixels of x and up to 40 pixels above y.
                if (state == 5)
                {
                    ++y;
                    moving = false;

                    if (DisplayState.frameCount % 5 == 0)
                    {
                        new Cell(Logger.randomBetween(x - 50, x + 50), Logger.randomBetween(y - 40, y), (byte)0);
                    }
                }

                if (stunned)
                {
                    setTimer(10);
                    shakeOffset = 0;

                    if (itemId == 43)
                    {
                        bobOffset += 2;
                        GameScreen.camera.setPosition(x, y + bobOffset);
                    }
                }
                else
                {
                    bobOffset = 0;
                    shakeOffset = EntityManager.tickPhase;
                }

                // keeps the attached parts (types 18 to 21) positioned on this unit
                for (temp = 0; temp < EntityManager.entities.length; ++temp)
                {
                    Unit other = EntityManager.entities[temp];

                    if (other != null)
                    {
                        // Types 18 to 20 stop being moved once they reach state 5. Type 21 is
                        // moved regardless of its state. With more than one type-17 unit, the one
                        // updated last decides where the parts end up.
                        if (other.state != 5)
                        {
                            if (other.type == 18)
                            {
                                other.x = x + 51;
                                other.y = y + 10;
                            }

                            if (other.type == 19)
                            {
                                other.x = x - 10;
                                other.y = y + 30;
                            }

                            if (other.type == 20)
                            {
                                other.x = x - 60;
                                other.y = y - 13;
                            }
                        }

                        if (other.type == 21)
                        {
                            other.x = x + 53;
                            other.y = y - 24;
                        }
                    }
                }

                return;

            case 18:
            case 19:
            case 20:
            case 21:
            default:
                break;

            case 22:
                // spriteIndex is forced to 5 on every update, whatever state the unit is in.
                spriteIndex = 5;

                if (stunned)
                {
                    // While stunned, frameTimer cycles 0 to 3 and poseFrame alternates every two
                    // updates. poseFrame picks the 22-pixel row of buttonSprite that drawBoard
                    // uses.
                    ++frameTimer;

                    if (frameTimer == 4)
                    {
                        frameTimer = 0;
                    }

                    if (frameTimer >= 2)
                    {
                        poseFrame = 1;
                    }
                    else
                    {
                        poseFrame = 0;
                    }
                }
                else if (state == 5)
                {
                    poseFrame = 3;
                }
                else if (state == 8)
                {
                    poseFrame = 2;
                }
                else
                {
                    poseFrame = 0;
                }

                if (stunned)
                {
                    setTimer(8);
                }

                if (showDebug)
                {
                    updateDebug();
                }

                return;

            case 23:
                // In mode 7 with the callback ready, the fall is skipped: fallY jumps to y and
                // Flags.lockCount is cleared.
                if (GameScreen2.mode == 7 && CallbackTask.ready)
                {
                    fallY = y;
                    fallDone = true;
                    Flags.lockCount = 0;
                }

                if (!fallDone)
                {
                    // The step grows by one each update, so after n updates fallY is n(n+1)/2. For
                    // y = 200, n = 19 gives 190 and n = 20 gives 210, which is clamped to 200 on
                    // the 20th update. The camera follows each step.
                    ++fallCounter;
                    fallY += fallCounter;
                    GameScreen.camera.setPosition(x, fallY);

                    if (fallY > y)
                    {
                        fallDone = true;
                        fallY = y;
                        // Landing adds 2 to the countdown and restarts the scroll. This happens
                        // once, because fallDone stays set afterwards.
                        CountdownTimer.countdown += 2;
                        DisplayState.scrollOffset = 0;
                        DisplayState.scrolling = true;
                    }
                }

                if (state == 5 && !spawnedEffect)
                {
                    spawnedEffect = true;
                    new Cell(x, y, (byte)1);
                }

                return;

            case 24:
                // Same shortcut as type 23: the rise is skipped and the lock is cleared.
                if (GameScreen2.mode == 7 && CallbackTask.ready)
                {
                    riseY = y;
                    ascendDone = true;
                    Flags.lockCount = 0;
                }

                if (!ascendDone)
                {
                    riseY -= 9;
                    GameScreen.camera.setPosition(x, riseY);

                    // Arrival clamps riseY to y, adds 2 to the countdown and restarts the scroll,
                    // once. Updates after that take the floating branch.
                    if (riseY < y)
                    {
                        ascendDone = true;
                        riseY = y;
                        CountdownTimer.countdown += 2;
                        DisplayState.scrollOffset = 0;
                        DisplayState.scrolling = true;
                    }
                }
                else
                {
                    // floats up and down within 3 pixels of its resting position
                    if (floatDown)
                    {
                        --riseY;
                    }

                    if (floatUp)
                    {
                        ++riseY;
                    }

                    if (riseY < y - 3)
                    {
                        floatUp = true;
                        floatDown = false;
                    }

                    if (riseY > y + 3)
                    {
                        floatUp = false;
                        floatDown = true;
                    }
                }

                if (state == 5 && !spawnedEffect)
                {
                    spawnedEffect = true;
                    new Cell(x, y, (byte)1);
                }

                return;

            case 25:
            case 26:
                // Until triggered, leverFrame blinks between 0 and 1 every five updates, and
                // animCounter is held at 0, so a later trigger always starts its sequence from the
                // beginning.
                if (!triggered)
                {
                    ++blinkCounter;

                    if (blinkCounter == 10)
                    {
                        blinkCounter = 0;
                    }

                    if (blinkCounter < 5)
                    {
                        leverFrame = 0;
                    }
                    else
                    {
                        leverFrame = 1;
                    }

                    animCounter = 0;
                }
                else
                {
                    // The trigger sequence runs on animCounter: lever frame 2 at 5, frame 3 at 10,
                    // and at 18 the trigger and Flags.lockCount are cleared, so blinking resumes
                    // on the next update.
                    ++animCounter;

                    if (animCounter == 5)
                    {
                        leverFrame = 2;
                    }

                    if (animCounter == 10)
                    {
                        leverFrame = 3;
                        // The door orientation is 0 when facing 2, otherwise 2.
                        temp = 2;

                        if (facing == 2)
                        {
                            temp = 0;
                        }

                        // doorIndex must point to a non-null entity when the count reaches 10, or
                        // these calls fail. The spawned effect appears at that entity's position,
                        // not at the lever.
                        EntityManager.entities[doorIndex].setOrientation(temp);
                        GameScreen.particles.spawnEffect(EntityManager.entities[doorIndex].x, EntityManager.entities[doorIndex].y, (byte)22);
                    }

                    if (animCounter == 18)
                    {
                        triggered = false;
                        Flags.lockCount = 0;
                    }
                }

                if (stunned)
                {
                    setTimer(10);
                }

                return;
        }

        if (type >= 30)
        {
            byte unitState = state;

            // In state 5 the tail sequence plays and stops on its last frame. Chasing and
            // attacking are skipped.
            if (unitState == 5)
            {
                advanceAnim();
                return;
            }

            // Turning mirrors the 11/12 logic, but it also records moveDir for drawSprite and
            // plays the body sequence for that update.
            if (chasing && !special)
            {
                temp = goalX;
                int ownX = x;

                if (temp < ownX && !moving)
                {
                    setDirection(0);
                    moveDir = 0;
                    advanceAltAnim();
                    return;
                }

                if (temp > ownX && !moving)
                {
                    moveDir = 2;
                    setDirection(2);
                    advanceAltAnim();
                    return;
                }

                if (temp == ownX)
                {
                    temp = goalY;

                    if (temp != y && unitState == 0 && !moving)
                    {
                        y = temp;
                    }
                }
            }

            boolean attackingBefore = this.attacking;

            if (striking)
            {

                // The sound plays only on the first update of a strike. Type 30 uses head sounds
                // and type 31 arm sounds, both chosen by phase, while 32 and 33 play leg sounds.
                if (!wasAttacking)
                {
                    if (kind == 30)
                    {
                        byteValue = phase;
                        Animator.playHead(byteValue, Animator.headSounds);
                    }
                    else if (kind == 31)
                    {
                        byteValue = phase;
                        Animator.playArms(byteValue, Animator.armSounds);
                    }
                    else if (kind == 32 || kind == 33)
                    {
                        Animator.playLegs(Animator.legSounds);
                    }
                }

                wasAttacking = true;
                attacking = true;
            }
            else
            {
                wasAttacking = false;
                attacking = false;
            }

            // When a strike starts or ends, the frame delay is restarted so the new sequence gets
            // a full delay before its first step.
            if (attackingBefore != attacking)
            {
                resetAnimFrame();
            }

            advanceAnimTiming();
        }
    }

    /**
     * Sets animState to 1 when targetX is within 50 pixels of x, and leaves facing unchanged in
     * that case. Otherwise it sets animState to 0 and faces right of x (facing 0) or left of x
     * (facing 2). The three tests cover every value. For example, with x = 100, targetX 160 gives
     * facing 0 and targetX 130 gives animState 1.
     */
    public void faceTarget()
    {
        int target = targetX;
        int center = x;

        if (target <= center + 50 && target >= center - 50)
        {
            animState = 1;
        }
        else if (target > center + 50)
        {
            animState = 0;
            facing = 0;
        }
        else if (target < center - 50)
        {
            animState = 0;
            facing = 2;
        }
    }

    /**
     * Alternates animState between 1 and 2 every five updates. It shares frameTimer with
     * updateIdle and the type-22 code.
     */
    public void updateWalk()
    {
        ++frameTimer;

        if (frameTimer == 10)
        {
            frameTimer = 0;
        }

        if (frameTimer < 5)
        {
            animState = 1;
        }
        else
        {
            animState = 2;
        }
    }

    /**
     * Like advanceAnim, but it uses bodyRanges and jumps back to the range start instead of
     * clamping, so the sequence loops. For example, with the range {2,5} the frames go 3, 4, 5, 2,
     * 3. A frame outside the range, such as one left over from another sequence, also restarts at
     * the range start.
     */
    public void advanceAltAnim()
    {
        BossSprites sprites = BossSprites.getBoss(type);
        if (sprites == null) return;

        ++frameCounter;
        if (frameCounter >= sprites.frameDelay)
        {
            frameCounter = 0;
            ++animFrame;

            int[][] ranges = sprites.bodyRanges;

            int[] range = ranges.length > 1 ? ranges[randomIn(0, ranges.length)] : ranges[0];

            if (animFrame < range[0] || animFrame > range[1])
            {
                animFrame = range[0];
            }
        }
    }

    /**
     * A landed unit holds animState 4. Otherwise animState alternates between 0 and 1 every five
     * updates.
     */
    public void updateIdle()
    {
        if (landed)
        {
            animState = 4;
        }
        else
        {
            ++frameTimer;

            if (frameTimer == 10)
            {
                frameTimer = 0;
            }

            if (frameTimer < 5)
            {
                animState = 0;
            }
            else
            {
                animState = 1;
            }
        }
    }

    /**
     * Chooses the sequence by flags. An active strike plays the arm range for its phase (range 0
     * if phase is past the list), and a reversal plays leg range 0. Each clamps at its last frame
     * and then clears its flag, so it plays once and falls back to the looping head range 0.
     */
    public void advanceAnimTiming()
    {
        BossSprites sprites = BossSprites.getBoss(type);
        if (sprites == null) return;

        ++frameCounter;
        if (frameCounter >= sprites.frameDelay)
        {
            frameCounter = 0;
            ++animFrame;

            if (striking)
            {
                byte currentPhase = phase;
                int[][] ranges = sprites.armRanges;
                int[] range = currentPhase < ranges.length ? ranges[currentPhase] : ranges[0];

                if (animFrame < range[0])
                {
                    animFrame = range[0];
                }

                if (animFrame > range[1])
                {
                    animFrame = range[1];
                    striking = false;
                }
            }
            else if (reversing)
            {
                int[] legRange = sprites.legRanges[0];

                if (animFrame < legRange[0])
                {
                    animFrame = legRange[0];
                }

                if (animFrame > legRange[1])
                {
                    animFrame = legRange[1];
                    reversing = false;
                }
            }
            else
            {
                int[] headRange = sprites.headRanges[0];

                if (animFrame < headRange[0] || animFrame > headRange[1])
                {
                    animFrame = headRange[0];
                }
            }
        }
    }

    /**
     * In state 5, only flagSprite is drawn. Otherwise it layers the bubble, a pose shifted left,
     * the tail, and the same pose again at x, all bobbing with bobAmount.
     */
    public void drawBubble(Canvas canvas)
    {
        if (state == 5)
        {
            canvas.drawImage(flagSprite, x, y, 33, false);
        }
        else
        {
            // Poses above 3 are reset to 1. Pose 3 uses anchor 33, and poses 2 and 3 shift the
            // pose 5 pixels right.
            if (animState > 3)
            {
                animState = 1;
            }

            canvas.drawImage(bubbleSprite, x, y, 33, false);
            int pose = animState;
            int anchor = 3;

            if (pose == 3)
            {
                anchor = 33;
            }

            drawOffX = -20;
            if (pose == 2 || pose == 3)
            {
                drawOffX = -15;
            }

            drawPose(pose, x + drawOffX, y - 22 + bobAmount, 0, anchor, canvas);
            canvas.drawImage(bubbleTail, x - 1, y - 10 + bobAmount, 33, false);
            drawPose(animState, x, y - 20 + bobAmount, 0, anchor, canvas);

            if (falling)
            {
                // Same uneven two-frame spark cycle as type 14, drawn at x±10 and x±15. It is
                // advanced here, so its speed follows draw calls.
                ++sparkTimer;

                if (sparkTimer == 10)
                {
                    sparkTimer = 0;
                }

                if (sparkTimer <= 5)
                {
                    sparkFrame = 0;
                }
                else
                {
                    sparkFrame = 1;
                }

                canvas.drawRegion(sparkSheet, 0, 10 * sparkFrame, 5, 10, 0, x - 10, y, 17, false);
                canvas.drawRegion(sparkSheet, 0, 10 * sparkFrame, 5, 10, 0, x + 10, y, 17, false);
                canvas.drawRegion(sparkSheet, 0, 10 * sparkFrame, 5, 10, 0, x - 15, y, 17, false);
                canvas.drawRegion(sparkSheet, 0, 10 * sparkFrame, 5, 10, 0, x + 15, y, 17, false);
            }
        }
    }

    /**
     * The shadow moves with the shared shake offset while alive and holds still in state 5.
     */
    public void drawIcon(Canvas canvas)
    {
        int shift = 0;
        if (state != 5)
        {
            shift = shakeOffset;
        }

        canvas.drawImage(shadowSprite, x, y + shift, 33, false);
    }

    /**
     * Draws a 25×4 bar whose left edge is at x - 15 and whose top is offset pixels above y + 5,
     * both moved by the wobble offsets. Nothing is drawn in state 5 or when hp is 0 or less.
     */
    void drawHpBar(Canvas canvas, int offset)
    {
        if (state != 5)
        {
            if (hp <= 0)
            {
                return;
            }

            canvas.setColor(16777215);
            canvas.fillRect(x - 15 + offsetX, y + 5 - offset + offsetY, 25, 4, false);
            int color = 65280;
            // The fill color is chosen from hpWidth before the cap below. The thresholds are 16
            // and then 8, so for example 12 selects the middle color and fills 12 pixels.
            if (hpWidth <= 16)
            {
                color = 16744512;
            }

            if (hpWidth <= 8)
            {
                color = 16711680;
            }

            canvas.setColor(color);

            // The cap is written back to hpWidth, so values over 25 are permanently reduced to the
            // bar's width.
            if (hpWidth > 25)
            {
                hpWidth = 25;
            }

            canvas.fillRect(x - 15 + offsetX, y + 5 - offset + offsetY, hpWidth, 4, false);
            canvas.setColor(0);
            canvas.drawRect(x - 15 + offsetX, y + 5 - offset + offsetY, 25, 4, false);
        }
    }

    /**
     * Places body, face and pose frames for the facing direction. Facing 2 uses transform 0 and
     * positive pose offsets. Every other facing uses transform 2 and mirrored offsets. Poses other
     * than 1 to 3 keep the drawOffX and drawOffY left from an earlier call.
     */
    public void drawTrap(Canvas canvas)
    {
        int direction = facing;
        int pose = animState;
        byte transform = 0;

        if (direction == 2)
        {
            if (pose == 1)
            {
                drawOffX = 15;
                drawOffY = 0;
            }

            if (pose == 2)
            {
                drawOffX = 15;
                drawOffY = -5;
            }

            if (pose == 3)
            {
                drawOffX = 7;
                drawOffY = -12;
            }

            transform = 0;
            drawOffXBase = 4;
        }
        else
        {
            if (pose == 1)
            {
                drawOffX = -15;
                drawOffY = 0;
            }

            if (pose == 2)
            {
                drawOffX = -15;
                drawOffY = -5;
            }

            if (pose == 3)
            {
                drawOffX = -7;
                drawOffY = -12;
            }

            transform = 2;
            drawOffXBase = -4;
        }

        int sway = swayX;
        // The horizontal sway is negated for facing 0 so the recoil follows the mirrored image.
        // Facing values other than 0 and 2 get the mirrored offsets but the sway without the sign
        // change.
        if (direction == 0)
        {
            sway = -swayX;
        }

        pose = animState;
        // Horizontal sway shifts the body and pose only in poses 1 and 2. Vertical sway shifts
        // them only in poses 2 and 3.
        int bodyX = x - drawOffXBase + (pose == 1 || pose == 2 ? sway : 0);
        int bodyY = y - 10 + bobAmount + (pose == 2 || pose == 3 ? swayY : 0);
        int poseX = x + drawOffX + (pose == 1 || pose == 2 ? sway : 0);
        int poseY = y - 15 + bobAmount + drawOffY + (pose == 2 || pose == 3 ? swayY : 0);

        // bodyFrames rows are 30 pixels tall and chosen by bodyFrame. frameSprite rows are 25
        // pixels tall and chosen by faceFrame.
        canvas.drawRegion(bodyFrames, 0, 30 * bodyFrame, 42, 30, transform, bodyX, bodyY, Canvas.BOTTOM | Canvas.LEFT, false);
        canvas.drawRegion(frameSprite, 0, 25 * faceFrame, 44, 25, transform, x, y, Canvas.BOTTOM | Canvas.LEFT, false);

        pose = animState;
        // Poses 0 and 6 are written back into animState as 1, so this draw changes the state that
        // later draws and updates see.
        if (pose == 0 || pose == 6)
        {
            animState = 1;
        }

        drawPose(animState, poseX, poseY, facing, Canvas.BOTTOM | Canvas.LEFT, canvas);
    }

    public void drawBlinker(Canvas canvas)
    {
        // A defeated unit shows pose 2. Otherwise the pose alternates between 0 and 1 every
        // frame.
        if (state == 5)
        {
            drawPose(2, x + 2, y + shakeOffset - 1, 0, 33, canvas);
        }
        else if (DisplayState.frameCount % 2 == 0)
        {
            drawPose(0, x + 2, y + shakeOffset - 1, 0, 33, canvas);
        }
        else
        {
            drawPose(1, x + 2, y + shakeOffset - 1, 0, 33, canvas);
        }
    }

    /**
     * The same shake rule as drawIcon, applied to coinSprite.
     */
    public void drawBadge(Canvas canvas)
    {
        int shift = 0;
        if (state != 5)
        {
            shift = shakeOffset;
        }

        canvas.drawImage(coinSprite, x, y + shift, 33, false);
    }

    /**
     * Picks one 35×32 row of the lever sheet by leverFrame, which update cycles through 0 to 3.
     * facing is used directly as the transform.
     */
    public void drawDoor(Canvas canvas, int variant)
    {
        Bitmap sheet = leverOff;
        if (variant != 0)
        {
            sheet = leverOn;
        }

        canvas.drawRegion(sheet, 0, leverFrame * 32, 35, 32, facing, x, y, 33, false);
    }

    /**
     * faceTarget runs on every draw and leaves animState at 0 or 1. The panel and its pose both
     * move with the shared shake offset while alive.
     */
    public void drawPanel(Canvas canvas)
    {
        faceTarget();
        if (animState > 1)
        {
            animState = 0;
        }

        int shift = 0;
        if (state != 5)
        {
            shift = shakeOffset;
        }

        canvas.drawImage(panelSprite, x, y - 7 + shift, Canvas.BOTTOM | Canvas.LEFT, false);
        drawPose(animState, x + 2, y + shift - 7, facing, 3, canvas);
    }

    public void drawBoss( Canvas canvas)
    {
        canvas.drawImage(clockSprite, x, y +   shakeOffset, 33, false);
        // The two spray strips show flapFrame before and after it is flipped, so they stay out of
        // step and both alternate on every draw.
        canvas.drawRegion(sprayFrames, 0, 23 * flapFrame, 4, 23, 0, x - 8, y - 18 + shakeOffset, 33, false);
        int frame = flapFrame;
        int start = 0;

        if (frame == 0)
        {
            flapFrame = 1;
        }
        else if (frame == 1)
        {
            flapFrame = 0;
        }

        // The pair of blink sprites is drawn only on even frame counts, so they flicker at half
        // the frame rate.
        if (DisplayState.frameCount % 2 == 0)
        {
            canvas.drawImage(blinkSprite, x + 10, y - 35 + shakeOffset, 33, false);
            canvas.drawImage(blinkSprite, x + 34, y - 35 + shakeOffset, 33, false);
        }

        canvas.drawImage(hatSprite, x - 5, y - 43 + shakeOffset, 33, false);
        canvas.drawRegion(sprayFrames, 0, 23 * flapFrame, 4, 23, 0, x, y - 46 + shakeOffset, 33, false);
        int[] dotXs = new int[3];
        dotXs[0] = x;
        dotXs[1] = x - 30;
        dotXs[2] = x + 20;
        int[] dotYs = new int[3];
        dotYs[0] = y - 20;
        dotYs[1] = y - 35;
        dotYs[2] = y - 25;

        // In state 5 three 14×12 dots are drawn from rows 0, 12 and 24 of dotSprite at fixed
        // offsets around the unit.
        if (state == 5)
        {
            for (frame = start; frame < 3; ++frame)
            {
                canvas.drawRegion(dotSprite, 0, frame * 12, 14, 12, 0, dotXs[frame], dotYs[frame] + shakeOffset, 0, false);
            }
        }
    }

    public void drawBoard(Canvas canvas)
    {
        canvas.setColor(8026746);
        int row = 0;

        // Three horizontal guide lines, 22 pixels apart, with the first 44 pixels above scrollY,
        // span the full screen width.
        for (; row < 3; ++row)
        {
            canvas.drawLine(0, scrollY + row * 22 - 44, DisplayState.width, scrollY + row * 22 - 44, false);
        }

        for (row = 0; row < 3; ++row)
        {
            canvas.drawImage(boardSprite, barXs[row], barYs[row], 3, false);
        }

        // Orientation 0 to 3 selects the pair of transforms for the two button halves. Any other
        // value draws no button.
        if (orientation == 0)
        {
            canvas.drawRegion(buttonSprite, 0, poseFrame * 22, 41, 22, 1, x + 1, y, 33, false);
            canvas.drawRegion(buttonSprite, 0, poseFrame * 22, 41, 22, 0, x, y - 22, 33, false);
        }

        if (orientation == 1)
        {
            canvas.drawRegion(buttonSprite, 0, poseFrame * 22, 41, 22, 3, x, y, 33, false);
            canvas.drawRegion(buttonSprite, 0, poseFrame * 22, 41, 22, 2, x, y - 22, 33, false);
        }

        if (orientation == 2)
        {
            canvas.drawRegion(buttonSprite, 0, poseFrame * 22, 41, 22, 4, x, y, 40, false);
            canvas.drawRegion(buttonSprite, 0, poseFrame * 22, 41, 22, 5, x + 22, y, 40, false);
        }

        if (orientation == 3)
        {
            canvas.drawRegion(buttonSprite, 0, poseFrame * 22, 41, 22, 6, x, y, 40, false);
            canvas.drawRegion(buttonSprite, 0, poseFrame * 22, 41, 22, 7, x + 22, y, 40, false);
        }

        if (showDebug)
        {
            canvas.setColor(5395026);
            canvas.fillRect(scrollX, scrollY - 41, 1, y - scrollY, false);
        }
    }

    /**
     * The poofSprite row is chosen by state: 0 by default, 46 for state 8 and 92 for state 5, each
     * row 46 pixels tall.
     */
    public void drawSpinner( Canvas canvas)
    {
        int offset = 0;
        byte currentState = state;

        if (currentState == 8)
        {
            offset = 46;
        }
        else if (currentState == 5)
        {
            offset = 92;
        }

        canvas.drawRegion(poofSprite, 0, offset, 51, 46, 0, x + offsetX, y + offsetY, 33, false);

        if (state != 5)
        {
            // The dust frame switches to row 0 on every third frame and uses row 11 otherwise.
            int dustY = 11;
            if (DisplayState.frameCount % 3 == 0)
            {
                dustY = 0;
            }

            canvas.drawRegion(dustSprite, 0, dustY, 16, 11, 0, x + offsetX, y + offsetY - 5, 17, false);

            if (showBar)
            {
                canvas.setColor(149905);

                // Draws barWidth vertical lines from the unit down to barY. The lines within
                // barWidth/3 of the centre use the second color. For barWidth 8, the centre is 4
                // and a third is 2, so offsets 3, 4 and 5 get it.
                for (offset = 0; offset < barWidth; ++offset)
                {
                    int color = 5880763;

                    if (offset < barWidth / 2 + barWidth / 3 && offset > barWidth / 2 - barWidth / 3)
                    {
                        color = 16777215;
                    }

                    canvas.setColor(color);
                    canvas.drawLine(x - barWidth / 2 + offset + offsetX, y + offsetY, x - barWidth / 2 + offset + offsetX, barY, false);
                }

                // barWidth shrinks by 1 every second frame until it hits 0, then grows back to 8
                // and turns around again. At 0 no lines are drawn on that frame.
                if (barWidth == 0)
                {
                    bounceUp = true;
                }

                if (barWidth == 8)
                {
                    bounceUp = false;
                }

                if (DisplayState.frameCount % 2 == 0)
                {
                    if (!bounceUp)
                    {
                        --barWidth;
                    }
                    else
                    {
                        ++barWidth;
                    }
                }
            }
        }
    }

    /**
     * Returns a value from min up to but not including max. max must be greater than min, because
     * Random.nextInt throws for a bound of 0 or less.
     */
    public int randomIn(int min, int max)
    {
        return min + rng.nextInt(max - min);
    }
}
