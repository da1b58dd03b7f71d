/*
 * Draws a full-screen background: either one static image, or the animated main menu with drifting
 * clouds, a logo, decorations and a play button. Bitmaps are loaded once in initialize, which
 * onSizeChanged triggers for a landscape size, and the owner's Handler is told about that size
 * change and about the first draw. For the main menu, a RefreshHandler re-posts a message every
 * REFRESH_DELAY ms that moves the clouds and invalidates the view, until stop is called.
 * destroyResources ends this and frees the bitmaps. setType and setBackgroundName only take effect
 * if called before the first landscape size change.
 */
package com.valterix.android.cutnroll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.valterix.android.cutnroll.constants.Const;

import java.util.ArrayList;
import java.util.Random;

public class BackgroundView extends View 
{	
	public static final int STATIC_BACKGROUND = 1;
	public static final int MAIN_MENU_BACKGROUND = 2;
	/**
	 * Drawing modes. Normal draws the bitmap at its own size at the origin; scaling stretches it
	 * into scaleDisplayRect. The values are only compared, never used as numbers.
	 */
	public static final int NORMAL_DRAWING = 5570560;
	public static final int SCALING_DRAWING = 6684672;
	/**
	 * what codes for messages to the owner's handler; the size-change message carries width and
	 * height as arg1 and arg2.
	 */
	public static final int HANDLER_ON_SIZE_CHANGED = 1;
	public static final int HANDLER_ON_FIRST_DRAW = 2;
	private Handler handler;
	private int type = STATIC_BACKGROUND, displayWidth, displayHeight;
	private boolean isStarted = true, isInitialized;
	private Paint paintBitmapFilter;
	private Bitmap backgroundBitmap, cloudBitmap;
	/**
	 * Fraction of the view size at which static backgrounds are loaded in scaling mode, before
	 * being stretched back to full size when drawn.
	 */
	private float scalePercent = 0.8f;
	private int drawingType = NORMAL_DRAWING;
	public boolean isFilter;
	boolean isDrawLogo;
	private boolean isFirstDraw = false, isDestroyed;
	private String backgroundName;
	public static final int REFRESH_DELAY = 50;
	private CloudDrawer clouds;
	private Random rand;
	private Rect scaleDisplayRect;
	MyDrawable logo, turtle, scissors, playButton;
	private RefreshHandler mRedrawHandler;
	DarkLayout darkLayout;	
	
	
	public BackgroundView(Context context, Handler handler, int displayWidth, int displayHeight)
	{
		super(context);
		this.handler = handler;
		this.displayWidth = displayWidth;
		this.displayHeight = displayHeight;		
		rand = new Random();
		paintBitmapFilter = new Paint();
		paintBitmapFilter.setFilterBitmap(true);
		// With scaling on, bitmaps are loaded smaller or at a fixed raw size and stretched to the
		// view with bitmap filtering, which smooths the enlargement.
		if(Const.GameConfig.isScalingBackground())
		{
			isFilter = true;
			drawingType = SCALING_DRAWING;
		}
	}
	
	public void setBackgroundName(String backgroundName)
	{
		this.backgroundName = backgroundName;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}
	
