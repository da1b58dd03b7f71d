/*
 * Makes a fixed pin in the physics world and draws it as a square image. The radius-and-position
 * constructor makes a plain static nail, while the element constructor also copies the nail type
 * and the motor force and speed. initialize turns level pixel values into world units and creates
 * a static box body. For bolt and rotate types it then pins the given body to that box with a
 * revolute joint, which a motor drives for rotate. Every type then loads the image at twice the
 * radius. unJoint and reinitialize detach and reattach a body without rebuilding the nail's own
 * body.
 */
package com.valterix.android.cutnroll.engine.objs;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.valterix.android.cutnroll.constants.Const;
import com.valterix.android.cutnroll.engine.DBReader;
import com.valterix.android.cutnroll.engine.GameEngine;
import com.valterix.android.cutnroll.engine.dbelements.NailElement;
import com.valterix.android.cutnroll.engine.image.GameTexture;

public final class NailBody extends PhysBody {
	private Bitmap bitmap;
	/**
	 * Position and radius in level pixels, before any scaling.
	 */
	private int x,y;
	private String image;
	/**
	 * Top-left corner of the image in screen pixels, set at the end of initialize.
	 */
	private int px = 0;
	private int py = 0;
	private int R;
	private float force;
	private float speed;
	
	public Body body;
	public Joint joint;
	private Body toBody;
	float[] vertices;
	public NailElement element;
	int type;
	
	/**
	 * Builds a plain static nail with no joint and no motor.
	 */
	public NailBody(int R, int x, int y, String image) {
		super(NAIL_OLD);
		this.type=DBReader.NAIL_NONE;
		this.R = R;
		this.x = x;
		this.y = y;
		this.image = image;
	}
	public NailBody(NailElement element) {
		super(NAIL_OLD);
		this.type=element.type;
		this.R = element.R;
		this.x = element.x;
		this.y = element.y;
		this.force = element.force;
		this.speed = element.speed;
		this.image = element.image;
		this.element = element;
	}
	/**
	 * Keeps the nail body, so reinitialize can attach a body again later.
	 */
	public void unJoint(){
		if(joint!=null){
			body.getWorld().destroyJoint(joint);
			joint=null;
		}
	}
	
	@Override
	public void destroy() {
		toBody = null;
		bitmap = null;
		vertices = null;
	}
	
	/**
	 * Needs initialize to have run, because the joint is anchored at the nail body's world centre;
	 * other nail types do nothing here.
	 */
	public void reinitialize (Body b){
		if(this.type==DBReader.NAIL_BOLT){
			toBody=b;
			RevoluteJointDef rjd = new RevoluteJointDef();
			rjd.initialize(b, body, body.getWorldCenter());
			joint = b.getWorld().createJoint(rjd);
		}else if(this.type==DBReader.NAIL_ROTATE){
			toBody=b;
			RevoluteJointDef rjd = new RevoluteJointDef();
			rjd.initialize(b, body, body.getWorldCenter());
			rjd.motorSpeed = this.speed;
			rjd.maxMotorTorque = this.force;
			rjd.enableMotor = true;
			joint = b.getWorld().createJoint(rjd);
		}
	}
	
