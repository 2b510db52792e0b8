package app.shop;

import game.Game;
import game.TextureLoader;
import graphics.Bitmap;
import graphics.Canvas;
import item.Slot;
import app.menu.BaseScreen;
import menu.Sprites;
import app.menu.TextItem;
import service.DisplayState;
import app.net.PacketSender;
import app.ui.AnimationState;
import ui.Canvas2D;
import ui.Command;
import app.menu.GameScreen2;
import app.ui.Logger;
import ui.Strings;
import java.util.Vector;

public class ShopScreen3 extends TextItem {
    public static int maxScroll;
    public static int pageCount;
    public static int cellSize;
   public static Vector items;
   static int columnOffsetX;
   static int columnOffsetY;
   static int columns;
   public static int dragStartScroll;
   public static boolean dragging;

   public static int scrollDeltaA;
   // target scroll offset
   public static int scrollOffsetA;
   // current scroll offset
   public static int scrollOffsetB;
   public static int scrollFraction;
   int selectedIndex;
   DisplayState actionButton;
   Slot selectedItem;
   // true while the quantity popup is open
   boolean shopping;
   String itemNameText;
    public int screenWidth;
    Vector<Slot> cells;
    int itemCount;
    AnimationState scrollBar;
    public String itemName;
    public String itemDesc;
    public String infoText;
    int quantity;

    static {
        items = new Vector();
        columns = 8;
        dragStartScroll = 0;
        dragging = false;
    }

