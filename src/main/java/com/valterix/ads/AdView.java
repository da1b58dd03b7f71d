/*
 * Mediates one banner slot among several ad-network SDK views and a WebView that loads a fallback
 * or house ad page, showing one child of this ViewAnimator at a time. Each do...AdView method runs
 * on the UI thread, creates its child view only once, records that child's index and requests an
 * ad. The network callbacks then add or remove that view in readyToShow and adReceivedQueue while
 * holding SYNCH, and call mediate. mediate_ waits until refreshSeconds have passed since the last
 * shown ad, then rotates readyToShow and displays the next ready view, or falls back to the
 * WebView when none is ready. Keywords, SDK levels and the house-ad percentage come from the
 * server on a background thread and are saved to SharedPreferences on pause, for the next
 * construction.
 */
package com.valterix.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import com.brasavo.onlineHapi.BrasavoAdView;
import com.brasavo.onlineHapi.OnlineHAPI;
import com.valterix.ads.server.AsyncHttpRequest;
import com.valterix.ads.server.ServerResponse;
import com.valterix.trace.ExceptionHandler;
import com.valterix.util.version.VersionSpecificFunctionFacade;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;
import com.greystripe.android.sdk.GSSDK;
import com.millennialmedia.android.MMAdView;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

/**
 * Banner view that mediates between several ad networks (Brasavo, Mobclix, AdMob,
 * Millennial Media, Greystripe) and a generic web page used as a fallback.
 */
public class AdView extends ViewAnimator {
	
	/**
	 * Ascending, comma separated SDK levels used to decide whether Mobclix runs.
	 * May be replaced by the value received from the server.
	 */
	private String versions = "8,10";
	
	/**
	 * Keywords received from the server; stored when the view is paused.
	 */
	private String keywords_temp;
	
	/**
	 * Ad keywords; the stored ones are used, otherwise the XML attribute.
	 */
	private String keywords;
	
	private String fallbackUrl = null;
	private String fallbackUrlAppParam = null;
	private boolean paused = false;
	
	/**
	 * Keyword set for AdMob requests, split on commas from keywords on the first AdMob load and
	 * reused after that.
	 */
	private HashSet<String> kwrds = null;

	/**
	 * For the generic ad view, the last good page, shown again when a load fails.
	 */
	private String rememberedHTML = null;
	
	/**
	 * Optional callback told when a mediation round shows an ad or finds nothing to show; null
	 * means no notifications.
	 */
	private AdViewListener listener;
	
	/**
	 * Rotation period in seconds, from the autoRefreshSeconds attribute (default 90); 0 or less
	 * turns off every scheduled refresh.
	 */
	private int refreshSeconds;

	/**
	 * Available size in density-independent units, clamped by setAvailableSize to at most WIDTH x
	 * HEIGHT.
	 */
	private int width = WIDTH;
	private int height = HEIGHT;
	
	/**
	 * Each network view below is paired with its child index in this ViewAnimator. removeView
	 * keeps these indices in step with child positions, and -10 marks a view that was torn down so
	 * that it matches no child.
	 */
	private MobclixAdView mobclixAdView;
	private int mobclixIndex;
	private MyMobclixAdViewListener mobclixListener;
	private com.google.ads.AdView adMobAdView;
	private int adMobIndex;
	private MMAdView millenialAdView;
	private int millennialIndex;
	private WebView webView;
	private int internalIndex;
	private BannerView greystripeAdView;
	private int greystripeIndex;
	
	/**
	 * Package id of the last offer tapped or found installed; a promoted app that matches it gets
	 * a house-ad share of 0.
	 */
	private static String latestOfferInstalled;
	
	/**
	 * refresher drives the generic WebView reload. refresher_2 is only created when Mobclix is
	 * disabled, and re-runs showAds every period.
	 */
	private RefreshRunnable refresher;
	private RefreshRunnable refresher_2;

	private boolean isSimonsBuild = false;
	/**
	 * Set when a generic load was skipped because the window lacked focus; onWindowFocusChanged
	 * retries the load when focus returns.
	 */
	private boolean showAdsDeferred;
	/**
	 * Child index of the ad on screen, or -1 before the first mediation round.
	 */
	private int nowShowing = -1;
	/**
	 * Views with a loaded ad that may be displayed; the insertion order is the rotation order used
	 * by mediate_.
	 */
	private LinkedHashSet<View> readyToShow = new LinkedHashSet<View>();
	/**
	 * Views whose loaded ad has not been displayed yet; while a view is here, its do...AdView
	 * method skips a new request.
	 */
	private LinkedHashSet<View> adReceivedQueue = new LinkedHashSet<View>();

	// Brasavo SDK
	private boolean isBrasavoOnly;
	private BrasavoAdView brasavoAdView;
	private String pubId;
	private String millennialIdBottom;
	private String millennialIdTop;
	private boolean oldExpandDirection;
	private boolean greystripeEnabled;
	private String greystripeAppId;
	private boolean isExpandDirectionTop;
	private int brasavoIndex;
	
	private static final boolean MIMIC_MOBCLIX_ONLY = false;
	
	private boolean ranInternalFailureFlagCheck = false;
	private boolean dontDoMobclix = false;
	/**
	 * Chance out of 100 that an open allocation slot goes to the house ad; set from the server
	 * reply, and 0 until it arrives.
	 */
	private int openAllocationPercentForHouseAds;
	/**
	 * The pending MyLocalThread, if any; runMediateThread cancels it before starting a
	 * replacement.
	 */
	private Thread thread;
	private static final boolean MIMIC_MILLENNIAL_FAILURE = false;
	
	private static final String TAG = "MediatedAdView";
	private static final boolean DEBUG = false;

	/**
	 * Parsed form of versions.
	 */
	private int[] NON_ADSENCE_VERSIONS;
	
	/**
	 * Lock for readyToShow, adReceivedQueue, the child indices and nowShowing, which SDK callbacks
	 * and UI-thread runnables share.
	 */
	private final Object SYNCH = new Object();
	/**
	 * Stored under "checksum"; saved preferences with a lower value have their AD_SYS_NO_MOBCLIX
	 * flag removed.
	 */
	private static final int CHECKSUM = 3;
	/**
	 * True while the slot is too small for the AdMob banner (see isAdMobSubviewGone); AdMob is
	 * neither requested nor queued then.
	 */
	private boolean pausedAdMobOnly = false;
	/**
	 * SystemClock.uptimeMillis() of the last switch to a new ad; 0 means nothing has been shown,
	 * so no waiting window applies.
	 */
	private long lastTimeAdShown = 0L;
	
	/**
	 * Number of mediation rounds requested but not yet finished; when more than one is pending,
	 * mediate_ schedules another round after finishing.
	 */
	private int mediateRequestCount = 0;
	/**
	 * Set by notifyListenerOfFailure and cleared by notifyListenerOfSuccess; while set, mediate_
	 * skips the waiting window and RefreshRunnable calls showAds again.
	 */
	private boolean isAdFetchFailed = false;
	private boolean considerAdLoadFailed = true;
	
	private static final Random RND = new Random(System.currentTimeMillis());
	/**
	 * True after onOpenAllocationLoad cancelled Mobclix to hand its slot to another network, so
	 * Mobclix must be restarted once that network shows or fails.
	 */
	private boolean cancelledMobclixForOpenAllocation = false;
	/**
	 * Markers for which network took the current open allocation slot;
	 * currentOpenAllocationNetwork holds one of them, and openAllocationNone after Mobclix
	 * restarts.
	 */
	private int openAllocationAdMob = 1;
	private int openAllocationNone = -1;
	private int currentOpenAllocationNetwork = -1;
	private int openAllocationMillennial = 2;
	private  int openAllocationGeneric = 3; 
	private int openAllocationOther = 4;
	/**
	 * When set, the next generic load requests the house ad instead of the fallback URL.
	 */
	private boolean doHouseAdForOpenAlloc = false;
	
