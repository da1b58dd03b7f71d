/*
 * Runs contact-driven rules for a Box2D world and draws their on-screen progress.
 * BodyFragileTracker reads the shared contact list on each update and picks fragile bodies that
 * were struck hard enough and at close range. It destroys them and pushes bodies of bodyType 1
 * away from the break. BodyPositionTracker uses a java.util.Timer at 100 ms steps to count how
 * long tracked bodies keep touching a second list of bodies, and it queues expired ones for
 * deletion on the game thread. Both trackers share the engine's allContacts, gameObjects, heroBody
 * and scale fields, while the static nested classes only carry per-body level parameters.
 */
package com.valterix.android.cutnroll;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.World;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GameEngine {
    /**
     * Row 9, column 0 gives the hero's sprite while a contact count runs on it; updateTracking
     * returns the hero to sprite 0 when that contact ends.
     */
    public static final int[][]                  DEFAULT_HERO_ANIMATION_SPRITE_INDEXES;
    /**
     * Box2D world whose bodies the fragile tracker destroys and whose current contacts the
     * trackers inspect through allContacts.
     */
    public World                                 world;
    /**
     * Reused by BodyPositionTracker.draw, which recolours it for each running count before
     * drawing.
     */
    Paint                                        pathTrackerPaint;
    /**
     * All live game objects; a fragile break removes the broken object here and then scans the
     * rest for the blast impulse.
     */
    ArrayList<GameObject>                        gameObjects;
    /**
     * Contact list read by both trackers' updateTracking; they see only what is stored here when
     * they run.
     */
    List<Contact>                                allContacts;
    /**
     * Compared by identity in BodyPositionTracker to choose hero-only sprite changes and the
     * bar-shaped indicator.
     */
    GameObject                                   heroBody;
    /**
     * BodyPositionTracker switches this object's static frame when a hero contact count starts and
     * when it stops.
     */
    AnimationObject                              heroObject;
    /**
     * True from the moment a hero contact count starts until the hero is no longer in contact.
     */
    boolean                                      isHeroBurn;
    /**
     * Multiplies world coordinates into screen pixels, as for the explosion animation centre and
     * in draw.
     */
    float                                        worldScale;
    /**
     * Scales the 4-unit closeness limit that a fragile break requires.
     */
    float                                        displayScale;
    /**
     * Passed to GameActivity.getContactCounterSize when a position tracker initialises.
     */
    static int                                   displayWidth;
    /**
     * Scratch path, reset before each indicator is drawn.
     */
    Path                                         path;

    ArrayList<NailBody>                          nailBodies = new ArrayList<NailBody>();

    /**
     * Base for trackers that hold one or two lists of game objects; type selects behaviour, as in
     * BodyPositionTracker.action, which queues deletions only when type is 2.
     */
    public class BodyTracker {
        List<GameObject> bodyArray1;
        List<GameObject> bodyArray2;
        boolean          isDestroyed;
        int              type;

        public BodyTracker(List<GameObject> bodyArray1, List<GameObject> bodyArray2, int type) {
            this.bodyArray1 = bodyArray1;
            this.bodyArray2 = bodyArray2;
            this.type = type;
        }

        /**
         * After this call both lists are null; BodyPositionTracker's updateTracking and draw check
         * isDestroyed first and return early.
         */
        public void destroy() {
            isDestroyed = true;
            bodyArray1 = null;
            bodyArray2 = null;
            type = 0;
        }
    }

    /**
     * Breaks bodies of bodyArray1 when a contact carries enough energy; bodyArray2 stays null.
     */
    public class BodyFragileTracker extends BodyTracker {
        float[] destroyEnergy;

        public BodyFragileTracker(List<GameObject> bodyArray1, int type) {
            super(bodyArray1, null, type);
            // destroyEnergy is indexed like bodyArray1; destroyGameOject shifts both when it
            // removes an entry.
            int len = bodyArray1.size();
            destroyEnergy = new float[len];
            for (int k = 0; k < len; k++) {
                GameObject go = bodyArray1.get(k);
                // A missing specificParams or a destroyEnergy of zero or less falls back to 80000.
                if (go.specificParams != null && go.specificParams.destroyEnergy > 0) {
                    destroyEnergy[k] = go.specificParams.destroyEnergy;
                } else {
                    destroyEnergy[k] = 80000;
                }
            }
        }

        /**
         * Walks every contact of every fragile body and gathers fragile/impact pairs that pass the
         * energy, attachment and distance checks, then destroys the gathered pairs.
         */
        public void updateTracking() {
            int len = bodyArray1.size();
            if (len == 0)
                return;

            // find all fragile bodies
            List<Body> processedBodies = new ArrayList<Body>();
            List<GameObject> toDestroy = new ArrayList<GameObject>();
            List<GameObject> impactBodies = new ArrayList<GameObject>();

            // processedBodies is shared across all k, so any other body is weighed at most once
            // per call, even when it touches several fragile bodies.
            for (int k = 0; k < len; k++) {
                Body firstBody = bodyArray1.get(k).body;

                for (Contact contact : allContacts) {
                    Body secondBody = null;
                    // Only contacts that involve firstBody matter; otherwise secondBody stays null
                    // and the contact is skipped.
                    if (firstBody == contact.getFixtureA().getBody()) {
                        secondBody = contact.getFixtureB().getBody();
                    } else if (firstBody == contact.getFixtureB().getBody()) {
                        secondBody = contact.getFixtureA().getBody();
                    }

                    if (secondBody != null && !processedBodies.contains(secondBody)) {
                        // check is contact is going now.
                        Vector2 linearVelocity1 = firstBody.getLinearVelocity();
                        Vector2 linearVelocity2 = secondBody.getLinearVelocity();
                        float angularVelocity1 = firstBody.getAngularVelocity();
                        float angularVelocity2 = secondBody.getAngularVelocity();
                        // linear1 is the squared speed; E1 adds half the mass times linear1
                        // squared to inertia times angular speed squared, e.g. mass 2, speed 10,
                        // no spin: linear1 = 100, E1 = 10000.
                        float linear1 = linearVelocity1.x * linearVelocity1.x + linearVelocity1.y * linearVelocity1.y;
                        float E1 = firstBody.getMass() * linear1 * linear1 * 0.5f + firstBody.getInertia() * angularVelocity1
                                * angularVelocity1;
                        float linear2 = linearVelocity2.x * linearVelocity2.x + linearVelocity2.y * linearVelocity2.y;
                        float E2 = secondBody.getMass() * linear2 * linear2 * 0.5f + secondBody.getInertia() * angularVelocity2
                                * angularVelocity2;

                        // The larger figure of the two bodies is tested against this fragile
                        // body's own threshold, so a fast impactor can break a resting fragile
                        // body.
                        float em = Math.max(E1, E2);
                        if (em >= destroyEnergy[k]) {
                            GameObject gb1 = getGameBody(firstBody);
                            GameObject gb2 = getGameBody(secondBody);
                            if (gb1 != null && gb2 != null) {
                                // first of all - nail
                                if (gb1.nailBodies != null && gb1.nailBodies.size() > 0) {
                                    // A body that is nailed to the fragile one never breaks it; it
                                    // is marked processed and the next contact is tried.
                                    boolean isNailContact = false;
                                    for (NailBody nb : gb1.nailBodies) {
                                        if (nb.body == gb2.body) {
                                            isNailContact = true;
                                            break;
                                        }
                                    }

                                    if (isNailContact) {
                                        processedBodies.add(secondBody);
                                        continue;
                                    }
                                }
                                // chain or heroChain...
                                if (gb1.chains != null && gb1.chains.size() > 0) {
                                    // Likewise, a chain's nail or any link of the fragile body's
                                    // chains is ignored as an impactor.
                                    boolean isChainContact = false;
                                    for (ChainBody cb : gb1.chains) {
                                        if (cb.nail.body == gb2.body) {
                                            isChainContact = true;
                                            break;
                                        }
                                        // check all bodies in the chain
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
                                        processedBodies.add(secondBody);
                                        continue;
                                    }
                                }

                                // extract vertices of bodies
                                // for computing min distance between them
                                float distance = GeometryNew.computeDistanceBetweenBodies(gb1.getVertices(), gb2.getVertices());
                                p("ENERGY: " + em + "   destroyEnergy[k]=" + destroyEnergy[k] + "   k=" + k + "   distance="
                                        + distance + "  impactBody=" + gb2.id);
                                // The hit counts only when the outlines lie within 4 *
                                // displayScale, e.g. 6 at displayScale 1.5; a distance of
                                // Float.MAX_VALUE drops the pair without logging a cancel.
                                if (distance != Float.MAX_VALUE) {
                                    float hint = 4;
                                    if (distance <= hint * displayScale) {
                                        // Neither list takes duplicates, so each fragile body is
                                        // destroyed at most once per call.
                                        if (!toDestroy.contains(gb1)) {
                                            toDestroy.add(gb1);
                                        }
                                        if (!impactBodies.contains(gb2)) {
                                            impactBodies.add(gb2);
                                        }
                                    } else {
                                        p("     cancel explosion");
                                    }
                                }
                            }
                        }
                        processedBodies.add(secondBody);
                    }
                }
            }

            // check are there bodies to destroy
            if (toDestroy.size() > 0 && impactBodies.size() > 0) {
                // Pairs are matched by position: the k-th fragile body is destroyed with the k-th
                // impact body. A fragile body with no impact body at its position stays intact for
                // this call, e.g. two fragile bodies hit by one impactor leave the second one
                // whole.
                int len1 = toDestroy.size();
                int len2 = impactBodies.size();
                GameObject g1;
                GameObject g2;
                for (int k = 0; k < len1; k++) {
                    g1 = toDestroy.get(k);
                    g2 = null;
                    if (k < len2) {
                        g2 = impactBodies.get(k);
                    }

                    if (g1 != null && g2 != null) {
                        destroyGameOject(g1, g2);
                    }
                }
            }
        }

        /**
         * Nothing is removed if either vertex array comes back null. The destroyEnergy shift uses
         * indexOf before the object leaves bodyArray1, because indexOf only finds the object while
         * it is still present.
         */
        public void destroyGameOject(GameObject first, GameObject second) {
            Body firstBody = first.body;
            Body secondBody = second.body;
            float[] vert1 = getVerticesFloatArray(firstBody);
            float[] vert2 = getVerticesFloatArray(secondBody);
            if (vert1 == null || vert2 == null) {
                return;
            }
            // make some animation
            Vector2 explosionCenter = firstBody.getWorldCenter();
            // explosionCenter stays in world units for the blast below; the copy is scaled to screen pixels for
            // the animation only.
            Vector2 explosionCenterPx = explosionCenter.cpy().mul(worldScale);
            startDestroyAnimation(explosionCenterPx);
            // destroy it
            p("Destroy body with id=" + first.id);

            // Each nail is unjointed and each chain is cut at its last link before the body itself
            // is destroyed in the world.
            if (first.nailBodies != null && first.nailBodies.size() > 0) {
                for (NailBody nb : first.nailBodies) {
                    nb.unJoint();
                }
            }

            if (first.chains != null && first.chains.size() > 0) {
                for (ChainBody cb : first.chains) {
                    Body body = cb.bodies.get(cb.bodies.size() - 1);
                    cb.cut(body);
                }
            }

            world.destroyBody(firstBody);
            first.destroy();
            gameObjects.remove(first);
            // destroyEnergy shifts with bodyArray1 so each body keeps its own threshold
            int index1 = bodyArray1.indexOf(first);
            System.arraycopy(destroyEnergy, index1 + 1, destroyEnergy, index1, destroyEnergy.length - index1 - 1);
            bodyArray1.remove(first);

            // Blast: each bodyType 1 object whose centre lies within 7 world units of the
            // explosion centre gets an impulse applied at that centre.
            float explosionRadius = 7;
            float POWER = 5;
            float ang;
            float R;
            float F;
            int lenn1 = gameObjects.size();
            for (int i = 0; i < lenn1; i++) {
                if (gameObjects.get(i).bodyType == 1) {
                    Body b = gameObjects.get(i).body;
                    Vector2 center = b.getWorldCenter();
                    float dx = center.x - explosionCenter.x;
                    float dy = center.y - explosionCenter.y;
                    R = (float) Math.sqrt(dx * dx + dy * dy);
                    if (R < explosionRadius) {
                        // atan2 takes dx first here, so sin(ang) is dx/R and cos(ang) is dy/R; the
                        // impulse points away from the centre with size POWER/R, e.g. 2.5 for a
                        // body 2 units away and 1 for a body 5 units away.
                        ang = (float) Math.atan2(center.x - explosionCenter.x, center.y - explosionCenter.y);
                        F = POWER / (float) Math.sqrt((center.x - explosionCenter.x) * (center.x - explosionCenter.x) + (center.y - explosionCenter.y)
                                * (center.y - explosionCenter.y));
                        b.applyLinearImpulse(
                                new Vector2((float) Math.sin(ang) * F, (float) Math.cos(ang) * F), center);
                    }
                }
            }
        }
    }

    /**
     * Counts how long each body of bodyArray1 stays in contact with any body of bodyArray2, in 100
     * ms Timer ticks. initialize must run before updateTracking, draw, pause or unpause, since it
     * allocates every per-index array.
     */
    public class BodyPositionTracker extends BodyTracker {
        /**
         * Per index of bodyArray1; cleared and rebuilt on every updateTracking.
         */
        private boolean[]                         activeContacts;
        /**
         * True while a count runs for that index; written both by the game thread and by timer
         * tasks.
         */
        private boolean[]                         isTimerStarted;
        // max number of 100 ms ticks a body may stay in contact
        private int[]                             maxTicks;
        private Timer                             timer;
        /**
         * Ticks counted so far per index; draw turns the ratio of this value to maxTicks into a
         * shrinking indicator.
         */
        private int[]                             counters;
        /**
         * Filled by action on the timer thread and drained by updateTracking on the game thread.
         */
        List<GameObject>                          toDelete;

        public BodyPositionTracker(List<GameObject> bodyArray1, List<GameObject> bodyArray2, int type) {
            super(bodyArray1, bodyArray2, type);
        }

        @Override
        public void destroy() {
            super.destroy();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        /**
         * Limits come from timeInMiliSec in whole 100 ms ticks, e.g. 3000 ms gives 30 and 250 ms
         * gives 2; zero or less gives 200 ticks.
         */
        public void initialize() {
            int len = bodyArray1.size();
            activeContacts = new boolean[len];
            isTimerStarted = new boolean[len];
            maxTicks = new int[len];
            for (int k = 0; k < bodyArray1.size(); k++) {
                if (bodyArray1.get(k).specificParams.timeInMiliSec > 0) {
                    maxTicks[k] = (bodyArray1.get(k).specificParams.timeInMiliSec / 100);
                } else {
                    maxTicks[k] = 200;
                }
            }
            timer = new Timer();
            counters = new int[len];

            // set proper size of contact counter
            int R = GameActivity.getContactCounterSize(displayWidth);
            // Bodies not already flagged isContactCounter get the counter size computed for the
            // display width.
            for (GameObject gb : this.bodyArray1) {
                if (gb != null) {
                    if (!gb.isContactCounter) {
                        gb.setContactCounterSize(R);
                    }
                }
            }

            this.toDelete = new ArrayList<GameObject>();
        }

        /**
         * Stops all ticking and returns each running count, with -1 for idle indexes, e.g. {12,
         * -1} when only the first of two bodies was counting; it returns null when nothing was
         * running.
         */
        public int[] pause() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            int[] params = new int[isTimerStarted.length];
            boolean isNoActiveTimers = true;
            for (int k = 0; k < isTimerStarted.length; k++) {
                if (isTimerStarted[k]) {
                    params[k] = counters[k];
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
         * Accepts only an array whose length matches the number of tracked bodies; each saved
         * count resumes where it stopped, and its first tick fires at once.
         */
        public void unpause(int[] params) {
            if (params == null || params.length <= 0 || params.length != isTimerStarted.length) {
                return;
            }

            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();

            // restore timers
            for (int k = 0; k < params.length; k++) {
                if (params[k] != -1) {
                    isTimerStarted[k] = true;
                    counters[k] = params[k];
                    timer.scheduleAtFixedRate(new ContactTimerTask(k), 0, 100);
                }
            }
        }

        /**
         * Unlike pause, this saves no counts.
         */
        public void cancelAll() {
            timer.cancel();
            timer = null;
        }

        /**
         * Called from ContactTimerTask.run while it holds the tracker's lock; it only queues the
         * body, and the next updateTracking destroys it.
         */
        public void action(int index) {
            // make some action when timeExpired (body inside another body)
            if (type == 2) {
                toDelete.add(bodyArray1.get(index));
            }
        }

        /**
         * Synchronized with the timer tasks. It marks the bodies touching now, starts a count for
         * each new contact, stops counting for bodies that left contact, then destroys queued
         * bodies.
         */
        public synchronized void updateTracking() {
            if (isDestroyed) {
                return;
            }
            int k;
            for (k = 0; k < this.activeContacts.length; k++) {
                activeContacts[k] = false;
            }
            int len1 = bodyArray1.size();
            int len2 = bodyArray2.size();
            // Each contact is matched by finding a bodyArray2 body on one fixture and looking for
            // a bodyArray1 body on the other fixture.
            for (Contact contact : allContacts) {
                boolean isContact = false;
                for (int j2 = 0; j2 < len2; j2++) {
                    Body firstBody = bodyArray2.get(j2).body;
                    boolean isA = false;
                    boolean isB = false;
                    if (contact.getFixtureA() != null && firstBody == contact.getFixtureA().getBody()) {
                        isA = true;
                    } else if (contact.getFixtureB() != null && firstBody == contact.getFixtureB().getBody()) {
                        isB = true;
                    }

                    if (isA || isB) {
                        // check another body
                        for (int j1 = 0; j1 < len1; j1++) {
                            if (bodyArray1.get(j1) == null) {
                                continue;
                            }
                            Body platform = bodyArray1.get(j1).body;
                            Body secondBody;
                            if (isA) {
                                secondBody = contact.getFixtureB().getBody();
                                if (secondBody == platform) {
                                    isContact = true;
                                }
                            } else if (isB) {
                                secondBody = contact.getFixtureA().getBody();
                                if (secondBody == platform) {
                                    isContact = true;
                                }
                            }

                            if (isContact) {
                                // track body
                                if (!activeContacts[j1]) {
                                    // A count starts from zero only when none is running for that
                                    // index, so a body that stays in contact keeps its count
                                    // across updates; the timer is recreated if pause or cancelAll
                                    // dropped it.
                                    activeContacts[j1] = true;
                                    if (!isTimerStarted[j1]) {
                                        isTimerStarted[j1] = true;
                                        counters[j1] = 0;
                                        // Starting a count on the hero sets isHeroBurn and shows
                                        // the burning sprite.
                                        if (bodyArray1.get(j1) == heroBody) {
                                            isHeroBurn = true;
                                            heroObject.setDataForStatic(DEFAULT_HERO_ANIMATION_SPRITE_INDEXES[9][0], -1, null);
                                        }
                                        if (timer == null) {
                                            timer = new Timer();
                                        }
                                        timer.scheduleAtFixedRate(new ContactTimerTask(j1), 0, 100);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }

            // Clearing isTimerStarted makes the task cancel itself on its next tick; the count
            // value stays until a new contact resets it to zero.
            for (k = 0; k < this.isTimerStarted.length; k++) {
                if (isTimerStarted[k] && !activeContacts[k]) {
                    isTimerStarted[k] = false;
                    if (bodyArray1.get(k) == heroBody) {
                        isHeroBurn = false;
                        heroObject.stopIfRunning();
                        heroObject.setDataForStatic(0, -1, null);
                    }
                }
            }

            // if there are elements to delete, do it
            if (toDelete.size() > 0) {
                // Each queued body goes through destroyGameBody, and its slot in bodyArray1 is set
                // to null rather than removed, so the per-index arrays stay aligned. The first
                // entry not found in bodyArray1 ends the loop and stays queued.
                int len = toDelete.size();
                int index;
                for (k = 0; k < len; k++) {
                    destroyGameBody(toDelete.get(k));
                    index = bodyArray1.indexOf(toDelete.get(k));
                    if (index >= 0) {
                        if (bodyArray1.size() > 0 && index < bodyArray1.size()) {
                            bodyArray1.set(index, null);
                            toDelete.remove(k);
                            k--;
                            len--;
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }

        /**
         * Runs on the Timer thread, not the game thread, and shares counters, isTimerStarted and
         * toDelete with it under the tracker's lock, which updateTracking also holds.
         */
        public class ContactTimerTask extends TimerTask {
            private int i;

            public ContactTimerTask(int i) {
                this.i = i;
            }

            public int getIndex() {
                return this.i;
            }

            /**
             * Each tick adds one. The task ends once its index stops counting, or when the count
             * reaches maxTicks; in that case counting stops and action fires, e.g. with maxTicks
             * 30 on the 30th tick, about 2.9 s after the first.
             */
            @Override
            public void run() {
                synchronized (BodyPositionTracker.this) {
                    counters[i]++;
                    if (!isTimerStarted[i]) {
                        this.cancel();
                    }
                    if (counters[i] >= maxTicks[i]) {
                        // we do an action
                        this.cancel();
                        // stop timer
                        isTimerStarted[i] = false;
                        action(i);
                    }
                }
            }
        }

        /**
         * Skips null slots and idle indexes. The colour follows the remaining percent in three
         * bands: 60 or more, 30 up to 60, and under 30.
         */
        public void draw(Canvas canvas) {
            if (isDestroyed) {
                return;
            }
            GameObject gb;
            float percent;
            Vector2 v;
            float R;
            int startAngle;
            float x0;
            float y;
            float w;
            for (int k = 0; k < this.isTimerStarted.length; k++) {
                if (isTimerStarted[k]) {
                    gb = bodyArray1.get(k);
                    if (gb == null) {
                        continue;
                    }
                    // e.g. 12 of 30 ticks leaves 60 percent.
                    percent = 100.0f - ((float) (counters[k] * 100) / ((float) maxTicks[k]));
                    if (percent >= 60.0f) {
                        pathTrackerPaint.setColor(0xFF00CC33);
                    } else if (percent >= 30.0f && percent < 60.0f) {
                        pathTrackerPaint.setColor(0xFFF4CA42);
                    } else if (percent < 30.0f) {
                        pathTrackerPaint.setColor(0xFFE80D1B);
                    }

                    // The hero gets a horizontal bar just above its outline, 2R wide at first and
                    // shrinking to zero as the count reaches maxTicks.
                    if (gb == heroBody) {
                        v = gb.getCenterPosition();
                        R = gb.radius;
                        path.reset();
                        y = v.y * worldScale - 1.08f * R;
                        w = (2.0f * R - counters[k] * 2.0f * R / maxTicks[k]);
                        x0 = v.x * worldScale - R;
                        path.moveTo(x0, y);
                        path.lineTo(x0 + w, y);
                        canvas.drawPath(path, pathTrackerPaint);
                    } else {
                        v = gb.getCenterPosition();
                        R = gb.contactCounterSize / 2;
                        // Other bodies get an arc whose diameter is contactCounterSize; the start
                        // angle advances from -89 while the sweep 270 - start shrinks, e.g. 0
                        // ticks gives start -89 and sweep 359, and 15 of 30 gives start 91 and
                        // sweep 179.
                        startAngle = counters[k] * 360 / maxTicks[k] - 89;
                        if (startAngle < -89) {
                            startAngle = -89;
                        }
                        if (startAngle > 270) {
                            startAngle = 270;
                        }
                        int dA = 270 - startAngle;
                        if (dA > 359) {
                            dA = 359;
                        }// angle (in degrees) to sweep
                        path.reset();
                        path.addArc(new RectF(v.x * worldScale - R, v.y * worldScale - R, v.x * worldScale
                                + R, v.y * worldScale + R), startAngle, dA);
                        canvas.drawPath(path, pathTrackerPaint);
                    }
                }
            }
        }

    }

    /**
     * Copies a level's nail list into parallel arrays by index; type, speed and force are single
     * fields, so they keep the last nail's values, or their defaults when the list is empty.
     */
    public static class NailParams {
        int[]    R;
        int[]    x;
        int[]    y;
        String[] images;
        int      type;
        int      num = 0;
        float speed;
        float force;

        public NailParams(DBReader.Nail[] nailParams) {
            this.num = nailParams.length;
            R = new int[num];
            x = new int[num];
            y = new int[num];
            images = new String[num];
            DBReader.Nail n;
            for (int k = 0; k < num; k++) {
                n = nailParams[k];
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
     * density, friction and restitution stay -1 unless given; a fixture array is read as density,
     * friction and restitution at indexes 0 to 2.
     */
    public static class PhysParams {
        float density  = -1;
        float friction = -1;
        float restitution = -1;
        int angle;

        public PhysParams(float density, float friction, float restitution) {
            super();
            this.density = density;
            this.friction = friction;
            this.restitution = restitution;
        }

        public PhysParams(int angle) {
            super();
            this.angle = angle;
        }

        public PhysParams(int angle, float[] fixture) {
            super();
            this.angle = angle;
            if (fixture != null) {
                this.density = fixture[0];
                this.friction = fixture[1];
                this.restitution = fixture[2];
            }
        }
    }

    /**
     * timeInMiliSec sets BodyPositionTracker's tick limit, and destroyEnergy sets
     * BodyFragileTracker's break threshold when it is above zero.
     */
    public static class SpecificParams {
        // different parameters for different type of body
        int              type;
        int              timeInMiliSec;        // for ice and hot
        int              destroyEnergy;
        ArrayList<String> addingArray;

        public SpecificParams(int type) {
            super();
            this.type = type;
        }
    }

    /**
     * The constructor sets only type; every other field keeps its initial value until it is
     * assigned directly.
     */
    public static class AnimationParams {
        float  rotatingSpeed;
        int    period             = 250;
        int    numberOfCopies     = 1; // 1 , 2, 3 ... copies on one body
        float  activeSquareK      = 1.0f;
        int    textyreType        = 0;
        int    shapeType          = 11;
        int    type;
        public AnimationParams(int type) {
            super();
            this.type = type;
        }
    }

    /**
     * Holds one body's shape, placement, texture and parameter objects; the constructor stores
     * each argument as given, the vertices array included, without copying.
     */
    public class BackupBody {
        int                 shapeType;
        int                 bodyType;
        String              id;
        float[]             vertices ;
        float               centerX;
        float               centerY;
        boolean             canBeCut;
        String              image;
        int                 textureType;
        PhysParams          physParams;
        SpecificParams      specificParams;
        NailParams          nailParams;
        ChainParams         chainParams;

        public BackupBody(int shapeType, int bodyType, String id, float[] vertices, float centerX, float centerY, boolean canBeCut, String image, int textureType,
                          PhysParams physParams, SpecificParams specificParams, NailParams nailParams, ChainParams chainParams) {
            super();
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
}
