package app.ui;

import app.ui.BitmapCache;
import app.glyph.GlyphRenderer;
import glyph.Item;

public class AnimationState {

    public static String[] levelNames;
    public static int[] levelThresholds;
    public static int levelCount;
    public int baseX;
    public int baseY;
    public int levelIndex;
    public boolean ready;
    public int frameTotal;
    public byte stepCount;
    public GlyphRenderer equipFrames;
    public GlyphRenderer altFrames;
    public BitmapCache pet;
    public String titleText;
    public String labelName;
    public int frameIndex;
    public int profileLevel;
    public int hitCount;
    public int currentFrameId;
    public int effectKey;
    public byte currentStep;
    public short spriteId;
    public String scrollName;
    public int specialType;
    public byte character;
    public short baseOffset;
    public byte motionKind;
    public boolean isLooping;
    public int labelNumber;
    public String description;
    public int currentIndex = -1;
    public final byte kindNone;
    public final byte kindPrimary;
    public final byte kindSecondary;
    public short[][] equipTable;
    public short[][] altTable;
    public short[] currentPose;
    public short[] stats;
    /** Direction of flatDeltas per slot: 0 = none, 1 = positive, 2 = negative. */
    public byte[] flatSigns;
    /** Direction of percentDeltas per slot: 0 = none, 1 = positive, 2 = negative. */
    public byte[] percentSigns;
    public int[] flatDeltas;
    public int[] percentDeltas;
    public short[] baseStats;
    public String[] labels;
    public Item[] frameSlots;
    public StateSnapshot stateSnapshot;
    public int[] frameCounts;
    /** The four worn pet items (pet parts 0..3); null until the pet screen opens. */
    public Item[] petItems;
    public int level;
    /** Progress to the next level, 0..100. */
    public int expPercent;
    /** Balances: money (xu) and credits (luong). */
    public int money;
    public int credits;
    // Team area: an entry of the team and ranking lists; the local player's team.
    /** The player's id; -1 marks none (an empty waiting-room slot). */
    public int id = -1;
    /** The player's name. */
    public String name;
    /** Ranking points and their bonus percent, shown as "(points+percent%)". */
    public int points;
    public int percent;
    /** Id (0: none), name ("" if none) and leader's name of the player's team. */
    public int teamId;
    public String teamName = "";
    public String teamLeader = "";
    /** Avatar id, and the avatar once its image arrived. */
    public short avatarId;
    public graphics.Bitmap avatar;
    /** The player is online now. */
    public boolean online;
    /** Team members: status line, note line and contribution. */
    public String statusText;
    public String noteText;
    public int contribution;

    public AnimationState() {
        kindNone = 0;
        kindPrimary = 1;
        kindSecondary = 2;
        equipTable = new short[10][5];
        altTable = new short[10][5];
        currentPose = new short[10];
        stats = new short[5];
        flatSigns = new byte[5];
        percentSigns = new byte[5];
        flatDeltas = new int[5];
        percentDeltas = new int[5];
        baseStats = new short[5];
        labels = new String[5];
        frameSlots = new Item[5];
        stateSnapshot = new StateSnapshot();
        frameCounts = new int[5];
    }

    public void applyDelta(Item item) {
        for (int i = 0; i < 5; i++) {
            // A short compound add wraps silently if the sum leaves the short range.
            stats[i] += item.baseValues[i];
        }
    }

    /**
     * Signs are left as they were, so they can disagree with the zeroed deltas.
     */
    public void clearDeltas() {
        for (int i = 0; i < 5; i++) {
            flatDeltas[i] = 0;
            percentDeltas[i] = 0;
        }
    }

    public void computeDeltas(Item current, Item previous) {
        byte[] currentFlat = current.flatBonus;
        byte[] currentPercent = current.percentBonus;
        byte[] prevFlat = null, prevPercent = null;
        if (previous != null) {
            prevFlat = previous.flatBonus;
            prevPercent = previous.percentBonus;
        }
        for (int i = 0; i < 5; i++) {
            int curFlat = currentFlat[i], curPercent = currentPercent[i];
            int prevFlatVal = 0, prevPercentVal = 0;
            if (previous != null) {
                prevFlatVal = prevFlat[i];
                prevPercentVal = prevPercent[i];
            }
            // When previous is null, it is replaced on slot 0, so slots 1 to 4 take this branch
            // and read that fresh frame.
            if (previous != null) {
                flatDeltas[i] = curFlat - prevFlatVal;
                percentDeltas[i] = curPercent - prevPercentVal;
            } else {
                // No previous frame — use empty frame with zero deltas
                previous = new Item();
                for (int j = 0; j < 5; j++) {
                    previous.flatBonus[j] = 0;
                    previous.percentBonus[j] = 0;
                }
                prevFlat = previous.flatBonus;
                flatDeltas[i] = curFlat - prevFlat[i];
                prevPercent = previous.percentBonus;
                percentDeltas[i] = curPercent - prevPercent[i];
            }
            // Example: current x 7, previous x 4 gives flatDeltas 3 and sign 1. An x of -2 with no
            // previous frame gives flatDeltas -2 and sign 2.
            if (flatDeltas[i] == 0) {
                flatSigns[i] = 0;
            } else if (flatDeltas[i] > 0) {
                flatSigns[i] = 1;
            } else {
                flatSigns[i] = 2;
            }
            if (percentDeltas[i] == 0) {
                percentSigns[i] = 0;
            } else if (percentDeltas[i] > 0) {
                percentSigns[i] = 1;
            } else {
                percentSigns[i] = 2;
            }
        }
    }

