/*
 * Runs one battle on static state shared with the message reader. setupMatch builds the ground,
 * the view, the bullet and unit managers and the turn timer, and the server's packets then place
 * units, start shots and pick turns through those statics. Each frame, update() advances the
 * managers, the effect lists, the timer and the view, and paint() draws the world shifted by the
 * view, then the HUD in screen space. The local player can aim with keys or a drag only while
 * myTurn() holds, and fire() sends the shot and ends aiming. dispose() clears the statics so
 * nothing carries into the next match.
 */
package app.menu;

import java.util.Vector;

import app.anim.AnimatedTile;
import app.anim.Camera;
import app.anim.Cell;
import app.anim.FloatingText;
import app.anim.ParticleField;
import app.anim.ScreenShake;
import app.core.Input;
import app.entity.EntityManager;
import app.entity.Unit;
import app.game.DisplayState;
import app.layout.Layout;
import app.net.Command;
import app.net.Flags;
import app.net.PacketSender;
import app.ui.Agent;
import app.ui.BossPanel;
import app.ui.CountdownTimer;
import app.ui.Fonts;
import app.ui.Task;
import app.ui.Widget;
import audio.Sound;
import audio.SoundManager;
import bullet.BulletState;
import graphics.Bitmap;
import graphics.Canvas;

/**
 * The battle screen: the map's ground, the view over it, the units, the bullets and effects, the
 * HUD and the local player's aim and shot. The match state is static, as the phone game kept it;
 * the server drives the turns through the unit manager (units) and the bullet manager
 * (bullets).
 */
public class GameScreen extends BaseScreen
{
  // The match.
  /** The ground of the map. */
  public static Input ground;
  /** The view over the map. */
  public static Camera camera;
  /** The particle pool. */
  public static app.anim.EntityManager particles;
  /** The bullet manager. */
  public static bullet.TextureLoader bullets;
  /** The unit manager. */
  public static EntityManager units;
  /** Where the HUD sits. */
  public static Layout hud = new Layout();
  /** The turn timer. */
  public static CountdownTimer timer;
  /** Snow or rain; null when the sky is clear. */
  public static ParticleField weather;
  /**
   * These per-frame lists are walked by update() and paint(). They are static, so they outlive a
   * match, and dispose() empties each one.
   */
  public static Vector<AnimatedTile> effectList = new Vector<>();
  public static Vector<Agent> agents = new Vector<>();
  public static Vector<Widget> widgets = new Vector<>();
  public static Vector<FloatingText> floatingTexts = new Vector<>();
  public static Vector<Cell> cells = new Vector<>();
  /** Units waiting to join the match (clones and the like); the unit manager's loadEntities takes them. */
  public static Vector<app.ui.AnimationState> pendingTemplates = new Vector<>();
  /**
   * The counter behind nextSlot(); setupMatch resets it to 0.
   */
  static int slotsGiven;
  /**
   * The track that show() takes from SoundManager.sounds[0]; dispose() stops it.
   */
  public static Sound music;

  /** Graphics level: 0 full, 1 reduced, 2 minimal (fewer particles and effects). */
  public static int graphicsLevel;
  /** The local player's unit index. */
  public static byte selectedSlot;
  /** Only the local unit is drawn. */
  public static boolean onlyPlayerDrawn;
  /** The HUD's status line; turns are taken only while it is set (the match runs). */
  public static String statusText;
  /** The wind: negative blows left, positive right. */
  public static int wind;
  /** Ticks since the match began. */
  public static int matchTicks;
  public static boolean enabled = true;
  public static boolean debugEnabled;
  /**
   * paused and gameOver each make myTurn() false. setupMatch clears both, and endMatch sets
   * gameOver.
   */
  public static boolean paused;
  public static boolean gameOver;
  /**
   * show() sets inGame and dispose() clears it.
   */
  public static boolean inGame;
  /** Seconds played and turns taken in this match. */
  public static int elapsed;
  /**
   * Counts settled shots: update() raises it each time a finished shot is reported.
   */
  public static int turn;
  /** The local player's team. */
  public static byte myTeam;
  /** The local player may move and aim (false while the plane drops its bombs). */
  public static boolean inputEnabled = true;
  /** The local aim: angle in degrees above the ground (0..90) and power (0..100). */
  public static int aimAngle = 45;
  /**
   * Rises while key 5 is held, or follows a drag's length. drawHud draws it as the orange bar.
   */
  public static int aimPower;
  /** The bag items the local player used this turn; sent when the turn settles. */
  public static byte[] itemList = new byte[0];
  /** The kind of bullet the local player fires. */
  public static byte bulletKind = 1;
  /**
   * Set while key 5 is held in updateAim; the release after it fires the shot.
   */
  boolean charging;
  /**
   * Set only by a press above the bottom bar during the local turn; only then do drags aim and the
   * release fire.
   */
  boolean dragging;
  /** The match was set up with no room (the practice match): it ends back at the menu. */
  boolean practice;
  /** The menu panel at the top right: the enemies left, and a tap goes to the menu. */
  BossPanel panel;

