/*
 * Shows the player's items from EquipScreen.allItems as a scrolling grid, lets keys or taps move a
 * selection, mark items with an amount, and send the marked items through PacketSender. The
 * selection lives in selectedIndex, and updateSelection caches its text for paint. Each item's
 * selected flag and level field hold the mark and the chosen amount until sendSelectedItems packs
 * them or clearSelection wipes them. While quantityOpen is true, a quantity dialog opened by
 * useSelected takes over key and tap input. Drag and key handlers set the static target
 * scrollOffset, update eases scrollY toward it, and drawItems shifts the grid by scrollY. showFrom
 * calls reset, which counts rows and builds the commands, before the screen is used.
 */
package app.menu;

import java.util.Vector;

import app.net.Command;
import app.net.PacketSender;
import app.ui.Fonts;
import app.ui.AnimationState;
import app.ui.Logger;
import app.ui.OrbPoint;
import app.ui.Strings;
import app.ui.Task;
import app.game.DisplayState;
import graphics.Canvas;
import glyph.Item;

public class InventoryScreen extends TextItem{
    /**
     * Copy of EquipScreen.allItems.size(), refreshed by most methods before use; reset reads it
     * once before refreshing it.
     */
    int itemCount=0;
    /**
     * Cells per row: 8, or 4 in the large layout. Up and down keys move the selection by this
     * many.
     */
    int columns=8;
    private Vector itemList = new Vector();
    Command useCommand;
    Command menuCommand;
    boolean anyLocked=false;
    OrbPoint cursorPoint=new OrbPoint(0,1);
    /**
     * Amount shown in the quantity dialog. The step rules in the key and tap handlers keep it
     * between 0 and the stack's quantity, and each change is copied into the item's level.
     */
    int quantity=1;
    /**
     * Scroll position captured on the first drag event; dragStarted is cleared on pointer release
     * so the next drag captures a new one.
     */
    int dragStartY=0;
    boolean dragStarted=false;
    private int offsetX;

    private int offsetY;
    /**
     * Scroll state is static, so every instance of this screen shares it. scrollY is the offset
     * actually drawn.
     */
    static int scrollY;
    static int scrollDelta;

    int pendingCount;
    public int selectedIndex;
    Item selectedItem;
    String selectedName;
    String selectedDescription;
    String selectedLabel;
    /**
     * scrollFraction carries sixteenths between easing steps, scrollOffset is the target scroll,
     * and maxScroll is the upper bound set in update.
     */
    static int scrollFraction;
    static int scrollOffset;
    static int maxScroll;
    /**
     * Pixel pitch of a grid cell: 20, or 40 in the large layout. Tap mapping and maxScroll both
     * use it.
     */
    int cellSize;
    int hoverIndex;
    /**
     * Number of grid rows, rounded up, computed in reset.
     */
    int rowCount;
    Command selectCommand;
    /**
     * True while the quantity dialog is shown. Arrow keys and taps then change quantity, and the
     * selection does not move.
     */
    boolean quantityOpen;
    public InventoryScreen() {
        // Centres the 170 px box horizontally and in the area above the bottom bar.
        this.posX = (DisplayState.width / 2) - 85;
        this.posY = ((DisplayState.height - BaseScreen.bottomBarHeight) / 2) - 85;
        this.totalHeight = 180;

        this.text = Strings.inventoryTitle();
        this.computeHeight();
        
        columns = 8;
        offsetX=0;
        offsetY=0;

        int size = 20;
        // The large layout uses 4 columns of 40 px cells, shifted right by offsetX and down by 5
        // px.
        if (DisplayState.largeLayout) {
            columns = 4;
            offsetX=width/4;
            offsetY=5;
            size = 40;

        }
        this.width = 170;
        this.cellSize=size;
        // Select first closes an open quantity dialog. Otherwise it marks the current item, or
        // opens the dialog for a stack.
        this.selectCommand = new Command(Strings.selectLabel(), new Task() {
            @Override
            public void run() {                
                if (quantityOpen) quantityOpen=false;
                else
                useSelected();                
            }
        });

        this.screenName = "Inventory screen!";
    }
    
