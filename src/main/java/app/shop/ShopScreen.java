/*
 * Shows the coin shop as a scrolling grid of items, lets the user pick one by keys or taps, set a
 * quantity and send a buy request. The static shopItems list is copied into visibleItems, and
 * setItems derives rowCount and maxScrollY from it. paint draws the grid with drawItems, the three
 * detail rows with drawDetails, and the quantity panel while selectMode is set. Scroll state is
 * static: dragging and key navigation set scrollTarget, and update calls clampScroll each frame to
 * move scrollY toward it. updateSelection refreshes the detail texts and calls initButtons, which
 * rebuilds the commands around the selected item; the buy command asks for confirmation and then
 * calls requestCoinShop.
 */
package app.shop;

import java.util.Vector;

import app.game.DisplayState;

import app.ui.AnimationState;
import app.ui.OrbPoint;
import app.ui.Fonts;
import app.ui.Task;
import app.ui.Strings;

import app.net.Command;
import app.net.PacketSender;

import app.menu.TextItem;
import app.menu.GameScreen2;
import app.menu.BaseScreen;

import graphics.Canvas;
import graphics.Bitmap;

import glyph.Item;

/** 
 *
 * Màn hình shop (vật phẩm, đạo cụ…).
 * 
 */
public class ShopScreen extends TextItem 
{

	/**
	 * Cached by updateSelection and setItems; the buy task reads its price.
	 */
	Item selectedItem;
	/**
	 * Set by initButtons only when an item is selected; it is run by key 5 or by tapping the
	 * already selected stackable item, and it turns on selectMode.
	 */
	Command actionButton;
	/**
	 * Pixel offset of the grid, applied in drawItems through translate; scrollFraction carries the
	 * sub-pixel remainder (0..15) between clampScroll calls.
	 */
	public static int scrollY;
	public static int scrollFraction;
	public static int scrollStep;
	private int marqueeOffset = 0;
    private long lastMarqueeTime = 0;
    private int marqueeIntervalMs = 30; // tốc độ cuộn chữ
    private int marqueeStep = 1;
    private boolean textOverflowing = false;
    private int textMaxWidth = 155;
    public int screenWidth = DisplayState.width;
	Vector visibleItems = new Vector();
	int selectedIndex;
	public static Vector shopItems = new Vector(); 
	int itemCount = 0;
	/**
	 * Equals rowCount * itemSize - 70 and can be negative for short lists; clampScroll then still
	 * settles scrollY at 0 because its lower clamp comes last.
	 */
	public static int maxScrollY;
	public static int rowCount;
	public static int itemSize;
	OrbPoint selectionCursor = new OrbPoint(0, 1);

	public static final String[] statNames = new String[]{"Sinh lực", "Sức mạnh", "Phòng thủ", "May mắn", "Đồng đội"}; 

	/**
	 * While true, arrow keys and the two arrow sprites change quantity instead of moving the
	 * selection, and the coin panel is drawn.
	 */
	boolean selectMode;
	public String itemSubtitle = ""; 
	public String infoText = ""; 
	public String itemName = ""; 
	static int columnCount = 8;
	static int itemOffsetX;
	static int itemOffsetY;

	public ShopScreen()
	{  
		posX = (DisplayState.width / 2) - 85;
		posY = (DisplayState.height - BaseScreen.bottomBarHeight) / 2 - 85;
		width = 180;
		lineCount = 4;
		text = "Shop Coin";
		rebuildVisibleItems();
		// Both layouts give a grid 160 px wide (4 x 40 or 8 x 20), which fits the 170 px panel.
		if (DisplayState.largeLayout)
		{
			columnCount = 4;
			itemOffsetX = 9; 
			itemOffsetY = 5;
			itemSize = 40;
		}
		else
		{
			columnCount = 8;
			itemOffsetX = 0; 
			itemOffsetY = 0;
			itemSize = 20;
		}
		screenName = " ShopCoin screen!";
	}
	
	/**
	 * Reset to 1 by updateSelection and by actionButton.
	 */
	int quantity = 1;
	String daysText;
	public static int scrollTarget;
	/**
	 * savedScrollY is scrollY when a drag starts; scrollDragging is cleared on pointer release so
	 * the next drag records it again.
	 */
	public static int savedScrollY = 0;
	public static boolean scrollDragging = false;

