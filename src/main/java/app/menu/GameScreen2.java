package app.menu;

import java.util.Vector;

import bullet.GridMenu;
import bullet.Item;
import game.DisplayState;
import game.PlayerInfo;
import net.NetSession;
import app.net.PacketSender;
import app.shop.ShopScreen2;
import app.ui.AnimationState;
import app.ui.Logger;
import app.ui.Strings;
import app.ui.Task;

public class GameScreen2 extends BaseScreen {
   public Vector<AnimationState> items = new Vector<>();
   public static byte itemCount = 8; // total number of item slots
   static int selectedIndex2 = -1; // high part of the combined code
   static int codeLow = -1; // low part of the combined code
   public int[] values;
   public int cooldown;
   int FrameLimiter = 60;
   int cameraX;
   int activeId;
   private int[] xPositions;
   private int hoverIndex;
   private int currentIndex;
   int selectedIndex = -1;
   int labelGap = 0;
   private boolean confirming;
   private boolean dragging;
   private int actionMode;
   int anchorX;
   int anchorY;
   int cursorX;
   NetSession session;
   public static GridMenu font;
   public static Assets.Config config;

   private void handleDrag(int x, int y) {
   }

   private void clearPending() {
   }

   private void chooseItem() {
      Logger.log("========================= doChooseItemEquip!!!! " + this.actionMode);
      if (this.actionMode == 0) {
         // A hover index past the slots does nothing.
         if (this.hoverIndex >= this.values.length) {
            return;
         }

         String msg;
         // A value of -1 marks an empty slot.
         if (this.values[this.hoverIndex] == -1) {
            msg = Strings.emptySlotText();
         } else {
            ShopScreen2.countUses(this.values);
            Item item = ShopScreen2.getItem(font.selectedIndex);
            // the first press only arms the choice, a second press applies it
            if (this.confirming && !item.special) {
               if (item.subtype > 0 || item.unique) {
                  // Refused at the limit, confirming stays true, so the next press tries to apply
                  // again without re-arming.
                  if (item.offsetX >= item.level) {
                     msg = Strings.levelPrefixText() + (int)item.level + Strings.levelSuffixText();
                     DisplayState.showMessage(msg);
                     return;
                  }

                  // Resetting confirming means the next change again needs two presses.
                  this.values[this.hoverIndex] = item.nextLevel;
                  this.confirming = false;
                  this.clearPending();
                  return;
               }

               // Items that are neither ranked nor unique only show this text, and confirming
               // stays set.
               msg = Strings.noItemText();
            } else {
               this.confirming = true;
               return;
            }
         }

         DisplayState.showMessage(msg);
      } else if (this.actionMode == 1) {
         if (this.dragging) {
            DisplayState.showProgress(Strings.waitingText());
            this.dragging = false;
            // In this case the progress text is shown and dragging cleared, but no choice is sent.
            if (this.currentIndex == 3 && ShopScreen2.getItem(11).subtype == 0) {
               return;
            }

            PacketSender.getInstance().sendChoice((byte)this.currentIndex);
         } else {
            // The first press starts a drag at the anchor shifted by -45, -22; the next press
            // sends the choice.
            this.dragging = true;
            this.handleDrag(this.anchorX - 45, this.anchorY - 22);
         }
      }

   }

   private void submitNumberInput() {
      DisplayState.inputDialog.open(Strings.firstCodePromptText(), new Task() {
         @Override
         public void run() {
            // The second prompt opens only after a non-empty first input that the field reports
            // without error; otherwise nothing is stored or sent.
            if (DisplayState.inputDialog.textField.getText() != null && !DisplayState.inputDialog.textField.getText().equals("") && !DisplayState.inputDialog.textField.hasError()) {
               GameScreen2.selectedIndex2 = Integer.parseInt(DisplayState.inputDialog.textField.getText());
               DisplayState.inputDialog.open(Strings.secondCodePromptText(), new Task() {
                  @Override
                  public void run() {
                     if (DisplayState.inputDialog.textField.getText() != null && !DisplayState.inputDialog.textField.getText().equals("")) {
                        // With 12 and then 345 the sent text is "12345"; a low part of 1000 or
                        // more carries into the high part's digits.
                        GameScreen2.codeLow = Integer.parseInt(DisplayState.inputDialog.textField.getText());
                        // both inputs are sent as one number: high * 1000 + low
                        PacketSender.getInstance().requestEmptyRoom((byte)2, (byte)-1, String.valueOf(GameScreen2.selectedIndex2 * 1000 + GameScreen2.codeLow));
                        DisplayState.closeDialog();
                        DisplayState.showMessage(Strings.waitingText());
                     }
                  }
               }, new Task() {
                  @Override
                  public void run() {
                     DisplayState.closeDialog();
                  }
               }, 1);
            }
         }
      }, new Task() {
         @Override
         public void run() {
            DisplayState.closeDialog();
         }
      }, 1);
      DisplayState.inputDialog.show();
   }

