package app.menu;

import app.entity.Unit;
import app.game.DisplayState;
import app.glyph.GlyphRenderer;
import glyph.Item;
import graphics.Bitmap;
import graphics.Canvas;
import app.net.Command;
import app.net.PacketSender;
import app.ui.AnimationState;
import app.ui.Fonts;
import app.ui.ImageStore;
import app.ui.Logger;
import app.ui.OrbPoint;
import app.ui.Strings;
import app.ui.Task;
import java.util.Vector;

// Equipment screen (the bag): the character's items in a grid, the five worn slots and the
// stats they give.
public class EquipScreen extends TextItem {

    static int scrollTarget;
    static int scrollPos;
    static int scrollFraction;
    static int scrollDelta;

    /**
     * Static, so all EquipScreen instances share these items, buffers and the loaded flag.
     */
    public static Vector<Item> allItems = new Vector<>();
    /** The equipment icon sheets: each a 16x1024 column of 64 icons of 16x16. */
    public static Bitmap[] iconSheets = new Bitmap[5];
    public static boolean loaded = false;
    /** The empty worn-slot frame (16x16) and the five 16x16 stat icons in a column. */
    public static Bitmap emptySlotIcon = Bitmap.fromPath("equip/slot.png");
    public static Bitmap statIcons = Bitmap.fromPath("equip/stats.png");

    static {
        for (int i = 0; i < iconSheets.length; i++) {
            iconSheets[i] = Bitmap.fromPath("equip/icons" + i + ".png");
        }
    }

    int accumulator;
    boolean hasCarry;
    int carryBits;
    int moneyScroll;
    int nameScroll;
    int dragPos;
    int itemCount;
    int selectedIndex;

    public int inputOffset;
    boolean forced;
    int rowCount;
    int cursorIndex;
    int captionX;
    // Value taken from a slot for each matching key in data.
    int[] equippedIds = new int[5];
    public Vector<Item> items = new Vector<>();
    public short[] savedIds = new short[5];
    public Vector<Item> displayList = new Vector<>();
    public Item[] savedGlyphs = new Item[5];
    /**
     * Copied once at construction; a later change to DisplayState.width does not reach
     * this field.
     */
    int screenWidth = DisplayState.width;
    public byte[] sampleBytes = new byte[6];
    public int[] stats = new int[5];
    int nameShift = -1;
    // Prompt line shown in the dialog.
    String description = "";
    String itemName = "";
    /**
     * Two separate OrbPoint objects, so changing one leaves the other unchanged.
     */
    OrbPoint moneyMarquee = new OrbPoint(0, 1);
    OrbPoint nameMarquee = new OrbPoint(0, 1);
    public Item[] wornGlyphs = new Item[5];
    GlyphRenderer outfit = null;
    int dragStart = 0;
    boolean dragging = false;
    int dragFactor = 1;
    /**
     * These stay null until assigned.
     */
    int[] slotX;
    int[] slotY;
    // The item kinds of the five worn slots, matched against an item's slot when equipping.
    byte[] slotTypes;

    public Command menuCommand;

    public Command useCommand;

    public int cellSize;

    public int sortedByLevel;

    public int columns;

    public int cellPadding;

