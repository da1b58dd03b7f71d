/*
 * Ties a Box2D body to its shape data and draws it on an Android Canvas each frame. The
 * constructors record the body and shape type and work out width and height in display units.
 * Applying a texture is held back until initialize has read the body's vertices, and draw calls
 * initialize the first time it runs. setTexture or setShader then picks one of three drawing
 * modes: a fixed matrix for static bodies, a matrix for dynamic circles that is rebuilt when the
 * body moves, or textured triangle-fan vertices for dynamic polygons. draw keeps the last center,
 * angle and scroll offset so it rebuilds the matrix or vertices only when one of them changes.
 */
package com.valterix.android.cutnroll.engine.objs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.valterix.android.cutnroll.engine.DBReader;
import com.valterix.android.cutnroll.engine.GameEngine;
import com.valterix.android.cutnroll.engine.PhysParams;
import com.valterix.android.cutnroll.engine.SpecificParams;
import com.valterix.android.cutnroll.engine.Vertices;
import com.valterix.android.cutnroll.engine.image.GameTexture;

import java.util.ArrayList;

public class GameObject extends PhysBody
{
	private static final int DRAW_TYPE_DYNAMIC_BY_MATRIX = 1;
	private static final int DRAW_TYPE_DYNAMIC_BY_VERTICES= 2;
	private static final int DRAW_TYPE_STATIC_BY_MATRIX= 3;
	/**
	 * Movement threshold in world units; center shifts smaller than this do not count as a
	 * position change in draw.
	 */
	private static final float MINIMAL_POS= 0.0001f;
	/**
	 * Triangle shaders are made 2% larger than the body, e.g. width 100 gives a 102-pixel shader.
	 */
	private static final float TRIANGLE1_TEXTURE_KOEFF = 1.02f;
	/**
	 * Rotation threshold of about 0.001745 rad; a body that turns by only 0.001 rad keeps its
	 * cached matrix or vertices.
	 */
	private static final float MIN_ANGLE_CHANGES= (float) Math.toRadians(0.1);
	
	public boolean isInitialize= false;
	public boolean isTracking= false;
	public boolean isDead;
	public boolean isContactCounter;
	public int contactCounterSize;
	public boolean isDoNotKill;
	public boolean textureMustBeCreated;
	public Body body;
	public int fixtureIndex= -1;
	public boolean canBeCut;
	public int bodyType, shapeType;
	public String id;
	public float bodyWidth, bodyHeight;
	public float bodyAngle;
	public float[] vertices;
	public ArrayList<GameObject> addedBodies;
	public GameObject addedTo;
	public ArrayList<NailBody> nailBodies= null;
	public ArrayList<JointBody> jointBodies= null;
	public ArrayList<ChainBody> chains= null;
	public int textureType;
	public boolean isHidden;

	public Vector2 center= new Vector2();
	public Vector2 displayCenter= new Vector2();
	private boolean isPositionChanged= false;
	/**
	 * Last scroll offset used for drawing; the -999 start value makes the first draw with any
	 * other offset rebuild the matrix.
	 */
	private int dx= -999;
	private int dy= -999;
	
	private boolean isApplyForce;
	private int throughCycles;
	private Vector2 force;
	private Vector2 point;

	public float radius;

	/**
	 * Holds one of the DRAW_TYPE constants; 0 matches no branch in draw, so the object is not
	 * drawn.
	 */
	private int drawingType;
	public GameTexture texture;
	public float[] textureVertices;
	public float halfWidth, halfHeight;
	public Matrix matrix;
	public Paint circlePaint;
	public Bitmap bitmap;
	public Paint shaderPaint;
	
	public PhysParams physParams;
	public SpecificParams specificParams ;
	
