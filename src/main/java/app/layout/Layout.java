/*
 * Sets where the battle HUD goes and sizes it: the whole width from the top-left corner, or a
 * centred panel at most 200 wide and 4 pixels from the top.
 */
package app.layout;

import app.game.DisplayState;
import app.menu.BaseScreen;

/**
 * Where the battle HUD sits: along the top of the screen (DisplayState.STATE_SCREEN) or in a panel
 * of BaseScreen.panelWidth whose top-left corner is (x, y) (DisplayState.STATE_PANEL).
 */
public class Layout
{
  public static int x;
  public static int y;

  public void setMode(byte mode)
  {
    DisplayState.state = mode;
    if (mode == DisplayState.STATE_PANEL)
    {
      // On a 480-wide screen the panel is 200 wide at x 140; on a 160-wide screen it fills the
      // width at x 0.
      BaseScreen.panelWidth = Math.min(DisplayState.width, 200);
      x = (DisplayState.width - BaseScreen.panelWidth) / 2;
      y = 4;
    }
    else
    {
      BaseScreen.panelWidth = DisplayState.width;
      x = 0;
      y = 0;
    }
  }
}
