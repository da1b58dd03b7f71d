/*
 * Builds, steps and draws a Box2D level on an Android Canvas, and applies the player's cuts to it.
 * addPolygon and addCircle either record a BackupBody in bodyQueue for later, or create the Box2D
 * body and its GameObject and file it in gameObjects and, by special type, in the hot, ice or
 * fragile lists. update is called once per cycle: it restarts if asked, applies a pending cut,
 * runs up to three throttled world steps and refreshes the trackers. draw renders the scene back
 * to front and, when isCleared is set, tears the world down through clear. The two methods share
 * state through flags such as isCut, isPaused, stopWorld and isCleared, which are set outside this
 * code.
 */
package com.valterix.android.cutnroll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import java.util.ArrayList;
import java.util.List;

public class GameEngine {

    /**
     * Preference flags written by updatePreferences; in this code only isMusic has an immediate
     * effect, starting or stopping the background music.
     */
    boolean isMusic, isVibration, isSound;
    int starsCollected;

    public World world;
    /**
     * fullScale multiplies circle radius and position; worldScale divides polygon coordinates when
     * addPolygon records a backup.
     */
    float fullScale, worldScale;
    private Context context;
    /**
     * stopWorld stops both stepping in update and world drawing in draw; isCleared makes the end
     * of draw call clear, which then sets isClearedFinished.
     */
    boolean stopWorld, isFailed, isCompleted, isClearedFinished, isCleared, showAds;
    /**
     * isRestart is consumed at the top of update, even while paused; isQueue decides whether the
     * add methods build bodies now or queue them in bodyQueue.
     */
    boolean isRestart, isQueue, isHelp;
    /**
     * Decremented only when a cut actually removed something; at zero, a cut gesture shows a toast
     * and plays the no-cut sound instead.
     */
    private int availableCuts;
    /**
     * When set, the method of the same name runs after every world step.
     */
    private boolean clearGameBitmapsCache;
    /**
     * Multiplies polygon vertices and positions in addPolygon.
     */
    float displayScale;
    public boolean isPaused;

    Bitmap adBitmap;
    int adX, adY;
    private Handler handler;
    private BackgroundMusic backgroundMusic;
    ArrayList<GameObject> gameObjects;
    ArrayList<HelpObject> helpObjectsArray;

    /**
     * Endpoints handed to cut when update finds isCut set.
     */
    Vector2 startV, endV;
    /**
     * isCut marks a pending cut and is cleared once processed; isEndOfCicle is false while update
     * runs and set true after a frame finishes drawing.
     */
    boolean isCut, isEndOfCicle;
    /**
     * Filled by both add methods when specificParams.type is 10, 20 or 30 respectively.
     */
    List<GameObject> hotBodies = new ArrayList<GameObject>();
    List<GameObject> iceBodies = new ArrayList<GameObject>();
    List<GameObject> fragileBodies = new ArrayList<GameObject>();
    /**
     * bodyQueue holds bodies deferred while isQueue is false; backupBodies holds records for
     * rebuilding the level and is reset to empty by clear.
     */
    ArrayList<BackupBody> bodyQueue, backupBodies;
    /**
     * Drained by update after a cut; chainsToDelete and chainBodiesToDelete are parallel lists
     * paired by index.
     */
    ArrayList<DestroyableBody> bodiesToAdd;
    ArrayList<ChainBody> chainsToDelete;
    ArrayList<Body> chainBodiesToDelete;
    /**
     * Every entry is drawn each frame, after the hero.
     */
    AnimationObject[] destroyAnimation;
    ArrayList<ChainBody> chainBodies = new ArrayList<ChainBody>();
    ArrayList<NailBody> nailBodies = new ArrayList<NailBody>();

    boolean drawStaticBodies;
    AnimationObject starObject, heroObject, doorObject;
    HeroTracker heroTracker;
    /**
     * One flag per star slot; draw moves the single starObject to mpx[k], mpy[k] for each true
     * entry.
     */
    boolean[] starsExists;


