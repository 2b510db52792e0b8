package app.menu;

import java.util.Vector;

import bullet.GridMenu;
import game.DisplayState;
import game.World;
import gfx.Graphics;
import gfx.Image;
import net.MenuCommand;
import app.net.PacketSender;
import app.shop.ShopScreen2;
import app.ui.AnimationState;
import app.ui.AudioPlayer;
import app.ui.Strings;
import app.ui.Task;

public class GameScreen2 extends BaseScreen {
	public static GridMenu font;
    public static AudioPlayer currentMenu;
	public static byte slotCount = 8;


	public static Image menuSprites;

	protected void syncSlots() {
		int i;
		for (i = 0; i < items.size(); i++) {
			int id = items.elementAt(i).id;
			int selfId = World.player.id;
			if (id != -1) {
				int n3 = i % 2;
			}
		}

		if(cameraX > World.player.limit)
			DisplayState.showAlert(Strings.limitExceeded());

		DisplayState.showMessage(Strings.slotsUpdated());

		// the last four slots are cleared when the matching shop item is not owned
		if (values != null && values.length > 0) {
			// Index 7 of an 8-slot array checks shop item 15 and index 4 checks item 12. Arrays
			// shorter than four slots only get the checks whose index is non-negative.
			for (i = 0; i < values.length; i++) {
				if (i == values.length - 1
						&& ShopScreen2.getItem(15).quantity <= 0)
					values[i] = -1;
				if (i == values.length - 2
						&& ShopScreen2.getItem(14).quantity <= 0)
					values[i] = -1;
				if (i == values.length - 3
						&& ShopScreen2.getItem(13).quantity <= 0)
					values[i] = -1;
				if (i == values.length - 4
						&& ShopScreen2.getItem(12).quantity <= 0)
					values[i] = -1;
			}
		}
        // The clearing above has to run first so that the slots sent here already read -1 for
        // unowned items.
        PacketSender.getInstance().sendChangeGun(values);
		PacketSender.getInstance().sendSyncRequest();
	}

	public static Image config;
	
	public void queueItems() {
		
		Vector<MenuCommand> v = new Vector<MenuCommand>();
		for (int i = 0; i < items.size(); i++) {
			final AnimationState item = items.elementAt(i);
			int id;
			// Skips the player's own entry and empty slots (-1).
			if ((id = item.id) != World.player.id && id != -1)
				v.addElement(new MenuCommand(item.name,
						new Task() {
							@Override
							public void run() {
								PacketSender.getInstance().sendInt3(item.id);
                                DisplayState.showMessage(Strings.requestSent());
							}
						}));
		}

		DisplayState.commandMenu.show(v, 0);

	}
	
	public void notifyItems() {
		for (int i = 0; i < items.size(); i++) {
			AnimationState item = items.elementAt(i);
			PacketSender.getInstance().requestIcon(item.iconId);
		}
	}

	int cameraX;
	int activeId;
	int selectedIndex = -1;
	int hitboxSize = 30;
	int chatVisible = 0;
	private int hoverIndex;
	public int[] values;
	public Vector<AnimationState> items = new Vector<AnimationState>();
	private byte gridColumns = 3;
	private boolean editing;
	private boolean dragging;
	boolean busy;
	int anchorX, anchorY, periodCounter, cursorX, combo, dragState;
	MenuCommand assets;
	private int[] xPositions, yPositions;
	MenuCommand command;
	
	public int indexOfId(int id) {
		for (int i = 0; i < items.size(); i++) {
			if(items.elementAt(i).id == id)
				return i;
		}
		
		return -1;
	}
	
	public void setItemIcon(short index, Image icon) {
		
		for (int i = 0; i < items.size(); i++) {
			AnimationState item = items.elementAt(i);
			// Every item sharing this icon id gets the image, not just the first.
			if(item.iconId == (int) index) {
				item.icon = icon;
			}
		}
	}
	
	public String getItemName(int id) {
		for (int i = 0; i < items.size(); i++) {
			AnimationState item = items.elementAt(i);
			if(item.id == id)
				return item.name;
		}
		
		return "";
	}

	@Override
	public void onEnter() {
		super.onEnter();
		if(editing == true)
			font.refresh();
	}
	
