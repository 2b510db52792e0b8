package app.menu;

import java.util.Vector;

import app.game.DisplayState;
import app.game.Session;
import app.items.ListItem;
import app.net.ActionButton;
import app.net.PacketSender;
import app.ui.Canvas;
import app.ui.GameState;
import app.ui.ItemTable;
import app.ui.Logger;
import app.ui.OrbPoint;
import app.ui.Strings;
import ui.graphics.Graphics;

public class EquipScreen
    extends ViewBase
{
  public static Vector<ListItem> allItems = new Vector<>();
  public int cellHeight;
  public int columnCount;
  public int dragOffset;
  public ActionButton actionButton;
  public ActionButton highlightImage;
  public Vector<ListItem> pending = new Vector<>();
  public void addItem(ListItem item) {
    // allItems is static and shared by every screen; new items go first in both lists.
    allItems.insertElementAt(item, 0);
    this.pending.insertElementAt(item, 0);
  }

  /** Moves the point one step and reverses its direction at either end of its range. */
  public OrbPoint advanceBounce(OrbPoint op, int limit) {
    // The upward turn happens only past 5, the downward one only past -limit. With limit 40 from
    // 0, the position climbs to 6, turns, falls to -41, turns again, and so on.
    op.position += op.speed;
    if ((op.speed == -1) && (Math.abs(op.position) > limit)) {
      op.speed *= -1;
    }
    if ((op.speed == 1) && (op.position > 5)) {
      op.speed *= -1;
    }
    return op;
  }

  @Override
  public void attach(GameLog g) {
    if (this.selectedIndex < 0) {
      this.selectedIndex = 0;
    }
    // The upper clamp runs last, so an empty list leaves -1.
    if (this.selectedIndex > this.pending.size() - 1) {
      this.selectedIndex = (this.pending.size() - 1);
    }
    if (getSelected() != null) {
      reset2();
    }
    super.attach(g);
  }

  @Override
  public void onReleased(int x, int y, int index) {
    super.onReleased(x, y, index);
    this.eofReached = false;
    int x2 = this.screenWidth / 2 - 86;
    int y2 = this.baseY + 96;
    if (DisplayState.inside(x2, y2 + this.dragOffset, 72, 87, index)) {
      int newIdx = y + maxLevel - y2 - this.dragOffset;
      // Row from height, column from width. With cellHeight 20, columnCount 4, newIdx 45 and x
      // offset 30, the cell is 2*4+1 = 9.
      int hitIdx = newIdx / this.cellHeight * this.columnCount + (x - x2 - this.dragOffset) / this.cellHeight;
      // Tapping the already selected cell again refreshes the selected button's action.
      if (hitIdx == this.selectedIndex) {
        ActionButton button = this.selectedButton;
        if ((button != null) && (DisplayState.tapToActivate)) {
          button.action.refresh();
        }
      }
      this.selectedIndex = hitIdx;
      reset2();
      if (this.selectedIndex < 0) {
        this.selectedIndex = 0;
      }
      if (this.selectedIndex > this.pending.size() - 1) {
        this.selectedIndex = (this.pending.size() - 1);
      }
    }
    advance();
  }

  @Override
  public void onDragged(int x, int y, int index) {
    super.onDragged(x, y, index);
    int x2 = this.screenWidth / 2 - 78;
    int y2 = this.baseY + 102;
    if (DisplayState.inside(x2, y2, 72, 87, index)) {
      int newIdx = y + maxLevel - y2;
      this.selectedIndex = (newIdx / this.cellHeight * this.columnCount + (x - x2 - this.dragOffset) / this.cellHeight);
      reset2();
      if (this.selectedIndex < 0) {
        this.selectedIndex = 0;
      }
      if (this.selectedIndex > this.pending.size() - 1) {
        this.selectedIndex = (this.pending.size() - 1);
      }
    }
    if ((DisplayState.keys[2]) || (DisplayState.keys[4]) || (DisplayState.keys[6]) || (DisplayState.keys[8])) {
      if (DisplayState.keys[2]) {
        this.selectedIndex -= this.columnCount;
      }
      if (DisplayState.keys[8]) {
        this.selectedIndex += this.columnCount;
      }
      if (DisplayState.keys[4]) {
        this.selectedIndex -= 1;
      }
      if (DisplayState.keys[6]) {
        this.selectedIndex += 1;
      }
      // Arrow keys wrap from the last cell to 0 and from 0 to the last. The upper check comes
      // first, so an empty list leaves 0.
      if (this.selectedIndex > this.pending.size() - 1) {
        this.selectedIndex = 0;
      }
      if (this.selectedIndex < 0) {
        this.selectedIndex = (this.pending.size() - 1);
      }
      // Scrolls to the selected row: row 2 gives 60, rows 0 gives 0 after clamping.
      hoverOffset = (this.selectedIndex / this.columnCount * 40 - 20);
      if (hoverOffset < 0) {
        hoverOffset = 0;
      }
      GameLog.play();
    }
  }

  @Override
  public void onPressed(int x, int y, int index) {
    super.onPressed(x, y, index);
    if (!this.eofReached) {
      this.bitPosition = baseScrollPosition;
      this.eofReached = true;
    }
    if (DisplayState.isWide()) {
      // Wide displays triple how far a drag scrolls.
      this.bitWidth = 3;
    }
    int ty = this.bitPosition;
    hoverOffset = (ty + (DisplayState.key[index] - y) * this.bitWidth);
    maxLevel = (this.bitPosition + DisplayState.key[index] - y);
    // At or above the top, both offsets reset so scrolling never goes negative.
    if (hoverOffset <= 0) {
      hoverOffset = 0;
      maxLevel = 0;
    }
  }

  int       frameIndex;
  int       groupIndex;
  static int baseScrollPosition;
  static int hoverOffset;
  int        itemCount;
  int        selectedIndex;
  int        scrollOffset;
  int        screenWidth = DisplayState.width;
  int        maxLevel;
  String     key = "";
  OrbPoint   predictorA = new OrbPoint(0, 1);
  OrbPoint   offset     = new OrbPoint(0, 1);
  int        bitPosition = 0;
  boolean    eofReached = false;
  int        bitWidth = 1;

  @Override
  public void paint(Graphics g) {
    super.paint(g);
    drawCursor(g);
    drawGrid(g, this.screenWidth / 2 - 78, this.baseY + 102);
    drawCaption(g);
    drawStats(g);
    drawOverlay(g);
  }

  public void refreshSelection(ListItem item, boolean remap) {
    boolean exists = true;
    for (int i = 0; i < allItems.size(); i++) {
      ListItem li = allItems.elementAt(i);
      if ((li.visible) && (li.id == item.id)) {
        li.rank = (!remap ? li.rank + 1 : li.rank + item.rank);
        exists = false;
        break;
      }
    }
    // True only when no visible entry shares this id. A match instead gains rank, by 1 or by the
    // item's own rank when remapping, and the item is not inserted.
    if (exists) {
      if (ItemTable.contains(item.key)) {
        item.slot = ItemTable.indexOf(item.id);
      } else {
        PacketSender.getInstance().sendIconRequest((byte)0, (byte)item.id, -1);
      }
      allItems.insertElementAt(item, 0);
    }
  }

  @Override
  public void tick() {
    super.tick();
    this.itemCount = this.pending.size();
    this.selectedButton = this.actionButton;
    this.selectedHighlight = this.highlightImage;
    clampScroll();
    GameState.mask = Session.state.altTable[Session.state.facing][1];
    String subtitle = Logger.format(Session.state.spriteId) + Strings.title() + "-" + Session.state.spriteVariant + Strings.footer();
    int pixelWidth = Canvas.font.stringWidth(subtitle);
    // Only captions wider than 85 pixels scroll, by up to their width minus 80. A 120-pixel
    // caption gives limit 40. A caption that fits keeps its last offset rather than being reset to
    // 0.
    if (pixelWidth > 85) {
      advanceBounce(this.predictorA, pixelWidth - 80);
    }
    this.frameIndex = this.predictorA.position;
    pixelWidth = Canvas.font.stringWidth(this.key);
    if (pixelWidth > 85) {
      advanceBounce(this.offset, pixelWidth - 80);
    }
    this.groupIndex = this.offset.position;
  }
}
