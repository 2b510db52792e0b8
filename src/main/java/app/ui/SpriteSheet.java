package app.ui;

import app.game.DisplayState;
import engine.Game;
import graphics.Bitmap;
import graphics.Canvas;
import texture.TextureLoader;

public class SpriteSheet {
    
    public Bitmap sheet;  // image sheet
    private Bitmap[] frames;  // pre-processed rotated frames
    public int cellWidth;
    public int cellHeight;
    public int frameCount;
    /** Ticks each frame shows while the sheet animates (a bullet's sheet; 0 or 1: every tick). */
    public int frameDelay;
    
    /**
     * Only the cell-size constructors fill this. The rotating constructor leaves it null, so only
     * non-rotating sheets may index it.
     */
    private int[] offsets;  // spaced in increments of cell height
    private boolean rotating;
    private int sheetLength;
    
    /**
    * Constructor for the SpriteSheet class, constructing rotated
    * images up to the amount specified in frameCount.
    * @param tl the cached frame to be processed.
    * @param frameCount the number of rotated frames to be created.
    */
    public SpriteSheet(final TextureLoader tl, int frameCount) {
        sheet = new Bitmap(tl);
        cellWidth = tl.getWidth();
        cellHeight = tl.getHeight();
        this.frameCount = frameCount;
        frames = new Bitmap[frameCount];
        rotating = true;
        
        // Integer division: 8 frames give steps of 45, so frames 2, 4 and 6 land on 90, 180 and
        // 270 and are skipped. frameCount must not be zero. Frame 0 is never built because it is
        // the unrotated sheet.
        for (int i = 1, angleStep = 360 / frameCount; i < this.frameCount; i++) {
            // The anonymous handler can only capture final locals, so the loop counter is copied
            // here.
            final int index;  // captured by the callback
            final int angle;
            
            angle = i * angleStep;
            
            // right angles are drawn directly from the sheet
            if (angle == 0 || angle == 90 || angle == 180 || angle == 270)
                continue;
            
            index = i;
            
            Game.rotate(tl, angle, null, -1, -1, false, new Handler() {
                @Override
                public void handle(Object data) {
                    // Each result is stored under its own frame number, so the slots for right
                    // angles stay null.
                    frames[index] = new Bitmap((TextureLoader)data);
                }
            });
            
        }

    }
    
    /**
    * Constructor for the SpriteSheet class.
    * @param tl the cached frame to be extracted.
    * @param width width of a single frame.
    * @param height  height of a single frame.
    */
    public SpriteSheet(TextureLoader tl, int width, int height) {
        sheet = new Bitmap(tl);
        cellWidth = width;
        cellHeight = height;
        sheetLength = tl.getHeight();
        // Leftover rows are dropped: a 100-pixel sheet with 32-pixel cells gives 3 frames at
        // offsets 0, 32 and 64.
        frameCount = sheetLength / cellHeight;
        offsets = new int[frameCount];
        for (int i = 0; i < frameCount; i++) {
            offsets[i] = i * cellHeight;
        }

    }
    
    /**
    * Constructor for the SpriteSheet class.
    * @param tl the cached frame to be extracted.
    * @param width width of a single frame.
    * @param height height of a single frame.
    * @param rotating ignored.
    */
    public SpriteSheet(TextureLoader tl, int width, int height, boolean rotating) {
        sheet = new Bitmap(tl);
        cellWidth = width;
        cellHeight = height;
        sheetLength = tl.getHeight();
        // The rotating argument is not stored, so this sheet stays non-rotating, the same as the
        // two-size constructor.
        frameCount = sheetLength / cellHeight;
        offsets = new int[frameCount];
        for (int i = 0; i < frameCount; i++) {
            offsets[i] = i * cellHeight;
        }
    }
    
