// Stand-in for the Millennial Media ad SDK, which can't be had here: a banner view that loads nothing and, on
// callForAd, tells its listener on the main looper that the ad failed, as the SDK does when none is available.
package com.millennialmedia.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Hashtable;

public class MMAdView extends FrameLayout {

	public interface MMAdListener {
		void MMAdReturned(MMAdView adView);

		void MMAdFailed(MMAdView adView);

		void MMAdClickedToNewBrowser(MMAdView adView);

		void MMAdClickedToOverlay(MMAdView adView);

		void MMAdOverlayLaunched(MMAdView adView);

		void MMAdRequestIsCaching(MMAdView adView);

		void MMAdCachingCompleted(MMAdView adView, boolean success);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MMAdListener listener;

	public MMAdView(Activity activity, String apid, String adType, int refreshInterval, Hashtable<String, String> metaMap) {
		super(activity);
	}

	public void setListener(MMAdListener listener) {
		this.listener = listener;
	}

	public void setAdType(String adType) {
	}

	public void setApid(String apid) {
	}

	public void callForAd() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.MMAdFailed(MMAdView.this);
				}
			}
		});
	}

	public void halt() {
		handler.removeCallbacksAndMessages(null);
	}
}
