/*
 * Holds four public text fields with no behaviour of their own.
 */
package app.ui;

public class TextPair {
  public String title;
  public String subtitle;
  public String label;
  public String detail;
}
