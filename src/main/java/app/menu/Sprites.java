package app.menu;

import java.util.Vector;

import app.data.Constants;
import app.graphics.SpriteLayer;
import app.ui.AnimationState;
import app.ui.BlastListener;
import bullet.GridMenu;
import bullet.BlastCell;
import bullet.TextBox;
import ui.graphics.Sprite;

public class Sprites extends BaseScreen {
    public static byte levelCode;
    public static byte mode;
    public static Sprite[] images;
    public static Sprite borderMap;
    public static byte[] labelBytes;
    public static byte[] labelCodes;
    public static TextBox currentMenu;
    public static GridMenu font;
    public static Sprite[] enemyFrames;
    public static Sprite bulletFrames;
    public static Sprite playerFrames;
    public static Sprite itemFrames;
    public static Sprite config;
    public static Sprite coinFrames;
    public static Sprite fontFrames;
    public static BlastListener imageLoader;
    public static byte[] bitmapData;
    public static final String[] CHARACTER_NAMES = {"GUNNER", "MISS 6", "ELECTICIAN", "KING KONG", "ROCKETER", "GRANOS", "CHICKY", "TARZAN", "APACHE", "MAGENTA", "LASER GIRL", "COW GIRL"};
    /**
     * Read once when Sprites is initialized; later changes to Constants.baseValue are not seen.
     */
    private static final int BASE_VALUE = Constants.baseValue;
    public static byte slotCount = 8;
    public static byte slotIndex = 0;
    public static byte slotLimit = 8;
    public static byte slotStep = 4;
    public static short tick = 0;
    static int lastKey = -1;
    static int lastAction = -1;
    public static Sprite[] spriteFrames;
    public static Sprite spriteImage;
    public static Sprite menuSprites;
    public static Sprite fontSheet;
    public static Sprite mapImage;
    public static Sprite lineImage;
    public static Sprite icon;
    public static boolean paused;
    public int cooldown;
    boolean busy;
    private int[] xPositions;
    private int[] yPositions;
    int cameraX;
    int activeId;
    private int hoverIndex;
    private int currentIndex;
    public Vector<AnimationState> items = new Vector<AnimationState>();
    public Vector effects = new Vector();
    int itemHeight = 30;
    int frameLimit = 60;
    int columnGap = 0;
    int selectedIndex = -1;
    int hitboxSize = 30;
    int chatVisible = 0;
    int labelGap = 0;
    private byte gridColumns = 3;
    public int[] values;
    private boolean editing;
    private boolean dragging;
    private int actionMode;
    int anchorX;
    int anchorY;
    int centerY;
    int centerX;
    public int bonus;
    int cursorX;
    int combo;
    int dragState;
    SpriteLayer defaultState;
    SpriteLayer enemySprite;
    SpriteLayer backdrop;
    SpriteLayer backCommand;
    SpriteLayer cancelState;
    SpriteLayer confirmState;
    SpriteLayer downCommand;
    SpriteLayer gridSize;
    SpriteLayer cellCount;
    SpriteLayer clearCommand;
    SpriteLayer cancelCommand;
    SpriteLayer infoItem;
    SpriteLayer chatLog;
    SpriteLayer animationFrames;
    SpriteLayer assets;

    static {
        // The first five frames are shared with GameMain.
        spriteFrames = new Sprite[9];
        // These copy the references GameMain holds when Sprites is first initialized, so if
        // GameMain later assigns new frames or images, these fields do not follow.
        spriteFrames[0] = GameMain.frames[0];
        spriteFrames[1] = GameMain.frames[1];
        spriteFrames[2] = GameMain.frames[2];
        spriteFrames[3] = GameMain.frames[3];
        spriteFrames[4] = GameMain.frames[4];
        spriteImage = GameMain.mainImage;
        menuSprites = GameMain.menuImage;
        fontSheet = BlastCell.gunIconSprite;
        // One try covers all three loads, so a failure skips the remaining loads. For example, if
        // line.png fails, mapImage is set but lineImage and icon stay null.
        try {
            mapImage = Sprite.loadSprite("/randomMap.png");
            lineImage = Sprite.loadSprite("/map/line.png");
            icon = Sprite.loadSprite("/iconChat.png");
        } catch (Exception e) {
            // The exception is printed and swallowed, so class initialization still completes and
            // callers must allow for null images.
            e.printStackTrace();
        }

        paused = false;
    }
}
