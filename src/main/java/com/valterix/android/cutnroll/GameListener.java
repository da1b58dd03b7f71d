/*
 * Runs one level screen as a state machine that render advances on each frame. In
 * STATE_INITIALIZING it posts a one-time message. In STATE_LOADING it waits for the DBReader
 * thread that startLevelLoading starts, takes its GameEngine, prepares static bodies and can
 * restore saved state. In STATE_GAME it steps physics, then draws the engine, the pause/play
 * button, the cut counter and the dashed cut line. Handler messages report progress to the
 * activity, and other states are set from outside through setState. onTouchEvent writes the cut
 * endpoints and button flags that render reads, and createUIdata must run first because it builds
 * the paints, path and bitmaps these use.
 */
package com.valterix.android.cutnroll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.valterix.android.cutnroll.constants.Const;
import com.valterix.trace.ExceptionHandler;

public class GameListener {
	
	/**
	 * Background loader thread for the current level; startLevelLoading replaces it on each load,
	 * after the previous one has finished.
	 */
	DBReader dbreader;
	
	public static final int CUT_LINE_COLOR = 0xFFFF0000;

	
	/**
	 * render's switch matches only these values, so the -1 set by destroyResources draws nothing.
	 */
	public static final int STATE_LOADING		=  1;
	public static final int STATE_GAME			=  2;
	public static final int STATE_INITIALIZING 	=  3;
	public static final int STATE_SHOW_BACKGROUND 	=  4;
	public static final int STATE_NEXT_LEVEL     	=  5;
	
	/**
	 * Resolved in onSizeChanged and passed to the first DBReader along with backgroundBitmap.
	 */
	private String backggoundName;
	private Bitmap backgroundBitmap;
	/**
	 * Copy of the background passed to gameEngine.initializeBodies when not scaling, and drawn as
	 * the whole backdrop in STATE_GAME; this class owns it and recycles it on the next load or on
	 * destroy.
	 */
	private Bitmap backgroundAnsStaticBodiesBitmap;
	
	private Bitmap cutsIconBitmap;
	private Paint cutsTextPaint;
	
	int[] cutTextPixels;
	
	private Context context;
	
	private Paint pathPaint;
	private PathEffect pathEffects;
	private Path path;
	private boolean drawCutLine;
	
	/**
	 * Cut line endpoints in view coordinates: the start is set on ACTION_DOWN and the end on each
	 * ACTION_MOVE; touch handling writes them and render reads them.
	 */
	private int cutX0;
	private int cutY0;
	private int cutX1;
	private int cutY1;
	
	private GameEngine gameEngine;
	
	/**
	 * Guards STATE_LOADING so the engine hand-off runs once per startLevelLoading call.
	 */
	private boolean isLevelLoaded;
	private boolean isLoadGameState;
	
	boolean isInitialized;
	boolean isResumed;
	boolean isTouchAvailable;
	
	int displayWidth;
	int displayHeight;
	
	private boolean canBeCutting;
	
	/**
	 * Cached count behind wT; -1 differs from any non-negative count, so the first drawCutCounter
	 * call always measures the text.
	 */
	private int availableCuts = -1;
	
	/**
	 * Passed to gameEngine.update on every game frame; setNumberOfPhysicIterations keeps it in
	 * 1..3.
	 */
	private int physicIterations = 3;
	
	private Bitmap pauseButtonBitmap;
	private Bitmap pauseButtonBitmapPressed;
	private Bitmap playButtonBitmap;
	
	private Rect playPauseButtonRect;
	private Rect displayRect;
	
	private boolean isButtonPressed;
	private boolean isScalingBackground;
	private boolean isdHidePauseButton = false;
	
	/**
	 * Offset subtracted from touch coordinates before they become cut endpoints; at 0 the
	 * coordinates pass through unchanged.
	 */
	private int px = 0;
	private int py = 0;
	
	/**
	 * Set when a finger slides off the pressed button; it blocks cutting for the rest of that
	 * gesture and is cleared on the next non-button UP.
	 */
	private boolean cancelCutLineIfButtonWasPressed;
	private boolean isMoving;
	
	private Handler handler;
	
	BackgroundView.DarkLayout darkLayout;
	
