/*
 * Holds the game's shared constants and mutable static state: user settings, display dimensions
 * and device flags, plus helpers that derive sizes and scale factors from the current display
 * relative to an 800x480 reference. setDisplayParameters must run before any size or scale helper,
 * since they all read displayWidth or displayHeight and otherwise work from zero.
 * GameConfig.createConfig reads rawDisplayWidth and displayDIPDensity, so those must be set before
 * it runs. createConfig picks the rendering view type and may mark the device as a tablet, which
 * turns on background scaling. Diagnostic output goes through p.
 */
package com.valterix.android.cutnroll.constants;

import android.os.Build;
import android.util.Log;

import com.badlogic.gdx.math.Vector2;
import com.valterix.android.cutnroll.engine.GameEngine;

public class Const {

	public static final String MARKET_TAG_FULL_VERSION = "market://details?id=com.valterix.android.cutnroll";
	public static final String AMAZON_TAG_FEEDBACK = "http://www.amazon.com/gp/mas/dl/android?p=com.valterix.android.cutnroll";
	public static final String MARKET_TAG_FEEDBACK = "market://details?id=com.valterix.android.cutnroll";

	public static final int FULL_ADS_LEVEL_COUNTER = 7;

	public static final boolean IS_TEST_BUILD = false;	

	public static final boolean DEBUG = false;
	public static final boolean MUTE = false;
	public static final int MAX_SKIPS_PER_PAGE = 2;

	public static final String DATA_FOLDER_NAME = "Android/data/com.valterix.android.cutnroll";

	/**  Settings */
	public static int maxPackageIndex = -1;
	public static boolean isMusic  	   =	false;
	public static boolean isSound 	   =	false;
	public static boolean isVibration  =	false;
	public static boolean isHelp 	   =	false;

	/** <p><em>Display parameters</em> shared by the whole program. */
	public static int displayWidth;
	public static int displayHeight;
	/** Display DIP denisity */
	public static int displayDIPDensity;

	public static int rawDisplayWidth;
	public static int rawDisplayHeight;

	/**
	 * Sets only the scaled display fields; rawDisplayWidth and rawDisplayHeight are assigned
	 * directly, not here.
	 */
	public static void setDisplayParameters(int dispWidth, int dispHeight, int dipDensity) {
		displayWidth  = dispWidth;
		displayHeight = dispHeight;
		displayDIPDensity = dipDensity;
	}
	/** Game standard */
	public static final int DEFAULT_DISPLAY_WIDTH  = 800;
	public static final int DEFAULT_DISPLAY_HEIGHT = 480;

	public static final int BUTTON_SIZE = 75;

	public static final boolean IS_SHOW_ADS = true;
	public static final boolean IS_SIMONS_BUILD = false;
	public static final boolean IS_AMAZON_BUILD = false;

	//==========================================================================
	/**               ===== Settings pause windows parameters =====              */
	//==========================================================================
	public static final int getButtonSize() {
		// Scales the 75 px reference button by display width: on a 1280 px wide display
		// 1280*75/800 = 120 px.
		float k = (float)displayWidth*BUTTON_SIZE/(float)DEFAULT_DISPLAY_WIDTH;
		return (int)k;
	}
	public static final int getSettingsFormWidth() {		
		// The result is 28% of the display width, truncated: 800 px gives 224, and 1280 px gives
		// 358.
		return (int)((float)displayWidth*0.28f);
	}
	public static final int getPauseFormWidth() {		
		return (int)((float)displayWidth*0.28f);
	}
	
	public static int multiplicateByHeightScale(int value) {
		// Multiplies before dividing so integer division does not drop the fraction early: 20 on a
		// 720 px high display gives 20*720/480 = 30.
		return (value*displayHeight)/DEFAULT_DISPLAY_HEIGHT;
	}

	public static final class Background {		
		public static final int RAW_BACKGROUND_WIDTH = DEFAULT_DISPLAY_WIDTH;
		public static final int RAW_BACKGROUND_HEIGHT = 420;
	}	

	/**
	 * Uses width alone, so aspect ratio is ignored: 1280x720 gives 1.6, and the reference 800x480
	 * gives exactly 1.
	 */
	public static final float getDisplayScale() {
		float k = 1;
		if(displayWidth == DEFAULT_DISPLAY_WIDTH && displayHeight == DEFAULT_DISPLAY_HEIGHT) {
			k = 1;
		}
		else {
			k = displayWidth/(float)DEFAULT_DISPLAY_WIDTH;
		}
		return k;
	}

