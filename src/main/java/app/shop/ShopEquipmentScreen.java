package app.shop;

import item.ShopItem;

import main.GameMain;
import main.Session;

import java.util.Vector;

import common.Player;
import app.ui.OrbPoint;
import common.Font;
import app.ui.Logger;
import app.ui.Task;
import common.Strings;

import core.MenuButton;
import app.net.PacketSender;

import app.menu.TextItem;
import app.menu.GameScreen;
import screen.Images;

import graphics.Canvas;

public class ShopEquipmentScreen extends TextItem {
   public static int savedListScrollY;
   public static int savedDetailScrollY;
   public static boolean scrollSaved;
   int selectedIndex;
   private Vector allItems;
   private int scrollY;
   private int targetScrollY;
   private int scrollRemainder;
   private int scrollStep;
   private int columns;
   private int cellSize;
   private int cellPaddingY;
   private int cellPaddingX;
   private int maxScrollY;
   Vector visibleItems;
   OrbPoint titleBox;
   OrbPoint descriptionBox;
   public String titleText;
   public String itemName;
   public String infoText;
   int itemCount;
   private int pageCount;
   private int toggleX;
   private int toggleY;
   private int maxDetailScrollY;
   private int detailScrollY;
   private int detailScrollRemainder;
   private int detailScrollStep;
   private int targetDetailScrollY;
   int dragScale;
   ShopItem selectedItem;
   public boolean expanded;
   private int width;

   public ShopEquipmentScreen() {
      this.allItems = new Vector();
      this.width = GameMain.screenWidth;
      this.columns = 4;
      this.cellSize = 40;
      this.cellPaddingX = 9;
      this.cellPaddingY = 5;
      this.visibleItems = new Vector();
      this.titleBox = new OrbPoint(0, 1);
      this.descriptionBox = new OrbPoint(0, 1);
      this.titleText = "";
      this.itemName = "";
      this.infoText = "";
      this.itemCount = 0;
      this.dragScale = 1;
      this.screenName = " ShopEquipment screen!";
      this.leftCommand = new MenuButton(Strings.backLabel(), new Task() {
         @Override
         public void run() {
            ShopEquipmentScreen.this.requestRefresh();
         }
      });
      this.panelHeight = 180;
      this.lineCount = 4;
      this.text = Strings.shopTitle();
      this.computeHeight();
      this.posX = GameMain.screenWidth / 2 - 85;
      this.posY = (GameMain.screenHeight - GameScreen.barHeight) / 2 - 85;
      this.columns = 4;
      this.cellPaddingX = this.paddingTop / 4;
      this.cellPaddingY = 5;
      this.cellSize = 40;
   }

   // Eases the list and detail scroll positions toward their targets.
   private void updateScroll() {
      if (this.scrollY != this.targetScrollY) {
         // Eases a quarter of the remaining distance per frame in sixteenths, carrying the low 4
         // bits; a gap of 40 gives a step of 160 and moves 10, while a gap of 3 moves 0 and then 1
         // on the next frame.
         this.scrollStep = this.targetScrollY - this.scrollY << 2;
         this.scrollRemainder += this.scrollStep;
         this.scrollY += this.scrollRemainder >> 4;
         this.scrollRemainder &= 15;
      }

      // The upper clamp runs before the lower one, so a negative maxScrollY (a single row gives
      // 1*40-70 = -30) still leaves scrollY at 0.
      if (this.scrollY > this.maxScrollY) {
         this.scrollY = this.maxScrollY;
      }

      if (this.scrollY < 0) {
         this.scrollY = 0;
      }

      if (this.detailScrollY != this.targetDetailScrollY) {
         this.detailScrollStep = this.targetDetailScrollY - this.detailScrollY << 2;
         this.detailScrollRemainder += this.detailScrollStep;
         this.detailScrollY += this.detailScrollRemainder >> 4;
         this.detailScrollRemainder &= 15;
      }

      if (this.detailScrollY > this.maxDetailScrollY) {
         this.detailScrollY = this.maxDetailScrollY;
      }

      if (this.detailScrollY < 0) {
         this.detailScrollY = 0;
      }
   }

