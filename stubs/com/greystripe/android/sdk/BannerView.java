// Stand-in for the Greystripe ad SDK, which can't be had here: a banner view that loads nothing and, on refresh,
// tells its listeners on the main looper that no ad was received, as the SDK does when none is available.
package com.greystripe.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends FrameLayout {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BannerListener> listeners = new ArrayList<BannerListener>();

	public BannerView(Context context) {
		super(context);
	}

	public void addListener(BannerListener listener) {
		listeners.add(listener);
	}

	public void refresh() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BannerListener listener : new ArrayList<BannerListener>(listeners)) {
					listener.onFailedToReceiveAd(BannerView.this);
				}
			}
		});
	}
}
