// Stand-in for the Pontiflex ad SDK, which can't be had here: the ad manager com.valterix.ads.FullScreen uses.
package com.pontiflex.mobile.webview.sdk;

public interface IAdManager {
	IAdConfig getAdConfig();

	boolean hasValidRegistrationData();

	void showAd(IAdConfig config);
}
