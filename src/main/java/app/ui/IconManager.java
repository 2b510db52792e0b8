/*
 * Keeps a capped list of icon records and finds their bitmaps by id. Both lookups scan from the
 * front and stop at the first match, so with duplicate ids the earliest entry wins.
 */
package app.ui;

import java.util.Vector;

import graphics.Bitmap;

public class IconManager {

    public Vector icons = new Vector<IconRecord>();

    public Bitmap findIcon(int id)
    {
        IconRecord icon = null;

        for (int i=0; i<icons.size(); i++) {

            icon = (IconRecord)icons.elementAt(i);

            if (icon.id == id) {
                return icon.image;
            }
        }

        // Reached when the list is empty or no record has this id.
        return null;
    }

    public boolean hasIcon(int id)
    {
        if (icons.size()==0) return false;

        for (int i=0; i<icons.size(); i++) {

            IconRecord icon = (IconRecord)icons.elementAt(i);

            if (icon.id == id) {
                return true;
            }
        }

        return false;
    }


    // Holds at most 20 icons; once full, the last one is dropped and the new one goes to the front.
    public void addIcon(IconRecord icon)
    {
        if (icons.size() < 20) {
            icons.addElement(icon);
            Logger.log("================> IconManager add icon");
        } else {
            icons.removeElementAt(19);
            // Because the new icon goes to index 0, lookups find it before any older record with
            // the same id.
            icons.insertElementAt(icon, 0);
        }
    }
}
