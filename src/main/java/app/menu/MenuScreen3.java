/*
 * Shows a list of incoming messages as a scrollable panel drawn over the screen it was opened
 * from, with the newest message at the top. Pointer drags set a target scroll position, and tick
 * eases the drawn offset toward it and slides the panel into place. Tapping a row selects it, and
 * tapping it again opens a reading dialog, which can lead to a reply dialog. The reply dialog
 * sends the text through PacketSender and starts a shared cooldown. showFrom must run before paint
 * or goBack, because both use the parent it stores.
 */
package app.menu;

import java.util.Vector;

import app.net.Command;
import app.net.PacketSender;
import app.ui.BossLabel;
import app.ui.Fonts;
import app.res.Resources;
import app.ui.Strings;
import app.ui.Task;
import app.game.DisplayState;
import graphics.Canvas;

public class MenuScreen3
  extends BaseScreen
  {
  /**
   * Index into items of the highlighted row; it can be -1 after a tap on an empty list.
   */
  int selected;
  
  /**
   * Target scroll offset in pixels, kept between 0 and maxScroll by pointerDragged.
   */
  public int scrollPos;
  
  /**
   * Offset that is actually drawn; updateScroll moves it toward scrollPos.
   */
  public int scrollOffset;
  
  /**
   * Fractional remainder of the eased scroll in sixteenths, always 0 to 15.
   */
  public int scrollFrac;
  
  public int scrollDelta;
  
  /**
   * Is negative when the rows fit on screen; for example 3 items at height 320 give 120 - 220 =
   * -100.
   */
  public int maxScroll;
  
  public Vector items = new Vector();
  
  public BaseScreen parent;
  
  int savedScroll = 0;
  boolean scrollStarted = false;
  public int slideOffset;
  /** Height of the header strip under the title; the rows start below it. */
  int rowHeight = BaseScreen.headerHeight;
  
  private void drawItems(Canvas g) {
    int k = rowHeight;
    g.translate(0, k + 25);
    // The clip keeps rows from drawing over the header and the bottom bar.
    g.setClip(0, 0, DisplayState.width - 20, DisplayState.height - 25 - 21 - 40 - k);
    g.translate(0, -this.scrollOffset);
    int y = 0;
    for (int i = 0; i < this.items.size(); i++) {
      if (i == this.selected) {
        g.setColor(16765440);
        // The highlight box is 38 pixels tall inside a 40-pixel row, so it leaves a gap between
        // rows.
        g.drawRect(2, y, DisplayState.width - 21 - 2, 38, false);
      } 
      BossLabel item = (BossLabel)this.items.elementAt(i);
      g.drawImage(Resources.icons[item.visible ? 1 : 0], 10, y + 4, 0, false);
      Fonts.font.drawString(g, item.title, 30, y + 3, 0);
      // Only the first wrapped line of the subtitle is shown in the row.
      Fonts.font.drawString(g, Fonts.font.wrap(item.subtitle, DisplayState.width - 80)[0], 10, y + rowHeight, 0);
      g.drawImage(GameScreen2.spriteFrames[item.replied ? 0 : 1], DisplayState.width - 40, y + 20, 3, false);
      y += 40;
    } 
  }
  
  protected void activateItem() {
    if (this.selected >= 0 && this.selected < this.items.size()) {
      if (DisplayState.chatCooldown > 0) {
        DisplayState.showMessage(Strings.waitMessage());
      } else {
        final BossLabel item = (BossLabel)this.items.elementAt(this.selected);
        DisplayState.inputDialog.setup(Strings.replyPrompt() + item.title + ":", new Task()
            {
              @Override
              public void run() {
                // The reply goes to the item the dialog was opened for, even if messages came
                // in above it meanwhile.
                String input = DisplayState.inputDialog.textField.getText();
                // An empty input sends nothing and does not start the cooldown.
                if (input.length() != 0) {
                  PacketSender.getInstance().sendMessage(item.id, input);
                  item.replied = true;
                  DisplayState.showMessage(Strings.sentMessage());
                  DisplayState.chatCooldown = 100;
                } 
              }
            },  new Task()
            {
              @Override
              public void run() {
                DisplayState.closeDialog();
              }
            },  0);
        DisplayState.inputDialog.show();
      } 
    }
  }
  
  protected void buildMenu() {
    Vector v = new Vector();
    v.addElement(new Command(Strings.commandLabelRemove(), new Task()
          { @Override
            public void run()
          { MenuScreen3.this.removeItem(); }
          }));
    v.addElement(new Command(Strings.commandLabelClear(), new Task()
          { @Override
            public void run()
          { MenuScreen3.this.clearItems(); }
          }));
    v.addElement(new Command(Strings.commandLabelNote(), new Task()
          {
            @Override
            public void run() {
              DisplayState.showMessage(Strings.inboxNote());
            }
          })); 
    v.addElement(new Command(Strings.commandLabelSender(), new Task()
          { @Override
            public void run()
          { MenuScreen3.this.showItemInfo(); }
          }));
    DisplayState.menu.setItems(v, 0);
  }
  
  // Eases scrollOffset towards scrollPos using 4-bit fixed-point steps.
  public void updateScroll() {
    if (this.scrollOffset != this.scrollPos) {
      // Shift binds looser than minus, so this is the gap times 4, in sixteenths of a pixel. Each
      // tick therefore moves a quarter of the remaining gap: from 0 toward 100 the first step is
      // 400 >> 4 = 25, then 300 gives 18 with 12 carried in scrollFrac.
      this.scrollDelta = this.scrollPos - this.scrollOffset << 2;
      int f = this.scrollFrac + this.scrollDelta;
      this.scrollOffset += f >> 4;
      this.scrollFrac = f & 0xF;
    } 
  }
  
  @Override
  public void pointerDragged(int x, int y, int id) {
    super.pointerDragged(x, y, id);
    if (!this.scrollStarted) {
      // Records the offset once per drag. onPointerReleased clears scrollStarted so the next drag starts
      // from the offset at that moment.
      this.savedScroll = this.scrollOffset;
      this.scrollStarted = true;
    } 
    // Dragging upward makes y smaller than the stored pointerY, so it scrolls the list down.
    this.scrollPos = this.savedScroll + (DisplayState.pointerY[id] - y);
    // maxScroll is checked first, so a negative maxScroll ends up at 0 through the second check.
    if (this.scrollPos > this.maxScroll)
      this.scrollPos = this.maxScroll; 
    if (this.scrollPos < 0) {
      this.scrollPos = 0;
    }
  }
  
  @Override
  public void pointerPressed(int x, int y, int id) {
    super.pointerPressed(x, y, id);
  }
  
  @Override
  public void onPointerReleased(int x, int y, int id) {
    super.onPointerReleased(x, y, id);
    this.scrollStarted = false;
    if (DisplayState.contains(0, 20, DisplayState.width, DisplayState.height - 60, id)) {
      int y0 = rowHeight * 2 + 20;
      // Integer division truncates toward zero, so a tap up to 39 pixels above the first row still
      // gives 0. For example, if rowHeight were 20, then y0 = 60, and a tap at y 145 with
      // scrollPos 0 selects row 85 / 40 = 2.
      int newSelected = (this.scrollPos + y - y0) / 40;
      // The comparison uses the old selection before clamping, so only a repeat tap on the same
      // row fires a command.
      if (newSelected == this.selected) {
        // A second tap on the selected row runs the left command, or the menu command if there is none.
        Command command = this.leftCommand;
        if (command != null) {
          if (DisplayState.clicked)
            command.action.run(); 
        } else {
          command = this.centerCommand;
          if (command != null && DisplayState.clicked) {
            command.action.run();
          }
        } 
      }
      this.selected = newSelected;
      if (newSelected < 0) {
        this.selected = 0;
      }
      // On an empty list this clamps to -1, and the index checks elsewhere then do nothing.
      if (this.selected >= this.items.size()) {
        this.selected = this.items.size() - 1;
      }
    } 
  }
  
  @Override
  public void paint(Canvas g) {
    // The parent is drawn first, so the message panel appears over it.
    this.parent.paint(g);
    g.setClip(10, 20, DisplayState.width - 19, DisplayState.height - 59);
    g.setColor(13302783);
    g.drawRect(10, 20, DisplayState.width - 20, DisplayState.height - 60, false);
    g.setColor(5215093);
    g.fillRect(10, 20, DisplayState.width - 20, DisplayState.height - 60, false);
    g.translate(10, 20);
    // The slide offset is applied after the panel background, so only the contents slide in.
    g.translate(this.slideOffset, 0);
    
    Fonts.bodyFont.drawString(g, Strings.messagesTitle(), 10, 3, 0);
    
    g.setColor(1407674);
    g.drawRect(1, 25, DisplayState.width - 21, rowHeight, false);
    Fonts.labelFont.drawString(g, Strings.listHeader(), 10, 28, 0);
    Fonts.labelFont.drawString(g, Strings.replyLabel(), DisplayState.width - 45, 28, 2);
    if (this.items.size() == 0) {
      Fonts.font.drawString(g, Strings.inboxEmptyText(), DisplayState.centerX - 10, 50, 2);
      Fonts.font.drawString(g, Strings.emptyListHint(), DisplayState.centerX - 10, 75, 2);
      Fonts.font.drawString(g, Strings.emptyListNote(), DisplayState.centerX - 10, 90, 2);
    } 
    drawItems(g);
    
    super.paint(g);
  }
  
  @Override
  public void showFrom(BaseScreen from) {
    this.screenName = " MsgScreen screen!";
    this.parent = from;
    
    // Opening the inbox counts every pending notification as read.
    DisplayState.pending.removeAllElements();
    DisplayState.chatNotifier.unreadCount = 0;
    
    super.show();
  }
  
  public MenuScreen3() {
    this.leftCommand = new Command(Strings.commandLabelRead(), new Task()
          { @Override
            public void run()
          { MenuScreen3.this.onItemSelect(); }
          });
    
    this.rightCommand = new Command(Strings.commandLabelBack(), new Task()
          { @Override
            public void run()
          { MenuScreen3.this.goBack(); }
          });
    
    this.centerCommand = new Command("Menu", new Task()
          { @Override
            public void run()
          { MenuScreen3.this.buildMenu(); }
          });
  }
  
  @Override
  public void tick() {
    if (this.slideOffset != 0) {
      // Halves the offset toward zero. The shift rounds down, so 1 goes straight to 0, but -3
      // becomes -2 and then -1.
      this.slideOffset += -this.slideOffset >> 1;
    }
    // At -1 the step is 1 >> 1 = 0, so the offset would stay -1 without this reset.
    if (this.slideOffset == -1) {
      this.slideOffset = 0;
    }
    updateScroll();
  }
  
  /**
   * Inserting at index 0 puts the newest message on top, so the indices of older rows shift by
   * one.
   */
  public void addItem(BossLabel item) {
    this.items.insertElementAt(item, 0);
    // For example, 10 rows at height 320 give 400 - 220 = 180 pixels of scroll.
    this.maxScroll = this.items.size() * 40 - (DisplayState.height - 100);
  }
  
  protected void showItemInfo() {
    if (this.selected >= 0 && this.selected < this.items.size()) {
      BossLabel item = (BossLabel)this.items.elementAt(this.selected);
      // Profile requests are not sent for the player's own messages.
      if (item.id != DisplayState.player.id)
      {
        PacketSender.getInstance().requestProfile(item.id);
        DisplayState.showMessage(Strings.loadingText() + "...");
      }
    } 
  }
  
  protected void goBack() {
    this.parent.show();
  }
  
  protected void removeItem() {
    if (this.selected >= 0 && this.selected < this.items.size()) {
      this.items.removeElementAt(this.selected);
    }
    // Recomputed after removal so the scroll range shrinks with the list.
    this.maxScroll = this.items.size() * 40 - (DisplayState.height - 100);
  }
  
  protected void clearItems() {
    this.items.removeAllElements();
  }

  protected void onItemSelect() {
    if (this.selected >= 0 && this.selected < this.items.size()) {
      BossLabel item = (BossLabel)this.items.elementAt(this.selected);
      Task result = new Task()
        {
          @Override
          public void run() {
            DisplayState.closeDialog();
            MenuScreen3.this.activateItem();
          }
        };
      
      // The reply command and the empty-labelled command run the same task, which closes this
      // dialog before opening the reply dialog.
      DisplayState.dialog.show(item.subtitle, new Command(Strings.replyLabel(), result), new Command("", result), new Command(
            Strings.commandLabelBack(), new Task()
            {
              @Override
              public void run() {
                DisplayState.closeDialog();
              }
            }));
      
      DisplayState.dialog.register();
    } 
  }
}
