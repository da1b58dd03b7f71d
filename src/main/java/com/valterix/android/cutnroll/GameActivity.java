/*
 * Runs one play session of a level: it reads the package and level indices from the launching
 * intent, builds a GameManager and a GameSurfaceView or GameView, and then moves through setup by
 * messages on a main-thread Handler that all end in doHandlerCommand. The startup chain runs from
 * a loading overlay, through UI data, dialogs and toast, to level loading and play, with each step
 * queuing the next. The pause form and the complete and failed dialogs are created once and then
 * shown or hidden, while progress such as unlocked level, stars, skips and opened packages is kept
 * in SaveLoad keys. onPause writes the engine's paused, completed and failed flags under "state."
 * keys, and onResume reads them back once to reopen the matching form. Every navigation method
 * sets isDestroyed and doNotSaveState, so later messages are dropped and the next onPause skips
 * saving.
 */
package com.valterix.android.cutnroll;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valterix.ads.AdView;
import com.valterix.ads.AdViewListener;
import com.valterix.ads.FullScreen;
import com.valterix.android.cutnroll.components.GameButton;
import com.valterix.android.cutnroll.components.GameSurfaceView;
import com.valterix.android.cutnroll.components.GameView;
import com.valterix.android.cutnroll.components.Margins;
import com.valterix.android.cutnroll.components.MyTranslateAnimation;
import com.valterix.android.cutnroll.components.TextParams;
import com.valterix.android.cutnroll.constants.Const;
import com.valterix.android.cutnroll.engine.DBReader;
import com.valterix.android.cutnroll.engine.GameEngine;
import com.valterix.android.cutnroll.engine.GameManager;
import com.valterix.android.cutnroll.util.SaveLoad;
import com.valterix.trace.ExceptionHandler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One onClick serves the pause form and both dialogs and tells the buttons apart by view id, so a
 * new button only needs a listener and a branch there.
 */
