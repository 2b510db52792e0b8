/*
 * A pop-up command menu. setItems sizes and positions a panel from a Vector of Command labels and
 * resets the selection and scrolling. Key presses (moveSelection), taps (onPointerEvent) and drags
 * (updateOffset) change the selection or the scroll target. settle slides the panel's rows up into
 * place and eases the drawn scroll offset toward the target, and paint draws the clipped rows plus
 * two footer labels. Choosing an item hides the menu and runs that Command's action; the scroll
 * fields are static, so every instance shares one scroll state.
 */
package m0;

import graphics.Canvas;
import app.game.DisplayState;
import app.menu.BaseScreen;
import app.net.Command;
import app.ui.Fonts;
import app.ui.Logger;
import app.ui.Strings;

import java.util.Vector;

public class ResourceStore {

    /**
     * Elements are cast to Command wherever they are read, so anything else in the Vector fails at
     * that cast.
     */
    public Vector items;
    public int selectedIndex;
    public int itemWidth;
    public int contentHeight;
    public int x;
    public int y;
    /**
     * Screen y where rows start; setItems places it below y and settle eases it up to y, and paint
     * draws labels and the highlight only once the two are equal.
     */
    public int listTop;
    public boolean visible = false;
    public static int scrollTarget;
    public static int maxOffset;
    /**
     * Eased offset that paint scrolls by, while scrollTarget is where it is heading.
     */
    public static int scrollOffset;
    /**
     * Fraction of a pixel carried between updateScroll calls, in 1/16 units, always 0..15.
     */
    public static int subPixelRemainder;
    public static int lastDelta;
    public int itemGap;
    int scrollBase = 0;
    boolean dragStarted = false;

    public void updateOffset(int x, int y, int pointer) {
        // Capture the base once per drag; moveSelection and onPointerEvent clear dragStarted so
        // the next drag rebases from the eased offset.
        if (!dragStarted) {
            scrollBase = scrollOffset;
            dragStarted = true;
        }

        // Here y is the parameter, not the field: with a base of 30, pointerY 100 and y 80, the
        // target becomes 50 before clamping.
        scrollTarget = scrollBase + (DisplayState.pointerY[pointer] - y);

        if (scrollTarget > maxOffset) {
            scrollTarget = maxOffset;
        }

        if (scrollTarget < 0) {
            scrollTarget = 0;
        }

        // On the first or last row the offset jumps to the target instead of easing.
        if (selectedIndex == items.size() - 1 || selectedIndex == 0) {
            scrollOffset = scrollTarget;
        }
    }

    public void moveSelection(int x, int y, int pointer) {

        if (DisplayState.keys[2] || BaseScreen.upHeld) {
            DisplayState.keys[2] = false;
            // Stepping up from row 0 wraps to the last row.
            selectedIndex--;

            if (selectedIndex < 0) {
                selectedIndex = items.size() - 1;
            }

            // Aims to keep the selection two rows below the top: with rows 20 high and no gap, row
            // 5 gives 100 - 40 = 60, while rows 0 and 1 give negatives that the clamp below turns
            // into 0.
            scrollTarget = selectedIndex * (BaseScreen.itemHeight + itemGap) - (BaseScreen.itemHeight + itemGap) * 2;
        } else if (DisplayState.keys[8] || BaseScreen.downHeld) {
            DisplayState.keys[8] = false;
            selectedIndex++;

            if (selectedIndex > items.size() - 1) {
                selectedIndex = 0;
            }

            scrollTarget = selectedIndex * (BaseScreen.itemHeight + itemGap) - (BaseScreen.itemHeight + itemGap) * 2;

        } else if (DisplayState.keys[5]
                || DisplayState.keys[12]
                || BaseScreen.isKeyTriggered((byte) 2, pointer, true)
                || BaseScreen.isKeyTriggered((byte) 0, pointer, true)) {
            // Both keys are cleared so one press is not handled again next time.
            DisplayState.keys[5] = DisplayState.keys[12] = false;
            visible = false;
            // The guard skips the action on an empty list, while the menu still closes.
            if(items.size() > 0) ((Command) items.elementAt(selectedIndex)).action.run();
        } else if (DisplayState.keys[13]
                || BaseScreen.isKeyTriggered((byte) 1, pointer, true)) {
            DisplayState.keys[13] = false;
            visible = false;

        }

        // This clamp applies after every branch, including the wrap-around jumps.
        if (scrollTarget > maxOffset) {
            scrollTarget = maxOffset;
        }

        if (scrollTarget < 0) {
            scrollTarget = 0;
        }

        dragStarted = false;

    }

