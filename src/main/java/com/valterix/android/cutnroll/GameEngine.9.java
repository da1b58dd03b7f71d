package com.valterix.android.cutnroll;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.valterix.trace.ExceptionHandler;
import java.util.Timer;
import java.util.TimerTask;

public class GameEngine {

	/** Parameters class for new animation objects */
	public static class AnimationParams{
		float activeSquareK = 1f;
		float rotatingSpeed;
		int period = 250; // ms
		int numberOfCopies = 1;
		int type; // set in constructor
		int textyreType = 0;
		int shapeType = 11;
		
		public AnimationParams(int type) {
			this.type = type;
		}
	}
	
	int animationCounter;
	float worldScale;
	float displayScale;
	Paint bitmapFilterPaint;

    /** Holder for animation parameters and methods. For example: <br>
     * 1) Update animation frame. <br>
     * 2) Update animation state. <br>
     * 3) Draw animation in canvas. <br>
     * 4) etc.
     * */
    public class AnimationObject{
        
        private float[] angles;
        GameTexture[] gameTextures;
        private Bitmap[] bitmaps;
        
        int animationId;
        String id;
        
        Matrix matrix;
        int[] spritesIndexes;
        
        int[] periods;
        
        Vector2[] positionArray;
        float [] zoomArray;
        
        AnimationLogic logic;
        
        private Body body;
        boolean isStarted;
        
        float from = 0f;
        float to = 0f;
        float step = 0f;
        
        float left;
        float top;
		private float width;
        private float height;
		private final float DANGLE = 0.5f;
		
		/** Parameters for the animation */
		private AnimationParams params;
		
        
        boolean timerCanBeStarted;
        /** if animation can not run and should be deleted */
        boolean isExist;
        
        boolean isCyclic;
        float[] vertices;
        
        private Timer timer;
        
        int delay = 80;
        float bodyAngle;
        boolean timerWasStarted;
        boolean isPhysicBody;
        
        /** Index of current angle for rotation or of current frame for sprites. */
        int index = 0;
        
        // cached rect for objects without physic body
        private RectF rect;
        
		/** Multiple particles data: x positions */
		float[] mpx;
		/** Multiple particles data: y positions */
		float[] mpy;
		/** Multiple particles data: rects*/
		RectF[] rects;

        /**
         * Creates animation object. For circles (shape type 10) sets size and
         * position from {@code vertices}, and for body type 0 also the active rect.
         * 
         * @param bodyType type of body
         * @param shapeType type of shape
         * @param x
         * @param y
         * @param vertices
         * @param params parameters 
         */
        public AnimationObject(int bodyType, int shapeType, int x, final int y, float [] vertices, final AnimationParams params) {
			this.params = params;
			this.isExist = true;
			this.vertices = vertices;
			
			// animationCounter belongs to the engine, so ids are unique across all animation
			// objects of one engine, starting at 1.
			animationCounter++;
			animationId = animationCounter;
			
			if(bodyType == 1){
				switch (shapeType)
				{
				case 10: //circle
				{
					// Body type 1 only sets the drawing size and position; no active rect is made,
					// so getRect() relies on the physical body.
					width = height = vertices[0] * 2 * displayScale;
					left = (float) x* displayScale;
					top = (float) y * displayScale;
				}
				}
			} else if (bodyType == 0){
				switch (shapeType)
				{
				case 10: //circle
				{
					if(vertices.length == 1){
						width = height = vertices[0] * 2 * displayScale;
						left = (float) x* displayScale;
						top = (float) y * displayScale;
						
						// worldD turns the given coordinates into the units used for the active
						// rect; the rect is centred on (x, y) while left/top use the same x, y as
						// the corner.
						float worldD = displayScale/worldScale;
						float xC = x*worldD;
						float yC = y*worldD;
						// With one vertex, the radius is the shape radius; with two, vertices[1]
						// gives a separate active radius, scaled by activeSquareK.
						float radius = vertices[0] * worldD * params.activeSquareK;
						rect = new RectF(xC - radius, yC - radius, xC + radius, yC + radius);
						
						// Only copy 0 is filled here; the other copies' positions and rects stay
						// unset until setPosition(index, ...) and updateRect are called.
						if(params.numberOfCopies > 1){
							mpx = new float[params.numberOfCopies];
							mpy = new float[params.numberOfCopies];
							rects = new RectF[params.numberOfCopies];
							rects[0] = rect;
							mpx[0] = this.left;
							mpy[0] = this.top;
						}
					} else if(vertices.length == 2){
						width = height = vertices[0] * 2 * displayScale;
						left = (float) x* displayScale;
						top = (float) y * displayScale;
						
						float worldD = displayScale/worldScale;
						float xC = x*worldD;
						float yC = y*worldD;
						float radius = vertices[1] * worldD * params.activeSquareK;
						rect = new RectF(xC - radius, yC - radius, xC + radius, yC + radius);
						
						if(params.numberOfCopies > 1){
							mpx = new float[params.numberOfCopies];
							mpy = new float[params.numberOfCopies];
							rects = new RectF[params.numberOfCopies];
							rects[0] = rect;
							mpx[0] = this.left;
							mpy[0] = this.top;
						}
					}
				}
				}
			}
		}
        
