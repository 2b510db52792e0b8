package app.menu;

import java.util.Vector;

import app.core.Display;
import app.ui.AnimationState;
import app.ui.Canvas;
import app.ui.Strings;
import app.entity.Unit;
import app.data.Constants;

import app.gfx.Gfx;

public class GameScreen2 extends BaseScreen {

    public static byte mode;
    public static byte currentStage = 0;
    public static byte[] labelCodes;
    public static byte[] labelBytes;
    public static Gfx.Image config;
    private int[] xPositions;
    private int[] yPositions;

    int activeId;

    public static Gfx.Image fontFrames;
    public static byte[] bitmapData;
    public Vector<AnimationState> items = new Vector<>();

    Gfx assets;
    static int selectedIndex2 = -1;

    public void drawEntries(Gfx.Graphics grfx) {
        // Shifts everything drawn below up by 15 pixels.
        grfx.translate(0, -15);
        if (items != null && !MainScreen.gameOver) {
            // extra upward shift of the bottom label in compact layout
            int inset = 4;

            if (mode != 7) {
                // xPositions and yPositions need at least as many entries as items, because entry
                // i uses slot i.
                for (int i = 0; i < items.size(); i++) {
                    AnimationState state = items.elementAt(i);

                    // An id of -1 leaves its slot empty, but later entries keep their own slots.
                    if (state.id != -1) {
                        boolean flipHorizontal = (i % 2 != 0); // Odd entries stand on the right side

                        byte unitCode = state.unitCode;

                        // Right-side entries mirror the unit's offset and alignment.
                        int xOffset = flipHorizontal ? -2 : 2;
                        int yOffset = Display.compactLayout ? 8 : 13;
                        int horizontalAlignment = flipHorizontal ? 0 : 2;
                        Unit.draw(unitCode, 5, xPositions[i] + xOffset, yPositions[i] + yOffset, horizontalAlignment, state.overlay, grfx);
                        Gfx.Image image = state.image;
                        
                        if(image != null) grfx.drawImage(image, xPositions[i] - 18, yPositions[i] - (spriteHeight - 4), 0, false);

                        drawSprite(state.icon, xPositions[i], yPositions[i] - 15, Gfx.Graphics.hAnchor | Gfx.Graphics.vAnchor, grfx);
                        if (i % 2 == 0) {
                            Canvas.leftFont.drawString(grfx, state.name.toUpperCase(), xPositions[i] + 5, yPositions[i] + 15, 2);
                        } else {
                            Canvas.rightFont.drawString(grfx, state.name.toUpperCase(), xPositions[i] + 5, yPositions[i] + 15, 2);
                        }
                        // The active entry shows the active label in place of "ok", so the two
                        // never overlap at the same spot.
                        if (state.ready && state.id != activeId) {
                            Canvas.labelFont.drawString(grfx, "ok", xPositions[i], yPositions[i] - 32, 2);
                        }
                        if (state.id == activeId) {
                            Canvas.labelFont.drawString(grfx, Strings.activeLabel(), xPositions[i], yPositions[i] - 32, 2);
                        }
                    }
                }
            } else {
                // in this mode every entry is drawn at the first slot
                for (int i = 0; i < items.size(); i++) {
                    AnimationState state = items.elementAt(i);

                    if (state.id != -1) {
                        boolean flipHorizontal = (i % 2 != 0); // Odd entries stand on the right side

                        byte unitCode = state.unitCode;

                        int xOffset = flipHorizontal ? -2 : 2;
                        int yOffset = Display.compactLayout ? 8 : 13;
                        int horizontalAlignment = flipHorizontal ? 0 : 2;
                        Unit.draw(unitCode, 5, xPositions[0] + xOffset, yPositions[0] + yOffset, horizontalAlignment, state.overlay, grfx);
                        Gfx.Image image = state.image;
                        
                        if(image != null) grfx.drawImage(image, xPositions[0] - 18, yPositions[0] - (spriteHeight - 4), 0, false);

                        drawSprite(state.icon, xPositions[0], yPositions[0] - 15, Gfx.Graphics.hAnchor | Gfx.Graphics.vAnchor, grfx);
                        if (i % 2 == 0) {
                            Canvas.leftFont.drawString(grfx, state.name.toUpperCase(), xPositions[0] + 5, yPositions[0] + 15, 2);
                        } else {
                            Canvas.rightFont.drawString(grfx, state.name.toUpperCase(), xPositions[0] + 5, yPositions[0] + 15, 2);
                        }
                        if (state.ready && state.id != activeId) {
                            Canvas.labelFont.drawString(grfx, "ok", xPositions[0], yPositions[0] - 32, 2);
                        }
                        if (state.id == activeId) {
                            Canvas.labelFont.drawString(grfx, Strings.activeLabel(), xPositions[0], yPositions[0] - 32, 2);
                        }
                    }
                }
            }

            // The stage label is drawn only on screens taller than 220 pixels.
            if (Display.screenHeight > 220) {
                if (mode == 5) {
                    // Counts back from the end of labelBytes by the stages still remaining. For
                    // example, length 10, stageCount 8 and currentStage 3 give 10 - 5 = 5. A
                    // negative result skips the label.
                    int index = labelBytes.length - (Constants.stageCount - currentStage);
                    if (index >= 0) {
                        byte unitId = labelCodes[index];
                        // Alternates between frame 0 for ticks 6 to 9 and frame 1 for ticks 0 to 5
                        // of every ten.
                        Unit.draw(unitId, Display.tick % 10 > 5 ? 0 : 1 , Display.screenWidth / 2, Display.screenHeight - 95 - (!Display.compactLayout ? 0 : inset), 2, null, grfx);
                    }
                }
            }

            // Sets the vertical translation back to zero, which undoes the upward shift of 15 and
            // any offset the caller had already applied.
            grfx.translate(0, -grfx.getTranslateY());
        }
    }

}