    public EquipScreen() {
        this.items = new Vector();
        this.savedIds = new short[5];
        this.equippedIds = new int[5];
        this.screenWidth = DisplayState.width;
        this.outfit = null;

        this.screenName = "EquipScreen screen!";
        // Centres the 150-wide panel horizontally; with a screenWidth of 240 it spans x 45 to 195.
        this.posX = this.screenWidth / 2 - 75;
        // Centres the 170-high panel in the height left after the soft-key bar, since 85 is half of
        // 170.
        int top = (DisplayState.height - BaseScreen.bottomBarHeight) / 2 - 85;
        this.posY = top;
        this.width = 150;
        this.totalHeight = 170;
        // There are five slots, matched by index with slotX, slotY, slotTypes, savedIds and equippedIds.
        // With a screenWidth of 240 the x values are 68, 43, 93, 83 and 53.
        this.slotX = new int[] { this.screenWidth / 2 - 52, this.screenWidth / 2 - 77, this.screenWidth / 2 - 27, this.screenWidth / 2 - 37, this.screenWidth / 2 - 67 };
        // This gives three rows: one slot at top+33 and two slots each at top+55 and top+83.
        this.slotY = new int[] { top + 33, top + 55, top + 55, top + 83, top + 83 };
        this.slotTypes = new byte[] { 0, 1, 2, 3, 4 };

        // The chained assignment makes leftCommand and menuCommand the same Command object.
        this.leftCommand = this.menuCommand = new Command("Menu", new Task(){
            @Override
            public void run() {
                final Command refreshAndBack = new Command(Strings.detailLabel(), new Task(){
                    @Override
                    public void run() {
                        EquipScreen.this.showDescription();
                    }
                });

                final Command back = new Command(Strings.itemsLabel(), new Task(){
                    @Override
                    public void run() {
                        // allItems is static, so this checks the list shared by every EquipScreen.
                        if (EquipScreen.allItems.size() == 0) {
                            DisplayState.showMessage(Strings.emptyListText());
                        } else {
                            EquipScreen.this.openItems();
                        }
                    }
                });

                String label = !EquipScreen.this.forced ? Strings.selectText() : Strings.titleText();
                // This command is built but never added to the menu.
                new Command(label, new Task(){
                    @Override
                    public void run() {
                        EquipScreen.this.forced = !EquipScreen.this.forced;
                        // Selections are cleared only when forced turns off.
                        if (!EquipScreen.this.forced) {
                            for (int i = 0; i < EquipScreen.this.items.size(); i++) {
                                Item item = EquipScreen.this.items.elementAt(i);
                                item.selected = false;
                            }
                        }
                    }
                });

                Vector menu = new Vector();
                if (EquipScreen.this.items.size() != 0) {
                    // getSelected() is only called here when items is non-empty, and renew is
                    // offered only for kind 0.
                    if (EquipScreen.this.getSelected().kind == 0) {
                        menu.addElement(new Command("Gia h\u1ea1n", new Task(){
                            @Override
                            public void run() {
                                DisplayState.showMessage(Strings.renewingText());
                                // getSelected() is read again when the command runs, not when the
                                // menu was built.
                                PacketSender.getInstance().sendRenew((byte)0, EquipScreen.this.getSelected().id);
                            }
                        }));
                    }
                    menu.addElement(refreshAndBack);
                }
                // The back command is always added, so the popup menu is never empty.
                menu.addElement(back);

                DisplayState.menu.setItems(menu, 0);
            }
        });

        this.useCommand = new Command(Strings.useLabel(), new Task(){
            @Override
            public void run() {
                EquipScreen.this.useSelected();
            }
        });
        this.rightCommand = new Command(Strings.closeLabel(), new Task(){
            @Override
            public void run() {
                // Ask before leaving when the equipped ids differ from the saved ones.
                for (int i = 0; i < EquipScreen.this.savedIds.length; i++) {
                    if (EquipScreen.this.equippedIds[i] != EquipScreen.this.savedIds[i]) {
                        DisplayState.showConfirm(
                            Strings.saveChangesText(),
                            new Task() {
                                @Override
                                public void run() {
                                    EquipScreen.this.saveSlots();
                                }
                            },
                            new Task() {
                                @Override
                                public void run() {
                                    EquipScreen.this.close();
                                }
                            }
                        );
                        return;
                    }
                }
                // When nothing differs, the screen resets without asking.
                EquipScreen.this.close();
            }
        });
        this.text = Strings.titleText();
        this.lineCount = 4;
        this.computeHeight();
        // Large screens use taller cells, fewer columns and a cell padding.
        if (DisplayState.largeLayout) {
            this.cellSize = 30;
            this.columns = 2;
            this.cellPadding = 5;
        } else {
            this.cellSize = 20;
            this.columns = 3;
            this.cellPadding = 0;
        }
    }

    public void saveSlots() {
        DisplayState.setLabel(Strings.menuSelectLabel());
        PacketSender.getInstance().sendEquipChange(equippedIds);
    }

    public void close() {
        blinking = true;

        DisplayState.closeDialog();
        restoreEquipped();
    }

    public void showDescription() {
        DisplayState.showMessage(description);
    }

