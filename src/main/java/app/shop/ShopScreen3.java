/*
 * Shows a scrollable grid of shop items with a details panel and a quantity popup, and sends buy
 * requests for the chosen item. The item list is static and shared; loadCells copies it into
 * cells, and setItems replaces it and works out rowCount and maxScroll from the layout statics the
 * constructor sets. Each change of selection, by key or tap, goes through refreshSelection, which
 * resets quantities, fills the detail text and rebuilds the commands from the item's prices.
 * Scrolling state is also static: key presses, drags and drawGrid set scrollTarget, and
 * updateScroll, called on each update, moves scrollY towards it. While shopping is true, arrow
 * keys and arrow taps change the quantity that the buy commands send.
 */
package app.shop;

import app.game.DisplayState;
import graphics.Bitmap;
import graphics.Canvas;
import glyph.Item;
import app.menu.BaseScreen;
import app.menu.TextItem;
import app.net.Command;
import app.net.PacketSender;
import app.ui.AnimationState;
import app.ui.Fonts;
import app.ui.OrbPoint;
import app.ui.Task;
import app.menu.GameScreen2;
import app.ui.Logger;
import app.ui.Strings;
import java.util.Vector;

public class ShopScreen3 extends TextItem {
    /**
     * Lowest row offset the grid may scroll to, set by setItems as rows times cellSize minus the
     * 70-pixel visible height; it can be negative when the items fit.
     */
    public static int maxScroll;
    public static int rowCount;
    /**
     * Pixel pitch of one grid cell, 20 or 40 depending on DisplayState.largeLayout; setItems,
     * drawGrid and the tap mapping all read it.
     */
    public static int cellSize;
   /**
    * Shared source list of shop items; each instance copies its references into cells, so marks
    * and quantities set on a cell change the same Item object seen here.
    */
   public static Vector items;
   static int columnOffsetX;
   static int columnOffsetY;
   /**
    * Cells per grid row, 8 or 4; the constructor rewrites it, so the newest screen's layout
    * applies to every instance.
    */
   static int columns;
   /**
    * scrollY captured at the first drag event, so a whole drag is measured from one fixed start.
    */
   public static int dragStartScroll;
   public static boolean dragging;

   public static int scrollStep;
   // target scroll offset
   public static int scrollTarget;
   // current scroll offset
   public static int scrollY;
   /**
    * Carries the low 4 bits of the eased movement between updateScroll calls, so small steps still
    * add up to whole pixels.
    */
   public static int scrollFraction;
   /**
    * Index into cells of the highlighted cell; keys and taps keep it within 0 to cells.size() - 1.
    */
   int selectedIndex;
   /**
    * Opens the quantity popup; built by createCommands only when an item is selected.
    */
   Command actionButton;
   Item selectedItem;
   // true while the quantity popup is open
   boolean shopping;
   String daysText;
    public int screenWidth;
    Vector<Item> cells;
    int itemCount;
    /**
     * Holds the horizontal offset used to scroll an item name too wide for its box;
     * refreshSelection resets it to 0.
     */
    OrbPoint scrollBar;
    public String itemName;
    public String itemDesc;
    public String infoText;
    /**
     * Count chosen in the popup; the buy commands multiply the price by it for stackable items and
     * send it as a byte.
     */
    int quantity;

    static {
        items = new Vector();
        columns = 8;
        dragStartScroll = 0;
        dragging = false;
    }

    public ShopScreen3() {
        // The layout statics below are shared, so building a new screen changes the grid geometry
        // of any other instance too.
        this.screenWidth = DisplayState.width;
        this.cells = new Vector<>();
        this.itemCount = 0;
        this.scrollBar = new OrbPoint(0, 1);
        this.itemName = "";
        this.itemDesc = "";
        this.infoText = "";
        this.quantity = 1;
        this.posX = (DisplayState.width / 2) - 85;
        this.posY = ((DisplayState.height - BaseScreen.bottomBarHeight) / 2) - 85;
        this.width = 180;
        this.lineCount = 4;
        this.text = Strings.shopTitle();
        loadCells();
        if (DisplayState.largeLayout) {
            columns = 4;
            columnOffsetX = 9;
            columnOffsetY = 5;
            cellSize = 40;
        } else {
            columns = 8;
            columnOffsetX = 0;
            columnOffsetY = 0;
            cellSize = 20;
        }
        this.screenName = " ShopLinhTinh screen!";
    }

