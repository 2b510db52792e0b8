/*
 * Passes a message URL to libGDX's openURI and reports the outcome through one of two tasks, so
 * both tasks must be non-null.
 */
package core;

import com.badlogic.gdx.Gdx;

import app.ui.Task;

/**
 * Requests the game hands to the platform.
 */
public class AppContext {
    /**
     * Opens url ("sms://number" sends an SMS) with text as the message; runs onDone if the platform
     * took it, otherwise onFailed.
     */
    public static void platformRequest(String text, String url, Task onDone, Task onFailed) {
        if (Gdx.net.openURI(url + "?body=" + text)) onDone.run();
        else onFailed.run();
    }
}