	int state = 0;
	
	private int cutsTextSize;
	
	/**
	 * Gap in pixels between the screen edges and both the drawn button and the cut counter.
	 */
	private int padding = 3;
	
	
	
	private int packageIndex;
	private int levelIndex;
	private boolean isDestroyed = false;
	
	
	
	/**
	 * The background is not loaded here; onSizeChanged loads it once a landscape size is known.
	 */
	public GameListener(Context context, Handler handler, int displayWidth, int displayHeight, int packageIndex, int levelIndex){
		
		this.context = context;
		this.displayWidth = displayWidth;
		this.displayHeight = displayHeight;
		this.handler = handler;
		this.packageIndex = packageIndex;
		this.levelIndex = levelIndex;
		
		// Rendering starts in STATE_INITIALIZING, which posts HANDLER_INITIALIZING_COMPLETE once on the first frame.
		setState(GameListener.STATE_INITIALIZING);
		
		darkLayout =  new BackgroundView.DarkLayout(displayWidth, displayHeight);
		isScalingBackground = Const.GameConfig.isScalingBackground();
		
	}
	
	/**
	 * setState(-1) runs first so the switch in render stops matching, and isDestroyed stops render
	 * and drawCutCounter entirely. Any exception is printed and reported rather than thrown, so
	 * fields after the failing step stay set.
	 */
	public void destroyResources(){
		try {
			setState(-1);
			
			isDestroyed = true;
			
			if(dbreader != null) dbreader.destroy();
			
			
			// Only the body copy is recycled, because it is the one bitmap created here; the
			// others come from BitmapsCache or the engine and are only dropped.
			GameEngine.recycleBitmap(backgroundAnsStaticBodiesBitmap);
			
			cutsTextPaint.reset();
			
			path.reset();
			pathPaint.reset();
			
			backgroundBitmap = null;
			backggoundName = null;
		
			backgroundAnsStaticBodiesBitmap = null;
			pauseButtonBitmapPressed = null;
			pauseButtonBitmap = null;
			playButtonBitmap = null;
			cutsIconBitmap = null;
			
			isdHidePauseButton = true;
			
			gameEngine = null;
			dbreader = null;
			context = null;
			
			pathEffects = null;
			path = null;
			playPauseButtonRect = null;
			pathPaint = null;
			cutsTextPaint = null;
			displayRect = null;
			
			System.gc();
			
			
			
		}catch(Exception ex){
			ex.printStackTrace();
			
			ExceptionHandler.submitInternalErrorReport(new Throwable("At GameListener.destroyResources()"));
		}
	}
	

	
	public void setState(int state){
		this.state = state;
		
	}
	
	
	/**
	 * The parameters shadow the fields, so the stored indices used by onSizeChanged stay
	 * unchanged. The first call builds a reader with no engine that is given the current
	 * background. Later calls hand the current gameEngine to a new reader. render collects the
	 * result in STATE_LOADING.
	 */
	public void startLevelLoading(final int packageIndex, final int levelIndex, final boolean loadGameState){
		isLevelLoaded = false;
		isLoadGameState = loadGameState;
		
		
		if(dbreader == null) {
			dbreader = new DBReader(context, handler, packageIndex, levelIndex, null);
			dbreader.setCurrentBackground(backggoundName, backgroundBitmap);
			dbreader.setDisplayParameters(this.displayWidth, this.displayHeight);
			dbreader.start();
			System.gc();
		}else{
			// Waits out an unfinished reader before starting another, retrying the join after each
			// interrupt so that two readers never run together.
			if(!dbreader.isFinished){
				boolean retry = true;
				while(retry){
					try {
						dbreader.join();
						retry = false;
					} catch (InterruptedException e) {}
				}
			}
			
			dbreader = new DBReader(context, handler, packageIndex, levelIndex, gameEngine);
			dbreader.setDisplayParameters(displayWidth, displayHeight);
			dbreader.start();
			System.gc();
		}
	}
	
	public GameEngine getEngine(){
		return gameEngine;
	}
	
