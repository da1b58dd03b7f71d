/*
 * Compares Build.VERSION.SDK_INT with named Android version codes and reads the secure-settings
 * Android ID; every method is static and stateless, so callers may invoke them in any order.
 */
package com.valterix.util.version;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

final class SDK_Int_VersionSpecificFunctionCallerFacade {
	
	static boolean isGINGERBREAD_AKA_2_3() {
		return Build.VERSION.SDK_INT==Build.VERSION_CODES.GINGERBREAD;
	}
	
	/**
	 * Strict comparison: ECLAIR_MR1 itself (API level 7) gives false, while level 6 gives true.
	 */
	static boolean isBeforeECLAIR_MR1_AKA_2_1(){
		return Build.VERSION.SDK_INT<Build.VERSION_CODES.ECLAIR_MR1;
	}
	
	static boolean isECLAIR_MR1_AKA_2_1(){
		return Build.VERSION.SDK_INT==Build.VERSION_CODES.ECLAIR_MR1;
	}

	static String getAndroidID(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);    				
	}

	static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
	
	static int getSDK() {
		return Build.VERSION.SDK_INT;
	}
}