	/**
	 * Needs values to hold at least four entries. Every slot becomes -2, then the first four
	 * become 0, 0, 1, 1.
	 */
	public void resetSlots() {
		for (int index = 0; index < values.length; index++) {
			values[index] = -2;
		}
		values[0] = 0;
		values[1] = 0;
		values[2] = 1;
		values[3] = 1;
	}

	@Override
	public void onPointerDown(int x, int y, int p_id) {
		super.onPointerDown(x, y, p_id);
		if (editing == true)
			font.onPointerDown(x, y, p_id);
			
	}

	/**
	 * Needs slotCount of at least 8. Even slots sit on the left and odd slots mirror them from the
	 * right edge, so a width of 480 puts slot 1 at x=456.
	 */
	public void initSlotPositions() {
		xPositions = new int[slotCount];
		yPositions = new int[slotCount];
		xPositions[0] = 24;
		yPositions[0] = DisplayState.height
				- 128;
		xPositions[1] = DisplayState.width
				- 24;
		yPositions[1] = DisplayState.height
				- 128;
		xPositions[2] = 62;
		yPositions[2] = DisplayState.height - 80;
		xPositions[3] = DisplayState.width
				- 62;
		yPositions[3] = DisplayState.height
				- 80;
		xPositions[4] = 62;
		yPositions[4] = DisplayState.height
				- 128;
		xPositions[5] = DisplayState.width
				- 62;
		yPositions[5] = DisplayState.height
				- 128;
		xPositions[6] = 24;
		yPositions[6] = DisplayState.height
				- 80;
		xPositions[7] = DisplayState.width
				- 24;
		yPositions[7] = DisplayState.height
				- 80;
	}

	/**
	 * The id must be present and newIndex must be within range, or elementAt throws. If newIndex
	 * equals the current index, the slot ends up holding the blank state.
	 */
	public void replaceItem(int id, byte newIndex) {
		int old = indexOfId(id);
		items.setElementAt(items.elementAt(old), newIndex);
		items.setElementAt(new AnimationState(), old);
		if (id == World.player.id)
			selectedIndex = newIndex;
	}

	@Override
	public void onPointerRelease(int x, int y, int p_id) {
		super.onPointerRelease(x, y, p_id);
	}
	
	public void restart() {
		refreshValues();
	}
	
	@Override
	public void onTouch(int x, int y, int p_id) {
		super.onTouch(x, y, p_id);
		
		if (editing == true)
			font.onPointerMove(x, y, p_id);
		else {
			if (dragState == 3) {
				cursorX -= 38;
				combo -= 23;
			}
			if (DisplayState.isTouched(
					cursorX, combo, 76, 46, p_id)) {
				if(World.player.id == activeId){
					commitSelection();
				}
			} else if(
					DisplayState.isTouched(
						anchorX - 10, anchorY - 10, 300, 50, p_id)){
				busy = true;
				if(DisplayState.editEnabled == true){
					this.editing = true;
					this.activeMenu = null;
					this.activeDialog = null;
				}
					
				if(
					DisplayState.isTouched(anchorX,
							anchorY, 300, 50, p_id)) {
					
					// cell index in a grid of 20px cells, four per row
					final int tmp = (y - anchorY) / 20 * 4 + (x - anchorX) / 20;
					// Worked example: a touch at (anchorX+45, anchorY+25) gives row 1, column 2,
					// so 1*4+2 = 6. The first tap on a cell only records it, and a second tap on
					// the same cell runs the action.
					if (hoverIndex != tmp)
						hoverIndex = tmp;
					else {
						final MenuCommand menu = this.activeMenu;
						if (menu != null && menu.action != null
								&& DisplayState.editEnabled)
							assets.action.run();
					}
				}
			} else {
				busy = false;
				if(DisplayState.isTouched(30,
						0, 50, 50, p_id))
					currentMenu.toggle();
			}
		}
	}

	public void drawTiles(Graphics canvas) {
		for (int x = 0; x < DisplayState.width; x += 32)
			canvas.drawImage(GameScreen2.menuSprites, x
					, DisplayState.height
					- 96 - 15, 0, false);
	}
}