    /**
     * Handles the selected slot: asks for confirmation when it has expired,
     * sends a GUI action for kind-1 slots, otherwise equips it on the player.
     */
    public void useSelected() {
        // Any exception ends the handler silently, and steps already applied stay in place.
        try {
            if (items.size() == 0) return;
            if (getSelected() == null) return;
            if (getSelected().locked) return;
            if (getSelected().expireDays == 0) {
                DisplayState.showConfirm(Strings.getTooltip(),
                        new Task() {
                            @Override
                            public void run() {
                                DisplayState.setLabel(Strings.menuSelectLabel());
                                // getSelected() is read again when the dialog is confirmed, so the
                                // renew request goes for whatever slot is selected then, not
                                // necessarily the one shown.
                                PacketSender.getInstance().sendRenew((byte) 0, getSelected().id);
                            }
                        },
                        new Task() {
                            @Override
                            public void run() {
                                DisplayState.closeDialog();
                            }
                        });
                return;
            }
            AnimationState player = DisplayState.player;
            Item slot = getSelected();
            if (slot.kind == 1) {
                if (slot.spriteIndex == AnimationState.levelCount) {
                    // Only a kind-1 slot at the top level toggles. It sends action 0 when the
                    // character's flag is set, otherwise 1.
                    if (DisplayState.altSkin[player.character]) {
                        slot.dirty = true;
                        PacketSender.getInstance().sendVipLook((byte) 0, slot.id);
                    } else {
                        slot.dirty = false;
                        PacketSender.getInstance().sendVipLook((byte) 1, slot.id);
                    }
                } else {
                    PacketSender.getInstance().sendVipLook((byte) 1, slot.id);
                }
                return;
            }
            // Equipping waits until profileLevel reaches the slot's amount. The message shows the
            // amount needed.
            if (slot.amount > player.profileLevel) {
                DisplayState.showMessage(Strings.levelNeededPrefix() + slot.amount + Strings.levelNeededSuffix());
                return;
            }
            boolean alreadyEquipped = false;
            // A slot already in any of the five equip frames is ignored, and equippedIds stay
            // unchanged.
            for (int i = 0; i < 5; i++) {
                Item frame = player.equipFrames.glyphs[i];
                if ((frame != null) && (slot.id == frame.id)) {
                    alreadyEquipped = true;
                    break;
                }
            }
            if (alreadyEquipped) return;
            // Indexes in equippedIds follow slotTypes, so it may hold at most 5 kinds. Entries whose
            // key does not match keep their earlier value.
            for (int i = 0; i < slotTypes.length; i++) {
                if (slot.slot == slotTypes[i]) equippedIds[i] = slot.id;
            }
            player.setEquipped(slot, GlyphRenderer.cloneGlyph(player.character, (byte) slot.slot, player.equipTable[player.character][slot.slot]));
            player.updateAllFrames();
            rebuildSlots();
            calculateStats();
        } catch (Exception e) {
        }
    }

    public void openItems() {
        blinking = true;
        if (DisplayState.itemScreen == null) DisplayState.itemScreen = new InventoryScreen();
        DisplayState.itemScreen.showFrom(BaseScreen.current);
    }

	//////////////////////////////////////////
	// Item management
	//////////////////////////////////////////
	
	public void setEntries(Vector av) {allItems  = av;loadItems();}
	

	///////////////////////////////
	// Item picker functions
	///////////////////////////////

	// Clamps the selection into range and returns the selected item, or null when there is none.
	public Item getSelected() {
		if (items.size() ==0) return null;
		if (selectedIndex <= 0)
			selectedIndex = 0;
		else if (selectedIndex >= items.size())
			selectedIndex = items.size() - 1;
		return items.elementAt(selectedIndex);
	}

	public void updateSelection(){
		nameShift = -1;
		accumulator = 0;
		hasCarry = false;
		description = "";
		// With nothing selected, itemName and the widths keep their previous values.
		Item currentEquip = getSelected();
		if (currentEquip != null) {
			captionX = screenWidth/2-4;
			carryBits = Fonts.font.getWidth(currentEquip.name);
			itemName = currentEquip.name;
			description = currentEquip.hasIcon ? currentEquip.description : currentEquip.describeStats();
			sortedByLevel = Fonts.font.getWidth(itemName);

		}
	}
	public Item findById(int id) {
		for (int i = 0; i < items.size(); i++){ 
			Item itm = items.elementAt(i);
			if (itm.id == id)
				return itm;}
		return null;
	}

	/**
	 * Recalculates stats as a sum of those from the items.
	 */
	public void calculateStats() {
		AnimationState player = DisplayState.player;
		int[] bonuses = new int[5];
		int[] bonusp = new int[5];
		Item vip = null;
		// Only when the flag for the current character is set, the first listed item at levelCount
		// adds its bonuses on top of the equipped ones.
		if (DisplayState.altSkin[DisplayState.player.character]){
			Logger.log("DANG VIP");
			for (int i = 0 ; i <this.items.size();i++){
				Item it = this.items.elementAt(i);
				if (it.spriteIndex == AnimationState.levelCount) {vip =it;break;}
			}
		}
		for (int i =0; i< 5; i++){
			Item it = player.equipFrames.glyphs[i];
			if (it == null) continue;
			for (int j = 0; j < 5; j++){
				bonuses[j] += it.flatBonus[j];
				bonusp[j] += it.percentBonus[j];
			}		
		}
		if (vip != null) {
			for (int j = 0; j < 5; j++){
				bonuses[j] += vip.flatBonus[j];
				bonusp[j] += vip.percentBonus[j];
			}
		}
		// Pet items only add flat bonuses
		if (player.petItems != null) {
			for (int i = 0; i < 4;i++){
				Item it = player.petItems[i];
				if (it == null) continue;
				for (int j =0; j < 5; j++){
					bonuses[j] += it.flatBonus[j];
				}
			}
		}
		this.stats[0] = player.baseStats[0] * 10 + 1000+ bonuses[0]*10;
		// The percent bonus scales base plus 1000 but not the flat item bonuses; base 50, flat 20,
		// percent 10 gives 500+1000+200 plus 1050*10/100=105, so 1805.
		this.stats[0] += ((player.baseStats[0] + 1000) * bonusp[0])/100;
		// Integer division throughout, with 100 meaning no change: rate 200, base plus flat 30 and
		// no percent give 200*110/100 = 220.
		this.stats[1] = GlyphRenderer.findTable(player.character).limit * ((bonuses[1] + player.baseStats[1])/3 + 100 + bonusp[1])/100;
		this.stats[2] = (player.baseStats[2] + bonuses[2])*10;
		// Reads the value just set above, so here the percent also scales the flat bonuses.
		this.stats[2] += bonusp[2] * this.stats[2]/100;
		this.stats[3] = (player.baseStats[3] + bonuses[3])*10;
		this.stats[3] += bonusp[3] * this.stats[3]/100;
		this.stats[4] = (player.baseStats[4] + bonuses[4])*10;
		this.stats[4] += bonusp[4] * this.stats[4]/100;
	}
	
