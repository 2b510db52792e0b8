/*
 * Draws wrapped text in a bottom panel and, once an optional deadline passes, closes the dialog
 * and runs a one-shot callback. show or showWithDelay set the lines and command handles, register
 * makes this the current overlay, and tick polls the deadline, where -1 means none.
 */
package app.ui;

import app.game.DisplayState;
import app.net.Command;
import app.menu.BaseScreen;
import graphics.Canvas;

public class TimedTextBox extends OverlayPanel {
  public String[] lines = null;
  private long delay;
  private Task listener;

  @Override
  public void onResize(int width, int height, int safeHeight) {
    super.onResize(width, height, safeHeight);
  }

  @Override
  public void update(int x, int y, int pointer) {
    super.update(x, y, pointer);
  }

  @Override
  public void paint(Canvas g) {
    // Undo any translation so the coordinates below are absolute screen positions.
    g.translate(-g.getTranslateX(), -g.getTranslateY());

    final int linePadding = DisplayState.height < 200 ? 10 : 0;

    if (lines == null) {
      return;
    }

    // With 5 lines extraHeight is 16, so the panel top is 128 above the bottom and its height is
    // 101.
    final int extraHeight = lines.length > 3 ? (lines.length - 3) * 8 : 0;

    int i = 0;
    int y;
    if (lines.length > 0) {

      BaseScreen.drawPanel(8, DisplayState.height - 112 - extraHeight, DisplayState.width - 16, extraHeight * 2 + 69, g);

      if (Fonts.font != null) {
        // Centres the block around height - 70; for example, 4 lines of 12 px start at height -
        // 94.
        y = DisplayState.height - 20 - 50 - (Fonts.font.getHeight() * lines.length >> 1);
        // the padding only offsets the first line; later lines advance by the line height
        int step = linePadding;
        while (i < lines.length) {
          y += step;
          if (!Logger.isBlank(lines[i])) {
            Fonts.font.drawString(g, lines[i], DisplayState.centerX, y - 10, 2);
          }
          i++;
          step = Fonts.font.getHeight();
        }
      }
    }

    super.paint(g);
  }

  @Override
  public void layout() {
    listener = null;
    delay = -1;
  }

  @Override
  public void tick() {
    // delay is an absolute clock time in milliseconds, not a duration; the listener is cleared
    // after running so it fires only once.
    if (delay != -1 && delay <= System.currentTimeMillis()) {
      DisplayState.closeDialog();
      if (listener != null) {
        listener.run();
        listener = null;
      }
    }
  }

  public void showWithDelay(String text, long delay, Task listener, Command center, Command left, Command right) {
    lines = Fonts.font.wrap(text, DisplayState.width - 50);
    centerHandle = center;
    leftHandle = left;
    rightHandle = right;

    this.delay = delay;
    this.listener = listener;
  }

  public void show(String text, Command center, Command left, Command right) {
    lines = Fonts.font.wrap(text, DisplayState.width - 50);
    centerHandle = center;
    leftHandle = left;
    rightHandle = right;

    // The previous listener is kept, but with no delay tick never runs it.
    delay = -1;
  }

  public void register() {
    DisplayState.overlay = this;
  }
}
