/*
 * Plays one looping background track through a MediaPlayer made on the first play; stop only
 * pauses it so a later play can resume it, and release frees it so the next play rebuilds it.
 */
package com.valterix.android.cutnroll.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.valterix.android.cutnroll.R;

public class BackgroundMusic {

	private MediaPlayer mp;
	public boolean isPlayed = false;
	private Context context;

	public BackgroundMusic(Context context) {
		this.context = context;
	}

	public void play() {
		if (mp == null) {
			mp = MediaPlayer.create(context,
					R.raw.background_music);
			// create returns null when the track can't be prepared; mp stays null, so the next
			// play tries again.
			if (mp != null) {
				mp.setLooping(true);
				mp.start();
				isPlayed = true;
			} else {
				isPlayed = false;
			}
		} else if (mp.isLooping()) {
			mp.start();
			isPlayed = true;
		}

	}

	public void stop() {
		if (mp != null) {
			isPlayed = false;
			if (mp.isPlaying()) {
				mp.pause();
			}
		}

	}

	public void release() {
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
			System.gc();
		}
	}
}
