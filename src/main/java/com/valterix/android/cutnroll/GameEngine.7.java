/*
 * Creates Box2D bodies for a level's objects and keeps the engine's bookkeeping lists in step with
 * the physics world. addRectangle builds a box body with its fixture, then attaches merged bodies,
 * nails and chains, sorts the object into the hot, ice or fragile lists and can record a
 * BackupBody for rebuilding it. Bodies that join other bodies or carry chains are put in bodyQueue
 * instead, unless isQueue is set. cutBodyII replaces one cut object with two dynamic polygon
 * bodies and moves its nails onto them. The remaining helpers read world vertices and bounding
 * rectangles from fixtures, all sharing the static scratch vector temp.
 */
package com.valterix.android.cutnroll;
import android.graphics.Paint;
import android.graphics.RectF;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.Transform;
import com.badlogic.gdx.physics.box2d.World;
import java.util.ArrayList;
import java.util.List;

public class GameEngine {

	/**
	 * class with usefull parameters for creating shape
	 */
	public static class PhysParams {
		/**
		 * Density, friction and restitution start at -1 and keep that value unless the first
		 * constructor or a non-null fixture array sets them.
		 */
		float density = -1;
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

		/**
		 * The fixture array is read as density, friction and restitution at indices 0 to 2, so a
		 * non-null array needs at least three entries.
		 */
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
	 * class with usefull parameters for creating shape
	 */
	public static class SpecificParams {
		int type;
		int destroyEnergy;
		int timeInMiliSec;
		ArrayList<String> addingArray;

		public SpecificParams(int type) {
			super();
			this.type = type;
		}
	}

	public static class NailParams {
		int num = 0;
		int[] R;
		int[] x;
		int[] y;
		int   type;
		float speed;
		float force;
		String[] images;

		/**
		 * Positions, radii and images are kept per nail, but type, speed and force are overwritten
		 * on each pass, so the last nail's values win; an empty array leaves num at 0 and type at
		 * 0.
		 */
		public NailParams(DBReader.Nail[] nailObjs) {
			super();
			this.num = nailObjs.length;
			R = new int[num];
			x = new int[num];
			y = new int[num];
			images = new String[num];
			for(int k=0; k<num; k++) {
				DBReader.Nail nailObj = nailObjs[k];
				this.type = nailObj.type;
				x[k] = nailObj.x;
				y[k] = nailObj.y;
				R[k] = nailObj.R;
				images[k] = nailObj.src;
				this.speed = nailObj.speed;
				this.force = nailObj.force;
			}
		}
	}

	/**
	 * all parameters needed to create a body again
	 */
	public class BackupBody {
		/**
		 * Holds the caller's arrays and parameter objects by reference, not copies, so later
		 * changes to them also change the stored record.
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
	 * body to be cut into the two given polygons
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
			this.gameBody = fromBody;
			this.angleInRad = angleInRad;
			// Copied so that later changes to the caller's vector cannot move the stored cut
			// center.
			this.center = center.cpy();
		}
	}

    /**
     * creates a rectangular body with its physics fixture
     * @param bodyType
     * @param id
     * @param vertices
     * @param centerX
     * @param centerY
     * @param image
     * @param textureType
     * @param addBackup
     * @param specificParams
     */

