/*
 * A carousel screen for choosing among ten characters. Each slot draws an outfit built from the
 * player's equipped or alternate part tables, and every tick the row slides toward the screen
 * centre. showFrom records the screen to return to, builds the outfits and sets the centre
 * command. Key and tap input moves the static selected index with wrap-around and moves its
 * neighbours next to it. paint draws the frame, the name and the slots, plus a stat panel once the
 * selected slot has stopped moving. The static owned, price and stats tables are shared by all
 * instances and are read by the purchase tasks when they run.
 */
package app.menu;

import java.util.Vector;

import app.glyph.GlyphRenderer;

import graphics.Canvas;
import graphics.Bitmap;

import app.game.DisplayState;

import app.anim.Backdrop;

import bullet.BlastCell;

import app.ui.AnimationState;
import app.ui.Fonts;
import app.ui.StringUtil;
import app.ui.Task;

import app.net.PacketSender;
import app.net.Command;

public class SlotSelectScreen extends BaseScreen {
   public BaseScreen parent;
   /**
    * Distance in pixels between neighbouring slots: half the screen width minus 50, so a 240-wide
    * screen gives 70.
    */
   private int slotSpacing;
   private int slotCount;
   GlyphRenderer[] outfits;
   /**
    * The stats panel draws these three labels, and the first one has the selected character's
    * shown value appended to it.
    */
   public static final String[] statLabels;
   public static byte[] powerTable;
   public static byte[] hpTable;
   public static final int[][] stats;
   private int[] slotX;
   private int centerX;
   public static Bitmap saleMarker;
   /**
    * Static, so the index survives between showings, and the purchase and select tasks read its
    * value at the moment they run.
    */
   public static int selected = 2;
   /**
    * Subtracted from selected to form the slot byte in purchase requests.
    */
   public static int firstForSale = 3;
   /**
    * A zero entry marks a slot as for sale: drawSlots then draws the marker and price, and
    * updateCommands offers buying.
    */
   public static byte[] owned;
   public static int[] prices;
   /**
    * A value of -1 means the slot has no credit price: drawSlots leaves out the credit text and
    * updateCommands uses the money command directly.
    */
   public static int[] creditPrices;
   /**
    * Set only when centerSlots finds the selected slot exactly at centerX, and cleared again while
    * that slot is for sale.
    */
   boolean centered;
   Command moneyCommand;

   public SlotSelectScreen() {
      this.slotSpacing = BaseScreen.screenWidth / 2 - 50;
      this.slotCount = 10;
      this.outfits = new GlyphRenderer[this.slotCount];
      // Per character: shown value, bar value out of 35, bar value out of 100
      stats[0] = new int[]{hpTable[0], powerTable[0], BlastCell.characterDefence[0]};
      stats[1] = new int[]{hpTable[1], powerTable[1], BlastCell.characterDefence[1]};
      stats[2] = new int[]{hpTable[2], powerTable[2], BlastCell.characterDefence[2]};
      stats[3] = new int[]{hpTable[3], powerTable[3], BlastCell.characterDefence[3]};
      stats[4] = new int[]{hpTable[4], powerTable[4], BlastCell.characterDefence[4]};
      stats[5] = new int[]{hpTable[5], powerTable[5], BlastCell.characterDefence[5]};
      stats[6] = new int[]{hpTable[6], powerTable[6], BlastCell.characterDefence[6]};
      stats[7] = new int[]{hpTable[7], powerTable[7], BlastCell.characterDefence[7]};
      stats[8] = new int[]{hpTable[8], powerTable[8], BlastCell.characterDefence[8]};
      // The last slot has no entry in BlastCell.characterDefence, so its second bar is always empty.
      stats[9] = new int[]{hpTable[9], powerTable[9], 0};
      this.rightCommand = new Command(StringUtil.backLabel(), new Task() {
         @Override
         public void run() {
            SlotSelectScreen.this.returnToParent();
         }
      });
      int startX = BaseScreen.screenWidth >> 1;
      // With spacing 70 on a 240-wide screen: spread = 94 * 10 / 2 = 470, so startX = 120 - 470 =
      // -350 and slot i sits at -350 + 70i. centerSlots then eases the row until the selected slot
      // reaches centre.
      int spread = (this.slotSpacing + 24) * this.slotCount / 2;
      startX -= spread;
      this.slotX = new int[this.slotCount];

      for(int i = 0; i < this.slotCount; ++i) {
         this.slotX[i] = startX + i * this.slotSpacing;
      }

      this.centerX = BaseScreen.screenWidth >> 1;
      this.screenName = "ChangePlayerCSr screen!";
   }