	public void loadEquipped(){
		AnimationState player = DisplayState.player;
		for (int i = 0; i < 5; i++){
			Item it = player.equipFrames.glyphs[i];
			if (it != null) {
				// Empty slots store -1, and equippedIds mirrors savedIds.
				savedIds[i] = (short) it.id;
				player.equipTable[player.character][i] = it.spriteIndex;
				savedGlyphs[i] = new Item();
				savedGlyphs[i].copyFrom(player.equipFrames.glyphs[i]);
			}
			else savedIds[i] = -1;
			equippedIds[i] = savedIds[i];
			
		}
	}

    public void onIconLoaded(int id, byte[] pkt, int length) {
        for (int i = 0; i < allItems.size(); i++) {
            Item it = allItems.elementAt(i);
            if (it.hasIcon && it.id == id) {
                it.icon = Bitmap.fromBytesTagged(pkt, 0, length, "EquipScrenn" + it.id, null);
                ImageStore.put(it.iconId, it.icon);
            }
        }

        for (int i = 0; i < items.size(); i++) {
            Item it = items.elementAt(i);
            if (it.hasIcon && it.id == id) {
                it.icon = Bitmap.fromBytesTagged(pkt, 0, length, "EquipScrenn" + it.id, null);
            }
        }

    }

    public void loadItems() {
        items.removeAllElements();
        int i = 0;
        for (i = 0; i < allItems.size(); i++) {
            Item it = allItems.elementAt(i);
            if (!it.hasIcon && it.character == DisplayState.player.character) {
                items.addElement(it);
            }
        }

        // request the data of each loaded item id once
        int lastId = -1;
        for (i = 0; i < allItems.size(); i++) {
            Item it = allItems.elementAt(i);
            if (!it.hasIcon) {
                continue;
            }
            int id = it.id;
            // lastId only skips repeated ids that sit next to each other in allItems.
            if (lastId == id) {
                continue;
            }
            if (it.icon == null) {
                if (ImageStore.contains(it.iconId)) {
                    it.icon = ImageStore.get(it.iconId);
                }
                // The request is sent even when cached icon data was just assigned.
                PacketSender.getInstance().sendIconRequest((byte) 0, id, -1);
            }
            lastId = id;
        }

        inputOffset = items.size() / columns;
        if (items.size() % columns != 0) {
            inputOffset++;
        }

        AnimationState player = DisplayState.player;
        for (i = 0; i < items.size(); i++) {
            Item frame = items.elementAt(i);
            // A slot is replaced only when it already holds the same group.
            if (player.equipFrames.glyphs[frame.slot] != null && player.equipFrames.glyphs[frame.slot].groupId == frame.groupId) {
                player.equipFrames.glyphs[frame.slot].copyFrom(frame);
            }
        }

    }

    public void open() {
        loaded = true;

        blinking = false;
        selectedIndex = 0;
        AnimationState player = DisplayState.player;
        AnimationState.levelCount = player.altTable[player.character][1];

        loadEquipped();

        updateSelection();

        DisplayState.player.updateAllFrames();

        for (int i = 0; i < 5; i++) {
            equippedIds[i] = -1;
            savedIds[i] = -1;
        }

        loadItems();

        // This shares the items Vector rather than copying it, so later loadItems calls also
        // change displayList.
        displayList = items;

        rebuildSlots();

        calculateStats();

        compareSelected();
    }

    public void updateScroll() {
        // ease the scroll position towards the target in 1/16 steps
        if (scrollPos != scrollTarget) {
            // Each call moves a quarter of the remaining distance, keeping the leftover sixteenths
            // in scrollFraction. For example, from 0 towards 100 the delta is 400, so the position
            // moves 25; the next delta is 300, so it moves 18 and carries 12.
            scrollDelta = (scrollTarget - scrollPos) << 2;
            scrollFraction += scrollDelta;
            scrollPos += scrollFraction >> 4;
            // Arithmetic shift floors negative sums, and this mask keeps the carry in 0..15, so
            // moving upward also accumulates correctly.
            scrollFraction &= 0xf;
        }

        // Ceiling division: 7 items in 3 columns give 3 rows. A column count of 0 throws.
        rowCount = itemCount / columns;
        if (itemCount % columns != 0) {
            rowCount++;
        }

        int max = rowCount * cellSize;
        max -= 60;
        if (scrollPos > max) {
            scrollPos = max;
        }
        // The lower clamp comes second so that content shorter than 60 pixels pins the position to
        // 0.
        if (scrollPos < 0) {
            scrollPos = 0;
        }
    }

