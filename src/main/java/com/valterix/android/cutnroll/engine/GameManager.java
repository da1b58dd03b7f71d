package com.valterix.android.cutnroll.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;

import com.valterix.android.cutnroll.BitmapsCache;
import com.valterix.android.cutnroll.GameActivity;
import com.valterix.android.cutnroll.components.BackgroundView;
import com.valterix.android.cutnroll.constants.Const;
import com.valterix.android.cutnroll.engine.image.BitmapOperator;
import com.valterix.trace.ExceptionHandler;

/**
 * {@link GameManager} loads the current level through {@link DBReader},
 * draws it and handles its touch events.
 */
public class GameManager {
	// === States ===
	/** Loading a level database */
	public static final int STATE_LOADING = 1;
	/** Play the level */
	public static final int STATE_GAME    = 2;
	/** Initializing a level */
	public static final int STATE_INITIALIZING = 3;
	/** Show only background */
	public static final int STATE_SHOW_BACKGROUND = 4;
	/** Switch level */
	public static final int STATE_NEXT_LEVEL = 5;
	/** Draw the level into the buffer */
	public static final int STATE_DRAW_INTO_BUFFER  = 6;
	/** Exit level */
	public static final int STATE_EXIT  = 7;
	/** Current level state */
	public int state = 0;

	/** Bitmap for background */
	private Bitmap backgroundBitmap;
	/** Bitmap for double-buffering */
	private Bitmap bufferBitmap;
	/** Play and pause buttons */
	private Bitmap playButtonBitmap;
	private Bitmap cutsIconBitmap;
	private Bitmap pauseButtonBitmap;
	private Bitmap pauseButtonBitmapPressed;
	private Rect playPauseButtonRect;
	private boolean isButtonPressed;

	public DBReader dbreader;
	public boolean isTouchAvailable;

	// === Cutting ===
	private boolean cancelCutLineIfButtonWasPressed;
	private boolean isTouchOnObject;
	private boolean canBeCutting;
	private int cutY1;
	private int cutX1;
	private int cutY0;
	private int cutX0;
	private boolean drawCutLine;
	private Path path;	
	private Paint pathPaint;
	private PathEffect pathEffects;
	// == Cutting counter ===
	private int cutsTextSize;
	private Paint cutsTextPaint;
	private int availableCuts = -1;
	// === Physics parameters ===
	private int physicIterations = 3;
	private boolean isdHidePauseButton = false;
	private int px = 0, py = 0;
	
	private int packageIndex;
	private int levelIndex;
	/** Background name */
	private String backggoundName;
	
	private int padding = 3;

	private Handler handler;

	/** It is 'true' when background bitmap is scaling. */
	private boolean isScalingBackground;
	private Rect displayRect;
	
	private BackgroundView.DarkLayout darkLayout;
	private Context context;

	/**
	 * Starts in STATE_INITIALIZING; the first render in that state posts HANDLER_INITIALIZING_COMPLETE once to the
	 * handler.
	 */
	public GameManager(Context context, Handler handler, int displayWidth, int displayHeight, int packageIndex, int levelIndex) {
		this.displayWidth   = displayWidth;
		this.displayHeight  = displayHeight;
		this.context		= context;

		this.handler      = handler;
		this.packageIndex = packageIndex;
		this.levelIndex   = levelIndex;

		setState(GameManager.STATE_INITIALIZING);
		darkLayout =  new BackgroundView.DarkLayout(displayWidth, displayHeight);
		isScalingBackground = Const.GameConfig.isScalingBackground();
	}

	public void setDarkLayoutTransparency(float value) {
			if(value >= 0) {
				darkLayout.setTransparency(value);
			}
			else {
				darkLayout.hide();
			}
	}
	/**
     * Clears the level data: resets the state and destroys the level database reader.
     */
	public void destroyResources() {
		// Any exception during teardown is swallowed. The state -1 matches no case in render, and
		// isDestroyed stops all further drawing.
		try {
			setState(-1);
			isDestroyed = true;
			if(dbreader != null) {
				dbreader.destroy();
			}
			System.gc();			
		} catch (Exception e) {
		}
	}

