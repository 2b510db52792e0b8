/*
 * Keeps the battle's units in static arrays indexed by slot and steps them through each turn.
 * allocate sizes every array from entityCount. initEntities then fills the first slots from the
 * waiting room's players, and loadEntities adds later batches from the pending templates, starting
 * at baseIndex. selectEntity makes one slot active and resets the per-turn flags of every unit.
 * updateAll runs each unit's update every frame, gathers the selected units, and answers a pending
 * fire request once no unit is dirty.
 */
package app.entity;

import app.anim.Camera;
import app.game.DisplayState;
import graphics.Canvas;
import app.menu.BaseScreen;
import app.menu.GameScreen2;
import app.menu.GameScreen;
import app.net.PacketSender;
import app.ui.AnimationState;
import app.ui.Logger;
import bullet.BulletState;

public class EntityManager
{
  /**
   * Length of every array that allocate builds, so it must be set before allocate is called.
   */
  public static int entityCount;
  /**
   * Number of slots initEntities walks when GameScreen2.mode is 7; in any other mode it walks 8.
   */
  public static int slotCount;
  public static Unit[] entities;
  /**
   * positionsX, positionsY and order are refilled by updateAll each frame. Only the first entries,
   * one per selected unit, are fresh; later entries keep older values.
   */
  public static int[] positionsX;
  public static int[] positionsY;
  public static int[] order;
  /**
   * Slot of the unit whose turn it is; selectEntity sets it and getActive reads it.
   */
  public static byte activeIndex;
  /**
   * Set by updateAll to the slot being updated, just before that unit's update runs.
   */
  static int currentIndex;
  /**
   * Filled by syncScreenCoords with each unit's coordinates cast to short, or -1 for an empty
   * slot.
   */
  public static short[] screenX;
  public static short[] screenY;
  public static int tickCounter;
  public static int tickPhase;
  /**
   * Next free slot for loadEntities; initEntities sets it to the number of slots it walked.
   */
  public int baseIndex;
  public int loadedCount;
  /** The turn timer runs; it starts with each turn's countdown and stops when the turn times out. */
  public boolean timerRunning;

  /** The battle screen's unit manager. */
  public static EntityManager getManager()
  {
    return GameScreen.units;
  }

  /** Whether the local player's turn may time out now: it is that player's turn and its timer runs. */
  public boolean canFinish()
  {
    return isPlayerActive() && timerRunning;
  }
  
  public static Unit getActive() {
    // Returns null when the active slot is empty.
    Unit d = entities[activeIndex];
    if (d == null)
    {
      return null;
    }
    return d;
  }
  
    /**
     * Reads waiting-room entries 0 to 7 in order and returns the position of the first whose id
     * matches, or -1 if none does.
     */
    public static int indexOfPlayer(int id) {
        for (int i = 0; i < 8; i++)
        {
            AnimationState s = DisplayState.waitingRoom.players.elementAt(i);
            if (s.id == id) {
                return i;
            }
        }
        return -1;
    }

  public static Unit getPlayer()
  {
    // The local player's unit, or null if its slot is empty.
    return entities[GameScreen.selectedSlot];
  }
  
  public static Unit findEntityById(int id)
  {
    // Returns null before allocate has run. With duplicate ids, the unit in the lowest slot wins.
    if (entities == null) {
      return null;
    }
    for (int i = 0; i < entities.length; i++)
    {
      Unit d = entities[i];
      if (d != null)
      {
        if (d.id == id) {
          return d;
        }
      }
    }
    return null;
  }
  
  public static void syncScreenCoords()
  {
    for (int i = 0; i < entities.length; i++)
    {
      Unit d = entities[i];
      if (d != null)
      {
        // The cast keeps only the low 16 bits, so a coordinate outside the short range wraps.
        screenX[i] = ((short)d.x);
        screenY[i] = ((short)d.y);
      }
      else
      {
        screenX[i] = -1;
        screenY[i] = -1;
      }
    }
  }
  
