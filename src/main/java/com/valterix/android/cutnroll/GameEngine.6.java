/*
 * Builds and tracks the physics scene of a level. Level elements from DBReader become Box2D bodies
 * wrapped in GameObject instances, help elements become text or bitmap HelpObject entries, and an
 * ad banner position is computed and posted to a Handler. Shape codes route elements: 10 goes to
 * addCircle, 11 to addRectangle, and 13 to 15 to addTriangle. Bodies that merge other bodies
 * through specificParams.addingArray, or that carry chains, are first parked in bodyQueue and only
 * built when processQueue replays them with isQueue set; processQueue then registers trackers for
 * the hot, ice and fragile bodies collected along the way.
 */
package com.valterix.android.cutnroll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameEngine {

	// 10 breathes and 8 blinks; the last period adds happy, boring, wave, turns, jump and sleep.
	public static final int[][] HERO_ANIMATIONS_IN_PERIOD = {
		{10}, {10, 8}, {10}, {10}, {10, 8}, {10}, {10}, {10, 8}, {10}, {10},
		{2, 1, 3, 4, 5, 6, 7}
	};
	/**
	 * Display size in pixels, shared by all instances; addAds positions the banner against it.
	 */
	static int displayWidth;
	static int displayHeight;
	/**
	 * fullScale turns level units into world positions and triangle sizes, while worldScale
	 * divides a GameObject's bodyWidth and bodyHeight when it is merged into another body.
	 */
	float fullScale;
	float worldScale;
	private Handler handler;
	GameObject heroBody;
	ArrayList<HelpObject> helpObjectsArray;
	ArrayList<GameObject> gameObjects;
	public World world;
	/**
	 * Filled only by add calls made with addBackup true; each entry holds the same arguments the
	 * queue replays.
	 */
	ArrayList<BackupBody> backupBodies;
	
	/**
	 * Snapshot of every argument of an add call, so that processQueue can repeat the call
	 * unchanged.
	 */
	public class BackupBody {
		int shapeType;
		int bodyType;
		String id;
		float[] vertices;
		float centerX;
		float centerY;
		boolean canBeCut;
		String image;
		int textureType;
		PhysParams physParams;
		SpecificParams specificParams;
		NailParams nailParams;
		ChainParams chainParams;
		public BackupBody(int shapeType, int bodyType, String id,
				float[] vertices, float centerX, float centerY,
				boolean canBeCut, String image, int textureType,
				PhysParams physParams, SpecificParams specificParams, NailParams nailParams, ChainParams chainParams) {
			this.shapeType = shapeType;
			this.bodyType = bodyType;
			this.id = id;
			this.vertices = vertices;
			this.centerX = centerX;
			this.centerY = centerY;
			this.canBeCut = canBeCut;
			this.image = image;
			this.textureType = textureType;
			this.physParams = physParams;
			this.specificParams = specificParams;
			this.nailParams = nailParams;
			this.chainParams = chainParams;
		}		
	}
	/**
	 * Bodies deferred until processQueue; isQueue is true only during that replay, so the add
	 * methods build the body instead of queueing it again.
	 */
	ArrayList<BackupBody> bodyQueue;
	boolean isQueue;
	
	/**
	 * Per-nail values are stored in parallel arrays indexed by nail number, while type, speed and
	 * force are overwritten on each pass and so come from the last nail; an empty input gives num
	 * 0 and zero-length arrays.
	 */
	public static class NailParams {
		int type;
		int num = 0;
		int[] R;
		int[] x;
		int[] y;
		float force;
		float speed;
		String[] images;
		public NailParams(DBReader.Nail[] nailes) {
			this.num = nailes.length;
			R = new int[num];
			x = new int[num];
			y = new int[num];
			images = new String[num];
			for (int k=0; k<num; k++) {
				DBReader.Nail nail = nailes[k];
				type = nail.type;
				x[k] = nail.x;
				y[k] = nail.y;
				R[k] = nail.R;
				images[k] = nail.src;
				speed = nail.speed;
				force = nail.force;
			}
		}
	}
	
	/**
	 * type 10, 20 or 30 sends a body built by addTriangle to the hot, ice or fragile list, and
	 * addingArray holds ids of bodies to merge into it.
	 */
	public static class SpecificParams {
		int type;
		int destroyEnergy;
		int timeInMiliSec;
		ArrayList<String> addingArray;
		public SpecificParams(int type) {
			this.type = type;
		}
	}
	
	/**
	 * A value of -1, or any negative value, means unset, and createFixtureDef then falls back to
	 * its own default.
	 */
	public static class PhysParams {
		float density = -1;
		float friction = -1;
		float restitution = -1;
		int angle = 0;
		public PhysParams(int angle) {
			this.angle = angle;
		}
		/**
		 * A non-null array is read in the order density, friction, restitution and needs at least
		 * three entries.
		 */
		public PhysParams(int angle, float[] physParams) {
			this.angle = angle;
			if (physParams != null) {
				this.density = physParams[0];
				this.friction = physParams[1];
				this.restitution = physParams[2];
			}
		}
		public PhysParams(float density, float friction, float restitution) {
			this.density = density;
			this.friction = friction;
			this.restitution = restitution;
		}
	}
	
	public static class Vector2I {
		public int x,y;
		public Vector2I(int x, int y) {
			this.x = x;
			this.y = y;
		}
		/**
		 * Reads only the first two entries of the array.
		 */
		public Vector2I(int[] v) {
			this.x = v[0];
			this.y = v[1];
		}
		public Vector2I copy() {
			return new Vector2I(this.x, this.y);
		}
	}
	
	float displayScale;
	Random rand;
	
	private Context context;

	public float getDistanceBetweenObjects(GameObject gb1, GameObject gb2) {
		if (isPolygon(gb1.shapeType) && isPolygon(gb1.shapeType)) {
			p("All is polygons!");
			p(gb1.vertices);
		}
		return -1.0f;
	}

	/**
	 * Pool of reusable crush animations; startDestroyAnimation takes the first idle one.
	 */
	AnimationObject[] destroyAnimation;
	
	/**
	 * If every slot has isExist set, no animation plays for this call; otherwise frames 0 to 6 run
	 * with timing 40, hide at the end and start with the crush sound.
	 */
	public void startDestroyAnimation(Vector2 pos) {
		AnimationLogic logic = new AnimationLogic();
		logic.isHide = true;
		logic.playSoundIdOnStart = R.raw.sound_crush;
		for (int k=0;k<destroyAnimation.length;k++) {
			AnimationObject anim = destroyAnimation[k];
			if (!anim.isExist) {
				anim.setPosition(pos.x, pos.y);
				anim.setDataForSpritesEnding(new int[]{0,1,2,3,4,5,6}, 40, logic);
				destroyAnimation[k].start(false);
				break;
			}
		}
	}
	
	/**
	 * Period index of the last animation started, so repeated calls with the same k do nothing.
	 */
	int lastAnimK;
	private void changeHeroAnimation(int k) {
		if (heroObject.isExist) {
			if (k != lastAnimK) {
				lastAnimK = k;
				int[] animations = HERO_ANIMATIONS_IN_PERIOD[k];
				int num = Math.abs(rand.nextInt(animations.length));
				
				// Body angle in degrees; a tilt of more than 5 either way triggers the redraw
				// below.
				float angle = (float) Math.toDegrees(heroBody.body.getAngle());
				int selectedAnimation = animations[num];
				
				// while the hero is tilted, pick again until none of animations 2, 4, 5, 6 is chosen
				if (Math.abs(angle) > 5) {
					if (
							(selectedAnimation == 4 || selectedAnimation == 5 || selectedAnimation == 6) ||
							(selectedAnimation == 2)
						) {
						// The redraw only ends if the row holds a code other than 2, 4, 5 and 6;
						// for the last row with a 12 degree tilt it repeats until 1, 3 or 7 is
						// drawn.
						while (
								(selectedAnimation == 4 || selectedAnimation == 5 || selectedAnimation == 6) ||
								(selectedAnimation == 2)
							) {
								num = Math.abs(rand.nextInt(animations.length));
								selectedAnimation = animations[num];
							}
					}
				}
				int[] anims = getAnimationIndexes(selectedAnimation);
				AnimationLogic logic = new AnimationLogic();
				// Codes 8 and 10, blink and breathe, leave playSoundIdOnStart unset.
				switch (selectedAnimation) {
				case 1:
					logic.playSoundIdOnStart = R.raw.sound_boring;
					break;
				case 2:
					logic.playSoundIdOnStart = R.raw.sound_happy;
					break;
				case 3:
					logic.playSoundIdOnStart = R.raw.sound_wave;
					break;
				case 4:
				case 5:
					logic.playSoundIdOnStart = R.raw.sound_turn;
					break;
				case 6:
					logic.playSoundIdOnStart = R.raw.sound_jump;
					break;
				case 7:
					logic.playSoundIdOnStart = R.raw.sound_chih;
					break;
				}
				heroObject.setDataForSpritesEnding(anims, 80, logic);
				heroObject.start(false);
			}
		}
	}
	
	/**
	 * Losing the hero ends the level through failed() instead of destroying a body; other objects
	 * are removed only while still in gameObjects, so a second call for the same object is
	 * ignored.
	 */
	private void destroyGameBody(GameObject gb) {
		if (gb == heroBody && heroBody != null) {
			failed();
		} else {
			if (gameObjects.contains(gb)) {
				world.destroyBody(gb.body);
				gameObjects.remove(gb);
				gb.destroy();
			}
		}
	}
	
	/**
	 * Rotates the (left, top) and (right, bottom) corners by minus rotation radians about the
	 * rectangle's center and returns them centered on the origin. Example: (0,0,2,2) with rotation
	 * pi/2 gives left -1, top 1, right 1, bottom -1, so left and top can end up past right and
	 * bottom.
	 */
	public RectF getRotatedRectangle(RectF rect, float rotation)
    {
        double cosA = Math.cos(0.0f - rotation);
        double sinA = Math.sin(0.0f - rotation);
        float centX = rect.centerX();
        float centY = rect.centerY();
        
        RectF rt = new RectF(rect);
        rt.left -= centX;
        rt.top -= centY;
        rt.right -= centX;
        rt.bottom -= centY;
        
        RectF newRect = new RectF();
        newRect.left = (float) (rt.left * cosA - rt.top * sinA);
        newRect.top = (float) (rt.left * sinA + rt.top * cosA);
        newRect.right = (float) (rt.right * cosA - rt.bottom * sinA);
        newRect.bottom = (float) (rt.right * sinA + rt.bottom * cosA);

        return newRect;
    }
	
	/**
	 * Each unset parameter falls back separately: density 0 for bodyType 0 and 0.5 for bodyType 1,
	 * friction 0.2, restitution 0.6 for circles (10) and 0.25 for polygon codes; other body or
	 * shape codes keep the FixtureDef defaults.
	 */
	public FixtureDef createFixtureDef(Shape shape, int bodyType, int shapeType, PhysParams physParams) {
		if (physParams == null) {
			physParams = new PhysParams(0, null);
		}
        FixtureDef fdef = new FixtureDef();
        fdef.shape = shape;
        if (physParams.density >= 0) {
        	fdef.density = physParams.density;
        } else {
			if (bodyType == 0) {
				fdef.density = 0.0f;
			} else if (bodyType == 1) {
				fdef.density = 0.5f;
			}
        }
        
        if (physParams.friction >= 0) {
        	fdef.friction = physParams.friction;
        } else {
		    fdef.friction = 0.2f;
        }
        
		if (physParams.restitution >= 0) {
		    fdef.restitution = physParams.restitution;
		} else {
			if (shapeType == 10) {
			    fdef.restitution = 0.6f;
			} else if (isPolygon(shapeType)) {
			    fdef.restitution = 0.25f;
			}
		}
        return fdef;
	}

	/**
	 * Codes 11 to 15 count as polygons; 10, the circle code, does not.
	 */
	public boolean isPolygon(int shapeType) {
		return shapeType==11
			|| shapeType==12
			|| shapeType==13
			|| shapeType==14
			|| shapeType==15;
	}
	
	/**
	 * Each call with non-empty hot or fragile lists appends another tracker to trackers.
	 */
	public void processQueue(boolean addBackup) {
		isQueue = true;
		// With isQueue set, the add methods never append to bodyQueue while this loop iterates it;
		// entries with shape code 12 or any unknown code are dropped.
		for (BackupBody b : bodyQueue) {
			if (b.shapeType == 11) {
			    addRectangle(b.bodyType, b.id, b.vertices, b.centerX, b.centerY, b.canBeCut, b.image, b.textureType, addBackup, b.physParams, b.specificParams, b.nailParams, b.chainParams);
			} else if (b.shapeType == 10) {
				addCircle(b.bodyType, b.id, b.vertices, b.centerX, b.centerY, b.image, b.textureType, addBackup, b.physParams, b.specificParams, b.nailParams, b.chainParams);
			} else if (
					b.shapeType == 13 ||
					b.shapeType == 14 ||
					b.shapeType == 15
					) {
				addTriangle(b.shapeType, b.bodyType, b.id, b.vertices, b.centerX, b.centerY, b.canBeCut, b.image, b.textureType, addBackup, b.physParams, b.specificParams, b.nailParams, b.chainParams);
			}
		}
		bodyQueue = new ArrayList();
		isQueue = false;
		
		if (hotBodies.size() > 0) {
			if (iceBodies == null) {
				iceBodies = new ArrayList();
			}
			// The position tracker needs an ice list even when no ice bodies exist, hence the
			// empty list.
			BodyTracker bpt = new BodyPositionTracker(iceBodies, hotBodies, 2);
			trackers.add(bpt);
		}
		if (fragileBodies.size() > 0) {
			BodyTracker bft = new BodyFragileTracker(fragileBodies, 3);
			trackers.add(bft);
		}
	}
	
	/**
	 * Every element added here is also recorded in backupBodies; unknown shape codes, 12 included,
	 * are skipped.
	 */
	public void addGameElement(DBReader.GameElement gameObject) {
		if (gameObject.shapeType == 10) {
			addCircle(gameObject.bodyType, gameObject.objID, gameObject.verticesArray, gameObject.centerX, gameObject.centerY, gameObject.imageSrc, gameObject.textureType, true, gameObject.physParams, gameObject.specificParams, gameObject.nailParams, gameObject.chainParams);
		} else if (gameObject.shapeType == 11) {
			addRectangle(gameObject.bodyType, gameObject.objID, gameObject.verticesArray, gameObject.centerX, gameObject.centerY, gameObject.canBeCut, gameObject.imageSrc, gameObject.textureType, true, gameObject.physParams, gameObject.specificParams, gameObject.nailParams, gameObject.chainParams);
		} else if (gameObject.shapeType == 13
				|| gameObject.shapeType == 14
				|| gameObject.shapeType == 15) {
			addTriangle(gameObject.shapeType, gameObject.bodyType, gameObject.objID, gameObject.verticesArray, gameObject.centerX, gameObject.centerY, gameObject.canBeCut, gameObject.imageSrc, gameObject.textureType, true, gameObject.physParams, gameObject.specificParams, gameObject.nailParams, gameObject.chainParams);
		}
	}
	
	/**
	 * Type 0 becomes text fitted to the element width and type 1 becomes a bitmap loaded from the
	 * help folder at the scaled size; any other type adds nothing.
	 */
	public void addHelpElement(DBReader.HelpElement gameObject) {
		if (gameObject.type == 0) {
			int wi = (int) (gameObject.verticesArray[0]*displayScale);
			int hi = (int) (gameObject.verticesArray[1]*displayScale);
			int x = (int) (gameObject.centerX*displayScale);
			int y = (int) (gameObject.centerY*displayScale);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			paint.setTypeface(GameActivity.getGameFont(context));
			paint.setTextSize(5);
			int cout = 0;
			// Tolerance of 5 percent of the width: for wi 200, dw is 10 and a text width from 190
			// to 210 is accepted.
			float dw = 0.05f*wi;
			float textSize = paint.getTextSize();
			boolean isLess = false;
			// grow or shrink the text size until the text width is within 5% of the element width
			while (true) {
				float textWidthCurrent = paint.measureText(gameObject.textHelp);
				if (textWidthCurrent < wi-dw) {
					textSize+=0.5f;
					paint.setTextSize(textSize);
				} else if (textWidthCurrent > wi+dw && !isLess) {
					textSize-=0.5f;
					paint.setTextSize(textSize);
					isLess = true;
				} else if (textWidthCurrent > wi+dw && isLess) {
					paint.setTextSize(textSize-0.25f);
					break;
				} else {
					paint.setTextSize(textSize);
					break;
				}
				cout++;
				if (cout > 200) {
					paint.setTextSize(textSize);
					break;
				}
			}
			p("text size cout ="+cout);
			int color = Color.BLACK;
			helpObjectsArray.add(new HelpObject(gameObject.type, gameObject.hlpObjID, x, y, gameObject.textHelp, null, textSize, color));
		} else if (gameObject.type == 1) {
			int wi = (int) (gameObject.verticesArray[0]*displayScale);
			int hi = (int) (gameObject.verticesArray[1]*displayScale);
			int x = (int) (gameObject.centerX*displayScale);
			int y = (int) (gameObject.centerY*displayScale);
			Bitmap b = createBitmapFromStream("help/"+gameObject.src, context, wi, hi);
			helpObjectsArray.add(new HelpObject(gameObject.type, gameObject.hlpObjID, x, y, null, b, -1, -1));
		}
	}
	
	/**
	 * Filled by processQueue once queued bodies are built.
	 */
	List<BodyTracker> trackers = new ArrayList();
	
	/**
	 * Filled by addTriangle according to specificParams.type.
	 */
	List<GameObject> hotBodies = new ArrayList();
	List<GameObject> iceBodies = new ArrayList();
	List<GameObject> fragileBodies = new ArrayList();
	ArrayList<ChainBody> chainBodies = new ArrayList();
	ArrayList<NailBody> nailBodies = new ArrayList();
	
	// Moves the fixtures of objectToAdd onto gb's body; returns the next fixture index, or -1 if there is nothing to add
	private int addGameBodyToGameBody(GameObject gb, GameObject objectToAdd, int fixtureCounter, Vector2 centerPos) {
		if (objectToAdd != null) {
			
			List<Fixture> fixtures = objectToAdd.body.getFixtureList();
			for (int k=0; k<fixtures.size(); k++) {
				Vector2 posCur = objectToAdd.getCenterPosition();
				// centerPos is a copy taken before any merge, so each offset is measured from gb's
				// original center.
				Vector2 delt = new Vector2(posCur.x-centerPos.x, posCur.y-centerPos.y);
				PolygonShape shapeCur = new PolygonShape();
				shapeCur.setAsBox(objectToAdd.bodyWidth / (worldScale * 2), objectToAdd.bodyHeight / (worldScale * 2), delt, gb.bodyAngle);
				FixtureDef newFdef = createFixtureDef(shapeCur, objectToAdd.bodyType, objectToAdd.shapeType, objectToAdd.physParams);
				gb.body.createFixture(newFdef);
				objectToAdd.fixtureIndex = fixtureCounter;
				fixtureCounter++;
			}
			// The old body is destroyed only after its fixtures are copied, and objectToAdd then
			// points at gb's body, so later code on it acts on the combined body.
			world.destroyBody(objectToAdd.body);
			objectToAdd.body = gb.body;
			objectToAdd.addedTo = gb;
			gb.addGameBody(objectToAdd);
		} else {
			fixtureCounter = -1;
		}
		return fixtureCounter;
	}

	AnimationObject heroObject;
	
	public void addTriangle(int shapeType, int bodyType, String id, float[] vertices, float centerX, float centerY, boolean canBeCut, String image, int textureType, boolean addBackup, PhysParams physParams, SpecificParams specificParams, NailParams nailParams, ChainParams chainParams) {
		// Merging needs the listed bodies to exist first, and chains are deferred as well, so
		// outside processQueue such a triangle is only queued.
		if ((specificParams != null && specificParams.addingArray != null) || (chainParams != null)) {
			if (!isQueue) {
				bodyQueue.add(new BackupBody(shapeType, bodyType, id, vertices, centerX, centerY, canBeCut, image, textureType, physParams, specificParams, nailParams, chainParams));
				return;
			}
		}
        GameTexture texture = getGameTexture(image);

        PolygonShape shape = new PolygonShape();
		
		Vector2[] v = null;
		// Half the side in world units: with vertices[0] 2 and fullScale 10, par is 10 and code 13
		// spans (0,-10) to (10,10) and (-10,10); 14 puts the right angle at (par, par), and 15
		// puts it at (-par, par).
		float par = vertices[0]*fullScale/2;
        switch (shapeType) {
        case 13:
    		v = new Vector2[] {
        		new Vector2(0, -par), new Vector2(par, par), new Vector2(-par, par)
    		};
    		break;
        case 14:
    		v = new Vector2[] {
    			new Vector2(par, -par), new Vector2(par, par), new Vector2(-par, par)
    		};
    		break;
        case 15:
    		v = new Vector2[] {
    			new Vector2(-par, -par), new Vector2(par, par), new Vector2(-par, par)
    		};
    		break;
        }
		shape.set(v);
		BodyDef bd = new BodyDef();
        bd.type = getBodyType(bodyType);
        bd.position.set(fullScale * centerX, fullScale * centerY);
        // Only missing params are replaced by a fresh object, so any density, friction or
        // restitution passed with a zero angle is kept.
        if (physParams == null) {
        	physParams = new PhysParams(0);
        } else if (physParams.angle != 0) {
        	bd.angle = (float) Math.toRadians(physParams.angle);
        }
        Body body = world.createBody(bd);
        // Shape code 11 is passed so the polygon restitution default applies.
        FixtureDef fdef = createFixtureDef(shape, bodyType, 11, physParams);
        body.createFixture(fdef);
        GameObject gameBody = new GameObject(bodyType, shapeType, body, canBeCut, id, textureType, vertices, physParams.angle);
        
        if (specificParams != null && specificParams.addingArray != null) {
    		// Index 0 is the body's own fixture, so merged fixtures are numbered from 1.
    		int fixtureCounter = 1;
    		int len = specificParams.addingArray.size();
    		Vector2 centerPos = gameBody.getCenterPosition().cpy();
        	for (int k=0; k<len; k++) {
        		GameObject gbc = getGameBody(specificParams.addingArray.get(k));
        		fixtureCounter = addGameBodyToGameBody(gameBody, gbc, fixtureCounter, centerPos);
        	}
        }
        
		// A static body (type 0) marked as cuttable is logged as an error, and the flag is cleared
		// before the backup copy is recorded.
		if (bodyType == 0 && canBeCut) {
			canBeCut = false;
			p("ERROR: static object cannot be cut!");
		}
		
		if (nailParams != null) {
			// Type 1 places num fixed nails, sharing one image when only one is given; type 2
			// places a single nail that uses speed and force.
			if (nailParams.type == 1) {
				String im = nailParams.images[0];
				for (int k=0; k<nailParams.num; k++) {
					if (nailParams.images.length != 1) {
						im = nailParams.images[k];
					}
					NailBody nb = new NailBody(nailParams.type, nailParams.R[k], nailParams.x[k], nailParams.y[k], 0f, 0f, im);
					nb.initialize(body);
					nailBodies.add(nb);
					gameBody.addNailBody(nb);
				}
			} else if (nailParams.type == 2) {
				NailBody nb = new NailBody(nailParams.type, nailParams.R[0], nailParams.x[0], nailParams.y[0], nailParams.speed, nailParams.force, nailParams.images[0]);
				nb.initialize(body);
				nailBodies.add(nb);
				gameBody.addNailBody(nb);
			}
		}
		
		// Each chain is attached to the body, and the body is marked with doNotKill(true).
		if (chainParams != null) {
			for (int k=0; k<chainParams.num; k++) {
				ChainBody cb = new ChainBody(
						chainParams.x0[k], 
						chainParams.y0[k], 
						chainParams.x1[k], 
						chainParams.y1[k], 
						chainParams.R[k],
						chainParams.isJoinToBody[k],
						chainParams.image[k],
						chainParams.id[k]
			        );
				cb.initialize(body);
				chainBodies.add(cb);
				gameBody.addChain(cb);
				gameBody.doNotKill(true);
			}
		}

        gameObjects.add(gameBody);
        gameBody.setTexture(texture);
        gameBody.setPhysParams(physParams);
        // Codes other than 10, 20 and 30 join no list but still store their params on the object.
        if (specificParams != null) {
        	if (specificParams.type == 10) {
        		hotBodies.add(gameBody);
        	} else if (specificParams.type == 20) {
        		iceBodies.add(gameBody);
        	} else if (specificParams.type == 30) {
        		fragileBodies.add(gameBody);
        	}
        	gameBody.setSpecificParams(specificParams);
        }
        if (addBackup) {
        	backupBodies.add(new BackupBody(shapeType, bodyType, id, vertices, centerX, centerY, canBeCut, image, textureType, physParams, specificParams, nailParams, chainParams));
        }
	}
	
	/**
	 * Top-left pixel corner of the banner image.
	 */
	int adX, adY;
	Bitmap adBitmap;
	boolean showAds;
	
	/**
	 * Each keyword sets the horizontal or the vertical position, and a later keyword overrides an
	 * earlier one. The banner is placed only when both x and y end up non-zero. Example: right and
	 * bottom on 1280×720 with a 320×50 banner give x 1120 and y 695, so adX is 960 and adY is 670.
	 */
	public void addAds(String[] ads) {
		Vector2I v = GameActivity.getBannerSize(displayWidth, displayHeight);
		float width = v.x;
		float height = v.y;
		float x = 0, y = 0;
		int xDir = -1, yDir = -1;
		for (int k=0; k<ads.length; k++) {
			String ad = ads[k];
			if (ad.contentEquals("left")) {
				x = width/2;
				xDir = 3;
			} else if (ad.contentEquals("right")) {
				x = displayWidth - width/2;
				xDir = 5;
			} else if (ad.contentEquals("centerh")) {
				x = displayWidth/2.0f;
				xDir = 1;
			} else if (ad.contentEquals("top")) {
				y = height/2;
				yDir = 48;
			} else if (ad.contentEquals("bottom")) {
				y = displayHeight - height/2;
				yDir = 80;
			} else if (ad.contentEquals("centerv")) {
				y = displayHeight/2.0f;
				yDir = 16;
			} else if (ad.contentEquals("center")) {
				x = displayWidth/2.0f;
				y = displayHeight/2.0f;
				xDir = 1;
				yDir = 16;
			}
		}
		if (x != 0 && y != 0) {
			GameTexture g = getGameTexture("ad_valterix");
			// Hidden until setAdImageVisibility(true) is called.
			this.showAds = false;
			
			// The bitmap is rebuilt only when the banner size changes.
			if (adBitmap == null || adBitmap.getWidth() != (int)width || adBitmap.getHeight() != (int)height) {
				adBitmap = g.getBitmap((int)width, (int)height, false, AnimationObject.class);
			}

			adX = (int)(x - width/2);
			adY = (int)(y - height/2);
			// The horizontal and vertical direction codes are merged with bitwise OR into one
			// message argument.
			handler.sendMessage(handler.obtainMessage(GameActivity.HANDLER_ADD_ADVIEW, xDir | yDir, 0, this));
		}
	}
	
	public void setAdImageVisibility(boolean visible) {
		this.showAds = visible;
	}
}
