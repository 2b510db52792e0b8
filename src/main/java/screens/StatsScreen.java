package screens;

import core.Screen;
import core.Session;
import core.Viewport;
import gfx.GameGraphics;
import gfx.Surface;
import app.ui.AnimationState;
import res.Fonts;

public class StatsScreen extends BaseScreen {
  /**
   * Copied once at construction, so later changes to Screen.width do not move the text.
   */
  int screenWidth = Screen.width;

  public int totalHeight;

  /**
   * The loop reads indexes 0 to 4 here and in the Session.state arrays.
   */
  public int[] counts = new int[5];

  public void drawStats(GameGraphics g) {

    Fonts.titleFont.drawString(g, "Level: " + Session.state.level, screenWidth / 2 + 24, posY + 22, 3);

    Fonts.titleFont.drawString(g, "%", screenWidth / 2 + 75, posY + 22, 3);

    for (int i = 0; i < 5; i++) {
      // Row icon, taken from a vertical strip of 16x16 frames
      g.drawRegion(Images.statIcons, 0, i * 16, 16, 16, 0, screenWidth / 2 - 1, posY + 46 + i * 18, 3, false);

      // Boxes of the row
      g.setColor(0x24496d);
      // Rows step 18 px over 16 px boxes, leaving a 2 px gap.
      g.drawRect(Viewport.width / 2 + 9, posY + 38 + i * 18, 35, 16, false);
      g.drawRect(Viewport.width / 2 + 46, posY + 38 + i * 18, 18, 16, false);
      g.drawRect(Viewport.width / 2 + 66, posY + 38 + i * 18, 19, 16, false);

      AnimationState state = Session.state;

      // Math.abs leaves Integer.MIN_VALUE negative, so that value still prints with a minus.
      String strDeltaX = Math.abs(state.deltaX[i]) + "";
      String strDelta = Math.abs(state.deltaY[i]) + "";

      String strCount = counts[i] + "";

      // Values are drawn unsigned; the font shows their sign flag
      Fonts.neutralFont.drawString(g, strCount, screenWidth / 2 + 26, posY + 39 + i * 18, 3);
      // Sign codes are 0 neutral, 1 positive and 2 negative; any other code leaves the column
      // blank.
      if (state.currentSigns[i] == 0)
        Fonts.neutralFont.drawString(g, strDeltaX, screenWidth / 2 + 56, posY + 39 + i * 18, 3);

      if (state.currentSigns[i] == 2)
        Fonts.negativeFont.drawString(g, strDeltaX, screenWidth / 2 + 56, posY + 39 + i * 18, 3);

      if (state.currentSigns[i] == 1)
        Fonts.positiveFont.drawString(g, strDeltaX, screenWidth / 2 + 56, posY + 39 + i * 18, 3);

      if (state.targetSigns[i] == 0)
        Fonts.neutralFont.drawString(g, strDelta, screenWidth / 2 + 75, posY + 39 + i * 18, 3);

      if (state.targetSigns[i] == 2)
        Fonts.negativeFont.drawString(g, strDelta, screenWidth / 2 + 75, posY + 39 + i * 18, 3);

      if (state.targetSigns[i] == 1)
        Fonts.positiveFont.drawString(g, strDelta, screenWidth / 2 + 75, posY + 39 + i * 18, 3);
    }
  }

  public void drawCursor(GameGraphics g, Surface surface, int x, int y) {
    g.setColor(0x3f6c9b);
    // The outline then spans x-10 to x+10 of the given point, and the inner rect spans x-9 to x+9.
    x--;
    y--;
    g.drawRoundRect(x - 9, y - 9, 20, 20, 4, 4, false);
    g.setColor(0xfff584);
    g.drawRect(x - 8, y - 8, 18, 18, false);
  }
}
