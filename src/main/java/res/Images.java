package res;

import graphics.Bitmap;

/**
 * Images of the chat bubbles, loaded from the bundled assets.
 */
public class Images {
    /** The tail under a chat bubble, pointing down at the speaker. */
    public static Bitmap angleIcon = Bitmap.fromPath("/angle.png");
}