	private static final int HEIGHT = 50;
	private static final int WIDTH = 320;
	private static final int BRASAVO_HEIGHT = 50;
	
	/**
	 * The order here matters: restoreState must run before prepareNonAdSenceVersions and the
	 * keywords check, because it loads the saved versions, keywords and Mobclix flag. getAdInfo
	 * then starts the server fetch, whose reply only reaches these fields later.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Loads the saved keywords, versions, offer id and Mobclix flag before any of them is read
		// below.
		restoreState();
		// Fills the static density cache that getAdWidth and getAdHeight read.
		getDensity();
			
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.adRelatedAttributes);
		isBrasavoOnly = ta.getBoolean(R.styleable.adRelatedAttributes_brasavo_brasavoOnly, false);
		refreshSeconds = ta.getInt(R.styleable.adRelatedAttributes_autoRefreshSeconds, 90);
		 
		isSimonsBuild = ta.getBoolean(R.styleable.adRelatedAttributes_google_isSimonsBuild, false);
		fallbackUrl = ta.getString(R.styleable.adRelatedAttributes_fall_back_url);
		fallbackUrlAppParam = ta.getString(R.styleable.adRelatedAttributes_fall_back_url_app_param);
		
		if (! dontDoMobclix) {
			// Uses versions as saved from an earlier run; a newer value from getAdInfo only takes
			// effect in the next construction after onPause saves it.
			prepareNonAdSenceVersions();
		}
		
		// The literal "false" is treated like a missing value, so the XML keywords attribute is
		// used in its place.
		if (keywords == null || keywords.equals("false")) {
			keywords = ta.getString(R.styleable.adRelatedAttributes_google_keywords);
		}
		
		getAdInfo(isSimonsBuild);
		
		isExpandDirectionTop = ta.getBoolean(R.styleable.adRelatedAttributes_google_isExpandDirectionTop, true);
		oldExpandDirection = isExpandDirectionTop;

		if (!VersionSpecificFunctionFacade.isBeforeCupcake_AKA_1_5()) {
			if (isBrasavoOnly) {
				int id = ta.getInt(R.styleable.adRelatedAttributes_brasavo_brasavoId, 0);
				// In Brasavo-only mode, the Brasavo view is the only child, and its height is
				// fixed at BRASAVO_HEIGHT.
				doBrasavoAdView(context, id);
				showingBrasavoAds = true;
				height = BRASAVO_HEIGHT;
				
			} else {
				pubId = ta.getString(R.styleable.adRelatedAttributes_google_publisherId);
				millennialIdBottom = ta.getString(R.styleable.adRelatedAttributes_millenial_appId_bottom);
				millennialIdTop = ta.getString(R.styleable.adRelatedAttributes_millenial_appId_top);
				greystripeEnabled = ta.getBoolean(R.styleable.adRelatedAttributes_greystripe_enabled, false);
				
				// Greystripe needs Android 2.1 or later, and GSSDK is initialized here once with
				// the app id.
				if (greystripeEnabled && !VersionSpecificFunctionFacade.isBefore_ECLAIR_MR1_AKA_2_1()) {
					greystripeAppId = ta.getString(R.styleable.adRelatedAttributes_greystripe_appId);
					GSSDK.initialize(getContext(), greystripeAppId);
				}
			}
		} else {
			// Before Android 1.5 only the generic WebView is used; it is set up here, and showAds
			// loads it through fallbackToGeneric.
			webView = new WebView(context, attrs);
			doGenericAdView();
		}
	}
	
	public void setAdViewListener(AdViewListener listerner){
		this.listener = listerner;
	}
	
	public AdView(Context context) {
		this(context,null);
	}
	
	/**
	 * Stops every network from loading and sets paused, which makes mediate_ and every do...AdView
	 * method return early until restartAds or showAds clears it. Failures are reported and not
	 * thrown, so onPause always goes on to saveState.
	 */
	private void pauseAds() {
		paused = true;
		try {
			if (isBrasavoOnly && brasavoAdView != null) {
				brasavoAdView.stopLoading();
				brasavoAdView.setRefreshInterval(0);
			}
			
			if (mobclixAdView != null) {
				mobclixAdView.cancelAd();
			}
			if (adMobAdView != null) {
				adMobAdView.stopLoading();
			}
			if (millenialAdView != null) {
				millenialAdView.halt();
			}

		} catch (Throwable t) {
			ExceptionHandler.submitInternalErrorReport(t);
		}
	}

	/**
	 * Removes a child and shifts every stored index at or above removedIndex down by one, so each
	 * index still matches its child. Example: children Mobclix 0, AdMob 1, WebView 2; removing
	 * index 1 leaves Mobclix at 0 and moves the WebView to 1.
	 */
	public void removeView(View view, int removedIndex) {
		synchronized (SYNCH) {
			readyToShow.remove(view);
			adReceivedQueue.remove(view);

			if (mobclixIndex >= removedIndex) {
				mobclixIndex--;
			} 
			
			if (internalIndex >= removedIndex) {
				internalIndex--;
			}
			
			if (adMobIndex >= removedIndex) {
				adMobIndex--;
			}
			
			if (brasavoIndex >= removedIndex) {
				brasavoIndex--;
			}
			
			if (millennialIndex >= removedIndex) {
				millennialIndex--;
			}
			
			if (greystripeIndex >= removedIndex) {
				greystripeIndex--;
			}
			
			if (this.nowShowing >= removedIndex) {
				this.nowShowing--;
			}
			
			// Done last, after the indices are shifted, while still holding SYNCH, so that no
			// callback sees indices that no longer match the children.
			super.removeView(view);
		}
	}
	
	/**
	 * Tears down every network view: each is removed through the index-shifting removeView, its
	 * index is set to -10 and its field is set to null, so a later do...AdView call would create a
	 * new view.
	 */
	private void killAds() {
		pauseAds();
		try {
			if (isBrasavoOnly && brasavoAdView != null) {
				removeView(brasavoAdView, brasavoIndex);
				brasavoIndex = -10;
				brasavoAdView.destroy();
				brasavoAdView = null;
			}
			
			if (mobclixAdView != null) {
				removeView(mobclixAdView, mobclixIndex);
				mobclixIndex = -10;
				mobclixAdView.destroy();
				mobclixAdView = null;
			}
			if (adMobAdView != null) {
				removeView(adMobAdView, adMobIndex);
				adMobIndex = -10;
				adMobAdView.destroy();
				adMobAdView = null;
			}
			if (millenialAdView != null) {
				removeView(millenialAdView, millennialIndex);
				millennialIndex = -10;
				millenialAdView = null;
			}
			if (greystripeAdView != null) {
				removeView(greystripeAdView, greystripeIndex);
				greystripeIndex = -10;
				greystripeAdView = null;
			}
			if (webView != null) {
				removeView(webView, internalIndex);
				internalIndex = -10;
				webView.destroy();
				webView = null;
			}
		} catch (Throwable t) {
			ExceptionHandler.submitInternalErrorReport(t);
		}
	}
	