	// Eases scrollY toward scrollTarget in 1/16 steps, then clamps it to the list.
    public static void clampScroll() 
    {
        if (scrollY != scrollTarget) 
        {
            // Example: scrollY 0, target 20: step 80, fraction 80, scrollY rises by 5 and fraction
            // goes back to 0; next call, a gap of 15 gives a step of 60, a move of 3 and a
            // remainder of 12.
            scrollStep = (scrollTarget - scrollY) << 2;
            scrollFraction += scrollStep;
            scrollY += scrollFraction >> 4;
            // Only the low four bits are kept, so the remainder builds up across calls.
            scrollFraction &= 15;
        }

        if (scrollY > maxScrollY) 
        {
            scrollY = maxScrollY;
        }

        if (scrollY < 0) 
        {
            scrollY = 0;
        } 
    }

	/**
	 * Lays items out row-major, columnCount per row, shifted up by scrollY; highlights
	 * selectedIndex and marks items whose selected flag is set.
	 */
	public static void drawItems(Canvas g, int left, int top, Vector items,int selectedIndex) 
	{
		Item item;
		int iconX;
		int iconY;
		int col = 0;
		int row = 0;
		
		// Fixed 170 x 72 window, so rows scrolled outside it are cut off.
		g.setClip(left - 7, top - 2, 170,72);
		g.translate(0, -scrollY);
		g.setColor(0xFFDB49);

		for (int i = 0; i < items.size(); i++) 
		{
			item = (Item) items.elementAt(i);
			iconX = left + col * itemSize + itemOffsetX;
			iconY = top + row * itemSize + itemOffsetY;

			if (i == selectedIndex) 
			{
				// The highlight square is 40 px at offset -12 in the large layout and 20 px at
				// offset -2 otherwise.
				g.fillRect(iconX -(DisplayState.largeLayout ? 12: 2), iconY -(DisplayState.largeLayout ? 12 : 2), DisplayState.largeLayout ? 40 : 20, DisplayState.largeLayout ? 40 : 20, true);
				if(!DisplayState.largeLayout ) 
				{
					// Keeps the selected row about 20 px below the top; for example, row 3 gives
					// iconY = top + 60 and a target of 40. This runs on every paint and replaces
					// the target set by key navigation.
					scrollTarget = iconY - (top + 20);
				}
			}

			if (item.selected) 
			{
				g.setColor(0x55A4F2);
				g.fillRect(iconX, iconY, 16, 16, true);
			}

			item.paint(g, iconX, iconY, true);

			col++;
			if (col == columnCount) 
			{
				col = 0;
				row++;
			}
		}

		// Resets the clip and undoes the translation by subtracting the current translate Y.
		g.setClip(0, 0, 1000, 1000);
		g.translate(0, -g.getTranslateY());
	}


	// Draws the text, scrolling it horizontally when it is wider than maxWidth.
	private void drawText(Canvas g, String s, int x, int y, int maxWidth) 
	{
         
        int textWidth = Fonts.bodyFont.getWidth(s);
        
        if (textWidth <= maxWidth) 
        {
            Fonts.bodyFont.drawString(g, s, x, y, 0);
            textOverflowing = false;
            return;
        }

        textOverflowing = true;
        long ltime = System.currentTimeMillis();
        if (ltime - lastMarqueeTime  > marqueeIntervalMs) 
        {
            // Advances marqueeStep pixels at most once per marqueeIntervalMs, independent of frame
            // rate.
            marqueeOffset += marqueeStep;
            lastMarqueeTime = ltime;
            // Once the text has scrolled 20 px past its end, it starts again at -maxWidth, so it
            // comes back in from the right edge.
            if (marqueeOffset > textWidth + 20) 
            {
            	marqueeOffset = -maxWidth;
            }
        }

        // Clipping to maxWidth x 16 keeps the shifted text inside its detail row.
        g.setClip(x, y, maxWidth, 16);
        Fonts.bodyFont.drawString(g, s, x - marqueeOffset, y,0);
        g.setClip(0, 0, DisplayState.width, DisplayState.height);
    }

