/*
 * Shows a scrollable list of missions, each row with a title, a progress bar and a claim icon, and
 * lets the user select, drag and claim them. setItems must run before any pointer event because it
 * sets the row height that turns a touch y into a row index. Drags set targetOffset within
 * 0..maxScroll, and tick eases scrollOffset toward it; drawItems shifts the rows by scrollOffset.
 * A press records the previous selection and rebuilds leftCommand, and a release on the row
 * selected before the press runs leftCommand, or centerCommand when there is none.
 */
package app.menu;

import java.util.Vector;

import app.anim.Backdrop;
import app.game.DisplayState;
import app.res.Resources;
import graphics.Canvas;
import app.net.Command;
import app.net.PacketSender;
import app.ui.Fonts;
import app.ui.Mission;
import app.ui.Strings;
import app.ui.Task;

public class ItemListScreen extends BaseScreen 
{
   
    
    /**
     * Scroll position the list is moving toward, set by drags and kept within 0..maxScroll.
     */
    public int targetOffset;
    /**
     * Scroll position actually drawn; animateScroll moves it toward targetOffset.
     */
    public int scrollOffset;
    public int scrollStep;
    /**
     * Largest allowed offset, computed in setItems and never below 0.
     */
    public int maxScroll;    
    public Vector items = new Vector();
    /**
     * itemHeight stays 0 until setItems sets it, and the row math divides by it.
     */
    int selectedIndex, itemHeight;    
    /** Height of the header strip under the title. */
    int margin = BaseScreen.headerHeight;
  
    
    public ItemListScreen()
    {
        rightCommand  = new Command(Strings.getBackLabel(),
        new Task()
        {
            @Override
            public void run()
            {
                DisplayState.menuScreen.show();
            }
        });
        screenName = " MissionScreen screen!";
    }

	public void animateScroll()
	{
		if (scrollOffset != targetOffset)
        {
            // Moves a quarter of the remaining distance per tick, e.g. from 0 toward 100 the
            // offset goes 25, then 43.
            scrollStep = (targetOffset - scrollOffset) >> 2;
            scrollOffset += scrollStep;
        }
		
	}
	
	int dragStartOffset = 0;
	boolean offsetCaptured = false;
	/** The row that was selected before the press; the tap runs its command only on that row. */
	int selectedBeforePress;
    @Override
    public void pointerDragged(int x, int y, int pointer)
    {                 
        super.pointerDragged(x, y, pointer);
        
        // Only the first drag event of a gesture captures the start offset; onPointerReleased
        // clears the flag so the next gesture starts fresh.
        if ( !offsetCaptured ) {  
        	dragStartOffset	= scrollOffset;
        	offsetCaptured	= true;
        }        

        // The offset grows by how far the pointer has moved up from its y recorded in
        // DisplayState, so dragging up scrolls further down the list.
        targetOffset = dragStartOffset + (DisplayState.pointerY[pointer] - y); 
                
        if (targetOffset > maxScroll) {
            targetOffset = maxScroll;
        }
         
        if (targetOffset < 0) {
            targetOffset = 0;
        }
        
     
    }

    @Override
    public void pointerPressed(int x, int y, int pointer)
    {
        super.pointerPressed(x, y, pointer);        
        // Kept so onPointerReleased can tell a tap on the already selected row from a first tap.
        selectedBeforePress = selectedIndex;
        // The list starts two margins down and is shifted by targetOffset; e.g. with margin 20,
        // targetOffset 65 and y 120, (65+120-40)/65 = 2.
        selectedIndex = (targetOffset + y - margin*2) / itemHeight;
        // Runs on the unclamped index, so a press past the last row gives no selected mission and
        // leftCommand becomes null.
        updateSelection();
        
        if(selectedIndex < 0)
        {
            selectedIndex = 0;
        }
        
        // With an empty list this sets the index back to -1 after the step above, so
        // getSelectedItem returns null.
        if (selectedIndex >= items.size())
		{
            selectedIndex = items.size() - 1;
		}
    }
    
    
    @Override
    public void onPointerReleased(int x, int y, int pointer)
    {
       
        super.onPointerReleased(x, y, pointer);  
        offsetCaptured = false;        
                
        // Releases outside the area above the bottom bar return here, leaving the selection
        // unchanged.
        if (!DisplayState.contains(0, 0, DisplayState.width, DisplayState.height - bottomBarHeight, pointer))
        {
          
            return;
        }

        
        // Same row mapping as pointerPressed.
        int itemIndex = (targetOffset + y - margin * 2) / itemHeight;
        
        // a second tap on the selected row triggers its command
        if(itemIndex == selectedBeforePress)
        {
            // A claimed row's own command takes precedence over centerCommand, and both need
            // a click (DisplayState.clicked).
            if(leftCommand != null) 
			{
                if(DisplayState.clicked)
                {
                    leftCommand.action.run();
                }
            }
            else
			{
                if((centerCommand != null) && DisplayState.clicked)
                {
                    centerCommand.action.run();
                }
            }
        }
        // The selection moves on every release inside the list area, but leftCommand is not
        // rebuilt here; pointerPressed set it.
        selectedIndex = itemIndex;
        
        if(selectedIndex < 0)
        {
            selectedIndex = 0;
        }
        
        if (selectedIndex >= items.size())
		{
            selectedIndex = items.size() - 1;
		}
    }
    
