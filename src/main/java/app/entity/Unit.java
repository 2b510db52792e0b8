/*
 * Each battle unit keeps its own position, motion and state, while statics hold the sheets loaded
 * once and the flags shared by the whole battle. The server drives units through onEvent, the
 * apply methods, setTarget and moveTo. update runs once per tick and turns that into movement: a
 * shake, a push, a delayed walk of one pixel per tick toward targetX, and fall, which keeps
 * walkers on GameScreen.ground. Types 11 and up only shake, and 11 and 12 also fall. draw then
 * paints the body frame chosen by animState, the name, the hp bar and the overlays.
 */
package app.entity;

import app.anim.ScreenShake;
import app.game.DisplayState;
import app.glyph.GlyphRenderer;
import app.menu.GameScreen;
import app.ui.Fonts;
import app.ui.StateSnapshot;
import graphics.Bitmap;
import graphics.Canvas;

/**
 * One unit on the battle map: a player's character, or (through BoxUnit) a map object. Players
 * take the slot index as their type (0..7); objects have types from 11 up. The unit stands on the
 * terrain (GameScreen.ground), walks to the targets the server sends, falls when the ground
 * under it is carved away and draws its body sheet, name and hp bar.
 */
public class Unit
{
  /** Per character class, the body sheet: 10 frames stacked vertically. */
  public static Bitmap[] sprites = new Bitmap[10];
  /** The image a bullet falls back to when its own sprite is missing. */
  public static Bitmap shotImage;
  /** The local player may aim; the bullet manager clears it when the shot ends. */
  public static boolean aiming;
  /** The shot of this turn has ended. */
  public static boolean turnOver;
  /** The local unit walks by itself (cleared when its turn starts). */
  public static boolean autoMove;
  /** Sounds play in the battle. */
  public static boolean audio = true;

  // Sheets of the map objects (BoxUnit).
  public static Bitmap sparkSheet, bodyFrames, frameSprite, leverOff, leverOn, sprayFrames, dotSprite, buttonSprite, poofSprite, dustSprite;
  /** Per object type, the sheet of its face or pose frames: square frames stacked vertically. */
  public static Bitmap[] poseSheets = new Bitmap[30];
  public static Bitmap flagSprite, bubbleSprite, bubbleTail, shadowSprite, coinSprite, panelSprite, clockSprite, blinkSprite, hatSprite, boardSprite;

  /**
   * Every sheet is loaded here once, on the class's first use, so the first access to Unit pays
   * that cost.
   */
  static
  {
    for (int i = 0; i < sprites.length; i++) {
      sprites[i] = Bitmap.fromPath("unit/body" + i + ".png");
    }
    shotImage = Bitmap.fromPath("item/shot.png");
    sparkSheet = Bitmap.fromPath("unit/spark.png");
    bodyFrames = Bitmap.fromPath("unit/trapBody.png");
    frameSprite = Bitmap.fromPath("unit/trapFace.png");
    leverOff = Bitmap.fromPath("unit/leverOff.png");
    leverOn = Bitmap.fromPath("unit/leverOn.png");
    sprayFrames = Bitmap.fromPath("unit/spray.png");
    dotSprite = Bitmap.fromPath("unit/dots.png");
    buttonSprite = Bitmap.fromPath("unit/button.png");
    poofSprite = Bitmap.fromPath("unit/poof.png");
    dustSprite = Bitmap.fromPath("unit/dust.png");
    flagSprite = Bitmap.fromPath("unit/flag.png");
    bubbleSprite = Bitmap.fromPath("unit/bubble.png");
    bubbleTail = Bitmap.fromPath("unit/bubbleTail.png");
    shadowSprite = Bitmap.fromPath("unit/shadow.png");
    coinSprite = Bitmap.fromPath("unit/coin.png");
    panelSprite = Bitmap.fromPath("unit/panel.png");
    clockSprite = Bitmap.fromPath("unit/clock.png");
    blinkSprite = Bitmap.fromPath("unit/blink.png");
    hatSprite = Bitmap.fromPath("unit/hat.png");
    boardSprite = Bitmap.fromPath("unit/board.png");
    // the types that draw pose frames: trap 13, bubble 15, panel 18, blinker 21
    int[] posed = { 13, 15, 18, 21 };
    for (int i = 0; i < posed.length; i++) {
      poseSheets[posed[i]] = Bitmap.fromPath("unit/pose" + posed[i] + ".png");
    }
  }