	/**
	 * Returns the shared static result vector, so every call overwrites and returns the same
	 * instance; a caller that needs to keep the value must copy it. For example, 1280x720 gives
	 * (1.6, 1.5).
	 */
	public static final Vector2 getFullDisplayScale() {
		Vector2 scale;
		if(displayWidth == DEFAULT_DISPLAY_WIDTH && displayHeight == DEFAULT_DISPLAY_HEIGHT) {
			scale = result.set(1f, 1f);
		}
		else {			
			float Kx = displayWidth/(float)DEFAULT_DISPLAY_WIDTH;
			float Ky = displayHeight/(float)DEFAULT_DISPLAY_HEIGHT;
			scale = result.set(Kx, Ky);
		}
		return scale;
	}
	
	public static float getHeightScale() {
			return displayHeight/(float)DEFAULT_DISPLAY_HEIGHT;
	}

	public static final GameEngine.Vector2I getPackageImageSize() {		
		// The image is width/2.2 wide, with height keeping a 360:430 aspect. On an 800 px display,
		// width is 363 and height is 363*430/360 = 433.
		int viewWidth  = (int)((float)displayWidth/2.2f);
		int viewHeight = (int)((float)viewWidth*430f/360f);
		return new GameEngine.Vector2I(viewWidth, viewHeight);
	}


	//==========================================================================
	/**                               ===== Ads parameters =====               */
	//==========================================================================
	public static final class Ads {
		public static final int HIDE_TIME_SEC = 8;

		/**
		 * The branches cover every width, so the result is never null. Width 480 gives 320x50, 481
		 * to 799 also gives 320x50, 800 or more gives 480x75, and under 480 gives 240x37.
		 */
		public static GameEngine.Vector2I getBannerSize() {
			GameEngine.Vector2I bannerSize = null;
			if(Const.displayWidth == 480) {
				bannerSize = new GameEngine.Vector2I(320 , 50);
			}
			else if(Const.displayWidth >= 800) {
				bannerSize = new GameEngine.Vector2I(480 , 75);
			}
			else if(Const.displayWidth < 480) {
				bannerSize = new GameEngine.Vector2I(240 , 37);				
			}
			else if(Const.displayWidth > 480 && Const.displayWidth < 800) {
				bannerSize = new GameEngine.Vector2I(320 , 50);				
			}
			return bannerSize;
		}
	}
		
	//==========================================================================
	/**                              ===== Device parameters =====             */
	//==========================================================================
	public static final class Device {
		private static boolean isTablet = false;
		public static boolean isTablet() {
			return isTablet;
		}
	}

	//==========================================================================
	//==========================================================================
	public static final class GameConfig {
		public static final int SHOW_VIEW = 100;
		public static final int SHOW_SURFACE_VIEW = 200;
		
		private static int viewType = SHOW_SURFACE_VIEW;	
		private static boolean isCreated = false;
		private static boolean isScalingBackground = false;
		
		/**
		 * The isCreated guard makes later calls no-ops, so the view type and tablet flag are fixed
		 * by the first call.
		 */
		public static void createConfig() {
			if(!isCreated) {
				isCreated = true;
				String sOSVersion = Build.VERSION.RELEASE;
				
				String sOSModel = Build.MODEL;
				sOSModel = sOSModel.toLowerCase();
				
				String sBoard = Build.BOARD;
				
				String sBrand = Build.BRAND;
				sBrand = sBrand.toLowerCase();
				
				String sDevice = Build.DEVICE;
				String sProduct = Build.PRODUCT;
				
				Double.parseDouble(Build.VERSION.SDK);
				
				viewType = SHOW_SURFACE_VIEW;
				
				// Model and brand are lowercased before matching, but the OS version must match
				// exactly. Any other device keeps SHOW_SURFACE_VIEW.
				if("nexus one".contentEquals(sOSModel) && "google".contentEquals(sBrand) &&  "2.3.3".contentEquals(sOSVersion)) {
					viewType = SHOW_VIEW;
				}
				else if("mb525".contentEquals(sOSModel) && "moto".contentEquals(sBrand) &&  "2.3.3".contentEquals(sOSVersion)) {
					viewType = SHOW_VIEW;
				}
				
				// A wide screen of low density (under 200 dpi) is taken for a tablet.
				if(rawDisplayWidth >= 960 && displayDIPDensity < 200)
				{
					Device.isTablet = true;
				}
				
				// Background scaling is enabled only for devices marked as tablets.
				if(Device.isTablet) {
					isScalingBackground = true;
				}
				Const.p(GameConfig.class, "isTablet="+Device.isTablet);			
				Const.p(GameConfig.class, "isScalingBackground="+isScalingBackground);			
			}
		}
		
		public static int getViewType() {
			return viewType;
		}		
		public static boolean isScalingBackground(){
			return isScalingBackground;
		}
	}
	
	//==========================================================================
	//		
	//==========================================================================
	private static final Vector2 result = new Vector2();	
	/**
	 * Logs at error level with the class name as tag, so these messages show even when lower log
	 * levels are filtered.
	 */
	public static void p(Class clObj, String message) {
		Log.e(clObj.getName(), message);
	}
}