	/**
	 * Only landscape sizes (w > h) load anything, and the sizes come from the constructor's
	 * display fields, not from w and h. In scaling mode the image is read at its raw size and
	 * stretched into displayRect; otherwise it is read at display size and drawn at the origin.
	 */
	public void onSizeChanged(int w, int h){
		
		if (w > h) {
			backggoundName = DBReader.getBackgoundImageName(context, packageIndex, levelIndex);
			if(backggoundName!=null){
				if(isScalingBackground){
					displayRect = new Rect(0,0, displayWidth, displayHeight);
					backgroundBitmap = BitmapsCache.getBitmap(backggoundName, Const.Background.RAW_BACKGROUND_WIDTH, Const.Background.RAW_BACKGROUND_HEIGHT, GameEngine.BITMAP_CONFIG_565);
				}else{
					backgroundBitmap = BitmapsCache.getBitmap(backggoundName, displayWidth, displayHeight, GameEngine.BITMAP_CONFIG_565);
				}
			}
		}
	}
	
	
	/**
	 * Dash lengths scale with width. At or below 480 px they are based on 20/5 at 480: width 320
	 * gives scale 0.667, so dash 13.3 and gap 3.3. Above 480 they are 40/10 scaled against
	 * Const.DEFAULT_DISPLAY_WIDTH.
	 */
	public void createUIdata(){
		
		int cutStrokeWidth = GameActivity.getCutLineStrokeWidth(displayWidth);
		
		pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    pathPaint.setStyle(Paint.Style.STROKE);
	    pathPaint.setStrokeWidth(cutStrokeWidth);
	    pathPaint.setShadowLayer(1f, 0f, 0f, 0xFF000000);
	     
		path = new Path();
		float dashLength;
		float dashGap;
		
		if(displayWidth>480){
			final float scale = displayWidth/(float)Const.DEFAULT_DISPLAY_WIDTH;
		    dashLength = 40f*scale;
			dashGap = 10f*scale;
		}else{
			final float scale = displayWidth/480f;
		    dashLength = 20f*scale;
			dashGap = 5f*scale;
		}
	    // The pattern repeats one dash/gap pair, and the phase of 1 shifts its start by one pixel.
	    pathEffects = new DashPathEffect(new float[] { dashLength, dashGap, dashLength, dashGap }, 1);
	    pathPaint.setPathEffect(pathEffects); 
		
		
		
		cutsTextPaint = new Paint();
		
		cutsTextPaint.setStyle(Paint.Style.FILL);
		cutsTextPaint.setColor(0xFF000000);
	
		cutsTextPaint.setTextAlign(Paint.Align.CENTER);
		cutsTextPaint.setAntiAlias(true);
		 cutsTextPaint.setShadowLayer(1.5f, 0f, 0f, 0xFFFFFFFF);
		cutsTextPaint.setTypeface(GameActivity.getGameFont(context));
		
		int buttonSize = GameActivity.getPlayPauseButtonsSize(displayWidth);
		playButtonBitmap = BitmapsCache.getBitmap("ui/button_play.png",  buttonSize,  buttonSize, GameActivity.class);
		pauseButtonBitmap = BitmapsCache.getBitmap("ui/button_pause.png", buttonSize, buttonSize,   GameActivity.class);
		pauseButtonBitmapPressed = BitmapsCache.getBitmap("ui/button_pause_.png",  buttonSize,buttonSize, GameActivity.class);
		
		// Touch hit area for the button: a bottom-left square 5 px above the bottom edge. With
		// buttonSize 64 on a 480 px tall display it spans (0,411) to (64,475).
		playPauseButtonRect = new Rect(0, displayHeight-buttonSize-5, buttonSize, displayHeight-5);
		
		int iconSize = GameActivity.getCutIconSize(displayWidth);
		
		cutsIconBitmap = BitmapsCache.getBitmap("ui/icon_cut.png", iconSize, iconSize, GameActivity.class);
		// The counter text is 90% of the icon height, so it fits beside the icon.
		cutsTextSize = (int) (iconSize*0.9f);
		cutsTextPaint.setTextSize(cutsTextSize);
	}
	
	/**
	 * Any value other than 1, 2 or 3 is logged and replaced by 3.
	 */
	public void setNumberOfPhysicIterations(int n){
		if(n==3||n==2||n==1){
			physicIterations = n;
		}else {
			physicIterations = 3;
			p("ERROR: Wrong physics iterations number!    physicIterations="+n);
		}
	}
	