    /**
     * initializes buttons' callbacks
     */
    public void createButtons()
    {
    new Command(Strings.selectLabel(), new Task() {
            @Override
            public void run() {
            }
        });

        // The select command from the constructor becomes the centre command, which
        // onPointerReleased also runs when the selected cell is tapped again.
        this.centerCommand = this.selectCommand;

        new Command(Strings.confirmLabel(), new Task() {
            @Override
            public void run() {
                sendSelectedItems();
            }
        });
       // Left soft key. Its menu holds the use command and an info entry built around the current
       // item.
       menuCommand=new Command("Menu", new Task() {
           @Override
           public void run() {
               Vector buttons = new Vector();
               buttons.addElement(useCommand);
               buttons.addElement(new Command(Strings.infoLabel(), new Task() {
                  @Override
                   public void run() {                   
                   Item currentItem = currentItem();
                   String message;
                   if (currentItem == null)
                       return;
                   // Unlocked items show their stats. Locked items whose code starts with the
                   // special prefix ask the server through itemOption and show a wait message
                   // instead. Other locked items show describeLocked.
                   if (!currentItem.locked) message = currentItem.describeStats();
                   else 
                       if (currentItem.code.startsWith(Strings.specialPrefix())) {
                       DisplayState.showMessage(Strings.waitMessage());
                       PacketSender.getInstance().itemOption((byte) currentItem().ownerId, (byte)1, (byte) -1);
                       return;
                   }
                   else message =currentItem.describeLocked();
                   DisplayState.showMessage(message);
                   }
               }));
                                 
               DisplayState.menu.setItems(buttons, 0);
           }
       });
        
       // Use sends every marked item, not only the current one.
       useCommand = new Command(Strings.useLabel(), new Task() {
           @Override
           public void run() {
           sendSelectedItems();
       }
        });
        
        // Back closes the screen. If the quantity dialog is open, it only closes the dialog and
        // unmarks the current item.
        rightCommand=new Command(Strings.backLabel(), new Task() {
             @Override
            public void run() {
                 if (!quantityOpen) {                        
                 close();
                 } else {
                         quantityOpen = false;
                         Item item = currentItem();                         
                         if (item!=null)
                         item.selected = false;
                     }
                 }
        });
    }
    
    public void updateSelection() {
        // Needs selectedIndex inside the list; every caller checks that the list is non-empty
        // first. It caches the expiry text, description and price line that paint draws.
        this.selectedItem = EquipScreen.allItems.elementAt(this.selectedIndex);
        this.selectedName = this.selectedItem.expiryText();
        this.selectedDescription = this.selectedItem.description;
        this.selectedLabel = Strings.priceLabel()+": " + this.selectedItem.price;
        cursorPoint.position = 0;
    }
    
    /**
     * Returns the first slot whose id matches, or null. The size is re-read on every
     * iteration.
     */
    public Item findItem(int id) {
        for (int i=0;i<(itemCount = EquipScreen.allItems.size());i++)
        {
            Item it=EquipScreen.allItems.elementAt(i);
            Logger.log("DB KEY E= "+it.id);
            if (it.id==id)
                return it;
        }
        return null;
    }
    
    public Item currentItem()
    {
        // Null only for an empty list; otherwise it relies on selectedIndex being in range.
        if ((itemCount = EquipScreen.allItems.size())>0)
        return EquipScreen.allItems.elementAt(this.selectedIndex);
        else return null;
    }
    
    public void reset() {
       this.selectedIndex = 0;
        this.blinking = false;
        
        if (itemCount == 0) {
            scrollOffset = 0;
        }
        
        // Rounds up. For example, 17 items in 8 columns give 2 full rows plus 1, so rowCount is 3.
        rowCount = (itemCount = EquipScreen.allItems.size()) / columns;
        if (itemCount % columns != 0) {
            rowCount++;
        }
        
        scrollY = 0;
        
        // Commands are rebuilt on every reset. An empty list returns early and keeps the
        // previously cached selection text.
        this.createButtons();
        if (itemCount==0)
            return;
        this.updateSelection();
    }

    public void updateScroll() {
        // Eases scrollY toward scrollOffset in steps of 1/16, carrying the remainder in scrollFraction.
        if (scrollY != scrollOffset) {
            // Moves a quarter of the remaining distance per call. For example, from 0 toward 40
            // with no fraction: step 160, scrollY becomes 10, fraction 0. Next call: distance 30,
            // step 120, scrollY becomes 17, fraction 8.
            int step = scrollDelta = (scrollOffset - scrollY) << 2;
            int total = scrollFraction + step;
            scrollY += total >> 4;
            scrollFraction = total & 0xf;
        }

        // Clamping after easing keeps the drawn offset in range. The lower clamp runs last, so a
        // negative maxScroll from a short list still ends at 0.
        if (scrollY > maxScroll) {
            scrollY = maxScroll;
        }

        if (scrollY < 0) {
            scrollY = 0;
        }
        
    }

