/*
 * A single shared shake counter that any code may set, as Unit.applyHealth does.
 */
package app.anim;

/** The battle view shakes while ticks is above 0; the battle screen counts it down. */
public class ScreenShake
{
  public static int ticks;
}