  // Identity.
  public int id;
  public byte type;
  public int kind;
  /** The character class (players) or team (objects); picks the body sheet. */
  public byte unitClass;
  public String label = "";
  public int level;
  public int levelIndex;
  public StateSnapshot group;
  public GlyphRenderer equipment;
  public int slot;
  /** The level of an extra unit (0 for the slot players); only extra units take part in resolveTurn. */
  public int profileLevel;
  public int size;
  public int itemId;
  public int doorIndex;
  public Bitmap avatar;

  // Position and motion.
  public int x;
  public int y;
  public int lastX;
  public int startX;
  public int startY;
  public int targetX;
  public int targetY;
  public boolean hasTarget;
  public int moveTimer;
  public boolean moving;
  public int goalX;
  public int goalY;
  public int homeX;
  public boolean chasing;
  public boolean falling;
  public boolean grounded;
  public boolean following;
  public int followX;
  public int followY;
  /**
   * Pixels per tick of the current fall; it grows by one each tick in the air and goes back to 0
   * on landing.
   */
  int fallSpeed;
  /** Ticks a unit waits before walking to a target the server sent. */
  static final int MOVE_DELAY = 10;

  // State.
  /** 0 normal; 4 hurt; 5 dead; 8 keeps its pose between turns. */
  public byte state;
  public int hp;
  public int hpWidth;
  public boolean dead;
  /** Power of this unit's last shot; the HUD marks it on the power bar. */
  public int power;
  public int mode;
  public int target = -1;
  public int targetIndex = -1;
  public int minShift;
  public int maxShift;
  public boolean locked;
  public boolean enabled = true;
  /** Bits of the four things a turn must settle; 15 when all are settled. */
  public int mask = 15;
  public boolean ready;
  public boolean synced;
  public boolean dirty;
  public boolean active;
  public boolean resolved;
  public boolean selected;
  public boolean hidden;
  public boolean visible = true;
  public boolean special;
  public boolean solid;
  public boolean stunned;
  public boolean glowing;
  public boolean pendingHit;
  public boolean triggered;
  public boolean striking;
  public boolean reversing;
  public byte phase;
  public boolean showDebug;
  public boolean showBar;
  public boolean notLocal;
  boolean cheering;
  int shakeTimer;

  // Drawing.
  public int animState;
  /** The draw transform: 0 as the sheet is drawn (looking left), 2 mirrored (looking right). */
  public int facing;
  public int faceFrame;
  public int bodyFrame;
  public int poseFrame;
  public int orientation;
  public int spriteIndex;
  public int swayX;
  public int swayY;
  public int scrollX;
  public int scrollY;
  public int barY;
  int walkTimer;

  public Unit(int id, byte type, int x, int y, boolean notLocal, int dir, byte unitClass, GlyphRenderer equip, int size)
  {
    this.id = id;
    this.type = type;
    this.x = x;
    this.y = y;
    // Every remembered position starts at the spawn point, so no walk or glide begins until one is
    // set.
    this.lastX = x;
    this.startX = x;
    this.startY = y;
    this.targetX = x;
    this.targetY = y;
    this.homeX = x;
    this.goalX = x;
    this.goalY = y;
    this.notLocal = notLocal;
    this.facing = dir;
    this.unitClass = unitClass;
    this.equipment = equip;
    this.size = size;
    // 25 px is a full bar, the same width draw paints.
    this.hpWidth = 25;
  }

