/*
 * Shows a shop panel with a four-column grid of equipment for the player's character kind above a
 * details panel with name, price and description lines, and offers commands to buy the chosen
 * item. setItems fills and filters the list and sizes the grid; key presses and taps move
 * selectedIndex and call refreshSelection, which rebuilds the detail text and, through buildMenu,
 * the right command. Drags set target scroll offsets, and update eases the grid and detail offsets
 * toward them each frame. Painting records where the description toggle arrow sits, and pointer
 * release hit-tests against that last painted position.
 */
package app.shop;

import glyph.Item;

import app.game.DisplayState;

import java.util.Vector;

import app.ui.AnimationState;
import app.ui.OrbPoint;
import app.ui.Fonts;
import app.ui.Logger;
import app.ui.Task;
import app.ui.Strings;

import app.net.Command;
import app.net.PacketSender;

import app.menu.TextItem;
import app.menu.GameScreen;
import app.menu.BaseScreen;

import graphics.Canvas;

public class ShopEquipmentScreen extends TextItem {
   /**
    * Drag baselines shared by every instance: the scroll offsets captured at the first drag event
    * of a gesture, released through scrollSaved on pointer release.
    */
   public static int savedListScrollY;
   public static int savedDetailScrollY;
   public static boolean scrollSaved;
   /**
    * Index into visibleItems, not allItems; key navigation wraps it within the filtered list.
    */
   int selectedIndex;
   private Vector allItems;
   private int scrollY;
   private int targetScrollY;
   /**
    * Low four bits of the eased motion, carried between frames so small gaps still move the list a
    * pixel at a time.
    */
   private int scrollRemainder;
   private int scrollStep;
   private int columns;
   private int cellSize;
   private int cellPaddingY;
   private int cellPaddingX;
   /**
    * Largest list offset, rowCount*cellSize-70; with one row it is negative, and updateScroll
    * still ends at 0 because its zero clamp runs second.
    */
   private int maxScrollY;
   Vector visibleItems;
   /**
    * titleBox's position shifts the description text and its toggle sideways; descriptionBox's
    * shifts the price line, and refreshSelection resets it to 0.
    */
   OrbPoint titleBox;
   OrbPoint descriptionBox;
   public String titleText;
   public String itemName;
   public String infoText;
   /**
    * Filtered item count set by setItems; refreshSelection uses it as the upper bound of a valid
    * index.
    */
   int itemCount;
   private int rowCount;
   /**
    * Where the toggle arrow was last painted; onPointerReleased tests taps against these values.
    */
   private int toggleX;
   private int toggleY;
   private int maxDetailScrollY;
   private int detailScrollY;
   private int detailScrollRemainder;
   private int detailScrollStep;
   private int targetDetailScrollY;
   int dragScale;
   Item selectedItem;
   /**
    * Shows every description line in a taller box instead of the first one; toggling it also
    * switches width between 180 and 200.
    */
   public boolean expanded;
   private int screenWidth;

   public ShopEquipmentScreen() {
      this.allItems = new Vector();
      this.screenWidth = DisplayState.width;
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
      this.leftCommand = new Command(Strings.backLabel(), new Task() {
         @Override
         public void run() {
            ShopEquipmentScreen.this.requestClose();
         }
      });
      super.width = 180;
      this.lineCount = 4;
      this.text = Strings.shopTitle();
      this.computeHeight();
      // Centers the 170-pixel box: half its width, 85, left of the screen middle, and vertically
      // the same over the area above the bottom bar.
      this.posX = DisplayState.width / 2 - 85;
      this.posY = (DisplayState.height - BaseScreen.bottomBarHeight) / 2 - 85;
      this.columns = 4;
      // Horizontal inset of each icon within its cell, a quarter of the inherited top padding.
      this.cellPaddingX = this.paddingTop / 4;
      this.cellPaddingY = 5;
      this.cellSize = 40;
   }

