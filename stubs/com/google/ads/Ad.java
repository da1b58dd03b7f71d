// Stand-in for the AdMob (Google Ads) SDK, which can't be had here: the ad type its listener callbacks name.
package com.google.ads;

public interface Ad {
}
