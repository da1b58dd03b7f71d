package com.valterix.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.valterix.util.version.VersionSpecificFunctionFacade;
import com.greystripe.android.sdk.GSSDK;
import com.pontiflex.mobile.webview.sdk.AdManagerFactory;
import com.pontiflex.mobile.webview.sdk.IAdConfig;
import com.pontiflex.mobile.webview.sdk.IAdManager;

/**
 * Class encapsulates functionality for presenting a full screen ad, either
 * from Pontiflex or from Greystripe.
 */
public class FullScreen {
    /**
     * The only restriction on this function is that an ad has been given enough
     * time to load.  So, it is up to the caller to verify that enough time has
     * passed to have downloaded an ad before calling this method.
     *
     * @param context
     *            the context to draw the ad in to
     */
    public static void presentAd(final Activity context) {
    	// Pontiflex is tried first, only for US locale on 1.6 or later. Greystripe is the
    	// fallback, and only on 2.1 or later. On other devices nothing is shown.
    	if(VersionSpecificFunctionFacade.isDonut_AKA_1_6_Or_Later() 
    			&& (isUSLocale(context))) {
    		doPontiflex(context);
    	} else if(!VersionSpecificFunctionFacade.isBefore_ECLAIR_MR1_AKA_2_1()) {
    		// Only used on Eclair MR1 (2.1) and later
    		doGreystripe(context);
    	}
    	
        return;
    }

    private static void doPontiflex(final Activity context) {
    	IAdManager adManager = AdManagerFactory.createInstance(context
				.getApplication());
		IAdConfig config = adManager.getAdConfig();
		
		// Multiple offers are allowed only once registration data is valid. Otherwise the config's
		// default is kept.
		if (adManager.hasValidRegistrationData()) {
			config.setWithSingleOffer(false);
		}
		adManager.showAd(config);
    }

    /**
     * Display a greystripe ad.
     * 
     * @param context the context in which to display the ad in
     * @return true if an ad was shown and false if none are available
     */
    private static boolean doGreystripe(final Activity context) {
        // The boolean result is dropped by presentAd, so a caller cannot tell whether an ad
        // appeared.
        return GSSDK.getSharedInstance().displayAd(context); 
    }

    /**
     * Any null along the context, resources, configuration or locale chain yields false, which
     * skips Pontiflex.
     */
    private static boolean isUSLocale(Context context) {
        boolean rval = false;

        if (context != null) {
            Resources res = context.getResources();

            if (res != null) {
                Configuration config = res.getConfiguration();

                if ((config != null) && (config.locale != null)) {
                    // The three letter ISO country code is compared, ignoring case.
                    rval = config.locale.getISO3Country().equalsIgnoreCase(
                            "USA");
                }
            }
        }

        return rval;
    }
}