    public void drawQuantityDialog(int slotIndex, int x0, int y0, Canvas g) {
        // A 150 by 60 panel centred on x0 and y0. paint passes the screen centre, so it matches
        // the 150 by 60 hit box used by the pointer handlers.
        int bx = x0 - 75;
        int by = y0 - 30;
        int bw = 150;
        int bh = 60;
        BaseScreen.drawPanel(bx, by, bw, bh, g);
        Fonts.font.drawString(g, Strings.quantityTitle(), DisplayState.centerX, y0 - 15, 2);
        Fonts.font.drawString(g, quantity + " "+Strings.piecesLabel(), x0, y0 + 18 - 15, 2);
        // Arrows on either side of the amount, shifted 0 to 2 px with frameCount so they move
        // toward the number.
        g.drawRegion(GameScreen2.spriteFrames[3], 0, 0, 13, 11, 4, x0 - 20 - 20 + DisplayState.frameCount % 3, y0 + 20 - 15, 0, true);
        g.drawRegion(GameScreen2.spriteFrames[3], 0, 0, 13, 11, 7, x0 - 20 + 50 - DisplayState.frameCount % 3, y0 + 20 - 15, 0, true);
    }

    public void drawItems(Canvas g, int x0, int y0) {
        // The clip is set before translating, so scrolled cells are cut off at the grid area
        // rather than the shifted one.
        g.setClip(x0 - 2, y0 - 2, 170, 105);
        g.translate(0, -scrollY);
        int SIZE = 16;
        g.setColor(16767817);
        int col=0,row=0;
        itemCount=EquipScreen.allItems.size();
        for (int i=0;i <itemCount;i++)
        {
            Item it=EquipScreen.allItems.elementAt(i);
            // Cell origin from column and row, plus the large-layout offsets. The tap mapping in
            // onPointerReleased inverts this.
            int cx=x0+col*cellSize+offsetX;
            int cy=y0+row*cellSize+offsetY;
            if (i==this.selectedIndex)
            {                
                // Highlight behind the selected cell: 20 px starting 2 px up and left of the icon,
                // or 40 px starting 12 px up and left in the large layout.
                g.fillRect(cx-(DisplayState.largeLayout ? 12 : 2), cy-(DisplayState.largeLayout ? 12 : 2), DisplayState.largeLayout ? 40 : 20, DisplayState.largeLayout ? 40 : 20, true);    
                // In the small layout, the target scroll follows the selected cell, keeping it 55
                // px below the grid top. For example, row 3 at cellSize 20 gives 60 - 55 = 5.
                if (!DisplayState.largeLayout)
                    scrollOffset =cy-(y0+55);
            }
            
            // Marked items get a filled square behind the icon.
            if (it.selected) {
                     g.setColor(5612786);
                     g.fillRect(cx, cy, SIZE, SIZE, true);                    
            }
            it.paint(g, cx, cy, true);
            if (!it.locked) {
                // Draws one 2 px pip, 4 px apart, for each of the 3 - upgradeLevel free slots. The pip
                // colour is switched to 0 on the selected cell.
                for (int k=0; k<3-it.upgradeLevel;k++) {
                    if (i!= this.selectedIndex)
                    g.setColor(16377901);
                    else g.setColor(0);
                    g.fillRect(cx+k*4, cy, 2, 2, true);             
                }     
            }
            col++;
            if (col==columns)
            {
                col=0;
                row++;                
            }
        }
        // Resets the clip and undoes the translation so later drawing in paint is not shifted or
        // cut.
        g.setClip(0, 0, 1000, 1000);
        g.translate(0, -g.getTranslateY());
    }
   