    public ShopScreen3() {
        this.screenWidth = TextureLoader.width;
        this.cells = new Vector<>();
        this.itemCount = 0;
        this.scrollBar = new AnimationState(0, 1);
        this.itemName = "";
        this.itemDesc = "";
        this.infoText = "";
        this.quantity = 1;
        this.posX = (TextureLoader.width / 2) - 85;
        this.posY = ((TextureLoader.height - BaseScreen.height) / 2) - 85;
        this.lineCount = 180;
        this.blinking = 4;
        this.text = Strings.shopTitle();
        rebuildCells();
        if (TextureLoader.compact) {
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
        if (scrollOffsetB != scrollOffsetA) {
            // Shifting left by 2 and later right by 4 moves the offset a quarter of the gap per
            // tick. For a gap of 100 from 0, step is 400, the offset gains 25, and the low 4 bits
            // are kept in scrollFraction.
            int step = scrollOffsetA - scrollOffsetB << 2;
            scrollDeltaA = step;
            scrollFraction += step;
            scrollOffsetB += scrollFraction >> 4;
            // Masking keeps the leftover non-negative even for upward moves, because >> floors. A
            // gap of -10 gives step -40, a move of -3 and a leftover of 8.
            scrollFraction &= 15;
        }
        if (scrollOffsetB > maxScroll) {
            scrollOffsetB = maxScroll;
        }
        // The lower clamp runs last, so a negative maxScroll (content shorter than the view) still
        // leaves the offset at 0.
        if (scrollOffsetB < 0) {
            scrollOffsetB = 0;
        }
    }

    public static void drawGrid(Canvas g, int x, int y, Vector vector, int selected) {
        // Everything below is shifted up by the eased offset. The clip hides cells scrolled out of
        // the frame.
        g.setClip(x - 7, y - 2, 170, 72);
        g.translate(0, -scrollOffsetB);
        g.setColor(16767817);
        int row = 0;
        int column = 0;
        for (int index = 0; index < vector.size(); index++) {
            Slot slot = (Slot) vector.elementAt(index);
            int cellX = x + (column * cellSize) + ShopScreen3.columnOffsetX;
            int cellY = y + (cellSize * row) + ShopScreen3.columnOffsetY;
            // The highlight box is 40x40 in compact mode and 20x20 otherwise, drawn 12 or 2 pixels
            // up and left of the cell.
            if (index == selected) {
                g.fillRect(cellX - (TextureLoader.compact ? 12 : 2), cellY - (TextureLoader.compact ? 12 : 2), TextureLoader.compact ? 40 : 20, TextureLoader.compact ? 40 : 20, true);
                if (!TextureLoader.compact) {
                    // Only in the non-compact layout does drawing the selection set the scroll
                    // target, keeping its row 20 pixels below the grid top.
                    scrollOffsetA = cellY - (y + 20);
                }
            }
            if (slot.marked) {
                g.setColor(5612786);
                g.fillRect(cellX, cellY, 16, 16, true);
            }
            slot.paint(g, cellX, cellY, true);
            column++;
            // Cells are laid out row-major, wrapping after columns cells.
            if (column == columns) {
                row++;
                column = 0;
            }
        }
        g.setClip(0, 0, 1000, 1000);
        // Subtracting the current translation brings it back to 0 whatever the earlier offset was.
        g.translate(0, -g.getTranslateY());
    }

    public void setIcon(int itemId, byte[] data, int length) {
        for (int index = 0; index < this.cells.size(); index++) {
            Slot slot = (Slot) this.cells.elementAt(index);
            // Every cell with this id gets the icon, not just the first.
            if (slot.id == itemId) {
                slot.icon = Bitmap.createImage(data, 0, length, "");
            }
        }
    }

    public void loadCells() {
        this.cells.removeAllElements();
        for (int index = 0; index < items.size(); index++) {
            // Only references are copied, so quantity and marked changes on cells also show on the
            // slots in items.
            this.cells.addElement((Slot) items.elementAt(index));
        }
    }

    public void drawQuantityPopup(int style, int x, int y, Canvas graphics) {
        BaseScreen.drawFrame(x - 75, y - 30, 150, 60, graphics);
        Canvas2D.title.drawText(graphics, Strings.quantityTitle(), TextureLoader.centerX, y - 15, 2);
        Canvas2D.title.drawText(graphics, this.quantity + " " + Strings.quantityUnit(), x, (y + 18) - 15, 2);
        graphics.drawRegion(Sprites.images[3], 0, 0, 13, 11, 4, (x - 40) + (TextureLoader.tick % 3), (y + 20) - 15, 0, false);
        graphics.drawRegion(Sprites.images[3], 0, 0, 13, 11, 7, (x + 30) - (TextureLoader.tick % 3), (y + 20) - 15, 0, false);
    }

    public void drawInfo(Canvas g, int x, int y) {
        GameScreen2 other = Game.player;
        String balance = Strings.balanceLabel() + ": " + other.primaryBalance + Strings.primaryCurrency() + "-" + other.secondaryBalance + Strings.secondaryCurrency();
        int nameWidth = Canvas2D.title.getWidth(this.itemName);
        // Names wider than 155 pixels scroll sideways over a range of width minus 150.
        if (nameWidth > 155) {
            Logger.startScroll(this.scrollBar, nameWidth - 150);
        }
        int nameOffset = this.scrollBar.offset;
        Canvas2D.title.drawText(g, balance, this.screenWidth / 2, y - 1, 3);
        g.setColor(2378093);
        g.drawRoundRect(x, y + 14, 170, 16, 6, 6, false);
        g.drawRoundRect(x, y + 34, 170, 16, 6, 6, false);
        g.drawRoundRect(x, y + 54, 170, 16, 6, 6, false);
        Canvas2D font = Canvas2D.highlight;
        String desc = this.itemDesc;
        int left = x + 6;
        font.drawLine(g, desc, left, y + 15, 0);
        Canvas2D.normal.drawLine(g, this.infoText, left, y + 35, 0);
        Canvas2D.normal.drawLine(g, this.itemName, nameOffset + left, y + 55, 0);
    }

    public void setItems(Vector vector) {
        this.selectedIndex = 0;
        // The old vector is emptied before the reference is replaced.
        items.removeAllElements();
        items = vector;
        loadCells();
        this.itemCount = this.cells.size();
        // pageCount is the number of rows rounded up. 19 items in 8 columns give 3 rows, and
        // maxScroll is 3*20-70 = -10, or 50 with 40-pixel cells. The static layout set in the
        // constructor must already be in place.
        int rows = this.cells.size() / columns;
        pageCount = rows;
        if (this.itemCount % columns != 0) {
            pageCount = rows + 1;
        }
        maxScroll = (pageCount * cellSize) - 70;
        // An empty vector makes elementAt(0) throw.
        Slot slot = (Slot) this.cells.elementAt(this.selectedIndex);
        this.selectedItem = slot;
        this.itemName = slot.name;
        this.itemDesc = slot.description;
        this.infoText = Strings.priceLabel() + ": " + this.selectedItem.price + Strings.primaryCurrency() + "(" + ((int) this.selectedItem.period) + Strings.periodUnit() + ")";
    }

    @Override
    public void update() {
        super.update();
        updateScroll();
    }

    @Override
    public void pointerDragged(int x, int y, int pointer) {
        super.pointerDragged(x, y, pointer);
        if (TextureLoader.isInside(this.posX, this.posY + 20, 160, 80, pointer)) {
            // The scroll position is captured once per drag. pointerReleased clears the flag.
            if (!dragging) {
                dragStartScroll = scrollOffsetB;
                dragging = true;
            }
            // The target moves by pointerY[pointer] minus y, so dragging upward scrolls further
            // down the grid.
            scrollOffsetA = dragStartScroll + (TextureLoader.pointerY[pointer] - y);
            scrollOffsetA = scrollOffsetA < 0 ? 0 : scrollOffsetA;
            if (scrollOffsetA > maxScroll) {
                scrollOffsetA = maxScroll;
            }
        }
    }

    @Override
    public void keyPressed(int x, int y, int pointer) {
        Slot slot;
        super.keyPressed(x, y, pointer);
        if (!this.shopping) {
            if (TextureLoader.keys[2] || TextureLoader.keys[4] || TextureLoader.keys[6] || TextureLoader.keys[8]) {
                if (TextureLoader.keys[2]) {
                    // Keys 2 and 8 move a whole row and keys 4 and 6 one cell. Leaving either end
                    // wraps to the other end: index 3 moving up with 8 columns becomes the last
                    // cell.
                    this.selectedIndex -= columns;
                }
                if (TextureLoader.keys[8]) {
                    this.selectedIndex += columns;
                }
                if (TextureLoader.keys[4]) {
                    this.selectedIndex--;
                }
                if (TextureLoader.keys[6]) {
                    this.selectedIndex++;
                }
                if (this.selectedIndex > this.cells.size() - 1) {
                    this.selectedIndex = 0;
                }
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.cells.size() - 1;
                }
                // The scroll target assumes 40 pixels per row whatever cellSize is, and is clamped
                // to [0, maxScroll].
                scrollOffsetA = ((this.selectedIndex / columns) * 40) - 20;
                if (scrollOffsetA > maxScroll) {
                    scrollOffsetA = maxScroll;
                }
                if (scrollOffsetA < 0) {
                    scrollOffsetA = 0;
                }
            } else {
                // With no direction key, key 5 opens the quantity popup only for stackable slots.
                // This path returns without resetting keys.
                if (TextureLoader.keys[5] && selectedSlot() != null && selectedSlot().stackable) {
                    this.actionButton.command.execute();
                }
                return;
            }
            BaseScreen.resetKeys();
            return;
        } else if (TextureLoader.keys[4] || TextureLoader.keys[8] || TextureLoader.keys[6] || TextureLoader.keys[2]) {
            if (TextureLoader.keys[4] || TextureLoader.keys[8]) {
                slot = selectedSlot();
                if (slot != null) {
                    // Decreasing stops at 0 and unmarks the slot.
                    this.quantity--;
                    if (this.quantity <= 0) {
                        slot.marked = false;
                        this.quantity = 0;
                    }
                    slot.quantity = this.quantity >= 0 ? this.quantity : 0;
                }
            } else if (TextureLoader.keys[6] || TextureLoader.keys[2]) {
                slot = selectedSlot();
                if (slot != null) {
                    // For type 5 or lower the quantity stops growing above 100. For higher types
                    // it is unbounded. slot.quantity never exceeds 100 either way.
                    this.quantity = slot.type > 5 ? this.quantity + 1 : this.quantity > 100 ? 100 : this.quantity + 1;
                    slot.quantity = this.quantity <= 100 ? this.quantity : 100;
                    slot.marked = true;
                }
            }
            BaseScreen.resetKeys();
            return;
        } else {
            return;
        }
    }

