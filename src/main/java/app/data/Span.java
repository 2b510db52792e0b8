/*
 * Holds a span's raw data bytes, a kind byte and a packed short array, which the constructor
 * unpacks into start, end and step fields.
 */
package app.data;

public class Span {

  public short endX;
  public short endY;
  public short startX;
  public short startY;
  public short step;
  public boolean hasStep;
  public byte[] data;
  public byte kind;
  public short[] values;

  public Span(byte[] data, byte kind, short[] values) {
    this.data = data;
    this.kind = kind;
    this.values = values;
    // Runs last so the fields match values; call unpack again after changing values to refresh
    // them.
    unpack();
  }

  // values holds startX, startY, endX, endY and step; a step of -1 means none.
  public void unpack() {
    this.startX = this.values[0];
    this.endX = this.values[2];
    this.startY = this.values[1];
    this.step = this.values[4];
    this.endY = this.values[3];
    if (this.step != -1)
      this.hasStep = true;
    else {
      this.hasStep = false;
    }
  }
}