   // Eases the list and detail scroll positions toward their targets.
   private void updateScroll() {
      if (this.scrollY != this.targetScrollY) {
         // A quarter of the gap, kept in sixteenths: from 0 toward 100 the step is 400, so scrollY
         // moves 25 with nothing kept; next frame the gap of 75 gives 300, a move of 18 to 43 with
         // 12 left in the remainder.
         this.scrollStep = this.targetScrollY - this.scrollY << 2;
         this.scrollRemainder += this.scrollStep;
         this.scrollY += this.scrollRemainder >> 4;
         this.scrollRemainder &= 15;
      }

      // Clamped after easing, so a target beyond the range stops at its edge.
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
      g.drawRoundRect(this.posX, this.posY + 23, 170, 78, 6, 6, false);
      // Clip to the grid box and shift by the list offset, so rows scrolled out of the box are cut
      // off.
      g.setClip(x - 2, y - 2, 170, 75);
      g.translate(0, -this.scrollY);
      g.setColor(16767817);
      int column = 0;
      int row = 0;

      for(int index = 0; index < items.size(); ++index) {
         Item item = (Item)items.elementAt(index);
         // Items fill rows left to right: with 4 columns, index 5 sits at column 1, row 1, 40
         // pixels right of and below index 0.
         int cellX = x + column * this.cellSize + this.cellPaddingX;
         int cellY = y + this.cellSize * row + this.cellPaddingY;
         // The cursor box is drawn before the icon, so the icon stays on top of it; the large
         // layout uses a bigger box.
         if (index == selected) {
            boolean large = DisplayState.largeLayout;
            int cursorWidth = large ? 40 : 20;
            int cursorHeight = large ? 40 : 20;
            int offsetX = large ? 12 : 2;
            int offsetY = large ? 12 : 2;
            g.drawRect(cellX - offsetX, cellY - offsetY, cursorWidth, cursorHeight, true);
         }

         if (item.selected) {
            g.setColor(5612786);
            g.drawRect(cellX, cellY, 16, 16, true);
         }

         item.paint(g, cellX, cellY, true);
         ++column;
         if (column == this.columns) {
            ++row;
            column = 0;
         }
      }

      // Undo the clip and bring the vertical translation back to zero before the info panel draws.
      g.setClip(0, 0, 1000, 1000);
      g.translate(0, -g.getTranslateY());
   }

   // Keeps only the items whose kind matches the player's.
   public void filterItems() {
      // Rebuilt from scratch on each call, so repeated calls do not duplicate entries.
      this.visibleItems.removeAllElements();

      for(int index = 0; index < this.allItems.size(); ++index) {
         Item item = (Item)this.allItems.elementAt(index);
         if (item.character == DisplayState.player.character) {
            this.visibleItems.addElement(item);
         }
      }

   }

   public void drawInfoPanel(Canvas g, int x, int y) {
      AnimationState player = DisplayState.player;
      // Top line shows both currencies the player holds, centered on the screen.
      String balance = Strings.balanceLabel() + ": " + player.money + Strings.currencyUnit() + " - " + player.credits + Strings.premiumUnit();
      // A price line wider than its box slides sideways inside it.
      if (Fonts.bodyFont.getWidth(this.infoText) > 155) {
         // The slide distance is the text width minus 150, so a 200-pixel line slides up to 50
         // pixels.
         Logger.startScroll(this.descriptionBox, Fonts.bodyFont.getWidth(this.infoText) - 150);
      }
      int titleOffset = this.titleBox.position;
      int infoOffset = this.descriptionBox.position;
      Fonts.font.drawString(g, balance, this.screenWidth / 2, y - 1, 3);
      // Three 16-pixel rows, 20 pixels apart: name, price line and description.
      g.setColor(2378093);
      g.drawRoundRect(x, y + 14, 170, 16, 6, 6, false);
      g.drawRoundRect(x, y + 34, 170, 16, 6, 6, false);
      g.drawRoundRect(x, y + 54, 170, 16, 6, 6, false);
      Fonts.labelFont.drawString(g, this.itemName, x + 6, y + 15, 0);
      // Clipped so the sliding price text stays in its row; the wide clip after it covers the
      // whole screen again.
      g.setClip(x, y + 34, 170, 16);
      Fonts.bodyFont.drawString(g, this.infoText, x + 6 + infoOffset, y + 35, 0);
      g.setClip(0, 0, 10000, 10000);
      if (this.selectedItem != null && this.selectedItem.lines != null) {
         int textX = titleOffset + x + 6;
         // The toggle arrow sits 150 pixels right of where the description text starts, so it
         // moves with the title offset too.
         this.toggleX = textX + 100 + 50;
         this.toggleY = y + 55;
         // Expanded: a 32-pixel box scrolled by detailScrollY; blank or null lines are skipped
         // without leaving a gap, since lineIndex counts only drawn lines.
         if (this.expanded) {
            g.setClip(x, y + 54, 170, 32);
            g.setColor(2378093);
            g.drawRoundRect(x, y + 54, 170, 32, 6, 6, false);
            g.translate(0, -this.detailScrollY);
            int lineIndex = 0;

            for(int index = 0; index < this.selectedItem.lines.size(); ++index) {
               if (this.selectedItem.lines.elementAt(index) != null && !this.selectedItem.lines.elementAt(index).equals("")) {
                  Fonts.bodyFont.drawString(g, this.selectedItem.lines.elementAt(index), textX, this.toggleY + BaseScreen.lineHeight * lineIndex, 0, true);
                  ++lineIndex;
               }
            }

            g.translate(0, -g.getTranslateY());
         } else if (this.selectedItem.lines.elementAt(0) != null) {
            Fonts.bodyFont.drawString(g, this.selectedItem.lines.elementAt(0), textX, this.toggleY, 0);
         }

         // The arrow appears only when there is more than one line to expand into.
         if (this.selectedItem.lines.size() > 1) {
            g.drawImage(GameScreen.arrowRedIcon, this.toggleX, this.toggleY, 0, false);
         }

         // Restore the full clip and zero translation for whatever paints next.
         g.setClip(0, 0, 10000, 10000);
         g.translate(0, -g.getTranslateY());
      }

   }

