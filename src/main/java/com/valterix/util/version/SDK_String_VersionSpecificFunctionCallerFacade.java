package com.valterix.util.version;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

final class SDK_String_VersionSpecificFunctionCallerFacade {
	
	/**
	 * A value such as "12" yields 1; a non-digit first character throws NumberFormatException.
	 */
	static int getSDK() {
		String sdk = Build.VERSION.SDK;
		// only the first character of a longer SDK string is parsed
		if (sdk.length()==1)
			return Integer.parseInt(sdk);
		return Integer.parseInt(sdk.substring(0, 1));
	}
	
	/**
	 * Uses Settings.System rather than Settings.Secure, unlike the other facades.
	 */
	static String getAndroidID(Context ctx) {
		return Settings.System.getString(ctx.getContentResolver(), Settings.System.ANDROID_ID);    				
	}
}