   public void drawGrid(Canvas painter, int x, int y) {
      painter.setColor(4156571);
      painter.fillRoundRect(x - 5, this.posY + 96, 72, 67, 6, 6, false);
      painter.setClip(x - 1, y - 1, 62, 60);
      // Shift the grid up by the shared scroll amount; the translate at the end of the method
      // undoes it.
      painter.translate(0, -scrollPos);
      int col = 0;
      int row = 0;

      for(int i = 0; i < this.items.size(); ++i) {
         Item slot = this.items.elementAt(i);
         int sx = x + col * this.cellSize + this.cellPadding;
         int sy = y + row * this.cellSize + this.cellPadding;
         if (slot != null) {
            AnimationState player = DisplayState.player;
            // mark the item that is already equipped in this slot type
            Item equipped = player.equipFrames.glyphs[slot.slot];
            if (equipped != null && slot.id == equipped.id) {
               painter.setColor(4819660);
               painter.fillRect(sx, sy, 16, 16, true);
            }

            if (slot.kind == 1) {
               painter.setColor(5361158);
               painter.fillRect(sx, sy, 16, 16, true);
               // For a locally owned slot on an alternate-loadout kind, this fill paints over the
               // status fill.
               if (DisplayState.altSkin[player.character] && slot.spriteIndex == AnimationState.levelCount) {
                  painter.setColor(5963263);
                  painter.fillRect(sx, sy, 16, 16, true);
               }
            }

            if (slot.expireDays == 0) {
               painter.setColor(9014930);
               painter.fillRect(sx, sy, 16, 16, true);
            }

            if (this.selectedIndex == i) {
               painter.setColor(16767817);
               painter.fillRect(sx - 1, sy - 1, 18, 18, true);
               if (!DisplayState.scrollLocked) {
                  // Scroll lock freezes scrollTarget at its last value. It is the selected cell's
                  // distance below y + 20.
                  scrollTarget = sy - (y + 20);
               }

               Item selected = this.items.elementAt(this.selectedIndex);

               // move the cursor to the slot type of the selected item
               for(int k = 0; k < this.slotTypes.length; ++k) {
                  // There is no break, so if several data entries match, the cursor ends on the
                  // last one.
                  if (selected.slot == this.slotTypes[k]) {
                     this.cursorIndex = k;
                  }
               }
            }

            // Filled last, so a highlight covers any earlier fill on this cell.
            if (slot.selected) {
               painter.setColor(16777215);
               painter.fillRect(sx, sy, 16, 16, true);
            }

            slot.paint(painter, sx, sy, true);
            if (!slot.locked) {
               // one dot per remaining upgrade
               for(int k = 0; k < 3 - slot.upgradeLevel; ++k) {
                  // On the selected cell the dots are drawn in black (0) so they stand out from
                  // the border.
                  painter.setColor(i != this.selectedIndex ? 16377901 : 0);
                  painter.fillRect(sx + k * 4, sy, 2, 2, true);
               }
            }
         }

         ++col;
         // Wrap to a new row after columns cells. Null entries still take a cell, so positions
         // stay tied to the list index.
         if (col == this.columns) {
            ++row;
            col = 0;
         }
      }

      // Translating by minus the current Y offset sets vertical translation back to zero, so later
      // drawing is not shifted.
      painter.translate(0, -painter.getTranslateY());
   }

   public void drawCaption(Canvas painter) {
      painter.setColor(1521982);
      painter.setClip(this.screenWidth / 2 - 9, this.posY + 40 + 90, 95, 60);
      painter.fillRoundRect(this.screenWidth / 2 - 9, this.posY + 40 + 90, 95, 16, 6, 6, false);
      painter.fillRoundRect(this.screenWidth / 2 - 9, this.posY + 58 + 90, 95, 16, 6, 6, false);
      AnimationState player = DisplayState.player;
      String s = Logger.format(player.money) + Strings.moneySuffix() + "-" + player.credits + Strings.creditSuffix();
      Fonts.font.drawString(painter, s, this.captionX + this.moneyScroll, this.posY + 41 + 90, 0);
      Fonts.bodyFont.drawString(painter, this.itemName, this.screenWidth / 2 - 4 + this.nameShift + this.nameScroll, this.posY + 59 + 90, 0);
      // Put the clip back to the full display so later drawing is not cut off.
      painter.setClip(0, 0, DisplayState.width, DisplayState.height);
   }

