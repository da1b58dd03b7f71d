/*
 * Draws one game object as an animated bitmap. The object can follow a Box2D body and can be drawn
 * as several copies. A setDataFor… method first picks a mode (rotate, cyclic sprites, ending
 * sprites, static or zoom-translate) and fills from, to, step, index and delay. start() then
 * schedules a java.util.Timer task that advances that state on the timer thread, and calls end()
 * when the mode finishes. draw() reads the same fields on each frame, builds a Matrix from left,
 * top and an angle, and paints one entry of bitmaps. setBitmaps or setTextures must run before
 * drawing, because they allocate angles alongside bitmaps.
 */
package com.valterix.android.cutnroll.engine.objs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.valterix.android.cutnroll.GameActivity;
import com.valterix.android.cutnroll.engine.AnimationParams;
import com.valterix.android.cutnroll.engine.DBReader;
import com.valterix.android.cutnroll.engine.GameEngine;
import com.valterix.android.cutnroll.engine.image.BitmapOperator;
import com.valterix.android.cutnroll.engine.image.GameTexture;
import com.valterix.trace.ExceptionHandler;

import java.util.Timer;
import java.util.TimerTask;

public class AnimationObject extends PhysBody {
	
	/**
	 * Rotate mode uses from as the current angle in degrees and step as the degrees added per
	 * tick. The sprite modes use from and to as the bounds of index and step as its increment.
	 */
	float from = 0;
	float to = 0;
	float step = 0;
	/**
	 * Position of the current frame: in the sprite modes it indexes spritesIndexes, while in
	 * rotate and static modes it indexes bitmaps directly.
	 */
	public int index = 0;
	/**
	 * Timer period in milliseconds; the first tick also waits this long.
	 */
	public int delay = 80;
	private Timer timer;
	/**
	 * True while a timer task is scheduled. pause() records it in timerWasStarted so that
	 * unpause() restarts only animations that were running.
	 */
	public boolean isStarted;
	boolean isCyclic;
	/**
	 * Set by every setDataFor… method; setDataForStatic clears it when there is no end delay, and
	 * start() then does nothing.
	 */
	boolean timerCanBeStarted;
	boolean timerWasStarted;
	public boolean isExist;
	/**
	 * Size and top-left corner of the drawn bitmap, in screen pixels.
	 */
	public float height;
	public float width;
	public float left;
	public float top;
	public static final int ANIMATION_TYPE_ROTATE = 10;
	public static final int ANIMATION_TYPE_SPRITES_CYCLIC = 11;
	public static final int ANIMATION_TYPE_SPRITES_ENDING = 12;
	public static final int ANIMATION_TYPE_STATIC = 13;
	public static final int ANIMATION_TYPE_ZOOM_TRANSLATE = 14;
	public AnimationParams params;
	public Bitmap[] bitmaps;
	/**
	 * Last angle drawn for each bitmap; it changes only when the target angle moves by DANGLE or
	 * more.
	 */
	private float[] angles;
	Matrix matrix;
	GameEngine.AnimationLogic logic;
	public Body body;
	public boolean isPhysicBody;
	int[] spritesIndexes;
	int[] periods;
	float bodyAngle;
	/**
	 * One center per frame in zoom-translate mode, indexed like spritesIndexes.
	 */
	Vector2[] positionArray;
	float[] zoomArray;
	String id;
	/**
	 * Hit rectangle used when the object is not a physics body.
	 */
	private RectF rect;
	float[] vertices;
	public static void p(String s) {
	}
	
	/**
	 * Threshold in degrees: a body angle of 10.3 against a stored 10.0 differs by 0.3, so 10.0 is
	 * kept and the bitmap does not jitter.
	 */
	private final float DANGLE=0.5f;
	/**
	 * Top-left corner of each copy; only allocated when params.numberOfCopies > 1.
	 */
	public float[] mpx;  // multiple X
	public float[] mpy;  // multiple Y
	RectF rects[];

