/*
 * Shows the selected GameScreen item in a scrolling view, with back, level-menu and optional craft
 * commands. Items are added with addItem before showFrom, which records the parent and builds the
 * commands. Each tick eases scroll toward target, resets the selected item and recomputes
 * maxScroll.
 */
package app.menu;

import java.util.Vector;

import app.game.DisplayState;
import graphics.Canvas;
import app.net.Command;
import app.net.PacketSender;
import app.ui.GameScreen;
import app.ui.Strings;
import app.ui.Task;

public class MenuScreen extends BaseScreen {

  public BaseScreen parent;

  public int target;

  public int scroll;

  public int subScroll;

  public int delta;

  /**
   * 菜单项列表
   */
  public Vector items = new Vector();

  /**
   * 允许滚动的上限
   */
  public int maxScroll;

  /**
   * 当前选中菜单项的索引
   */
  public int selected = 0;
  int frames = 0;
  boolean dirty = false;

  // 以 1/16 精度逐步向目标位置滚动
  @Override
  public void smoothScroll() {
    // Each call moves about a quarter of the remaining distance and carries the low four bits in
    // subScroll: from scroll 0, target 10 and subScroll 0, step is 40, scroll rises by 2 and
    // subScroll becomes 8.
    int offset = scroll;
    int goal = target;
    if (offset != goal) {
      int distance = goal - offset;
      int step = distance << 2;
      delta = step;
      int accumulator = subScroll + step;
      scroll += accumulator >> 4;
      subScroll = accumulator & 0xf;
    }
  }


  @Override
  public void paint(Canvas painter) {
    BaseScreen.drawBackground(painter);
    painter.translate(0, -scroll);
    ((GameScreen) items.elementAt(selected)).paint(painter);
    super.paint(painter);
  }

  public void onLeave() {
  }

  @Override
  public void showFrom(BaseScreen from) {
    screenName = "FomulaScreen screen!";
    parent = from;
    // buildMenu reads items at selected, so an item must already exist at that index or
    // Vector.elementAt throws.
    buildMenu();
    super.show();
  }

  @Override
  public void tick() {
    smoothScroll();
    ((GameScreen) items.elementAt(selected)).reset();

    // Content height is 30 per item plus 105, minus the visible area; with 3 items and 300 visible
    // pixels that is -105, clamped to 0.
    if ((maxScroll =
        (items.size() * 30) + 75 + 30 - (DisplayState.height - BaseScreen.headerHeight - 25)) < 0) {
      maxScroll = 0;
    }
  }

  public void buildMenu() {
    Command button = new Command(Strings.back(), new Task() {
      @Override
      public void run() {
        parent.show();
      }
    });

    rightCommand = button;
    centerCommand = new Command("Menu", new Task() {
      @Override
      public void run() {
        Vector menuItems = new Vector();
        for (int i = 0; i < items.size(); i++) {
          // Copied to a final local so each level command keeps its own index.
          final int index = i;
          menuItems.addElement(new Command(Strings.level() + " " + (i + 1), new Task() {
            @Override
            public void run() {
              selected = index;
              // Rebuilding refreshes the left command for the newly selected item.
              buildMenu();
            }
          }));
        }

        DisplayState.menu.setItems(menuItems, 0);
      }
    });
    // The charge button exists only while the selected item's craftable flag is set.
    leftCommand = ((GameScreen) items.elementAt(selected)).craftable ? new Command(Strings.craftLabel(),
        new Task() {
          @Override
          public void run() {
            GameScreen item = (GameScreen) items.elementAt(selected);
            // The byte casts keep only the low 8 bits of id and of the index.
            PacketSender.getInstance()
                .itemOption((byte) item.id, (byte) 2, (byte) selected);
          }
        }) : null;
  }

  public void addItem(GameScreen g) {
    this.items.addElement(g);
  }
}
