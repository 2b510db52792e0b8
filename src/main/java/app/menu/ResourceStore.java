/*
 * Shows the maps as a scrolling grid of thumbnails, either the boss maps or the other maps
 * depending on bossMaps, lets the player pick one, and asks the server to enter a room on it. show
 * runs initMaps, which sets the layout, the select and back commands, the scroll limit and the
 * starting selection; update then eases scrollPos toward scrollTarget while drags move the target.
 * A tap on a cell selects it, and a tap on the already selected cell runs the select command,
 * which sends the chosen map through PacketSender. The selection and several layout values are
 * static, so every instance of this screen shares them.
 */
package app.menu;

import app.data.Constants;
import app.game.DisplayState;
import app.net.Command;
import graphics.Bitmap;
import graphics.Canvas;
import app.net.PacketSender;
import app.ui.Fonts;
import app.ui.Strings;
import app.ui.Task;

public class ResourceStore extends BaseScreen {
    public int scrollTarget;
    /**
     * scrollPos is the vertical offset used for drawing; scrollFraction holds the sixteenths of a
     * pixel that updateScroll carries between updates.
     */
    public int scrollPos;
    public int scrollFraction;
    public int scrollStep;
    /**
     * maxScroll is the largest scrollTarget a drag or scrollToSelection may set, and initMaps
     * never leaves it below 0.
     */
    public int maxScroll;
    public int itemCount;
    public boolean bossMaps;
    static int mapCount = Constants.mapCount;
    /**
     * selectedIndex counts from the first map of the current list; drawMaps and onMapChosen add
     * the boss offset to reach the shared arrays.
     */
    static int selectedIndex = 0;
    /**
     * Sized once from Constants.mapCount when the class loads; initMaps fills only the first
     * itemCount entries.
     */
    static int[] columnOffsets = new int[(byte) mapCount];
    static int columnSpacing = 100;
    static int cellWidth = 80;
    static int cellHeight = 50;
    static boolean initialized = false;
    static int[] levelIds;
    static int[] levelOffsetsA;
    static int[] levelOffsetsB;
    static int centerX;
    static int pendingX = 0;
    static int pendingY = 0;
    static int pendingIndex = 0;
    static int gridPadding = 80;
    int dragStartScroll = 0;
    boolean dragStarted = false;
    /**
     * Once set to 3 on a small layout, dragSpeed stays 3 for this instance.
     */
    int dragSpeed = 1;
    int columns;
    int originX;
    int rowCount;
    int originY;



    private void drawMaps(Canvas g) {
        g.translate(0, -this.scrollPos);
        int offset = 0;
        if (this.bossMaps) {
            // Boss maps are the last Constants.bossMapCount entries of the shared image and name
            // arrays, so their list index is shifted past the other maps.
            offset = Constants.mapCount - Constants.bossMapCount;
        }

        for (int index = 0; index < this.itemCount; index++) {
            int column = index % this.columns;
            int row = index / this.columns;
            // Cell centres sit 90 px apart across and 57 px down, with the first row's centre at
            // 60 px; scrolling comes from the translation above, not from these values.
            int x = column * 90 + this.originX;
            int y = row * 57 + 60;
            // The selected cell gets a frame 5 px wider on every side, drawn before and so behind
            // the white cell.
            if (index == selectedIndex) {
                g.setColor(3684546);
                g.fillRect(x - (cellWidth >> 1) - 5, y - (cellHeight >> 1) - 5, cellWidth + 10,
                        cellHeight + 10, false);
            }

            g.setColor(16777215);
            g.fillRect(x - (cellWidth >> 1) + 1, y - (cellHeight >> 1) + 1, cellWidth - 2, cellHeight - 2, false);

            try {
                // Maps without an icon, or an index past the icon array, are left as a blank
                // cell.
                Bitmap icon = GameScreen2.mapImages[index + offset];
                if (icon != null) {
                    g.drawImage(icon, x, y, 3, false);
                    g.drawImage(GameScreen2.mapFrame, x, y, 3, false);
                }
            } catch (Exception ignored) {
            }
        }

        // reset the scroll translation before drawing the header bar
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setColor(1133755);
        g.fillRect(0, 0, DisplayState.width, 20, false);
        Fonts.bodyFont.drawString(g,
                selectedIndex + 1 + ". " + Constants.levelNames[selectedIndex + offset],
                DisplayState.width >> 1, 2, 2);
    }

    @Override
    public void update() {
        super.update();
        this.updateScroll();
    }

    public void updateScroll() {
        // eases the scroll position towards the target in 1/16 steps
        if (this.scrollPos != this.scrollTarget) {
            // Example: target 100, pos 0 and fraction 0 give step 400, pos 25 and fraction 0, so
            // each update covers about a quarter of the gap; the four low bits kept in
            // scrollFraction let a 1 px gap still close after four updates.
            this.scrollStep = this.scrollTarget - this.scrollPos << 2;
            this.scrollFraction += this.scrollStep;
            this.scrollPos += this.scrollFraction >> 4;
            this.scrollFraction &= 15;
        }
    }

    @Override
    public void pointerDragged(int x, int y, int pointer) {
        super.pointerDragged(x, y, pointer);
        // The scroll position at the first drag event is the base for the whole gesture, until
        // onPointerReleased clears dragStarted.
        if (!this.dragStarted) {
            this.dragStartScroll = this.scrollPos;
            this.dragStarted = true;
        }

        if (!DisplayState.largeLayout) {
            this.dragSpeed = 3;
        }

        // Example: base 0, DisplayState.pointerY[pointer] 300, y 260 and speed 1 give target 40; a
        // negative result is clamped to 0 below.
        this.scrollTarget = this.dragStartScroll + (DisplayState.pointerY[pointer] - y) * this.dragSpeed;
        if (this.scrollTarget < 0) {
            this.scrollTarget = 0;
        }

        if (this.scrollTarget > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
        }

    }