    // Eases the current scroll offset towards the target in 1/16 steps
    public static void updateScroll() {
        if (scrollY != scrollTarget) {
            // Shift binds looser than subtraction, so this is the remaining distance times 4. From
            // scrollY 0 to target 40 the step is 160, scrollY gains 160 >> 4 = 10 and the fraction
            // goes back to 0, so each call covers a quarter of the gap.
            int step = scrollTarget - scrollY << 2;
            scrollStep = step;
            scrollFraction += step;
            // Arithmetic shift rounds towards minus infinity and the mask keeps a value from 0 to
            // 15. From 10 back to 0: step -40, scrollY becomes 10 + (-40 >> 4) = 7, and the
            // fraction becomes -40 & 15 = 8.
            scrollY += scrollFraction >> 4;
            scrollFraction &= 15;
        }
        if (scrollY > maxScroll) {
            scrollY = maxScroll;
        }
        // The lower bound is checked last, so a negative maxScroll still leaves scrollY at 0.
        if (scrollY < 0) {
            scrollY = 0;
        }
    }

    public static void drawGrid(Canvas g, int x, int y, Vector vector, int selected) {
        // The clip limits drawing to the visible window, and the translation shifts every row up
        // by scrollY so cells outside the window are cut off.
        g.setClip(x - 7, y - 2, 170, 72);
        g.translate(0, -scrollY);
        g.setColor(16767817);
        int row = 0;
        int column = 0;
        for (int index = 0; index < vector.size(); index++) {
            Item slot = (Item) vector.elementAt(index);
            // Cells fill left to right and wrap after columns cells; with 20-pixel cells, index 10
            // in 8 columns sits at column 2, row 1, 40 pixels right and 20 down.
            int cellX = x + (column * cellSize) + ShopScreen3.columnOffsetX;
            int cellY = y + (cellSize * row) + ShopScreen3.columnOffsetY;
            if (index == selected) {
                g.fillRect(cellX - (DisplayState.largeLayout ? 12 : 2), cellY - (DisplayState.largeLayout ? 12 : 2), DisplayState.largeLayout ? 40 : 20, DisplayState.largeLayout ? 40 : 20, true);
                if (!DisplayState.largeLayout) {
                    // Only in the small layout, painting keeps the selected row one cell below the
                    // top: with 20-pixel cells and no offsets this is 20 * row - 20, so row 3
                    // targets 40.
                    scrollTarget = cellY - (y + 20);
                }
            }
            // Items marked by the quantity popup get a coloured 16 by 16 backing.
            if (slot.selected) {
                g.setColor(5612786);
                g.fillRect(cellX, cellY, 16, 16, true);
            }
            slot.paint(g, cellX, cellY, true);
            column++;
            if (column == columns) {
                row++;
                column = 0;
            }
        }
        g.setClip(0, 0, 1000, 1000);
        // Translating by minus the current offset sets the vertical translation back to zero,
        // whatever it held before this method.
        g.translate(0, -g.getTranslateY());
    }

    /**
     * Every cell whose id matches gets a new bitmap built from the first length bytes of data, so
     * duplicate ids all share the update.
     */
    public void setIcon(int itemId, byte[] data, int length) {
        for (int index = 0; index < this.cells.size(); index++) {
            Item slot = this.cells.elementAt(index);
            if (slot.id == itemId) {
                slot.icon = Bitmap.fromBytesNamed(data, 0, length, "");
            }
        }
    }

    public void loadCells() {
        // Clearing first keeps repeated calls from adding the same items twice.
        this.cells.removeAllElements();
        for (int index = 0; index < items.size(); index++) {
            this.cells.addElement((Item) items.elementAt(index));
        }
    }

    public void drawQuantityPopup(int style, int x, int y, Canvas graphics) {
        // The 150 by 60 panel is centred on x, y, and the arrows are drawn 40 pixels left and 30
        // pixels right of x, 5 pixels below y.
        BaseScreen.drawPanel(x - 75, y - 30, 150, 60, graphics);
        Fonts.font.drawString(graphics, Strings.quantityTitle(), DisplayState.centerX, y - 15, 2);
        Fonts.font.drawString(graphics, this.quantity + " " + Strings.quantityUnit(), x, (y + 18) - 15, 2);
        // Adding frameCount % 3 to one arrow and subtracting it from the other makes them jitter
        // by 0 to 2 pixels in opposite directions; onPointerReleased moves its hit boxes the same
        // way.
        graphics.drawRegion(GameScreen2.spriteFrames[3], 0, 0, 13, 11, 4, (x - 40) + (DisplayState.frameCount % 3), (y + 20) - 15, 0, false);
        graphics.drawRegion(GameScreen2.spriteFrames[3], 0, 0, 13, 11, 7, (x + 30) - (DisplayState.frameCount % 3), (y + 20) - 15, 0, false);
    }