        /** Returns ID of animation */
        public String getId() {
            return id;
        }

        /** Sets ID of animation */
        public void setId(String id) {
            this.id = id;
        }
        
        /** Starts animation, depending on type of animation */
        public void start(boolean isUnpaused){
        	if(timerCanBeStarted){
				switch (params.type) {
				case 10:
					startRotate();
					break;
				case 11:
					startSprites();
					break;
				case 12:
					startSprites();
					break;
				case 13:
					startStatic();
					break;
				case 14:
					startTranslateSpritesEnding();
					break;
				default:
					break;
				}
        		// Starting after an unpause restarts the timer without calling onStartAnimation
        		// again.
        		if(!isUnpaused)
        		if(logic != null){
        			logic.onStartAnimation(this);
        		}
        	}
        }
        
        /** Returns center of this animation object */
        public float getCenterX(){
        	return left + width / 2f;
        }
        
        /** Returns center of this animation object */
        public float getCenterY(){
        	return top + height / 2f;
        }
        
        /** Resets animation to init state */
        public void reset(){
        	switch (params.type) {
        	case 10:
        		resetRotate();
        		break;
        	case 11:
        		resetSpritesCyclic();
        		break;
        	case 12:
        		resetSpritesEnding();
        		break;
        	case 13:
        		resetStatic();
        		break;
        	case 14:
        		resetTranslateSpritesEnding();
        		break;
        	default:
        		break;
        	}
        }
        
        /** Pauses animation */
        public void pause() {
			// timerWasStarted records whether unpause() should restart the timer; pausing an idle
			// object clears it.
			if (isStarted) {
				if (timer != null) {
					timer.cancel();
				}
				timerWasStarted = true;
				isStarted = false;
			} else {
				timerWasStarted = false;
			}
		}
        /** Unpauses animation */
        public void unpause(){
			if(timerCanBeStarted)
				if(timerWasStarted)
					if(isExist){
						start(true);
					}
        }
        
        /** Destroys animation (clear all data, stops animation) */
        public void destroy(){
			// isExist is cleared first so draw() and unpause() stop touching the fields that are
			// nulled below.
			isExist = false;
			pause();
			if (timer != null) {
				timer = null;
			}
			
			if (bitmaps != null) {
				for (final Bitmap b : bitmaps) {
					recycleBitmap(b);
				}
			}
			mpx = null;
			mpy = null;
			rects = null;
			
			timer = null;
			angles = null;
			spritesIndexes = null;
			periods = null;
			
			logic = null;
			positionArray = null;
			zoomArray = null;

			body = null;
			id = null;
			vertices = null;
			
			gameTextures = null;
			params = null;
			rect = null;
		}
		
