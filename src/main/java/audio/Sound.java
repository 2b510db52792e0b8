/*
 * Wraps one libGDX Music stream per Sound, made in the constructor, and restarts, stops, or sets
 * its volume and pan when asked.
 */
package audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

import texture.AssetPath;

/**
 * One sound of the game: the file "sound/<name>.wav" among the assets, played once or looped.
 */
public class Sound {
    public String name;
    Music music;

    public Sound(String name, boolean loop) {
        this.name = name;
        // The path is built from AssetPath.prefix, so any change to the prefix must come before a
        // Sound is constructed.
        music = Gdx.audio.newMusic(Gdx.files.internal(AssetPath.prefix + "sound/" + name + ".wav"));
        music.setLooping(loop);
    }

    public Sound(String name) {
        this(name, false);
    }

    /** Plays the sound from its start, looping or once. */
    public void play(boolean loop) {
        // Stopping first rewinds a stream that is already playing, so a second play starts over.
        music.stop();
        music.setLooping(loop);
        music.play();
    }

    public void stop() {
        music.stop();
    }

    /** Volume 0..1. */
    public void setVolume(float volume) {
        music.setVolume(volume);
    }

    /** Left and right levels 0..1: the louder one is the volume, their difference the pan. */
    public void setLevels(float left, float right) {
        // Example: left 0.2 and right 0.8 give pan 0.6 toward the right at volume 0.8.
        music.setPan(right - left, Math.max(left, right));
    }
}
