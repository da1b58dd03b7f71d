/*
 * Runs the Box2D world for a cutting game. It keeps the level's game objects, nails, chains and
 * trackers, and rebuilds the level on restart from saved BackupBody records. setCutLine stores a
 * cut line in world units and raises isCut. cut() then cancels the whole cut if the line crosses a
 * nail, and marks the first crossed dynamic link of each intact chain for deletion. It also splits
 * every crossed, cuttable, dynamic polygon body into two textured halves and queues them in
 * bodiesToAdd. initialize() must run before restart() or cut(), since it creates the world and the
 * chain deletion lists.
 */
package com.valterix.android.cutnroll;

import android.content.Context;
import android.os.Handler;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Transform;
import com.badlogic.gdx.physics.box2d.World;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameEngine {

	private Handler handler;
	private Context context;
	private MediaController mediaContr;
	private BackgroundMusic backgroundMusic;
	private int availableCuts;
	private int nailCounter;
	
	private Thread mediaContrThread;
	
	/**
	 * The positive y component sets the direction of gravity for every World built in initialize
	 * and restart.
	 */
	public static final Vector2 GRAVITY = new Vector2(0, 20f);
	public World world;
	/**
	 * Pixels per world unit: setCutLine divides input points by it, and cut multiplies by it to
	 * reach texture space; with 30, the point (300,150) becomes (10,5).
	 */
	float worldScale;
	LevelParams levelParameters;

	boolean isInitialized;
	/**
	 * Set by setCutLine to signal that startV and endV hold a new line.
	 */
	boolean isCut;
	boolean showAds;
	boolean isCompleted;
	boolean isFailed;
	boolean isHeroBurn;

	Vector2 startV;
	Vector2 endV;
	/**
	 * Scratch vectors that hold the two endpoints of the polygon edge currently being tested.
	 */
	Vector2 vt0;
	Vector2 vt1;
	
	ArrayList<GameObject> gameObjects;
	Map<String, BitmapsCache.Cell> gameBitmapsMap;
	
	int animationCounter;
	int chainCounter;
	int starsCollected;
	
	/**
	 * Saved constructor data for one level body; restart picks the add method from shapeType: 10
	 * circle, 11 rectangle, 12 polygon, 13 to 15 triangle.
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
		
		public BackupBody(int shapeType, int bodyType, String id, float[] vertices, float centerX, float centerY, 
				boolean canBeCut, String image, int textureType, PhysParams physParams, SpecificParams specificParams, 
				NailParams nailParams, ChainParams chainParams) {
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
	 * Pairs a world vertex p with its texture vertex t; isUsed marks a vertex already placed into
	 * a half during a split.
	 */
	public class Vertex {
		
		Vector2 p;
		Vector2 t;
		
		int index;
		boolean isUsed;
		
		public Vertex(Vector2 p, Vector2 t, int index) {
			this.p = p;
			this.t = t;
			this.index = index;
			this.isUsed = false;
		}
		
		public Vector2 getCoordinates() {
			return p;
		}
	}
	
	/**
	 * Trackers of type 2 are cast to BodyPositionTracker in pauseTrackingTimer.
	 */
	List<BodyTracker> trackers = new ArrayList<BodyTracker>();
	
	List<GameObject> hotBodies = new ArrayList<GameObject>();
	List<GameObject> iceBodies = new ArrayList<GameObject>();
	List<GameObject> fragileBodies = new ArrayList<GameObject>();

	HeroTracker heroTracker;
	
	ArrayList<BackupBody> bodyQueue;
	/**
	 * Filled by cut with one entry per successful split, for later processing.
	 */
	ArrayList<DestroyableBody> bodiesToAdd;
	ArrayList<ChainBody> chainBodies = new ArrayList<ChainBody>();
	ArrayList<NailBody> nailBodies = new ArrayList<NailBody>();

	/**
	 * Holds both halves of one split body, together with the source object, its angle and its
	 * world center.
	 */
	public class DestroyableBody {
		Polygon polygon1;
		Polygon polygon2;
		Vector2 center;
		GameObject gameBody;
		float angleInRad;

		public DestroyableBody(Polygon polygon1, Polygon polygon2, GameObject gameBody, float angleInRad, Vector2 center) {
			this.polygon1 = polygon1;
			this.polygon2 = polygon2;
			this.gameBody = gameBody;
			this.angleInRad = angleInRad;
			// The center is copied so later moves of the source body do not shift the stored
			// value.
			this.center = center.cpy();
		}
	}
	
	int[] tempPositionTraxckerCounters;
	
	/**
	 * Keeps the counters of the last type 2 tracker only; if there is no such tracker, the field
	 * stays null.
	 */
	private void pauseTrackingTimer() {
		tempPositionTraxckerCounters = null;
		if(trackers.size() > 0) { 
			for(int k = 0, len = trackers.size(); k < len; k++) {
				if(trackers.get(k).type == 2) {
					tempPositionTraxckerCounters = ((BodyPositionTracker) trackers.get(k)).pause();
				}
			}
		}
	}
	
	ArrayList<BackupBody> backupBodies;
	
	/**
	 * Resets the level counters, destroys nails, chains, object resources and trackers, and
	 * empties every pending queue so nothing from the old level is processed after a restart.
	 */
	private void destroyAllBodies() {
		nailCounter = 0;
		animationCounter = 0;
		starsCollected = 0;
		chainCounter = 0;
		if(nailBodies.size() > 0) {
			for(NailBody nb : nailBodies) {
				nb.destroy();
			}
			nailBodies.clear();
		}
		if(chainBodies.size() > 0) {
			for(ChainBody cb : chainBodies) {
				// A destroyed chain has its nail drawing turned off before destroy is called.
				if(cb.isDestroyed && cb.isDrawNail) {
					cb.isDrawNail = false;
				}
				cb.destroy();
			}
			chainBodies.clear();
		}
		if(chainBodiesToDelete.size() > 0) {
			chainBodiesToDelete.clear();
		}
		if(chainsToDelete.size() > 0) {
			chainsToDelete.clear();
		}
		if(bodiesToAdd.size() > 0) {
			bodiesToAdd.clear();
		}
		if(bodyQueue.size() > 0) {
			bodyQueue.clear();
		}
		if(hotBodies.size() > 0) {
			hotBodies.clear();
		}
		if(iceBodies.size() > 0) {
			iceBodies.clear();
		}
		if(fragileBodies.size() > 0) {
			fragileBodies.clear();
		}
		if(gameObjects.size() > 0) {
			for(GameObject gameBody : gameObjects) {
				gameBody.destroyResources();
			}
			gameObjects.clear();
		}
		if(trackers.size() > 0) { 
			for(int k = 0; k < trackers.size(); k++) {
				trackers.get(k).destroy();
			}
			trackers.clear();
		}
	}
	
	/**
	 * Bodies are torn down before the world is disposed, because they belong to it; then a fresh
	 * world is filled from backupBodies in their saved order.
	 */
	private void restart() {
		destroyAllBodies();
		world.dispose();
		System.gc();
		world = new World(GRAVITY, true);
		isHeroBurn = false;
		// Each restart restores the level's cut allowance.
		availableCuts = levelParameters.cutLimit;
		for(BackupBody b : backupBodies) {
			switch (b.shapeType) {
			case 10:
				addCircle(b.bodyType, b.id, b.vertices, b.centerX, b.centerY, b.image, b.textureType, false,
						b.physParams, b.specificParams, b.nailParams, b.chainParams);
				break;
			case 11:
				addRectangle(b.bodyType, b.id, b.vertices, b.centerX, b.centerY, b.canBeCut, 
						b.image, b.textureType, false, 
						b.physParams, b.specificParams, b.nailParams, b.chainParams);
				break;
			case 12:
				addPolygon(b.bodyType, b.id, b.vertices, b.centerX, b.centerY, b.canBeCut, 
						b.image, b.textureType, false, 
						b.physParams, b.specificParams, b.nailParams, b.chainParams);
				break;
			case 13:
			case 14:
			case 15:
				addTriangle(b.shapeType, b.bodyType, b.id, b.vertices, b.centerX, b.centerY, b.canBeCut, 
						b.image, b.textureType, false, 
						b.physParams, b.specificParams, b.nailParams, b.chainParams);
				break;
			default:
				break;
			}
		}
		// The middle test uses a non-short-circuit &, so hotBodies.size() is evaluated even if
		// hotBodies is null. The queue is processed without the flag passed to the add calls
		// above.
		if(bodyQueue.size() > 0 || hotBodies != null & hotBodies.size() > 0 || fragileBodies != null && fragileBodies.size() > 0) {
			processQueue(false);
		}
		isCompleted = false;
		isFailed = false;
		// Hero, door and stars are placed after the bodies and any queued work, so they appear in
		// the rebuilt world.
		setHeroPosition(levelParameters.heroPosition, levelParameters.heroMeltingTime);
		setDoorPosition(levelParameters.holePosition);
		
		setStarsPositions(levelParameters.starsPositions);
		
		applyAdds();
		
		System.gc();
		startAllAnimation();
		// The hero tracker is reset before it starts, so no state from the previous attempt
		// carries over.
		heroTracker.reset();
		heroTracker.start();
	}
	
	/**
	 * Ads are shown only when the level defines a position; otherwise showAds is cleared.
	 */
	public void applyAdds() {
		if(levelParameters.adsPosition != null) {
			addAds(levelParameters.adsPosition);
		} else {
			showAds = false;
		}
	}
	
	/**
	 * Disposes any previous world before creating a new one. The MediaController is built on a
	 * background thread, and only if none exists yet, while BackgroundMusic is built on the
	 * calling thread.
	 */
	public void initialize() {
		gameBitmapsMap = new HashMap<String, BitmapsCache.Cell>();
		backupBodies = new ArrayList<GameEngine.BackupBody>();
		isCompleted = false;
		if(world != null) {
			world.dispose();
		}
		world = new World(GRAVITY, true);
		initializeGameAnimations();
		animationCounter = 0;
		isInitialized = true;
		chainBodiesToDelete = new ArrayList<Body>();
		chainsToDelete = new ArrayList<ChainBody>();
		mediaContrThread = new Thread() {
			@Override
			public void run() {
				if(mediaContr == null) {
					mediaContr = new MediaController(context);
				}
			}
		};
		mediaContrThread.start();
		backgroundMusic = new BackgroundMusic(context);
	}
	
	/**
	 * The arguments are scaled in place and kept by reference, so the caller's vectors change too;
	 * for example, (60,90) with scale 30 becomes (2,3).
	 */
	public void setCutLine(Vector2 startV, Vector2 endV) {
		this.startV = startV;
		this.startV.mul(1f / worldScale);
		this.endV = endV;
		this.endV.mul(1f / worldScale);
		isCut = true;
	}
	
	ArrayList<Body> chainBodiesToDelete;
	ArrayList<ChainBody> chainsToDelete;
	
	
	private void cut(Vector2 startV, Vector2 endV) {
		// Eight floats hold the four corners that nails and chain links are read as, in x,y pairs.
		float[] vertices = new float[8];
		float[] inter = new float[2];
		int vertexCount = 4;
		// a cut line crossing a nail cancels the whole cut
		for(NailBody nb : nailBodies) {
			getVerticesFloatArray(nb.body, vertices, 1f);
			// Walks the four box edges; when k is 3, the edge closes back to corner 0.
			for(int k = 0; k < vertexCount; k++) {
				if(k == 3) {
					vt0.set(vertices[k * 2], vertices[k * 2 + 1]);
					vt1.set(vertices[0], vertices[1]);
				} else {
					vt0.set(vertices[k * 2], vertices[k * 2 + 1]);
					vt1.set(vertices[(k + 1) * 2], vertices[(k + 1) * 2 + 1]);
				}
				// A return value of 1 means the cut segment and the edge cross; any other value is
				// treated as a miss.
				if(GeometryNew.findLineSegmentIntersection(
						startV.x, startV.y, 
						endV.x, endV.y, 
						vt0.x, vt0.y, vt1.x, vt1.y, inter) == 1) {
					handler.sendMessage(handler.obtainMessage(GameActivity.HANDLER_SHOW_TOAST, context.getString(R.string.toast_nail_intersection)));
					return;
				}
			}
		}
		boolean isIntersect;
		// Skips destroyed or already cut chains and only tests dynamic links; the first crossed
		// link is recorded, so chainBodiesToDelete and chainsToDelete grow in step.
		for(ChainBody chain : chainBodies) {
			isIntersect = false;
			if(chain.isDestroyed || chain.isCutted) {
				continue;
			}
			checkChain: for(Body body : chain.bodies) {
				if(body == null) continue checkChain;
				if(body.getType() != BodyDef.BodyType.DynamicBody) {
					continue checkChain;
				}
				getVerticesFloatArray(body, vertices, 1f);
				
				for(int k = 0; k < vertexCount; k++) {
					if(k == 3) {
						vt0.set(vertices[k * 2], vertices[k * 2 + 1]);
						vt1.set(vertices[0], vertices[1]);
					} else {
						vt0.set(vertices[k * 2], vertices[k * 2 + 1]);
						vt1.set(vertices[(k + 1) * 2], vertices[(k + 1) * 2 + 1]);
					}
					if(GeometryNew.findLineSegmentIntersection(
							startV.x, startV.y, 
							endV.x, endV.y, 
							vt0.x, vt0.y, vt1.x, vt1.y, inter) == 1) {
						isIntersect = true;
						chainBodiesToDelete.add(body);
						chainsToDelete.add(chain);
						break;
					}
				}
				if(isIntersect) {
					break checkChain;
				}
			}
		}
		
		// Collects cuttable dynamic bodies with at least one fixture edge crossed by the line; the
		// contains check keeps a body from being listed twice when several edges cross.
		ArrayList<GameObject> array = new ArrayList<GameObject>();
		for (GameObject gameBody : gameObjects) {
			if(!gameBody.canBeCut) {
				continue;
			}
			Body body = gameBody.body;
			Transform transform = body.getTransform();
			int len = body.getFixtureList().size();
			List<Fixture> fixtures = body.getFixtureList();
			for (int i = 0; i < len; i++) {
				if(body.getType() != BodyDef.BodyType.DynamicBody) {
					continue;
				}
				Fixture fixture1 = fixtures.get(i);
				// Each fixture is assumed to have a polygon shape.
				PolygonShape polygon1 = ((PolygonShape)fixture1.getShape());
				vertexCount = polygon1.getVertexCount();
				for (int k = 0; k < vertexCount; k++) {
					if(k == vertexCount - 1) {
						polygon1.getVertex(k, vt0);
						transform.mul(vt0);
						polygon1.getVertex(0, vt1);
						transform.mul(vt1);
					} else {
						polygon1.getVertex(k, vt0);
						transform.mul(vt0);
						polygon1.getVertex(k + 1, vt1);
						transform.mul(vt1);
					}
					if(GeometryNew.findLineSegmentIntersection(
							startV.x, startV.y, 
							endV.x, endV.y, 
							vt0.x, vt0.y, vt1.x, vt1.y, inter) == 1) {
						if(!array.contains(gameBody)) {
							array.add(gameBody);
						}
					}
				}
			}
		}
		
		ArrayList<Vector2> firstTex;
		ArrayList<Vector2> secondTex;
		
		for(GameObject gameBody : array) {
			Body body = gameBody.body;
			int shapeType = gameBody.shapeType;
			if(!isPolygon(shapeType)) {
				continue;
			}
			// The vertex count comes from the stored vertices array, and fewer than three means
			// there is no polygon to split.
			int num = gameBody.vertices.length / 2;
			if(num < 3) {
				continue;
			}
			try {
				Vector2[] vertexes = getVertices(body);

				// The texture is rotated by the negated body angle so it lines up with the
				// unrotated shape.
				float angle = 0 - body.getAngle();
				Vector2 center = body.getWorldCenter();
				
				float[] rotatedTex = copyArray(gameBody.textureVertices);
				Vector2 texCenter = GeometryNew.computePolygonCentroid(rotatedTex);
				// dC is the offset between the body center in pixels and the texture centroid, and
				// the cut line is shifted by it into texture space.
				Vector2 dC = center.cpy().mul(worldScale).sub(texCenter);
				
				Vector2 rotForTexStart = startV.cpy();
				Vector2 rotForTexEnd = endV.cpy();
				rotForTexStart.mul(worldScale);
				rotForTexEnd.mul(worldScale);
				rotForTexStart.sub(dC);
				rotForTexEnd.sub(dC);
				rotatePoints(rotatedTex, texCenter, angle);
				ArrayList<Vector2> reVertexes = toClockwiseVertexes(vertexes);
				ArrayList<Vector2> rotatedReTex = toClockwiseVertexes(floatArrayToVectorArray(rotatedTex));
				float[] intersectionPoint;
				Vector2 inter1 = null;
				Vector2 inter2 = null;
				Vector2 texInter1 = null;
				
				ArrayList<Vector2> first = new ArrayList<Vector2>();
				ArrayList<Vector2> second = new ArrayList<Vector2>();
				firstTex = new ArrayList<Vector2>();
				secondTex = new ArrayList<Vector2>();
				ArrayList<Vertex> points = new ArrayList<Vertex>();
				
				for (int j = 0; j < num; j++) {
					points.add(new Vertex(reVertexes.get(j), rotatedReTex.get(j), j));
				}
				
				int last = -1;
				
				// For a square 0 to 3 cut across edges 0-1 and 2-3, the first crossing gives
				// first=[inter1,v1]. The second crossing adds v2 and inter2 to first, and builds
				// second=[inter2,v3,v0,inter1].
				for (int j = 0; j < num; j++) {
					
					int i0 = j;
					int i1 = j + 1;
					if (j == num - 1) {
						i0 = j;
						i1 = 0;
					}
					vt0 = reVertexes.get(i0);
					vt1 = reVertexes.get(i1);
					Vector2 tex0 = rotatedReTex.get(i0);
					Vector2 tex1 = rotatedReTex.get(i1);
					
					intersectionPoint = new float[2];
					if(GeometryNew.findLineSegmentIntersection(
							startV.x, startV.y, 
							endV.x, endV.y, 
							vt0.x, vt0.y, vt1.x, vt1.y, intersectionPoint) == 1) {
						// The first crossing starts the first half at the hit point and the edge's
						// end vertex, and marks that vertex used.
						if(inter2 == null & inter1 == null) {
							inter1 = new Vector2(intersectionPoint[0], intersectionPoint[1]);
							float[] texIntersection = new float[2];
							if(GeometryNew.findLineSegmentIntersection(
									rotForTexStart.x, rotForTexStart.y, 
									rotForTexEnd.x, rotForTexEnd.y, 
									tex0.x, tex0.y, tex1.x, tex1.y, texIntersection) == 1) {
								texInter1 = new Vector2(texIntersection[0], texIntersection[1]);
							}
							first.add(inter1);
							first.add(vt1);
							firstTex.add(texInter1);
							firstTex.add(tex1);
							points.get(i1).isUsed = true;
						} else if (inter2 == null & inter1 != null) {
							inter2 = new Vector2(intersectionPoint[0], intersectionPoint[1]);
							float[] texIntersection = new float[2];
							if(GeometryNew.findLineSegmentIntersection(
									rotForTexStart.x, rotForTexStart.y, 
									rotForTexEnd.x, rotForTexEnd.y, 
									tex0.x, tex0.y, tex1.x, tex1.y, texIntersection) == 1) {
								Vector2 texInter2 = new Vector2(texIntersection[0], texIntersection[1]);
								// Starting after the earliest used vertex, the first half takes
								// every vertex up to the start of the second crossed edge, then
								// the second hit point; last records where that walk stopped.
								for(int k = 0; k < num; k++) {
									if(!points.get(k).isUsed) {
										continue;
									}
									if(k != i0) {
										for(int l = k + 1; l <= i0; l++) {
											first.add(reVertexes.get(l));
											firstTex.add(rotatedReTex.get(l));
											points.get(l).isUsed = true;
											last = l;
										}
										first.add(inter2);
										firstTex.add(texInter2);
										break;
									} else {
										first.add(inter2);
										firstTex.add(texInter2);
										last = i0;
										break;
									}
								}
								second.add(inter2);
								secondTex.add(texInter2);
								// The second half takes the unused vertices from last to the end,
								// wraps from index 0, and closes with the first hit point.
								for(int k = last; k < num; k++) {
									if(points.get(k).isUsed) {
										continue;
									}
									points.get(k).isUsed = true;
									second.add(reVertexes.get(k));
									secondTex.add(rotatedReTex.get(k));
								}
								
								for(int k = 0; k < num; k++) {
									if(points.get(k).isUsed) {
										continue;
									}
									points.get(k).isUsed = true;
									second.add(reVertexes.get(k));
									secondTex.add(rotatedReTex.get(k));
								}
								second.add(inter1);
								secondTex.add(texInter1);
								// Only two crossings are used, so the edge walk stops after the
								// second.
								break;
							} else {
								p("NO INTERSECTION!!!!!!!!!!!!!!! ERROR!!!!!!!!!");
							}
						}
					}
				}
	
				// Both halves must have 3 to 8 vertices, the default Box2D polygon limit;
				// otherwise the body stays whole.
				if(inter2 != null & inter1 != null) {
					int firstLen = first.size();
					int secondLen = second.size();
					boolean isHighTriangle = secondLen <= 8;
					if(firstLen < 3 | firstLen > 8 | secondLen < 3 | !isHighTriangle) {
						continue;
					}
					// The texture halves are reversed to match the order used for the world
					// halves.
					firstTex = toCounterClockwiseVertexes(firstTex);
					secondTex = toCounterClockwiseVertexes(secondTex);
					Vector2[] tv1 = new Vector2[firstTex.size()];
					firstTex.toArray(tv1);
					Vector2[] tv2 = new Vector2[secondTex.size()];
					secondTex.toArray(tv2);
					float[] texArray1 = verticesToFloatArray(tv1);
					float[] texArray2 = verticesToFloatArray(tv2);
					// Rotating by the body angle undoes the earlier negative rotation, so the
					// texture halves match the body's current pose.
					rotatePoints(texArray1, texCenter, gameBody.body.getAngle());
					rotatePoints(texArray2, texCenter, gameBody.body.getAngle());
					float area1 = GeometryNew.computePolygonArea(texArray1);
					float area2 = GeometryNew.computePolygonArea(texArray2);
					float worldArea1 = GeometryNew.computePolygonArea(verticesToFloatArray(toCounterClockwiseVertexes(first)));
					float worldArea2 = GeometryNew.computePolygonArea(verticesToFloatArray(toCounterClockwiseVertexes(second)));
					// A split is queued only when both texture halves have an area above 8, which
					// keeps slivers from becoming bodies.
					if(!(area1 <= 8) && !(area2 <= 8)) {
						DestroyableBody d = new DestroyableBody(
								new Polygon(
										toCounterClockwiseVertexes(first), 
										Arrays.asList(floatArrayToVectorArray(texArray1)),
										area1, 
										worldArea1),
								new Polygon(
										toCounterClockwiseVertexes(second), 
										Arrays.asList(floatArrayToVectorArray(texArray2)),
										area2, 
										worldArea2), 
								gameBody, 
								gameBody.body.getAngle(), center);
						bodiesToAdd.add(d);
					}
				}
			} catch(Exception e) {
				// the body is left uncut
			}
		}
	}
	
	/**
	 * Keeps the first element and appends the rest in reverse as copies; for example, [a,b,c,d]
	 * becomes [a,d',c',b'], with a still shared with the input.
	 */
	private ArrayList<Vector2> toCounterClockwiseVertexes(ArrayList<Vector2> v) {
		ArrayList<Vector2> r = new ArrayList<Vector2>();
		r.add(v.get(0));
		for(int k = v.size() - 1; k > 0; k--) {
			r.add(v.get(k).cpy());
		}
		return r;
	}
	
	/**
	 * Array form of the same reversal: element 0 is shared, and the others are copied in reverse
	 * order.
	 */
	private Vector2[] toCounterClockwiseVertexesArray(Vector2[] v) {
		Vector2[] r = new Vector2[v.length];
		r[0] = v[0];
		for(int k = v.length - 1, i = 1; k > 0; k--, i++) {
			r[i] = v[k].cpy();
		}
		return r;
	}
	
	/**
	 * Same reversal as toCounterClockwiseVertexes but without copies, so the returned list shares
	 * every vector with the input array.
	 */
	private ArrayList<Vector2> toClockwiseVertexes(Vector2[] v) {
		ArrayList<Vector2> r = new ArrayList<Vector2>();
		r.add(v[0]);
		for(int k = v.length - 1; k > 0; k--) {
			r.add(v[k]);
		}
		return r;
	}
}