	/**
	 * bodyAngle arrives in degrees and is stored in radians; a textureType of -1 hides the object.
	 * The size array is read by getWidthAndHeight, which may replace the 8-float vertex buffer
	 * with a 6-float one for triangles.
	 */
	public GameObject(int bodyType, int shapeType, Body body, boolean canBeCut,
			String id, int textureType,
			float[] vertices, float bodyAngle)
	{
		super(PHYSIC_BODY);
		this.bodyType= bodyType;
		this.shapeType= shapeType;
		if (shapeType==DBReader.CIRCLE_SHAPE && bodyType==DBReader.DYNAMIC_BODY) drawingType= DRAW_TYPE_DYNAMIC_BY_MATRIX;
		this.body= body;
		this.canBeCut= canBeCut;
		this.id= id;
		this.textureType= textureType;
		
		if (textureType==-1)		isHidden= true;
		this.bodyAngle= (float) Math.toRadians(bodyAngle);
		this.vertices= new float[8];
		getWidthAndHeight(vertices);
	}
	/**
	 * Keeps the caller's array as this.vertices and derives the size from it. drawingType is left
	 * at 0 until a texture or shader is set.
	 */
	public GameObject(int bodyType, int shapeType, Body body, boolean canBeCut, float[] vertices)
	{
		super(PHYSIC_BODY);
		this.bodyType= bodyType;
		this.shapeType= shapeType;
		this.body= body;
		this.canBeCut= canBeCut;
		this.id= null;
		this.vertices= vertices;
		getWidthAndHeight(this.vertices);
	}
	/**
	 * Sets neither the shape type nor the size, so bodyWidth and bodyHeight stay 0.
	 */
	public GameObject(Body body)
	{
		super(PHYSIC_BODY);
		this.body= body;
		this.vertices= new float[8];
	}
	
	/**
	 * Marks the object dead so draw returns at once, and drops its references, including the body.
	 */
	public void destroy()
	{
		if (chains!=null)
		{
			chains.clear();
			chains= null;
		}
		if (nailBodies!=null)
		{
			nailBodies.clear();
			nailBodies= null;
		}
		if (jointBodies!=null)
		{
			jointBodies.clear();
			jointBodies= null;
		}
		isDead= true;
		isInitialize= false;
		body= null;
		id= null;
		texture= null;
		textureVertices= null;
		vertices= null;
		addedTo= null;
		center= null;
		physParams= null;
		specificParams= null;
		bitmap= null;
		shaderPaint= null;
		circlePaint= null;
	}
	/**
	 * Builds a line of body dynamics for p, whose body is empty, so nothing is output.
	 */
	public void tracking()
	{
		float angularDamping= body.getAngularDamping();
		float angularVelocity= body.getAngularVelocity();
		float inertia= body.getInertia();
		float linearDamping= body.getLinearDamping();
		Vector2 linearVelocity= body.getLinearVelocity();
		p("id="+id+"   angularDamping="+angularDamping +"     angulatVelocity="+angularVelocity+"     inertia="+inertia+"     linearDamping="+linearDamping+
			    "     linaerVelocity: x="+linearVelocity.x+"  y="+linearVelocity.y);
	}
	/**
	 * Only stores the request; no code here reads these fields.
	 */
	public void applyForceThrough(int throughCycles, Vector2 force, Vector2 point)
	{
		this.isApplyForce= true;
		this.throughCycles= throughCycles;
		this.force= force;
		this.point= point;
	}
	
	/**
	 * Children always receive true, whatever val is, and pass it down through their own
	 * addedBodies.
	 */
	public void doNotKill(boolean val)
	{
		this.isDoNotKill= val;
		if (addedBodies!=null && addedBodies.size()>0)
		 	for (GameObject gb: addedBodies) gb.doNotKill(true);
	}