	/**
	 * For bolt and rotate, b is the body to pin and gives the world, so it must not be null;
	 * NAIL_NONE ignores b and uses the shared world.
	 */
	public void initialize (Body b){
		if(this.type==DBReader.NAIL_BOLT){
			toBody=b;
		    // Turns level pixels into world units; e.g. R 8 with a factor of 0.05 gives 0.4.
		    float worldFactor = displayScale/worldScale;
			PolygonShape fixtureShape = new PolygonShape();

		    float R = this.R*worldFactor;
		    float x = this.x*worldFactor;
		    float y = this.y*worldFactor;		    
			float sizeK=0.7f; // размер фикстуры
			// e.g. R 0.4 gives a box reaching 0.28 world units each way from the centre.
			fixtureShape.setAsBox(R*sizeK, R*sizeK);
		    
		    BodyDef bd = new BodyDef();
		    bd.allowSleep=true;
		    bd.position.set(x, y);
		    log("b.getWorld()="+b.getWorld());
		    body = b.getWorld().createBody(bd);
		    body.createFixture(GameEngine.createFixtureDef(fixtureShape, DBReader.STATIC_BODY, DBReader.RECT_SHAPE, null));
		    body.setType(GameEngine.getBodyType(DBReader.STATIC_BODY));
	
		    RevoluteJointDef rjd = new RevoluteJointDef();
			// The anchor at the nail's centre makes b turn about the nail.
			rjd.initialize(b, body, body.getWorldCenter());
			joint = b.getWorld().createJoint(rjd);
		
		    // A square with half-side 64/displayWidth around the centre, in world units.
		    float size = 64f/Const.displayWidth;
	    	vertices = new float[]{
	                x - size, y - size,
	                x - size, y + size,
	                x + size, y + size,
	                x + size, y - size 
	 		};
		}else if(this.type==DBReader.NAIL_ROTATE){
			toBody=b;
		    float worldFactor = displayScale/worldScale;
			PolygonShape fixtureShape = new PolygonShape();

		    float R = this.R*worldFactor;
		    float x = this.x*worldFactor;
		    float y = this.y*worldFactor;		    
			// A rotate nail's collider uses the full radius.
			fixtureShape.setAsBox(R, R);
		    
		    BodyDef bd = new BodyDef();
		    bd.allowSleep=true;
		    bd.position.set(x, y);
		    body = b.getWorld().createBody(bd);
		    body.createFixture(GameEngine.createFixtureDef(fixtureShape, DBReader.STATIC_BODY, DBReader.RECT_SHAPE, null));
		    body.setType(GameEngine.getBodyType(DBReader.STATIC_BODY));

		    RevoluteJointDef rjd = new RevoluteJointDef();
			rjd.initialize(b, body, body.getWorldCenter());
			// The motor turns b at this speed, with torque limited by force.
			rjd.motorSpeed = this.speed;
			rjd.maxMotorTorque = this.force;
			rjd.enableMotor = true;
			joint = b.getWorld().createJoint(rjd);
		    
		    float size = 64f/Const.displayWidth;
	    	vertices = new float[]{
	                x - size, y - size,
	                x - size, y + size,
	                x + size, y + size,
	                x + size, y - size 
	 		};
		    
		}else if(this.type==DBReader.NAIL_NONE){
			float worldFactor = displayScale/worldScale;
			PolygonShape fixtureShape = new PolygonShape();
	
		    float R = this.R*worldFactor;
		    float x = this.x*worldFactor;
		    float y = this.y*worldFactor;		    
			float sizeK=0.7f; // размер фикстуры
			fixtureShape.setAsBox(R*sizeK, R*sizeK);
		    
		    BodyDef bd = new BodyDef();
		    bd.allowSleep=true;
		    bd.position.set(x, y);
		    // Uses the shared static world, since no body to pin is needed.
		    this.body = world.createBody(bd);
		    this.body.createFixture(GameEngine.createFixtureDef(fixtureShape, DBReader.STATIC_BODY, DBReader.RECT_SHAPE, null));
		    this.body.setType(GameEngine.getBodyType(DBReader.STATIC_BODY));
		    
		    float size = 64f/Const.displayWidth;
	    	vertices = new float[]{
	                x - size, y - size,
	                x - size, y + size, 
	                x + size, y + size, 
	                x + size, y - size 
	 		};
		}
		
	    // The image edge is the diameter in screen pixels; e.g. R 8 at displayScale 1.5 gives 24.
	    float size=this.R*2*displayScale;
	    bitmap = new GameTexture(this.image).getBitmap((int)size, (int)size, DBReader.TEXTURE_RESIZE, DBReader.RECT_SHAPE, GameObject.class);
	    // Uses the bitmap's own size to centre it on the nail.
	    px = (int) (this.x*displayScale - bitmap.getWidth()/2f);
	    py = (int) (this.y*displayScale - bitmap.getHeight()/2f);
	}

	@Override
	public void draw(Canvas c, int screenDx, int screenDy) {
		// Needs initialize to have run, because the bitmap is created there.
		c.drawBitmap(bitmap,px-screenDx,py-screenDy,null);
	}

	private void log(String s){
	}
}
