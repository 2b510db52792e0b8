package app.menu;

import app.game.DisplayState;
import app.glyph.GlyphRenderer;
import app.glyph.Item;
import app.ui.Strings;
import app.ui.Task;
import app.net.Command;
import app.net.PacketSender;
import java.util.Vector;

// Equipment screen: fields and constructor, which set up the layout, the menu commands
// and the soft-key buttons.
public class EquipScreen extends TextItem {
    public static Vector<Item> allItems = new Vector<>();
    boolean forced;
    int[] coefficients;
    public Vector<Item> pending;
    public short[] levels;
    int screenWidth;
    GlyphRenderer currentImage;
    int[] cursorXs;
    int[] cursorYs;
    byte[] data;
    public Command menuCommand;
    public Command actionCommand;
    public int cellHeight;
    public int columnCount;
    public int dragOffset;

    public EquipScreen() {
        this.pending = new Vector();
        this.levels = new short[5];
        this.coefficients = new int[5];
        this.screenWidth = DisplayState.screenWidth;
        this.currentImage = null;

        this.screenName = "EquipScreen screen!";
        // Centres the 150-wide panel horizontally; with a screenWidth of 240 it spans x 45 to 195.
        this.posX = this.screenWidth / 2 - 75;
        // Centres the 170-high panel in the height left after StructD.height, since 85 is half of
        // 170.
        int top = (DisplayState.screenHeight - StructD.height) / 2 - 85;
        this.posY = top;
        this.width = 150;
        this.totalHeight = 170;
        // There are five slots, matched by index with cursorYs, data, levels and coefficients.
        // With a screenWidth of 240 the x values are 68, 43, 93, 83 and 53.
        this.cursorXs = new int[] { this.screenWidth / 2 - 52, this.screenWidth / 2 - 77, this.screenWidth / 2 - 27, this.screenWidth / 2 - 37, this.screenWidth / 2 - 67 };
        // This gives three rows: one slot at top+33 and two slots each at top+55 and top+83.
        this.cursorYs = new int[] { top + 33, top + 55, top + 55, top + 83, top + 83 };
        this.data = new byte[] { 0, 1, 2, 3, 4 };

        // The chained assignment makes leftButton and menuCommand the same Command object.
        this.leftButton = this.menuCommand = new Command("Menu", new Task(){
            @Override
            public void run() {
                final Command refreshAndBack = new Command(Strings.refreshText(), new Task(){
                    @Override
                    public void run() {
                        EquipScreen.this.updateLabel();
                    }
                });

                final Command back = new Command(Strings.backText(), new Task(){
                    @Override
                    public void run() {
                        // allItems is static, so this checks the list shared by every EquipScreen.
                        if (EquipScreen.allItems.size() == 0) {
                            DisplayState.showMessage(Strings.emptyListText());
                        } else {
                            EquipScreen.this.requestRedraw();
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
                            for (int i = 0; i < EquipScreen.this.pending.size(); i++) {
                                Item item = EquipScreen.this.pending.elementAt(i);
                                item.selected = false;
                            }
                        }
                    }
                });

                Vector menu = new Vector();
                if (EquipScreen.this.pending.size() != 0) {
                    // getSelected() is only called here when pending is non-empty, and renew is
                    // offered only for kind 0.
                    if (EquipScreen.this.getSelected().kind == 0) {
                        menu.addElement(new Command("Gia h\u1ea1n", new Task(){
                            @Override
                            public void run() {
                                DisplayState.showMessage(Strings.renewingText());
                                // getSelected() is read again when the command runs, not when the
                                // menu was built.
                                PacketSender.instance().sendRenew((byte)0, EquipScreen.this.getSelected().id);
                            }
                        }));
                    }
                    menu.addElement(refreshAndBack);
                }
                // The back command is always added, so the popup menu is never empty.
                menu.addElement(back);

                DisplayState.popupMenu.show(menu, 0);
            }
        });

        this.actionButton = this.actionCommand = new Command(Strings.actionText(), new Task(){
            @Override
            public void run() {
                EquipScreen.this.render();
            }
        });
        this.rightButton = new Command(Strings.closeText(), new Task(){
            @Override
            public void run() {
                // Ask before leaving when the values differ from the stored levels.
                for (int i = 0; i < EquipScreen.this.levels.length; i++) {
                    if (EquipScreen.this.coefficients[i] != EquipScreen.this.levels[i]) {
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
                                    EquipScreen.this.reset();
                                }
                            }
                        );
                        return;
                    }
                }
                // When nothing differs, the screen resets without asking.
                EquipScreen.this.reset();
            }
        });
        this.title = Strings.titleText();
        this.layoutMode = 4;
        this.initLayout();
        // Large screens use taller cells, fewer columns and a drag offset.
        if (DisplayState.largeScreen) {
            this.cellHeight = 30;
            this.columnCount = 2;
            this.dragOffset = 5;
        } else {
            this.cellHeight = 20;
            this.columnCount = 3;
            this.dragOffset = 0;
        }
    }
}
