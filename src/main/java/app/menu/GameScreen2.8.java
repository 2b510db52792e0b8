package app.menu;

import app.anim.Backdrop;
import app.device.Display;
import app.scene.Scenery;
import app.shop.ShopScreen2;
import app.ui.Fonts;
import app.ui.Skin;
import bullet.GridMenu;
import bullet.Item;
import ui.graphics.Graphics;
import ui.graphics.Image;

public class GameScreen2 extends BaseScreen {
    private int selectedIndex;
    public int[] values;
    private boolean editing;
    int anchorX;
    int anchorY;
    Backdrop backdrop;



    public static GridMenu font;
    public static Image icon;



    @Override
    public void render(Graphics g) {
        drawBackground(g);
drawTiles(g);

        Scenery.drawLayers(g);
        // Background, tiles and scenery are drawn even while the overlay is open; everything below
        // is not.
        if (!MenuState.overlayOpen) {
            drawFrame(g);
            drawEntries(g);
            drawHud(g);
            drawSlots(g, anchorX, anchorY);

            if (editing) {
                // The shift binds after the subtraction, so this centres the header: (screenWidth
                // - font.width) / 2, e.g. (240 - 100) >> 1 = 70.
                drawHeader(screenWidth - font.width >> 1, anchorY - 102, g);
            }

            // reset any translation left by the drawing above
            g.translate(-g.getTranslateX(), -g.getTranslateY());


            if(Display.largeLayout){
                g.drawImage(icon,30,10,0,false);
            }
            // Runs after the translation reset, so the base screen draws in untranslated
            // coordinates.
            super.render(g);

        }
    }

    public void drawHeader(int g, int h, Graphics graphics) {
    // Centre of the area above the bar, raised by 80, e.g. (320 - 40) / 2 - 80 = 60.
    int y=(Display.height-barHeight)/2-80;
        drawPanel(graphics, y,
                Display.largeLayout ? 4 : 3,
                Display.largeLayout ? 138 : 118,
                Skin.getFrame()
        );

        font.draw(
                g, y + 25,
                graphics, true,
                ShopScreen2.getHeading());

      font.setPosition(Display.width/2,y+3);
         Fonts.title.drawString(
               graphics, ShopScreen2.getItem(font.selected).name,
               Display.width/2,  y+(Display.largeLayout ? 115 : 95),
                3);
    }
    public void drawSlots(Graphics g, int x, int y) {

        Item.drawGrid(g, values, selectedIndex, x, y, false, null);

        // the last four slots carry the counts of items 12 to 15
        for (int i = 0; i < values.length; i++) {
            // Counts sit 18 pixels apart at x + 9, 27, 45 and 63; with fewer than four values, the
            // earlier counts are skipped.
            if (i == values.length - 4) {
                drawNumber(ShopScreen2.getItem(12).subtype, x +9, y + 28, g);
            }
            if (i == values.length - 3) {
                drawNumber(ShopScreen2.getItem(13).subtype, x +18 + 9, y + 28, g);
            }
            if (i == values.length - 2) {
                drawNumber(ShopScreen2.getItem(14).subtype, x +18 + 18 + 9, y + 28, g);
            }
            if (i == values.length - 1) {
                drawNumber(ShopScreen2.getItem(15).subtype, x +18 + 18 + 18 + 9, y + 28, g);
            }
        }
    }

    public void drawNumber(int v, int x, int y, Graphics g2d) {
        Fonts.digits.drawString(g2d, String.valueOf(v), x, y, 0);
    }
}