    @Override
    public void paint(Canvas g)
	{
        
        int width = DisplayState.width;
        int height = DisplayState.height;
        g.setClip(0, 0, width, height);
                
        drawBackground(g);
        Backdrop.drawLayers(g);
        
        // Draws the sprite every 32 px across the width, including at x equal to the width, 62 px
        // above the bottom.
        for (int x = 0; x <= DisplayState.width; x += 32) 
        {
            g.drawImage(GameScreen2.menuSprites, x , DisplayState.height - 64 + 2, 0, false);

        }
           
        g.setColor(0x157aba);
        // Header strip below the 25 px title area, margin pixels tall.
        g.fillRect(0, 25, DisplayState.width, margin, false);
        
        Fonts.font.drawString(g, Strings.missionsTitle().toUpperCase(), DisplayState.width / 2,
            3, 2);
    
        Fonts.bodyFont.drawString(g, Strings.missionHeader(), 10, 28, 0);
        Fonts.bodyFont.drawString(g, Strings.statusLabel(), DisplayState.width - 10, 28, 1);
            
        drawItems(g);
        // The base class paints last, over the list.
        super.paint(g);
    }
    
    
    @Override
    public void show()
    {
        super.show();
    }
    
    
    @Override
    public void tick()
	{
		// Easing runs once per tick, so scroll speed follows the tick rate.
		animateScroll();
        Backdrop.scrollLayers();
        super.tick();
    }
	
    public void updateSelection()
	{
        // Captured as final so the claim command acts on the mission selected when it was built,
        // even after the selection moves.
        final Mission selected = getSelectedItem();
        if((selected != null) && getSelectedItem().claimed)
        {
            leftCommand = new Command(Strings.claimLabel(), 
            new Task() 
            {
                @Override
                public void run()
                {
                    PacketSender.getInstance().requestMissions((byte)1, (byte)selected.id);
                    DisplayState.showMessage(Strings.claimSentMessage());
                }
            });
        }
        else
		{
            leftCommand = null;
        }
    }
    
    public Mission getSelectedItem()
    {
        // Out-of-range indexes, including -1 from an empty list, yield null.
        return (selectedIndex >= 0 && selectedIndex < items.size()) ? (Mission)items.elementAt(selectedIndex) : null;
    }
    
    
    public void drawItems(Canvas g)
    {
        
        // Moves the origin below the header strip, clips to the list area, then shifts up by
        // scrollOffset so row y values start at 0.
        g.translate(0, margin + 25);
        g.setClip(0, 1, DisplayState.width, DisplayState.height - 25 - 21 - margin);
        g.translate(0, -scrollOffset);
        int y = 0;
        for (int index = 0; index < items.size(); index++)
        {
            // The highlight is filled even for rows outside the visible range.
            if (index == selectedIndex)
            {
                g.setColor(0xFFD200); 
                g.fillRect(0, y, DisplayState.width, itemHeight, true);
            }
            
            // only rows inside the visible area are drawn
            if (((itemHeight) + (index * itemHeight)) > -g.getTranslateY() && ((index * itemHeight) < -g.getTranslateY() + DisplayState.height))
            {
                Mission item = (Mission)items.elementAt(index);
                
                Fonts.bodyFont.drawString(g, item.title, 7, y + 10, 0);     
                
                // progress
                
                int progressX = 5;
                int progressY = y + 26;
                
                g.setColor(0x17393E);
                // A 102 px frame around a 100 px track, so the fill width is the progress as a
                // percentage.
                g.fillRect(progressX, progressY, 102, 17, true);
                
                g.setColor(0x24496D);
                g.fillRect(progressX + 1, progressY + 1, 100, 15, true);
                
               
                
                // E.g. progress 3 of goal 4 gives 75 px; a goal of 0 throws, and progress above
                // goal fills past the track.
                int prWidth = item.progress * 100 / item.goal;
                
                g.setColor(0xFFDB49);
                g.fillRect(progressX + 1, progressY + 1, prWidth, 15, true);
                // x 56 is the bar's centre, 5 + 102/2.
                Fonts.smallFont.drawString(g, item.progress + "/" + item.goal, 56, progressY, 2);
                
                
                
                // subtitle
                
                Fonts.bodyFont.drawString(g, item.subtitle, 7, y + 43, 0);
                // Claimed missions show iconOff, others iconOn, 20 px from the right edge.
                g.drawImage(item.claimed ? Resources.iconOff : Resources.iconOn, DisplayState.width - 20, y + 32, 3, true);
                
            }
            
            y += itemHeight;
            
        }
        
       
    }
    
    public void setItems(Vector newItems)
    {
        items = newItems;
        itemHeight = 65;
        // Total row height minus the visible height, plus 10; e.g. 10 rows on a 320 px screen with
        // margin 20 and a 40 px bottom bar give 650 - 240 + 10 = 420.
        maxScroll = (items.size() * itemHeight - (DisplayState.height - (margin*2 + bottomBarHeight))) + 10;
        
        if(maxScroll < 0)
        {
            maxScroll = 0;
        }
        
        // The current index may now point at a different mission or none, so leftCommand is
        // rebuilt.
        updateSelection();
    }
    
    
}