    /**
     * Only the flat side is updated. percentDeltas and percentSigns keep whatever the last full computeDeltas
     * or reset left.
     */
    public void computeDeltasPartial(Item current, Item previous) {
        byte[] currentFlat = current.flatBonus;
        byte[] prevFlat = null;
        if (previous != null) {
            prevFlat = previous.flatBonus;
        }
        for (int i = 0; i < 5; i++) {
            int curFlat = currentFlat[i];
            int prevFlatVal = 0;
            if (previous != null) {
                prevFlatVal = prevFlat[i];
            }
            if (previous != null) {
                flatDeltas[i] = curFlat - prevFlatVal;
            } else {
                previous = new Item();
                for (int j = 0; j < 5; j++) {
                    previous.flatBonus[j] = 0;
                }
                prevFlat = previous.flatBonus;
                flatDeltas[i] = curFlat - prevFlat[i];
            }
            if (flatDeltas[i] == 0) {
                flatSigns[i] = 0;
            } else if (flatDeltas[i] > 0) {
                flatSigns[i] = 1;
            } else {
                flatSigns[i] = 2;
            }
        }
    }

    public void resetToBaseStats() {
        // This is bounded by baseStats, which is length 5 like stats and the delta arrays. A
        // longer baseStats would overrun them.
        for (int i = 0; i < baseStats.length; i++) {
            stats[i] = baseStats[i];
            flatDeltas[i] = 0;
            percentDeltas[i] = 0;
        }
    }

    public void buildEquipFrames(int i) {
        Logger.log(" ================> getMyEquip() " + i);
        // character picks the row of equipTable, so it must be 0 to 9. Each triple is {character, slot,
        // table entry}.
        byte kind = character;
        equipFrames = new GlyphRenderer(
                new short[][]{{kind, 0, equipTable[kind][0]}, {kind, 1, equipTable[kind][1]}, {kind, 2, equipTable[kind][2]}, {kind, 3, equipTable[kind][3]}, {kind, 4, equipTable[kind][4]}});
    }

    public void findLevelIndex() {
        // Takes the first index whose threshold profileLevel has reached, not the highest. With
        // thresholds {100, 50, 0} and profileLevel 60 the result is 1. If no threshold is reached,
        // levelIndex keeps its old value.
        for (int lv = 0; lv < levelThresholds.length; lv++) {
            if (profileLevel >= levelThresholds[lv]) {
                levelIndex = lv;
                break;
            }
        }
    }

    public String getLabel() {
        return points + Strings.pointsUnit();
    }

    public String getTitle() {
        return points + Strings.pointsUnit();
    }

    public void buildAltFrames() {
        byte kind = character;
        altFrames = new GlyphRenderer(
                new short[][]{{kind, 0, altTable[kind][0]}, {kind, 1, altTable[kind][1]}, {kind, 2, altTable[kind][2]}, {kind, 3, altTable[kind][3]}, {kind, 4, altTable[kind][4]}});
    }

    public void updateAllFrames() {
        // The reset must come first, because applyDelta adds to stats. Without it, every call
        // would stack on the previous call's sum. equipFrames must already be built.
        resetToBaseStats();
        for (int i = 0; i < 5; i++) {
            // Empty slots contribute no offset and stay at the base pose value.
            if (equipFrames.glyphs[i] != null) {
                equipFrames.glyphs[i].syncValues();
                applyDelta(equipFrames.glyphs[i]);
            }
        }
    }

    public void resetFrameDeltas(Item current, Item previous) {
        // The frame arguments do not affect the result. All four arrays always end zeroed.
        for (int i = 0; i < 5; i++) {
            if (previous != null) {
                short lX = previous.baseValues[i];
            }
            if (current != null) {
                short lX = current.baseValues[i];
            }
            flatDeltas[i] = 0;
            percentDeltas[i] = 0;
            flatSigns[i] = 0;
            percentSigns[i] = 0;
        }
    }

    /**
     * Copies the selected item's data into the player's equipment slot given by
     * the item's slot index, creating the slot item first if the slot is empty.
     */
    public void setEquipped(Item selected, Item created) {
        if (selected != null) {
            Item[] slots = equipFrames.glyphs;
            int slot = selected.slot;
            // The slot byte is used directly as the array index, so a slot value outside the
            // array's bounds throws ArrayIndexOutOfBoundsException.
            if (slots[slot] == null) {
                // An empty slot gets a new item first, so the assign call below always has an item
                // to copy into.
                slots[slot] = created;
            }
            equipFrames.glyphs[selected.slot]
                    .copyFrom(selected);
            Item equipped = equipFrames.glyphs[selected.slot];
            equipped.level = selected.level;
            equipped.durability = selected.durability;
            equipped.price = selected.price;
            equipped.count = selected.count;
            equipped.expireAt = selected.expireAt;
            equipped.upgradeLevel = selected.upgradeLevel;
        }
    }
}