	public void addJointBody(JointBody jb)
	{
		if (jointBodies==null) jointBodies= new ArrayList();
		jointBodies.add(jb);
	}
	public void addChain(ChainBody chain)
	{
		if (chains==null) chains= new ArrayList();
		chains.add(chain);
	}
	/**
	 * Size inputs are relative units scaled by displayScale. For a rectangle, {2,1} at scale 50
	 * gives 100x50. A circle's value is its radius, so width is twice that. A polygon's width and
	 * height come from the bounding box of its scaled points.
	 */
	public void getWidthAndHeight(float[] vertices)
	{
		if (shapeType==DBReader.RECT_SHAPE)
		{
			this.bodyWidth= vertices[0]*displayScale;
			this.bodyHeight= vertices[1]*displayScale;
		}
		else if (shapeType==DBReader.POLYGON_SHAPE)
		{
			// Works on a copy so that scaling leaves the caller's array unchanged.
			float[] v= new float[vertices.length];
			System.arraycopy(vertices, 0, v, 0, vertices.length);
			int len= v.length/2;
			/**input values are relative, so scale them to display size*/
			for (int k=0; k<len; k++)
			{
				v[k*2+0]*= displayScale;
				v[k*2+1]*= displayScale;
			}
			RectF rect= Vertices.verticesToRectangle(v);
			this.bodyWidth= rect.width();
			this.bodyHeight= rect.height();
		}
		else if (shapeType==DBReader.CIRCLE_SHAPE)
		{
			this.bodyWidth= vertices[0]*displayScale*2;
			this.bodyHeight= bodyWidth;
		}
		else if (shapeType==DBReader.TRIANGLE_SHAPE || shapeType==DBReader.TRIANGLE_RIGHT_SHAPE || shapeType==DBReader.TRIANGLE_LEFT_SHAPE)
		{
			this.bodyWidth= vertices[0]*displayScale;
			this.bodyHeight= bodyWidth;
			// A triangle has three points, so the vertex buffer is shrunk to six floats.
			this.vertices= new float[6];
		}
	}
	/**
	 * Caps the counter at 2 less than the smaller side. For example, width 40, height 60 and size
	 * 50 give 38. The cap applies only once a positive size is known; initialize checks again.
	 */
	public void setContactCounterSize(int size)
	{
		this.isContactCounter= true;
		this.contactCounterSize= size;
		
		if (bodyWidth> 0 && bodyHeight> 0 && (bodyWidth<contactCounterSize || bodyHeight<contactCounterSize))
			contactCounterSize= (int) Math.min(bodyWidth-2, bodyHeight-2);
	}
	public void addNailBody(NailBody nail)
	{
		if (nailBodies==null) nailBodies= new ArrayList();
		nailBodies.add(nail);
	}
	public void setSpecificParams(SpecificParams sParams)
	{
		this.specificParams= sParams;
	}
	
	public void setPhysParams(PhysParams physParams)
	{
		this.physParams= physParams;
	}
	public void setRadius(float radius)
	{
		this.shapeType= DBReader.CIRCLE_SHAPE;
		this.radius= radius;
	}
	public String getId()
	{
		return this.id;
	}
	public void addGameBody(GameObject gb)
	{
		if (addedBodies==null) addedBodies= new ArrayList();
		addedBodies.add(gb);
	}
	/**
	 * Circles are refilled into an 8-float buffer (a 3-element buffer is replaced) and turned into
	 * polygon points. Other shapes are allocated once and then refilled in place at worldScale.
	 */
	public float[] getVertices()
	{
		if (shapeType==DBReader.CIRCLE_SHAPE)
		{
			if (vertices==null || vertices.length==3) vertices= new float[8];
			Vertices.getVerticesFloatArray(body, worldScale, fixtureIndex, vertices);
			Vertices.circleToPolygon(vertices);
		}
		else if (vertices==null)
			vertices= Vertices.getVerticesFloatArray(body, worldScale, fixtureIndex);
		else 
			Vertices.getVerticesFloatArray(body, worldScale, fixtureIndex, vertices);
		return vertices;
	}
	/**
	 * Vertices are read at scale 1, then multiplied by worldScale exactly once, either inside the
	 * deferred setTexture or directly. isInitialize is set first so that setTexture runs instead
	 * of deferring again.
	 */
	public void initialize()
	{
		if (isDead || body==null) return;
		
		isInitialize= true;
		
		/**read vertices (float pairs) unscaled*/
		vertices= Vertices.getVerticesFloatArray(body, 1, fixtureIndex);

		if (isContactCounter && (bodyWidth<contactCounterSize || bodyHeight<contactCounterSize))
			contactCounterSize= (int) Math.min(bodyWidth-2, bodyHeight-2);
		
		if (textureMustBeCreated)	/**texture was deferred until initialization */
		{
			setTexture(texture);
		}
		else	/**else just multiply */
			GameEngine.multiplyFloatArray(vertices, worldScale);
	}
	
	/**
	 * Keeps the center in world units and forces draw to refill the vertices on its next call.
	 */
	public void setShader(Paint shader, float[] textureVertices, GameTexture texture)
	{
		shaderPaint= shader;
		
		this.textureVertices= textureVertices;
		bitmap= null;
		Vector2 v= getCenterPosition();
		this.center.set(v.x, v.y);
		this.texture= texture;
		isPositionChanged= true;
		drawingType= DRAW_TYPE_DYNAMIC_BY_VERTICES;
	}
	
