// Stand-in for the Pontiflex ad SDK, which can't be had here: makes an ad manager that has no registration data
// and no ad to show, so showAd shows nothing.
package com.pontiflex.mobile.webview.sdk;

import android.app.Application;
import android.util.Log;

public class AdManagerFactory {

	private static final String TAG = "Pontiflex";

	private AdManagerFactory() {
	}

	public static IAdManager createInstance(Application application) {
		return new NoAdManager();
	}

	private static class NoAdManager implements IAdManager {

		private final IAdConfig config = new IAdConfig() {
			@Override
			public void setWithSingleOffer(boolean withSingleOffer) {
			}
		};

		@Override
		public IAdConfig getAdConfig() {
			return config;
		}

		@Override
		public boolean hasValidRegistrationData() {
			return false;
		}

		@Override
		public void showAd(IAdConfig config) {
			Log.i(TAG, "no full-screen ad available");
		}
	}
}