  public static Unit findEntityByKind(int type)
  {
    if (entities == null) {
      return null;
    }
    // Scans in slot order and returns the first unit whose kind matches.
    for (int i = 0; i < entities.length; i++)
    {
      Unit e = entities[i];
      if (e != null)
      {
          if (e.kind == type) {
            return e;
          }
      }
    }
    return null;
  }
  
  public void advanceTick()
  {
    // every other frame, tickPhase rises for 5 steps and falls for the rest of a 10-step cycle
    if (DisplayState.frameCount % 2 == 0)
    {
      // Worked trace from counter 0 and phase 0: counts 1 to 5 raise the phase to 5, and counts 6
      // to 9 lower it to 1. At 10 both reset to 0, and then count 0 passes the <= 5 test, so the
      // phase becomes 1. Later cycles therefore run 2, 3, 4, 5, 6, 5, 4, 3, 2, 1.
      tickCounter += 1;
      if (tickCounter == 10)
      {
        tickPhase = 0;
        tickCounter = 0;
      }
      if (tickCounter <= 5) {
        tickPhase += 1;
      } else {
        tickPhase -= 1;
      }
    }
  }
  
  public void moveEntity(int index, short x, short y)
  {
    // The slot must hold a unit, or this throws.
    entities[index].setTarget(x, y);
  }
  
  public String getLabel(int index)
  {
    // The argument is matched against each unit's id, not its slot. Returns the empty string when
    // no unit matches.
    for (int i = 0; i < entities.length; i++)
    {
      Unit e = entities[i];
      if (e != null && e.id == index) {
        return e.label;
      }
    }
    return "";
  }
  
  public void allocate()
  {
    // Replaces every array, which drops all existing units.
    entities = new Unit[entityCount];
    positionsX = new int[entityCount];
    positionsY = new int[entityCount];
    order = new int[entityCount];
    screenX = new short[entityCount];
    screenY = new short[entityCount];
  }
  
  public void loadEntities(short[] xs, short[] ys)
  {
    for (int i = 0; i < xs.length; i++)
    {
      // Each slot in the batch is cleared first, so an x of -1 leaves that slot empty.
      entities[(this.baseIndex + i)] = null;
      if (xs[i] != -1)
      {
        // The pending templates are read by the same index as xs, so both must be in the same
        // order and at least as long.
        AnimationState ud = GameScreen.pendingTemplates.elementAt(i);
        // True for units belonging to other players.
        boolean notLocal = DisplayState.player.id != ud.id;
        entities[(i + this.baseIndex)] = new BoxUnit(ud.id, (byte)1, xs[i], ys[i], notLocal, 2, ud.character, ud.profileLevel);
        entities[(i + this.baseIndex)].label = ud.name;
        entities[(i + this.baseIndex)].profileLevel = ud.profileLevel;
        entities[(i + this.baseIndex)].ready = false;
        entities[(i + this.baseIndex)].kind = ud.motionKind;
      }
    }
    // baseIndex advances by the number of pending templates rather than xs.length, and the
    // pending list is then cleared, so the next batch reads its templates from index 0 again.
    this.baseIndex += GameScreen.pendingTemplates.size();
    GameScreen.pendingTemplates.removeAllElements();
  }
  
