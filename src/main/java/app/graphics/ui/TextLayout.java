package app.graphics.ui;

import app.logging.ObjectList;

/**
 * Layout result for one string: its scale, label and per-character entries.
 */
public class TextLayout {

  public float scale;

  public String label;

  public ObjectList<CharEntry> entries = new ObjectList<>();
}