  	public void addRectangle(int bodyType, String id, float[] vertices, float centerX, float centerY, boolean canBeCut, String image, int textureType,
                           boolean addBackup, PhysParams physParams, SpecificParams specificParams, NailParams nailParams, ChainParams chainParams ) {

        // bodies joined to other bodies or carrying chains are queued unless the queue is being processed
        if ((specificParams != null && specificParams.addingArray != null || chainParams != null) && !isQueue) {
            // Shape type 11 is the rectangle code also passed to the fixture and GameObject below;
            // the stored parameters allow the same call to be made again once isQueue is set.
            bodyQueue.add(new BackupBody(11, bodyType, id, vertices, centerX, centerY, canBeCut, image, textureType, physParams, specificParams, nailParams, chainParams));
            return;
        }

		GameTexture texture = getGameTexture(image);

		PolygonShape shape = new PolygonShape();
		// vertices[0] and vertices[1] are the full width and height, and setAsBox takes half
		// extents; for example width 100 with fullScale 0.01 gives a half width of 0.5.
		shape.setAsBox(vertices[0] * fullScale / 2, vertices[1] * fullScale / 2);
		BodyDef bd = new BodyDef();
		bd.type = getBodyType(bodyType);
		bd.position.set(fullScale * centerX, fullScale * centerY);
		// Absent physParams falls back to PhysParams(0), which leaves density, friction and
		// restitution at -1, so physParams is never null after this point.
		if(physParams != null && physParams.angle != 0) {
			p("angle = "+physParams.angle);
			// Angles are stored in degrees; an angle of 0 skips this and keeps the BodyDef
			// default.
			bd.angle = (float) Math.toRadians(physParams.angle);
		}
		else if(physParams == null) physParams = new PhysParams(0);
		
		Body body = world.createBody(bd);
		FixtureDef fdef = createFixtureDef(shape, bodyType, 11, physParams);
		
		body.createFixture(fdef);
		GameObject gb = new GameObject(bodyType, 11, body, canBeCut, id, textureType, vertices, physParams.angle);

		if(specificParams != null && specificParams.addingArray != null) {
			// The counter starts at 1 and the value returned by each call is passed to the next,
			// so the added bodies are numbered in list order.
			int fixtureCounter = 1;
			int len = specificParams.addingArray.size();
			// Copied once so that every added body is placed relative to the same center, even if
			// the object changes while bodies are being added.
			Vector2 gbCenter = gb.getCenterPosition().cpy();
			for(int k=0; k < len; k++ ) {
				GameObject addingGb = getGameBody(specificParams.addingArray.get(k));
				fixtureCounter = addGameBodyToGameBody(gb, addingGb, fixtureCounter, gbCenter);
			}
		}

		if(bodyType == 0 && canBeCut) {
			// gb was already built with the original value, so clearing it here changes only the
			// backup record written at the end.
			canBeCut = false;
			p("ERROR: static object cannot be cut!");
		}

		if(nailParams != null) {
			NailBody nb;
			// Type 1 makes one fixed nail per entry, sharing a single image when only one is
			// given; type 2 uses only the first entry, with speed and force; any other type adds
			// no nails.
			if(nailParams.type == 1) {
				String im = nailParams.images[0];
				for(int k=0; k < nailParams.num; k++) {
					if(nailParams.images.length != 1) {
						im = nailParams.images[k];
					}
					nb = new NailBody(nailParams.type, nailParams.R[k], nailParams.x[k], nailParams.y[k], 0, 0, im);
					nb.initialize(body);

					nailBodies.add(nb);
					gb.addNailBody(nb);
				}
			}
			else
			if(nailParams.type == 2) {
				nb = new NailBody(nailParams.type, nailParams.R[0], nailParams.x[0], nailParams.y[0], nailParams.speed, nailParams.force, nailParams.images[0]);
				nb.initialize(body);
				nailBodies.add(nb);
				gb.addNailBody(nb);
			}
		}

		if(chainParams != null) {
			ChainBody cb;
			for(int k=0; k < chainParams.num; k++) {
				cb = new ChainBody(chainParams.x0[k], chainParams.y0[k], chainParams.x1[k], chainParams.y1[k], chainParams.R[k], chainParams.isJoinToBody[k], chainParams.image[k], chainParams.id[k]);
				cb.initialize(body);
				chainBodies.add(cb);
				gb.addChain(cb);
				// A body that carries a chain is flagged so that doNotKill is set on it.
				gb.doNotKill(true);
			}
		}

		gameObjects.add(gb);
		gb.setTexture(texture);
		gb.setPhysParams(physParams);
		if(specificParams!= null) {
			// Specific types 10, 20 and 30 go to the hot, ice and fragile lists; any other type is
			// only stored on the object.
			if(specificParams.type == 10) { // hot
				hotBodies.add(gb);
			}
			else
			if(specificParams.type == 20) {
				iceBodies.add(gb);
			}
			else
			if(specificParams.type == 30) {
				p("FRAGILE!");
				fragileBodies.add(gb);
			}
			gb.setSpecificParams(specificParams);
		}

		if(addBackup) {
			// physParams here is the non-null value chosen above, so a rebuilt body gets the same
			// fallback.
			backupBodies.add(new BackupBody(11, bodyType, id, vertices, centerX, centerY, canBeCut, image, textureType, physParams, specificParams, nailParams, chainParams));
		}
	}

