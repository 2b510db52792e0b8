/*
 * Draws the screen it was opened from, then a titled panel sized by lineCount. Tick advances that
 * screen as well. While blinking, tick offsets the panel by the shake amount for five ticks, then
 * closes the dialog and shows that screen again.
 */
package app.menu;

import app.game.DisplayState;
import graphics.Canvas;

public class TextItem extends BaseScreen {

	public int posX;

	public String text;

	public int totalHeight;

	public int width;

	public int posY;

	public int lineCount = 4;

	protected int paddingTop = 56;

	protected int lineHeight = 32;

	public int blinkCount;

	public boolean blinking;

  public int subPixel;

	@Override
  public void paint(Canvas painter) {
		BaseScreen inner = BaseScreen.current;
		if (inner != null)
			inner.paint(painter);
		painter.translate(offsetX, 0);
		// The frame is as tall as its lines, as computeHeight counts them.
		BaseScreen.drawTitledPanel(painter, posY, lineCount, lineCount * lineHeight + paddingTop, text);
	}

	@Override
  public void showFrom(BaseScreen from) {
		BaseScreen.current = from;
		offsetX = -DisplayState.shake;
		offsetY = 0;
		super.show();
	}

	@Override
  public void tick() {
		smoothScroll();
		BaseScreen inner = BaseScreen.current;
		if (inner != null)
			inner.tick();
		if (blinking) {
			offsetY = -DisplayState.shake;
			// blinkCount returns to 0 and blinking clears, so the dialog closes once per blink
			// run.
			if (++blinkCount == 5) {
				blinkCount = 0;
				blinking = false;

				DisplayState.closeDialog();
				if (current != null)
					current.show();
			}
		}
	}

	public void computeHeight() {
		// With the defaults, 4 lines of 32 plus 56 padding give 184.
		totalHeight = lineCount * lineHeight + paddingTop;
	}

	public void paintBase(Canvas s) {
		super.paint(s);
	}
}