  // Images of the battle and of the screens that share them.
  public static Bitmap[] enemyFrames = new Bitmap[2];
  public static Bitmap[] frames = new Bitmap[5];
  public static Bitmap chatIcon, boardIcons, lockIcon, itemSprites, emptySlot, mainImage, menuImage, defaultFont,
      curMapPosIcon, fontTiny, arrowRedIcon, titleImage, titleGlow, arrowImage, planeImage;

  /**
   * Loads the shared images once, when the class is first initialized, before any instance exists;
   * frames takes gui/frame0.png to gui/frame4.png.
   */
  static
  {
    for (int i = 0; i < frames.length; i++) {
      frames[i] = Bitmap.fromPath("gui/frame" + i + ".png");
    }
    enemyFrames[0] = Bitmap.fromPath("gui/enemy0.png");
    enemyFrames[1] = Bitmap.fromPath("gui/enemy1.png");
    chatIcon = Bitmap.fromPath("gui/chatTile.png");
    boardIcons = Bitmap.fromPath("gui/boardIcons.png");
    lockIcon = Bitmap.fromPath("gui/lock.png");
    itemSprites = Bitmap.fromPath("gui/items.png");
    emptySlot = Bitmap.fromPath("gui/emptySlot.png");
    mainImage = Bitmap.fromPath("gui/main.png");
    menuImage = Bitmap.fromPath("gui/menu.png");
    defaultFont = Bitmap.fromPath("gui/defaultFont.png");
    curMapPosIcon = Bitmap.fromPath("gui/mapPos.png");
    fontTiny = Bitmap.fromPath("gui/fontTiny.png");
    arrowRedIcon = Bitmap.fromPath("gui/arrowRed.png");
    titleImage = Bitmap.fromPath("gui/title.png");
    titleGlow = Bitmap.fromPath("gui/titleGlow.png");
    arrowImage = Bitmap.fromPath("gui/arrow.png");
    planeImage = Bitmap.fromPath("gui/plane.png");
  }

  /**
   * The right soft key asks first. Only its yes task tells the server the board is left and
   * returns to the menu; no task is given for the other answer.
   */
  public GameScreen()
  {
    screenName = "Trận đấu";
    rightCommand = new Command("Thoát", new Task() {
      public void run() {
        DisplayState.showConfirm("Rời khỏi trận đấu?", new Task() {
          public void run() {
            PacketSender.getInstance().leaveBoard();
            leave();
          }
        }, null);
      }
    });
  }