		/** Sets end state of animation, calls method {@code onEndAnimation()} for animation logic last  */
		public void end(){
			// Cyclic animations keep isStarted true after each pass, so pause() still cancels
			// their timer.
			if(!isCyclic)
				isStarted = false;
			if(logic != null){
				logic.onEndAnimation(this);
			}
		}
		
		/** Adds body for animation */
		public void addPhysicBody(Body body){
			this.isPhysicBody = true;
			this.body = body;
		}
		
		private RectF createRect(float x, float y) {// x, y - center of the circle
			RectF rect = null;
			// Returns null when vertices has neither one nor two entries.
			if(vertices.length == 1){
				float radius = vertices[0] * params.activeSquareK * displayScale;
				rect = new RectF(x - radius, y - radius, x + radius, y + radius);
			}else if(vertices.length == 2){
				float radius = vertices[1] * params.activeSquareK * displayScale;
				rect = new RectF(x - radius, y - radius, x + radius, y + radius);
			}
			return rect;
		}
		
		/** Sets new position parameters for animation
		 *  @param index (for copy of animation object)
		 */
		public void setPosition(int index, float x, float y) {
			// Copy positions only apply when there are multiple copies; with a single copy this
			// call does nothing.
			if(params.numberOfCopies > 1){
				mpx[index] = x-width/2f;
				mpy[index] = y-height/2f;
			}
		}
		
		public void setPosition(int index, Vector2 center) {
			if(params.numberOfCopies > 1){
				mpx[index] = center.x - width/2f;
				mpy[index] = center.y - height/2f;
			}
		}
		
		public void updateRect() {
			if(params.numberOfCopies == 1){
				// A single copy uses left/top, several copies use mpx/mpy; each rect is centred on
				// the drawn bitmap.
				rect = createRect(this.left+width/2f, this.top + height/2f);
			}else if(params.numberOfCopies > 1){
				for(int k=0; k < params.numberOfCopies; k++){
					rects[k] = createRect(this.mpx[k]+width/2f, this.mpy[k] + height/2f);
				}
			}
		}
		
		/** Sets new position parameters for animation */
		public void setPosition(Vector2 center) {
			left = center.x - width/2f;
			top = center.y - height/2f;
		}
		
		/** Sets new position parameters for animation */
		public void setPosition(float xC, float yC) {
			left = xC - width/2f;
			top = yC - height/2f;
		}
		
		/** Sets bitmaps for animation */
		public void setBitmaps(Bitmap[] b){
			final int len = b.length;
			gameTextures = null;
			bitmaps = b;


			angles = new float[len];

			bodyAngle = 0;
		}
		
		/** Sets textures for animation */
		public void setTextures(GameTexture[] gt){
			gameTextures = gt;
			final int len = gameTextures.length;
            bitmaps = new Bitmap[len];
            angles = new float[len];
            for(int k=0; k<len; k++){
            	if(gameTextures[k] != null){
            		// Bitmaps are made at the object's current size, so width and height must be
            		// set before this call.
            		bitmaps[k] = gameTextures[k].getBitmap(roundF(width), roundF(height),
	            			false, AnimationObject.class);
	            	angles[k] = 0;
            	}
            }
		}
		
		/** Returns rect of the copy with the given index, if there are some copies of animation object, else NULL
		 */
		public RectF getRect(int index){
			if(params.numberOfCopies > 1)
				return rects[index];
			else
				return null;
		}
		
		/** Returns rect for animation object (if animation not contain body for animation).<br>
		 *  Also returns rect for animation, if animation contains physical body (NULL if the body is missing).
		 */
		public RectF getRect(){
			if(isPhysicBody){
				if(body != null){
					float [] v = getVerticesFloatArray(body);
					// v is taken to be centre x, centre y and radius; the radius is scaled by
					// activeSquareK to get the active square.
					v[2] *= params.activeSquareK;
					float left = v[0] - v[2];
					float top = v[1] - v[2];
					float right = v[0] + v[2];
					float bottom = v[1] + v[2];
					return new RectF(left, top, right, bottom);
				}
				return null;
			}
			return rect;
		}
		
