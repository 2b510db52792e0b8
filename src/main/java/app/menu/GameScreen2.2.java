package app.menu;

import app.core.DisplayState;
import app.core.Game;
import app.data.Constants;
import app.graphics.Graphics;
import app.graphics.Image;
import app.ui.AnimationState;
import app.ui.Canvas;
import app.ui.Strings;

public class GameScreen2 extends BaseScreen {
   public static byte           levelCode;
   public static Image[]        images;
   public static Image          borderMap;
   public static byte           currentStage         = 0;
   public static Image          bossFrames;
   int                          cameraX;
   int                          chatVisible          = 0;
   int                          anchorX;
   int                          cursorX;
   int                          combo;
   int                          dragState;

   private void drawHud(final Graphics graphics) {
       // only the layouts that leave room for it draw the stage portrait
       int showPortrait = 1;
       if (DisplayState.width < 300) {
           // Short, narrow screens stack the three text lines at the top and skip the portrait.
           // cursorX and combo are left as they were.
           if (DisplayState.height <= 300) {
              Canvas.font.drawString(graphics, Strings.levelCodeLabel() + ": " + levelCode, DisplayState.centerX, 10, 2);
               Canvas.font.drawString(graphics, HudText.statusMessage, DisplayState.centerX, 25, 2);
              // currentStage must be a valid index into levelNames, because nothing catches a
              // failure here.
              Canvas.font.drawString(graphics, (GameScreen2.currentStage + 1) + ". " + Constants.levelNames[GameScreen2.currentStage], DisplayState.centerX, 40, 2);
               showPortrait = 0;
           }
           else {
               graphics.setColor(16777215);
               graphics.fillRect(DisplayState.centerX - 88, 13, 76, 46, false);
              Canvas.font.drawString(graphics, Strings.levelCodeLabel() + ": " + levelCode, DisplayState.centerX, 12, 0);
               Canvas.font.drawString(graphics, HudText.statusMessage, DisplayState.centerX, 27, 0);
              Canvas.font.drawString(graphics, (GameScreen2.currentStage + 1) + ". " + Constants.levelNames[GameScreen2.currentStage], DisplayState.centerX, 42, 0);
               cursorX = DisplayState.centerX - 50;
               combo = 36;
               dragState = 3;
               if (cameraX != 0) {
                  Canvas.font.drawString(graphics, cameraX + Strings.lineHeight(), DisplayState.height / 2, 65, 3);
               }
           }
           // This branch can only run together with the short-screen branch, because the taller
           // branch needs a height above 300.
           if (DisplayState.height < 200 && cameraX != 0) {
              Canvas.font.drawString(graphics, cameraX + Strings.lineHeight(), DisplayState.height / 2, 60, 3);
           }
       }
       else {
           if (cameraX != 0) {
              Canvas.font.drawString(graphics, cameraX + Strings.lineHeight(), DisplayState.height / 2, 120, 3);
           }
           cursorX = DisplayState.centerX;
           combo = 36;
           dragState = 3;
           graphics.setColor(16777215);
           // With combo at 36 the box starts at y 11 and is 46 tall, the same 76×46 size as the
           // narrow-screen box.
           graphics.fillRect(cursorX - 38, combo - 26 + 1, 76, combo + 10, false);
          Canvas.font.drawString(graphics, Strings.levelCodeLabel() + ": " + levelCode, cursorX, 85, 2);
           Canvas.font.drawString(graphics, HudText.statusMessage, cursorX, 100, 2);
          Canvas.font.drawString(graphics, (GameScreen2.currentStage + 1) + ". " + Constants.levelNames[GameScreen2.currentStage], cursorX, 70, 2);
       }
       if (showPortrait != 0) {
           // An out-of-range stage or a null image array is caught here, and the boss frames are
           // drawn instead. A null entry in the array draws nothing, and only the border follows.
           try {
               final Image image = GameScreen2.images[GameScreen2.currentStage];
               if (image != null) {
                  graphics.drawImage(image, cursorX, combo, Graphics.TOP | Graphics.LEFT, false);
               }
           }
           catch (Exception ex) {
              graphics.drawImage(GameScreen2.bossFrames, cursorX, combo, Graphics.TOP | Graphics.LEFT, false);
           }
          graphics.drawImage(GameScreen2.borderMap, cursorX, combo, 3, false);
       }
       final AnimationState animationState = Game.animation;
       final String s = (DisplayState.height >= 200) ? animationState.getLabel() : animationState.getTitle();
       Canvas.smallFont.draw(graphics, "Lvl " + animationState.elapsedTime + "  " + s, 6, DisplayState.width - BaseScreen.margin - 35, 0, false);
       Canvas.smallFont.draw(graphics, "Exp ", 6, DisplayState.width - BaseScreen.margin - 19, 0, false);
      Clock.drawClock(graphics, 5, DisplayState.width - BaseScreen.margin - 20);
       // A height of exactly 200 shows the label above but not this icon line.
       if (DisplayState.height > 200) {
           // Halfway between 105 and anchorX, rounded toward zero; for example, anchorX 205 gives
           // 155.
           final int n = (anchorX - 105) / 2 + 105;
          graphics.drawImage(BaseScreen.icon, n, DisplayState.width - BaseScreen.margin - 26, 3, false);
           Canvas.font.drawString(graphics, animationState.hitCount + " ", n, DisplayState.width - BaseScreen.margin - 17, 3);
       }
   }
}
