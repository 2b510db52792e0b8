/*
 * Runs a multiplayer waiting room: it holds eight player entries, the local player's item slots,
 * the host id and the bet, and turns soft-key commands and pointer taps into requests sent through
 * PacketSender, with messages shown through DisplayState. The constructor lays out the slot
 * positions and builds every command. show() then recomputes the anchors, wires the item picker to
 * chooseItem and builds the menu. setPlayers must have placed ownIndex on a real entry before any
 * command that indexes players by ownIndex runs. Each frame, update() counts down the cooldowns
 * and picks the soft keys, and paint() draws the backdrop, frame, players, HUD, slots and picker
 * in that order. The static initializer loads the shared images and the map pack, and
 * loadMapImages builds the map previews from that pack.
 */
package app.menu;

import java.util.Vector;

import bullet.BlastCell;
import bullet.GridMenu;
import bullet.Item;
import app.anim.Backdrop;
import app.data.Constants;
import app.entity.Unit;
import app.game.DisplayState;
import app.game.ResourcePaths;
import app.net.Command;
import app.net.PacketSender;
import app.shop.ShopScreen2;
import app.ui.AnimationState;
import app.ui.AudioPlayer;
import app.ui.BlastListener;
import app.ui.Fonts;
import app.ui.Logger;
import app.ui.Strings;
import app.ui.Task;
import app.ui.Tooltip;
import graphics.Bitmap;
import graphics.Canvas;

public class GameScreen2 extends BaseScreen {
   /**
    * One entry per seat, indexed by seat; the constructor creates eight, odd seats stand on the
    * right, and an id of -1 marks an empty seat for every loop in this class.
    */
   public Vector<AnimationState> players = new Vector<>();
   /**
    * Sizes itemSlots in the constructor and createEmptySlots; it is static, so every instance
    * built afterwards uses the same value.
    */
   public static byte itemCount = 8; // total number of item slots
   static int codeHigh = -1; // high part of the combined code
   static int codeLow = -1; // low part of the combined code
   /**
    * Holds item types per slot; -1 is treated as empty by chooseItem and openDetails, and
    * resetSlots also writes -2, which openDetails treats as empty as well because it tests for any
    * negative value.
    */
   public int[] itemSlots;
   /**
    * Counted in update() calls: toggleReady sets it to 30 and ignores input until update has
    * brought it back to zero.
    */
   public int cooldown;
   int bet;
   int hostId;
   private int hoverIndex;
   private int currentIndex;
   /**
    * Seat of the local player in players, set by setPlayers and movePlayer; toggleReady, buildMenu
    * and the leave command read players.elementAt(ownIndex) directly.
    */
   int ownIndex = -1;
   private boolean dragging;
   private int actionMode;
   /**
    * Static, so each new GameScreen2 replaces the picker that earlier instances and the static
    * paths share.
    */
   public static GridMenu itemPicker;

   private void handleDrag(int x, int y) {
   }

   private void clearPending() {
   }

   /**
    * Runs when the picker reports a selection or the choose command fires; hoverIndex picks the
    * slot and itemPicker.selectedIndex picks the item to put into it.
    */
   private void chooseItem() {
      Logger.log("========================= doChooseItemEquip!!!! " + this.actionMode);
      if (this.actionMode == 0) {
         // A hover index past the end, possible because onPointerReleased computes it from raw
         // coordinates, is ignored without any message.
         if (this.hoverIndex >= this.itemSlots.length) {
            return;
         }

         String msg;
         // Only an exact -1 counts as empty here; a -2 written by resetSlots takes the replace
         // path below.
         if (this.itemSlots[this.hoverIndex] == -1) {
            msg = Strings.emptySlotText();
         } else {
            ShopScreen2.countUses(this.itemSlots);
            Item item = ShopScreen2.getItem(itemPicker.selectedIndex);
            // the first press only arms the choice, a second press applies it
            if (this.editing && !item.special) {
               // A choice goes through only for an owned or unique item whose uses are still below
               // its level; otherwise the player is shown either the level-limit text or the
               // no-item text.
               if (item.owned > 0 || item.unique) {
                  if (item.uses >= item.level) {
                     msg = Strings.levelPrefixText() + item.level + Strings.levelSuffixText();
                     DisplayState.showMessage(msg);
                     return;
                  }

                  // The slot takes item.type, the picker item's type, not its index, and leaving
                  // editing closes the picker before the next update.
                  this.itemSlots[this.hoverIndex] = item.type;
                  this.editing = false;
                  this.clearPending();
                  return;
               }

               msg = Strings.noItemText();
            } else {
               this.editing = true;
               return;
            }
         }

         DisplayState.showMessage(msg);
      } else if (this.actionMode == 1) {
         // The first press only starts dragging from the slot grid's corner, offset by -45 and
         // -22; the second press shows the waiting text and sends currentIndex.
         if (this.dragging) {
            DisplayState.showWaiting(Strings.waitingText());
            this.dragging = false;
            // Seat choice 3 is sent only while item 11 is owned; without it the method returns
            // after showing the waiting text.
            if (this.currentIndex == 3 && ShopScreen2.getItem(11).owned == 0) {
               return;
            }

            PacketSender.getInstance().sendChoice((byte)this.currentIndex);
         } else {
            this.dragging = true;
            this.handleDrag(this.anchorX - 45, this.anchorY - 22);
         }
      }

   }

