/*
 * A picker over the ranking titles in UnitNames.names[7]. Keys 2 and 8, or taps, move the
 * highlight, and the left command or a second tap on the highlighted row requests page 0 and shows
 * the wait box.
 */
package app.menu;

import app.anim.Backdrop;
import app.game.DisplayState;
import app.net.Command;
import app.net.PacketSender;
import app.ui.Fonts;
import app.ui.Task;
import core.MenuStrings;
import graphics.Canvas;

/**
 * The main menu's ranking picker: the four rankings (UnitNames.names[7]). The one picked is asked
 * for, and its answer opens the player list screen (TeamScreen) on that ranking type.
 */
public class RankingScreen extends BaseScreen {
    int selected;
    /** The panel's top and its first row's top; the rows are 32 pixels apart. */
    int top = 60;
    /**
     * Initialized after top, so it starts from 60; rows then sit rowHeight apart, each highlighted
     * 26 pixels high.
     */
    int rowsTop = top + headerHeight + 5;
    int rowHeight = 32;

    public RankingScreen() {
        screenName = " RankingScr screen!";
        leftCommand = new Command(MenuStrings.select(), new Task() {
            @Override
            public void run() {
                RankingScreen.this.open();
            }
        });
        rightCommand = new Command(MenuStrings.back(), new Task() {
            @Override
            public void run() {
                DisplayState.menuScreen.show();
            }
        });
    }

    /** Asks for the first page of the selected ranking. */
    void open() {
        PacketSender.getInstance().requestRanking((byte) selected, 0);
        DisplayState.showWaiting(MenuStrings.pleaseWait());
    }

    @Override
    public void onKeyPressed(int x, int y, int pointer) {
        super.onKeyPressed(x, y, pointer);
        // Key 2 moves up and key 8 down, each wrapping at the ends.
        if (DisplayState.keys[2] && --selected < 0) {
            selected = UnitNames.names[7].length - 1;
        }
        if (DisplayState.keys[8] && ++selected > UnitNames.names[7].length - 1) {
            selected = 0;
        }
        // The keys are cleared once handled, so the same press is not read again.
        if (DisplayState.keys[2] || DisplayState.keys[8]) {
            BaseScreen.playSound();
            DisplayState.keys[2] = DisplayState.keys[8] = false;
        }
    }

    @Override
    public void onPointerReleased(int x, int y, int pointer) {
        super.onPointerReleased(x, y, pointer);
        // A tap 40 pixels below rowsTop gives row 1. Taps above the first row or below the last
        // are ignored, as are releases not counted as a click.
        int row = (y - rowsTop) / rowHeight;
        if (!DisplayState.clicked || y < rowsTop || row >= UnitNames.names[7].length) {
            return;
        }
        // The first tap on a row selects it; a tap on the selected row opens it.
        if (row == selected) {
            open();
        } else {
            selected = row;
        }
    }

    @Override
    public void paint(Canvas g) {
        BaseScreen.drawBackground(g);
        Backdrop.drawLayers(g);
        String[] titles = UnitNames.names[7];
        // The panel's height covers the gap down to the first row, all the rows and 5 pixels of
        // margin.
        BaseScreen.drawTitledPanel(g, top, 3, rowsTop - top + titles.length * rowHeight + 5, MenuStrings.menuRanking());
        for (int i = 0; i < titles.length; i++) {
            if (i == selected) {
                g.setColor(3374591);
                g.fillRect(DisplayState.centerX - 70, rowsTop + i * rowHeight, 140, 26, false);
            }
            Fonts.labelFont.drawString(g, titles[i], DisplayState.centerX, rowsTop + i * rowHeight + 5, 2);
        }
        super.paint(g);
    }

    @Override
    public void update() {
        Backdrop.scrollLayers();
    }
}
