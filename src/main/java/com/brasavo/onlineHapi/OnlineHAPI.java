/*
 * Entry point. The first getInstance call reads the ad server URL, account ID, categories and fade
 * flag through ConfigReader into static fields that every BrasavoAdView reads, and keeps the
 * Activity used to build ad views.
 */
package com.brasavo.onlineHapi;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

public class OnlineHAPI {

	private Activity context;
	private static OnlineHAPI instance;
	static String adServerUrl;
	static String accountID;
	static String hostApplicationCategories;
	static boolean isFadeAnimationEnabled;
	static TelephonyManager telephonyManager;

	/**
	 * Later calls return the first instance and ignore their Activity argument.
	 */
	public static synchronized OnlineHAPI getInstance(Activity context){
		if(instance == null){
			instance = new OnlineHAPI(context);
		}		
		return instance;	
	}
	
	private OnlineHAPI(Activity context){
		this.context = context;
		adServerUrl = ConfigReader.getInstance(context).getValue("adServerURL", "");
		accountID = ConfigReader.getInstance(context).getValue("AccountID", "");
		hostApplicationCategories = ConfigReader.getInstance(context).getValue("HostApplicationCategories", "");
		// Only "false", in any letter case, turns fading off; a missing key defaults to "true".
		if(ConfigReader.getInstance(context).getValue("IsFadeAnimationEnabled", "true").equalsIgnoreCase("false")) {
			isFadeAnimationEnabled = false;
		} else {
			isFadeAnimationEnabled = true;
		}
		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Creates a new ad view for the given ad space, placement and format.
	 */
	 public BrasavoAdView getAdView(String adSpace,int placement,String format) {
	    	
		// Each call makes a new view, which starts fetching an ad immediately.
		return new BrasavoAdView(context,adSpace,placement,format);
		 
	}
}
