/*
 * Loads key-value settings once from the app's brasavo_config XML resource into a map with
 * lower-cased keys, and answers lookups with a caller-supplied default. The singleton keeps the
 * first Context passed in and ignores later ones.
 */
package com.brasavo.onlineHapi;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

public class ConfigReader {

	private static final String TAG = "Brasavo.ConfigReader";
	private static ConfigReader instance = null;
	private static Resources res = null; 
	private Context ctx = null;
	
	private HashMap<String, String> paramsMap = null;

	@SuppressWarnings("static-access")
	private ConfigReader(Context ctx) {
		this.res = ctx.getResources();
		this.ctx = ctx;
		this.init();
	}
	
	/**
	 *  Reading Config file
	 */
	@SuppressWarnings("static-access")
	private void init() {
		// Looking for config file
		int resId = this.res.getIdentifier("brasavo_config", "xml", this.ctx.getPackageName());
		
		// Map of keys to values from the XML file
		paramsMap = new HashMap<String, String>();
		
		try {
			// getIdentifier returns 0 when the resource is absent, which leaves the map empty so
			// every lookup gets its default.
			if(resId>0) {
	    		XmlResourceParser xpp = this.res.getXml(resId);
	    		
				int eventType = xpp.getEventType();
				
	    		while (eventType != XmlPullParser.END_DOCUMENT) {
	    			if(eventType == XmlPullParser.START_TAG && !xpp.getName().equalsIgnoreCase("root")) {
	    				// nextText leaves the parser on the end tag, so the next loop pass
	    				// advances past it. A repeated tag keeps its last value, and an element
	    				// with child elements makes nextText throw; the catch then keeps whatever
	    				// was read before.
	    				paramsMap.put(xpp.getName().toLowerCase(), xpp.nextText());
	    				eventType = xpp.getEventType();
	    			} else {
	    				eventType = xpp.next();
	    			}
	    		}
			}
    		
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}
	
	@SuppressWarnings("static-access")
	protected static synchronized ConfigReader getInstance(Context ctx) {  
		if ( instance == null ) {
			instance = new ConfigReader(ctx); 
		}   
		return instance;
	}
	 
	protected String getValue(String key, String defValue) {
		String ret = defValue;
		// Keys match case-insensitively because stored and requested keys are both lower-cased;
		// for example, "AccountID" finds <accountid>.
		String tempKey = key.toLowerCase();
		
		if(paramsMap.containsKey(tempKey)) { 
			ret = this.paramsMap.get(tempKey);
		} 
		return ret;
	}
}