   /**
    * Draws a filled rounded box with a white outline. paint uses it for the 140 by 124 panel
    * behind the name, the slots and the stats.
    */
   public static void drawFrame(int x, int y, int width, int height, Canvas g) {
      g.setColor(8040447);
      g.fillRoundRect(x, y, width, height, 10, 10, false);
      g.setColor(16777215);
      g.drawRoundRect(x, y, width, height, 10, 10, false);
   }

   /**
    * Draws every outfit at its current x, so slots that have slid off-screen are drawn too.
    */
   private void drawSlots(int y, Canvas g) {
      for(int i = 0; i < this.slotCount; ++i) {
         this.outfits[i].drawAll(g, 0, 0, this.slotX[i], y);
         if (owned[i] == 0) {
            g.drawImage(saleMarker, this.slotX[i], y + 5, Canvas.HCENTER | Canvas.TOP, false);
            if (selected == i) {
               // With creditPrices -1 the credit part becomes empty, but the hyphen is still
               // drawn, so a money price of 500 shows as the money text followed by a lone hyphen.
               String moneyPrice = prices[selected] + StringUtil.moneyUnit();
               String creditPrice = creditPrices[selected] + StringUtil.creditUnit();
               if (creditPrices[selected] == -1) {
                  creditPrice = "";
               }

               Fonts.smallFont.drawString(g, moneyPrice + "-" + creditPrice, this.slotX[i], y + 30, 2);
               // This clears centered on every frame where the selected slot has owned == 0 (one for sale).
               // Because render draws the slots before it checks centered, the stat panel only
               // shows for a selected character that is owned.
               this.centered = false;
            }
         }
      }

   }

   public void centerSlots() {
      this.centered = false;
      // Shift binds looser than minus, so this is half the remaining distance, with a floor of 1
      // so the row cannot stall. A gap of 100 closes as 50, 25, 13, 7, 4, 2, 1, 0, and centered
      // becomes true on the tick after the gap reaches 0.
      int step = Math.max(Math.abs(this.centerX - this.slotX[selected] >> 1), 1);
      int i;
      if (this.slotX[selected] < this.centerX) {
         // Every slot moves by the same step, which keeps the spacing between slots.
         for(i = 0; i < this.slotCount; ++i) {
            this.slotX[i] += step;
         }
      } else if (this.slotX[selected] > this.centerX) {
         for(i = 0; i < this.slotCount; ++i) {
            this.slotX[i] -= step;
         }
      } else {
         this.centered = true;
      }

   }

   public void confirmSelection() {
      // The player's alt flag for its current character decides which frame set receives the
      // chosen outfit. The screen then returns to its parent.
      AnimationState state = DisplayState.player;
      // The character's alt flag decides whether the choice fills the alternate frames or the
      // equipped frames.
      if (!DisplayState.altSkin[state.character]) {
         state.equipFrames = this.outfits[selected];
      } else {
         state.altFrames = this.outfits[selected];
      }

      this.returnToParent();
   }

   @Override
   public void onKeyPressed(int x, int y, int pointer) {
      super.onKeyPressed(x, y, pointer);
      if (DisplayState.keys[4] || BaseScreen.leftPressed) {
         // The inner call moves selected back one place and the outer call gives the slot before
         // it, so from selected 0 this gives 9, then 8, with 7 as beforePrevious. Placing them one
         // and two spacings to the left makes wrapped slots show up next to the selection.
         int previous = this.wrapPrevious(selected = this.wrapPrevious(selected, 1), 1);
         int beforePrevious = this.wrapPrevious(previous, 1);
         this.slotX[previous] = this.slotX[selected] - this.slotSpacing;
         this.slotX[beforePrevious] = this.slotX[selected] - this.slotSpacing * 2;
         // The selection changed, so the centre command is rebuilt for the new slot's owned and
         // price state.
         this.updateCommands();
      }

      if (DisplayState.keys[6] || BaseScreen.rightPressed) {
         // This mirrors the left case: selected 9 wraps to 0, next becomes 1 and afterNext becomes
         // 2, placed to the right.
         int next = this.wrapNext(selected = this.wrapNext(selected, 1), 1);
         int afterNext = this.wrapNext(next, 1);
         this.slotX[next] = this.slotX[selected] + this.slotSpacing;
         this.slotX[afterNext] = this.slotX[selected] + this.slotSpacing * 2;
         this.updateCommands();
      }

      if (DisplayState.tapped[pointer]) {
         // Tap zones exclude the bottom bar. On a 240-wide display x 0 to 90 steps left, x 150 to
         // 240 steps right, and the 60-pixel strip between them runs the centre command.
         if (DisplayState.contains(0, 0, DisplayState.width / 2 - 30, DisplayState.height - BaseScreen.bottomBarHeight, pointer)) {
            int previous = this.wrapPrevious(selected = this.wrapPrevious(selected, 1), 1);
            int beforePrevious = this.wrapPrevious(previous, 1);
            this.slotX[previous] = this.slotX[selected] - this.slotSpacing;
            this.slotX[beforePrevious] = this.slotX[selected] - this.slotSpacing * 2;
            this.updateCommands();
         }

         if (DisplayState.contains(DisplayState.width / 2 + 30, 0, DisplayState.width / 2 - 30, DisplayState.height - BaseScreen.bottomBarHeight, pointer)) {
            int next = this.wrapNext(selected = this.wrapNext(selected, 1), 1);
            int afterNext = this.wrapNext(next, 1);
            this.slotX[next] = this.slotX[selected] + this.slotSpacing;
            this.slotX[afterNext] = this.slotX[selected] + this.slotSpacing * 2;
            this.updateCommands();
         }

         if (DisplayState.contains(DisplayState.width / 2 - 30, 0, 60, DisplayState.height - BaseScreen.bottomBarHeight, pointer)) {
            // Runs whatever updateCommands last stored: selecting, buying with money, or opening
            // the payment menu.
            this.centerCommand.action.run();
         }
      }

      // The soft keys read the key flags too, so they run before the flags are cleared.
      this.runSoftKeys(pointer);
      BaseScreen.clearKeys();
   }