   public void drawSlots(Canvas painter) {
      painter.setColor(16767817);
      // slotX and slotY are read by the same index. Both need at least five entries for the
      // loop below.
      painter.drawRect(this.slotX[this.cursorIndex] - 9, this.slotY[this.cursorIndex] - 9, 17, 17, false);
      painter.drawRect(this.slotX[this.cursorIndex] - 10, this.slotY[this.cursorIndex] - 10, 19, 19, false);
      painter.setColor(1521982);
      painter.drawRect(this.slotX[this.cursorIndex] - 11, this.slotY[this.cursorIndex] - 11, 21, 21, false);

      for(int k = 0; k < 5; ++k) {
         this.drawSlotFrame(painter, emptySlotIcon, this.slotX[k], this.slotY[k]);
         Item slot = this.wornGlyphs[k];
         if (slot != null) {
            slot.paint(painter, this.slotX[k] - 8, this.slotY[k] - 8, true);
         } else {
            painter.drawRegion(emptySlotIcon, 0, 0, 16, 16, 0, this.slotX[k], this.slotY[k], 3, true);
         }
      }

      AnimationState player = DisplayState.player;
      byte kind = player.character;
      this.outfit = DisplayState.altSkin[kind] ? player.altFrames : player.equipFrames;
      // The second argument is 4 on frames 0–2 of every 5 and 5 on frames 3–4.
      Unit.draw(kind, DisplayState.frameCount % 5 <= 2 ? 4 : 5, DisplayState.width / 2 - 52, this.posY + 71, 0, this.outfit, painter);
   }

  public void drawStats(Canvas g) {

    Fonts.font.drawString(g, "Level: " + DisplayState.player.level, screenWidth / 2 + 24, posY + 22, 3);

    Fonts.font.drawString(g, DisplayState.player.expPercent + "%", screenWidth / 2 + 75, posY + 22, 3);

    for (int i = 0; i < 5; i++) {
      // Row icon, taken from a vertical strip of 16x16 frames
      g.drawRegion(statIcons, 0, i * 16, 16, 16, 0, screenWidth / 2 - 1, posY + 46 + i * 18, 3, false);

      // Boxes of the row
      g.setColor(0x24496d);
      // Rows step 18 px over 16 px boxes, leaving a 2 px gap.
      g.fillRect(DisplayState.width / 2 + 9, posY + 38 + i * 18, 35, 16, false);
      g.fillRect(DisplayState.width / 2 + 46, posY + 38 + i * 18, 18, 16, false);
      g.fillRect(DisplayState.width / 2 + 66, posY + 38 + i * 18, 19, 16, false);

      AnimationState state = DisplayState.player;

      // Math.abs leaves Integer.MIN_VALUE negative, so that value still prints with a minus.
      String strDeltaX = Math.abs(state.flatDeltas[i]) + "";
      String strDelta = Math.abs(state.percentDeltas[i]) + "";

      String strCount = stats[i] + "";

      // Values are drawn unsigned; the font shows their sign flag
      Fonts.neutralFont.drawString(g, strCount, screenWidth / 2 + 26, posY + 39 + i * 18, 3);
      // Sign codes are 0 neutral, 1 positive and 2 negative; any other code leaves the column
      // blank.
      if (state.flatSigns[i] == 0)
        Fonts.neutralFont.drawString(g, strDeltaX, screenWidth / 2 + 56, posY + 39 + i * 18, 3);

      if (state.flatSigns[i] == 2)
        Fonts.negativeFont.drawString(g, strDeltaX, screenWidth / 2 + 56, posY + 39 + i * 18, 3);

      if (state.flatSigns[i] == 1)
        Fonts.positiveFont.drawString(g, strDeltaX, screenWidth / 2 + 56, posY + 39 + i * 18, 3);

      if (state.percentSigns[i] == 0)
        Fonts.neutralFont.drawString(g, strDelta, screenWidth / 2 + 75, posY + 39 + i * 18, 3);

      if (state.percentSigns[i] == 2)
        Fonts.negativeFont.drawString(g, strDelta, screenWidth / 2 + 75, posY + 39 + i * 18, 3);

      if (state.percentSigns[i] == 1)
        Fonts.positiveFont.drawString(g, strDelta, screenWidth / 2 + 75, posY + 39 + i * 18, 3);
    }
  }

  public void drawSlotFrame(Canvas g, Bitmap surface, int x, int y) {
    g.setColor(0x3f6c9b);
    // The outline then spans x-10 to x+10 of the given point, and the inner rect spans x-9 to x+9.
    x--;
    y--;
    g.fillRoundRect(x - 9, y - 9, 20, 20, 4, 4, false);
    g.setColor(0xfff584);
    g.fillRect(x - 8, y - 8, 18, 18, false);
  }