    /**
     * Type 2 entries are used as BodyPositionTracker and type 3 as BodyFragileTracker; draw walks
     * this list inside synchronized(trackers).
     */
    List<BodyTracker> trackers = new ArrayList<BodyTracker>();
    /**
     * Refreshed from the world after every step.
     */
    List<Contact> allContacts;
    /**
     * fps counts update calls in the current one-second window; skipCycles holds steps still to be
     * skipped because physics ran ahead.
     */
    int fps, skipCycles;
    /**
     * Start of the current one-second window; -1 means a new window opens on the next running
     * update.
     */
    long startTime;
    int iterationsCount;

    /**
     * Bodies in this list are removed from the world only after all cuts of a gesture are
     * processed, and only if something was cut.
     */
    ArrayList<Body> destroyedBodies;

    /**
     * Stored description of a body, used to queue its creation or to rebuild the level.
     */
    public class BackupBody {
        /**
         * 12 for polygons and 10 for circles, as written by addPolygon and addCircle.
         */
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

        public BackupBody(int shapeType, int bodyType, String id, float[] vertices, float centerX, float centerY,
                boolean canBeCut, String image, int textureType, PhysParams physParams,
                SpecificParams specificParams, NailParams nailParams, ChainParams chainParams) {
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
     * Pairs two polygons with the GameObject they come from, plus its angle and center, as input
     * for cutBodyII.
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
            // The center is copied, so later changes to the caller's vector don't move it.
            this.center = center.cpy();
        }
    }

    /**
     * Per-nail data for a circle body; radius, position and image are kept per nail, while type,
     * speed and force are single values.
     */
    public static class NailParams {
        int num = 0;
        int[] R;
        int[] x;
        int[] y;
        String[] images;
        int type;
        float speed;
        float force;

        /**
         * Copies each nail's fields by index; type, speed and force are overwritten on each pass,
         * so the last nail's values are kept. An empty array leaves num at 0.
         */
        public NailParams(DBReader.Nail[] nailObjs) {
            num = nailObjs.length;
            R = new int[num];
            x = new int[num];
            y = new int[num];
            images = new String[num];
            for (int k = 0; k < num; k++) {
                DBReader.Nail n = nailObjs[k];
                type = n.type;
                x[k] = n.x;
                y[k] = n.y;
                R[k] = n.R;
                images[k] = n.src;
                speed = n.speed;
                force = n.force;
            }
        }
    }

    /**
     * Fixture values default to -1, which stays in place when only an angle is given; angle is in
     * degrees and is converted with Math.toRadians.
     */
    public static class PhysParams {
        float density = -1F;
        float friction = -1F;
        float restitution = -1F;
        int angle;

        public PhysParams(float density, float friction, float restitution) {
            this.density = density;
            this.friction = friction;
            this.restitution = restitution;
        }

        public PhysParams(int angle) {
            this.angle = angle;
        }

        /**
         * The array is read as density, friction, restitution in that order, so it needs at least
         * three entries; null keeps the -1 defaults.
         */
        public PhysParams(int angle, float[] fixture) {
            this.angle = angle;
            if (fixture != null) {
                density = fixture[0];
                friction = fixture[1];
                restitution = fixture[2];
            }
        }
    }

    /**
     * type 10, 20 and 30 put a body in the hot, ice and fragile lists; addingArray lists the ids
     * of bodies merged into a circle.
     */
    public static class SpecificParams {
        ArrayList<String> addingArray;
        int destroyEnergy;
        int timeInMiliSec;
        int type;

        public SpecificParams(int type) {
            this.type = type;
        }
    }

    /**
     * Reads isExist on starObject, doorObject and heroObject without a null check, so all three
     * must exist; only heroTracker may be null.
     */
    private void unpauseAllAnimation() {
        if (starObject.isExist)
            starObject.unpause();
        if (doorObject.isExist)
            doorObject.unpause();
        if (heroObject.isExist)
            heroObject.unpause();
        if (heroTracker != null)
            heroTracker.unpause();
    }

