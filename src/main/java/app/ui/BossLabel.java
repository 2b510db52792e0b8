/*
 * Plain mutable holder of a boss label's title, subtitle, visible and replied flags and id.
 */
package app.ui;

public class BossLabel {
    public String title;
    public String subtitle;
    public boolean visible;
    public boolean replied;
    public int id;
}
