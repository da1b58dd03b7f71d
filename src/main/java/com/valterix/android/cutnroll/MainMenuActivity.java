/*
 * Runs the game's start screen, which has four views: a main menu with an animated play button, a
 * paged package selector, a settings panel that slides in, and an exit dialog. onCreate reads the
 * display size, the preferences and the intent extras, then adds only a BackgroundView. That
 * view's handler messages drive loading: a size change shows a loading layout, and the first draw
 * builds every other layout, starts the billing check and opens the menu or the selector. Each
 * package page gets a state derived from SaveLoad flags and the shared set of purchased names.
 * That state is computed once in createPackageSelector and again in updatePackagesStates whenever
 * the billing thread reports. Taps end in selectPackage or onClick, which start
 * LevelSelectActivity, the market or BillingActivity.
 */
package com.valterix.android.cutnroll;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.math.Vector2;
import com.valterix.android.cutnroll.components.BackgroundView;
import com.valterix.android.cutnroll.components.GameButton;
import com.valterix.android.cutnroll.components.InfoImageView;
import com.valterix.android.cutnroll.components.InfoView;
import com.valterix.android.cutnroll.components.Margins;
import com.valterix.android.cutnroll.components.MyBitmapDrawable;
import com.valterix.android.cutnroll.components.MyTranslateAnimation;
import com.valterix.android.cutnroll.components.OnPageChangedListener;
import com.valterix.android.cutnroll.components.PackageDragableSpace;
import com.valterix.android.cutnroll.components.TextParams;
import com.valterix.android.cutnroll.constants.Const;
import com.valterix.android.cutnroll.engine.DBReader;
import com.valterix.android.cutnroll.engine.GameEngine;
import com.valterix.android.cutnroll.util.SaveLoad;
import com.valterix.billing.AESObfuscator;
import com.valterix.billing.BillingActivity;
import com.valterix.billing.BillingService;
import com.valterix.billing.PurchaseDatabase;
import com.valterix.trace.ExceptionHandler;
import com.valterix.util.version.VersionSpecificFunctionFacade;
import com.heyzap.sdk.HeyzapLib;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the touch listener for package icons, the click listener for buttons and dialogs, and
 * the page-change listener for the selector. onKey always returns false, so back-key handling
 * lives only in onKeyDown.
 */
public class MainMenuActivity extends Activity implements View.OnTouchListener, View.OnKeyListener, View.OnClickListener, OnPageChangedListener {
    
    /**
     * Created in onCreate on the UI thread, so messages sent from the animation Timer thread and
     * from BackgroundView are all processed there by doHandlerCommand.
     */
    Handler handler;
    
    /**
     * Built on the first draw and null before it; it holds one page per package index, from 0 to
     * maxPackageIndex+1, and keeps each page's current state so that updatePackagesStates can skip
     * pages that have not changed.
     */
    PackageDragableSpace dragableSpace;
    BackgroundView backgroundView;
    
    /**
     * True while infoMainLayout is attached inside settingsLayout; onResume and onPause use it to
     * resume or pause the info animation, and the back key closes the info before the settings.
     */
    boolean isShowingInfo;
    
    /**
     * True while mainMenuButtonsLayout is attached; showMainMenu and showPackageSelector each
     * clear the other screen's flag, so at most one of this and isPackageSelectorShowing is set.
     */
    boolean isMainMenuShowed;
    public static final boolean IS_AVAILABLE_ALL_LEVELS = false;
    
    /**
     * Persistent key-value store created in onCreate before checkForUpdateScore and
     * updatePreferences, both of which read and write through it.
     */
    SaveLoad saveLoad;
    
    /** -------------------------------------- Handler messages ------------------------------------------- */
    public static final int HANDLER_CHOOSE_PACKAGE = 5;
    /**
     * Message codes for this activity's own handler. They share one switch in doHandlerCommand
     * with BackgroundView's size-changed and first-draw codes.
     */
    public static final int HANDLER_SHOW_PAGE = 6;
    /**
     * Sent from the animation timer with arg1 holding the sequence position and arg2 holding the
     * frame to show on the play button.
     */
    public static final int HANDLER_UPDATE_ANIMATION_FLIPPER = 8;
    /**
     * Sent during the settings slide animation; doHandlerCommand reads obj as a Float and applies
     * it as the dark layer's transparency.
     */
    public static final int HANDLER_UPDATE_SETT_LAYOUT_VISIBILITY = 10;
    
    /**
     * View ids used as action codes. Open packages use 5000 + index, a buy action uses 9000 +
     * index, and the feedback action is the single id 8000. selectPackage decodes these ranges
     * back into actions.
     */
    int PACKAGE_ACTION_FEEDBACK = 8000;
    int PACKAGE_ACTION_GET_FULL = 8001;
    int PACKAGE_ACTION_BUY = 9000;
    
    // package states
    private final int PACKAGE_OPEN = 1;
    /**
     * Per-page states, stored in dragableSpace. CLOSE_AND_PURCHASED means the package is unlocked
     * but save.isPackageOpen_k is not yet set; that page shows its closed image and gets no action
     * id.
     */
    private final int PACKAGE_CLOSE_AND_PURCHASED = 2;
    private final int PACKAGE_CLOSE_AND_NOT_PURCHASED = 3;
    private final int PACKAGE_CLOSE_WITH_NOT_SETTED_FEEDBACK = 5;
    private final int PACKAGE_COMING_SOON = 6;
    
    /**
     * Root view of the main_menu layout; every screen, the loading layouts and the settings panel
     * are added to it and removed from it as children.
     */
    RelativeLayout mainLayout;
    /**
     * Built on the first draw by createExitDialog; onKeyDown shows it on back while the main menu
     * is visible.
     */
    Dialog dialogExit;

    /**
     * Runs the play-button animation on its own thread, ticking every 100 ms. It is cancelled when
     * the selector opens, on exit, on teardown, and when a tick finds the activity finishing.
     */
    Timer animTimer;
    int animDx;
    
    /** Which screen is shown once loading has finished; passed with the starting intent. */  
    boolean isMainMenuMustBeLoaded = false;
    /**
     * Set from the starting intent; when both flags are false, the first draw shows the main menu.
     */
    boolean isPackageSlectorMustBeLoaded = false;
    /**
     * Selector page requested by the intent, or -1 for none; only values of 1 or more are taken
     * from the extras.
     */
    int showPage = -1;
    
    /**
     * Pixel size of the default display, read in readDisplayParameters and used for layout
     * arithmetic throughout.
     */
    int displayWidth = 0;
    int displayHeight = 0;
    /**
     * densityDpi of the display; createToast divides by it, so it must be set before the first
     * draw.
     */
    int displayDIPDensity;
    
    /**
     * Full-screen loading layout (type 0) shown during startup, and a small one (type 1) shown
     * while a package is being opened; both are created lazily by addLoadingLayout.
     */
    RelativeLayout loadingLayout, smallLoadingLayout;
    
    Typeface textFont;
    Typeface loadingFont;
    
    /**
     * Set only by exit(); when true, onDestroy also clears the DB cache and the bitmap cache.
     */
    boolean destroyCache; // used for destroing removing bitmaps from cache on destroy
    boolean isCancelAllAction=true;
    
    /**
     * Slide-in animation for the settings button panel, created once in createSettingsDialog and
     * restarted each time the panel is shown.
     */
    MyTranslateAnimation settingsInAnimation;
    
    
    /**
     * One dot per selector page; onPageChanged swaps the filled dot.
     */
    LinearLayout pageCounterLayout;
    /**
     * Selector back button layout and the lazily inflated info layout.
     */
    RelativeLayout packageButtonLayout, infoMainLayout;
    RelativeLayout mainMenuButtonsLayout;
    /**
     * settingsLayout is the whole overlay; settingsButtonLayout is the right-hand panel inside it
     * that slides in.
     */
    RelativeLayout settingsLayout, settingsButtonLayout;
    
    InfoView infoView;
    
    Vibrator vibrator;
    
    /**
     * One custom Toast reused by showToast; only its text is replaced on each call.
     */
    Toast toast;
    
    /**
     * Screen coordinates of the last ACTION_DOWN; only the horizontal distance from downX decides
     * whether a gesture still counts as a tap.
     */
    private int downX, downY;
    private boolean isSelected;
    /**
     * Id of the view the current gesture is on; selectPackage receives it on ACTION_UP if the
     * gesture stayed a tap.
     */
    private int selectId=-1;
    
    /** Set when the market or the billing screen was opened; billing is checked again on resume. */ 
    boolean marketWasOpened;
    /**
     * Selector page stored in onPause when the market or billing screen was opened.
     */
    int marketShowIndex = 0;
    /**
     * True while dragableSpace, pageCounterLayout and packageButtonLayout are attached to
     * mainLayout.
     */
    boolean isPackageSelectorShowing=false;;
    
    /**
     * Highest package index from DBReader. The selector adds one extra page after it, which always
     * shows as coming soon.
     */
    int maxPackageIndex;
    /**
     * Purchased product names with the product prefix removed, for example "full". Being static,
     * it outlives a recreated activity; FinishThread only adds names to it and never removes any.
     */
    static Set<String> levelsAvalible = new HashSet<String>();
    
