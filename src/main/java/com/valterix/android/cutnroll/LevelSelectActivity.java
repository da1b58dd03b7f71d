/*
 * Builds the level-selection screen for one level package: a top panel with the skip count,
 * collected stars and package name, then pages of level buttons built from table layouts. onCreate
 * reads the package and level limits from the launching intent, finds the highest level index and
 * collected stars, and stores per-page skip defaults. It then builds the panel and the level grid,
 * in that order. Level states come from SaveLoad keys suffixed with the package index and level or
 * page number. A click on an open level starts GameActivity with the same package extras; the back
 * button and back key return to MainMenuActivity's package selector.
 */
package com.valterix.android.cutnroll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valterix.android.cutnroll.components.BackgroundView;
import com.valterix.android.cutnroll.components.GameButton;
import com.valterix.android.cutnroll.components.Margins;
import com.valterix.android.cutnroll.components.MyBitmapDrawable;
import com.valterix.android.cutnroll.components.TextParams;
import com.valterix.android.cutnroll.constants.Const;
import com.valterix.android.cutnroll.engine.DBReader;
import com.valterix.android.cutnroll.engine.image.BitmapOperator;
import com.valterix.android.cutnroll.util.SaveLoad;
import com.valterix.trace.ExceptionHandler;

import java.util.Map;

public class LevelSelectActivity extends Activity implements View.OnKeyListener, View.OnClickListener {
	
	/**
	 * Scales the base button size from the default display width to the actual width, then
	 * enlarges it by 20%. For example, a scaled size of 50 gives (int)(50 + 10) = 60 pixels for
	 * each level cell's width and height.
	 */
	private static final int getLevelButtonSize(){
		float size = (Const.displayWidth * Const.BUTTON_SIZE) / (float)Const.DEFAULT_DISPLAY_WIDTH;
		return (int)(size + 0.2f * size);
	}
	
	public static final int TOP_PANEL_TEXT_COLOR = 0xFFFFFFFF;			
	public static final int TOP_PANEL_TEXT_SHADOW_COLOR = 0xFF000000;
	public static final int LEVELS_PER_PAGE = 15;
	
	/**
	 * Divisor for the page count; it does not set how many cells the inflated page layout holds.
	 */
	int levelsOnPage = LEVELS_PER_PAGE;
	
	private RelativeLayout mainLayout;	
	private BackgroundView backgroundView;

	private int maxLevelIndex;
	private int maxPackageIndex;
	/**
	 * Set only when the intent carries a positive max level index, so that getMaxlevelIndex can
	 * skip the database lookup.
	 */
	boolean IsMaxLevelDefined = false;
	private int packageIndex = 0;
	
	private int numOfPages;
	private Vibrator vibrator;
	/**
	 * Locked-level background; the open icons below are picked by the saved star count (0 to 3) or
	 * by no saved count.
	 */
	private Drawable closeLevelDrawable;
	private Drawable openIconDrawable;	
	private Drawable openIcon0Drawable;
	private Drawable openIcon1Drawable;
	private Drawable openIcon2Drawable;
	private Drawable openIcon3Drawable;
	
	boolean isFullVersion;
	private int levelIndexTextSize;
	private Typeface loadingFont;
	private Typeface textFont;
	
	private SaveLoad saveLoad;
	
	/**
	 * Set by onRestoreInstanceState after it has destroyed the bitmap cache, so that onDestroy
	 * does not unlock or release resources a second time.
	 */
	boolean resourcesAreDestroyed = false;
	
