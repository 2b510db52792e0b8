package app.menu;

import java.util.Vector;

import app.anim.Backdrop;
import app.game.DisplayState;
import app.gfx.Painter;
import app.net.Command;
import app.net.PacketSender;
import app.ui.Fonts;
import app.ui.Mission;
import app.ui.Strings;
import app.ui.Task;

public class ItemListScreen extends BaseScreen 
{
   
    
    public int targetOffset;
    public int scrollOffset;
    public int scrollStep;
    public int maxScroll;    
    public Vector items = new Vector();
    int selectedIndex, itemHeight;    
  
    
    public ItemListScreen()
    {
        leftCommand  = new Command(Strings.getBackLabel(),
        new Task()
        {
            @Override
            public void run()
            {
                DisplayState.menu.showMenu();
            }
        });
        debugLabel = " MissionScreen screen!";
    }

	@Override
	public void animateScroll()
	{
		if (scrollOffset != targetOffset)
        {
            // Eases toward the target by a quarter of the gap per call. A gap of 100 gives steps
            // of 25, 18, 14 and so on. A positive gap under 4 gives a step of 0, so the offset can
            // rest up to 3 short of the target, while a negative gap still moves by at least 1.
            scrollStep = (targetOffset - scrollOffset) >> 2;
            scrollOffset += scrollStep;
        }
		
	}
	
	int dragStartOffset = 0;
	boolean offsetCaptured = false;
    @Override
    public void onDrag(int x, int y, int index)
    {                 
        super.onDrag(x, y, index);
        
        // The start offset is captured once per gesture and cleared on touch up, so the target is
        // measured from where the list stood when the drag began.
        if ( !offsetCaptured ) {  
        	dragStartOffset	= scrollOffset;
        	offsetCaptured	= true;
        }        

        targetOffset = dragStartOffset + (DisplayState.pointerX[index] - y); 
                
        if (targetOffset > maxScroll) {
            targetOffset = maxScroll;
        }
         
        if (targetOffset < 0) {
            targetOffset = 0;
        }
        
     
    }