  public void initEntities(short[] xArr, short[] yArr, short[] sizeArr)
  {
    this.loadedCount = 0;
    this.baseIndex = 0;
    int count;
    // Chooses how many slots to walk: slotCount in mode 7, otherwise 8. xArr, yArr, sizeArr and
    // the waiting-room list must have at least that many entries.
    if (GameScreen2.mode == 7) {
      count = slotCount;
    } else {
      count = 8;
    }
    for (int i = 0; i < count; i++)
    {
      entities[i] = null;
      // An x of -1 marks an empty slot. Otherwise the waiting-room player at the same index
      // supplies the unit's id, character and label.
      if (xArr[i] != -1)
      {
        AnimationState ud = DisplayState.waitingRoom.players.elementAt(i);
        boolean notLocal = DisplayState.player.id != ud.id;
        // isLooping chooses a BoxUnit; every other player gets a full Unit with equipment and
        // group.
        if (!ud.isLooping)
        {
          // Even slots pass 2 and odd slots pass 0; for example slot 3 passes 0.
          entities[i] = new Unit(ud.id, (byte)i, xArr[i], yArr[i], notLocal, i % 2 == 0 ? 2 : 0, ud.character, ud.equipFrames, sizeArr[i]);
          entities[i].group = ud.stateSnapshot;
          entities[i].equipment = ud.equipFrames;
        }
        else
        {
          entities[i] = new BoxUnit(ud.id, (byte)i, xArr[i], yArr[i], notLocal, i % 2 == 0 ? 2 : 0, ud.character, sizeArr[i]);
        }
        entities[i].label = ud.titleText;
        entities[i].levelIndex = ud.levelIndex;
        // Only the local player's unit takes a slot from GameScreen.nextSlot. Its index is
        // recorded as selectedSlot, which getPlayer and the apply methods rely on.
        if (!notLocal)
        {
          entities[i].slot = GameScreen.nextSlot();
          GameScreen.selectedSlot = (byte)i;
        }
      }
      // Counts every slot walked, empty or not, so outside mode 7 baseIndex ends at 8.
      this.loadedCount += 1;
    }
    this.baseIndex = this.loadedCount;
    for (int i = 0; i < count; i++)
    {
      positionsX[i] = -1;
      positionsY[i] = -1;
      // Resets the selection buffers so that order maps each slot to itself.
      order[i] = i;
    }
  }
  
  public boolean isPlayerActive()
  {
    return activeIndex == GameScreen.selectedSlot;
  }
  
  public void setTargetPos(int index, short x, short y)
  {
    // Every unit stores the target and restarts moveTimer, but only the local unit is also sent
    // moveTo.
    entities[index].targetX = x;
    entities[index].targetY = y;
    entities[index].hasTarget = true;
    entities[index].moveTimer = 0;
    if (index == GameScreen.selectedSlot) {
      entities[index].moveTo(x, y);
    }
  }
  
  public void applyPlayerHealth(int a, int b, int c)
  {
    // Each apply method passes its three values unchanged to the local player's unit.
    entities[GameScreen.selectedSlot].applyHealth(a, b, c);
  }
  
  /**
   * Accepts the values and does nothing with them.
   */
  public void ignorePlayerB(int a, int b, int c) {}
  
  public void applyPlayerPlace(int a, int b, int c)
  {
    entities[GameScreen.selectedSlot].applyPlace(a, b, c);
  }
  
  public void applyPlayerState(int a, int b, int c)
  {
    entities[GameScreen.selectedSlot].applyState(a, b, c);
  }
  
  public void applyPlayerShot(int a, int b, int c)
  {
    entities[GameScreen.selectedSlot].applyShot(a, b, c);
  }
  
  public void renderVisible(Canvas canvas)
  {
    for (int i = 0; i < entities.length; i++)
    {
      if (entities[i] != null) {
        // only units within 75 px of the visible area are drawn
        if ((entities[i].y + 75 > Camera.cameraY) && (entities[i].y - 75 < Camera.cameraY + BaseScreen.screenHeight)) {
          if (GameScreen.onlyPlayerDrawn)
          {
            if (i == GameScreen.selectedSlot) {
              entities[i].draw(canvas);
            }
          }
          else {
            entities[i].draw(canvas);
          }
        }
      }
    }
  }
  