    /**
     * Each object is null-checked, so this can run before or after the level objects are built.
     */
    public void destroyAllAnimation() {
        if (starObject != null) {
            starObject.destroy();
        }
        if (doorObject != null) {
            doorObject.destroy();
        }

        if (heroTracker != null) {
            heroTracker.destroy();
        }
        if (heroObject != null) {
            heroObject.destroy();
        }
    }

    /**
     * Starts the star and the hero but not the door; starObject and heroObject must be non-null
     * here.
     */
    public void startAllAnimation() {
        if (starObject.isExist) {
            starObject.start(false);
        }
        if (heroObject.isExist) {
            heroObject.start(false);
        }
        if (heroTracker != null) {
            heroTracker.start();
        }
    }

    /**
     * Checks isPlayed first, so stopping music that is not playing does nothing.
     */
    public void stopBackgroundMusic() {
        if (backgroundMusic.isPlayed)
            backgroundMusic.stop();
    }

    /**
     * Music is only started or stopped when its state differs from the new flag, so repeated calls
     * do not restart it.
     */
    public void updatePreferences(boolean isSound, boolean isMusic, boolean isVibration, boolean isHelp) {
        this.isSound = isSound;
        this.isMusic = isMusic;
        this.isVibration = isVibration;
        this.isHelp = isHelp;
        if (isMusic) {
            if (!backgroundMusic.isPlayed)
                backgroundMusic.play();
        } else {
            if (backgroundMusic.isPlayed)
                backgroundMusic.stop();
        }
    }