	public Body createDefaultBodyForNails() {
		// Sizes below are given in display units and converted to world units by this ratio, which
		// gives a radius of 2 and a position of (400, -50) before scaling.
		float worldFactor = displayScale / worldScale;
		CircleShape nailShape = new CircleShape();
		nailShape.setRadius(2 * worldFactor);
		BodyDef nailBd = new BodyDef();
		nailBd.allowSleep = true;
		nailBd.position.set(400 * worldFactor, -50 * worldFactor);
		Body nailBody = world.createBody(nailBd);
		nailBody.createFixture(createFixtureDef(nailShape, 0, 10, null));
		nailBody.setType(getBodyType(0));
		// The BodyDef keeps its default type, and the type is then set from code 0 after the
		// fixture (shape type 10, no physParams) has been attached.
		return nailBody;
	}

	/**
	 * Linear scan that returns the shader of the first object whose texture path matches, or null
	 * when none matches.
	 */
	private Paint findShaderInObjectsArray(String textureFilename) {
		for(GameObject go : gameObjects) {
			if(go.texture != null && go.texture.path.equals(textureFilename)) {
				return go.shaderPaint;
			}
		}
		return null;
	}

	/**
	 * replaces the cut body by two bodies made from its polygons;
	 * each nail moves to the piece it lies in, very small pieces keep no velocity and are tracked
	 */
	private boolean cutBodyII(DestroyableBody bodyToDestroy) {
		GameObject destroyedBody = bodyToDestroy.gameBody;
		float[] vertices1 = verticesToFloatArray(bodyToDestroy.polygon1.points);
		float[] vertices2 = verticesToFloatArray(bodyToDestroy.polygon2.points);
		float[] tex1 = verticesToFloatArray(bodyToDestroy.polygon1.tex);
		float[] tex2 = verticesToFloatArray(bodyToDestroy.polygon2.tex);
		List<NailBody> nails1 = new ArrayList<>();
		List<NailBody> nails2 = new ArrayList<>();
		if(destroyedBody.nailBodies != null) {
			int len = destroyedBody.nailBodies.size();
			for(int k=0; k < len; k++) {
				NailBody nb = destroyedBody.nailBodies.get(k);
				temp.set(nb.body.getWorldCenter());
				if(GeometryNew.isPointInsidePolygon(vertices1, temp)) {
					nails1.add(nb);
				}
				else {
					// A nail lying in neither piece stops the cut before anything is removed, so a
					// false result leaves the world and gameObjects unchanged.
					if(!GeometryNew.isPointInsidePolygon(vertices2, temp)) {
						p("UNUSED  !!!");
						return false;
					}
					nails2.add(nb);
				}
			}
		}
		// Centroids are taken while the vertices are still in world coordinates, then each polygon
		// is rewritten relative to its centroid and the old angle so it can serve as a local
		// fixture shape.
		Vector2 center1 = GeometryNew.computeCentroid(vertices1);
		Vector2 center2 = GeometryNew.computeCentroid(vertices2);
		toDefaultCoordinates(vertices1, center1, bodyToDestroy.angleInRad);
		toDefaultCoordinates(vertices2, center2, bodyToDestroy.angleInRad);
		gameObjects.remove(bodyToDestroy.gameBody);
		Body oldBody = bodyToDestroy.gameBody.body;
		// Motion is read before the old body goes away so the pieces can continue it.
		float angularDamping = oldBody.getAngularDamping();
		float angularVelocity = oldBody.getAngularVelocity();
		float inertia = oldBody.getInertia();
		float linearDamping = oldBody.getLinearDamping();
		Vector2 linearVelocity = oldBody.getLinearVelocity();
		p("angularDamping=" + angularDamping);
		p("angulatVelocity=" + angularVelocity);
		p("inertia=" + inertia);
		p("linearDamping=" + linearDamping);
		p("linaerVelocity: x=" + linearVelocity.x + "  y=" + linearVelocity.y);
		String id = bodyToDestroy.gameBody.id;

		PolygonShape shape = new PolygonShape();
		shape.set(floatArrayToVectorArray(vertices1));
		BodyDef bd = new BodyDef();
		bd.type = BodyDef.BodyType.DynamicBody;
		bd.position.set(center1);
		bd.angle = bodyToDestroy.angleInRad;
		Body body = world.createBody(bd);
		body.createFixture(createFixtureDef(shape, 1, 12, bodyToDestroy.gameBody.physParams));
		GameObject gb = new GameObject(1, 12, body, true, vertices1);
		// Only pieces with a world area above 0.0125 inherit the old motion; smaller pieces start
		// at rest and are flagged for tracking.
		if(bodyToDestroy.polygon1.worldArea > 0.0125f) {
			body.setAngularDamping(angularDamping);
			body.setAngularVelocity(angularVelocity);
			body.setLinearDamping(linearDamping);
			// Copied so each piece gets its own vector rather than the one the getter returned.
			body.setLinearVelocity(linearVelocity.cpy());
		}
		else {
			gb.isTracking = true;
		}
		gb.setShader(destroyedBody.shaderPaint, tex1, destroyedBody.texture);
		gb.setPhysParams(bodyToDestroy.gameBody.physParams);
		// String.valueOf turns a null id into "null", so pieces are always named id#1 and id#2.
		gb.id = String.valueOf(id) + "#1";
		for(NailBody nb : nails1) {
			// The nail's joint to the old body is removed before the nail is attached to the new
			// piece.
			world.destroyJoint(nb.joint);
			nb.reinitialize(gb.body);
			gb.addNailBody(nb);
		}
		gameObjects.add(gb);

		PolygonShape shape1 = new PolygonShape();
		shape1.set(floatArrayToVectorArray(vertices2));
		BodyDef bd1 = new BodyDef();
		bd1.type = BodyDef.BodyType.DynamicBody;
		bd1.position.set(center2);
		bd1.angle = bodyToDestroy.angleInRad;
		body = world.createBody(bd1);
		body.createFixture(createFixtureDef(shape1, 1, 12, bodyToDestroy.gameBody.physParams));
		gb = new GameObject(1, 12, body, true, vertices2);
		if(bodyToDestroy.polygon2.worldArea > 0.0125f) {
			body.setAngularDamping(angularDamping);
			body.setAngularVelocity(angularVelocity);
			body.setLinearDamping(linearDamping);
			body.setLinearVelocity(linearVelocity.cpy());
		}
		else {
			gb.isTracking = true;
		}
		gb.setShader(destroyedBody.shaderPaint, tex2, destroyedBody.texture);
		gb.setPhysParams(bodyToDestroy.gameBody.physParams);
		gb.id = String.valueOf(id) + "#2";
		for(NailBody nb : nails2) {
			world.destroyJoint(nb.joint);
			nb.reinitialize(gb.body);
			gb.addNailBody(nb);
		}
		gameObjects.add(gb);

		// The old body is queued in destroyedBodies instead of being destroyed by the world here.
		destroyedBodies.add(bodyToDestroy.gameBody.body);
		bodyToDestroy.gameBody.destroy();
		return true;
	}