	/**
	 * Skips drawing while the bitmap is null or recycled; scaling mode also needs displayRect,
	 * which onSizeChanged creates.
	 */
	public void drawBackground(Canvas c){
		if(isScalingBackground){
			if(backgroundBitmap!=null&&!backgroundBitmap.isRecycled())
				if(displayRect!=null){
					c.drawBitmap(backgroundBitmap, null, displayRect, null);
				}
		}else{
			if(backgroundBitmap!=null&&!backgroundBitmap.isRecycled()){
				c.drawBitmap(backgroundBitmap, 0,0,null);
			}
		}
	}
	
	public void render(Canvas c){
		
		
		if(!isDestroyed){
			switch(state){
				
				case STATE_NEXT_LEVEL:{
					drawBackground(c);
					
					// Waits until an engine exists, so a request made before any level has loaded
					// stays pending.
					if(gameEngine!=null){
						// Runs once: the state then moves to STATE_SHOW_BACKGROUND, so HANDLER_LOAD_LEVEL
						// is sent a single time per request.
						gameEngine.ifNextLevelMustBeLoaded();
						handler.sendMessage(handler.obtainMessage(GameActivity.HANDLER_LOAD_LEVEL));
						setState(STATE_SHOW_BACKGROUND);
					}
					
					
					break;
				}
				// Holding state that shows only the background until the state is changed from
				// outside.
				case STATE_SHOW_BACKGROUND:{
					drawBackground(c);
				
					break;
				}
				case STATE_LOADING:{
					drawBackground(c);
					
					// Hand-off happens only after the reader reports isFinished, and only once per
					// load because of isLevelLoaded.
					if(dbreader!=null&&dbreader.isFinished&&!isLevelLoaded){
						
					
						gameEngine = dbreader.getEngine();
						// Joins the finished reader so its thread has fully ended before the
						// engine is used here; the join is retried after an interrupt.
						boolean retry = true;
						while(retry){
							
							try {
								dbreader.join();
								retry = false;
							} catch (InterruptedException e) {
								
							}
						}
						
						// Clears the stop and pause flags so the new level starts running.
						if(gameEngine.stopWorld){
							gameEngine.stopWorld = false;
						}
						if(gameEngine.isPaused){
							gameEngine.isPaused = false;
						}

						

						// When the engine brings a different background, the old one is unlocked
						// in BitmapsCache before it is replaced.
						if(backgroundBitmap != gameEngine.backgroundBitmap){
							BitmapsCache.unlock(backgroundBitmap);
							backgroundBitmap = gameEngine.backgroundBitmap;
						}
						// The previous level's body copy is recycled before a new one is made.
						if(backgroundAnsStaticBodiesBitmap != null){
							backgroundAnsStaticBodiesBitmap.recycle();
							backgroundAnsStaticBodiesBitmap = null;
						}
						
						// Scaling mode sets drawStaticBodies and passes no bitmap; otherwise the
						// bodies go to a fresh copy of the background.
						if(isScalingBackground){
							gameEngine.drawStaticBodies = true;
							gameEngine.initializeBodies(null);
						}else{

							// A missing background is reported but not thrown. No copy is then
							// made, so STATE_GAME breaks early on every frame.
							if(backgroundBitmap==null || backgroundBitmap.isRecycled()){
								ExceptionHandler.submitInternalErrorReport(new Throwable("background bitmap is null or recycled..."+"isDestroyed="+isDestroyed+"   dispWidth="+Const.displayWidth+"  dispHeight="+Const.displayHeight+"   viewType="+Const.GameConfig.getViewType()+"   "));
							}

							if(backgroundBitmap != null && !backgroundBitmap.isRecycled()){
								backgroundAnsStaticBodiesBitmap = GameEngine.copyBitmap(backgroundBitmap);
								gameEngine.initializeBodies(backgroundAnsStaticBodiesBitmap);
							}
						}
						
						
						// Saved state is restored after the bodies are initialized, and the flag
						// is cleared so it applies once.
						if(isLoadGameState){
							gameEngine.loadState();
							isLoadGameState = false;
						}
							
						// Set before the message is sent, so the next frame does not repeat the
						// hand-off.
						isLevelLoaded = true;
					
						/////////////////////// message about the end of level initialization ///////////////////////
					
						handler.sendMessage(handler.obtainMessage(GameActivity.HANDLER_LOADING_LEVEL_COMPLETE));
					}
					
					break;
				}
				
				// isInitialized makes HANDLER_INITIALIZING_COMPLETE go out once, however many
				// frames pass in this state.
				case STATE_INITIALIZING:{
					
					drawBackground(c);
					
					if(!isInitialized){
						
						handler.sendMessage(handler.obtainMessage(GameActivity.HANDLER_INITIALIZING_COMPLETE));
						isInitialized = true;
					}
					
					break;
				}
				
				// Without scaling, a missing body copy skips the whole frame, physics included.
				case STATE_GAME:{
					
					if(isScalingBackground){
						drawBackground(c);
					}else{
						if(backgroundAnsStaticBodiesBitmap==null||backgroundAnsStaticBodiesBitmap.isRecycled()){
							break;
						}
						c.drawBitmap(backgroundAnsStaticBodiesBitmap, 0, 0, null);
					}
					
					if(gameEngine!=null){
						
						// Physics is stepped before drawing, so each frame shows the updated
						// world.
						gameEngine.update(physicIterations);
					}
					
					
					
					if(gameEngine!=null){
						gameEngine.draw(c);
						try {
							
							// The button is hidden once the level is completed or failed, and
							// after destroy. While running it shows pause, in its pressed form
							// during a touch; while paused it shows play.
							if(gameEngine != null&&!gameEngine.isCompleted&&!gameEngine.isFailed&&!isdHidePauseButton){
								if(!gameEngine.isPaused){
									if(isButtonPressed){
										c.drawBitmap(pauseButtonBitmapPressed, padding, displayHeight - pauseButtonBitmap.getHeight() - padding, null);
									}else{
										c.drawBitmap(pauseButtonBitmap, padding,displayHeight - pauseButtonBitmap.getHeight() - padding, null);
									}
								}else{
									c.drawBitmap(playButtonBitmap, padding, displayHeight - playButtonBitmap.getHeight() - padding, null);
								}
							}
						}catch(Exception ex){
							// A drawing failure is reported and the rest of the frame (counter,
							// cut line, dark layer) is skipped.
							ex.printStackTrace();
							ExceptionHandler.submitInternalErrorReport(new Throwable("At GameListener.render()"));
							break;
						}
					
						drawCutCounter(c);
						
						drawCutLine(c);
			
						
						
						// Drawn last, so it covers everything else in the frame.
						if(darkLayout!=null) darkLayout.draw(c);
					}
					
					
				
					break;
				}
			}
	
		}
    }
	
