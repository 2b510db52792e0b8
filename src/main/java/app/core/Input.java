/*
 * Keeps the map image as a Pixmap in memory: isHit reads it and hitAt cuts craters into it. draw
 * rebuilds the GPU texture from that Pixmap only when changed is set, so many craters in one tick
 * cost one upload. dispose frees both the texture and the Pixmap.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import graphics.Canvas;
import texture.AssetPath;

/**
 * The ground of the battle map: the map image "map/<n>.png", whose opaque pixels are solid.
 * Units stand on it, particles and bullets hit it, and shots carve craters out of it.
 */
public class Input
{
  public int width;
  public int height;
  Pixmap ground;
  Texture texture;
  /** A crater was carved since the texture was last built. */
  boolean changed;

  public Input(int map)
  {
    ground = new Pixmap(Gdx.files.internal(AssetPath.prefix + "map/" + map + ".png"));
    width = ground.getWidth();
    height = ground.getHeight();
    changed = true;
  }

  /** Whether the map pixel (x, y) is solid ground; outside the map nothing is. */
  public boolean isHit(int x, int y)
  {
    if (x < 0 || y < 0 || x >= width || y >= height) {
      return false;
    }
    // getPixel gives RGBA8888, so the low byte is alpha; a pixel with alpha above 0x40 counts as
    // solid.
    return (ground.getPixel(x, y) & 0xFF) > 0x40;
  }

  /** Carves a round crater of radius 5 * n at (x, y); type is the bullet type that dug it. */
  public void hitAt(int x, int y, int type, int n)
  {
    Pixmap.Blending b = ground.getBlending();
    // Blending is turned off so the transparent colour replaces the pixels instead of being
    // blended onto them; the previous mode is put back afterwards.
    ground.setBlending(Pixmap.Blending.None);
    ground.setColor(0, 0, 0, 0);
    // n = 3 gives a crater of radius 15 px.
    ground.fillCircle(x, y, 5 * n);
    ground.setBlending(b);
    changed = true;
  }

  /** Draws the map at map origin; the canvas is already moved by the view. */
  public void draw(Canvas g)
  {
    if (changed)
    {
      if (texture == null) {
        // The first draw creates the texture; later draws upload the changed pixels into the same
        // texture.
        texture = new Texture(ground);
      } else {
        texture.draw(ground, 0, 0);
      }
      changed = false;
    }
    g.drawRegion(texture, 0, 0, width, height, 0, 0, 0, 0, false, false);
  }

  public void dispose()
  {
    if (texture != null) {
      texture.dispose();
    }
    ground.dispose();
  }
}