	/**
	 * Server-icon items are matched by id and the others by ownerId. Only the first match takes
	 * damage, and a slot that reaches zero or below is clamped to 0 and removed.
	 */
	public void removeItem(int id, int amount) {
		for (int i = 0; i < displayList.size(); i++) {
			Item slot = displayList.elementAt(i);
			if (slot.hasIcon) {
				if (slot.id != id)
					continue;
				int hp = slot.quantity;
				hp -= amount;
				slot.quantity = hp;
				if (hp <= 0) {
					slot.quantity = 0;
					displayList.removeElement(slot);
				}
				return;
			}
			if (slot.ownerId != id)
				continue;
			int hp = slot.quantity;
			hp -= amount;
			slot.quantity = hp;
			if (hp <= 0) {
				slot.quantity = 0;
				displayList.removeElement(slot);
				// Removing an inactive slot also clears the header glyph at this inventory
				// position.
				wornGlyphs[i] = null;
			}
			return;
		}
	}

	public void restoreEquipped() {
		try {
			AnimationState player = DisplayState.player;
			// Each non-null block state is copied onto the frame slot with the same index.
			for (int i = 0; i < savedGlyphs.length; i++) {
				Item state = savedGlyphs[i];
				if (state != null) {
					Item block = player.equipFrames.glyphs[i];
					block.copyFrom(state);
				}
			}
			// After this, both fields share one Vector. If any update throws, displayList keeps its
			// old contents.
			displayList = items;
		} catch (Exception e) {
			// empty catch block
		}
	}

