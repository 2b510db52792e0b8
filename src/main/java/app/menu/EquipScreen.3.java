package app.menu;

import game.DisplayState;
import game.Game;
import app.glyph.GlyphRenderer;
import glyph.Slot;
import app.net.PacketSender;
import app.ui.AnimationState;
import app.ui.Strings;
import app.ui.Task;

import java.util.Vector;

public class EquipScreen extends ViewBase {
    // Prompt line shown in the dialog.
    String label = "";

    public Vector<Slot> pending = new Vector<>();

    // Value taken from a slot for each matching key in data.
    int[] coefficients = new int[5];

    GlyphRenderer currentImage = null;

    public void saveSlots() {
        DisplayState.setTitle(Strings.getTitle());
        PacketSender.getInstance().sendEquipChange(coefficients);
    }

    public void reset() {
        dirty = true;

        DisplayState.refresh();
        updateView();
    }

    public void updateLabel() {
        DisplayState.setLabel(label);
    }

    /**
     * Handles the selected slot: asks for confirmation when its count is zero,
     * sends a GUI action for kind-1 slots, otherwise equips it on the player.
     */
    public void render() {
        // Any exception ends the handler silently, and steps already applied stay in place.
        try {
            if (pending.size() == 0) return;
            if (getSelected() == null) return;
            if (getSelected().locked) return;
            if (getSelected().count == 0) {
                DisplayState.showDialog(Strings.getTooltip(),
                        new Task() {
                            @Override
                            public void run() {
                                DisplayState.setLabel(Strings.getTitle());
                                // getSelected() is read again when the dialog is confirmed, so the
                                // renew request goes for whatever slot is selected then, not
                                // necessarily the one shown.
                                PacketSender.getInstance().sendRenew((byte) 0, getSelected().slotId);
                            }
                        },
                        new Task() {
                            @Override
                            public void run() {
                                DisplayState.refresh();
                            }
                        });
                return;
            }
            AnimationState player = Game.player;
            Slot slot = getSelected();
            if (slot.kind == 1) {
                if (slot.level == AnimationState.levelCount) {
                    // Only a kind-1 slot at the top level toggles. It sends action 0 when the
                    // facing's flag is set, otherwise 1.
                    if (Game.flags[player.facing]) {
                        slot.changed = true;
                        PacketSender.getInstance().sendGuiAction((byte) 0, slot.slotId);
                    } else {
                        slot.changed = false;
                        PacketSender.getInstance().sendGuiAction((byte) 1, slot.slotId);
                    }
                } else {
                    PacketSender.getInstance().sendGuiAction((byte) 1, slot.slotId);
                }
                return;
            }
            // Equipping waits until elapsedTime reaches the slot's amount. The message shows the
            // amount truncated to an int.
            if (slot.amount > player.elapsedTime) {
                DisplayState.setLabel(Strings.getCount() + (int) slot.amount + Strings.getOffset());
                return;
            }
            boolean alreadyEquipped = false;
            // A slot already in any of the five equip frames is ignored, and coefficients stay
            // unchanged.
            for (int i = 0; i < 5; i++) {
                Slot frame = player.equipFrames.frames[i];
                if ((frame != null) && (slot.slotId == frame.slotId)) {
                    alreadyEquipped = true;
                    break;
                }
            }
            if (alreadyEquipped) return;
            // Indexes in coefficients follow data, so data may hold at most 5 keys. Entries whose
            // key does not match keep their earlier value.
            for (int i = 0; i < data.length; i++) {
                if (slot.key == data[i]) coefficients[i] = slot.value;
            }
            player.setEquipped(slot, GlyphRenderer.cloneGlyph(player.facing, slot.key, player.equipTable[player.facing][slot.key]));
            restoreState();
            rebuildSlots();
            calculateStats();
        } catch (Exception e) {
        }
    }

    public void requestRedraw() {
        dirty = true;
        DisplayState.actionButton.setState(DisplayState.defaultState);
    }

    // Keys matched against a slot's key when equipping.
    byte[] data;
}
