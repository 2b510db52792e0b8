/*
 * Shows a centred list of Command labels and runs the chosen command's action. setItems sizes and
 * centres the box from the label widths and resets the selection, so it must be called before
 * paint or a click, since items starts null. paint draws the labels and highlights the selected
 * row. handleClick picks a row on the first click and runs it when the same row is clicked again.
 * All three methods compute the row height the same way: 30 pixels in large layout, otherwise 24.
 */
package app.ui;

import app.game.DisplayState;
import graphics.Canvas;
import app.net.Command;
import app.menu.BaseScreen;
import java.util.Vector;

public class SelectionListView
{
    public Vector items;
    public int selectedIndex;
    public int left;
    public int top;
    public int width;
    public int height;
    public int bottom;
    /**
     * Set by setItems and cleared just before a command runs, so an action that calls setItems
     * leaves it true again.
     */
    public boolean dirty;

    public void handleClick(int x, int y, int pointer)
    {
        if (!DisplayState.contains(left, top, width, height, pointer))
        {
            return;
        }

        // Example: with top 100, y 160 and 24-pixel rows, index is 2.
        int index = (y - top) / (DisplayState.largeLayout ? 30 : 24);
        if (index < 0 || index >= items.size())
        {
            return;
        }

        // The first click on a row only moves the selection; a second click on the same row runs
        // its action.
        if (selectedIndex != index)
        {
            selectedIndex = index;
            return;
        }

        dirty = false;
        ((Command)items.elementAt(selectedIndex)).action.run();
    }

    public void paint(Canvas g)
    {
        if (DisplayState.frameVisible)
        {
            g.setColor(2263535);
            g.drawRect(left, top, width, height, false);
        }

        g.setClip(0, 0, DisplayState.width, DisplayState.height);
        // The panel starts 25 pixels above the list, and its height grows by the same amount so
        // that it still ends at the list's bottom.
        BaseScreen.drawTitledPanel(g, top - 25, 4, height + 25, "");
        g.translate(-g.getTranslateX(), -g.getTranslateY());

        int rowHeight = DisplayState.largeLayout ? 30 : 24;
        for (int i = 0; i < items.size(); i++)
        {
            g.setColor(0);
            if (i == selectedIndex)
            {
                g.setColor(16767817);
                // The highlight is a fixed 170 by 24 box centred on the screen, whatever the list
                // width is.
                g.drawRect(DisplayState.width / 2 - 85, ((i * rowHeight) + top - 1), 170, 24, false);
            }
            Fonts.font.drawString(g, ((Command)items.elementAt(i)).label, DisplayState.centerX, (i * rowHeight) + top, 2);
        }
    }

    public void setItems(Vector nextItems)
    {
        int rowHeight = DisplayState.largeLayout ? 30 : 24;
        items = nextItems;
        width = 0;
        height = 0;
        for (int i = 0; i < items.size(); i++)
        {
            Command item = (Command)items.elementAt(i);
            int itemWidth = Fonts.font.getWidth(item.label);
            if (itemWidth > width)
            {
                width = itemWidth;
            }
            height = height + rowHeight;
        }
        // Example: a widest label of 60 becomes 70 and is then raised to 100; three small-layout
        // rows give a height of 72 + 4 = 76.
        width += 10;
        if (width < 100)
        {
            width = 100;
        }
        height += 4;
        // Halving by shifts centres the box: a 240-wide screen and a width of 100 give left = 120
        // - 50 = 70.
        left = (DisplayState.width >> 1) - (width >> 1);
        top = (DisplayState.height - height) >> 1;
        bottom = DisplayState.height - 24;
        dirty = true;
        selectedIndex = 0;
    }

    public void handleKey(int x, int y, int pointer)
    {
        DisplayState.contains(left, top, width, height, pointer);
    }
}