	/**
     * Set current level state.
     * @param state New level state.
     */
	public void setState(int state) {
		this.state = state;
	}

	/**
     * Start loading level data from the database.
     * @param packageIndex Current package index
     * @param levelIndex Current level index.
     */
	public void startLevelLoading(int packageIndex, int levelIndex, boolean isLoadGameState) {
		isLevelLoaded = false;

		// First load hands the current background to the reader. Later loads pass the existing
		// engine instead and don't set the background.
		if(dbreader == null) {
			dbreader = new DBReader(context, handler, packageIndex, levelIndex, null);

			dbreader.setCurrentBackground(backggoundName, backgroundBitmap);
			dbreader.setDisplayParameters(displayWidth, displayHeight);
			dbreader.start();
			System.gc();
		} else {
			// Waits for the previous loader thread to end before starting a new one, retrying the
			// join if interrupted, so two readers never run at once.
			if(!dbreader.isFinished) {
				// Thread hasn't finished 
				boolean tryAgain = true;
				while(tryAgain) {
					try {
						dbreader.join();
						tryAgain = false;
					} catch (InterruptedException e) {
					}
				}
			}
			dbreader = new DBReader(context, handler, packageIndex, levelIndex, gameEngine);
			dbreader.setDisplayParameters(displayWidth, displayHeight);
			dbreader.start();
			System.gc();
		}
	}

	/**
	 * Get current game engine.
	 * @return Current game engine.
	 */
	public GameEngine getEngine() {
		return gameEngine;
	}

	/**
	 * Called when the view size changes.  
	 * @param w New width
	 * @param h New height
	 */
	public void onSizeChanged(int w, int h) {
		// Only landscape sizes load the background. With scaling on, the bitmap is kept at the raw
		// 800x420 size and stretched to displayRect when drawn.
		if(w > h) {
			/** Assign bitmap with background */
			backggoundName = DBReader.getBackgoundImageName(context, packageIndex, levelIndex);
			if(backggoundName != null) {
				if(!isScalingBackground) {
					backgroundBitmap = BitmapsCache.getBitmap(backggoundName, displayWidth, displayHeight, BitmapOperator.BITMAP_CONFIG_565);
				}
				else {
					displayRect = new Rect(0, 0, displayWidth, displayHeight);
					backgroundBitmap = BitmapsCache.getBitmap(backggoundName, Const.Background.RAW_BACKGROUND_WIDTH, Const.Background.RAW_BACKGROUND_HEIGHT, BitmapOperator.BITMAP_CONFIG_565);			
				}
			}
		}
	}