   /**
    * Asks for two numbers in sequence; the second dialog is set up only from inside the first
    * dialog's OK task, so nothing is sent until both are entered. For example, 12 and 345 send
    * "12345".
    */
   private void promptCode() {
      DisplayState.inputDialog.setup(Strings.firstCodePromptText(), new Task() {
         @Override
         public void run() {
            // Empty text or a field reporting an error makes OK do nothing, so codeHigh keeps its
            // earlier value and the second prompt never opens.
            if (DisplayState.inputDialog.textField.getText() != null && !DisplayState.inputDialog.textField.getText().equals("") && !DisplayState.inputDialog.textField.hasError()) {
               // Stored in the static field so the nested task can read it after this task has
               // finished.
               GameScreen2.codeHigh = Integer.parseInt(DisplayState.inputDialog.textField.getText());
               DisplayState.inputDialog.setup(Strings.secondCodePromptText(), new Task() {
                  @Override
                  public void run() {
                     if (DisplayState.inputDialog.textField.getText() != null && !DisplayState.inputDialog.textField.getText().equals("") && !DisplayState.inputDialog.textField.hasError()) {
                        GameScreen2.codeLow = Integer.parseInt(DisplayState.inputDialog.textField.getText());
                        // both inputs are sent as one number: high * 1000 + low
                        PacketSender.getInstance().sendRequestEmptyRoom((byte)2, (byte)-1, String.valueOf(GameScreen2.codeHigh * 1000 + GameScreen2.codeLow));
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
               // Shown again here because setup has just replaced the dialog's prompt and tasks
               // with the second step.
               DisplayState.inputDialog.show();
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

   private void requestInviteList() {
      // Sends the invite request, then shows the waiting text until the reply arrives.
      PacketSender.getInstance().sendInvite(true, -1);
      DisplayState.showMessage(Strings.waitingText());
   }

   /**
    * Toggles the local player's ready flag on the server; only going ready checks the bet against
    * the player's money and starts the 30-update cooldown.
    */
   private void toggleReady() {
      if (this.cooldown == 0) {
         // ownIndex starts at -1, so it must hold a valid player index before this runs or
         // elementAt throws.
         boolean goL = !this.players.elementAt(this.ownIndex).ready;
         if (goL) {
            // A player who cannot cover the bet gets a message, and nothing is sent.
            if (DisplayState.player.money < this.bet) {
               DisplayState.showMessage(Strings.notEnoughText());
               return;
            }

            this.cooldown = 30;
         }

         DisplayState.showWaiting(Strings.processingText());
         if (goL) {
            // With the usual eight slots, indices 7, 6, 5 and 4 are checked against items 15, 14,
            // 13 and 12; the other slots are kept as they are.
            if (this.itemSlots != null && this.itemSlots.length > 0) {
               // the last four slots are cleared when items 15 to 12 have run out
               for(int i = 0; i < this.itemSlots.length; ++i) {
                  if (i == this.itemSlots.length - 1 && ShopScreen2.getItem(15).owned <= 0) {
                     this.itemSlots[i] = -1;
                  }

                  if (i == this.itemSlots.length - 2 && ShopScreen2.getItem(14).owned <= 0) {
                     this.itemSlots[i] = -1;
                  }

                  if (i == this.itemSlots.length - 3 && ShopScreen2.getItem(13).owned <= 0) {
                     this.itemSlots[i] = -1;
                  }

                  if (i == this.itemSlots.length - 4 && ShopScreen2.getItem(12).owned <= 0) {
                     this.itemSlots[i] = -1;
                  }
               }
            }

            // Slots are sent before the ready flag, so the server has the final loadout when the
            // player becomes ready.
            PacketSender.getInstance().sendItemSlots(this.itemSlots);
         }

         PacketSender.getInstance().sendReady(goL);
         // Clamping runs after both sends, so the server gets the slots as they were before
         // clamping.
         this.clampItemSlots();
      }

   }

   /**
    * Sends a non-empty board name and also writes it into the local board list entry for
    * boardNumber, so the title shown in the HUD changes at once.
    */
   private void promptName() {
      DisplayState.inputDialog.setup(Strings.namePromptText(), new Task() {
         @Override
         public void run() {
            if (!DisplayState.inputDialog.textField.getText().equals("")) {
               String s = DisplayState.inputDialog.textField.getText();
               PacketSender.getInstance().sendBoardName(s);
               BoardListScreen.setBoardTitle(boardNumber, s);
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

   /**
    * Whatever text is in the field is sent as the room password, including an empty string, with
    * no check.
    */
   private void promptPassword() {
      DisplayState.inputDialog.setup(Strings.roomPasswordPrompt(), new Task() {
         @Override
         public void run() {
            PacketSender.getInstance().sendBoardPassword(DisplayState.inputDialog.textField.getText());
            DisplayState.showMessage(Strings.roomPasswordSetText());
         }
      }, new Task() {
         @Override
         public void run() {
            DisplayState.closeDialog();
         }
      }, 3);
      DisplayState.inputDialog.show();
   }

   private void logout() {
      PacketSender.getInstance().sendLogout();
      DisplayState.showWaiting(Strings.waitingText());
   }

   private void refresh() {
      this.show();
   }

   /**
    * Java zero-fills new arrays, so every one of the itemCount entries is 0, including those past
    * index 5.
    */
   public static int[] createEmptySlots() {
      int[] quotes = new int[itemCount];
      quotes[0] = 0;
      quotes[1] = 0;
      quotes[2] = 0;
      quotes[3] = 0;
      quotes[4] = 0;
      quotes[5] = 0;
      return quotes;
   }
   public static byte           boardNumber;
   public static Bitmap[]       mapImages;
   public static Bitmap         mapFrame;

   /**
    * Picks one of three layouts from the screen size: narrow and short, narrow and taller, or
    * wide. The last two also set the map box position that onPointerReleased later tests for taps.
    */
   private void drawHud(final Canvas graphics) {
       // only the layouts that leave room for it draw the stage portrait
       int showPortrait = 1;
       // For example, a 240×320 screen takes the narrow branch with a portrait, and a 176×208
       // screen does the same; 176×176 takes the short branch.
       if (DisplayState.width < 300) {
           // Short, narrow screens stack the three text lines at the top and skip the portrait.
           // mapBoxX and mapBoxY are left as they were.
           if (DisplayState.height <= 300) {
              Fonts.font.drawString(graphics, Strings.roomLabel() + ": " + boardNumber, DisplayState.centerX, 10, 2);
               Fonts.font.drawString(graphics, BoardListScreen.boardTitle, DisplayState.centerX, 25, 2);
              Fonts.font.drawString(graphics, (GameScreen2.currentStage + 1) + ". " + Constants.levelNames[GameScreen2.currentStage], DisplayState.centerX, 40, 2);
               showPortrait = 0;
           }
           else {
               graphics.setColor(16777215);
               // The white box for the map portrait sits left of centre at centerX - 88 to centerX
               // - 12, while mapBoxX = centerX - 50 puts the portrait's centre inside it.
               graphics.fillRect(DisplayState.centerX - 88, 13, 76, 46, false);
              Fonts.font.drawString(graphics, Strings.roomLabel() + ": " + boardNumber, DisplayState.centerX, 12, 0);
               Fonts.font.drawString(graphics, BoardListScreen.boardTitle, DisplayState.centerX, 27, 0);
              Fonts.font.drawString(graphics, (GameScreen2.currentStage + 1) + ". " + Constants.levelNames[GameScreen2.currentStage], DisplayState.centerX, 42, 0);
               mapBoxX = DisplayState.centerX - 50;
               mapBoxY = 36;
               mapBoxAnchor = 3;
               if (bet != 0) {
                  Fonts.font.drawString(graphics, bet + Strings.betSuffix(), DisplayState.width / 2, 65, 3);
               }
           }
           // On screens under 200 tall, a non-zero bet is also drawn at y 60, next to the text
           // drawn by the branch above.
           if (DisplayState.height < 200 && bet != 0) {
              Fonts.font.drawString(graphics, bet + Strings.betSuffix(), DisplayState.width / 2, 60, 3);
           }
       }
       else {
           if (bet != 0) {
              Fonts.font.drawString(graphics, bet + Strings.betSuffix(), DisplayState.width / 2, 120, 3);
           }
           mapBoxX = DisplayState.centerX;
           mapBoxY = 36;
           mapBoxAnchor = 3;
           graphics.setColor(16777215);
           // With mapBoxY at 36 the box starts at y 11 and is 46 tall, the same 76×46 size as the
           // narrow-screen box.
           graphics.fillRect(mapBoxX - 38, mapBoxY - 26 + 1, 76, mapBoxY + 10, false);
          Fonts.font.drawString(graphics, Strings.roomLabel() + ": " + boardNumber, mapBoxX, 85, 2);
           Fonts.font.drawString(graphics, BoardListScreen.boardTitle, mapBoxX, 100, 2);
          Fonts.font.drawString(graphics, (GameScreen2.currentStage + 1) + ". " + Constants.levelNames[GameScreen2.currentStage], mapBoxX, 70, 2);
       }
       if (showPortrait != 0) {
           // A currentStage past the end of mapImages throws, and the catch draws the generic
           // mapImage; a stage whose slot is only null draws no portrait, though the frame is
           // still drawn over it.
           try {
               final Bitmap image = GameScreen2.mapImages[GameScreen2.currentStage];
               if (image != null) {
                  graphics.drawImage(image, mapBoxX, mapBoxY, 3, false);
               }
           }
           catch (Exception ex) {
              graphics.drawImage(GameScreen2.mapImage, mapBoxX, mapBoxY, 3, false);
           }
          graphics.drawImage(GameScreen2.mapFrame, mapBoxX, mapBoxY, 3, false);
       }
       final AnimationState animationState = DisplayState.player;
       // Screens under 200 pixels tall show the shorter title instead of the label beside the
       // level.
       final String s = (DisplayState.height >= 200) ? animationState.getLabel() : animationState.getTitle();
       Fonts.smallFont.drawString(graphics, "Lvl " + animationState.profileLevel + "  " + s, 6, DisplayState.height - BaseScreen.bottomBarHeight - 35, 0, false);
       Fonts.smallFont.drawString(graphics, "Exp ", 6, DisplayState.height - BaseScreen.bottomBarHeight - 19, 0, false);
      drawExpBar(graphics, 5, DisplayState.height - BaseScreen.bottomBarHeight - 20);
       if (DisplayState.height > 200) {
           // Centres the money counter between x 105 and the slot grid's left edge; for example,
           // anchorX 160 gives (160 - 105) / 2 + 105 = 132.
           final int n = (anchorX - 105) / 2 + 105;
          graphics.drawImage(BaseScreen.countIcon, n, DisplayState.height - BaseScreen.bottomBarHeight - 26, 3, false);
           Fonts.font.drawString(graphics, animationState.money + " ", n, DisplayState.height - BaseScreen.bottomBarHeight - 17, 3);
       }
   }

   /** The experience bar after the "Exp " label, filled by the player's progress to the next level. */
   private static void drawExpBar(Canvas g, int x, int y) {
      x += Fonts.smallFont.getWidth("Exp ");
      g.setColor(0x2B4C7E);
      g.drawRect(x, y, 50, 6, false);
      g.setColor(0x3CB043);
      // Fills at most 49 of the 50-pixel outline; for example, expPercent 50 gives 50 * 49 / 100 =
      // 24 pixels.
      g.fillRect(x + 1, y + 1, DisplayState.player.expPercent * 49 / 100, 5, false);
   }

    public static Bitmap iconImage;
    public static Bitmap mapImage;
    public static Bitmap lineImage;

    /**
     * Draws the ground strip and the two raised corner panels behind the player seats, shifted up
     * 20 pixels in the large layout. The translation reset at the end clears the whole vertical
     * translation, including any that was set before the call.
     */
    private void drawFrame(Canvas g) {
        if (DisplayState.largeLayout) {
            g.translate(0, -15);
            g.translate(0, -5);
        }
        g.setColor(12965614);
        g.fillRect(0, DisplayState.height - 96, DisplayState.width, 45, false);
        // The row of line tiles starts one tile in, at x 33, and covers width / 33 tiles; for
        // example, width 240 gives 7 tiles.
        for (int i = 0; i < DisplayState.width / 33; i++) {
            g.drawRegion(lineImage, 0, 16, 33, 8, 0, (i + 1) * 33, DisplayState.height - 96, 0, false);
        }
        g.fillRect(0, DisplayState.height - 68, DisplayState.width, 68, false);
        g.fillRect(0, DisplayState.height - 108, 75, 45, false);
        g.fillRect(DisplayState.width - 75, DisplayState.height - 108, 75, 45, false);
        g.setColor(6985149);
        g.drawRect(-1, DisplayState.height - 96 - 12, 76, 45, false);
        g.drawRect(DisplayState.width - 76, DisplayState.height - 96 - 12, 76, 45, false);
        g.setColor(12965614 - 12956325);
        g.drawLine(76, DisplayState.height - 96 - 12, 76, DisplayState.height - 96 + 33, false);
        g.drawLine(DisplayState.width - 75, DisplayState.height - 96 - 12, DisplayState.width - 75, DisplayState.height - 96 + 33, false);
        for (int i = 0; i < DisplayState.width; i++) {
            g.drawRegion(lineImage, 0, 16, 33, 8, 0, i * 33, DisplayState.height - 68, 0, false);
        }
        g.setColor(6985149);
        g.drawLine(0, DisplayState.height - 60, DisplayState.width, DisplayState.height - 60, false);
        for (int i = 0; i < 2; i++) {
            g.drawRegion(lineImage, 0, 16, 33, 8, 0, (i * 33), DisplayState.height - 96 - 20, 0, false);
            g.drawRegion(lineImage, 0, 16, 33, 8, 0, (DisplayState.width - (i * 33)), DisplayState.height - 96 - 20, 24, false);
        }
        g.drawRegion(lineImage, 0, 0, 33, 8, 0, (2 * 33), DisplayState.height - 96 - 20, 0, false);
        g.drawRegion(lineImage, 0, 8, 33, 8, 0, (DisplayState.width - (2 * 33)), DisplayState.height - 96 - 20, 24, false);
        // Only wide screens get the centre plate between the two teams.
        if (DisplayState.width >= 300) {
            g.drawRegion(lineImage, 0, 16, 33, 8, 0, (DisplayState.width / 2), DisplayState.height - 96, Canvas.LEFT | Canvas.TOP, false);
            g.drawRegion(lineImage, 0, 0, 33, 8, 0, (DisplayState.width / 2) + 16, DisplayState.height - 96, 0, false);
            g.drawRegion(lineImage, 0, 8, 33, 8, 0, (DisplayState.width / 2) - 16, DisplayState.height - 96, 24, false);
            g.setColor(12965614);
            g.fillRect((DisplayState.width / 2) - 30, DisplayState.height - 96 + 8, 60, 20, false);
            g.setColor(6985149);
            g.drawRect((DisplayState.width / 2) - 29, DisplayState.height - 96 + 7, 58, 21, false);
            g.setColor(9289);
            g.drawRect((DisplayState.width / 2) - 30, DisplayState.height - 96 + 7, 60, 21, false);
        }
        // Undo any vertical translation applied above.
        g.translate(0, -g.getTranslateY());
    }

    // Draws the 12x12 icon at the given index of the icon sheet; drawing errors are ignored.
    public static void drawIcon(int index, int x, int y, int anchor, Canvas graphics) {
        try {
            // Each icon is a 12-pixel-high row of the sheet, so index 3 reads rows 36 to 47.
            graphics.drawRegion(iconImage, 0, index * 12, 12, 12, 0, x, y, anchor, false);
        } catch (Exception e2) {
        }
    }

    /**
     * Replaces the array reference with whatever clampUses returns, so a copy taken earlier
     * through getItemSlots keeps the older values.
     */
    private void clampItemSlots() {
        this.itemSlots = ShopScreen2.clampUses(this.itemSlots);
    }

    public void setReady(int id, boolean ready) {
        for (int i = 0; i < this.players.size(); i++) {
            AnimationState player = this.players.elementAt(i);
            // Every player whose id matches is changed; if none match, nothing happens.
            if (player.id == id) {
                player.ready = ready;
            }
        }
    }

    /**
     * The id must belong to an entry: indexOfId returns -1 otherwise, and xPositions[-1] would
     * throw before the tooltip is added.
     */
    public void addLabel(int id, String text, int lifetime) {
        int idx = indexOfId(id);
        Tooltip label = new Tooltip();
        // The tooltip is placed 30 pixels above the player's slot position.
        label.show(lifetime, this.xPositions[idx], this.yPositions[idx] - 30, text);
        // The tooltip joins the shared widget list that update advances and paint draws after the
        // players.
        GameScreen.widgets.addElement(label);
    }

    public int[] getItemSlots() {
        // Callers get a copy, so changing it leaves this screen's itemSlots unchanged; itemSlots must
        // not be null.
        int[] copy = new int[this.itemSlots.length];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = this.itemSlots[i];
        }
        return copy;
    }

	/**
	 * Passed to each chat tooltip as its lifetime.
	 */
	public static final int CHAT_BUBBLE_LIFETIME = 90;
	/**
	 * Counted down once per update call by the chatCooldown logic.
	 */
	public static final int TIMEOUT_BETWEEN_CHAT_MESSAGES = 30;

	public static AudioPlayer chatField;

	public int chatCooldown;

	protected void showInfoMenu() {
		Vector<Command> toShow = new Vector<>();
		for (int i = 0; i < players.size(); i++) {
			final AnimationState player = players.elementAt(i);

			int id = player.id;
			// skip the local player and unassigned entries
			if (id != DisplayState.player.id
					&& id != -1) {
				
				toShow.addElement(new Command(player.name, new Task() {
					@Override
					public void run() {
						// Reads player.id when the entry is chosen, not when the list was built.
						PacketSender.getInstance().requestProfile(player.id);
						DisplayState
								.showMessage(Strings.viewInfoPrefix()
										+ " "
										+ player.name);
					}
				}));
			}
		}
		DisplayState.menu.setItems(toShow, 0);
	}

	protected void resetBoard() {
		PacketSender.getInstance().resetBoard();
		DisplayState.showMessage(Strings.resetMessage());
	}

	/**
	 * Only non-blank text is sent; the untrimmed text goes to the server and to the local bubble,
	 * and blank input stays in the field.
	 */
	protected void sendChat() {
		// Input is ignored until chatCooldown is back to zero; each sent message sets it to
		// TIMEOUT_BETWEEN_CHAT_MESSAGES.
		if (chatCooldown == 0) {
			String toSend = chatField.getText();
			if (!toSend.trim().equals("")) {
				chatField.setText("");
				PacketSender.getInstance().sendChat(toSend);
				// The local bubble is added at once, without waiting for the server to echo the
				// message.
				addLabel(DisplayState.player.id, toSend,
						CHAT_BUBBLE_LIFETIME);
				chatCooldown = TIMEOUT_BETWEEN_CHAT_MESSAGES;
			}
		}
	}

    /**
     * Mode 5 enables boss maps in the picker and the boss figure in drawPlayers; mode 7 draws
     * every entry at slot 0 and gives non-hosts the start command.
     */
    public static byte mode;
    public Vector effects = new Vector<>();

    protected void showKickMenu() {
        Vector vector = new Vector<>();
        int i = 0;
        while (i < this.players.size()) {
            final AnimationState player;
            player = this.players.elementAt(i);
            final int id = player.id;
            // skip the own selection and empty slots
            if (id == DisplayState.player.id || id == -1) {
            } else vector.addElement(new Command(player.name, new Task() {

                @Override
                public void run() {
                    // A ready player is not kicked: a message says so, and the slot keeps its
                    // id and name.
                    if (player.ready) {
                        DisplayState.showMessage(Strings.cannotKickReadyMessage());
                        return;
                    } else {
                        // This reads player.id when the task runs, not the id captured while the
                        // list was built, so a changed slot index is the one kicked.
                        PacketSender.getInstance().kickPlayer(player.id);
                            // Marking the slot empty right after the kick makes the next
                            // showKickMenu pass skip it through the id == -1 test.
                            player.id = -1;
                            player.name = ""; 
                    }
                }

            }));
            i++;
        }
        DisplayState.menu.setItems(vector, 0);
        return;
    }
    /**
     * Returns to the board list when one has been loaded, and to the main menu otherwise.
     */
    protected void leaveBoard() {
        PacketSender.getInstance().leaveBoard();
        if (BoardListScreen.items == null)
            DisplayState.menuScreen.show();
        else
            DisplayState.roomScreen.show();
    }
    protected void openMapPicker() {
        // The boss maps are shown only in mode 5.
        DisplayState.roomView.bossMaps = mode == 5;
        // The map view gets this screen so it can come back here after a choice.
        DisplayState.roomView.showFrom(this);
    }
    // The value sent is the total number of players for the chosen match size.
    protected void showMatchSizes() {
        Vector vector = new Vector<>();
        vector.addElement(new Command(
            "4 vs 4", new Task() {

                @Override
                public void run() {
                    PacketSender.getInstance().sendMatchSize((byte) 8);
                }

            }
        ));
        vector.addElement(new Command(
            "3 vs 3", new Task() {

                @Override
                public void run() {
                    PacketSender.getInstance().sendMatchSize((byte) 6);
                }

            }
        ));
        vector.addElement(new Command(
            "2 vs 2", new Task() {

                @Override
                public void run() {
                    PacketSender.getInstance().sendMatchSize((byte) 4);
                }

            }
        ));
        vector.addElement(new Command(
            "1 vs 1", new Task() {

                @Override
                public void run() {
                    PacketSender.getInstance().sendMatchSize((byte) 2);
                }

            }
        ));
        DisplayState.menu.setItems(vector, 0);
    }

	Command resetCommand;
	Command infoCommand;
	Command codeCommand;
	Command mapCommand;
	Command inviteCommand;
	Command leaveCommand;
	Command refreshCommand;
	Command chooseCommand;


	/**
	 * A negative number returns with the dialog still open, and text that is not a number is
	 * swallowed by the catch, which also leaves the dialog open.
	 */
	protected void promptBet() {
		DisplayState.inputDialog.setup(Strings.betPrompt(), new Task() {
			@Override
			public void run() {
				try {
					int value = Integer.parseInt(DisplayState.inputDialog.textField.getText());
					if (value < 0)
						return;
					// The dialog is closed before the balance check, so an amount that is too high
					// closes it and only shows the limit message.
					DisplayState.closeDialog();
					// The entered amount may not exceed the player's balance
					if (value > DisplayState.player.money) {
						DisplayState.showMessage(Strings.limitExceededMessage() + DisplayState.player.money);
					} else {
						// After sending the bet, every local ready flag, the host's included, is
						// cleared at once, as setBet does.
						PacketSender.getInstance().sendBet(value);
						for (int idx2 = 0; idx2 < players.size(); idx2++) {
							AnimationState animationState = players.elementAt(idx2);
							animationState.ready = false;
						}
					}
				} catch (Exception e) {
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


	/**
	 * Rebuilds the whole root menu on each call, so what it offers follows the current host id,
	 * ready flags and seated players. The code command always comes first, and refresh, choose and
	 * leave always come last.
	 */
	public void buildMenu() {
		Vector<Command> menuItems = new Vector<Command>();
		menuItems.addElement(codeCommand);
		// The map and invite commands appear only for the host; the same test gates the
		// manage and kick commands.
		if (hostId == DisplayState.player.id) {
			menuItems.addElement(mapCommand);
			menuItems.addElement(inviteCommand);
		}
		// Builds a submenu with four host settings: bet, password, match size and board name. Each
		// entry opens its own dialog or list.
		Command manageCommand = new Command(Strings.manageLabel(), new Task() {
			@Override
			public void run() {
				// Open item management menu
				Vector<Command> menuItems = new Vector<Command>();
				menuItems.addElement(new Command(Strings.betLabel(), new Task() {
					@Override
					public void run() {
						promptBet();
					}
				}));
				menuItems.addElement(new Command(Strings.submitLabel(), new Task() {
					@Override
					public void run() {
						promptPassword();
					}
				}));
				menuItems.addElement(
						new Command(Strings.playerCountLabel(), new Task() {
					@Override
					public void run() {
						showMatchSizes();
					}
				}));
				menuItems.addElement(new Command(Strings.nameLabel(), new Task() {
					@Override
					public void run() {
						promptName();
					}
				}));
				DisplayState.menu.setItems(menuItems, 0);
			}
		});
		// Created on every call but added only for the host when someone else is seated.
		Command kickCommand = new Command("Kick..", new Task() {
			@Override
			public void run() {
				showKickMenu();
			}
		});
		// ownIndex must point into players when this runs, since the initial -1 makes elementAt
		// throw. resetCommand is offered unless the local player is ready while another player
		// is the host.
		if (players.elementAt(ownIndex).ready && hostId != DisplayState.player.id) {
		} else {
			menuItems.addElement(resetCommand);
		}
		if (hostId == DisplayState.player.id) {
			menuItems.addElement(manageCommand);
		}
		// True when any entry belongs to someone other than the current player
		boolean cellCount = false;
		for (int idx = 0; idx < players.size(); idx++) {
			AnimationState animationState = players.elementAt(idx);
			// Entries whose id is -1 count as no one's and never enable the options below.
			if (animationState.id != DisplayState.player.id && animationState.id != -1) {
				cellCount = true;
				break;
			}
		}
		if (cellCount) {
			menuItems.addElement(infoCommand);
		}
		if (cellCount && hostId == DisplayState.player.id) {
			menuItems.addElement(kickCommand);
		}
		if (cellCount) {
			menuItems.addElement(
					new Command(Strings.queueLabel(), new Task() {
						@Override
						public void run() {
							showRequestMenu();
						}
					}));
		}
		menuItems.addElement(refreshCommand);
		menuItems.addElement(chooseCommand);
		menuItems.addElement(leaveCommand);
		DisplayState.menu.setItems(menuItems, 0);
	}

	public static byte slotCount = 8;


	public static Bitmap menuSprites;

	/**
	 * Sends the item slots with the same clearing of the last four as toggleReady, then asks the
	 * server to start; the starting message is shown whatever the reply.
	 */
	protected void startMatch() {
		int i;
		for (i = 0; i < players.size(); i++) {
			int id = players.elementAt(i).id;
			int selfId = DisplayState.player.id;
			if (id != -1) {
				int n3 = i % 2;
			}
		}

		if(bet > DisplayState.player.money)
			DisplayState.showMessage(Strings.notEnoughForBetMessage());

		DisplayState.showMessage(Strings.startingMatchText());

		// the last four slots are cleared when the matching shop item is not owned
		if (itemSlots != null && itemSlots.length > 0) {
			for (i = 0; i < itemSlots.length; i++) {
				if (i == itemSlots.length - 1
						&& ShopScreen2.getItem(15).owned <= 0)
					itemSlots[i] = -1;
				if (i == itemSlots.length - 2
						&& ShopScreen2.getItem(14).owned <= 0)
					itemSlots[i] = -1;
				if (i == itemSlots.length - 3
						&& ShopScreen2.getItem(13).owned <= 0)
					itemSlots[i] = -1;
				if (i == itemSlots.length - 4
						&& ShopScreen2.getItem(12).owned <= 0)
					itemSlots[i] = -1;
			}
		}
        PacketSender.getInstance().sendItemSlots(itemSlots);
		PacketSender.getInstance().requestStart();
	}

	public static Bitmap config;
	
	/**
	 * Lists every other seated player; choosing one sends a request to join that player's team and
	 * confirms it with a message.
	 */
	public void showRequestMenu() {
		
		Vector<Command> v = new Vector<Command>();
		for (int i = 0; i < players.size(); i++) {
			final AnimationState player = players.elementAt(i);
			int id;
			if ((id = player.id) != DisplayState.player.id && id != -1)
				v.addElement(new Command(player.name,
						new Task() {
							@Override
							public void run() {
								PacketSender.getInstance().requestJoinTeamOf(player.id);
                                DisplayState.showMessage(Strings.requestSent());
							}
						}));
		}

		DisplayState.menu.setItems(v, 0);

	}
	
	/**
	 * One icon request per entry, empty seats included, using each entry's avatarId; replies
	 * arrive through setAvatar.
	 */
	public void requestAvatars() {
		for (int i = 0; i < players.size(); i++) {
			AnimationState player = players.elementAt(i);
			PacketSender.getInstance().requestIcon(player.avatarId);
		}
	}

	/**
	 * Bounds currentStage in the back and previous-stage commands, so those two commands cycle
	 * only through stages 0 to gridColumns - 1.
	 */
	private byte gridColumns = 3;
	private boolean editing;
	boolean busy;
	/**
	 * anchorX and anchorY are the top-left of the slot grid; mapBoxX, mapBoxY and mapBoxAnchor are
	 * written by drawHud and read by onPointerReleased for the map tap.
	 */
	int anchorX, anchorY, periodCounter, mapBoxX, mapBoxY, mapBoxAnchor;
	Command detailsCommand;
	private int[] xPositions, yPositions;
	
	/**
	 * Returns the first seat holding the id, or -1 when none does; callers such as addLabel and
	 * movePlayer index arrays with the result directly.
	 */
	public int indexOfId(int id) {
		for (int i = 0; i < players.size(); i++) {
			if(players.elementAt(i).id == id)
				return i;
		}
		
		return -1;
	}
	
	public void setAvatar(short avatarId, Bitmap avatar) {
		
		for (int i = 0; i < players.size(); i++) {
			AnimationState player = players.elementAt(i);
			// Every player sharing this avatar id gets the image, not just the first.
			if(player.avatarId == avatarId) {
				player.avatar = avatar;
			}
		}
	}
	
	public String getPlayerName(int id) {
		for (int i = 0; i < players.size(); i++) {
			AnimationState player = players.elementAt(i);
			if(player.id == id)
				return player.name;
		}
		
		// An unknown id gives an empty name rather than null.
		return "";
	}

	/**
	 * Keeps the picker refreshed while it is open, in addition to the refresh done in update().
	 */
	@Override
	public void tick() {
		super.tick();
		if(editing == true)
			itemPicker.refresh();
	}
	
	/**
	 * Needs itemSlots to hold at least four entries. Every slot becomes -2, then the first four
	 * become 0, 0, 1, 1.
	 */
	public void resetSlots() {
		for (int index = 0; index < itemSlots.length; index++) {
			itemSlots[index] = -2;
		}
		itemSlots[0] = 0;
		itemSlots[1] = 0;
		itemSlots[2] = 1;
		itemSlots[3] = 1;
	}

	/** Per frame: while the item picker is open, the arrow keys move its selection. */
	@Override
	public void onKeyPressed(int x, int y, int p_id) {
		if (editing == true)
			itemPicker.handleKeys(x, y, p_id);
	}

	@Override
	public void pointerDragged(int x, int y, int p_id) {
		super.pointerDragged(x, y, p_id);
		if (editing == true)
			itemPicker.onPointerDown(x, y, p_id);
			
	}

	/**
	 * Places even seats on the left (x 24 or 62) and odd seats on the right, mirrored from the
	 * screen width, on two rows at height - 128 and height - 80. For example, on 240×320, seat 1
	 * sits at (216, 192) and seat 2 at (62, 240).
	 */
	public void initSlotPositions() {
		xPositions = new int[slotCount];
		yPositions = new int[slotCount];
		xPositions[0] = 24;
		yPositions[0] = DisplayState.height
				- 128;
		xPositions[1] = DisplayState.width
				- 24;
		yPositions[1] = DisplayState.height
				- 128;
		xPositions[2] = 62;
		yPositions[2] = DisplayState.height - 80;
		xPositions[3] = DisplayState.width
				- 62;
		yPositions[3] = DisplayState.height
				- 80;
		xPositions[4] = 62;
		yPositions[4] = DisplayState.height
				- 128;
		xPositions[5] = DisplayState.width
				- 62;
		yPositions[5] = DisplayState.height
				- 128;
		xPositions[6] = 24;
		yPositions[6] = DisplayState.height
				- 80;
		xPositions[7] = DisplayState.width
				- 24;
		yPositions[7] = DisplayState.height
				- 80;
	}

	/**
	 * Moves the entry to newIndex, overwriting whatever was there, and leaves a fresh blank state
	 * in the old seat. For example, moving id 7 from seat 2 to seat 5 leaves seat 2 new and seat 5
	 * holding the old seat 2 entry.
	 */
	public void movePlayer(int id, byte newIndex) {
		int old = indexOfId(id);
		players.setElementAt(players.elementAt(old), newIndex);
		players.setElementAt(new AnimationState(), old);
		// Keeps ownIndex in step when the local player is the one moved, since the ready and leave
		// commands read it.
		if (id == DisplayState.player.id)
			ownIndex = newIndex;
	}

	@Override
	public void pointerPressed(int x, int y, int p_id) {
		super.pointerPressed(x, y, p_id);
	}
	
	public void restart() {
		clampItemSlots();
	}
	
	@Override
	public void onPointerReleased(int x, int y, int p_id) {
		// Hit-tests three regions in order: the map box, the slot grid and the chat icon. Only the
		// first region that matches is handled.
		super.onPointerReleased(x, y, p_id);
		
		if (editing == true)
			itemPicker.onPointerMove(x, y, p_id);
		else {
			// Anchor 3 means the box coordinates are its centre; subtracting half of the 76×46 box
			// turns them into the top-left that contains() expects. drawHud assigns them again on
			// its next paint in the layouts that set them.
			if (mapBoxAnchor == 3) {
				mapBoxX -= 38;
				mapBoxY -= 23;
			}
			if (DisplayState.contains(
					mapBoxX, mapBoxY, 76, 46, p_id)) {
				// Only the host can open the map picker; other players' taps on the box do
				// nothing.
				if(DisplayState.player.id == hostId){
					openMapPicker();
				}
			} else if(
					DisplayState.contains(
						anchorX - 10, anchorY - 10, 300, 50, p_id)){
				busy = true;
				if(DisplayState.largeLayout == true){
					this.editing = true;
					this.centerCommand = null;
					this.leftCommand = null;
				}
					
				// The outer test uses a 10-pixel margin, so a tap in that margin sets busy without
				// moving the hover.
				if(
					DisplayState.contains(anchorX,
							anchorY, 300, 50, p_id)) {
					
					// cell index in a grid of 20px cells, four per row
					final int tmp = (y - anchorY) / 20 * 4 + (x - anchorX) / 20;
					// The first tap on a cell only moves the highlight; a second tap on the same
					// cell opens its details, but only in the large layout.
					if (hoverIndex != tmp)
						hoverIndex = tmp;
					else {
						final Command menu = this.detailsCommand;
						if (menu != null && menu.action != null
								&& DisplayState.largeLayout)
							detailsCommand.action.run();
					}
				}
			} else {
				busy = false;
				// Matches the chat icon that paint draws at (30, 10) in the large layout.
				if(DisplayState.contains(30,
						0, 50, 50, p_id))
					chatField.toggle();
			}
		}
	}

	public void drawTiles(Canvas canvas) {
		// One menu tile every 32 pixels along the row at height - 111.
		for (int x = 0; x < DisplayState.width; x += 32)
			canvas.drawImage(GameScreen2.menuSprites, x
					, DisplayState.height
					- 96 - 15, 0, false);
	}

    public static Bitmap chatIcon;



    @Override
    public void paint(Canvas g) {
        drawBackground(g);
drawTiles(g);

        Backdrop.drawLayers(g);
        if (!DisplayState.menu.visible) {
            drawFrame(g);
            drawPlayers(g);
            drawHud(g);
            drawSlots(g, anchorX, anchorY);

            if (editing) {
                // The shift binds after the subtraction, so this centres the header: (screenWidth
                // - itemPicker.width) / 2, e.g. (240 - 100) >> 1 = 70.
                drawPicker(screenWidth - itemPicker.width >> 1, anchorY - 102, g);
            }

            // reset any translation left by the drawing above
            g.translate(-g.getTranslateX(), -g.getTranslateY());


            if(DisplayState.largeLayout){
                g.drawImage(chatIcon,30,10,0,false);
            }
            // The chat bubbles over the slots and the open chat field.
            for (int i = 0; i < GameScreen.widgets.size(); i++) {
                GameScreen.widgets.elementAt(i).paint(g);
            }
            if (chatField.visible) {
                chatField.paint(g);
            }
            super.paint(g);

        }
    }

    public void drawPicker(int x, int top, Canvas graphics) {
    // Centres the panel in the area above the bottom bar; for example, height 320 and bar height
    // 20 give 150 - 80 = 70. The picker grid starts 25 pixels below that.
    int y=(DisplayState.height-bottomBarHeight)/2-80;
        drawTitledPanel(graphics, y,
                DisplayState.largeLayout ? 4 : 3,
                DisplayState.largeLayout ? 138 : 118,
                ""
        );

        itemPicker.paint(
                x, y + 25,
                graphics, true,
                ShopScreen2.getCounts());

      itemPicker.setLabelOffset(DisplayState.width/2,y+3);
         // The selected item's name goes under the grid: 95 pixels below the panel top, or 115 in
         // the large layout, to fit the taller panel.
         Fonts.font.drawString(
               graphics, ShopScreen2.getItem(itemPicker.selectedIndex).label,
               DisplayState.width/2,  y+(DisplayState.largeLayout ? 115 : 95),
                3);
    }
    /**
     * Draws the slot grid with hoverIndex highlighted, then the owned counts of items 12 to 15
     * under the last four slots.
     */
    public void drawSlots(Canvas g, int x, int y) {

        Item.drawGrid(g, itemSlots, hoverIndex, x, y, false, null);

        // the last four slots carry the counts of items 12 to 15
        for (int i = 0; i < itemSlots.length; i++) {
            // Counts sit 18 pixels apart at x + 9, 27, 45 and 63; with fewer than four slots, the
            // earlier counts are skipped.
            if (i == itemSlots.length - 4) {
                drawNumber(ShopScreen2.getItem(12).owned, x +9, y + 28, g);
            }
            if (i == itemSlots.length - 3) {
                drawNumber(ShopScreen2.getItem(13).owned, x +18 + 9, y + 28, g);
            }
            if (i == itemSlots.length - 2) {
                drawNumber(ShopScreen2.getItem(14).owned, x +18 + 18 + 9, y + 28, g);
            }
            if (i == itemSlots.length - 1) {
                drawNumber(ShopScreen2.getItem(15).owned, x +18 + 18 + 18 + 9, y + 28, g);
            }
        }
    }

    public void drawNumber(int v, int x, int y, Canvas g2d) {
        Fonts.smallFont.drawString(g2d, String.valueOf(v), x, y, 0);
    }

    public static byte currentStage = 0;
    public static byte[] labelCodes;
    public static byte[] bossCharacters;

    public static Bitmap titleImage;
    public static byte[] mapPack;

    /**
     * Moves the seats up 15 pixels. For each seated entry it draws the unit, avatar, character
     * icon and name, plus "ok" for ready non-hosts or the host label.
     */
    public void drawPlayers(Canvas grfx) {
        grfx.translate(0, -15);
        if (players != null && !GameScreen.gameOver) {
            // extra upward shift of the bottom label in compact layout
            int inset = 4;

            if (mode != 7) {
                // xPositions and yPositions need at least as many entries as players, because entry
                // i uses slot i.
                for (int i = 0; i < players.size(); i++) {
                    AnimationState state = players.elementAt(i);

                    if (state.id != -1) {
                        boolean flipHorizontal = (i % 2 != 0); // Odd entries stand on the right side

                        byte unitCode = state.character;

                        int xOffset = flipHorizontal ? -2 : 2;
                        int yOffset = DisplayState.largeLayout ? 8 : 13;
                        int horizontalAlignment = flipHorizontal ? 0 : 2;
                        Unit.draw(unitCode, 5, xPositions[i] + xOffset, yPositions[i] + yOffset, horizontalAlignment, state.equipFrames, grfx);
                        Bitmap image = state.avatar;
                        
                        if(image != null) grfx.drawImage(image, xPositions[i] - 18, yPositions[i] - (spriteHeight - 4), 0, false);

                        drawIcon(state.character, xPositions[i], yPositions[i] - 15, Canvas.HCENTER | Canvas.VCENTER, grfx);
                        // Even seats use the normal font and odd seats the negative font, so the
                        // two teams' names can be told apart.
                        if (i % 2 == 0) {
                            Fonts.font.drawString(grfx, state.name.toUpperCase(), xPositions[i] + 5, yPositions[i] + 15, 2);
                        } else {
                            Fonts.negativeFont.drawString(grfx, state.name.toUpperCase(), xPositions[i] + 5, yPositions[i] + 15, 2);
                        }
                        // The host is always marked with the host label instead of "ok", because
                        // setHostId and resetReady keep the host ready.
                        if (state.ready && state.id != hostId) {
                            Fonts.labelFont.drawString(grfx, "ok", xPositions[i], yPositions[i] - 32, 2);
                        }
                        if (state.id == hostId) {
                            Fonts.labelFont.drawString(grfx, Strings.hostLabel(), xPositions[i], yPositions[i] - 32, 2);
                        }
                    }
                }
            } else {
                // in this mode every entry is drawn at the first slot
                for (int i = 0; i < players.size(); i++) {
                    AnimationState state = players.elementAt(i);

                    if (state.id != -1) {
                        boolean flipHorizontal = (i % 2 != 0); // Odd entries stand on the right side

                        byte unitCode = state.character;

                        int xOffset = flipHorizontal ? -2 : 2;
                        int yOffset = DisplayState.largeLayout ? 8 : 13;
                        int horizontalAlignment = flipHorizontal ? 0 : 2;
                        Unit.draw(unitCode, 5, xPositions[0] + xOffset, yPositions[0] + yOffset, horizontalAlignment, state.equipFrames, grfx);
                        Bitmap image = state.avatar;
                        
                        if(image != null) grfx.drawImage(image, xPositions[0] - 18, yPositions[0] - (spriteHeight - 4), 0, false);

                        drawIcon(state.character, xPositions[0], yPositions[0] - 15, Canvas.HCENTER | Canvas.VCENTER, grfx);
                        if (i % 2 == 0) {
                            Fonts.font.drawString(grfx, state.name.toUpperCase(), xPositions[0] + 5, yPositions[0] + 15, 2);
                        } else {
                            Fonts.negativeFont.drawString(grfx, state.name.toUpperCase(), xPositions[0] + 5, yPositions[0] + 15, 2);
                        }
                        if (state.ready && state.id != hostId) {
                            Fonts.labelFont.drawString(grfx, "ok", xPositions[0], yPositions[0] - 32, 2);
                        }
                        if (state.id == hostId) {
                            Fonts.labelFont.drawString(grfx, Strings.hostLabel(), xPositions[0], yPositions[0] - 32, 2);
                        }
                    }
                }
            }

            // The boss figure appears only on screens taller than 220 pixels.
            if (DisplayState.height > 220) {
                if (mode == 5) {
                    // Counts back from the end of bossCharacters by the stages still remaining. For
                    // example, length 10, Constants.mapCount 8 and currentStage 3 give 10 - 5 = 5. A
                    // negative result skips the label.
                    int index = bossCharacters.length - (Constants.mapCount - currentStage);
                    if (index >= 0) {
                        byte unitId = bossCharacters[index];
                        // Swaps between frame 1 for frameCount mod 10 of 0 to 5 and frame 0 for 6
                        // to 9, so it animates over a ten-frame cycle.
                        Unit.draw(unitId, DisplayState.frameCount % 10 > 5 ? 0 : 1 , DisplayState.width / 2, DisplayState.height - 95 - (!DisplayState.largeLayout ? 0 : inset), 2, null, grfx);
                    }
                }
            }

            // Undoing only the vertical shift assumes no horizontal translation was active on
            // entry.
            grfx.translate(0, -grfx.getTranslateY());
        }
    }

   int centerY;
   int centerX;
   Command menuCommand;
   Command readyCommand;
   Command startCommand;
   Command backCommand;
   Command closePickerCommand;
   Command previousStageCommand;

   @Override
   public void show() {
      // Runs on every return to this room. It recomputes the anchors from the current DisplayState
      // size and rebuilds the menu, so ownIndex must already be valid.
      super.show();
      Unit.audio = false;
      // Disposes any pending battle and clears the reference before layout, so it is released
      // only once.
      GameScreen pending = DisplayState.lastBattle;
      if (pending != null) {
         pending.dispose();
         DisplayState.lastBattle = null;
      }

      this.anchorX = DisplayState.width - (Item.columns * 18 + 5);
      this.anchorY = DisplayState.height - (BaseScreen.bottomBarHeight + 42) + 5;
      this.centerX = DisplayState.width / 2 - 80 + 12;
      this.centerY = DisplayState.height / 2 - 40;
      // The listener is installed again on each show, so the static picker always calls this
      // instance's chooseItem.
      itemPicker.setListener(new Task() {
         @Override
         public void run() {
            GameScreen2.this.chooseItem();
         }
      });
      // The menu is built before resetReady, so its reset-command test reads the ready flags as
      // they were before the host-only reset below.
      this.buildMenu();
      this.resetReady();
      itemPicker.label = Strings.gridTitle();
   }

   @Override
   public void update() {
      if (this.cooldown > 0) {
         --this.cooldown;
      }

      if (this.chatCooldown > 0) {
         --this.chatCooldown;
      }

      if (!this.editing) {
         this.leftCommand = this.menuCommand;
         if (this.hostId != DisplayState.player.id) {
            // Guests get the ready command, or start in mode 7. The loop below switches back to
            // the ready command with its selected label once the local entry is ready.
            this.rightCommand = mode != 7 ? this.readyCommand : this.startCommand;
            this.readyCommand.label = Strings.otherLabel();

            // The local player's own selected entry switches the command label
            for(int i = 0; i < this.players.size(); ++i) {
               AnimationState entry = this.players.elementAt(i);
               if (entry.id == DisplayState.player.id && entry.ready) {
                  this.readyCommand.label = Strings.ownSelectedLabel();
                  this.centerCommand = null;
                  this.rightCommand = this.readyCommand;
               }
            }
         } else {
            // The host always gets start, because the host's own entry is kept ready.
            this.rightCommand = this.startCommand;
            this.startCommand.label = Strings.ownLabel();
         }
      } else {
         this.rightCommand = this.backCommand;
      }

      this.smoothScroll();
      chatField.update();
      if (this.editing) {
         itemPicker.refresh();
      }

      Backdrop.scrollLayers();
      // The chat bubbles count down and remove themselves when done.
      for (int i = GameScreen.widgets.size() - 1; i >= 0; i--) {
         GameScreen.widgets.elementAt(i).update();
      }
   }

   // Frees every entry held by the given id.
   public void clearSlot(int id) {
      for(int i = 0; i < this.players.size(); ++i) {
         AnimationState entry = this.players.elementAt(i);
         if (entry.id == id) {
            entry.id = -1;
            entry.name = "";
            entry.ready = false;
         }
      }

   }

   /**
    * Marks only the host ready and every other entry not ready; entries with id -1 are not ready
    * unless hostId is also -1.
    */
   public void resetReady() {
      for(int i = 0; i < this.players.size(); ++i) {
         AnimationState entry = this.players.elementAt(i);
         if (entry.id == this.hostId) {
            entry.ready = true;
         } else {
            entry.ready = false;
         }
      }

   }

   /**
    * Replaces the seat outright; the index must be below players.size(), eight after construction,
    * or setElementAt throws.
    */
   public void setPlayer(int index, AnimationState player) {
      this.players.setElementAt(player, index);
   }

   /**
    * Every entry loses its ready flag, the host's included, unlike resetReady, which keeps the
    * host ready.
    */
   public void setBet(int bet) {
      this.bet = bet;

      for(int i = 0; i < this.players.size(); ++i) {
         this.players.elementAt(i).ready = false;
      }

   }

   /**
    * Only marks the host ready and never clears other entries, unlike resetReady.
    */
   public void setHostId(int id) {
      this.hostId = id;

      for(int i = 0; i < this.players.size(); ++i) {
         AnimationState entry = this.players.elementAt(i);
         if (entry.id == this.hostId) {
            entry.ready = true;
         }
      }

   }

   /**
    * Vector.clone is shallow: players becomes a new list, but it holds the same AnimationState
    * objects as source, so changing an entry's fields shows through both.
    */
   public void setPlayers(int hostId, int bet, Vector source) {
      this.bet = bet;
      this.players = (Vector)source.clone();
      // Setting the host after the clone marks the host's entry ready in the new list.
      this.setHostId(hostId);

      // Searches source for the first entry held by the local player; if none matches,
      // ownIndex keeps its previous value.
      for(int i = 0; i < source.size(); ++i) {
         if (((AnimationState)source.elementAt(i)).id == DisplayState.player.id) {
            this.ownIndex = i;
            break;
         }
      }

   }

    public static Bitmap[] layerImages;
    public static final String[] CHARACTER_NAMES = {"GUNNER", "MISS 6", "ELECTICIAN", "KING KONG", "ROCKETER", "GRANOS", "CHICKY", "TARZAN", "APACHE", "MAGENTA", "LASER GIRL", "COW GIRL"};
    public static byte slotStep = 4;
    public static short tick = 0;
    public static Bitmap[] spriteFrames;
    public static Bitmap spriteImage;
    public static boolean bossMode;
    /** Height of the avatar image over a slot: its top sits this far above the slot, less 4. */
    static int spriteHeight = 40;

   /**
    * Declared before the static block, so it already holds Constants.mapCount when loadMapImages
    * runs during class initialization.
    */
   private static final int MAP_COUNT=Constants.mapCount;

    static {
        // The first five frames are shared with GameScreen.
        spriteFrames = new Bitmap[9];
        // These copy the references GameScreen holds when this class is first initialized, so if
        // GameScreen later assigns new frames or images, these fields do not follow.
        spriteFrames[0] = GameScreen.frames[0];
        spriteFrames[1] = GameScreen.frames[1];
        spriteFrames[2] = GameScreen.frames[2];
        spriteFrames[3] = GameScreen.frames[3];
        spriteFrames[4] = GameScreen.frames[4];
        spriteImage = GameScreen.mainImage;
        menuSprites = GameScreen.menuImage;
        iconImage = BlastCell.gunIconSprite;
        // Loaded outside the try below, so a failure here is not caught by it.
        BaseScreen.countIcon = Bitmap.fromPath("/iconCount.png");
        // One try covers all three loads, so a failure skips the remaining loads. For example, if
        // line.png fails, mapImage is set but lineImage and chatIcon stay null.
        try {
            mapImage = Bitmap.fromPath("/randomMap.png");
            lineImage = Bitmap.fromPath("/map/line.png");
            chatIcon = Bitmap.fromPath("/iconChat.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        bossMode = false;
        // The scenery app.anim.Backdrop draws behind the menus: three drifting layers and the title.
        layerImages = new Bitmap[] {Bitmap.fromPath("/layer0.png"), Bitmap.fromPath("/layer1.png"), Bitmap.fromPath("/layer2.png")};
        titleImage = Bitmap.fromPath("/title.png");
        // The map pack, then the map previews and the map picker made from it.
        mapPack = DisplayState.load(ResourcePaths.rootPath + "map");
        loadMapImages();
    }

   int VISUAL_ITEM_HEIGHT = 30;
   int ITEM_SPACING = 60;
   int VISUAL_IDX_GAP = 0;
   int BUTTON_WIDTH = 30;
   int TEXT_COLOR_BG = 0;
   int FRAME_DUR = 0;

   /**
    * Uses eight fixed seats and runs resetSlots, which needs itemCount to be at least four. The
    * eight soft-key and menu commands are all built here, and show() later wires them into the
    * menu.
    */
   public GameScreen2() {
      // Always 8 states, independent of itemCount, which only sizes itemSlots.
      for (int i = 0; i < 8; i++) {
         this.players.add(new AnimationState());
      }

      this.itemSlots = new int[itemCount];
      this.editing = false;
      this.dragging = false;
      this.actionMode = 0;
      this.anchorX = 0;
      this.anchorY = 0;
      this.centerY = 0;
      this.centerX = 0;
      this.chatCooldown = 0;
      this.mapBoxX = Fonts.font.getHeight();
      this.mapBoxY = 36;
      this.mapBoxAnchor = 3;
      this.initSlotPositions();
      this.resetSlots();
      this.anchorX = DisplayState.width - (Item.columns * 18 + 5);
      this.anchorY = DisplayState.height - (bottomBarHeight + 42) + 5;
      this.centerX = DisplayState.width / 2 - 80 + 12;
      this.centerY = DisplayState.height / 2 - 40;
      // Layout metrics depend on the screen width
      switch(DisplayState.width) {
      default:
         break;
      case 176:
         this.VISUAL_ITEM_HEIGHT = 10;
         this.ITEM_SPACING = 40;
         this.BUTTON_WIDTH = 30;
         this.TEXT_COLOR_BG = 15;
         this.FRAME_DUR = 3;
         this.VISUAL_IDX_GAP = 2;
         break;
      case 240:
         this.VISUAL_ITEM_HEIGHT = 30;
         this.ITEM_SPACING = 60;
         this.BUTTON_WIDTH = 45;
         this.TEXT_COLOR_BG = 20;
         this.FRAME_DUR = 10;
         this.VISUAL_IDX_GAP = 8;
         break;
      case 320:
         this.VISUAL_ITEM_HEIGHT = 30;
         this.ITEM_SPACING = 40;
         this.BUTTON_WIDTH = 33;
         this.TEXT_COLOR_BG = 20;
         this.FRAME_DUR = 10;
         this.VISUAL_IDX_GAP = 2;
      }

      // chatField is static, so each new waiting room replaces the shared instance.
      chatField = new AudioPlayer();
      chatField.x = 2;
      // Sits 25 pixels above the bottom bar; the large layout raises it to a full bar height above
      // the bar.
      chatField.y = DisplayState.height - bottomBarHeight - 25;
      if (DisplayState.largeLayout) {
         chatField.y = DisplayState.height - bottomBarHeight - bottomBarHeight;
      }

      chatField.width = DisplayState.width - 4;
      chatField.height = bottomBarHeight + 2;
      chatField.open(true);
      // The item picker: the pickable item types, four to a row, two rows in view.
      itemPicker = new GridMenu(ShopScreen2.pickerTypes, 0, 4, 2);
      this.menuCommand = new Command("Menu", new Task() {
         @Override
         public void run() {
            GameScreen2.this.buildMenu();
         }
      });
      this.resetCommand = new Command(Strings.resetLabel(), new Task() {
         @Override
         public void run() {
            GameScreen2.this.resetBoard();
         }
      });
      this.infoCommand = new Command(Strings.viewInfoLabel(), new Task() {
         @Override
         public void run() {
            GameScreen2.this.showInfoMenu();
         }
      });
      this.codeCommand = new Command(Strings.submitLabel(), new Task() {
         @Override
         public void run() {
            GameScreen2.this.promptCode();
         }
      });
      this.mapCommand = new Command(Strings.confirmLabel(), new Task() {
         @Override
         public void run() {
            GameScreen2.this.openMapPicker();
         }
      });
      this.inviteCommand = new Command(Strings.inviteLabel(), new Task() {
         @Override
         public void run() {
            GameScreen2.this.requestInviteList();
         }
      });
      this.readyCommand = new Command(Strings.readyLabel(), new Task() {
         @Override
         public void run() {
            GameScreen2.this.toggleReady();
         }
      });
      this.startCommand = new Command(Strings.startLabel(), new Task() {
         @Override
         public void run() {
            GameScreen2.this.startMatch();
         }
      });
      this.leaveCommand = new Command(Strings.leaveLabel(), new Task() {
         @Override
         public void run() {
            // Precondition: ownIndex must point into players when this runs. It starts at -1
            // and is not set anywhere in this constructor.
            AnimationState state = GameScreen2.this.players.elementAt(GameScreen2.this.ownIndex);
            // A ready player who is not the host is told so and does not leave the
            // board.
            if (state.ready && state.id != GameScreen2.this.hostId) {
               DisplayState.showMessage(Strings.slotInUseMessage());
            } else {
               GameScreen2.this.leaveBoard();
            }

         }
      });
      this.closePickerCommand = new Command(Strings.backLabel(), new Task() {
         @Override
         public void run() {
            // Closing the picker also clears busy, which the slot-grid tap set.
            GameScreen2.this.busy = false;
            GameScreen2.this.editing = false;
         }
      });
      this.chooseCommand = new Command(Strings.chooseLabel(), new Task() {
         @Override
         public void run() {
            GameScreen2.this.chooseItem();
         }
      });
      this.refreshCommand = new Command(Strings.refreshRoomLabel(), new Task() {
         @Override
         public void run() {
            GameScreen2.this.refresh();
         }
      });
      this.detailsCommand = new Command(Strings.detailsLabel(), new Task() {
         @Override
         public void run() {
            GameScreen2.this.openDetails();
         }
      });
      // Steps back one stage and wraps; with gridColumns 3, stage 0 becomes 2, and stage 2 becomes
      // 1.
      this.previousStageCommand = new Command("Left", new Task() {
         @Override
         public void run() {
            int stage = GameScreen2.currentStage;
            if (stage <= 0) {
               stage = GameScreen2.this.gridColumns;
            }

            GameScreen2.currentStage = (byte)(stage - 1);
         }
      });
      // Backs out of the innermost state first: the picker, then dragging. Only when neither is
      // active does it advance the stage, wrapping from gridColumns - 1 to 0.
      this.backCommand = new Command(Strings.backLabel(), new Task() {
         @Override
         public void run() {
            if (GameScreen2.this.editing) {
               GameScreen2.this.editing = false;
            } else if (GameScreen2.this.dragging) {
               GameScreen2.this.dragging = false;
            } else if (GameScreen2.currentStage < GameScreen2.this.gridColumns - 1) {
               GameScreen2.currentStage = (byte)(GameScreen2.currentStage + 1);
            } else {
               GameScreen2.currentStage = 0;
            }

         }
      });
      // The screen starts with Menu on the left soft key and leave on the right.
      this.leftCommand = this.menuCommand;
      this.rightCommand = this.leaveCommand;
      this.centerCommand = null;
   }

	/**
	 * Has no initializer, so the value loadMapImages sets during class initialization is not
	 * overwritten by a later default.
	 */
	public static BlastListener packReader;
	
	
	/**
	 * Creates a new room view each time and fills the map previews from the pack, along with the
	 * frame image. It then replaces the previews, except the last, with the separate image files.
	 */
	public static void loadMapImages(){
		DisplayState.roomView = new ResourceStore();// resource
		mapImages = new Bitmap[Constants.mapCount];
		// A failure while reading the pack is printed, and the previews not yet read stay null;
		// drawHud then draws no portrait for them.
		try {
			packReader = new BlastListener(mapPack);
			for (int i = 0; i < Constants.mapCount; i++) {
				mapImages[i] = packReader.getImage(Constants.levelNames[i] + ".png");
			}
			mapFrame = packReader.getImage("khungmap.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		packReader=null;
		// replace the packed map images with the ones found under the image path
		for(int i = 0;i<MAP_COUNT-1;i++){
			String s=DisplayState.resolvePath(ResourcePaths.imageDir + "map" + i + ".png");
			mapImages[i]=Bitmap.fromPath(s);
		}
	}

   /** Shows the name of the item in the slot under the cursor and how many of it the player owns. */
   private void openDetails() {
      // Any negative slot value, -1 or -2, counts as empty here, unlike chooseItem, which tests
      // only for -1.
      if (this.hoverIndex >= this.itemSlots.length || this.itemSlots[this.hoverIndex] < 0) {
         DisplayState.showMessage(Strings.emptySlotText());
      } else {
         Item item = ShopScreen2.getItem(this.itemSlots[this.hoverIndex]);
         DisplayState.showMessage(item.label + ": " + item.owned);
      }
   }

   /** Typed characters go to the open chat field; Enter sends its text. */
   @Override
   public void keyTyped(char c) {
      // Enter sends the chat text even when the field is hidden; other characters are dropped
      // unless the field is visible.
      if (c == '\n' || c == '\r') {
         this.sendChat();
      } else if (chatField.visible) {
         chatField.keyTyped(c);
      }
   }
}