   private void drawItemGrid(Canvas g, int x, int y, Vector items, int selected) {
      g.setColor(3832504);
      g.drawRoundRect(this.posX, this.posY + 23, this.panelWidth, this.panelHeight, 6, 6, false);
      g.setClip(x - 2, y - 2, 170, 75);
      // Scrolls the grid inside the clip; the clip and translation are reset at the end so later
      // drawing is not shifted.
      g.translate(0, -this.scrollY);
      g.setColor(16767817);
      int column = 0;
      int row = 0;

      for(int index = 0; index < items.size(); ++index) {
         ShopItem item = (ShopItem)items.elementAt(index);
         int cellX = x + column * this.cellSize + this.cellPaddingX;
         int cellY = y + this.cellSize * row + this.cellPaddingY;
         if (index == selected) {
            boolean large = GameMain.largeCursor;
            int cursorWidth = large ? 40 : 20;
            int cursorHeight = large ? 40 : 20;
            int offsetX = large ? 12 : 2;
            int offsetY = large ? 12 : 2;
            // Drawn before the icon, so the icon stays on top of the cursor.
            g.drawRect(cellX - offsetX, cellY - offsetY, cursorWidth, cursorHeight, true);
         }

         if (item.isNew) {
            g.setColor(5612786);
            g.drawRect(cellX, cellY, 16, 16, true);
         }

         item.drawIcon(g, cellX, cellY, true);
         ++column;
         if (column == this.columns) {
            ++row;
            column = 0;
         }
      }

      g.setClip(0, 0, 1000, 1000);
      g.translate(0, -g.getTranslateY());
   }

   // Keeps only the items whose kind matches the player's.
   public void filterItems() {
      this.visibleItems.removeAllElements();

      for(int index = 0; index < this.allItems.size(); ++index) {
         ShopItem item = (ShopItem)this.allItems.elementAt(index);
         if (item.kind == Session.player.kind) {
            this.visibleItems.addElement(item);
         }
      }

   }

   public void drawInfoPanel(Canvas g, int x, int y) {
      Player player = Session.player;
      String balance = Strings.balanceLabel() + ": " + player.money + Strings.currencyUnit() + " - " + player.premiumMoney + Strings.premiumUnit();
      Font.titleFont.measure(this.titleText);
      Font.titleFont.measure(this.infoText);
      int titleOffset = this.titleBox.offset;
      int infoOffset = this.descriptionBox.offset;
      Font.titleFont.drawString(g, balance, this.width / 2, y - 1, 3);
      g.setColor(2378093);
      g.drawRoundRect(x, y + 14, 170, 16, 6, 6, false);
      g.drawRoundRect(x, y + 34, 170, 16, 6, 6, false);
      g.drawRoundRect(x, y + 54, 170, 16, 6, 6, false);
      Font.nameFont.drawString(g, this.itemName, x + 6, y + 15, 0);
      Font.textFont.drawString(g, this.infoText, x + 6 + infoOffset, y + 35, 0);
      if (this.selectedItem != null && this.selectedItem.descriptions != null) {
         int textX = titleOffset + x + 6;
         // toggleX and toggleY are only set while painting, and onPointerReleased hit-tests
         // against them; they stay 0 until an item with descriptions has been drawn.
         this.toggleX = textX + 100 + 50;
         this.toggleY = y + 55;
         if (this.expanded) {
            g.setClip(x, y + 54, 170, 32);
            g.setColor(2378093);
            g.drawRoundRect(x, y + 54, 170, 32, 6, 6, false);
            g.translate(0, -this.detailScrollY);
            int lineIndex = 0;

            // Null and empty descriptions are skipped without leaving a blank line, because
            // lineIndex only advances for drawn lines.
            for(int index = 0; index < this.selectedItem.descriptions.size(); ++index) {
               if (this.selectedItem.descriptions.elementAt(index) != null && !this.selectedItem.descriptions.elementAt(index).equals("")) {
                  Font.textFont.drawText(g, this.selectedItem.descriptions.elementAt(index), textX, this.toggleY + GameScreen.lineHeight * lineIndex, 0, true);
                  ++lineIndex;
               }
            }

            // Subtracting the current translation brings it back to zero, whatever was applied
            // above.
            g.translate(0, -g.getTranslateY());
         } else if (this.selectedItem.descriptions.elementAt(0) != null) {
            Font.textFont.drawString(g, this.selectedItem.descriptions.elementAt(0), textX, this.toggleY, 0);
         }

         // The expand arrow is shown only when there is more than one description line.
         if (this.selectedItem.descriptions.size() > 1) {
            g.drawImage(Images.arrowRedIcon, this.toggleX, this.toggleY, 0, false);
         }

         g.setClip(0, 0, 10000, 10000);
         g.translate(0, -g.getTranslateY());
      }

   }

