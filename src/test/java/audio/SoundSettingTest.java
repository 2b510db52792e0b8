/*
 * Loads every sound through a recording Audio proxy and checks that the stored "sound" setting
 * reaches each sound's volume. The proxy fails the test if a requested file does not exist, and it
 * keeps each file's volume by path. SoundManager.initialize loads the sounds, and the
 * LoginScreen's right-key action flips the setting between 0 and 50. The setting is read as a
 * percent, so 50 gives 0.5 and 80 gives 0.8.
 */
package audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;

import app.TestGdx;
import app.game.DisplayState;
import app.menu.LoginScreen;
import app.ui.Fonts;
import app.ui.Logger;
import app.ui.Strings;

/** The sounds the code plays have their files, and the sound setting is stored and given to every sound. */
class SoundSettingTest {
    /** Each loaded sound's volume, by file. */
    final Map<String, Float> volumes = new HashMap<>();

    @AfterAll
    static void noAudio() {
        // Gdx.audio is static, so clearing it keeps the recording proxy out of later test classes.
        Gdx.audio = null;
    }

    @Test
    void theChoosersSoundOffAndOnAreStoredAndGivenToEverySound() {
        TestGdx.canvas(1);
        DisplayState.setSize(640, 360);
        Fonts.init();
        // Starts from no stored settings, which the half-volume check after initialize relies on.
        Logger.clearAll();
        Gdx.audio = (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class<?>[] {Audio.class}, (p, m, a) -> {
            // Every Audio call is treated as a load that takes the file first. Each new sound
            // starts at 1, so a sound whose volume is never set shows up in the checks.
            FileHandle file = (FileHandle) a[0];
            assertTrue(file.exists(), file.path());
            volumes.put(file.path(), 1f);
            return Proxy.newProxyInstance(Music.class.getClassLoader(), new Class<?>[] {Music.class}, (q, n, b) -> {
                // Only setVolume is recorded. Every other Music call gets null, which Java turns
                // into a NullPointerException for a method with a primitive result.
                if (n.getName().equals("setVolume")) volumes.put(file.path(), (Float) b[0]);
                return null;
            });
        });
        SoundManager.initialize();
        // with no setting stored every sound plays at half volume
        assertEquals(44, volumes.size());
        assertTrue(volumes.values().stream().allMatch(v -> v == 0.5f), volumes.toString());
        // the first start's chooser: Sound off on the right key
        LoginScreen screen = new LoginScreen();
        assertEquals(Strings.soundOffLabel(), screen.rightCommand.label);
        screen.rightCommand.action.run();
        assertEquals(0, Logger.readInt("sound"));
        assertTrue(volumes.values().stream().allMatch(v -> v == 0f));
        // the intro that follows has only its own key, Skip
        assertNull(screen.leftCommand);
        assertEquals(Strings.skipLabel(), screen.centerCommand.label);
        // with the sound stored off, the next chooser offers Sound on: half volume again
        screen = new LoginScreen();
        assertEquals(Strings.soundOnLabel(), screen.rightCommand.label);
        screen.rightCommand.action.run();
        assertEquals(50, Logger.readInt("sound"));
        assertTrue(volumes.values().stream().allMatch(v -> v == 0.5f));
        // the stored setting holds at the next start
        Logger.writeInt("sound", 80);
        SoundManager.initialize();
        assertTrue(volumes.values().stream().allMatch(v -> v == 0.8f));
    }
}
