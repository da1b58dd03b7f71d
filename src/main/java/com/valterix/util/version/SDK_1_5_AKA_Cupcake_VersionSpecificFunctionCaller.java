package com.valterix.util.version;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Functions defined in this class work only for Cupcake (Android 1.5) or higher.
 */
public class SDK_1_5_AKA_Cupcake_VersionSpecificFunctionCaller {
	/**
	 * Reads ANDROID_ID through Settings.Secure, where the platform keeps it from Cupcake on.
	 */
	static String getAndroidID(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);    				
	}
	/**
	 * setFlags replaces every flag already on the intent rather than adding this one.
	 */
	static void setIntentFlag_FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET(Intent intent) {
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);		
	}
}