	// rounds away from zero once the fractional part reaches 0.3
	private int roundF(float f) {
		// Java's % keeps the sign of f, so negative values have negative fractions: 2.5 gives 3,
		// 2.2 gives 2 and -1.4 gives -2.
		float fraction = f % 1;
		if(fraction >= 0.3f) return (int) f + 1;
		if(fraction <= -0.3f) return (int) f - 1;
		return (int) f;
	}

	/**
	 * bounding rectangle of a polygon, or of a circle given as {x, y, R}
	 */
	private RectF verticesToRectangle(float[] vertices) {
		// A circle stored as {x, y, R} has length 3, so len is 1 and it takes the circle branch;
		// {10, 20, 5} gives the rectangle (5, 15, 15, 25).
		int len = vertices.length / 2;
		if(len >= 3) {
			float maxX = vertices[0];
			float maxY = vertices[1];
			float minX = vertices[0];
			float minY = vertices[1];
			for(int k=1; k < len; k++) {
				if(vertices[k*2] > maxX) maxX = vertices[k*2];
				if(vertices[k*2] < minX) minX = vertices[k*2];
				if(vertices[k*2+1] > maxY) maxY = vertices[k*2+1];
				if(vertices[k*2+1] < minY) minY = vertices[k*2+1];
			}
			return new RectF(minX, minY, maxX, maxY);
		}
		return len < 3
				? new RectF(vertices[0] - vertices[2], vertices[1] - vertices[2], vertices[0] + vertices[2], vertices[1] + vertices[2])
				: null;
	}

