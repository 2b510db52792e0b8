/*
 * Holds every game sound in static arrays and single fields, builds them all in initialize, and
 * keeps one shared 0..1 volume factor that the setters push onto them. initialize loads the stored
 * setting into that factor and then calls applyVolume, which walks each group. setVolume does the
 * same after storing a new setting. The per-group setters skip work while active is false and
 * ignore missing entries. applyAi switches which looping AI sound plays, gated by enabled. Until
 * initialize has filled the arrays, the null checks make calls return without effect.
 */
package audio;

import app.ui.Logger;

public class SoundManager {
	/**
	 * Read only by applyAi; when false, that method returns before stopping the AI sounds already
	 * playing, while stopAi ignores this flag.
	 */
	public static boolean enabled = true;

	/**
	 * Gate for setEffect, setKetthuc, setToiluot, setMobAttack, setNvkien and setTathan; setLevel
	 * and the direct loops in applyVolume do not read it.
	 */
	public static boolean active = true;

	public static Sound[] sounds;

	public static Sound[] effects;

	/**
	 * Sizes the sounds array when initialize runs; changing it afterwards does not resize an array
	 * already built.
	 */
	public static int soundCount = 1;

	/**
	 * Sizes the effects array at initialize, the same way soundCount sizes sounds.
	 */
	public static int effectCount = 3;

	public static Sound[] tathanAt;

	public static Sound[] quocvuonggaAt;

	public static Sound[] bomAt;

	public static Sound[] nvkienAt;

	public static Sound[] ai;

	public static Sound mobAttack;

	public static Sound ketthuc;

	public static Sound toiluot;

	public static Sound dausi[];

	public static Sound dausihiem[];

	public static Sound gacon[];

	public static Sound gaden[];

	public static Sound kiendo[];

	public static Sound kienxanh[];

	public static Sound mamxanh[];

	public static Sound mamxanhll[];

	/**
	 * Shared factor from 0 to 1, written by setVolume and initialize; setLevel and applyAi read it
	 * directly instead of taking a volume parameter.
	 */
	public static float volume;