  /**
   * Sets up a match on map m for team myTeam: the units stand at (xs[i], ys[i]) with sizes[i]
   * (-1 marks an empty slot). They are the room's players (DisplayState.waitingRoom.players), or,
   * when units wait in pendingTemplates (a match with no room), those. Unit first takes the first
   * turn.
   */
  public void setupMatch(byte m, byte team, short[] xs, short[] ys, short[] sizes, int first)
  {
    // Clears whatever a previous match left in the statics before anything new is built.
    dispose();
    ground = new Input(m);
    camera = new Camera();
    // The particle pool is built once and kept across matches.
    if (particles == null) {
      particles = new app.anim.EntityManager();
    }
    bullets = new bullet.TextureLoader();
    bullets.loadResources();
    units = new EntityManager();
    timer = new CountdownTimer();
    // the timer waits for the first turn's seconds
    timer.pause();
    myTeam = team;
    // the chosen character is the player's gun (SlotSelectScreen sends it as the gun chosen)
    bulletKind = bullet.BlastCell.toBulletType(DisplayState.player.character);
    itemList = new byte[0];
    // The unit count only grows: with 6 placements and a count of 4 it becomes 6, and a count of 8
    // stays 8.
    if (EntityManager.entityCount < xs.length) {
      EntityManager.entityCount = xs.length;
    }
    // Resets nextSlot() so it starts again at 0.
    slotsGiven = 0;
    // the room's slots name the local unit; in a match with no room it is the first
    selectedSlot = 0;
    // A match with units waiting is a match with no room; endMatch uses this to return to the menu
    // instead of the room.
    practice = !pendingTemplates.isEmpty();
    // Storage is allocated before either path below places units.
    units.allocate();
    // units waiting to join (a match with no room) stand at xs, ys; otherwise the room's slots do
    if (pendingTemplates.isEmpty()) {
      units.initEntities(xs, ys, sizes);
    } else {
      units.loadEntities(xs, ys);
    }
    statusText = "Bắt đầu";
    gameOver = false;
    paused = false;
    inputEnabled = true;
    // Aiming starts off; myTurn() needs it set before any input is taken.
    Unit.aiming = false;
    // the battle's sounds play again (the waiting room turns them off)
    Unit.audio = true;
    matchTicks = 0;
    hud.setMode(DisplayState.STATE_SCREEN);
    // A new panel for each match; update() writes its enemy count every frame.
    panel = new BossPanel();
    panel.attach();
    // Centres the view on the local unit when one was placed.
    if (EntityManager.getPlayer() != null) {
      camera.setPosition(EntityManager.getPlayer().x, EntityManager.getPlayer().y);
    }
    // A first turn of -1, or one naming an empty or out-of-range entry, selects nobody and leaves
    // the choice to a later TURN packet.
    if (first >= 0 && first < EntityManager.entities.length && EntityManager.entities[first] != null) {
      units.selectEntity((byte)first);
    }
  }

  /** The slot the next local unit takes. */
  public static int nextSlot()
  {
    // Returns the current count and then raises it, so after setupMatch the calls give 0, 1, 2 and
    // so on.
    return slotsGiven++;
  }

  /** n points on a ring of 20 pixels around (x, y): [0] the x values, [1] the y values. */
  public static int[][] buildPointTable(int x, int y, int n)
  {
    // Points go evenly round from angle 0. For n = 4 around (100, 100) they are (120, 100), (100,
    // 120), (80, 100) and (100, 80); n = 0 gives two empty rows.
    int[][] table = new int[2][n];
    for (int i = 0; i < n; i++)
    {
      double a = Math.PI * 2 * i / n;
      table[0][i] = x + (int)Math.round(Math.cos(a) * 20);
      table[1][i] = y + (int)Math.round(Math.sin(a) * 20);
    }
    return table;
  }

  /** Sets the local aim (angle, power). */
  public static void setAim(int angle, int power)
  {
    aimAngle = angle;
    aimPower = power;
  }

  public void show()
  {
    super.show();
    inGame = true;
    DisplayState.lastBattle = this;
    // Music starts only when battle sounds are on, the sound manager is enabled and at least one
    // sound is loaded.
    if (Unit.audio && SoundManager.enabled && SoundManager.sounds != null && SoundManager.sounds.length > 0)
    {
      music = SoundManager.sounds[0];
      music.play(true);
    }
  }

  /** Having left the board, back to the menu. */
  void leave()
  {
    // The confirmation closes first, then the match is freed before the menu shows.
    DisplayState.closeDialog();
    dispose();
    DisplayState.menuScreen.show();
  }

  /**
   * The match is over (text says won, lost or drawn): no more turns, the text over the battle, and
   * its OK goes back to the waiting room, or to the menu after a practice match.
   */
  public void endMatch(String text)
  {
    // gameOver makes myTurn() false at once, and the paused timer stops counting while the message
    // waits for its OK.
    gameOver = true;
    statusText = text;
    timer.pause();
    Unit.aiming = false;
    DisplayState.showMessage(text, new Task() {
      public void run() {
        DisplayState.closeDialog();
        // the next screen starts with no key held
        clearKeys();
        // The match is freed only when OK is pressed; until then ground stays set, so paint keeps
        // drawing the battle behind the message.
        dispose();
        // A practice match, or one with no waiting room to go back to, returns to the menu.
        if (practice || DisplayState.waitingRoom == null) {
          DisplayState.menuScreen.show();
        } else {
          DisplayState.waitingRoom.show();
        }
      }
    });
  }

