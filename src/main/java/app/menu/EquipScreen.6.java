package app.menu;

import java.util.Vector;

import app.ui.AnimationState;
import common.Fonts;
import app.ui.Logger;
import app.ui.Strings;
import game.DisplayState;
import game.Game;
import graphics.Painter;
import items.Loadout;
import items.Slot;
import app.entity.Unit;

public class EquipScreen extends TextItem {
   public Vector<Slot> pending = new Vector<>();
   int screenWidth = DisplayState.width;
   int lastId = -1;
   String key = "";
   Loadout currentImage = null;
   int groupIndex;
   int frameIndex;
   int baseY;
   int[] cursorXs;
   int[] codeTable;
   byte[] data;
   int selectedIndex;
   int cursorIndex;
   static int baseScrollPosition;
   public int cellHeight;
   public int columnCount;
   public int dragOffset;
   static int hoverOffset;

   public void drawGrid(Painter painter, int x, int y) {
      painter.setColor(4156571);
      painter.drawRoundRect(x - 5, this.posY + 96, 72, 67, 6, 6, false);
      painter.setClip(x - 1, y - 1, 62, 60);
      // Shift the grid up by the shared scroll amount; the translate at the end of the method
      // undoes it.
      painter.translate(0, -baseScrollPosition);
      int col = 0;
      int row = 0;

      for(int i = 0; i < this.pending.size(); ++i) {
         Slot slot = this.pending.elementAt(i);
         int sx = x + col * this.cellHeight + this.dragOffset;
         int sy = y + row * this.cellHeight + this.dragOffset;
         if (slot != null) {
            AnimationState template = Game.current;
            // mark the item that is already equipped in this slot type
            Slot equipped = template.loadout.slots[slot.slotType];
            if (equipped != null && slot.uid == equipped.uid) {
               painter.setColor(4819660);
               painter.drawRect(sx, sy, 16, 16, true);
            }

            if (slot.status == 1) {
               painter.setColor(5361158);
               painter.drawRect(sx, sy, 16, 16, true);
               // For a locally owned slot on an alternate-loadout kind, this fill paints over the
               // status fill.
               if (Game.usesAltLoadout[template.kind] && slot.ownerType == AnimationState.LOCAL_OWNER) {
                  painter.setColor(5963263);
                  painter.drawRect(sx, sy, 16, 16, true);
               }
            }

            if (slot.amount == 0) {
               painter.setColor(9014930);
               painter.drawRect(sx, sy, 16, 16, true);
            }

            if (this.selectedIndex == i) {
               painter.setColor(16767817);
               painter.drawRect(sx - 1, sy - 1, 18, 18, true);
               if (!DisplayState.scrollLocked) {
                  // Scroll lock freezes hoverOffset at its last value. It is the selected cell's
                  // distance below y + 20.
                  hoverOffset = sy - (y + 20);
               }

               Slot selected = this.pending.elementAt(this.selectedIndex);

               // move the cursor to the slot type of the selected item
               for(int k = 0; k < this.data.length; ++k) {
                  // There is no break, so if several data entries match, the cursor ends on the
                  // last one.
                  if (selected.slotType == this.data[k]) {
                     this.cursorIndex = k;
                  }
               }
            }

            // Filled last, so a highlight covers any earlier fill on this cell.
            if (slot.highlighted) {
               painter.setColor(16777215);
               painter.drawRect(sx, sy, 16, 16, true);
            }

            slot.draw(painter, sx, sy, true);
            if (!slot.fullyUpgraded) {
               // one dot per remaining upgrade
               for(int k = 0; k < 3 - slot.upgradeLevel; ++k) {
                  // On the selected cell the dots are drawn in black (0) so they stand out from
                  // the border.
                  painter.setColor(i != this.selectedIndex ? 16377901 : 0);
                  painter.drawRect(sx + k * 4, sy, 2, 2, true);
               }
            }
         }

         ++col;
         // Wrap to a new row after columnCount cells. Null entries still take a cell, so positions
         // stay tied to the list index.
         if (col == this.columnCount) {
            ++row;
            col = 0;
         }
      }

      // Translating by minus the current Y offset sets vertical translation back to zero, so later
      // drawing is not shifted.
      painter.translate(0, -painter.getTranslateY());
   }

   public void drawCaption(Painter painter) {
      painter.setColor(1521982);
      painter.setClip(this.screenWidth / 2 - 9, this.posY + 40 + 90, 95, 60);
      painter.drawRoundRect(this.screenWidth / 2 - 9, this.posY + 40 + 90, 95, 16, 6, 6, false);
      painter.drawRoundRect(this.screenWidth / 2 - 9, this.posY + 58 + 90, 95, 16, 6, 6, false);
      AnimationState template = Game.current;
      String s = Logger.format(template.rangeStart) + Strings.lowerSuffix() + "-" + template.rangeEnd + Strings.upperSuffix();
      Fonts.headerFont.drawText(painter, s, this.baseY + this.frameIndex, this.posY + 41 + 90, 0);
      Fonts.bodyFont.drawText(painter, this.key, this.screenWidth / 2 - 4 + this.lastId + this.groupIndex, this.posY + 59 + 90, 0);
      // Put the clip back to the full display so later drawing is not cut off.
      painter.setClip(0, 0, DisplayState.width, DisplayState.height);
   }

   public void drawCursor(Painter painter) {
      painter.setColor(16767817);
      // cursorXs and codeTable are read by the same index. Both need at least five entries for the
      // loop below.
      painter.drawOval(this.cursorXs[this.cursorIndex] - 9, this.codeTable[this.cursorIndex] - 9, 17, 17, false);
      painter.drawOval(this.cursorXs[this.cursorIndex] - 10, this.codeTable[this.cursorIndex] - 10, 19, 19, false);
      painter.setColor(1521982);
      painter.drawOval(this.cursorXs[this.cursorIndex] - 11, this.codeTable[this.cursorIndex] - 11, 21, 21, false);

      for(int k = 0; k < 5; ++k) {
         this.drawFrame(painter, GameMain.barIcon, this.cursorXs[k], this.codeTable[k]);
         Slot slot = this.equippedSlots[k];
         if (slot != null) {
            slot.draw(painter, this.cursorXs[k] - 8, this.codeTable[k] - 8, true);
         } else {
            painter.drawRegion(GameMain.barIcon, 0, 0, 16, 16, 0, this.cursorXs[k], this.codeTable[k], 3, true);
         }
      }

      AnimationState template = Game.current;
      byte kind = template.kind;
      this.currentImage = Game.usesAltLoadout[kind] ? template.altLoadout : template.loadout;
      // The second argument is 4 on frames 0–2 of every 5 and 5 on frames 3–4.
      Unit.drawUnit(kind, DisplayState.frameCount % 5 <= 2 ? 4 : 5, DisplayState.width / 2 - 52, this.posY + 71, 0, this.currentImage, painter);
   }
}