   @Override
   public void paint(Canvas g) {
      BaseScreen.drawBackground(g);
      Backdrop.drawLayers(g);
      int height = BaseScreen.screenHeight;
      int centerY = height >> 1;
      // (height - 124) >> 1 centres the 124-high frame vertically, so its top is about centerY -
      // 62, where the name is drawn.
      drawFrame(BaseScreen.screenWidth / 2 - 70, height - 124 >> 1, 140, 124, g);
      Fonts.font.drawString(g, GameScreen2.CHARACTER_NAMES[selected], BaseScreen.screenWidth / 2, centerY - 62, 2);
      this.drawSlots(centerY - 11, g);
      if (this.centered) {
         int top = centerY - 4;
         int left = BaseScreen.screenWidth / 2 - 60;
         Fonts.smallFont.drawString(g, statLabels[0] + stats[selected][0], left, top + 20, 0);
         Fonts.smallFont.drawString(g, statLabels[1], left, top + 34, 0);
         Fonts.smallFont.drawString(g, statLabels[2], left, top + 48, 0);
         g.setColor(0);
         int barX = left + 70;
         g.fillRect(barX, top + 38, 50, 10, false);
         g.fillRect(barX, top + 52, 50, 10, false);
         g.setColor(4868682);
         int firstBarY = top + 40;
         int innerX = left + 72;
         g.fillRect(innerX, firstBarY, 46, 6, false);
         int secondBarY = top + 54;
         g.fillRect(innerX, secondBarY, 46, 6, false);
         g.setColor(16741888);
         // Bars are 46 pixels at full value. A power value of 35 fills the bar, and 21 gives 21 *
         // 46 / 35 = 27 pixels.
         g.fillRect(innerX, firstBarY, stats[selected][1] * 46 / 35, 6, false);
         // The third stat is scaled out of 100, so 50 gives 23 pixels.
         g.fillRect(innerX, secondBarY, stats[selected][2] * 46 / 100, 6, false);
      }

      // Leaves the colour white before the base class paints.
      g.setColor(16777215);
      super.paint(g);
   }

   @Override
   public void showFrom(BaseScreen screen) {
      // The back command returns to this screen.
      this.parent = screen;
      DisplayState.closeDialog();
      m0.ResourceStore.scrollTarget = 0;
      // The outfits array holds no renderers until loadSlots runs, so drawSlots depends on
      // showFrom having run first.
      this.loadSlots();
      this.updateCommands();
      super.show();
   }

   @Override
   public void tick() {
      Backdrop.scrollLayers();
      // Runs once per tick, so the slide speed depends on the tick rate rather than on paint.
      this.centerSlots();
   }

