/*
 * Decides at runtime which Android API-level specific helper answers each call, so version-bound
 * code is only reached on platforms that support it. Static initializers use reflection to check
 * for Build.VERSION.SDK_INT and, failing that, for View.getWindowVisibleDisplayFrame(Rect). The
 * resulting flags choose between the SDK-int, SDK-string, Cupcake and Honeycomb helpers. SDK
 * level, version checks, Android id and device id are each computed on first use and cached in
 * static fields.
 */
package com.valterix.util.version;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

/**
 * Version specific API calls are implemented in several different classes. This
 * class is used to initialize them and hide those behind a common interface.
 * 
 * 
 */
public final class VersionSpecificFunctionFacade {

	/**
	 * True when the running Build.VERSION has an SDK_INT field; nearly every method checks it to
	 * choose the int-based helper.
	 */
	private static final boolean USE_SDK_INT;

	static {
		boolean canUse;
		try {
			// Looked up by reflection because reading SDK_INT directly would not link on a
			// platform lacking the field.
			Build.VERSION.class.getField("SDK_INT");
			canUse = true;
		} catch (final Throwable e) {
			canUse = false;
		}
		USE_SDK_INT = canUse;
	}

	private static final boolean BEFORE_CUPCAKE_AKA_1_5;

	static {
		// Stays false whenever SDK_INT exists, because the probe below is then skipped.
		boolean isbefore = false;
		// Only probed when SDK_INT is missing
		if (!USE_SDK_INT) {
			try {
				// If this method is missing, the platform is treated as older than 1.5.
				View.class.getMethod("getWindowVisibleDisplayFrame", Rect.class);
			} catch (final Throwable e) {
				isbefore = true;
			}
		}
		BEFORE_CUPCAKE_AKA_1_5 = isbefore;
	}

	/**
	 * -1 means not yet looked up; the first getSDK call fills it.
	 */
	private static int sdk = -1;

	public static boolean isDonut_AKA_1_6_Or_Later() {
		// Currently the SDK_Int is only required for Donut or later
		return USE_SDK_INT;
	}

	public static void setIntentFlag_FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET(
			final Intent intent) {
		// Before 1.5 the intent is returned untouched, without the flag.
		if (!isBeforeCupcake_AKA_1_5()) {
			SDK_1_5_AKA_Cupcake_VersionSpecificFunctionCaller
					.setIntentFlag_FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET(intent);
		}
	}

	public static int getSDK() {
		if (sdk != -1) {
			return sdk;
		} else {
			// This local shadows the static cache, so the cache is written through the class name.
			final int sdk;
			if (USE_SDK_INT) {
				sdk = SDK_Int_VersionSpecificFunctionCallerFacade.getSDK();
			} else {
				sdk = SDK_String_VersionSpecificFunctionCallerFacade.getSDK();
			}
			VersionSpecificFunctionFacade.sdk = sdk;
			return VersionSpecificFunctionFacade.sdk;
		}
	}

	public static boolean isBeforeCupcake_AKA_1_5() {
		return BEFORE_CUPCAKE_AKA_1_5;
	}

	/**
	 * Tri-state cache where -1 is unknown, 1 is true and 0 is false; the two version caches below
	 * use the same scheme.
	 */
	private static int isGINGERBREAD_AKA_2_3 = -1;

	public static boolean isGINGERBREAD_AKA_2_3() {
		final boolean isGINGERBREAD_AKA_2_3;
		if (VersionSpecificFunctionFacade.isGINGERBREAD_AKA_2_3 != -1) {
			isGINGERBREAD_AKA_2_3 = VersionSpecificFunctionFacade.isGINGERBREAD_AKA_2_3 > 0;
		} else {
			if (USE_SDK_INT) {
				isGINGERBREAD_AKA_2_3 = SDK_Int_VersionSpecificFunctionCallerFacade
						.isGINGERBREAD_AKA_2_3();
			} else {
				// Without SDK_INT the answer is fixed at false, and it is cached like any computed
				// result.
				isGINGERBREAD_AKA_2_3 = false;
			}
			VersionSpecificFunctionFacade.isGINGERBREAD_AKA_2_3 = isGINGERBREAD_AKA_2_3 ? 1
					: 0;
		}
		return isGINGERBREAD_AKA_2_3;

	}

	private static int isECLAIR_MR1_AKA_2_1 = -1;

