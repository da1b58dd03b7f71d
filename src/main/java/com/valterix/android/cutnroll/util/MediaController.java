/*
 * Preloads a fixed set of raw sound effects into a shared SoundPool and plays them on demand at
 * the music stream's current volume. All state is static, so constructing an instance runs init
 * and builds the pool for every static caller. playSound then needs only one of the public
 * resource constants, and release tears the pool down so playSound does nothing until a new
 * instance is made.
 */
package com.valterix.android.cutnroll.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.valterix.android.cutnroll.R;

import java.util.HashMap;

public final class MediaController {

	private static SoundPool soundPool;	
	public static boolean mute = false;
	private static Context context;

	/**
	 * Maps each raw resource ID to the sound ID that SoundPool.load returned; playSound skips IDs
	 * not in here, and a later init overwrites the same keys with the new pool's IDs.
	 */
	private final static HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();
	private static AudioManager mgr;

	public static final int WAVE = R.raw.sound_wave;
	public static final int FAILED = R.raw.sound_level_failed;
	public static final int JUMP = R.raw.sound_jump;
	public static final int TURN = R.raw.sound_turn;
	public static final int CUT = R.raw.sound_cut;
	public static final int COMPLETE = R.raw.sound_level_complete;
	public static final int STAR_1 = R.raw.sound_star_1;
	public static final int STAR_2 = R.raw.sound_star_2;
	public static final int STAR_3 = R.raw.sound_star_3;
	public static final int CHIH = R.raw.sound_chih;
	public static final int BORING = R.raw.sound_boring;
	public static final int HAPPY = R.raw.sound_happy;
	public static final int NOCUT= R.raw.sound_no_cut;
	public static final int CRUSH = R.raw.sound_crush;

	/**
	 * Replaces the shared context and pool used by every static caller, so the latest instance
	 * wins.
	 */
	public MediaController(Context context) {
		MediaController.context = context;
		init();
	}

	public void init() {
		// Up to five streams play at once, all on the music stream, so the music volume control
		// governs them.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		soundPoolMap.put(R.raw.sound_boring, soundPool.load(context,
				R.raw.sound_boring, 1));
		soundPoolMap.put(R.raw.sound_chih, soundPool.load(context,
				R.raw.sound_chih, 1));
		soundPoolMap.put(R.raw.sound_crush, soundPool.load(context,
				R.raw.sound_crush, 1));
		soundPoolMap.put(R.raw.sound_cut, soundPool.load(context,
				R.raw.sound_cut, 1));
		soundPoolMap.put(R.raw.sound_happy, soundPool.load(context,
				R.raw.sound_happy, 1));
		soundPoolMap.put(R.raw.sound_jump, soundPool.load(context,
				R.raw.sound_jump, 1));
		soundPoolMap.put(R.raw.sound_level_complete, soundPool.load(context,
				R.raw.sound_level_complete, 1));
		soundPoolMap.put(R.raw.sound_level_failed, soundPool.load(context,
				R.raw.sound_level_failed, 1));
		soundPoolMap.put(R.raw.sound_star_1, soundPool.load(context,
				R.raw.sound_star_1, 1));
		soundPoolMap.put(R.raw.sound_star_2, soundPool.load(context,
				R.raw.sound_star_2, 1));
		soundPoolMap.put(R.raw.sound_star_3, soundPool.load(context,
				R.raw.sound_star_3, 1));
		soundPoolMap.put(R.raw.sound_turn, soundPool.load(context,
				R.raw.sound_turn, 1));
		soundPoolMap.put(R.raw.sound_wave, soundPool.load(context,
				R.raw.sound_wave, 1));
		soundPoolMap.put(R.raw.sound_no_cut, soundPool.load(context, 
				R.raw.sound_no_cut, 1));
		initAudioManager();
	}

	private static void initAudioManager() {
		mgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * The map keeps its old IDs, but playSound returns early while soundPool is null.
	 */
	public static void release() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		mgr = null;
		context = null;
	}

	public static void playSound(int resId) {
		if (mute)
			return;
		if (soundPool == null)
			return;
		Integer soundId = soundPoolMap.get(resId);
		if (soundId == null)
			return;

		if (mgr == null) {
			initAudioManager();
		}
		// If the AudioManager still can't be obtained, the sound is skipped.
		if (mgr != null) {
			float streamVolumeCurrent = mgr
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = mgr
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Scales to the music stream's level, e.g. current 9 of max 15 gives 0.6 on both
			// channels; the sound plays once (loop 0) at normal rate.
			float volume = streamVolumeCurrent / streamVolumeMax;
			soundPool.play(soundId, volume, volume, 1, 0, 1f);
		}

	}

}