    /**
     * One engine cycle: apply a pending restart, then, unless paused or stopped, apply a pending
     * cut, run up to three physics steps capped near 80 per second, and update the trackers. While
     * paused or stopped, it only resets timing.
     */
    public void update(int physicIterationsPerCycle) {
        if (isRestart) {
            restart();
            isRestart = false;
        }
        if (!isPaused && !stopWorld) {
            // A start time of -1 opens a fresh measurement window with zero counts.
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
                iterationsCount = 0;
                fps = 0;
            }
            isEndOfCicle = false;

            if (isCut) {
                // cut runs even with no cuts left; the results in bodiesToAdd are applied only
                // when availableCuts is above zero.
                cut(startV, endV);
                int len = bodiesToAdd.size();
                if (availableCuts > 0) {
                    boolean wasCut = false;
                    destroyedBodies = new ArrayList<Body>();
                    // Each pass removes the entry it just handled and steps k back, so index 0 is
                    // always read. With len 2: handle item 0, remove, k=-1, len=1; then k=0,
                    // handle the next, len=0, stop.
                    for (int k = 0; len > 0; k++) {
                        DestroyableBody db = bodiesToAdd.get(k);
                        boolean isDestroyed = cutBodyII(db);
                        if (isDestroyed)
                            wasCut = true;

                        bodiesToAdd.remove(db);
                        k--;
                        len--;
                    }
                    // Chains are paired with bodies by index; the same remove-and-step-back
                    // pattern keeps reading index 0, and a chain with no matching body entry stays
                    // in the list.
                    if (chainsToDelete.size() > 0) {

                        len = chainsToDelete.size();
                        for (int k = 0; k < len; k++) {
                            ChainBody cb = chainsToDelete.get(k);
                            if (k < chainBodiesToDelete.size()) {
                                Body b = chainBodiesToDelete.get(k);
                                if (b != null) {
                                    cb.cut(b);
                                    wasCut = true;
                                }
                                chainBodiesToDelete.remove(b);
                                chainsToDelete.remove(cb);
                                k--;
                                len--;
                            }
                        }

                    }
                    // A gesture costs one cut however many bodies or chains it split, and costs
                    // nothing if it split none.
                    if (wasCut) {
                        if (destroyedBodies.size() > 0) {
                            for (Body b : destroyedBodies) {
                                world.destroyBody(b);
                            }
                            // Bodies are destroyed only after cutting finishes, so no body is
                            // removed from the world while the cut code is still using it.
                            destroyedBodies = null;
                        }
                        availableCuts--;
                        playSound(R.raw.sound_cut);
                    }
                } else {
                    // The toast is sent as a message through the handler, so it is shown on the
                    // handler's thread rather than here.
                    handler.sendMessage(handler.obtainMessage(GameActivity.HANDLER_SHOW_TOAST, context
                            .getString(R.string.toast_no_cuts)));
                    playSound(R.raw.sound_no_cut);
                }

                isCut = false;
            }

            // Only the first type-3 tracker is found, once before stepping, and it is updated
            // after each step.
            BodyFragileTracker bft = null;
            if (!isCompleted && trackers.size() > 0) {
                int len = trackers.size();
                for (int k = 0; k < len; k++) {
                    if (trackers.get(k).type == 3) {
                        bft = (BodyFragileTracker) trackers.get(k);
                        break;
                    }
                }
            }


            // At most three steps per update; each pending skipCycles unit uses up one of them
            // instead of stepping.
            for (int k = 0; k < 3; k++) {
                if (skipCycles > 0) {
                    skipCycles--;
                } else {
                    worldStep();
                    if (clearGameBitmapsCache) clearGameBitmapsCache();
                    allContacts = world.getContactList();
                    iterationsCount++;

                    if (bft != null) {
                        bft.updateTracking();
                    }
                    // keep the physics at about 80 steps per second, skipping up to 3 steps when ahead
                    long dt = System.currentTimeMillis() - startTime;
                    // iterMax is the step budget for the time spent in the window. For example, dt
                    // 500 ms gives 40; 43 steps done sets skipCycles to 3, and 46 would give 6,
                    // capped to 3.
                    int iterMax = roundF(dt * 80F / 1000F);
                    if (iterationsCount > iterMax) {
                        skipCycles = iterationsCount - iterMax;
                        if (skipCycles > 3)
                            skipCycles = 3;
                    }
                }
            }

            // Position trackers, the hero tracker and trackingByMainBody run once per update after
            // stepping, and stop once the level is completed.
            if (!isCompleted) {
                if (trackers.size() > 0) {
                    int len = trackers.size();
                    for (int k = 0; k < len; k++) {
                        if (trackers.get(k).type == 2) {
                            ((BodyPositionTracker) trackers.get(k))
                                    .updateTracking();
                        }
                    }
                }
                if (heroTracker != null)
                    heroTracker.updateTracking();

                trackingByMainBody();
            }

            long currentTime = System.currentTimeMillis();
            // Every second both counters restart, so fps counts update calls per second and the
            // step budget is measured per window.
            if (currentTime - startTime >= 1000) {
                iterationsCount = 0;
                fps = 0;
                startTime = System.currentTimeMillis();
            } else {
                fps++;
            }
        } else {
            // Resetting here keeps paused time out of the next step budget, since the next running
            // update opens a new window.
            startTime = -1;
            iterationsCount = 0;
        }
    }

    /**
     * Order of calls sets layering: help objects, door, chains, game objects, nails, stars, hero
     * and destroy animations, then trackers and the ad on top. Trackers and the ad are drawn even
     * when stopWorld is set.
     */
    public void draw(Canvas c) {
        int len;
        if (!stopWorld) {
            if (drawStaticBodies && helpObjectsArray != null) {
                len = helpObjectsArray.size();
                for (int k = 0; k < len; k++) {
                    HelpObject h = helpObjectsArray.get(k);
                    h.draw(c);
                }
            }
            if (doorObject != null)
                doorObject.draw(c, true);
            if (chainBodies != null) {
                len = chainBodies.size();
                for (int k = 0; k < len; k++) {
                    ChainBody cb = chainBodies.get(k);
                    cb.draw(c);
                }
            }
            if (gameObjects != null) {
                len = gameObjects.size();
                for (int k = 0; k < len; k++) {
                    GameObject gb = gameObjects.get(k);
                    gb.draw(c);
                }
            }
            if (nailBodies != null) {
                len = nailBodies.size();
                for (int k = 0; k < len; k++) {
                    NailBody nb = nailBodies.get(k);
                    nb.draw(c);
                }
            }
            // One starObject is reused for every star: its left and top are moved to each existing
            // slot before it is drawn.
            if (starObject != null && starObject.isExist && starsExists != null) {
                len = starsExists.length;
                for (int k = 0; k < len; k++) {
                    if (starsExists[k]) {
                        starObject.left = starObject.mpx[k];
                        starObject.top = starObject.mpy[k];
                        starObject.draw(c, true);
                    }
                }
            }
            if (heroObject != null && heroObject.isExist)
                heroObject.draw(c, true);
            if (destroyAnimation != null) {
                len = destroyAnimation.length;
                for (int k = 0; k < len; k++) {
                    destroyAnimation[k].draw(c, false);
                }
            }
        }
        // Locked on trackers while drawing, and skipped once the level is completed or failed.
        if (!isCompleted && !isFailed && trackers.size() > 0) {
            synchronized (trackers) {
                len = trackers.size();
                for (int k = 0; k < len; k++) {
                    if (trackers.get(k).type == 2) {
                        ((BodyPositionTracker) trackers.get(k)).draw(c);
                    }
                }
            }
        }
        // A recycled bitmap is skipped, since drawing it would fail.
        if (showAds && adBitmap != null && !adBitmap.isRecycled())
            c.drawBitmap(adBitmap, adX, adY, null);
        isEndOfCicle = true;
        // Teardown happens at the end of draw, after the frame has been drawn.
        if (isCleared) {
            clear();
            isClearedFinished = true;
        }
    }

    /**
     * stopWorld is set first so update and draw skip the world. The finally block runs even when
     * dispose throws and the catch returns, so world always ends null and the clear flags are
     * always reset.
     */
    public void clear() {
        starsCollected = 0;
        isFailed = false;
        stopWorld = true;
        isCompleted = false;
        destroyAllBodies();
        backupBodies = new ArrayList<BackupBody>();
        isCut = false;
        try {
            world.dispose();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            world = null;
            isClearedFinished = true;
            isCleared = false;
        }
    }

    /**
     * Logs at error level, with the class name as tag.
     */
    public static void p(String s) {
        Log.e(GameEngine.class.getName(), s);
    }

    // moves the vertices relative to center and rotates them back by angleInRad
    private void toDefaultCoordinates(float[] vertices, Vector2 center, float angleInRad) {
        // Negating rotates the points back by the body's angle. For example, point (2,1) with
        // center (1,1) and angle π/2 becomes (1,0) and then (0,-1); the array is changed in place.
        float angle = 0.0F - angleInRad;
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        int len = vertices.length / 2;
        for (int k = 0; k < len; k++) {
            vertices[k * 2] -= center.x;
            vertices[k * 2 + 1] -= center.y;
            double x = vertices[k * 2] * cos - vertices[k * 2 + 1] * sin;
            double y = vertices[k * 2] * sin + vertices[k * 2 + 1] * cos;
            vertices[k * 2] = (float) x;
            vertices[k * 2 + 1] = (float) y;
        }
    }

    /**
     * Scales every coordinate in place; no copy is made.
     */
    private void multiplyFloatArray(float[] vertices, float scalar) {
        int len = vertices.length;
        for (int k = 0; k < len; k++) {
            vertices[k] *= scalar;
        }
    }

    /**
     * Needs an even length of x,y pairs; an odd length logs an error and leaves the array
     * unchanged.
     */
    private void addToFloatArray(float[] vertices, float dx, float dy) {
        int len = vertices.length;
        if (len % 2 == 0) {
            for (int k = 0; k < len; k += 2) {
                vertices[k] += dx;
                vertices[k + 1] += dy;
            }
            return;
        }
        p("ERROR: vertices.length % 2 != 0");
    }

    private float[] copyArray(float[] vertices) {
        int len = vertices.length;
        float[] a = new float[len];
        for (int k = 0; k < len; k++) {
            a[k] = vertices[k];
        }
        return a;
    }

    /**
     * 0 gives a static body, 1 a dynamic one, and any other value falls back to static.
     */
    private BodyDef.BodyType getBodyType(int bodyType) {
        BodyDef.BodyType type;
        switch (bodyType) {
            case 0:
                type = BodyDef.BodyType.StaticBody;
                break;
            case 1:
                type = BodyDef.BodyType.DynamicBody;
                break;
            default:
                type = BodyDef.BodyType.StaticBody;
                break;
        }
        return type;
    }

    private GameTexture getGameTexture(String s) {
        // A texture is made only when DBReader.isUsing accepts the image name; otherwise the body
        // gets null.
        return DBReader.isUsing(s) ? new GameTexture(s) : null;
    }

    public void addPolygon(int bodyType, String id, float[] vertices, float centerX, float centerY, boolean canBeCut,
            String image, int textureType, boolean addBackup, PhysParams physParams, SpecificParams specificParams,
            NailParams nailParams, ChainParams chainParams) {
        // When isQueue is false the polygon is only recorded with shapeType 12 and its raw
        // vertices; nothing is created. Unlike addCircle, every polygon is queued in this state.
        if (!isQueue) {
            bodyQueue.add(new BackupBody(12, bodyType, id, vertices, centerX, centerY, canBeCut, image, textureType,
                    physParams, specificParams, nailParams, chainParams));
        } else {
            if (addBackup) {
                // The caller's array is divided by worldScale in place, so the stored GameObject
                // and backup hold the scaled values; with addBackup false, values are used as
                // given.
                for (int k = 0; k < vertices.length; k++) {
                    vertices[k] /= worldScale;
                }
                centerX /= worldScale;
                centerY /= worldScale;
            }
            GameTexture texture = getGameTexture(image);
            PolygonShape shape = new PolygonShape();
            Vector2[] v = new Vector2[vertices.length / 2];
            try {
                for (int k = 0; k < v.length; k++) {
                    // x and y are multiplied by displayScale and y is negated, so (10,20) with
                    // scale 0.5 becomes (5,-10); the center below is scaled but not negated.
                    v[k] = new Vector2(vertices[k * 2] * displayScale, -vertices[k * 2 + 1] * displayScale);
                }
                // Box2D expects polygon vertices in counter-clockwise order.
                Vector2[] newV = toCounterClockwiseVertexesArray(v);
                shape.set(newV);
            } catch (Exception e) {
                e.printStackTrace();
                // On failure nothing has been created or added yet, so the polygon is dropped
                // whole.
                return;
            }
            BodyDef bd = new BodyDef();
            bd.type = getBodyType(bodyType);
            bd.position.set(displayScale * centerX, displayScale * centerY);
            // Missing params become a fresh PhysParams(0), so the game object never gets null
            // params. When an angle is given alone, the fixture values keep their defaults of -1.
            if (physParams != null && physParams.angle != 0) {
                bd.angle = (float) Math.toRadians(physParams.angle);
            } else if (physParams == null) {
                physParams = new PhysParams(0);
            }
            Body body = world.createBody(bd);
            FixtureDef fdef = createFixtureDef(shape, bodyType, 12, physParams);
            body.createFixture(fdef);
            // The GameObject receives the scaled vertices and the angle in degrees, and physParams
            // is non-null from here on.
            GameObject gameBody = new GameObject(bodyType, 12, body, canBeCut, id, textureType, vertices,
                    physParams.angle);
            gameObjects.add(gameBody);
            gameBody.setTexture(texture);
            gameBody.setPhysParams(physParams);
            if (specificParams != null) {
                // Each special type goes into exactly one of the three lists; other types only set
                // the params.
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
                // The backup keeps the resolved physParams, so a rebuild never sees null there.
                backupBodies.add(new BackupBody(12, bodyType, id, vertices, centerX, centerY, canBeCut, image,
                        textureType, physParams, specificParams, nailParams, chainParams));
            }
        }
    }

    public void addCircle(int bodyType, String id, float[] vertices, float centerX, float centerY, String image,
            int textureType, boolean addBackup, PhysParams physParams, SpecificParams specificParams,
            NailParams nailParams, ChainParams chainParams) {
        // bodies that depend on other bodies are queued until the others exist
        if ((specificParams != null && specificParams.addingArray != null || chainParams != null) && !isQueue) {
            bodyQueue.add(new BackupBody(10, bodyType, id, vertices, centerX, centerY, false, image, textureType,
                    physParams, specificParams, nailParams, chainParams));
        } else {
            GameTexture texture = getGameTexture(image);
            CircleShape shape = new CircleShape();
            // Only vertices[0] is read, as the radius; circles scale by fullScale, not by
            // displayScale or worldScale, and y is not negated.
            shape.setRadius(vertices[0] * fullScale);
            BodyDef bd = new BodyDef();
            bd.allowSleep = true;
            bd.type = getBodyType(bodyType);
            bd.position.set(fullScale * centerX, fullScale * centerY);
            if (physParams != null && physParams.angle != 0) {
                bd.angle = (float) Math.toRadians(physParams.angle);
            } else if (physParams == null) {
                physParams = new PhysParams(0);
            }
            Body body = world.createBody(bd);
            body.createFixture(createFixtureDef(shape, bodyType, 10, physParams));
            GameObject gameBody = new GameObject(bodyType, 10, body, false, id, textureType, vertices,
                    physParams.angle);
            gameBody.setRadius(shape.getRadius());
            // The center is copied once before merging. fixtureCounter starts at 1, counting the
            // circle's own fixture, and each addGameBodyToGameBody call returns the next counter.
            if (specificParams != null && specificParams.addingArray != null) {
                int fixtureCounter = 1;
                int len = specificParams.addingArray.size();
                Vector2 center = gameBody.getCenterPosition().cpy();
                for (int k = 0; k < len; k++) {
                    GameObject gb = getGameBody(specificParams.addingArray.get(k));
                    fixtureCounter = addGameBodyToGameBody(gameBody, gb, fixtureCounter, center);
                }
            }
            if (nailParams != null) {
                // Type 1 makes one nail per entry; a single image is shared by all nails,
                // otherwise each uses its own. Type 2 makes one nail from index 0 with speed and
                // force. Other types add no nails.
                if (nailParams.type == 1) {
                    String im = nailParams.images[0];
                    for (int k = 0; k < nailParams.num; k++) {
                        if (nailParams.images.length != 1)
                            im = nailParams.images[k];
                        NailBody nb = new NailBody(nailParams.type, nailParams.R[k], nailParams.x[k],
                                nailParams.y[k], 0F, 0F, im);
                        nb.initialize(body);
                        nailBodies.add(nb);
                        gameBody.addNailBody(nb);
                    }
                } else if (nailParams.type == 2) {
                    NailBody nb = new NailBody(nailParams.type, nailParams.R[0], nailParams.x[0], nailParams.y[0],
                            nailParams.speed, nailParams.force, nailParams.images[0]);
                    nb.initialize(body);
                    nailBodies.add(nb);
                    gameBody.addNailBody(nb);
                }
            }
            // Each chain is built from index k of the parallel arrays and attached to this body,
            // and the body is marked with doNotKill(true).
            if (chainParams != null) {
                for (int k = 0; k < chainParams.num; k++) {
                    ChainBody cb = new ChainBody(chainParams.x0[k], chainParams.y0[k], chainParams.x1[k],
                            chainParams.y1[k], chainParams.R[k], chainParams.isJoinToBody[k],
                            chainParams.image[k], chainParams.id[k]);
                    cb.initialize(body);
                    chainBodies.add(cb);
                    gameBody.addChain(cb);
                    gameBody.doNotKill(true);
                }
            }
            // The circle is listed only after merges, nails and chains are attached.
            gameObjects.add(gameBody);
            gameBody.setTexture(texture);
            gameBody.setPhysParams(physParams);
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
                // Circle backups keep the vertices unscaled and canBeCut false, as circles are
                // never built as cuttable.
                backupBodies.add(new BackupBody(10, bodyType, id, vertices, centerX, centerY, false, image,
                        textureType, physParams, specificParams, nailParams, chainParams));
            }
        }
    }

}
