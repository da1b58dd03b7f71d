// Stand-in for the Greystripe ad SDK, which can't be had here: the banner listener com.valterix.ads.AdView implements.
package com.greystripe.android.sdk;

public interface BannerListener {
	void onReceivedAd(BannerView view);

	void onFailedToReceiveAd(BannerView view);
}
