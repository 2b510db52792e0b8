package app.menu;

import java.util.Vector;

import app.command.Command;
import app.data.Constants;
import app.display.DisplayState;
import app.ui.AnimationState;
import app.ui.AudioPlayer;
import app.ui.Strings;
import app.ui.Task;
import bullet.Item;

public class Sprites extends BaseScreen {
   public static byte[] savedData;
   public static AudioPlayer player;
   public static Command.Group commandGroup;
   private static final int baseSpeed = Constants.BASE_SPEED;
   public static byte currentStage = 0;
   public static byte itemCount = 8;
   boolean busy;
   private int[] xPositions;
   private int[] yPositions;
   int activeSlot;
   public Vector<AnimationState> items = new Vector<>();
   public Vector entries = new Vector<>();
   int VISUAL_ITEM_HEIGHT = 30;
   int ITEM_SPACING = 60;
   int VISUAL_IDX_GAP = 0;
   int selectedIndex = -1;
   int BUTTON_WIDTH = 30;
   int TEXT_COLOR_BG = 0;
   int FRAME_DUR = 0;
   private byte gridColumns = 3;
   public int[] values;
   private boolean editing;
   private boolean dragging;
   private int mode;
   int panelX;
   int panelY;
   int centerY;
   int centerX;
   public int bonus;
   int textHeight;
   int textWidth;
   int textPadding;
   Command menuCommand;
   Command resetCommand;
   Command rebuildCommand;
   Command submitCommand;
   Command confirmCommand;
   Command exitCommand;
   Command equipCommand;
   Command syncCommand;
   Command refreshCommand;
   Command cancelCommand;
   Command chooseCommand;
   Command listenerCommand;

   public Sprites() {
      // Always 8 states, independent of itemCount, which only sizes values.
      for (int i = 0; i < 8; i++) {
         this.items.add(new AnimationState());
      }

      // Sized from the static itemCount at construction time; changing itemCount later does not
      // resize this array.
      this.values = new int[itemCount];
      this.editing = false;
      this.dragging = false;
      this.mode = 0;
      this.panelX = 0;
      this.panelY = 0;
      this.centerY = 0;
      this.centerX = 0;
      this.bonus = 0;
      this.textHeight = DisplayState.fontHeight;
      this.textWidth = 36;
      this.textPadding = 3;
      this.initSlotPositions();
      this.resetSlots();
      int originX = DisplayState.originX;
      // Keeps the panel right-aligned at 18 px per row plus a 5 px margin; with width 240 and 4
      // rows, panelX is 163.
      this.panelX = DisplayState.width - (Item.rowCount * 18 + 5);
      this.panelY = DisplayState.height - (titleHeight + 42) + 5;
      // With width 240, centerX is 120 - 80 + 12 = 52.
      this.centerX = DisplayState.width / 2 - 80 + 12;
      this.centerY = DisplayState.height / 2 - 40;
      // Layout metrics depend on the screen width
      switch(DisplayState.width) {
      // Only the exact widths 176, 240 and 320 change anything; any other width keeps the field
      // initializer values.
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

      // player is static, so each new Sprites replaces the shared instance.
      player = new AudioPlayer();
      player.x = 2;
      player.y = DisplayState.height - softKeyHeight - 25;
      // In full screen the bar sits above both the title and soft-key areas, replacing the y set
      // above.
      if (DisplayState.fullScreen) {
         player.y = DisplayState.height - titleHeight - softKeyHeight;
      }

      player.width = DisplayState.width - 4;
      player.height = softKeyHeight + 2;
      player.open(true);
      this.menuCommand = new Command("Menu", new Task() {
         @Override
         public void run() {
            Sprites.this.buildMenu();
         }
      });
      this.resetCommand = new Command(Strings.resetLabel(), new Task() {
         @Override
         public void run() {
            Sprites.this.resetState();
         }
      });
      this.rebuildCommand = new Command(Strings.rebuildLabel(), new Task() {
         @Override
         public void run() {
            Sprites.this.rebuildItems();
         }
      });
      this.submitCommand = new Command(Strings.submitLabel(), new Task() {
         @Override
         public void run() {
            Sprites.this.submitNumberInput();
         }
      });
      this.confirmCommand = new Command(Strings.confirmLabel(), new Task() {
         @Override
         public void run() {
            Sprites.this.confirmSelection();
         }
      });
      this.exitCommand = new Command(Strings.exitLabel(), new Task() {
         @Override
         public void run() {
            Sprites.this.exitToMenu();
         }
      });
      this.equipCommand = new Command(Strings.equipLabel(), new Task() {
         @Override
         public void run() {
            Sprites.this.tryEquipItems();
         }
      });
      this.syncCommand = new Command(Strings.syncLabel(), new Task() {
         @Override
         public void run() {
            Sprites.this.syncSlots();
         }
      });
      this.refreshCommand = new Command(Strings.refreshLabel(), new Task() {
         @Override
         public void run() {
            // Precondition: selectedIndex must point into items when this runs. It starts at -1
            // and is not set anywhere in this constructor.
            AnimationState state = Sprites.this.items.elementAt(Sprites.this.selectedIndex);
            // A visible item bound to a slot other than activeSlot is reported as in use and is
            // not refreshed.
            if (state.isVisible && state.lastIndex != Sprites.this.activeSlot) {
               DisplayState.showMessage(Strings.slotInUseMessage());
            } else {
               Sprites.this.refreshLayout();
            }

         }
      });
      this.cancelCommand = new Command(Strings.backLabel(), new Task() {
         @Override
         public void run() {
            // dragging is left as it is.
            Sprites.this.busy = false;
            Sprites.this.editing = false;
         }
      });
      this.chooseCommand = new Command(Strings.chooseLabel(), new Task() {
         @Override
         public void run() {
            Sprites.this.chooseItem();
         }
      });
      this.listenerCommand = new Command(Strings.listenerLabel(), new Task() {
         @Override
         public void run() {
            Sprites.this.registerListener();
         }
      });
      this.detailsCommand = new Command(Strings.detailsLabel(), new Task() {
         @Override
         public void run() {
            Sprites.this.openDetails();
         }
      });
      this.leftArrowCommand = new Command("Left", new Task() {
         @Override
         public void run() {
            int stage = Sprites.currentStage;
            // Wraps backward, so with 3 columns stage 0 becomes 2.
            if (stage <= 0) {
               stage = Sprites.this.gridColumns;
            }

            Sprites.currentStage = (byte)(stage - 1);
         }
      });
      this.rightArrowCommand = new Command(Strings.backLabel(), new Task() {
         @Override
         public void run() {
            // Back undoes one thing per press: editing first, then dragging, and only then
            // advances the stage.
            if (Sprites.this.editing) {
               Sprites.this.editing = false;
            } else if (Sprites.this.dragging) {
               Sprites.this.dragging = false;
            } else if (Sprites.currentStage < Sprites.this.gridColumns - 1) {
               Sprites.currentStage = (byte)(Sprites.currentStage + 1);
            } else {
               Sprites.currentStage = 0;
            }

         }
      });
      // The screen starts with Menu on the left soft key and refresh on the right.
      this.leftCmd = this.menuCommand;
      this.rightCmd = this.refreshCommand;
      this.title = null;
   }
}