    public void removeItem(int id,int amount) {
        itemCount= EquipScreen.allItems.size();
        for (int i=0;i<itemCount;i++)
        {
            Item item=EquipScreen.allItems.elementAt(i);
            // Unlocked slots match by id and locked slots by ownerId. Only the first match is
            // changed.
            if (!item.locked) {
        if (item.id== id)
        {
            // For example, quantity 3 with amount 5 gives -2, which is set to 0 and the item is
            // removed. The break also stops the loop before the removal shifts later indexes.
            item.quantity-=amount;
            if (item.quantity<=0)
            {
                item.quantity=0;
                EquipScreen.allItems.removeElement(item);
                
            }
            break;
        }            
            } else if (item.ownerId== id)
        {
            item.quantity-=amount;
            if (item.quantity<=0)
            {
                item.quantity=0;
                EquipScreen.allItems.removeElement(item);
                
            }
            break;
        }            
        }
        // A removed last cell leaves the selection on the new last one.
        if (selectedIndex > 0 && selectedIndex > EquipScreen.allItems.size() - 1)
            selectedIndex = EquipScreen.allItems.size() - 1;
    }
    public void showResetConfirm(String message) {
        DisplayState.showConfirm(message, new Task() {
            @Override
            public void run() {
                // Confirm sends action 2 with no ids, shows a waiting dialog, and resets the
                // selection and the pending count. Cancel only closes the dialog and resets the
                // selection.
                PacketSender.getInstance().sendAction((byte) 2, null, (short) -1, (byte) -1);
                DisplayState.showWaiting(Strings.waitMessage(), 19);
                selectedIndex = 0;
                pendingCount = 0;
            }
        }, new Task() {
            @Override
           public void run() {
                DisplayState.closeDialog();
                selectedIndex = 0;
            }
        });
    }
        
    public void clearSelection() {
        // Unmarks every item, zeroes its chosen amount and resets the pending count.
        for (int i=0;i<(itemCount = EquipScreen.allItems.size());i++)
        {
            EquipScreen.allItems.elementAt(i).selected = false;
            EquipScreen.allItems.elementAt(i).level = 0;
        }
            pendingCount = 0;
        }
    
    
    @Override
    public void pointerDragged(int x, int y, int pointer) {
        super.pointerDragged(x, y, pointer);
        // A drag that leaves the dialog's 150 by 60 box closes the dialog, so the drag scrolls the
        // grid instead.
        if (!DisplayState.contains(DisplayState.width / 2 - 75, DisplayState.height / 2 - 30, 150, 60, pointer)) {
            quantityOpen = false;
        }
        
        if (!quantityOpen) {
            if (!dragStarted) {
                this.dragStartY=scrollY;   
                this.dragStarted=true;
            }
            // Scrolls by the pointer's travel since the drag began, measured from the scroll
            // position captured on the first drag event. The range is clamped to 0 up to
            // (rowCount - 1) * 40.
            scrollOffset = this.dragStartY + (DisplayState.pointerY[pointer] - y);

            if (scrollOffset < 0) {
                scrollOffset = 0;
            }

            // The cap assumes 40 px rows whatever cellSize is. For example, rowCount 3 allows at
            // most 80.
            if (scrollOffset > rowCount * 40 - 40) {
                scrollOffset = rowCount * 40 - 40;
            }

        }
    }
    