	public void compareSelected() {
		if (displayList.size() == 0)
			return;
		try {
			AnimationState player = DisplayState.player;
			Item selected = getSelected();
			if (selected == null)
				return;
			byte d = player.character;
			byte slotpos = (byte) selected.slot;
			GlyphRenderer.lookupGlyph(d, slotpos, player.equipTable[d][slotpos]);
			Item extra = player.equipFrames.glyphs[selected.slot];
			// server-icon, forced or kind-1 selections are applied to themselves
			if (selected.hasIcon || forced || selected.kind == 1) {
				extra = selected;
			}
			player.computeDeltas(selected, extra);
			updateSelection();
			nameMarquee.position = -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void rebuildSlots() {
		for (int i = 0; i < 5; i++) {
			AnimationState player = DisplayState.player;
			// An empty frame slot is looked up with -1.
			short slotVal = -1;
			Item slot = player.equipFrames.glyphs[i];
			if (slot != null) {
				slotVal = slot.spriteIndex;
			}
			wornGlyphs[i] = GlyphRenderer.lookupGlyph(player.character, (byte) i, slotVal);
		}
	}
  public void addItem(Item item) {
    // allItems is static and shared by every screen; new items go first in both lists.
    allItems.insertElementAt(item, 0);
    this.items.insertElementAt(item, 0);
  }

  /** Moves the point one step and reverses its direction at either end of its range. */
  public OrbPoint stepMarquee(OrbPoint marquee, int limit) {
    // The upward turn happens only past 5, the downward one only past -limit. With limit 40 from
    // 0, the position climbs to 6, turns, falls to -41, turns again, and so on.
    marquee.position += marquee.direction;
    if ((marquee.direction == -1) && (Math.abs(marquee.position) > limit)) {
      marquee.direction *= -1;
    }
    if ((marquee.direction == 1) && (marquee.position > 5)) {
      marquee.direction *= -1;
    }
    return marquee;
  }

  @Override
  public void showFrom(BaseScreen from) {
    if (this.selectedIndex < 0) {
      this.selectedIndex = 0;
    }
    // The upper clamp runs last, so an empty list leaves -1.
    if (this.selectedIndex > this.items.size() - 1) {
      this.selectedIndex = (this.items.size() - 1);
    }
    if (getSelected() != null) {
      updateSelection();
    }
    super.showFrom(from);
  }

  @Override
  public void onPointerReleased(int x, int y, int pointer) {
    super.onPointerReleased(x, y, pointer);
    this.dragging = false;
    int left = this.screenWidth / 2 - 86;
    int top = this.posY + 96;
    if (DisplayState.contains(left, top + this.cellPadding, 72, 87, pointer)) {
      int gridY = y + scrollPos - top - this.cellPadding;
      // Row from height, column from width. With cellSize 20, columns 4, gridY 45 and x
      // offset 30, the cell is 2*4+1 = 9.
      int cell = gridY / this.cellSize * this.columns + (x - left - this.cellPadding) / this.cellSize;
      // Tapping the already selected cell again runs the centre command.
      if (cell == this.selectedIndex) {
        Command button = this.centerCommand;
        if ((button != null) && (DisplayState.clicked)) {
          button.action.run();
        }
      }
      this.selectedIndex = cell;
      updateSelection();
      if (this.selectedIndex < 0) {
        this.selectedIndex = 0;
      }
      if (this.selectedIndex > this.items.size() - 1) {
        this.selectedIndex = (this.items.size() - 1);
      }
    }
    compareSelected();
  }

  @Override
  public void onKeyPressed(int x, int y, int pointer) {
    super.onKeyPressed(x, y, pointer);
    int left = this.screenWidth / 2 - 78;
    int top = this.posY + 102;
    if (DisplayState.pointerDown[pointer] && DisplayState.contains(left, top, 72, 87, pointer)) {
      int gridY = y + dragPos - top;
      this.selectedIndex = (gridY / this.cellSize * this.columns + (x - left - this.cellPadding) / this.cellSize);
      updateSelection();
      if (this.selectedIndex < 0) {
        this.selectedIndex = 0;
      }
      if (this.selectedIndex > this.items.size() - 1) {
        this.selectedIndex = (this.items.size() - 1);
      }
    }
    if ((DisplayState.keys[2]) || (DisplayState.keys[4]) || (DisplayState.keys[6]) || (DisplayState.keys[8])) {
      if (DisplayState.keys[2]) {
        this.selectedIndex -= this.columns;
      }
      if (DisplayState.keys[8]) {
        this.selectedIndex += this.columns;
      }
      if (DisplayState.keys[4]) {
        this.selectedIndex -= 1;
      }
      if (DisplayState.keys[6]) {
        this.selectedIndex += 1;
      }
      // Arrow keys wrap from the last cell to 0 and from 0 to the last. The upper check comes
      // first, so an empty list leaves 0.
      if (this.selectedIndex > this.items.size() - 1) {
        this.selectedIndex = 0;
      }
      if (this.selectedIndex < 0) {
        this.selectedIndex = (this.items.size() - 1);
      }
      // Scrolls to the selected row: row 2 gives 60, rows 0 gives 0 after clamping.
      scrollTarget = (this.selectedIndex / this.columns * 40 - 20);
      if (scrollTarget < 0) {
        scrollTarget = 0;
      }
      BaseScreen.clearKeys();
      // The name, text and stat changes follow the new selection, as after a tap.
      compareSelected();
    }
  }

  @Override
  public void pointerDragged(int x, int y, int pointer) {
    super.pointerDragged(x, y, pointer);
    if (!this.dragging) {
      this.dragStart = scrollPos;
      this.dragging = true;
    }
    if (DisplayState.largeLayout) {
      // Wide displays triple how far a drag scrolls.
      this.dragFactor = 3;
    }
    scrollTarget = (this.dragStart + (DisplayState.pointerY[pointer] - y) * this.dragFactor);
    dragPos = (this.dragStart + DisplayState.pointerY[pointer] - y);
    // At or above the top, both offsets reset so scrolling never goes negative.
    if (scrollTarget <= 0) {
      scrollTarget = 0;
      dragPos = 0;
    }
  }

  @Override
  public void paint(Canvas g) {
    super.paint(g);
    drawSlots(g);
    drawGrid(g, this.screenWidth / 2 - 78, this.posY + 102);
    drawCaption(g);
    drawStats(g);
    paintBase(g);
  }

  public void addStack(Item item, boolean stack) {
    boolean exists = true;
    for (int i = 0; i < allItems.size(); i++) {
      Item li = allItems.elementAt(i);
      if ((li.hasIcon) && (li.id == item.id)) {
        li.quantity = (!stack ? li.quantity + 1 : li.quantity + item.quantity);
        exists = false;
        break;
      }
    }
    // True only when no visible entry shares this id. A match instead gains rank, by 1 or by the
    // item's own rank when stacking, and the item is not inserted.
    if (exists) {
      if (ImageStore.contains(item.iconId)) {
        item.icon = ImageStore.get(item.iconId);
      } else {
        PacketSender.getInstance().sendIconRequest((byte)0, item.id, -1);
      }
      allItems.insertElementAt(item, 0);
    }
  }

  @Override
  public void tick() {
    super.tick();
    this.itemCount = this.items.size();
    this.centerCommand = this.useCommand;
    this.leftCommand = this.menuCommand;
    updateScroll();
    AnimationState.levelCount = DisplayState.player.altTable[DisplayState.player.character][1];
    String subtitle = Logger.format(DisplayState.player.money) + Strings.moneySuffix() + "-" + DisplayState.player.credits + Strings.creditSuffix();
    int pixelWidth = Fonts.font.getWidth(subtitle);
    // Only captions wider than 85 pixels scroll, by up to their width minus 80. A 120-pixel
    // caption gives limit 40. A caption that fits keeps its last offset rather than being reset to
    // 0.
    if (pixelWidth > 85) {
      stepMarquee(this.moneyMarquee, pixelWidth - 80);
    }
    this.moneyScroll = this.moneyMarquee.position;
    pixelWidth = Fonts.font.getWidth(this.itemName);
    if (pixelWidth > 85) {
      stepMarquee(this.nameMarquee, pixelWidth - 80);
    }
    this.nameScroll = this.nameMarquee.position;
  }
}
