package app.ui;

import app.core.DisplayState;
import app.input.Handle;
import app.menu.BaseScreen;

public class TimedTextBox extends OverlayPanel {
  protected String[] lines = null;
  private long delay;
  private Command listener;

  @Override
  public void onResize(int width, int height, int safeHeight) {
    super.onResize(width, height, safeHeight);
  }

  @Override
  public void update(int arg0, int x, int y) {
    super.update(arg0, x, y);
  }

  @Override
  public void paint(DisplayState.Painter g) {
    // Undoes the current origin so the positions below are measured from the screen's corner.
    g.translate(-g.originX(), -g.originY());

    final int linePadding = DisplayState.height < 200 ? 10 : 0;

    if (lines == null) {
      return;
    }

    // Each line past three raises the top by 8 and grows the panel by 16; five lines give a
    // 101-tall panel.
    final int extraHeight = lines.length > 3 ? (lines.length - 3) * 8 : 0;

    int i = 0;
    int y;
    if (lines.length > 0) {

      BaseScreen.drawPanel(8, DisplayState.height - 112 - extraHeight, DisplayState.width - 16, extraHeight * 2 + 69, g);

      if (Canvas.font != null) {
        y = DisplayState.height - 20 - 50 - (Canvas.font.lineHeight() * lines.length >> 1);
        // the padding only offsets the first line; later lines advance by the line height
        int step = linePadding;
        while (i < lines.length) {
          y += step;
          if (!Logger.isBlank(lines[i])) {
            Canvas.font.draw(g, lines[i], DisplayState.textColor, y - 10, 2);
          }
          i++;
          step = Canvas.font.lineHeight();
        }
      }
    }

    super.paint(g);
  }

  @Override
  public void reset() {
    listener = null;
    delay = -1;
  }

  @Override
  public void onDetach() {
    // delay is an absolute clock time, -1 meaning none; once reached, the box is dismissed and the
    // listener runs once, then is cleared.
    if (delay != -1 && delay <= DisplayState.Clock.now()) {
      DisplayState.dismiss();
      if (listener != null) {
        listener.run();
        listener = null;
      }
    }
  }

  public void showWithDelay(String txt, long delay, Command lis, Handle center, Handle left, Handle right) {
    lines = Canvas.font.wrap(txt, DisplayState.width - 50);
    centerHandle = center;
    leftHandle = left;
    rightHandle = right;

    this.delay = delay;
    this.listener = lis;
  }

  public void show(String lbl, Handle center, Handle left, Handle right) {
    lines = Canvas.font.wrap(lbl, DisplayState.width - 50);
    centerHandle = center;
    leftHandle = left;
    rightHandle = right;

    // The previous listener is kept, but with no delay onDetach never runs it.
    delay = -1;
  }

  public void register() {
    DisplayState.overlay = this;
  }
}
