package app.menu;

import java.util.Vector;

import app.game.DisplayState;
import app.game.Game;
import app.menu.MenuItem;
import app.net.PacketSender;
import app.ui.AnimationState;
import app.ui.AudioPlayer;
import app.ui.GameConfig;
import app.ui.Strings;
import app.ui.Task;

// Filters the player items, refreshes the board and room screens, and builds the match-size options.
public class GameScreen2 extends BaseScreen
{
    public static byte mode;
    public static GameConfig config;
    public static AudioPlayer currentMenu;
    private int[] slots;
    public Vector<AnimationState> items = new Vector<>();
    public Vector effects = new Vector<>();
    int itemHeight = 30;

    protected void filterItems() {
        Vector vector = new Vector<>();
        int i = 0;
        while (i < this.items.size()) {
            final AnimationState AppState;
            AppState = this.items.elementAt(i);
            final int j = AppState.lastIndex;
            // skip the own selection and empty slots
            if (j == Game.selection.index || j == -1) {
            } else vector.addElement(new MenuItem(AppState.primaryLabel, new Task() {

                @Override
                public void run() {
                    // A selected entry leaves to the menu instead of kicking; the slot keeps its
                    // index and label.
                    if (AppState.selected) {
                        DisplayState.exitToMenu(Strings.getMessage());
                        return;
                    } else {
                        // This reads lastIndex when the task runs, not the j captured while the
                        // list was built, so a changed slot index is the one kicked.
                        PacketSender.getInstance().kickPlayer(AppState.lastIndex);
                            // Marking the slot empty right after the kick makes the next
                            // filterItems pass skip it through the j == -1 test.
                            AppState.lastIndex = -1;
                            AppState.primaryLabel = ""; 
                    }
                }

            }));
            i++;
        }
        // The list can be empty when every slot is skipped.
        DisplayState.menuView.setItems(vector, 0);
        return;
    }
    protected void refreshLayout() {
        // The board is left before either view opens.
        PacketSender.getInstance().leaveBoard();
        if (BoardListScreen.items == null) DisplayState.boardView.open();else
        DisplayState.itemView.open();
    }
    protected void refreshRoomScreen() {
        // The extra row is shown only in mode 5.
        DisplayState.roomView.hasExtraRow = mode == 5;
        DisplayState.roomView.open();
    }
    // The value sent is the total number of players for the chosen match size.
    protected void buildOptions() {
        Vector vector = new Vector<>();
        vector.addElement(new MenuItem(
            "4 vs 4", new Task() {

                @Override
                public void run() {
                    // Four per side on two sides gives 8.
                    PacketSender.getInstance().sendByte2(8);
                }

            }
        ));
        vector.addElement(new MenuItem(
            "3 vs 3", new Task() {

                @Override
                public void run() {
                    PacketSender.getInstance().sendByte2(6);
                }

            }
        ));
        vector.addElement(new MenuItem(
            "2 vs 2", new Task() {

                @Override
                public void run() {
                    PacketSender.getInstance().sendByte2(4);
                }

            }
        ));
        vector.addElement(new MenuItem(
            "1 vs 1", new Task() {

                @Override
                public void run() {
                    PacketSender.getInstance().sendByte2(2);
                }

            }
        ));
        DisplayState.menuView.setItems(vector, 0);
    }
}