    /**
     * Clears quantity and selected on every visible item, reads the selected item again, fills
     * itemName, itemSubtitle and infoText, and rebuilds the commands.
     */
    public void updateSelection() 
    {
        quantity = 1;
        for (int i = 0; i < visibleItems.size(); i++) 
        {
            ((Item) visibleItems.elementAt(i)).quantity = 0;
            ((Item) visibleItems.elementAt(i)).selected = false;
        }

        selectedItem = getSelectedItem();
        if (selectedItem == null)
            return;
        itemName = selectedItem.altName;

        // An empty altName falls back to name.
        if (itemName.length() == 0)
            itemName = selectedItem.name;

        itemSubtitle = selectedItem.description;

        String priceStr = selectedItem.price + " coin";
        // A price of -1 shows no price text; for example, price 50 with expireDays 7 gives the
        // label, then "50 coin(7", the day suffix and ")".
        if (selectedItem.price == -1) 
        {
            priceStr = "";
        }

        daysText = (selectedItem.expireDays > 0)
                ? "(" + selectedItem.expireDays + Strings.daySuffix() + ")"
                : "";

        infoText = Strings.priceLabel() + ": " + priceStr + daysText;
        initButtons();
        selectionCursor.position = 0;
    }

   

	/**
	 * Decodes one bitmap for each visible item whose id matches, so items with the same id each
	 * get their own icon.
	 */
	public void setItemData(int itemId, byte[] imageData, int imageSize) 
	{
		
		for (int i = 0; i < visibleItems.size(); i++) 
		{
			Item item = (Item) visibleItems.elementAt(i);
			if (item.id == itemId) 
			{
				item.icon = Bitmap.fromBytesNamed(imageData, 0, imageSize, "");
			}
		}
	}
	
	/**
	 * Copies only references: both vectors hold the same Item objects, so quantity and selected
	 * flags are shared.
	 */
	public void rebuildVisibleItems() {
        visibleItems.removeAllElements();

        for (int i = 0; i < shopItems.size(); i++) 
        {
            visibleItems.addElement(shopItems.elementAt(i));
        }
    }
	/**
	 * The arrow sprites sit at centerX - 40 and centerX + 30 and shift by frameCount % 3;
	 * onPointerReleased hit-tests these same spots, so the two must change together.
	 */
	public void drawCoinPanel(int mode, int centerX, int y, Canvas g) 
	{
		BaseScreen.drawPanel(centerX - 75, y - 30, 150, 60, g);
		Fonts.font.drawString(g, Strings.quantityPrompt(), DisplayState.centerX, y - 15, 2);
		Fonts.font.drawString(g, quantity + " " + Strings.quantityUnit(), centerX, y + 18 - 15, 2);
		g.drawRegion(GameScreen2.spriteFrames[3], 0, 0, 13, 11, 4, centerX - 40 +DisplayState.frameCount%3, y + 20 - 15, 0, false);
		g.drawRegion(GameScreen2.spriteFrames[3], 0, 0, 13, 11, 7, centerX + 30 -DisplayState.frameCount%3, y + 20 - 15, 0, false);
	}

	/**
	 * Draws the balance line and then three rounded rows 20 px apart: subtitle, infoText, and
	 * itemName with horizontal scrolling.
	 */
	public void drawDetails(Canvas g, int x, int startY) 
	{
		AnimationState player = DisplayState.player;
		String balance = Strings.balanceLabel() + ": "+player.money+ " coin";
		Fonts.font.drawString(g, balance, screenWidth / 2, startY - 1, 3);
				
		g.setColor(0x24496D);
		
		g.fillRoundRect(x, startY + 14, 170, 16,6,6, false);
		g.fillRoundRect(x, startY + 34, 170, 16,6,6, false);
		g.fillRoundRect(x, startY + 54, 170, 16,6,6, false);
		 
		Fonts.labelFont.drawString(g, itemSubtitle, x + 6, startY + 15,0);
		Fonts.bodyFont.drawString(g, infoText, x + 6, startY + 35,0);
		drawText(g, itemName, x + 6, startY + 55,textMaxWidth);
	}