    public void drawInfo(Canvas g, int x, int y) {
        AnimationState player = DisplayState.player;
        String balance = Strings.balanceLabel() + ": " + player.money + Strings.primaryCurrency() + "-" + player.credits + Strings.secondaryCurrency();
        int nameWidth = Fonts.font.getWidth(this.itemName);
        // A name wider than 155 pixels starts the scroll over its overflow past 150, so a
        // 180-pixel name gives 30; the offset read next is added to the name's x.
        if (nameWidth > 155) {
            Logger.startScroll(this.scrollBar, nameWidth - 150);
        }
        int nameOffset = this.scrollBar.position;
        Fonts.font.drawString(g, balance, this.screenWidth / 2, y - 1, 3);
        g.setColor(2378093);
        // Three framed boxes 20 pixels apart hold the description, the price text and the name.
        g.drawRoundRect(x, y + 14, 170, 16, 6, 6, false);
        g.drawRoundRect(x, y + 34, 170, 16, 6, 6, false);
        g.drawRoundRect(x, y + 54, 170, 16, 6, 6, false);
        int left = x + 6;
        Fonts.labelFont.drawString(g, this.itemDesc, left, y + 15, 0);
        Fonts.bodyFont.drawString(g, this.infoText, left, y + 35, 0);
        Fonts.bodyFont.drawString(g, this.itemName, nameOffset + left, y + 55, 0);
    }

    public void setItems(Vector vector) {
        // Going back to index 0 keeps selectedSlot inside the new list.
        this.selectedIndex = 0;
        // Clears the old shared vector before the static reference moves to the new one.
        items.removeAllElements();
        items = vector;
        loadCells();
        this.itemCount = this.cells.size();
        // rowCount is the number of rows rounded up. 19 items in 8 columns give 3 rows, and
        // maxScroll is 3*20-70 = -10, or 50 with 40-pixel cells. The static layout set in the
        // constructor must already be in place.
        int rows = this.cells.size() / columns;
        rowCount = rows;
        if (this.itemCount % columns != 0) {
            rowCount = rows + 1;
        }
        maxScroll = (rowCount * cellSize) - 70;
        // An empty vector leaves no selected item and blank details.
        Item slot = selectedSlot();
        this.selectedItem = slot;
        if (slot == null) {
            this.itemName = "";
            this.itemDesc = "";
            this.infoText = "";
            return;
        }
        this.itemName = slot.name;
        this.itemDesc = slot.description;
        this.infoText = Strings.priceLabel() + ": " + this.selectedItem.price + Strings.primaryCurrency() + "(" + this.selectedItem.expireDays + Strings.periodUnit() + ")";
    }

    @Override
    public void update() {
        super.update();
        // The base update runs first, then the scroll eases one step per frame.
        updateScroll();
    }

    @Override
    public void pointerDragged(int x, int y, int pointer) {
        super.pointerDragged(x, y, pointer);
        // Dragging only counts inside the 160 by 80 grid area below the title.
        if (DisplayState.contains(this.posX, this.posY + 20, 160, 80, pointer)) {
            if (!dragging) {
                dragStartScroll = scrollY;
                dragging = true;
            }
            // The target moves by the gap between the pointer's stored y and the current y, from
            // the scroll captured at the start of the drag.
            scrollTarget = dragStartScroll + (DisplayState.pointerY[pointer] - y);
            scrollTarget = scrollTarget < 0 ? 0 : scrollTarget;
            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
        }
    }