	/**
	 * Cached text width and height, re-measured only when the cut count changes.
	 */
	int wT;
	int hT;
	
	
	/**
	 * For example, 5 cuts give "5x".
	 */
	public String getCutsTextString(int cuts){
		return cuts+"x";
	}
	
	/**
	 * Draws the icon in the bottom-right corner and centres the text at x - wT/2 with its baseline
	 * 2 px above the bottom. With width 800, a 48 px icon and padding 3: x = 53, the icon sits at
	 * 747, and the text's right edge lands near 747, beside the icon.
	 */
	public void drawCutCounter(Canvas c){
		
		
		if(!isDestroyed){
			int cuts = gameEngine.getAvailableCuts();
			
			String string = getCutsTextString(cuts);
			
			// Text metrics are only re-measured when the number of cuts changes
			if(cuts!=availableCuts){
				availableCuts = cuts;
				wT =  (int) cutsTextPaint.measureText(string);
				wT+=4;
				hT = cutsTextSize + 4;
			}
			
			
			if(cutsIconBitmap != null && !cutsIconBitmap.isRecycled()){
				final int x = cutsIconBitmap.getWidth() + padding + 2;
			    final int y = cutsIconBitmap.getHeight() + padding;
				c.drawBitmap(cutsIconBitmap, displayWidth - x, displayHeight - y, null);
				c.drawText(string, displayWidth - x - wT/2 , displayHeight - 2, cutsTextPaint);
			}

		}
		
	}
	
	
	/**
	 * Rebuilds the one-segment path each frame from the current endpoints.
	 */
	public void drawCutLine(Canvas c){
		
		if(drawCutLine){
			path.reset();
			
			path.moveTo( cutX0, cutY0);
			path.lineTo( cutX1, cutY1);
			c.drawPath(path, pathPaint);
		}
		
	}
	