	public void setItems(Vector vItems) 
	{
		// Set to 0 so getSelectedItem stays in range for the new list.
		selectedIndex = 0;
		
		// Empties the old vector before the reference is replaced, so any other holder of that
		// vector sees it empty.
		shopItems.removeAllElements();
		shopItems = vItems;
		rebuildVisibleItems();
		itemCount = visibleItems.size();
		// Rounds up: 10 items in 8 columns give 2 rows and maxScrollY = 2 * 20 - 70 = -30; in 4
		// columns they give 3 rows and 3 * 40 - 70 = 50.
		rowCount = visibleItems.size() / columnCount;
		if (itemCount % columnCount != 0) 
		{
			rowCount++;
		}
		
		maxScrollY = (rowCount * itemSize) -70;
		// An empty vItems leaves no selected item and blank details.
		selectedItem = getSelectedItem();
		if (selectedItem == null)
		{
			itemName = "";
			itemSubtitle = "";
			infoText = "";
			return;
		}
		itemName = selectedItem.altName;
		if (itemName.length() == 0) 
		{
			itemName = selectedItem.name;
		}
		
		itemSubtitle = selectedItem.description;
		// Unlike updateSelection, this always shows the price and the days in parentheses, even
		// for -1 or 0.
		infoText = Strings.priceLabel() + ": "+ selectedItem.price + " coin"+"("+selectedItem.expireDays+Strings.daySuffix()+")";
    }
	
	@Override
	public void update() 
    {
        super.update();
        clampScroll();
    }

    @Override
    public void pointerDragged(int px, int py, int pointerId) 
    {
        super.pointerDragged(px, py, pointerId);

        // Dragging only counts inside the 160 x 80 grid area; moving up (py below the stored
        // pointerY) raises the target.
        if (DisplayState.contains(posX, posY + 20, 160, 80, pointerId)) 
        {
            if (!scrollDragging) 
            {
                savedScrollY = scrollY;
                scrollDragging = true;
            }
            scrollTarget = (savedScrollY + (DisplayState.pointerY[pointerId] - py));

            if (scrollTarget < 0) 
            {
                scrollTarget = 0;
            }

            // This check comes after the zero check, so a negative maxScrollY leaves a negative
            // target; clampScroll still holds scrollY at 0.
            if (scrollTarget > maxScrollY) 
            {
                scrollTarget = maxScrollY;
            }
        }
    }

    @Override
    public void onKeyPressed(int keyCode, int keyState, int keyType) 
    {
        super.onKeyPressed(keyCode, keyState, keyType);
        boolean[] keys = DisplayState.keys;

        if (selectMode) 
        {
            // Any key other than 2, 4, 6 or 8 returns without clearing keys.
            if ((keys[2] || keys[4] 
                || keys[6] || keys[8]) != true) 
            {
            	return;
            }
            if (keys[4] || keys[8]) 
            {
                Item item = getSelectedItem();
                if (item != null) 
                {
                    // Quantity bottoms out at 0, and the item is then unmarked.
                    quantity = quantity - 1;
                    if (quantity <= 0) 
                    {
                        item.selected = false;
                        quantity = 0;
                    }
                    item.quantity = quantity >= 0 ? quantity : 0;
                }
            } 
            else if (keys[6] || keys[2]) 
            {
                Item item = getSelectedItem();
                if (item != null) 
                {
                    // Items above level 5 have no 100 cap on quantity, but item.quantity is still
                    // capped; quantity 150 stores 100.
                    if (item.level > 5) 
                    {
                        quantity = quantity + 1;
                    } 
                    else 
                    {
                        quantity = (quantity >= 100)
                            ? 100
                            : quantity + 1;
                    }
                    item.quantity = (quantity <= 100 ? quantity : 100);
                    item.selected = true;
                }
            }
            // Consumes the press so one key changes the quantity only once.
            BaseScreen.clearKeys();
            return;
        }

        // NAVIGATION
        if (!((keys[2] || keys[4] 
		|| keys[6] || keys[8]))) 
		{
		// Key 5 opens quantity selection only for a stackable item.
		if (keys[5]) 
		{
			if ((getSelectedItem() != null) && getSelectedItem().stackable) 
			{
				actionButton.action.run();
			}
		}
		return;
		}

        // Key 2 moves up a row, key 8 down a row, key 4 left and key 6 right.
        if (keys[2]) 
        {
            selectedIndex -= columnCount;
        }
        if (keys[8]) 
        {
            selectedIndex += columnCount;
        }
        if (keys[4]) 
        {
            selectedIndex--;
        }
        if (keys[6]) 
        {
            selectedIndex++;
        }

        // Wraps around: with 10 items and 8 columns, index 5 plus key 8 gives 13, which becomes 0;
        // an empty list leaves the index at 0.
        if (selectedIndex > visibleItems.size() - 1) 
        {
            selectedIndex = 0;
        }
        if (selectedIndex < 0) 
        {
            selectedIndex = visibleItems.size() - 1;
        }

        // Always uses 40 px rows; for example, index 9 in 4 columns is row 2, giving 60. In the
        // small layout drawItems replaces this value on the next paint.
        scrollTarget = (selectedIndex / columnCount * 40) - 20;   
		
        if (scrollTarget > maxScrollY) 
        {
            scrollTarget = maxScrollY;
        }

        if (scrollTarget < 0) 
        {
            scrollTarget = 0;
        }
        // As a tap does: the details and the buttons follow the new selection.
        updateSelection();
        BaseScreen.clearKeys();
    }