   public void setItems(Vector items) {
      this.selectedIndex = 0;
      // Empties the previous vector in place before the reference is replaced, so any other holder
      // of that vector sees it cleared.
      this.allItems.removeAllElements();
      this.allItems = items;
      this.filterItems();
      this.itemCount = this.visibleItems.size();
      // Row count is rounded up: 10 items in 4 columns give 3 rows and a maxScrollY of 3*40-70 =
      // 50.
      this.pageCount = this.visibleItems.size() / this.columns;
      if (this.visibleItems.size() % this.columns != 0) {
         ++this.pageCount;
      }

      // Needs at least one item of the player's kind, because Vector.elementAt(0) on an empty
      // vector throws.
      this.selectedItem = (ShopItem)this.visibleItems.elementAt(this.selectedIndex);
      this.titleText = this.selectedItem.getTitle();
      this.itemName = this.selectedItem.name;
      this.infoText = "Gi\u1edd: " + this.selectedItem.price + Strings.currencyUnit() + " (" + (int)this.selectedItem.days + "ng\u00e0y )";
      this.maxScrollY = this.pageCount * this.cellSize - 70;
      if (this.selectedItem != null && this.selectedItem.descriptions != null) {
         this.maxDetailScrollY = this.selectedItem.descriptions.size() * this.cellSize;
      }

   }

   @Override
   public void update() {
      super.update();
      this.updateScroll();
   }

   @Override
   public void onPointerPressed(int x, int y, int pointer) {
      super.onPointerPressed(x, y, pointer);
      // Records the scroll positions once per gesture; onPointerReleased clears the flag, so each
      // drag is measured from where it started.
      if (!scrollSaved) {
         savedListScrollY = this.scrollY;
         savedDetailScrollY = this.detailScrollY;
         scrollSaved = true;
      }

      this.dragScale = 1;
      // These hit areas use the same y offsets as paint: the grid is at posY+29 and the info panel
      // at posY+103.
      if (GameMain.isInside(this.width / 2 - 85, this.posY + 29, 170, 78, pointer)) {
         // Dragging upward makes startY - y positive, which scrolls the list down.
         this.targetScrollY = savedListScrollY + (GameMain.pointerStartY[pointer] - y) * this.dragScale;
         if (this.targetScrollY < 0) {
            this.targetScrollY = 0;
         }

         if (this.targetScrollY > this.maxScrollY) {
            this.targetScrollY = this.maxScrollY;
         }

         Logger.log("cmtoYI = " + this.targetScrollY);
      }

      if (GameMain.isInside(this.width / 2 - 85, this.posY + 103, 170, 78, pointer)) {
         this.targetDetailScrollY = savedDetailScrollY + (GameMain.pointerStartY[pointer] - y) * this.dragScale;
         if (this.targetDetailScrollY < 0) {
            this.targetDetailScrollY = 0;
         }

         // With panelHeight 180 this limit is 180*40-40 = 7160.
         if (this.targetDetailScrollY > this.panelHeight * 40 - 40) {
            this.targetDetailScrollY = this.panelHeight * 40 - 40;
         }
      }

   }

   @Override
   public void onKeyPressed(int keyCode, int keyState, int source) {
      super.onKeyPressed(keyCode, keyState, source);
      boolean[] keys = GameMain.keyStates;
      if (keys[2] || keys[4] || keys[6] || keys[8]) {
         if (keys[2]) {
            this.selectedIndex -= this.columns;
         }

         if (keys[8]) {
            this.selectedIndex += this.columns;
         }

         if (keys[4]) {
            --this.selectedIndex;
         }

         if (keys[6]) {
            ++this.selectedIndex;
         }

         // Selection wraps around, so moving past the last item goes to 0 and moving below 0 goes
         // to the last item.
         if (this.selectedIndex > this.visibleItems.size() - 1) {
            this.selectedIndex = 0;
         }

         if (this.selectedIndex < 0) {
            this.selectedIndex = this.visibleItems.size() - 1;
         }

         // Keeps the selected row 20 pixels below the top; index 9 in 4 columns is row 2, which
         // gives 60 before clamping.
         this.targetScrollY = this.selectedIndex / this.columns * 40 - 20;
         if (this.targetScrollY > this.maxScrollY) {
            this.targetScrollY = this.maxScrollY;
         }

         if (this.targetScrollY < 0) {
            this.targetScrollY = 0;
         }

         GameScreen.onNavigate();
      }

   }

   @Override
   public void onPointerReleased(int x, int y, int pointer) {
      super.onPointerReleased(x, y, pointer);
      scrollSaved = false;
      // The toggle area is checked first, so a tap inside it never selects a grid cell.
      if (GameMain.isInside(this.toggleX, this.toggleY, 150, 150, pointer)) {
         this.expanded = !this.expanded;
         this.panelHeight = this.expanded ? 200 : 180;
      } else if (GameMain.isInside(this.posX, this.posY, 170, 120, pointer)) {
         // row = (scroll + y - posY - 20) / 40 and column = (x - posX - 8) / 40; with no scroll, a
         // tap at posY+65, posX+50 gives row 1, column 1, which is index 5.
         int index = (this.targetScrollY + y - this.posY - 20) / this.cellSize * this.columns + (x - this.posX - 8) / this.cellSize;
         Logger.log("====>collum " + index / 4);
         Logger.log("====>row " + (x - this.posX - 8) / this.cellSize);
         // Tapping the already selected item triggers its command.
         if (index == this.selectedIndex && this.rightCommand != null && GameMain.fullscreen) {
            this.rightCommand.action.run();
         }

         if (index >= 0 && index < this.visibleItems.size()) {
            this.selectedIndex = index;
            this.refreshSelection();
         }
      }

   }