		private void updatePosition() {
			if(isPhysicBody){// for bodies
				Vector2 center = body.getWorldCenter();
				if(center != null){
					// Box2D world coordinates are scaled by worldScale into pixels and shifted so
					// the bitmap is centred on the body.
					left = center.x * worldScale - width / 2f;
					top = center.y * worldScale - height / 2f;
					this.bodyAngle = (float) Math.toDegrees(body.getAngle());
				}
			}
		}
		
		/** Sets new period of animation. */
		public void setPeriod(int ms){
			params.period = ms;
		}
		
		// ROTATING
		private void drawRotate(Canvas c, boolean highQ) {
			{
				// The drawn angle only changes when it differs from the target by at least DANGLE
				// (0.5 degrees), so tiny rotation jitter is not redrawn.
				if(Math.abs(from - angles[index]) >= DANGLE){
					angles[index] = from;
				}
				if(matrix != null){
					matrix.reset();
					matrix.setTranslate( left, top);
					matrix.postRotate(angles[index], left + width / 2f, top + height / 2f);
					if(highQ) {
						if(bitmaps[index] != null){
							c.drawBitmap(bitmaps[index], matrix, bitmapFilterPaint);
						}
					}else{
						if(bitmaps[index] != null){
							c.drawBitmap(bitmaps[index], matrix, null);
						}
					}
				}
			}
		}
		