    @Override
    public void onPointerReleased(int px, int py, int pointerId) 
    {
        super.onPointerReleased(px, py, pointerId);
        scrollDragging = false;

        int index = -1;
        if (DisplayState.contains(posX, posY + 20, 160, 80, pointerId)) 
        {
            // Maps the tap to a cell with its origin at posX + 8, posY + 20 plus scrollY; with
            // itemSize 20, a tap 45 px down at scrollY 10 gives row 2.
            int row = (py - (posY + 20) + scrollY) / itemSize;
            int col = (px - (posX + 8)) / itemSize;
            if (row >= 0 && col >= 0 && col < columnCount) 
            {
                index = row * columnCount + col;
            }
        }

        // A click on the cell that is already selected runs actionButton for a stackable item, and
        // otherwise the left command.
        if (index == selectedIndex) 
        {
            if (DisplayState.clicked) 
            {
                if ((getSelectedItem() != null) && getSelectedItem().stackable) 
                {
                    actionButton.action.run();
                }
                else if (leftCommand != null) 
                {
                    leftCommand.action.run();
                }
            }
        }

        // Taps outside the grid or past the last item leave the selection as it is.
        if (index >= 0 && index < visibleItems.size()) 
        {
            selectedIndex = index;
            updateSelection();
        } 

        int centerX = DisplayState.width / 2;
        int centerY = DisplayState.height / 2;

        if (selectMode) 
        {
            // 13 x 13 hit boxes at the arrow positions drawCoinPanel uses, around the screen
            // centre.
            if (DisplayState.contains(centerX - 40 + DisplayState.frameCount%3, centerY + 20 - 15, 13, 13, pointerId)) 
            {
                Item item = getSelectedItem();
                if (item != null) 
                {
                    quantity = quantity - 1;
                    if (quantity <= 0) 
                    {
                        item.selected = false;
                        quantity = 0;
                    }
                    item.quantity = quantity >= 0 ? quantity : 0;
                }
            }

            if (DisplayState.contains(centerX + 30 -DisplayState.frameCount%3, centerY + 20 - 15, 13, 13, pointerId)) {
                Item item = getSelectedItem();
                if (item != null) 
                {
                    if (item.level > 5) 
                    {
                        quantity = quantity + 1;
                    } 
                    else 
                    {
                        quantity = (quantity >= 100)
                            ? 100
                            : quantity + 1;
                    }
                    item.quantity = (quantity <= 100
                        ? quantity
                        : 100);
                    item.selected = true;
                }
            }
        }
    }
	