    @Override
    public void onTouchDown(int x, int y, int index)
    {
        super.onTouchDown(x, y, index);        
        // This maps the touch to a row: the scrolled offset plus y, less two margins, divided by
        // row height. For example, (100 + 50) / 65 = row 2.
        selectedIndex = (targetOffset + y - margin*2) / itemHeight;
        // This runs before clamping, so a tap past the last row leaves command null, because
        // getSelectedItem returns null out of range.
        updateSelection();
        
        if(selectedIndex < 0)
        {
            selectedIndex = 0;
        }
        
        if (selectedIndex >= items.size())
		{
            // An empty list leaves selectedIndex at −1.
            selectedIndex = items.size() - 1;
		}
    }
    
    
    @Override
    public void onTouchUp(int x, int y, int index)
    {
       
        super.onTouchUp(x, y, index);  
        offsetCaptured = false;        
                
        // The gesture state is already reset, so a tap outside the list still ends the drag.
        if (!DisplayState.inRegion(0, 0, regionWidth, DisplayState.height - bottomBar, index))
        {
          
            return;
        }

        
        int itemIndex = (targetOffset + y - margin * 2) / itemHeight;
        
        // a second tap on the selected row triggers its command
        if(itemIndex == selectedIndex)
        {
            // A claimed row's own command takes precedence over defaultCommand, and both need
            // commandsEnabled.
            if(command != null) 
			{
                if(DisplayState.commandsEnabled)
                {
                    command.action.run();
                }
            }
            else
			{
                if((defaultCommand != null) && DisplayState.commandsEnabled)
                {
                    defaultCommand.action.run();
                }
            }
        }
        // Selection moves after the check, so the first tap on a row only selects it.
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
    public void paint(Painter g)
	{
        
        int width = DisplayState.width;
        int height = DisplayState.height;
        g.setClip(0, 0, width, height);
                
        drawFrame(g);
        Backdrop.drawLayers(g);
        
        for (int x = 0; x <= DisplayState.width; x += 32) 
        {
            g.drawImage(Sprites.menuSprites, x , DisplayState.height - 64 + 2, 0, false);

        }
           
        g.setColor(0x157aba);
        g.fillRect(0, 25, DisplayState.width, margin, false);
        
        Fonts.title.drawText(g, Strings.getTitle().toUpperCase(), DisplayState.width / 2,
            3, Painter.ANCHOR_HCENTER | Painter.ANCHOR_TOP);
    
        Fonts.body.drawText(g, Strings.getTitle(), 10, 28, 0);
        Fonts.body.drawText(g, Strings.getStatus(), DisplayState.width - 10, 28, 1);
            
        paintHeader(g);
        super.paint(g);
    }
    
    
    @Override
    public void onShow()
    {
        super.onShow();
    }
    
    
    @Override
    public void onHide()
	{
		animateScroll();
        Backdrop.scrollLayers();
        super.onHide();
    }
	
    public void updateSelection()
	{
        final Mission selected = getSelectedItem();
        if((selected != null) && getSelectedItem().claimed)
        {
            command = new Command(Strings.getUseLabel(), 
            new Task() 
            {
                @Override
                public void run()
                {
                    // The row is captured when the command is built, and only the low 8 bits of
                    // its id are sent.
                    PacketSender.getInstance().sendBytePair((byte)1, (byte)selected.id);
                    DisplayState.showMessage(Strings.getMessage());
                }
            });
        }
        else
		{
            command = null;
        }
    }
    
    public Mission getSelectedItem()
    {
        return (selectedIndex >= 0 && selectedIndex < items.size()) ? (Mission)items.elementAt(selectedIndex) : null;
    }
    
    
    public void paintHeader(Painter g)
    {
        
        g.translate(0, margin + 25);
        g.setClip(0, 1, DisplayState.width, DisplayState.height - 25 - 21 - margin);
        g.translate(0, -scrollOffset);
        int y = 0;
        for (int index = 0; index < items.size(); index++)
        {
            if (index == selectedIndex)
            {
                g.setColor(0xFFD200); 
                g.fillRect(0, y, DisplayState.width, itemHeight, true);
            }
            
            // only rows inside the visible area are drawn
            if (((itemHeight) + (index * itemHeight)) > -g.getTranslateY() && ((index * itemHeight) < -g.getTranslateY() + visibleHeight))
            {
                Mission item = (Mission)items.elementAt(index);
                
                Fonts.list.drawText(g, item.title, 7, y + 10, 0);     
                
                // progress
                
                int progressX = 5;
                int progressY = y + 26;
                
                g.setColor(0x17393E);
                g.fillRect(progressX, progressY, 102, 17, true);
                
                g.setColor(0x24496D);
                g.fillRect(progressX + 1, progressY + 1, 100, 15, true);
                
               
                
                // This scales progress to the 100-pixel inner bar. For example, 3 of 4 gives 75.
                int prWidth = item.progress * 100 / item.goal;
                
                g.setColor(0xFFDB49);
                g.fillRect(progressX + 1, progressY + 1, prWidth, 15, true);
                Fonts.list.drawText(g, item.progress + "/" + item.goal, 56, progressY, 2);
                
                
                
                // subtitle
                
                Fonts.list.drawText(g, item.subtitle, 7, y + 43, 0);
                g.drawImage(item.claimed ? iconOff : iconOn, DisplayState.width - 20, y + 32, 3, true);
                
            }
            
            y += itemHeight;
            
        }
        
       
    }
    
    public void setItems(Vector newItems)
    {
        items = newItems;
        itemHeight = 65;
        // This is the full list height minus the area between the header margins and the bottom
        // bar, plus 10 spare pixels. For example, 10 rows × 65 = 650, and 650 − 400 + 10 = 260. A
        // list that fits on screen clamps to 0.
        maxScroll = (items.size() * itemHeight - (DisplayState.height - (margin*2 + bottomBar))) + 10;
        
        if(maxScroll < 0)
        {
            maxScroll = 0;
        }
        
        updateSelection();
    }
    
    
}