    @Override
    public void pointerPressed(int x, int y, int pointer) {
        super.pointerPressed(x, y, pointer);
    }

    @Override
    public void onPointerReleased(int x, int y, int pointer) {
        super.onPointerReleased(x, y, pointer);
        this.dragStarted = false;
        // Maps the tap back into grid space: rows are 57 px apart and columns 90 px, matching the
        // drawing layout, where a column's 90 px start 45 px left of its cell centre. A tap right of
        // the last column is on no map.
        int gridY = y + this.scrollTarget - (headerHeight + 5);
        // Example: width 240 gives two columns and originX 70; x 100 gives (100 - 70 + 45) / 90 =
        // 0, x 160 gives 1, and x 230 gives 2, which fails the column test.
        int column = (x - this.originX + 45) / 90;
        // Integer division truncates toward zero, so a small negative gridY still counts as row 0.
        int index = gridY / 57 * this.columns + column;
        if (DisplayState.clicked && column < this.columns) {
            // tapping the already selected map triggers the available button
            if (index == selectedIndex) {
                if (this.leftCommand != null) {
                    if (DisplayState.clicked) {
                        this.leftCommand.action.run();
                    }
                } else if (this.centerCommand != null && DisplayState.clicked) {
                    this.centerCommand.action.run();
                }
            }

            // Taps before or past the maps' rows still select something, clamped to the first
            // or last map.
            selectedIndex = index;
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }

            if (selectedIndex >= this.itemCount) {
                selectedIndex = this.itemCount - 1;
            }

        }
    }

    @Override
    public void paint(Canvas g) {
        drawBackground(g);
        this.drawMaps(g);
        super.paint(g);
    }

    @Override
    public void show() {
        // initMaps runs first so the commands and layout are set before the base show runs.
        this.initMaps();
        super.show();
    }

    /**
     * Does nothing.
     */
    public void hide() {
    }

    protected void onMapChosen() {
        DisplayState.showWaiting(Strings.requestNotice());
        int offset = 0;
        if (this.bossMaps) {
            offset = Constants.mapCount - Constants.bossMapCount;
        }

        byte map;
        if (selectedIndex < this.itemCount) {
            // With the boss maps, list entry 0 is map Constants.mapCount less Constants.bossMapCount.
            // Example: 10 maps and 3 boss maps give maps 7 to 9.
            map = (byte) (selectedIndex + offset);
            if (map != -1) {
                PacketSender.getInstance().enterRoom(map);
                // The join notice is shown only after enterRoom has been called; the request
                // notice above is shown even when no map is sent.
                DisplayState.showWaiting(Strings.joinNotice(), 11);
            }
        }
    }

    public void initMaps() {
        this.screenName = " RoomListScr screen!";
        // Boss maps are the last Constants.bossMapCount maps; the other list holds the rest.
        this.itemCount = this.bossMaps ? Constants.bossMapCount : Constants.mapCount - Constants.bossMapCount;
        mapCount = this.itemCount;
        int perRow = DisplayState.width / 90;
        this.columns = perRow;
        // Leftover width is split between both sides, plus 40 px, half of cellWidth, to reach the
        // first cell centre; width 240 gives (240 - 180) / 2 + 40 = 70.
        this.originX = (DisplayState.width - perRow * 90 >> 1) + 40;
        for(int index = 0; index < mapCount; ++index) {
            columnOffsets[index] = index * columnSpacing;
        }
        centerX = DisplayState.width >> 1;
        // The selection starts on the middle map, for example index 3 of 7.
        selectedIndex = mapCount / 2;

        originY = (centerX - columnOffsets[selectedIndex]) / 2;
        initialized = true;
        if (levelOffsetsA == null) {
            levelIds = new int[]{0, 1, 1};
            levelOffsetsA = new int[]{-50, 100, 190};
            levelOffsetsB = new int[]{-20, 0, 130};
        }

        this.leftCommand = new Command( Strings.selectText(), new Task() {
            @Override
            public void run() {
                ResourceStore.this.onMapChosen();
            }
        });
        this.rightCommand = new Command( Strings.backText(), new Task() {
            @Override
            public void run() {
                BaseScreen.previousScreen.show();
            }
        });
        // originY is reset here to the bottom of the visible grid area, 5 px above the bottom bar.
        this.originY = DisplayState.height - (BaseScreen.bottomBarHeight + 5);
        this.rowCount = this.itemCount / this.columns;
        if (this.itemCount % this.columns != 0) {
            ++this.rowCount;
        }

        // Example: height 320 and bottom bar 40 give originY 275; 7 maps in 2 columns make 4 rows,
        // and 4 * 57 + 40 - 275 = -7 is clamped to 0.
        this.maxScroll = this.rowCount * 57 + 40 - this.originY;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
        this.scrollToSelection();
    }

    public void scrollToSelection() {
        // Aims to bring the selected row's centre to half the height less the bottom bar; row 1,
        // height 320 and bar 40 give 117 - 120 = -3, clamped to 0.
        this.scrollTarget = selectedIndex / this.columns * 57 + 60 - (DisplayState.height / 2 - BaseScreen.bottomBarHeight);
        if (this.scrollTarget > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
        }

        if (this.scrollTarget < 0) {
            this.scrollTarget = 0;
        }

        // jump directly when the selection is at either end of the list
        if (selectedIndex == this.itemCount - 1 || selectedIndex == 0) {
            this.scrollPos = this.scrollTarget;
        }

    }
}
