/*
 * Holds a scale, a label string and a list of character entries.
 */
package app.graphics.ui;

import com.badlogic.gdx.utils.Array;

public class TextLayout {

  public float scale;

  public String label;

  public Array<CharEntry> entries = new Array<>();
}