	/**
     * Create the paints and bitmaps used to draw the level.
     */
	public void createUIdata() {
		float dashGap;
		float dashLength;
		int pathWidth = getCutLineStrokeWidth(displayWidth);
		pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeWidth(pathWidth);
		pathPaint.setShadowLayer(1f, 0,0, 0xFF000000);
		path = new Path();
		// Dash and gap lengths of the cut line, scaled to the display width
		if(displayWidth > 480) {
			float k = (float)displayWidth/(float)Const.DEFAULT_DISPLAY_WIDTH;
			dashGap = 10;
			dashLength = 40;
			dashLength *= k;
			dashGap *= k;
		}
		else {	
			float k = displayWidth/(float)480;
			dashGap = 5;
			dashLength = 20;
			dashLength *= k;
			dashGap *= k;
		}
		pathEffects = new DashPathEffect(new float[] {dashLength, dashGap, dashLength, dashGap}, 1);
		pathPaint.setPathEffect(pathEffects);
		// Cuts text
		cutsTextPaint = new Paint();
		cutsTextPaint.setStyle(Paint.Style.FILL);
		cutsTextPaint.setColor(0xFF000000);
		cutsTextPaint.setTextAlign(Paint.Align.CENTER);    
		cutsTextPaint.setAntiAlias(true);
		cutsTextPaint.setShadowLayer(1.5f, 0,0, 0xFFFFFFFF);       
		cutsTextPaint.setTypeface(GameActivity.getGameFont(context));
		
		int buttonSize = Const.getButtonSize();
		playButtonBitmap = BitmapsCache.getBitmap("ui/button_play.png", buttonSize, buttonSize, GameActivity.class);		
		pauseButtonBitmap = BitmapsCache.getBitmap("ui/button_pause.png", buttonSize, buttonSize, GameActivity.class);
		pauseButtonBitmapPressed = BitmapsCache.getBitmap("ui/button_pause_.png", buttonSize, buttonSize, GameActivity.class);
		// Button sits on the left edge, 5 px above the bottom.
		playPauseButtonRect = new Rect(0, displayHeight - buttonSize - 5, buttonSize, displayHeight-5);
		
		int iconSize = getCutIconSize(displayWidth);
		cutsIconBitmap = BitmapsCache.getBitmap("ui/icon_cut.png", iconSize, iconSize, GameActivity.class);
		// Counter text is 90% of the icon height: a 1280 wide display gives a 128 px icon and 115
		// px text.
		cutsTextSize = (int) (iconSize*0.9f);
		cutsTextPaint.setTextSize(cutsTextSize);
	}

	/**
	 * @param iterations Number of iterations per one physics update
	 */
	public void setNumberOfPhysicIterations(int iterations) {
		// Only 1 to 3 are accepted; anything else falls back to 3.
		if(iterations == 3 || iterations == 2 || iterations == 1) {
			physicIterations = iterations;
		}
		else {
			physicIterations = 3;
			log("ERROR: Wrong physics iterations number!    physicIterations="+iterations);
		}
	}

	/**
	 * Draw the background, scaled to the display when needed.
     */
	public void drawBackground(Canvas canvas) {
		if(isScalingBackground) {
			if(backgroundBitmap != null && !backgroundBitmap.isRecycled() && displayRect != null) {				
				canvas.drawBitmap(backgroundBitmap, null, displayRect, null);
			}
		}
		else {
			if(backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
				canvas.drawBitmap(backgroundBitmap, 0, 0, null);
			}
		}
	}

	private boolean isLevelLoaded;
	boolean isInitialized;
	
	/** Whether object is destroyed */
	private boolean isDestroyed = false;  
	
