/*
 * Draws a scrolling grid of item icons with a highlighted selection, and handles keys and pointer
 * input for it. The constructor works out the row count and the pixel size from the item count,
 * the column count, the visible rows and the layout mode. paint draws each icon in its cell,
 * shifted up by the scroll offset, and records left and top for later pointer hit tests. Pointer
 * drags and key presses set a target scroll position, and updateScroll moves the drawn offset
 * toward it on each call. The scroll fields are static, so every instance shares one scroll state.
 */
package bullet;

import app.game.DisplayState;
import app.menu.BaseScreen;
import app.menu.GameScreen;
import app.ui.Fonts;
import app.ui.Logger;
import app.ui.Task;
import graphics.Canvas;

public class GridMenu {
	/**
	 * Shared by all instances: scrollPos is the target, scrollOffset is what paint uses, and
	 * scrollFrac carries the leftover movement in sixteenths of a pixel.
	 */
	static int scrollPos, scrollOffset, scrollFrac, scrollDelta;

	public  int selectedIndex;
	int padding, cellSize, itemStride, itemCount;
	private Task listener;
	public String label;
	int left, top;
	private int labelX, labelY;
	int textInset = 4, savedScrollPos = 0;
	boolean scrollSaved = false;
	int items[];
	int cellUnit, columns, rows;
	public int width;
	int height;
	int scrollLimit;
	public boolean enabled;

	public GridMenu(int ids[], int unit, int cols, int visibleRows) {
		items = ids;
		cellUnit = unit;
		// Must run after items and cellUnit are assigned, and before width and height are
		// computed, because it sets cellSize.
		initLayout();
		columns = cols;
		// Rows round up: 10 ids in 4 columns give 2, plus 1 for the remainder, so 3.
		rows = ids.length / cols;
		if (ids.length % cols != 0) rows++;
		width = cols * (unit + cellSize);
		height = visibleRows * (unit + cellSize);
		if (DisplayState.largeLayout) height -= 2;
		scrollLimit = (unit + cellSize) * 2;
		enabled = true;
	}
	public int getWidth() {
		return width;
	}
	void initLayout() {
		itemCount = items.length;
		padding = cellUnit / 2;
		if (!DisplayState.largeLayout) {
			cellSize = 16;
			textInset = 0;
		} else {
			cellSize = 32 + 5;
			textInset = 9;
		}
		itemStride = cellUnit + cellSize;
	}

	public void refresh() {
		updateScroll();
	}

	// moves the shown scroll offset toward the target in 1/16 steps
	public void updateScroll() {
		if (scrollOffset != scrollPos) {
			// Each call moves about a quarter of the remaining gap. For a target of 100 from 0:
			// delta is 400, frac is 400, the offset grows by 25 and frac becomes 0.
			scrollDelta = (scrollPos - scrollOffset)<<2;
			scrollFrac += scrollDelta;
			scrollOffset += scrollFrac>>4;
			scrollFrac &= 15;
		}
	}

	public void onPointerDown(int x, int y, int p) {
		final int jumpY = itemStride;
		if (DisplayState.contains(left, top, width + 4, height + 6, p)) {
			// The base offset is taken once per drag; onPointerMove clears the flag so the next
			// drag starts from a fresh base.
			if (!scrollSaved) {
				savedScrollPos = scrollOffset;
				scrollSaved = true;
			}
			// The target is the base plus the distance from the pointer's start y, then clamped
			// between 0 and the grid height minus the view height.
			scrollPos = savedScrollPos + (DisplayState.pointerY[p] - y) + 2;
			if (scrollPos < 0) scrollPos = 0;
			if (scrollPos > rows * jumpY - height) scrollPos = rows * jumpY - height;
		}
	}