	/**
	 * Clears paused and then requests from every network enabled on this device. mediate(false) at
	 * the end shows an ad that is already ready, or starts the fallback when none is.
	 */
	private void restartAds() {
		paused = false;
		runInternalFailureFlagCheck();
		doMobclixAdView();
		
		// With Mobclix disabled, its own refresh timer is not running, so refresher_2 (created
		// only once) calls showAds every period to request ads again.
		if (dontDoMobclix && refresher_2 == null) {
			refresher_2 = new RefreshRunnable();
			refresher_2.becauseOfMobclix = true;
			scheduleAutoRefresh(refresher_2);
		}
		
		doAdMobAdView();
		
		if (greystripeEnabled && !VersionSpecificFunctionFacade.isBefore_ECLAIR_MR1_AKA_2_1()) {
			doGreystripeAdView();
		} 
		// Millennial is skipped on Android 2.3.
		if (!VersionSpecificFunctionFacade.isGINGERBREAD_AKA_2_3()) {
			doMillennialAdView(); 
		}
		mediate(false);
	}
	
	/**
	 * Parses versions, which must be ascending integers for Arrays.binarySearch to work. Mobclix
	 * runs when the SDK level is in the list or above its last entry. With "8,10": SDK 8 finds
	 * index 0 and runs; SDK 9 gets -2, insertion point 1 of length 2, so Mobclix is disabled; SDK
	 * 11 gets insertion point 2 and runs; SDK 7 gets insertion point 0 and is disabled.
	 */
	private void prepareNonAdSenceVersions() {
		String[] v = versions.split(",");
		int l = v.length;
		NON_ADSENCE_VERSIONS = new int[l];
		for (int i=0; i<l; i++) {
			NON_ADSENCE_VERSIONS[i] = Integer.parseInt(v[i]);
		}
		
		int sdk = VersionSpecificFunctionFacade.getSDK();
		int index = Arrays.binarySearch(NON_ADSENCE_VERSIONS, sdk);
		
		// Mobclix runs when the SDK level is listed or above all listed levels
		if (index >= 0 || -(index + 1) == l) {
			dontDoMobclix = false;
		} else {
			dontDoMobclix = true;
		}
	}
	