   @Override
   public void paint(Canvas g) {
      super.paint(g);
      this.drawItemGrid(g, this.posX, this.posY + 29, this.visibleItems, this.selectedIndex);
      this.drawInfoPanel(g, this.posX, this.posY + 103);
      this.paintBase(g);
   }

   @Override
   public void attach(GameScreen screen) {
      super.attach(screen);
      this.targetScrollY = 0;
      this.targetDetailScrollY = 0;
      // The right command depends on the selected item's prices; refreshSelection rebuilds it
      // again after the selection is refreshed.
      this.buildMenu();
      this.refreshSelection();
   }

   @Override
   public void tick() {
      super.tick();
   }

   public void requestRefresh() {
      this.blinking = true;
   }

   // Chooses the right command from the currencies the selected item can be bought with.
   public void buildMenu() {
      final MenuButton buyButton = new MenuButton(Strings.buyLabel(), new Task() {
         @Override
         public void run() {
            GameMain.showConfirm(Strings.buyConfirmPrefix() + ShopEquipmentScreen.this.selectedItem.price + Strings.currencyUnit(), new Task() {
               @Override
               public void run() {
                  GameMain.showMessage(Strings.waitMessage());
                  // The last byte selects the currency: 0 is the regular price and 1 is the
                  // premium price.
                  PacketSender.getInstance().sendBuy((byte)0, null, (short)ShopEquipmentScreen.this.getSelected().id, (byte)0);
               }
            });
         }
      });
      final MenuButton buyPremiumButton = new MenuButton(Strings.buyPremiumLabel(), new Task() {
         @Override
         public void run() {
            GameMain.showConfirm(Strings.buyConfirmPrefix() + ShopEquipmentScreen.this.selectedItem.premiumPrice + Strings.premiumUnit(), new Task() {
               @Override
               public void run() {
                  GameMain.showMessage(Strings.waitMessage());
                  PacketSender.getInstance().sendBuy((byte)0, null, (short)ShopEquipmentScreen.this.getSelected().id, (byte)1);
               }
            });
         }
      });
      MenuButton menuButton = new MenuButton("Menu", new Task() {
         @Override
         public void run() {
            Vector buttons = new Vector();
            buttons.addElement(buyButton);
            buttons.addElement(buyPremiumButton);
            GameMain.popupMenu.show(buttons, 0);
         }
      });
      ShopItem item = this.selectedItem;
      if (item != null) {
         int premiumPrice = item.premiumPrice;
         // A price of -1 means the item cannot be bought in that currency. When both prices are
         // available, the menu offers a choice.
         if (premiumPrice != -1 && item.price != -1) {
            this.rightCommand = menuButton;
            return;
         }

         if (item.price == -1 && premiumPrice != -1) {
            this.rightCommand = buyPremiumButton;
            return;
         }
      }

      // This covers the case with no selected item and the case with only a regular price.
      this.rightCommand = buyButton;
   }

   public ShopItem getSelected() {
      return (ShopItem)this.visibleItems.elementAt(this.selectedIndex);
   }

   public void refreshSelection() {
      // Guards against an index that is outside the filtered list.
      if (this.selectedIndex < this.itemCount) {
         this.selectedItem = (ShopItem)this.visibleItems.elementAt(this.selectedIndex);
         this.titleText = this.selectedItem.getTitle();
         byte kind = this.selectedItem.kind;
         this.itemName = this.selectedItem.name + " (lvl " + (int)this.selectedItem.level + ")";
         // The "-" separator is added only when a regular price is shown in front of it.
         String premiumText = (this.selectedItem.price != -1 ? "-" : "") + this.selectedItem.premiumPrice + Strings.premiumUnit();
         premiumText = this.selectedItem.premiumPrice != -1 ? premiumText : "";
         String priceText = this.selectedItem.price + Strings.currencyUnit();
         priceText = this.selectedItem.price != -1 ? priceText : "";
         // A negative days value leaves out the duration text.
         String daysText = this.selectedItem.days >= 0 ? " (" + (int)this.selectedItem.days + Strings.dayUnit() + ")" : "";
         this.infoText = Strings.priceLabel() + ": " + priceText + premiumText + daysText;
         // Rebuilt because the right command depends on which prices this item has.
         this.buildMenu();
         this.titleBox.offset = 0;
      }

   }
}