    @Override
    public void onKeyPressed(int x, int y, int pointer) {
        super.onKeyPressed(x, y, pointer);
        // Only keys 2, 4, 6 and 8 act. 4 or 8 lowers the amount and 6 or 2 raises it.
        if (this.quantityOpen) {
            if (!DisplayState.keys[2] && !DisplayState.keys[4] && !DisplayState.keys[6] && !DisplayState.keys[8]) {
                return;
            }
            Item currentItem = this.currentItem();
            if (DisplayState.keys[4] || DisplayState.keys[8]) {
                // Stacks of 5 or fewer step by 1, larger ones by 5. Reaching 0 unmarks the item.
                this.quantity-=(currentItem.quantity<=5?1:5);
                
                if (this.quantity <= 0) {
                    currentItem.selected = false;
                    this.quantity = 0;
                }
                currentItem.level=quantity;
            }
            if (DisplayState.keys[6] || DisplayState.keys[2]) {
                
                if (!(currentItem.quantity <= 5)) {
                    // From 1 the first step is 4, so amounts land on multiples of 5. For example,
                    // a stack of 12 goes 1, 5, 10, then 15 is over the stack and is pulled back to
                    // 10.
                    this.quantity+=quantity==1?4:5;
                    if (this.quantity > currentItem.quantity) {
                        this.quantity=this.quantity-5;
                    }
                } else if (this.quantity >= currentItem.quantity) {
                    this.quantity = currentItem.quantity;
                } else {
                    this.quantity++;
                    
                }
                currentItem.level=quantity;
                currentItem.selected = true;
            }
        } else {
            if (!DisplayState.keys[2] && !DisplayState.keys[4] && !DisplayState.keys[6] && !DisplayState.keys[8]) {
                return;
            }
            // Up and down move by one row and left and right by one cell.
            if (DisplayState.keys[2])
               this.selectedIndex-=this.columns;
             if (DisplayState.keys[8])
               this.selectedIndex+=this.columns;
             if (DisplayState.keys[4])
               this.selectedIndex--;
             if (DisplayState.keys[6])
                this.selectedIndex++;
             // Wraps around. For example, with 10 items and 8 columns, moving down from index 5
             // gives 13, which wraps to 0.
             if (this.selectedIndex > (EquipScreen.allItems.size() - 1)) {
                    this.selectedIndex = 0;
                }
             if (this.selectedIndex < 0) {
                    this.selectedIndex = (EquipScreen.allItems.size() - 1);
                }
             if (EquipScreen.allItems.size() > 0)
                 this.updateSelection();
             
             
             // Target scroll puts the selected row 20 px below the top, using 40 px rows. For
             // example, index 17 with 8 columns is row 2, giving 60.
             scrollOffset =(this.selectedIndex/this.columns)*40-20;
             if (scrollOffset < 0) {
                scrollOffset = 0;
            }
        }
        BaseScreen.clearKeys();
    }
        
    
    @Override
    public void onPointerReleased(int tapX, int tapY, int pointer) {
        // Cleared first, so the next drag captures a fresh start position.
        dragStarted=false;
        super.onPointerReleased(tapX, tapY, pointer);
        
        // A release outside the dialog box closes it, so the taps below only adjust the amount
        // when they land inside.
        if (!DisplayState.contains(DisplayState.width / 2 - 75, DisplayState.height / 2 - 30, 150, 60, pointer)) {
            quantityOpen = false;
        }
        
        if (quantityOpen) {
            if (!DisplayState.contains(DisplayState.width / 2 - 75, DisplayState.height / 2 - 30, 150, 60, pointer)) {
                quantityOpen = false;
            } else {
                 Item currentItem = this.currentItem();                 
                // Inside the box, the left half of the screen lowers the amount and the right half
                // raises it, with the same steps as the arrow keys.
                if (DisplayState.contains(DisplayState.width / 2 - 100, DisplayState.height / 2 - 100, 100, 200, pointer)) {
                    this.quantity-=(currentItem.quantity<=5?1:5);
                
                if (this.quantity <= 0) {
                    currentItem.selected = false;
                    this.quantity = 0;
                }
                currentItem.level=quantity;
                }
                if (DisplayState.contains(DisplayState.width / 2, DisplayState.height / 2 - 100, 100, 200, pointer)) {
                    
                    if (!(currentItem.quantity <= 5)) {
                        this.quantity+=quantity==1?4:5;
                    if (this.quantity > currentItem.quantity) {
                        this.quantity=this.quantity-5;
                    }
                } else if (this.quantity >= currentItem.quantity) {
                    this.quantity = currentItem.quantity;
                } else {
                    this.quantity++;
                    
                }
                currentItem.level=quantity;
                currentItem.selected = true;
                }
            }
        } else if (DisplayState.contains(this.posX, this.posY, this.width, this.totalHeight, pointer)) {
            int x=DisplayState.width/2-78, y=this.posY+29;            
            if (DisplayState.contains(x, y, 160, 120, pointer)) {
            // Maps the tap to row * columns + column over the cells as drawItems draws them: moved
            // by offsetX and offsetY, each the size of its highlight, which starts pad px left of
            // and above the item. For example, with cellSize 20 and 8 columns, a tap 45 px below y
            // and 50 px right of x gives row 2, column 2, index 18. Taps right of the last column
            // land on it.
            int pad = DisplayState.largeLayout ? 12 : 2;
            int idx = ((tapY+scrollOffset)-y-offsetY+pad)/cellSize *columns+Math.min(columns-1, (tapX-x-offsetX+pad)/cellSize);
            // Negative indexes other than -1 are clamped to 0 below.
            if (idx==-1) 
                return;
            // Tapping the cell that is already selected runs the select command, so a second tap
            // marks it or opens the dialog.
            if (idx==this.selectedIndex && centerCommand!=null)
                centerCommand.action.run();
            selectedIndex=idx;
            if (selectedIndex<0) selectedIndex=0;         
            // Taps past the last item select the last item.
            if (selectedIndex>itemCount-1) selectedIndex=itemCount-1;         
            if (itemCount > 0)
                updateSelection();
            }
        }
    }

