package app.menu;

import java.util.Vector;

import app.anim.Backdrop;
import app.game.DisplayState;
import graphics.Bitmap;
import graphics.Canvas;
import app.net.Command;
import app.net.PacketSender;
import app.ui.Fonts;
import app.ui.Entity;
import app.ui.Strings;
import app.ui.Task;
import app.ui.Tile;

public class BoardListScreen extends BaseScreen {
  int rowSpacing = 4;
  public static int selectedIndex;
  public static int scrollOffset;
  public static int scrollTarget;
  public static int scrollDelta;
  public static int scrollRemainder;
  public static Vector items;
  public byte mode;
  public static String boardTitle;
  public static Bitmap boardIcon = GameScreen.boardIcons,
      lockIcon = GameScreen.lockIcon;
  static int savedPosition;
  static boolean scrolling;
  public static int totalHeight;
  static boolean drawItemsEnabled = true;
  static Vector tiles;
  public static int tileCount;
  int rowStart = 0;
  int rowWidth;
  int maxHeight;
  int margin;
  int marginUnits;
  int slideOffset;
  boolean loaded = false;
  /** Height of the header strip and of a row in the small layout. */
  static int ITEM_HEIGHT = BaseScreen.headerHeight;

  public BoardListScreen() {
    rowWidth = DisplayState.width;
    marginUnits = DisplayState.width / 55;
    // Centers the 55-pixel units. A width of 240 gives 4 units and a margin of 10.
    margin = (DisplayState.width - (marginUnits * 55)) >> 1;
    maxHeight = (DisplayState.height - 120) > 180
        ? (DisplayState.height - 120) : 180;
    savedPosition = rowWidth;
    leftCommand = new Command(Strings.enterLabel(), new Task() {
      @Override
      public void run() {
        // onSelect reads items at selectedIndex, so an empty list must not reach it.
        if (items.size() != 0) {
          onSelect();
        }
      }
    });
    centerCommand = new Command(Strings.refresh(), new Task() {
      @Override
      public void run() {
        refresh();
      }
    });

    screenName = "BoardListScr screen!";
    rightCommand = new Command(Strings.back(), new Task() {
      @Override
      public void run() {
        goBack();
        scrolling = false;
      }
    });
  }

  public static void setBoardTitle(int number, String name) {
    // An empty or null name falls back to the board number.
    boardTitle = (((name == null) || name.equals("")) ? Strings.board() + ": " + number : Strings.board() + ": " + name);
  }

  private void goBack() {
    DisplayState.menuScreen.show();
  }

  private void refresh() {
    DisplayState.showWaiting(Strings.pleaseWait(), 14);
    PacketSender.getInstance().requestBoardList(mode);
  }

  public static void drawList(int x, int y, Canvas g) {
    int w = DisplayState.width;
    int itemHeight = (DisplayState.largeLayout ? 40 : ITEM_HEIGHT);

    g.translate(x, y + itemHeight + (DisplayState.largeLayout ? 14 : 25));
    g.setClip(x, y + (DisplayState.largeLayout ? -10 : 1), DisplayState.width, DisplayState.height);
    g.translate(x, y - scrollOffset);
    // yOffset starts one row above y so the first row lands at y.
    for (int i = 0, yOffset = y - itemHeight; i < items.size(); i++) {
      yOffset += itemHeight;
      // only rows inside the visible window are drawn
      if (yOffset < (scrollOffset - itemHeight))
        continue;
      if (yOffset > (scrollOffset + DisplayState.height))
        break;
      if (i == selectedIndex) {
        g.setColor(0xFFDB49);
        g.fillRect(x, yOffset - (DisplayState.largeLayout ? 10 : 0), w, itemHeight, false);
      }
      Entity entry = (Entity) items.elementAt(i);
      String label = Strings.board() + " " + entry.number;
      if (!entry.name.equals("")) {
        label = entry.name;
      }
      g.drawRegion(boardIcon, 0, entry.iconIndex * 17, 18, 17, 0, x + 8, yOffset + 1, 0, false);
      Fonts.bodyFont.drawString(g, label, x + 30, yOffset + 2, 0);
      Fonts.bodyFont.drawString(g, entry.players + "/" + entry.maxPlayers, w + x - 3,
          yOffset + 2, 1);
      Fonts.bodyFont.drawString(g, entry.bet + Strings.currencySuffix(), x + w - 30, yOffset + 2,
          1);
      if (entry.locked) {
        g.drawImage(lockIcon, x + w - 30
            - Fonts.bodyFont.getWidth(entry.bet + Strings.currencySuffix()) - 5, yOffset + 1, 24, false);
      }
    }
    // Undoes all translations so later drawing starts from the origin.
    g.translate(-g.getTranslateX(), -g.getTranslateY());
  }

  public void setItems(Vector boards) {
    tiles = DisplayState.tiles;
    items = boards;
    int itemHeight = (DisplayState.largeLayout ? 40 : ITEM_HEIGHT), pad = (DisplayState.largeLayout ? 5 : 0);
    // Negative when all rows fit on screen. scrollToSelected clamps the scroll target to 0 in that case.
    totalHeight = (itemHeight * items.size())
        - (DisplayState.height - (4 * ITEM_HEIGHT) - pad);
  }