	public void p(String s){
		Log.e(getClass().getName(), s);
	}
	
	public void allowCut(){
		canBeCutting = true;
	}
	
	public void noCut(){
		canBeCutting=false;
	}
	
	public void disableTouchEvents(){
		isTouchAvailable=false;
	}
	
	public void enaibleTouchEvents(){
		isTouchAvailable=true;
	}
	
	/**
	 * Returns false without acting while touch is disabled or before an engine exists.
	 * pointerCount is fixed at 1, so only the primary pointer's action and position are read.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if(!isTouchAvailable||gameEngine==null) return false;
		
		int x, y, action;
		int pointerCount = 1;

		boolean handled = false;

		if (pointerCount == 1) {
		  action = event.getAction();
		  x = (int)event.getX();
		  y = (int)event.getY();
		
		  if(action==MotionEvent.ACTION_MOVE){
			  
			  // Sliding off the pressed button cancels the press, so no play/pause message is
			  // sent, and it also blocks cutting until the finger lifts.
			  if(isButtonPressed){
				  if(playPauseButtonRect.contains(x, y)){
					  handled = true;
					  return true;
				  }else{
					  isButtonPressed = false;
					  cancelCutLineIfButtonWasPressed = true;
				  }
			  }
			  
			  if(canBeCutting&&!cancelCutLineIfButtonWasPressed){
				  if(!isMoving){
					  cutCursorMove(x - px, y - py);
				  }
			  }
			  handled = true;
		  }else if(action==MotionEvent.ACTION_DOWN){
			  
			  // A DOWN on the button starts a press; the button acts on UP through HANDLER_PLAY_PAUSE_BUTTON_PRESSED, and
			  // only if the finger has not left its rect.
			  if(playPauseButtonRect.contains(x, y)){
				  isButtonPressed = true;
				  handled = true;
			  }else{
				  if(canBeCutting&&!cancelCutLineIfButtonWasPressed){
					  cutCursorDown(x - px, y - py);
				  }
				  handled = true;
			  }
			  
			 
			  
			  
		  }else if(action==MotionEvent.ACTION_UP){
			  // A press released inside the button reaches here, because a slide out would already
			  // have cleared isButtonPressed.
			  if(isButtonPressed){
				  isButtonPressed = false;
				  handler.sendMessage(handler.obtainMessage(GameActivity.HANDLER_PLAY_PAUSE_BUTTON_PRESSED));
				  
				  handled = true;
			  }else{
				  if(canBeCutting&&!cancelCutLineIfButtonWasPressed){
					  if(!isMoving){
						  cutCursorUp();
					  }
				  }
				  
				  // End of the gesture, so cutting is allowed again from the next DOWN.
				  if(cancelCutLineIfButtonWasPressed){
					  cancelCutLineIfButtonWasPressed = false;
				  }
				  
				  handled = true;
			  }
		  }
		}
		return handled;
	}
	
	
	
	/**
	 * Both endpoints start at the touch point, so a zero-length line is shown until the first
	 * MOVE.
	 */
	public void cutCursorDown(final int x, final int y){
		cutX0 = x;
		cutY0 = y;
		cutX1 = x;
		cutY1 = y;
		drawCutLine = true;
	}
	
	public void cancelCursor(){
		drawCutLine = false;
	}
	
	/**
	 * Hides the line and passes both endpoints to the engine as Vector2; a tap without movement
	 * passes two equal points.
	 */
	public void cutCursorUp(){
		drawCutLine = false;
		
		gameEngine.setCutLine(new Vector2(cutX0, cutY0), new Vector2(cutX1, cutY1));
	}
	
	public void cutCursorMove(final int x, final int y){
		drawCutLine = true;
		cutX1 = x;
		cutY1 = y;
	}
	
}
