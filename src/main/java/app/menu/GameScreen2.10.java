package app.menu;

import java.util.Vector;

import app.Game;
import app.Session;
import app.anim.Backdrop;
import bullet.GridMenu;
import bullet.Item;
import app.command.Command;
import app.entity.Unit;
import app.ui.AnimationState;
import app.ui.AudioPlayer;
import app.ui.Strings;
import app.ui.Task;

public class GameScreen2 extends BaseScreen {
   public static byte mode;
   public static GridMenu gridMenu;
   public static AudioPlayer currentMenu;
   public static Resources.Handle handle;
   public int cooldown;
   int cameraX;
   int activeId;
   public Vector<AnimationState> items = new Vector();
   int selectedIndex = -1;
   private boolean editing;
   int anchorX;
   int anchorY;
   int centerY;
   int centerX;
   public int bonus;
   Command defaultState;
   Command cancelState;
   Command confirmState;
   Command downCommand;
   Command gridSize;
   Command layer;
   Command clearCommand;
   Command infoItem;
   Command cancelCommand;
   Command animationFrames;

   @Override
   public void show() {
      super.show();
      Unit.audio = false;
      // Disposes any pending GameMain and clears the reference before layout, so it is released
      // only once.
      GameMain pending = Game.gameMain;
      if (pending != null) {
         pending.dispose();
         Game.gameMain = null;
      }

      // Right-aligns the grid: with width 240 and 4 columns, 240 - (72 + 5) = 163.
      this.anchorX = Game.width - (Item.columns * 18 + 5);
      this.anchorY = Game.height - (BaseScreen.barHeight + 42) + 5;
      this.centerX = Game.width / 2 - 80 + 12;
      this.centerY = Game.height / 2 - 40;
      gridMenu.setAction(new Task() {
         @Override
         public void run() {
            GameScreen2.this.chooseItem();
         }
      });
      this.buildMenu();
      this.refreshSelection();
      gridMenu.label = Strings.gridTitle();
   }

   @Override
   public void update() {
      // Both counters drop by one per update and stop at zero.
      if (this.cooldown > 0) {
         --this.cooldown;
      }

      if (this.bonus > 0) {
         --this.bonus;
      }

      if (!this.editing) {
         this.defaultCommand = this.defaultState;
         if (this.activeId != Session.current.id) {
            this.activeCommand = mode != 7 ? this.downCommand : this.gridSize;
            this.downCommand.titleText = Strings.otherLabel();

            // The local player's own selected entry switches the command label
            for(int i = 0; i < this.items.size(); ++i) {
               AnimationState entry = (AnimationState)this.items.elementAt(i);
               if (entry.id == Session.current.id && entry.selected) {
                  this.downCommand.titleText = Strings.ownSelectedLabel();
                  this.pendingItem = null;
                  this.activeCommand = this.downCommand;
               }
            }
         } else {
            this.activeCommand = this.gridSize;
            this.gridSize.titleText = Strings.ownLabel();
         }
      } else {
         this.activeCommand = this.layer;
      }

      this.step();
      currentMenu.update();
      if (this.editing) {
         gridMenu.update();
      }

      Backdrop.update();
   }

   // Frees every entry held by the given id.
   public void clearSlot(int id) {
      for(int i = 0; i < this.items.size(); ++i) {
         AnimationState entry = (AnimationState)this.items.elementAt(i);
         if (entry.id == id) {
            // An id of -1 marks the entry as free; every entry matching the id is cleared, not
            // just the first.
            entry.id = -1;
            entry.titleText = "";
            entry.selected = false;
         }
      }

   }

   public void refreshSelection() {
      for(int i = 0; i < this.items.size(); ++i) {
         AnimationState entry = (AnimationState)this.items.elementAt(i);
         if (entry.id == this.activeId) {
            entry.selected = true;
         } else {
            entry.selected = false;
         }
      }

   }

   public void setItem(int index, AnimationState item) {
      this.items.setElementAt(item, index);
   }

   public void clearSelection(int value) {
      this.cameraX = value;

      for(int i = 0; i < this.items.size(); ++i) {
         ((AnimationState)this.items.elementAt(i)).selected = false;
      }

   }

   /**
    * Only marks matches as selected and never clears other entries, unlike refreshSelection.
    */
   public void setActiveId(int id) {
      this.activeId = id;

      for(int i = 0; i < this.items.size(); ++i) {
         AnimationState entry = (AnimationState)this.items.elementAt(i);
         if (entry.id == this.activeId) {
            entry.selected = true;
         }
      }

   }

   public void setItems(int id, int value, Vector source) {
      this.cameraX = value;
      // The clone is shallow, so entries stay shared with source; later changes to an entry's
      // fields show in both vectors, but adding or removing entries does not.
      this.items = (Vector)source.clone();
      this.setActiveId(id);

      // Searches source for the first entry held by the local player; if none matches,
      // selectedIndex keeps its previous value.
      for(int i = 0; i < source.size(); ++i) {
         if (((AnimationState)source.elementAt(i)).id == Session.current.id) {
            this.selectedIndex = i;
            break;
         }
      }

   }
}