	/**
     * Main level method - draw level data on canvas
     * @param canvas Canvas that draw level data
     */
	public void render(Canvas canvas) {  
		if(!isDestroyed) {
			switch(state) {
				case STATE_LOADING: {					
					drawBackground(canvas);
	
					// -- Update
					if(dbreader != null && dbreader.isFinished && isLevelLoaded == false) {
						// Joins the finished reader thread so its results are fully visible here,
						// retrying if interrupted.
						gameEngine  = dbreader.getEngine();
						boolean isTryAgain = true;
						while(isTryAgain) {
							try {
								dbreader.join();
								isTryAgain = false;
							} catch (InterruptedException e) {
							}
						}
						if(gameEngine.stopWorld) {
							gameEngine.stopWorld = false;
						}
						if(gameEngine.isPaused) {
							gameEngine.isPaused = false;
						}
						
						if(backgroundBitmap != gameEngine.backgroundBitmap) {
							backgroundBitmap = gameEngine.backgroundBitmap;
						}
						
						// The blank buffer is shared through the cache under "blank_bitmap" and
						// sized like the background; it needs a non-null background here.
						if(bufferBitmap == null) {
							if(BitmapsCache.getCell("blank_bitmap") == null) {
								bufferBitmap = BitmapOperator.createBitmap(backgroundBitmap.getWidth(),backgroundBitmap.getHeight(), 0);	
								BitmapsCache.putToCache(bufferBitmap, "blank_bitmap", GameActivity.class);
							}
							else {
								bufferBitmap = BitmapsCache.getBitmap("blank_bitmap", backgroundBitmap.getWidth(),backgroundBitmap.getHeight(), GameActivity.class);
							}							
						}
						// - Initialize
						gameEngine.initializeLevel();
						// Reports a missing or recycled background when no scaling is used, but
						// loading still continues.
						if(!isScalingBackground && (backgroundBitmap == null || backgroundBitmap.isRecycled())) {		
							StringBuilder b = new StringBuilder("");
							if(backgroundBitmap == null) {
								b.append("background bitmap is null ");
							}
							else if(backgroundBitmap.isRecycled()) {
							b.append("background bitmap is recycled ");
							}
							b.append("isDestroyed=").append(isDestroyed);
							b.append("dispWidth=").append(Const.displayWidth);
							b.append("dispHeight").append(Const.displayHeight);	
							ExceptionHandler.submitInternalErrorReport(new Throwable(b.toString()));
						}
						isLevelLoaded = true;
						// This message tells the handler the level is loaded.
						handler.sendMessage(handler.obtainMessage(GameActivity.HANDLER_LOADING_LEVEL_COMPLETE));
					}
				} break;
	
				case STATE_GAME: {					
					drawBackground(canvas);
	
					// -- Update
					gameEngine.update();
					// -- Draw components
					gameEngine.draw(canvas);
					drawButtons(canvas);
					drawCutCounter(canvas);
					drawCutLine(canvas);
	
					if(darkLayout != null) {
						if(!gameEngine.isPaused) {
							darkLayout.hide();
						}
						else {
							darkLayout.draw(canvas);
						}
					}
				} break;
	
				case STATE_INITIALIZING: {
					drawBackground(canvas);
	
					if(isInitialized == false) {
						isInitialized = true;
						handler.sendMessage(handler.obtainMessage(GameActivity.HANDLER_INITIALIZING_COMPLETE));
					}
				} break;
	
				case STATE_SHOW_BACKGROUND: {					
					drawBackground(canvas);
				} break;
	
				// Renders one frozen frame into the buffer, then moves to STATE_EXIT, which only
				// redraws that frame.
				case STATE_DRAW_INTO_BUFFER: {
					// Draw the current level state into the buffer
					Canvas bufferCanvas = new Canvas(bufferBitmap);
					drawBackground(bufferCanvas);
	
	
					// -- Draw components
					gameEngine.draw(bufferCanvas);
					drawButtons(bufferCanvas);
					drawCutCounter(bufferCanvas);
					drawCutLine(bufferCanvas);
	
					if(darkLayout != null && gameEngine.isPaused) {
						darkLayout.draw(bufferCanvas);
					}
					canvas.drawBitmap(bufferBitmap, 0, 0, GameActivity.getBitmapFilter());
					setState(STATE_EXIT);
				} break;
	
				case STATE_EXIT: {
					canvas.drawBitmap(bufferBitmap, 0, 0, GameActivity.getBitmapFilter());
					// The exit message is sent again on every frame while in STATE_EXIT.
					handler.sendMessage(handler.obtainMessage(GameActivity.HANDLER_EXIT_TO_MAIN_MENU));
				} break;
	
				case STATE_NEXT_LEVEL: {
					drawBackground(canvas);
					// Asks the engine to load the next level, posts HANDLER_LOAD_LEVEL and then only shows
					// the background.
					if(gameEngine != null) {
						// Load new level
						gameEngine.ifNextLevelMustBeLoaded();
						// Show next level view
						handler.sendMessage(handler.obtainMessage(GameActivity.HANDLER_LOAD_LEVEL));
						// Set next level state!
						setState(STATE_SHOW_BACKGROUND);
					}
				} break;
			}
		}
	}
	