    @Override
    public void pointerReleased(int x, int y, int pointer) {
        int index = -1;
        super.pointerReleased(x, y, pointer);
        dragging = false;
        // Maps the touch position to a cell of the grid
        if (TextureLoader.isInside(this.posX, this.posY + 20, 160, 80, pointer)) {
            // Example: with 20-pixel cells, 8 columns and no scroll, a tap 45 pixels right of
            // posX+8 and 30 below the area top maps to row 1, column 2, index 10.
            int localY = (y - (this.posY + 20)) + scrollOffsetB;
            int localX = x - (this.posX + 8);
            int row = localY / cellSize;
            int column = localX / cellSize;
            index = (row < 0 || column < 0 || column >= columns) ? -1 : (row * columns) + column;
        }
        // A tap on the already selected cell triggers its command
        if (index == this.selectedIndex && TextureLoader.clicked) {
            if (selectedSlot() == null || !selectedSlot().stackable) {
                if (this.infoItem != null) {
                    this.infoItem.command.execute();
                }
            } else {
                this.actionButton.command.execute();
            }
        }
        if (index >= 0 && index < this.cells.size()) {
            this.selectedIndex = index;
            // This runs even on a re-tap, resetting quantity to 1 and clearing every mark.
            refreshSelection();
        }
        int centerX = TextureLoader.width / 2;
        int centerY = (TextureLoader.height / 2) + 20;
        if (this.shopping) {
            // These hit boxes must follow the arrow positions in drawQuantityPopup, including the
            // tick%3 wobble. The popup is drawn at height/2, so its arrows sit at centerY-15.
            if (TextureLoader.isInside((centerX - 40) + (TextureLoader.tick % 3), centerY - 15, 13, 13, pointer)) {
                Slot slot = selectedSlot();
                if (slot != null) {
                    this.quantity--;
                    if (this.quantity <= 0) {
                        slot.marked = false;
                        this.quantity = 0;
                    }
                    slot.quantity = this.quantity >= 0 ? this.quantity : 0;
                }
            }
            if (TextureLoader.isInside((centerX + 30) - (TextureLoader.tick % 3), centerY - 15, 13, 13, pointer)) {
                Slot slot = selectedSlot();
                if (slot != null) {
                    this.quantity = slot.type > 5 ? this.quantity + 1 : this.quantity > 100 ? 100 : this.quantity + 1;
                    slot.quantity = this.quantity <= 100 ? this.quantity : 100;
                    slot.marked = true;
                }
            }
        }
    }

