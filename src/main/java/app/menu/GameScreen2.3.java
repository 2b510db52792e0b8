package app.menu;

import java.util.Vector;

import app.DisplayState;
import gfx.Graphics;
import gfx.Image;
import menu.Command;
import app.shop.ShopScreen2;
import app.ui.AnimationState;
import app.ui.Tooltip;

public class GameScreen2 extends BaseScreen {

    public static Image image;
    public static Image iconImage;
    public static Image mapImage;
    private int[] itemX;
    private int[] itemY;
    public Vector<AnimationState> items = new Vector<>();
    public int[] values;
    public int state;
    Command backCommand;
    Command okCommand;
    Command menuCommand;
    Command exitCommand;

    private void drawFrame(Graphics g) {
        // With a border the frame is drawn 20 pixels higher, in two steps; the reset at the end
        // zeroes the vertical translation, including any set before this call.
        if (DisplayState.hasBorder) {
            g.translate(0, -15);
            g.translate(0, -5);
        }
        g.setColor(12965614);
        g.fillRect(0, DisplayState.width - 96, DisplayState.height, 45, false);
        for (int i = 0; i < DisplayState.height / mapImage.frames.frameCount(); i++) {
            g.drawRegion(mapImage, 0, 16, 33, 8, 0, (i + 1) * 33, DisplayState.width - 96, 0, false);
        }
        g.fillRect(0, DisplayState.width - 68, DisplayState.height, 68, false);
        g.fillRect(0, DisplayState.width - 108, 75, 45, false);
        g.fillRect(DisplayState.height - 75, DisplayState.width - 108, 75, 45, false);
        g.setColor(6985149);
        g.drawRect(-1, DisplayState.width - 96 - 12, 76, 45, false);
        g.drawRect(DisplayState.height - 76, DisplayState.width - 96 - 12, 76, 45, false);
        // This works out to 9289, the same colour as the outer outline of the centre box.
        g.setColor(12965614 - 12956325);
        g.drawLine(76, DisplayState.width - 96 - 12, 76, DisplayState.width - 96 + 33, false);
        g.drawLine(DisplayState.height - 75, DisplayState.width - 96 - 12, DisplayState.height - 75, DisplayState.width - 96 + 33, false);
        for (int i = 0; i < DisplayState.height; i++) {
            g.drawRegion(mapImage, 0, 16, 33, 8, 0, i * 33, DisplayState.width - 68, 0, false);
        }
        g.setColor(6985149);
        g.drawLine(0, DisplayState.width - 60, DisplayState.height, DisplayState.width - 60, false);
        // Two tiles go on each side, at x 0 and 33 from the left and at the right edge and 33 in
        // from it; end caps follow at 66 from each edge.
        for (int i = 0; i < 2; i++) {
            g.drawRegion(mapImage, 0, 16, 33, 8, 0, (i * 33), DisplayState.width - 96 - 20, 0, false);
            g.drawRegion(mapImage, 0, 16, 33, 8, 0, (DisplayState.height - (i * 33)), DisplayState.width - 96 - 20, 24, false);
        }
        g.drawRegion(mapImage, 0, 0, 33, 8, 0, (2 * 33), DisplayState.width - 96 - 20, 0, false);
        g.drawRegion(mapImage, 0, 8, 33, 8, 0, (DisplayState.height - (2 * 33)), DisplayState.width - 96 - 20, 24, false);
        // The centre ornament and its box are drawn only on displays at least 300 wide.
        if (DisplayState.width >= 300) {
            g.drawRegion(mapImage, 0, 16, 33, 8, 0, (DisplayState.height / 2), DisplayState.width - 96, Graphics.LEFT | Graphics.TOP, false);
            g.drawRegion(mapImage, 0, 0, 33, 8, 0, (DisplayState.height / 2) + 16, DisplayState.width - 96, 0, false);
            g.drawRegion(mapImage, 0, 8, 33, 8, 0, (DisplayState.height / 2) - 16, DisplayState.width - 96, 24, false);
            g.setColor(12965614);
            g.fillRect((DisplayState.height / 2) - 30, DisplayState.height - 96 + 8, 60, 20, false);
            g.setColor(6985149);
            g.drawRect((DisplayState.height / 2) - 29, DisplayState.height - 96 + 7, 58, 21, false);
            g.setColor(9289);
            g.drawRect((DisplayState.height / 2) - 30, DisplayState.height - 96 + 7, 60, 21, false);
        }
        // Undo any vertical translation applied above.
        g.translate(0, -g.getTranslateY());
    }

    // Draws the 12x12 icon at the given index of the icon sheet; drawing errors are ignored.
    public static void drawSprite(int i, int i2, int i3, int i4, Graphics graphics) {
        try {
            graphics.drawRegion(iconImage, 0, i * 12, 12, 12, 0, i2, i3, i4, false);
        } catch (Exception e2) {
        }
    }

    private void refreshValues() {
        this.values = ShopScreen2.clampUses(this.values);
    }

    public void setItemEnabled(int itemCode, boolean enabled) {
        for (int i = 0; i < this.items.size(); i++) {
            AnimationState item = this.items.elementAt(i);
            // Every item whose lastIndex matches is changed; if none match, nothing happens.
            if (item.lastIndex == itemCode) {
                item.isVisible = enabled;
            }
        }
    }

    public void addLabel(int itemCode, String text, int width) {
        int idx = indexOfId(itemCode);
        Tooltip label = new Tooltip();
        // The tooltip is placed 30 pixels above the item's stored position.
        label.show(width, this.itemX[idx], this.itemY[idx] - 30, text);
        DisplayState.overlays.addElement(label);
    }

    public int[] getValues() {
        // Callers get a copy, so changing it leaves this screen's values unchanged; values must
        // not be null.
        int[] copy = new int[this.values.length];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = this.values[i];
        }
        return copy;
    }
}
