// Stand-in for the AdMob (Google Ads) SDK, which can't be had here: an ad request (its keywords go nowhere).
package com.google.ads;

import java.util.Set;

public class AdRequest {

	public enum ErrorCode {
		NO_FILL
	}

	public void setKeywords(Set<String> keywords) {
	}
}