    @Override
    public void paint(Canvas canvas) {
        super.paint(canvas);
        canvas.setColor(3832504);
        canvas.drawRoundRect((this.screenWidth / 2) - 85, this.posY + 23, 170, 78, 6, 6, false);
        drawGrid(canvas, (this.screenWidth / 2) - 78, this.posY + 29, this.cells, this.selectedIndex);
        drawInfo(canvas, (this.screenWidth / 2) - 85, this.posY + 103);
        if (this.shopping) {
            // The popup is drawn after the grid and info panel so it stays on top.
            drawQuantityPopup(0, TextureLoader.width / 2, TextureLoader.height / 2, canvas);
        }
        paintCommands(canvas);
    }

    @Override
    public void onShow(BaseScreen slotScreen) {
        super.onShow(slotScreen);
        scrollOffsetA = 0;
        createCommands();
        refreshSelection();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    public void requestClose() {
        this.markDone = true;
    }

    public void createCommands() {
        DisplayState buyCommand = new DisplayState(Strings.buyPrimaryLabel(), new Command() {
            @Override
            public void execute() {
                StringBuilder sb;
                // Stackable items confirm price times quantity, others the single price.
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
                TextureLoader.showConfirm(sb.append(" ").append(Strings.primaryCurrency()).toString(), new Command() {
                    @Override
                    public void execute() {
                        TextureLoader.showMessage(Strings.waitMessage());
                        // The slot quantity is cleared before sending, but the request carries the
                        // screen's quantity field.
                        selectedSlot().quantity = 0;
                        PacketSender.getInstance().buyItem((byte) 1, (byte) 0, selectedSlot().id, (byte) quantity);
                    }
                });
            }


        });
        DisplayState clearCommand = new DisplayState(Strings.buySecondaryLabel(), new Command() {
            @Override
            public void execute() {
                TextureLoader.showConfirm(
                        Strings.confirmPrefix() + (selectedSlot().stackable ? selectedItem.secondaryPrice * quantity : selectedItem.secondaryPrice) + " " + Strings.secondaryCurrency(),
                        new Command() {
                            @Override
                            public void execute() {
                                TextureLoader.showMessage(Strings.waitMessage());
                                selectedSlot().quantity = 0;
                                PacketSender.getInstance().buyItem((byte) 1, (byte) 1, selectedSlot().id, (byte) quantity);
                            }


                        }
                );
            }


        });
        DisplayState cancelCommand = new DisplayState("Menu", new Command() {
            @Override
            public void execute() {
                Vector vector = new Vector();
                // Each command reads selectedSlot() when it runs, not when it is created, so it
                // follows later selection changes.
                if (selectedSlot().name.startsWith(Strings.specialPrefix())) {
                    DisplayState addStudentAction = new DisplayState(Strings.optionLabel(), new Command() {
                        @Override
                        public void execute() {
                            PacketSender.getInstance().itemOption((byte) selectedSlot().id, (byte) 1, (byte) -1);
                        }
                    });
                    vector.addElement(addStudentAction);
                }
                vector.addElement(buyCommand);
                vector.addElement(clearCommand);
                TextureLoader.menu.show(vector, 0);
            }
        });
        // A price of -1 means that currency is not offered. Both prices give a menu with both buy
        // commands. Only a secondary price buys with it directly. Otherwise the primary buy is
        // used.
        if (this.selectedItem == null) {
            this.infoItem = buyCommand;
        }
        else {
            if (this.selectedItem.secondaryPrice != -1 && this.selectedItem.price != -1) {
                this.infoItem = cancelCommand;
            }
            else if (this.selectedItem.price == -1 && this.selectedItem.secondaryPrice != -1) {
                this.infoItem = clearCommand;
            }
            else {
                this.infoItem = buyCommand;
            }
            // cancelState and actionButton are only built once an item is selected. onShow calls
            // createCommands, then refreshSelection calls it again with selectedItem set.
            this.cancelState = new DisplayState(Strings.closeLabel(), new Command() {
                @Override
                public void execute() {
                    // While the popup is open, Close only leaves the popup. Otherwise it ends the
                    // screen.
                    if (!shopping) {
                        ShopScreen3.this.requestClose();
                        return;
                    }
                    shopping = false;
                    selectedSlot().quantity = 0;
                }
            });
            this.actionButton = new DisplayState(Strings.selectLabel(), new Command() {
                @Override
                public void execute() {
                    shopping = true;
                    quantity = 1;
                    // Opening the popup clears every cell so only the selected one can be marked.
                    for (int index = 0; index < cells.size(); index++) {
                        cells.elementAt(index).quantity = 0;
                        cells.elementAt(index).marked = false;
                    }
                }
            });
        }
    }

    public Slot selectedSlot() {
        return (Slot) this.cells.elementAt(this.selectedIndex);
    }

    public void refreshSelection() {
        this.quantity = 1;
        for (int index = 0; index < this.cells.size(); index++) {
            this.cells.elementAt(index).quantity = 0;
            this.cells.elementAt(index).marked = false;
        }
        this.selectedItem = (Slot) this.cells.elementAt(this.selectedIndex);
        this.itemName = this.selectedItem.name;
        this.itemDesc = this.selectedItem.description;
        StringBuilder sb = new StringBuilder();
        // Example: price 50 and secondary 10 give "50" + primary + "-10" + secondary. A price of
        // -1 drops the primary part and the dash.
        sb.append(this.selectedItem.price != -1 ? "-" : "");
        sb.append(this.selectedItem.secondaryPrice);
        sb.append(Strings.secondaryCurrency());
        String secondaryText = this.selectedItem.secondaryPrice == -1 ? "" : sb.toString();
        String primaryText = this.selectedItem.price + Strings.primaryCurrency();
        if (this.selectedItem.price == -1) {
            primaryText = "";
        }
        if (this.selectedItem.period > 0) {
            this.itemNameText = "(" + ((int) this.selectedItem.period) + Strings.periodUnit() + ")";
        }
        else {
            this.itemNameText = "";
        }
        this.infoText = Strings.priceLabel() + ": " + primaryText + secondaryText + this.itemNameText;
        createCommands();
        // The name scroll restarts from the left for the new item.
        this.scrollBar.offset = 0;
    }

}