  // Eases the scroll offset toward the target, keeping a 4-bit fractional remainder.
  public void updateScroll() {
    if (scrollOffset != scrollTarget) {
      // The gap is scaled by 4 in sixteenths, so each frame moves a quarter of the distance. From
      // 0 toward 100 the offset goes to 25, then 43 with 12 carried.
      scrollDelta = (scrollTarget - scrollOffset) << 2;
      int value = scrollRemainder + scrollDelta;
      scrollOffset += (value >> 4);
      // Keeping the low 4 bits lets gaps under 4 pixels still move one pixel every few frames
      // instead of stalling.
      scrollRemainder = value & 15;
    }
  }

  @Override
  public void paint(Canvas g) {
    BaseScreen.drawBackground(g);
    Backdrop.drawLayers(g);
    int d = 32;
    // Uses <= so a partial tile still covers the right edge.
    for (int x = 0, y = DisplayState.height - (d + 30); x <= DisplayState.width; x += d)
      g.drawImage(GameScreen2.menuSprites, x, y, 0, false);
    g.setClip(0, 0, DisplayState.width, DisplayState.height);
    Tile tile = (Tile) tiles.elementAt(DisplayState.tileIndex);
    tileCount = tile.count;

    int offset = 10, offsetY = 3;
    Fonts.font.drawString(g, Strings.modeLabel() + " " + mode, offset, offsetY, 0);

    g.setColor(0x24496D);
    g.fillRect(0, 25, DisplayState.width, ITEM_HEIGHT, false);

    Fonts.font.drawString(g, Strings.boardListTitle(), 10, 28, 0);
    if (drawItemsEnabled)
      drawList(slideOffset, 0, g);
    super.paint(g);
  }

  @Override
  public void show() {
    super.show();
    slideOffset = DisplayState.width;
    scrolling = true;
    selectedIndex = 0;
    scrollToSelected();
    // With selectedIndex just set to 0, the offset jumps straight to the target instead of easing.
    if ((selectedIndex == items.size() - 1) || (selectedIndex == 0)) {
      scrollOffset = scrollTarget;
    }
  }

  // The scroll that puts the selected row at the bottom of the visible rows: totalHeight (the last
  // row's) less the rows below it. updateScroll eases the offset towards it.
  static void scrollToSelected() {
    scrollTarget = totalHeight - (DisplayState.largeLayout ? 40 : ITEM_HEIGHT) * (items.size() - 1 - selectedIndex);
    if (scrollTarget > totalHeight)
      scrollTarget = totalHeight;
    // Clamped to 0 after the totalHeight check, so a list shorter than the screen (negative
    // totalHeight) ends with target 0.
    if (scrollTarget < 0)
      scrollTarget = 0;
  }

  @Override
  public void onKeyPressed(int x, int y, int pointer) {
    super.onKeyPressed(x, y, pointer);
    if (items.size() != 0 && (DisplayState.keys[2] || DisplayState.keys[8])) {
      // Key 2 moves up and key 8 down, each wrapping at the ends; the scroll follows.
      if (DisplayState.keys[2] && --selectedIndex < 0) {
        selectedIndex = items.size() - 1;
      }
      if (DisplayState.keys[8] && ++selectedIndex > items.size() - 1) {
        selectedIndex = 0;
      }
      scrollToSelected();
      BaseScreen.playSound();
      DisplayState.keys[2] = DisplayState.keys[8] = false;
    }
  }

  @Override
  public void onPointerReleased(int x, int y, int pointer) {
    super.onPointerReleased(x, y, pointer);
    // Rows start where drawList puts them: 54 less the highlight's 10 on the large layout, 50 on
    // the small one.
    int itemHeight = (DisplayState.largeLayout ? 40 : ITEM_HEIGHT), top = (DisplayState.largeLayout ? 44 : 50);
    int row = (y - top + scrollOffset) / itemHeight;
    if (!DisplayState.clicked || y < top || y >= DisplayState.height - bottomBarHeight || row >= items.size()) {
      return;
    }
    // The first tap on a row selects it; a tap on the selected row joins it.
    if (row == selectedIndex) {
      leftCommand.action.run();
    } else {
      selectedIndex = row;
      scrollToSelected();
    }
  }

  @Override
  public void update() {
    Backdrop.scrollLayers();
    updateScroll();
    if (scrolling && slideOffset > 0) {
      // Halves the slide-in offset each frame but moves at least 1, so it lands exactly on 0. For
      // example 240 goes 120, 60, 30, 15, 8, 4, 2, 1, 0.
      slideOffset -= (slideOffset / 2) <= 0 ? 1 : (slideOffset / 2);
    }
  }

  protected void onSelect() {
    Entity entry = (Entity) items.elementAt(selectedIndex);
    setBoardTitle(entry.number, entry.name);
    // Locked boards ask for the password; the join request carries it.
    if (entry.locked) {
      DisplayState.inputDialog.setup(boardTitle, new Task() {
        @Override
        public void run() {
          GameScreen2.mode = mode;
          PacketSender.getInstance().joinBoard(mode, entry.number, DisplayState.inputDialog.textField.getText());
          DisplayState.showWaiting(Strings.pleaseWait(), 13);
        }
      }, null, 2);
      DisplayState.inputDialog.show();
    } else {
      GameScreen2.mode = mode;
      PacketSender.getInstance().joinBoard(mode, entry.number, "");
      DisplayState.showWaiting(Strings.pleaseWait(), 13);
    }
  }
}
