/*
 * Rotation runs on the libGDX render thread, which reads the source pixels, fills each target
 * pixel by turning its centre back into the source, and loads the result for the handler.
 */
package engine;

import com.badlogic.gdx.Gdx;

import app.ui.Handler;
import texture.TextureLoader;

/** Turns images: SpriteSheet builds its rotated frames with it. */
public class Game
{
  /**
   * Rotates source by degrees (clockwise, about its centre), mirrored first when mirror is set,
   * into a width x height image (-1 keeps the source's size), on the render thread; then hands
   * the new image (a TextureLoader) to done. key only tags the request; nothing reads it.
   */
  public static void rotate(final TextureLoader source, final int degrees, Object key, final int width, final int height,
      final boolean mirror, final Handler done)
  {
    Gdx.app.postRunnable(new Runnable() {
      public void run() {
        int sw = source.getWidth();
        int sh = source.getHeight();
        int w = width < 0 ? sw : width;
        int h = height < 0 ? sh : height;
        int[] src = new int[sw * sh];
        source.readPixels(src, 0, sw, 0, 0, sw, sh);
        int[] out = new int[w * h];
        double a = Math.toRadians(degrees);
        double cos = Math.cos(a);
        double sin = Math.sin(a);
        // each target pixel takes the source pixel that the reverse turn lands on
        for (int y = 0; y < h; y++) {
          for (int x = 0; x < w; x++) {
            // Pixel centres are offset by 0.5 and measured from the target's centre. With degrees
            // 0 and a 2-wide image, x 0 gives dx -0.5 and sx = floor(-0.5 + 1) = 0.
            double dx = x - w / 2.0 + 0.5;
            double dy = y - h / 2.0 + 0.5;
            int sx = (int)Math.floor(dx * cos + dy * sin + sw / 2.0);
            int sy = (int)Math.floor(-dx * sin + dy * cos + sh / 2.0);
            // Mirroring flips the sampled column after the turn, so sx 0 becomes sw-1.
            if (mirror) {
              sx = sw - 1 - sx;
            }
            // Samples outside the source become 0xFFFFFF, the value ImageTransformer skips as
            // transparent.
            out[y * w + x] = sx < 0 || sy < 0 || sx >= sw || sy >= sh ? 0xFFFFFF : src[sy * sw + sx];
          }
        }
        TextureLoader.loadIntsWithHandler(out, w, h, done);
      }
    });
  }
}
