// Stand-in for the Heyzap SDK (sign-in and check-in service), which can't be had here: nothing is sent anywhere;
// a check-in is only logged and counted, so a test can see that one happened.
package com.heyzap.sdk;

import android.content.Context;
import android.util.Log;

public class HeyzapLib {

	private static final String TAG = "HeyzapLib";
	private static int checkinCount;

	private HeyzapLib() {
	}

	public static boolean isSupported(Context context) {
		return true;
	}

	public static void setFlags(int flags) {
	}

	public static void load(Context context, boolean showNotification) {
		Log.i(TAG, "load: the Heyzap service is not available");
	}

	public static synchronized void checkin(Context context) {
		checkinCount++;
		Log.i(TAG, "checkin from " + context.getPackageName() + ": not sent, the Heyzap service is not available");
	}

	/** How many check-ins were asked for in this process. */
	public static synchronized int getCheckinCount() {
		return checkinCount;
	}
}
