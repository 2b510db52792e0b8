/*
 * A plain data pair with no logic; both fields stay null until set.
 */
package app.ui;

import graphics.Bitmap;

/**
 * One of the pet's skills: its icon and the text a tap on it shows.
 */
public class PetSkill {
    public String description;
    public Bitmap icon;
}