	/**
	 * With type 1 only a circle gets a size and position. Type 0 also builds the hit rectangle for
	 * circles, while rectangles get only a size. Example: vertices {10} with displayScale 2 gives
	 * a width and height of 40. Other shape types leave the size at 0.
	 */
	public AnimationObject(int type, int shapeType, int x, int y, float [] vertices, AnimationParams params){
		super(ANIMATION);
		if (type==1) {
			if (shapeType == DBReader.CIRCLE_SHAPE) {
				width = height = vertices[0] * 2 * displayScale ;
				left = x * displayScale;
				top = y * displayScale;
			}
		} else if (type==0) {
			if (shapeType == DBReader.CIRCLE_SHAPE) {
				if (vertices.length==1) {
					width = height = vertices[0] * 2 * displayScale ;
					left = x * displayScale;
					top = y * displayScale;
					// k rescales the stored coordinates for the hit rectangle; its radius is also
					// multiplied by activeSquareK.
					float k = displayScale/worldScale;
                    float cx = x*k;
                    float cy = y*k;
                    float r = vertices[0]*k*params.activeSquareK;
                  	rect = new RectF(cx-r, cy-r, cx+r, cy+r);
                  	// Copy 0 takes the constructor position. The other slots stay 0 and null until
                  	// setPosition(n, …) and updateRect fill them.
                  	if (params.numberOfCopies > 1) {
                  		mpx = new float[params.numberOfCopies];
                  		mpy = new float[params.numberOfCopies];
                  		rects = new RectF[params.numberOfCopies];
                  		rects[0] = rect;
                  		mpx[0] = left;
                  		mpy[0] = top;
                  	}
                } else if (vertices.length==2) {
                	// A two-value circle sizes the bitmap from vertices[0] but takes the hit
                	// radius from vertices[1].
                	width = height = vertices[0] * 2 * displayScale ;
					left = x * displayScale;
					top = y * displayScale;
					float k = displayScale/worldScale;
                    float cx = x*k;
                    float cy = y*k;
                    float r = vertices[1]*k*params.activeSquareK;
                  	rect = new RectF(cx-r, cy-r, cx+r, cy+r);
                  	if (params.numberOfCopies > 1) {
                  		mpx = new float[params.numberOfCopies];
                  		mpy = new float[params.numberOfCopies];
                  		rects = new RectF[params.numberOfCopies];
                  		rects[0] = rect;
                  		mpx[0] = left;
                  		mpy[0] = top;
                  	}
                }
			} else if (shapeType == DBReader.RECT_SHAPE) {
				width = vertices[0] * 2 * displayScale ;
				height = vertices[1] * 2 * displayScale ;
				left = x * displayScale;
				top = y * displayScale;
			}
		}
		this.params = params;
		isExist = true;
		this.vertices=vertices;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * nonStop is true when unpause() resumes an animation, so onStartAnimation is not reported a
	 * second time.
	 */
	public void start(boolean nonStop) {
		if (timerCanBeStarted) {
			switch (params.type) {
				case ANIMATION_TYPE_ROTATE: startRotate(); break;
				case ANIMATION_TYPE_SPRITES_CYCLIC: startSprites(); break;
				case ANIMATION_TYPE_SPRITES_ENDING: startSprites(); break;
				case ANIMATION_TYPE_STATIC: startStatic(); break;
				case ANIMATION_TYPE_ZOOM_TRANSLATE: startTranslateSpritesEnding(); break;
			};
			if (!nonStop) {
				if (logic  != null) 
					logic.onStartAnimation(this);
			}
		}
	}
	
	public float getCenterX() {
		return left + width/2;
	}
	
	public float getCenterY() {
		return top +  height/2;
	}
	
	public void reset() {
		switch (params.type) {
			case ANIMATION_TYPE_ROTATE: resetRotate(); break;
			case ANIMATION_TYPE_SPRITES_CYCLIC: resetSpritesCyclic(); break;
			case ANIMATION_TYPE_SPRITES_ENDING: resetSpritesEnding(); break;
			case ANIMATION_TYPE_STATIC: resetStatic(); break;
			case ANIMATION_TYPE_ZOOM_TRANSLATE: resetTranslateSpritesEnding(); break;
		};
	}
	
	/**
	 * Cancelling keeps index and from unchanged, so a later start continues from the same frame or
	 * angle. Each start method then creates a new Timer, because a cancelled java.util.Timer
	 * cannot schedule again.
	 */
	public void pause() {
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
	
	public void unpause() {
		if (timerCanBeStarted) {
			if (timerWasStarted) {
				if (isExist) 
				     start(true);
			}
		}
	}
	
	/**
	 * pause() runs first so the timer stops before the fields it uses are cleared. isExist = false
	 * makes draw() skip this object from then on.
	 */
	@Override
	public void destroy() {
		isExist = false;
		pause();
		if (timer != null) {
			timer = null;
		}
		if (bitmaps != null) {
			int len = bitmaps.length;
			for (int i=0; i<len; i++) {
				Bitmap b = bitmaps[i];
				BitmapOperator.recycleBitmap(b);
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
		params = null;
		rect = null;
	}
	
	/**
	 * Runs on the timer thread. Cyclic sprites call it on every wrap and keep isStarted true; the
	 * other modes clear isStarted.
	 */
	public void end() {
		if (!isCyclic) {
			isStarted = false;
		}
		if (logic  != null) 
			logic.onEndAnimation(this);
	}
	
	public void unPhysic() {
		isPhysicBody = false;
		body = null;
	}
	
	public void setPhysicBody(Body body) {
		isPhysicBody = true;
		this.body = body;
	}
	/**
	 * cx and cy are already screen pixels, so the radius is scaled by displayScale only. Returns
	 * null unless vertices has one or two values.
	 */
	private RectF createRect(float cx, float cy) {
		RectF retval=null;
		if (vertices.length==1) {
  	      	float r = vertices[0]*params.activeSquareK*displayScale;
  	        retval = new RectF(cx-r, cy-r, cx+r, cy+r);
  	    } else if (vertices.length==2) {
  	      	float r = vertices[1]*params.activeSquareK*displayScale;
  	      	retval =  new RectF(cx-r, cy-r, cx+r, cy+r);
  	    }
		return retval;
	}
	/**
	 * Converts a center to the top-left corner of copy n; does nothing for a single copy.
	 */
	public void setPosition(int n, float cx, float cy) {
		if (params.numberOfCopies > 1) {
			mpx[n] = cx - width/2;
  		mpy[n] = cy - height/2;
		} 
	}
	
	public void setPosition(int n, Vector2 c) {
		if (params.numberOfCopies > 1) {
			mpx[n] = c.x - width/2;
  		mpy[n] = c.y - height/2;
		} 
	}

	/**
	 * Rebuilds hit rectangles from the current corners. With numberOfCopies of 0 or less nothing
	 * changes.
	 */
	public void updateRect() {
		if (params.numberOfCopies == 1)		{
  		rect = createRect(left+width/2, top+height/2);
  	} else if (params.numberOfCopies > 1) {
  		for (int i=0; i<params.numberOfCopies; i++) {
  			rects[i] = createRect(mpx[i]+width/2, mpy[i]+height/2);
  		}
  	}
	}
	
	public void setPosition(Vector2 c) {
  		left = (c.x-width/2);
  		top = (c.y-height/2);
  }
    
  public void setPosition(float cx, float cy) {
      left = cx - width/2;
      top = cy - height/2;
  }

	public Bitmap[] getBitmaps() {
		return bitmaps;
	}
	
	/**
	 * angles is reallocated to match the new array, because the draw methods index it with the
	 * same positions as bitmaps.
	 */
	public void setBitmaps(Bitmap[] b) {
		int len = b.length;
		bitmaps = b;
		angles = new float[len];
		bodyAngle = 0;
	}
	
	public void setTextures(GameTexture[] gt) {
		int len = gt.length;
		bitmaps = new Bitmap[len];
		angles = new float[len];
		GameTexture t= null;
		for (int i=0; i<len; i++) {
			t = gt[i];
			if (t != null) {
				// Each texture is scaled to the object's rounded size. A null texture leaves a
				// null bitmap, which the draw methods skip.
				bitmaps[i] = t.getBitmap(GameEngine.roundF(width), GameEngine.roundF(height), false, AnimationObject.class);
				angles[i] = 0;
			}
		}
	}

	public RectF getRect(int n) {
		return 	params.numberOfCopies > 1 ? rects[n] : null;
	}
	
	/**
	 * A physics object builds its rectangle from the engine's vertex array: v[0] and v[1] give the
	 * center and v[2] is scaled by activeSquareK as the half-size. A body of null returns null.
	 */
	public RectF getRect() {
		RectF retVal = null;
		if (isPhysicBody) {
			if (body != null) {
				float [] v = gameEngine.getVerticesFloatArray(body);
				v[2]*=params.activeSquareK;
				retVal = new RectF(v[0]-v[2], v[1]-v[2], v[0]+v[2], v[1]+v[2]);
			}
		} else {
			retVal = rect;
		}
		return retVal;
	}

	/**
	 * Converts the body's world center to pixels through worldScale and its angle from radians to
	 * degrees. drawSprites and drawStatic use that angle; drawRotate uses from instead.
	 */
	private void updatePosition() {
		if (isPhysicBody) {
			Vector2 c = body.getWorldCenter();
			if (c != null) {
				left = c.x*worldScale - width/2;
				top = c.y*worldScale - height/2;
				bodyAngle = (float) Math.toDegrees(body.getAngle());
			}
		}
	}
	
	public void setPeriod(int period) {
		params.period = period;
	}
	
	private void drawRotate(Canvas c, boolean isAntiAlias, int scrollX, int scrollY) {
		// The angle comes from the timer-driven from, not from the body.
		if (Math.abs(from - angles[index]) >= DANGLE) {
			angles[index] = from;
		}
		// matrix stays null until a setDataFor… method runs, so nothing is drawn before a mode is
		// chosen.
		if (matrix != null) {
			matrix.reset();
			// Translate first, then rotate about the bitmap's on-screen center; both account for
			// the scroll offset.
			matrix.setTranslate(left-scrollX, top-scrollY);
			matrix.postRotate(angles[index], left-scrollX+width/2, top-scrollY+height/2);
			if (isAntiAlias) {
				if (bitmaps[index] != null) {
					c.drawBitmap(bitmaps[index], matrix, GameActivity.getBitmapFilter());
				}
			} else {
				if (bitmaps[index] != null) {
					c.drawBitmap(bitmaps[index], matrix, null);
				}
			}
		}
	}
	
	private void startRotate() {
		try {
			if (timerCanBeStarted) {
				if (isExist) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					isStarted = true;
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Keeps the angle inside ±360: with step 7, from 357 becomes 364 and
							// then 4.
							from += step;
							if (from >= 360) {
								from -= 360;
							} else if (from <= -360) {
								from += 360;
							}
						}
					}, delay, delay);
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.submitInternalErrorReport(new Throwable(getStateString("At startRotate()")));
		}
	}
	
	private String getStateString(String hint) {
		StringBuilder errorMessage = new StringBuilder(hint);
		errorMessage.append(" type=").append(params.type);
		errorMessage.append(" ID=").append(getId());
		errorMessage.append(" isExist=").append(isExist);
		errorMessage.append(" timerCanBeStarted=").append(timerCanBeStarted);
		errorMessage.append(" delay=").append(delay);
		errorMessage.append(" index=").append(index);
		errorMessage.append(" step=").append(step);		
		errorMessage.append(" from=").append(from);
		errorMessage.append(" to=").append(to);
		errorMessage.append(" isCyclic=").append(isCyclic);
		errorMessage.append(" isStarted=").append(isStarted);
		if (spritesIndexes!=null) {
			errorMessage.append(" spritesIndexes=");
			for (int i=0; i<spritesIndexes.length; i++) {
				errorMessage.append(spritesIndexes[i]).append(",");
			}
		}
		return errorMessage.toString();
	}
	
	private void resetRotate() {
		// Turns step back into radians per second so that setDataForRotate can derive the same
		// step. With period 40, K = 25, and 3.6° per tick gives 0.0628 rad × 25 = 1.571 rad/s;
		// converting back gives 90° / 25 = 3.6.
		float opt = (float) Math.toRadians(step);
		float K = 1000.0f/params.period;
		float speed = opt*K;
		setDataForRotate(index, speed, logic);
	}
	
	/**
	 * speed is in radians per second, and one tick lasts params.period milliseconds. The angle
	 * restarts at 0.
	 */
	public void setDataForRotate(int index, float speed, GameEngine.AnimationLogic logic) {
		stopIfRunning();
		if (matrix == null) matrix = new Matrix();
		params.type=ANIMATION_TYPE_ROTATE;
		from = 0;
		float K = 1000.0f/params.period;
		step = (float) Math.toDegrees(speed) / K;
		angles[index] = 0;
		this.index = index;
		this.delay = params.period;
		timerCanBeStarted = true;
		isExist = true;
		isCyclic = false;
		isStarted = false;
		if (logic != null) {
			this.logic = logic;
		} else {
			this.logic = null;
		}
	}
	
	private void drawSprites(Canvas c, boolean isAntiAlias, int scrollX, int scrollY) {
		// Falls back to frame 0 if spritesIndexes is null or index is out of range.
		int i = 0;
		try {
			i = spritesIndexes[index];
		} catch (Exception ex) {
			// Array not set yet
		}
		
		// Sprites rotate only with the body angle, which stays 0 without a physics body.
		if (Math.abs(bodyAngle - angles[i]) >= DANGLE) {
			angles[i] = bodyAngle;
		}
		if (matrix != null) {
			matrix.reset();
			matrix.setTranslate(left-scrollX, top-scrollY);
			matrix.postRotate(angles[i], left+width/2-scrollX, top+height/2-scrollY);
			if (isAntiAlias) {
				if (bitmaps[i] != null) {
					c.drawBitmap(bitmaps[i], matrix, GameActivity.getBitmapFilter());
				}
			} else {
				if (bitmaps[i] != null) {
					c.drawBitmap(bitmaps[i], matrix, null);
				}
			}
		}
	}
	
	private void resetSpritesCyclic() {
		setDataForSpritesCyclic(spritesIndexes, delay, logic);
	}
	
	/**
	 * to is the last position in s. With four sprites, index runs 0..3 and then wraps to 0,
	 * calling end() on each wrap.
	 */
	public void setDataForSpritesCyclic(int[] s, int delay, GameEngine.AnimationLogic logic) {
		stopIfRunning();
		if (matrix == null) matrix = new Matrix();
		params.type = ANIMATION_TYPE_SPRITES_CYCLIC;
		from = 0;
		to = s.length-1;
		step = 1;
		spritesIndexes = s;
		index = (int)from;
		this.delay = delay;
		isCyclic = true;
		timerCanBeStarted = true;
		isExist = true;
		isStarted = false;
		if (logic != null) {
			this.logic = logic;
		} else {
			this.logic = null;
		}
	}
	
	private void startSprites() {
		try {
			if (timerCanBeStarted) {
				if (isExist) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					isStarted = true;
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Example with to = 3: index 3 becomes 4, which is greater than 3.
							// Cyclic mode returns to 0; ending mode stays at 3 and cancels the
							// timer.
							index += (int)step;
							if (index > (int)to) {
								if (isCyclic) {
									index = (int)from;
								} else {
									index = (int)to;
									isStarted = false;
									if (timer != null) {
										timer.cancel();
									} else {
										this.cancel();
									}
								}
								end();
							}
						}
					}, delay, delay);
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.submitInternalErrorReport(new Throwable(getStateString("At startSprites():")));
			// Timer.schedule rejects a negative delay, so a delay of -1 is replaced by 80 ms and
			// the start is retried once.
			if (delay== -1) {
				delay = 80;
				startSprites();
			}
		}
	}
	
