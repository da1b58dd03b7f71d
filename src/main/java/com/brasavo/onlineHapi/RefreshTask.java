package com.brasavo.onlineHapi;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Scheduled by BrasavoScheduler after each load: asks the Brasavo ad view for a
 * new ad, on the main thread since it touches the WebView.
 */
class RefreshTask extends TimerTask {

	final BrasavoAdView adView;

	RefreshTask(BrasavoAdView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
		// A TimerTask runs on the timer's own thread, and the ad view may only be touched from the
		// main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				adView.getNewAd();
			}
		});
	}
}
