/*
 * Plain holder of a sprite's width, height, flags and extra value.
 */
package app.data;

public class SpriteInfo {

  public short width;
  public short height;
  public byte flags;
  public short extra;
}