  /** Ends the match and frees the map. */
  public void dispose()
  {
    inGame = false;
    if (music != null) {
      music.stop();
    }
    // The ground is disposed only when present, so calling dispose() twice, as setupMatch and
    // endMatch may, does no harm.
    if (ground != null) {
      ground.dispose();
    }
    ground = null;
    statusText = null;
    effectList.removeAllElements();
    agents.removeAllElements();
    widgets.removeAllElements();
    floatingTexts.removeAllElements();
    cells.removeAllElements();
    weather = null;
    // Resetting the shake and the animation hold stops the next match starting shaken or with
    // input blocked, since myTurn() needs lockCount at 0.
    ScreenShake.ticks = 0;
    Flags.lockCount = 0;
    DisplayState.scrolling = false;
    // no shot is left to report settled, no plane, laser or waiting bullet flies on in the next match, and no match is over
    DisplayState.shotEnded = BulletState.fireRequested = false;
    bullet.TextureLoader.planeActive = bullet.TextureLoader.planeDropped = bullet.TextureLoader.laserCharging = false;
    bullet.TextureLoader.tripleShotPending = bullet.TextureLoader.touchShotPending = bullet.TextureLoader.delayedShotPending = false;
    bullet.TextureLoader.targetShotPending = bullet.TextureLoader.groupShotPending = false;
    gameOver = false;
  }

  /** Whether the local player may act now. */
  boolean myTurn()
  {
    // Every condition must hold: a map, the unit manager reporting the local unit active, aiming
    // on, input on, no end or pause, no animation hold, and a local unit that exists and is not
    // locked. update, paint and all the input handlers ask this.
    return ground != null && units.isPlayerActive() && Unit.aiming && inputEnabled && !gameOver && !paused
        && Flags.lockCount == 0 && EntityManager.getPlayer() != null && !EntityManager.getPlayer().locked;
  }

  /** While the local player aims, key 5 charges the shot instead of running the centre command. */
  public void runSoftKeys(int pointer)
  {
    // Key 5 is hidden from the base class during the local turn, so it charges the shot instead of
    // running the centre command, and is then put back for updateAim. If the turn ends inside the
    // base call, the key stays cleared.
    boolean fire = DisplayState.keys[5];
    if (myTurn()) {
      DisplayState.keys[5] = false;
    }
    super.runSoftKeys(pointer);
    if (myTurn()) {
      DisplayState.keys[5] = fire;
    }
  }

  public void update()
  {
    // Before setupMatch, or after dispose, nothing advances.
    if (ground == null) {
      return;
    }
    matchTicks++;
    // One second is added every 30 ticks; at tick 90, elapsed has risen by 3.
    if (matchTicks % 30 == 0) {
      elapsed++;
    }
    if (ScreenShake.ticks > 0) {
      ScreenShake.ticks--;
    }
    if (myTurn()) {
      updateAim();
    }
    Unit a = EntityManager.getActive();
    if (a != null && !gameOver) {
      // Until the match is over, the status line names the active unit, with an empty label when
      // the unit has none.
      statusText = "Lượt: " + (a.label == null ? "" : a.label);
    }
    units.updateAll();
    // the mobs and bosses still standing (not their parts, the boxes, doors or levers)
    int enemies = 0;
    for (int i = 0; i < EntityManager.entities.length; i++) {
      Unit e = EntityManager.entities[i];
      // Counts types 11 to 17 and types 30 and up whose state is not 5: a type 12 counts, a type
      // 20 does not, and a type 31 in state 5 does not.
      if (e != null && (e.type >= 11 && e.type <= 17 || e.type >= 30) && e.state != 5) {
        enemies++;
      }
    }
    panel.enemyCount = enemies;
    bullets.update();
    particles.update(ground);
    particles.tick();
    for (int i = 0; i < cells.size(); i++) {
      cells.elementAt(i).update();
    }
    for (int i = 0; i < effectList.size(); i++) {
      effectList.elementAt(i).update();
    }
    for (int i = 0; i < agents.size(); i++) {
      agents.elementAt(i).update();
    }
    for (int i = 0; i < widgets.size(); i++) {
      widgets.elementAt(i).update();
    }
    for (int i = 0; i < floatingTexts.size(); i++) {
      floatingTexts.elementAt(i).update();
    }
    if (weather != null) {
      weather.update();
    }
    timer.tick();
    if (CountdownTimer.countdown <= 0) {
      timer.finish();
    }
    // a while after a shot has ended the turn is reported settled
    if (DisplayState.shotEnded && ++DisplayState.shotTimer > 30)
    {
      DisplayState.shotEnded = false;
      BulletState.fireRequested = true;
      turn++;
    }
    camera.update();
  }

