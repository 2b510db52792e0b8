/*
 * The view's top-left edge lives in two statics that drawing reads; one Camera instance sets them
 * each tick through update, according to its follow mode. The follow methods only choose a mode.
 * update then either centres at once (bullet, laser) or sets a goal that the glide approaches by a
 * quarter of the distance per tick. centre clamps the view to the ground's size, so it never shows
 * past the map.
 */
package app.anim;

import app.entity.EntityManager;
import app.entity.Unit;
import app.game.DisplayState;
import app.menu.GameScreen;
import bullet.BlastCell;

/**
 * The battle view: which part of the map the screen shows. It centres on a point, glides to one,
 * or follows a unit or a bullet; it never leaves the map.
 */
public class Camera
{
  /** Left edge of the view in map x. */
  public static int scrollOffset;
  /** Top edge of the view in map y. */
  public static int cameraY;

  static final int NONE = 0, UNIT = 1, BULLET = 2, GROUP = 3, LASER = 4, DELAYED = 5;
  /**
   * One of the constants above; NONE leaves only the glide toward goalX and goalY.
   */
  int follow;
  int unitIndex;
  BlastCell bullet;
  int delay;
  /** Where the view's centre glides to. */
  int goalX;
  int goalY;
  boolean gliding;

  /** Centres the view on (x, y) at once. */
  public void setPosition(int x, int y)
  {
    follow = NONE;
    gliding = false;
    centre(x, y);
  }

  /** Glides the view's centre to (x, y). */
  public void moveTo(int x, int y)
  {
    follow = NONE;
    goalX = x;
    goalY = y;
    gliding = true;
  }

  /** Glides the view's left edge to x, keeping its height. */
  public void moveTo(int x)
  {
    moveTo(x + DisplayState.width / 2, cameraY + DisplayState.height / 2);
  }

  /** Follows unit index of the unit manager. */
  public void focus(int index)
  {
    follow = UNIT;
    unitIndex = index;
    gliding = true;
  }

  /** Follows a bullet closely. */
  public void followBullet(BlastCell b)
  {
    follow = BULLET;
    bullet = b;
  }

  /** Follows the lead bullet of a group, gliding so the group stays in view. */
  public void followGroup(BlastCell b)
  {
    follow = GROUP;
    bullet = b;
  }

  /** Follows a laser across the map, keeping the view's height. */
  public void followLaser(BlastCell b)
  {
    follow = LASER;
    bullet = b;
  }

  /** Follows a bullet after it has flown a short while. */
  public void followDelayed(BlastCell b)
  {
    follow = DELAYED;
    bullet = b;
    delay = 15;
  }

  public void update()
  {
    switch (follow)
    {
      case UNIT:
        // With no entity list or an index out of range, the goal stays where it was.
        Unit u = EntityManager.entities == null || unitIndex < 0 || unitIndex >= EntityManager.entities.length ? null : EntityManager.entities[unitIndex];
        if (u != null)
        {
          goalX = u.x;
          // The goal is 30 px above the unit's feet, so the unit sits a little below the centre of
          // the view.
          goalY = u.y - 30;
        }
        break;
      case DELAYED:
        // DELAYED waits out its 15 ticks, then falls through into the BULLET case.
        if (delay > 0)
        {
          delay--;
          break;
        }
        // then as a bullet
      case BULLET:
        // Cases that return here skip the glide and the scrolling check below.
        centre(bullet.posX, bullet.posY);
        return;
      case GROUP:
        goalX = bullet.posX;
        goalY = bullet.posY;
        gliding = true;
        break;
      case LASER:
        centre(bullet.posX, cameraY + DisplayState.height / 2);
        return;
    }
    // after a dropped box lands the view goes back to the unit whose turn it is
    if (DisplayState.scrolling && follow == NONE)
    {
      follow = UNIT;
      unitIndex = EntityManager.activeIndex;
      gliding = true;
    }
    if (gliding)
    {
      int cx = scrollOffset + DisplayState.width / 2;
      int cy = cameraY + DisplayState.height / 2;
      // Each tick moves a quarter of the remaining gap: a centre at 100 going to 180 moves by 20,
      // then 15, and so on. Once the gap is under 4 px, integer division gives 0.
      int dx = (goalX - cx) / 4;
      int dy = (goalY - cy) / 4;
      int fromX = scrollOffset;
      int fromY = cameraY;
      if (dx != 0 || dy != 0)
      {
        centre(cx + dx, cy + dy);
        DisplayState.scrollOffset++;
      }
      // there, or as near as the map's edges let the view come
      if (scrollOffset == fromX && cameraY == fromY)
      {
        centre(goalX, goalY);
        if (follow != UNIT) {
          gliding = false;
        }
        DisplayState.scrolling = false;
      }
    }
  }

  void centre(int x, int y)
  {
    scrollOffset = x - DisplayState.width / 2;
    cameraY = y - DisplayState.height / 2;
    if (GameScreen.ground != null)
    {
      // With a ground 1000 px wide and a view 320 wide, scrollOffset stays within 0..680. If the
      // map is narrower than the view, max gives 0.
      scrollOffset = Math.max(0, Math.min(scrollOffset, GameScreen.ground.width - DisplayState.width));
      cameraY = Math.max(0, Math.min(cameraY, GameScreen.ground.height - DisplayState.height));
    }
  }
}