	private void initialize(int w, int h)
	{
		// Portrait sizes are ignored and leave the view uninitialized, so a later landscape call
		// can still load; the null check stops a second load.
		if(w >= h)
		{
			if(backgroundBitmap == null) 
			{			
				darkLayout = new DarkLayout(w, h);
				if(type == MAIN_MENU_BACKGROUND)
				{
					// Only the main menu animates, so only it gets a redraw handler, which onDraw
					// starts on the first frame.
					mRedrawHandler = new RefreshHandler();
					Context c = getContext();
					String fileName = "backgrounds/" + "background_main_menu.png";
					if(drawingType == NORMAL_DRAWING) backgroundBitmap = BitmapsCache.getBitmap(fileName, w, h, GameEngine.BITMAP_CONFIG_565, MainMenuActivity.class);
					else if(drawingType == SCALING_DRAWING) 
					{
						scaleDisplayRect = new Rect(0, 0, w, h);
						backgroundBitmap = BitmapsCache.getBitmap(fileName, Const.Background.RAW_BACKGROUND_WIDTH, Const.Background.RAW_BACKGROUND_HEIGHT, GameEngine.BITMAP_CONFIG_565, MainMenuActivity.class);						
					}
					
					// Decorations use the display scale, cut to 60% on tablets, while the play
					// button keeps the full scale. Example: scale 1.5 on a tablet becomes 0.9, so
					// the logo is 369 by 168.
					float defscale = Const.getDisplayScale().x;
					float scale = defscale;
					if(Const.Device.isTablet()) scale *= 0.6f;
					int logoWidth = (int)(411 * scale), logoHeight = (int)(187 * scale);
					int turtleWidth = (int)(205 * scale), turtleHeigth = (int)(205 * scale);
					int scissorsWidth = (int)(183 * scale), scissorsheight = (int)(146 * scale);
					int playButtonWidth = (int)(430 * defscale), playButtonHeight = (int)(420 * defscale);
					// Seven play-button frames; drawArray draws only the frame at index, which
					// starts at 0 and is never changed in this class.
					Bitmap[] playButtonBitmap = new Bitmap[] 
					{
						BitmapsCache.getBitmap("ui/start_butt_0_7.png", playButtonWidth, playButtonHeight, MainMenuActivity.class),
						BitmapsCache.getBitmap("ui/start_butt_1_6.png", playButtonWidth, playButtonHeight, MainMenuActivity.class),
						BitmapsCache.getBitmap("ui/start_butt_2_5.png", playButtonWidth, playButtonHeight, MainMenuActivity.class),
						BitmapsCache.getBitmap("ui/start_butt_3_4.png", playButtonWidth, playButtonHeight, MainMenuActivity.class),
						BitmapsCache.getBitmap("ui/start_butt_8_13.png", playButtonWidth, playButtonHeight, MainMenuActivity.class),
						BitmapsCache.getBitmap("ui/start_butt_9_12.png", playButtonWidth, playButtonHeight, MainMenuActivity.class),
						BitmapsCache.getBitmap("ui/start_butt_10_11.png", playButtonWidth, playButtonHeight, MainMenuActivity.class),
					};
					
					// Logo sits at the top-left, inset by three scaled pixels; the turtle goes
					// bottom-left and the scissors bottom-right with the same inset.
					int dx = (int)(3 * defscale), dy = (int)(3 * defscale);
					Rect logoRect = new Rect(dx, dy, dx + logoWidth, dy + logoHeight);
					logo = new MyDrawable(BitmapsCache.getBitmap("ui/logo.png", logoWidth, logoHeight, MainMenuActivity.class), logoRect);
					
					dx = (int)(3 * defscale);
					dy = Const.displayHeight - turtleHeigth - (int)(3 * defscale);
					Rect turtleRect = new Rect(dx, dy, dx + turtleWidth, dy + turtleHeigth);
					turtle = new MyDrawable(BitmapsCache.getBitmap("ui/turtle.png", turtleWidth, turtleHeigth, MainMenuActivity.class), turtleRect);
					
					dx = Const.displayWidth - scissorsWidth - (int)(3 * defscale);
					dy = Const.displayHeight - scissorsheight - (int)(3 * defscale);
					Rect scissorsRect = new Rect(dx, dy, dx + scissorsWidth, dy + scissorsheight);
					scissors = new MyDrawable(BitmapsCache.getBitmap("ui/scissors.png", scissorsWidth, scissorsheight, MainMenuActivity.class), scissorsRect);
					
					// Centred horizontally, touching the top edge.
					dx = (Const.displayWidth - playButtonWidth) / 2;
					dy = 0;
					Rect playButtonRect = new Rect(dx, dy, dx + playButtonWidth, dy + playButtonHeight);
					playButton = new MyDrawable(playButtonBitmap, playButtonRect);
					
					clouds = new CloudDrawer(c);
				}				
				else if (type == STATIC_BACKGROUND)
				{
					mRedrawHandler = null;
					if(drawingType == NORMAL_DRAWING) backgroundBitmap = BitmapsCache.getBitmap(backgroundName, w, h, GameEngine.BITMAP_CONFIG_565, LevelSelectActivity.class);
					else if(drawingType == SCALING_DRAWING)
					{
						scaleDisplayRect = new Rect(0, 0, w, h);
						backgroundBitmap = BitmapsCache.getBitmap(backgroundName, (int)(scalePercent * w), (int)(scalePercent * h), GameEngine.BITMAP_CONFIG_565, LevelSelectActivity.class);
					}					
				}
			}
			// Set even when nothing loaded because the type matched neither case, so loading is
			// attempted only once.
			isInitialized = true;
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Acts only on landscape sizes that aren't the previous size rotated. Example: 1080x1920
		// to 1920x1080 is skipped because oldh equals w. The first layout, with old sizes 0,
		// passes.
		if(w > h && oldh != w && oldw != h)
		{
			if(!isInitialized) initialize(w, h);
			if(handler != null) handler.sendMessage(handler.obtainMessage(HANDLER_ON_SIZE_CHANGED, w, h));
		}
	}	
	
	@Override
	public void onDraw(Canvas c)
	{
		if(!isDestroyed)
		{
			// The first frame notifies the owner and starts the refresh loop.
			if(!isFirstDraw)
			{
				isFirstDraw = true;
				if(handler != null) handler.sendMessage(handler.obtainMessage(HANDLER_ON_FIRST_DRAW));
				if(mRedrawHandler != null) mRedrawHandler.sleep(REFRESH_DELAY);
			}
			// Canvas throws when drawing a recycled bitmap, so a missing or recycled one is
			// skipped.
			if(backgroundBitmap != null && !backgroundBitmap.isRecycled())
			{
				if(drawingType == NORMAL_DRAWING)
				{
					if(isFilter) c.drawBitmap(backgroundBitmap, 0, 0, paintBitmapFilter);
					else c.drawBitmap(backgroundBitmap, 0, 0, null);
				}
				else if(drawingType == SCALING_DRAWING) 
				{					
					// A null source rect stretches the whole bitmap to fill scaleDisplayRect.
					if(isFilter) c.drawBitmap(backgroundBitmap, null, scaleDisplayRect, paintBitmapFilter);
					else c.drawBitmap(backgroundBitmap, null, scaleDisplayRect, null);
				}
			}
			if(type == MAIN_MENU_BACKGROUND) 
			{
				if(clouds != null) clouds.draw(c);
				if(isDrawLogo)
				{
					if(playButton != null) playButton.drawArray(c, false);
					if(logo != null) logo.drawSimple(c, false);
					if(turtle != null) turtle.drawSimple(c, false);
					if(scissors != null) scissors.drawSimple(c, false);
					// Drawn last, so its grey overlay tints everything painted before it.
					if(darkLayout != null) darkLayout.draw(c);
				}
			}
		}
	}
	
	public void destroyResources()
	{
		// Guarded so repeated calls don't unlock the bitmap twice. stop ends the refresh loop at
		// its next tick, and isDestroyed makes onDraw draw nothing from then on.
		if(!isDestroyed)
		{
			stop();
			isDestroyed = true;
			if(type == MAIN_MENU_BACKGROUND)			
			{
				BitmapsCache.unlock(backgroundBitmap);
				if(cloudBitmap != null && !cloudBitmap.isRecycled()) 
				{
					cloudBitmap.recycle();
				}			
				if(clouds != null) clouds.destroyAll();
			}
			else if (type == STATIC_BACKGROUND) BitmapsCache.unlock(backgroundBitmap);
		}
	}
	
	public void reStart() 
	{
		// Only the main menu has a loop to resume. sleep replaces any pending tick, so calling
		// this while running doesn't speed it up.
		if(type == MAIN_MENU_BACKGROUND)
		{
			isStarted = true;
			if(mRedrawHandler != null) mRedrawHandler.sleep(REFRESH_DELAY);
		}
	}
	
	public boolean isStarted()
	{
		return isStarted;
	}
	
	public void stop()
	{
		isStarted = false;
	}
	
	/**
	 * Runs on each tick: moves the clouds, then schedules the next tick unless stop has been
	 * called.
	 */
	private void update() 
	{
		if(clouds != null) clouds.update();
		if(isStarted) mRedrawHandler.sleep(REFRESH_DELAY);
	}
	
	class RefreshHandler extends Handler 
	{
		@Override
		public void handleMessage(Message msg) 
		{				
			update();
			invalidate();
		}
		public void sleep(long delayMillis) 
			{
			// Removing the pending message first keeps at most one tick queued.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
	
	private int getRand(int from, int to) 
	{
		// Uniform integer from from to to, inclusive; for example getRand(0, 3) yields 0, 1, 2 or
		// 3. nextInt throws if to is less than from.
		return Math.abs(rand.nextInt(to - from + 1)) + from;		
	}
	
	/**
	 * One cloud image scaled by the display factor, with its rope attachment offset scaled by the
	 * same factor.
	 */
	class CloudBitmap
	{
		private float ropeDx, ropeDy;
		private Bitmap b;
		private int width, height;
		
		public CloudBitmap(String path, float ropeDx, float ropeDy, Context context)
		{
			b = GameEngine.createBitmapFromStream(path, context);
			
			float scale = GameActivity.getDisplayScale(
					displayWidth, displayHeight).x;
			Bitmap oldBitmap = b;
			b = GameEngine.resizeBitmap(b, (int)(b.getWidth() * scale), (int)(b.getHeight() * scale));
			// The unscaled original is recycled once the resized copy exists.
			GameEngine.recycleBitmap(oldBitmap);
			width = b.getWidth();
			height = b.getHeight();
			this.ropeDx = ropeDx * scale;
			this.ropeDy = ropeDy * scale;
		}
	
		private void destroy()
		{
			GameEngine.recycleBitmap(b);
			b = null;
		}
	}
	
	class CloudDrawer
	{
		private ArrayList<Cloud> array;
		private final float cloudsSpeed = 2.2f;
		private CloudBitmap[] bitmaps = new CloudBitmap[4];
		private Bitmap ropeBitmap;
		private int ropeWidth, ropeHeight;
		
		/**
		 * Loads four cloud images and the rope image, all scaled to the display, then places the
		 * first seven clouds.
		 */
		public CloudDrawer(Context context)
		{		
			bitmaps[0] = new CloudBitmap("backgrounds/cloud_1.png", 72.5f, 42.5f, context);
			bitmaps[1] = new CloudBitmap("backgrounds/cloud_2.png", 72.5f, 42.5f, context);
			bitmaps[2] = new CloudBitmap("backgrounds/cloud_3.png", 72.5f, 42.5f, context);
			bitmaps[3] = new CloudBitmap("backgrounds/cloud_4.png", 72.5f, 42.5f, context);
			
			ropeBitmap = GameEngine.createBitmapFromStream("backgrounds/cloud_rope.png", context);
			Bitmap oldBitmap = ropeBitmap;
			float scale = GameActivity.getDisplayScale(
					displayWidth, displayHeight).x;
			ropeBitmap = GameEngine.resizeBitmap(ropeBitmap, (int)(ropeBitmap.getWidth() * scale), 
					(int)(ropeBitmap.getHeight() * scale));
			GameEngine.recycleBitmap(oldBitmap);
			ropeWidth = ropeBitmap.getWidth();
			ropeHeight = ropeBitmap.getHeight();
			
			init();
		}
		
		private void init()
		{
			array = new ArrayList<Cloud>();
			// Spreads seven clouds from right to left in sixth-width steps, each jittered by up to
			// half a step. Example: width 1200 gives step 200, so cloud k=0 lands in 1100..1300
			// and k=6 in -100..100.
			int stepX = displayWidth / 6;
			for(int k = 0; k <= 6; k++)
			{	
				int xt = displayWidth - stepX * k;
				float x = getRand(xt - stepX / 2, stepX / 2 + xt);
				// Clouds stay within the top 22% of the view.
				float y = getRand(0, (int)(displayHeight * 0.222f));
				// Speed falls between 2.09 and 2.2 pixels per tick.
				float speed = 2.09f + cloudsSpeed * rand.nextFloat() * 0.05f;
				float alpha = 127.5f + 127.5f * rand.nextFloat();
				int bitmapIndex = getRand(0, 3);
				Bitmap bitmap = bitmaps[bitmapIndex].b;
				int w = bitmaps[bitmapIndex].width;
				int h = bitmaps[bitmapIndex].height;
				// Random width of 60% to 100% of the image; height keeps the aspect ratio and the
				// rope offsets shrink with it. Example: a 200x100 image with newW 150 gives height
				// 75 and scale 0.75.
				int newW = getRand((int)(w * 0.6f), (int)(w * 1.0f));
				int newH = newW * h / w;
				float bitmapScale = (float)newW / (float)w;
				float ropeDx = bitmaps[bitmapIndex].ropeDx * bitmapScale;
				float ropeDy = bitmaps[bitmapIndex].ropeDy * bitmapScale;				
				Cloud cloud = new Cloud(bitmap, x, y, newW, newH, speed, (int)alpha, ropeDx, ropeDy);
				array.add(cloud);
			}
		}
		
		private Cloud generateNew()
		{
			// New clouds start off-screen on the left: up to twice the first image's width further
			// left, plus their own width and 5 px, so they drift in from the left edge.
			float x = 0 - getRand(0, bitmaps[0].width * 2);
			float y = getRand(0, (int)(displayHeight * 0.222f));
			float speed = 2.09f + cloudsSpeed * rand.nextFloat() * 0.05f;
			float alpha = 127.5f + 127.5f * rand.nextFloat();
			int bitmapIndex = getRand(0, 3);
			Bitmap bitmap = bitmaps[bitmapIndex].b;
			int w = bitmaps[bitmapIndex].width;
			int h = bitmaps[bitmapIndex].height;
			int newW = getRand((int)(w * 0.6f), (int)(w * 1.0f));
			int newH = newW * h / w;
			float bitmapScale = (float)newW / (float)w;
			int ropeDx = (int)(bitmaps[bitmapIndex].ropeDx * bitmapScale);
			int ropeDy = (int)(bitmaps[bitmapIndex].ropeDy * bitmapScale);
			return new Cloud(bitmap, x - newW - 5, y, newW, newH, speed, 
					(int)alpha, ropeDx, ropeDy);
		}
		
		private void update()
		{	
			int len = array.size();		
			int add = 0;
			for(int k = 0; k < len; k++) 
			{
				// A cloud past the right edge is dropped. k and len step back so the element
				// shifted into slot k is still checked, and each removal is replaced after the
				// loop, keeping the count at seven.
				if(array.get(k).update() == -1) 
				{
					array.get(k).destroy();
					array.remove(k);
					k--;
					len--;
					add++;
				}
			}	
			for(int k = 0; k < add; k++) array.add(generateNew());
		}
		
		public void draw(Canvas c)
		{
			int len = array.size();
			for(int k = 0; k < len; k++) 
			{
				Cloud d = array.get(k);
				if(d.b != null && !d.b.isRecycled()) c.drawBitmap(d.b, null, d.rect, paintBitmapFilter);
				// The rope is centred horizontally on the cloud's rope point and sits above it,
				// with its bottom edge at that point.
				int rx = (int)(d.rect.left + d.ropeDx - ropeWidth / 2.0f);
				int ry = (int)(d.rect.top + d.ropeDy - ropeHeight);
				if(ropeBitmap != null && !ropeBitmap.isRecycled()) 
					c.drawBitmap(ropeBitmap, rx, ry, paintBitmapFilter);
			}
		}
		
		public void destroyAll()
		{
			int len = array.size();
			// k++ and k-- cancel, so k stays 0 and the head element is destroyed and removed until
			// the list is empty.
			for(int k = 0; len > 0; k++, k--, len--) 
			{
				array.get(k).destroy();
				array.remove(k);				
			}
			// Clouds only hold references to these shared images, so the images are recycled here,
			// once.
			for(CloudBitmap cb : bitmaps) 
				cb.destroy();
			GameEngine.recycleBitmap(ropeBitmap);
			ropeBitmap = null;
		}
	}
	
	class Cloud
	{
		private Bitmap b;
		private RectF rect;
		private float speed, ropeDx, ropeDy;
			
		public Cloud(Bitmap b, float x, float y, int width, int height, float speed, int alpha, float ropeDx, float ropeDy)
		{
			rect = new RectF(x, y, width + x, height + y);
			this.speed = speed;
			this.b = b;
			this.ropeDx = ropeDx;
			this.ropeDy = ropeDy;
		}
		
		/**
		 * Moves right by speed each tick; returns -1 once the left edge is more than 10 px past
		 * the display width, otherwise 0.
		 */
		private int update()
		{
			rect.left += speed;
			rect.right += speed;
			
			if(rect.left > displayWidth + 10) return -1; 
			return 0;
		}
		
		private void destroy()
		{
			rect = null;			
			b = null;
		}
	}	
	
	/**
	 * Grey overlay whose alpha is transparency times 128, hidden until setTransparency is called.
	 * Example: transparency 0.5 gives alpha 64.
	 */
	static class DarkLayout
	{
		private Paint paint;
		private Rect rect;
		private final int MAX_TRANSPARENCY = 128;
		private float transparency;
		private boolean isHidden = true;
		
		public DarkLayout(int displayWidth, int displayHeight)
		{
			paint = new Paint();
			rect = new Rect(0, 0, displayWidth, displayHeight);
		}
		
		public void setTransparency(float transparency)
		{
			isHidden = false;
			this.transparency = transparency;
		}
		
		public void hide()
		{
			isHidden = true;
		}
		
		public void draw(Canvas c) 
		{
			if(!isHidden)
			{
				int alpha = (int)(MAX_TRANSPARENCY * transparency);
				paint.setColor(Color.argb(alpha, 0x77, 0x77, 0x77));
				c.drawRect(rect, paint);
			}
		}
	}
	
	private void logError(String s) 
	{
		Log.e(getClass().getName(), s);
	}
	
	/**
	 * A single bitmap or a frame array placed at a rect. The boolean-flag methods draw unscaled at
	 * the rect's top-left, while draw and the drawingType overload stretch into the rect in
	 * scaling mode and take filtering from the outer view.
	 */
	class MyDrawable
	{
		Bitmap bitmap;
		Bitmap[] bitmapArray;
		int index;
		Rect rect;
		
		MyDrawable(Bitmap[] bitmapArray, Rect rect)
		{
			this.bitmapArray = bitmapArray;
			this.rect = rect;
		}
		
		MyDrawable(Bitmap bitmap, Rect rect)
		{
			this.bitmap = bitmap;
			this.rect = rect;
		}
		
		/**
		 * Only valid for the array constructor; bitmapArray is null for a single-bitmap drawable.
		 */
		void drawArray(Canvas c, boolean filter)
		{
			if(filter)
			{
				if(bitmapArray[index] != null && !bitmapArray[index].isRecycled()) 
					c.drawBitmap(bitmapArray[index], rect.left, 
						rect.top, paintBitmapFilter);
			}
			else 
			{
				if(bitmapArray[index] != null && !bitmapArray[index].isRecycled()) 
					c.drawBitmap(bitmapArray[index], rect.left, rect.top, null);
			}
		}
		
		void drawSimple(Canvas c, boolean filter)
		{
			if(filter)
			{
				if(bitmap != null && !bitmap.isRecycled()) 
					c.drawBitmap(bitmap, rect.left, rect.top, paintBitmapFilter);
			}
			else 
			{
				if(bitmap != null && !bitmap.isRecycled()) 
					c.drawBitmap(bitmap, rect.left, rect.top, null);
			}
		}
		
		void drawArray(Canvas c, int drawingType)
		{
			if(drawingType == NORMAL_DRAWING)
			{
				if(bitmapArray[index] != null && !bitmapArray[index].isRecycled()) 
				{
					if(BackgroundView.this.isFilter)
					{
						c.drawBitmap(bitmapArray[index], rect.left, 
								rect.top, paintBitmapFilter);
					}
					else c.drawBitmap(bitmapArray[index], rect.left, rect.top, null);
				}
			}
			else if(drawingType == SCALING_DRAWING)
			{
				if(bitmapArray[index] != null && !bitmapArray[index].isRecycled()) 
				{
					if(BackgroundView.this.isFilter)
					{
						c.drawBitmap(bitmapArray[index], null, rect, paintBitmapFilter);
					}
					else c.drawBitmap(bitmapArray[index], null, rect, null);
				}
			}
		}
		
		void draw(Canvas c)
		{
			// Follows the outer view's drawing mode and filter flag rather than taking them as
			// arguments.
			if(BackgroundView.this.drawingType == NORMAL_DRAWING)
			{
				if(bitmap != null && !bitmap.isRecycled()) 
				{
					if(BackgroundView.this.isFilter)
					{
						c.drawBitmap(bitmap, rect.left, 
								rect.top, paintBitmapFilter);
					}
					else c.drawBitmap(bitmap, rect.left, rect.top, null);
				}
			}
			else if(drawingType == SCALING_DRAWING)
			{
				if(bitmap != null && !bitmap.isRecycled()) 
				{
					if(BackgroundView.this.isFilter)
					{
						c.drawBitmap(bitmap, null, rect, paintBitmapFilter);
					}
					else c.drawBitmap(bitmap, null, rect, null);
				}
			}
		}
	}
}