	public static boolean isECLAIR_MR1_AKA_2_1() {
		final boolean isECLAIR_MR1_AKA_2_1;
		if (VersionSpecificFunctionFacade.isECLAIR_MR1_AKA_2_1 != -1) {
			isECLAIR_MR1_AKA_2_1 = VersionSpecificFunctionFacade.isECLAIR_MR1_AKA_2_1 > 0;
		} else {
			if (USE_SDK_INT) {
				isECLAIR_MR1_AKA_2_1 = SDK_Int_VersionSpecificFunctionCallerFacade
						.isECLAIR_MR1_AKA_2_1();
			} else {
				isECLAIR_MR1_AKA_2_1 = false;
			}
			VersionSpecificFunctionFacade.isECLAIR_MR1_AKA_2_1 = isECLAIR_MR1_AKA_2_1 ? 1
					: 0;
		}
		return isECLAIR_MR1_AKA_2_1;
	}

	private static int isBEFORE_ECLAIR_MR1_AKA_2_1 = -1;

	public static boolean isBefore_ECLAIR_MR1_AKA_2_1() {
		final boolean isBEFORE_ECLAIR_MR1_AKA_2_1;
		if (VersionSpecificFunctionFacade.isBEFORE_ECLAIR_MR1_AKA_2_1 != -1) {
			isBEFORE_ECLAIR_MR1_AKA_2_1 = VersionSpecificFunctionFacade.isBEFORE_ECLAIR_MR1_AKA_2_1 > 0;
		} else {
			if (USE_SDK_INT) {
				isBEFORE_ECLAIR_MR1_AKA_2_1 = SDK_Int_VersionSpecificFunctionCallerFacade
						.isBeforeECLAIR_MR1_AKA_2_1();
			} else {
				// Without SDK_INT the platform counts as older than 2.1, so this answer is true.
				isBEFORE_ECLAIR_MR1_AKA_2_1 = true;
			}
			VersionSpecificFunctionFacade.isBEFORE_ECLAIR_MR1_AKA_2_1 = isBEFORE_ECLAIR_MR1_AKA_2_1 ? 1
					: 0;
		}
		return isBEFORE_ECLAIR_MR1_AKA_2_1;
	}

	/*
	 * Not all devices have the ANDROID_ID, also the emulator might not have
	 * it; when none is found, the device id is used instead.
	 */
	private static String ANDROID_ID;
	/**
	 * Set once an id has been resolved, so the helper lookup and any device-id fallback run only
	 * on the first call.
	 */
	private static boolean haveAndroidID = false;

	public static String getAndroidID(final Context context) {
		final String id;
		if (haveAndroidID) {
			id = ANDROID_ID;
		} else {
			if (USE_SDK_INT) {
				id = SDK_Int_VersionSpecificFunctionCallerFacade
						.getAndroidID(context);
			} else if (!BEFORE_CUPCAKE_AKA_1_5) {
				id = SDK_1_5_AKA_Cupcake_VersionSpecificFunctionCaller
						.getAndroidID(context);
			} else {
				id = SDK_String_VersionSpecificFunctionCallerFacade
						.getAndroidID(context);
			}
			// Example: if a helper returns null, the device id (such as "emulator") is cached and
			// returned as the Android id.
			if (id == null) {
				ANDROID_ID = getDeviceId(context);
			} else {
				ANDROID_ID = id;
			}
			haveAndroidID = true;
		}
		return ANDROID_ID;
	}

	private static String deviceId = null;

	/**
	 * The implementation dependent device id, this will never be null! note
	 * that the getAndroidID() should be usually preferred over this one.
	 */
	public static String getDeviceId(final Context context) {
		if (deviceId != null) {
			return deviceId;
		} else {
			final TelephonyManager tTelephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// With no telephony service the fixed string "nothing" is cached, and a null or empty
			// id becomes "emulator", so a non-null value is returned.
			if (tTelephonyManager == null) {
				deviceId = "nothing";
			} else {
				deviceId = tTelephonyManager.getDeviceId();
				if (deviceId == null || deviceId.length() == 0) {
					deviceId = "emulator";
				}
			}
			return deviceId;
		}
	}

	public static void webView_onPause(final WebView wv) {
		// Without SDK_INT, or below Honeycomb, this does nothing, and the Honeycomb helper is
		// never touched.
		if (USE_SDK_INT) {
			if (SDK_Int_VersionSpecificFunctionCallerFacade
					.isHoneycombOrLater()) {
				SDK_11_AKA_Honeycomb_VersionSpecificFunctionCaller
						.webView_onPause(wv);
			}
		}
	}

	public static void webView_onResume(final WebView wv) {
		// Guarded exactly like webView_onPause, so pause and resume are passed on under the same
		// conditions.
		if (USE_SDK_INT) {
			if (SDK_Int_VersionSpecificFunctionCallerFacade
					.isHoneycombOrLater()) {
				SDK_11_AKA_Honeycomb_VersionSpecificFunctionCaller
						.webView_onResume(wv);
			}
		}
	}

}