  /** One character figure: body sheet frame pose of the class, with the worn equipment if any. */
  public static void draw(int unitClass, int pose, int x, int y, int dir, GlyphRenderer equip, Canvas g)
  {
    if (equip != null)
    {
      // With equipment, the body sheet is not drawn at all; the equipment draws the whole figure.
      equip.drawAll(g, dir, pose, x, y);
      return;
    }
    if (unitClass < 0 || unitClass >= sprites.length || sprites[unitClass] == null) {
      return;
    }
    Bitmap img = sprites[unitClass];
    // Each frame is a tenth of the sheet's height, and pose picks the row: a 400 px sheet has 40
    // px frames, with pose 2 starting at 80. The anchor puts (x, y) at the feet.
    int h = img.texture.getHeight() / 10;
    g.drawRegion(img, 0, h * pose, img.texture.getWidth(), h, dir, x, y, Canvas.HCENTER | Canvas.BOTTOM, false);
  }

  /** Frame n of this type's pose sheet at (x, y), with the given transform and anchor. */
  public void drawPose(int frame, int x, int y, int transform, int anchor, Canvas g)
  {
    Bitmap sheet = poseSheets[type];
    // Frames are square, with side equal to the sheet width; frame n starts n * side px down.
    int side = sheet.texture.getWidth();
    g.drawRegion(sheet, 0, frame * side, side, side, transform, x, y, anchor, false);
  }

  public byte getStatus()
  {
    return state;
  }

  /** Walks to (x, y) once its move timer has run (MOVE_DELAY ticks). */
  public void setTarget(short x, short y)
  {
    targetX = x;
    targetY = y;
    hasTarget = true;
    // The timer starts at 0, so update's ++moveTimer needs MOVE_DELAY ticks before the first step.
    // moveTo starts at MOVE_DELAY instead, so it steps on the very next update.
    moveTimer = 0;
  }

  /** Walks to (x, y) at once. */
  public void moveTo(int x, int y)
  {
    targetX = x;
    targetY = y;
    hasTarget = true;
    moveTimer = MOVE_DELAY;
  }

  /** Faces dir (0 left, 2 right) and takes one step that way. */
  public void setDirection(int dir)
  {
    facing = dir;
    // dir 2 steps +1; any other value steps -1.
    x += dir == 2 ? 1 : -1;
  }

  public void setFacing(byte dir)
  {
    facing = dir;
  }

  /** The unit shakes for the given ticks. */
  public void setTimer(int ticks)
  {
    shakeTimer = ticks;
  }

  /** Orientation of a door or button: 0..3 pick its pair of transforms. */
  public void setOrientation(int m)
  {
    orientation = m;
  }

  /** Back to the idle pose. */
  public void reset()
  {
    animState = 0;
    moving = false;
    swayX = 0;
    swayY = 0;
    striking = false;
    reversing = false;
  }

  /** Readies the local unit for its turn. */
  public void prepare()
  {
    aiming = true;
    turnOver = false;
    hasTarget = false;
    locked = false;
    // Records where the turn started.
    startX = x;
    startY = y;
  }

  /** The match is won by this unit's side: it cheers from now on. */
  public void onResolve()
  {
    cheering = true;
  }

  /**
   * One event from the server for this unit: 0 health (a hp, b full hp), 1 place (a x, b y), 2 state
   * (a state, b ticks), 3 goal (a x, b y: a walker or sprite boss walks there by itself), 4 flags
   * (a: 1 stunned, 2 glowing, 4 striking, 8 jumping; b its phase), 5 a lever is pulled (a the index
   * of the door it turns; the turn waits until the lever is back).
   */
  public void onEvent(int event, int a, int b)
  {
    if (event == 0) {
      applyHealth(a, b, 0);
    } else if (event == 1) {
      applyPlace(a, b, facing);
    } else if (event == 2) {
      applyState(a, b, 0);
    } else if (event == 3) {
      goalX = a;
      goalY = b;
      chasing = true;
    } else if (event == 4) {
      stunned = (a & 1) != 0;
      glowing = (a & 2) != 0;
      striking = (a & 4) != 0;
      falling = (a & 8) != 0;
      phase = (byte)b;
    } else if (event == 5) {
      doorIndex = a;
      triggered = true;
      // Sets the shared lock count in app.net.Flags to 1.
      app.net.Flags.lockCount = 1;
    }
  }

