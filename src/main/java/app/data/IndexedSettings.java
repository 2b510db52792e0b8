/*
 * Pairs a settings Bitmap with an int index, both public and mutable.
 */
package app.data;

import graphics.Bitmap;

public class IndexedSettings {

  public Bitmap settings;
  public int index;

  public IndexedSettings(Bitmap settings, int index) {
    this.settings = settings;
    this.index = index;
  }
}