   public void setItems(Vector items) {
      // Selection restarts at the first item for each new list.
      this.selectedIndex = 0;
      this.allItems.removeAllElements();
      this.allItems = items;
      this.filterItems();
      this.itemCount = this.visibleItems.size();
      // Rows rounded up: 9 items in 4 columns give 2 full rows plus 1, so 3 rows and a maxScrollY
      // of 3*40-70 = 50.
      this.rowCount = this.visibleItems.size() / this.columns;
      if (this.visibleItems.size() % this.columns != 0) {
         ++this.rowCount;
      }

      // With no item of the player's kind there is no selected item, and the details stay blank.
      this.selectedItem = this.getSelected();
      this.itemName = "";
      this.infoText = "";
      if (this.selectedItem != null) {
         this.titleText = this.selectedItem.summary();
         this.itemName = this.selectedItem.name;
         // A shorter price line than refreshSelection builds; it is replaced whenever
         // refreshSelection accepts an index.
         this.infoText = "Gi\u00e1: " + this.selectedItem.price + Strings.currencyUnit() + " (" + this.selectedItem.expireDays + "ng\u00e0y )";
      }
      this.maxScrollY = this.rowCount * this.cellSize - 70;
      if (this.selectedItem != null && this.selectedItem.lines != null) {
         // Detail range grows 40 pixels per description line; it keeps its old value when the new
         // item has no lines.
         this.maxDetailScrollY = this.selectedItem.lines.size() * this.cellSize;
      }

   }

   @Override
   public void update() {
      super.update();
      // Easing runs once per update, so scroll speed follows the update rate.
      this.updateScroll();
   }

   @Override
   public void pointerDragged(int x, int y, int pointer) {
      super.pointerDragged(x, y, pointer);
      // Only the first drag event of a gesture captures the baselines; later events measure from
      // them until release clears scrollSaved.
      if (!scrollSaved) {
         savedListScrollY = this.scrollY;
         savedDetailScrollY = this.detailScrollY;
         scrollSaved = true;
      }

      this.dragScale = 1;
      // Grid area: the target is the baseline plus the vertical distance between the stored
      // pointer y and this event's y, clamped to 0..maxScrollY.
      if (DisplayState.contains(this.screenWidth / 2 - 85, this.posY + 29, 170, 78, pointer)) {
         this.targetScrollY = savedListScrollY + (DisplayState.pointerY[pointer] - y) * this.dragScale;
         if (this.targetScrollY < 0) {
            this.targetScrollY = 0;
         }

         if (this.targetScrollY > this.maxScrollY) {
            this.targetScrollY = this.maxScrollY;
         }

         Logger.log("cmtoYI = " + this.targetScrollY);
      }

      // Details area; it overlaps the grid area by 4 pixels, where one drag moves both.
      // updateScroll still holds the shown offset to maxDetailScrollY.
      if (DisplayState.contains(this.screenWidth / 2 - 85, this.posY + 103, 170, 78, pointer)) {
         this.targetDetailScrollY = savedDetailScrollY + (DisplayState.pointerY[pointer] - y) * this.dragScale;
         if (this.targetDetailScrollY < 0) {
            this.targetDetailScrollY = 0;
         }

         // With width 180 this limit is 180*40-40 = 7160.
         if (this.targetDetailScrollY > super.width * 40 - 40) {
            this.targetDetailScrollY = super.width * 40 - 40;
         }
      }

   }