public class GameActivity extends Activity implements View.OnClickListener,
		View.OnKeyListener, AdViewListener, SensorEventListener {

	/**
	 * Message "what" codes for the handler need only be distinct. The payload is read per code in
	 * doHandlerCommand.
	 */
	public static final int HANDLER_LOADING_LEVEL_COMPLETE = 1;
	public static final int HANDLER_LOAD_LEVEL = 3;
	public static final int HANDLER_INITIALIZING_COMPLETE = 8;
	public static final int HANDLER_LEVEL_FAILED = 11;
	public static final int HANDLER_LOAD_UI_TEXTURES = 13;
	/**
	 * arg1 carries the star count earned, which goes to complete and to the complete form.
	 */
	public static final int HANDLER_LEVEL_COMPLETE = 14;
	public static final int HANDLER_PLAY_PAUSE_BUTTON_PRESSED = 15;
	/**
	 * obj must be the String to show. A null obj is ignored.
	 */
	public static final int HANDLER_SHOW_TOAST = 20;
	public static final int HANDLER_ADD_LOADING_LAYOUT = 16;
	public static final int HANDLER_EXIT_TO_MAIN_MENU = 29;
	/**
	 * obj must be a Float. The pause form's slide animation posts it while it runs.
	 */
	public static final int HANDLER_UPDATE_DARK_LAYOUT = 77;
	/**
	 * arg1 is the gravity for the ad layout and arg2 the display time in ms, with -1 for no limit.
	 * obj may carry a GameEngine, used when this activity has none yet.
	 */
	public static final int HANDLER_ADD_ADVIEW = 25;
	public static final int HANDLER_SHOW_FULLSCREEN_ADS = 941;
	public static final int HANDLER_REMOVE_ADVIEW = 8292;
	/**
	 * arg1 above 1 is taken as the vibration length in ms. Otherwise VIBRATE_DELAY applies.
	 */
	public static final int HANDLER_VIBRATE = 21;

	/**
	 * gameEngine stays null until HANDLER_LOADING_LEVEL_COMPLETE copies it from the manager, so
	 * code that can run earlier checks it for null.
	 */
	private GameManager gameListener;
	private GameEngine gameEngine;
	/**
	 * True while pauseLayout is attached to mainLayout. Show and cancel both check it so the view
	 * is never added twice or removed twice.
	 */
	private boolean isPauseShowing;

	private RelativeLayout pauseLayout;
	private RelativeLayout pauseMoveableLayout;
	private Dialog dialogComplete;
	private Dialog dialogFailed;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private Drawable starEmpty;
	private Drawable starFull;

	/**
	 * levelIndex counts from 1, since a newly opened package gets available level index 1. The
	 * pause title shows packageIndex plus one.
	 */
	private int packageIndex;
	private int levelIndex;
	private Handler handler;
	private int maxLevelIndex;
	/**
	 * Set by every navigation method. Once true, doHandlerCommand ignores all messages and
	 * onResume leaves again.
	 */
	private boolean isDestroyed = false;

	private int maxPackageIndex;
	/**
	 * Static, refreshed from "save.isShowAds" each time updatepreferences runs.
	 */
	public static boolean isShowAds;
	public static int speedResult = 0;
	/**
	 * Milliseconds for which the in-game banner image has been shown in place of the ad view,
	 * advanced by 100 on each timer tick.
	 */
	Timer bunnerTimer;
	int bunnerTimeCounter;
	/**
	 * adsTime is the display limit in ms taken from HANDLER_ADD_ADVIEW. adsTimeCounter counts up
	 * toward it and is reset for each level and each restart.
	 */
	Timer adsTimer;
	int adsTime;

	/**
	 * -1 until skipLevel reads the stored count for the current page.
	 */
	private int availableSkips = -1;

	/**
	 * Sound and help flags loaded by updatepreferences, always passed to the engine together
	 * through updatePreferences.
	 */
	private boolean isMusic;
	private boolean isSound;
	private boolean isVibration;
	private boolean isHelp;

	private Vibrator vibrator;

	private SaveLoad saveLoad;
	public static final String DEFAULT_BACKGROUND_FOLDER = "backgrounds/";
	public static final String DEFAULT_TEXTURES_FOLDER = "gfx/";
	/**
	 * Default vibration length in ms.
	 */
	public static final int VIBRATE_DELAY = 32;

	/**
	 * ARGB colours for the dialog and pause text and its shadow.
	 */
	public static final int TEXT_COLOR = 0xff1c7c73;
	public static final int TEXT_SHADOW_COLOR = 0xffffffff;
	private boolean isFullVersion;
	boolean isAdsTimerStarted;
	boolean isAdsInit;

	/**
	 * Overlay returned by MainMenuActivity.addLoadingLayout. It is removed once loading of the
	 * level finishes.
	 */
	private RelativeLayout loadingLayout;

	private RelativeLayout mainLayout;

	/**
	 * Set by onRestoreInstanceState after it has already released everything, so onDestroy does
	 * not release a second time.
	 */
	private boolean resourcesAreDestroyed = false;

	private int pauseFormWidth;

	/**
	 * Pixel size and densityDpi of the display. Text sizes below are computed as displayHeight
	 * times a factor divided by densityDpi.
	 */
	private int displayWidth;
	private int displayHeight;
	private int displayDIPDensity;

	boolean isWaitForNextLevel;
	int adsTimeCounter = 0;

	private View gameView;
	/**
	 * Holds the Const.GameConfig view type chosen in createGameView. Every cast of gameView is
	 * guarded by a check of this value.
	 */
	private int showedView;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;

	private static String testFilePath;

	public static String getTestFilePath() {
		return testFilePath;
	}

	public static void setTestFilePath(String path) {
		Log.e("", "SET TEST FILE PATH: " + path);
		testFilePath = path;
		// The chosen file is parsed anew, edits included.
		DBReader.destroyDBCache();
	}

	/**
	 * Shared static objects built on first use and reused by every later caller in the process.
	 */
	static Paint bitmapFilter;
	static Typeface gameFont;
	static Typeface loadingFont;
	static Typeface helpFont;

	/**
	 * Built once with anti-aliasing, bitmap filtering and dithering, then the same Paint is
	 * returned on every call.
	 */
	public static Paint getBitmapFilter() {
		if (bitmapFilter == null) {
			bitmapFilter = new Paint();
			bitmapFilter.setAntiAlias(true);
			bitmapFilter.setFilterBitmap(true);
			bitmapFilter.setDither(true);
		}
		return bitmapFilter;
	}

	/**
	 * The font is loaded from assets only on the first call. Later calls ignore the context and
	 * return the cached Typeface.
	 */
	public static Typeface getGameFont(Context context) {
		if (gameFont == null) {
			gameFont = Typeface.createFromAsset(context.getAssets(),
					"fonts/andyb.ttf");
		}
		return gameFont;
	}

	public static Typeface getLoadingFont(Context context) {
		if (loadingFont == null) {
			loadingFont = Typeface.createFromAsset(context.getAssets(),
					"fonts/levels_number_font.ttf");
		}
		return loadingFont;
	}

	@Override
	public void onDestroy() {
		// Release order is bitmaps, ad, view, manager, engine, then dialogs. Any exception, such
		// as null dialogs when setup never reached HANDLER_LOAD_UI_TEXTURES, ends the release at
		// that step and is swallowed.
		super.onDestroy();
		p("on destroy: resourcesAreDestroyed=" + resourcesAreDestroyed);
		if (resourcesAreDestroyed == false) {
			try {
				p("On destroy");

				// Pairs with lockAllByParentClass in onCreate.
				BitmapsCache.unlockAllByParentClass(GameActivity.class);

				if (isAdAdded()) {
					mainLayout.removeView(adLayout);
					adLayout = null;
					adView = null;
				}
				// If neither view type matches, which happens when createGameView returned null,
				// no view is destroyed.
				if (showedView == Const.GameConfig.SHOW_SURFACE_VIEW) {
					((GameSurfaceView) gameView).destroy();
				} else if (showedView == Const.GameConfig.SHOW_VIEW) {
					((GameView) gameView).destroy();
				}
				if (gameListener != null) {
					gameListener.destroyResources();
				}
				if (gameEngine != null) {
					gameEngine.destroyResources();
				}
				dialogComplete.dismiss();
				dialogFailed.dismiss();
				System.gc();
			} catch (Exception ex) {

			}

		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// A restored instance is not continued. The whole BitmapsCache is cleared rather than just
		// unlocked, the same resources as in onDestroy are released, and the finally block always
		// returns to the main menu.
		super.onRestoreInstanceState(savedInstanceState);
		try {
			p("onRestoreInstanceState");
			// Set first, so the later onDestroy skips its own release even if a step here throws.
			resourcesAreDestroyed = true;
			BitmapsCache.destroy();
			if (isAdAdded()) {
				mainLayout.removeView(adLayout);
				adLayout = null;
				adView = null;
			}
			if (showedView == Const.GameConfig.SHOW_SURFACE_VIEW) {
				((GameSurfaceView) gameView).destroy();
			} else if (showedView == Const.GameConfig.SHOW_VIEW) {
				((GameView) gameView).destroy();
			}
			if (gameListener != null) {
				gameListener.destroyResources();
			}
			if (gameEngine != null) {
				gameEngine.destroyResources();
			}
			dialogComplete.dismiss();
			dialogFailed.dismiss();
			System.gc();
		} catch (Exception ex) {

		} finally {
			finishGame();
		}
	}

	/**
	 * isDestroyed silences the handler. doNotSaveState makes the coming onPause skip saving, and
	 * the extras ask MainMenuActivity for its main menu with no page chosen.
	 */
	private void finishGame() {
		isDestroyed = true;
		doNotSaveState = true;
		Intent intent = new Intent();
		intent.setClass(GameActivity.this, MainMenuActivity.class);
		intent.putExtra("andr.example.cutit.isShowMainMenu", true);
		intent.putExtra("andr.example.cutit.isShowPackageSelector", false);
		intent.putExtra("andr.example.cutit.showPage", -1);
		startActivity(intent);
		finish();
		closeDialogWhenExit();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		isFinishing();
	}

	/**
	 * Must run before GameManager is built, because the constructor takes displayWidth and
	 * displayHeight. Text sizing later divides by displayDIPDensity.
	 */
	public void readDisplayParameters() {
		displayWidth = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		displayHeight = this.getWindow().getWindowManager()
				.getDefaultDisplay().getHeight();
		DisplayMetrics d = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(d);
		displayDIPDensity = d.densityDpi;
	}

	/**
	 * Checks identity against mainLayout's children instead of keeping a flag, so any removeView
	 * done elsewhere is seen. Returns false while adLayout is null.
	 */
	private boolean isAdAdded() {
		if (adLayout != null) {
			int len = mainLayout.getChildCount();
			View child;
			for (int k = 0; k < len; k++) {
				child = mainLayout.getChildAt(k);
				if (adLayout == child) {
					return true;
				}
			}
		}

		return false;
	}

	// ///////////////ADS
	private void startAdsTimer() {
		// Runs only for a time-limited ad that is allowed. The null check keeps a single timer,
		// which ticks every 100 ms after a first delay of 100 ms.
		if (doNotShowAds != true && isMovingAds == true) {
			isAdsTimerStarted = true;
			if (adsTimer == null) {
				adsTimer = new Timer();
				adsTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (isAdsTimerStarted) {
							// Example: with adsTime 3000 the counter reaches 3000 on the 30th tick
							// and the removal is posted on the 31st, about 3.1 s in. If the ad is
							// not attached then, the timer keeps ticking.
							if (adsTimeCounter >= adsTime) {

								if (isAdAdded()) {
									// Removal goes through the handler so the view change runs on
									// the main thread. Clearing isMovingAds stops unPause and
									// startAdsTimer from starting it again.
									handler.sendMessage(handler
											.obtainMessage(HANDLER_REMOVE_ADVIEW));

									isAdsTimerStarted = false;
									isMovingAds = false;
									adsTimer.cancel();
									if (adsTimer != null) {
										adsTimer.cancel();
										adsTimer = null;
									}
								}

							} else {
								adsTimeCounter += 100;
							}

						} else {
							// Reached when isAdsTimerStarted was cleared, for example by a new
							// HANDLER_ADD_ADVIEW. The ad is taken down and the timer ended.
							handler.sendMessage(handler
									.obtainMessage(HANDLER_REMOVE_ADVIEW));
							adsTimer.cancel();
							if (adsTimer != null) {
								adsTimer.cancel();
								adsTimer = null;
							}
						}
					}
				}, 100, 100);
			}
		}
	}

	/**
	 * Cancels the timer but keeps adsTimeCounter, so a later startAdsTimer continues with only the
	 * remaining time.
	 */
	private void pauseAdsTimer() {
		if (doNotShowAds == false) {
			if (isMovingAds && isAdsTimerStarted) {
				isAdsTimerStarted = false;
				if (adsTimer != null) {
					adsTimer.cancel();
					adsTimer = null;
				}
			}
		}
	}

	/**
	 * Counterpart of startAdsTimer for the banner image shown when offline. It does not check
	 * isMovingAds itself; the caller does.
	 */
	private void startBunnerInstedAdsTimer() {
		if (doNotShowAds != true) {
			if (bunnerTimer == null) {
				bunnerTimer = new Timer();
				bunnerTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// When the limit is reached the image is hidden and isMovingAds cleared,
						// so this timer runs once per shown image.
						if (bunnerTimeCounter >= adsTime) {
							stopBunnerInstedAds();
							isMovingAds = false;
							bunnerTimer.cancel();
							if (bunnerTimer != null) {
								bunnerTimer.cancel();
								bunnerTimer = null;
							}
						} else {
							bunnerTimeCounter += 100;
						}
					}
				}, 100, 100);
			}
		}
	}

	/**
	 * Does nothing before the engine exists.
	 */
	private void stopBunnerInstedAds() {
		if (gameEngine != null) {
			gameEngine.setAdImageVisibility(false);
		}
	}

	// //////////////// END ADS

	public void doHandlerCommand(Message msg) {

		// The startup chain is INITIALIZING_COMPLETE, then LOAD_UI_TEXTURES, then LOAD_LEVEL, with
		// LOADING_LEVEL_COMPLETE arriving later. Each case queues the next message, so each step
		// runs in its own pass of the message loop.
		if (msg != null && isDestroyed == false) {
			switch (msg.what) {
			case HANDLER_LOADING_LEVEL_COMPLETE:
				// From here on gameEngine is set. pause, unPause and the form methods rely on it.
				gameEngine = gameListener.getEngine();
				gameEngine.updatePreferences(isSound, isMusic, isVibration,
						isHelp);
				// pauseLayout already exists, because HANDLER_LOAD_UI_TEXTURES creates it before
				// the first HANDLER_LOAD_LEVEL is queued.
				updatePauseText();
				mainLayout.removeView(loadingLayout);
				// onKeyDown toggles pause only in STATE_GAME, set once loading is done.
				gameListener.setState(GameManager.STATE_GAME);

				// Touch may still be off after nextLevel or the pause form disabled it.
				if (gameListener.isTouchAvailable == false) {
					gameListener.enaibleTouchEvents();
				}
				gameListener.allowCut();

				// nextLevel sets stopWorld while it switches levels. It is cleared here so the new
				// level runs.
				if (gameEngine.stopWorld) {
					gameEngine.stopWorld = false;
				}
				gameEngine.startAllAnimation();
				// Ad counters start from zero for each loaded level.
				adsTimeCounter = 0;
				bunnerTimeCounter = 0;

				break;
			case HANDLER_LOAD_LEVEL:

				// The counter is kept in storage so it spans activity restarts. It is reset to 0
				// when it reaches the limit and saved afterwards, so the stored value stays below
				// the limit; with fullForAds off it is never touched.
				boolean fullForAds = saveLoad.getBoolean(
						"save.fullForAds", false);
				if (fullForAds) {
					fullAdsLevelCounter = saveLoad
							.getInt("save.fullAdsLevelCounter");
					fullAdsLevelCounter++;
					// every 7th loaded level shows the full screen ad
					if (fullAdsLevelCounter >= Const.FULL_ADS_LEVEL_COUNTER) {
						fullAdsLevelCounter = 0;
						handler.sendMessage(handler
								.obtainMessage(HANDLER_SHOW_FULLSCREEN_ADS));
					}
					saveLoad.putInt(
							"save.fullAdsLevelCounter",
							fullAdsLevelCounter);
				}

				gameListener.startLevelLoading(packageIndex, levelIndex, false);
				gameListener.setState(GameManager.STATE_LOADING);
				break;

			case HANDLER_INITIALIZING_COMPLETE:

				// addLoadingLayout receives the current overlay and returns the one to keep.
				loadingLayout = MainMenuActivity.addLoadingLayout(mainLayout,
						loadingLayout, loadingFont, 0);
				gameListener.setState(GameManager.STATE_LOADING);
				handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_UI_TEXTURES));
				break;

			case HANDLER_LOAD_UI_TEXTURES:
				gameListener.createUIdata();

				createDialogs();
				createToast();
				handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_LEVEL));
				break;

			case HANDLER_ADD_LOADING_LAYOUT:
				loadingLayout = MainMenuActivity.addLoadingLayout(mainLayout,
						loadingLayout, loadingFont, 0);
				break;

			// Same toggle as onKeyDown but without the STATE_GAME check. nextLevel posts this
			// message before a full-screen ad.
			case HANDLER_PLAY_PAUSE_BUTTON_PRESSED:
				if (isDestroyed == false) {
					if (gameEngine.isPaused) {
						if (isPauseShowing) {
							cancelPauseDialog();
						}
						unPause();
					} else {
						if (isPauseShowing == false) {
							showPauseDialog();
						}
						pause();
					}
				}
				break;

			case HANDLER_LEVEL_COMPLETE:
				gameListener.cancelCursor();
				// complete returns true on every path, so the form is shown after each completed
				// level.
				boolean isShowCompleteDialog = complete(msg.arg1);
				if (isShowCompleteDialog) {
					showCompleteForm(msg.arg1);
				}
				break;

			case HANDLER_LEVEL_FAILED:
				showFailedForm();
				break;

			case HANDLER_VIBRATE:
				int delay = VIBRATE_DELAY;
				// Example: arg1 100 gives a 100 ms vibration, while arg1 0 or 1 gives
				// VIBRATE_DELAY.
				if (msg.arg1 > 1) {
					delay = msg.arg1;
				}
				if (isVibration) {
					vibrator.vibrate(delay);
				}
				break;
			case HANDLER_UPDATE_DARK_LAYOUT:
				if (gameListener != null) {
					// Any other object type in obj throws a ClassCastException here.
					Float value = (Float) msg.obj;
					gameListener.setDarkLayoutTransparency(value.floatValue());
				}

				break;

			case HANDLER_EXIT_TO_MAIN_MENU:
				exitToLevelSelect();
				break;

			case HANDLER_SHOW_TOAST:
				if (msg.obj != null)
					showToast((String) msg.obj);
				break;

			case HANDLER_ADD_ADVIEW:
				final int gravity = msg.arg1;
				final int movingTime = msg.arg2;
				// Cleared before anything else. Startup only goes ahead while adLayout exists, ads
				// are enabled and doNotShowAds is false.
				isAdsTimerStarted = false;
				if (adLayout != null && isShowAds && doNotShowAds == false) {
					if (checkConnectivity()) {
						// When the ad is already attached only its gravity changes, and the timer
						// restarts with the previous adsTime.
						if (isAdAdded()) {
							adLayout.setGravity(gravity);
							if (isMovingAds) {
								startAdsTimer();
							}
						} else {
							// loadWebView requests ads only on its first call in this activity.
							loadWebView();
							adLayout.setGravity(gravity);
							mainLayout.addView(adLayout);
							// movingTime -1 means the ad stays until removed elsewhere. Any other
							// value becomes the limit in ms.
							if (movingTime != -1) {
								adsTime = movingTime;
								isMovingAds = true;
							} else {
								adsTime = 0;
								isMovingAds = false;
							}
							if (isMovingAds) {
								startAdsTimer();
							}
						}
					} else {
						// ad is not available, showing the banner image instead
						if (gameEngine != null) {
							// Offline, the engine draws its own ad image. The GameEngine in obj is
							// used while this activity has not yet been handed the engine.
							gameEngine.setAdImageVisibility(true);
						} else if (msg.obj != null) {
							((GameEngine) msg.obj).setAdImageVisibility(true);
						}
						if (movingTime != -1) {
							adsTime = movingTime;
							isMovingAds = true;
						} else {
							adsTime = 0;
							isMovingAds = false;
						}
						if (isMovingAds) {
							startBunnerInstedAdsTimer();
						}

					}

				}
				break;

			case HANDLER_SHOW_FULLSCREEN_ADS:
				// The full-screen ad is presented only when a network is connected; otherwise the
				// request is dropped.
				if (checkConnectivity()) {
					FullScreen.presentAd(GameActivity.this);
				}
				break;

			case HANDLER_REMOVE_ADVIEW:
				// Posted by the ad timers. The check keeps removeView from running when the ad was
				// never attached.
				if (isAdAdded()) {
					mainLayout.removeView(adLayout);
				}
				break;
			}
		}
	}

	/**
	 * Built once by createToast in HANDLER_LOAD_UI_TEXTURES. showToast needs it, so it cannot run
	 * before that step.
	 */
	private Toast toast;

	private int fullAdsLevelCounter;

	/**
	 * Reuses the one Toast and swaps its text, so a new message replaces the old one instead of
	 * stacking.
	 */
	private void showToast(String text) {
		((TextView) toast.getView().findViewById(R.id.ToastTextView))
				.setText(text);
		toast.show();

	}

	private void createToast() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.custom_toast, null);
		// Example: height 1280 px at 320 dpi gives 1280 * 8 / 320 = 32. Integer division drops any
		// fraction.
		int toastTextSize = (displayHeight * 8) / displayDIPDensity;
		TextView toastText = (TextView) layout
				.findViewById(R.id.ToastTextView);
		toastText.setTypeface(loadingFont);
		toastText.setTextSize(toastTextSize);

		toast = new Toast(getApplicationContext());
		// Shown centred horizontally, 50 px above the bottom edge.
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);

	}

	private void updatepreferences() {
		// Each flag defaults to true when its key is missing. During onCreate the engine is still
		// null, so only the fields are set.
		isShowAds = saveLoad.getBoolean("save.isShowAds",
				true);

		isVibration = saveLoad
				.getBoolean("isVibration", true);
		isHelp = saveLoad.getBoolean("isHelp", true);
		isSound = saveLoad.getBoolean("isSound", true);
		isMusic = saveLoad.getBoolean("isMusic", true);
		if (gameEngine != null) {
			gameEngine.updatePreferences(isSound, isMusic, isVibration, isHelp);
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		p("On create....");


		// Paired with unlockAllByParentClass in onDestroy.
		if (BitmapsCache.isCreated) {
			BitmapsCache.lockAllByParentClass(GameActivity.class);
			BitmapsCache.print(GameActivity.class.getName());
		}

		// Volume keys control the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Must precede the GameManager constructor, which takes the display size.
		readDisplayParameters();

		setContentView(R.layout.game);
		mainLayout = (RelativeLayout) findViewById(R.id.MainLayout);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// Created on the main thread, so every message, including those posted from timer threads,
		// is handled there.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				doHandlerCommand(msg);
			}
		};
		saveLoad = new SaveLoad(this.getApplicationContext());
		// Fills the static typefaces. createToast and addLoadingLayout read the loadingFont field
		// directly, so this call must come first.
		getLoadingFont(this.getApplicationContext());
		getGameFont(this.getApplicationContext());

		// The ad view and its layout are built up front. adLayout is attached to mainLayout only
		// on HANDLER_ADD_ADVIEW.
		adView = (AdView) View.inflate(this, R.layout.ad_view, null);
		adView.setAdViewListener(this);
		adView.setVisibility(View.VISIBLE);

		adLayout = new LinearLayout(this);
		adLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		adLayout.addView(adView);

		// Clearing the flag at creation means onResume restores nothing for a new instance. Only a
		// resume of this instance after onPause restores state.
		boolean isSaveState = saveLoad
				.getBoolean("state.isSaveState");
		if (isSaveState) {
			saveLoad.putBoolean("state.isSaveState", false);
		}
		// The launching intent must carry these extras; without any extras the bundle is null and
		// the reads below throw.
		Bundle bundle = getIntent().getExtras();

		levelIndex = bundle.getInt("andr.example.cutit.levelIndex");
		isFullVersion = bundle.getBoolean("andr.example.cutit.isFullVersion");
		packageIndex = bundle.getInt("andr.example.cutit.packageIndex");
		maxLevelIndex = bundle.getInt("andr.example.cutit.maxLevelIndex");
		maxPackageIndex = bundle.getInt("andr.example.cutit.maxPackageIndex");

		// The manager gets the handler, which is its channel back into doHandlerCommand.
		gameListener = new GameManager(this.getApplicationContext(), handler,
				displayWidth, displayHeight, packageIndex, levelIndex);
		gameListener.setState(GameManager.STATE_INITIALIZING);

		updatepreferences();

		try {
			gameView = createGameView();
		} catch (Exception e) {
			p("ERROR: wrong api level " + e);
			e.printStackTrace();
		}
		mainLayout.addView(gameView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));

		// The manager is set on whichever concrete view type was built.
		if (showedView == Const.GameConfig.SHOW_VIEW) {
			((GameView) gameView).setGameListener(gameListener);
		} else if (showedView == Const.GameConfig.SHOW_SURFACE_VIEW) {
			((GameSurfaceView) gameView).setGameListener(gameListener);
		}

		// The accelerometer listener is removed in onPause and added again in onResume.
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);

	}

	private View createGameView() {
		// The choice is recorded in showedView before any view is built. Any other type value
		// yields null.
		showedView = Const.GameConfig.getViewType();
		// 200 - surface view, 100 - default view
		if (showedView == Const.GameConfig.SHOW_SURFACE_VIEW) {
			return new GameSurfaceView(this);
		} else if (showedView == Const.GameConfig.SHOW_VIEW) {
			return new GameView(this);
		}

		return null;
	}

	AdView adView;
	LinearLayout adLayout;
	/**
	 * isMovingAds is true while the current ad or banner image has a time limit. nextLevel resets
	 * doNotShowAds to false.
	 */
	boolean isMovingAds;
	boolean doNotShowAds;

	private void loadWebView() {
		// adView.showAds is posted to the UI thread once, and isAdsInit blocks later calls.
		if (!isAdsInit) {
			runOnUiThread(new Runnable() {
				public void run() {
		            adView.showAds();
		        }
	        });
		}

		isAdsInit = true;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Background music stops on every pause when music is enabled, whether or not the state is
		// saved.
		if (isMusic && gameEngine != null) {
			gameEngine.stopBackgroundMusic();
		}
		// doNotSaveState skips the save for one pause only, since it is reset here. The saved
		// isPaused is read before the engine is paused below, so it records the state the player
		// left.
		if (doNotSaveState == false) {
			if (gameEngine != null) {
				p(gameEngine.isPaused + "    " + gameEngine.isCompleted + "    "
						+ gameEngine.isFailed);
				saveLoad.putInt("state.levelIndex", levelIndex);
				saveLoad.putBoolean("state.isSaveState", true);
				saveLoad.putBoolean(
						"state.gameEngine.isPaused",
						gameEngine.isPaused);
				saveLoad.putBoolean(
						"state.gameEngine.isCompleted",
						gameEngine.isCompleted);
				saveLoad.putBoolean(
						"state.gameEngine.isFailed",
						gameEngine.isFailed);

				// Only a running level is paused, so a completed or failed level keeps its flags.
				// No pause form is shown here.
				if (gameEngine.isPaused == false
						&& gameEngine.isCompleted == false
						&& gameEngine.isFailed == false) {
					gameEngine.pause();
				}
			}
		} else {
			doNotSaveState = false;
		}
		mSensorManager.unregisterListener(this);
	}

	private final float NOISE = 0.75f;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (gameListener != null && gameListener.gameEngine != null
				&& gameListener.gameEngine.world == null) {
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// MENU and BACK are always consumed, so the activity never closes on BACK here. They
		// toggle pause only once level data is read and the manager is in STATE_GAME.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
				if (gameListener != null && gameListener.dbreader != null
						&& gameListener.dbreader.isFinished
						&& gameListener.state == GameManager.STATE_GAME) {

					if (gameEngine.isPaused) {
						if (isPauseShowing) {
							cancelPauseDialog();
						}
						unPause();
					} else {
						if (isPauseShowing == false) {
							showPauseDialog();
						}
						pause();
					}

				}

				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				return true;
			}

			return false;
		}

		return false;
	}

	/**
	 * Plain holder of the three engine state flags. print writes them through DBReader.ps.
	 */
	public static class GameStateBoolens {
		public boolean isCompleted;
		public boolean isPaused;
		public boolean isFailed;

		public GameStateBoolens() {
		}

		public void print() {
			DBReader.ps("isPaused=" + isPaused + "  isCompleted="
					+ isCompleted + "   isFailed=" + isFailed);
		}

		public GameStateBoolens(boolean isCompleted, boolean isPaused,
				boolean isFailed) {
			this.isCompleted = isCompleted;
			this.isPaused = isPaused;
			this.isFailed = isFailed;
		}
	}

	public void resumeToGame() {
		// Repeats the restore step of onResume. The flags are read once, because isSaveState is
		// cleared before use.
		updatepreferences();
		boolean isSaveState = saveLoad
				.getBoolean("state.isSaveState");
		if (isSaveState) {
			saveLoad.putBoolean("state.isSaveState", false);
			boolean isPaused = saveLoad
					.getBoolean("state.gameEngine.isPaused");
			boolean isCompleted = saveLoad
					.getBoolean("state.gameEngine.isCompleted");
			boolean isFailed = saveLoad
					.getBoolean("state.gameEngine.isFailed");
			// The complete form needs stars, which come from storage because the original message
			// is gone. A level saved as paused stays paused, and only a running one is resumed.
			if (isCompleted == true) {
				int numberOfStars = saveLoad
						.getInt("save.numberOfStars_"
								+ packageIndex + "_" + levelIndex);
				showCompleteForm(numberOfStars);
			} else if (isFailed == true) {
				showFailedForm();
			} else if (isPaused == false && isCompleted == false
					&& isFailed == false && isPaused == false) {
				if (isPauseShowing) {
					cancelPauseDialog();
				}
				unPause();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The activity was already leaving, so it leaves again instead of restoring.
		if (isDestroyed) {
			finishGame();
			return;
		}
		ExceptionHandler.register(this);
		updatepreferences();
		// Nothing is restored after onCreate, which cleared the flag. State saved by onPause is
		// consumed once here.
		boolean isSaveState = saveLoad
				.getBoolean("state.isSaveState");
		if (isSaveState) {
			saveLoad.putBoolean("state.isSaveState", false);
			boolean isPaused = saveLoad
					.getBoolean("state.gameEngine.isPaused");
			boolean isCompleted = saveLoad
					.getBoolean("state.gameEngine.isCompleted");
			boolean isFailed = saveLoad
					.getBoolean("state.gameEngine.isFailed");
			if (isCompleted == true) {
				// Reads the key complete writes, "save.numberOfStars_" followed by package and
				// level, for example "save.numberOfStars_0_5".
				int numberOfStars = saveLoad
						.getInt("save.numberOfStars_"
								+ packageIndex + "_" + levelIndex);
				showCompleteForm(numberOfStars);
			} else if (isFailed == true) {
				showFailedForm();
			} else if (isPaused == false && isCompleted == false
					&& isFailed == false && isPaused == false) {
				if (isPauseShowing) {
					cancelPauseDialog();
				}
				unPause();
			}
		}
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);

	}

	/**
	 * Works depth-first: it drops background callbacks, recurses into children, then removes them.
	 * A null view is ignored.
	 */
	public static void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}
	}

	private void cancelPauseDialog() {

		// Reverses showPauseDialog, turning touch back on and clearing the dark layer value set
		// during the slide-in.
		if (isPauseShowing) {
			isPauseShowing = false;
			gameListener.setDarkLayoutTransparency(-1);
			mainLayout.removeView(pauseLayout);

			gameListener.enaibleTouchEvents();
		}
	}

	private Animation pauseInAnimation;

	private void showPauseDialog() {

		// Touch is turned off while the form is shown, so the level takes no input behind it.
		if (isPauseShowing == false) {
			mainLayout.addView(pauseLayout);
			pauseMoveableLayout.startAnimation(pauseInAnimation);
			isPauseShowing = true;
			gameListener.disableTouchEvents();
		}

	}

	private void createPauseDialog() {
		pauseLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.pause, null);
		pauseMoveableLayout = (RelativeLayout) pauseLayout
				.findViewById(R.id.PauseMainForm);
		// The form takes pauseFormWidth on the left, and PausePlayButton fills the rest of the
		// width. Example: display 800 wide with a 300 px form gives a 500 px resume area starting
		// at x 300.
		pauseFormWidth = Const.getPauseFormWidth();

		int textSize = Const.multiplicateByHeightScale(40);

		TextParams.setFontAndTextToTextView(pauseLayout,
				new int[] { R.id.PauseTextView },
				new TextParams[] { new TextParams(textSize, TEXT_COLOR,
						TextParams.CALCULATE, TEXT_SHADOW_COLOR, gameFont) });
		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(
				pauseFormWidth, RelativeLayout.LayoutParams.FILL_PARENT);
		pauseMoveableLayout.setLayoutParams(rparams);
		pauseMoveableLayout.setBackgroundResource(R.drawable.dialog_left);
		// Slides the form in from -pauseFormWidth to 0 over 600 ms and posts
		// HANDLER_UPDATE_DARK_LAYOUT to the handler as it runs.
		pauseInAnimation = new MyTranslateAnimation(handler,
				HANDLER_UPDATE_DARK_LAYOUT, -pauseFormWidth, 0.0f, 0.0f, 0.0f);
		pauseInAnimation.setDuration(600L);
		pauseMoveableLayout.setAnimation(pauseInAnimation);

		RelativeLayout ppb = (RelativeLayout) pauseLayout
				.findViewById(R.id.PausePlayButton);
		RelativeLayout.LayoutParams rparams1 = new RelativeLayout.LayoutParams(
				(displayWidth - pauseFormWidth), RelativeLayout.LayoutParams.FILL_PARENT);
		rparams1.leftMargin = pauseFormWidth;
		ppb.setLayoutParams(rparams1);
		ppb.setOnClickListener(this);

		((GameButton) pauseLayout.findViewById(R.id.PauseRestartButton))
				.setOnClickListener(this);

		((GameButton) pauseLayout.findViewById(R.id.PauseMainMenuButton))
				.setOnClickListener(this);

		((GameButton) pauseLayout.findViewById(R.id.PauseSkipButton))
				.setOnClickListener(this);

		GameButton soundButton = (GameButton) pauseLayout
				.findViewById(R.id.PauseSoundButton);
		GameButton musicButton = (GameButton) pauseLayout
				.findViewById(R.id.PauseMusicButton);
		soundButton.setOnClickListener(this);
		musicButton.setOnClickListener(this);
		// Child 1 is the off face. The initial faces come from Const.isMusic and Const.isSound.
		if (Const.isMusic == false) {
			musicButton.setDisplayedChild(1);
		}
		if (Const.isSound == false) {
			soundButton.setDisplayedChild(1);
		}
	}

	private void updatePauseText() {
		// Example: packageIndex 1 and levelIndex 5 give "Level 2-5". A size of 800 px at 240 dpi
		// gives 800 * 14 / 240 = 46.
		String text = "Level " + (packageIndex + 1) + "-" + levelIndex;
		TextView tv = ((TextView) pauseLayout.findViewById(R.id.PauseTextView));
		int levelTextSize = (displayHeight * 14) / displayDIPDensity;
		tv.setTextSize(levelTextSize);
		tv.setText(text);

	}

	private void createFailedDialog() {
		dialogFailed = new Dialog(GameActivity.this, R.style.Dialog) {

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// BACK and MENU are consumed, so the dialog cannot be closed by key. Other keys
				// are not handled.
				return keyCode == KeyEvent.KEYCODE_BACK
						|| keyCode == KeyEvent.KEYCODE_MENU;
			}
		};
		dialogFailed.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		dialogFailed.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogFailed.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialogFailed.setContentView(R.layout.failed);

		int dialogFailedTextSize = Const.multiplicateByHeightScale(40);
		// Window animations are turned off, so the dialog appears and disappears at once.
		dialogFailed.getWindow().setWindowAnimations(0);
		((GameButton) dialogFailed.findViewById(R.id.FailedRestartButton))
				.setOnClickListener(this);
		((GameButton) dialogFailed.findViewById(R.id.FailedSkipButton))
				.setOnClickListener(this);
		((GameButton) dialogFailed.findViewById(R.id.FailedMainMenuButton))
				.setOnClickListener(this);

		TextParams.setFontAndTextToTextView(dialogFailed,
				new int[] { R.id.FailedTextView }, new TextParams[] { new TextParams(
						getString(R.string.failed_text), dialogFailedTextSize,
						TEXT_COLOR, TextParams.CALCULATE, TEXT_SHADOW_COLOR, loadingFont, new Margins(
								10, 15, 10, 15, Const.getHeightScale())) });
	}

	private void createCompleteDialog() {
		dialogComplete = new Dialog(GameActivity.this, R.style.Dialog) {

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK
						|| keyCode == KeyEvent.KEYCODE_MENU;
			}
		};
		dialogComplete.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		dialogComplete.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogComplete.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialogComplete.setContentView(R.layout.complete);

		int dialogCompleteTextSize = Const.multiplicateByHeightScale(40);

		// Scales the engine's star diameter from the reference width to this display. The
		// multiplications come before the division, so truncation by the cast happens only at the
		// end.
		int starSize = (int)(GameEngine.DEFAULT_STAR_RADIUS[0] * 2 * displayWidth / Const.DEFAULT_DISPLAY_WIDTH);
		
		dialogComplete.getWindow().setWindowAnimations(0);
		((GameButton) dialogComplete.findViewById(R.id.CompleteMainMenuButton))
				.setOnClickListener(this);
		((GameButton) dialogComplete.findViewById(R.id.CompleteNextLevelButton))
				.setOnClickListener(this);
		((GameButton) dialogComplete.findViewById(R.id.CompleteRestartButton))
				.setOnClickListener(this);

		// Text is left unset here; showCompleteForm picks it from the star count.
		TextParams.setFontAndTextToTextView(dialogComplete,
				new int[] { R.id.CompleteTextView }, new TextParams[] { new TextParams(
						dialogCompleteTextSize, TEXT_COLOR, TextParams.CALCULATE, TEXT_SHADOW_COLOR, loadingFont, new Margins(
								10, 15, 10, 15, Const.getHeightScale())) });
		
		starFull = getResources().getDrawable(R.drawable.star_full);
		starEmpty = getResources().getDrawable(R.drawable.star_empty);

		star1 = (ImageView) dialogComplete.findViewById(R.id.CompleteStar_1);
		star2 = (ImageView) dialogComplete.findViewById(R.id.CompleteStar_2);
		star3 = (ImageView) dialogComplete.findViewById(R.id.CompleteStar_3);
		star1.setMinimumWidth(starSize);
		star1.setMinimumHeight(starSize);
		star2.setMinimumWidth(starSize);
		star2.setMinimumHeight(starSize);
		star3.setMinimumWidth(starSize);
		star3.setMinimumHeight(starSize);

	}

	/**
	 * All three must exist before any show method runs. They are built during
	 * HANDLER_LOAD_UI_TEXTURES.
	 */
	private void createDialogs() {
		createPauseDialog();
		createCompleteDialog();
		createFailedDialog();

	}

	/**
	 * text and ids are parallel arrays, so text must be at least as long as ids. A null text entry
	 * keeps the layout's label.
	 */
	public void setFontAndOnClickListenerToButton(Dialog dialog,
			String[] text, int[] ids) {
		Button button;
		for (int k = 0; k < ids.length; k++) {

			button = (Button) dialog.findViewById(ids[k]);
			button.setTypeface(loadingFont);
			button.setOnClickListener(this);
			if (text[k] != null) {
				button.setText(text[k]);
			}
		}
	}

	public void setAvalaibleSkips(int skips) {
		// Skips are stored per package and per page of levels. Example: with 12 levels per page,
		// levelIndex 13 gives page 2 and the key "save.skipsInPaqe_0_2" for package 0.
		int currPage = (levelIndex - 1) / LevelSelectActivity.LEVELS_PER_PAGE;
		saveLoad.putInt("save.skipsInPaqe_"
				+ this.packageIndex + "_" + (currPage + 1), skips);
	}

	/**
	 * Reads the count stored under the current level's page key, the one setAvalaibleSkips writes.
	 */
	public int getAvalaibleSkips() {
		int currPage = (levelIndex - 1) / LevelSelectActivity.LEVELS_PER_PAGE;
		return saveLoad.getInt("save.skipsInPaqe_"
				+ this.packageIndex + "_" + (currPage + 1));
	}

	/**
	 * showPage is the package the selector should open on.
	 */
	private void goTopackageSelector(int packageIndex) {
		isDestroyed = true;
		doNotSaveState = true;
		Intent intent = new Intent();
		intent.setClass(GameActivity.this, MainMenuActivity.class);
		intent.putExtra("andr.example.cutit.isShowMainMenu", false);
		intent.putExtra("andr.example.cutit.isShowPackageSelector", true);
		intent.putExtra("andr.example.cutit.showPage", packageIndex);
		startActivity(intent);
		finish();
		closeDialogWhenExit();
	}

	private void goToFeedback() {
		isDestroyed = true;
		doNotSaveState = true;
		Intent intent = new Intent();

		intent.setClass(GameActivity.this, MainMenuActivity.class);
		intent.putExtra("andr.example.cutit.isShowMainMenu", false);
		intent.putExtra("andr.example.cutit.isShowPackageSelector", true);
		intent.putExtra("andr.example.cutit.showPage", 1);
		startActivity(intent);
		finish();
		closeDialogWhenExit();
	}

	/**
	 * availableLevelIndex is read before anything is written. It is the highest unlocked level of
	 * this package.
	 */
	private boolean complete(int numberOfStars) {

		int availableLevelIndex = saveLoad
				.getInt("save.availableLevelIndex_"
						+ this.packageIndex);
		saveLoad.getBoolean("save.isFeedBackSetted");

		// Finishing the last level opens the next package once, with its first level unlocked.
		if (levelIndex == maxLevelIndex && packageIndex + 1 <= maxPackageIndex
				&& !saveLoad.getBoolean("save.isPackageOpen_"
						+ (this.packageIndex + 1))) {
			// open the next package
			saveLoad.putBoolean("save.isPackageOpen_"
					+ (this.packageIndex + 1), true);
			saveLoad.putInt("save.availableLevelIndex_"
					+ (this.packageIndex + 1), 1);
		}
		// Example: levelIndex 4 with 3 available makes 5 available. The value is capped at
		// maxLevelIndex, so finishing the last level keeps it at the maximum and every replay of
		// the last level comes here.
		if (availableLevelIndex < levelIndex + 1) {
			// A skip passes -1, which is stored only when no count exists yet because the -1
			// default ties. The level is then marked as passed without stars.
			availableLevelIndex = levelIndex + 1;
			if (availableLevelIndex > maxLevelIndex) {
				availableLevelIndex = maxLevelIndex;
			}
			saveLoad.putInt("save.availableLevelIndex_"
					+ packageIndex, availableLevelIndex);
			// store the number of stars for the level, unless a replay of the last level has fewer
			if (numberOfStars >= saveLoad.getInt("save.numberOfStars_"
					+ packageIndex + "_" + levelIndex, -1)) {
				saveLoad.putInt("save.numberOfStars_"
						+ packageIndex + "_" + levelIndex, numberOfStars);
			}
		} else {
			// level was already opened, keep the better star count
			int n = saveLoad.getInt("save.numberOfStars_"
					+ packageIndex + "_" + levelIndex, -1);
			// Strictly greater, so an equal score is not rewritten and a skip's -1 never replaces
			// a real count.
			if (numberOfStars > n) {
				saveLoad.putInt("save.numberOfStars_"
						+ packageIndex + "_" + levelIndex, numberOfStars);
			}
		}

		return true;
	}

	/**
	 * Stops cursor and cutting, pauses the engine and shows the dialog once. It needs the engine
	 * and dialogs to exist.
	 */
	private void showFailedForm() {
		p("show failed dialog");
		gameListener.cancelCursor();
		gameListener.noCut();
		gameEngine.pause();
		if (dialogFailed.isShowing() == false) {
			dialogFailed.show();
		}
		hideUnusedDialogs();

	}

	private void hideUnusedDialogs() {

		if (isPauseShowing) {
			cancelPauseDialog();
		}

	}

	/**
	 * Star images and text are set only when the dialog is newly shown. A count outside 0 to 3,
	 * such as a stored -1, leaves the previous images and text in place.
	 */
	private void showCompleteForm(int numberOfStars) {
		p("show complete dialog");
		gameListener.cancelCursor();
		gameListener.noCut();
		gameEngine.pause();

		if (dialogComplete.isShowing() == false) {
			dialogComplete.show();

			TextView textView = (TextView) dialogComplete
					.findViewById(R.id.CompleteTextView);
			switch (numberOfStars) {

			case 3:
				// Example: a count of 2 gives two full stars, one empty star and complete_text_2.
				star1.setImageDrawable(starFull);
				star2.setImageDrawable(starFull);
				star3.setImageDrawable(starFull);
				textView.setText(R.string.complete_text_3);
				break;
			case 2:
				star1.setImageDrawable(starFull);
				star2.setImageDrawable(starFull);
				star3.setImageDrawable(starEmpty);
				textView.setText(R.string.complete_text_2);
				break;
			case 1:
				star1.setImageDrawable(starFull);
				star2.setImageDrawable(starEmpty);
				star3.setImageDrawable(starEmpty);
				textView.setText(R.string.complete_text_1);
				break;
			case 0:
				star1.setImageDrawable(starEmpty);
				star2.setImageDrawable(starEmpty);
				star3.setImageDrawable(starEmpty);
				textView.setText(R.string.complete_text_0);
				break;

			}

		}
		hideUnusedDialogs();
	}

	public void p(String s) {
	}

	/**
	 * The ad timer stops with its counter kept, so unPause can resume the remaining time.
	 */
	private void pause() {

		gameListener.cancelCursor();
		if (gameEngine != null) {
			gameEngine.pause();
		}
		gameListener.noCut();
		pauseAdsTimer();
	}

	private void unPause() {

		gameListener.cancelCursor();
		if (gameEngine != null) {
			gameEngine.unpause();
		}
		gameListener.allowCut();
		// Example: with adsTime 5000 and 2000 already counted, the timer restarts for the last
		// 3000 ms. startAdsTimer still requires isMovingAds.
		if (adsTimeCounter < adsTime) {
			startAdsTimer();
		}
	}

	private void showFinish() {
		isDestroyed = true;
		doNotSaveState = true;
		Intent intent = new Intent();
		intent.setClass(GameActivity.this, MainMenuActivity.class);
		intent.putExtra("andr.example.cutit.isShowMainMenu", false);
		intent.putExtra("andr.example.cutit.isShowPackageSelector", true);
		// The page is one past the last package index.
		intent.putExtra("andr.example.cutit.showPage", maxPackageIndex + 1);
		startActivity(intent);
		finish();
		closeDialogWhenExit();
	}

	private void exitToLevelSelect() {
		isDestroyed = true;
		doNotSaveState = true;
		Intent intent = new Intent();
		intent.setClass(GameActivity.this, LevelSelectActivity.class);
		intent.putExtra("andr.example.cutit.packageIndex", packageIndex);
		intent.putExtra("andr.example.cutit.maxPackageIndex", maxPackageIndex);
		// -1 is passed as maxLevelIndex and as showPage.
		intent.putExtra("andr.example.cutit.maxLevelIndex", -1);
		intent.putExtra("andr.example.cutit.showPage", -1);
		intent.putExtra("andr.example.cutit.isFullVersion", isFullVersion);
		startActivity(intent);
		finish();
		closeDialogWhenExit();
	}

	private boolean doNotSaveState;

	private void closeDialogWhenExit() {
		// Null checks let this run before the dialogs are created. Only a dialog that is showing
		// is cancelled.
		if (dialogComplete != null && dialogComplete.isShowing()) {
			dialogComplete.cancel();
		}
		if (dialogFailed != null && dialogFailed.isShowing()) {
			dialogFailed.cancel();
		}
	}

	public void restartLevel() {
		// Needs the engine. Ad counters are reset so the ad gets its full time again, and unPause
		// restarts play.
		gameEngine.isRestart = true;

		adsTimeCounter = 0;
		bunnerTimeCounter = 0;
		unPause();

	}

	public void nextLevel(boolean checkForFullAds) {
		if (checkForFullAds) {
			boolean fullForAds = saveLoad.getBoolean(
					"save.fullForAds", false);

			// With fullForAds on, leaving level 7 or 14 posts the play/pause toggle and then the
			// full-screen ad, which the handler processes in that order.
			if (fullForAds && (levelIndex == 7
					|| levelIndex == 14)) {
				isWaitForNextLevel = true;
				handler.sendMessage(handler
						.obtainMessage(HANDLER_PLAY_PAUSE_BUTTON_PRESSED));
				handler.sendMessage(handler
						.obtainMessage(HANDLER_SHOW_FULLSCREEN_ADS));
			}
		}
		doNotShowAds = false;
		adsTimeCounter = 0;
		bunnerTimeCounter = 0;

		saveLoad.getBoolean("save.isFeedBackSetted");
		String packageName = MainMenuActivity.getLevelGroupName(
				getApplicationContext(), packageIndex + 1).toLowerCase();

		if (MainMenuActivity.levelsAvalible != null
				&& MainMenuActivity.levelsAvalible.contains("full")
				|| MainMenuActivity.levelsAvalible != null
				&& MainMenuActivity.levelsAvalible.contains(packageName)) {
		}

		saveLoad.getBoolean("save.isPackageOpen_"
				+ (this.packageIndex + 1));

		// Any banner is removed before the level changes.
		if (isAdAdded()) {
			mainLayout.removeView(adLayout);
		}
		// On the last level of a package this opens the next package or the finish page.
		// levelIndex then passes maxLevelIndex, so no loading follows; for example max 20 and
		// level 20 give 21.
		if (levelIndex == maxLevelIndex) {
			if (this.packageIndex != this.maxPackageIndex) {
				goTopackageSelector(this.packageIndex + 1);
			} else {
				showFinish();
			}
		}
		gameListener.disableTouchEvents();
		levelIndex++;
		if (levelIndex > maxLevelIndex) {
			p("ALL LEVELS COMPLETE!");
		} else {
			// Otherwise, for example level 5 becoming 6, the world is stopped and marked for the
			// next level, and the loading overlay is queued.
			gameListener.cancelCursor();
			gameListener.noCut();
			gameEngine.stopWorld = true;
			gameEngine.isNextLevel = true;
			gameListener.setState(GameManager.STATE_NEXT_LEVEL);
			handler.sendMessage(handler.obtainMessage(HANDLER_ADD_LOADING_LAYOUT));
		}

	}

	@Override
	public void onClick(View v) {
		// The main menu buttons do not start an activity here. They disable touch and switch the
		// manager to STATE_DRAW_INTO_BUFFER.
		if (v.getId() == R.id.PausePlayButton) {
			cancelPauseDialog();
			unPause();
		} else if (v.getId() == R.id.PauseMusicButton) {

			// Toggles the flag, saves it under "isMusic", the key updatepreferences reads, shows a
			// toast and pushes all flags to the engine.
			if (isMusic) {
				isMusic = false;
				saveLoad.putBoolean("isMusic", isMusic);
				showToast(getString(R.string.toast_sett_music_off));
			} else {
				isMusic = true;
				saveLoad.putBoolean("isMusic", isMusic);
				showToast(getString(R.string.toast_sett_music_on));
			}
			if (gameEngine != null) {
				gameEngine.updatePreferences(isSound, isMusic, isVibration,
						isHelp);
			}
		} else if (v.getId() == R.id.PauseSoundButton) {

			if (isSound) {
				isSound = false;
				saveLoad.putBoolean("isSound", isSound);
				showToast(getString(R.string.toast_sett_sound_off));
			} else {
				isSound = true;
				saveLoad.putBoolean("isSound", isSound);
				showToast(getString(R.string.toast_sett_sound_on));
			}
			if (gameEngine != null) {
				gameEngine.updatePreferences(isSound, isMusic, isVibration,
						isHelp);
			}
		} else if (v.getId() == R.id.PauseSkipButton) {
			// For 1, skipLevel has already called nextLevel, so only the form closes. For 2, the
			// advance happens here. For 0 the form stays open.
			switch (skipLevel()) {
			case 1: { // skipped, close the pause form
				cancelPauseDialog();
				break;
			}
			case 2: { // already completed, go to the next level
				cancelPauseDialog();
				nextLevel(true);
				break;
			}

			}
		} else if (v.getId() == R.id.PauseRestartButton) {
			// The level restarts before the form is removed.
			restartLevel();
			cancelPauseDialog();
		} else if (v.getId() == R.id.PauseMainMenuButton) {
			gameListener.disableTouchEvents();
			gameListener.setState(GameManager.STATE_DRAW_INTO_BUFFER);

		} else if (v.getId() == R.id.FailedMainMenuButton) {
			gameListener.disableTouchEvents();
			gameListener.setState(GameManager.STATE_DRAW_INTO_BUFFER);

		} else if (v.getId() == R.id.FailedRestartButton) {
			restartLevel();
			dialogFailed.cancel();
		} else if (v.getId() == R.id.FailedSkipButton) {
			switch (skipLevel()) {
			case 1: { // skipped, close the failed form
				dialogFailed.cancel();
				break;
			}
			case 2: { // already completed, go to the next level
				dialogFailed.cancel();
				nextLevel(true);
				break;
			}

			}
		} else if (v.getId() == R.id.CompleteMainMenuButton) {
			gameListener.disableTouchEvents();
			gameListener.setState(GameManager.STATE_DRAW_INTO_BUFFER);

		} else if (v.getId() == R.id.CompleteRestartButton) {
			restartLevel();
			dialogComplete.cancel();
		} else if (v.getId() == R.id.CompleteNextLevelButton) {
			nextLevel(true);
			dialogComplete.cancel();
		}
	}

	public int skipLevel() {
		/**
		 * Returns 0 if nothing was skipped, 1 if the level was skipped and 2
		 * if the level is already completed.
		 */
		availableSkips = getAvalaibleSkips();

		int availableLevelIndex = saveLoad
				.getInt("save.availableLevelIndex_"
						+ this.packageIndex);

		if (availableSkips > 0) {
			if (levelIndex == maxLevelIndex) {
				showToast("Can't skip the last level");
				return 0;
			} else if (levelIndex >= availableLevelIndex) {
				// Example: 2 skips, level 6 and available index 6. Skips become 1, complete(-1)
				// raises the available index to 7, and nextLevel moves to level 7.
				setAvalaibleSkips(--availableSkips);
				complete(-1);
				nextLevel(true);
				showToast("Level skipped");

				return 1;
			} else {
				showToast("Level is already completed");
				return 2;
			}

		} else if (levelIndex < availableLevelIndex) {
			showToast("Level is already completed");
			return 2;
		}
		showToast("Can't skip");
		return 0;
	}

	/**
	 * The AdViewListener callbacks take no action. Ad visibility is driven by handler messages and
	 * timers instead.
	 */
	@Override
	public void onClickAd() {

	}

	@Override
	public void onError() {

	}

	@Override
	public void onStartFetchAd() {

	}

	@Override
	public void onFinishFetchAd() {

	}

	@Override
	public void onAdFetchFailure() {
	}
	
	/**
	 * Reports true if the active network, Wi-Fi or mobile data is connected; any one is enough.
	 * Returns false when no ConnectivityManager is available.
	 */
	private boolean checkConnectivity() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		if (connMgr != null) {
			NetworkInfo mWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mCellular = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
			if ((activeNetwork != null && activeNetwork.isConnected()) || (mWifi != null && mWifi.isConnected())
			        || (mCellular != null && mCellular.isConnected())) {
				return true;
			}
		}
		return false;
	}

}
