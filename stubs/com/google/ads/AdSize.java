// Stand-in for the AdMob (Google Ads) SDK, which can't be had here: banner sizes (only the one the project uses).
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
