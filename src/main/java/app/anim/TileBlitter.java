package app.anim;

import app.menu.GameScreen;
import graphics.Bitmap;
import graphics.Canvas;

/**
 * Fills a rectangle with a repeated tile image, limited to the intersection
 * of that rectangle with the current clip.
 */
public class TileBlitter {
    /**
     * One shared buffer serves every call, so a blit must finish before another starts.
     */
    private static final int[] savedClip = new int[4];
    private static final Bitmap tileSheet = GameScreen.chatIcon;

    public static void blit(Canvas g, int x, int y, int w, int h) {
        // save current clip
        savedClip[0] = g.clipX / Canvas.scale - g.getTranslateX();
        savedClip[1] = g.clipY / Canvas.scale - g.getTranslateY();
        savedClip[2] = g.clipW / Canvas.scale;
        savedClip[3] = g.clipH / Canvas.scale;
        // compute intersection with requested rectangle
        int rx = Math.max(x, savedClip[0]);
        int ry = Math.max(y, savedClip[1]);
        int rw = Math.min(x + w, savedClip[0] + savedClip[2]) - rx;
        int rh = Math.min(y + h, savedClip[1] + savedClip[3]) - ry;
        // Returns before setClip, so the caller's clip stays unchanged.
        if (rw <= 0 || rh <= 0)
            return; // nothing to draw
        g.setClip(rx, ry, rw, rh);

        int tileW = 120; // tile size
        int tileH = 40;
        // The +1 covers a partial last tile; w=250 draws 3 columns (360px), and the clip trims the
        // overflow.
        for (int tx = 0; tx < w / tileW + 1; tx++) {
            for (int ty = 0; ty < h / tileH + 1; ty++) {
                g.drawImage(tileSheet, x + tx * tileW, y + ty * tileH, 0, false);
            }
        }
        // restore saved clip
        g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
    }
}
