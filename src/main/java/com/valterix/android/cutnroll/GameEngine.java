/*
 * Holds the state of a physics-based cutting game and its teardown: a Box2D world, game objects
 * grouped by behaviour (hot, ice, fragile, chains, nails), trackers that pair object lists, queues
 * of cut pieces and backed-up bodies, drawing paints, and tables that drive the hero's sprite
 * animation. The constructor prepares the paints, the save-file location and an enlarged world
 * rectangle, but it does not create the world or load any level. destroyResources releases child
 * objects first, then cached bitmaps and animations, then nulls references, disposes the world,
 * waits for the media thread and stops the music. getBody finds a Box2D body by its game-object
 * id.
 */
package com.valterix.android.cutnroll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.World;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameEngine {


    /**
     * Runs System.loadLibrary, which throws UnsatisfiedLinkError if the library cannot be found.
     * Box2D types such as World call native code, so this has to run before any world is built.
     */
    public static void loadNativeLibrary() {
        System.loadLibrary("andenginephysicsbox2dextension");
    }

    /**
     * The y component is positive and x is zero. The Vector2 is mutable and shared through a
     * public static field, so changing it in place would change gravity for every user.
     */
    final public static Vector2 GRAVITY = new Vector2(0f, 20f);

    /**
     * Pairs two object lists under an integer type code. After destroy(), isDestroyed is true,
     * both lists are null and type is 0, so code holding a tracker should check isDestroyed before
     * reading the lists.
     */
    public class BodyTracker {
        List<GameObject> bodyArray1;
        List<GameObject> bodyArray2;
        int type;

        boolean isDestroyed;

        public BodyTracker(List<GameObject> b1, List<GameObject> b2, int type) {
            bodyArray1 = b1;
            bodyArray2 = b2;
            this.type = type;
        }

        public void destroy() {
            isDestroyed = true;
            bodyArray1 = null;
            bodyArray2 = null;
            type = 0;
        }

    }

    /**
     * Carries the two polygons produced from one source body, with that body's angle in radians
     * and its center, so the pieces can be built later from the bodiesToAdd queue.
     */
    public class DestroyableBody {
        Polygon polygon1;
        Polygon polygon2;
        GameObject gameBody;
        float angleInRad;
        Vector2 center;

        public DestroyableBody(Polygon polygon1, Polygon polygon2, GameObject fromBody, float angleInRad,
                               Vector2 center) {
            this.polygon1 = polygon1;
            this.polygon2 = polygon2;
            gameBody = fromBody;
            this.angleInRad = angleInRad;
            // The center is copied, so later changes to the caller's vector, such as a reused
            // scratch vector, do not move the stored center.
            this.center = center.cpy();
        }
    }

    /**
     * Static, so the display size is shared by every engine instance rather than held per game.
     */
    static int displayWidth;
    static int displayHeight;

    List<BodyTracker> trackers = new ArrayList<BodyTracker>();

    /**
     * Tracking type codes start at 2; 0 is the value a destroyed BodyTracker is reset to.
     */
    public static final int TRACKING_HOT_ICE = 2;
    public static final int TRACKING_FRAGILE = 3;
    public static final int TRACKING_SLEEP = 4;

    List<GameObject> hotBodies = new ArrayList<GameObject>();
    List<GameObject> iceBodies = new ArrayList<GameObject>();
    List<GameObject> fragileBodies = new ArrayList<GameObject>();


    ArrayList<ChainBody> chainBodies = new ArrayList<ChainBody>();
    ArrayList<NailBody> nailBodies = new ArrayList<NailBody>();


    Vector2 bodyScaleK;

    Vector2 startV;
    Vector2 endV;

    boolean isMusic;
    boolean isSound;
    boolean isVibration;
    boolean isQueue;

    private BackgroundMusic backgroundMusic;
    private Context context;

    ArrayList<BackupBody> bodyQueue = new ArrayList<BackupBody>();
    ArrayList<BackupBody> backupBodies;

    /**
     * Plain record of every argument a body was created with. The vertices array is stored by
     * reference, so changing the caller's array later changes this record too.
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

        public BackupBody(int shapeType, int bodyType, String id, float[] vertices, float centerX, float centerY, boolean canBeCut, String image, int textureType, PhysParams physParams, SpecificParams specificParams, NailParams nailParams, ChainParams chainParams) {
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

    Vector2 vt0 = new Vector2();
    Vector2 vt1 = new Vector2();

    ArrayList<GameObject> gameObjects;
    float fullScale;

    LevelParams levelParameters;

    private Handler handler;

    /**
     * Circles bounce more than polygons: restitution 0.6 against 0.25.
     */
    private final float DEFAULT_RESTITUTION_FACTOR_CIRCLE = 0.6f;
    private final float DEFAULT_RESTITUTION_FACTOR_POLYGON = 0.25f;
    private final float DEFAULT_FRICTION_FACTOR = 0.2f;
    /**
     * Zero density is given to static bodies, and 0.5 to dynamic ones.
     */
    private final float DEFAULT_DENSITY_FACTOR_STATIC = 0.0f;
    private final float DEFAULT_DENSITY_FACTOR_DYNAMIC = 0.5f;
    private final float DEFAULT_DESTROY_KINETIC_ENERGY = 80000f;

    public World world;
    ArrayList<Body> chainBodiesToDelete;
    ArrayList<ChainBody> chainsToDelete;
    ArrayList<Body> destroyedBodies;

    AnimationObject[] destroyAnimation;
    AnimationLogic changeAnimationToStaticLogic;

    GameObject heroBody;
    HeroTracker heroTracker;
    boolean isHeroBurn;

    /**
     * The world is 32 by 19.2 Box2D units, an aspect ratio of 5:3 (32 / 19.2 ≈ 1.667).
     */
    public static final float WORLD_WIDTH = 32f;
    public static final float WORLD_HEIGHT = 19.2f;

    /**
     * Starts with capacity 0 and grows only when cut pieces are queued.
     */
    ArrayList<DestroyableBody> bodiesToAdd = new ArrayList<DestroyableBody>(0);
    boolean stopWorld;

    public boolean isPaused = false;

    Random rand;

    float displayScale = 0f;

    private final int MAX_ICE_CONTACTING_CICLES = 200;

    int trackingCounter = 0;
    int[] tempPositionTraxckerCounters;

    boolean[] starsExists;
    Vector2[] starsPositions;


    int fps;
    long startTime = -1L;

    /**
     * One fixed step is 1/60 ≈ 0.0167 of a second of simulated time.
     */
    private final float WORLD_STEP_DT = 1f / 60f;

    public static final String DEFAULT_STAR_IMAGE = "star.png";
    public static final String DEFAULT_BOOM_IMAGE = "boom.png";

    private int nailCounter;
    int chainCounter;
    int starsCollected = 0;

    boolean isCleared;
    boolean isClearedFinished;
    private int availableCuts;
    int iterationsCount = 0;
    boolean isIterationControlSetted;
    int skipCycles = 0;
    int ttp = 0;
    int animationCounter;
    int lastAnimK = -1;
    int packageIndex = -1;

    boolean isHelp = true;

    float worldScale;

    // map of all loaded bitmaps
    Map<String, BitmapsCache.Cell> gameBitmapsMap;
    private boolean clearGameBitmapsCache;
    Bitmap adBitmap;
    int adX;
    int adY;
    String backgroundName;
    Bitmap backgroundBitmap;

    boolean showAds;

    boolean isRestart;
    boolean isCompleted;
    boolean isNextLevel;
    boolean isFailed;
    boolean isEndOfCicle;

    String directory;
    File gameStateFile;

    AnimationObject starObject;
    AnimationObject heroObject;
    AnimationObject doorObject;

    Typeface gameFont;
    Paint bitmapFilterPaint;
    Paint helpPaint;
    Paint pathPaint;
    Paint pathTrackerPaint;
    Path path;
    RectF worldRectF;
    boolean isInitialized;
    List<Contact> allContacts;
    boolean isCut;
    boolean drawStaticBodies;

    ArrayList<HelpObject> helpObjectsArray;

    private static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    public static final Bitmap.Config BITMAP_CONFIG_565 = Bitmap.Config.RGB_565;

    /**
     * Seven door frames, numbered 0 through 6 in file order.
     */
    static final String[] DEFAULT_HOLE_IMAGES = {"door/door_0.png", "door/door_1.png", "door/door_2.png", "door/door_3.png", "door/door_4.png", "door/door_5.png", "door/door_6.png"};

    /**
     * Entries are addressed by position from DEFAULT_HERO_ANIMATION_SPRITE_INDEXES, so inserting
     * or removing an entry shifts every later index. The array holds 54 slots, and null slots sit
     * at 8, 20, 33 and 49 to 53. No row of the index table refers to a null slot.
     */
    public static final String[] DEFAULT_HERO_IMAGES = {
            "turtle/0.png",
            "turtle/blink_1_3.png",
            "turtle/blink_2.png",
            "turtle/boring_1_9.png",
            "turtle/boring_2_8.png",
            "turtle/boring_3_6_7.png",
            "turtle/boring_4_5.png",
            "turtle/round.png",
            null,
            "turtle/breth_1_5.png",
            "turtle/breth_2_4.png",
            "turtle/breth_3.png",
            "turtle/burn.png",
            "turtle/happy_1.png",
            "turtle/happy_2.png",
            "turtle/happy_3_7_9_13.png",
            "turtle/happy_4_6_10_12.png",
            "turtle/happy_5_11.png",
            "turtle/happy_8_14.png",
            "turtle/happy_15.png",
            null,
            "turtle/jump_1_9.png",
            "turtle/jump_2_8.png",
            "turtle/jump_3_7.png",
            "turtle/jump_4_6.png",
            "turtle/jump_5.png",
            "turtle/roll.png",
            "turtle/sleep_1_12.png",
            "turtle/sleep_2_3.png",
            "turtle/sleep_4_11.png",
            "turtle/sleep_5_10.png",
            "turtle/sleep_6_9.png",
            "turtle/sleep_7_8.png",
            null,
            "turtle/turn_1.png",
            "turtle/turn_2.png",
            "turtle/turn_3.png",
            "turtle/turn_4.png",
            "turtle/turn_5.png",
            "turtle/turn_6.png",
            "turtle/turn_7.png",
            "turtle/turn_8.png",
            "turtle/turn_9.png",
            "turtle/turn_10.png",
            "turtle/wave_1_3.png",
            "turtle/wave_2.png",
            "turtle/wave_5_9.png",
            "turtle/wave_6_8.png",
            "turtle/wave_7.png",
            null,
            null,
            null,
            null,
            null
    };

    /**
     * These values are row numbers in DEFAULT_HERO_ANIMATION_SPRITE_INDEXES and must stay in step
     * with its 11 rows, 0 through 10.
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


    // Indexes into DEFAULT_HERO_IMAGES for each hero animation
    public static final int[][] DEFAULT_HERO_ANIMATION_SPRITE_INDEXES = {
            {0},
            {3, 4, 5, 5, 6, 6, 6, 5, 5, 4, 3, 0},
            {13, 14, 15, 16, 17, 17, 16, 15, 18, 15, 16, 17, 16, 15, 18, 19, 0},
            {44, 45, 44, 0, 46, 47, 48, 47, 46, 0},
            {34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 0},
            {43, 42, 41, 40, 39, 38, 37, 36, 35, 34, 0},
            {21, 22, 23, 24, 25, 24, 23, 22, 21, 0},
            {27, 28, 28, 29, 30, 31, 32, 32, 31, 30, 29, 27, 0},
            {1, 2, 2, 2, 1, 0},
            {12},
            {9, 10, 11, 11, 10, 9, 0}
    };

    /**
     * A separate numeric space from the AHERO codes, even though 10 appears in both.
     */
    public static final int ANIMATION_TYPE_ROTATE = 10;
    public static final int ANIMATION_TYPE_SPRITES_CYCLIC = 11;
    public static final int ANIMATION_TYPE_SPRITES_ENDING = 12;
    public static final int ANIMATION_TYPE_STATIC = 13;
    public static final int ANIMATION_TYPE_ZOOM_TRANSLATE = 14;

    /**
     * Row i lists the animations offered for the period at index i of HERO_ANIMATION_PERIODS, so
     * both arrays must keep 11 entries. For example index 1 pairs 2000 with {AHERO_BRETH,
     * AHERO_BLINK}. Only the last row, paired with 11000, holds the seven livelier animations.
     */
    public static final int[][] HERO_ANIMATIONS_IN_PERIOD = {
            {AHERO_BRETH},
            {AHERO_BRETH, AHERO_BLINK},
            {AHERO_BRETH},
            {AHERO_BRETH},
            {AHERO_BRETH, AHERO_BLINK},
            {AHERO_BRETH},
            {AHERO_BRETH},
            {AHERO_BRETH, AHERO_BLINK},
            {AHERO_BRETH},
            {AHERO_BRETH},
            {AHERO_HAPPY, AHERO_BORING, AHERO_WAVE, AHERO_TURN_LEFT, AHERO_TURN_RIGHT, AHERO_JUMP, AHERO_SLEEP}
    };

    public static final int[] HERO_ANIMATION_PERIODS = {1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000, 11000};


    /**
     * Each default radius is a one-element array rather than a plain float.
     */
    static final float[] DEFAULT_STAR_RADIUS = {25f};
    static final float[] DEFAULT_HOLE_RADIUS = {35f};
    static final float[] DEFAULT_HERO_RADIUS = {30f};

    // Поворот текстуры на треугольнике 1 должен быть больше на 2%
    public final static float TRIANGLE1_TEXTURE_KOEFF = 1.02f;

    float minimalPositionChanging;  // Минимально значимое изменение положения
    public final static float MINIMAL_POS = 0.0001f; // Минимально значимое изменение в положении
    /**
     * toRadians(1) ≈ 0.01745, so this field and MINIMAL_ANGLE_CHANGING_DEG hold the same
     * one-degree threshold in two units.
     */
    float MINIMAL_ANGLE_CHANGING_RAD = (float) Math.toRadians(1);
    float MINIMAL_ANGLE_CHANGING_DEG = 1;

    public final static float MINIMAL_CUT_AREA = 8.f;   // Площадь треугольника, меньше которой отрезаться не будет
    public final static float MINIMAL_CUT_WORLD_AREA = 0.0125f;   // То же в единицах Box2d
    public final static float ROUNDING = 0.3f;

    /**
     * Static scratch vector shared by every GameEngine instance and every thread that touches it.
     */
    static Vector2 temp = new Vector2();

    public static boolean IN_DITHER = false;
    public static long RETRY_DELAY = 200;

    private MediaController mediaContr;
    private Thread mediaContrThread;

    /**
     * Only sets up drawing and file state. The world, the bitmaps, the media thread and the music
     * are not created here, although destroyResources expects them to exist.
     */
    public GameEngine(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;

        bitmapFilterPaint = GameActivity.getBitmapFilter();

        helpPaint = new Paint();
        helpPaint.setStyle(Paint.Style.FILL);
        helpPaint.setColor(Color.WHITE);
        helpPaint.setTextAlign(Paint.Align.CENTER); // выравнивание по центру
        helpPaint.setAntiAlias(true);
        // A black shadow with zero offset draws a soft dark halo around the white help text.
        helpPaint.setShadowLayer(1.5f, 0f, 0f, 0xff000000);
        helpPaint.setTypeface(GameActivity.getGameFont(context));

        // String concatenation uses the File's path text, so the directory ends with a slash and
        // the save file resolves to .../com.valterix.android.cutnroll/gamestate.bin. Nothing here
        // creates the directory or the file.
        directory = Environment.getExternalStorageDirectory() + "/Android/data/com.valterix.android.cutnroll/";

        gameStateFile = new File(directory + "gamestate.bin");

        path = new Path();
        pathPaint = new Paint();
        pathPaint.setStrokeWidth(3f);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setAntiAlias(true);
        // A zero-offset shadow in the stroke colour gives the cut path a glow. The tracker paint
        // below does the same in blue.
        pathPaint.setShadowLayer(2f, 0f, 0f, 0xffff0000);
        pathPaint.setColor(Color.RED);


        pathTrackerPaint = new Paint();
        pathTrackerPaint.setStrokeWidth(3f);
        pathTrackerPaint.setStyle(Paint.Style.STROKE);
        pathTrackerPaint.setAntiAlias(true);
        pathTrackerPaint.setShadowLayer(2f, 0f, 0f, 0xff0000ff);
        pathTrackerPaint.setColor(Color.BLUE);

        rand = new Random();

        gameObjects = new ArrayList<GameObject>();

        // The rectangle extends the world by a tenth of its width on each side and a fifth of its
        // height above and below: x from -3.2 to 35.2, y from -3.84 to 23.04.
        worldRectF = new RectF(
                -GameEngine.WORLD_WIDTH / 10f,
                -GameEngine.WORLD_HEIGHT / 5f,
                GameEngine.WORLD_WIDTH + (GameEngine.WORLD_WIDTH / 10f),
                GameEngine.WORLD_HEIGHT + (GameEngine.WORLD_HEIGHT / 5f)
        );

        helpObjectsArray = new ArrayList<HelpObject>();

    }

    /**
     * Raises stopWorld first, so the flag is already set while everything else is torn down. Child
     * objects are destroyed before their lists are cleared and nulled.
     */
    public void destroyResources() {
        stopWorld = true;

        for (HelpObject ho : helpObjectsArray) {
            ho.destroy();
        }
        helpObjectsArray = null;

        if (nailBodies != null && nailBodies.size() > 0) {
            for (NailBody nb : nailBodies) {
                nb.destroy();
            }
        }
        nailBodies.clear();


        for (ChainBody cb : chainBodies) {
            cb.destroy();
        }
        chainBodies.clear();

        if (gameObjects != null && gameObjects.size() > 0) {
            for (GameObject gameBody : gameObjects) {
                gameBody.destroyResources();
            }
            gameObjects.clear();
        }

        // Every cached bitmap cell is recycled before the map is cleared and dropped, so no bitmap
        // from this cache can be drawn afterwards.
        if (gameBitmapsMap != null && gameBitmapsMap.size() > 0) {
            for (String key : gameBitmapsMap.keySet()) {
                BitmapsCache.Cell cell = gameBitmapsMap.get(key);
                cell.recycle();
            }
            gameBitmapsMap.clear();
            gameBitmapsMap = null;
        }


        if (trackers != null && trackers.size() > 0) {
            for (int k = 0; k < trackers.size(); k++) {
                trackers.get(k).destroy();
            }
            trackers.clear();
        }

        // Running animations are destroyed first, then each destroy-animation object.
        destroyAllAnimation();

        for (AnimationObject obj : destroyAnimation) {
            obj.destroy();
        }

        startV = null;
        endV = null;
        trackers = null;
        gameObjects = null;
        chainBodiesToDelete = null;
        chainsToDelete = null;
        bodiesToAdd = null;
        bodyQueue = null;

        hotBodies = null;
        iceBodies = null;
        fragileBodies = null;

        destroyAnimation = null;

        bitmapFilterPaint = null;

        backupBodies = null;
        backgroundBitmap = null;
        backgroundName = null;

        starsPositions = null;
        path = null;
        pathPaint = null;
        gameStateFile = null;
        allContacts = null;
        tempPositionTraxckerCounters = null;
        chainBodiesToDelete = null;
        chainsToDelete = null;
        destroyedBodies = null;
        chainBodies = null;
        nailBodies = null;
        worldRectF = null;
        rand = null;
        directory = null;
        pathTrackerPaint = null;
        helpPaint = null;
        gameFont = null;
        gameStateFile = null;
        handler = null;
        context = null;
        bodyScaleK = null;

        heroBody = null;
        heroObject = null;
        heroTracker = null;
        starObject = null;
        doorObject = null;

        levelParameters = null;

        // Disposing frees the native Box2D world. Any Body obtained from it, including those
        // returned by getBody, must not be used afterwards.
        world.dispose();
        world = null;

        // Stop media controller
        boolean retry = true;
        // Blocks until mediaContrThread ends. An interrupt is swallowed and join is simply
        // retried, so the loop leaves only once the thread has finished.
        while (retry) {
            try {
                mediaContrThread.join();
                retry = false;
                mediaContrThread = null;
            } catch (InterruptedException e) {

            }
        }

        mediaContr = null;
        // The release is static, so it acts on MediaController as a whole and not on the nulled
        // instance.
        MediaController.release();

        backgroundMusic.stop();
        backgroundMusic.release();
        backgroundMusic = null;

        // Only a hint to the VM to collect the references just dropped.
        System.gc();
    }

    /**
     * Safe to call with null or with an already recycled bitmap; in both cases it does nothing.
     */
    public static void recycleBitmap(Bitmap b) {
        if (b != null && b.isRecycled() == false) {
            b.recycle();
        }
    }

    /**
     * A linear search in list order. With duplicate ids the first match wins, and it returns null
     * when nothing matches. A null id throws NullPointerException from contentEquals, and after
     * destroyResources gameObjects itself is null.
     */
    public Body getBody(String id) {

        for (GameObject b : gameObjects) {
            if (id.contentEquals(b.id)) {
                return b.body;
            }
        }

        return null;
    }
}