    // ---------------------------------------- Loaded Elements ------------------------------------------- //
    Paint paintBitmap;
    /**
     * Lock image loaded once and shared by the three locked states: not purchased, feedback not
     * set, and coming soon.
     */
    private Bitmap packageFeedbackBitmap;
    /**
     * Page-counter dot images, an empty one and a filled one, sized in createPageCounter.
     */
    Bitmap counterBitmap;
    Bitmap counterCurrentBitmap;

    
    // ---------------------------------------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------------------------------------
    // ----------------------------------------------------------- Activity Methods ---------------------------------------------
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below are ordered: display size first, then the bitmap cache, then the content
        // view, then the handler, which must exist before BackgroundView is given it.
        super.onCreate(savedInstanceState);

        // Runs first so that displayWidth, displayHeight and the Const sizes are set before the
        // BackgroundView is built.
        readDisplayParameters();
        
        Const.GameConfig.createConfig();
         
        /** if activity recreate after destroy, singleton BitmapsCache may be old :*/
        if (!BitmapsCache.isCreated) {
            // bitmap cache
            new BitmapsCache(getApplicationContext());
        } else {
            
            // On a recreated activity the cache already exists, so entries tagged with this class
            // are locked again; onDestroy unlocks them with the matching call.
            BitmapsCache.lockAllByParentClass(MainMenuActivity.class);
            BitmapsCache.print(MainMenuActivity.class.getName());
           
        }
        
        // Heyzap is set up only where the library reports support; the settings check-in button
        // later calls HeyzapLib.checkin.
        if(HeyzapLib.isSupported(this))
        { 
            HeyzapLib.setFlags(8388608);
            HeyzapLib.load(this, false);
        }
        
        
       
        // Must run before findViewById, which looks up MainMenuLayout in this content view.
        setContentView(R.layout.main_menu);
        
        // Makes the volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        mainLayout = (RelativeLayout)findViewById(R.id.MainMenuLayout);
        
        //---------------------------------------- Create handler-----------------------------------------------------------
        handler = new Handler(){
            @Override 
            public void handleMessage(Message  m){
                // Every message, whether from BackgroundView, the animation timer or this class
                // itself, goes through the one dispatcher.
                doHandlerCommand(m);
            }
        };
        
        
        
        // ------------------------------------ read start options from the intent -------------------------------------
        
        try{
            // getExtras returns null when the intent carries no extras; the getBoolean call then
            // throws a NullPointerException, which is caught below to reset the defaults.
            Bundle bundle = getIntent().getExtras();
            
                isMainMenuMustBeLoaded = bundle.getBoolean("andr.example.cutit.isShowMainMenu");
                isPackageSlectorMustBeLoaded = bundle.getBoolean("andr.example.cutit.isShowPackageSelector");
                
                // getInt returns 0 for a missing key, so a missing key or page 0 both leave
                // showPage at -1. For example, a value of 3 makes the first draw open the selector
                // on page 3.
                int p = bundle.getInt("andr.example.cutit.showPage");
                if (p >= 1)
                    showPage = p;
                
        }
        
        catch (NullPointerException ex) {
            // Defaults to use when there are no extras: show the main menu and request no page.
            isMainMenuMustBeLoaded = false;
            isPackageSlectorMustBeLoaded = false;
            showPage = -1;
        }
        
        
        if (marketWasOpened)
            marketWasOpened = false;
        
        
        // ---------------------------------------------------------------------------------------------------------------
        // ---------------------------------------------   UI setup   ----------------------------------------------------
        // ---------------------------------------------------------------------------------------------------------------
        
        // ---------------------------------------------- BACKGROUND VIEW ------------------------------------------------
        backgroundView = new BackgroundView(getApplicationContext(),handler, displayWidth, displayHeight);
        // In the main menu mode this view's size-changed message adds the loading layout and its
        // first-draw message builds the menu.
        backgroundView.setType(BackgroundView.MAIN_MENU_BACKGROUND);
        // Flag set on the background view before it is attached.
        backgroundView.isFilter = true;
        // Added first so that every view added later draws above the background.
        mainLayout.addView(backgroundView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        
        
        saveLoad = new SaveLoad(this.getApplicationContext());
        // Clears the saved-state flag each time the menu starts.
        saveLoad.putBoolean("state.isSaveState", false);
        
        // ------------------------------- CHECK FIRST RUN AND VERSION ---------------------------------------
        checkForUpdateScore();
        
        
        // -------------------------------------------------------------------------------------------------------------
        // ------------------------------------------ setup fonts and other ------------------------------------------
        textFont = GameActivity.getGameFont(this.getApplicationContext());        
        // Fonts are loaded before the first draw, because the loading layout, the toast, the
        // dialogs and the package texts all use them.
        loadingFont = GameActivity.getLoadingFont(this.getApplicationContext());
        
        // Used by vibrate(), which checks Const.isVibration first.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        
        paintBitmap = GameActivity.getBitmapFilter();
        // Loads the sound, music, vibration and help flags into Const before createSettingsDialog
        // shows the button states on the first draw.
        updatePreferences();
        
    }
    
    
    /**
     * Frees the resources and starts the activity anew with the main menu instead of restoring the old state.
     */
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // The superclass restores first; this method then tears down the restored instance and
        // starts a fresh one.
        super.onRestoreInstanceState(savedInstanceState);
        // Any exception thrown during this teardown is swallowed, so the restart below still runs.
        try {
            // Tells onDestroy that the resources are already released, so it skips its own
            // teardown.
            resourcesAreDestroyed=true;
            if (backgroundView != null && backgroundView.isStarted()) {
                backgroundView.stop();
                backgroundView.destroyResources();
            }
            
            if (animTimer != null)
                animTimer.cancel();
            
            dialogExit.dismiss();
            
            // Drops the whole bitmap cache regardless of destroyCache, so the new instance builds
            // a new cache in onCreate.
            BitmapsCache.destroy();
    
            System.gc();
        } catch (Exception ex) {
            
        }
        // New intent asking for the main menu with no selector page, so a restored activity always
        // comes back to the menu.
        Intent i = new Intent();
        i.setClass(this, MainMenuActivity.class);
        i.putExtra("andr.example.cutit.isShowMainMenu", true);
        i.putExtra("andr.example.cutit.isShowPackageSelector", false);
        i.putExtra("andr.example.cutit.showPage", -1);

