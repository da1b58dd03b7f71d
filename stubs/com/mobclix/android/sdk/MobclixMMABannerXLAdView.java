// Stand-in for the Mobclix ad SDK, which can't be had here: its 320x50 banner view (see MobclixAdView).
package com.mobclix.android.sdk;

import android.content.Context;

public class MobclixMMABannerXLAdView extends MobclixAdView {

	public MobclixMMABannerXLAdView(Context context) {
		super(context);
	}
}
