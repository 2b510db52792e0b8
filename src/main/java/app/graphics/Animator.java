/*
 * Plays the boss strike sounds: the head and arm strikes pick a clip by the strike's phase, and
 * the leg strike picks one at random. All three go through play, which does nothing while sound is
 * off or the clip array is null or empty.
 */
package app.graphics;

import audio.Sound;
import audio.SoundManager;

/**
 * The strike sounds of the sprite bosses, played on the first frame of a strike: the head strike
 * (type 30) and the arm strike (31) pick their clip by the strike's phase, the leg strike (32, 33)
 * plays one at random.
 */
public class Animator
{
  public static Sound[] headSounds = SoundManager.tathanAt;
  public static Sound[] armSounds = SoundManager.nvkienAt;
  public static Sound[] legSounds = SoundManager.bomAt;

  public static void playHead(int phase, Sound[] clips)
  {
    play(clips, phase);
  }

  public static void playArms(int phase, Sound[] clips)
  {
    play(clips, phase);
  }

  public static void playLegs(Sound[] clips)
  {
    if (clips != null) {
      play(clips, app.ui.Logger.random(clips.length));
    }
  }

  static void play(Sound[] clips, int i)
  {
    if (!SoundManager.enabled || clips == null || clips.length == 0) {
      return;
    }
    // The index is clamped into the array, so with 3 clips a phase of 5 plays clip 2 and -1 plays
    // clip 0. The volume is set right after play starts.
    Sound s = clips[Math.min(Math.max(i, 0), clips.length - 1)];
    if (s != null)
    {
      s.play(false);
      s.setVolume(SoundManager.volume);
    }
  }
}
