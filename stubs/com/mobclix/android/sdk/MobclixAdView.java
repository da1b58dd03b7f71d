// Stand-in for the Mobclix ad SDK, which can't be had here: a banner view that loads nothing and, on getAd,
// tells its listeners on the main looper that the load failed (ad unavailable), as the SDK does with no ad.
package com.mobclix.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class MobclixAdView extends FrameLayout {

	/** Error code reported when no ad is available. */
	private static final int UNAVAILABLE = -503;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();

	protected MobclixAdView(Context context) {
		super(context);
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		listeners.add(listener);
	}

	public void setRichMediaRequiresUserInteraction(boolean requires) {
	}

	/** No refresh: there is never an ad to refresh to. */
	public void setRefreshTime(long millis) {
	}

	public void getAd() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (MobclixAdViewListener listener : new ArrayList<MobclixAdViewListener>(listeners)) {
					listener.onFailedLoad(MobclixAdView.this, UNAVAILABLE);
				}
			}
		});
	}

	public void cancelAd() {
		handler.removeCallbacksAndMessages(null);
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listeners.clear();
	}
}