        startActivity(i);
        // Finishing the restored instance leaves only the freshly started one on the stack.
        finish();
    }
    // ---------------------------------------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------------------------------------
    
    
    boolean resourcesAreDestroyed;
    /** Releases bitmaps, timers and the background view unless this was already done in onRestoreInstanceState. */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try {
            // The flag is set only by onRestoreInstanceState, which has already done this
            // teardown.
            if (!resourcesAreDestroyed) {
                // Releases the locks taken on cached bitmaps owned by this class and by the info
                // images.
                BitmapsCache.unlockAllByParentClass(InfoImageView.class);
                
                BitmapsCache.unlockAllByParentClass(MainMenuActivity.class);
                
                if (backgroundView != null && backgroundView.isStarted()) {
                    backgroundView.stop();
                    backgroundView.destroyResources();
                }
                
                if (animTimer != null)
                    animTimer.cancel();
                
                dialogExit.dismiss();
                
                // Only exit() sets destroyCache. Leaving for LevelSelectActivity keeps the DB
                // cache and the bitmap cache for the next screen.
                if (destroyCache) {
                    DBReader.destroyDBCache();
                    BitmapsCache.destroy();
                }
                System.gc();
            }
        } catch (Exception ex) {
            
        }
    }
   
    
    /**
     * Reads the default display's pixel size and density, then hands them to Const, which derives
     * every scaled element size from them.
     */
    public void readDisplayParameters()
    {

        // Copied into Const.rawDisplayWidth and Const.rawDisplayHeight; the size-changed message
        // can later recompute Const with a smaller height.
        displayWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        displayHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        
        Const.rawDisplayWidth = displayWidth;
        Const.rawDisplayHeight = displayHeight;
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // densityDpi, for example 240, which createToast uses to scale the text size.
        displayDIPDensity = metrics.densityDpi;
        
         
        // Parameters for elements: packages, cartridges, panels and so on
        Const.setDisplayParameters(displayWidth, displayHeight, displayDIPDensity);
        
    }
    
    public void onResume()
    {
        super.onResume();
        // Installs the exception handler each time the activity comes to the front.
        ExceptionHandler.register(this);
            
        // Returning from the market or the billing screen starts a new billing check.
        // updatePackagesStates(null) first marks pages 2 to max-1 as not purchased, since a null
        // set grants none, and the billing callback then calls it again with the real set.
        if (marketWasOpened) {
            
            checkBilling();
            updatePackagesStates(null);
        }
        
        // Restarts the background view that onPause stopped.
        if (backgroundView != null)
            backgroundView.reStart();
        
        if (isShowingInfo && infoView != null) {
            infoView.startAnimation();
        }
        
        // Reloaded here (default false); the first draw after onCreate therefore sees this value
        // when it builds the selector and the settings panel.
        fullForAds = saveLoad.getBoolean("save.fullForAds", false);

        // settingsLayout is null until the first draw has run createSettingsDialog.
        if (settingsLayout != null) {
            updateSettingsDialog();
        }
        
        
    }

    public void onPause()
    {
        super.onPause();
        
        // Stops the background view while the activity is hidden; onResume restarts it.
        if (backgroundView != null && backgroundView.isStarted())
            backgroundView.stop();
        
        if (marketWasOpened) {
            // Keeps the current selector page while the market or billing screen is in front.
            marketShowIndex = dragableSpace.getCurrentScreen();
        }
        
        // Pauses the info animation; onResume starts it again if the info is still shown.
        if (isShowingInfo && infoView != null) {
            infoView.pauseAnimation();
        }
    }
    
    /**
     * Switches to the main menu: it removes the selector views if they are shown, then attaches
     * the menu buttons and starts the button animation only if the menu is not already up.
     */
    private void showMainMenu()
    {
        // The three selector views are removed together because showPackageSelector always adds
        // the three together.
        if (isPackageSelectorShowing) {
            
            
            mainLayout.removeView(dragableSpace);
            mainLayout.removeView(pageCounterLayout);
            mainLayout.removeView(packageButtonLayout);
            isPackageSelectorShowing = false;
        }
        
        
        // Without this guard, a view that already has a parent would be added again, and addView
        // throws IllegalStateException in that case.
        if (!isMainMenuShowed) {

            isMainMenuShowed = true;
            // The background draws its logo only on the main menu; showPackageSelector clears the
            // flag again.
            backgroundView.isDrawLogo = true;
            mainLayout.addView(mainMenuButtonsLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
            
            startMainMenuAnimation();
            
            
        }
        
        
        
    }
    
    
    /**
     * Fourteen frame numbers for the play button: 0 to 3 and back, then 4 to 6 and back. At one
     * step per 100 ms, a full cycle takes 1.4 s.
     */
    private final int[] animationIndexes = {0,1,2,3,3,2,1,0,4,5,6,6,5,4}; 
    /**
     * Position in animationIndexes; it survives between menu visits, so the animation resumes
     * where it stopped.
     */
    private int animIndex = 0;
    boolean isAnimDelay;
    int animDelay;
    int animDelayCounter;
    /**
     * Starts a new Timer that steps through animationIndexes and posts each frame to the handler;
     * callers cancel any earlier timer by leaving the menu first.
     */
    private void startMainMenuAnimation()
    {
        animDelayCounter=0; isAnimDelay = false;
        
        // An index from 1 to 13 is kept, and anything else restarts at 0. For example, a stop at
        // index 7 resumes at 7, and the first tick then shows index 8.
        if (animIndex <= 0 || animIndex > animationIndexes.length - 1)
            animIndex = 0;
        
        animTimer = new Timer();
        // Fixed-rate schedule with a 100 ms delay and a 100 ms period; run() executes on the Timer
        // thread, so it only posts messages and never touches views.
        animTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                
                // At index 13 the sequence wraps to 0 and sends frame 0; otherwise it increments
                // first, so a start from 0 sends index 1 (frame 1) on the first tick.
                if (animIndex == animationIndexes.length- 1) {
                    animIndex = 0;
                    handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_ANIMATION_FLIPPER, animIndex,
                            animationIndexes[animIndex]));
                } 
                else if (animIndex < animationIndexes.length- 1) {
                    animIndex++;
                    handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_ANIMATION_FLIPPER, animIndex,
                            animationIndexes[animIndex]));
                }
                    
            }
           
        }, 100, 100);
    }

    
    /**
     * Switches to the package selector: it stops the play-button timer, detaches the menu buttons,
     * and attaches the selector, the page counter and the back button once.
     */
    private void showPackageSelector()
    {
        
        
        if (isMainMenuShowed) {
            
            // The timer is cancelled and cleared here, so startMainMenuAnimation later creates a
            // new one.
            if (animTimer != null) {
                animTimer.cancel();
                animTimer = null;
            }
            
            mainLayout.removeView(mainMenuButtonsLayout);
            isMainMenuShowed = false;
        } 
        
        
        if (!isPackageSelectorShowing) {
            isPackageSelectorShowing = true;
            backgroundView.isDrawLogo = false;
            
            // Order of addition sets drawing order: the pages, then the counter dots, then the
            // back button on top.
            mainLayout.addView(dragableSpace, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mainLayout.addView(pageCounterLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mainLayout.addView(packageButtonLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

        }
        
    }
    
    /**
     * Runs on the UI thread for every handler message and dispatches on m.what; a null message is
     * ignored.
     */
    private void doHandlerCommand(Message m)
    {
        if (m==null)
            return;
        
        switch (m.what) {
            case BackgroundView.HANDLER_ON_SIZE_CHANGED:
                
                // The full-screen loading layout is shown as soon as the background knows its size
                // and stays until the first draw has built everything.
                loadingLayout = addLoadingLayout(mainLayout, loadingLayout, loadingFont, 0);
                
                // If the view reports the display width but a smaller height, Const is recomputed
                // from the view's size. For example, a 480x800 display with a 480x762 view makes
                // Const use 762.
                if (m.arg1 > 0 && m.arg2 > 0)
                    if (m.arg1 == displayWidth && m.arg2 < displayHeight)
                        Const.setDisplayParameters(m.arg1, m.arg2, displayDIPDensity);
                
                
                backgroundView.isDrawLogo = false;
                
                break;
                
            // The first draw builds every layout; the order matters because createPageCounter
            // counts dragableSpace's pages and checkBilling's callback updates those pages.
            case BackgroundView.HANDLER_ON_FIRST_DRAW:
                
                // Read before createPackageSelector, which creates pages 0 through
                // maxPackageIndex+1.
                maxPackageIndex = DBReader.getMaxPackageIndex(getApplicationContext());
                log("packageNumber="+maxPackageIndex);
                
                createButtonsLayout();
                
                createSettingsDialog();
                
                createExitDialog();
                
                createToast();

                createPackageSelector();
                
                createPageCounter();
                
                animDx = 1;
                
                // Billing starts only after the selector exists, since its callback runs
                // updatePackagesStates on dragableSpace.
                checkBilling();
                
                // Loading is finished, so the full-screen loading layout is detached before the
                // first screen appears.
                mainLayout.removeView(loadingLayout);
                
                
                
                
                // The main menu is the default and also wins when both intent flags are set; only
                // the selector flag alone opens the selector.
                if (!isMainMenuMustBeLoaded && !isPackageSlectorMustBeLoaded) {
                    showMainMenu();
                } else {
                    if (isMainMenuMustBeLoaded) {
                        showMainMenu();
                    } else
                    if (isPackageSlectorMustBeLoaded) {            
                        showPackageSelector();
                        
                        // The page is requested only if it exists; for example, showPage 3 needs
                        // at least 4 pages.
                        if (showPage >= 0)
                            if (dragableSpace.getChildCount() > showPage) 
                                handler.sendMessage(handler.obtainMessage(HANDLER_SHOW_PAGE));
                        
                        
                    }
                }
                
               
                
                break;
            
            case HANDLER_CHOOSE_PACKAGE:
                
                // arg1 carries the package index decoded by selectPackage from a 5000 + index view
                // id.
                int packageIndex = m.arg1;
                
                // Opens level selection for the package with no level and no page preselected
                // (both -1) and marks the full version.
                Intent i = new Intent();
                                
                i.setClass(getApplicationContext(), LevelSelectActivity.class);
                i.putExtra("andr.example.cutit.packageIndex", packageIndex);
                i.putExtra("andr.example.cutit.maxPackageIndex", maxPackageIndex);
                i.putExtra("andr.example.cutit.maxLevelIndex", -1);
                i.putExtra("andr.example.cutit.showPage", -1);
                i.putExtra("andr.example.cutit.isFullVersion", true);
                
                startActivity(i);
                // Closing the menu here leaves destroyCache false, so onDestroy keeps the caches
                // for the next screen.
                finish();
                break;

            case HANDLER_SHOW_PAGE:
                // scroll the package selector to the requested page
                if (showPage >= 0) {
                    // This inner chain snaps again without animation after two looper passes, to
                    // the page kept here, since the outer code resets showPage to -1 before then.
                    final int page = showPage;
                    // Local handler on the UI thread whose messages 0, 1 and 2 each post the next
                    // one, running a step on each later looper pass.
                    Handler h = new Handler() {
                        public void handleMessage(Message msg) {
                            if (msg.what == 0) {
                                sendMessage(obtainMessage(1));
                            }
                            
                            else if (msg.what == 1) {
                                dragableSpace.snapToScreen(page, 0);
                                sendMessage(obtainMessage(2));
                            }
                            else if (msg.what == 2){
                                showPage = -1;
                            }
                            
                        }
                    };
                    
                    // Starts the chain; its messages are processed only after this case returns.
                    h.sendMessage(h.obtainMessage(0));
                    
                    // Immediate animated snap; the chain above repeats the snap without animation
                    // afterwards.
                    if (dragableSpace.getChildCount() > showPage) 
                        dragableSpace.snapToScreen(showPage);
                    
                    showPage = -1;
                    
                }
                
                break;
                
            case HANDLER_UPDATE_ANIMATION_FLIPPER:
                
                // Shows the frame on the play button. If the activity is finishing, the frame is
                // negative, or the button is gone, the timer is stopped instead, which ends the
                // ticks.
                if (!isFinishing() && m.arg2 >= 0 && backgroundView != null && backgroundView.playButton != null)
                    backgroundView.playButton.index = m.arg2;
                else {
                    if (animTimer != null) {
                        animTimer.cancel();
                        animTimer = null;
                    }
                }
                    
                break;
                
            case HANDLER_UPDATE_SETT_LAYOUT_VISIBILITY:
                if (backgroundView != null && m.obj != null) {
                    // Unboxes the Float carried by the settings animation message and applies it
                    // as the background's dark-layer transparency.
                    float t = (Float) m.obj;
                    backgroundView.darkLayout.setTransparency(t);
                }
                break;
                
            default:
                break;
        }
        
    }
    
    
    /**
     * Returns the layout for the caller to keep in its field. An existing layout is re-added only
     * if it is not already a direct child; otherwise type 0 inflates the full loading layout and
     * type 1 the small one, each with scaled text.
     */
    public static RelativeLayout addLoadingLayout(RelativeLayout mainLayout, RelativeLayout loadingLayout, Typeface loadingFont, int type)
    {
        if (loadingLayout != null) {
            int len = mainLayout.getChildCount();
            boolean isAddBefore=false;
            // Only direct children of mainLayout are checked, which is enough because this method
            // adds the layout directly to mainLayout.
            for (int k=0;k<len;k++)
                if (loadingLayout == mainLayout.getChildAt(k)) {
                    isAddBefore=true;
                    break;
                }
            
            if (!isAddBefore)
                mainLayout.addView(loadingLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            
            return loadingLayout;
        }
        
        LayoutInflater factory = LayoutInflater.from(mainLayout.getContext());
        View view;
        int textSize = 0; Margins margins = null;
        
        if (type == 0) {
            view = factory.inflate(R.layout.loading, null);
            loadingLayout = (RelativeLayout) view;
            // 44 scaled by the height scale, the same rule as every other text size on this
            // screen.
            textSize = Const.multiplicateByHeightScale(44);
        } else
        if (type == 1){
            view = factory.inflate(R.layout.loading_small, null);
            loadingLayout = (RelativeLayout) view;
            // The small layout alone gets margins, scaled by the height scale; the full one passes
            // null.
            margins = new Margins(0, 0, 3, 3, Const.getHeightScale());
            textSize = Const.multiplicateByHeightScale(26);
        }
        
        
        TextParams.setFontAndTextToTextView(loadingLayout, new int[]{R.id.LoadingTextView},
            new TextParams[]{new TextParams(
            textSize,
            Color.WHITE, 3.0f, Color.BLACK, 
            loadingFont, margins)});
        
        // The layout is attached on creation as well, so one call both creates and shows it.
        mainLayout.addView(loadingLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        
        return loadingLayout;
    }
    
    
    /**
     * Every flag defaults to true, so a first run starts with vibration, help, music and sound all
     * on.
     */
    public void updatePreferences() {

        Const.isVibration = saveLoad.getBoolean("isVibration", true);
        Const.isHelp = saveLoad.getBoolean("isHelp", true);
        Const.isMusic = saveLoad.getBoolean("isMusic", true);
        Const.isSound = saveLoad.getBoolean("isSound", true);

    }
    
    
    
    
    /**
     * Recomputes each page's state from the purchase set and the saved flags, and rebuilds only
     * the pages whose state changed: bitmap, action id, listener and text. A null set grants no
     * paid package.
     */
    private void updatePackagesStates(Set<String> levelAvail) {
        
        // The saved flags are updated only when billing reports at least one purchase.
        if (levelAvail != null && !levelAvail.isEmpty()) {
        
          
            // check switch off advertisement
            if (levelAvail.contains("full")) {
                // A purchase named "full" turns ads off and clears save.fullForAds; the fullForAds
                // field picks up the stored value on the next onResume.
                if (saveLoad.getBoolean("save.isShowAds", true)) {
                    saveLoad.putBoolean("save.isShowAds", false);
                    
                }

                // The default of true means the flag is written whenever it is not already stored
                // as false.
                if (saveLoad.getBoolean("save.fullForAds", true))
                    saveLoad.putBoolean("save.fullForAds", false);
                    
            } 
            
            // Any purchase counts as feedback given; sendFeedBack does its work only while
            // save.isFeedBackSetted is false, which unlocks package 1.
            sendFeedBack(saveLoad);
            
            for (int k = 2; k <= maxPackageIndex; k++) {

                String packageName = getLevelGroupName(getApplicationContext(), k).toLowerCase();

                if (levelAvail.contains(packageName)) {
                    sendFeedBack(saveLoad);
                    break;
                }
            }
            
        }

        GameEngine.Vector2I v = Const.getPackageImageSize();
        int iconWidth = v.x;
        int iconHeight = v.y;
        
        String name;
        Bitmap b;
        String text = null;
        int id;
        
        boolean isFeedbackSetted = saveLoad.getBoolean("save.isFeedBackSetted");
        
        // Index of the extra last page. For example, maxPackageIndex 4 gives pages 0 to 5, with
        // page 5 coming soon.
        int max = (maxPackageIndex+1);
        // A "full" purchase unlocks every page from 2 to max-1.
        boolean isFullAvailable = levelAvail != null && levelAvail.contains("full");
        boolean isPackageOpen;
        int paketState;
        
        
        // Pages 0 to max inclusive, so there is one more page than maxPackageIndex+1 packages.
        for (int k = 0; k <= max; k++) {
            name = getLevelGroupName(getApplicationContext(), k).toLowerCase();
            
            isPackageOpen = saveLoad.getBoolean("save.isPackageOpen_"+k, false);
            
            paketState = PACKAGE_COMING_SOON;
            
            // Page 0 is always open.
            if (k == 0) 
                paketState = PACKAGE_OPEN;
            
            
            // Page 1 depends on feedback, not on purchase: it stays in the feedback state until
            // save.isFeedBackSetted is true, then opens once save.isPackageOpen_1 is set.
            if (k == 1) {
                if (isFeedbackSetted) {
                     if (isPackageOpen)
                        paketState = PACKAGE_OPEN;
                     else
                        paketState = PACKAGE_CLOSE_AND_PURCHASED;
                } else 
                    paketState = PACKAGE_CLOSE_WITH_NOT_SETTED_FEEDBACK;
            }

            else            
            if (k > 1 && k < max) {
                // With a null set, each of these pages becomes not purchased, even when fullForAds
                // is true, because the null check comes first.
                if (levelAvail != null && 
                    (fullForAds || isFullAvailable ||
                    levelAvail.contains(name))) { 
                    if (isPackageOpen)
                        paketState = PACKAGE_OPEN;
                    else
                        paketState = PACKAGE_CLOSE_AND_PURCHASED;
                } else 
                    paketState = PACKAGE_CLOSE_AND_NOT_PURCHASED;
            }
            
            // The last page overrides whatever was derived above.
            if (k == max)
                paketState = PACKAGE_COMING_SOON;
          
            // Compares against the state stored in dragableSpace, so unchanged pages keep their
            // views.
            if (dragableSpace.getPackageState(k) != paketState) {
                dragableSpace.setPackageState(k, paketState);
                b = getPackageBitmap(iconWidth, iconHeight, paketState, k);
                text = getPackageText(paketState, k);
                
                // Zero means no action: pages that are closed but purchased, and pages coming
                // soon; their image gets id -1.
                id = getPackageActionId(paketState, k);
                
                dragableSpace.setBitmap(k, b);
                
                ImageView iv = dragableSpace.getImageView(k);
                
                if (id != 0) {
                    iv.setId(id);
                    iv.setOnClickListener(this);
                } else 
                    iv.setId(-1);
                
                // Null text, for open and closed-purchased pages, hides the text view.
                if (text != null) {
                    dragableSpace.setText(k, text);
                    dragableSpace.getTextTextView(k).setVisibility(View.VISIBLE);
                } else {
                    dragableSpace.getTextTextView(k).setVisibility(View.GONE);
                }
            }
        }
    }
    
    
    
    /**
     * Open and closed pages load ui/group_open_k.png or ui/group_close_k.png through the cache at
     * icon size, tagged with this class; the three locked states share the lock image, and an
     * unknown state gives null.
     */
    private Bitmap getPackageBitmap(int iconWidth, int iconHeight, int paketState, int k)
    {
        Bitmap bitmap = null;
        switch (paketState) {
            case PACKAGE_OPEN:
                bitmap = BitmapsCache.getBitmap("ui/group_open_"+k+".png", iconWidth, iconHeight, MainMenuActivity.class);
                break;
                
            case PACKAGE_CLOSE_AND_PURCHASED:
                bitmap = BitmapsCache.getBitmap("ui/group_close_"+k+".png", iconWidth, iconHeight, MainMenuActivity.class);
                break;
                
            case PACKAGE_CLOSE_AND_NOT_PURCHASED:
                bitmap = packageFeedbackBitmap;
                break;
                
            case PACKAGE_CLOSE_WITH_NOT_SETTED_FEEDBACK:
                bitmap = packageFeedbackBitmap;
                break;
                
            case PACKAGE_COMING_SOON:
                bitmap = packageFeedbackBitmap;
                break;
        }
        
        return bitmap;
    }
    
    
    /**
     * Maps a state and index to the action id decoded by selectPackage. For example, open page 3
     * gives 5003, an unpurchased page 3 gives 9003, and the feedback page gives 8000; any other
     * state gives 0.
     */
    private int getPackageActionId(int paketState, int k)
    {
        int id = 0;
        
        switch (paketState) {
            case PACKAGE_OPEN:
                id = k+5000;
                break;
                
            case PACKAGE_CLOSE_AND_NOT_PURCHASED:
                id = PACKAGE_ACTION_BUY+k;
                break;
                
            case PACKAGE_CLOSE_WITH_NOT_SETTED_FEEDBACK:
                id = PACKAGE_ACTION_FEEDBACK;
                break;
                
        }
      
        return id;
    }
    
    
    /**
     * Returns the caption for locked and coming-soon pages, and null for the open and
     * closed-purchased states.
     */
    private String getPackageText(int paketState, int k)
    { 
        String text = null;
        
        switch (paketState) {
            
                
            case PACKAGE_CLOSE_AND_NOT_PURCHASED:
                text = getString(R.string.package_not_purchased);
                break;
                
            case PACKAGE_CLOSE_WITH_NOT_SETTED_FEEDBACK:
                
                text = getString(R.string.package_feedback_text);
                break;
                
            case PACKAGE_COMING_SOON:
                
                text = getString(R.string.package_coming_soon_text);
                break;
        }
        
        return text;
    }
    
    
    
    
    /**
     * Loaded from save.fullForAds in onResume; when true, it unlocks pages 2 to max-1 and shows
     * the pay button in settings.
     */
    boolean fullForAds;
    /**
     * Builds one page per index: a LinearLayout wrapper around an inflated package_element whose
     * icon, caption and name depend on the page state. It registers each page with dragableSpace
     * together with that state.
     */
    private void createPackageSelector()
    {
        GameEngine.Vector2I v = Const.getPackageImageSize();
        
        // Name and caption text sizes, scaled from 38 and 56 by the height scale.
        int packageNameTextSize = Const.multiplicateByHeightScale(38);
        int packageTextSize = Const.multiplicateByHeightScale(56);
        
        int iconWidth = v.x;
        int iconHeight = v.y;

        String name;
        boolean isShowText, isShowName;
        Bitmap b;
        String text = null;
        
        // Loaded only once, since the same lock bitmap serves every locked page.
        if (packageFeedbackBitmap == null) 
            packageFeedbackBitmap = BitmapsCache.getBitmap("ui/group_lock.png", iconWidth, iconHeight, MainMenuActivity.class);
        
        // Gap used on both sides of each icon, a quarter of the width left over by two icons. For
        // example, 800 px and 240 px icons give (800 - 480) / 4 = 80.
        int between = (displayWidth - iconWidth * 2) / 4;
        
        View view;

        dragableSpace = new PackageDragableSpace(getApplicationContext());
        dragableSpace.setDisplayParameters(displayWidth, displayHeight);
        LinearLayout ll;
        
        // Read with no default, the same way updatePackagesStates reads it.
        boolean isFeedbackSetted = saveLoad.getBoolean("save.isFeedBackSetted");
        
        float scale = Const.getDisplayScale();
        
        int max = (maxPackageIndex+1);
        int iconTop = ((displayHeight - iconHeight) / 2);
        
        // Because the purchase set is static, it can already hold names from an earlier instance
        // when this runs on the first draw.
        boolean isFullPurcased = levelsAvalible.contains("full");
        
        int paketState;
        
        for (int k = 0; k <= max; k++) {
            
            ll = new LinearLayout(getApplicationContext());
            ll.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            
            isShowText = false;
            isShowName = false;
            
            b = null;
            text = null;
            
            // Capitalised name, used both as the page label and for the purchase check below.
            name = getLevelGroupNameWithUpperCase(getApplicationContext(), k);
            if (name != null)
                isShowName = true;
            
            boolean isPackageOpen = saveLoad.getBoolean("save.isPackageOpen_"+k, false);
            // Same state rules as updatePackagesStates, but taken from the static set, which is
            // never null.
            paketState = PACKAGE_COMING_SOON;
            
            if (k == 0) 
                paketState = PACKAGE_OPEN;
             
            
            if (k == 1) {
                if (isFeedbackSetted) {
                     if (isPackageOpen)
                        paketState = PACKAGE_OPEN;
                     else
                        paketState = PACKAGE_CLOSE_AND_PURCHASED;
                } else 
                    paketState = PACKAGE_CLOSE_WITH_NOT_SETTED_FEEDBACK;
            }
            
            if (k > 1 && k < max) {
                if (fullForAds || isFullPurcased || levelsAvalible.contains(name)) {
                    System.out.println("INSIDE Level K="+k+" fullForAds="+fullForAds+" LevelAvail= "+levelsAvalible);
                    if (isPackageOpen)
                        paketState = PACKAGE_OPEN;
                    else
                        paketState = PACKAGE_CLOSE_AND_PURCHASED;
                } else 
                    paketState = PACKAGE_CLOSE_AND_NOT_PURCHASED;
            }
            
            
            if (k == max)
                paketState = PACKAGE_COMING_SOON;
            
            view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.package_element, null);
            

            ImageView iv = (ImageView) view.findViewById(R.id.PackageElementImage);
            
            
            // Only open, unpurchased and feedback pages get an id and the touch listener;
            // closed-purchased and coming-soon pages are not tappable.
            switch (paketState) {

                case PACKAGE_OPEN:
                    
                    b = getPackageBitmap(iconWidth, iconHeight, paketState, k);
                    iv.setId(k+5000);
                    iv.setOnTouchListener(this);
                    
                    break;
                    
                case PACKAGE_CLOSE_AND_PURCHASED:
                    b = getPackageBitmap(iconWidth, iconHeight, paketState, k);
                    break;
                    
                case PACKAGE_CLOSE_AND_NOT_PURCHASED:
                    b = packageFeedbackBitmap;
                    iv.setId(PACKAGE_ACTION_BUY+k);
                    iv.setOnTouchListener(this);
                    isShowText = true; 
                    text = getString(R.string.package_not_purchased);
                    break;
                    
                case PACKAGE_CLOSE_WITH_NOT_SETTED_FEEDBACK:
                    b = packageFeedbackBitmap;
                    iv.setId(PACKAGE_ACTION_FEEDBACK);
                    iv.setOnTouchListener(this);
                    isShowText = true; 
                    text = getString(R.string.package_feedback_text);
                    break;
                    
                case PACKAGE_COMING_SOON:
                    b = packageFeedbackBitmap;
                    isShowText = true; 
                    text = getString(R.string.package_coming_soon_text);
                    // Coming-soon pages show only the caption, with no name.
                    isShowName = false;
                    break;
            }
            
            iv.setImageDrawable(new MyBitmapDrawable(b));
            
            TextView tvName = (TextView) view.findViewById(R.id.PackageElementNameTextView);
            TextView tv = (TextView) view.findViewById(R.id.PackageElementTextTextView);
            
            TextParams.setFontAndTextToTextView(tv, new TextParams(text, packageTextSize,
            GameActivity.TEXT_COLOR, TextParams.CALCULATE, Color.WHITE, textFont));
            
            // Caption width is 90% of the icon with a 5% left margin, which centres it; for
            // example, a 240 px icon gives width 216 and margin 12, placed 232 scaled units down.
            tv.setLayoutParams(new RelativeLayout.LayoutParams((int)((float)iconWidth*0.9f), RelativeLayout.LayoutParams.WRAP_CONTENT));
            RelativeLayout.LayoutParams  par = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            par.topMargin = (int)(232*scale);
            par.leftMargin = (int)((float)iconWidth*0.05f);
            tv.setLayoutParams(par);
            // Both texts start hidden and are shown below only if the state asks for them.
            tv.setVisibility(View.GONE);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            
            TextParams.setFontAndTextToTextView(tvName, new TextParams(name, packageNameTextSize,
            GameActivity.TEXT_COLOR, TextParams.CALCULATE, Color.WHITE, textFont));
            
            // Name width is 70% of the icon with a 15% left margin, also centred, placed 168
            // scaled units down.
            tvName.setLayoutParams(new RelativeLayout.LayoutParams((int)((float)iconWidth*0.7f), RelativeLayout.LayoutParams.WRAP_CONTENT));
            par = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
            par.topMargin = (int)(168*scale);
            par.leftMargin = (int)((float)iconWidth*0.15f);
            tvName.setLayoutParams(par);
            tvName.setVisibility(View.GONE);
            tvName.setGravity(Gravity.CENTER_HORIZONTAL);
            
            if (isShowText) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(text);
            }
            
                
            if (isShowName) {
                tvName.setVisibility(View.VISIBLE);
                tvName.setText(name);
                
                
            }
            
            
            
            View spacer = view.findViewById(R.id.PackageElementView0);
            
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) spacer.getLayoutParams();
            
            // The first page's left spacer is iconWidth/2 + 2*between, so the first icon is
            // centred. For example, 120 + 160 = 280, and the icon centre sits at 280 + 120 = 400
            // on an 800 px display.
            if (k == 0)
                p.width = iconWidth / 2 + between*2;
            else
                p.width = between;
            p.height = iconHeight;
            
            spacer.setLayoutParams(p);
            
            spacer = view.findViewById(R.id.PackageElementView1);
            
            p = (LinearLayout.LayoutParams) spacer.getLayoutParams();
            
            // The last page's right spacer mirrors the first page's left one, so the last icon can
            // also sit in the centre.
            if (k == max)
                p.width = iconWidth / 2 + between*2;
            else
                p.width = between;
            p.height = iconHeight;
            
            spacer.setLayoutParams(p);
            
            ll.addView(view);
            
            
            
            // Registers the page with its image, texts, bitmap and state; updatePackagesStates
            // later reads and changes that state by index.
            dragableSpace.addView(ll, iv, tv, tvName, b, paketState);
        }
        
        
        // Page changes update the counter dots through onPageChanged.
        dragableSpace.setOnPageChangedListener(this);
        
    }
    
    
    int oldCounter;
    /**
     * Builds one dot per selector page, with the current page filled; it must run after
     * createPackageSelector so that the page count is final.
     */
    private void createPageCounter()
    {
        int max =   dragableSpace.getChildCount();
        int current = dragableSpace.getCurrentScreen();
        
        pageCounterLayout = new LinearLayout(getApplicationContext());
        pageCounterLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
            ViewGroup.LayoutParams.MATCH_PARENT));
        
        pageCounterLayout.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.BOTTOM);
        pageCounterLayout.setPadding(10, 0, 0, 10); 
        
        // Dot size is 2.2% of the width; for example, 800 px gives 17 px after truncation.
        int iconSize = (int)((float)Const.displayWidth*0.022);
        
        counterBitmap = BitmapsCache.getBitmap("ui/counter.png", iconSize, iconSize, MainMenuActivity.class);
        
        counterCurrentBitmap = BitmapsCache.getBitmap("ui/counter_full.png", iconSize, iconSize, MainMenuActivity.class);
        
        ImageView im;
        
        for (int k=0;k<max;k++) {
            
            im = new ImageView(getApplicationContext());
            im.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (k != current)
                im.setImageBitmap(counterBitmap);
            else {
                // Remembers the filled dot so that onPageChanged can empty it on the next page
                // change.
                oldCounter = k;
                im.setImageBitmap(counterCurrentBitmap);
            }
            
            pageCounterLayout.addView(im);
        }
    }

    
    /**
     * Shows the info layout inside the settings overlay, creating it on first use and restarting
     * its animation from the reset state.
     */
    private void spowInfo()
    {
        
        if (infoMainLayout == null)
            createInfoView();
        
        isShowingInfo = true;
        
        infoView.reset();
        
        // Attached inside settingsLayout, so the info appears only over settings and is removed by
        // cancelInfo.
        settingsLayout.addView(infoMainLayout);

        infoView.startAnimation();

    }
    
    /**
     * Builds the full-screen exit dialog without a title; the back key cancels it, and both of its
     * buttons are handled in onClick.
     */
    private void createExitDialog()
    {
        // Only the back key is consumed, by cancelling the dialog; other keys return false.
        dialogExit = new Dialog(this, R.style.Dialog) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                boolean result = false;
                
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                   dialogExit.cancel();
                   result = true;
                }
                
                return result;
            }
        };
       
        // requestWindowFeature must be called before setContentView, as the platform requires.
        dialogExit.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogExit.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialogExit.setContentView(R.layout.exit);       
        
        final int textSize = Const.multiplicateByHeightScale(40);
        
        // Zero disables window animations, so the dialog appears at once.
        dialogExit.getWindow().setWindowAnimations(0);
        
        
        TextParams.setFontAndTextToTextView(dialogExit, new int[]{
            R.id.ExitTextView },
        new TextParams[]{new TextParams(textSize,
        GameActivity.TEXT_COLOR,
        TextParams.CALCULATE, Color.WHITE, loadingFont,
        new Margins(10, 15, 10, 15, Const.getHeightScale()))});
        
        GameButton b = (GameButton)dialogExit.findViewById(R.id.ExitYesButton);
        
        // Yes leads to exit() and No cancels the dialog, both through onClick.
        b.setOnClickListener(this);
        
        b = (GameButton)dialogExit.findViewById(R.id.ExitNoButton);
        
        b.setOnClickListener(this);
        
    }
    
    
    
    public static void ps(String s)
    {
        // Writes at error level, tagged with this class's name.
        Log.e(MainMenuActivity.class.getName(), s);
    }
    
    /**
     * Inflates the info layout once and sets the info view's margins from the display size.
     */
    private void createInfoView()
    {
        if (infoMainLayout == null) {
            infoMainLayout = (RelativeLayout)View.inflate(this, R.layout.info, null);
            infoView = (InfoView)infoMainLayout.findViewById(R.id.InfoLayout);
            infoView.setUpMargin(displayWidth, displayHeight);
        }
    }

    /**
     * Keeps the pay button in step with fullForAds, which onResume may have reloaded.
     */
    private void updateSettingsDialog()
    {
        GameButton b = (GameButton)settingsLayout.findViewById(R.id.SettingsPayButton);
        if (fullForAds)
            b.setVisibility(View.VISIBLE);
        else
            b.setVisibility(View.GONE);
            
    }
    
    private void createSettingsDialog()
    {
        
        // The panel is built only once; later calls reuse it, and onResume refreshes only the pay
        // button.
        if (settingsLayout == null) {
            settingsLayout = (RelativeLayout)View.inflate(this, R.layout.settings, null);

            settingsButtonLayout = (RelativeLayout)settingsLayout.findViewById(R.id.SettingsButtonsLayout);
            
            int settWidth = Const.getSettingsFormWidth();
            
            int settingTextSize = Const.multiplicateByHeightScale(40);
            
            TextParams.setFontAndTextToTextView(settingsLayout, new int[] {
                R.id.SettingsTextView 
            }, new TextParams[] {
                new TextParams(
                    settingTextSize,
                    GameActivity.TEXT_COLOR,
                    TextParams.CALCULATE, Color.WHITE, textFont)
            });
            
            RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(settWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            
            // The button panel sits against the right edge; for example, an 800 px display with a
            // 300 px panel gives a left margin of 500.
            rparams.leftMargin = displayWidth - settWidth;
            
            settingsButtonLayout.setLayoutParams(rparams);
            
            settingsButtonLayout.setBackgroundResource(R.drawable.dialog_right);
            
            
            // The animation is bound to the handler and the transparency message code, so the dark
            // background follows the slide, which lasts 600 ms.
            settingsInAnimation = new MyTranslateAnimation(handler, HANDLER_UPDATE_SETT_LAYOUT_VISIBILITY,
                settWidth, 0f, 0f, 0f); 
            settingsInAnimation.setDuration(600);
            
            settingsButtonLayout.setAnimation(settingsInAnimation);
            
            RelativeLayout ppb = (RelativeLayout)settingsLayout.findViewById(R.id.SettingsCancelButton);
            
            // The cancel area fills the width left of the panel, so a tap outside the panel closes
            // settings.
            rparams = new RelativeLayout.LayoutParams(displayWidth - settWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            
            ppb.setLayoutParams(rparams);
            
            ppb.setOnClickListener(this);
            
            InfoImageView hb = (InfoImageView)settingsLayout.findViewById(R.id.SettingsHeyzApButton);
            GameButton pb = (GameButton)settingsLayout.findViewById(R.id.SettingsPayButton);

            // The check-in button is always visible, while the pay button depends on fullForAds.
            hb.setVisibility(View.VISIBLE);
            
            if (fullForAds)
                pb.setVisibility(View.VISIBLE);
            else
                pb.setVisibility(View.GONE);
                
            GameButton ib = (GameButton)settingsLayout.findViewById(R.id.SettingsInfoButton);
            ib.setOnClickListener(this);
            
            GameButton  musicButton = (GameButton)settingsLayout.findViewById(R.id.SettingsMusicButton);
            GameButton vibrateButton= (GameButton)settingsLayout.findViewById(R.id.SettingsVibrateButton);
            GameButton soundButton = (GameButton)settingsLayout.findViewById(R.id.SettingsSoundButton);
            
            musicButton.setOnClickListener(this);
            soundButton.setOnClickListener(this);
            vibrateButton.setOnClickListener(this);
            
            hb.setOnClickListener(this);
            pb.setOnClickListener(this);
            
            // Child 1 of a toggle button is shown for a setting that is off.
            if (!Const.isMusic)
                musicButton.setDisplayedChild(1);
            
            if (!Const.isSound)
                soundButton.setDisplayedChild(1);
            
            if (!Const.isVibration)
                vibrateButton.setDisplayedChild(1);
            
            
        }
        
    }

    /**
     * Replaces the text of the shared custom toast and shows it; createToast must have run before.
     */
    private void showToast(String text)
    {
        
        TextView tv = (TextView) toast.getView().findViewById(R.id.ToastTextView);
        tv.setText(text);

        toast.show();
    }
    
    private void createToast()
    {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.custom_toast, null);
        // Text size is displayHeight*8/densityDpi in integer arithmetic; for example, 800*8/240 =
        // 26, applied in scaled pixels by setTextSize.
        int toastTextSize = displayHeight*8/displayDIPDensity;

        TextView tv = (TextView)ll.findViewById(R.id.ToastTextView);
        tv.setTypeface(loadingFont);
        tv.setTextSize(toastTextSize);
        
        toast = new Toast(getApplicationContext());
        // Centred at the bottom, 50 px above the edge, shown for the short duration.
        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 50);
        
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(ll);
        
    }
    
    
    /**
     * Inflates the selector back-button layout and the main-menu buttons once, placing the play
     * button from scaled design sizes.
     */
    private void createButtonsLayout()
    {
        Const.getHeightScale();
        
        
        if (packageButtonLayout == null) {
            
            packageButtonLayout = (RelativeLayout)LayoutInflater.from(getApplicationContext()).inflate(R.layout.package_buttons, null);
            
            GameButton b = (GameButton)packageButtonLayout.findViewById(R.id.PackageBackButton);
            
            b.setOnClickListener(this);
            
        }
        
        if (mainMenuButtonsLayout == null) {
            
            mainMenuButtonsLayout = (RelativeLayout)LayoutInflater.from(getApplicationContext()).inflate(R.layout.main_menu_buttons, null);
            
            Vector2 v = Const.getFullDisplayScale();
            
            // The play button is 380x224 design units scaled per axis and centred horizontally;
            // for example, a scale of 1.0 on 800 px gives a left margin of (800-380)/2 = 210.
            int buttonW = (int)(380*v.x);
            int buttonH = (int)(224*v.y);
            
            View dv = mainMenuButtonsLayout.findViewById(R.id.MainMenuPlayButton);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(buttonW, buttonH);
            
            p.topMargin = (int)(150*v.y);
            p.leftMargin =  (Const.displayWidth-buttonW)/2;
            
            dv.setLayoutParams(p);
            
            dv.setOnClickListener(this);
            
            GameButton b = (GameButton)mainMenuButtonsLayout.findViewById(R.id.MainMenuToolsButton);
            
            b.setOnClickListener(this);
            
        }
        
    }
    
    
    
    /**
     * On the first run this seeds the default saved values and records the version; on later runs
     * it only stores the version if it has changed.
     */
    private void checkForUpdateScore()
    {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String currVersion = info.versionName;
            
            boolean isFirstRun = saveLoad.getBoolean("save.isFirstRun", true);
            
            // First-run defaults: feedback not given, index 1 stored under
            // save.availableLevelIndex_0, the version recorded, and a speed test requested.
            if (isFirstRun) {
                saveLoad.putBoolean("save.showFeedBackDialogAtStart", false);
                saveLoad.putBoolean("save.isFeedBackSetted", false);
                saveLoad.putInt("save.availableLevelIndex_0", 1);
                
                // this is the first run. Set this option off
                saveLoad.putBoolean("save.isFirstRun", false);    
                
                saveLoad.putString("save.version", currVersion);
                saveLoad.putBoolean("save.doSpeedTest", true);
                saveLoad.getBoolean("save.isShowAds", true);

                // Read here because onCreate calls this method before the first draw has set
                // maxPackageIndex.
                maxPackageIndex = DBReader.getMaxPackageIndex(getApplicationContext());
                
                // Gives every package, 0 to maxPackageIndex, the full skip count under
                // save.skipsInPaqe_k_1.
                for (int k = 0; k <= maxPackageIndex; k++)
                    saveLoad.putInt("save.skipsInPaqe_" + k + "_1", Const.MAX_SKIPS_PER_PAGE);    
                
                // Returns early, so the first run skips the version comparison.
                return;
            }
            
            String  oldVersion = saveLoad.getString("save.version");
            
            if (!currVersion.contentEquals(oldVersion)) {
                
                saveLoad.putString("save.version", currVersion);
                
            }
            
        } catch (PackageManager.NameNotFoundException e) {
             e.printStackTrace();
        }

        
    
    }
    
    
    /**
     * Creates the billing service and the purchase database on first use and reuses them, then
     * runs LoadingThread, whose result reaches updatePackagesStates through a local handler.
     */
    private void checkBilling()
    {
        if (billingService == null) {
            
            billingService = new BillingService();
            billingService.setContext(this);
        }
        
        if (purchaseDatabase == null) {
            purchaseDatabase = new PurchaseDatabase(this);
        }
        
        // Local handler made on the UI thread; what 1 carries the purchase set as obj.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message m)
            {
             
                if (m.what == 1) {
                    updatePackagesStates((Set<String>)m.obj);
                }
            }
        };
         
        // Billing calls run on this thread instead of the UI thread.
        new LoadingThread(handler).start();
        
    }
    
    /**
     * Asks the billing service to restore transactions if billing is supported, then posts
     * FinishThread to the handler.
     */
    class LoadingThread extends Thread {
        Handler handler;
        
        public LoadingThread(Handler handler)
        {
            this.handler = handler;
        }
       
        @Override
        public void run()
        {
            
            
            try {  
                // Exceptions are swallowed, so the post below always runs and the purchase
                // database is read even if billing failed.
                if (billingService.checkBillingSupported()) {
                    
                    billingService.restoreTransactions();
                }
                
                sleep(1);
                
            } catch (Exception ex) {
                
            }
    
            // FinishThread is passed to post as a Runnable, so its run() executes on the handler's
            // UI thread and is not started as a separate thread.
            handler.post(new FinishThread(handler));
              
        }
        
    }
    
    AESObfuscator obfuscator;
    
    /**
     * Reads every purchased item from the database, restores each product id, strips the product
     * prefix, adds the name to the shared set, and sends the set in a message with what 1.
     */
    class FinishThread extends Thread {
        Handler handler;
        
        public FinishThread(Handler handler)
        {
            this.handler = handler;
        }
        
        @Override
        public void run()
        {  
            
            String deviceId = VersionSpecificFunctionFacade.getAndroidID(MainMenuActivity.this);
            
            // The key for the stored ids is built from the package name and the Android ID.
            obfuscator = new AESObfuscator(MainMenuActivity.this.getPackageName(), deviceId);
            
            // A null cursor sends no message, so the page states stay as they are.
            Cursor cursor = purchaseDatabase.queryAllPurchasedItems();
            if (cursor != null) {
                try {
                        int productIdCol = cursor.getColumnIndexOrThrow("_id");
                        
                        while (cursor.moveToNext()) {
                            
                            // Stays empty when the stored value is empty or cannot be restored.
                            String productId = "";
                            String productID_unObfuscate = cursor.getString(productIdCol);
                            
                            if (productID_unObfuscate != null && productID_unObfuscate.length() != 0) {
                                
                                try {
                                    
                                    productId = obfuscator.unobfuscate(productID_unObfuscate);
                                
                                } catch (Exception ex) {
                                    System.out.println("wrong obfuskating");
                                }
                            }
                            
                            // Removes the product prefix; for example,
                            // "android.valterix.cutnroll.full" becomes "full", which is the name
                            // updatePackagesStates checks.
                            String curPack =
                                productId.replace("android.valterix.cutnroll.", "");
                            
                            
                            if (!levelsAvalible.contains(curPack))
                                levelsAvalible.add(curPack);
                        }
                    
                    } finally {
                        // The cursor is closed even if a column lookup throws.
                        cursor.close();
                    }
                
                // Sends the static set itself, not a copy.
                handler.sendMessage(handler.obtainMessage(1, levelsAvalible));
            }
        }
        
    }
    
    
    /**
     * Reports a connection if the active network, Wi-Fi or mobile network is connected.
     */
    private boolean checkConnectivity()
    {
        boolean connected = false;
        
        // testing Internet connectivity
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            
            NetworkInfo mWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mMobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo active = connMgr.getActiveNetworkInfo();

            if ((active != null && active.isConnected()) ||
                (mWifi != null && mWifi.isConnected()) 
                || (mMobile != null && mMobile.isConnected())) 
                connected = true;
                
        }
        
        return connected;
    }

    // Vibrator method
    private void vibrate()
    {
        // Vibrates only while the vibration setting is on.
        if (Const.isVibration)
           vibrator.vibrate(GameActivity.VIBRATE_DELAY);
    }

    /**
     * Turns an action id into an action: open a package, open the feedback page in the market,
     * open the full version, or start billing for one package.
     */
    private void selectPackage(int id)
    {
        int packageInd;
        
        // Ids 5000 to 5100 are open packages. The small loading layout appears at once, and the
        // switch happens when the message is processed after this touch handling returns.
        if (id >= 5000 && id <= 5100) {
            vibrate();
            packageInd  = id - 5000;
            
            smallLoadingLayout =  addLoadingLayout(mainLayout, smallLoadingLayout, loadingFont, 1);
            handler.sendMessage(handler.obtainMessage(HANDLER_CHOOSE_PACKAGE, packageInd, 0));
         } else
         
         if (id == PACKAGE_ACTION_FEEDBACK) {
                
              // Feedback needs a connection; sendFeedBack unlocks package 1 before the market
              // opens, and marketWasOpened makes onResume check billing again.
              if (!checkConnectivity()) {
                  showToast("Check Internet connectivity");

              } else {
             
                  sendFeedBack(saveLoad);
                  try {
                      
                      Intent intent = new Intent(Intent.ACTION_VIEW);
                      intent.setData(Uri.parse(Const.MARKET_TAG_FEEDBACK));
                      startActivity(intent);
                      marketWasOpened = true;
                      
                  } catch (ActivityNotFoundException ex) {
                      
                  }
              }
         } else
         if (id == PACKAGE_ACTION_GET_FULL) {
             try {
                 
                 Intent intent = new Intent(Intent.ACTION_VIEW);
                 intent.setData(Uri.parse(Const.MARKET_TAG_FULL_VERSION));
                 startActivity(intent);
                 marketWasOpened = true;
          
             } catch (ActivityNotFoundException ex) {
                 
             }
         } else
         if (id >= PACKAGE_ACTION_BUY && id <= PACKAGE_ACTION_BUY+1000) {
             vibrate();
             packageInd = id - PACKAGE_ACTION_BUY;
             String name = getLevelGroupName(getApplicationContext(), packageInd);
             log("buy package: index="+packageInd+"   name="+name);
             
             // Set before the connectivity check, so even an offline attempt refreshes billing on
             // the next resume.
             marketWasOpened = true;
             if (!checkConnectivity()) {
                 showToast("Check Internet connectivity");

             } else {
                                  
                 Intent billIntent = new Intent();
                 billIntent.setClass(this, BillingActivity.class);
                 billIntent.putExtra("com.valterix.cutnroll.groupname", name);
                 startActivity(billIntent);
             }
              
         }
         
    }

    // ---------------------------------------------- TOUCH HANDLING -------------------------------------------------
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Raw screen coordinates, so scrolling of the page does not shift them.
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        
        boolean result = false;
        
        int action = event.getAction();
        if (action ==MotionEvent.ACTION_DOWN) {
            this.downX = X;
            this.downY = Y;
            isSelected = true;
            selectId = v.getId();
            result = true;
        } else
        if (action ==MotionEvent.ACTION_MOVE) {
            // a small horizontal move still counts as a tap
            int dx = X - downX;
            // A horizontal move under 12 px still counts as a tap; for example, a move of dx 15
            // cancels it, and moving back within 12 px selects again.
            if (Math.abs(dx) < 12) {
                isSelected = true;
                selectId = v.getId();
            } else 
                isSelected = false;
            
            result = true;
        } else
        if (action ==MotionEvent.ACTION_UP) {
            // Acts on the last view id from the gesture; DOWN, MOVE and UP all return true, so the
            // icon receives the whole gesture.
            if (isSelected)
                selectPackage(selectId);
            result = true;
        }
        
        return result;
    }
    
    
    
    
    
    private void showSettingsDialog()
    {
        if (!isSettingsShowing) {

            // The overlay is attached before the panel animation starts.
            mainLayout.addView(settingsLayout);
            
            isSettingsShowing = true;
            
            settingsButtonLayout.startAnimation(settingsInAnimation);
            

        }
    }
    
    boolean isSettingsShowing;
    
    private void cancelSettings()
    {
        
        if (isSettingsShowing) {
            // Hides the dark layer that the slide animation tinted, then detaches the overlay.
            backgroundView.darkLayout.hide();
            isSettingsShowing = false;

            mainLayout.removeView(settingsLayout);
        }

    }

    
    private void exit()
    {
        if (animTimer != null) {
            animTimer.cancel();
            animTimer = null;
        }
        
        // Makes onDestroy clear the DB cache and the bitmap cache as well.
        destroyCache = true;
        
        this.finish();
    }


    
    @Override
    public void onClick(View v)
    {
        // Dispatches on the clicked view's id from the menu, selector, settings and exit layouts.
        if (v.getId() == R.id.SettingsCancelButton) {
            
            cancelSettings();  
            
        } else
        if (v.getId() == R.id.InfoLayout) {
            
            cancelInfo();

        }  else
        if (v.getId() == R.id.MainMenuPlayButton) {
            
            showPackageSelector();
        }  else
        if (v.getId() == R.id.MainMenuToolsButton) {
            
            showSettingsDialog();
        }  else
        if (v.getId() == R.id.ExitNoButton) {
            
            dialogExit.cancel();
        } else
        if (v.getId() == R.id.ExitYesButton) {
            
            exit();
        } else
        if (v.getId() == R.id.SettingsHeyzApButton) {

            // Heyzap check-in, which the settings panel always offers.
            HeyzapLib.checkin(this);
        } else
         if (v.getId() == R.id.PackageBackButton) {
             
             showMainMenu();
         } else
         if (v.getId() == R.id.SettingsSoundButton) {
            
            // Each toggle updates Const at once, saves it under the same key updatePreferences
            // reads, and confirms with a toast.
            if (Const.isSound) {
                Const.isSound = false;
                saveLoad.putBoolean("isSound", Const.isSound);
                showToast(getString(R.string.toast_sett_sound_off));
            } else {
                Const.isSound = true;
                saveLoad.putBoolean("isSound", Const.isSound);
                showToast(getString(R.string.toast_sett_sound_on));
            }
            
        } else
        if (v.getId() == R.id.SettingsMusicButton) {
           
           if (Const.isMusic) {
               Const.isMusic = false;
               saveLoad.putBoolean("isMusic", Const.isMusic);
               showToast(getString(R.string.toast_sett_music_off));
               
               
           } else {
               Const.isMusic = true;
               saveLoad.putBoolean("isMusic", Const.isMusic);
               showToast(getString(R.string.toast_sett_music_on));

           }
            
        } else 
        if (v.getId() == R.id.SettingsVibrateButton) {
           
           if (Const.isVibration) {
               Const.isVibration = false;
               saveLoad.putBoolean("isVibration", Const.isVibration);
               showToast(getString(R.string.toast_sett_vibrate_off));
           } else {
               Const.isVibration = true;
               saveLoad.putBoolean("isVibration", Const.isVibration);
               showToast(getString(R.string.toast_sett_vibrate_on));
           }
           
        } else
        if (v.getId() == R.id.SettingsInfoButton) {
            
            spowInfo();
        } else  
        if (v.getId() == R.id.SettingsPayButton) {
            
            // Opens billing with the group name "fullForAds" when a connection is available.
            if (!checkConnectivity()) {
                showToast("Check Internet connectivity");

            } else {

                Intent billIntent = new Intent();
                billIntent.setClass(this, BillingActivity.class);
                billIntent.putExtra("com.valterix.cutnroll.groupname", "fullForAds");
                startActivity(billIntent);
            }
            
        }
        
    }
    
    private void cancelInfo()    
    {
        // Removes the info layout and cancels its animation only if it is showing.
        if (isShowingInfo) {
            if (infoMainLayout != null) {
                isShowingInfo = false;
                
                settingsLayout.removeView(infoMainLayout);
                infoView.cancelAnimation();
            }
        }
    }
    

    // debug output, currently disabled
    private void log(String s)
    {

    }
    
    
    // ---------------------------------------------------------------------------
    // ------------------------------------ FEED BACK ----------------------------
            
    private void sendFeedBack(SaveLoad saveLoad)
    {
        // Does its work only once: it marks feedback as given, stops the feedback dialog at start,
        // and marks package 1 purchased.
        if (!saveLoad.getBoolean("save.isFeedBackSetted")) {
            // If level index 0 is stored as 15, it also stores 1 for package 1's level index.
            if (saveLoad.getInt("save.availableLevelIndex_0") == 15) {
                saveLoad.putInt("save.availableLevelIndex_1", 1);
            }
            
            saveLoad.putBoolean("save.showFeedBackDialogAtStart", false);
            saveLoad.putBoolean("save.isFeedBackSetted", true);
            
            // The package 1 purchase flag is written along with the feedback flags.
            saveLoad.putBoolean("save.isPackagePurchased_1", true);
            
        }
    }
    
   
    /**
     * Created on first use by checkBilling and kept for the activity's lifetime.
     */
    BillingService billingService;
    PurchaseDatabase purchaseDatabase;
    
    @Override
    public void onPageChanged(int newPage, int pageCount)
    {
        
          
        // Without the counter layout, the change is only logged.
        if (pageCounterLayout == null)  
            log("ERROR: pageCounterLayout == null");
            
        else {
            // Empties the previously filled dot and fills the new one, then remembers the new
            // page.
            if (newPage != oldCounter) {
                
                // A mismatch between dots and pages is only logged; the swap still uses the page
                // indexes.
                if (pageCounterLayout.getChildCount() != pageCount) {
                    log("ERROR: number of views in pageCounterLayout != number of pages");
                    log("           pageCounterLayout.getChildCount()="+pageCounterLayout.getChildCount()+
                        "   pageCount="+pageCount);
                }
                ((ImageView)pageCounterLayout.getChildAt(oldCounter)).setImageBitmap(counterBitmap);
                ((ImageView)pageCounterLayout.getChildAt(newPage)).setImageBitmap(counterCurrentBitmap);
                
                oldCounter = newPage;
            }
        }
    }
    
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {   
        
        // Returns false so that key events pass on unhandled.
        return false;
    }

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {   
        
        boolean isProccessed = false;
        
        // Back is handled in this order: the info layer, then the settings panel, then the exit
        // dialog on the menu, then the selector returning to the menu. Any other key returns
        // false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (isSettingsShowing) {
                        if (isShowingInfo)
                            cancelInfo();
                        else
                            cancelSettings();
                        isProccessed = true;
                    } else 
                    if (isMainMenuShowed) {
                        dialogExit.show();
                        isProccessed = true;
                    } else
                    if (isPackageSelectorShowing) {
                        showMainMenu();
                        isProccessed = true;
                    }
                }
        }
        
        
        return isProccessed;
    }
    
    /**
     * Maps indexes 0 to 5 to their name strings, and any other index to "No name"; its lowercase
     * form is the name matched against purchases.
     */
    public static String getLevelGroupName(Context context, int groupIndex)
    { 
       String levelPrefix = null;
       
        switch (groupIndex) {
            
            case 0:
                levelPrefix = context.getString(R.string.package_name_0);
                break;
                
            case 1:
                levelPrefix = context.getString(R.string.package_name_1);
                break;
            
            case 2:
                levelPrefix = context.getString(R.string.package_name_2);
                break;
                
            case 3:
                levelPrefix = context.getString(R.string.package_name_3);
                break;
                
            case 4:
                levelPrefix = context.getString(R.string.package_name_4);
                break;
                
            case 5:
                levelPrefix = context.getString(R.string.package_name_5);
                break;
              
               
            default: 
                levelPrefix = "No name";
            
        }
        
        return levelPrefix;
    }
    
    public static String getLevelGroupNameWithUpperCase(Context context, int groupIndex)
    {
        // Upper-cases only the first character; getLevelGroupName returns a string for every
        // index.
        String str = getLevelGroupName(context, groupIndex);
        
        if (str != null)
            str = str.substring(0, 1).toUpperCase()+str.substring(1);
        
        return str;
        
    }
    
}