  /** Health: hp, the full hp, and the ticks the screen shakes. */
  public void applyHealth(int hp, int full, int shake)
  {
    this.hp = hp;
    // hp 60 of 120 gives a 12 px bar, and a full of 0 gives 0 rather than dividing by zero. Above
    // full, the width passes 25; draw clamps it.
    hpWidth = full > 0 ? hp * 25 / full : 0;
    // hp at or below 0 marks the unit dead with state 5; a later rise in hp does not clear dead
    // here.
    if (hp <= 0) {
      state = 5;
      dead = true;
    }
    if (shake > 0) {
      // A shake of 0 leaves the shared counter as it was.
      ScreenShake.ticks = shake;
    }
  }

  /** Place: x, y and facing (0 or 2). */
  public void applyPlace(int x, int y, int dir)
  {
    this.x = x;
    this.y = y;
    targetX = x;
    targetY = y;
    lastX = x;
    facing = dir;
    // Placing a unit cancels any walk it had.
    hasTarget = false;
  }

  /** State: the state, the ticks it shakes, and 1 when it may not move. */
  public void applyState(int state, int ticks, int lock)
  {
    this.state = (byte)state;
    // Unlike applyHealth, dead follows the state both ways: any state other than 5 clears it.
    dead = state == 5;
    setTimer(ticks);
    locked = lock == 1;
  }

  /** Shot settings: power, the shift range of the next shot. */
  public void applyShot(int power, int min, int max)
  {
    this.power = power;
    minShift = min;
    maxShift = max;
  }

  /** Lowers the debug rope of a button toward the unit. */
  public void updateDebug()
  {
    scrollX = x;
    // Moves a quarter of the gap, plus 1 when y is below, so the rope still arrives when the
    // quarter rounds to 0: from 0 toward 10 it moves 2 + 1 = 3.
    scrollY += (y - scrollY) / 4 + (y > scrollY ? 1 : 0);
  }

  public void update()
  {
    if (shakeTimer > 0)
    {
      shakeTimer--;
      // swayX flips between 1 and -1 each tick and goes back to 0 on the last tick.
      swayX = shakeTimer % 2 == 0 ? 1 : -1;
      if (shakeTimer == 0) {
        swayX = 0;
      }
    }
    // map objects move by their own rules; only the walkers stand on the ground
    if (type >= 11)
    {
      // Only types 11 and 12 fall; other objects stay where they were put.
      if (type == 11 || type == 12) {
        fall();
      }
      return;
    }
    if (state == 5)
    {
      // A dead unit stops here, with no push, walk or fall, and shows frame 3.
      animState = 3;
      return;
    }
    // pushed by a shot toward target, shaking within minShift..maxShift
    if (mode == 1 && target != -1)
    {
      // The push moves 2 px per tick and ends within 2 px of the target: from 10 toward 15 it goes
      // 12, 14, then snaps to 15.
      x += target > x ? 2 : -2;
      swayX = app.ui.Logger.randomBetween(minShift, maxShift);
      if (Math.abs(target - x) < 2)
      {
        x = target;
        mode = 0;
        target = -1;
        swayX = 0;
      }
    }
    // Taken after the push and before the walk, so lastX holds the position before this tick's
    // step.
    lastX = x;
    // ++moveTimer only runs when there is an unlocked target, so a locked unit's delay does not
    // count down. Once the timer reaches MOVE_DELAY, the unit steps every tick. Only x walks; y is
    // left to fall.
    if (hasTarget && !locked && ++moveTimer >= MOVE_DELAY)
    {
      if (targetX != x)
      {
        facing = targetX > x ? 2 : 0;
        x += targetX > x ? 1 : -1;
        moving = true;
      }
      else
      {
        hasTarget = false;
        moving = false;
      }
    }
    else if (!hasTarget)
    {
      moving = false;
    }
    if (following)
    {
      // Following sets the position outright, and fall returns at once for a following unit.
      x = followX;
      y = followY;
    }
    fall();
    if (moving)
    {
      // A 10-tick walk cycle: frame 1 for five ticks, then frame 2 for five.
      walkTimer = (walkTimer + 1) % 10;
      animState = walkTimer < 5 ? 1 : 2;
    }
    else if (cheering)
    {
      // A cheering unit shows frame 4 for three frames of every five and frame 5 for two.
      animState = DisplayState.frameCount % 5 <= 2 ? 4 : 5;
    }
    else if (!falling)
    {
      // A falling unit keeps whatever frame it had.
      animState = 0;
    }
    if (!moving && grounded && !hasTarget) {
      // dirty is cleared only once the unit stands still on the ground with no target.
      dirty = false;
    }
  }