    public void onPointerEvent(int tapX, int tapY, int pointer) {
        dragStarted = false;

        if (DisplayState.contains(x, y, itemWidth, contentHeight, pointer)) {
            dragStarted = false;

            // Maps the tap to a row: with listTop 200, a tap at 245, target 20 and rows 20 high,
            // (45 + 20) / 20 = 3. An index past the last item makes elementAt throw, which the
            // catch logs.
            int index = ((tapY - listTop) + scrollTarget) / (BaseScreen.itemHeight + itemGap);

            // The first tap on a row selects it, and a second tap on the same row runs it.
            if (selectedIndex != index) {
                selectedIndex = index;
            } else {
                try {
                    visible = false;
                    ((Command) items.elementAt(selectedIndex)).action.run();
                } catch (Exception e) {
                    Logger.log("=====> onpointer is over list");
                }
            }
        } else {
            // A tap outside the panel closes the menu.
            visible = false;
        }
    }

    public void paint(Canvas g2) {

        // Clears any translation left by earlier drawing, so the coordinates below are absolute.
        g2.translate(-g2.getTranslateX(), -g2.getTranslateY());

        // The panel starts 2 px left of and 6 px above the rows and is 12 px taller than them.
        BaseScreen.drawPanel(x - 2, y - 6, itemWidth, contentHeight + 12, g2);

        g2.translate(x + 5, listTop + 2);
        // The clip is in the shifted coordinates, and its -5 covers the label padding left of the
        // row origin.
        g2.setClip(-5, 0, itemWidth, contentHeight);

        //scissors draw list
        g2.translate(0, -scrollOffset);

        int rowInset = (DisplayState.largeLayout) ? 5 : 0;

        for (int i = 0; i < items.size(); i++) {

            g2.setColor(0x000000);

            if (i == selectedIndex && y == listTop) {
                g2.setColor(0xFFDB49);

                if (!DisplayState.largeLayout) {
                    g2.fillRect(0, (BaseScreen.itemHeight + itemGap) * i + rowInset, itemWidth - 14, BaseScreen.itemHeight, false);
                } else {
                    // In the large layout the highlight grows 4 px above and below the row.
                    g2.fillRect(0, (BaseScreen.itemHeight + itemGap) * i + rowInset - 4, itemWidth - 14, BaseScreen.itemHeight + 8, false);
                }

            }

            // Labels appear only once listTop has reached y.
            if (y == listTop) {
                Fonts.font.drawString(g2, ((Command) items.elementAt(i)).label, 5, (BaseScreen.itemHeight + itemGap) * i + 3 + rowInset, 0);
            }
        }

        g2.translate(-g2.getTranslateX(), -g2.getTranslateY());

        // Widens the clip again so the footer labels outside the list are drawn.
        g2.setClip(-1000, -1000, 2000, 2000);

        //draw title
        int bottomMargin = (DisplayState.largeLayout) ? 12 : 3;
        Fonts.font.drawString(g2, Strings.menuSelectLabel(), 5, DisplayState.height - Fonts.font.getHeight() - bottomMargin, 0);

        //draw soft menu
        Fonts.font.drawString(g2, Strings.menuCloseLabel(), DisplayState.width - 5, DisplayState.height - Fonts.font.getHeight() - bottomMargin, 1);
    }