	/**
	 * Unless resources were already torn down, releases the background view's resources and
	 * unlocks the cached bitmaps registered under this class. Any exception is swallowed so that
	 * destruction always completes.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		try{			
			log("onDestroy LevelSelectAcvitity" + "   isNotClearingWhenExit=" + resourcesAreDestroyed);
			if(!resourcesAreDestroyed){
				if(backgroundView != null){
		            backgroundView.destroyResources();
		        }			
				BitmapsCache.unlockAllByParentClass(LevelSelectActivity.class);
				System.gc();
			}
		}
		catch(Exception e){
		}
	}
	/**
	 * Setup order matters: maxLevelIndex must be final before stars are counted, and both must be
	 * known before the top panel shows "collected/max" and before createTable lays out the pages.
	 */
	@Override		
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.level_select);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		mainLayout = (RelativeLayout) findViewById(R.id.LevelSelectParent);
		
		// Locks any cached bitmaps owned by this class, keeping them for the lifetime of this
		// screen until onDestroy unlocks them.
		if(BitmapsCache.isCreated){
			BitmapsCache.lockAllByParentClass(LevelSelectActivity.class);
			BitmapsCache.print(LevelSelectActivity.class.getName());
		}
		
		
		try{		
			// If the intent has no extras, getExtras returns null and the first getInt throws. The
			// remaining extras are then skipped, so packageIndex stays 0 and isFullVersion stays
			// false.
			Bundle extras = getIntent().getExtras();			
			maxLevelIndex = extras.getInt("andr.example.cutit.maxLevelIndex");
			if(maxLevelIndex>0)
				IsMaxLevelDefined = true;
			maxPackageIndex = extras.getInt("andr.example.cutit.maxPackageIndex");
			packageIndex = extras.getInt("andr.example.cutit.packageIndex");
			isFullVersion = extras.getBoolean("andr.example.cutit.isFullVersion");
		}
		catch (NullPointerException e){
			// A zero max level forces getMaxlevelIndex to read the level list from the database.
			maxLevelIndex = 0;
			IsMaxLevelDefined = false;
		}								
		
		backgroundView = new BackgroundView(this, null, Const.displayWidth, Const.displayHeight);
		backgroundView.setType(BackgroundView.STATIC_BACKGROUND);
		mainLayout.addView(backgroundView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		saveLoad = new SaveLoad(this);		
		saveLoad.putBoolean("state.isSaveState", false);
		
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		
		levelIndexTextSize = Const.multiplicateByHeightScale(28); 
		loadingFont = GameActivity.getLoadingFont(getApplicationContext());
		textFont = GameActivity.getGameFont(getApplicationContext());
		
		// Replaces the intent value with the value from getMaxlevelIndex, which may come from the
		// database and also writes the skip defaults.
		maxLevelIndex = getMaxlevelIndex();
		starsCollected = getCollectedStars();
		// Each level can earn at most three stars, so 20 levels give a maximum of 60.
		maxStars = maxLevelIndex * 3;		
		
		String backgroundName = DBReader.getBackgoundImageName(this, packageIndex, 1);
		backgroundView.setBackgroundName(backgroundName);
		
		createButtonLayout();
		
		createTable();
	}
	
	/**
	 * Restoring after the process was killed does not rebuild this screen. The bitmap cache is
	 * destroyed, and the main menu is opened in its main menu state with no package page selected
	 * (-1).
	 */
	@Override
	public void onRestoreInstanceState(Bundle b){
		super.onRestoreInstanceState(b);
		
		try{
			resourcesAreDestroyed = true;
			BitmapsCache.destroy();
			System.gc();
		}
		catch(Exception e){
		}
		Intent intent = new Intent();
		intent.setClass(this, MainMenuActivity.class);
		
		intent.putExtra("andr.example.cutit.isShowMainMenu", true);
		
		intent.putExtra("andr.example.cutit.isShowPackageSelector", false);
		intent.putExtra("andr.example.cutit.showPage", -1);		
		
		startActivity(intent);
		finish();
	}
	@Override
	public void onResume() {
		super.onResume();
		ExceptionHandler.register(this);
	}		
	int starsCollected;
	int maxStars;
	///////////////////////////////////////////////////
	private int getMaxlevelIndex(){
		// Trusts a positive intent value as given. Otherwise it takes the largest key in the
		// package's level list; an empty list yields 0 levels and 0 pages.
		if(IsMaxLevelDefined && maxLevelIndex>0)
		{
			return maxLevelIndex;
		}
		else
		{
			Map<Integer, String> levelsList = DBReader.getLevelList(this, packageIndex);
			int max = 0;
			for(int levelIndex:levelsList.keySet())
			{
				if(levelIndex>max)
					max = levelIndex;
			}
			maxLevelIndex = max;
			
			// Rounds the page count up: 32 levels with 15 per page give 2 full pages plus a tail
			// of 2, so 3 pages.
			numOfPages = maxLevelIndex / levelsOnPage;
			int tail = maxLevelIndex % levelsOnPage;
			if(tail > 0){
				numOfPages ++;
			}
			
			//Save max level index info
			int oldMaxLevelIndex = saveLoad.getInt("save.oldMaxLevelIndex" + "_" + packageIndex, 0);
			// Runs only when the level count differs from the one last stored for this package, so
			// existing skip counts are never overwritten on an unchanged list.
			if(oldMaxLevelIndex != maxLevelIndex){
				//Level list is changed!
				//Set Old max level index
				saveLoad.putInt("save.oldMaxLevelIndex" + "_" + packageIndex, maxLevelIndex);
				saveLoad.putInt("save.maxLevelIndex" + "_" + packageIndex, maxLevelIndex);
				// Reads each page's stored skips (keys are numbered from page 1), then gives
				// Const.MAX_SKIPS_PER_PAGE only to pages with no stored value (-1).
				int[] skipsList = new int[numOfPages];
				for(int i=0;i<numOfPages;i++){
					skipsList[i] =  saveLoad.getInt("save.skipsInPaqe" + "_" + packageIndex + "_" + (i+1), -1);
				}
				//Set default skips
				for(int i=0;i<numOfPages;i++){
					if(skipsList[i] == -1){
						saveLoad.putInt("save.skipsInPaqe" + "_" + packageIndex + "_" + (i+1), Const.MAX_SKIPS_PER_PAGE);
					}
				}
			}			
			
			return maxLevelIndex;
		}
	}
	/**
	 * Sums the saved stars of levels 1 to maxLevelIndex; a level with no saved value (-1) counts
	 * as 0.
	 */
	private int getCollectedStars(){
		int stars = 0;
		for(int i=1; i <= maxLevelIndex; i++){
			int numOfStars = saveLoad.getInt("save.numberOfStars" + "_" + packageIndex + "_" + i, -1);
			if(numOfStars == -1){
				numOfStars = 0;
			}
			stars += numOfStars;
		}
		return stars;
	}
	/**
	 * Inflates the top panel, fills its texts and star icon, wires the back button to onClick, and
	 * adds the panel to the main layout above the background view.
	 */
	private void createButtonLayout(){
		LayoutInflater factory = LayoutInflater.from(this);
		RelativeLayout bttonLayout = (RelativeLayout)factory.inflate(R.layout.level_select_button, null);
		// Shows the skip count stored for page 1 only; if none was stored, it reads -1.
		int numOfSkips = saveLoad.getInt("save.skipsInPaqe" + "_" + packageIndex + "_1", -1);
		
		int topInfoTextSize = Const.multiplicateByHeightScale(28);
		float marginScale = Const.getHeightScale();
		TextParams.setFontAndTextToTextView(
				bttonLayout,
				new int[] {R.id.LevelSelectSkipText, R.id.LevelSelectStarsText},
				new TextParams[] { 
						new TextParams("Skip: " + numOfSkips, topInfoTextSize, TOP_PANEL_TEXT_COLOR, TextParams.CALCULATE, TOP_PANEL_TEXT_SHADOW_COLOR, loadingFont, new Margins(3, 3, 0, 0, marginScale)),
						new TextParams(starsCollected + "/" + maxStars, topInfoTextSize, TOP_PANEL_TEXT_COLOR, TextParams.CALCULATE, TOP_PANEL_TEXT_SHADOW_COLOR, loadingFont, new Margins(0, 3, 0, 0, marginScale)),
						 }
		);
		
		ImageView iv = (ImageView)bttonLayout.findViewById(R.id.LevelSelectStarImage);
		// The star icon is square and 1.2 times the text size: a text size of 28 gives (int)33.6 =
		// 33 pixels.
		int starImageSize = (int)(topInfoTextSize * 1.2f);
		iv.setLayoutParams(new LinearLayout.LayoutParams(starImageSize, starImageSize));
		new Margins(0, 3, 3, 0, marginScale).apply(iv);
		
		int packageNametextSize = Const.multiplicateByHeightScale(52);
		TextParams.setFontAndTextToTextView(
				bttonLayout,
				new int[] {R.id.LevelSelectPackageNameText},
				new TextParams[] { new TextParams(MainMenuActivity.getLevelGroupNameWithUpperCase(getApplicationContext(), packageIndex), packageNametextSize, GameActivity.TEXT_COLOR, TextParams.CALCULATE, TOP_PANEL_TEXT_COLOR, textFont) }
		);
		
		GameButton backButton = (GameButton)bttonLayout.findViewById(R.id.LevelSelectBackButton);
		backButton.setOnClickListener(this);
		
		mainLayout.addView(bttonLayout);		
	}
	/**
	 * Creates the shared icon drawables at button size, then inflates one table per page and fills
	 * its cells in row-major order. Each table is added to the main layout in turn.
	 */
	private void createTable(){
		int iconSize = getLevelButtonSize();
		
		closeLevelDrawable = new MyBitmapDrawable(BitmapsCache.getBitmap("ui/level_block.png", iconSize, iconSize, BitmapOperator.BITMAP_CONFIG_565, LevelSelectActivity.class));		
		openIconDrawable = new MyBitmapDrawable(BitmapsCache.getBitmap("ui/level_open.png", iconSize, iconSize, BitmapOperator.BITMAP_CONFIG_565, LevelSelectActivity.class));
		
		openIcon1Drawable = new MyBitmapDrawable(BitmapsCache.getBitmap("ui/level_star_1.png", iconSize, iconSize, BitmapOperator.BITMAP_CONFIG_565, LevelSelectActivity.class));
		openIcon2Drawable = new MyBitmapDrawable(BitmapsCache.getBitmap("ui/level_star_2.png", iconSize, iconSize, BitmapOperator.BITMAP_CONFIG_565, LevelSelectActivity.class));
		openIcon3Drawable = new MyBitmapDrawable(BitmapsCache.getBitmap("ui/level_star_3.png", iconSize, iconSize, BitmapOperator.BITMAP_CONFIG_565, LevelSelectActivity.class));
		openIcon0Drawable = new MyBitmapDrawable(BitmapsCache.getBitmap("ui/level_star_0.png", iconSize, iconSize, BitmapOperator.BITMAP_CONFIG_565, LevelSelectActivity.class));
		
		
		// Recomputed here because getMaxlevelIndex does not set numOfPages when the max level came
		// from the intent.
		numOfPages = maxLevelIndex / levelsOnPage;
		int tail = maxLevelIndex % levelsOnPage;
		if(tail > 0){
			numOfPages ++;
		}
		
		int levelIndex = 0;
		
		// The stored index marks the current level: levels below it are finished, it is the next
		// playable level, and levels above it are locked. With no stored value, 0 locks every
		// level.
		int availableLevelIndex = saveLoad.getInt("save.availableLevelIndex" + "_" + packageIndex, 0);
		
		boolean isFeedbackSetted = saveLoad.getBoolean("save.isFeedBackSetted");
		// In package 1, outside the full version and before the feedback flag is saved,
		// availableLevelIndex becomes 0. Since numbering starts at 1, every level then shows as
		// locked.
		if(!isFullVersion && !isFeedbackSetted && packageIndex == 1){
			availableLevelIndex = 0;
		}
		
		// levelIndex keeps counting across pages, so the second page starts right after the last
		// cell of the first page.
		for(int pageIndex=0; pageIndex < numOfPages; ++pageIndex)
		{
			LayoutInflater factory = LayoutInflater.from(this);
			
			TableLayout tl = (TableLayout)factory.inflate(R.layout.levels_page_24, null);
			
			ViewGroup row;
			ViewGroup cell;
			TextView textView;
			for (int i=0;i<tl.getChildCount();i++){
				
				row = (ViewGroup)tl.getChildAt(i); 
				log("firstParent=" + row);
				for (int j=0;j<row.getChildCount();j++){
					// each cell wraps the level label as its first child
					cell = (ViewGroup)row.getChildAt(j);
					log("secondParent=" + cell);
					textView = (TextView)cell.getChildAt(0);
					textView.setText("");
					// Every cell advances the count, including cells past maxLevelIndex. Those
					// cells keep empty text and get no background or listener.
					levelIndex++;
					if(levelIndex <= maxLevelIndex){
						// Levels before the current one are clickable and always show their number
						// over an icon chosen by the star count. A star value outside -1 to 3
						// leaves the layout's default background.
						if(levelIndex < availableLevelIndex){
							textView.setId(levelIndex + 1000);
							textView.setOnClickListener(this);
							int numOfStars = saveLoad.getInt("save.numberOfStars" + "_" + packageIndex + "_" + levelIndex, -1);
							if(numOfStars == 0){
								textView.setBackgroundDrawable(openIcon0Drawable);
							}else if(numOfStars == 1){
								textView.setBackgroundDrawable(openIcon1Drawable);
							}else if(numOfStars == 2){
								textView.setBackgroundDrawable(openIcon2Drawable);
							}else if(numOfStars == 3){
								textView.setBackgroundDrawable(openIcon3Drawable);
							}else if(numOfStars == -1){
								textView.setBackgroundDrawable(openIconDrawable);
							}
							
							textView.setText(String.valueOf(levelIndex));
							textView.setTextSize(levelIndexTextSize);
							textView.setGravity(Gravity.CENTER);
							textView.setPadding(0, (int)(levelIndexTextSize * 0.5), 0, 0);
							textView.setTypeface(loadingFont);
							TableRow.LayoutParams lp = new TableRow.LayoutParams(iconSize, iconSize);
							textView.setLayoutParams(lp);
							textView.setTextColor(0xFFFFFFFF);
							textView.setShadowLayer(2, 0, 0, 0xFF000000);							
							
						}else if(levelIndex == availableLevelIndex){
							// The current level is clickable too, but its number is drawn only
							// when a star count is saved. With no saved count it shows the plain
							// open icon without text.
							textView.setId(levelIndex + 1000);
							textView.setOnClickListener(this);
							int numOfStars = saveLoad.getInt("save.numberOfStars" + "_" + packageIndex + "_" + levelIndex, -1);
							if(numOfStars == 0){
								textView.setBackgroundDrawable(openIcon0Drawable);
							}else if(numOfStars == 1){
								textView.setBackgroundDrawable(openIcon1Drawable);
							}else if(numOfStars == 2){
								textView.setBackgroundDrawable(openIcon2Drawable);
							}else if(numOfStars == 3){
								textView.setBackgroundDrawable(openIcon3Drawable);
							}else if(numOfStars == -1){
								textView.setBackgroundDrawable(openIconDrawable);
							}
							if(numOfStars >= 0){
								textView.setText(String.valueOf(levelIndex));
								textView.setTextSize(levelIndexTextSize);
								textView.setGravity(Gravity.CENTER);
								textView.setPadding(0, (int)(levelIndexTextSize * 0.5), 0, 0);
								textView.setTypeface(loadingFont);
								textView.setTextColor(0xFFFFFFFF);
								textView.setShadowLayer(2, 0, 0, 0xFF000000);
							}
							TableRow.LayoutParams lp = new TableRow.LayoutParams(iconSize, iconSize);
							textView.setLayoutParams(lp);
							
						}else if(levelIndex > availableLevelIndex){
							// Locked cells get no id and no listener, so clicks on them never
							// reach onClick's level branch.
							textView.setBackgroundDrawable(closeLevelDrawable);
							TableRow.LayoutParams lp = new TableRow.LayoutParams(iconSize, iconSize);
							textView.setLayoutParams(lp);
						}						
					}
				}
			}
			
			mainLayout.addView(tl);
		}
	}
	
	private void log(String string){
	}	
	/**
	 * Returning false leaves every key event unhandled by this listener.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {		
		return false;
	}
		
	/**
	 * Only the back key's down action is consumed; all other keys fall through to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( event.getAction() == KeyEvent.ACTION_DOWN ) {		
			
			if( keyCode == KeyEvent.KEYCODE_BACK){		
				toMainMenu();				
				return true;
			}
		}
		return false;
	}	
	/**
	 * Returns to the main menu with the package selector showing and turned to this package's
	 * page, then finishes this screen.
	 */
	private void toMainMenu(){
		Intent intent = new Intent();
		intent.setClass(this, MainMenuActivity.class);
		intent.putExtra("andr.example.cutit.isShowMainMenu", false);		
		intent.putExtra("andr.example.cutit.isShowPackageSelector", true);		
		intent.putExtra("andr.example.cutit.showPage", packageIndex);					
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId == R.id.LevelSelectBackButton){
			toMainMenu();
		}				
		// level buttons carry the id 1000 + level index
		if(viewId >= 1001 && viewId <= 2000){
			if(Const.isVibration==true){
				vibrator.vibrate(GameActivity.VIBRATE_DELAY);
			}
			// Converts the cell id back to its level: id 1007 starts level 7. The range check
			// above limits this to levels 1 to 1000.
			int levelIndex = (viewId - 1000);
			
			Intent intent = new Intent();
			intent.setClass(this, GameActivity.class);
			
			intent.putExtra("andr.example.cutit.packageIndex", packageIndex);
			intent.putExtra("andr.example.cutit.maxPackageIndex", maxPackageIndex);
			intent.putExtra("andr.example.cutit.maxLevelIndex", maxLevelIndex);
			intent.putExtra("andr.example.cutit.isFullVersion", isFullVersion);
				
			// The package extras read in onCreate are passed on together with the chosen level,
			// and this screen finishes so that it is not left on the back stack.
			intent.putExtra("andr.example.cutit.levelIndex", levelIndex);			
			startActivity(intent);
			finish();			
		}
	}
}