    @Override
    public void onKeyPressed(int keyCode, int keyState, int keyType) {
        Item slot;
        super.onKeyPressed(keyCode, keyState, keyType);
        if (!this.shopping) {
            // Keys 2 and 8 move a whole row by adding or subtracting columns, keys 4 and 6 move
            // one cell.
            if (DisplayState.keys[2] || DisplayState.keys[4] || DisplayState.keys[6] || DisplayState.keys[8]) {
                if (DisplayState.keys[2]) {
                    this.selectedIndex -= columns;
                }
                if (DisplayState.keys[8]) {
                    this.selectedIndex += columns;
                }
                if (DisplayState.keys[4]) {
                    this.selectedIndex--;
                }
                if (DisplayState.keys[6]) {
                    this.selectedIndex++;
                }
                // Selection wraps: with 19 cells and 8 columns, key 8 at index 16 gives 24, past
                // 18, so it goes to 0; key 2 at index 3 gives -5, which goes to 18.
                if (this.selectedIndex > this.cells.size() - 1) {
                    this.selectedIndex = 0;
                }
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.cells.size() - 1;
                }
                // Uses a fixed 40 pixels per row whatever cellSize is; index 17 in 8 columns is
                // row 2, giving 60 before the clamps.
                scrollTarget = ((this.selectedIndex / columns) * 40) - 20;
                if (scrollTarget > maxScroll) {
                    scrollTarget = maxScroll;
                }
                if (scrollTarget < 0) {
                    scrollTarget = 0;
                }
                // As a tap does: the details and the buy commands follow the new selection.
                refreshSelection();
            } else {
                // Key 5 opens the quantity popup, but only for a stackable item; it returns
                // without clearing keys.
                if (DisplayState.keys[5] && selectedSlot() != null && selectedSlot().stackable) {
                    this.actionButton.action.run();
                }
                return;
            }
            BaseScreen.clearKeys();
            return;
        } else if (DisplayState.keys[4] || DisplayState.keys[8] || DisplayState.keys[6] || DisplayState.keys[2]) {
            if (DisplayState.keys[4] || DisplayState.keys[8]) {
                slot = selectedSlot();
                if (slot != null) {
                    this.quantity--;
                    // Going from 1 to 0 unmarks the slot, and the count never drops below 0.
                    if (this.quantity <= 0) {
                        slot.selected = false;
                        this.quantity = 0;
                    }
                    slot.quantity = this.quantity >= 0 ? this.quantity : 0;
                }
            } else if (DisplayState.keys[6] || DisplayState.keys[2]) {
                slot = selectedSlot();
                if (slot != null) {
                    // For type 5 or lower the quantity stops at 100. For higher types it stops at
                    // 127, the most the request's quantity byte carries. slot.quantity never
                    // exceeds 100 either way.
                    this.quantity = slot.level > 5 ? Math.min(this.quantity + 1, Byte.MAX_VALUE) : this.quantity >= 100 ? 100 : this.quantity + 1;
                    slot.quantity = this.quantity <= 100 ? this.quantity : 100;
                    slot.selected = true;
                }
            }
            BaseScreen.clearKeys();
            return;
        } else {
            return;
        }
    }

    @Override
    public void onPointerReleased(int x, int y, int pointer) {
        int index = -1;
        super.onPointerReleased(x, y, pointer);
        // Releasing the pointer always ends a drag, so the next drag captures a new start.
        dragging = false;
        // Maps the touch position to a cell of the grid
        if (DisplayState.contains(this.posX, this.posY + 20, 160, 80, pointer)) {
            // Adds scrollY so the row counts from the top of the content. With 20-pixel cells,
            // scrollY 20 and a tap 35 pixels down and 45 across, this gives row 2, column 2, index
            // 18.
            int localY = (y - (this.posY + 20)) + scrollY;
            int localX = x - (this.posX + 8);
            int row = localY / cellSize;
            int column = localX / cellSize;
            index = (row < 0 || column < 0 || column >= columns) ? -1 : (row * columns) + column;
        }
        // A tap on the already selected cell triggers its command
        if (index == this.selectedIndex && DisplayState.clicked) {
            // A missing or non-stackable item runs the left command directly, while a stackable
            // one opens the quantity popup first.
            if (selectedSlot() == null || !selectedSlot().stackable) {
                if (this.leftCommand != null) {
                    this.leftCommand.action.run();
                }
            } else {
                this.actionButton.action.run();
            }
        }
        // A grid position past the last item is ignored and the selection stays.
        if (index >= 0 && index < this.cells.size()) {
            this.selectedIndex = index;
            refreshSelection();
        }
        int centerX = DisplayState.width / 2;
        int centerY = (DisplayState.height / 2) + 20;
        if (this.shopping) {
            // These 13 by 13 hit boxes sit where drawQuantityPopup draws the arrows: centerY - 15
            // equals height / 2 + 5, the arrows' y when paint centres the popup.
            if (DisplayState.contains((centerX - 40) + (DisplayState.frameCount % 3), centerY - 15, 13, 13, pointer)) {
                Item slot = selectedSlot();
                if (slot != null) {
                    this.quantity--;
                    if (this.quantity <= 0) {
                        slot.selected = false;
                        this.quantity = 0;
                    }
                    slot.quantity = this.quantity >= 0 ? this.quantity : 0;
                }
            }
            if (DisplayState.contains((centerX + 30) - (DisplayState.frameCount % 3), centerY - 15, 13, 13, pointer)) {
                Item slot = selectedSlot();
                if (slot != null) {
                    // Same limits as the key path: 127 for types above 5, otherwise 100.
                    this.quantity = slot.level > 5 ? Math.min(this.quantity + 1, Byte.MAX_VALUE) : this.quantity >= 100 ? 100 : this.quantity + 1;
                    slot.quantity = this.quantity <= 100 ? this.quantity : 100;
                    slot.selected = true;
                }
            }
        }
    }

    @Override
    public void paint(Canvas canvas) {
        super.paint(canvas);
        canvas.setColor(3832504);
        canvas.drawRoundRect((this.screenWidth / 2) - 85, this.posY + 23, 170, 78, 6, 6, false);
        // The grid starts 7 pixels inside the 170-pixel frame, and the details are drawn under it.
        drawGrid(canvas, (this.screenWidth / 2) - 78, this.posY + 29, this.cells, this.selectedIndex);
        drawInfo(canvas, (this.screenWidth / 2) - 85, this.posY + 103);
        if (this.shopping) {
            // The popup is drawn after the grid and details so it covers them; paintBase still
            // runs after it.
            drawQuantityPopup(0, DisplayState.width / 2, DisplayState.height / 2, canvas);
        }
        paintBase(canvas);
    }

    @Override
    public void showFrom(BaseScreen parent) {
        super.showFrom(parent);
        // Opening the screen aims the scroll at the top, and refreshSelection then loads the
        // details and commands for the current cell.
        scrollTarget = 0;
        createCommands();
        refreshSelection();
    }

    public void requestClose() {
        // Only sets the inherited blinking flag; the close command calls this when no popup is
        // open.
        this.blinking = true;
    }

    public void createCommands() {
        Command buyCommand = new Command(Strings.buyPrimaryLabel(), new Task() {
            @Override
            public void run() {
                StringBuilder sb;
                // A stackable item's confirm text shows the unit price times quantity, while any
                // other item shows only the unit price.
                if (selectedSlot().stackable) {
                    sb = new StringBuilder();
                    sb.append(Strings.confirmPrefix());
                    sb.append(selectedItem.price * quantity);
                }
                else {
                    sb = new StringBuilder();
                    sb.append(Strings.confirmPrefix());
                    sb.append(selectedItem.price);
                }
                DisplayState.showConfirm(sb.append(" ").append(Strings.primaryCurrency()).toString(), new Task() {
                    @Override
                    public void run() {
                        DisplayState.showMessage(Strings.waitMessage());
                        // Clears the slot's count before the request and sends quantity cast to a
                        // byte, which the popup keeps at 127 or less.
                        selectedSlot().quantity = 0;
                        PacketSender.getInstance().requestSpecialShop((byte) 1, (byte) 0, selectedSlot().id, (byte) quantity);
                    }
                });
            }


        });
        Command buySecondaryCommand = new Command(Strings.buySecondaryLabel(), new Task() {
            @Override
            public void run() {
                // Same flow as the primary buy, using secondaryPrice and the second currency, and
                // sending 1 in place of 0 as the second byte.
                DisplayState.showConfirm(
                        Strings.confirmPrefix() + (selectedSlot().stackable ? selectedItem.secondaryPrice * quantity : selectedItem.secondaryPrice) + " " + Strings.secondaryCurrency(),
                        new Task() {
                            @Override
                            public void run() {
                                DisplayState.showMessage(Strings.waitMessage());
                                selectedSlot().quantity = 0;
                                PacketSender.getInstance().requestSpecialShop((byte) 1, (byte) 1, selectedSlot().id, (byte) quantity);
                            }


                        }
                );
            }


        });
        Command menuCommand = new Command("Menu", new Task() {
            @Override
            public void run() {
                Vector vector = new Vector();
                // Items whose name starts with the special prefix also get an option command,
                // which sends the item id cast to a byte.
                if (selectedSlot().name.startsWith(Strings.specialPrefix())) {
                    Command optionCommand = new Command(Strings.optionLabel(), new Task() {
                        @Override
                        public void run() {
                            PacketSender.getInstance().itemOption((byte) selectedSlot().id, (byte) 1, (byte) -1);
                        }
                    });
                    vector.addElement(optionCommand);
                }
                vector.addElement(buyCommand);
                vector.addElement(buySecondaryCommand);
                // The menu lists the option command first when present, then the two buy commands.
                DisplayState.menu.setItems(vector, 0);
            }
        });
        // A price of -1 means that currency is not offered. Both prices give a menu with both buy
        // commands. Only a secondary price buys with it directly. Otherwise the primary buy is
        // used. With no selected item there is nothing to buy.
        if (this.selectedItem == null) {
            this.leftCommand = null;
        }
        else {
            // For example, price 50 with secondaryPrice -1 falls through to the primary buy, and
            // price -1 with secondaryPrice 3 buys with the second currency.
            if (this.selectedItem.secondaryPrice != -1 && this.selectedItem.price != -1) {
                this.leftCommand = menuCommand;
            }
            else if (this.selectedItem.price == -1 && this.selectedItem.secondaryPrice != -1) {
                this.leftCommand = buySecondaryCommand;
            }
            else {
                this.leftCommand = buyCommand;
            }
            // rightCommand and actionButton are only built once an item is selected. showFrom calls
            // createCommands, then refreshSelection calls it again with selectedItem set.
            this.rightCommand = new Command(Strings.closeLabel(), new Task() {
                @Override
                public void run() {
                    // Outside the popup the close command closes the screen; inside it, it only
                    // leaves the popup and clears the slot's count.
                    if (!shopping) {
                        ShopScreen3.this.requestClose();
                        return;
                    }
                    shopping = false;
                    selectedSlot().quantity = 0;
                }
            });
            this.actionButton = new Command(Strings.selectLabel(), new Task() {
                @Override
                public void run() {
                    // Opening the popup starts the count at 1 and clears every cell's count and
                    // mark, so only the item changed next is marked.
                    shopping = true;
                    quantity = 1;
                    for (int index = 0; index < cells.size(); index++) {
                        cells.elementAt(index).quantity = 0;
                        cells.elementAt(index).selected = false;
                    }
                }
            });
        }
    }

    // An empty grid has no selected slot.
    public Item selectedSlot() {
        return this.cells.isEmpty() ? null : this.cells.elementAt(this.selectedIndex);
    }

    public void refreshSelection() {
        // Each new selection starts over: quantity back to 1 and no cell marked.
        this.quantity = 1;
        for (int index = 0; index < this.cells.size(); index++) {
            this.cells.elementAt(index).quantity = 0;
            this.cells.elementAt(index).selected = false;
        }
        this.selectedItem = selectedSlot();
        if (this.selectedItem == null) {
            return;
        }
        this.itemName = this.selectedItem.name;
        this.itemDesc = this.selectedItem.description;
        StringBuilder sb = new StringBuilder();
        // A dash joins the two prices only when both are offered: price 50 with secondaryPrice 3
        // shows as 50, the first currency, -3 and the second currency, and a -1 price drops its
        // part.
        sb.append(this.selectedItem.price != -1 ? "-" : "");
        sb.append(this.selectedItem.secondaryPrice);
        sb.append(Strings.secondaryCurrency());
        String secondaryText = this.selectedItem.secondaryPrice == -1 ? "" : sb.toString();
        String primaryText = this.selectedItem.price + Strings.primaryCurrency();
        if (this.selectedItem.price == -1) {
            primaryText = "";
        }
        // The period in brackets is shown only for a positive expireDays.
        if (this.selectedItem.expireDays > 0) {
            this.daysText = "(" + this.selectedItem.expireDays + Strings.periodUnit() + ")";
        }
        else {
            this.daysText = "";
        }
        this.infoText = Strings.priceLabel() + ": " + primaryText + secondaryText + this.daysText;
        // Commands are rebuilt because the left command depends on which prices this item has.
        createCommands();
        // Starts the name scroll again from its left edge for the new item.
        this.scrollBar.position = 0;
    }

}
