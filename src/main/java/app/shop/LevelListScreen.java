/*
 * Shows a scrollable list of level records with their prices and lets the user buy the selected
 * one. A drag sets a target scroll, kept within 0..maxScroll, and each tick eases the drawn
 * position towards it. A release inside the list area picks the touched row, keeps it in range and
 * rebuilds the commands through updateSelection. setItems must run before show, paint or a
 * release, because those read items and maxScroll.
 */
package app.shop;

import app.anim.Backdrop;
import app.net.Command;
import app.net.PacketSender;
import app.game.DisplayState;
import app.menu.BaseScreen;
import app.menu.GameScreen2;
import graphics.Canvas;
import app.ui.Fonts;
import app.ui.Record;
import app.ui.Strings;
import app.ui.Task;

import java.util.Vector;

public class LevelListScreen extends BaseScreen
{
    /**
     * Index of the highlighted row, brought back into range on each release inside the list area.
     */
    int selected;
    /**
     * Only tap-to-row mapping reads this; drawItems and setItems use a literal 50, so all three
     * must change together.
     */
    int itemHeight = 50;
    public Vector items;
    public int scrollPos;
    public int targetScroll;
    public int scrollSpeed;
    /**
     * Time of the last drag or release, used to hold back the second-tap action for 100 ms.
     */
    private long lastTick;
    public int maxScroll;
    /**
     * Scroll position captured when the current drag began; scrollCaptured is cleared on release
     * so the next drag captures again.
     */
    int scrollBase = 0;
    boolean scrollCaptured = false;


    public LevelListScreen()
    {
    }


    @Override
    public void tick()
    {
        super.tick();
        animateScroll();
    }


    // Eases the scroll position a quarter of the way towards the target
    public void animateScroll()
    {
        if (scrollPos != targetScroll)
        {
            // For a target of 100 from 0 the steps are 25, then 18, and so on. A positive gap
            // below 4 gives a step of 0, so the position can rest up to 3 pixels short, while a
            // negative gap always steps by at least -1.
            scrollSpeed = (targetScroll - scrollPos) >> 2;
            scrollPos += scrollSpeed;
        }
    }


    @Override
    public void pointerDragged(int x, int y, int pointer)
    {
        super.pointerDragged(x, y, pointer);
        lastTick = System.currentTimeMillis();
        if (!scrollCaptured)
        {
            scrollBase = scrollPos;
            scrollCaptured = true;
        }
        // The drag offset is added to the captured base, e.g. base 100, DisplayState.pointerY 300
        // and current y 260 give 140 before the limits below.
        targetScroll = scrollBase + (DisplayState.pointerY[pointer] - y);
        if (targetScroll > maxScroll)
        {
            targetScroll = maxScroll;
        }
        if (targetScroll < 0)
        {
            targetScroll = 0;
        }
    }


    @Override
    public void pointerPressed(int x, int y, int index)
    {
        super.pointerPressed(x, y, index);
    }


    @Override
    public void onPointerReleased(int x, int y, int pointer)
    {
        super.onPointerReleased(x, y, pointer);
        scrollCaptured = false;
        // Only releases above the bottom bar select a row; all releases still reset the target and
        // timestamp at the end.
        if (DisplayState.contains(0, 0, DisplayState.width, (DisplayState.height - BaseScreen.bottomBarHeight), pointer))
        {
            int top = BaseScreen.topMargin;
            // Converts to a row in content coordinates, e.g. targetScroll 100, y 130 and topMargin
            // 30 give 200 / 50 = row 4.
            int touched = (targetScroll + y - top) / itemHeight;
            // A second tap on the selected row runs the current command
            if ((touched == selected) && (System.currentTimeMillis() - lastTick > 100))
            {
                // leftCommand takes priority, and either action also needs DisplayState.clicked.
                if (leftCommand != null)
                {
                    if (DisplayState.clicked)
                    {
                        leftCommand.action.run();
                    }
                }
                else if (centerCommand != null)
                {
                    if (DisplayState.clicked)
                    {
                        centerCommand.action.run();
                    }
                }
            }
            selected = touched;
            // With an empty list the upper clamp leaves selected at -1, which getSelectedItem
            // avoids by checking isEmpty first.
            if (selected < 0)
            {
                selected = 0;
            }
            if (selected >= items.size())
            {
                selected = items.size() - 1;
            }
            updateSelection();
        }
        // Setting the target to the drawn position stops any easing that is still in progress.
        targetScroll = scrollPos;
        lastTick = System.currentTimeMillis();
    }


    @Override
    public void paint(Canvas canvas)
    {
        int width = DisplayState.width;
        int height = DisplayState.height;
        int x = 0;
        canvas.setClip(0, 0, width, height);
        drawBackground(canvas);
        Backdrop.drawLayers(canvas);
        // Tiles the sprite every 32 pixels across the full width, 62 pixels above the bottom edge.
        for (x = 0; x <= DisplayState.width; x += 32)
        {
            canvas.drawImage(GameScreen2.menuSprites, x, DisplayState.height - 62, 0, true);
        }
        Fonts.font.drawString(canvas, Strings.petShopTitle(), 10, 3, 0);
        drawItems(canvas);
        super.paint(canvas);
    }


