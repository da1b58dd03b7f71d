/*
 * Runs one level of a physics puzzle on a Box2D world: it builds the hero, door, star and
 * explosion animation objects, places them for each level, and watches the hero as play goes on.
 * On each call, trackingByMainBody tests the hero's rectangle against each remaining star and
 * against the door. On every tenth call it also removes dynamic bodies that have left the world
 * rectangle, and fails the level if the hero has left it. Level results go to the activity through
 * Handler messages. Positions pass between display units (scaled by displayScale) and world units
 * (scaled by worldScale), and most methods share world, gameObjects, trackers and the hero fields.
 * initializeGameAnimations must run before the setters, which use the objects it creates.
 */
package com.valterix.android.cutnroll;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.World;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameEngine {
	/**
	 * Converts world coordinates to drawing coordinates: body centres are multiplied by it, and
	 * display rectangles are multiplied by its inverse before being tested against the hero rect.
	 */
	float worldScale;
	Paint bitmapFilterPaint;
	RectF worldRectF;
	
	private Handler handler;
	private boolean clearGameBitmapsCache;
 	
	/**
	 * isFailed makes failed() act only once per level; isNextLevel is the request that
	 * ifNextLevelMustBeLoaded consumes.
	 */
	boolean isCompleted;
	boolean isFailed;
	boolean isHeroBurn;
	boolean isNextLevel;
	
	public World world;

	public static final String[] DEFAULT_HERO_IMAGES;
	public static final int[] HERO_ANIMATION_PERIODS;
	public static final int[][]  DEFAULT_HERO_ANIMATION_SPRITE_INDEXES;

	/**
	 * Positive y gravity pulls bodies toward larger y, which on an Android canvas is down the
	 * screen.
	 */
	public static final Vector2 GRAVITY = new Vector2(0, 20f);
	static final float[] DEFAULT_STAR_RADIUS;
	static final float[] DEFAULT_HOLE_RADIUS;
	static final float[] DEFAULT_HERO_RADIUS;
	
	static final String[] DEFAULT_HOLE_IMAGES = {"door/door_0.png","door/door_1.png","door/door_2.png","door/door_3.png","door/door_4.png","door/door_5.png","door/door_6.png"};

	/**
	 * Trackers whose type is 2 are cast to BodyPositionTracker wherever they are used.
	 */
	List<BodyTracker> trackers = new ArrayList<BodyTracker>();
    ArrayList<HelpObject> helpObjectsArray;
    int trackingCounter;
    ArrayList<GameObject> gameObjects;
    float displayScale;
    Map<String, BitmapsCache.Cell> gameBitmapsMap;

    /**
     * Both star arrays get three slots in initializeGameAnimations; starsCollected counts stars
     * taken during the current level.
     */
    boolean[] starsExists;
    Vector2[] starsPositions;
    int starsCollected;
	AnimationObject heroObject;
	GameObject heroBody;
	HeroTracker heroTracker;
	AnimationObject doorObject;
	AnimationObject starObject;
	AnimationObject[] destroyAnimation;
	
	
	public static class Vector2I {
		public int x;
		public int y;
		
		public Vector2I(int x,int y){
			this.x = x;
			this.y = y;
		}
		/**
		 * The array needs at least two entries; only the first two are read, as x then y.
		 */
		public Vector2I(final int[] vrtx){
			x = vrtx[0];
			y = vrtx[1];
		}
		public Vector2I copy(){
			return new Vector2I(x,y);
		}
	}

    private void complete() {
        isCompleted = true;
        // The number of collected stars travels as the message's first int argument.
        handler.sendMessage(handler.obtainMessage(GameActivity.HANDLER_LEVEL_COMPLETE, starsCollected,0));
	}

    /**
     * Only type-2 trackers are unpaused, and only when saved counters exist and are non-empty.
     */
    private void unpauseTrackingTimer() {
        if(trackers.size()>0){
        	int len = trackers.size();
            for (int k = 0; k < len; k++) {
                if (trackers.get(k).type == 2 && tempPositionTraxckerCounters != null && tempPositionTraxckerCounters.length>0) {
                    ((BodyPositionTracker) trackers.get(k)).unpause(tempPositionTraxckerCounters);
                }
            }
        }
    }

    public void p(RectF rect1, RectF rect2) {
        p("RECTS   1: " + rect1.left + "," + rect1.top + "  " + rect1.right + "," + rect1.bottom + "    2: " + rect2.left + "," + rect2.top + "  " + rect2.right + "," + rect2.bottom);
	}

	
	/**
	 * Returns a new scaled rect, so the argument is left as it is; for example (10,20,30,40) times
	 * 0.5 gives (5,10,15,20). A null rect becomes a one-unit rect near (-100,-100), far outside
	 * the play area, so intersection tests against it fail.
	 */
	public RectF mulRectF(final RectF r, final float val){
		RectF result;
		if(r == null){
			result = new RectF(-100, -100, -99, -99);
		}
		else{
			result = new RectF(r);
			result.bottom *= val;
			result.top *= val;
			result.left *= val;
			result.right *= val;
		}
		return result;
	}
	
	
	int tempPositionTraxckerCounters[];
	/**
	 * Needs heroObject, starObject, doorObject and heroTracker to be built first; the hero checks
	 * are skipped while the hero is absent or has no rect.
	 */
	private void trackingByMainBody() {
		if(heroObject.isExist && heroObject.getRect() != null){
			float worldFactor = (1f / worldScale);
			
			final RectF rh = heroObject.getRect();
			
			if(starObject.isExist){
				for (int k = 0; k < starsExists.length; k++) {
					if(starsExists[k]){
						// Star rects are in display units, so they are scaled by 1/worldScale
						// before testing against the hero rect, which the test leaves unchanged.
						if( RectF.intersects(rh, mulRectF(starObject.getRect(k),worldFactor))){
							starsCollected++;
							starsExists[k] = false;
	
							// Each of the first three stars has its own sound; a fourth or later
							// star plays none.
							switch (starsCollected) {
							case 1:
								playSound(R.raw.sound_star_1);
								break;
							case 2:
								playSound(R.raw.sound_star_2);
								break;
							case 3:
								playSound(R.raw.sound_star_3);
								break;
							default:
								break;
							}
	
						}
	
	
					}
				}
				// Once no star slot is left, the whole star object is hidden, so this block stops
				// running.
				boolean allCollected = true;
				for (int k = 0; k < starsExists.length; k++) {
					if(starsExists[k]){
						allCollected = false;
					}
				}
				if(allCollected){
					starObject.isExist = false;
				}
			}//if(starObject.exist)

			// The !isStarted test makes the door sequence run once; after that the door animation
			// has started.
			if(doorObject.isExist && rh != null && RectF.intersects(rh, mulRectF(doorObject.getRect(),worldFactor)) && !doorObject.isStarted){
				// The tracker is paused and reset only if it is running, then stopped once the
				// body is gone.
				if (!heroTracker.isPaused){
					heroTracker.pause();
					heroTracker.reset();
				}
				// The start point of the ending animation is read before the body is destroyed, so
				// the world stops simulating the hero only after its centre is taken.
				Vector2 from = heroObject.body.getWorldCenter().cpy();
				world.destroyBody(heroObject.body);
				heroTracker.stop();
				heroObject.isPhysicBody = false;
				
				
				// Converts the hero's world centre into drawing units, the same units as the door
				// centre it will move toward.
				from.mul(worldScale);
				AnimationLogic endLogic = new AnimationLogic();
				endLogic.isHide = true;
				
				// Five sprite indexes with a period of 70 and five falling factors; the hero
				// animates from its last centre to the door centre and then hides.
				heroObject.setDataForTranslateSpritesEnding(new int[]{49, 50, 51, 52, 53}, 70
						,new float[]{0.68f,0.52f, 0.36f,0.2f,0.04f}
						,(int)from.x
						,(int)doorObject.getCenterX()
						,(int)from.y
						,(int)doorObject.getCenterY()
						,endLogic);
				// The door waits 60 before its own ending animation starts.
				doorObject.delay = 60;
				doorObject.start(false);

				heroObject.start(false);
			}
		}

		//проверка тел на попадание за пределы мира...
		trackingCounter++;
		// The bounds sweep runs on every tenth call; the counter is reset at the end of the block.
		if(trackingCounter >= 10){
			int leng = gameObjects.size();
			boolean mustBeDead;
			float[] vertices;
			int len;
			GameObject gb;
			for (int i = 0; i < leng; i++) {
				gb = gameObjects.get(i);
				// Only type-1 bodies not flagged isDoNotKill can be removed.
				if(gb.bodyType == 1 && !gb.isDoNotKill){
					Vector2 center = gb.getCenterPosition();
					// A body is removed only when its centre and each of its vertices lie outside
					// worldRectF; a body whose centre is out but which still has one corner inside
					// survives.
					if(!worldRectF.contains(center.x, center.y)){
						vertices = gb.vertices;
						len = vertices.length/2;
						mustBeDead = true;
						for (int k = 0; k < len; k++) {
							if(worldRectF.contains(vertices[k*2], vertices[k*2+1])){
								mustBeDead = false;
								break;
							}
						}
						if( mustBeDead){
							// killGameBody removes gb from gameObjects, so the index and length
							// step back to avoid skipping the next body.
							if(killGameBody(gb)){
								i--;
								leng--;
							}
						}
					}
				}
			}

			if(heroObject != null && heroObject.isExist){
				RectF r = heroObject.getRect();
				// The hero fails only when its rect no longer overlaps the world rect at all.
				if(r != null && !r.intersect(worldRectF)){
					failed();
				}
			}
			trackingCounter = 0;
		}	
	}
	
	
	
	private void failed() {
		// The flag keeps the sound and message from repeating if the hero stays out of bounds on
		// later sweeps.
		if(!isFailed){
			isFailed = true;
			playSound(R.raw.sound_level_failed);
			handler.sendMessage(handler.obtainMessage(GameActivity.HANDLER_LEVEL_FAILED));	
		}
	}

	/**
	 * Chain joints to the body are removed before the Box2D body is destroyed, then the object is
	 * removed from the list and destroyed. It always returns true.
	 */
	private boolean killGameBody(GameObject gb) {
			if(gb.chains != null){
				for (ChainBody cb : gb.chains) {
					cb.removeJointWith(gb.body);
					
				}
			}
			gameObjects.remove(gb);
			world.destroyBody(gb.body);
            gb.destroy();
			return true;
	}

    private void worldStep() {
		// Fixed 1/60 s step with 10 velocity and 10 position iterations per call.
		world.step(1.0f / 60.0f, 10, 10);
    }

    /**
     * With a bitmap, help objects and unattached static bodies are drawn onto it once and marked
     * hidden. Without one, every body is drawn to a canvas that has no bitmap.
     */
    public void initializeBodies(Bitmap mainGameBitmap) {
		if(mainGameBitmap != null){
			final Canvas canvas = new Canvas(mainGameBitmap);

			for (HelpObject h : helpObjectsArray) {
				h.draw(canvas);
			}
			// The world is stepped once before any body is drawn.
			worldStep();

            // Collects bodies that are the other end of a chain joint, so they are not baked into
            // the static bitmap.
            ArrayList<GameObject> excludeObjs = new ArrayList<GameObject>();//тела которые будут исключены из временной отрисовки для среза



            int k = 0;
            int len;
            if (gameObjects != null) {
                len = gameObjects.size();
                for (k = 0; k < len; k++) {
                    GameObject obj = gameObjects.get(k);

                    if (obj.chains != null) {
                        int len1 = obj.chains.size();
                        for (int i = 0; i < len1; i++) {
                            ChainBody cb = obj.chains.get(i);
                            if (cb.isJoinToBody) {
                                GameObject exc = getGameBody(cb.jointBody);
                                if (!excludeObjs.contains(exc)) {
                                    excludeObjs.add(exc);
                                }
                            }
                        }
                    }
                }
            }


			if (gameObjects != null) {
                len = gameObjects.size();
			    for (k = 0; k < len; k++) {
			        GameObject obj = gameObjects.get(k);


            		// Baked bodies are marked hidden after being drawn onto the bitmap.
            		if(obj.bodyType == 0 && !excludeObjs.contains(obj)){//рисуем все что static и не присоединено (динамически шарниром)
	                     obj.draw(canvas);
	                     obj.isHidden = true;
                     }
			    }
			}
		}else{
			worldStep();
            final Canvas canvas = new Canvas();
			if (gameObjects != null) {
                int len = gameObjects.size();
			    for (int k = 0; k < len ; k++) {
			        GameObject obj = gameObjects.get(k);
			        obj.draw(canvas);
			    }
			}
		}
	}
	
	
	/** до загрузки нового уровня  пересоздаест допольнительные компоненты игры*/
	public void ifNextLevelMustBeLoaded() {
		// Does nothing unless a new level was requested; it clears state, unlocks cached bitmaps,
		// creates a fresh world and resets the hero flags and help objects.
		if(isNextLevel){
			clear();
			clearGameBitmapsCache = true;
			
			// Unlocking each cache cell marks the bitmaps as no longer held by the finished level.
			if(gameBitmapsMap != null && gameBitmapsMap.size()>0){
				for (String key : gameBitmapsMap.keySet()) {
					BitmapsCache.Cell cell = gameBitmapsMap.get(key);
					cell.isLock = false;
				}
			}
			
	        // Bodies from the old level are left behind with the old world; the new world starts
	        // empty with the same gravity.
	        world = new World(GRAVITY, true);
	    	isNextLevel = false;
	    	isHeroBurn = false;
	    	helpObjectsArray = new ArrayList<HelpObject>();
		}
	}

	
    /**
     * The key indexes DEFAULT_HERO_ANIMATION_SPRITE_INDEXES directly, so it must be within the
     * array's length.
     */
    public int[] getAnimationIndexes(int key){
    	return DEFAULT_HERO_ANIMATION_SPRITE_INDEXES[key];
    }

	/**
	 * Every element must be non-null, because destroy() is called on each one.
	 */
	public void recycleTextures(GameTexture[] gt) {
		for (GameTexture obj : gt) {
			obj.destroy();
		}
		
	}



	public void initializeGameAnimations() {
		/////////////////HERO
		float Kr = 1.25f;
		
		AnimationParams p = new AnimationParams(0);
		p.activeSquareK =0.7f;
		
		float[] vertices = new float[DEFAULT_HERO_RADIUS.length];
		for (int k = 0; k < DEFAULT_HERO_RADIUS.length; k++) {
			vertices[k] = DEFAULT_HERO_RADIUS[k]*Kr;
		}
		
		heroObject = new AnimationObject(1,10,-400,-400
				,vertices
				,p);
		
		GameTexture[] gt = new GameTexture[DEFAULT_HERO_IMAGES.length];
		for (int k = 0; k < DEFAULT_HERO_IMAGES.length; k++) {
			// Null image entries leave their texture slot null.
			if(DEFAULT_HERO_IMAGES[k] != null){
				gt[k] = new GameTexture(DEFAULT_HERO_IMAGES[k]);	
			}
		}
		heroObject.setTextures(gt);

		heroObject.setDataForStatic(0, -1,null);
		heroObject.isExist = false;
		heroObject.addPhysicBody(null);

    	initHeroAnimationTMP(gt);
    	
    	heroObject.setId("HeroObject");


		heroTracker = new HeroTracker(HERO_ANIMATION_PERIODS, 100);


		//////////////////DOOR
		AnimationLogic logic = new AnimationLogic();
		// The door ends the level, plays the completion sound when it starts, and passes 64 as
		// vibrateOnEnd.
		logic.isEndOfLevel = true;
		logic.playSoundIdOnStart = R.raw.sound_level_complete;
		logic.vibrateOnEnd = 64;
		p = new AnimationParams(12);
		p.activeSquareK =0.7f;
		doorObject = new AnimationObject(0,10,-400,-400
				,DEFAULT_HOLE_RADIUS,p);
		gt = new GameTexture[DEFAULT_HOLE_IMAGES.length];
		for (int k = 0; k < DEFAULT_HOLE_IMAGES.length; k++) {
			gt[k] = new GameTexture(DEFAULT_HOLE_IMAGES[k]);	
		}
    	doorObject.setId("DoorObject");
		doorObject.setTextures(gt);
	
		doorObject.setDataForSpritesEnding(new int[]{0,1,2,3,4,5,6}, 60,logic);
    	doorObject.isExist = false;



		//////////////////STARS
		p = new AnimationParams(10);
		// Three copies, one per slot of starsExists and starsPositions.
		p.numberOfCopies = 3;
		p.period = 100;
		p.activeSquareK =0.5f;
		starObject = new AnimationObject(0,10,-400,-400
				,DEFAULT_STAR_RADIUS, p);
		GameTexture[] starTextures = new GameTexture[1];
		starTextures[0] = new GameTexture("star.png");
		starObject.setTextures(starTextures);

		starObject.setDataForRotate(0,0.5f,null);
    	starObject.isExist = false;

    	starObject.setId("StarObject");
		starsPositions = new Vector2[3];
		starsExists = new boolean[3];


		
		///////////////////DESTROYER
		final int explosionSize = (int) (85*displayScale);
		GameTexture[] boom = new GameTexture[]{
				new GameTexture("boom_0.png")
				,new GameTexture("boom_1.png")
				,new GameTexture("boom_2.png")
				,new GameTexture("boom_3.png")
		};

		// Seven frames: four growing sizes of the first texture, then the other three textures at
		// the largest size.
		Bitmap[] explosionFrames = new Bitmap[]{
				boom[0].getBitmap((int)(explosionSize*0.8f), (int)(explosionSize*0.8f),false, GameActivity.class)
				,boom[0].getBitmap((int)(explosionSize*1.0f), (int)(explosionSize*1.0f),false, GameActivity.class)
				,boom[0].getBitmap((int)(explosionSize*1.25f), (int)(explosionSize*1.25f),false, GameActivity.class)
				,boom[0].getBitmap((int)(explosionSize*1.5f), (int)(explosionSize*1.5),false, GameActivity.class)
				,boom[1].getBitmap((int)(explosionSize*1.8f), (int)(explosionSize*1.8f),false, GameActivity.class)
				,boom[2].getBitmap((int)(explosionSize*1.8f), (int)(explosionSize*1.8f),false, GameActivity.class)
				,boom[3].getBitmap((int)(explosionSize*1.8f), (int)(explosionSize*1.8f),false, GameActivity.class)
				};
		
		int maxSize = 0;
		for (int k = 0; k < explosionFrames.length; k++) {
			if(explosionFrames[k].getWidth()> maxSize){
				maxSize = explosionFrames[k].getWidth();
			}
		}
		// all frames are centered on transparent squares of the largest frame size
		for (int k = 0; k < explosionFrames.length; k++) {
			Bitmap transp = createBitmap(maxSize, maxSize, Color.TRANSPARENT);
			// Centres each frame on a square of the widest frame's size; the offset is clamped at
			// zero.
			int offset = maxSize/2 - explosionFrames[k].getWidth()/2 ;
			if(offset < 0){
				offset = 0;
			}
			Bitmap dummy = explosionFrames[k];
			explosionFrames[k] = drawBitmapOnBitmap(transp, explosionFrames[k], offset,offset, bitmapFilterPaint);
			// The source frame is recycled once it has been copied onto its padded square.
			dummy.recycle();
		}
		// The textures are destroyed only after all bitmaps have been taken from them.
		for (int i = 0; i < boom.length; i++) {
			boom[i].destroy();
		}
		
		// The padded size is turned back into level units, and half of it becomes each explosion's
		// radius.
		int size = roundF(maxSize/displayScale);
		
		// Five explosion objects share one frame array, so up to five explosions can show at once.
		destroyAnimation = new AnimationObject[5];
		for (int k = 0; k < destroyAnimation.length; k++) {

			p = new AnimationParams(0);
			AnimationObject aObj = new AnimationObject(0,10,-400,-400, new float[]{size/2.0f} ,p);
			aObj.setBitmaps(explosionFrames);
			aObj.setId("DestroyAnimation_"+k);
			aObj.isExist = false;
			destroyAnimation[k] = aObj;
		}

        System.gc();
	}


	/**
	 * Rotates interleaved x,y pairs in place around center. For example, (1,0) about the origin at
	 * π/2 becomes (0,-1).
	 */
	private void rotatePoints(float[] v,Vector2 center , float angleInRad){

		  float sin = (float) Math.sin(angleInRad);
		  float cos = (float) Math.cos(angleInRad);

		  int len = v.length/2;
		  for (int k = 0; k < len; k++) {
			  v[k*2] -= center.x;
              v[k*2+1] -= center.y;

              float x = (v[k*2] * cos + v[k*2+1] * sin);
              float y = (v[k*2+1] * cos - v[k*2] * sin);

              x += center.x;
              y += center.y;

              v[k*2] = x;
              v[k*2+1] = y;
		  }
	}

	/** @param position in displayScale format <br>
	 * @param heroMeltingTime*/
	public void setHeroPosition(final Vector2I position, int heroMeltingTime) {
		// A null position hides the hero off-screen and creates no body.
		if(position == null){
			heroObject.setPosition(-400f, -400f);
			heroObject.isExist = false;
		}else{
	    	isHeroBurn = false;

			// Level coordinates are multiplied by displayScale/worldScale to get world units; for
			// example (100,200) with displayScale 2 and worldScale 40 is placed at (5,10).
			float worldFactor = (displayScale/worldScale);

			CircleShape shape = new CircleShape();
			shape.setRadius(DEFAULT_HERO_RADIUS[0] * worldFactor);

	        // Create the BodyDef object
	        BodyDef bd = new BodyDef();
	        bd.allowSleep = true;
	        bd.position.set(position.x * worldFactor, position.y * worldFactor);
	        Body body = world.createBody(bd);
            // Density 0.5, friction 0.2 and restitution 0 give a hero that does not bounce.
            PhysParams p = new PhysParams(0.5f,0.2f,0);
	        body.createFixture(createFixtureDef(shape, 1, 10,p));
	        body.setType(getBodyType(1));

	        
	        heroBody = new GameObject(body);
	        SpecificParams  sp= new SpecificParams(20);
	        // A melting time of zero or less falls back to 2500 ms.
	        if(heroMeltingTime >0){
	        	sp.timeInMiliSec = heroMeltingTime;
	        }else{
	        	sp.timeInMiliSec = 2500;
	        }
	        heroBody.setSpecificParams(sp);
	        
	        heroBody.setRadius(DEFAULT_HERO_RADIUS[0] * displayScale);

	        // The new hero body is added to each position tracker, and each is re-initialised to
	        // include it.
	        if(trackers != null){
		        for (BodyTracker bt : trackers) {
		        	if(bt.type == 2){
		        		BodyPositionTracker bpt = (BodyPositionTracker) bt;
		        		bpt.bodyArray1.add(heroBody);

		        		bpt.initialize();
		        	}
				}	        	
	        }

			
			/////////
	        heroObject.setDataForStatic(0, -1,null);
	        heroObject.addPhysicBody(body);
	        heroTracker.setBody(body);
	        heroTracker.reset();
			
	        // The centre is copied so that scaling it does not change the vector the body
	        // returned.
	        Vector2 c = body.getWorldCenter().cpy();

	        
	        heroObject.setPosition(c.mul(worldScale));
			heroObject.isExist = true;
	       
		}
		
	}



	/** @param position in displayScale format <br>*/
	public void setDoorPosition(final Vector2I position) {
		// A null position hides the door off-screen; otherwise the door is reset, placed in
		// display units, and its rect refreshed for the hit test.
		if(position == null){
			doorObject.isExist = false;
			doorObject.setPosition(-400f,-400f);
		}else{

	        doorObject.reset();
	        doorObject.setPosition(position.x * displayScale, position.y * displayScale);
	        doorObject.isExist = true;
		
			doorObject.updateRect();
		}
	}



	/** @param positions массив координат типа  int[]{x0,y0,x1,y1,x2,y2} в displayScale */
	public void setStarsPositions(int[] positions) {
        // Pairs of level coordinates are multiplied by displayScale; {10,20,30,40} places two
        // stars and marks slots 0 and 1 as present.
        if(positions == null){
        	starObject.isExist = false;
        	starObject.setPosition(-400f,-400f);
        	for (int k = 0; k < starsExists.length; k++) {
        		starsExists[k] = false;
			}
        }else{
        	int num = positions.length/2;
			starObject.reset();
	        for (int k = 0; k < num; k++) {
	        	int x = positions[k*2+0];
	        	int y = positions[k*2+1];
	        	starObject.setPosition(k,x * displayScale,y * displayScale);
	        	starsExists[k] = true;
	        }
        
			starObject.updateRect();
			starObject.isExist = true;
        }
        
	}

	/**
	 * Reads pairs in order; an odd trailing value is ignored.
	 */
	public static Vector2[] floatArrayToVectorArray(float[] vertices) {
		int len = vertices.length/2;
		Vector2[] v = new Vector2[len];
		for (int k = 0; k < len; k++) {
			v[k] = new Vector2(vertices[k*2], vertices[k*2+1]);
		}
		return v;
	}

	/**
	 * Debug dump that prints each vertex pair on its own line.
	 */
	private void p(Vector2[] v) {
		float[] f = verticesToFloatArray(v);
		p("---------------Vector2[] ="+v);
		for (int k = 0; k < f.length/2; k++) {
			p(""+f[k*2]+"f, "+f[k*2+1]+"f,");
		}
		p("---------------------------");
	}
	
	private void p(float[] v) {
		p("---------------float[] ="+v);
		for (int k = 0; k < v.length; k+=2) {
			p(""+v[k+0]+"f, "+v[k+1]+"f,");
		}
		p("---------------------------");
	}

	/**
	 * Pauses only the animations that currently exist, plus the hero tracker if one was created.
	 */
	private void pauseAllAnimation() {
		if(starObject.isExist){
			starObject.pause();
		}
		if(doorObject.isExist){
			doorObject.pause();
		}
		if(heroObject.isExist){
			heroObject.pause();
		}
		if(heroTracker != null){
			heroTracker.pause();
		}
	}

	/**
	 * A value of -1 for density, friction or restitution means it was not set; the angle-only
	 * constructors leave them at -1.
	 */
	public static class PhysParams{
		float density = -1;
		float friction = -1;
		float restitution = -1;
		int angle;
		public PhysParams(float d, float f, float r){
			this.density = d;
			this.friction = f;
			this.restitution = r;
		}
		public PhysParams(int a){
			angle = a;
		}
		/**
		 * dfr is read as density, friction, restitution; a null array keeps the -1 defaults.
		 */
		public PhysParams(int a, final float[] dfr){
			angle = a;
			if(dfr != null){
				this.density = dfr[0];
				this.friction = dfr[1];
				this.restitution = dfr[2];
			}
		}

	}
	public static class SpecificParams{
		int type;
		int destroyEnergy;
		ArrayList<String> addingArray;
		int timeInMiliSec;
		public SpecificParams(int t) {
			type = t;
		}
	}

	
	/**
	 * Defaults: a period of 250, one copy, and an active-area factor of 1.
	 */
	public static class AnimationParams{
		int type;
		int period = 250;
		float rotatingSpeed;
		int numberOfCopies = 1;
		int textyreType = 0;
		int shapeType = 11;
		float activeSquareK = 1;
		public AnimationParams(int type){
			this.type = type;
		}
	}

	public class BodyTracker{
		List<GameObject> bodyArray1;
		List<GameObject> bodyArray2;
		boolean isDestroyed;
		int type;
		public BodyTracker(List<GameObject> ba1, List<GameObject> ba2, int type) {
			bodyArray1 = ba1;
			bodyArray2 = ba2;
			this.type = type;
		}
		/**
		 * Drops both lists and sets type to 0, so checks for type 2 skip a destroyed tracker.
		 */
		public void destroy() {
			isDestroyed = true;
			bodyArray1 = null;
			bodyArray2 = null;
			type = 0;
		}
		
	}

}
