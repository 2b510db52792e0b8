/*
 * Shows a 4 by 3 grid of twelve slots that the player picks one at a time, and sends each chosen
 * slot index through PacketSender. Taps select a cell in onPointerReleased, and on a large layout
 * tapping the already selected cell runs the center command. That command marks the slot taken,
 * puts a selected Item there and starts a Cell animation at the cursor position that paint last
 * recorded. storeSlot and closeSlot later settle each slot, while paint and update both walk the
 * shared GameScreen.cells list, which show replaces each time the screen opens.
 */
package app.menu;

import java.util.Vector;

import graphics.Canvas;
import app.game.DisplayState;
import app.anim.Cell;
import app.ui.Task;
import app.ui.AnimationState;
import app.ui.CountdownTimer;
import app.ui.Fonts;
import glyph.Item;
import app.ui.Strings;
import app.net.Command;
import app.net.PacketSender;
import app.res.Resources;

public class GridScreen extends BaseScreen
{
  /**
   * Must be assigned before the first paint, since paint reads its length with no null check.
   */
  public static String[]              headerLines;
  public static CountdownTimer        timer;

  /**
   * Indexed 0 to 11 in row-major order; a null entry is drawn as a blank plate.
   */
  private Item[]                    slots        = new Item[ 12 ];

  int                               actionCount;
  boolean                           actionPending;
  /**
   * Counts update frames after a center press; presses that arrive while it is non-zero do
   * nothing, and it returns to 0 after 20 frames.
   */
  int                               actionTimer  = 0;
  public int                        cellSize;
  int                               cursorX;
  int                               cursorY;
  public int                        columns;
  public int                        rows;
  public int                        slotCount    = 12;
  public int                        selectedSlot;
  public boolean                    multiplayer;
  /**
   * Sized from slotCount, which works because slotCount is declared above it; -1 marks a slot
   * already sent as a choice, 0 one that can still be chosen.
   */
  public int[]                      slotState    = new int[ slotCount ];

  public int                        gridLeft;
  public int                        gridTop;

  public GridScreen()
  {
    super();

    screenName = " LuckyGifrScreen screen!";

    int width = DisplayState.width;
    // Example: width 240 gives cellSize 50 and gridLeft (240 - 200) / 2 + 25 = 45, so gridLeft and
    // gridTop are the centre of the first cell, not its corner.
    cellSize = ( width < 240 ? 40 : 50 );
    columns = 4;
    rows = 3;
    gridLeft = ( width - cellSize * columns ) / 2 + cellSize / 2;
    gridTop = ( width <= DisplayState.height ? 70 : 40 ) + cellSize / 2;
    if( DisplayState.width < 200 )
    {
      // Screens narrower than 200 override the earlier choice: width 176 gives cellSize 40 and
      // gridTop 45.
      gridTop = 25 + cellSize / 2;
    }
  }

  private void buildButtons()
  {
    if( multiplayer )
    {
      rightCommand = new Command( Strings.backText(), new Task()
        {
          @Override
          public void run()
          {
            if( multiplayer )
            {
              BaseScreen m = BaseScreen.previousScreen;
              if( m != null )
              {
                m.show();
              }
              else
              {
                DisplayState.menuScreen.show();
              }
            }
            else
            {
              PacketSender.getInstance()
                  .sendChoice( ( byte ) -2 );
            }

          }
        } );

      // no other buttons in multiplayer
      leftCommand = null;
      centerCommand = null;
    }
    else
    {
      // reset all slot flags
      if( slots != null )
      {
        for( int i = 0; i < slots.length; i++ )
        {
          if( slots[ i ] != null )
          {
            slots[ i ].showCursor = false;
            slots[ i ].selected = false;
          }
        }
      }

      centerCommand = new Command( Strings.openText(), new Task()
        {
          @Override
          public void run()
          {
            actionPending = true;

            if( actionTimer == 0 )
            {
              // A slot already at -1 is not sent again, but the animation still plays and
              // actionCount still rises.
              if( slotState[ selectedSlot ] != -1 )
              {
                slotState[ selectedSlot ] = -1;
                slots[ selectedSlot ] = new Item();
                slots[ selectedSlot ].selected = true;

                PacketSender.getInstance()
                    .sendChoice( ( byte ) selectedSlot );
              }

              // cursorX and cursorY come from the last paint, so the animation lands on the
              // selected cell only if paint has run since selectedSlot changed.
              new Cell( cursorX, cursorY, ( byte ) 1 );
              actionCount++;
            }
          }
        } );

      leftCommand = new Command( "Xong", new Task()
        {
          @Override
          public void run()
          {
            // -2 lies outside the 0 to 11 slot range, so it cannot be mistaken for a slot choice;
            // clearing both commands leaves no actions until show rebuilds them.
            PacketSender.getInstance()
                .sendChoice( ( byte ) -2 );
            centerCommand = null;
            leftCommand = null;
          }
        } );

      rightCommand = null;

    }
  }

  @Override
  public void onKeyPressed( int x, int y, int pointer )
  {
    super.onKeyPressed( x, y, pointer );
  }

  public void onKeyRelease( int x, int y, int pointer )
  {
  }

