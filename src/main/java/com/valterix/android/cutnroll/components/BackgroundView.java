/*
 * Draws a landscape full-screen background that is either one static bitmap or an animated main
 * menu: drifting clouds hanging on ropes, a logo, turtle, scissors, a multi-frame play button and
 * an optional grey overlay. The constructor picks normal or scaling drawing from the game config,
 * and onSizeChanged runs initialize once to load bitmaps from BitmapsCache and notify the owner's
 * handler. The first onDraw reports HANDLER_ON_FIRST_DRAW and, for the menu, starts RefreshHandler
 * ticks that move the clouds and invalidate the view. setType and setBackgroundName must be called
 * before the first landscape size change, because initialize reads them.
 */
package com.valterix.android.cutnroll.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.valterix.android.cutnroll.BitmapsCache;
import com.valterix.android.cutnroll.LevelSelectActivity;
import com.valterix.android.cutnroll.MainMenuActivity;
import com.valterix.android.cutnroll.constants.Const;
import com.valterix.android.cutnroll.engine.image.BitmapOperator;

import java.util.ArrayList;
import java.util.Random;

public class BackgroundView extends View {
	
	// Constants that indicate the view type
	public static final int STATIC_BACKGROUND = 1;
	public static final int MAIN_MENU_BACKGROUND = 2;

	// Used for sending some messages (e.g. on size changed)
	public static final int HANDLER_ON_SIZE_CHANGED = 1;
	public static final int HANDLER_ON_FIRST_DRAW = 2;
	
	// Used to indicate the current view type.
	private int type = STATIC_BACKGROUND;
	
	// Some important data.
	public static final int REFRESH_DELAY = 50; // ms
	
	/**
	 * Owner's callback handler; it may be null, and every send is guarded.
	 */
	private Handler handler;
	/**
	 * Starts true; update reschedules the next tick only while this holds, and stop clears it.
	 */
	private boolean isStarted = true;
	
	// Background name (use if view type is STATIC_BACKGROUND).
	private String backgroundName; // Only use with STATIC_BACKGROUND
	
	/**
	 * Created for every type in initialize, but drawn only for the main menu while isDrawLogo is
	 * set; setTransparency makes it visible.
	 */
	public DarkLayout darkLayout; //Only use with MAIN_MENU_BACKGROUND
	/**
	 * Gates the play button, logo, turtle, scissors and dark layout; clouds are drawn whether or
	 * not it is set.
	 */
	public boolean isDrawLogo;
	// Some usable stuff.
	private boolean isInitialized;
	/**
	 * Bitmap filtering smooths scaled bitmaps; shared by the background, clouds, ropes and
	 * MyDrawable.
	 */
	private Paint paintBitmapFilter;
	/**
	 * Also acts as the loaded marker: initialize skips all loading while this is non-null.
	 */
	private Bitmap backgroundBitmap;
	/**
	 * Assigned only under SCALING_DRAWING, as the destination that the whole background bitmap is
	 * stretched into.
	 */
	private Rect scaleDisplayRect;
	/**
	 * CloudDrawer reads these for cloud placement and for deciding when a cloud has left the
	 * screen.
	 */
	private int displayWidth, displayHeight;
	
	/**
	 * Chooses between the filtering paint and a null paint when the background and MyDrawable.draw
	 * are drawn.
	 */
	public boolean isFilter;
	
	// Constant that indicates which method will be used for drawing.
	// Normal drawing and scaling drawing.
	public static final int NORMAL_DRAWING = 0x550000;
	public static final int SCALING_DRAWING = 0x660000;
	
	// Scale percent. Important only for scaling drawing.
	private float scalePercent = 0.8f;

	private int drawingType = NORMAL_DRAWING;
	
	private Random rand;
	/**
	 * Set once by destroyResources; after that onDraw draws nothing.
	 */
	private boolean isDestroyed;
	
	// Only for main menu.
	public MyDrawable logo, turtle, scissors, playButton;
	
	private CloudDrawer clouds;
	
	/**
	 * Lets onDraw do its one-time notification and start the animation loop exactly once.
	 */
	private boolean isFirstDraw = false;
	
