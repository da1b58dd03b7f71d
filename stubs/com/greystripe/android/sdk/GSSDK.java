// Stand-in for the Greystripe ad SDK, which can't be had here: the SDK entry point; it has no full-screen ad to show.
package com.greystripe.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GSSDK {

	private static final String TAG = "GSSDK";
	private static final GSSDK INSTANCE = new GSSDK();

	private GSSDK() {
	}

	public static GSSDK initialize(Context context, String appId) {
		return INSTANCE;
	}

	public static GSSDK getSharedInstance() {
		return INSTANCE;
	}

	/** Returns false: no ad is available. */
	public boolean displayAd(Activity activity) {
		Log.i(TAG, "no full-screen ad available");
		return false;
	}
}