   private void exitToMenu() {
      PacketSender.getInstance().sendBoolInt(true, -1);
      DisplayState.showMessage(Strings.waitingText());
   }

   private void tryEquipItems() {
      // Nothing happens while the cooldown is running; only the path that checks the cost sets it.
      if (this.cooldown == 0) {
         // selectedIndex starts at -1, so it must hold a valid item index before this runs or
         // elementAt throws.
         boolean goL = !this.items.elementAt(this.selectedIndex).isVisible;
         if (goL) {
            if (PlayerInfo.current.amount < this.cameraX) {
               DisplayState.showMessage(Strings.notEnoughText());
               return;
            }

            // The cooldown starts only after the cost check passes, so a refused attempt can be
            // retried at once.
            this.cooldown = 30;
         }

         DisplayState.showProgress(Strings.processingText());
         if (goL) {
            if (this.values != null && this.values.length > 0) {
               // the last four slots are cleared when items 15 to 12 have run out
               for(int i = 0; i < this.values.length; ++i) {
                  // With eight slots, indices 7, 6, 5 and 4 are tied to items 15, 14, 13 and 12;
                  // -1 marks the slot empty.
                  if (i == this.values.length - 1 && ShopScreen2.getItem(15).subtype <= 0) {
                     this.values[i] = -1;
                  }

                  if (i == this.values.length - 2 && ShopScreen2.getItem(14).subtype <= 0) {
                     this.values[i] = -1;
                  }

                  if (i == this.values.length - 3 && ShopScreen2.getItem(13).subtype <= 0) {
                     this.values[i] = -1;
                  }

                  if (i == this.values.length - 4 && ShopScreen2.getItem(12).subtype <= 0) {
                     this.values[i] = -1;
                  }
               }
            }

            PacketSender.getInstance().sendChangeGun(this.values);
         }

         PacketSender.getInstance().sendFlag(goL);
         this.refreshValues();
      }

   }

   private void submitName() {
      DisplayState.inputDialog.open(Strings.namePromptText(), new Task() {
         @Override
         public void run() {
            if (!DisplayState.inputDialog.textField.getText().equals("")) {
               String s = DisplayState.inputDialog.textField.getText();
               PacketSender.getInstance().sendString4(s);
               // The name is kept locally only when it is non-empty and has been sent.
               Entity.savedName = s;
               DisplayState.showMessage(Strings.nameSentText());
            }

         }
      }, new Task() {
         @Override
         public void run() {
            DisplayState.closeDialog();
         }
      }, 0);
      DisplayState.inputDialog.show();
   }

   private void submitInput2() {
      DisplayState.inputDialog.open(Strings.textPromptText(), new Task() {
         @Override
         public void run() {
            // The text is sent as entered, even when empty.
            PacketSender.getInstance().sendText2(DisplayState.inputDialog.textField.getText());
            DisplayState.showMessage(Strings.textSentText());
         }
      }, new Task() {
         @Override
         public void run() {
            DisplayState.closeDialog();
         }
      }, 3);
      DisplayState.inputDialog.show();
   }

   private void cancelDialog() {
      PacketSender.getInstance().sendLogout();
      DisplayState.showProgress(Strings.waitingText());
   }

   private void registerListener() {
      DisplayState.navigator.switchTo(this);
   }

   public static int[] createEmptySlots() {
      // Java fills a new int array with 0, so slots 6 and 7 are 0 as well; itemCount below 6 would
      // make these assignments throw.
      int[] quotes = new int[itemCount];
      quotes[0] = 0;
      quotes[1] = 0;
      quotes[2] = 0;
      quotes[3] = 0;
      quotes[4] = 0;
      quotes[5] = 0;
      return quotes;
   }
}