	/**
	 * bounding rectangle of a polygon, or of a circle given as {center, (R, 0)}
	 */
	private RectF verticesToRectangle(Vector2[] vertices) {
		if(vertices == null) {
			return null;
		}
		// A two-entry array is read as center and (R, 0), and any other length as polygon points;
		// an empty array fails at vertices[0].
		if(vertices.length != 2) {
			int len = vertices.length;
			float maxX = vertices[0].x;
			float maxY = vertices[0].y;
			float minX = vertices[0].x;
			float minY = vertices[0].y;
			for(int k=0; k < len; k++) {
				if(vertices[k].x > maxX) maxX = vertices[k].x;
				if(vertices[k].x < minX) minX = vertices[k].x;
				if(vertices[k].y > maxY) maxY = vertices[k].y;
				if(vertices[k].y < minY) minY = vertices[k].y;
			}
			return new RectF(minX, minY, maxX, maxY);
		}
		float R = vertices[1].x;
		return new RectF(vertices[0].x - R, vertices[0].y - R, vertices[0].x + R, vertices[0].y + R);
	}

	private float[] verticesToFloatArray(List<Vector2> v) {
		// Interleaves the points as x0, y0, x1, y1, and so on, so the result is twice the list's
		// length.
		float[] f = new float[v.size() * 2];
		for(int k=0; k < f.length; k += 2) {
			f[k] = v.get(k / 2).x;
			f[k+1] = v.get(k / 2).y;
		}
		return f;
	}

	private float[] verticesToFloatArray(Vector2[] v) {
		float[] f = new float[v.length * 2];
		for(int k=0; k < f.length; k += 2) {
			f[k] = v[k / 2].x;
			f[k+1] = v[k / 2].y;
		}
		return f;
	}

	/**
	 * world vertices of the first fixture; a circle gives {x, y, R}
	 */
	private float[] getVerticesFloatArray(Body body, float[] vertices, float scale) {
		// Only the first fixture is read, and a body without fixtures gives null.
		Transform transform = body.getTransform();
		int len = body.getFixtureList().size();
		List<Fixture> fixtures = body.getFixtureList();
		if(len > 0) {
			Fixture fixture = fixtures.get(0);
			if(fixture.getType() == Shape.Type.Polygon) {
				PolygonShape poly = (PolygonShape) fixture.getShape();
				int vertexCount = poly.getVertexCount();
				for(int k=0; k < vertexCount; k++) {
					poly.getVertex(k, temp);
					transform.mul(temp);
					// Written into the caller's array, which must hold two floats per polygon
					// vertex.
					vertices[k*2] = temp.x * scale;
					vertices[k*2+1] = temp.y * scale;
				}
				return vertices;
			}
			CircleShape circle = (CircleShape) fixture.getShape();
			temp = circle.getPosition();
			transform.mul(temp);
			// The circle's center is scaled but its radius is returned unscaled, in a new array.
			return new float[] {temp.x * scale, temp.y * scale, circle.getRadius()};
		}
		return null;
	}

