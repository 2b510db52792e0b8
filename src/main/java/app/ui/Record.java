/*
 * Plain mutable data holder with public fields and no behaviour.
 */
package app.ui;

public class Record {
    public String label;

    public int price, creditPrice;

    /**
     * Byte fields are signed, so each holds only -128 to 127.
     */
    public byte points, level, id;
}