   @Override
   public void onKeyPressed(int keyCode, int keyState, int source) {
      super.onKeyPressed(keyCode, keyState, source);
      boolean[] keys = DisplayState.keys;
      // Keys 2 and 8 move a whole row, 4 and 6 one cell; several held together add up.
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

         // Wraps around: with 10 items, moving down from index 8 gives 12 and goes to 0, moving up
         // from 1 gives -3 and goes to 9.
         if (this.selectedIndex > this.visibleItems.size() - 1) {
            this.selectedIndex = 0;
         }

         if (this.selectedIndex < 0) {
            this.selectedIndex = this.visibleItems.size() - 1;
         }

         // Puts the selected row half a row below the top: index 9 is row 2, giving 60, clamped to
         // 50 when there are 3 rows.
         this.targetScrollY = this.selectedIndex / this.columns * 40 - 20;
         if (this.targetScrollY > this.maxScrollY) {
            this.targetScrollY = this.maxScrollY;
         }

         if (this.targetScrollY < 0) {
            this.targetScrollY = 0;
         }

         // As a tap does: the details and the buy command follow the new selection.
         this.refreshSelection();
         BaseScreen.clearKeys();
      }

   }

   @Override
   public void onPointerReleased(int x, int y, int pointer) {
      super.onPointerReleased(x, y, pointer);
      // Ends the drag gesture so the next drag captures fresh baselines.
      scrollSaved = false;
      // The toggle is tested first, so a tap in the 150-pixel square from the arrow never selects
      // a cell.
      if (DisplayState.contains(this.toggleX, this.toggleY, 150, 150, pointer)) {
         this.expanded = !this.expanded;
         super.width = this.expanded ? 200 : 180;
      } else if (DisplayState.contains(this.posX, this.posY, 170, 120, pointer)) {
         // Cell under the tap, using the target offset: with targetScrollY 0, a tap 65 below posY
         // and 90 right of posX gives row 45/40 = 1 and column 82/40 = 2, so index 6.
         int index = (this.targetScrollY + y - this.posY - 20) / this.cellSize * this.columns + (x - this.posX - 8) / this.cellSize;
         Logger.log("====>collum " + index / 4);
         Logger.log("====>row " + (x - this.posX - 8) / this.cellSize);
         // Tapping the already selected item triggers its command.
         if (index == this.selectedIndex && this.rightCommand != null && DisplayState.clicked) {
            this.rightCommand.action.run();
         }

         // Taps outside the list, such as below the last item, leave the selection as it was.
         if (index >= 0 && index < this.visibleItems.size()) {
            this.selectedIndex = index;
            this.refreshSelection();
         }
      }

   }

   @Override
   public void paint(Canvas g) {
      super.paint(g);
      // Grid at posY+29 and details at posY+103, the same offsets the drag areas test; paintBase
      // runs last, over both.
      this.drawItemGrid(g, this.posX, this.posY + 29, this.visibleItems, this.selectedIndex);
      this.drawInfoPanel(g, this.posX, this.posY + 103);
      this.paintBase(g);
   }

   @Override
   public void showFrom(BaseScreen screen) {
      super.showFrom(screen);
      // Targets reset to the top; the shown offsets ease there through updateScroll instead of
      // jumping.
      this.targetScrollY = 0;
      this.targetDetailScrollY = 0;
      // buildMenu sets a command from the current selectedItem, and refreshSelection rebuilds it
      // when selectedIndex is valid.
      this.buildMenu();
      this.refreshSelection();
   }

   @Override
   public void tick() {
      super.tick();
   }

   public void requestClose() {
      // Only sets the inherited blinking flag; the Back command reaches it.
      this.blinking = true;
   }

   // Chooses the right command from the currencies the selected item can be bought with.
   public void buildMenu() {
      final Command buyButton = new Command(Strings.buyLabel(), new Task() {
         @Override
         public void run() {
            // The confirm text shows the regular price; the request goes out only when the
            // dialog's task runs.
            DisplayState.showConfirm(Strings.buyConfirmPrefix() + ShopEquipmentScreen.this.selectedItem.price + Strings.currencyUnit(), new Task() {
               @Override
               public void run() {
                  DisplayState.showMessage(Strings.waitMessage());
                  // Item id narrowed to short; the last byte is 0 here and 1 for the premium
                  // purchase.
                  PacketSender.getInstance().sendAction((byte)0, null, (short)ShopEquipmentScreen.this.getSelected().id, (byte)0);
               }
            });
         }
      });
      final Command buyPremiumButton = new Command(Strings.buyPremiumLabel(), new Task() {
         @Override
         public void run() {
            DisplayState.showConfirm(Strings.buyConfirmPrefix() + ShopEquipmentScreen.this.selectedItem.secondaryPrice + Strings.premiumUnit(), new Task() {
               @Override
               public void run() {
                  DisplayState.showMessage(Strings.waitMessage());
                  PacketSender.getInstance().sendAction((byte)0, null, (short)ShopEquipmentScreen.this.getSelected().id, (byte)1);
               }
            });
         }
      });
      // Used when both prices exist: it fills the shared menu with both buy commands.
      Command menuButton = new Command("Menu", new Task() {
         @Override
         public void run() {
            Vector buttons = new Vector();
            buttons.addElement(buyButton);
            buttons.addElement(buyPremiumButton);
            DisplayState.menu.setItems(buttons, 0);
         }
      });
      Item item = this.selectedItem;
      if (item != null) {
         int premiumPrice = item.secondaryPrice;
         // A price of -1 marks a currency the item cannot be bought with.
         if (premiumPrice != -1 && item.price != -1) {
            this.rightCommand = menuButton;
            return;
         }

         if (item.price == -1 && premiumPrice != -1) {
            this.rightCommand = buyPremiumButton;
            return;
         }
      }

      // Only a regular price buys with it; with no selected item there is nothing to buy.
      this.rightCommand = item != null ? buyButton : null;
   }

   public Item getSelected() {
      // Null on an empty filtered list; otherwise it relies on selectedIndex being in range.
      return this.visibleItems.isEmpty() ? null : (Item)this.visibleItems.elementAt(this.selectedIndex);
   }

   public void refreshSelection() {
      // Guards against an index that is outside the filtered list (-1 when it is empty).
      if (this.selectedIndex >= 0 && this.selectedIndex < this.itemCount) {
         this.selectedItem = (Item)this.visibleItems.elementAt(this.selectedIndex);
         this.titleText = this.selectedItem.summary();
         this.itemName = this.selectedItem.name + " (lvl " + this.selectedItem.level + ")";
         // Joins both prices: price 100 and premium 5 give "100" with the currency unit, then "-5"
         // with the premium unit; with price -1 only the premium part shows, without the dash.
         String premiumText = (this.selectedItem.price != -1 ? "-" : "") + this.selectedItem.secondaryPrice + Strings.premiumUnit();
         premiumText = this.selectedItem.secondaryPrice != -1 ? premiumText : "";
         String priceText = this.selectedItem.price + Strings.currencyUnit();
         priceText = this.selectedItem.price != -1 ? priceText : "";
         // The duration shows only for a non-negative day count.
         String daysText = this.selectedItem.expireDays >= 0 ? " (" + this.selectedItem.expireDays + Strings.dayUnit() + ")" : "";
         this.infoText = Strings.priceLabel() + ": " + priceText + premiumText + daysText;
         this.buildMenu();
         // Restarts the price line's sideways slide for the new text.
         this.descriptionBox.position = 0;
      }

   }
}