	/**
	 * Display density, cached in a static field across instances; -1 means it has not been read
	 * yet.
	 */
	private static float density = -1.0f;
	private float getDensity() {
		if (density < 0) {
			try {
				DisplayMetrics metrics = new DisplayMetrics();
				((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
				density = metrics.density;
			} catch (Throwable t) {
				density = getContext().getResources().getDisplayMetrics().density;
				ExceptionHandler.submitInternalErrorReport(t);
			}
		}
		
		return density;
	}
	
	public void onOrientationChanged(boolean isAdVertical) {
		if (isAdVertical) {
			this.setBackgroundResource(R.drawable.valterix_dot_com);
		} else {
			this.setBackgroundResource(R.drawable.valterix_dot_com_vertical);
		}
	}
	
	public void setExpandDirection(boolean isTop) {
		isExpandDirectionTop = isTop;
	}
	
	/**
	 * Every child starts INVISIBLE; only mediate_ makes the chosen child VISIBLE.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params){
		super.addView(child, index, params);
		if (child != null) {
			child.setVisibility(INVISIBLE);
		}
	}
	
	/**
	 * Skips the request while paused, while the slot is too small for AdMob, while AdMob is on
	 * screen and other ads can take over, or while an AdMob ad is already waiting to be shown.
	 */
	private void doAdMobAdView() {
		if (pausedAdMobOnly || paused || (nowShowing == adMobIndex && readyToShow.size() > 1) || adReceivedQueue.contains(adMobAdView)) {
			return;
		}
		
		((Activity) getContext()).runOnUiThread( new Runnable() {
			@Override
			public void run() {
				if (adMobAdView == null) {
					adMobAdView = new com.google.ads.AdView((Activity) getContext(), AdSize.BANNER, pubId);
					adMobAdView.setAdListener(new MyAdmovAdViewListener());
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					// The new child goes at the end, so its index equals the child count before it
					// is added.
					adMobIndex = getChildCount();
					addView(adMobAdView, adMobIndex, params);
				}
	
				if (kwrds == null) {
					kwrds = new HashSet<String>();
					if (keywords != null) {
						kwrds.addAll(Arrays.asList(keywords.split(",")));
					}
				}
				AdRequest r = new AdRequest();
				r.setKeywords(kwrds);
				try {
					adMobAdView.loadAd(r);
				} catch (Throwable t) {
					try {
						removeView(adMobAdView,adMobIndex);
						adMobAdView.destroy();
					} catch (Throwable tt) {
						ExceptionHandler.submitInternalErrorReport(tt);
					}
					adMobAdView = null;
					adMobIndex = -10;
					ExceptionHandler.submitInternalErrorReport(t);
				}
			}
		});
	}
	
	public class MyAdmovAdViewListener implements AdListener {

		@Override
		public void onDismissScreen(Ad ad) {

		}

		/**
		 * A failure removes AdMob from both sets. When nothing else is ready, the generic page is
		 * tried, and the listener is told of a failure only if no generic load will happen.
		 * goingToLandscape also calls this directly with null arguments to take AdMob out of
		 * rotation.
		 */
		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
			synchronized (SYNCH) {
				readyToShow.remove(adMobAdView);
				adReceivedQueue.remove(adMobAdView);
				if (readyToShow.isEmpty()) {
					boolean willTryGeneric = fallbackToGeneric();
					if (! willTryGeneric) {
						notifyListenerOfFailure();
					}
				}
				
				// If AdMob was on screen, a new round runs at once; if AdMob held the open
				// allocation slot, Mobclix is restarted.
				if (nowShowing == adMobIndex) {
					mediate(true);
				} else if (currentOpenAllocationNetwork == openAllocationAdMob) 						restartMobclixIfNeededAfterOpenAllocation();
			}
		}

		@Override
		public void onLeaveApplication(Ad ad) {

		}

		@Override
		public void onPresentScreen(Ad ad) {

		}

		/**
		 * Ignored while pausedAdMobOnly, so a narrow slot never queues AdMob. When another view is
		 * on screen, this starts a round that shows the new ad after the waiting window.
		 */
		@Override
		public void onReceiveAd(Ad ad) {
			synchronized (SYNCH) {
				if (! pausedAdMobOnly) {
					readyToShow.add(adMobAdView);
					adReceivedQueue.add(adMobAdView);
					
					if (nowShowing != adMobIndex) {
						mediate(false);
					}
				}
			}
		}
	}
	
	/**
	 * Uses the same skip rules as doAdMobAdView, without the size check.
	 */
	private void doMillennialAdView() {
		if (paused || (nowShowing == millennialIndex && readyToShow.size() > 1) || adReceivedQueue.contains(millenialAdView)) {
			return;
		}
		
		((Activity) getContext()).runOnUiThread( new Runnable() {
			@Override
			public void run() {
				if (millenialAdView == null) {
					Hashtable<String, String> map = new Hashtable<String, String>();
					if (keywords != null) {
						map.put("keywords", keywords);
					}
					// The expand direction picks the ad unit: direction top uses
					// millennialIdBottom with the "MMBannerAdBottom" type, and the other direction
					// uses millennialIdTop with "MMBannerAdTop".
					millenialAdView = new MMAdView((Activity)getContext(), isExpandDirectionTop?millennialIdBottom:millennialIdTop, 
							isExpandDirectionTop?"MMBannerAdBottom":"MMBannerAdTop", -1, map);
					millenialAdView.setId(1897808289);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					millennialIndex = getChildCount();
					addView(millenialAdView, millennialIndex, params);
					millenialAdView.setListener(new MyMillennialAdViewListener());
				}
				
				try {
					// If setExpandDirection changed the direction since the last request, the
					// existing view is switched to the matching type and ad unit before it asks
					// for an ad.
					if (isExpandDirectionTop != oldExpandDirection) {
						oldExpandDirection = isExpandDirectionTop;
						millenialAdView.setAdType(isExpandDirectionTop?"MMBannerAdBottom":"MMBannerAdTop");
						millenialAdView.setApid(isExpandDirectionTop?millennialIdBottom:millennialIdTop);			
					}
					millenialAdView.callForAd();
				} catch (Throwable t) {
					try {
						removeView(millenialAdView,millennialIndex);
						millenialAdView.halt();
					} catch (Throwable tt) {
						ExceptionHandler.submitInternalErrorReport(tt);
					}
					millenialAdView = null;
					millennialIndex = -10;
					
					ExceptionHandler.submitInternalErrorReport(t);
				}
			}
		});
	}
	
	public class MyMillennialAdViewListener implements MMAdView.MMAdListener {

		@Override
		public void MMAdClickedToNewBrowser(MMAdView adView) {

		}

		@Override
		public void MMAdClickedToOverlay(MMAdView adView) {

		}

		@Override
		public void MMAdOverlayLaunched(MMAdView adView) {

		}

		@Override
		public void MMAdRequestIsCaching(MMAdView adView) {

		}
		
		@Override
		public void MMAdCachingCompleted(MMAdView adView, boolean success) {
			
		}

		/**
		 * Handled the same way as an AdMob failure, but for the Millennial view and its open
		 * allocation marker.
		 */
		@Override
		public void MMAdFailed(MMAdView adView) {
			synchronized (SYNCH) {
				readyToShow.remove(millenialAdView);
				adReceivedQueue.remove(millenialAdView);
				if (readyToShow.isEmpty()) {
					boolean willTryGeneric = fallbackToGeneric();
					if (! willTryGeneric) {
						notifyListenerOfFailure();
					}
				}
				
				if (nowShowing == millennialIndex) {
					mediate(true);
				} else if (currentOpenAllocationNetwork == openAllocationMillennial) 						restartMobclixIfNeededAfterOpenAllocation();
			}
		}

		/**
		 * Queues the Millennial ad and starts a round, unless Millennial is already the child on
		 * screen.
		 */
		@Override
		public void MMAdReturned(MMAdView adView) {
			synchronized (SYNCH) {
				readyToShow.add(millenialAdView);
				adReceivedQueue.add(millenialAdView);
				if (nowShowing != millennialIndex) {
					mediate(false);
				}
			}
		}
		
	}
	
	/**
	 * Uses the same skip rules as doMillennialAdView. The Greystripe banner is created once, and
	 * refresh() is called on each request.
	 */
	private void doGreystripeAdView() {
		if (paused || (nowShowing == greystripeIndex && readyToShow.size() > 1) || adReceivedQueue.contains(greystripeAdView)) {
			return;
		}

		((Activity) getContext()).runOnUiThread( new Runnable() {
			@Override
			public void run() {
				if (greystripeAdView == null) {
					greystripeAdView = new BannerView(getContext());
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					greystripeIndex = getChildCount();
					addView(greystripeAdView, greystripeIndex, params);
					
					greystripeAdView.addListener(new MyGreystripeAdViewListener());
				}
				
				try {
					greystripeAdView.refresh();
				} catch (Throwable t) {
					try {
						removeView(greystripeAdView,greystripeIndex);
					} catch (Throwable tt) {
						ExceptionHandler.submitInternalErrorReport(tt);
					}
					greystripeAdView = null;
					greystripeIndex = -10;
					
					ExceptionHandler.submitInternalErrorReport(t);
				}
			}
		});
	}
	
	public class MyGreystripeAdViewListener implements BannerListener {

		/**
		 * Handled the same way as the AdMob failure callback; Greystripe uses the
		 * openAllocationOther marker.
		 */
		@Override
		public void onFailedToReceiveAd(BannerView view) {
			synchronized (SYNCH) {
				readyToShow.remove(greystripeAdView);
				adReceivedQueue.remove(greystripeAdView);
				if (readyToShow.isEmpty()) {
					boolean willTryGeneric = fallbackToGeneric();
					if (! willTryGeneric) {
						notifyListenerOfFailure();
					}
				}
				
				if (nowShowing == greystripeIndex) {
					mediate(true);
				} else if (currentOpenAllocationNetwork == openAllocationOther) {
					restartMobclixIfNeededAfterOpenAllocation();
				}
			}
		}

		@Override
		public void onReceivedAd(BannerView view) {
			synchronized (SYNCH) {
				// Forces the banner invisible unless it is the displayed child, so it only appears
				// once mediate_ picks it.
				if (greystripeAdView != null) {
					if (nowShowing != greystripeIndex) {
						greystripeAdView.setVisibility(INVISIBLE);
					}
					
					readyToShow.add(greystripeAdView);
					adReceivedQueue.add(greystripeAdView);
					
					if (nowShowing != greystripeIndex) {
						mediate(false);
					}
				}
			}
		}
		
	}
	
	/**
	 * When Mobclix is disabled and a Mobclix view exists, it is cancelled on the UI thread. If it
	 * is not on screen, its failure callback is called with code -123, so that it leaves both sets
	 * and the fallback starts when nothing else is ready, and then it is removed and destroyed.
	 * Otherwise, unless paused, the view is created if needed and asked for an ad.
	 */
	private void doMobclixAdView() {
		if (dontDoMobclix) {
			if (mobclixAdView != null) {
				// drop the Mobclix view unless it is the one on screen
				((Activity) getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							synchronized (SYNCH) {
								mobclixAdView.cancelAd();
								if (nowShowing != mobclixIndex) {
									mobclixListener.onFailedLoad(mobclixAdView, -123);
									removeView(mobclixAdView, mobclixIndex);
									mobclixIndex = -10;
									mobclixAdView.destroy();
									mobclixAdView = null;
								}
							}
						} catch (Throwable t) {
							ExceptionHandler.submitInternalErrorReport(t);
						}
					}
				});
			}
		} else if (! paused) {
			((Activity) getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mobclixAdView == null) {
						mobclixAdView = new MobclixMMABannerXLAdView(getContext());
						mobclixAdView.setRichMediaRequiresUserInteraction(true);
						mobclixListener = new MyMobclixAdViewListener();
						mobclixAdView.addMobclixAdViewListener(mobclixListener);
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						mobclixIndex = getChildCount();
						addView(mobclixAdView, mobclixIndex, params);
					}
					mobclixAdView.getAd();
					// Mobclix takes the refresh time in milliseconds, so 90 seconds becomes 90000.
					mobclixAdView.setRefreshTime(refreshSeconds * 1000);
				}
			});
		}
	}
	
	public class MyMobclixAdViewListener  implements MobclixAdViewListener {

		@Override
		public void onCustomAdTouchThrough(MobclixAdView view,
				String string) {

		}

		@Override
		public void onAdClick(MobclixAdView view) {

		}
		/**
		 * Hands the open allocation slot to another network.
		 * Returns true when it was handled, so the MobclixAdView loads no ad.
		 */
		@Override
		public boolean onOpenAllocationLoad(MobclixAdView view,
				int errCode) {
			// Picks one network for the open allocation slot, in this order. First, AdMob when it
			// is not paused and the code is -750 or the device runs 2.3. Next, Greystripe or the
			// house ad, for code -1006 or, when Greystripe is allowed, a paused AdMob. Then
			// Millennial, for code -111111 or a paused AdMob on devices other than 2.3. Otherwise
			// the generic page, except on 2.3.
			boolean isHandled = false;
			
			if (! pausedAdMobOnly
					&& (MIMIC_MOBCLIX_ONLY || errCode == -750 || VersionSpecificFunctionFacade.isGINGERBREAD_AKA_2_3())) {
				currentOpenAllocationNetwork = openAllocationAdMob;
				isHandled = true;
				doAdMobAdView();
				
			} else if ((! greystripeEnabled && errCode == -1006) 
					|| (greystripeEnabled && !VersionSpecificFunctionFacade.isBefore_ECLAIR_MR1_AKA_2_1() && (errCode == -1006 || pausedAdMobOnly && (errCode != -111111 || VersionSpecificFunctionFacade.isGINGERBREAD_AKA_2_3())))) {
				
				// Rolls a number from 1 to 100. With openAllocationPercentForHouseAds at 30, a
				// roll of 25 goes to the house ad, and a roll of 30 goes to Greystripe when it is
				// enabled.
				int prcnt = RND.nextInt(100) + 1;
				
				if (greystripeEnabled && (prcnt >= openAllocationPercentForHouseAds || VersionSpecificFunctionFacade.isGINGERBREAD_AKA_2_3())) {
					isHandled = true;
					currentOpenAllocationNetwork = openAllocationOther;
					doGreystripeAdView();
				}
				else {
					doHouseAdForOpenAlloc = true;
					// The slot counts as handled only if fallbackToGeneric will load the WebView;
					// otherwise false is returned and Mobclix keeps the slot.
					isHandled = fallbackToGeneric();
					
					if (isHandled) {
						currentOpenAllocationNetwork = openAllocationGeneric;
					}
				}
				
			} else if ((errCode == -111111 || pausedAdMobOnly) && ! VersionSpecificFunctionFacade.isGINGERBREAD_AKA_2_3()) {
				currentOpenAllocationNetwork = openAllocationMillennial;
				isHandled = true;
				doMillennialAdView();
			} else {
			
				if (! VersionSpecificFunctionFacade.isGINGERBREAD_AKA_2_3()) {
					// A roll below the house-ad percentage sets doHouseAdForOpenAlloc, so the next
					// generic load uses the house ad page instead of fallbackUrl.
					int prcnt = RND.nextInt(100) + 1;
					if (prcnt < openAllocationPercentForHouseAds && ! VersionSpecificFunctionFacade.isGINGERBREAD_AKA_2_3()) {
						doHouseAdForOpenAlloc = true;
					}
					isHandled = fallbackToGeneric();
					
					if (isHandled) {
						currentOpenAllocationNetwork = openAllocationGeneric;
					}
				}
			}
			
			
			// Once another network takes the slot, Mobclix is cancelled and flagged, and
			// restartMobclixIfNeededAfterOpenAllocation resumes it after that network shows an ad
			// or fails.
			if (isHandled && mobclixAdView != null) {
				cancelledMobclixForOpenAllocation = true;
				// stop Mobclix so it does not show a second ad
				mobclixAdView.cancelAd();
			}
			
			return isHandled;
		}

		@Override
		public void onSuccessfulLoad(MobclixAdView view) {
			synchronized (SYNCH) {
				readyToShow.add(mobclixAdView);
				adReceivedQueue.add(mobclixAdView);
				if (nowShowing != mobclixIndex) {
					mediate(false);
				}
			}
		}

		@Override
		public void onFailedLoad(MobclixAdView view, int errorCode) {
			// Unlike the other failure callbacks, this one has no open allocation check, because
			// Mobclix is the network that hands out the slot.
			synchronized (SYNCH) {
				readyToShow.remove(mobclixAdView);
				adReceivedQueue.remove(mobclixAdView);
				if (readyToShow.isEmpty()) {
					boolean willTryGeneric = fallbackToGeneric();
					if (! willTryGeneric) {
						notifyListenerOfFailure();
					}
				}
				
				if (nowShowing == mobclixIndex) {
					mediate(true);
				} 
			}
		}

		@Override
		public String query() {
			return null;
		}

		@Override
		public String keywords() {
			// Gives Mobclix the same keyword string used for the other networks.
			return keywords;
		}
	}

	/**
	 * The Brasavo view is created only once, then given the pixel size from getAdWidth and
	 * getAdHeight and added as the last child.
	 */
	private void doBrasavoAdView(Context context, int id) {
		if (brasavoAdView == null) {
			OnlineHAPI onlineHAPI = OnlineHAPI.getInstance((Activity) context);
			brasavoAdView = onlineHAPI.getAdView(Integer.toString(id), 2, "MMA_Hbanner_6_1");
			brasavoAdView.setBackgroundColor(0);
			brasavoAdView.setFocusable(false);
			brasavoAdView.setRefreshInterval(refreshSeconds);
		}
		brasavoAdView.setLocation(0, 0, getAdWidth(), getAdHeight());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getAdWidth(), getAdHeight());
		brasavoIndex = getChildCount();
		addView(brasavoAdView, brasavoIndex, params);
	}

	/**
	 * Sets up the WebView used for the fallback and house ad pages. Once a page finishes loading,
	 * injected JavaScript sends the page HTML back through a prompt, and showHTML checks it to
	 * decide whether the page counts as a received ad.
	 */
	private void doGenericAdView() {
		
		// A conversion factor applied to the scale such that 100 is 100%.
		int scale = (int) (100 * getDensity());
		webView.setInitialScale(scale);
		webView.clearCache(true);
		
		webView.setBackgroundColor(0);
		webView.setWebChromeClient(null);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVisibility(INVISIBLE);
		final WebSettings settings = webView.getSettings();
		
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false); 
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		class MyJavaScriptInterface {
			public void showHTML(String html) {
				synchronized (SYNCH) {
					// A page counts as good when it has at least 128 characters and neither error
					// marker. It is then remembered as the last good page and queued like any
					// network ad.
					if (html != null && html.length() >= 128 && ! html.contains("page not available") && ! html.contains("android-weberror.png")) {
						// good html received
						doHouseAdForOpenAlloc = false;
						rememberedHTML = html;
						readyToShow.add(webView);
						adReceivedQueue.add(webView);
						if (nowShowing != internalIndex) {
							mediate(false);
						}
					} else {
						// A short page with no error marker is replaced by the last good page;
						// that page's own onPageFinished runs this check again and passes, because
						// it was at least 128 characters when first accepted.
						if (rememberedHTML != null && ! html.contains("page not available") && ! html.contains("android-weberror.png")) {
							// reload the last good page
							webView.loadData(rememberedHTML, "text/html", "utf-8");
						} else {
							// bad html
							readyToShow.remove(webView);
							adReceivedQueue.remove(webView);
							// Unlike the network callbacks, this path does not call
							// fallbackToGeneric, since the WebView is the fallback.
							if (readyToShow.isEmpty()) {
								notifyListenerOfFailure();
							}
							if (nowShowing == internalIndex) {
								// follow it up with a fallback behaviour
								mediate(true);
							} else if (currentOpenAllocationNetwork == openAllocationGeneric) {
								restartMobclixIfNeededAfterOpenAllocation();
							}
						}
					}
				}

			}
		}
		final MyJavaScriptInterface htmlOut = new MyJavaScriptInterface();
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				// Only prompts whose message is "HTML_OUT" carry page HTML; any other prompt is
				// cancelled. Returning true means the default prompt dialog is never shown.
				if ("HTML_OUT".equals(message)) {
					htmlOut.showHTML(defaultValue);
					result.confirm();
				} else {
					result.cancel();
				}
				return true;
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				synchronized (SYNCH) {
					// Calls prompt with the message "HTML_OUT" and the whole html element as the
					// default value, which onJsPrompt hands to showHTML.
					webView.loadUrl("javascript:void(prompt('HTML_OUT', '<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'));");
				}
			}
			
			// A load error is handled like a failed network ad: the WebView leaves both sets, and
			// a new round or a Mobclix restart follows.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				synchronized (SYNCH) {
					readyToShow.remove(webView);
					adReceivedQueue.remove(webView);
					if (readyToShow.isEmpty()) {
						notifyListenerOfFailure();
					}
					if (nowShowing == internalIndex) {
						mediate(true);
					} else if (currentOpenAllocationNetwork == openAllocationGeneric) {
						restartMobclixIfNeededAfterOpenAllocation();
					}
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// remember the offered app id and strip it from the link
				int i = url.indexOf("&valterix_app_id=");
				if (i != -1) {
					latestOfferInstalled = url.substring(i + "&valterix_app_id=".length());
					url = url.substring(0, i);
				} 
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				VersionSpecificFunctionFacade.setIntentFlag_FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET(intent);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);

				// open up browser
				getContext().startActivity(intent);
				
				// handled here; the WebView does not load the link itself
				return true;
			}
		});
		
		// Creates the runnable that loadAdIntoGenericAdView schedules after each load.
		refresher = new RefreshRunnable();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		internalIndex = getChildCount();
		addView(webView, internalIndex, params);
		
	}

	/**
	 * Clamps the given size to at most WIDTH x HEIGHT, resizes the view only when the clamped size
	 * changed, and returns whether it changed. Example: 480 x 75 is stored as 320 x 50.
	 */
	public boolean setAvailableSize(int width, int height) {
		int oldWidht = this.width;
		int oldHeigh = this.height;
		
		if(width > WIDTH){
			this.width = WIDTH;
		}else{
			this.width = width;
		}
		if(height > HEIGHT){
			this.height = HEIGHT;
			if(showingBrasavoAds){
				this.height = BRASAVO_HEIGHT;
			}
		}else{
			this.height=height;
		}
		
		boolean toBeReturned;
		
		if (oldWidht == this.width && oldHeigh ==this.height){
			toBeReturned = false;
		} else {
			resize(getAdWidth(), getAdHeight());
			toBeReturned = true;
		}
		
		return toBeReturned;
	}

	
	
	/**
	 * Returns the width in pixels. At density 1 or below, the stored width is returned unscaled;
	 * at density 1.5, 320 becomes 480.
	 */
	public int getAdWidth(){
		if (density <= 1) {
			return width;
		} else {
			return (int)(width * density);
		}
	}
	
	/**
	 * Always scales by density; at density 1.5, 50 becomes 75.
	 */
	public int getAdHeight(){
		return (int)(height * density);
	}
	
	/**
	 * Applies the same pixel size to this view, when it has layout params, and to every child,
	 * then asks for a new layout.
	 */
	private void resize(int width, int height){
		//--Fetching previous layout params
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if(layoutParams != null){
                layoutParams.width = width;
                layoutParams.height = height;
                //--Applying calculated values
                setLayoutParams(layoutParams);
        }
        int childCount = getChildCount();
        
        for(int childIndex = 0;childIndex < childCount ; childIndex++){
        	//--Getting each child     	
        	View child = getChildAt(childIndex);
        	
        	//--Fetching layout params of the child
        	layoutParams = child.getLayoutParams();
        	
        	//--Placing the required values
        	layoutParams.width = width;
                layoutParams.height = height;
        	
        	//--Applying altered layout params
        	child.setLayoutParams(layoutParams);
        }
        
        requestLayout();
     }
	

	
	/**
	 * Public entry point; resizes the view and (re)starts ad loading for the current mode.
	 */
	public void showAds() {
		showAds(false);
	}
	
	private void showAds(boolean isInternal) {
		resize(this.getAdWidth(), this.getAdHeight());
		
		if (!VersionSpecificFunctionFacade.isBeforeCupcake_AKA_1_5()) {
			// Removes pending refresh runs first, so a refresh already scheduled does not start a
			// second load.
			removeCallbacks(refresher);
			removeCallbacks(refresher_2);
			
			try {
				// In Brasavo-only mode, Brasavo's own refresh is started again and its child is
				// displayed directly, without mediation.
				if (isBrasavoOnly) {
					paused = false;
					showingBrasavoAds = false;
					
					brasavoAdView.setRefreshInterval(refreshSeconds);
					brasavoAdView.getNewAd();
					
					setDisplayedChild(brasavoIndex);
					
					showingBrasavoAds = true;
					
					this.height = BRASAVO_HEIGHT;
				} else {
					restartAds();
				}
			}
			catch (Exception e) {
				// don't let ads fail out.
				height = BRASAVO_HEIGHT;
				ExceptionHandler.submitInternalErrorReport(e);
				boolean willTryGeneric = fallbackToGeneric();
				if (! willTryGeneric) {
					notifyListenerOfFailure();
				}
			}
		} else {
			paused = false;
			boolean willTryGeneric = fallbackToGeneric();
			if (! willTryGeneric) {
				notifyListenerOfFailure();
			}
		}
	}
	
	/**
	 * Returns whether the generic page is or will be used, so callers report a failure only on
	 * false. With Mobclix disabled on Android 1.5 or later it returns false and loads nothing.
	 * While paused it returns true without loading. Otherwise it creates the WebView on the UI
	 * thread if needed, then starts a load.
	 */
	private boolean fallbackToGeneric() {
		boolean willTryGeneric;
		if (dontDoMobclix && ! VersionSpecificFunctionFacade.isBeforeCupcake_AKA_1_5()) {
			willTryGeneric = false;
		} else if (paused) {
			willTryGeneric = true;
		} else {
			willTryGeneric = true;
			((Activity)getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					if (webView == null) {
						webView = new WebView(getContext());
						doGenericAdView();
					}
					
					loadAdIntoGenericAdView();
				}
			});
		}
		
		return willTryGeneric;
	}
	
	private void loadAdIntoGenericAdView() {
		// Uses the same skip rules as the network requests, applied to the WebView.
		if (paused || (nowShowing == internalIndex && readyToShow.size() > 1) || adReceivedQueue.contains(webView)) {
			return;
		}
		
		// Loading waits until the window has focus; onWindowFocusChanged calls fallbackToGeneric
		// again when focus arrives.
		this.showAdsDeferred = ! this.hasWindowFocus();

		if (! this.showAdsDeferred) {
			Thread t = new Thread() {
				@Override
				public void run() {
					StringBuilder sb;
					// The house ad page is used when open allocation asked for it, or when no
					// fallback URL attribute is set.
					if (doHouseAdForOpenAlloc || fallbackUrl == null) {
						sb = new StringBuilder("http://www.adserver.example/community/admin/ads/mobile/android_sudoku_house.jsp");
					} else {
						sb = new StringBuilder(fallbackUrl);
					}
					
					// Adds the app parameter, then the device id and Android id when each is
					// available.
					sb.append("?app=").append(fallbackUrlAppParam);
					String deviceId = VersionSpecificFunctionFacade.getDeviceId(getContext());
					if (deviceId != null) {
						sb.append("&did=").append(deviceId);
					}

					String androidId = VersionSpecificFunctionFacade.getAndroidID(getContext());
					if (androidId != null) {
						if (deviceId != null) {
							sb.append("&uid=").append(androidId);
						} else {
							sb.append("&uid=").append(androidId);
						}
					}
					
					final String sbs = sb.toString();
					((Activity)AdView.this.getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The URL is built on the background thread but loaded on the UI
							// thread, and only if killAds has not cleared the WebView meanwhile.
							if (webView != null) {
								webView.loadUrl(sbs);
							}
						}
					});
				}
			};
			t.setDaemon(true);
			t.start();
			scheduleAutoRefresh(refresher);
		}
	}
	
	/**
	 * Retries a generic load that was deferred because the window lacked focus, except in Brasavo
	 * mode.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		
		if (! showingBrasavoAds && showAdsDeferred && hasWindowFocus) {
			fallbackToGeneric();
		}
	}
	
	/**
	 * Keeps at most one refresh pending: both runnables are removed before r is posted. Nothing is
	 * posted in Brasavo mode, when refreshSeconds is 0 or less, or without window focus.
	 */
	private void scheduleAutoRefresh(RefreshRunnable r) {
		// clear the old runs first.
		removeCallbacks(refresher);
		removeCallbacks(refresher_2);
		
		// schedules the new one
		if (! showingBrasavoAds && refreshSeconds > 0 && hasWindowFocus()) {
			postDelayed(r, refreshSeconds * 1000);
		}
	}
	
	/**
	 * Stops the networks, then saves server-supplied state, then pauses every WebView under this
	 * view.
	 */
	public void onPause() {
		pauseAds();
		saveState();
		pauseWebView(this);
	}

	/**
	 * WebViews are resumed first; showAds then requests ads again and clears paused.
	 */
	public void onResume() {
		resumeWebView(this);
		
		showAds(true);
	}

	public void onDestroy() {
		killAds();
	}
	
	/**
	 * Walks nested ViewGroups, because the SDK views may hold their WebViews below the top level.
	 */
	private void pauseWebView(ViewGroup v) {
		for (int i=0; i<v.getChildCount(); i++) {
			View child = v.getChildAt(i);
			if (child instanceof WebView) {
				((WebView)child).pauseTimers();
				VersionSpecificFunctionFacade.webView_onPause(((WebView)child));
			} else if (child instanceof ViewGroup) {
				pauseWebView((ViewGroup)child);
			}			
		}
	}
	
	private void resumeWebView(ViewGroup v) {
		for (int i=0; i<v.getChildCount(); i++) {
			View child = v.getChildAt(i);
			if (child instanceof WebView) {
				((WebView)child).resumeTimers();
				VersionSpecificFunctionFacade.webView_onResume(((WebView)child));
			} else if (child instanceof ViewGroup) {
				resumeWebView((ViewGroup)child);
			}			
		}
	}
	
	/**
	 * Fetches a whitespace-separated reply on a background thread. Only a reply of exactly six
	 * tokens whose sixth is "true" is used: token 2 holds the keywords, 3 the SDK levels, 4 the
	 * house-ad percentage, and 5 the promoted app's package.
	 */
	private final void getAdInfo(final boolean isSimonsBuild) {
		//--Request network call
		new Thread() {
			@Override
			public void run() {
				ServerResponse sc = new ServerResponse();
				StringBuilder urlS = new StringBuilder("http://www.adserver.example/community/admin/ads/mobile/ad_info_3.jsp?app=").append(fallbackUrlAppParam).append("&os=android&distro=");
				urlS.append(isSimonsBuild ? "s" : "g");
				new AsyncHttpRequest(urlS.toString(), false, sc).run();
				String[] values = sc.getRawResult().split("\\s+");
				if (values.length == 6 && values[5].equals("true")) {
					keywords_temp = values[1];
					versions = values[2];
					String promotingAppName = values[4];
					// If the promoted app was the last offer tapped, or is already installed, the
					// house ad never wins the roll.
					if (promotingAppName.equalsIgnoreCase(latestOfferInstalled) || isAppInstalled(promotingAppName) ) {
						openAllocationPercentForHouseAds = 0;
					} else {
						openAllocationPercentForHouseAds = Integer.parseInt(values[3]);
					}
				}
			}
		}.start();
	}
	
	/**
	 * An app counts as installed when it has a launch intent that resolves to at least one
	 * activity; a match is also stored in latestOfferInstalled. Any exception counts as not
	 * installed.
	 */
	private boolean isAppInstalled(String id) {
		try {
		    PackageManager pm = getContext().getPackageManager();
		    Intent appStartIntent = pm.getLaunchIntentForPackage(id);
		    if (null != appStartIntent) {
		        List<ResolveInfo> resolveInfo = pm.queryIntentActivities(appStartIntent, PackageManager.MATCH_DEFAULT_ONLY);
		        if (resolveInfo.size() > 0) {
		        	latestOfferInstalled = id;
		        	return true;
		        }
		     }
		 } catch (Throwable t) {
		 }
		return false;
	}
	
	private boolean showingBrasavoAds;
	/**
	 * Saves the server keywords rather than keywords, so restoreState uses them in the next
	 * construction, together with the versions string and the last offer id.
	 */
	private void saveState() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("checksum", CHECKSUM);
		editor.putString("adsKeywords", keywords_temp);
		editor.putString("versions", versions);
		editor.putString("latestOI", latestOfferInstalled);
		editor.commit();
	}
	
	/**
	 * Runs the stored-flag check only once per instance, unless Mobclix is already disabled. A
	 * stored flag older than CHECKSUM is removed first, and a flag that remains disables Mobclix.
	 */
	private boolean runInternalFailureFlagCheck() {
		if (dontDoMobclix || ranInternalFailureFlagCheck) {
			return dontDoMobclix;
		}
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
		int checksum = settings.getInt("checksum", -1);
		if (checksum < CHECKSUM) {
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("AD_SYS_NO_MOBCLIX");
			editor.commit();
		}
		
		boolean flagIsPresent = settings.contains("AD_SYS_NO_MOBCLIX");
		if (flagIsPresent) {
			dontDoMobclix = true;
		}
		ranInternalFailureFlagCheck = true;
		
		return dontDoMobclix;
	}
	
	/**
	 * The saved keywords are used only when a checksum of at least 1 was stored. A stored checksum
	 * below CHECKSUM (or none at all) clears the Mobclix flag before dontDoMobclix is read from
	 * it.
	 */
	private void restoreState() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
		int checksum = settings.getInt("checksum", -1);
		if (checksum >= 1) {
			keywords = settings.getString("adsKeywords", keywords);
		}
		
		if (checksum < CHECKSUM) {
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("AD_SYS_NO_MOBCLIX");
			editor.commit();
		}
		
		versions = settings.getString("versions", versions);
		dontDoMobclix = settings.contains("AD_SYS_NO_MOBCLIX");
		latestOfferInstalled = settings.getString("latestOI", null);
	}
	
	/**
	 * Fires every refreshSeconds while not paused and the window has focus; it stops reposting
	 * once either condition fails. It calls showAds only after a failed fetch, before Android 1.5,
	 * or for refresher_2 while Mobclix is disabled; otherwise it only reposts itself.
	 */
	private class RefreshRunnable implements Runnable {
		boolean becauseOfMobclix = false;
		@Override
		public void run() {
			if (paused || ! hasWindowFocus()) { return; }
			
			if (isAdFetchFailed || VersionSpecificFunctionFacade.isBeforeCupcake_AKA_1_5() || (dontDoMobclix && becauseOfMobclix)) {
				showAds(false);
			}
			if (! showingBrasavoAds && refreshSeconds > 0) {
				postDelayed(this, refreshSeconds * 1000);
			}
		}
	}

	/**
	 * Cancels and interrupts the previous waiting thread, so only the newest one starts a round.
	 */
	private void runMediateThread(final long now) {
		if (thread != null) {
			((MyLocalThread)thread).cancel = true;
			thread.interrupt();
		}
		thread = new MyLocalThread(now);
		thread.setDaemon(true);
		thread.start();
	}
	
	/**
	 * Checks whether the slot is under the 314 x 49 size that the AdMob banner needs. Example: at
	 * density 1.0, a width of 300 is under 314, so AdMob is paused.
	 */
	private boolean isAdMobSubviewGone() {
		int w = this.getAdWidth(), h = this.getAdHeight();
		if (density < 1) {
			w = (int) (w / density);
			h = (int) (h / density);
		}
		
		return w < 314 || h < 49;
	}
	
	/**
	 * When the slot becomes too narrow, AdMob is paused and its failure callback is run directly,
	 * which takes AdMob out of rotation and moves on to another ad.
	 */
	protected void goingToLandscape() {
		if (! pausedAdMobOnly && isAdMobSubviewGone()) {
			pausedAdMobOnly = true;
			new MyAdmovAdViewListener().onFailedToReceiveAd(null, null);
		}
	}
	/**
	 * Pauses AdMob if the slot is still too small, or clears the pause and requests an AdMob ad
	 * once the banner fits again.
	 */
	protected void goingToPortrait() {
		boolean isGone = isAdMobSubviewGone();
		if (isGone && ! pausedAdMobOnly) {
			 goingToLandscape();
		} else if (! isGone && pausedAdMobOnly) {
			pausedAdMobOnly = false;
			doAdMobAdView();
		}
	}
	
	/**
	 * Mediation always runs on the UI thread, because it changes child visibility and the
	 * displayed child.
	 */
	private void mediate(final boolean becauseOfFailureOfCurrentlyShownAdView) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mediate_(becauseOfFailureOfCurrentlyShownAdView);
			}
		});
	}
	
	/**
	 * Within refreshSeconds of the last shown ad, no switch happens; MyLocalThread waits out the
	 * rest of the period. A failure of the view on screen, or an earlier failed fetch, skips that
	 * wait. Example: refreshSeconds 90, last shown at 1000000 ms and now 1030000 ms, so the thread
	 * sleeps 60000 ms and calls mediate again.
	 */
	private void mediate_(boolean becauseOfFailureOfCurrentlyShownAdView) {
		synchronized (SYNCH) {
			mediateRequestCount++;
			
			if (paused) {
				return;
			}
			
			long now = SystemClock.uptimeMillis();
			
			if (! isAdFetchFailed && ! becauseOfFailureOfCurrentlyShownAdView && lastTimeAdShown != 0 && now < lastTimeAdShown + refreshSeconds * 1000) {
				runMediateThread(now);
			} else {
				if (readyToShow.isEmpty()) {
					
					// With nothing ready, the generic page is tried, and Mobclix is restarted if
					// it was handed off for open allocation.
					boolean willTryGeneric = fallbackToGeneric();
					if (! willTryGeneric) {
						notifyListenerOfFailure();
					}
					restartMobclixIfNeededAfterOpenAllocation();
					
				} else {
					View first = readyToShow.iterator().next();
					
					View toShow;
					if (readyToShow.size() > 1) {
						// rotate: move the first ready view to the end
						readyToShow.remove(first);
						readyToShow.add(first);
	
						toShow = readyToShow.iterator().next();
						
						// stop refreshing the generic view while another network is shown
						if (toShow != webView && readyToShow.contains(webView)) {
							removeCallbacks(refresher);
						}
						
					} else {
						toShow = first;
					}
					
					// Any view not matched below is treated as the WebView.
					int indexToShow = internalIndex; 
					if (toShow == mobclixAdView) {
						indexToShow = mobclixIndex;
					} else if (toShow == adMobAdView) { 
						indexToShow = adMobIndex;
					} else if (toShow == millenialAdView) {
						indexToShow = millennialIndex;
					} else if (toShow == greystripeAdView) {
						indexToShow = greystripeIndex;
					}
					
					try {
						View nsv = getChildAt(nowShowing);
						if (nsv != null) {
							nsv.setVisibility(INVISIBLE);
						}
					} catch (Throwable t) {
						ExceptionHandler.submitInternalErrorReport(t);
					}
					nowShowing = indexToShow;
					setDisplayedChild(indexToShow);
					
					try {
						toShow.setVisibility(VISIBLE);
					} catch (Throwable t) {
						ExceptionHandler.submitInternalErrorReport(t);
					}
					
					// Once shown, the view leaves adReceivedQueue, so its network may request its
					// next ad.
					adReceivedQueue.remove(toShow);
					lastTimeAdShown = now;
					
					restartMobclixIfNeededAfterOpenAllocation();
					
					notifyListenerOfSuccess();
				}
				
				// If more rounds were requested while this one ran and ads are still ready,
				// another waiting thread handles them after the next period.
				mediateRequestCount--;
				if (mediateRequestCount > 0 && ! readyToShow.isEmpty()) {
					runMediateThread(SystemClock.uptimeMillis());
				}
			}
		}
	}
	

	/**
	 * The flag set here makes the next refresh or round retry without waiting.
	 */
	private void notifyListenerOfFailure(){
		isAdFetchFailed = true;
		considerAdLoadFailed = true;
		if (listener != null) {
			listener.onAdFetchFailure();
		}
	}
	
	private void notifyListenerOfSuccess(){
		isAdFetchFailed = false;
		considerAdLoadFailed = false;
		if (listener != null) {
			listener.onFinishFetchAd();
		}
	}
	
	class MyLocalThread extends Thread {
		public boolean cancel = false;
		public long now;
		
		public MyLocalThread(long now) {
			this.now = now;
		}
		
		/**
		 * Sleeps until refreshSeconds have passed since lastTimeAdShown. It reads the time again
		 * after each wake or interrupt, and stops without mediating once cancel is set.
		 */
		@Override
		public void run() {
			long nowLocal = now;
			while (! cancel && lastTimeAdShown != 0 && nowLocal < lastTimeAdShown + refreshSeconds * 1000) {
				// sleep for the rest of the time period
				try {
					sleep(refreshSeconds * 1000 + lastTimeAdShown - nowLocal);
				} catch (InterruptedException e) {
					// we were canceled!
				}
				nowLocal = SystemClock.uptimeMillis();
			}
			
			if (! cancel) {
				mediate(false);
			} 
		}
	}

	/**
	 * True until an ad has been shown, and again after any reported failure.
	 */
	public boolean shouldConsiderAdLoadFailed() {
		return considerAdLoadFailed;
	}
	
	/**
	 * Only acts after onOpenAllocationLoad cancelled Mobclix; it requests a Mobclix ad again and
	 * clears the open allocation marker.
	 */
	private void restartMobclixIfNeededAfterOpenAllocation() {
		if (cancelledMobclixForOpenAllocation) {
			doMobclixAdView();
			cancelledMobclixForOpenAllocation = false;
			
			currentOpenAllocationNetwork = openAllocationNone;
		}
	}
}