    /**
     * align 0 puts the panel at the left edge, 1 at the right, and any other value centres it.
     */
    public void setItems(Vector list, int align) {
        this.items = list;

        itemGap = (DisplayState.largeLayout) ? 10 : 0;

        itemWidth = 0;
        contentHeight = 0;

        for (int i = 0; i < list.size(); i++) {
            Command item = (Command) list.elementAt(i);

            int w = Fonts.font.getWidth(item.label);

            if (w > itemWidth) {
                itemWidth = w;
            }

            contentHeight += BaseScreen.itemHeight + itemGap;
        }

        // The panel is the widest label plus 10 px, but never narrower than 115.
        itemWidth += 10;

        if (itemWidth < 115) {
            itemWidth = 115;
        }

        contentHeight += 4;

        if (align == 0) {
            x = 2;
        } else if (align == 1) {
            x = DisplayState.width - itemWidth - 2;
        } else {
            x = (DisplayState.width >> 1) - (itemWidth >> 1);
        }

        // listTop starts one row above the screen bottom, below y, so the panel begins low.
        y = DisplayState.height - 21 - contentHeight - 6 - itemGap;

        listTop = DisplayState.height - (BaseScreen.itemHeight + itemGap);

        int visibleRows = (DisplayState.height - BaseScreen.bottomBarHeight - 10) / (BaseScreen.itemHeight + itemGap);

        // Only the large layout derives the row count from the screen height; otherwise it is
        // fixed at 7.
        if(!DisplayState.largeLayout) visibleRows = 7;

        int visibleHeight = (BaseScreen.itemHeight + itemGap) * visibleRows;


        // Longer lists get a panel capped at visibleRows rows, with y recomputed for that height.
        if (list.size() > visibleRows) {

            y = DisplayState.height - visibleHeight - 31 - itemGap;
            contentHeight = visibleHeight + 4;
        }

        if (DisplayState.height < 200 && !DisplayState.largeLayout) {
            y += 10;
        }

        visible = true;

        selectedIndex = 0;

        // Ten rows 20 high with 7 visible give 200 - 140 = 60 px of scroll range.
        maxOffset = items.size() * (BaseScreen.itemHeight + itemGap) - (BaseScreen.itemHeight + itemGap) * visibleRows;

        if (maxOffset < 0) {
            maxOffset = 0;
        }

        scrollTarget = 0;
        scrollOffset = 0;
    }

    public void settle() {
        updateScroll();

        if (listTop > y) {

            int dist = listTop - y;
            // Halving the distance each call gives 40, 20, 10 … px steps, and the minimum of 1
            // makes sure listTop reaches y.
            int step = dist >> 1;

            if (step < 1) {
                step = 1;
            }

            listTop -= step;
        }

        if (listTop < y)
            listTop = y;


        // Pulls scrollTarget back into range when the eased offset has nearly caught up but sits
        // outside 0..maxOffset.
        if (Math.abs(scrollTarget - scrollOffset) < 15 && scrollOffset < 0) {
            scrollTarget = 0;
        }

        if (Math.abs(scrollTarget - scrollOffset) < 10) if (scrollOffset > maxOffset) {
            scrollTarget = maxOffset;
        }

    }

    // eases scrollOffset toward scrollTarget, keeping the fractional part in 1/16 units
    public void updateScroll() {
        if (scrollOffset != scrollTarget) {

            // Each call moves scrollOffset by about a quarter of the gap: a gap of 40 gives 160,
            // so +10 with remainder 0; a gap of 5 gives 20, so +1 with 4 carried over.
            lastDelta = (scrollTarget - scrollOffset) << 2;

            int total = subPixelRemainder + lastDelta;

            // For a negative gap of 5, lastDelta is -20, so >> 4 moves by -2 and & 0x0F keeps 12,
            // because -2 * 16 + 12 = -20.
            scrollOffset += total >> 4;
            subPixelRemainder = total & 0x0F;
        }
    }

}