  /** Keys: 4/6 walk, 2/8 raise and lower the aim, 5 held charges the power and fires on release. */
  void updateAim()
  {
    Unit p = EntityManager.getPlayer();
    // Walking probes the ground one pixel to the side and six pixels above the feet; a solid pixel
    // there stops the step.
    if (DisplayState.keys[4] && !ground.isHit(p.x - 1, p.y - 6)) {
      p.moveTo(p.x - 1, p.y);
    }
    if (DisplayState.keys[6] && !ground.isHit(p.x + 1, p.y - 6)) {
      p.moveTo(p.x + 1, p.y);
    }
    // The angle moves one degree per tick and stays within 0 to 90.
    if (DisplayState.keys[2] && aimAngle < 90) {
      aimAngle++;
    }
    if (DisplayState.keys[8] && aimAngle > 0) {
      aimAngle--;
    }
    if (DisplayState.keys[5])
    {
      // A new charge restarts power from 0, then adds 2 per tick up to 100: the first held tick
      // gives 2, and 50 held ticks reach 100.
      if (!charging) {
        aimPower = 0;
      }
      charging = true;
      aimPower = Math.min(100, aimPower + 2);
    }
    else if (charging)
    {
      // Releasing key 5 after a charge fires once. charging is cleared, so the next press starts
      // again from 0.
      charging = false;
      fire();
    }
  }

  /** Sends the local shot; the server answers with its path. */
  void fire()
  {
    Unit p = EntityManager.getPlayer();
    // The angle is measured from the side the unit faces. Facing 2 keeps it and any other facing
    // mirrors it, so 30 degrees facing the other way is sent as 150.
    int angle = p.facing == 2 ? aimAngle : 180 - aimAngle;
    PacketSender.getInstance().sendShotData(bulletKind, (short)p.x, (short)p.y, (short)angle, (byte)aimPower, (byte)0, (byte)1);
    // The shot's power is kept on the unit for the HUD's red marker.
    p.power = aimPower;
    // Aiming ends and the timer stops at once; with aiming off, myTurn() is false, so no second
    // shot leaves before the server answers.
    Unit.aiming = false;
    BulletState.shotCount++;
    timer.pause();
  }

  public void pointerPressed(int x, int y, int pointer)
  {
    // Widgets are handed the press through onMove, the same call drags use.
    for (int i = 0; i < widgets.size(); i++) {
      widgets.elementAt(i).onMove(x, y, pointer);
    }
    // A drag may aim only if it starts during the local turn and above the bottom bar.
    dragging = myTurn() && y < DisplayState.height - bottomBarHeight;
  }

  /** Dragging from the local unit aims: the direction gives the angle, the length the power. */
  public void pointerDragged(int x, int y, int pointer)
  {
    for (int i = 0; i < widgets.size(); i++) {
      widgets.elementAt(i).onMove(x, y, pointer);
    }
    if (!dragging || !myTurn()) {
      return;
    }
    Unit p = EntityManager.getPlayer();
    // dx is the touch's distance from the unit on screen. dy is measured upward from a point 20
    // pixels above the unit, where drawAim's line starts.
    int dx = x - (p.x - Camera.scrollOffset);
    int dy = (p.y - 20 - Camera.cameraY) - y;
    p.facing = dx >= 0 ? 2 : 0;
    // Dragging 120 pixels right and 90 up gives atan2(90, 120), about 36.9, so angle 36, and a
    // length of 150, so power 75. The absolute dx folds left drags onto the same 0..90 range, with
    // facing giving the side. A point below the start gives a negative angle, which is clamped to
    // 0.
    aimAngle = Math.max(0, Math.min(90, (int)Math.toDegrees(Math.atan2(dy, Math.abs(dx)))));
    aimPower = Math.min(100, (int)Math.sqrt(dx * dx + dy * dy) / 2);
  }

  public void onPointerReleased(int x, int y, int pointer)
  {
    for (int i = 0; i < widgets.size(); i++) {
      widgets.elementAt(i).onRelease(x, y, pointer);
    }
    // Lifting a drag fires, unless DisplayState.clicked is set or the turn has gone.
    if (dragging && !DisplayState.clicked && myTurn()) {
      fire();
    }
    dragging = false;
  }