  @Override
  public void onPointerReleased( int tapX, int tapY, int pointer )
  {
    super.onPointerReleased( tapX, tapY, pointer );

    // map the touch point to the nearest grid cell; a tap left, right or above the grid is on none
    int column = Math.floorDiv( DisplayState.pointerX[ pointer ] - gridLeft + cellSize / 2, cellSize ),
        row = Math.floorDiv( DisplayState.pointerY[ pointer ] - gridTop + cellSize / 2, cellSize ),
        slot = row * columns + column;

    // With gridLeft 45 and cellSize 50, a tap at x 100 gives floorDiv(80, 50) = 1, column 1; a tap
    // below the grid gives row 3 or more and a slot of 12 or more, which the range check below
    // drops.
    if( slot != -1 && column >= 0 && column < columns )
    {
      // tapping the selected cell again triggers the center button
      if( slot == selectedSlot )
      {
        // Opening takes two taps: the first only selects the cell, and a later tap on that same
        // cell runs the center action.
        if( centerCommand != null && DisplayState.largeLayout )
        {
          centerCommand.action.run();
        }
      }

      if( slot >= 0 && slot < slotCount )
      {
        selectedSlot = slot;
      }
    }

  }

  @Override
  public void paint( Canvas g )
  {
    drawBackground( g );

    int i;
    for( i = 0; i < headerLines.length; i++ )
    {
      Fonts.font.drawString( g, headerLines[ i ],
          DisplayState.width / 2, 5 + i * 20, 3 );
    }

    if( timer != null )
    {
      timer.draw( g );
    }

    // render base plates
    for( int s = 0, r = 0, c = 0; s < slotCount; s++ )
    {
      int cellX = gridLeft + c * cellSize, cellY = gridTop + r * cellSize;

      if( s == selectedSlot && !multiplayer )
      {
        cursorX = cellX;
        cursorY = cellY;
        g.setColor( 3374591 );
        // The highlight is a square sized from the plate image width on both axes, 2 pixels larger
        // on each side and centred on the cell.
        g.drawRect( cellX - 2 - Resources.slotImage.texture.getWidth() / 2, cellY - 2 - Resources.slotImage.texture.getWidth() / 2, Resources.slotImage.texture.getWidth() + 4, Resources.slotImage.texture.getWidth() + 4, false );
      }

      Item slot = slots[ s ];
      if( slot != null )
      {
        // Items are drawn 8 pixels up and left of the cell centre.
        slot.paint( g, cellX - 8, cellY - 8, false );
      }
      else
      {
        // empty slot: draw blank base plate
        g.drawImage( Resources.slotImage, cellX, cellY, 3, false );
      }

      // The column wraps after columns cells, so slot s sits at row s / columns and column s %
      // columns.
      c++;
      if( c == columns )
      {
        c = 0;
        r++;
      }
    }

    AnimationState player;
    // status line at the bottom
    Fonts.smallFont.drawString( g,
        ( player = DisplayState.player ).money + " " + Strings.primaryUnitText() + " - " + player.credits
            + " " + Strings.secondaryUnitText(),
        5, DisplayState.height - bottomBarHeight - 20, 0 );

    for( i = 0; i < GameScreen.cells.size(); i++ )
    {
      GameScreen.cells.elementAt( i ).paint( g );
    }

    super.paint( g );
  }

  @Override
  public void show()
  {
    // The cells are cleared before the buttons are rebuilt so no cells from a previous round are drawn.
    GameScreen.cells = new Vector<>();

    // A fresh array makes every slot choosable again; slots itself is kept, and buildButtons only
    // clears its cursor and selected flags.
    slotState = new int[ slotCount ];

    actionCount = 0;

    // set up buttons
    buildButtons();

    super.show();
  }

  @Override
  public void update()
  {
    // The pre-increment counts frames only while a press is pending; at 20 the timer resets so the
    // center command acts again.
    if( actionPending && ++actionTimer == 20 )
    {
      actionTimer = 0;
      actionPending = false;

    }

    if( timer != null )
    {
      timer.tick();

      // The timer is dropped once the shared countdown goes below zero.
      if( CountdownTimer.countdown < 0 )
      {
        timer = null;
      }
    }

    for( int i = 0; i < GameScreen.cells.size(); i++ )
    {
      GameScreen.cells.elementAt( i ).update();
    }

    super.update();
  }

  /**
   * Returns the first stored item whose own slot field matches, by linear search, or null when
   * none does; it compares that field, not the array index.
   */
  public Item findSlot( int slot )
  {
    for( int i = 0; i < slots.length; i++ )
    {
      if( slots[ i ] != null && slots[ i ].slot == slot )
      {
        return slots[ i ];
      }
    }

    return null;
  }

  /**
   * A box the server did not open: drawn closed again, and it may be chosen again.
   */
  public void closeSlot( int slot )
  {
    slots[ slot ] = null;
    slotState[ slot ] = 0;
  }

  /**
   * item.slot must be 0 to 11, or the store goes out of bounds.
   */
  public void storeSlot( Item item )
  {
    // Replaces whatever was at that index, so the next paint draws the item in place of the plate.
    slots[ item.slot ] = item;
  }
}