  public void selectEntity(byte index)
  {
    // Does nothing unless Logger reports the status text as active.
    if (!Logger.isActive(GameScreen.statusText)) {
      return;
    }
    // Clears active on every unit, so after this only the chosen slot is active.
    for (int i = 0; i < entities.length; i++) {
      if (entities[i] != null) {
        entities[i].active = false;
      }
    }
    entities[index].active = true;
    entities[index].resolved = true;
    // Units whose status is 8 keep their facing and skip reset.
    if (entities[index].getStatus() != 8)
    {
      entities[index].setFacing((byte)0);
      entities[index].reset();
    }
    entities[index].state = 0;
    entities[index].target = -1;
    if (entities[index].moving) {
      entities[index].moving = false;
    }
    // Marking the unit dirty holds back updateAll's fire-request handling until the flag is
    // cleared.
    if (entities[index].mask != 15) {
      entities[index].dirty = true;
    }
    if (entities[index].aiming) {
      GameScreen.setAim(0, 0);
    }
    for (int i = 0; i < entities.length; i++) {
      if (entities[i] != null)
      {
        entities[i].hidden = false;
        if (entities[i].getStatus() != 5) {
          entities[i].selected = false;
        }
        BulletState.shotCount = 0;
        if (i == GameScreen.selectedSlot)
        {
          entities[i].prepare();
          // The local unit's position is sent once; synced stops it being sent again on later
          // selections.
          if (!entities[i].synced)
          {
            PacketSender.getInstance().sendMove((short)entities[i].x, (short)entities[i].y);
            entities[i].synced = true;
          }
        }
      }
    }
    // Pending keys are cleared before the active slot changes.
    BaseScreen.clearKeys();
    activeIndex = index;
    // onlyPlayerDrawn follows the unit's special flag only when the player's own slot is chosen; otherwise
    // it stays as it was.
    if (index == GameScreen.selectedSlot)
    {
      if (entities[activeIndex].special) {
        GameScreen.onlyPlayerDrawn = true;
      } else {
        GameScreen.onlyPlayerDrawn = false;
      }
      Unit.autoMove = false;
    }
    // The camera is refocused only once it exists.
    if (GameScreen.camera != null) {
      GameScreen.camera.focus(index);
    }
  }
  
  public void endDraw()
  {
    for (int i = 0; i < entities.length; i++)
    {
      if (entities[i] != null)
      {
        // Clears resolved on every unit and logs a line once, for the local unit.
        entities[i].resolved = false;
        if (i == GameScreen.selectedSlot) {
          Logger.log("After Draw");
        }
      }
    }
  }
  
  public void resolveTurn(boolean winner)
  {
    for (int i = 0; i < entities.length; i++)
    {
      if (entities[i] != null)
      {
        entities[i].resolved = false;
        // Only units with profileLevel above 0 are considered. onResolve runs when ready equals
        // winner, meaning both true or both false.
        if (entities[i].profileLevel > 0)
        {
          boolean r = entities[i].ready;
          if (((r) && (winner)) || ((!r) && (!winner))) {
            entities[i].onResolve();
          }
          if (i == GameScreen.selectedSlot) {
            Logger.log("After Set Win");
          }
        }
      }
    }
  }
  
  public void updateAll()
  {
    int selCount = 0;
    boolean dirty = false;
    for (int i = 0; i < entities.length; i++)
    {
      if (entities[i] != null)
      {
        currentIndex = i;
        // Every non-empty slot updates before the selection buffers and dirty flag are read, so
        // those reflect this frame's state.
        entities[i].update();
        if (entities[i].selected)
        {
          order[selCount] = i;
          positionsX[selCount] = entities[i].x;
          positionsY[selCount] = entities[i].y;
          selCount++;
          selCount = ((byte)selCount);
        }
        // A dirty unit whose status is 5 does not hold back the fire request.
        if ((entities[i].dirty) && (entities[i].getStatus() != 5)) {
          dirty = true;
        }
      }
    }
    advanceTick();
    // A fire request is answered only on a frame with no blocking dirty unit. Clearing
    // fireRequested keeps the settled and item-list packets from being sent again on later frames.
    if ((BulletState.fireRequested) && (!dirty))
    {
      PacketSender.getInstance().sendSettled();
      if (getActive() != null) {
        getActive().hidden = false;
      }
      BulletState.fireRequested = false;
      PacketSender.getInstance().sendItemList(GameScreen.itemList);
    }
  }
  
  public void setPosition(int index, short x, short y)
  {
    // Moves the unit and its target to the same point; the local unit also receives moveTo.
    entities[index].x = x;
    entities[index].y = y;
    entities[index].targetX = x;
    entities[index].lastX = x;
    entities[index].targetY = y;
    if (index == GameScreen.selectedSlot) {
      entities[index].moveTo(x, y);
    }
  }
}
