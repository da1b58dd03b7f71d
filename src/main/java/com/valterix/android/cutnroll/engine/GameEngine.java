/*
 * Runs one level of a physics cutting puzzle on a Box2D world. Level loading feeds elements
 * through addGameElement and onEndLevelLoading, which build the bodies, nails, chains, joints,
 * guns and springs, then place the hero, door and star animations. Each update() call applies a
 * pending cut or gun shot and steps the world up to three times under an 80-steps-per-second
 * budget. It then runs the hot/ice and fragile trackers, the hero idle tracker and the star, door
 * and out-of-bounds checks, while draw() paints the same shared lists. initialize() must run
 * before a level is loaded or cleared, because it creates the world, the bitmap cache map and the
 * chain deletion lists that the teardown paths clear.
 */
package com.valterix.android.cutnroll.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactFilter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.Transform;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.valterix.android.cutnroll.BitmapsCache;
import com.valterix.android.cutnroll.GameActivity;
import com.valterix.android.cutnroll.R;
import com.valterix.android.cutnroll.constants.Const;
import com.valterix.android.cutnroll.engine.dbelements.ChainElement;
import com.valterix.android.cutnroll.engine.dbelements.GameElement;
import com.valterix.android.cutnroll.engine.dbelements.GunElement;
import com.valterix.android.cutnroll.engine.dbelements.HelpElement;
import com.valterix.android.cutnroll.engine.dbelements.JointElement;
import com.valterix.android.cutnroll.engine.dbelements.LevelElement;
import com.valterix.android.cutnroll.engine.dbelements.NailElement;
import com.valterix.android.cutnroll.engine.dbelements.SpringElement;
import com.valterix.android.cutnroll.engine.image.BitmapOperator;
import com.valterix.android.cutnroll.engine.image.GameTexture;
import com.valterix.android.cutnroll.engine.objs.AnimationObject;
import com.valterix.android.cutnroll.engine.objs.ChainBody;
import com.valterix.android.cutnroll.engine.objs.GameObject;
import com.valterix.android.cutnroll.engine.objs.GunBody;
import com.valterix.android.cutnroll.engine.objs.HelpObject;
import com.valterix.android.cutnroll.engine.objs.JointBody;
import com.valterix.android.cutnroll.engine.objs.NailBody;
import com.valterix.android.cutnroll.engine.objs.PhysBody;
import com.valterix.android.cutnroll.engine.objs.SpringBody;
import com.valterix.android.cutnroll.util.BackgroundMusic;
import com.valterix.android.cutnroll.util.MediaController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GameEngine {

	/**
	 * Each AHERO_* value is a row index into DEFAULT_HERO_ANIMATION_SPRITE_INDEXES, so the
	 * numbering must follow that table's row order. HERO_ANIMATIONS_IN_PERIOD lists these codes,
	 * changeHeroAnimation picks one of them, and getAnimationIndexes turns it into frame indexes.
	 */
	public static final int AHERO_NULL = 0;
	public static final int AHERO_BORING = 1;
	public static final int AHERO_HAPPY = 2;
	public static final int AHERO_WAVE = 3;
	public static final int AHERO_TURN_LEFT = 4;
	public static final int AHERO_TURN_RIGHT = 5;
	public static final int AHERO_JUMP = 6;
	public static final int AHERO_SLEEP = 7;
	public static final int AHERO_BLINK = 8;
	public static final int AHERO_BURN = 9;
	public static final int AHERO_BRETH = 10;

	/**
	 * Stored in BodyTracker.type. update(), draw() and the pause helpers compare against these
	 * codes before casting a tracker to BodyPositionTracker or BodyContactTracker, so a type must
	 * match the subclass it is given to.
	 */
	public static final int TRACKING_HOT_ICE = 2;
	public static final int TRACKING_FRAGILE = 3;
	public static final int TRACKING_SLEEP = 4;

	/**
	 * Passed to AnimationParams. HeroTracker compares the hero's params.type with
	 * ANIMATION_TYPE_STATIC to tell a still frame apart from a running sprite sequence.
	 */
	public static final int ANIMATION_TYPE_ROTATE = 10;
	public static final int ANIMATION_TYPE_SPRITES_CYCLIC = 11;
	public static final int ANIMATION_TYPE_SPRITES_ENDING = 12;
	public static final int ANIMATION_TYPE_STATIC = 13;
	public static final int ANIMATION_TYPE_ZOOM_TRANSLATE = 14;

	public static final float MINIMAL_POS = 0.0001F;

	public static final String DEFAULT_STAR_IMAGE = "star.png";

	/**
	 * Positive y points down the canvas, so bodies fall toward the bottom of the screen in the
	 * same coordinate direction used for drawing.
	 */
	public static final Vector2 GRAVITY = new Vector2(0.0f, 20.0f);

	/**
	 * Step-by-step physics switch read by update(). While isTestPhysicMod is true, the world
	 * advances only after isNextPhysicIteration is set, and update() clears that flag again, so
	 * each request gives exactly one world step.
	 */
	public static boolean isTestPhysicMod = false;
	public static boolean isNextPhysicIteration = false;

	static {
		// Loads the native physics extension once, when the class is first initialised, before
		// this class creates any world or body.
		System.loadLibrary("andenginephysicsbox2dextension");
	}

	/**
	 * Fallback fixture values that createFixtureDef uses when PhysParams is null or holds a
	 * negative value for that field. Static bodies get zero density.
	 */
	private static final float DEFAULT_DENSITY_FACTOR_DYNAMIC = 0.5F;
	private static final float DEFAULT_DENSITY_FACTOR_STATIC = 0.0F;
	private static final float DEFAULT_FRICTION_FACTOR = 0.2F;
	private static final float DEFAULT_RESTITUTION_FACTOR_CIRCLE = 0.6F;
	private static final float DEFAULT_RESTITUTION_FACTOR_POLYGON = 0.25F;

	/**
	 * Threshold for roundF: a fractional part of at least 0.3 rounds away from zero instead of
	 * being truncated.
	 */
	public static final float ROUNDING = 0.3F;

	/**
	 * Seven door frames. initializeGameAnimations gives them to doorObject in this order, and the
	 * door plays them once.
	 */
	public static final String[] DEFAULT_HOLE_IMAGES = new String[] {
			"door/door_0.png", "door/door_1.png", "door/door_2.png",
			"door/door_3.png", "door/door_4.png", "door/door_5.png",
			"door/door_6.png" };

	// indexes 49..53 are filled with scaled hero sprites at runtime
	public static final String[] DEFAULT_HERO_IMAGES = new String[] {
			"turtle/0.png", "turtle/blink_1_3.png", "turtle/blink_2.png",
			"turtle/boring_1_9.png", "turtle/boring_2_8.png",
			"turtle/boring_3_6_7.png", "turtle/boring_4_5.png", "turtle/round.png",
			null, "turtle/breth_1_5.png", "turtle/breth_2_4.png",
			"turtle/breth_3.png", "turtle/burn.png", "turtle/happy_1.png",
			"turtle/happy_2.png", "turtle/happy_3_7_9_13.png",
			"turtle/happy_4_6_10_12.png", "turtle/happy_5_11.png",
			"turtle/happy_8_14.png", "turtle/happy_15.png", null,
			"turtle/jump_1_9.png", "turtle/jump_2_8.png",
			"turtle/jump_3_7.png", "turtle/jump_4_6.png", "turtle/jump_5.png",
			"turtle/roll.png", "turtle/sleep_1_12.png", "turtle/sleep_2_3.png",
			"turtle/sleep_4_11.png", "turtle/sleep_5_10.png",
			"turtle/sleep_6_9.png", "turtle/sleep_7_8.png", null,
			"turtle/turn_1.png", "turtle/turn_2.png", "turtle/turn_3.png",
			"turtle/turn_4.png", "turtle/turn_5.png", "turtle/turn_6.png",
			"turtle/turn_7.png", "turtle/turn_8.png", "turtle/turn_9.png",
			"turtle/turn_10.png", "turtle/wave_1_3.png", "turtle/wave_2.png",
			"turtle/wave_5_9.png", "turtle/wave_6_8.png", "turtle/wave_7.png",
			null, null, null, null, null };

	/**
	 * Each row lists one animation's sprite indexes in play order. Most rows end on sprite 0, so
	 * the sequence returns to the resting frame. The AHERO_BURN row holds a single frame that the
	 * hot/ice tracker shows as a static image.
	 */
	public static final int[][] DEFAULT_HERO_ANIMATION_SPRITE_INDEXES = new int[][] {
			new int[] { 0 }, // AHERO_NULL
			new int[] { 3, 4, 5, 5, 6, 6, 6, 5, 5, 4, 3, 0 }, // AHERO_BORING
			new int[] { 13, 14, 15, 16, 17, 17, 16, 15, 18, 15, 16, 17, 16,
					15, 18, 19, 0 }, // AHERO_HAPPY
			new int[] { 44, 45, 44, 0, 46, 47, 48, 47, 46, 0 }, // AHERO_WAVE
			new int[] { 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 0 }, // AHERO_TURN_LEFT
			new int[] { 43, 42, 41, 40, 39, 38, 37, 36, 35, 34, 0 }, // AHERO_TURN_RIGHT
			new int[] { 21, 22, 23, 24, 25, 24, 23, 22, 21, 0 }, // AHERO_JUMP
			new int[] { 27, 28, 28, 29, 30, 31, 32, 32, 31, 30, 29, 27, 0 }, // AHERO_SLEEP
			new int[] { 1, 2, 2, 2, 1, 0 }, // AHERO_BLINK
			new int[] { 12 }, // AHERO_BURN
			new int[] { 9, 10, 11, 11, 10, 9, 0 }, // AHERO_BRETH
	};

	/**
	 * Row k lists the animations allowed when HeroTracker's counter equals
	 * HERO_ANIMATION_PERIODS[k], and changeHeroAnimation picks one at random. Rows 0 to 9 only
	 * breathe or blink. The full set appears only in row 10, after 11 seconds without movement,
	 * and then the counter restarts.
	 */
	public static final int[][] HERO_ANIMATIONS_IN_PERIOD = new int[][] {
		new int[] {AHERO_BRETH},
		new int[] {AHERO_BRETH, AHERO_BLINK},
		new int[] {AHERO_BRETH},
		new int[] {AHERO_BRETH},
		new int[] {AHERO_BRETH, AHERO_BLINK},
		new int[] {AHERO_BRETH},
		new int[] {AHERO_BRETH},
		new int[] {AHERO_BRETH, AHERO_BLINK},
		new int[] {AHERO_BRETH},
		new int[] {AHERO_BRETH},
		new int[] {AHERO_HAPPY, AHERO_BORING, AHERO_WAVE, AHERO_TURN_LEFT, AHERO_TURN_RIGHT, AHERO_JUMP, AHERO_SLEEP},
	};

	/**
	 * Must be as long as HERO_ANIMATIONS_IN_PERIOD, since HeroTracker passes the matching index k
	 * to changeHeroAnimation. Each value must be a multiple of the tracker's 100 ms tick, because
	 * the counter is compared for exact equality.
	 */
	public static final int[] HERO_ANIMATION_PERIODS = new int[] { 1000, 2000, 3000,
			4000, 5000, 6000, 7000, 8000, 9000, 10000, 11000 };

	/**
	 * Radii in level units. They are multiplied by displayScale to get pixels, or by
	 * displayScale/worldScale to get world metres. With displayScale 1 and worldScale 25, the hero
	 * radius of 30 becomes 30 px or 1.2 m.
	 */
	public static final float[] DEFAULT_STAR_RADIUS = new float[] { 25F };
	static final float[] DEFAULT_HOLE_RADIUS = new float[] { 35F };
	static final float[] DEFAULT_HERO_RADIUS = new float[] { 30F };

	/**
	 * MINIMAL_CUT_AREA is checked against each piece's texture-space area in pixels, and a piece
	 * at or below it cancels the split. MINIMAL_CUT_WORLD_AREA is checked in cutBodyII against
	 * world-space area; a piece at or below it is kept but does not inherit the old body's motion.
	 */
	public static final float MINIMAL_CUT_AREA = 8F;
	public static final float MINIMAL_CUT_WORLD_AREA = 0.0125F;

	/**
	 * worldScale is displayWidth/32, so an 800-px-wide display gives 25 px per metre. A height of
	 * 19.2 m then maps to 480 px.
	 */
	public static final float WORLD_WIDTH = 32F;
	public static final float WORLD_HEIGHT = 19.2F;

	public World world;

	/**
	 * Filled by addCircle, addRectangle and addTriangle from each element's specific type, with
	 * springs also added to fragileBodies. onEndLevelLoading turns these lists into trackers, and
	 * destroyAllBodies clears them.
	 */
	List<BodyTracker> trackers = new ArrayList<BodyTracker>();
	List<GameObject> hotBodies = new ArrayList<GameObject>();
	List<GameObject> iceBodies = new ArrayList<GameObject>();
	List<PhysBody> fragileBodies = new ArrayList<PhysBody>();
	ArrayList<ChainBody> chainBodyArray = new ArrayList<ChainBody>();

	/**
	 * Fragile-body break threshold used when an element gives no positive destroyEnergy of its
	 * own.
	 */
	private final float DEFAULT_DESTROY_KINETIC_ENERGY = 80000;

	/**
	 * Parallel queues filled by cut(): entry k of chainBodiesToDelete is the link to sever in
	 * chain entry k of chainsToDelete, and update() consumes them in pairs. They are allocated in
	 * initialize(), not here, so destroyAllBodies must not run before initialize().
	 */
	ArrayList<Body> chainBodiesToDelete;
	ArrayList<ChainBody> chainsToDelete;
	/**
	 * Split results queued by cut() and consumed by cutBodyII in update().
	 */
	ArrayList<DestroyableBody> bodiesToAdd = new ArrayList<DestroyableBody>(0);
	/**
	 * Created for each cut event in update(). cutBodyII appends the replaced Box2D bodies here,
	 * and they are destroyed only after every piece has been built.
	 */
	ArrayList<Body> destroyedBodies;
	ArrayList<NailBody> nailBodyArray = new ArrayList<NailBody>();
	ArrayList<GameObject> gameBodyArray;
	ArrayList<GunBody> gunBodyArray;
	private ArrayList<ChainElement[]> chainsToCreate;
	private ArrayList<GameElement> elementsInQueue;
	Array<Contact> allContacts;
	List<JointBody> jointBodyArray;
	ArrayList<JointBody> jointsToDelete;
	public ArrayList<AnimationObject> gunBodyAnimations;
	ArrayList<AnimationObject> destroyAnimationArray;
	/**
	 * Fixtures registered through putToChainContactListener. onEndLevelLoading installs a contact
	 * filter so that any pair involving one of them never collides.
	 */
	HashSet<Fixture> unCollidedBodies;
	public ArrayList<AnimationObject> springBodyAnimations;
	ArrayList<SpringBody> springBodyArray;
	/**
	 * World-space margin around the 32 x 19.2 m world: 3.2 m is 10% of the width and 3.84 m is 20%
	 * of the height. A dynamic body is killed once its centre and all of its stored vertices lie
	 * outside, and the hero fails once its rectangle stops intersecting it.
	 */
	RectF worldRectF;

	public boolean isCompleted, stopWorld;
	public boolean isNextLevel;
	public boolean isFailed;
	public boolean isRestart;

	boolean isTouchUp;

	RectF levelRectF;

	/**
	 * worldScale is pixels per metre. fullScale = displayScale / worldScale converts level units
	 * straight to metres, so with displayScale 1 and worldScale 25 a level coordinate of 400
	 * becomes 16 m.
	 */
	float worldScale, fullScale;
	/**
	 * Melting tick limit for an ice body without meltingTime. At one tick per 100 ms this is 20
	 * seconds of contact.
	 */
	private final int MAX_ICE_CONTACTING_CICLES = 200;
	/**
	 * Throttles the out-of-bounds and failure checks in trackingByMainBody to every tenth call.
	 */
	int trackingCounter = 0;
	int starsCollected = 0;
	/**
	 * Reset from levelParameters.cutLimit. It drops by one per cut gesture that actually changed
	 * something; once it reaches 0, cut gestures only post a toast.
	 */
	private int availableCuts;

	/**
	 * Pixel offsets added to touch coordinates and passed to every draw call. This class never
	 * changes them from 0.
	 */
	private int screenDx = 0, screenDy = 0;

	private Vector2 vt0 = new Vector2(), vt1 = new Vector2(), vt2 = new Vector2(), vt3 = new Vector2();

	boolean isHeroBurn;
	boolean isEndOfCicle;

	/**
	 * Static scratch vector shared by cutBodyII and the vertex extraction helpers. For circles
	 * those helpers reassign it to the shape's position vector.
	 */
	static Vector2 temp = new Vector2();

	Random rand;

	private String[] stringLog;

	private Paint stringLogPaint;

	GameObject heroBody;
	AnimationObject heroObject;
	HeroTracker heroTracker;
	AnimationObject starObject, doorObject;
	/**
	 * Allocated with three slots in initializeGameAnimations. starsExists[k] stays true until the
	 * hero touches star k.
	 */
	Vector2[] starsPositions;
	boolean[] starsExists;
	LevelElement levelParameters;
	Typeface gameFont;
	String backgroundName;
	Bitmap backgroundBitmap;
	private Context context;
	boolean isCutEvent;
	boolean isClearedFinished;
	boolean isCleared;
	private BackgroundMusic backgroundMusic;
	boolean isHelp = true;
	ArrayList<HelpObject> helpObjectsArray;
	
	private Handler handler;

	/**
	 * Stores the context and handler, derives the display, world and full scales, and passes them
	 * to PhysBody.init before any body is made. It also prepares paints and allocates most lists.
	 * The world, the bitmap cache map and the chain deletion lists are created later, in
	 * initialize().
	 */
	public GameEngine(Context context, Handler handler) {
		this.handler = handler;
		this.context = context;

		// Two resolutions are special-cased. At 854x480 the vertical factor wins and at 320x240
		// the horizontal one; any other size takes the smaller factor so the level fits both ways.
		Vector2 v = Const.getFullDisplayScale();
		if ((Const.displayWidth == 854) && (Const.displayHeight == 480)) {
			this.displayScale = v.y;
		} else if ((Const.displayWidth == 320) && (Const.displayHeight == 240)) {
			this.displayScale = v.x;
		} else {
			this.displayScale = Math.min(v.x, v.y);
		}
		// Example: an 800-px-wide screen gives worldScale 25, and with displayScale 1 fullScale is
		// 0.04.
		this.worldScale = Const.displayWidth / WORLD_WIDTH;
		this.fullScale = this.displayScale / this.worldScale;

		PhysBody.init(this, displayScale, worldScale, fullScale);

		this.stringLog = new String[] { "-", "-", "-" };
		this.stringLogPaint = new Paint();
		this.stringLogPaint.setColor(Color.RED);
		this.stringLogPaint.setTextSize(14.0F);

		HelpObject.init(context);

		this.bitmapFilterPaint = GameActivity.getBitmapFilter();

		// The saved-state file lives under the external storage directory; getStateBooleans reads
		// it.
		directory = Environment.getExternalStorageDirectory()
				+ "/Android/data/com.valterix.android.cutnroll/";
		this.gameStateFile = new File(directory + "gamestate.bin");

		this.path = new Path();
		this.pathPaint = new Paint();
		this.pathPaint.setStrokeWidth(3.0F);
		this.pathPaint.setStyle(Paint.Style.STROKE);
		this.pathPaint.setAntiAlias(true);
		this.pathPaint.setShadowLayer(2.0f, 0.0f, 0.0f, Color.RED);
		this.pathPaint.setColor(Color.RED);

		this.pathTrackerPaint = new Paint();
		this.pathTrackerPaint.setStrokeWidth(3.0F);
		this.pathTrackerPaint.setStyle(Paint.Style.STROKE);
		this.pathTrackerPaint.setAntiAlias(true);
		this.pathTrackerPaint.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLUE);
		this.pathTrackerPaint.setColor(Color.BLUE);

		this.rand = new Random();

		this.gameBodyArray = new ArrayList<GameObject>();
		this.gunBodyArray = new ArrayList<GunBody>();
		this.chainsToCreate = new ArrayList<ChainElement[]>();
		this.elementsInQueue = new ArrayList<GameElement>();
		this.jointBodyArray = new ArrayList<JointBody>();
		this.jointsToDelete = new ArrayList<JointBody>();
		this.gunBodyAnimations = new ArrayList<AnimationObject>();
		this.destroyAnimationArray = new ArrayList<AnimationObject>();
		this.unCollidedBodies = new HashSet<Fixture>();
		this.springBodyAnimations = new ArrayList<AnimationObject>();
		this.springBodyArray = new ArrayList<SpringBody>();
		worldRectF = new RectF(-3.2f, -3.8400002F, 35.20f, 23.04F);

		helpObjectsArray = new ArrayList<HelpObject>();
	}

	/**
	 * Full teardown: sets stopWorld so draw skips bodies, destroys every wrapper and animation,
	 * recycles every cached bitmap and sets GameTexture.gameBitmapsMap to null, then drops
	 * references. The body lists and trackers are set to null, and initialize() does not recreate
	 * them, so the engine cannot load another level afterwards.
	 */
	public void destroyResources() {
		p("print textures:");
		GameTexture.print();

		stopWorld = true;

		for (HelpObject ho : helpObjectsArray) {
			ho.destroy();
		}
		helpObjectsArray.clear();

		// destroyAllBodies already empties the chain, joint, nail, game, gun and spring lists and
		// the trackers, so most loops below find empty lists. Gun and spring animations are
		// released only here.
		destroyAllBodies();

		for (AnimationObject obj : this.gunBodyAnimations) {
			obj.destroy();
		}
		this.gunBodyAnimations.clear();

		for (AnimationObject obj : this.springBodyAnimations) {
			obj.destroy();
		}
		this.springBodyAnimations.clear();

		for (ChainBody cb : this.chainBodyArray) {
			cb.destroy();
		}
		this.chainBodyArray.clear();

		for (JointBody jb : this.jointBodyArray) {
			jb.destroy();
		}
		this.jointBodyArray.clear();

		for (NailBody nb : this.nailBodyArray) {
			nb.destroy();
		}
		this.nailBodyArray.clear();

		if ((this.gameBodyArray != null) && (this.gameBodyArray.size() > 0)) {
			for (GameObject gameBody : this.gameBodyArray) {
				gameBody.destroy();
			}
			this.gameBodyArray.clear();
		}

		if (this.gunBodyArray.size() > 0) {
			for (GunBody gunBody : this.gunBodyArray) {
				gunBody.destroy();
			}
			this.gunBodyArray.clear();
		}

		// Every cached cell is recycled regardless of isLock before the map itself is discarded.
		if ((GameTexture.gameBitmapsMap != null)
				&& (GameTexture.gameBitmapsMap.size() > 0)) {

			for (String key : GameTexture.gameBitmapsMap.keySet()) {
				BitmapsCache.Cell cell = GameTexture.gameBitmapsMap
						.get(key);
				cell.recycle();
			}
			GameTexture.gameBitmapsMap.clear();
			GameTexture.gameBitmapsMap = null;
		}

		if ((this.trackers != null) && (this.trackers.size() > 0)) {
			for (int k = 0; k < this.trackers.size(); k++) {
				this.trackers.get(k).destroy();
			}
			this.trackers.clear();
		}

		destroyAllAnimation();
		for (AnimationObject obj : this.destroyAnimationArray) {
			obj.destroy();
		}
		this.destroyAnimationArray.clear();

		this.startV = null;
		this.endV = null;
		this.trackers = null;
		this.gameBodyArray = null;
		this.chainBodiesToDelete = null;
		this.chainsToDelete = null;
		this.bodiesToAdd = null;
		this.hotBodies = null;
		this.iceBodies = null;
		this.fragileBodies = null;

		this.bitmapFilterPaint = null;

		this.backgroundBitmap = null;
		this.backgroundName = null;

		this.starsPositions = null;

		this.path = null;
		this.pathPaint = null;

		this.gameStateFile = null;

		this.allContacts = null;
		this.tempPositionTraxckerCounters = null;
		this.chainBodiesToDelete = null;
		this.chainsToDelete = null;
		this.destroyedBodies = null;
		this.chainBodyArray = null;
		this.nailBodyArray = null;
		this.worldRectF = null;
		this.rand = null;
		this.directory = null;
		this.pathTrackerPaint = null;
		this.gameFont = null;

		this.gameStateFile = null;
		this.handler = null;

		context = null;

		heroBody = null;
		heroObject = null;
		heroTracker = null;

		starObject = null;
		doorObject = null;

		levelParameters = null;

		// Waits for the thread started in initialize(). An interrupt simply retries the join, so
		// this blocks until that thread ends. mediaContrThread and backgroundMusic are set only in
		// initialize(), so that method must have run.
		boolean retry = true;
		while (retry) {
			try {
				mediaContrThread.join();
				retry = false;
				mediaContrThread = null;
		
			} catch (InterruptedException e) {
			}
		}
		
		mediaContr=null;
		MediaController.release();
		
		backgroundMusic.stop();
		backgroundMusic.release();
		backgroundMusic=null;
		 
		
		System.gc();
	}

	/**
	 * Linear search by id with contentEquals that returns the first match or null. The hero is not
	 * in gameBodyArray, so it is never found here.
	 */
	public Body getBody(String id) {
		for (GameObject b : gameBodyArray) {
			if (id.contentEquals(b.id)) {
				return b.body;
			}
		}
		return null;
	}

	public String getGameBodyId(Body b) {
		for (GameObject gb : gameBodyArray) {
			if (b == gb.body) {
				return gb.id;
			}
		}
		return null;
	}

	/**
	 * Used by BodyContactTracker to map a contact body back to its spring wrapper. Returns null
	 * when no spring owns the body.
	 */
	public SpringBody getSpringBody(Body b) {
		SpringBody sb;
		for (Iterator<SpringBody> iterator = springBodyArray.iterator(); iterator
				.hasNext();) {
			sb = iterator.next();
			if (b == sb.body) {
				return sb;
			}
		}
		return null;
	}

	/**
	 * Checks the hero first, so heroBody must already be set by setHeroPosition. Otherwise it
	 * searches gameBodyArray and returns null for bodies such as chain links or nails.
	 */
	public GameObject getGameBody(Body b) {
		if (b == heroBody.body) {
			return heroBody;
		}
		GameObject gb;
		for (Iterator<GameObject> iterator = gameBodyArray.iterator(); iterator
				.hasNext();) {
			gb = iterator.next();
			if (b == gb.body) {
				return gb;
			}
		}
		return null;
	}

	/**
	 * Used to resolve addingArray ids. The target element must already have been added, which is
	 * why addGameElement defers elements that have children until onEndLevelLoading.
	 */
	public GameObject getGameBody(String id) {
		GameObject b;
		for (Iterator<GameObject> iterator = gameBodyArray.iterator(); iterator
				.hasNext();) {
			b = iterator.next();
			if (id.contentEquals(b.id)) {
				return b;
			}
		}
		return null;
	}

	String directory;
	File gameStateFile;
	Path path;
	Paint pathPaint;
	Paint pathTrackerPaint;

	/**
	 * Reads the saved state in writer order: two ints that are skipped, then the paused, completed
	 * and failed flags. Any IOException, including a missing file, makes it return null.
	 */
	public GameActivity.GameStateBoolens getStateBooleans() {
		GameActivity.GameStateBoolens states = new GameActivity.GameStateBoolens();

		try {
			FileInputStream fileInputStream = new FileInputStream(
					this.gameStateFile);
			ObjectInputStream in = new ObjectInputStream(fileInputStream);

			// The two leading ints are read only to advance the stream to the flags.
			in.readInt();
			in.readInt();
			states.isPaused = in.readBoolean();
			states.isCompleted = in.readBoolean();
			states.isFailed = in.readBoolean();

			fileInputStream.close();
			in.close();
		} catch (IOException ioe) {
			p("ERROR:" + ioe);
			ioe.printStackTrace();
			states = null;
		}
		return states;
	}

	/**
	 * isPaused stops update() from stepping. It also saves the hot/ice tick counters through
	 * pauseTrackingTimer and pauses the star, door and hero animations and the hero tracker.
	 */
	public void pause() {
		this.isPaused = true;
		pauseTrackingTimer();
		pauseAllAnimation();

		for (ChainBody cb : this.chainBodyArray) {
			boolean isTimerStarted = cb.isTimerStarted;
		}
	}

	/**
	 * Restores the saved hot/ice counters and resumes the animations. Timers that were idle when
	 * paused stay idle.
	 */
	public void unpause() {
		this.isPaused = false;
		unpauseTrackingTimer();
		unpauseAllAnimation();
	}

	/**
	 * Adds the fixture to the collision-exclusion set once. This only takes effect if
	 * onEndLevelLoading runs afterwards and installs the filter.
	 */
	public void putToChainContactListener(Fixture fixture) {
		if (this.unCollidedBodies.contains(fixture))
			return;
		this.unCollidedBodies.add(fixture);
	}

	/**
	 * Resets the star count and destroys every wrapper list, then clears the pending cut queues,
	 * the hot/ice/fragile lists and the trackers. The world is not disposed here; restart and
	 * clear do that afterwards. heroBody and the animation objects are left alone.
	 */
	private void destroyAllBodies() {
		starsCollected=0;
		this.unCollidedBodies.clear();

		if (this.chainBodyArray.size() > 0) {
			for (ChainBody cb : this.chainBodyArray) {
				cb.destroy();
			}
			this.chainBodyArray.clear();
		}
		if (this.jointBodyArray.size() > 0) {
			for (JointBody jb : this.jointBodyArray) {
				jb.destroy();
			}
			this.jointBodyArray.clear();
		}
		if (this.nailBodyArray.size() > 0) {
			for (NailBody nb : this.nailBodyArray) {
				nb.destroy();
			}
			this.nailBodyArray.clear();
		}

		if (this.gameBodyArray.size() > 0) {
			for (GameObject gameBody : this.gameBodyArray) {
				gameBody.destroy();
			}
			this.gameBodyArray.clear();
		}

		if (this.gunBodyArray.size() > 0) {
			for (GunBody gunBody : this.gunBodyArray) {
				gunBody.destroy();
			}
			this.gunBodyArray.clear();
		}

		if (this.springBodyArray.size() > 0) {
			for (SpringBody springBody : this.springBodyArray) {
				springBody.destroy();
			}
			this.springBodyArray.clear();
		}

		// These lists exist only after initialize(), which the first call here relies on.
		this.chainBodiesToDelete.clear();
		this.chainsToDelete.clear();
		this.bodiesToAdd.clear();
		this.jointsToDelete.clear();
		this.fragileBodies.clear();
		this.hotBodies.clear();
		this.iceBodies.clear();

		if (this.trackers.size() > 0) {
			for (int k = 0; k < this.trackers.size(); k++) {
				this.trackers.get(k).destroy();
			}
			this.trackers.clear();
		}
	}

	/**
	 * Runs from update() when isRestart is set. Wrappers are destroyed before the old world is
	 * disposed, so no wrapper still refers to a live world. A fresh world is created, the flags
	 * and cut budget are reset, and DBReader rebuilds the level from the stored levelParameters.
	 */
	private void restart() {
		p("restart");
		destroyAllBodies();
		this.world.dispose();
		System.gc();
		this.world = PhysBody.createNewWorld(GRAVITY);
		this.isHeroBurn = false;
		this.isCompleted = false;
		this.isFailed = false;
		this.availableCuts = this.levelParameters.cutLimit;

		System.gc();

		DBReader.reSetObjectsToEngine(this.levelParameters, this);
	}

	/**
	 * Shows the ad when the level names a position; otherwise the ad image is hidden.
	 */
	public void applyAdds() {
		if (this.levelParameters.adsPosition != null) {
			addAds(this.levelParameters.adsPosition);
		} else {
			this.showAds = false;
		}
	}

	/**
	 * Creates a fresh bitmap cache map, replaces any existing world, and builds the hero, door and
	 * star animations. It also allocates the chain deletion lists, creates the MediaController on
	 * a separate thread if none exists, and creates the background music. Level loading,
	 * destroyAllBodies and destroyResources all depend on this having run.
	 */
	public void initialize() {
		GameTexture.gameBitmapsMap = new HashMap<String, BitmapsCache.Cell>();

		this.isCompleted = false;
		if (this.world != null) {
			world.dispose();
		}
		this.world = PhysBody.createNewWorld(GRAVITY);

		initializeGameAnimations();
		this.isInitialized = true;
		chainBodiesToDelete = new ArrayList<Body>();
		chainsToDelete = new ArrayList<ChainBody>();
		
		// The MediaController is built off the calling thread. destroyResources joins this thread
		// before releasing it.
		mediaContrThread=new Thread(){
			@Override
			public void run(){
				if(mediaContr==null)
				mediaContr=new MediaController(context);
			}
		};
		mediaContrThread.start();
	
		backgroundMusic = new BackgroundMusic(this.context);
	}

	boolean isInitialized;

	/**
	 * Converts screen pixels plus the offset to world metres: with worldScale 25, x0 = 100 becomes
	 * 4 m. The cut itself waits for the next update() through isCutEvent.
	 */
	public void setCutLine(int x0, int y0, int x1, int y1) {

		startV.set(screenDx + x0, screenDy + y0);
		startV.scl(1.0F / worldScale);
		endV.set(screenDx + x1, screenDy + y1);
		endV.scl(1.0F / worldScale);

		this.isCutEvent = true;
	}

	/**
	 * Clears the touch state of every gun, so the next touch-up fires nothing.
	 */
	public void cancelTouchEvent() {
		for (GunBody gunBody : this.gunBodyArray) {
			gunBody.isTouched = false;
		}
	}

	/**
	 * Each touched gun fires, and its projectile joins gameBodyArray so it is stepped, drawn and
	 * cuttable. update() calls this when isTouchUp is set and no cut is pending.
	 */
	public void onTouchUp() {
		for (GunBody gunBody : this.gunBodyArray) {
			if (gunBody.isTouched) {
				GameObject shoot = gunBody.shoot();
				gameBodyArray.add(shoot);
			}
		}
	}

	/**
	 * Converts pixels to metres, then touches only the first gun containing the point. Every other
	 * gun, including later ones that also contain it, gets isTouched false. Returns whether any
	 * gun was touched.
	 */
	public boolean containsTouch(float x, float y) {
		x /= worldScale;
		y /= worldScale;
		boolean isTouched = false;
		for (GunBody gunBody : this.gunBodyArray) {
			if ((gunBody.containsPoint(x, y)) && (!isTouched)) {
				gunBody.touch();
				isTouched = true;
			} else {
				gunBody.isTouched = false;
			}
		}
		return isTouched;
	}

	/**
	 * Collects the effects of one cut line in world metres without changing the world. A cut
	 * crossing a nail aborts everything with a toast. Crossed cuttable joints are queued, and for
	 * each intact chain the first crossed dynamic link is queued. Crossed cuttable dynamic polygon
	 * bodies are split into two outlines with matching texture coordinates and queued in
	 * bodiesToAdd for update() to apply.
	 */
	private void cut(Vector2 startV, Vector2 endV) {
		float[] vertices = new float[8];
		float[] inter = new float[2];
		float[] temp = new float[4];
		int vertexCount = 4;
		boolean isIntersect;
		for (NailBody nb : this.nailBodyArray) {
			// Nail outlines are read as four vertices, which fills the eight-float array. A nail
			// with a circle fixture would return a new array and leave vertices unchanged.
			getVerticesFloatArray(nb.body, vertices, 1.0F);
			// Edge k runs from vertex k to k+1, and the last edge wraps to vertex 0. With four
			// vertices the edges are 0-1, 1-2, 2-3 and 3-0.
			for (int k = 0; k < vertexCount; k++) {
				if (k == vertexCount - 1) {
					vt0.set(vertices[(k * 2)], vertices[(k * 2 + 1)]);
					vt1.set(vertices[0], vertices[1]);
				} else {
					vt0.set(vertices[(k * 2)], vertices[(k * 2 + 1)]);
					vt1.set(vertices[((k + 1) * 2)], vertices[((k + 1) * 2 + 1)]);
				}

				// A return value of 1 counts as a crossing of the two segments.
				isIntersect = GeometryNew.findLineSegmentIntersection(startV.x,
						startV.y, endV.x, endV.y, vt0.x, vt0.y, vt1.x, vt1.y,
						inter) == 1;
				if (isIntersect) {
					handler.sendMessage(handler.obtainMessage(
							GameActivity.HANDLER_SHOW_TOAST,
							context.getString(R.string.toast_nail_intersection)));
					return;
				}
			}

		}

		// Only joints flagged canBeCut are tested. temp receives the joint's two world end points.
		for (JointBody jb : jointBodyArray) {
			if (jb.canBeCut) {
				jb.getWorldPoints(temp);
				isIntersect = GeometryNew.findLineSegmentIntersection(startV.x,
						startV.y, endV.x, endV.y, temp[0], temp[1], temp[2],
						temp[3], inter) == 1;
				if (isIntersect) {
					jointsToDelete.add(jb);
				}
			}
		}

		// The inner break plus the outer break stop at the first crossed link, so each chain is
		// queued at most once per cut. Destroyed or already cut chains are skipped.
		for (ChainBody cb : chainBodyArray) {
			isIntersect = false;

			if (!cb.isDestroyed) {
				if (!cb.isCutted) {
					for (Body body : cb.bodies) {
						if ((body != null)) {
							if (body.getType() == BodyDef.BodyType.DynamicBody) {
								getVerticesFloatArray(body, vertices, 1.0F);

								for (int k = 0; k < vertexCount; k++) {
									if (k == vertexCount - 1) {
										vt0.set(vertices[(k * 2)],
												vertices[(k * 2 + 1)]);
										vt1.set(vertices[0], vertices[1]);
									} else {
										vt0.set(vertices[(k * 2)],
												vertices[(k * 2 + 1)]);
										vt1.set(vertices[((k + 1) * 2)],
												vertices[((k + 1) * 2 + 1)]);
									}

									isIntersect = GeometryNew
											.findLineSegmentIntersection(
													startV.x, startV.y, endV.x,
													endV.y, vt0.x, vt0.y,
													vt1.x, vt1.y, inter) == 1;
									if (isIntersect) {
										chainBodiesToDelete.add(body);
										chainsToDelete.add(cb);
										break;

									}
								}
								if (isIntersect)
									break;
							}
						}
					}
				}
			}
		}

		// Every fixture is cast to PolygonShape. addCircle always builds circles with canBeCut
		// false, so its circles never reach this cast. array.contains keeps a body listed once
		// even when the line crosses two of its edges.
		ArrayList<GameObject> array = new ArrayList<GameObject>();
		for (GameObject gameBody : gameBodyArray) {
			if (!gameBody.canBeCut)
				continue;

			Body body = gameBody.body;
			Transform transform = body.getTransform();
			int len = body.getFixtureList().size;
			Array<Fixture> fixtures = body.getFixtureList();

			for (int i = 0; i < len; i++) {
				Fixture fixture;
				if (body.getType() == BodyDef.BodyType.DynamicBody) {

					fixture = fixtures.get(i);
					PolygonShape poly = (PolygonShape) fixture.getShape();
					vertexCount = poly.getVertexCount();
					for (int k = 0; k < vertexCount; k++) {
						if (k == vertexCount - 1) {
							poly.getVertex(k, vt0);
							transform.mul(vt0);
							poly.getVertex(0, vt1);
							transform.mul(vt1);
						} else {
							poly.getVertex(k, vt0);
							transform.mul(vt0);
							poly.getVertex(k + 1, vt1);
							transform.mul(vt1);
						}
						isIntersect = GeometryNew.findLineSegmentIntersection(
								startV.x, startV.y, endV.x, endV.y, vt0.x,
								vt0.y, vt1.x, vt1.y, inter) == 1;
						if (isIntersect) {
							if (!array.contains(gameBody)) {
								array.add(gameBody);
							}
						}
					}
				}
			}

		}
		// Splits each crossed body. World vertices come from the Box2D body, while texture
		// vertices come from the object's textureVertices in pixels. Each world vertex is paired
		// with the texture vertex of the same index, so both lists must have the same count and
		// order.
		for (GameObject gameBody : array) {
			Body body = gameBody.body;
			int shapeType = gameBody.shapeType;

			if (isPolygon(shapeType)) {
				
				int verticesNumber = gameBody.vertices.length / 2;
				if (verticesNumber < 3)
					continue;
				// Any exception while splitting one body abandons that body only; the rest of the
				// list is still processed.
				try {
					Vector2[] v0 = getVertices(body);
					float angle = 0.0F - body.getAngle();

					Vector2 center = body.getWorldCenter();

					float[] tempM = copyArray(gameBody.textureVertices);

					// dC is the offset from the texture centroid to the body centre in pixels.
					// Subtracting it moves the scaled cut line into texture space, so the same
					// line can cut the texture outline.
					Vector2 centerTex = GeometryNew.computePolygonCentroid(tempM);
					Vector2 dC = center.cpy().scl(worldScale).sub(centerTex);
					Vector2 newStartV = startV.cpy();
					Vector2 newEndV = endV.cpy();
					newStartV.scl(worldScale);
					newEndV.scl(worldScale);
					newStartV.sub(dC);
					newEndV.sub(dC);
					
					
					// Rotates the texture outline about its centroid by the body's current angle
					// (angle is already negated), so it lines up with the world vertices.
					rotatePoints(tempM, centerTex, angle);

					// Both lists get the same reordering (first vertex kept, rest reversed), so
					// world vertex j and texture vertex j stay paired.
					ArrayList<Vector2> v = toClockwiseVertexes(v0);
					ArrayList<Vector2> vTex = toClockwiseVertexes(floatArrayToVectorArray(tempM));

					Vector2 vA = null, vB = null;
					Vector2 v_A = null, v_B = null;
					ArrayList<Vector2> a1 = new ArrayList<Vector2>();
					ArrayList<Vector2> a2 = new ArrayList<Vector2>();
					ArrayList<Vector2> a1Tex = new ArrayList<Vector2>();
					ArrayList<Vector2> a2Tex = new ArrayList<Vector2>();
					ArrayList<Vertex> points = new ArrayList<Vertex>();
					
					for (int j = 0; j < verticesNumber; j++) {
						points.add(new Vertex(v.get(j), vTex.get(j), j));
					}
					// Walks the edges once. The first crossing starts piece a1 with vA and the
					// edge's end vertex. The second crossing finishes a1 up to vB and builds a2
					// from vB through the unused vertices back to vA. For square 0,1,2,3 cut
					// through edges 0-1 and 2-3, a1 = vA,1,2,vB and a2 = vB,3,0,vA.
					int last=-1;
					for (int j = 0; j < verticesNumber; j++) {
						int i0 = j;
						int i1 = j + 1;
						if (j == verticesNumber - 1) {
							i0 = j;
							i1 = 0;
						}
						vt0 = v.get(i0);
						vt1 = v.get(i1);
					
						Vector2 vt0_TEX = vTex.get(i0);
						Vector2 vt1_TEX = vTex.get(i1);
						
						float[] intersectionPoint = new float[2];

						isIntersect = GeometryNew.findLineSegmentIntersection(
								startV.x, startV.y, endV.x, endV.y, vt0.x,
								vt0.y, vt1.x, vt1.y, intersectionPoint) == 1;
						if (isIntersect) {

							// First crossing. Vertex i1 is marked used so that a2 later skips it.
							if (vA == null & vB == null) {
								vA = new Vector2(intersectionPoint[0],
										intersectionPoint[1]);

								float[] intersectionPoint_TEX = new float[2];
								boolean isIntersect_TEX = GeometryNew
										.findLineSegmentIntersection(
												newStartV.x, newStartV.y,
												newEndV.x, newEndV.y, vt0_TEX.x,
												vt0_TEX.y, vt1_TEX.x,
												vt1_TEX.y, intersectionPoint_TEX) == 1;

								if (isIntersect_TEX) {
									v_A = new Vector2(
											intersectionPoint_TEX[0],
											intersectionPoint_TEX[1]);
								}

								a1.add(vA);
								a1.add(vt1);
								a1Tex.add(v_A);
								a1Tex.add(vt1_TEX);
								points.get(i1).isUsed=true;
								continue;
							} else if (vA != null & vB == null) {
								vB = new Vector2(intersectionPoint[0],
										intersectionPoint[1]);

								float[] intersectionPoint_TEX1 = new float[2];
								boolean isIntersect_TEX1 = GeometryNew
										.findLineSegmentIntersection(
												newStartV.x, newStartV.y,
												newEndV.x, newEndV.y, vt0_TEX.x,
												vt0_TEX.y, vt1_TEX.x,
												vt1_TEX.y, intersectionPoint_TEX1) == 1;

								if (isIntersect_TEX1) {
									v_B = new Vector2(
											intersectionPoint_TEX1[0],
											intersectionPoint_TEX1[1]);


									//add vA --> vt0
									for (int jj=0;jj<verticesNumber;jj++){
										if(points.get(jj).isUsed) {
											if(jj==i0) {
												a1.add(vB);
												a1Tex.add(v_B);
												last=i0;
											} else {
												
												for (int l=jj+1;l<=i0;l++){
													a1.add(v.get(l));
													a1Tex.add(vTex.get(l));
													points.get(l).isUsed=true;
													last=l;
												}
												a1.add(vB);
												a1Tex.add(v_B);
											}												
											break;
										}
									}

									a2.add(vB);
									a2Tex.add(v_B);
									
									// remaining unused vertices after the second cut edge
									for (int jj=last;jj<verticesNumber;jj++){
										if(!points.get(jj).isUsed){
											points.get(jj).isUsed=true;
											a2.add(v.get(jj));
											a2Tex.add(vTex.get(jj));
										}
									}
									
									// remaining unused vertices from the start
									for (int jj=0;jj<verticesNumber;jj++){
										if(!points.get(jj).isUsed){
											points.get(jj).isUsed=true;
											a2.add(v.get(jj));
											a2Tex.add(vTex.get(jj));
										}
									}
									
									a2.add(vA);
									a2Tex.add(v_A);
									break;
								}  else {
									p("NO INTERSECTION!!!!!!!!!!!!!!! ERROR!!!!!!!!!");
								}
							}
						}
					}

					// Both pieces need at least 3 points, and at most 8, the usual Box2D polygon
					// vertex limit. Otherwise this body is left whole.
					if ((vA != null) & (vB != null)) {
						int len1 = a1.size();
						int len2 = a2.size();

						if ((len2 > 8)
								| ((!((len1 >= 3) & len1 <= 8 & len2 >= 3)))) {
						
						} else {
							// Reverses the texture pieces to counter-clockwise order and rotates
							// them back by the body angle into unrotated texture space before
							// their areas are measured.
							a1Tex = toCounterClockwiseVertexes(a1Tex);
							a2Tex = toCounterClockwiseVertexes(a2Tex);
							
							
							Vector2[] tv1 = new Vector2[a1Tex.size()];
							a1Tex.toArray(tv1);
							Vector2[] tv2 = new Vector2[a2Tex.size()];
							a2Tex.toArray(tv2);
							float[] tex1 = verticesToFloatArray(tv1);
							float[] tex2 = verticesToFloatArray(tv2);							
							rotatePoints(tex1, centerTex, gameBody.body.getAngle());
							rotatePoints(tex2, centerTex, gameBody.body.getAngle());
										
							float area1 = GeometryNew.computePolygonArea(tex1);
							float area2 = GeometryNew.computePolygonArea(tex2);
							
							float a_world_1 = GeometryNew
									.computePolygonArea(verticesToFloatArray(toCounterClockwiseVertexes(a1)));
							float a_world_2 = GeometryNew
									.computePolygonArea(verticesToFloatArray(toCounterClockwiseVertexes(a2)));
							
							// If either piece's texture area is at most MINIMAL_CUT_AREA pixels,
							// the body is not split.
							if (area1 <= MINIMAL_CUT_AREA || area2 <= MINIMAL_CUT_AREA) {
								
							} else {
								// Holds both pieces (counter-clockwise world points, texture
								// points, texture and world areas), the source object, its angle
								// and its world centre until cutBodyII runs.
								DestroyableBody d = new DestroyableBody(
										new Polygon(
												toCounterClockwiseVertexes(a1),
												Arrays.asList(floatArrayToVectorArray(tex1)),
												area1, a_world_1),
										new Polygon(
												toCounterClockwiseVertexes(a2),
												Arrays.asList(floatArrayToVectorArray(tex2)),
												area2, a_world_2),
										gameBody, gameBody.body.getAngle(),
										center);
								bodiesToAdd.add(d);
							
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Keeps the first element and appends the rest in reverse, copying all but the first.
	 * [a,b,c,d] becomes [a,d,c,b]: the winding flips while the start vertex stays.
	 */
	private ArrayList<Vector2> toCounterClockwiseVertexes(ArrayList<Vector2> v) {
		ArrayList<Vector2> r = new ArrayList<Vector2>();
		r.add(v.get(0));
		for (int k = v.size() - 1; k > 0; k--) {
			r.add(v.get(k).cpy());
		}
		return r;
	}

	/**
	 * Array form of the same reordering: [a,b,c,d] becomes [a,d,c,b].
	 */
	private Vector2[] toCounterClockwiseVertexesArray(Vector2[] v) {
		Vector2[] r = new Vector2[v.length];
		r[0] = v[0];
		int i = 1;
		for (int k = v.length - 1; k > 0; k--) {
			r[i] = v[k].cpy();
			i++;
		}
		return r;
	}

	/**
	 * Same reordering without copies, so the result shares Vector2 objects with the input.
	 * Applying it twice restores the original order.
	 */
	private ArrayList<Vector2> toClockwiseVertexes(Vector2[] v) {
		ArrayList<Vector2> r = new ArrayList<Vector2>();
		r.add(v[0]);
		for (int k = v.length - 1; k > 0; k--) {
			r.add(v[k]);
		}
		return r;
	}

	/**
	 * Counters saved by pauseTrackingTimer. Only the last hot/ice tracker's counters would be
	 * kept, and onEndLevelLoading creates at most one.
	 */
	int[] tempPositionTraxckerCounters;

	/**
	 * Saves the hot/ice tick counters, or null when no timer was running, and cancels that
	 * tracker's timer.
	 */
	private void pauseTrackingTimer() {
		this.tempPositionTraxckerCounters = null;
		if (this.trackers.size() > 0) {
			int len = this.trackers.size();
			for (int k = 0; k < len; k++) {
				if (this.trackers.get(k).type == TRACKING_HOT_ICE)
					this.tempPositionTraxckerCounters = ((BodyPositionTracker) this.trackers
							.get(k)).pause();
			}
		}
	}

	/**
	 * Reports completion with the star count as arg1. It runs from AnimationLogic.onEndAnimation
	 * when the door's end logic finishes.
	 */
	private void complete() {
			this.isCompleted = true;
			this.handler.sendMessage(this.handler.obtainMessage(GameActivity.HANDLER_LEVEL_COMPLETE, starsCollected, 0));
	}

	private void unpauseTrackingTimer() {
		if (this.trackers.size() > 0) {
			int len = this.trackers.size();
			for (int k = 0; k < len; k++) {
				if ((this.trackers.get(k).type == TRACKING_HOT_ICE)
						&& (this.tempPositionTraxckerCounters != null)
						&& (this.tempPositionTraxckerCounters.length > 0))
					((BodyPositionTracker) this.trackers.get(k))
							.unpause(this.tempPositionTraxckerCounters);
			}
		}
	}

	/**
	 * p(String) has an empty body, so this and the other p overloads produce no output.
	 */
	public void p(RectF r1, RectF r2) {
		p("RECTS   1: " + r1.left + "," + r1.top + "  " + r1.right + ","
				+ r1.bottom + "    2: " + r2.left + "," + r2.top + "  "
				+ r2.right + "," + r2.bottom);
	}

	/**
	 * A null rectangle becomes a 1x1 rectangle at (-100,-100), which no on-world rectangle
	 * intersects. Otherwise the rectangle is scaled: (50,50,100,100) times 0.04 gives (2,2,4,4).
	 */
	public RectF mulRectF(RectF r, float scalar) {
		RectF scaled;
		if (r == null) {
			scaled = new RectF(-100, -100, -99, -99);
		} else {
			scaled = new RectF(r);
			scaled.bottom *= scalar;
			scaled.top *= scalar;
			scaled.left *= scalar;
			scaled.right *= scalar;
		}
		return scaled;
	}

	/**
	 * Per-update checks for the hero: star pickup, entering the door, and every tenth call removal
	 * of bodies that fell out of the world and the failure test.
	 */
	private void trackingByMainBody() {

		if ((this.heroObject.isExist) && (heroObject.getRect() != null)) {
			// Star and door rectangles are in pixels and are scaled by 1/worldScale before being
			// compared with the hero rectangle. RectF.intersect narrows rh to the overlap whenever
			// it returns true, so later tests in this call use the narrowed rectangle.
			float worldFactor = 1F / worldScale;
			RectF rh = heroObject.getRect();

			if (this.starObject.isExist) {
				for (int k = 0; k < starsExists.length; k++) {
					if ((starsExists[k])
							&& (rh.intersect(mulRectF(starObject.getRect(k), worldFactor)))) {
						this.starsCollected++;
						starsExists[k] = false;

						// The first, second and third stars play distinct sounds; a fourth would
						// play nothing.
						switch (this.starsCollected) {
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
						}

					}
				}
				boolean allCollected = true;
				for (int k = 0; k < starsExists.length; k++) {
					if (starsExists[k]) {
						allCollected = false;
					}
				}
				if (allCollected) {
					this.starObject.isExist = false;
				}
			}

			// Runs once: doorObject.isStarted blocks repeats. The hero's physics body is destroyed
			// and its tracker stopped, then the hero shrinks through sprites 49 to 53 while moving
			// from its pixel centre to the door centre. The door starts after a delay of 60, and
			// its end logic completes the level.
			if ((this.doorObject.isExist) && (rh != null)) {
				if ((rh.intersect(mulRectF(doorObject.getRect(),
						worldFactor)))
						&& (!doorObject.isStarted)) {
					if (!heroTracker.isPaused) {
						heroTracker.pause();
						heroTracker.reset();
					}
					// The centre is copied before the body is destroyed, because the body cannot
					// be read afterwards.
					Vector2 from = this.heroObject.body.getWorldCenter()
							.cpy();
					world.destroyBody(heroObject.body);
					heroTracker.stop();
					heroObject.isPhysicBody = false;
					from.scl(worldScale);
					AnimationLogic logic = new AnimationLogic();
					logic.isHide = true;
					heroObject.setDataForTranslateSpritesEnding(new int[] {49, 50, 51, 52, 53}, 70,
							new float[] {0.68F, 0.52F, 0.36F, 0.2F, 0.04F},
							(int) from.x, (int) doorObject.getCenterX(),
							(int) from.y, (int) doorObject.getCenterY(),
							logic);
					doorObject.delay = 60;
					doorObject.start(false);
					heroObject.start(false);
				}

			}
		}

		// Counts calls and continues only on every tenth, so bounds and failure are checked on
		// calls 10, 20, 30 and so on.
		trackingCounter++;
		if (trackingCounter < 10) {
			return;
		}
		trackingCounter = 0;

		// Only dynamic bodies without isDoNotKill are tested. A body dies only when its centre and
		// every stored vertex are outside worldRectF.
		for (int i = 0, leng = this.gameBodyArray.size(); i < leng; i++) {

			GameObject gb = gameBodyArray.get(i);
			if (gb.bodyType != DBReader.DYNAMIC_BODY)
				continue;

			if (gb.isDoNotKill)
				continue;

			Vector2 center = gb.getCenterPosition();
			int k;

			if (worldRectF.contains(center.x, center.y))
				continue;

			float[] vertices;
			int len;

			boolean mustBeDead = true;
			vertices = gb.vertices;

			len = vertices.length / 2;
			for (k = 0; k < len; k++) {
				if (worldRectF.contains(vertices[k * 2], vertices[k * 2 + 1])) {
					mustBeDead = false;
					break;
				}
			}

			// killGameBody removes the object from gameBodyArray, so i and leng step back to visit
			// the element that shifted into slot i.
			if (mustBeDead) {
				if (killGameBody(gb)) {
					i--;
					leng--;
				}

			}
		}

		// The hero fails once its rectangle no longer intersects worldRectF.
		if (heroObject != null) {

			if (heroObject.isExist) {
				RectF r = this.heroObject.getRect();
				if (r != null) {
					if (!r.intersect(worldRectF)) {
						failed();
					}
				}
			}
		}
	}

	/**
	 * isFailed makes the sound and handler message happen once per level. clear() and restart()
	 * reset it.
	 */
	private void failed() {
		 if (!this.isFailed) {
			 this.isFailed = true;
			playSound(R.raw.sound_level_failed);
			 this.handler.sendMessage(this.handler.obtainMessage(GameActivity.HANDLER_LEVEL_FAILED));
		 }
	}

	/**
	 * Detaches chain joints and destroys joint wrappers attached to the body, then removes the
	 * object from the list and the world before releasing the wrapper. Always returns true.
	 */
	private boolean killGameBody(GameObject gb) {
		if (gb.chains != null) {
			for (ChainBody cb : gb.chains) {
				cb.removeJointWith(gb.body);
			}
		}
		if (gb.jointBodies != null) {
			for (JointBody jb : gb.jointBodies) {
				jb.destroy();
			}
		}
		this.gameBodyArray.remove(gb);
		this.world.destroyBody(gb.body);
		gb.destroy();
		return true;
	}

	/**
	 * Fixed step of 1/60 s, with 10 velocity and 10 position iterations per step.
	 */
	private final float WORLD_STEP_DT = 0.016666668F;

	private void worldStep() {
		this.world.step(WORLD_STEP_DT, 10, 10);
	}

	/**
	 * Budget window for update(): startTime marks its start and iterationsCount counts world steps
	 * taken in it.
	 */
	long startTime = -1L;
	int iterationsCount = 0, fps;

	/**
	 * The first step settles body transforms before each GameObject.initialize reads them. Guns
	 * are then initialised and the cached bitmap entries dropped, which needs
	 * GameTexture.gameBitmapsMap to exist.
	 */
	public void initializeLevel() {
		// world step for set body positions
		worldStep();

		int len, k;
		if (gameBodyArray != null) {
			len = gameBodyArray.size();
			for (k = 0; k < len; k++) {
				GameObject obj = gameBodyArray.get(k);
				obj.initialize();
			}
		}

		len = gunBodyArray.size();
		for (k = 0; k < len; k++) {
			GunBody gunBody = gunBodyArray.get(k);
			gunBody.initialize();
		}
		
		// Runs after every object has taken its textures.
		clearGameBitmapsCache();
	}

	/**
	 * Handles a pending level switch. clear() destroys bodies and disposes the world, cached
	 * bitmaps are unlocked, a new world is created and the help list is replaced.
	 */
	public void ifNextLevelMustBeLoaded() {
		if (this.isNextLevel) {
			clear();
			if ((GameTexture.gameBitmapsMap != null)
					&& (GameTexture.gameBitmapsMap.size() > 0)) {
				for (String key : GameTexture.gameBitmapsMap.keySet()) {
					BitmapsCache.Cell cell = GameTexture.gameBitmapsMap
							.get(key);
					cell.isLock = false;
				}

			}
			this.world = PhysBody.createNewWorld(GRAVITY);
			this.isNextLevel = false;
			this.isHeroBurn = false;
			helpObjectsArray=new ArrayList<HelpObject>();
		}
	}

	/**
	 * Number of step slots that update() skips to stay within 80 steps per second.
	 */
	int skipCycles = 0;

	public int[] getAnimationIndexes(int animation) {
		return DEFAULT_HERO_ANIMATION_SPRITE_INDEXES[animation];
	}

	/**
	 * Builds the three reusable animation objects. The hero sprite radius is the physical radius
	 * times 1.25, so 30 becomes 37.5. Sprites 49 to 53 are made from sprite 7, shrunk and centred
	 * on transparent bitmaps.
	 */
	public void initializeGameAnimations() {
		float Kr = 1.25f;
		
		AnimationParams p = new AnimationParams(0);
		p.activeSquareK = 0.7F;

		// One radius per entry; DEFAULT_HERO_RADIUS has a single element.
		float[] vertices = new float[DEFAULT_HERO_RADIUS.length];
		int k;
		for (k = 0; k < DEFAULT_HERO_RADIUS.length; k++) {
			vertices[k] = DEFAULT_HERO_RADIUS[k] * Kr;
		}

		heroObject = new AnimationObject(1, DBReader.CIRCLE_SHAPE, -400, -400, vertices, p);

		GameTexture[] gt = new GameTexture[DEFAULT_HERO_IMAGES.length];
		for (k = 0; k < DEFAULT_HERO_IMAGES.length; k++) {
			if (DEFAULT_HERO_IMAGES[k] != null) {
				gt[k] = new GameTexture(DEFAULT_HERO_IMAGES[k]);
			}
		}
		heroObject.setTextures(gt);
		heroObject.setDataForStatic(0, -1, null);
		heroObject.isExist = false;
		heroObject.setPhysicBody(null);

		// For a 75-px sprite, scale 0.68 gives a 51-px copy drawn at left (75 - 51) / 2 = 12, so
		// every copy stays centred.
		float[] scales = new float[] { 0.68F, 0.52F, 0.36F, 0.2F, 0.04F };
		int[] indexes = new int[] { 49, 50, 51, 52, 53 };
		Paint paint = new Paint();
		paint.setFilterBitmap(true);

		Bitmap bitmap;
		Canvas c;
		for (k = 0; k < indexes.length; k++) {
			bitmap = BitmapOperator.createBitmap(
					GameEngine.roundF(this.heroObject.width),
					GameEngine.roundF(this.heroObject.height), 0);
			float width = this.heroObject.width * scales[k];
			float height = this.heroObject.height * scales[k];
			float left = (this.heroObject.width - width) / 2.0F;
			float top = (this.heroObject.height - height) / 2.0F;
			c = new Canvas(bitmap);
			c.drawBitmap(this.heroObject.bitmaps[7], null, new RectF(left, top,
					left + width, top + height), paint);
			int index = indexes[k];
			this.heroObject.bitmaps[index] = bitmap;
		}
		this.heroObject.setId("HeroObject");

		// Ticks every 100 ms and compares the elapsed total with HERO_ANIMATION_PERIODS.
		heroTracker = new HeroTracker(HERO_ANIMATION_PERIODS, 100);

		// Logic attached to the door's sprite sequence. When it ends the level completes; it plays
		// the completion sound on start and asks for a 64-unit vibration on end.
		AnimationLogic endLogic = new AnimationLogic();
		endLogic.isEndOfLevel = true;
		endLogic.playSoundIdOnStart = R.raw.sound_level_complete;
		endLogic.vibrateOnEnd = 64;

		AnimationParams p1 = new AnimationParams(ANIMATION_TYPE_SPRITES_ENDING);
		p1.activeSquareK = 0.7F;
		this.doorObject = new AnimationObject(0, DBReader.CIRCLE_SHAPE, -400, -400,
				DEFAULT_HOLE_RADIUS, p1);

		gt = new GameTexture[DEFAULT_HOLE_IMAGES.length];
		for (k = 0; k < DEFAULT_HOLE_IMAGES.length; k++) {
			gt[k] = new GameTexture(DEFAULT_HOLE_IMAGES[k]);
		}

		this.doorObject.setId("DoorObject");
		this.doorObject.setTextures(gt);
		this.doorObject.setDataForSpritesEnding(new int[] { 0, 1, 2, 3, 4, 5,
				6 }, 60, endLogic);
		this.doorObject.isExist = false;

		// A single rotating object with three copies, one per star position; draw() moves it to
		// each remaining star in turn.
		AnimationParams p2 = new AnimationParams(ANIMATION_TYPE_ROTATE);
		p2.numberOfCopies = 3;
		p2.period = 100;
		p2.activeSquareK = 0.5F;
		starObject = new AnimationObject(0, DBReader.CIRCLE_SHAPE, -400, -400,
				DEFAULT_STAR_RADIUS, p2);

		GameTexture[] gt1 = new GameTexture[1];
		gt1[0] = new GameTexture(DEFAULT_STAR_IMAGE);
		this.starObject.setTextures(gt1);
		this.starObject.setDataForRotate(0, 0.5F, null);
		this.starObject.isExist = false;
		this.starObject.setId("StarObject");

		// Three star slots. setStarsPositions fills at most three coordinate pairs.
		starsPositions = new Vector2[3];
		starsExists = new boolean[3];

		
		System.gc();
	}

	

	/**
	 * Returns an explosion object ready to start. The first call builds seven frames from four
	 * images at growing sizes, each centred on a square as wide as the largest. Later calls reuse
	 * an object whose isExist is false, or create one sharing the first object's bitmaps. With
	 * displayScale 1, explosionSize is 85 and the frame sizes are 68, 85, 106, 127, 153, 153 and
	 * 153.
	 */
	public AnimationObject registerNewDestroyAnimation() {
		int len = this.destroyAnimationArray.size();
		int explosionSize;
		if (this.destroyAnimationArray.size() == 0) {
			explosionSize = (int) (85F * this.displayScale);

			GameTexture gt1 = new GameTexture("boom_0.png");
			GameTexture gt2 = new GameTexture("boom_1.png");
			GameTexture gt3 = new GameTexture("boom_2.png");
			GameTexture gt4 = new GameTexture("boom_3.png");
			Bitmap[] b = new Bitmap[] {
					gt1.getBitmap((int) (explosionSize * 0.8F),
							(int) (explosionSize * 0.8F), false,
							GameActivity.class),
					gt1.getBitmap((int) (explosionSize * 1.0F),
							(int) (explosionSize * 1.0F), false,
							GameActivity.class),
					gt1.getBitmap((int) (explosionSize * 1.25F),
							(int) (explosionSize * 1.25F), false,
							GameActivity.class),
					gt1.getBitmap((int) (explosionSize * 1.5F),
							(int) (explosionSize * 1.5), false,
							GameActivity.class),
					gt2.getBitmap((int) (explosionSize * 1.8F),
							(int) (explosionSize * 1.8F), false,
							GameActivity.class),
					gt3.getBitmap((int) (explosionSize * 1.8F),
							(int) (explosionSize * 1.8F), false,
							GameActivity.class),
					gt4.getBitmap((int) (explosionSize * 1.8F),
							(int) (explosionSize * 1.8F), false,
							GameActivity.class), };

			// Frames are padded to the widest size so they share one centre. The 68-px frame is
			// drawn at offset 153/2 - 68/2 = 76 - 34 = 42.
			int maxSize = 0;
			for (int k = 0; k < b.length; k++) {
				if (b[k].getWidth() > maxSize) {
					maxSize = b[k].getWidth();
				}
			}
			for (int k = 0; k < b.length; k++) {
				Bitmap transp = BitmapOperator.createBitmap(maxSize, maxSize, 0);
				int d = maxSize / 2 - b[k].getWidth() / 2;
				if (d < 0) {
					d = 0;
				}
				Bitmap toRecycle = b[k];
				b[k] = BitmapOperator.drawBitmapOnBitmap(transp, b[k], d, d,
						this.bitmapFilterPaint);
				toRecycle.recycle();

			}

			AnimationObject obj;
			int size = GameEngine.roundF(maxSize / this.displayScale);

			AnimationParams p = new AnimationParams(0);
			float[] v = new float[] { size / 2.0F };
			obj = new AnimationObject(0, DBReader.CIRCLE_SHAPE, -400, -400, v, p);
			obj.setBitmaps(b);
			obj.setId("DestroyAnimation_0");
			obj.isExist = true;
			this.destroyAnimationArray.add(obj);
			return obj;
		}

		// Reuses the first finished slot. New objects get the radius of the largest frame, 1.8
		// times explosionSize, in level units.
		boolean createNewObject = true;
		AnimationObject obj;
		int index = 0;
		for (int k = 0; k < len; k++) {
			if (!destroyAnimationArray.get(k).isExist) {
				index = k;
				createNewObject = false;
				break;
			}
		}
		if (createNewObject) {
			explosionSize = ((int) (85F * this.displayScale));

			int size = GameEngine.roundF(explosionSize * 1.8F
					/ this.displayScale);
			AnimationParams p = new AnimationParams(0);
			float[] v = new float[] { size / 2.0F };
			obj = new AnimationObject(0, DBReader.CIRCLE_SHAPE, -400, -400, v, p);
			obj.setBitmaps(destroyAnimationArray.get(0).getBitmaps());
			obj.setId("DestroyAnimation_0");
			obj.isExist = true;
			this.destroyAnimationArray.add(obj);
		} else {
			obj = destroyAnimationArray.get(index);
			obj.isExist = true;
		}
		return obj;
	}

	/**
	 * Rotates interleaved points in place about center by -angleInRad. With angle pi/2, the
	 * relative point (1,0) becomes (0,-1).
	 */
	private void rotatePoints(float[] v, Vector2 center, float angleInRad) {
		float sin = (float) Math.sin(angleInRad);
		float cos = (float) Math.cos(angleInRad);
		int len = v.length / 2;
		for (int k = 0; k < len; k++) {
			v[(k * 2)] -= center.x;
			v[(k * 2 + 1)] -= center.y;
			float x = v[(k * 2)] * cos + v[(k * 2 + 1)] * sin;
			float y = v[(k * 2 + 1)] * cos - v[(k * 2)] * sin;
			x += center.x;
			y += center.y;
			v[(k * 2)] = x;
			v[(k * 2 + 1)] = y;
		}
	}

	/**
	 * Integer coordinate pair. The array constructor reads only the first two elements.
	 */
	public static class Vector2I {
		public int x;
		public int y;

		public Vector2I(int[] a) {
			x = a[0];
			y = a[1];
		}

		public Vector2I(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public Vector2I copy() {
			return new Vector2I(x, y);
		}
	}

	/**
	 * A null position hides the hero off-screen. Otherwise it creates the hero as a dynamic circle
	 * and makes it an ICE body with meltingTime defaulting to 2500 ms, which is 25 ticks. It joins
	 * every hot/ice tracker and resets the hero tracker. Trackers must exist first, which
	 * onEndLevelLoading ensures.
	 */
	public void setHeroPosition(Vector2I position, int heroMeltingTime) {
		if ((position == null)) {
			this.heroObject.setPosition(-400F, -400F);
			this.heroObject.isExist = false;
		} else {
			this.isHeroBurn = false;
			// Level units to metres: position (400, 200) with factor 0.04 gives (16, 8) m.
			float worldFactor = this.displayScale / this.worldScale;
			CircleShape shape = new CircleShape();
			shape.setRadius(DEFAULT_HERO_RADIUS[0] * worldFactor);

			BodyDef bd = new BodyDef();
			bd.allowSleep = true;
			bd.position.set(position.x * worldFactor, position.y * worldFactor);

			Body body = world.createBody(bd);
			PhysParams p = new PhysParams(DEFAULT_DENSITY_FACTOR_DYNAMIC,
					DEFAULT_FRICTION_FACTOR, 0.0F);
			// Restitution 0 is non-negative, so createFixtureDef uses it and the hero does not
			// bounce.
			body.createFixture(createFixtureDef(shape, DBReader.DYNAMIC_BODY, DBReader.CIRCLE_SHAPE, p));
			body.setType(getBodyType(DBReader.DYNAMIC_BODY));
			this.heroBody = new GameObject(body);
			// Marking the hero as ICE lets BodyPositionTracker count its contact with hot bodies
			// like any ice block.
			SpecificParams sp = new SpecificParams(DBReader.ICE);
			if (heroMeltingTime > 0) {
				sp.meltingTime = heroMeltingTime;
			} else {
				sp.meltingTime = 2500;
			}
			heroBody.setSpecificParams(sp);
			this.heroBody.setRadius(DEFAULT_HERO_RADIUS[0] * this.displayScale);

			// The hero is appended to the tracker's ice list, which is the engine's iceBodies
			// list, and the tracker is re-initialised so that its per-body arrays include it.
			if (this.trackers != null) {
				Iterator<BodyTracker> iterator = this.trackers.iterator();
				while (iterator.hasNext()) {
					BodyTracker bt = iterator.next();
					if (bt.type == TRACKING_HOT_ICE) {
						BodyPositionTracker bpt = (BodyPositionTracker) bt;
						bpt.bodyArray1.add(this.heroBody);
						bpt.initialize();
					}
				}
			}

		
			this.heroObject.setDataForStatic(0, -1, null);
			this.heroObject.setPhysicBody(body);
			this.heroTracker.setBody(body);
			this.heroTracker.reset();
			Vector2 c = body.getWorldCenter().cpy();
			this.heroObject.setPosition(c.scl(worldScale));
			this.heroObject.isExist = true;
		}
	}

	/**
	 * Level units times displayScale give the door centre in pixels. A null position hides the
	 * door.
	 */
	public void setDoorPosition(Vector2I position) {
		if ((position == null)) {
			this.doorObject.isExist = false;
			this.doorObject.setPosition(-400F, -400F);
		} else {
			this.doorObject.reset();
			this.doorObject.setPosition(position.x * this.displayScale,
					position.y * this.displayScale);
			this.doorObject.isExist = true;
			this.doorObject.updateRect();
		}
	}

	/**
	 * positions holds flat x,y pairs in level units, at most three pairs to fit starsExists. A
	 * null array hides all stars.
	 */
	public void setStarsPositions(int[] positions) {
		if (positions == null) {
			this.starObject.isExist = false;
			this.starObject.setPosition(-400F, -400F);
			for (int k = 0; k < starsExists.length; k++) {
				starsExists[k] = false;
			}
		} else {
			int num = positions.length / 2;
			this.starObject.reset();
			for (int k = 0; k < num; k++) {
				int x = positions[(k * 2 + 0)];
				int y = positions[(k * 2 + 1)];
				this.starObject.setPosition(k, x * this.displayScale, y
						* this.displayScale);
				this.starsExists[k] = true;
			}
			this.starObject.updateRect();
			this.starObject.isExist = true;
		}
	}

	/**
	 * Pairs consecutive floats. An odd trailing value is ignored, so [1,2,3,4,5] gives two
	 * vectors.
	 */
	public static Vector2[] floatArrayToVectorArray(float[] vertices) {
		int len = vertices.length / 2;
		Vector2[] v = new Vector2[len];
		for (int k = 0; k < len; k++) {
			v[k] = new Vector2(vertices[(k * 2)], vertices[(k * 2 + 1)]);
		}
		return v;
	}

	/**
	 * Debug dumps that go through the empty p(String).
	 */
	private void p(Vector2[] v) {
		float[] f = verticesToFloatArray(v);
		p("---------------Vector2[] =" + v);
		for (int k = 0; k < f.length / 2; k++) {
			p(f[(k * 2)] + "f, " + f[(k * 2 + 1)] + "f,");
		}
		p("---------------------------");
	}

	private void p(float[] v) {
		p("---------------float[] =" + v);
		for (int k = 0; k < v.length; k += 2) {
			p(v[(k + 0)] + "f, " + v[(k + 1)] + "f,");
		}
		p("---------------------------");
	}

	/**
	 * Only animations that currently exist are paused; the hero tracker is paused whenever
	 * present.
	 */
	private void pauseAllAnimation() {
		if (this.starObject.isExist) {
			this.starObject.pause();
		}
		if (this.doorObject.isExist) {
			this.doorObject.pause();
		}
		if (this.heroObject.isExist) {
			this.heroObject.pause();
		}
		if (this.heroTracker != null) {
			this.heroTracker.pause();
		}
	}

	private void unpauseAllAnimation() {
		if (this.starObject.isExist) {
			this.starObject.unpause();
		}
		if (this.doorObject.isExist) {
			this.doorObject.unpause();
		}
		if (this.heroObject.isExist) {
			this.heroObject.unpause();
		}
		if (this.heroTracker != null) {
			this.heroTracker.unpause();
		}
	}

	/**
	 * Releases the star, door and hero animations and the hero tracker when they are present.
	 */
	public void destroyAllAnimation() {
		if (this.starObject != null) {
			this.starObject.destroy();
		}
		if (this.doorObject != null) {
			this.doorObject.destroy();
		}
		if (this.heroTracker != null) {
			this.heroTracker.destroy();
		}
		if (this.heroObject != null) {
			this.heroObject.destroy();
		}
	}

	/**
	 * The door is not started here; trackingByMainBody starts it when the hero arrives.
	 */
	public void startAllAnimation() {
		if (this.starObject.isExist) {
			this.starObject.start(false);
		}
		if (this.heroObject.isExist) {
			this.heroObject.start(false);
		}
		if (this.heroTracker != null) {
			this.heroTracker.start();
		}
	}

	boolean isSound;
	boolean isMusic;
	boolean isVibration;

	public void stopBackgroundMusic(){
		if(this.backgroundMusic.isPlayed){
			this.backgroundMusic.stop();
		}

	}
	
	/**
	 * Stores the preferences. Music starts or stops at once, while the sound flag is read by
	 * playSound on every call.
	 */
	public void updatePreferences(boolean isSound, boolean isMusic,
			boolean isVibration, boolean isHelp) {
		this.isSound = isSound;
		this.isMusic = isMusic;
		this.isVibration = isVibration;

		this.isHelp = isHelp;
		
		if (isMusic) {
			if (!this.backgroundMusic.isPlayed) {
				this.backgroundMusic.play();
			}
		} else {
			if (this.backgroundMusic.isPlayed) {
				this.backgroundMusic.stop();
			}
		}
	}

	/**
	 * One frame of game logic: an optional restart, then, unless paused or stopped, the pending
	 * cut or touch-up, up to three budgeted world steps and the per-frame trackers.
	 */
	public void update() {
		// Restart runs even while paused or stopped.
		if (this.isRestart) {
			restart();
			this.isRestart = false;
		}
		boolean isDestroyed;
		if ((!this.isPaused) && (!this.stopWorld)) {

			if (startTime == -1L) {
				startTime = System.currentTimeMillis();
				iterationsCount = 0;
				fps = 0;
			}

			this.isEndOfCicle = false;

			// cut() fills the queues. With cuts left they are applied; with none left, a toast and
			// sound are posted and the budget is unchanged.
			if (this.isCutEvent) {
				cut(startV, endV);
				int k;

				int len = this.bodiesToAdd.size();
				if (this.availableCuts > 0) {
					boolean wasCut = false;
					// cutBodyII appends replaced bodies to this list; they are destroyed below,
					// after all pieces exist.
					destroyedBodies = new ArrayList<Body>();
					k = 0;
					// k-- followed by k++ keeps k at 0 while the head is removed, so the queue
					// drains front to back.
					while (len > 0) {
						DestroyableBody db = bodiesToAdd
								.get(k);
						isDestroyed = cutBodyII(db);
						if (isDestroyed) {
							wasCut = true;
						}
						bodiesToAdd.remove(db);
						k--;
						len--;
						k++;
					}
					// Walks the paired lists, stepping k and len back after each removal so the
					// head pair is always the next one handled.
					if (this.chainsToDelete.size() > 0) {
						ChainBody cb;
						len = this.chainsToDelete.size();
						Body b;
						for (k = 0; k < len; k++) {
							cb = this.chainsToDelete.get(k);
							if (k < this.chainBodiesToDelete.size()) {
								b = this.chainBodiesToDelete.get(k);
								if (b != null) {
									cb.cut(b);
									wasCut = true;
								}
								this.chainBodiesToDelete.remove(b);
								this.chainsToDelete.remove(cb);
								k--;
								len--;
							}

						}
					}

					if (this.jointsToDelete.size() > 0) {
						len = this.jointsToDelete.size();
						k = 0;
						while (len > 0) {
							JointBody jb = this.jointsToDelete
									.get(k);
							jb.destroy();
							this.jointBodyArray.remove(jb);
							wasCut = true;

							this.jointsToDelete.remove(k);
							k--;
							len--;
							k++;
						}

					}

					// The budget drops once per gesture however many bodies, chains or joints were
					// cut.
					if (wasCut) {
						if (this.destroyedBodies.size() > 0) {

							for (Body b : this.destroyedBodies) {
								this.world.destroyBody(b);

							}
							this.destroyedBodies = null;
						}
						this.availableCuts -= 1;

						playSound(R.raw.sound_cut);
					}
				} else {
					this.handler.sendMessage(this.handler.obtainMessage(
							GameActivity.HANDLER_SHOW_TOAST,
							this.context
									.getString(R.string.toast_no_cuts)));
					playSound(R.raw.sound_no_cut);
				}
				this.isCutEvent = false;
			} else if(isTouchUp){
				onTouchUp();
				isTouchUp=false;
			}

			// The first fragile tracker, if any, runs after every world step because it needs that
			// step's contact list.
			BodyContactTracker bft = null;
			if (!this.isCompleted)
				if (this.trackers.size() > 0) {
					int len = this.trackers.size();
					for (int k = 0; k < len; k++) {
						if (this.trackers.get(k).type == TRACKING_FRAGILE) {
							bft = (BodyContactTracker) this.trackers.get(k);
							break;
						}
					}
				}

			// Up to three step slots per update. After each step iterMax = roundF(80 x elapsed ms
			// / 1000). At 500 ms iterMax is 40; after 45 steps skipCycles becomes 5, capped to 3,
			// so the next three slots do not step.
			for (int k = 0; k < 3; k++) {

				if (skipCycles > 0) {
					skipCycles--;
				} else {

					// Normal mode steps every slot; test mode steps only when a single step was
					// requested.
					if (!isTestPhysicMod) {
						worldStep();

						this.allContacts = this.world.getContactList();
						if (bft != null)
							bft.updateTracking();
					} else {
						if (isNextPhysicIteration) {
							isNextPhysicIteration = false;
							worldStep();

							this.allContacts = this.world.getContactList();
							if (bft != null)
								bft.updateTracking();
						}
					}

					iterationsCount++;
					for (GunBody gunBody : gunBodyArray) {
						if (gunBody.isTouched) {
							gunBody.update();
						}
					}
					// Elapsed time since the window began, used for the step budget.
					long dt = System.currentTimeMillis() - startTime;

					int iterMax = GameEngine.roundF(80F * dt / 1000F);
					if (iterationsCount > iterMax) {
						skipCycles = iterationsCount - iterMax;
						if (skipCycles > 3)
							skipCycles = 3;
					}

				}
			}

			// Hot/ice trackers, the hero tracker and trackingByMainBody run once per update after
			// stepping, and only while the level is not completed.
			if (!this.isCompleted) {
				if (this.trackers.size() > 0) {
					int len = this.trackers.size();
					for (int k = 0; k < len; k++) {
						int type = this.trackers.get(k).type;

						if (type == TRACKING_HOT_ICE) {
							BodyPositionTracker bpt = (BodyPositionTracker) this.trackers
									.get(k);
							bpt.updateTracking();
						}
					}
				}

				if (heroTracker != null) {
					heroTracker.updateTracking();
				}
				trackingByMainBody();
			}
			
			// Restarts the budget window every second; fps counts update calls within it.
			if ((System.currentTimeMillis() - startTime) >= 1000) {
				iterationsCount = 0;
				fps = 0;
				startTime = System.currentTimeMillis();
			} else {
				fps++;
			}
		} else {
			// While paused or stopped the window is dropped, so paused time does not count toward
			// the step budget.
			startTime = -1L;
			iterationsCount = 0;
		}
	}

	/**
	 * Paints back to front: help, door, chains, joints, bodies, guns, springs, nails, stars, hero,
	 * explosions. Hot/ice indicators are drawn while the level is neither completed nor failed,
	 * and the ad is drawn last. A pending clear runs after painting, with isClearedFinished
	 * signalling that it is done.
	 */
	public void draw(Canvas c) {

		int len, k;
		if (!this.stopWorld) {

			if (helpObjectsArray != null) {
				len = helpObjectsArray.size();

				for (int k1 = 0; k1 < len; k1++) {
					HelpObject h = helpObjectsArray.get(k1);
					h.draw(c, this.screenDx, this.screenDy);
				}
			}
			if (this.doorObject != null) {
				this.doorObject.draw(c, this.screenDx, this.screenDy);
			}
			if (chainBodyArray != null) {
				len = chainBodyArray.size();
				for (int k1 = 0; k1 < len; k1++) {
					ChainBody cb = chainBodyArray.get(k1);
					cb.draw(c, this.screenDx, this.screenDy);
				}
			}
			if ((jointBodyArray != null) && (jointBodyArray.size() > 0)) {
				for (JointBody jb : jointBodyArray) {
					if (jb != null) {
						jb.draw(c, this.screenDx, this.screenDy);
					}
				}
			}
			if (gameBodyArray != null) {
				len = gameBodyArray.size();
				for (k = 0; k < len; k++) {
					GameObject gb = gameBodyArray.get(k);
					gb.draw(c, this.screenDx, this.screenDy);
				}
			}

			len = gunBodyArray.size();
			for (k = 0; k < len; k++) {
				GunBody gunBody = gunBodyArray.get(k);
				gunBody.draw(c, this.screenDx, this.screenDy);
			}
			
			len = springBodyArray.size();
			for (k = 0; k < len; k++) {
				SpringBody springBody = springBodyArray.get(k);
				springBody.draw(c, this.screenDx, this.screenDy);
			}

			if (nailBodyArray != null) {
				len = nailBodyArray.size();
				for (k = 0; k < len; k++) {
					NailBody nb = nailBodyArray.get(k);
					nb.draw(c, this.screenDx, this.screenDy);
				}
			}

			// The single star object is repositioned to each remaining star's stored copy position
			// before each draw.
			if ((this.starObject != null) && (this.starObject.isExist)
					&& (this.starsExists != null)) {
				len = this.starsExists.length;
				for (k = 0; k < len; k++) {
					if (this.starsExists[k]) {
						this.starObject.left = this.starObject.mpx[k];
						this.starObject.top = this.starObject.mpy[k];
						this.starObject.draw(c, this.screenDx, this.screenDy);
					}
				}
			}

			

			if ((this.heroObject != null) && (this.heroObject.isExist)) {
				this.heroObject.draw(c, this.screenDx, this.screenDy);
			}
			
			len = destroyAnimationArray.size();
			for (k = 0; k < len; k++) {
				AnimationObject obj = this.destroyAnimationArray
						.get(k);
				obj.draw(c, this.screenDx, this.screenDy);
				obj = null;
			}
		}
		// These indicators are drawn even when stopWorld is set.
		if ((!this.isCompleted) && (!this.isFailed)) {
			if (this.trackers.size() > 0) {
				len = this.trackers.size();
				for (k = 0; k < len; k++) {
					if (this.trackers.get(k).type == TRACKING_HOT_ICE)
						((BodyPositionTracker) this.trackers.get(k)).draw(c);
				}
			}
		}

		// The ad is drawn only while enabled and its bitmap has not been recycled.
		if ((this.showAds) && (this.adBitmap != null)
				&& (!this.adBitmap.isRecycled())) {
			c.drawBitmap(this.adBitmap, this.adX, this.adY, null);
		}
		this.isEndOfCicle = true;
		// Clearing here happens after the frame is painted, so the lists are never emptied partway
		// through a draw.
		if (this.isCleared) {
			clear();
			this.isClearedFinished = true;
		}

	}

	/**
	 * Has an empty body, so HeroTracker's calls record nothing.
	 */
	private void putToStringLog(String text, int i) {
	}

	private void drawStringLog(Canvas c) {
		for (int i = 0; i < this.stringLog.length; i++) {
			if (this.stringLog[i] == null) {
				continue;
			}
			c.drawText(this.stringLog[i], 5.0F, 10 + i * 15, this.stringLogPaint);
		}
	}

	/**
	 * Resets level flags and sets stopWorld so draw and update skip the world. It destroys all
	 * wrappers, then disposes the world, ignoring any exception, and leaves world null. A new
	 * world must be created before stepping again; ifNextLevelMustBeLoaded does this.
	 */
	public void clear() {
		this.starsCollected=0;
		isFailed = false;
		stopWorld = true;
		isCompleted = false;
		destroyAllBodies();
		isCutEvent = false;
		try {
			this.world.dispose();
		} catch (Exception e) {
		} finally {
			this.world = null;
			this.isClearedFinished = true;
			this.isCleared = false;
		}

	}

	/**
	 * Empty: debug output through this method is discarded.
	 */
	public static void p(String s) {
	}

	/**
	 * Moves vertices to be relative to center and rotates them by -angleInRad, giving local
	 * coordinates for a body placed at center with that angle. With angle pi/2, world offset (0,1)
	 * becomes local (1,0).
	 */
	private void toDefaultCoordinates(float[] vertices, Vector2 center,
			float angleInRad) {
		float angle = 0.0F - angleInRad;
		double sin = Math.sin(angle);
		double cos = Math.cos(angle);
		int len = vertices.length / 2;
		for (int k = 0; k < len; k++) {
			vertices[(k * 2)] -= center.x;
			vertices[(k * 2 + 1)] -= center.y;
			double x = vertices[(k * 2)] * cos - vertices[(k * 2 + 1)] * sin;
			double y = vertices[(k * 2)] * sin + vertices[(k * 2 + 1)] * cos;
			vertices[(k * 2)] = (float) x;
			vertices[(k * 2 + 1)] = (float) y;
		}
	}

	/**
	 * Scales every element in place, x and y alike.
	 */
	public static void multiplyFloatArray(float[] vertices, float scalar) {
		int len = vertices.length;
		for (int k = 0; k < len; k++) {
			vertices[k] *= scalar;
		}
	}

	/**
	 * Shifts each x by dx and each y by dy in place. An odd-length array is left unchanged.
	 */
	private void addToFloatArray(float[] vertices, float dx, float dy) {
		int len = vertices.length;
		if (len % 2 == 0) {
			for (int k = 0; k < len; k += 2) {
				vertices[k] += dx;
				vertices[(k + 1)] += dy;
			}
		} else {
			p("ERROR: vertices.length % 2 != 0");
		}
	}

	/**
	 * Element-by-element copy into a new array of the same length.
	 */
	public static float[] copyArray(float[] vertices) {
		int len = vertices.length;
		float[] a = new float[len];
		for (int k = 0; k < len; k++) {
			a[k] = vertices[k];
		}
		return a;
	}

	/**
	 * Any code other than STATIC_BODY or DYNAMIC_BODY falls back to a static body.
	 */
	public static BodyDef.BodyType getBodyType(int bodyType) {
		switch (bodyType) {
		case DBReader.STATIC_BODY:
			return BodyDef.BodyType.StaticBody;
		case DBReader.DYNAMIC_BODY:
			return BodyDef.BodyType.DynamicBody;
		default:
			return BodyDef.BodyType.StaticBody;
		}
	}

	/**
	 * Returns null when DBReader.isUsing rejects the name, so objects may receive a null texture.
	 */
	private GameTexture getGameTexture(String s) {
		return DBReader.isUsing(s) ? new GameTexture(s) : null;
	}

	public void addSimpleNail(NailBody nb) {
		this.nailBodyArray.add(nb);
	}

	/**
	 * Centres the rectangle on the origin and rotates only the two corners that define it by
	 * -angleInRad. The result is centred at the origin, not at r's centre: angle 0 with
	 * (10,10,30,20) gives (-10,-5,10,5).
	 */
	public RectF getRotatedRectangle(RectF r, float angleInRad) {
		float angle = 0.0F - angleInRad;
		double sin = Math.sin(angle);
		double cos = Math.cos(angle);
		float cx = r.centerX();
		float cy = r.centerY();
		RectF centered = new RectF(r);
		centered.left -= cx;
		centered.top -= cy;
		centered.right -= cx;
		centered.bottom -= cy;
		RectF rotated = new RectF();
		rotated.left = (float) (centered.left * cos - centered.top * sin);
		rotated.top = (float) (centered.left * sin + centered.top * cos);
		rotated.right = (float) (centered.right * cos - centered.bottom * sin);
		rotated.bottom = (float) (centered.right * sin + centered.bottom * cos);
		return rotated;
	}

	/**
	 * Replaces one body with two dynamic bodies built from the queued pieces. It returns false
	 * without changes if a nail lies in neither piece. Otherwise it copies the old body's motion
	 * and phys params to both pieces, re-attaches nails, and removes joint and chain attachments
	 * to the old body. The old body is queued in destroyedBodies for update() to remove.
	 */
	private boolean cutBodyII(DestroyableBody bodyToDestroy) {

		GameObject destoyedBody = bodyToDestroy.gameBody;

		float[] textureVertices = destoyedBody.textureVertices;
		float[] vertices1 = verticesToFloatArray(bodyToDestroy.polygon1.points);
		float[] vertices2 = verticesToFloatArray(bodyToDestroy.polygon2.points);
		float[] tex1 = verticesToFloatArray(bodyToDestroy.polygon1.tex);
		float[] tex2 = verticesToFloatArray(bodyToDestroy.polygon2.tex);

		List<NailBody> nails1 = new ArrayList<NailBody>();
		List<NailBody> nails2 = new ArrayList<NailBody>();

		// Each nail goes to the piece containing its world centre, testing piece 1 first.
		if (destoyedBody.nailBodies != null) {
			int len = destoyedBody.nailBodies.size();
			for (int k = 0; k < len; k++) {

				NailBody nb = destoyedBody.nailBodies.get(k);
				temp.set(nb.body.getWorldCenter());
				// The point test uses world-space outlines, so it must happen before
				// toDefaultCoordinates rewrites vertices1 and vertices2 in place.
				if (GeometryNew.isPointInsidePolygon(vertices1, temp)) {
					nails1.add(nb);
				} else {
					if (!GeometryNew.isPointInsidePolygon(vertices2, temp)) {
						p("UNUSED  !!!");
						return false;
					}
					nails2.add(nb);
				}

			}
		}

		// Each piece's body is placed at its centroid and given the old angle, so the outlines
		// become local coordinates around that centroid.
		Vector2 center1 = GeometryNew.computeCentroid(vertices1);
		Vector2 center2 = GeometryNew.computeCentroid(vertices2);

		toDefaultCoordinates(vertices1, center1, bodyToDestroy.angleInRad);
		toDefaultCoordinates(vertices2, center2, bodyToDestroy.angleInRad);

		// The old object is removed from gameBodyArray before the new pieces are added, so it is
		// not drawn or tracked again.
		this.gameBodyArray.remove(bodyToDestroy.gameBody);
		Body oldBody = bodyToDestroy.gameBody.body;

		float angularDamping = oldBody.getAngularDamping();
		float angulatVelocity = oldBody.getAngularVelocity();
		float inertia = oldBody.getInertia();
		float linearDamping = oldBody.getLinearDamping();
		Vector2 linearVelocity = oldBody.getLinearVelocity();

		p("angularDamping=" + angularDamping);
		p("angulatVelocity=" + angulatVelocity);
		p("inertia=" + inertia);
		p("linearDamping=" + linearDamping);
		p("linaerVelocity: x=" + linearVelocity.x + "  y=" + linearVelocity.y);

		p(center1.toString() + "  " + center1.hashCode());
		p(vertices1);
		p(center2.toString() + "  " + center1.hashCode());
		p(vertices2);

		String id = bodyToDestroy.gameBody.id;
		PolygonShape shape = new PolygonShape();

		shape.set(floatArrayToVectorArray(vertices1));
		BodyDef bd = new BodyDef();
		bd.type = BodyDef.BodyType.DynamicBody;
		bd.position.set(center1);
		bd.angle = bodyToDestroy.angleInRad;

		Body body = this.world.createBody(bd);
		body.createFixture(createFixtureDef(shape, DBReader.DYNAMIC_BODY, DBReader.POLYGON_SHAPE,
				bodyToDestroy.gameBody.physParams));

		GameObject gameBody = new GameObject(DBReader.DYNAMIC_BODY, DBReader.POLYGON_SHAPE, body, true, vertices1);

		// A piece whose world area is at most 0.0125 square metres does not inherit damping or
		// velocity and is flagged isTracking. A 0.1 x 0.1 m piece, area 0.01, falls in this case.
		if (bodyToDestroy.polygon1.worldArea > MINIMAL_CUT_WORLD_AREA) {
			body.setAngularDamping(angularDamping);
			body.setAngularVelocity(angulatVelocity);
			body.setLinearDamping(linearDamping);
			body.setLinearVelocity(linearVelocity.cpy());
		} else {
			gameBody.isTracking = true;
		}

		gameBody.setShader(destoyedBody.shaderPaint, tex1, destoyedBody.texture);
		gameBody.setPhysParams(bodyToDestroy.gameBody.physParams);
		gameBody.id = id + "#1";

		// Each nail's joint to the old body is destroyed and rebuilt on the piece containing it.
		for (NailBody nb : nails1) {
			this.world.destroyJoint(nb.joint);
			nb.reinitialize(gameBody.body);
			gameBody.addNailBody(nb);
		}

		this.gameBodyArray.add(gameBody);

		PolygonShape shape1 = new PolygonShape();
		shape1.set(floatArrayToVectorArray(vertices2));
		BodyDef bd1 = new BodyDef();
		bd1.type = BodyDef.BodyType.DynamicBody;
		bd1.position.set(center2);
		bd1.angle = bodyToDestroy.angleInRad;

		body = this.world.createBody(bd1);
		body.createFixture(createFixtureDef(shape1, DBReader.DYNAMIC_BODY, DBReader.POLYGON_SHAPE,
				bodyToDestroy.gameBody.physParams));

		gameBody = new GameObject(DBReader.DYNAMIC_BODY, DBReader.POLYGON_SHAPE, body, true, vertices2);

		if (bodyToDestroy.polygon2.worldArea > MINIMAL_CUT_WORLD_AREA) {
			body.setAngularDamping(angularDamping);
			body.setAngularVelocity(angulatVelocity);
			body.setLinearDamping(linearDamping);
			body.setLinearVelocity(linearVelocity.cpy());
		} else {
			gameBody.isTracking = true;
		}

		gameBody.setShader(destoyedBody.shaderPaint, tex2, destoyedBody.texture);
		gameBody.setPhysParams(bodyToDestroy.gameBody.physParams);
		gameBody.id = id + "#2";

		for (NailBody nb : nails2) {
			this.world.destroyJoint(nb.joint);
			nb.reinitialize(gameBody.body);
			gameBody.addNailBody(nb);
		}

		this.gameBodyArray.add(gameBody);

		// Only the first JointBody whose joint touches the old body is destroyed; the loop then
		// stops.
		for (JointBody jb : this.jointBodyArray) {
			if ((oldBody != null) && (jb.joint != null)) {
				if ((jb.joint.getBodyA().equals(oldBody))
						|| (jb.joint.getBodyB().equals(oldBody))) {
					jb.destroy();
					break;
				}
			}
		}

		// Chains release any joint to the old body, leaving their links hanging free.
		for (ChainBody cb : this.chainBodyArray) {
			cb.removeJointWith(oldBody);
		}
		// The old Box2D body is destroyed later in update(); only the wrapper is released here.
		this.destroyedBodies.add(bodyToDestroy.gameBody.body);
		bodyToDestroy.gameBody.destroy();
		bodyToDestroy = null;

		return true;
	}

	/**
	 * Measures how long the hero has rested and drives idle animations. A java.util.Timer thread
	 * adds delay to counter every delay ms. updateTracking, called from update(), starts an
	 * animation when counter exactly equals a period while the hero sleeps, and shows moving frame
	 * 7 while it is awake. pause cancels the timer, and unpause restarts it unless stop() was
	 * called.
	 */
	public class HeroTracker {
		private long counter = 0L;
		private Timer timer;
		private Vector2 lastCenter = new Vector2();
		float lastAngle;
		Body body;
		int[] periods;
		int delay = 100;
		int arrayIndex = 0;
		boolean isPaused;
		boolean isStoped;

		public HeroTracker(int[] periods, int delay) {
			this.periods = periods;
			this.delay = delay;
		}

		/**
		 * With a null body only lastCenter and lastAngle are reset; the body field keeps its
		 * previous value.
		 */
		public void setBody(Body body) {
			if ((body == null) || (body.getWorldCenter() == null)) {
				this.lastCenter.set(0F, 0F);
				this.lastAngle = 0F;
			} else {
				this.body = body;
				this.lastCenter.set(body.getWorldCenter());
				this.lastAngle = body.getAngle();
			}
		}

		public void reset() {
			this.counter = 0L;
			this.isStoped = false;
			this.isPaused = false;
		}

		/**
		 * Sets isPaused only if a timer was running.
		 */
		public void pause() {
			if (this.timer != null) {
				this.isPaused = true;
				this.timer.cancel();
				this.timer = null;
			}
		}

		public void unpause() {
			this.isPaused = false;
			if (!this.isStoped) {
				start();
			}
		}

		/**
		 * Replaces any running timer. The first tick comes after delay ms, then one every delay
		 * ms. An IllegalStateException from scheduling is printed and the tracker runs without a
		 * timer.
		 */
		public void start() {
			if (this.timer != null) {
				this.timer.cancel();
			}
			this.isPaused = false;
			try {
				this.timer = new Timer();
				this.timer.schedule(new TimerTask() {
					@Override
					public void run() {
						GameEngine.HeroTracker.this.counter += GameEngine.HeroTracker.this.delay;
					}
				}, this.delay, this.delay);
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
			}
		}

		public void destroy() {
			pause();
			reset();
			this.body = null;
			this.periods = null;
		}

		public void stop() {
			this.isStoped = true;
		}

		/**
		 * Returns at once when paused or stopped. If the body is null the counter is reset, so no
		 * idle animation starts.
		 */
		public void updateTracking() {
			if ((this.isPaused) || (this.isStoped)) {
				return;
			}
			if (this.body != null) {
				this.body.getLinearVelocity().len();
				putToStringLog(this.body.isAwake() + " - "
						+ this.body.isActive(), 0);
				// Box2D marks a body not awake after it rests for a while, so idle animations
				// begin only once the hero is truly still. Reaching the last period resets the
				// counter, so the cycle repeats every 11 seconds.
				if (!this.body.isAwake()) {
					for (int k = 0, len = this.periods.length; k < len; k++) {
						if ((this.counter == this.periods[k])
								&& (!GameEngine.this.heroObject.isStarted)) {
							if (k == len - 1) {
								this.counter = 0L;
							}
							if (!GameEngine.this.isHeroBurn) {
								GameEngine.this.changeHeroAnimation(k);
							}
							break;
						}
					}
					// Once asleep, the moving frame 7 is replaced by resting frame 0.
					if ((!GameEngine.this.isHeroBurn)
							&& (GameEngine.this.heroObject.params.type == ANIMATION_TYPE_STATIC)
							&& (GameEngine.this.heroObject.index == 7)) {
						GameEngine.this.heroObject.setDataForStatic(0, -1, null);
					}
				} else if (GameEngine.this.isHeroBurn) {

				} else {
					// Movement shows frame 7. A still frame other than 7 is swapped; a running
					// idle animation is stopped first. While burning, the burn frame is left in
					// place.
					boolean isStaticIdle = (!GameEngine.this.heroObject.isStarted)
							&& (GameEngine.this.heroObject.params.type == ANIMATION_TYPE_STATIC);

					if ((isStaticIdle) && (GameEngine.this.heroObject.params.type == ANIMATION_TYPE_STATIC)) {
						if (GameEngine.this.heroObject.index == 0) {
							GameEngine.this.heroObject.setDataForStatic(7, -1,
									null);
						} else if (GameEngine.this.heroObject.index != 7) {
							GameEngine.this.heroObject.setDataForStatic(7, -1,
									null);
						}
					} else {
						GameEngine.this.heroObject.stopIfRunning();
						GameEngine.this.heroObject.setDataForStatic(7, -1, null);
					}
				}
			} else {
				this.counter = 0L;
			}
		}
	}

	/**
	 * Starts the idle animation for period index k. The same k twice in a row is ignored through
	 * lastAnimK. The pick is random within the row; when the hero is tilted more than 5 degrees,
	 * turns, jumps and happy are re-rolled away. Rows 0 to 9 hold none of those, and row 10 still
	 * has boring, wave and sleep.
	 */
	private void changeHeroAnimation(int k) {
		if (!this.heroObject.isExist)
			return;

		// Prevents the same period from restarting its animation on every update while the counter
		// holds that value.
		if (k == this.lastAnimK) {
			return;
		}

		this.lastAnimK = k;

		int[] anim = HERO_ANIMATIONS_IN_PERIOD[k];
		int index = Math.abs(rand.nextInt(anim.length));
		float heroAngle = (float) Math.toDegrees(this.heroBody.body.getAngle());

		int choosedAnimation = anim[index];
		// Tilt is measured from the body angle in degrees, so 0.1 rad (about 5.7 degrees) already
		// counts as tilted.
		if (Math.abs(heroAngle) > 5F) {
			while ((choosedAnimation == AHERO_TURN_LEFT)
					|| (choosedAnimation == AHERO_TURN_RIGHT)
					|| (choosedAnimation == AHERO_JUMP)
					|| (choosedAnimation == AHERO_HAPPY)) {
				index = Math.abs(rand.nextInt(anim.length));
				choosedAnimation = anim[index];
			}
		}

		int[] indexes = getAnimationIndexes(choosedAnimation);
		AnimationLogic logic = new AnimationLogic();

		switch (choosedAnimation) {
		case AHERO_BORING:
			logic.playSoundIdOnStart = R.raw.sound_boring;
			break;
		case AHERO_HAPPY:
			logic.playSoundIdOnStart = R.raw.sound_happy;
			break;
		case AHERO_WAVE:
			logic.playSoundIdOnStart = R.raw.sound_wave;
			break;
		case AHERO_TURN_LEFT:
		case AHERO_TURN_RIGHT:
			logic.playSoundIdOnStart = R.raw.sound_turn;
			break;
		case AHERO_JUMP:
			logic.playSoundIdOnStart = R.raw.sound_jump;
			break;
		case AHERO_SLEEP:
			logic.playSoundIdOnStart = R.raw.sound_chih;
			break;
		default:
		}

		this.heroObject.setDataForSpritesEnding(indexes, 80, logic);
		this.heroObject.start(false);
	}

	/**
	 * Asking to destroy the hero fails the level instead. Other objects are destroyed only if
	 * still in gameBodyArray, so a repeated request does nothing.
	 */
	private void destroyGameBody(GameObject gb) {
		if ((gb == this.heroBody) && (this.heroBody != null)) {
			failed();
		} else {
			if (this.gameBodyArray.contains(gb)) {
				this.world.destroyBody(gb.body);
				this.gameBodyArray.remove(gb);
				gb.destroy();
			}
		}
	}

	/**
	 * lastAnimK -1 means no idle animation has started yet.
	 */
	int lastAnimK = -1;
	int ttp = 0;
	int packageIndex = -1;

	/**
	 * Vertex container for cut pieces. points and tex are copied on construction. center() takes
	 * the plain average of the vertices, and convert() makes the points relative to that average,
	 * storing it in position. Square (0,0),(2,0),(2,2),(0,2) gets centre (1,1); after convert,
	 * position is (1,1) and center is (0,0).
	 */
	public class Polygon {
		public Vector2[] points;
		public int vertexes;
		public Vector2 center, position;
		public boolean isConverted;
		float area, worldArea;
		public Vector2[] tex;

		public void mul(float scalar) {
			for (int k = 0; k < vertexes; k++) {
				points[k].scl(scalar);
			}
			center.scl(scalar);
			position.scl(scalar);
		}

		public Polygon() {
			this.points = new Vector2[0];
			this.center = new Vector2(0F, 0F);
			this.vertexes = 0;
		}

		/**
		 * t must hold at least as many entries as v, since one texture point is copied per vertex.
		 */
		public Polygon(List<Vector2> v, List<Vector2> t, float area,
				float worldArea) {

			this.area = area;
			this.worldArea = worldArea;

			this.vertexes = v.size();
			this.points = new Vector2[this.vertexes];
			for (int k = 0; k < this.vertexes; k++) {
				this.points[k] = v.get(k).cpy();
			}
			tex = new Vector2[this.vertexes];
			for (int k = 0; k < this.vertexes; k++) {
				this.tex[k] = t.get(k).cpy();
			}

			center();
			position = new Vector2(0F, 0F);
		}

		public Polygon(Vector2[] a) {
			this.vertexes = a.length;
			this.points = new Vector2[this.vertexes];
			for (int k = 0; k < this.vertexes; k++) {
				this.points[k] = a[k].cpy();
			}
			center();
			position = new Vector2(0F, 0F);
		}

		public Polygon(float[] a) {
			this.vertexes = (a.length / 2);
			this.points = new Vector2[this.vertexes];
			for (int k = 0; k < this.vertexes; k++) {
				this.points[k] = new Vector2(a[(k * 2)], a[(k * 2 + 1)]);
			}
			center();
			position = new Vector2(0F, 0F);
		}

		/**
		 * Copies only the points and re-applies convert if needed; tex, area and worldArea are not
		 * carried over.
		 */
		@Override
		public GameEngine.Polygon clone() {
			Polygon f = new Polygon(this.points);
			if (this.isConverted) {
				f.convert();
			}
			return f;
		}

		public Vector2 get(int index) {
			return this.points[index].cpy();
		}

		/**
		 * With zero vertices the divisions give NaN coordinates.
		 */
		public void center() {
			float x = 0F;
			float y = 0F;
			for (int k = 0; k < this.vertexes; k++) {
				x += this.points[k].x;
				y += this.points[k].y;
			}
			x /= this.vertexes;
			y /= this.vertexes;
			this.center = new Vector2(x, y);
		}

		/**
		 * The centre is recomputed afterwards from the shifted points, which puts it at the
		 * origin.
		 */
		public void convert() {
			for (int k = 0; k < this.vertexes; k++) {
				this.points[k].x -= center.x;
				this.points[k].y -= center.y;
			}
			this.position = this.center.cpy();
			center();
			this.isConverted = true;
		}

		public void print() {
			p("Figure with " + this.vertexes + " vertexes");
			for (int k = 0; k < this.vertexes; k++) {
				p(this.points[k].x + "," + this.points[k].y);
			}
		}

		/**
		 * Unlike the engine's empty p, this logs at error level tagged with the class name.
		 */
		public void p(String s) {
			Log.e(getClass().getName(), s);
		}
	}

	/**
	 * Pairs a world vertex with its texture vertex for cut(). isUsed marks vertices already placed
	 * in a piece, so the second piece takes only the rest.
	 */
	public class Vertex {
		Vector2 p;
		int index;
		boolean isUsed;
		Vector2 t;

		public Vertex(Vector2 p, Vector2 t, int index) {
			this.p = p;
			this.t = t;
			this.index = index;
			this.isUsed = false;
		}
	}

	/**
	 * Base tracker holding two body lists and a type code. destroy() sets isDestroyed, which
	 * subclasses check before doing any work, and drops the lists.
	 */
	public class BodyTracker {
		boolean isDestroyed;
		List<GameObject> bodyArray1;
		List<GameObject> bodyArray2;
		int type;

		public BodyTracker(List<GameObject> bodyArray1,
				List<GameObject> bodyArray2, int type) {
			this.bodyArray1 = bodyArray1;
			this.bodyArray2 = bodyArray2;
			this.type = type;
		}

		public void destroy() {
			this.isDestroyed = true;

			this.bodyArray1 = null;
			this.bodyArray2 = null;
			this.type = 0;
		}
	}

	/**
	 * Melts ice bodies (bodyArray1) that touch hot bodies (bodyArray2). Contact starts a per-body
	 * timer task that ticks every 100 ms on the Timer thread. Reaching maxTicks queues the body,
	 * and the next updateTracking destroys it. Losing contact stops the count, and renewed contact
	 * restarts it from 0. Indexes into counters, maxTicks and the flag arrays follow bodyArray1
	 * positions.
	 */
	public class BodyPositionTracker extends
			GameEngine.BodyTracker {
		private int[] maxTicks;
		private int[] counters;

		private Timer timer;
		private boolean[] activeContacts;
		private boolean[] isTimerStarted;
		List<GameObject> toDelete;

		@Override
		public void destroy() {
			super.destroy();

			if (this.timer != null) {
				this.timer.cancel();
				this.timer = null;
			}

		}

		public BodyPositionTracker(List<GameObject> iceArray,
				List<GameObject> hotArray, int type) {
			super(iceArray, hotArray, type);
		}

		/**
		 * Sizes the per-body arrays to the current ice list and creates a new timer. It must run
		 * again after bodies are added, as setHeroPosition does.
		 */
		public void initialize() {
			int len = this.bodyArray1.size();

			this.activeContacts = new boolean[len];
			this.isTimerStarted = new boolean[len];
			this.maxTicks = new int[len];

			for (int k = 0; k < this.bodyArray1.size(); k++) {
				// meltingTime in ms becomes ticks: 2500 gives 25 ticks of 100 ms.
				if (this.bodyArray1.get(k).specificParams.meltingTime > 0) {
					this.maxTicks[k] = (this.bodyArray1
							.get(k).specificParams.meltingTime / 100);
				} else {
					this.maxTicks[k] = MAX_ICE_CONTACTING_CICLES;
				}
			}
			this.timer = new Timer();
			this.counters = new int[len];

			final int R = 30;

			// Ice bodies without a contact counter get size 30, the diameter of the arc drawn by
			// draw().
			for (GameObject gb : this.bodyArray1) {
				if ((gb != null) && (!gb.isContactCounter)) {
					gb.setContactCounterSize(R);
				}
			}
			toDelete = new ArrayList<GameObject>();
		}

		/**
		 * Cancels the timer and returns each running body's counter, with -1 for idle bodies.
		 * Returns null when nothing was running, so unpause restarts nothing.
		 */
		public int[] pause() {
			if (this.timer != null) {
				this.timer.cancel();
				this.timer = null;
			}

			int[] params = new int[this.isTimerStarted.length];
			boolean isNoActiveTimers = true;
			for (int k = 0; k < this.isTimerStarted.length; k++) {
				if (this.isTimerStarted[k]) {
					params[k] = this.counters[k];
					isNoActiveTimers = false;
				} else {
					params[k] = -1;
				}
			}
			if (isNoActiveTimers) {
				params = null;
			}
			return params;
		}

		/**
		 * Ignores saved arrays that are null, empty or of a different length from the current one.
		 * Each saved counter restarts with its first tick immediately.
		 */
		public void unpause(int[] params) {
			if ((params == null) || (params.length <= 0)
					|| (params.length != this.isTimerStarted.length)) {
				return;
			}

			if (this.timer != null) {
				this.timer.cancel();
				this.timer = null;
			}

			this.timer = new Timer();

			for (int k = 0; k < params.length; k++) {
				if (params[k] != -1) {
					this.isTimerStarted[k] = true;
					this.counters[k] = params[k];
					this.timer.scheduleAtFixedRate(new ContactTimerTask(k), 0L,
							100L);
				}
			}
		}

		public void cancelAll() {
			this.timer.cancel();
			this.timer = null;
		}

		/**
		 * Runs on the Timer thread. Only hot/ice trackers queue the body; the destruction happens
		 * in updateTracking.
		 */
		public void action(int index) {
			if (this.type == TRACKING_HOT_ICE) {
				toDelete.add(this.bodyArray1.get(index));
			}
		}

		/**
		 * Rebuilds activeContacts from the current contact list. An ice body that starts touching
		 * a hot body starts its timer. Timers of bodies that lost contact are stopped, and the
		 * hero's normal frame returns. Queued melted bodies are then destroyed.
		 */
		public void updateTracking() {
			if (this.isDestroyed) {
				return;
			}
			for (int k = 0; k < this.activeContacts.length; k++) {
				this.activeContacts[k] = false;
			}

			int len1 = this.bodyArray1.size();
			int len2 = this.bodyArray2.size();
			// allContacts is set by update() after each world step, so this must not run before
			// the first step.
			for (Contact contact : allContacts) {
				boolean isContact = false;
				for (int j2 = 0; j2 < len2; j2++) {
					Body firstBody = this.bodyArray2.get(j2).body;
					boolean isA = false;
					boolean isB = false;

					if ((contact.getFixtureA() != null)
							&& (firstBody == contact.getFixtureA().getBody())) {
						isA = true;
					} else if ((contact.getFixtureB() != null)
							&& (firstBody == contact.getFixtureB().getBody())) {
						isB = true;
					}
					if ((isA) || (isB)) {
						for (int j1 = 0; j1 < len1; j1++) {
							if (this.bodyArray1.get(j1) == null) {
								continue;
							}
							Body platform = this.bodyArray1.get(j1).body;
							Body secondBody;
							if (isA) {
								secondBody = contact.getFixtureB().getBody();
								if (secondBody == platform) {
									isContact = true;
								}
							} else {
								secondBody = contact.getFixtureA().getBody();
								if (secondBody == platform) {
									isContact = true;
								}
							}

							if (isContact) {
								if (!this.activeContacts[j1]) {

									this.activeContacts[j1] = true;
									if (!this.isTimerStarted[j1]) {
										this.isTimerStarted[j1] = true;
										this.counters[j1] = 0;

										// A hero touching a hot body shows the burn sprite, and
										// isHeroBurn keeps HeroTracker from replacing it.
										if (this.bodyArray1.get(j1) == 
												heroBody) {
											isHeroBurn = true;

											heroObject.setDataForStatic(
													GameEngine.DEFAULT_HERO_ANIMATION_SPRITE_INDEXES[GameEngine.AHERO_BURN][0],
													-1, null);
										}
										
										if (this.timer == null) {
											this.timer = new Timer();
										}
										this.timer.scheduleAtFixedRate(
												new ContactTimerTask(j1), 0L, 100L);
									}
								}
								
								break;

							}
						}
					}
				}
			}
			// Stopping only clears the flag; the running task sees it on its next tick and cancels
			// itself.
			for (int k = 0; k < this.isTimerStarted.length; k++) {
				if ((this.isTimerStarted[k]) && (!this.activeContacts[k])) {
					this.isTimerStarted[k] = false;
					if (this.bodyArray1.get(k) == GameEngine.this.heroBody) {
						isHeroBurn = false;

						heroObject.stopIfRunning();

						heroObject.setDataForStatic(0, -1, null);
					}
				}
			}

			// Each melted body is destroyed and its slot set to null instead of removed, so the
			// parallel arrays keep their indexes. The head entry is handled each time; if its slot
			// is not found the loop stops and the rest waits for the next call.
			if (toDelete.size() > 0) {
				int len = toDelete.size();

				int k = 0;
				int index;
				while (len > 0) {
					destroyGameBody(toDelete.get(k));
					index = this.bodyArray1.indexOf(toDelete.get(k));

					if ((index >= 0) && (this.bodyArray1.size() > 0)
							&& (index < this.bodyArray1.size())) {
						// Null slots are skipped by the contact loop and by draw().
						this.bodyArray1.set(index, null);
						toDelete.remove(k);
						k--;
						len--;
						k++;

					} else {
						break;
					}
				}
			}
		}

		/**
		 * Draws a countdown for each running timer, coloured by the percentage remaining: 60 and
		 * above, 30 to 60, or below 30. At 10 of 25 ticks 60% remains, so the first colour is
		 * used.
		 */
		public void draw(Canvas c) {
			if (this.isDestroyed)
				return;

			for (int k = 0; k < this.isTimerStarted.length; k++) {
				if (!this.isTimerStarted[k])
					continue;
				GameObject gb = this.bodyArray1.get(k);
				if (gb == null) {
					continue;
				}

				// Remaining percentage: 100 - 10 x 100 / 25 = 60.
				float percent = 100F - this.counters[k] * 100F
						/ this.maxTicks[k];

				if (percent >= 60F)
					GameEngine.this.pathTrackerPaint.setColor(-16724941);
				else if ((percent >= 30F) && (percent < 60F)) {
					GameEngine.this.pathTrackerPaint.setColor(-734654);
				} else if (percent < 30F) {
					GameEngine.this.pathTrackerPaint.setColor(-1569509);
				}

				// The hero gets a bar above it, 1.08 radii above its centre in pixels, shrinking
				// from 2R. With R = 30 at 10 of 25 ticks the width is 60 - 24 = 36.
				if (gb == GameEngine.this.heroBody) {
					Vector2 v = gb.getCenterPosition();
					float R = gb.radius;

					GameEngine.this.path.reset();
					float y = v.y * GameEngine.this.worldScale - 1.08F * R;
					float w = 2F * R - this.counters[k] * 2F * R
							/ this.maxTicks[k];
					float x0 = v.x * GameEngine.this.worldScale - R;
					GameEngine.this.path.moveTo(x0, y);
					GameEngine.this.path.lineTo(x0 + w, y);
					c.drawPath(GameEngine.this.path,
							GameEngine.this.pathTrackerPaint);
				} else {
					// Other bodies get an arc that always ends at the top (270 degrees) and starts
					// later as time passes. At 10 of 25 ticks the start is 10 x 360 / 25 - 89 = 55
					// and the sweep is 215. At 0 ticks the start is -89 and the sweep is capped at
					// 359.
					Vector2 v = gb.getCenterPosition();
					int R = gb.contactCounterSize / 2;
					int startAngle = (this.counters[k] * 360
							/ this.maxTicks[k] - 89);
					if (startAngle < -89) {
						startAngle = -89;
					}

					if (startAngle > 270) {
						startAngle = 270;
					}

					int dA = 270 - startAngle;
					if (dA > 359) {
						dA = 359;
					}
					GameEngine.this.path.reset();
					GameEngine.this.path
							.addArc(new RectF(
									v.x * GameEngine.this.worldScale - R, v.y
											* GameEngine.this.worldScale - R, v.x
											* GameEngine.this.worldScale + R, v.y
											* GameEngine.this.worldScale + R),
									startAngle, dA);
					c.drawPath(GameEngine.this.path,
							GameEngine.this.pathTrackerPaint);
				}
			}
		}

		/**
		 * One task per ice body index, scheduled at a fixed 100 ms rate by the tracker's timer.
		 */
		public class ContactTimerTask extends TimerTask {
			private int i;

			public ContactTimerTask(int index) {
				this.i = index;
			}

			public int getIndex() {
				return this.i;
			}

			/**
			 * Counts one tick, cancels itself once tracking for this index has stopped, and on
			 * reaching maxTicks clears the flag and hands the index to action().
			 */
			@Override
			public void run() {
				GameEngine.BodyPositionTracker.this.counters[this.i] += 1;
				if (!GameEngine.BodyPositionTracker.this.isTimerStarted[this.i]) {
					cancel();
				}
				if (GameEngine.BodyPositionTracker.this.counters[this.i] >= GameEngine.BodyPositionTracker.this.maxTicks[this.i]) {
					cancel();
					GameEngine.BodyPositionTracker.this.isTimerStarted[this.i] = false;
					GameEngine.BodyPositionTracker.this.action(this.i);
				}
			}
		}
	}

	/**
	 * Watches fragile bodies and springs. After each world step it scans contacts touching each
	 * tracked body and compares the larger energy value of the pair with that entry's threshold. A
	 * spring fires when the other body is within 24 x displayScale. A fragile body explodes when
	 * the other body is within 4 x displayScale and is not one of its own nails or chain parts.
	 * array, actionType and destroyEnergy are parallel by index.
	 */
	public class BodyContactTracker extends BodyTracker {
		private List<GameObject> toDestroy;
		private List<GameObject> impactBodies;
		float[] destroyEnergy;
		private List<Body> processedBodies;

		ArrayList<Integer> actionType;
		private static final int ACTION_FRAGILE = 501,
				ACTION_SPRING = ACTION_FRAGILE + 1;
		ArrayList<Body> array;

		/**
		 * destroyEnergy is sized to the input list, but array and actionType grow only for
		 * GameObject and SpringBody entries. The indexes therefore line up only when every input
		 * is one of those two kinds. Fragile bodies default to 80000 and springs use 80.
		 */
		public BodyContactTracker(List<PhysBody> bodyArray1, int type) {
			super(null, null, type);
			int len = bodyArray1.size();
			destroyEnergy = new float[len];

			PhysBody object;

			array = new ArrayList<Body>();
			actionType = new ArrayList<Integer>();
			for (int k = 0; k < len; k++) {
				object = bodyArray1.get(k);

				if (object instanceof GameObject) {
					GameObject gameObject = (GameObject) object;
					array.add(gameObject.body);			
					if ((gameObject.specificParams != null)
							&& (gameObject.specificParams.destroyEnergy > 0)) {
						destroyEnergy[k] = (gameObject.specificParams.destroyEnergy);
					} else {
						destroyEnergy[k] = GameEngine.this.DEFAULT_DESTROY_KINETIC_ENERGY;
					}
					actionType.add(ACTION_FRAGILE);
				} else if (object instanceof SpringBody){
					SpringBody springBody = (SpringBody) object;
					array.add(springBody.body);
					actionType.add(ACTION_SPRING);
					destroyEnergy[k] = 80F;
				}
			}
			p("array.size()="+array.size()+ "   actionType.size()="+actionType.size());
			this.toDestroy = new ArrayList<GameObject>();
			this.impactBodies = new ArrayList<GameObject>();
			this.processedBodies = new ArrayList<Body>();
		}

		/**
		 * Does nothing when no tracked bodies remain. processedBodies is cleared on each call.
		 */
		public void updateTracking() {
			int len = array.size();
			if (len == 0)
				return;

			// Stops one other body from being handled more than once per call, across all tracked
			// bodies.
			if (this.processedBodies.size() > 0) {
				this.processedBodies.clear();
			}
			for (int k = 0; k < len; k++) {

				Body firstBody = array.get(k);
				int action = actionType.get(k);
				for (Contact contact : allContacts) {

					Body secondBody = null;
					if (firstBody == contact.getFixtureA().getBody()) {
						secondBody = contact.getFixtureB().getBody();
					} else if (firstBody == contact.getFixtureB().getBody()) {
						secondBody = contact.getFixtureA().getBody();
					}

					if ((secondBody == null)
							|| (this.processedBodies.contains(secondBody))) {
						continue;
					}

					Vector2 linearVelocity1 = firstBody.getLinearVelocity();
					Vector2 linearVelocity2 = secondBody.getLinearVelocity();
					float angularVelocity1 = firstBody.getAngularVelocity();
					float angularVelocity2 = secondBody.getAngularVelocity();
					float linear1 = linearVelocity1.x * linearVelocity1.x
							+ linearVelocity1.y * linearVelocity1.y;
					float E1 = firstBody.getMass() * linear1 * linear1 * 0.5F
							+ firstBody.getInertia() * angularVelocity1
							* angularVelocity1;
					float linear2 = linearVelocity2.x * linearVelocity2.x
							+ linearVelocity2.y * linearVelocity2.y;
					float E2 = secondBody.getMass() * linear2 * linear2 * 0.5F
							+ secondBody.getInertia() * angularVelocity2
							* angularVelocity2;
					float em = Math.max(E1, E2);

					if (em >= this.destroyEnergy[k]) {
						// Springs act once, via isActioned, and only when the bodies are close.
						// The other body is marked processed whether or not the spring fired.
						if(action==ACTION_SPRING){
							SpringBody spring = getSpringBody(firstBody);
							if ((spring != null) && (!spring.isActioned())){
								GameObject gb2 = getGameBody(secondBody);
								if (gb2 != null) {
									float[] v1 = spring.getVertices();
									float[] v2 = gb2.getVertices();

									float distance = GeometryNew.computeDistanceBetweenBodies(
											v1, v2);
									p("distance=" + distance + "  energy=" + em);
									if (distance <= 24F * displayScale) {
										p("    action!");
										spring.action();
									}
								}
							}
							this.processedBodies.add(secondBody);


						} else if (action==ACTION_FRAGILE){
							GameObject gb1 = getGameBody(firstBody);
							GameObject gb2 = getGameBody(secondBody);
	
							if ((gb1 != null) && (gb2 != null)) {
								// Contacts with the fragile body's own nails, chain anchor or
								// chain links never break it.
								if (gb1.nailBodies != null) {
									if (gb1.nailBodies.size() > 0) {

										boolean isNailContact = false;
										for (NailBody nb : gb1.nailBodies) {
											if (nb.body == gb2.body) {

												isNailContact = true;
												break;
											}
										}
										if (isNailContact) {
											this.processedBodies.add(secondBody);
											continue;
										}
									}
								}
								if (gb1.chains != null) {
									if (gb1.chains.size() > 0) {

										boolean isChainContact = false;
										for (ChainBody cb : gb1.chains) {
											if (cb.nail.body == gb2.body) {

												isChainContact = true;
												break;
											}
											for (Body b : cb.bodies) {
												if (gb2.body == b) {
													isChainContact = true;
													break;
												}
											}
											if (isChainContact) {
												break;
											}
										}
										if (isChainContact) {
											this.processedBodies.add(secondBody);
											continue;
										}
									}
								}
		
								// computeDistanceBetweenBodies returns Float.MAX_VALUE when it has
								// no result, and that case is ignored below.
								final float distance = GeometryNew.computeDistanceBetweenBodies(
										gb1.getVertices(), gb2.getVertices());
								p("ENERGY: " + em + "   destroyEnergy[k]="
										+ this.destroyEnergy[k] + "   k=" + k
										+ "   distance=" + distance + "  impactBody="
										+ gb2.id);
								if (distance != Float.MAX_VALUE) {
									if (distance <= 4F * displayScale) {
										if (!this.toDestroy.contains(gb1)) {
											this.toDestroy.add(gb1);
										}
										if (!this.impactBodies.contains(gb2)) {
											this.impactBodies.add(gb2);
										}
									} else {
										p("     cancel explosion");
									}
								}
							}
						}
					}
					this.processedBodies.add(secondBody);
				}
			}
			// Pairs toDestroy[k] with impactBodies[k]. Fragile bodies beyond the number of impact
			// bodies are not exploded in this pass, but both lists are cleared.
			if ((this.toDestroy.size() > 0) && (this.impactBodies.size() > 0)) {
				int len1 = this.toDestroy.size();
				int len2 = this.impactBodies.size();

				for (int k = 0; k < len1; k++) {
					GameObject g1 = this.toDestroy.get(k);
					GameObject g2 = null;
					if (k < len2) {
						g2 = this.impactBodies.get(k);
					}
					if ((g1 != null) && (g2 != null)) {
						explosion(g1, g2);
					}
				}
				if (this.toDestroy.size() > 0) {
					this.toDestroy.clear();
				}
				if (this.impactBodies.size() > 0) {
					this.impactBodies.clear();
				}
			}
		}

		/**
		 * Starts the explosion animation at the fragile body's centre in pixels. It releases the
		 * body's nails, cuts the last link of each of its chains, and removes the body from the
		 * wrapper list and the world. It then pushes every dynamic body within 7 m outward.
		 */
		public void explosion(GameObject first, GameObject second) {
			Body firstBody = first.body;
			Body secondBody = second.body;

			float[] v1 = GameEngine.this.getVerticesFloatArray(firstBody);
			float[] v2 = GameEngine.this.getVerticesFloatArray(secondBody);

			if ((v1 != null) && (v2 != null)) {
				Vector2 explosionCenter = firstBody.getWorldCenter();
				Vector2 explosionCenterPx = explosionCenter.cpy().scl(worldScale);

				GameEngine.this.startDestroyAnimation(explosionCenterPx);

				if (first.nailBodies != null) {
					if (first.nailBodies.size() > 0) {
						for (NailBody nb : first.nailBodies) {
							nb.unJoint();
						}
					}
				}
				if (first.chains != null) {
					if (first.chains.size() > 0) {
						for (ChainBody cb : first.chains) {
							Body body = cb.bodies.get(cb.bodies.size() - 1);
							cb.cut(body);
						}
					}
				}
				first.destroy();
				GameEngine.this.gameBodyArray.remove(first);
				// The index is taken before the body is removed from array. actionType and
				// destroyEnergy are shifted at the same index so all three lists stay aligned; the
				// last destroyEnergy slot keeps its old value.
				int index1 = this.array.indexOf(firstBody);
				GameEngine.this.world.destroyBody(firstBody);
				p("index1=" + index1+"   first="+first);

				this.actionType.remove(index1);
				System.arraycopy(this.destroyEnergy, index1 + 1, this.destroyEnergy, index1,
						this.destroyEnergy.length - index1 - 1);

				this.array.remove(firstBody);
				
				// Push strength is 5 divided by the distance, so a body 2 m away gets an impulse
				// of 2.5. It is applied at the body centre.
				final float MAX_RADIUS = 7F;
				Vector2 center;
				float dx, dy, R;
				for (int i = 0, lenn1 = GameEngine.this.gameBodyArray.size(); i < lenn1; i++) {
					if (GameEngine.this.gameBodyArray.get(i).bodyType == DBReader.DYNAMIC_BODY) {
						Body b = GameEngine.this.gameBodyArray.get(i).body;

						center = b.getWorldCenter();
						dx = center.x - explosionCenter.x;
						dy = center.y - explosionCenter.y;
						R = (float) Math.sqrt(dx * dx + dy * dy);
						if (R < MAX_RADIUS) {
							float POWER = 5F;

							// atan2 takes dx first, so sin(ang) = dx/R and cos(ang) = dy/R,
							// pointing the impulse straight away from the blast.
							float ang = (float) Math.atan2(center.x - explosionCenter.x, center.y - explosionCenter.y);
							float F = POWER
									/ ((float) Math.sqrt((center.x - explosionCenter.x)
											* (center.x - explosionCenter.x) + (center.y - explosionCenter.y)
											* (center.y - explosionCenter.y)));

							b.applyLinearImpulse(new Vector2((float) Math.sin(ang) * F,
									(float) Math.cos(ang) * F), center, true);
						}
					}
				}
			}
		}
	}

	/**
	 * Truncates unless the fractional part reaches ROUNDING in either direction. roundF(4.5F) is
	 * 5, roundF(7.2F) is 7, and roundF(-1.4F) is -2.
	 */
	public static int roundF(float f) {
		float fraction = f % 1.0F;
		if (fraction >= GameEngine.ROUNDING) {
			return ((int) f + 1);
		}
		if (fraction <= -GameEngine.ROUNDING) {
			return ((int) f - 1);
		}
		return (int) f;
	}

	/**
	 * One pending split: both pieces, the source object, its angle and a copy of its centre.
	 */
	public class DestroyableBody {
		GameObject gameBody;
		Polygon polygon1;
		Polygon polygon2;
		float angleInRad;
		Vector2 center;

		public DestroyableBody(Polygon polygon1, Polygon polygon2,
				GameObject fromBody, float angleInRad, Vector2 center) {
			this.polygon1 = polygon1;
			this.polygon2 = polygon2;
			this.gameBody = fromBody;
			this.angleInRad = angleInRad;
			this.center = center.cpy();
		}
	}

	/**
	 * Three or more points give their bounding box. Fewer are read as a circle [x, y, r]: [1, 2,
	 * 0.5] gives (0.5, 1.5, 1.5, 2.5).
	 */
	private RectF verticesToRectangle(float[] vertices) {
		int len = vertices.length / 2;
		if (len >= 3) {
			float maxX = vertices[0];
			float maxY = vertices[1];
			float minX = vertices[0];
			float minY = vertices[1];
			for (int k = 1; k < len; k++) {
				if (vertices[(k * 2)] > maxX) {
					maxX = vertices[(k * 2)];
				}
				if (vertices[(k * 2)] < minX) {
					minX = vertices[(k * 2)];
				}
				if (vertices[(k * 2 + 1)] > maxY) {
					maxY = vertices[(k * 2 + 1)];
				}
				if (vertices[(k * 2 + 1)] < minY) {
					minY = vertices[(k * 2 + 1)];
				}
			}
			return new RectF(minX, minY, maxX, maxY);
		}
		// The circle form needs at least three floats.
		if (len < 3) {
			return new RectF(vertices[0] - vertices[2], vertices[1]
					- vertices[2], vertices[0] + vertices[2], vertices[1]
					+ vertices[2]);
		}
		return null;
	}

	/**
	 * Length 2 is the circle form from getVertices, [centre, (radius, 0)]. Any other length gives
	 * the bounding box; null gives null.
	 */
	private RectF verticesToRectangle(Vector2[] vertices) {
		if (vertices == null) {
			return null;
		}
		if (vertices.length != 2) {
			int len = vertices.length;

			float maxX = vertices[0].x;
			float maxY = vertices[0].y;
			float minX = vertices[0].x;
			float minY = vertices[0].y;
			for (int k = 0; k < len; k++) {
				if (vertices[k].x > maxX) {
					maxX = vertices[k].x;
				}
				if (vertices[k].x < minX) {
					minX = vertices[k].x;
				}
				if (vertices[k].y > maxY) {
					maxY = vertices[k].y;
				}
				if (vertices[k].y < minY) {
					minY = vertices[k].y;
				}
			}
			return new RectF(minX, minY, maxX, maxY);
		}
		float R = vertices[1].x;
		return new RectF(vertices[0].x - R, vertices[0].y - R, vertices[0].x
				+ R, vertices[0].y + R);
	}

	/**
	 * Interleaves x and y, so [(1,2),(3,4)] becomes [1,2,3,4].
	 */
	private float[] verticesToFloatArray(List<Vector2> v) {
		float[] f = new float[v.size() * 2];
		for (int k = 0; k < f.length; k += 2) {
			f[(k + 0)] = v.get(k / 2).x;
			f[(k + 1)] = v.get(k / 2).y;
		}
		return f;
	}

	private float[] verticesToFloatArray(Vector2[] v) {
		float[] f = new float[v.length * 2];
		for (int k = 0; k < f.length; k += 2) {
			f[(k + 0)] = v[(k / 2)].x;
			f[(k + 1)] = v[(k / 2)].y;
		}
		return f;
	}

	// only the first fixture of the body is used
	private float[] getVerticesFloatArray(Body body, float[] vertices,
			float scale) {
		int vertexCount;
		// For a polygon this fills the caller's array with world vertices times scale, so it must
		// hold twice the vertex count (cut passes 8). For a circle it returns a new [x, y, radius]
		// array with the radius unscaled. With no fixtures it returns null.
		Transform transform = body.getTransform();
		int len = body.getFixtureList().size;
		Array<Fixture> fixtures = body.getFixtureList();
		if (len > 0) {
			Fixture fixture;
			fixture = fixtures.get(0);

			if (fixture.getType() == Shape.Type.Polygon) {
				PolygonShape poly = (PolygonShape) fixture.getShape();
				vertexCount = poly.getVertexCount();
				for (int k = 0; k < vertexCount; k++) {
					poly.getVertex(k, temp);
					transform.mul(temp);
					vertices[(k * 2)] = temp.x * scale;
					vertices[(k * 2 + 1)] = temp.y * scale;
				}
				return vertices;
			} else {
				CircleShape c = (CircleShape) fixture.getShape();
				temp = c.getPosition();
				transform.mul(temp);
				return new float[] { temp.x * scale, temp.y * scale,
						c.getRadius() };
			}
		}

		return null;
	}

	/**
	 * Same as above, scaled to pixels by worldScale. A null body returns the input array
	 * untouched.
	 */
	private float[] getVerticesFloatArrayScaled(Body body, float[] vertices) {
		if (body == null) {
			return vertices;
		}

		int vertexCount;
		Transform transform = body.getTransform();
		int len = body.getFixtureList().size;
		Array<Fixture> fixtures = body.getFixtureList();
		if (len > 0) {
			Fixture fixture;
			fixture = fixtures.get(0);

			if (fixture.getType() == Shape.Type.Polygon) {
				PolygonShape poly = (PolygonShape) fixture.getShape();
				vertexCount = poly.getVertexCount();
				for (int k = 0; k < vertexCount; k++) {
					poly.getVertex(k, temp);
					transform.mul(temp);
					vertices[(k * 2)] = temp.x * worldScale;
					vertices[(k * 2 + 1)] = temp.y * worldScale;
				}
				return vertices;
			} else {
				CircleShape c = (CircleShape) fixture.getShape();
				temp = c.getPosition();
				transform.mul(temp);
				return new float[] { temp.x * worldScale, temp.y * worldScale,
						c.getRadius() };
			}
		}

		return null;
	}

	/**
	 * Writes the fixture at fixtureIndex, with -1 meaning the first, into vertices. Unlike the
	 * other helpers this scales a circle's radius too. An index past the fixture list writes
	 * nothing.
	 */
	private void getVerticesFloatArray(Body body, float scale,
			int fixtureIndex, float[] vertices) {
		if (fixtureIndex == -1) {
			fixtureIndex = 0;
		}

		Transform transform = body.getTransform();
		int len = body.getFixtureList().size;
		Array<Fixture> fixtures = body.getFixtureList();
		for (int i = 0; i < len; i++) {
			if (i == fixtureIndex) {
				Fixture fixture;
				fixture = fixtures.get(i);

				if (fixture.getType() == Shape.Type.Polygon) {
					PolygonShape poly = (PolygonShape) fixture.getShape();
					int vertexCount = poly.getVertexCount();
					for (int k = 0; k < vertexCount; k++) {
						poly.getVertex(k, temp);
						transform.mul(temp);
						vertices[(k * 2)] = temp.x * scale;
						vertices[(k * 2 + 1)] = temp.y * scale;
					}
				} else {
					CircleShape c = (CircleShape) fixture.getShape();
					temp = c.getPosition();
					transform.mul(temp);
					vertices[0] = (temp.x * scale);
					vertices[1] = (temp.y * scale);
					vertices[2] = (c.getRadius() * scale);
				}
			}
		}
	}

	/**
	 * Returns a new array of world coordinates in metres: polygon vertices, or [x, y, radius] for
	 * a circle. Returns null for a null body or a body without fixtures.
	 */
	public float[] getVerticesFloatArray(Body body) {
		float[] vertices = null;
		if (body != null) {
			Vector2 v = new Vector2();
			Transform transform = body.getTransform();
			int len = body.getFixtureList().size;
			Array<Fixture> fixtures = body.getFixtureList();
			if (len > 0) {
				Fixture fixture;
				fixture = fixtures.get(0);

				if (fixture.getType() == Shape.Type.Polygon) {
					PolygonShape poly = (PolygonShape) fixture.getShape();
					int vertexCount = poly.getVertexCount();
					vertices = new float[vertexCount * 2];
					for (int k = 0; k < vertexCount; k++) {
						poly.getVertex(k, v);
						transform.mul(v);
						vertices[(k * 2)] = v.x;
						vertices[(k * 2 + 1)] = v.y;
					}
				} else {
					CircleShape c = (CircleShape) fixture.getShape();
					v = c.getPosition();
					transform.mul(v);
					vertices = new float[] { v.x, v.y, c.getRadius() };
				}
			}
		}
		return vertices;
	}

	/**
	 * Reads only the first fixture. A circle becomes [centre, (radius, 0)], the two-element form
	 * that verticesToRectangle(Vector2[]) recognises.
	 */
	private Vector2[] getVertices(Body body) {
		Vector2[] vectors = null;
		Transform transform = body.getTransform();
		int len = body.getFixtureList().size;
		Array<Fixture> fixtures = body.getFixtureList();
		if (len > 0) {
			Fixture fixture;
			fixture = fixtures.get(0);

			if (fixture.getType() == Shape.Type.Polygon) {
				PolygonShape poly = (PolygonShape) fixture.getShape();
				int vertexCount = poly.getVertexCount();
				vectors = new Vector2[vertexCount];
				for (int k = 0; k < vertexCount; k++) {
					vectors[k] = new Vector2();
					poly.getVertex(k, vectors[k]);
					transform.mul(vectors[k]);
				}
			} else {
				CircleShape c = (CircleShape) fixture.getShape();
				vectors = new Vector2[2];
				vectors[0] = c.getPosition();
				transform.mul(vectors[0]);
				vectors[1] = new Vector2(c.getRadius(), 0F);
			}
		}
		return vectors;
	}

	/**
	 * Plays only when the sound preference is on.
	 */
	public void playSound(int soundID) {
		if(isSound){
			MediaController.playSound(soundID);
		}

	}

	public AnimationLogic newAnimationLogic() {
		return new AnimationLogic();
	}

	public int getAvailableCuts() {
		return this.availableCuts;
	}

	/**
	 * The background is reloaded only when a name is already stored and the new one differs. It is
	 * loaded at the default display size when background scaling is enabled, otherwise at the real
	 * screen size. levelParams must not be null, because the size check below reads it regardless.
	 */
	public void setLevelParameters(LevelElement levelParams, int packageIndex) {
		if ((levelParams != null) && (levelParams.background != null)
				&& (this.backgroundName != null)
				&& (!levelParams.background.contentEquals(this.backgroundName))) {
			this.backgroundName = levelParams.background;
			if (Const.GameConfig.isScalingBackground()) {
				this.backgroundBitmap = BitmapsCache.getBitmap(
						levelParams.background, Const.DEFAULT_DISPLAY_WIDTH, Const.DEFAULT_DISPLAY_HEIGHT,
						BitmapOperator.BITMAP_CONFIG_565, GameActivity.class);
			} else {
				this.backgroundBitmap = BitmapsCache.getBitmap(
						levelParams.background, Const.displayWidth,
						Const.displayHeight, BitmapOperator.BITMAP_CONFIG_565,
						GameActivity.class);
			}
		}
		if (levelParams != null) {
			this.levelParameters = levelParams;
			this.availableCuts = levelParams.cutLimit;
			this.packageIndex = packageIndex;
		}
		// Levels within the default display size reset the bounds to the standard margin; larger
		// levels keep the bounds already set.
		if ((levelParams.levelWidth <= Const.DEFAULT_DISPLAY_WIDTH) && (levelParams.levelHeight <= Const.DEFAULT_DISPLAY_HEIGHT)) {
			worldRectF.set(-3.2f, -3.8400002F, 35.20f, 23.04F);
		}
	}

	private void initHeroAnimationTMP(GameTexture[] gt) {
	}

	/**
	 * Recycles unlocked cells owned by GameObject but removes every key, locked ones included.
	 * Keys are collected first so the map is not modified while its key set is iterated.
	 */
	public void clearGameBitmapsCache() {
		List<String> toDelete = new ArrayList<String>();
		for (String key : GameTexture.gameBitmapsMap.keySet()) {
			BitmapsCache.Cell cell = GameTexture.gameBitmapsMap.get(key);
			if ((!cell.isLock) && (cell.parentClass == GameObject.class)) {
				cell.recycle();
				p(" KILL texture: " + key);
			}
			toDelete.add(key);
		}
		for (String key : toDelete) {
			GameTexture.gameBitmapsMap.remove(key);
		}
		toDelete.clear();
	}

	/**
	 * Drops pending chains and deferred elements before DBReader adds the level again.
	 */
	public void onStartLevelReLoading() {
		this.chainsToCreate.clear();
		this.elementsInQueue.clear();
	}

	/**
	 * Same reset as reloading, done before the first load of a level.
	 */
	public void onStartLevelLoading() {
		p("onStartLevelLoading");
		this.chainsToCreate.clear();
		this.elementsInQueue.clear();
	}

	/**
	 * Finishes loading once every element has been added. It builds deferred compound elements,
	 * now that their children exist, then the chains, and initialises the joints. It creates the
	 * trackers and the collision filter, then places the hero, door and stars, applies ads and
	 * starts the animations and the hero timer. Trackers must exist before setHeroPosition so the
	 * hero can join the hot/ice tracker.
	 */
	public void onEndLevelLoading() {
		p("onEndLevelLoading:");
		for (GameElement element : this.elementsInQueue) {
			if (element.shapeType == DBReader.CIRCLE_SHAPE) {
				addCircle(element);
			} else if (element.shapeType == DBReader.RECT_SHAPE) {
				addRectangle(element);
			} else if ((element.shapeType == DBReader.TRIANGLE_SHAPE)
					|| (element.shapeType == DBReader.TRIANGLE_RIGHT_SHAPE)
					|| (element.shapeType == DBReader.TRIANGLE_LEFT_SHAPE)) {
				addTriangle(element);
			}
		}
		addChains();

		for (JointBody jb : this.jointBodyArray) {
			jb.initialize();
		}

		// A hot/ice tracker is created only when hot bodies exist, even if the ice list is empty,
		// since the hero is added to it afterwards.
		if (this.hotBodies.size() > 0) {
			if (this.iceBodies == null) {
				this.iceBodies = new ArrayList<GameObject>();
			}
			BodyPositionTracker bpt = new BodyPositionTracker(this.iceBodies,
					this.hotBodies, TRACKING_HOT_ICE);
			this.trackers.add(bpt);
		}

		if (this.fragileBodies.size() > 0) {
			BodyContactTracker bft = new BodyContactTracker(
					this.fragileBodies, TRACKING_FRAGILE);
			this.trackers.add(bft);
		}

		// The filter is installed only when some fixture was registered.
		if (this.unCollidedBodies.size() > 0) {
			this.world.setContactFilter(new ContactFilter() {
				@Override
				public boolean shouldCollide(Fixture fixtureA, Fixture fixtureB) {
					return (!GameEngine.this.unCollidedBodies.contains(fixtureA))
							&& (!GameEngine.this.unCollidedBodies
									.contains(fixtureB));
				}
			});
		}

		// Positions come from levelParameters, so setLevelParameters must have run.
		setHeroPosition(this.levelParameters.heroPosition,
				this.levelParameters.heroMeltingTime);
		setDoorPosition(this.levelParameters.holePosition);
		setStarsPositions(this.levelParameters.starsPositions);

		applyAdds();

		startAllAnimation();

		this.heroTracker.reset();
		this.heroTracker.start();
	}

	/**
	 * Builds a fixture definition field by field: a non-negative PhysParams value wins, otherwise
	 * defaults by body or shape type apply. With null params every field takes its default. A
	 * dynamic body with density -1 gets 0.5, and a polygon with restitution -1 gets 0.25.
	 */
	public static FixtureDef createFixtureDef(Shape shape, int bodyType,
			int shapeType, PhysParams physParams) {
		FixtureDef fdef = new FixtureDef();
		if (physParams != null) {
			fdef.shape = shape;
			fdef.isSensor = physParams.isSensor;

			if (physParams.density >= 0F) {
				fdef.density = physParams.density;
			} else if (bodyType == DBReader.STATIC_BODY) {
				fdef.density = DEFAULT_DENSITY_FACTOR_STATIC;
			} else if (bodyType == DBReader.DYNAMIC_BODY) {
				fdef.density = DEFAULT_DENSITY_FACTOR_DYNAMIC;
			}

			if (physParams.friction >= 0F) {
				fdef.friction = physParams.friction;
			} else {
				fdef.friction = DEFAULT_FRICTION_FACTOR;
			}

			if (physParams.restitution >= 0F) {
				fdef.restitution = physParams.restitution;
			} else if (shapeType == DBReader.CIRCLE_SHAPE) {
				fdef.restitution = DEFAULT_RESTITUTION_FACTOR_CIRCLE;
			} else if (isPolygon(shapeType)) {
				fdef.restitution = DEFAULT_RESTITUTION_FACTOR_POLYGON;
			}
		} else {
			fdef.shape = shape;

			if (bodyType == DBReader.STATIC_BODY) {
				fdef.density = DEFAULT_DENSITY_FACTOR_STATIC;
			} else if (bodyType == DBReader.DYNAMIC_BODY) {
				fdef.density = DEFAULT_DENSITY_FACTOR_DYNAMIC;
			}

			fdef.friction = DEFAULT_FRICTION_FACTOR;

			if (shapeType == DBReader.CIRCLE_SHAPE) {
				fdef.restitution = DEFAULT_RESTITUTION_FACTOR_CIRCLE;
			} else if (isPolygon(shapeType)) {
				fdef.restitution = DEFAULT_RESTITUTION_FACTOR_POLYGON;
			}
		}
		return fdef;
	}

	/**
	 * Rectangles, polygons and the three triangle shapes count as polygons; circles do not.
	 */
	public static boolean isPolygon(int shapeType) {
		return ((shapeType == DBReader.RECT_SHAPE)
				|| (shapeType == DBReader.POLYGON_SHAPE)
				|| (shapeType == DBReader.TRIANGLE_SHAPE)
				|| (shapeType == DBReader.TRIANGLE_RIGHT_SHAPE) || (shapeType == DBReader.TRIANGLE_LEFT_SHAPE));
	}

	public void addHelpElement(HelpElement element) {
		helpObjectsArray.add(new HelpObject(element));
	}

	private void putGameObject(Object obj) {
	}

	/**
	 * Dispatches on the element's class. Game elements with a non-empty addingArray wait for
	 * onEndLevelLoading, since they absorb other bodies by id, and their chainArray is queued for
	 * addChains. Springs also join fragileBodies so the contact tracker handles them. Other object
	 * types are ignored.
	 */
	public void addGameElement(Object obj) {

		if (obj instanceof GameElement) {
			GameElement element = (GameElement) obj;

			if ((element.chainArray != null) && (element.chainArray.length > 0)) {
				this.chainsToCreate.add(element.chainArray);
			}

			if ((element.specificParams != null)
					&& (element.specificParams.addingArray != null)
					&& (element.specificParams.addingArray.size() > 0)) {
				this.elementsInQueue.add(element);
			} else if (element.shapeType == DBReader.CIRCLE_SHAPE) {
				addCircle(element);
			} else if (element.shapeType == DBReader.RECT_SHAPE) {
				addRectangle(element);
			} else if ((element.shapeType == DBReader.TRIANGLE_SHAPE)
					|| (element.shapeType == DBReader.TRIANGLE_RIGHT_SHAPE)
					|| (element.shapeType == DBReader.TRIANGLE_LEFT_SHAPE)) {
				addTriangle(element);
			}
		} else if (obj instanceof GunElement) {
			GunBody gunBody = new GunBody((GunElement) obj);
			this.gunBodyArray.add(gunBody);
		} else if (obj instanceof JointElement) {
			p("   jointelement!!");
			JointBody jointBody = new JointBody((JointElement) obj);
			this.jointBodyArray.add(jointBody);
		} else if (obj instanceof ChainElement) {
			ChainBody cb = new ChainBody((ChainElement) obj);
			cb.initialize();
			this.chainBodyArray.add(cb);
		} else if (obj instanceof SpringElement) {
			SpringBody sb= new SpringBody((SpringElement) obj);
			springBodyArray.add(sb);
			fragileBodies.add(sb);
		}
	}

	/**
	 * Merges a child body into the parent. For each child fixture it adds a box fixture to the
	 * parent, offset by the child's centre minus the parent's centre and turned by the parent's
	 * angle. The child body is then destroyed and the child shares the parent body. Returns the
	 * next fixture index, or -1 when the child is null. A 50-px-wide child at worldScale 25 gets a
	 * 1 m half-width.
	 */
	private int addGameBodyToGameBody(GameObject gb, GameObject child,
			int fixtureCounter, Vector2 gbCenter) {
		if (child != null) {
			Array<Fixture> fixtures = child.body.getFixtureList();
			for (int i = 0; i < fixtures.size; i++) {
				Vector2 pos = child.getCenterPosition();
				Vector2 dxdy = new Vector2(pos.x - gbCenter.x, pos.y
						- gbCenter.y);

				PolygonShape shape = new PolygonShape();
				shape.setAsBox(child.bodyWidth / (worldScale * 2), child.bodyHeight
						/ (worldScale * 2), dxdy, gb.bodyAngle);
				FixtureDef newFdef = createFixtureDef(shape, child.bodyType,
						child.shapeType, child.physParams);
				gb.body.createFixture(newFdef);
				child.fixtureIndex = fixtureCounter;
				fixtureCounter++;
			}
			this.world.destroyBody(child.body);
			child.body = gb.body;
			child.addedTo = gb;
			gb.addGameBody(child);
		} else {
			fixtureCounter = -1;
		}
		return fixtureCounter;
	}

	boolean showAds;
	Bitmap adBitmap;
	int adX;
	int adY;

	/**
	 * Each word sets one axis, with later words overriding earlier ones; "true" or "false" chooses
	 * moving ads. For a 320x50 banner on an 800x480 screen, "right" and "bottom" give centre (640,
	 * 455) and top-left (480, 430). The banner starts hidden until setAdImageVisibility enables
	 * it.
	 */
	public void addAds(String[] position) {

		if (!GameActivity.isShowAds) {
			return;
		}

		Vector2I v = Const.Ads.getBannerSize();
		float width = v.x;
		float height = v.y;
		float x = 0F;
		float y = 0F;
		int xGravity = -1;
		int yGravity = -1;
		boolean movingAds = false;

		// Unknown words are ignored.
		for (int k = 0; k < position.length; k++) {

			String s = position[k];
			if (s.contentEquals("left")) {
				x = width / 2F;
				xGravity = Gravity.LEFT;
			} else if (s.contentEquals("right")) {
				x = Const.displayWidth - width / 2F;
				xGravity = Gravity.RIGHT;
			} else if (s.contentEquals("centerh")) {
				x = Const.displayWidth / 2F;
				xGravity = Gravity.CENTER_HORIZONTAL;
			} else if (s.contentEquals("top")) {
				y = height / 2F;
				yGravity = Gravity.TOP;
			} else if (s.contentEquals("bottom")) {
				y = Const.displayHeight - height / 2F;
				yGravity = Gravity.BOTTOM;
			} else if (s.contentEquals("centerv")) {
				y = Const.displayHeight / 2F;
				yGravity = Gravity.CENTER_VERTICAL;
			} else if (s.contentEquals("center")) {
				x = Const.displayWidth / 2F;
				y = Const.displayHeight / 2F;
				xGravity = Gravity.CENTER_HORIZONTAL;
				yGravity = Gravity.CENTER_VERTICAL;
			} else if (s.contentEquals("true")) {
				movingAds = true;
			} else if (s.contentEquals("false")) {
				movingAds = false;
			}
		}

		// The banner is shown only when both a horizontal and a vertical word set a position.
		// HANDLER_ADD_ADVIEW carries the OR of the gravities and 8000 for moving ads, or -1.
		if ((x != 0F) && (y != 0F)) {
			GameTexture texture = getGameTexture("ad_valterix.png");

			this.showAds = false;

			// The bitmap is reloaded only when missing or a different size.
			if ((this.adBitmap == null)
					|| (this.adBitmap.getWidth() != width || this.adBitmap
							.getHeight() != height)) {
				this.adBitmap = texture.getBitmap((int) width, (int) height,
						false, AnimationObject.class);
			}

			this.adX = (int) (x - width / 2F);
			this.adY = (int) (y - height / 2F);

			if (movingAds) {
				System.out.println("GAME ENGINE. MESSAGE. Moving Ads");
				this.handler.sendMessage(this.handler.obtainMessage(
						GameActivity.HANDLER_ADD_ADVIEW,
						xGravity | yGravity, 8000, this));
			} else {
				System.out.println("GAME ENGINE. MESSAGE. NO Moving Ads");
				this.handler.sendMessage(this.handler.obtainMessage(GameActivity.HANDLER_ADD_ADVIEW,
						xGravity | yGravity, -1, this));
			}
		}
	}

	public void setAdImageVisibility(boolean visibility) {
		this.showAds = visibility;
	}

	/**
	 * Half-size par = first vertices entry x fullScale / 2: 100 units at 0.04 give 2 m.
	 * TRIANGLE_SHAPE has its apex at top centre, and the right and left variants put the right
	 * angle on that side. Angles arrive in degrees. The fixture is built with RECT_SHAPE, so the
	 * polygon default restitution applies.
	 */
	private void addTriangle(GameElement element) {
		GameTexture texture = getGameTexture(element.imageSrc);
		PolygonShape shape = new PolygonShape();
		Vector2[] v = null;
		// Only the first vertices entry is read; all three variants fit a square of that side.
		float par = element.verticesArray[0] * this.fullScale / 2.0F;

		switch (element.shapeType) {
		case DBReader.TRIANGLE_SHAPE:
			v = new Vector2[3];
			v[0] = new Vector2(0F, -par);
			v[1] = new Vector2(par, par);
			v[2] = new Vector2(-par, par);
			break;
		case DBReader.TRIANGLE_RIGHT_SHAPE:
			v = new Vector2[3];
			v[0] = new Vector2(par, -par);
			v[1] = new Vector2(par, par);
			v[2] = new Vector2(-par, par);
			break;
		case DBReader.TRIANGLE_LEFT_SHAPE:
			v = new Vector2[3];
			v[0] = new Vector2(-par, -par);
			v[1] = new Vector2(par, par);
			v[2] = new Vector2(-par, par);
			break;
		default:
		}

		shape.set(v);
		BodyDef bd = new BodyDef();
		bd.type = getBodyType(element.bodyType);
		bd.position.set(element.centerX * this.fullScale, element.centerY
				* this.fullScale);
		bd.angle = (float) Math.toRadians(element.angle);

		Body body = this.world.createBody(bd);
		FixtureDef fdef = createFixtureDef(shape, element.bodyType,
				DBReader.RECT_SHAPE, element.physParams);
		body.createFixture(fdef);

		GameObject gameBody = new GameObject(element.bodyType, element.shapeType,
				body, element.canBeCut, element.objID, element.textureType,
				element.verticesArray, element.angle);

		// Children named in addingArray are absorbed as extra fixtures, numbered from 1 after the
		// body's own fixture.
		if ((element.specificParams != null)
				&& (element.specificParams.addingArray != null)) {
			int fixtureCounter = 1;
			int len = element.specificParams.addingArray.size();
			Vector2 gbCenter = gameBody.getCenterPosition().cpy();
			for (int k = 0; k < len; k++) {
				GameObject gb = getGameBody(element.specificParams.addingArray
						.get(k));
				fixtureCounter = addGameBodyToGameBody(gameBody, gb,
						fixtureCounter, gbCenter);
			}

		}

		if ((element.bodyType == DBReader.STATIC_BODY) && (element.canBeCut)) {

			element.canBeCut = false;
			p("ERROR: static object cannot be cut!");
		}

		// Each nail is joined to this body and registered both globally, for cut checks and
		// drawing, and on the object, for splitting and the fragile tests.
		if (element.nailArray != null) {
			for (NailElement nailElement : element.nailArray) {
				NailBody nb = new NailBody(nailElement);
				nb.initialize(body);
				this.nailBodyArray.add(nb);
				gameBody.addNailBody(nb);
			}
		}

		this.gameBodyArray.add(gameBody);

		gameBody.setTexture(texture);
		gameBody.setPhysParams(element.physParams);

		// The specific type decides which tracker list the object joins. The trackers themselves
		// are built in onEndLevelLoading.
		if (element.specificParams != null) {
			if (element.specificParams.type == DBReader.HOT) {
				this.hotBodies.add(gameBody);
			} else if (element.specificParams.type == DBReader.ICE) {
				this.iceBodies.add(gameBody);
			} else if (element.specificParams.type == DBReader.FRAGILE) {
				this.fragileBodies.add(gameBody);
			}
			gameBody.setSpecificParams(element.specificParams);
		}
	}

	/**
	 * Builds a box from width and height in level units, then handles compound children, nails and
	 * specific types as addTriangle does.
	 */
	private void addRectangle(GameElement element) {

		GameTexture texture = getGameTexture(element.imageSrc);
		PolygonShape shape = new PolygonShape();

		// setAsBox takes half-extents: a width of 200 units at fullScale 0.04 gives a half-width
		// of 4 m, so the box is 8 m wide.
		shape.setAsBox(element.verticesArray[0] * this.fullScale / 2.0F,
				element.verticesArray[1] * this.fullScale / 2.0F);
		BodyDef bd = new BodyDef();
		bd.type = getBodyType(element.bodyType);
		bd.position.set(element.centerX * this.fullScale, element.centerY
				* this.fullScale);
		bd.angle = (float) Math.toRadians(element.angle);

		Body body = this.world.createBody(bd);
		FixtureDef fdef = createFixtureDef(shape, element.bodyType,
				DBReader.RECT_SHAPE, element.physParams);
		body.createFixture(fdef);

		GameObject gameBody = new GameObject(element.bodyType,
				DBReader.RECT_SHAPE, body, element.canBeCut, element.objID,
				element.textureType, element.verticesArray, element.angle);

		if ((element.specificParams != null)
				&& (element.specificParams.addingArray != null)) {
			int fixtureCounter = 1;
			int len = element.specificParams.addingArray.size();
			Vector2 gbCenter = gameBody.getCenterPosition().cpy();
			for (int k = 0; k < len; k++) {
				GameObject gb = getGameBody(element.specificParams.addingArray
						.get(k));
				fixtureCounter = addGameBodyToGameBody(gameBody, gb,
						fixtureCounter, gbCenter);
			}

		}

		if ((element.bodyType == DBReader.STATIC_BODY) && (element.canBeCut)) {

			element.canBeCut = false;
			p("ERROR: static object cannot be cut!");
		}

		if (element.nailArray != null) {
			for (NailElement nailElement : element.nailArray) {
				NailBody nb = new NailBody(nailElement);
				nb.initialize(body);
				this.nailBodyArray.add(nb);
				gameBody.addNailBody(nb);
			}
		}

		this.gameBodyArray.add(gameBody);

		gameBody.setTexture(texture);
		gameBody.setPhysParams(element.physParams);

		if (element.specificParams != null) {
			if (element.specificParams.type == DBReader.HOT) {
				this.hotBodies.add(gameBody);
			} else if (element.specificParams.type == DBReader.ICE) {
				this.iceBodies.add(gameBody);
			} else if (element.specificParams.type == DBReader.FRAGILE) {
				p("FRAGILE!");
				this.fragileBodies.add(gameBody);
			}
			gameBody.setSpecificParams(element.specificParams);
		}
	}

	/**
	 * Builds a circle whose first vertices entry is a radius, so it is not halved. Circles are
	 * always created uncuttable, which keeps them out of cut()'s PolygonShape cast.
	 */
	private void addCircle(GameElement element) {
		GameTexture texture = getGameTexture(element.imageSrc);
		CircleShape shape = new CircleShape();

		// A radius of 30 units at 0.04 gives 1.2 m.
		shape.setRadius(element.verticesArray[0] * this.fullScale);

		BodyDef bd = new BodyDef();
		bd.allowSleep = true;
		bd.type = getBodyType(element.bodyType);
		bd.position.set(element.centerX * this.fullScale, element.centerY
				* this.fullScale);
		bd.angle = (float) Math.toRadians(element.angle);

		Body body = this.world.createBody(bd);
		FixtureDef fdef = createFixtureDef(shape, element.bodyType,
				DBReader.CIRCLE_SHAPE, element.physParams);
		body.createFixture(fdef);

		// setRadius receives metres, unlike the hero, which gets pixels.
		GameObject gameBody = new GameObject(element.bodyType, DBReader.CIRCLE_SHAPE,
				body, false, element.objID, element.textureType,
				element.verticesArray, element.angle);
		gameBody.setRadius(shape.getRadius());

		if (element.specificParams != null) {
			if (element.specificParams.addingArray != null) {
				int fixtureCounter = 1;
				int len = element.specificParams.addingArray.size();
				Vector2 gbCenter = gameBody.getCenterPosition().cpy();
				for (int k = 0; k < len; k++) {
					GameObject gb = getGameBody(element.specificParams.addingArray
							.get(k));
					fixtureCounter = addGameBodyToGameBody(gameBody, gb,
							fixtureCounter, gbCenter);
				}
			}
		}

		if (element.nailArray != null) {
			for (NailElement nailElement : element.nailArray) {
				NailBody nb = new NailBody(nailElement);
				nb.initialize(body);
				this.nailBodyArray.add(nb);
				gameBody.addNailBody(nb);
			}
		}

		this.gameBodyArray.add(gameBody);

		gameBody.setTexture(texture);
		gameBody.setPhysParams(element.physParams);

		if (element.specificParams != null) {
			if (element.specificParams.type == DBReader.HOT) {
				this.hotBodies.add(gameBody);
			} else if (element.specificParams.type == DBReader.ICE) {
				this.iceBodies.add(gameBody);
			} else if (element.specificParams.type == DBReader.FRAGILE) {
				this.fragileBodies.add(gameBody);
			}
			gameBody.setSpecificParams(element.specificParams);
		}
	}

	/**
	 * Creates a static 2-unit circle at level position (400, -50), above the visible area. With
	 * factor 0.04 it sits at (16, -2) m.
	 */
	public Body createDefaultBodyForNails() {
		float worldFactor = this.displayScale / this.worldScale;
		CircleShape nailShape = new CircleShape();
		nailShape.setRadius(2.0F * worldFactor);
		BodyDef nailBd = new BodyDef();
		nailBd.allowSleep = true;
		nailBd.position.set(400.0F * worldFactor, -50.0F * worldFactor);
		Body nailBody = this.world.createBody(nailBd);
		nailBody.createFixture(createFixtureDef(nailShape, DBReader.STATIC_BODY, DBReader.CIRCLE_SHAPE, null));
		nailBody.setType(getBodyType(DBReader.STATIC_BODY));
		return nailBody;
	}

	/**
	 * Builds every chain queued by addGameElement. It runs in onEndLevelLoading, after the bodies
	 * the chains attach to exist.
	 */
	private void addChains() {
		for (ChainElement[] elements : this.chainsToCreate) {
			for (ChainElement chainElement : elements) {
				ChainBody cb = new ChainBody(chainElement);
				cb.initialize();
				this.chainBodyArray.add(cb);
			}
		}
	}

	/**
	 * v is in pixels. The explosion plays the crush sound, runs seven frames with a period of 40
	 * and hides itself at the end so its object can be reused.
	 */
	public void startDestroyAnimation(Vector2 v) {
		AnimationLogic logic = new AnimationLogic();
		logic.isHide = true;
		logic.playSoundIdOnStart = R.raw.sound_crush;

		AnimationObject anim = registerNewDestroyAnimation();
		anim.setPosition(v.x, v.y);
		anim.setDataForSpritesEnding(new int[] { 0, 1, 2, 3, 4, 5, 6 }, 40,
				logic);
		anim.start(false);
	}

	/**
	 * Callbacks an AnimationObject runs at start and end. nextLogic chains another logic whose
	 * actions run after this one's.
	 */
	public class AnimationLogic {
		public boolean isHide;
		public int playSoundIdOnEnd = -1, playSoundIdOnStart = -1;
		public int vibrateOnEnd = -1;
		public int staticAnimationSpriteIndex;
		public boolean changeAnimationToStaticOnEnd;
		public boolean isEndOfLevel;
		public AnimationLogic nextLogic;
		
		/**
		 * Order on end: complete the level, hide, sound, vibrate, switch to a static frame, then
		 * the chained logic.
		 */
		public void onEndAnimation(AnimationObject ab) {

			if (this.isEndOfLevel) {
				complete();
			}
			if (this.isHide) {
				ab.isExist = false;
			}
			if (this.playSoundIdOnEnd != -1) {
				playSound(this.playSoundIdOnEnd);
			}
			if (this.vibrateOnEnd != -1) {
				handler.sendMessage(handler.obtainMessage(GameActivity.HANDLER_VIBRATE,
						this.vibrateOnEnd, -1));
			}
			if (this.changeAnimationToStaticOnEnd) {
				ab.setDataForStatic(this.staticAnimationSpriteIndex, -1, null);
			}
			if (this.nextLogic != null) {
				this.nextLogic.onEndAnimation(ab);
			}
		}

		public void onStartAnimation(AnimationObject ab) {
			if (this.playSoundIdOnStart != -1) {
				playSound(this.playSoundIdOnStart);
			}
			if (this.nextLogic != null) {
				this.nextLogic.onStartAnimation(ab);
			}
		}
	}
	
	/**
	 * Cut line end points in world metres, written by setCutLine and read by update().
	 */
	Vector2 startV = new Vector2(), endV = new Vector2();
	AnimationLogic changeAnimationToStaticLogic;

	public boolean isPaused;

	/**
	 * Set once in the constructor from the display size and shared with PhysBody through init.
	 */
	float displayScale = 0.0F;
	Paint bitmapFilterPaint;
	private Thread mediaContrThread;

	private MediaController mediaContr;

}