		/** Starts animation for rotating object */
		private void startRotate(){
			try {
				
				if(timerCanBeStarted){
					if(isExist)
					{
						if(timer != null) {
							timer.cancel();
							timer = null;
						}
						isStarted = true;
						timer = new Timer();
						// Runs on the Timer thread, not the draw thread; from is read by
						// drawRotate without synchronization, so the drawn angle may lag one tick.
						timer.schedule(new TimerTask() {

							@Override
							public void run() {

								// One tick adds step degrees; wrapping keeps from within (-360,
								// 360). Example: from 355, step 10 gives 365, stored as 5.
								from += step;
								if (from >= 360) {
									from -= 360;
								} else if (from <= -360)
								{
									from += 360;
								}
							}
						}, delay, delay);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ExceptionHandler.submitInternalErrorReport(new Throwable(getStateString("At startRotate()")));
			}
		}
		
		private String getStateString(String hint) {
			final StringBuilder errorMessage = new StringBuilder(hint);
			errorMessage.append(" type=").append(params.type);
			errorMessage.append(" ID=").append(this.getId());
			errorMessage.append(" isExist=").append(isExist);
			errorMessage.append(" timerCanBeStarted=").append(timerCanBeStarted);
			errorMessage.append(" delay=").append(delay);
			errorMessage.append(" index=").append(this.index);
			errorMessage.append(" step=").append(step);
			errorMessage.append(" from=").append(from);
			errorMessage.append(" to=").append(to);
			errorMessage.append(" isCyclic=").append(isCyclic);
			errorMessage.append(" isStarted=").append(isStarted);
			if(spritesIndexes != null){
				errorMessage.append(" spritesIndexes=");
				for(int k=0; k < spritesIndexes.length; k++){
					errorMessage.append(spritesIndexes[k]).append(",");
				}
			}
			return errorMessage.toString();
		}

		private void resetRotate(){
			// Inverse of setDataForRotate: turns step (degrees per tick) back into radians per
			// second, so a reset keeps the same rotation speed.
			final float perSec = 1000f / (float) params.period;
			final float speed = (float) Math.toRadians(step) *perSec;
			setDataForRotate(index, speed, logic);
		}
		
		/** Sets data for animation of rotation
		 * @param index index for angle of rotation 
		 * @param speed speed of rotation in radians per second
		 * @param logic animation logic for animation 
		 * */
		public void setDataForRotate(int index, float speed, AnimationLogic logic) {
			// Setters cancel any running timer first so two timers never drive the same fields.
			stopIfRunning();
			if(matrix == null)
				matrix = new Matrix();
			params.type = 10;
			from = 0f;
			final float perSec = 1000f / (float) params.period;
			// Converts radians per second to degrees per tick. Example: period 250 ms gives perSec
			// 4; speed PI rad/s is 180 deg/s, so step is 45 degrees per tick.
			step = (float) Math.toDegrees(speed) /perSec; // degrees per period
			// angles must already be allocated by setBitmaps or setTextures; otherwise this throws
			// a NullPointerException.
			angles[index] = 0;
			this.index = index;
			delay = params.period;
			timerCanBeStarted = true;
			isExist = true;
			isCyclic = false;
			isStarted = false;
			if(logic != null)
				this.logic = logic;
			else
				this.logic = null;
		}
		
		// CYCLIC SPRITES
		private void drawSprites(Canvas c, boolean highQ) {
			int k=0;
			try {
				// If spritesIndexes is null or index is out of range, k stays 0 and the first
				// bitmap is drawn instead.
				k = spritesIndexes[index];
            } catch (Exception e) {
            	// the first sprite is drawn
            }
			// k is a bitmap index, so angles and bitmaps are indexed by k, not by the frame
			// counter index.
			if (Math.abs(bodyAngle - angles[k]) >= DANGLE) {
				angles[k] = bodyAngle;
			}
			if (matrix != null) {
				matrix.reset();
				
				matrix.setTranslate( left, top);
				matrix.postRotate(angles[k], left + width / 2f, top + height / 2f);
				if (highQ) {
					if(bitmaps[k] != null){
						c.drawBitmap(bitmaps[k], matrix, bitmapFilterPaint);
					}
					
				}else{
					if(bitmaps[k] != null){
						c.drawBitmap(bitmaps[k], matrix, null);
					}
				}
			}

		}
		
		private void resetSpritesCyclic(){
			setDataForSpritesCyclic(spritesIndexes, delay, logic);
		}
		
		/**
		 * Sets data for the sprites cycling.
		 * 
		 * @param cadrs integer array of bitmap indexes.
		 * @param period the period with which Sprites will change each other.
		 * @param logic animation logic for animation object.
		 */
		public void setDataForSpritesCyclic(int[] cadrs, int period,
				 AnimationLogic logic) {
			stopIfRunning();
			if(matrix == null)
				matrix = new Matrix();
			params.type = 11;
			from = 0f;
			to = cadrs.length-1;
			step = 1f;
			this.spritesIndexes = cadrs;
			index = (int) from;
			this.delay = period;
			isCyclic = true;
			timerCanBeStarted = true;
			isExist = true;
			isStarted = false;
			if(logic != null)
				this.logic = logic;
			else
				this.logic = null;
		}
		
		private void startSprites() {
			try {
				if (timerCanBeStarted) {
					if (isExist) {
						isStarted = true;
						timer = new Timer();
						timer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								// index advances on the Timer thread while draw reads it;
								// drawSprites guards the spritesIndexes lookup with a catch for
								// that reason.
								index += (int) step;
								// Past the last frame a cyclic animation wraps to frame 0 and
								// keeps running; a non-cyclic one stays on the last frame and
								// cancels its timer. end() is called on every pass either way.
								if (index > (int) to) {
									if (isCyclic)
										index = (int) from;
									else {
										index = (int) to;
										isStarted = false;
										if(timer != null)
											timer.cancel();
										else
											this.cancel();
									}
									end();
								}
							}
						}, delay, delay);
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				ExceptionHandler.submitInternalErrorReport(new Throwable(getStateString("At startSprites():")));
				// A delay of -1 makes Timer.schedule throw IllegalArgumentException; only that
				// case is retried, with the 80 ms default.
				if(delay == -1)
				{
					delay = 80;
					startSprites();
				}
			}
			
		}
		
		// ENDING SPRITES
		private void resetSpritesEnding(){
			setDataForSpritesEnding(spritesIndexes, delay, logic);
		}
		
		/**
		 * Sets data for the sprites that stop at the last element.
		 *
		 * @param spritesIndexes integer array of bitmap indexes.
		 * @param period the period with which Sprites will change each other.
		 * @param logic animation logic for animation object.
		 */
		public void setDataForSpritesEnding(int[] spritesIndexes,
				int period, AnimationLogic logic) {
			stopIfRunning();
			if(matrix == null)
				matrix = new Matrix();
			params.type = 12;
			from = 0f;
			to = spritesIndexes.length-1;
			step = 1f;
			this.spritesIndexes = spritesIndexes;
			index = 0;
			this.delay = period;
			isCyclic = false;
			timerCanBeStarted = true;
			isExist = true;
			isStarted = false;
			if (logic != null) {
				this.logic = logic;
			} else
				this.logic = null;
		}
		
		// STATIC
		private void drawStatic(Canvas c, boolean highQ) {
			if (Math.abs(bodyAngle - angles[index]) >= DANGLE) {
				angles[index] = bodyAngle;
			}
			if (matrix != null) {
				matrix.reset();
				matrix.setTranslate( left, top);
				matrix.postRotate(angles[index], left + width / 2f, top + height / 2f);
				if (highQ) {
					if(bitmaps[index] != null){
						c.drawBitmap(bitmaps[index], matrix, bitmapFilterPaint);
					}
				}else{
					if(bitmaps[index] != null){
						c.drawBitmap(bitmaps[index], matrix, null);
					}
				}
			}
		}

		/** Sets data for animation of static sprite 
		 * 
		 * @param index index of sprite
		 * @param ms milliseconds for sprite;<br>
		 * if {@code ms} is not positive, the animation timer can not be started 
		 * @param logic animation logic object
		 * */
		public void setDataForStatic(int index, int ms, AnimationLogic logic) {
			stopIfRunning();
			if(matrix == null)
				matrix = new Matrix();
			params.type = 13;
			this.index = index;
			// A non-positive ms leaves delay unchanged and blocks start(), so the sprite is only
			// drawn and never ends by itself.
			if(ms > 0){
				delay = ms;
				timerCanBeStarted = true;
			}else{
				timerCanBeStarted = false;
			}
			isExist = true;
			isCyclic = false;
			isStarted = false;
			if (logic != null) {
				this.logic = logic;
			} else
				this.logic = null;
		}
		
		private void resetStatic(){
			setDataForStatic(this.index, this.delay, logic);
		}
		
		private void startStatic() {
			try {
				if (timerCanBeStarted) {
					if (isExist) {
						isStarted = true;
						timer = new Timer();
						timer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								// One-shot timer: after delay ms the static sprite is marked
								// stopped and end() notifies the logic.
								isStarted = false;
								if (timer != null)
									timer.cancel();
								else
									this.cancel();
								end();
							}
						}, delay);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ExceptionHandler.submitInternalErrorReport(new Throwable(getStateString("At startStatic():")));
			}
		}
		