  /** Climbs small steps, falls where the ground is gone. */
  void fall()
  {
    app.core.Input t = GameScreen.ground;
    if (t == null || following) {
      return;
    }
    int climb = 0;
    // A solid pixel just above the feet means the unit is inside the ground, so it is lifted by up
    // to 5 px per tick; walking onto a 3 px step raises it by 3.
    while (climb < 5 && t.isHit(x, y - 1))
    {
      y--;
      climb++;
    }
    // The unit stands when the pixel at its feet is solid.
    if (t.isHit(x, y))
    {
      grounded = true;
      falling = false;
      fallSpeed = 0;
      return;
    }
    grounded = false;
    falling = true;
    fallSpeed++;
    // The fall speeds up by 1 px each tick, and every pixel is tested on the way so a fast fall
    // cannot pass through thin ground; on the third tick in the air it falls up to 3 px.
    for (int i = 0; i < fallSpeed; i++)
    {
      y++;
      if (t.isHit(x, y))
      {
        grounded = true;
        falling = false;
        fallSpeed = 0;
        break;
      }
    }
    // fell off the map
    if (y > t.height + 50)
    {
      // Falling more than 50 px below the map's bottom kills the unit.
      state = 5;
      dead = true;
      falling = false;
    }
  }

  public void draw(Canvas g)
  {
    if (hidden || !visible) {
      return;
    }
    // The sway moves only the body; the name and the bar stay at x and y.
    draw(unitClass, animState, x + swayX, y + swayY, facing, equipment, g);
    if (state == 5) {
      return;
    }
    // The name and the bar sit at a fixed 45 px above the feet.
    int top = y - 45;
    Fonts.smallFont.drawString(g, label, x, top - Fonts.smallFont.getHeight() - 6, 2);
    g.setColor(0xFFFFFF);
    g.fillRect(x - 13, top - 5, 25, 3, false);
    // The bar turns red at 8 px or less and orange at 16 or less: hp 60 of 120 gives 12 px, so it
    // is orange.
    g.setColor(hpWidth <= 8 ? 0xFF0000 : hpWidth <= 16 ? 0xFF8040 : 0x00FF00);
    // min keeps the bar at most 25 px wide when hp is above full.
    g.fillRect(x - 13, top - 5, Math.min(hpWidth, 25), 3, false);
    drawOverlay(g);
  }

  /** Over the unit: a bobbing marker while it has the turn, and circling sparks while it is stunned. */
  public void drawOverlay(Canvas g)
  {
    int top = y - 45 - Fonts.smallFont.getHeight();
    if (active)
    {
      g.setColor(0xFFE000);
      // bob steps through 0..3, changing every 3 frames.
      int bob = DisplayState.frameCount / 3 % 4;
      g.fillRect(x - 3, top - 22 + bob, 7, 4, false);
      g.fillRect(x - 1, top - 18 + bob, 3, 3, false);
    }
    if (stunned)
    {
      g.setColor(0xFFFF80);
      for (int i = 0; i < 3; i++)
      {
        // Three sparks 120 degrees apart turn 8 degrees per frame on a flat ellipse, 10 px across
        // and 3 px high.
        double a = (DisplayState.frameCount * 8 + i * 120) * Math.PI / 180;
        g.fillRect(x + (int)(Math.cos(a) * 10) - 1, y - 40 + (int)(Math.sin(a) * 3), 3, 3, false);
      }
    }
  }
}