	// Creates a new background view.
	public BackgroundView(Context context, Handler handler, // Callback handler
			int displayWidth, int displayHeight) { // Display dimensions for this configuration.
		super(context);
		this.handler = handler;
		this.displayWidth = displayWidth;
		this.displayHeight = displayHeight;
		rand = new Random();
		paintBitmapFilter = new Paint();
		paintBitmapFilter.setFilterBitmap(true);
		
		// Determine the drawing type of the background (by game configuration).
		if(Const.GameConfig.isScalingBackground()) {
			// The scaling config turns on filtering and scaled drawing together; otherwise the
			// view draws unscaled with isFilter false.
			isFilter = true;
			drawingType = SCALING_DRAWING;
		}
	}
	
	public void setBackgroundName(String backgroundName) {
		this.backgroundName = backgroundName;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Stays null for static backgrounds, so onDraw and reStart never schedule ticks for them.
	 */
	private RefreshHandler mRedrawHandler;
	
	// Initialization method for non-static calculations
	private void initialize(int w, int h) {
		// Initialize only in landscape video mode.
		if(w >= h) {
			// Don't recreate the bitmap if it's already created.
			if(backgroundBitmap == null) { 
				darkLayout = new DarkLayout(w, h);
				if(type == MAIN_MENU_BACKGROUND) {
					mRedrawHandler = new RefreshHandler();
					Context context = getContext();
					
					String backgroundFileName = "backgrounds/" + "background_main_menu.png";
					
					// Create a bitmap from the drawable depending on drawing type (normal or scaling).
					if(drawingType == NORMAL_DRAWING) { // Draw the full size bitmap.
						// Normal drawing loads the bitmap at the view size in 565 format and draws
						// it at the origin unscaled.
						backgroundBitmap = BitmapsCache.getBitmap(backgroundFileName, w, h, BitmapOperator.BITMAP_CONFIG_565, MainMenuActivity.class);
					} else if(drawingType == SCALING_DRAWING) { // Draw the resized bitmap on screen.
						scaleDisplayRect = new Rect(0, 0, w, h);
						// Scale bitmaps for main menu.
						backgroundBitmap = BitmapsCache.getBitmap(backgroundFileName, Const.Background.RAW_BACKGROUND_WIDTH, Const.Background.RAW_BACKGROUND_HEIGHT, BitmapOperator.BITMAP_CONFIG_565, MainMenuActivity.class);
					}
					// Tablets get 60% of the display scale and phones 80%; with display scale 2.0
					// on a phone the logo becomes 657x299.
					float defscale = Const.getDisplayScale();
					float scale;
					if (Const.Device.isTablet()) {
						scale = defscale*0.6f;
					}
					else {
						scale = defscale*0.8f;
					}
					
					// Drawables dimensions
					int logoWidth = (int)(411*scale), 
							logoHeight = (int)(187*scale),
							turtleWidth = (int)(205*scale), 
							turtleHeigth = (int)(205*scale),
							scissorsWidth = (int)(183*scale),
							scissorsheight = (int)(146*scale);
					// With display scale 2.0 the play button is 860x840, independent of the device
					// type.
					int playButtonWidth = (int)(430*defscale), // uses the display scale only
							playButtonHeight = (int)(420*defscale);
					
					// Play button animation frames
					Bitmap[] playButtonBitmap = new Bitmap[] {
							BitmapsCache.getBitmap("ui/start_butt_0_7.png", playButtonWidth, playButtonHeight, MainMenuActivity.class),
							BitmapsCache.getBitmap("ui/start_butt_1_6.png", playButtonWidth, playButtonHeight, MainMenuActivity.class),
							BitmapsCache.getBitmap("ui/start_butt_2_5.png", playButtonWidth, playButtonHeight, MainMenuActivity.class),
							BitmapsCache.getBitmap("ui/start_butt_3_4.png", playButtonWidth, playButtonHeight, MainMenuActivity.class),
							BitmapsCache.getBitmap("ui/start_butt_8_13.png", playButtonWidth, playButtonHeight, MainMenuActivity.class),
							BitmapsCache.getBitmap("ui/start_butt_9_12.png", playButtonWidth, playButtonHeight, MainMenuActivity.class),
							BitmapsCache.getBitmap("ui/start_butt_10_11.png", playButtonWidth, playButtonHeight, MainMenuActivity.class)
					};
					
					// Logo on the top left corner
					// Logo coordinates
					int dx = (int)(3*defscale), dy = (int)(3*defscale);

					// The logo sits inset by 3*defscale from the top-left corner.
					Rect logoRect = new Rect(dx, dy, dx+logoWidth, dy+logoHeight);
					logo = new MyDrawable(BitmapsCache.getBitmap("ui/logo.png", logoWidth, logoHeight, MainMenuActivity.class), logoRect);
					
					// Turtle on the bottom left corner
					dx = (int)(3*defscale); dy = Const.displayHeight-turtleHeigth-(int)(3*defscale);
					// With display scale 1.0 on a phone the turtle is 164 high, so on a 720 high
					// display its top is 720-164-3 = 553.
					Rect turtleRect = new Rect(dx, dy, dx+turtleWidth, dy+turtleHeigth);
					turtle = new MyDrawable(BitmapsCache.getBitmap("ui/turtle.png", turtleWidth, turtleHeigth, MainMenuActivity.class), turtleRect);
					
					// Scissors on the bottom right corner
					dx = (Const.displayWidth-scissorsWidth) - (int)(3*defscale); dy = Const.displayHeight-scissorsheight-(int)(3*defscale);
					// Right-aligned: the left edge is the display width minus the sprite width
					// minus the same inset.
					Rect scissorsRect = new Rect(dx, dy, dx+scissorsWidth, dy+scissorsheight);
					scissors = new MyDrawable(BitmapsCache.getBitmap("ui/scissors.png", scissorsWidth, scissorsheight, MainMenuActivity.class), scissorsRect);
					
					// Play button
					dx = (Const.displayWidth-playButtonWidth)/2; dy = 0;
					// Centered horizontally at the top; at scale 1.0 on a 1280 wide display dx =
					// (1280-430)/2 = 425.
					Rect playButtonRect = new Rect(dx, dy, dx+playButtonWidth, dy+playButtonHeight);
					// Seven frames; the public index field picks the frame drawn and starts at 0.
					playButton = new MyDrawable(playButtonBitmap, playButtonRect);
					
					
					// Inititialize clouds
					clouds = new CloudDrawer(context);
				} else if(type == STATIC_BACKGROUND) {
					mRedrawHandler = null;
					if(drawingType == NORMAL_DRAWING) { // Draw the full size bitmap.
						// Requires setBackgroundName to have been called, since the name is passed
						// straight to the cache.
						backgroundBitmap = BitmapsCache.getBitmap(backgroundName, w, h, BitmapOperator.BITMAP_CONFIG_565, LevelSelectActivity.class);
					} else if(drawingType == SCALING_DRAWING) { // Draw the resized bitmap on screen.
						// We use total display dimensions.
						scaleDisplayRect = new Rect(0, 0, w, h);
						// Loaded at 80% of the view size and stretched back at draw time; 1280x720
						// loads as 1024x576.
						backgroundBitmap = BitmapsCache.getBitmap(backgroundName, (int) (scalePercent*w), (int) (scalePercent*h), BitmapOperator.BITMAP_CONFIG_565, LevelSelectActivity.class);
					}
				}
			}
			// Set even when the bitmap already existed, but only for landscape sizes, so a
			// portrait size leaves initialization for a later landscape one.
			isInitialized = true;
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(w > h) { // Landscape mode only.
			// Proceeds only when neither the old height equals the new width nor the old width
			// equals the new height, so a change that merely swaps the two dimensions is ignored.
			if(oldh != w && oldw != h) {
				if(!isInitialized)
					initialize(w, h);
				// Sent on every qualifying change, even when initialization was already done.
				if(handler != null) 
					handler.sendMessage(handler.obtainMessage(HANDLER_ON_SIZE_CHANGED, w, h));
			}
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Resources are initialized in onSizeChanged.
		if(!isDestroyed) {
			if(!isFirstDraw) {
				isFirstDraw = true;
				if(handler != null)
					handler.sendMessage(handler.obtainMessage(HANDLER_ON_FIRST_DRAW));
				// Starts the tick loop; only the main menu has a redraw handler.
				if(mRedrawHandler != null)
					mRedrawHandler.sleep(REFRESH_DELAY);
			}
			
			// Draw the background.
			if(backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
				// Normal mode draws at the origin unscaled; scaling mode passes a null source rect
				// so the whole bitmap fills scaleDisplayRect.
				if(drawingType == NORMAL_DRAWING) {
					if(isFilter)
						canvas.drawBitmap(backgroundBitmap, 0, 0, paintBitmapFilter);
					else
						canvas.drawBitmap(backgroundBitmap, 0, 0, null);
				} else if(drawingType == SCALING_DRAWING) {
					// Draw the bitmap scaled to the display rect.
					if(isFilter)
						canvas.drawBitmap(backgroundBitmap, null, scaleDisplayRect, paintBitmapFilter);
					else
						canvas.drawBitmap(backgroundBitmap, null, scaleDisplayRect, null);
				}
			}
			
			// Only for menu view.
			if(type == MAIN_MENU_BACKGROUND) {
				// Clouds are drawn first so the sprites cover them, and the dark layout is drawn
				// last over everything.
				if(clouds != null)
				clouds.draw(canvas);
				
				if(isDrawLogo) {
					if(playButton != null)
					playButton.drawArray(canvas, false);
					
					if(logo != null)
					logo.drawSimple(canvas, false);
					
					if(turtle != null)
					turtle.drawSimple(canvas, false);
					
					if(scissors != null)
					scissors.drawSimple(canvas, false);

					if(darkLayout != null)
					darkLayout.draw(canvas);
				}
			}
		}
	}
	
	public void destroyResources() {
		if(!isDestroyed) {
			// Clearing isStarted first means a tick already queued runs update once but schedules
			// no further ticks.
			stop();
			isDestroyed = true;
			// Only menu resources are dropped; the background bitmap reference is kept and nothing
			// is recycled here.
			if(type == MAIN_MENU_BACKGROUND) {
				if(clouds != null)
				clouds.destroyAll();
				playButton = null;
				logo = null;
				turtle = null;
				scissors = null;
				darkLayout = null;
			}
		}
	}
	
	public void reStart() {
		if(type == MAIN_MENU_BACKGROUND){
			isStarted = true;
			// sleep removes any pending tick before posting, so calling reStart while already
			// running does not double the tick rate.
			if(mRedrawHandler != null)
			mRedrawHandler.sleep(REFRESH_DELAY);
		}
	}
	public boolean isStarted() {
		return isStarted;
	}
	
	public void stop() {
		isStarted = false;
	}
	
	
	// Updates the animation and schedules the next refresh.
	private void update() {
		if(clouds != null)
			clouds.update();
		
		// Each tick schedules the next, giving one clouds update and redraw every REFRESH_DELAY ms
		// until stop.
		if(isStarted)
			mRedrawHandler.sleep(REFRESH_DELAY);
	}
	
	/** RefreshHandler - runs the next timer tick to animate the clouds */
	private class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			update();
			// invalidate requests onDraw, which draws the clouds at their new positions.
			invalidate();
		}
		
		public void sleep(long delayMills) {
			// Clearing pending messages with what 0 keeps at most one tick queued.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMills);
		}
	}
	
	// Clouds drawer class.
	private class CloudDrawer {
		private ArrayList<Cloud> array;
		private CloudBitmap[] bitmaps;
		private Bitmap ropeBitmap;
		private int ropeWidth, ropeHeight;
		/**
		 * Pixels moved per tick; at one tick per 50 ms this is about 44 pixels per second.
		 */
		private final float cloudsSpeed = 2.2f;
		
		public CloudDrawer(Context context) {
			// Initialize cloud bitmaps.
			bitmaps = new CloudBitmap[4];
			// The last two numbers are the rope anchor in the cloud art before scaling;
			// CloudBitmap applies the display scale and 0.8.
			bitmaps[0] = new CloudBitmap("backgrounds/cloud_1.png", 72.5f, 42.5f, context);
			bitmaps[1] = new CloudBitmap("backgrounds/cloud_2.png", 72.5f, 42.5f, context);
			bitmaps[2] = new CloudBitmap("backgrounds/cloud_3.png", 72.5f, 42.5f, context);
			bitmaps[3] = new CloudBitmap("backgrounds/cloud_4.png", 72.5f, 42.5f, context);
			
			// Rope bitmap initialize.
			float scale = Const.getDisplayScale();
			ropeWidth = (int) (14*scale);
			ropeHeight = (int) (199*scale);
			ropeBitmap= BitmapsCache.getBitmap("backgrounds/cloud_rope.png", ropeWidth, ropeHeight, MainMenuActivity.class);
			
			// Needs displayWidth and displayHeight, which the constructor has already set.
			init();
		}
		
		private void init() {
			array = new ArrayList<Cloud>();
			
			// Seven clouds are centered at displayWidth, displayWidth-xStep, and so on down to
			// about 0, each jittered by half a step; at width 1280 xStep is 213 and the centers
			// run 1280, 1067 down to 2.
			int xStep = displayWidth/6;
			
			int tmpX;
			float x, y;
			float speed, alpha;
			float ropeDx, ropeDy;
			
			Bitmap bitmap;
			Cloud cloud;
			int width, height;
			int newWidth, newHeight;
			int bitmapIndex;
			float newBitmapFactor;
			for(int k = 0; k <= 6; k++) { // Generate clouds
				tmpX = displayWidth-xStep*k;
				x = getRand(tmpX-xStep/2, tmpX+xStep/2); // Fill the entire width of the display.
				// Clouds stay in the top 22.2% of the screen; on a 720 high display y is 0 to 159.
				y = getRand(0, (int)(displayHeight*0.222f));
				
				// Speed falls between 95% and 100% of cloudsSpeed, 2.09 to 2.2, so clouds drift at
				// slightly different rates.
				speed = cloudsSpeed*0.95f + cloudsSpeed*rand.nextFloat()*0.05f;
				alpha = 255*0.5f + 255*0.5f*rand.nextFloat();
				bitmapIndex = getRand(0, 3);
				
				bitmap = bitmaps[bitmapIndex].bitmap;
				width = bitmaps[bitmapIndex].width;
				height = bitmaps[bitmapIndex].height;
				// Width is 60% to 100% of the base and height keeps the aspect; a 116x65 base at
				// width 87 gives height 48 and factor 0.75 for the rope anchor.
				newWidth = getRand((int)(width*0.6f), (int)(width*1.0f));
				newHeight = newWidth*height/width;
				newBitmapFactor = (float)newWidth/width;
				ropeDx = bitmaps[bitmapIndex].ropeDx*newBitmapFactor;
				ropeDy = bitmaps[bitmapIndex].ropeDy*newBitmapFactor;
				cloud = new Cloud(bitmap, x, y, newWidth, newHeight, speed, (int)alpha, ropeDx, ropeDy);
				array.add(cloud);
			}
		}
		
		// Generate a new cloud and return her.
		private Cloud generateNew() {
			// x starts up to two base widths left of 0 and is shifted a further newWidth+5, so
			// each new cloud begins fully off the left edge.
			float x = 0-getRand(0, bitmaps[0].width*2), y = getRand(0, (int)(displayHeight*0.222f));
			float speed = cloudsSpeed*0.95f + cloudsSpeed*rand.nextFloat()*0.05f;
			float alpha = 255*0.5f + 255*0.5f*rand.nextFloat();
			int bitmapIndex = getRand(0, 3);
			Bitmap bitmap = bitmaps[bitmapIndex].bitmap;
			int width = bitmaps[bitmapIndex].width;
			int height = bitmaps[bitmapIndex].height;
			int newWidth = getRand((int)(width*0.6f), (int)(width*1.0f));
			int newHeight = newWidth*height/width;
			float newBitmapFactor = (float)newWidth/width;
			int ropeDx = (int) (bitmaps[bitmapIndex].ropeDx*newBitmapFactor);
			int ropeDy = (int) (bitmaps[bitmapIndex].ropeDy*newBitmapFactor);
			return new Cloud(bitmap, x-newWidth-5, y, newWidth, newHeight, speed, (int)alpha, ropeDx, ropeDy);
		}
		
		private void update() {
			int len = array.size();
			int add = 0;
			// Update existing clouds
			for(int k = 0; k < len; k++) {
				// Removing while iterating: stepping k and len back keeps the index on the element
				// that moved into this slot.
				if(array.get(k).update() == -1) { // Destroyed
					array.get(k).destroy();
					array.remove(k);
					k--;
					len--;
					add++;
				}
			}
			// Generate the new clouds
			for(int k = 0; k < add; k++) {
				array.add(generateNew());
			}
		}
		
		public void draw(Canvas canvas) {
			int len = array.size();
			for(int k = 0; k < len; k++) {
				Cloud cloud = array.get(k);
				if(cloud.bitmap != null && !cloud.bitmap.isRecycled()) {
					canvas.drawBitmap(cloud.bitmap, null, cloud.rect, paintBitmapFilter);
				}
				// The rope is centered horizontally on the scaled anchor and its bottom end sits
				// at the anchor, so it hangs upward from the cloud and is drawn over it.
				int rx = (int) (cloud.rect.left+cloud.ropeDx-ropeWidth/2.0f),
						ry = (int) (cloud.rect.top+cloud.ropeDy-ropeHeight);
				
				if(ropeBitmap != null && !ropeBitmap.isRecycled())
					canvas.drawBitmap(ropeBitmap, rx, ry, paintBitmapFilter);
			}
		}
		
		public void destroyAll() {
			int len = array.size();
			int index = 0;
			// The decrement and increment cancel, so this always removes element 0 until the list
			// is empty.
			while(len > 0) {
				array.get(index).destroy();
				array.remove(index);
				index--;
				len--;
				index++;
			}
			
			// Only clears references; nothing is recycled here.
			for(CloudBitmap cb : bitmaps)
				cb.destroy();
			ropeBitmap = null;
		}
	}
	
	// One cloud class.
	private class Cloud {
		private RectF rect;
		private float speed;
		private Bitmap bitmap;
		private float ropeDx, ropeDy;
		
		public Cloud(Bitmap bitmap, float x, float y, 
						int width, int height, 
						float speed, int alpha,
						float ropeDx, float ropeDy) {
			
			rect = new RectF(x, y, x+width, y+height);
			this.speed = speed;
			this.bitmap = bitmap;
			this.ropeDx = ropeDx;
			this.ropeDy = ropeDy;
		}
		
		private int update() {
			rect.left += speed;
			rect.right += speed;
			// Returns -1 once the left edge passes displayWidth+10, which means the cloud is
			// entirely off the right edge.
			if(rect.left > displayWidth+10)
				return -1;
			else
				return 0;
		}
		
		private void destroy() {
			bitmap = null;
		}
	}
	
	// Bitmaps for clouds, used in CloudDrawer
	private class CloudBitmap {
		private Bitmap bitmap;
		private int width, height;
		private float ropeDx, ropeDy;
		
		public CloudBitmap(String path, float ropeDx, float ropeDy, Context context) {
			float scale = Const.getDisplayScale();
			final float factor = 0.8f;
			// Base size 145x82 scaled by display scale and 0.8; at scale 1.0 that gives 116x65
			// with the rope anchor at 58, 34.
			this.width = (int) (145*scale*factor);
			this.height = (int) (82*scale*factor);
			
			bitmap = BitmapsCache.getBitmap(path, width, height, MainMenuActivity.class);
			this.ropeDx = scale*ropeDx*factor;
			this.ropeDy = scale*ropeDy*factor;
		}
		
		private void destroy() {
			bitmap = null;
		}
	}
	
	// Transparency layout
	public static class DarkLayout {
		private Rect rect;
		private float transparency;
		private final int MAX_TRANSPARENCY = 128;
		private boolean isHidden = true;
		private Paint paint;
		public DarkLayout(int displayWidth, int displayHeight) {
			paint = new Paint();
			rect = new Rect(0, 0, displayWidth, displayHeight);
		}
		
		/**
		 * Expects a fraction: alpha is 128 times it, so 0.5 gives alpha 64 over a grey fill.
		 */
		public void setTransparency(float percent) {
			isHidden = false;
			transparency = percent;
		}
		
		public void hide() {
			isHidden = true;
		}
		
		public void draw(Canvas canvas) {
			if(!isHidden) {
				int alpha = (int)(MAX_TRANSPARENCY*transparency);
				paint.setColor(Color.argb(alpha, 0x77, 0x77, 0x77));
				canvas.drawRect(rect, paint);
			}
		}
	}
	
	/**
	 * Inclusive at both ends; getRand(0, 3) returns 0 to 3. max must be at least min, or
	 * Random.nextInt throws IllegalArgumentException.
	 */
	private int getRand(int min, int max) {
		return min + Math.abs(rand.nextInt(max - min + 1));
	}
	
	// Bitmap & Rect class.
	public class MyDrawable {
		/**
		 * Exactly one of bitmap or bitmapArray is set, depending on the constructor.
		 */
		Bitmap bitmap;
		Bitmap[] bitmapArray;
		public int index;
		Rect rect;
		
		MyDrawable(Bitmap[] bitmapArray, Rect rect) {
			this.bitmapArray = bitmapArray;
			this.rect = rect;
		}
		
		MyDrawable(Bitmap bitmap, Rect rect) {
			this.bitmap = bitmap;
			this.rect = rect;
		}
		
		/**
		 * Draws the current frame unscaled at the rect's top-left; antiAlias only chooses the
		 * filtering paint.
		 */
		void drawArray(Canvas canvas, boolean antiAlias) {
			if(antiAlias) {
				if(bitmapArray[index] != null && !bitmapArray[index].isRecycled())
					canvas.drawBitmap(bitmapArray[index], rect.left, rect.top, paintBitmapFilter);
				} else {
					if(bitmapArray[index] != null && !bitmapArray[index].isRecycled())
						canvas.drawBitmap(bitmapArray[index], rect.left, rect.top, null);
				}
		}
		
		void drawSimple(Canvas canvas, boolean antiAlias) {
			if(antiAlias) {
				if(bitmap != null && !bitmap.isRecycled())
					canvas.drawBitmap(bitmap, rect.left, rect.top, paintBitmapFilter);
				} else {
					if(bitmap != null && !bitmap.isRecycled())
						canvas.drawBitmap(bitmap, rect.left, rect.top, null);
				}
		}
		
		/**
		 * The parameter shadows the view's drawingType; scaling mode stretches the frame into
		 * rect.
		 */
		void drawArray(Canvas canvas, final int drawingType) {
			if(drawingType == NORMAL_DRAWING) {
				if(bitmapArray[index] != null && !bitmapArray[index].isRecycled()) {
					if(isFilter)
						canvas.drawBitmap(bitmapArray[index], rect.left, rect.top, paintBitmapFilter);
					else
						canvas.drawBitmap(bitmapArray[index], rect.left, rect.top, null);
				}
			} else if(drawingType == SCALING_DRAWING) {
				if(bitmapArray[index] != null && !bitmapArray[index].isRecycled()) {
					if(isFilter)
						canvas.drawBitmap(bitmapArray[index], null, rect, paintBitmapFilter);
					else
						canvas.drawBitmap(bitmapArray[index], null, rect, null);
				}
			}
		}
		
		/**
		 * Uses the view's own drawingType and isFilter, so it follows the game config.
		 */
		void draw(Canvas canvas) {
			if(drawingType == NORMAL_DRAWING) {
				if(bitmap != null && !bitmap.isRecycled()) {
					if(isFilter)
						canvas.drawBitmap(bitmap, rect.left, rect.top, paintBitmapFilter);
					else
						canvas.drawBitmap(bitmap, rect.left, rect.top, null);
				}
			} else if(drawingType == SCALING_DRAWING) {
				if(bitmap != null && !bitmap.isRecycled()) {
					if(isFilter)
						canvas.drawBitmap(bitmap, null, rect, paintBitmapFilter);
					else
						canvas.drawBitmap(bitmap, null, rect, null);
				}
			}
		}
	}
	
	// Only for debug.
	private void log(String msg) {
	}
}
