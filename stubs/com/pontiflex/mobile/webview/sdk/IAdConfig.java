// Stand-in for the Pontiflex ad SDK, which can't be had here: the ad configuration com.valterix.ads.FullScreen sets.
package com.pontiflex.mobile.webview.sdk;

public interface IAdConfig {
	void setWithSingleOffer(boolean withSingleOffer);
}
