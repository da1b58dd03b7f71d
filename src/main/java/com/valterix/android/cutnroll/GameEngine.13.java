/*
 * Holds the physics-side types of a Box2D level: nails that pin or motor-drive other bodies,
 * holders for level data, a timer-driven tracker that switches the hero's animation from its
 * speed, and polygon and vertex helpers. NailBody and HeroTracker are inner classes that share the
 * engine's world, scales, displayWidth, heroObject and isHeroBurn. nailCounter gives each
 * initialized nail the next id. A nail's initialize must run before reinitialize, which needs the
 * body it creates. The tracker needs a body, heroObject and a running timer from start, with
 * updateTracking called repeatedly.
 */
package com.valterix.android.cutnroll;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GameEngine {

	Vector2[] starsPositions;
	
	float worldScale;
	public World world;

	float displayScale;
	static int displayWidth;
	
	AnimationObject heroObject;
	boolean isHeroBurn = false;
	
	private int nailCounter;
	/**
	 * Type 1 pins its body to toBody with a plain revolute joint, type 2 with a motorized one, and
	 * type 3 gets no joint. x, y and R are level units, scaled by displayScale for pixels and by
	 * displayScale/worldScale for world units.
	 */
	public class NailBody{

		float speed;
		float force;
		String image;
		int x,y,R,type;
		Body body;
		Joint joint;
		Body toBody;
		float[] vertices;
		
		int px=0, py=0;
		int nailId;
		GameTexture texture;
		Bitmap bitmap;
		
		public NailBody(int type,int r,int x,int y,float speed, float force, String image){
			this.type=type;
			this.R=r;
			this.x=x;
			this.y=y;
			this.force=force;
			this.speed=speed;
			this.image=image;
		}

		/**
		 * Fixes type to 3, so this nail gets no joint, and its speed and force stay 0.
		 */
		public NailBody(int r,int x,int y,String image){
			this.type=3;
			this.R=r;
			this.x=x;
			this.y=y;
			this.image=image;
		}
		/**
		 * Nulls the joint so that a later destroy or unJoint does not destroy it a second time.
		 */
		public void unJoint() {
			if (joint!=null) {
				world.destroyJoint(joint);
				joint=null;
			}
		}
		
		/**
		 * Because bitmap is cleared here, draw does nothing afterward.
		 */
		public void destroy() {
			if (joint!=null) {
				world.destroyJoint(joint);
			}
			if (body!=null) {
				world.destroyBody(body);
				body=null;
			}
			toBody=null;
			bitmap=null;
			texture=null;
			image=null;
			vertices=null;
		}


		/**
		 * Rebuilds only the joint, around the world center of the existing body, so the body from
		 * initialize must exist. Type 3 is left untouched.
		 */
		public void reinitialize(Body toBody) {
			
			if(type==1){
				this.toBody=toBody;
				RevoluteJointDef jointDef = new RevoluteJointDef();
				jointDef.initialize(toBody, body, body.getWorldCenter());
				joint=world.createJoint(jointDef);
			}
			else if (type==2) {
				this.toBody=toBody;
				RevoluteJointDef jointDef = new RevoluteJointDef();
				jointDef.initialize(toBody, body, body.getWorldCenter());
				p("speed="+speed+"  force="+force);
				jointDef.motorSpeed = speed;
				jointDef.maxMotorTorque = force;
				jointDef.enableMotor = true;
				joint=world.createJoint(jointDef);
			}
			
		}
		/**
		 * Types 1 and 3 use a box half-extent of 0.7*r and type 2 uses r. For example, with R=10
		 * and a factor of 0.05, r is 0.5 and the type 1 box has a half-size of 0.35. The body type
		 * comes from getBodyType(0).
		 */
		public void initialize(Body toBody) {
			if(type==1){
				this.toBody=toBody;
				nailCounter++;
				nailId=nailCounter;
				// Converts level units to world units, e.g. displayScale 2 and worldScale 40 map
				// x=100 to 5.0.
				float factor = displayScale/worldScale;
				PolygonShape shape = new PolygonShape();
				float r = R*factor;
				float px=x*factor;
				float py=y*factor;
				float factor2=.7f;
				shape.setAsBox(r*factor2, r*factor2);
				BodyDef bd = new BodyDef();
				bd.allowSleep=true;
				bd.position.set(px, py);
				body = world.createBody(bd);
				
				FixtureDef fd = createFixtureDef(shape,0,11,null);
				body.createFixture(fd);
				body.setType(getBodyType(0));
				RevoluteJointDef jointDef = new RevoluteJointDef();
				jointDef.initialize(toBody, body, body.getWorldCenter());
				joint=world.createJoint(jointDef);
				// factor is reused here as a half-side of 64/displayWidth world units (0.1 at
				// width 640), giving a square of four corners around the nail position.
				factor=(float)64/(float)displayWidth;
				vertices = new float[]{px-factor, py-factor,px-factor, py+factor, px+factor, py+factor, px+factor, py-factor};
				
			}
			else if (type==2) {
				this.toBody=toBody;
				nailCounter++;
				nailId=nailCounter;
				float factor = displayScale/worldScale;
				PolygonShape shape = new PolygonShape();
				float r = R*factor;
				float px=x*factor;
				float py=y*factor;
				float factor2=1f;
				shape.setAsBox(r*factor2, r*factor2);
				BodyDef bd = new BodyDef();
				bd.allowSleep=true;
				bd.position.set(px, py);
				body = world.createBody(bd);
				
				FixtureDef fd = createFixtureDef(shape,0,11,null);
				body.createFixture(fd);
				body.setType(getBodyType(0));
				p("SPEED="+speed);
				RevoluteJointDef jointDef = new RevoluteJointDef();
				jointDef.initialize(toBody, body, body.getWorldCenter());
				jointDef.motorSpeed = speed;
				jointDef.maxMotorTorque = force;
				jointDef.enableMotor = true;
				joint=world.createJoint(jointDef);
				factor=(float)64/(float)displayWidth;
				vertices = new float[]{px-factor, py-factor,px-factor, py+factor, px+factor, py+factor, px+factor, py-factor};
			}
			else if(type==3){
				nailCounter++;
				nailId=nailCounter;
				float factor = displayScale/worldScale;
				PolygonShape shape = new PolygonShape();
				float r = R*factor;
				float px=x*factor;
				float py=y*factor;
				float factor2=.7f;
				shape.setAsBox(r*factor2, r*factor2);
				BodyDef bd = new BodyDef();
				bd.allowSleep=true;
				bd.position.set(px, py);
				body = world.createBody(bd);
				
				FixtureDef fd = createFixtureDef(shape,0,11,null);
				body.createFixture(fd);
				body.setType(getBodyType(0));
				factor=(float)64/(float)displayWidth;
				vertices = new float[]{px-factor, py-factor,px-factor, py+factor, px+factor, py+factor, px+factor, py-factor};
			}
			// Runs for every type, so a type outside 1 to 3 still gets a bitmap but has no body.
			// The bitmap side is R*2*displayScale pixels, e.g. 30 for R=10 and displayScale 1.5.
			texture = getGameTexture(image);
			bitmap = texture.getBitmap((int)(R*2f*displayScale),(int)(R*2f*displayScale), 0, 11,GameObject.class);

			// These are the fields px and py, not the locals inside the branches, and they hold
			// the top-left corner that centers the bitmap on x*displayScale.
			px = (int)(x*displayScale-bitmap.getWidth()/2f);
			py = (int)(y*displayScale-bitmap.getHeight()/2f);
			
		}
		public void draw(Canvas canvas) {
			if (bitmap!=null && !bitmap.isRecycled()) {
				canvas.drawBitmap(bitmap,px, py, null);
			}
		}
	}
	
	public static class NailParams{
		int num=0;
		/**
		 * The coordinate arrays are filled per nail, while type, speed and force are single fields
		 * overwritten on each pass, so they keep the last nail's values. An empty array leaves
		 * them 0.
		 */
		public NailParams(DBReader.Nail[] nails){
			num=nails.length;
			
			R=new int[num];
			 x=new int[num];
			 y=new int[num];
			 images=new String[num];
			for(int i=0;i<num;i++){
				DBReader.Nail n=nails[i];
				type=n.type;
				x[i]=n.x;
				y[i]=n.y;
				R[i]=n.R;
				images[i]=n.src;
				speed =n.speed;
				force = n.force;
			}
		}
		
		float speed;
		float force;
		int type;
		int[] R;
		int[] x;
		int[] y;
		String[] images;
	}
	
	/**
	 * Only type is set by the constructor, and the other fields are assigned directly by callers.
	 */
	public static class SpecificParams{
		int type;
		public SpecificParams(int type){
			this.type = type;
		}
		int destroyEnergy;
		int timeInMiliSec;
		ArrayList<String> addingArray;
	}
	
	public static class LevelParams {
		String background;
		int levelIndex;
		ArrayList<String> objectIds;
		ArrayList<String> helpObjectIDs;
		int cutLimit;
		Vector2I holePosition;
		Vector2I heroPosition;
		int[] starsPositions;
		String[] adsPosition;
		int heroMeltingTime;
		public LevelParams(String background, int levelIndex, ArrayList<String> objectIds,ArrayList<String> helpObjectIDs,int[] starsPositions, Vector2I holePosition,Vector2I heroPosition,int cutLimit,int heroMeltingTime, String[] adsPosition) {
			this.background=background;
			this.levelIndex=levelIndex;
			this.objectIds=objectIds;
			this.cutLimit=cutLimit;
			this.starsPositions=starsPositions;
			this.holePosition=holePosition;
		    this.heroPosition=heroPosition;
		    this.adsPosition=adsPosition;
		    this.heroMeltingTime=heroMeltingTime;
		    this.helpObjectIDs = helpObjectIDs;
		}
	}
	
	public static class PhysParams{

		/**
		 * A value of -1 marks a field as unset, and it stays -1 when the angle-only constructors
		 * are used or when parameters is null.
		 */
		float density=-1;
		float friction=-1;
		float restitution=-1;
		int angle;
		
		public PhysParams(float density, float friction, float restitution) {
			this.density=density;
			this.friction=friction;
			this.restitution=restitution;
		}
		

		/**
		 * parameters needs at least three entries, in the order density, friction, restitution.
		 */
		public PhysParams(int angle, float[] parameters) {
			this.angle=angle;
			if (parameters!=null) {
				this.density=parameters[0];
				this.friction=parameters[1];
				this.restitution=parameters[2];
			}
		}


		public PhysParams(int angle) {
			this.angle=angle;
		}
	}

	public static class Vector2I{
		public int x;
		public int y;
		
		/**
		 * coord needs at least two entries, x then y.
		 */
		public Vector2I(int[] coord){
			this.x=coord[0];
			this.y=coord[1];
		}

		public Vector2I(int x, int y) {
			this.x=x;
			this.y=y;
		}

		public Vector2I copy() {
			return new Vector2I(x, y);
		}
	}
	
	/**
	 * counter is advanced by the timer thread in steps of delay, and updateTracking matches it
	 * against periods to fire idle animations. The last period acts as the cycle length. A period
	 * that is not a multiple of delay is never hit, because the match is exact: with delay 100, a
	 * period of 3000 matches after 30 ticks.
	 */
	public class HeroTracker {

		Body body;
		
		private Vector2 lastCenter = new Vector2();
		float lastAngle;
		boolean isStoped,isPaused;
		int delay=100;
		private Timer timer;
		/**
		 * A speed at or above this counts as moving, for both the current sample and each sample
		 * in the window.
		 */
		final float MIN_VELOCITY_CHANGING=0.08f;
		/**
		 * If the previous sample reaches this, one moving update is enough to leave frame 0.
		 */
		final float MIN_VELOCITY_CHANGING_SECOND=0.79999995f;
		float lastVelocity=0;
		// recent velocities of the hero, used to detect a steady stop or a steady motion
		ArrayList<Float> velocityArray;
		int arrayIndex=0;
		int[] periods;
		private long counter=0;
		public HeroTracker(int[] periods, int delay){
			
			this.periods = periods;
			this.delay = delay;
			
			velocityArray = new ArrayList<Float>();
			// 35 zeros, so the window starts as still. updateTracking adds one sample and removes
			// one, keeping the size at 35.
			velocityArray.ensureCapacity(37);
			for (int i = 0; i < 35; i++) {
				velocityArray.add(0f);
			}
		}


		/**
		 * A null body leaves the previous body field in place, and only the last center and angle
		 * are zeroed.
		 */
		public void setBody(Body body){


			if (body!=null && body.getWorldCenter()!=null) {
				this.body = body;
				lastCenter.set(body.getWorldCenter());
				lastAngle=body.getAngle();

			}
			else {
				lastCenter.set(0,0);
				lastAngle=0;
			}
			


		}

		/**
		 * Synchronized against the timer task so that counter is not raced.
		 */
		public synchronized void reset() {
			counter = 0;
			isStoped = false;
			isPaused = false;
			int len = velocityArray.size();
			int i=0;
			while(i<len) {
				
				velocityArray.set(i, 0f);
				i++;
				
			}
		}
		
		/**
		 * A cancelled Timer cannot be reused, so the timer is dropped and start builds a new one.
		 */
		public void pause(){
			if (timer!=null) {
				isPaused = true;
				timer.cancel();
				timer=null;
			}
		}

		/**
		 * Restarts the timer even if it was never started, unless stop was called.
		 */
		public void unpause(){
			isPaused = false;
			if (!isStoped) {
				start();
			}

		}

		/**
		 * The first tick comes after delay ms and then repeats every delay ms. If schedule throws
		 * IllegalStateException, the stack trace is printed and no ticking happens.
		 */
		public void start(){
			if(timer!=null){
				timer.cancel();
			}
			isPaused = false;
			try{
			timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					// Runs on the timer thread while updateTracking reads and resets counter
					// elsewhere, so both hold the tracker's lock; counter counts elapsed
					// milliseconds in steps of delay.
					synchronized (HeroTracker.this) {
						counter = counter +delay;
					}
				}
			}, delay, delay);
			}catch(IllegalStateException ex){
				ex.printStackTrace();
			}

		}


		/**
		 * Afterwards body is null, so updateTracking only zeroes counter and never reads the null
		 * periods.
		 */
		public void destroy() {
			pause();
			reset();
			body=null;
			periods = null;
		}

		/**
		 * updateTracking then returns at once, and unpause will not restart the timer until reset
		 * clears the flag.
		 */
		public void stop() {
			isStoped = true;
		}
		
		/**
		 * True only if every sample in the window is below the threshold, i.e. the hero has been
		 * still for 35 updates.
		 */
		private boolean ifAllAreLess(){
			int len = velocityArray.size();
			for (int i = 0; i < len; i++) {
				if (velocityArray.get(i)>=MIN_VELOCITY_CHANGING) {
					return false;
				}
			}
			
			
			return true;
		}
		
		private boolean ifAllAreMore(){
			int len = velocityArray.size();
			for (int i = 0; i < len; i++) {
				if (velocityArray.get(i)<MIN_VELOCITY_CHANGING) {
					return false;
				}
			}
			
			
			return true;
		}
		/**
		 * While moving, the hero is forced to static frame 7. While still, idle animations fire on
		 * period hits, and frame 7 returns to 0 once the whole window is still.
		 */
		public synchronized void updateTracking(){
			if (isPaused || isStoped) {
				return;
			}
			if (body!=null) {
				// A counter that passed the last period unmatched (hero moving or an animation
				// running) starts the cycle over, so idle animations fire again.
				if (counter > periods[periods.length-1]) {
					counter=0;
				}
				float currentVelocity = body.getLinearVelocity().len();
				if (currentVelocity>=MIN_VELOCITY_CHANGING) {
					if (!isHeroBurn) {
						
						// If an animation is running, or the hero is not type 13, frame 7 is
						// forced regardless of the current frame.
						if (heroObject.isStarted || heroObject.params.type!=13) {
							heroObject.stopIfRunning();
							heroObject.setDataForStatic(7, -1, null);

						}
						else{
							if(heroObject.params.type == 13){


								if(heroObject.params.type == 13)
									if(heroObject.index == 0){
										// Leaving frame 0 needs a fast previous sample or a full
										// window of motion, so a brief nudge does not flip the
										// frame.
										if(lastVelocity>=MIN_VELOCITY_CHANGING_SECOND ||
												(lastVelocity>=MIN_VELOCITY_CHANGING&&ifAllAreMore())){
											p("changed to 7 II");
											heroObject.setDataForStatic(7, -1, null);
										}
									}else if (heroObject.index!=7) {
										p("changed to 7");
										heroObject.setDataForStatic(7, -1, null);
									}
							}

						}

					}
				}
				else {
					boolean isMyChange = false;
					boolean isLessAll = ifAllAreLess();
					int len = periods.length;
					// An idle animation fires only when the window is all still, counter equals a
					// period exactly and no animation is running. Index i selects the animation,
					// and the last period restarts the cycle.
					if (isLessAll) {
						for (int i =0 ; i<len; i++) {

							if (counter == periods[i] && !heroObject.isStarted ) {
								if (i==len-1) {
									counter=0;
								}
								if(!isHeroBurn)
									changeHeroAnimation(i);
								break;
							}
						}
					}
					
					if (!isMyChange && !isHeroBurn && heroObject.params.type == 13) {
						if (heroObject.index==7) {
							p("changed to 0");
							if (lastVelocity<MIN_VELOCITY_CHANGING && isLessAll) {

								heroObject.setDataForStatic(0, -1, null);
							}
						}

					}
				}

				// Appending the newest sample and dropping the oldest keeps a sliding window of
				// the last 35 speeds.
				velocityArray.add(currentVelocity);
				velocityArray.remove(0);
				lastVelocity = currentVelocity;
			}
			else {
				// Without a body, the idle cycle restarts from zero.
				counter=0;
			}

		}


	}
	
	
	/**
	 * center is the mean of the vertices, not the area centroid. After convert, points are
	 * relative to that mean and position holds the old mean.
	 */
	public class Polygon {
		public boolean isConverted;
		public Vector2[] points;
		public Vector2 center;
		public Vector2 position;
		public int vertexes;
		public Vector2[] tex; 
		float area;
		float worldArea;
		
		public void mul(float factor) {
			for (int i=0;i<vertexes;i++) {
				points[i].mul(factor);
			}
			center.mul(factor);
			position.mul(factor);
		}
		
		public Polygon(){
			points=new Vector2[0];
			center=new Vector2(0, 0);
			vertexes=0;
		}

		/**
		 * texture must have at least as many entries as uniqueVertexes, with tex[i] paired to
		 * points[i].
		 */
		public Polygon(List<Vector2> uniqueVertexes, List<Vector2> texture, float area ,float worldArea) {
			this.area=area;
			this.worldArea=worldArea;
			vertexes = uniqueVertexes.size();
			points = new Vector2[vertexes];
			for (int i=0;i<vertexes;i++) points[i] = uniqueVertexes.get(i).cpy();
			tex = new Vector2[vertexes];
			for (int i=0;i<vertexes;i++) tex[i] = texture.get(i).cpy();
			center();
			position=new Vector2(0,0);
		}
		
		public Polygon(Vector2[] points){
			vertexes = points.length;
			this.points = new Vector2[vertexes];
			for (int i=0;i<vertexes;i++) this.points[i] = points[i].cpy();
			center();
			position=new Vector2(0,0);
		}

		/**
		 * Reads x,y pairs, so an odd-length array drops its last value.
		 */
		public Polygon(float[] vertices) {
			vertexes = vertices.length/2;
			this.points = new Vector2[vertexes];
			for (int i=0;i<vertexes;i++) this.points[i] = new Vector2(vertices[i*2], vertices[i*2+1]);  
			center();
			position=new Vector2(0,0);
		}

		/**
		 * Copies only the points, while tex, area and worldArea are not carried over.
		 */
		public Polygon clone(){
			Polygon cpy = new Polygon(points);
			if (isConverted) cpy.convert();
			return cpy;
		}
		
		public Vector2 get(int i) {
			return points[i].cpy();
		}
		
		/**
		 * For example, the square (0,0),(2,0),(2,2),(0,2) gives (1,1). With zero vertexes, the 0/0
		 * float division makes the center NaN.
		 */
		public void center() {
			float dx = 0;
			float dy = 0;
			for (int i=0;i<vertexes;i++) {
				dx += points[i].x;
				dy += points[i].y;
			}
			dx /= vertexes;
			dy /= vertexes;
			center = new Vector2(dx, dy);
		}
		
		/**
		 * Shifts every point by the current center, so the recomputed center lands at about (0,0).
		 */
		public void convert() {
			for (int i=0;i<vertexes;i++) {
				points[i].x -=center.x;
				points[i].y -=center.y;
			}
			position = center.cpy();
			center();
			isConverted=true;
		}

		public void print() {
			p("Figure with "+vertexes+" vertexes");
			for (int i=0;i<vertexes;i++) 
				p(points[i].x+","+points[i].y);	
		}

		public void p(String message) {
			Log.e(getClass().getName(), message);
		}

	}



	/**
	 * Stores the given vectors themselves, not copies, so later changes to them show through.
	 * isUsed starts false.
	 */
	public class Vertex{
		Vector2 p;
		Vector2 t;
		boolean isUsed;
		int index;
		public Vertex(Vector2 coords, Vector2 texCoords, int index){
			this.p = coords;
			this.t = texCoords;
			this.index = index;
			this.isUsed = false;
		}

		public Vector2 getCoordinates() {
			return p;
		}
	}
	
}