    @Override
    public void paint(Canvas g) {
        super.paint(g);             
        g.setColor(3832504);                
        // Panel behind the grid.
        g.fillRoundRect(DisplayState.width/2-85,this.posY+23, 170, 115, 6, 6, true);

        AnimationState player=DisplayState.player;        
        // Money line showing both money and credits with their suffixes.
        String moneyLine=Strings.moneyLabel()+": "+player.money+Strings.moneySuffix()+"-"+player.credits+Strings.creditSuffix();
        Fonts.font.drawString(g, moneyLine, DisplayState.width / 2, this.posY + 160, 3);
         Fonts.font.drawString(g, this.selectedDescription, DisplayState.width/2, this.posY+142, 3);         
         
         Fonts.font.drawString(g, " ", this.posX,this.posY+12, 2, false);
         // Grid origin must match the x and y used for tap mapping in onPointerReleased.
         drawItems(g, DisplayState.width / 2 - 78, this.posY + 29);
        if (this.quantityOpen) {
            // Drawn after the grid so the dialog covers it.
            this.drawQuantityDialog(this.hoverIndex, DisplayState.width / 2, DisplayState.height / 2, g);
        }

        this.paintBase(g);
    }
    
    @Override
    public void showFrom(BaseScreen from) {
        super.showFrom(from);
        // Resetting on each show makes the row count, selection and commands match the current
        // list.
        this.reset();
    }
    public void showSendConfirm(String message) {
        DisplayState.showConfirm(message, new Task() {
            @Override
            public void run() {
                // Confirm sends mode 1 with no ids or amounts, then clears all marks. Cancel
                // clears the marks as well.
                PacketSender.getInstance().sendUseLocked((byte) 1, (byte) -1, null, null);
            clearSelection();
                DisplayState.closeDialog();
            }
        }, 
                new Task() {
                    @Override
                    public void run() {
                    DisplayState.closeDialog();
                    clearSelection();
                }});
    }
    
    public void close() {
        // The blinking flag set here is cleared again by reset.
        this.blinking = true;
        DisplayState.closeDialog();
    }
    
    @Override
    public void update()
    {
        super.update();
        // 110 px of rows fit in the clipped area. For example, 5 rows of 20 give -10, which
        // updateScroll clamps to 0.
        maxScroll=rowCount*cellSize-110;
        this.updateScroll();
        // The menu key is hidden while the quantity dialog is open.
        leftCommand=this.quantityOpen? null:menuCommand;
    }
    
    public void sendSelectedItems() {
        if ((itemCount=EquipScreen.allItems.size()) >0)
        {
        this.anyLocked = false;
        // Counts the marked items into pendingCount, which sizes the two arrays below.
        for (int i = 0; i < (itemCount = EquipScreen.allItems.size()); i++) {
            if (EquipScreen.allItems.elementAt(i).selected) {
                this.pendingCount++;
            }
        }

        int[] ids = new int[this.pendingCount];
        byte[] amounts = new byte[this.pendingCount];
        int count=0;
        for (int i = 0; i < (itemCount = EquipScreen.allItems.size());i++) {
            Item item = EquipScreen.allItems.elementAt(i);
            if (item.selected) {
                // Locked slots send instanceId and force the batched sendUseLocked path. Otherwise
                // sendAction is sent once per selected item, with its id and its amount.
                if (item.locked) {
                    this.anyLocked = true;
                    ids[count] = item.instanceId;
                } else {
                    ids[count] = item.id;
                }
                // The chosen amount is sent as a byte.
                amounts[count] = (byte)item.level;
                count++;
                // Selection and chosen amount are cleared as each slot is packed, so a second send
                // does not repeat it and no amount stays drawn.
                item.selected = false;
                item.level = 0;
            }
        }
        if (this.anyLocked) {
            PacketSender.getInstance().sendUseLocked((byte) 0, (byte) this.pendingCount, ids, amounts);
        } else {
            for (int i = 0; i < this.pendingCount; i++) {
                PacketSender.getInstance().sendAction((byte)1, new int[] {ids[i]}, (short) -1, amounts[i]);
            }
        }
        // Reset after sending so the next send counts from zero.
        this.pendingCount = 0;
        }
    }
    public void useSelected() {
        if ((itemCount = EquipScreen.allItems.size())==0) return;
        Item item = this.currentItem();
        if (item != null) {
            // Both branches start the amount at 1. A stack opens the dialog already marked; a
            // single item just toggles its mark.
            int data = item.quantity;
            item.level = 1;
            if (data>1) {         
                quantityOpen = true;             
                quantity = 1;               
                item.selected = true;
                }            
            else item.selected = !item.selected;
        }
    }
}
