package app.menu;

import entity.Player;
import game.GameContext;
import item.ItemFactory;
import app.menu.MenuItem;
import java.util.Vector;

/**
 * Equipment screen. Keeps a shared list of items and copies the selected item
 * into the player's equipment slot of the same index.
 */
public class EquipScreen extends MenuScreen {

    /** Items added to this screen (shared across screen instances). */
    public static Vector<MenuItem> curEquip = new Vector<>();

    public void addItem(MenuItem item) {
        curEquip.addElement(item);
    }

    /**
     * Copies the selected item's data into the player's equipment slot given by
     * the item's slot index, creating the slot item first if the slot is empty.
     */
    public void equipSelected() {
        Player player = GameContext.player;
        MenuItem selected = getSelectedItem();
        if (selected != null) {
            MenuItem[] slots = player.equipment.slots;
            byte slot = selected.slot;
            // The slot byte is used directly as the array index, so a slot value outside the
            // array's bounds throws ArrayIndexOutOfBoundsException.
            if (slots[slot] == null) {
                // An empty slot gets a new item first, so the assign call below always has an item
                // to copy into.
                slots[slot] = ItemFactory.create(selected.type,
                        slot,
                        (short) selected.itemId);
            }
            player.equipment.slots[selected.slot]
                    .assign(selected);
        }
        MenuItem equipped = player.equipment.slots[selected.slot];
        equipped.level = selected.level;
        equipped.quality = selected.quality;
        equipped.durability = selected.durability;
        equipped.maxDurability = selected.maxDurability;
        equipped.bonus = selected.bonus;
        equipped.price = selected.price;
        equipped.count = selected.count;
        equipped.expiry = selected.expiry;
        equipped.upgrades = selected.upgrades;
        equipped.copyEffects(selected);
        // This runs after copyEffects and makes the slot item hold the selected item's own effects
        // reference.
        player.equipment.slots[selected.slot].effects = selected.effects;
    }
}