  public void paint(Canvas g)
  {
    // Clears any translation left from the last frame and fills the sky over the whole screen.
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.setClip(0, 0, DisplayState.width, DisplayState.height);
    g.setColor(0x8FD3F5);
    g.fillRect(0, 0, DisplayState.width, DisplayState.height, false);
    if (ground == null)
    {
      super.paint(g);
      return;
    }
    // While the shake runs, the world shifts 2 pixels right on even ticks and 2 left on odd ones.
    int shake = ScreenShake.ticks > 0 ? (ScreenShake.ticks % 2 == 0 ? 2 : -2) : 0;
    // From here the world is drawn in map coordinates, back to front: ground, tiles, units,
    // agents, bullets, particles, cells and texts, with the aim line on top.
    g.translate(-Camera.scrollOffset + shake, -Camera.cameraY);
    ground.draw(g);
    for (int i = 0; i < effectList.size(); i++) {
      effectList.elementAt(i).draw(g);
    }
    units.renderVisible(g);
    for (int i = 0; i < agents.size(); i++) {
      agents.elementAt(i).draw(g);
    }
    bullets.draw(g);
    particles.paint(g);
    for (int i = 0; i < cells.size(); i++) {
      cells.elementAt(i).paint(g);
    }
    for (int i = 0; i < floatingTexts.size(); i++) {
      floatingTexts.elementAt(i).draw(g);
    }
    if (myTurn()) {
      drawAim(g);
    }
    // Back to screen coordinates for the weather, the HUD, the timer and the widgets.
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    if (weather != null)
    {
      weather.drawTrails(g);
      weather.drawParticles(g);
      weather.drawSprites(g);
    }
    drawHud(g);
    timer.draw(g);
    for (int i = 0; i < widgets.size(); i++) {
      widgets.elementAt(i).paint(g);
    }
    // The base screen paints last, over the battle.
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    super.paint(g);
  }

  /** The aim line from the local unit, as long as the power. */
  void drawAim(Canvas g)
  {
    Unit p = EntityManager.getPlayer();
    double a = Math.toRadians(p.facing == 2 ? aimAngle : 180 - aimAngle);
    // The line starts 20 pixels above the unit and grows with power: power 90 gives 20 + 30 = 50
    // pixels. The sine is subtracted so that a larger angle points higher on screen.
    int len = 20 + aimPower / 3;
    g.setColor(0xFFFFFF);
    g.drawLine(p.x, p.y - 20, p.x + (int)(Math.cos(a) * len), p.y - 20 - (int)(Math.sin(a) * len), false);
  }

  /** Status, wind and the aim, along the top (STATE_SCREEN) or in the panel at Layout.x/y (STATE_PANEL). */
  void drawHud(Canvas g)
  {
    // In panel mode the HUD starts at the layout's corner; otherwise it starts at the top left of
    // the screen.
    int x = DisplayState.state == DisplayState.STATE_PANEL ? Layout.x : 0;
    int y = DisplayState.state == DisplayState.STATE_PANEL ? Layout.y : 0;
    int w = BaseScreen.panelWidth;
    g.setColor(0x2B4C7E);
    g.fillRect(x, y, w, 20, false);
    if (statusText != null) {
      Fonts.smallFont.drawString(g, statusText, x + 4, y + 3, 0);
    }
    // the wind: its strength, with an arrow the way it blows
    int cx = x + w / 2;
    Fonts.smallFont.drawString(g, "Gió " + Math.abs(wind), cx, y + 3, 2);
    if (wind != 0)
    {
      // The shaft is 8 pixels wide starting 22 from the centre, and the head is a 1-pixel bar at
      // 30. To the left, each is shifted back by its width so the arrow mirrors: shaft from cx -
      // 30, head at cx - 31.
      int dir = wind > 0 ? 1 : -1;
      g.setColor(0xFFFFFF);
      g.fillRect(cx + 22 * dir - (dir < 0 ? 8 : 0), y + 9, 8, 2, false);
      g.fillRect(cx + 30 * dir - (dir < 0 ? 1 : 0), y + 7, 1, 6, false);
    }
    // the power bar above the soft keys, with the unit's last power marked
    int by = DisplayState.height - bottomBarHeight - 10;
    int bw = DisplayState.width - 60;
    g.setColor(0x000000);
    g.fillRect(30, by, bw, 6, false);
    g.setColor(0xFFA000);
    g.fillRect(30, by, bw * aimPower / 100, 6, false);
    Unit p = EntityManager.getPlayer();
    if (p != null)
    {
      g.setColor(0xFF0000);
      g.fillRect(30 + bw * p.power / 100, by - 2, 2, 10, false);
    }
    Fonts.smallFont.drawString(g, aimAngle + "°", 26, by - 4, 1);
  }
}