		// TRANSLATING ENDING SPRITES
		private void drawTranslateSpritesEnding(Canvas c,
				boolean highQ) {
			// Each frame has its own precomputed position; positionArray must have at least
			// index+1 entries, which setDataForTranslateSpritesEnding ensures.
			setPosition(positionArray[index].x, positionArray[index].y);
			drawSprites(c, highQ);
		}
		
		private void startTranslateSpritesEnding() {
			try {
				if (timerCanBeStarted) {
					if (isExist) {
						if(timer != null) {
							timer.cancel();	
							timer = null;
						}
						isStarted = true;
						timer = new Timer();
						timer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								// Unlike startSprites, the end check uses >= to, so the last frame
								// is reached and end() runs in the same tick.
								index += step;
								if (index >= to) {
									index = (int) to;
									isStarted = false;
									if(timer != null)
										timer.cancel();
									else
										this.cancel();
									end();
								}
							}
						}, delay, delay);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ExceptionHandler.submitInternalErrorReport(new Throwable(getStateString("At startTranslateSpritesEnding():")));
			}
		}
		
		private void resetTranslateSpritesEnding(){
			final int len = positionArray.length;
			final int xTo = (int) positionArray[len - 1].x;
			final int yTo = (int) positionArray[len - 1].y;
			// Rebuilds xFrom/yFrom by stepping one delta back from the first stored point, because
			// positions start one step after the start point. Needs at least two positions.
			final float dx = positionArray[1].x - positionArray[0].x;
			final float dy = positionArray[1].y - positionArray[0].y;
			final int xFrom = (int) (positionArray[0].x - dx);
			final int yFrom = (int) (positionArray[0].y - dy);
			setDataForTranslateSpritesEnding(spritesIndexes, delay, zoomArray, xFrom, xTo, yFrom, yTo, logic);
		}
		