    /** 
    * Renders a frame using the specified {@link Canvas}.
    * @param frame number of the frame to be painted.
    * @param x the x-coordinate.
    * @param y the y-coordinate.
    * @param transform the transform passed to the {@link Canvas}.
    * @param anchor the anchor passed to the {@link Canvas}.
    * @param g  the Canvas instance.
    */
    public void drawFrame(int frame, int x, int y, int transform, int anchor, Canvas g) {
    
        if (!rotating) {
            if (frame >= 0 && frame < frameCount) {
                g.drawRegion(sheet, 0, offsets[frame], cellWidth, cellHeight, transform,
                    x, y, anchor, true);
            }
            return;
        }
        
        if (frame < 0 || frame >= frameCount)
            return;
        
        // Uses the same formula as the constructor, so exactly the angles skipped there reach the
        // direct-draw branches below and never read a null frame.
        final int rotation = frame * (360 / frameCount);
        
        // The rendering flag is held only for the duration of this draw.
        DisplayState.rendering = true;
        
        if (rotation == 0) {  // special case where no operations are needed
            g.drawImage(sheet, x, y, 3, true);
        } else if (rotation == 90) {
            g.drawRegion(sheet, 0, 0, sheet.texture.getWidth(), this.sheet.texture.getHeight(),
                4, x, y, anchor, true);
        } else if (rotation == 270) {
            // rotate by 270 degrees
            g.drawRegion(sheet, 0, 0, cellWidth, cellHeight,
                7, x, y, anchor, true);
        } else if (rotation == 180) {
            // rotate by 180 degrees
            g.drawRegion(sheet, 0, 0, cellWidth, cellHeight, 1,
                x, y, anchor, true);
        } else {
            // pre-processed
            g.drawRegion(frames[frame], 0, 0, cellWidth, cellHeight, transform, x, y, anchor,
                true);
        }
        
        DisplayState.rendering = false;
    }
    
    /** 
    * Renders a textural frame using the specified {@link Canvas}.
    * @param frame number of the frame to be painted.
    * @param x the x-coordinate.
    * @param y the y-coordinate.
    * @param transform the transform passed to the {@link Canvas}.
    * @param anchor the anchor passed to the {@link Canvas}.
    * @param g the Canvas instance.
    * @param clipped flag passed on to the {@link Canvas}.
    */
    public void paintFrame(int frame, int x, int y, int transform, int anchor, Canvas g, boolean clipped) {
            // Both modes apply the same bounds check.
            if (rotating) {
                if (frame < 0 || frame >= frameCount)
                    return;
            } else {
                if (frame < 0 || frame >= frameCount)
                    return;
            }
            
            if (rotating) {
                final int r = frame * (360 / frameCount);
                
                if (r == 0) {  // special case
                g.drawImage(sheet, x, y, 3, clipped);                  
            } else if (r == 90) {
                g.drawRegion(sheet, 0, 0, sheet.texture.getWidth(), this.sheet.texture.getHeight(),
                    4, x, y, anchor, clipped);
            } else if (r == 270) {
                // rotate by 270 degrees
                g.drawRegion(sheet, 0, 0, cellWidth, cellHeight,
                    7, x, y, anchor, clipped);
            } else if (r == 180) {
                // rotate by 180 degrees
                g.drawRegion(sheet, 0, 0, cellWidth, cellHeight, 1,
                    x, y, anchor, clipped);
            } else {
                // pre-processed
                g.drawRegion(frames[frame], 0, 0, cellWidth, cellHeight, transform, x, y, anchor,
                    clipped);
            }    
            } else {
                g.drawRegion(sheet, 0, offsets[frame], cellWidth,
                    cellHeight, transform, x, y, anchor, clipped);
            }
    }
    
    /** 
    * Renders a single cell of the sheet using the specified {@link Canvas}.
    * @param g  the Canvas instance.
    */
    public void drawCell(int cell, int x, int y, int transform, int anchor,
        Canvas g, int frame, int cellsPerFrame) {
        
        // No bounds check is made here, so the caller must keep cell and frame inside the sheet.
        g.drawRegion(sheet, 0, (frame * cellsPerFrame + cell) * cellHeight,
            cellWidth, cellHeight, transform, x, y, anchor, false);
    }
    
    // widthPercent scales the drawn width as a percentage of the cell width
    public void drawScaled(int frame, int x, int y, int widthPercent, int dh, int anchor,
            Canvas g, boolean clipped) {
        
        if (frame < 0 || frame >= frameCount)
            return;
        
        // Width is scaled by integer math: a 40-pixel cell at widthPercent 50 draws 20 pixels wide. Height
        // is unscaled. A rotating sheet is one cell, read from its top.
        g.drawRegion(sheet, 0, rotating ? 0 : offsets[frame], cellWidth * widthPercent / 100, cellHeight, 0, x,
            y, anchor, clipped);
    }
    
}