	/**
	 * Each call after initialization multiplies vertices by worldScale again, so vertices stay in
	 * display units only if it runs once per initialize.
	 */
	public void setTexture(GameTexture texture)
	{
		/**if not initialize, just save texture and execute later */
		if (!isInitialize) 
		{
			this.texture= texture; 
			textureMustBeCreated= true;
			return;
		}
		
		this.texture= texture;
		
		/**scale vertices to display coordinates*/
		GameEngine.multiplyFloatArray(vertices, worldScale);
		// getWorldCenter is in physics units; displayCenter holds the same point in pixels.
		Vector2 v= body.getWorldCenter();	/**world center relative to physics world axis !!!*/
		center.set(v.x, v.y);
		displayCenter.set(v);
		displayCenter.scl(worldScale);
		
		// With no texture there is no bitmap or matrix to draw with, so the object draws nothing.
		if (texture==null) 
		{
			textureMustBeCreated= false;
			drawingType= 0;
			return;
		}

		if (GameEngine.isPolygon(shapeType))
		{
			switch (bodyType)
			{
				case DBReader.DYNAMIC_BODY:
				{
					if (shapeType==DBReader.TRIANGLE_SHAPE || shapeType==DBReader.TRIANGLE_RIGHT_SHAPE || shapeType==DBReader.TRIANGLE_LEFT_SHAPE)
						shaderPaint= texture.getShader(GameEngine.roundF(bodyWidth*TRIANGLE1_TEXTURE_KOEFF), GameEngine.roundF(bodyHeight*TRIANGLE1_TEXTURE_KOEFF), GameObject.class);
					else 
						shaderPaint= texture.getShader(GameEngine.roundF(bodyWidth), GameEngine.roundF(bodyHeight), GameObject.class);

					// Same value as the displayCenter field, kept locally so the field is left
					// alone.
					Vector2 displayCenter= center.cpy().scl(worldScale);
					float[] relativeVertices= GameEngine.copyArray(this.vertices);	
					bodyAngle= body.getAngle();
					
					/**if body rotated, translate to default position */
					if (bodyAngle!=0) Vertices.toDefaultCoordinates(relativeVertices, displayCenter, bodyAngle);

					/**align vertices relative to the center*/
					Vertices.alignVertices(displayCenter, relativeVertices);
					
					/**make relative coordinates by adding minimal coordinates*/
					RectF tempRectF = Vertices.verticesToRectangle(relativeVertices);
					// Adds the absolute left and top of the bounding box so the texture
					// coordinates land in the shader bitmap's pixel range.
					Vertices.addToFloatArray(relativeVertices, Math.abs(tempRectF.left), Math.abs(tempRectF.top));
					
					textureVertices= relativeVertices;
					drawingType= DRAW_TYPE_DYNAMIC_BY_VERTICES;
					isPositionChanged= true;
				}break;
				case DBReader.STATIC_BODY:
				{
					bodyAngle= body.getAngle();
					// The bitmap is placed with its center on displayCenter and rotated about that
					// point; draw later rebuilds this with the scroll offset.
					bitmap= texture.getBitmap(GameEngine.roundF(bodyWidth), GameEngine.roundF(bodyHeight), GameObject.class);
					halfWidth= bitmap.getWidth()/2f;
					halfHeight= bitmap.getHeight()/2f;
					matrix= new Matrix();
					matrix.reset();
					matrix.setTranslate(displayCenter.x-halfWidth, displayCenter.y-halfHeight);
					matrix.postRotate(((float) Math.toDegrees(bodyAngle)), displayCenter.x, displayCenter.y);
					
					drawingType= DRAW_TYPE_STATIC_BY_MATRIX;
				}break;
			}
		}
		else if (shapeType==DBReader.CIRCLE_SHAPE)
		{
			switch (bodyType)
			{
				case DBReader.STATIC_BODY:
				{
					// Static circles keep the constructor's angle rather than reading
					// body.getAngle().
					bitmap= texture.getBitmap(GameEngine.roundF(bodyWidth), GameEngine.roundF(bodyHeight), textureType, shapeType, GameObject.class);
					halfWidth= bitmap.getWidth()/2f;
					halfHeight= bitmap.getHeight()/2f;
					matrix= new Matrix();
					matrix.reset();
					matrix.setTranslate(displayCenter.x-halfWidth, displayCenter.y-halfHeight);
					matrix.postRotate(((float) Math.toDegrees(bodyAngle)), displayCenter.x, displayCenter.y);
					
					drawingType= DRAW_TYPE_STATIC_BY_MATRIX;
				}break;
				case DBReader.DYNAMIC_BODY:
				{
					matrix= new Matrix();
					bitmap= texture.getBitmap(GameEngine.roundF(bodyWidth), GameEngine.roundF(bodyHeight), textureType, shapeType, GameObject.class);
					halfWidth= bitmap.getWidth()/2f;
					halfHeight= bitmap.getHeight()/2f;
					// No matrix transform is set here; the flag makes the first draw build it.
					isPositionChanged= true;
					drawingType= DRAW_TYPE_DYNAMIC_BY_MATRIX;
				}break;
			}
		}
	
		textureMustBeCreated= false;
	}