   public void updateCommands() {
      Command command;
      // For an unowned slot, the money and credit commands each ask for confirmation, showing the
      // player's current balance, before sending a purchase.
      if (owned[selected] == 0) {
         command = new Command(StringUtil.buyWithMoneyLabel(), new Task() {
            @Override
            public void run() {
               DisplayState.showConfirm(StringUtil.confirmPrefix() + DisplayState.player.money + StringUtil.moneyUnit(), new Task() {
                  @Override
                  public void run() {
                     if (DisplayState.player.money >= SlotSelectScreen.prices[SlotSelectScreen.selected]) {
                        // The slot is sent as an offset from firstForSale, so selected 5 with
                        // firstForSale 3 sends 2. The second byte is 0 for money and 1 for
                        // credits. Funds are checked only against the locally held amount.
                        PacketSender.getInstance().requestPurchase((byte)(SlotSelectScreen.selected - SlotSelectScreen.firstForSale), (byte)0);
                        DisplayState.showWaiting(StringUtil.purchasedText(), 15);
                     } else {
                        DisplayState.showMessage(StringUtil.notEnoughText());
                     }

                  }
               });
            }
         });
         // Declared final so the OK task below can capture it.
         final Command creditCommand = new Command(StringUtil.buyWithCreditsLabel(), new Task() {
            @Override
            public void run() {
               DisplayState.showConfirm(StringUtil.confirmPrefix() + DisplayState.player.credits + StringUtil.creditUnit(), new Task() {
                  @Override
                  public void run() {
                     // As with money, the check uses the locally held credits and the price of the
                     // slot selected when the confirmation is accepted.
                     if (DisplayState.player.credits >= SlotSelectScreen.creditPrices[SlotSelectScreen.selected]) {
                        PacketSender.getInstance().requestPurchase((byte)(SlotSelectScreen.selected - SlotSelectScreen.firstForSale), (byte)1);
                        DisplayState.showWaiting(StringUtil.purchasedText(), 16);
                     } else {
                        DisplayState.showMessage(StringUtil.notEnoughText());
                     }

                  }
               });
            }
         });
         this.moneyCommand = command;
         Command buyCommand = new Command(StringUtil.okLabel(), new Task() {
            @Override
            public void run() {
               // Offer both ways of paying
               Vector options = new Vector();
               // This reads the moneyCommand field when the popup opens, so it offers whatever
               // updateCommands last stored there.
               options.addElement(moneyCommand);
               options.addElement(creditCommand);
               DisplayState.menu.setItems(options, 2);
            }
         });
         // The two-choice popup is used only when a credit price exists. Otherwise the money
         // command set above becomes the centre command.
         if (creditPrices[selected] != -1) {
            this.centerCommand = buyCommand;
            return;
         }
      } else {
         // For an owned slot, OK shows a message and sends the selected index as a single byte.
         command = new Command(StringUtil.okLabel(), new Task() {
            @Override
            public void run() {
               DisplayState.showMessage(StringUtil.selectedText());
               PacketSender.getInstance().chooseCharacter((byte)SlotSelectScreen.selected);
            }
         });
      }

      this.centerCommand = command;
   }

   protected void returnToParent() {
      this.parent.show();
   }

   /**
    * Builds one renderer per character. Each renderer gets five rows of {character, part 0 to 4,
    * frame id}, and the frame id comes from the alt table when that character's alt flag is set,
    * otherwise from the equip table.
    */
   public void loadSlots() {
      AnimationState state = DisplayState.player;

      // The bound of 10 is fixed here rather than taken from slotCount, so the two must stay
      // equal.
      for(int i = 0; i < 10; ++i) {
         boolean useAlt = DisplayState.altSkin[i];
         short index = (short)i;
         short[] part0 = {index, 0, useAlt ? state.altTable[i][0] : state.equipTable[i][0]};
         short[] part1 = {index, 1, useAlt ? state.altTable[i][1] : state.equipTable[i][1]};
         short[] part2 = {index, 2, useAlt ? state.altTable[i][2] : state.equipTable[i][2]};
         short[] part3 = {index, 3, useAlt ? state.altTable[i][3] : state.equipTable[i][3]};
         short[] part4 = {index, 4, useAlt ? state.altTable[i][4] : state.equipTable[i][4]};
         this.outfits[i] = new GlyphRenderer(new short[][]{part0, part1, part2, part3, part4});
      }

   }

   /**
    * Steps back and wraps past zero: with step 1 and ten slots, index 0 becomes 9.
    */
   public int wrapPrevious(int index, int step) {
      index -= step;
      if (index < 0) {
         index = this.slotCount - step;
      }

      return index;
   }

   /**
    * With step 1 and ten slots, any result above 9 wraps to 0, so 9 becomes 0.
    */
   public int wrapNext(int index, int step) {
      index += step;
      if (index > this.slotCount - step) {
         index = 0;
      }

      return index;
   }

   static {
      statLabels = new String[]{StringUtil.statValueLabel() + "        ", StringUtil.statBar35Label() + "   ", StringUtil.statBar100Label() + "  "};
      // The constructor fills the rows by copying the table values present when it runs, so later
      // changes to hpTable or powerTable do not reach stats.
      stats = new int[10][];
      saleMarker = TeamScreen.markerImage;
      // All slots start as zero, meaning for sale, until the array is written elsewhere.
      owned = new byte[10];
      hpTable = new byte[10];
      powerTable = new byte[10];
      prices = new int[10];
      creditPrices = new int[10];
   }
}
