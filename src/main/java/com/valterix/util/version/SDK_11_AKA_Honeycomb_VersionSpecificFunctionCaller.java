package com.valterix.util.version;

import android.webkit.WebView;

/**
 * Functions defined in this class work only for Android 3.0 (AKA Honeycomb) or higher.
 */
public class SDK_11_AKA_Honeycomb_VersionSpecificFunctionCaller {

	/**
	 * WebView.onPause and onResume exist only from API 11, so older devices fail here.
	 */
	public static void webView_onPause(WebView wv) {
		wv.onPause();
	}
	public static void webView_onResume(WebView wv) {
		wv.onResume();		
	}
}
