/*
 * Joins two bodies with a rigid distance joint and draws it as a row of repeated link images
 * between the live anchor points. The constructor turns the element's endpoints into world units
 * with fullScale. When no first body is given, it also creates a nail at the first endpoint and
 * registers it with the engine. initialize must run after the bodies it names exist: it creates
 * the joint, registers this object with each attached game object, and picks the link count and
 * image size from the joint length. destroy removes the joint from the world once, and draw skips
 * all work after that.
 */
package com.valterix.android.cutnroll.engine.objs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.valterix.android.cutnroll.engine.GameEngine;
import com.valterix.android.cutnroll.engine.dbelements.JointElement;
import com.valterix.android.cutnroll.engine.image.GameTexture;

public class JointBody extends PhysBody{
	
	Bitmap bitmap;
	/**
	 * Number of segments; draw places elementsCount-1 links at the inner division points.
	 */
	int elementsCount;
	/**
	 * Half the link image width in pixels, used to centre each link on its point and as the
	 * rotation pivot.
	 */
	float halfSize;
	boolean isDestroyed;
	public Joint joint;
	public boolean canBeCut;
	public JointElement element;
	/**
	 * These points hold world units after construction and getWorldPoints, but pixels after draw
	 * scales them.
	 */
	public Vector2 point0;
	public Vector2 point1;
	NailBody nail;
	Matrix matrix;
	
	public JointBody(JointElement element) {
		super(JOINT);
		canBeCut = element.canBeCut;
		this.element=element;
		point0 = new Vector2(element.x0 * fullScale,element.y0 * fullScale);
		point1 = new Vector2(element.x1 * fullScale,element.y1 * fullScale);
		
		if(element.idBody0==null){
			// The first endpoint becomes a nail, with nail.png and radius 8 used when the element
			// leaves them unset.
			if(element.nailImageSrc==null)element.nailImageSrc = "nail.png";
			if(element.nailRadius==0)element.nailRadius=8;
			nail = new NailBody(element.nailRadius,element.x0,element.y0,element.nailImageSrc);
			gameEngine.addSimpleNail(nail);
		}
		
		matrix=new Matrix();
	}

	/**
	 * Fills points as [ax, ay, bx, by] in world units, and returns the array unchanged when no
	 * joint exists.
	 */
	public float[] getWorldPoints(float[] points) {
		
		if(joint!=null){
			point0.set(joint.getAnchorA());
			point1.set(joint.getAnchorB());
			points[0] = point0.x;
			points[1] = point0.y;
			points[2] = point1.x;
			points[3] = point1.y;
		}		
		return points;
	}
	
	public void initialize() {
		Body b0,b1;
		if(nail!=null){
			// The nail body has to exist here, because it is used as the first joint body below.
			nail.initialize(null);
		}
		DistanceJointDef djf;
		if(nail!=null){
			b0 = nail.body;
			b1 = gameEngine.getBody(element.idBody1);
			GameObject go1 = gameEngine.getGameBody(element.idBody1);
			go1.addJointBody(this);
		}else{
			b0 = gameEngine.getBody(element.idBody0);
			b1 = gameEngine.getBody(element.idBody1);
			GameObject go0 = gameEngine.getGameBody(element.idBody0);
			go0.addJointBody(this);
			GameObject go1 = gameEngine.getGameBody(element.idBody1);
			go1.addJointBody(this);
		}

		djf = new DistanceJointDef();
		djf.dampingRatio = 0;
		// In Box2D a zero frequency makes the distance joint rigid, with no spring.
		djf.frequencyHz = 0;
		// The rest length is the distance between the two points at creation.
		djf.initialize(b0, b1, point0, point1);
		joint = world.createJoint(djf);
	    
		float dX = point1.x - point0.x;
		float dY = point1.y - point0.y;
		
		float angle=(float) Math.toDegrees(Math.atan2(dY, dX));
		float leng= (float) Math.sqrt(dY*dY + dX*dX);
		
		// число звеньев цепи по длине соединения
		float segmentLength=0.4f;
		// floor(length/0.4)+1 segments, so there is at least one, and the length is then split
		// evenly; e.g. length 1.0 gives 3 segments of about 0.333.
		elementsCount = (int) (leng/segmentLength);
		elementsCount++;
		
		segmentLength=leng/elementsCount;
		float margin=0.02f;
		// Adds 0.02 to each end so neighbouring links overlap; e.g. 0.333 becomes 0.373 world
		// units, and worldScale turns that into pixels.
		float paddedLength = segmentLength + margin*2;
		float paddedSize = paddedLength;
		
		int width = GameEngine.roundF((worldScale * paddedSize));
		
		bitmap = new GameTexture(element.imageSrc).getBitmap(width, width, GameObject.class);

		halfSize=width/2f;
	}

	@Override
	public void destroy() {
		// Makes sure destroyJoint runs only once.
		if(!isDestroyed){
			isDestroyed=true;
			if(joint!=null){
				world.destroyJoint(joint);
				joint=null;
			}
		}
	}
	
	@Override
	public void draw(Canvas c, int screenDx, int screenDy) {
		if(!isDestroyed){
			point0.set(joint.getAnchorA()).scl(worldScale); 
			point1.set(joint.getAnchorB()).scl(worldScale);
			
			float dX = point1.x - point0.x;
			float dY = point1.y - point0.y;
			
			float dx = dX/elementsCount;
			float dy = dY/elementsCount;
			
			// The joint direction minus 90 degrees; e.g. a horizontal joint pointing right gives
			// -90.
			float angle=(float) Math.toDegrees(0-(Math.PI/2-Math.atan2(dY, dX)));
			
			float x,y;
			// Starting at k=1 skips the endpoints; with 3 segments, links sit at 1/3 and 2/3 of
			// the way along.
			for(int k=1;k<elementsCount;k++){
				x= point0.x +   k*dx       - halfSize;
				y= point0.y +   k*dy       - halfSize;
				
				matrix.setTranslate(
						x - screenDx, 
						y - screenDy 
						);
				// Turns the link about its own centre.
				matrix.postRotate(angle, x  - screenDx + halfSize, y - screenDy + halfSize);
				c.drawBitmap(this.bitmap, matrix, bitmapFilter);
			}		
		}
	}
	
	private void log(String str) {
	}

}
