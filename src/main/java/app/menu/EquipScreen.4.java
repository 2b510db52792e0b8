package app.menu;

import app.DisplayState;
import app.Game;
import app.ui.AnimationState;
import app.ui.Canvas;
import app.ui.Logger;
import app.glyph.GlyphRenderer;
import glyph.Item;

import java.util.Vector;

public class EquipScreen extends ViewBase{

	//////////////////////////////////////////
	// Item management
	//////////////////////////////////////////
	
	public static Vector<Item> allItems = new Vector<Item>();
	public Vector<Item> pending = new Vector<Item>();
	public void setEntries(Vector av) {new Vector<>();allItems  = av;filterItems();}
	

	///////////////////////////////
	// Item picker functions
	///////////////////////////////

	int selectedIndex;
	// Clamps the selection into range and returns the selected item, or null when there is none.
	public Item getSelected() {
		if (pending.size() ==0) return null;
		if (selectedIndex <= 0)
			selectedIndex = 0;
		else if (selectedIndex >= pending.size())
			selectedIndex = pending.size() - 1;
		return pending.elementAt(selectedIndex);
	}

	int[] coefficients = new int[5];
	public short[] levels = new short[5];
	public int[] stats = new int[5];
	int viewWidth = DisplayState.screenWidth;

	public void reset2(){
		lastId = -1;
		frame = 0;
		hasVIP = false;
		description = "";
		// With nothing selected, name and the widths keep their previous values.
		Item currentEquip = getSelected();
		if (currentEquip != null) {
			endX = viewWidth/2-4;
			startW = Canvas.font.stringWidth(currentEquip.name);
			name = currentEquip.name;
			description = currentEquip.named ? currentEquip.description : currentEquip.describe();
			endW = Canvas.font.stringWidth(name);

		}
	}
	int lastId = -1;
	String description = "";
	String name = "";
	int frame;
	boolean hasVIP;
	int endX;
	int startW;
	int endW;
	public Item findById(int id) {
		for (int i = 0; i < pending.size(); i++){ 
			Item itm = pending.elementAt(i);
			if (itm.id == id)
				return itm;}
		return null;
	}

	/**
	 * Recalculates stats as a sum of those from the items.
	 */
	public void calculateStats() {
		AnimationState s = Game.animation;
		int[] bonuses = new int[5];
		int[] bonusp = new int[5];
		Item vip = null;
		// Only when the flag for the current facing is set, the first pending item at levelCount
		// adds its bonuses on top of the equipped ones.
		if (Game.flags[Game.animation.facing]){
			Logger.w("DANG VIP");
			for (int i = 0 ; i <this.pending.size();i++){
				Item it = this.pending.elementAt(i);
				if (it.level == AnimationState.levelCount) {vip =it;break;}
			}
		}
		for (int i =0; i< 5; i++){
			Item it = s.equipFrames.entries[i];
			if (it == null) continue;
			for (int j = 0; j < 5; j++){
				bonuses[j] += it.statBonuses[j];
				bonusp[j] += it.percentBonuses[j];
			}		
		}
		if (vip != null) {
			for (int j = 0; j < 5; j++){
				bonuses[j] += vip.statBonuses[j];
				bonusp[j] += vip.percentBonuses[j];
			}
		}
		// Alternate items only add flat bonuses
		if (s.altFrames != null) {
			for (int i = 0; i < 4;i++){
				Item it = s.altFrames[i];
				if (it == null) continue;
				for (int j =0; j < 5; j++){
					bonuses[j] += it.statBonuses[j];
				}
			}
		}
		this.stats[0] = s.basePose[0] * 10 + 1000+ bonuses[0]*10;
		// The percent bonus scales base plus 1000 but not the flat item bonuses; base 50, flat 20,
		// percent 10 gives 500+1000+200 plus 1050*10/100=105, so 1805.
		this.stats[0] += ((s.basePose[0] + 1000) * bonusp[0])/100;
		// Integer division throughout, with 100 meaning no change: rate 200, base plus flat 30 and
		// no percent give 200*110/100 = 220.
		this.stats[1] = GlyphRenderer.findTable(s.facing).rate * ((bonuses[1] + s.basePose[1])/3 + 100 + bonusp[1])/100;
		this.stats[2] = (s.basePose[2] + bonuses[2])*10;
		// Reads the value just set above, so here the percent also scales the flat bonuses.
		this.stats[2] += bonusp[2] * this.stats[2]/100;
		this.stats[3] = (s.basePose[3] + bonuses[3])*10;
		this.stats[3] += bonusp[3] * this.stats[3]/100;
		this.stats[4] = (s.basePose[4] + bonuses[4])*10;
		this.stats[4] += bonusp[4] * this.stats[4]/100;
	}
	
	public void saveSlots2(){
		AnimationState s = Game.animation;
		for (int i = 0; i < 5; i++){
			Item it = s.equipFrames.entries[i];
			if (it != null) {
				// Empty slots store -1, and coefficients mirrors levels.
				levels[i] = (short) it.id;
				s.equippedLevels[s.facing][i] = (short) it.level;
				slots[i] = new Item();
				slots[i].load(s.equipFrames.entries[i]);
			}
			else levels[i] = -1;
			coefficients[i] = levels[i];
			
		}
	}
}
