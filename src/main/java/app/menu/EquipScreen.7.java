package app.menu;

import game.Game;
import app.glyph.GlyphRenderer;
import app.menu.Slot;
import app.ui.AnimationState;
import app.ui.OrbPoint;

import java.util.Vector;

public class EquipScreen extends ViewBase {

	boolean forced;
	public Vector<Slot> inventory = new Vector<>();
	public Vector pending = new Vector<>();
	OrbPoint offset = new OrbPoint(0, 1);

	/**
	 * Active slots are matched by id and inactive ones by slotIndex. Only the first match takes
	 * damage, and a slot that reaches zero or below is clamped to 0 and removed.
	 */
	public void applyDamage(int idx, int amount) {
		for (int i = 0; i < inventory.size(); i++) {
			Slot slot = inventory.elementAt(i);
			if (slot.active) {
				if (slot.id != idx)
					continue;
				int hp = slot.hp;
				hp -= amount;
				slot.hp = hp;
				if (hp <= 0) {
					slot.hp = 0;
					inventory.removeElement(slot);
				}
				return;
			}
			if (slot.slotIndex != idx)
				continue;
			int hp = slot.hp;
			hp -= amount;
			slot.hp = hp;
			if (hp <= 0) {
				slot.hp = 0;
				inventory.removeElement(slot);
				// Removing an inactive slot also clears the header glyph at this inventory
				// position.
				headerBlocks[i] = null;
			}
			return;
		}
	}

	public void flushPending() {
		try {
			AnimationState anim = Game.animation;
			// Each non-null block state is copied onto the frame slot with the same index.
			for (int i = 0; i < blockStates.length; i++) {
				Slot state = blockStates[i];
				if (state != null) {
					Slot block = anim.equipFrames.slots[i];
					block.update(state);
				}
			}
			// After this, both fields share one Vector. If any update throws, inventory keeps its
			// old contents.
			inventory = pending;
		} catch (Exception e) {
			// empty catch block
		}
	}

	public void advance() {
		if (inventory.size() == 0)
			return;
		try {
			AnimationState anim = Game.animation;
			Slot selected = getSelected();
			if (selected == null)
				return;
			byte d = anim.facing;
			byte slotpos = selected.column;
			GlyphRenderer.lookupGlyph(d, slotpos, anim.equipTable[d][slotpos]);
			Slot extra = anim.equipFrames.slots[selected.column];
			// active, forced or mode-1 selections are applied to themselves
			if (selected.active || forced || selected.mode == 1) {
				extra = selected;
			}
			anim.applySlot(selected, extra);
			reset2();
			offset.cursor = -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void rebuildSlots() {
		for (int i = 0; i < 5; i++) {
			AnimationState anim = Game.animation;
			// An empty frame slot is looked up with -1.
			byte slotVal = -1;
			Slot slot = anim.equipFrames.slots[i];
			if (slot != null) {
				slotVal = (byte) slot.id;
			}
			headerBlocks[i] = GlyphRenderer.lookupGlyph(anim.facing, (byte) i, (short) slotVal);
		}
	}
}