	private void resetSpritesEnding() {
		setDataForSpritesEnding(spritesIndexes, delay, logic);
	}
	
	/**
	 * Same as the cyclic mode, except that the animation holds the last frame and calls end()
	 * once.
	 */
	public void setDataForSpritesEnding(int[] s, int delay, GameEngine.AnimationLogic logic) {
		stopIfRunning();
		if (matrix == null) matrix = new Matrix();
		params.type = ANIMATION_TYPE_SPRITES_ENDING;
		from = 0;
		to = s.length-1;
		step = 1;
		spritesIndexes = s;
		index = 0;
		this.delay = delay;
		isCyclic = false;
		timerCanBeStarted = true;
		isExist = true;
		isStarted = false;
		if (logic != null) {
			this.logic = logic;
		} else {
			this.logic = null;
		}
	}
	
	private void drawStatic(Canvas c, boolean isAntiAlias, int scrollX, int scrollY) {
		if (Math.abs(bodyAngle - angles[index]) >= DANGLE) {
			angles[index] = bodyAngle;
		}
		
		if (matrix != null) {
			matrix.reset();
			matrix.setTranslate(left-scrollX, top-scrollY);
			matrix.postRotate(angles[index], left+width/2-scrollX, top+height/2-scrollY);
			if (isAntiAlias) {
				if (bitmaps[index] != null) {
					c.drawBitmap(bitmaps[index], matrix, GameActivity.getBitmapFilter());
				}
			} else {
				if (bitmaps[index] != null) {
					c.drawBitmap(bitmaps[index], matrix, null);
				}
			}
		}
	}
	