	public void handleKeys(int x, int y, int p) {
		if (DisplayState.keys[2] || DisplayState.keys[4] || DisplayState.keys[6] || DisplayState.keys[8]) {
			if (DisplayState.keys[2]) selectedIndex -= columns;
			if (DisplayState.keys[8]) selectedIndex += columns;
			if (DisplayState.keys[4]) selectedIndex--;
			if (DisplayState.keys[6]) selectedIndex++;
			// Selection wraps around. With 3 columns and 7 items, pressing up at index 1 gives -2,
			// which wraps to 6.
			if (selectedIndex > items.length - 1) selectedIndex = 0;
			if (selectedIndex < 0) selectedIndex = items.length - 1;
			scrollPos = (selectedIndex / columns)*40 - 20;
			if (scrollPos < 0) scrollPos = 0;
			BaseScreen.onNavigate();
		}
	}

	public void onPointerMove(int x, int y, int p) {
		scrollSaved = false;
		final int jumpY = itemStride;
		if (DisplayState.contains(left, top, width + 4, height + 6, p)) {
			// Column and row come from the pointer position minus the padding, divided by the cell
			// stride; the row uses scrollPos, so scrolled-away rows count.
			int i = ((x - left - padding) / jumpY)
			  + ((scrollPos + y - top - padding) / jumpY) * columns;
			// Touching the cell that is already selected triggers the screen's center command, and
			// in the waiting room also the listener.
			if (i == selectedIndex) {
				if (DisplayState.currentScreen != null &&
				DisplayState.currentScreen.centerCommand != null &&
				GameScreen.inputEnabled) {
					DisplayState.currentScreen.centerCommand.action.run();
				}
				if (DisplayState.currentScreen == DisplayState.waitingRoom && GameScreen.inputEnabled)
					if (listener != null) {
						listener.run();
					}
			}
			if (i >= 0 && i < items.length)
				selectedIndex = i;
		}

	}

	public void paint(int x, int y, Canvas g, boolean drawNumbers, final int[] numbers) {
		left = x;
		top = y;
		if (enabled) {
			int r = 2;
			int hPad = 6 + 12;
			g.fillRect(x - r, y - r, width + r * 2, height + hPad, false);
			g.setColor(0x3F6C9B);
			g.drawRoundRect(x - r, y - r, width + r * 2, height + r * 3, r*3, r*3 + 1, true);
			g.translate(0, -scrollOffset);
		}
		g.setColor(
		DisplayState.largeLayout ? 0xffdb49 : DisplayState.frameCount % 5 > 2 ? 0xffffff : 0x000000
		);
		int stride = DisplayState.largeLayout ? cellUnit + 32 + 5 : itemStride;
		int xp = 0;
		int yp = 0;
		for (int i = 0; i < itemCount; i++) {
			int x1 = xp * stride + x + padding;
			int y1 = yp * stride + y + padding;
			// The translation shifts drawing up, so adding scrollOffset keeps the clip over the
			// menu's on-screen box.
			g.setClip(x, y + scrollOffset, width, height);
			if (selectedIndex == i) {
				int s = 0;
				if (DisplayState.largeLayout) s = 2;
				else s = 1;
				g.drawRect(x1 - s, y1 - s, cellSize + padding, cellSize + padding, true);
			}
			int id = items[i];
			Item.drawIcon(g, id, x1 + textInset, y1 + textInset);
			// A number is drawn only when the array has an entry for this index and that entry is
			// not negative.
			if (drawNumbers && i <= numbers.length - 1) {
				int number = numbers[i];
				if (number >= 0) // display number
					Fonts.smallFont.drawString(g, (number + ""), x1 + 9 + textInset, y1 + 10 + textInset, 0);
			}
			xp++;
			if (xp > columns - 1) {
				yp++;
				xp = 0;
			}
		}
		if (enabled) {
			// Undoes the translation made above, under the same enabled check, and resets the clip
			// to the full display.
			g.translate(0, scrollOffset);
			g.setClip(0, 0, DisplayState.width, DisplayState.height);
		}
		if (!Logger.isBlank(label)) {
			Fonts.labelFont.drawString(g, label, labelX, labelY, 2, false);
		}
	}

	public void setListener(Task task) {
		listener = task;
	}

	public void setLabelOffset(int x, int y) {
		labelX = x;
		labelY = y;
	}

	public void reset() {

	}
	public int getHeight() {
		return height;
	}

}