	@Override
	public void paint(Canvas g) 
	{
        super.paint(g);
        g.setColor(0x3A7AB8);
		
		// Order matters: panel background, grid, details, then the coin panel on top while
		// selecting, and paintBase last.
		g.fillRoundRect(screenWidth /2 - 85, posY + 23, 
		 		170, 78,6,6, false);
			final int left = screenWidth /2 - 78;
			final int top = posY + 29;

			drawItems(g, left, top, visibleItems,selectedIndex);

			final int detailY = posY + 103;
			drawDetails(g, screenWidth /2 -85, detailY);

			 if (selectMode) 
			 {
		            final int midX = DisplayState.width / 2;
		            final int midY = DisplayState.height / 2;
		            drawCoinPanel(0, midX, midY, g);
		     }
		paintBase(g);
	}
    @Override
    public void showFrom(BaseScreen parent) 
    {
        super.showFrom(parent);
        scrollTarget = 0;
        // updateSelection calls initButtons again.
        initButtons();
        updateSelection();
    }
    @Override
    public void tick() 
    {
        super.tick();
    }
    public void requestClose() 
    {
        // Only sets the inherited blinking flag.
        blinking = true;
    }
    
    /**
     * Builds the buy command (a confirmation, then the request) and a back command that leaves
     * selectMode, or otherwise calls requestClose.
     */
    public void initButtons() 
    {
		final Command buyButton = new Command("Mua", new Task() 
		{
		    @Override
		    public void run() 
		    {
		        StringBuilder message = new StringBuilder();
		        // For stackable items the total is price * quantity; price 30 and quantity 4
		        // confirm 120 coin.
		        if (getSelectedItem().stackable) 
		        {
		            message.append(Strings.buyConfirmPrefix());
		            message.append((selectedItem.price * quantity));
		        } 
		        else 
		        {
		            message.append(Strings.buyConfirmPrefix());
		            message.append(selectedItem.price);
		        }

		        message.append(" coin");
		        DisplayState.showConfirm(message.toString(), new Task() 
		        {
		            @Override
		            public void run() 
		            {
		                DisplayState.showMessage(Strings.buyingMessage());
		                // Sets the item's quantity to 0 before sending; the screen's quantity
		                // field is what gets sent.
		                getSelectedItem().quantity = 0;
		                PacketSender.getInstance().requestCoinShop(
		                    (byte) 0x01,
		                    getSelectedItem().id,quantity);
		            }
		        });
		    }
		});
		
		new Command("Menu", new Task() 
		{
			@Override
			public void run() 
			{
				final Vector options = new Vector();
				
				if (getSelectedItem().name.startsWith(Strings.specialItemPrefix())) 
				{
					options.addElement(new Command(Strings.itemOptionLabel(), new Task() 
					{
						@Override
						public void run() 
						{
							PacketSender.getInstance().itemOption(
								(byte) getSelectedItem().id,
								(byte) 1,
								(byte) -1);
						}
					}));
				}
				options.addElement(buyButton);
				
				DisplayState.menu.setItems(options, 0);
			}
		});
		
		// With no selection only leftCommand is cleared; rightCommand and actionButton keep their
		// earlier values.
		if (selectedItem == null)
		{
			leftCommand = null;
		} 
		else 
		{
			leftCommand = buyButton;
			rightCommand = new Command(Strings.backLabel(), new Task() 
			{
				@Override
				public void run() 
				{
					if (!selectMode) 
					{
					    requestClose();
					} 
					else 
					{
					    selectMode = false;
					    getSelectedItem().quantity = 0;
					}
				}
			});
			
			actionButton = new Command(Strings.selectLabel(), new Task() 
			{
				@Override
				public void run() 
				{
		            // Enters quantity selection at 1 and clears the marks on every visible item.
		            selectMode = true;
		            quantity = 1;
		            for (int i = 0; i < visibleItems.size(); i++) 
		            {
		                ((Item) visibleItems.elementAt(i)).quantity = 0;
		                ((Item) visibleItems.elementAt(i)).selected = false;
		            }
				}
			});
			
		}
    }
    /**
     * Depends on selectedIndex being inside the list, which setItems and navigation keep true.
     */
    public Item getSelectedItem() 
    {
        // An empty list has no selected item.
        return visibleItems.isEmpty() ? null : (Item) visibleItems.elementAt(selectedIndex);
    }
}
