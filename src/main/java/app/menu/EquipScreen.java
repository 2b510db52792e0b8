package app.menu;

import app.glyph.GlyphRenderer;
import app.glyph.Item;
import app.screen.ScreenMetrics;
import app.ui.OrbPoint;
import app.widget.Button;
import app.widget.Image;
import java.util.Vector;

public class EquipScreen extends TextItem {

    static int hoverOffset;
    static int baseScrollPosition;
    static int scrollFraction;
    static int scrollDelta;

    /**
     * Static, so all EquipScreen instances share these items, buffers and the loaded flag.
     */
    public static Vector<Item> allItems = new Vector<>();
    public static Block[] outputBuffers = new Block[5];
    public static boolean loaded = false;

    int accumulator;
    boolean hasCarry;
    int carryBits;
    int frameIndex;
    int groupIndex;
    int maxLevel;
    int itemCount;
    int selectedIndex;

    public int inputOffset;
    boolean forced;
    int rowCount;
    int cursorIndex;
    int baseY;
    int baseX;
    int[] coefficients = new int[5];
    public Vector<Item> pending = new Vector<>();
    public short[] levels = new short[5];
    public Vector displayList = new Vector<>();
    public Item[] blockStates = new Item[5];
    /**
     * Copied once at construction; a later change to ScreenMetrics.Values.width does not reach
     * this field.
     */
    int screenWidth = ScreenMetrics.Values.width;
    public byte[] sampleBytes = new byte[6];
    public int[] counts = new int[5];
    int lastId = -1;
    String label = "";
    String key = "";
    /**
     * Two separate OrbPoint objects, so changing one leaves the other unchanged.
     */
    OrbPoint predictorA = new OrbPoint(0, 1);
    OrbPoint offset = new OrbPoint(0, 1);
    public Item[] headerBlocks = new Item[5];
    GlyphRenderer currentImage = null;
    int bitPosition = 0;
    boolean eofReached = false;
    int bitWidth = 1;
    /**
     * These stay null until assigned.
     */
    int[] cursorXs;
    int[] codeTable;
    byte[] data;

    public Image highlightImage;

    public Button actionButton;

    public int cellHeight;

    public int sortedByLevel;

    public int columnCount;

}
