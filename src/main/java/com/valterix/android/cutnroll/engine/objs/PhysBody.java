/*
 * Base type for the game's drawable objects, holding static state that every subclass shares:
 * scale factors, the engine, the bitmap paint and the current Box2D world. init and createNewWorld
 * must run before any subclass creates bodies or images, because constructors and initialize
 * methods read these statics. createPhysicRectangle turns a rectangle given in pixels into a body
 * with one fixture in that world. Subclasses pass a type code to the constructor and implement
 * destroy and draw.
 */
package com.valterix.android.cutnroll.engine.objs;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.valterix.android.cutnroll.GameActivity;
import com.valterix.android.cutnroll.engine.DBReader;
import com.valterix.android.cutnroll.engine.GameEngine;
import com.valterix.android.cutnroll.engine.PhysParams;

public abstract class PhysBody {

	/**
	 * As used here, fullScale maps level pixels to world units, worldScale maps world units to
	 * screen pixels, and displayScale maps level pixels to screen pixels.
	 */
	protected static float worldScale, displayScale, fullScale;
	protected static GameEngine gameEngine;
	protected static Paint bitmapFilter;
	protected static World world;

	public static void init(GameEngine gameEngine, float displayScale,
			float worldScale, float fullScale) {
		PhysBody.gameEngine=gameEngine;
		PhysBody.displayScale = displayScale;
		PhysBody.worldScale = worldScale;
		PhysBody.fullScale=fullScale;
		bitmapFilter = GameActivity.getBitmapFilter();
	}
	public static World createNewWorld(Vector2 gravity) {
		// Replaces the shared world, so bodies created after this call go into the new one; true
		// lets bodies sleep.
		world = new World(gravity, true);
		return world;
	}
	
	// координаты в пикселях
	public static Body createPhysicRectangle(int bodyType, int centerX, int centerY, int width, int height, int angle, PhysParams physParams){
		PolygonShape box = new PolygonShape();
		// setAsBox takes half-extents; e.g. width 100 with fullScale 0.02 gives 1.0.
		box.setAsBox(width*fullScale/2f, height*fullScale/2f);
		BodyDef bd = new BodyDef();
		bd.type = GameEngine.getBodyType(bodyType);
		bd.position.set(centerX*fullScale, centerY*fullScale);
		// The angle comes in degrees, and Box2D needs radians.
		bd.angle = (float) Math.toRadians(angle);
		Body body = world.createBody(bd);
		FixtureDef fdef = GameEngine.createFixtureDef(box, bodyType, DBReader.RECT_SHAPE, physParams);
		body.createFixture(fdef);
		return body;
	}
	
	public int type;
	public static final int PHYSIC_BODY = 1001; 
	public static final int NAIL_OLD = 1002; 
	public static final int CHAIN_OLD = 1003; 
	public static final int GUN = 1004; 
	public static final int ANIMATION = 1005; 
	public static final int JOINT = 1006; 
	public static final int HELP = 1007; 
	public static final int NAIL_NEW = 1008; 
	public static final int CHAIN_NEW = 1009;
	
	public PhysBody(int type) {
		this.type=type;
	}
	
	abstract public void destroy();
	
	abstract public void draw(Canvas c, int screenDx, int screenDy);

}