	public Vector2 getCenterPosition()
	{
		return body.getWorldCenter();
	}
	
	
	@Override
	public void draw(Canvas c, int dx, int dy)
	{
		if (isDead) return;
		
		if (isHidden) return;
		
		if (!isInitialize) initialize();
		
		// A static body never moves, so its matrix is rebuilt only when the scroll offset changes.
		if (drawingType==DRAW_TYPE_STATIC_BY_MATRIX)
		{
			/**for stable body no rotation or displacing, so matrix is constant*/
			if (this.dx!=dx || this.dy!=dy)	
			{
				this.dx= dx;
				this.dy= dy;
				matrix.reset();
				matrix.setTranslate(displayCenter.x-halfWidth-dx, displayCenter.y-halfHeight-dy);
				matrix.postRotate(((float) Math.toDegrees(bodyAngle)), displayCenter.x-dx, displayCenter.y-dy);
			}
			
			c.drawBitmap(bitmap, matrix, bitmapFilter);
		}
		else if (drawingType==DRAW_TYPE_DYNAMIC_BY_MATRIX)
		{
			/**if angle changed, setting position change flag */
			float angle= body.getAngle();
			if (Math.abs(angle-bodyAngle)>MIN_ANGLE_CHANGES)
			{
				bodyAngle= angle;
				isPositionChanged= true;

				// Half sizes are taken from the bitmap, which may differ from bodyWidth and
				// bodyHeight after rounding.
				halfWidth= bitmap.getWidth()/2f;
				halfHeight= bitmap.getHeight()/2f;
			}
			Vector2 v= getCenterPosition();
			/** if position changed set position change flag */
			if (Math.abs(v.x-center.x)>=MINIMAL_POS || Math.abs(v.y-center.y)>=MINIMAL_POS)
			{
				center.set(v.x, v.y);
				isPositionChanged= true;
				displayCenter.set(center);
				displayCenter.scl(worldScale);
			}
			/** if need to translate position relative to displaying window*/
			if (this.dx!=dx || this.dy!=dy)
			{
				isPositionChanged= true;
			}
			
			if (isPositionChanged)
			{
				this.dx= dx;
				this.dy= dy;
				matrix.reset();
				matrix.setTranslate(displayCenter.x-halfWidth-dx, displayCenter.y-halfHeight-dy);
				matrix.postRotate(((float) Math.toDegrees(bodyAngle)), displayCenter.x-dx, displayCenter.y-dy);
				
				isPositionChanged= false;
			}
			
			c.drawBitmap(bitmap, matrix, bitmapFilter);
		}
		else if (drawingType==DRAW_TYPE_DYNAMIC_BY_VERTICES)
		{
			float angle= body.getAngle();
			if (Math.abs(angle-bodyAngle)>MIN_ANGLE_CHANGES)
			{
				bodyAngle= angle;
				isPositionChanged= true;
			}
			Vector2 v= getCenterPosition();
			if (Math.abs(v.x-center.x)>=MINIMAL_POS || Math.abs(v.y-center.y)>=MINIMAL_POS)
			{
				center.set(v.x, v.y);
				isPositionChanged= true;
			}
			if (this.dx!=dx || this.dy!=dy)
			{
				isPositionChanged= true;
			}
			
			if (isPositionChanged)
			{
				this.dx= dx;
				this.dy= dy;
				// Vertices are reread at worldScale with the offset applied, while textureVertices
				// stays fixed so the texture turns with the shape.
				Vertices.getVerticesFloatArray(body, worldScale, fixtureIndex, vertices, dx, dy);
				
				isPositionChanged= false;
			}
			
			// vertices.length counts floats, which is what drawVertices expects, so three points
			// pass 6.
			c.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, vertices.length, vertices, 0, textureVertices, 0, null, 0, null, 0, 0, shaderPaint);
		}
	}

	
	private void p(String s) 
	{
	}
}