		/**
		 * Sets data for translation and zoom
		 * 
		 * @param spritesIndexes bitmap's sprites indexes
		 * @param delay delay between sprite's changing
		 * @param zoomArray zoom K for all sprites
		 * @param xFrom x from
		 * @param xTo x to
		 * @param yFrom y from
		 * @param yTo y to
		 * @param logic animation logic object
		 */
		public void setDataForTranslateSpritesEnding(int[] spritesIndexes, int delay,
				float[] zoomArray, int xFrom, int xTo, int yFrom, int yTo, AnimationLogic logic) {
			stopIfRunning();
			if(matrix == null)
				matrix = new Matrix();
			params.type = 14;
			this.delay = delay;
			this.spritesIndexes = spritesIndexes;
			this.zoomArray = zoomArray;
			// Position vectors are reused when the count matches and are reallocated only when the
			// sprite count changes.
			if(positionArray == null || positionArray.length != spritesIndexes.length){
				positionArray = new Vector2[spritesIndexes.length];
				for(int k=0; k<positionArray.length; k++)
					positionArray[k] = new Vector2();
			}
			// The path is split into length equal steps, and the first position is already one
			// step from the start, so the last one lands on xTo/yTo. Example: xFrom 0, xTo 100, 4
			// sprites gives 25, 50, 75, 100.
			float dx = (float) (xTo-xFrom)/spritesIndexes.length;
			float dy = (float) (yTo - yFrom)/spritesIndexes.length;
			float x = xFrom+dx;
			float y = yFrom + dy;
			for(int k=0; k< spritesIndexes.length; k++){
				positionArray[k].set(x, y);
				x += dx;
				y+= dy;
			}
			from = 0f;
			to = spritesIndexes.length-1;
			step = 1f;
			this.index = (int) from;
			this.isCyclic = false;
			timerCanBeStarted = true;
			isExist = true;
			isStarted = false;
			if(logic != null)
				this.logic = logic;
			else
				this.logic = null;
		}
		

		/** Cancels the timer of a running animation */
		public void stopIfRunning(){
			// A timer that already ended by itself has isStarted false and is not cancelled again
			// here.
			if(isStarted)
				if(timer != null)
					timer.cancel();
		}
		
		// for objects with some copies (particles)
		public void drawAllCopies(Canvas c, boolean highQ){
			for(int k=0; k < params.numberOfCopies; k++){
				// left/top are overwritten for each copy, so after the loop they hold the last
				// copy's position.
				left = mpx[k];
				top = mpy[k];
				draw(c, highQ);
			}
		}

		/**
		 * draws animation depending on type of animation
		 * @param c canvas for drawing
		 */
		public void draw(Canvas c, boolean highQ) {
			if (isExist) {
				// Physical bodies update position and angle from the body before every draw.
				updatePosition();
				switch (params.type) {
				case 10:
					drawRotate(c, highQ);
					break;
				case 11:
					drawSprites(c, highQ);
					break;
				case 12:
					drawSprites(c, highQ);
					break;
				case 13:
					drawStatic(c, highQ);
					break;
				case 14:
					drawTranslateSpritesEnding(c, highQ);
					break;
				default:
					break;
				}
			}
		}
    }
}
