package app.menu;

import app.glyph.EquipItem;
import h0.Game;
import app.ui.AnimationState;
import app.ui.IconTable;
import app.net.PacketSender;
import res.ItemCodec;

import java.util.Vector;

public class EquipScreen extends ViewBase {
    static int hoverOffset;
    static int baseScrollPosition;
    static int scrollFraction;
    static int scrollDelta;
    public static Vector<EquipItem> allItems = new Vector<EquipItem>();
    public static boolean loaded = false;
    int itemCount;
    int selectedIndex;
    public int inputOffset;
    int rowCount;
    int[] coefficients = new int[5];
    public Vector<EquipItem> pending = new Vector<EquipItem>();
    public short[] levels = new short[5];
    public Vector displayList = new Vector();
    public int cellHeight;
    public int columnCount;

    public void applyUpdate(int id, byte[] pkt, int length) {
        for (int i = 0; i < allItems.size(); i++) {
            EquipItem it = allItems.elementAt(i);
            if (it.loaded && it.id == id) {
                it.data = ItemCodec.parse(pkt, 0, length, "EquipScrenn" + it.id, null);
            }
        }

        for (int i = 0; i < pending.size(); i++) {
            EquipItem it = pending.elementAt(i);
            if (it.loaded && it.id == id) {
                it.data = ItemCodec.parse(pkt, 0, length, "EquipScrenn" + it.id, null);
            }
        }

    }

    public void filterItems() {
        pending.removeAllElements();
        int i = 0;
        for (i = 0; i < allItems.size(); i++) {
            EquipItem it = allItems.elementAt(i);
            if (!it.loaded && it.kind == Game.state.facing) {
                pending.addElement(it);
            }
        }

        // request the data of each loaded item id once
        int lastId = -1;
        for (i = 0; i < allItems.size(); i++) {
            EquipItem it = allItems.elementAt(i);
            if (!it.loaded) {
                continue;
            }
            int id = it.id;
            // lastId only skips repeated ids that sit next to each other in allItems.
            if (lastId == id) {
                continue;
            }
            if (it.data == null) {
                if (IconTable.contains(it.icon)) {
                    it.data = IconTable.get(it.icon);
                }
                // The request is sent even when cached icon data was just assigned.
                PacketSender.getInstance().sendIconRequest((byte) 0, id, -1);
            }
            lastId = id;
        }

        inputOffset = pending.size() / columnCount;
        if (pending.size() % columnCount != 0) {
            inputOffset++;
        }

        AnimationState s = Game.state;
        for (i = 0; i < pending.size(); i++) {
            EquipItem frame = pending.elementAt(i);
            // A slot is replaced only when it already holds the same group.
            if (s.frameData.slots[frame.index] != null && s.frameData.slots[frame.index].group == frame.group) {
                s.frameData.slots[frame.index].release();
                s.frameData.slots[frame.index].put(frame);
            }
        }

    }

    public void open() {
        loaded = true;

        closing = false;
        selectedIndex = 0;
        AnimationState s = Game.state;
        AnimationState.levelCount = s.altTable[s.facing][1];

        saveSlots();

        reset();

        Game.state.updateAllFrames();

        for (int i = 0; i < 5; i++) {
            coefficients[i] = -1;
            levels[i] = -1;
        }

        filterItems();

        if (allItems.size() == 0) {
            allItems = allItems;
        }

        // This shares the pending Vector rather than copying it, so later filterItems calls also
        // change displayList.
        displayList = pending;

        rebuildSlots();

        calculateStats();

        advance();
    }

    public void clampScroll() {
        // ease the scroll position towards the target in 1/16 steps
        if (baseScrollPosition != hoverOffset) {
            // Each call moves a quarter of the remaining distance, keeping the leftover sixteenths
            // in scrollFraction. For example, from 0 towards 100 the delta is 400, so the position
            // moves 25; the next delta is 300, so it moves 18 and carries 12.
            scrollDelta = (hoverOffset - baseScrollPosition) << 2;
            scrollFraction += scrollDelta;
            baseScrollPosition += scrollFraction >> 4;
            // Arithmetic shift floors negative sums, and this mask keeps the carry in 0..15, so
            // moving upward also accumulates correctly.
            scrollFraction &= 0xf;
        }

        // Ceiling division: 7 items in 3 columns give 3 rows. A columnCount of 0 throws.
        rowCount = itemCount / columnCount;
        if (itemCount % columnCount != 0) {
            rowCount++;
        }

        int max = rowCount * cellHeight;
        max -= 60;
        if (baseScrollPosition > max) {
            baseScrollPosition = max;
        }
        // The lower clamp comes second so that content shorter than 60 pixels pins the position to
        // 0.
        if (baseScrollPosition < 0) {
            baseScrollPosition = 0;
        }
    }
}