	public String getCutsTextString(int value) {
		return value+"x";
	}

	int wT;
	int hT;
	private void drawButtons(Canvas canvas) {
		if(!gameEngine.isPaused) {
			if(isButtonPressed) {
				canvas.drawBitmap(pauseButtonBitmapPressed, padding, displayHeight - pauseButtonBitmap.getHeight()-padding, null);
			}
			else {
				canvas.drawBitmap(pauseButtonBitmap, padding, displayHeight - pauseButtonBitmap.getHeight()-padding, null);
			}
		} 
		else {
			canvas.drawBitmap(playButtonBitmap, padding, displayHeight - playButtonBitmap.getHeight()-padding, null);
		}
	}
	
	private void drawCutCounter(Canvas canvas) {
		if(isDestroyed) {
			return;
		}
		int cuts = gameEngine.getAvailableCuts();
		String s = getCutsTextString(cuts);
		// Text width is measured again only when the count changes; hT is stored but not used in
		// drawing.
		if(cuts != availableCuts) {
			availableCuts = cuts;
			wT = (int)cutsTextPaint.measureText(s);
			
			wT +=4;
			hT  = cutsTextSize+4;
		}		
		if(cutsIconBitmap != null && !cutsIconBitmap.isRecycled()) {			
			int dx = cutsIconBitmap.getWidth()+padding+2;
			int dy = cutsIconBitmap.getHeight()+padding;
			// The icon sits in the bottom-right corner; the count text is centered just left of
			// it.
			canvas.drawBitmap(cutsIconBitmap, displayWidth-dx, displayHeight-dy, null);
			canvas.drawText(s, displayWidth-dx-wT/2, displayHeight-2, cutsTextPaint);						
		}
	}

	/**
	 * Draw cut line
	 * @param canvas
	 */
	private void drawCutLine(Canvas canvas) {
		if(drawCutLine) {
			path.reset();
			path.moveTo(cutX0, cutY0);
			path.lineTo(cutX1, cutY1);
			canvas.drawPath(path, pathPaint);
		}
	}

	/*
     * Different auxiliary methods 
     */
	private void log(String value) {
	}

	/**
     * Method allow to cut
     */
	public void allowCut() {
		canBeCutting = true;
	}

	/**
     * Method prevent to cut
     */
	public void noCut() {
		canBeCutting = false;
	}

	/**
     * Disable touch handling
     */
	public void disableTouchEvents() {
		isTouchAvailable = false;
	}

	/**
     * Enable touch handling
     */
	public void enaibleTouchEvents() {
		isTouchAvailable = true;
	}

	private boolean isMoving;
	private int downX;
	private int downY;