	/**
	 * A one-shot task: after delay milliseconds it clears isStarted and calls end().
	 */
	private void startStatic() {
		try {
			if (timerCanBeStarted) {
				if (isExist) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					isStarted = true;
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							isStarted = false;
							if (timer != null) {
								timer.cancel();
							} else {
								this.cancel();
							}
							end();
						}
					}, delay);
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.submitInternalErrorReport(new Throwable(getStateString("At startStatic():")));
		}
	}
	
	private void resetStatic() {
		setDataForStatic(index, delay, logic);
	}
	
	/**
	 * index here points straight into bitmaps. When delayToEnd is 0 or less, the frame is shown
	 * indefinitely and no end callback fires.
	 */
	public void setDataForStatic(int index, int delayToEnd, GameEngine.AnimationLogic logic) {
		stopIfRunning();
		if (matrix == null) matrix = new Matrix();
		params.type = ANIMATION_TYPE_STATIC;
		this.index = index;
		if (delayToEnd > 0) {
			delay = delayToEnd;
			timerCanBeStarted = true;
		} else {
			timerCanBeStarted = false;
		}
		isExist = true;
		isCyclic = false;
		isStarted = false;
		if (logic != null) {
			this.logic = logic;
		} else {
			this.logic = null;
		}
	}
	
	/**
	 * The frame's stored center replaces left and top before the sprite is drawn.
	 */
	private void drawTranslateSpritesEnding(Canvas c, boolean isAntiAlias, int scrollX, int scrollY) {
		setPosition(positionArray[index].x, positionArray[index].y);
		drawSprites(c, isAntiAlias, scrollX, scrollY);
	}
	
	private void startTranslateSpritesEnding() {
		try {
			if (timerCanBeStarted) {
				if (isExist) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					isStarted = true;
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// The compound assignment narrows the float step to int. The test uses
							// >= rather than the > of startSprites, so end() fires as soon as the
							// last frame is reached: after four ticks for five frames.
							index += step;
							if (index >= to) {
								index = (int)to;
								isStarted = false;
								if (timer != null) {
									timer.cancel();
								} else {
									this.cancel();
								}
								end();
							}
						}
					}, delay, delay);
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.submitInternalErrorReport(new Throwable(getStateString("At startTranslateSpritesEnding():")));
		}
	}
	
	/**
	 * Works back to the starting point: the first position lies one step past fromx, so fromx is
	 * recovered as positionArray[0] minus the gap to positionArray[1]. This requires at least two
	 * positions. Example: x values 10, 20, 30 give a gap of 10, fromx 0 and tox 30, and these
	 * rebuild the same positions.
	 */
	private void resetTranslateSpritesEnding() {
		int len = positionArray.length;
		int tox = (int)positionArray[len-1].x;
		int toy = (int)positionArray[len-1].y;
		
		float difx = positionArray[1].x-positionArray[0].x;
		float dify = positionArray[1].y-positionArray[0].y;

		int frombx = (int)(positionArray[0].x-difx);
		int fromby = (int)(positionArray[0].y-dify);
		
		setDataForTranslateSpritesEnding(spritesIndexes, delay, zoomArray, frombx, tox, fromby, toy, logic);
	}
	
	/**
	 * Positions are evenly spaced, with the first one step beyond the start and the last exactly
	 * at the target. Example: fromx 0, tox 30 and three sprites give 10, 20, 30. The array is
	 * reused when its length already matches.
	 */
	public void setDataForTranslateSpritesEnding(int[] s, int delay, float[] zoomArray, int fromx, int tox, int fromy, int toy, GameEngine.AnimationLogic logic) {
		stopIfRunning();
		if (matrix == null) matrix = new Matrix();
		params.type = ANIMATION_TYPE_ZOOM_TRANSLATE;
		this.delay = delay;
		spritesIndexes = s;
		this.zoomArray = zoomArray;
		int i;
		if (positionArray == null || positionArray.length != s.length) {
			positionArray = new Vector2[s.length];
			for (i=0; i<positionArray.length; i++) {
				positionArray[i] = new Vector2();
			}
		}
		
		float difx = (tox-fromx)/(float)s.length;
		float dify = (toy-fromy)/(float)s.length;
		
		float x = fromx+difx; 
		float y = fromy+dify;
		
		for (i=0; i<s.length; i++) {
			positionArray[i].set(x, y);
			x += difx;
			y += dify;
		}
		
		from = 0;
		to = s.length-1;
		step = 1;
		index = (int)from;
		isCyclic = false;
		timerCanBeStarted = true;
		isExist = true;
		isStarted = false;
		if (logic != null) {
			this.logic = logic;
		} else {
			this.logic = null;
		}
	}
	
	/**
	 * Cancels the timer but leaves isStarted; the setDataFor… callers clear it themselves.
	 */
	public void stopIfRunning() {
		if (isStarted) {
			if (timer != null) {
				timer.cancel();
			}
		}
	}
	/**
	 * Each copy is drawn by moving left and top to its corner, so they hold the last copy's corner
	 * afterwards. For a physics body, updatePosition inside draw overwrites them with the body
	 * position.
	 */
	public void drawAllCopies(Canvas c,
                            boolean untiAlias, int scrollX, int scrollY) {
		for (int i=0; i<params.numberOfCopies; i++) {
			this.left    = mpx[i];
			this.top     = mpy[i];
			draw(c, scrollX, scrollY);
		}
	}
	
	/**
	 * updatePosition runs before the mode's draw method, so the matrix uses the current body
	 * position. Every mode is drawn with the bitmap filter, that is, anti-aliased.
	 */
	@Override
	public void draw(Canvas c, int scrollX, int scrollY) {
		if (isExist) {
			updatePosition();
			switch (params.type) {
				case ANIMATION_TYPE_ROTATE: this.drawRotate(c, true, scrollX, scrollY); break;
				case ANIMATION_TYPE_SPRITES_CYCLIC: this.drawSprites(c, true, scrollX, scrollY); break;
				case ANIMATION_TYPE_SPRITES_ENDING: this.drawSprites(c, true, scrollX, scrollY); break;
				case ANIMATION_TYPE_STATIC: this.drawStatic(c, true, scrollX, scrollY); break;
				case ANIMATION_TYPE_ZOOM_TRANSLATE: this.drawTranslateSpritesEnding(c, true, scrollX, scrollY); break;
			};
		}
	}
}