	private float[] getVerticesFloatArrayScaled(Body body, float[] vertices) {
		// A null body returns the given array untouched; otherwise this works like the method
		// above with worldScale as the scale.
		if(body == null) {
			return vertices;
		}
		Transform transform = body.getTransform();
		int len = body.getFixtureList().size();
		List<Fixture> fixtures = body.getFixtureList();
		if(len > 0) {
			Fixture fixture = fixtures.get(0);
			if(fixture.getType() == Shape.Type.Polygon) {
				PolygonShape poly = (PolygonShape) fixture.getShape();
				int vertexCount = poly.getVertexCount();
				for(int k=0; k < vertexCount; k++) {
					poly.getVertex(k, temp);
					transform.mul(temp);
					vertices[k*2] = temp.x * worldScale;
					vertices[k*2+1] = temp.y * worldScale;
				}
				return vertices;
			}
			CircleShape circle = (CircleShape) fixture.getShape();
			temp = circle.getPosition();
			transform.mul(temp);
			return new float[] {temp.x * worldScale, temp.y * worldScale, circle.getRadius()};
		}
		return null;
	}

	/**
	 * writes the world vertices of one fixture into vertices; a circle gives {x, y, R}
	 */
	private void getVerticesFloatArray(Body body, float scale, int fixtureIndex, float[] vertices) {
		// An index of -1 selects the first fixture, and an index with no matching fixture leaves
		// the array unchanged.
		if(fixtureIndex == -1) {
			fixtureIndex = 0;
		}
		Transform transform = body.getTransform();
		int len = body.getFixtureList().size();
		List<Fixture> fixtures = body.getFixtureList();
		for(int i=0; i < len; i++) {
			if(i == fixtureIndex) {
				Fixture fixture = fixtures.get(i);
				if(fixture.getType() == Shape.Type.Polygon) {
					PolygonShape poly = (PolygonShape) fixture.getShape();
					int vertexCount = poly.getVertexCount();
					for(int k=0; k < vertexCount; k++) {
						poly.getVertex(k, temp);
						transform.mul(temp);
						vertices[k*2] = temp.x * scale;
						vertices[k*2+1] = temp.y * scale;
					}
				}
				else {
					CircleShape circle = (CircleShape) fixture.getShape();
					temp = circle.getPosition();
					transform.mul(temp);
					vertices[0] = temp.x * scale;
					vertices[1] = temp.y * scale;
					// Unlike the two methods above, this one scales the circle's radius as well as
					// its center.
					vertices[2] = circle.getRadius() * scale;
				}
			}
		}
	}

	/**
	 * Shared scratch vector that the vertex helpers and cutBodyII overwrite; being static, it is
	 * shared by every engine instance, so its value must be used before the next helper call.
	 */
	static Vector2 temp = new Vector2();
	
	List<GameObject> hotBodies = new ArrayList<GameObject>();
	List<GameObject> iceBodies = new ArrayList<GameObject>();
    List<GameObject> fragileBodies = new ArrayList<GameObject>();
    
	ArrayList<ChainBody> chainBodies = new ArrayList<ChainBody>();
	ArrayList<NailBody> nailBodies = new ArrayList<>();
	
	/**
	 * While false, addRectangle puts bodies with merged bodies or chains into bodyQueue instead of
	 * building them.
	 */
	boolean isQueue;

	/**
	 * Records written by addRectangle when addBackup is set, each holding the arguments needed to
	 * build the body again.
	 */
	ArrayList<BackupBody> backupBodies;
	/**
	 * Bodies taken out of play by cutBodyII, kept here instead of being destroyed inside the cut.
	 */
	ArrayList<Body> destroyedBodies;
	ArrayList<BackupBody> bodyQueue;
	ArrayList<GameObject> gameObjects;
	public World world;
	/**
	 * Multiplies level sizes and positions into world units in addRectangle.
	 */
	float fullScale;
	/**
	 * Multiplies world coordinates in getVerticesFloatArrayScaled and divides displayScale when
	 * nail sizes are converted.
	 */
	float worldScale;
	float displayScale;

}