	// Stops every AI sound, then starts the one that belongs to the given id.
	public static void applyAi(int id) {
		if (!enabled)
			return;
		if (ai != null)
			for (int i = 0; i < ai.length; i++)
				if (ai[i] != null)
					ai[i].stop();
		// Ids map to slots: 40 to ai[0], 41 to ai[1], 44 to ai[2] and 45 to ai[3]; any other id
		// only leaves every AI sound stopped.
		switch (id) {
		case 40:
			if (ai == null)
				return;
			if (ai[0] == null)
				return;
			try {
				// Starts the slot, then applies the shared factor to it; a failure is printed and
				// the other slots stay stopped.
				ai[0].play(true);
				ai[0].setLevels(volume, volume);
				ai[0].setVolume(volume);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 41:
			if (ai == null)
				return;
			if (ai[1] == null)
				return;
			try {
				ai[1].play(true);
				ai[1].setLevels(volume, volume);
				ai[1].setVolume(volume);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 44:
			if (ai == null)
				return;
			if (ai[2] == null)
				return;
			try {
				ai[2].play(true);
				ai[2].setLevels(volume, volume);
				ai[2].setVolume(volume);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 45:
			if (ai == null)
				return;
			if (ai[3] == null)
				return;
			try {
				ai[3].play(true);
				ai[3].setLevels(volume, volume);
				ai[3].setVolume(volume);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Applies the given volume, not the static field, to effects[type]; type must lie within the
	 * array because only null is checked.
	 */
	public static void setEffect(int type, float volume, int status) {
		if (active && effects != null && effects[type] != null)
			try {
				effects[type].setVolume(volume);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Unlike the other setters this ignores active and checks the index range itself, so
	 * applyVolume can pass indexes 0 to 2 for every named group; an unknown name does nothing.
	 */
	public static void setLevel(String name, int idx) {
		try {
			switch (name) {
			case "dausi":
				if (dausi == null || idx < 0 || idx >= dausi.length || dausi[idx] == null)
					return;

				dausi[idx].setVolume(volume);
				break;
			case "dausihiem":
				if (dausihiem == null || idx < 0 || idx >= dausihiem.length || dausihiem[idx] == null)
					return;

				dausihiem[idx].setVolume(volume);
				break;
			case "gacon":
				if (gacon == null || idx < 0 || idx >= gacon.length || gacon[idx] == null)
					return;

				gacon[idx].setVolume(volume);
				break;
			case "gaden":
				if (gaden == null || idx < 0 || idx >= gaden.length || gaden[idx] == null)
					return;

				gaden[idx].setVolume(volume);
				break;
			case "kiendo":
				if (kiendo == null || idx < 0 || idx >= kiendo.length || kiendo[idx] == null)
					return;

				kiendo[idx].setVolume(volume);
				break;
			case "kienxanh":
				if (kienxanh == null || idx < 0 || idx >= kienxanh.length || kienxanh[idx] == null)
					return;

				kienxanh[idx].setVolume(volume);
				break;
			case "mamxanh":
				if (mamxanh == null || idx < 0 || idx >= mamxanh.length || mamxanh[idx] == null)
					return;

				mamxanh[idx].setVolume(volume);
				break;
			case "mamxanhll":
				if (mamxanhll == null || idx < 0 || idx >= mamxanhll.length || mamxanhll[idx] == null)
					return;

				mamxanhll[idx].setVolume(volume);
				break;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public static void setKetthuc(float volume) {
		if (active && ketthuc != null)
			ketthuc.setVolume(volume);
	}

	public static void setToiluot(float volume) {
		if (active && toiluot != null)
			toiluot.setVolume(volume);
	}

	public static void setMobAttack(float volume) {
		if (active && mobAttack != null)
			mobAttack.setVolume(volume);
	}

	/**
	 * idx must lie inside nvkienAt, since only the array and the entry are null-checked.
	 */
	public static void setNvkien(int idx, float volume) {
		if (active && nvkienAt != null && nvkienAt[idx] != null)
			try {
				nvkienAt[idx].setVolume(volume);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Same rule as setNvkien: idx must be within tathanAt.
	 */
	public static void setTathan(int idx, float volume) {
		if (active && tathanAt != null && tathanAt[idx] != null)
			try {
				tathanAt[idx].setVolume(volume);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
	}

	// Stores the setting (0-100) and keeps it as a 0..1 factor.
	public static void setVolume(int vol) {
		Logger.writeInt("sound", vol);
		// Dividing by 100f keeps the fraction: 75 gives 0.75, where integer division would give 0.
		volume = vol / 100f;
		applyVolume();
	}

	/** Gives every loaded sound the volume factor, through each group's setter. */
	static void applyVolume() {
		// Each entry of sounds is used without a null check, so this relies on initialize having
		// filled the array.
		if (sounds != null)
			for (int i = 0; i < sounds.length; i++)
				sounds[i].setVolume(volume);
		if (effects != null)
			for (int i = 0; i < effects.length; i++)
				setEffect(i, volume, 0);
		// The bound of 3 matches the lengths initialize gives tathanAt and nvkienAt, whose setters
		// do not check range; the named groups are range-checked by setLevel.
		for (int i = 0; i < 3; i++) {
			setTathan(i, volume);
			setNvkien(i, volume);
			for (String name : new String[] { "dausi", "dausihiem", "gacon", "gaden", "kiendo", "kienxanh", "mamxanh", "mamxanhll" })
				setLevel(name, i);
		}
		// These three groups are set directly, not through setters, so active does not hold them
		// back and each entry must be non-null.
		Sound[][] others = { quocvuonggaAt, bomAt, ai };
		for (Sound[] group : others)
			if (group != null)
				for (int i = 0; i < group.length; i++)
					group[i].setVolume(volume);
		setKetthuc(volume);
		setToiluot(volume);
		setMobAttack(volume);
	}

	/**
	 * Stops every AI slot even when enabled is false, unlike applyAi.
	 */
	public static void stopAi() {
		if (ai != null)
			for (int i = 0; i < ai.length; i++)
				if (ai[i] != null)
					ai[i].stop();
	}

	/**
	 * Must run before any sound is used; each call replaces every array and field with new Sound
	 * objects.
	 */
	public static void initialize() {
		sounds = new Sound[soundCount];
		for (int i = 0; i < sounds.length; i++)
			sounds[i] = new Sound(String.valueOf(i), true);
		effects = new Sound[effectCount];
		for (int i = 0; i < effects.length; i++) {
			effects[i] = new Sound(String.valueOf(i), false);
		}
		tathanAt = new Sound[3];
		tathanAt[0] = new Sound("tathan_at1", false);
		tathanAt[1] = new Sound("tathan_at2", false);
		tathanAt[2] = new Sound("tathan_at3", false);
		quocvuonggaAt = new Sound[2];
		quocvuonggaAt[0] = new Sound("quocvuongga_at1", false);
		quocvuonggaAt[1] = new Sound("quocvuongga_at2", false);
		bomAt = new Sound[2];
		bomAt[0] = new Sound("bom_at1", false);
		bomAt[1] = new Sound("bom_at2", false);
		nvkienAt = new Sound[3];
		nvkienAt[0] = new Sound("nvkien_at1", false);
		nvkienAt[1] = new Sound("nvkien_at2", false);
		nvkienAt[2] = new Sound("nvkien_at3", false);
		ai = new Sound[4];
		ai[0] = new Sound("tathan_ai2", true);
		ai[1] = new Sound("kien_ai2", true);
		ai[2] = new Sound("quocvuongga_ai2", true);
		ai[3] = new Sound("bom", true);
		mobAttack = new Sound("mob_attack", false);
		ketthuc = new Sound("ketthuc", false);
		toiluot = new Sound("toiluot", false);
		dausi = new Sound[3];
		dausi[0] = new Sound("dausi1");
		dausi[1] = new Sound("dausi2");
		dausi[2] = new Sound("dausi3");
		dausihiem = new Sound[3];
		dausihiem[0] = new Sound("dausihiem1");
		dausihiem[1] = new Sound("dausihiem2");
		dausihiem[2] = new Sound("dausihiem3");
		gacon = new Sound[3];
		gacon[0] = new Sound("gacon1");
		gacon[1] = new Sound("gacon2");
		gacon[2] = new Sound("gacon3");
		gaden = new Sound[3];
		gaden[0] = new Sound("gaden1");
		gaden[1] = new Sound("gaden2");
		gaden[2] = new Sound("gaden3");
		kiendo = new Sound[3];
		kiendo[0] = new Sound("kiendo1");
		kiendo[1] = new Sound("kiendo2");
		kiendo[2] = new Sound("kiendo3");
		kienxanh = new Sound[3];
		kienxanh[0] = new Sound("kienxanh1");
		kienxanh[1] = new Sound("kienxanh2");
		kienxanh[2] = new Sound("kienxanh3");
		mamxanh = new Sound[3];
		mamxanh[0] = new Sound("mamxanh1");
		mamxanh[1] = new Sound("mamxanh2");
		mamxanh[2] = new Sound("mamxanh3");
		mamxanhll = new Sound[3];
		mamxanhll[0] = new Sound("mamxanhll1");
		mamxanhll[1] = new Sound("mamxanhll2");
		mamxanhll[2] = new Sound("mamxanhll3");
		// the stored setting (0-100), half volume while none is stored
		int stored = Logger.readInt("sound");
		// A stored 80 becomes 0.8; volume is assigned before applyVolume so every group gets the
		// loaded setting rather than the field's default 0.
		volume = stored < 0 ? 0.5f : stored / 100f;
		applyVolume();
		System.gc();
	}
}