	/**
	 * Only single-pointer handling: getAction is compared directly, so any action with a pointer
	 * index bit set matches no branch and returns false.
	 */
	public boolean onTouchEvent(MotionEvent event) {		
		// Ignore events and return 'false' if touches aren't available yet or
		// there is no game engine
		if (!isTouchAvailable || gameEngine == null) {
			return false;
		}

		int pointerCount = 1;
		
		if (pointerCount == 1) {
			int actionCode = event.getAction();
			
			// Get action pointer X and Y
			int pX = (int) event.getX();
			int pY = (int) event.getY();

			if (actionCode == MotionEvent.ACTION_MOVE) {
				
				// Dragging off the pressed pause button cancels the press and blocks cutting until
				// the finger is lifted.
				if(isButtonPressed) {
					if(playPauseButtonRect.contains(pX, pY)) {
						return true;
					}
					isButtonPressed = false;
					cancelCutLineIfButtonWasPressed = true;
				}

				// Leaving the touched object cancels its touch; the gesture can then turn into a
				// cut.
				if(isTouchOnObject) {
					if(gameEngine.containsTouch(pX, pY)) {
						return true;
					}
					else {
						isTouchOnObject = false;
						gameEngine.cancelTouchEvent();
					}
				}

				// Moves within 10 px of the down point are ignored so a tap doesn't start a cut
				// line.
				if ((Math.abs(downX - pX) < 10 && Math.abs(downY - pY) < 10)
						|| !canBeCutting || cancelCutLineIfButtonWasPressed || isMoving) {	
						return true;
				} 
				else {
					// px and py are always 0 here, so the coordinates are not shifted.
					cutCursorMove(pX - px, pY - py);
				}
				return true;
			}

			else if (actionCode == MotionEvent.ACTION_DOWN) {
				
				downX = pX;
				downY = pY;

				if(playPauseButtonRect.contains(pX, pY)) {					
					isButtonPressed = true;
					return true;
				}
				
				if(gameEngine.containsTouch(pX, pY)) {
					isTouchOnObject = true;
					return true;
				}
				
				// Start the cut line only when cutting is allowed
				if (!canBeCutting || cancelCutLineIfButtonWasPressed) {
					return true;
				}

				cutCursorDown(pX - px, pY - py);
				
				return true;
			}

			else if (actionCode == MotionEvent.ACTION_UP) {
				// In physics test mode each lift advances one physics step.
				if(GameEngine.isTestPhysicMod) {
					GameEngine.isNextPhysicIteration = true;
				}
								
				if(isTouchOnObject) {
					isTouchOnObject = false;
					gameEngine.isTouchUp = true;
					return true;
				}
				if(isButtonPressed) {
					isButtonPressed = false;
					handler.sendMessage(handler.obtainMessage(GameActivity.HANDLER_PLAY_PAUSE_BUTTON_PRESSED));
					return true;
				}

				// No cut line to apply
				if (!canBeCutting || cancelCutLineIfButtonWasPressed
						|| isMoving || !drawCutLine) {
					if(cancelCutLineIfButtonWasPressed) {
						cancelCutLineIfButtonWasPressed = false;
					}
					return true;
				}
				cutCursorUp();
				return true;
			} 
		}
		return false;
	}

	/**
     * Touches methods
     */
	public void cutCursorDown(int pX, int pY) {
		cutX1 = cutX0 = pX;
		cutY1 = cutY0 = pY;
	}

	/**
     * Touches methods
     */
	public void cancelCursor() {
		drawCutLine = false;
	}

	/**
     * Touches methods
     */
	public void cutCursorUp() {
		// Passes the line to the engine; with no move since the last down, both end points are the
		// same.
		drawCutLine = false;
		gameEngine.setCutLine(cutX0, cutY0, cutX1, cutY1);
	}

	/**
     * Touches methods
     */
	public void cutCursorMove(int pX, int pY) {
		drawCutLine = true;
		cutX1 = pX;
		cutY1 = pY;
	}	
	
	/**
	 * 2 px below 800 wide, 4 px from 800 to 1024, 5 px above 1024.
	 */
	public static final int getCutLineStrokeWidth(int dispWidth) {
		int pathWidth = 2;
		if(dispWidth >= Const.DEFAULT_DISPLAY_WIDTH) {
			if(dispWidth >= Const.DEFAULT_DISPLAY_WIDTH && dispWidth <= 1024) {
				pathWidth = 4;
			}
			else if(dispWidth > 1024) {
				pathWidth = 5;
			}
		}
		return pathWidth;
	}
	
	public static final int getCutIconSize(int dispWidth) {
		// Icon is 10% of display width, rounded down: 800 gives 80 px.
		return (int) (dispWidth*0.1f);
	}

	/*
     * Fields 
     */
	/** Current level {@link GameEngine} */
	public GameEngine gameEngine;
	/** Colors */
	int[] cutTextPixels;
	public static final int CUT_LINE_COLOR = 0xFFFF0000;  
	
	int displayWidth;
	int displayHeight;	
}