    @Override
    public void show()
    {
        screenName = " ShopBietDoi screen!";
        super.show();
        updateSelection();
    }


    @Override
    public void update()
    {
        Backdrop.scrollLayers();
    }


    // An empty list has no selected row.
    public Record getSelectedItem()
    {
        return items.isEmpty() ? null : (Record) items.elementAt(selected);
    }


    public void updateSelection()
    {
        // Both actions ask for confirmation first and then send the record id, with currency 0 for
        // select and 1 for credits.
        Command selectCommand = new Command(Strings.selectLabel(), new Task()
        {
            @Override
            public void run()
            {
                DisplayState.showConfirm(Strings.confirmPrompt(), new Task()
                {
                    @Override
                    public void run()
                    {
                        if (getSelectedItem() != null)
                        {
                            PacketSender.getInstance().buyFromPetShop((byte)1, (byte)0, getSelectedItem().id);
                        }
                    }
                });
            }
        });
        Command creditsCommand = new Command(Strings.buyWithCreditsLabel(), new Task()
        {
            @Override
            public void run()
            {
                DisplayState.showConfirm(Strings.confirmPrompt(), new Task()
                {
                    @Override
                    public void run()
                    {
                        if (getSelectedItem() != null)
                        {
                            PacketSender.getInstance().buyFromPetShop((byte)1, (byte)1, getSelectedItem().id);
                        }
                    }
                });
            }
        });
        // A price or creditPrice of -1 means that value is missing: with both present a menu offers
        // both actions, otherwise the one matching the present value is used.
        if (getSelectedItem() == null || (getSelectedItem().price == -1 || getSelectedItem().creditPrice == -1))
        {
            if (getSelectedItem() != null && getSelectedItem().price != -1)
            {
                leftCommand = selectCommand;
            }
            if (getSelectedItem() != null && getSelectedItem().creditPrice != -1)
            {
                leftCommand = creditsCommand;
            }
        }
        else
        {
            // Both values are present here, so a menu entry holding both purchase commands
            // replaces a single action.
            leftCommand = new Command("Menu", new Task()
            {
                @Override
                public void run()
                {
                    Vector vector = new Vector();
                    vector.addElement(selectCommand);
                    vector.addElement(creditsCommand);
                    DisplayState.menu.setItems(vector, 2);
                }
            });
        }
        // Closing returns to DisplayState.menuScreen.
        rightCommand = new Command(Strings.shopCloseLabel(), new Task()
        {
            @Override
            public void run()
            {
                DisplayState.menuScreen.show();
            }
        });
    }


    public void drawItems(Canvas canvas)
    {
        int offsetY = 30;
        // Shifts rows 30 pixels below the title, clips above the bottom bar, then offsets by
        // scrollPos so row i sits at i * 50 in content coordinates.
        canvas.translate(0, offsetY);
        canvas.setClip(0, 1, DisplayState.width, (DisplayState.height - BaseScreen.bottomBarHeight));
        canvas.translate(0, -scrollPos);
        int i = 0;
        int y = 0;
        for (i = 0 ; i < items.size() ; ++i)
        {
            // The highlight uses y as left by the previous pass, 0 on the first pass and (i - 1) *
            // 50 + 50 = i * 50 afterwards, so it lands on row i.
            if (i == selected)
            {
                canvas.setColor(0xffd200);
                canvas.fillRect(0, y, DisplayState.width, 49, true);
            }
            y = i * 50;
            // Only rows inside the visible area are drawn
            if (y > -canvas.getTranslateY() && y < -canvas.getTranslateY() + DisplayState.height)
            {
                Record record = (Record)items.elementAt(i);
                Fonts.labelFont.drawString(canvas, "Level: " + record.level + ": " + record.label, 5, y, 0);
                String priceLine = Strings.petPriceLabel() + ": ";
                // With both prices the line reads price plus money suffix, a dash, then credit
                // price plus credit suffix; otherwise only the present value is shown.
                if (record.price != -1 && record.creditPrice != -1)
                {
                    priceLine += record.price + Strings.petMoneySuffix() + " - " + record.creditPrice + Strings.petCreditSuffix();
                }
                else
                {
                    if (record.price != -1)
                    {
                        priceLine += record.price + Strings.petMoneySuffix();
                    }
                    if (record.creditPrice != -1)
                    {
                        priceLine += record.creditPrice + Strings.petCreditSuffix();
                    }
                }
                Fonts.bodyFont.drawString(canvas, priceLine, 5, y + 18, 0);
                Fonts.bodyFont.drawString(canvas, Strings.statLabel() + ": " + record.points + " " + Strings.pointsLabel(), 5, y + 34, 0);
            }
            y += 50;
        }
    }


    public void setItems(Vector vector)
    {
        items = vector;
        // For 10 items, height 320, topMargin 30 and bottom bar 40 this gives 500 - 250 + 10 =
        // 260. Lists shorter than the view would go negative and are held at 0.
        maxScroll = items.size() * 50 - (DisplayState.height - (BaseScreen.topMargin + BaseScreen.bottomBarHeight)) + 10;
        if (maxScroll < 0)
        {
            maxScroll = 0;
        }
    }
}
