/*
 * Draws Box2D bodies onto an Android Canvas as textured polygons or rotated bitmaps, and holds the
 * data that goes with them: physics and type parameters, cached texture lookups, and help text or
 * images shown on screen. A GameObject is built from a body and its shape sizes and gets a texture
 * through setTexture. Its first draw runs initialize, which reads the body's vertices and, if a
 * texture was waiting, builds the shader or bitmap. Each later draw of a moving body compares the
 * body's angle and center with the stored values and rebuilds vertices only when they changed,
 * while GameTexture shares bitmaps and shaders through gameBitmapsMap, keyed by path and pixel
 * size.
 */
package com.valterix.android.cutnroll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import java.util.ArrayList;
import java.util.Map;

/**
 * Holds the scales, context, paints and shared bitmap map that the inner classes read through
 * GameEngine.this. GameObject, GameTexture and HelpObject are inner classes and need an enclosing
 * GameEngine instance, while PhysParams and SpecificParams are static.
 */
public class GameEngine {

/**
 * Ties one Box2D body to its drawing data. bodyType 1 is redrawn from the body's current pose on
 * each frame, and bodyType 0 keeps the vertices set at initialization. shapeType 10 is drawn as a
 * bitmap, and shapes that isPolygon accepts are drawn as a vertex fan with a shader.
 */
public class GameObject {
	int bodyType;
	int shapeType;
	Body body;
	float bodyWidth;
	float bodyHeight;
	float bodyAngle;
	float[] vertices;
	float[] textureVertices;
	GameTexture texture;
	/**
	 * Set when setTexture runs before initialize; initialize then calls setTexture again with the
	 * stored texture.
	 */
	boolean textureMustBeCreated;
	int textureType;
	boolean canBeCut;
	String id;
	boolean isInitialize = false;
	boolean isTracking = false;
	int fixtureIndex = -1;
	boolean isHidden;
	ArrayList<NailBody> nailBodies = null;
	ArrayList<GameObject> addedBodies;
	boolean isContactCounter;
	int contactCounterSize;
	boolean isDead;
	GameObject addedTo;
	boolean isDoNotKill;
	PhysParams physParams;
	SpecificParams specificParams;
	ArrayList<ChainBody> chains;

	//*** Texture Metrics	
	Bitmap bitmap;
	Paint shaderPaint;
	float cX;
	float cY;
	
	/*
	 * Radius for circle body shape type
	 */
	float radius;
	

	/*
	 * Polygon equivalent of a circle shape
	 */
	float[] equivalentVertices;
	
	Paint circlePaint;
	/*
	 * Geometry Object Constructor
	 */
	public GameObject(  int bodyType,
						int shapeType,
						Body body,
						boolean canBeCut,
						String id,
						int textureType,
						float[] vertices,
						float angle) {

		this.bodyType = bodyType;
		this.shapeType = shapeType;
		this.body = body;
		this.canBeCut = canBeCut;
		this.id = id;
		this.textureType = textureType;
		// A textureType of -1 hides the object, so draw still initializes it but returns without
		// painting.
		if (textureType==-1) isHidden = true;
		this.bodyAngle = angle;
		
		// Eight floats hold four x,y pairs; getWidthAndHeight replaces this with a six-float array
		// for shapes 13 to 15.
		this.vertices = new float[8];
		getWidthAndHeight(vertices);
	}

	/*
	 * Geometry Object Constructor 2
	 */
	public GameObject(  int bodyType,
						int shapeType,
						Body body,
						boolean canBeCut,
						float[] vertices) {

		this.bodyType = bodyType;
		this.shapeType = shapeType;
		this.body = body;
		this.canBeCut = canBeCut;
		this.id = null;

		
		// The caller's array is kept and read for sizes, but for shapes 13 to 15 getWidthAndHeight
		// replaces it with a new six-float array.
		this.vertices = vertices;
		getWidthAndHeight(this.vertices);
	}

	
	public GameObject(Body body) { 
	    this.body = body; 
	    this.vertices = new float[8];
	}

	/**
	 * Releases drawing resources but keeps the body and vertices, unlike destroy. The bitmap goes
	 * through recycleBitmap before its reference is dropped.
	 */
	public void destroyResources() {
		if (bitmap!=null) {
			recycleBitmap(bitmap);
			bitmap = null;
		}
		
		circlePaint = null;
		matrix = null;
		if (shaderPaint!=null) {
			shaderPaint = null;
		}
	}

	public void destroy() {
		if (chains!=null && chains.size()>0) {
			chains.clear();
			chains = null;
		}
		
		if (nailBodies!=null && nailBodies.size()>0) {
			nailBodies.clear();
			nailBodies = null;
		}
		// isDead together with isInitialize false makes draw return at once and makes initialize
		// refuse to run, so a destroyed object is never rebuilt from its null body.
		isDead = true;
		isInitialize = false;
		body = null;
		id = null;
		texture = null;
		textureVertices = null;
		vertices = null;
		addedTo = null;
		center = null;
		physParams = null;
		specificParams = null;
		bitmap = null;
		shaderPaint = null;
		equivalentVertices = null;
		circlePaint = null;
	}

	public void tracking() {

		float angularDamping = body.getAngularDamping();
		float angulatVelocity = body.getAngularVelocity();
		float inertia = body.getInertia();
		float linearDamping = body.getLinearDamping();
		Vector2 linearVelocity = body.getLinearVelocity();
		
		p("id=" + id  + "   angularDamping=" + angularDamping + "     angulatVelocity=" + angulatVelocity + "     inertia=" + inertia + "     linearDamping=" + linearDamping + "     linaerVelocity: x=" + linearVelocity.x + "  y=" + linearVelocity.y);
	}

	
	/**
	 * Sets the flag on this object and recurses into every added child, and each child always gets
	 * true whatever value is passed.
	 */
	public void doNotKill(boolean value) {
		isDoNotKill = value;
		if (addedBodies!=null && addedBodies.size()>0) {
			for (GameObject addedBody:addedBodies) {
				addedBody.doNotKill(true);
			}
		}
	}
	
	/*
	 * Adds a chain attached to this GameObject
	 */
	public void addChain(ChainBody chain) {
		if (chains==null) chains = new ArrayList<ChainBody>();
		chains.add(chain);
	}
	
	Matrix matrix = new Matrix();
	
	/*
	 * Main drawing method
	 */
	private boolean isPositionChanged = false;
	/**
	 * The first call initializes, which needs the body. For bodyType 1 the angle is compared in
	 * degrees: a change above 0.1 degree, or a center move of 0.0001 world units or more, counts
	 * as movement. For example, an angle going from 30.00 to 30.05 keeps the old vertices and
	 * bodyAngle.
	 */
	public void draw(Canvas canvas) {
		if (!isInitialize) {
			if (isDead) return;
			initialize();
		}
		if (isHidden) return;
		if (bodyType==1) {
			if (isPolygon(shapeType)) {
				isPositionChanged = false;
				float angle = (float)Math.toDegrees(body.getAngle());
				float diff = Math.abs(angle - bodyAngle);
				
				if (diff>0.1F) {
					bodyAngle = angle;
					isPositionChanged = true;
				}
				
				Vector2 v = getCenterPosition();
				float x = v.x;
				float y = v.y;
				float diffX = Math.abs(x - center.x);
				float diffY = Math.abs(y - center.y);
				if (diffX>=0.0001F || diffY>=0.0001F) {
					center.set(x, y);
					isPositionChanged = true;
				}
				
				
				if (isPositionChanged) {
					// The vertices come back multiplied by worldScale, so they are in canvas
					// coordinates. textureVertices stay as built in setTexture, so the texture
					// turns with the body.
					getVerticesFloatArray(body, worldScale, fixtureIndex, vertices);
				}
				if (vertices!=null && textureVertices!=null && shaderPaint!=null) {
					// A triangle fan from the first vertex covers a convex polygon, and the count
					// passed is the number of floats, vertices.length.
					canvas.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, vertices.length, vertices, 0, textureVertices, 0, null, 0, null, 0, 0, shaderPaint);
				}
			} else if (shapeType==10) {
				isPositionChanged = false;
				float angle = (float)Math.toDegrees(body.getAngle());
				float diff = Math.abs(angle - bodyAngle);
				if (diff>0.1F) {
					bodyAngle = angle;
					isPositionChanged = true;
					cX = (float)(bitmap.getWidth()) / 2.0F;
					cY = (float)(bitmap.getHeight()) / 2.0F;
				}
				
				Vector2 v = getCenterPosition();
				float x = v.x;
				float y = v.y;
				float diffX = Math.abs(x - center.x);
				float diffY = Math.abs(y - center.y);
				if (diffX>=0.0001F || diffY>=0.0001F) {
					center.set(x, y);
					isPositionChanged = true;
					// displayCenter is refreshed only on movement, so it always equals the last
					// stored center scaled to canvas units.
					displayCenter.set(center);
					displayCenter.mul(worldScale);
				}
				
				if (bitmap!=null && matrix!=null) {
					matrix.reset();
					// Translating to displayCenter minus half the bitmap puts the bitmap's middle
					// on the body center, and postRotate turns it about that same point. For
					// example, world center (2,3) with worldScale 50 and a 40-pixel bitmap gives a
					// top-left of 80,130 before rotation.
					matrix.setTranslate(displayCenter.x - cX, displayCenter.y - cY);
					matrix.postRotate(bodyAngle, displayCenter.x, displayCenter.y);
					canvas.drawBitmap(bitmap, matrix, bitmapFilterPaint);
				}
			} 
		} else if (bodyType==0) {
			if (isPolygon(shapeType)) {
				// Static polygons reuse the vertices that were scaled once in initialize or
				// setTexture.
				if (vertices!=null && textureVertices!=null && shaderPaint!=null) {
					canvas.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, vertices.length, vertices, 0, textureVertices, 0, null, 0, null, 0, 0, shaderPaint);
				}
			} else if (shapeType==10 && bitmap!=null && center!=null) {
				// Static circles draw at the scaled center (displayCenter) minus half the bitmap
				// size, with no rotation.
				canvas.drawBitmap(bitmap, displayCenter.x - cX, displayCenter.y - cY, null);
			}
		}
		if (isTracking) {
			tracking();
		}
	}

	public void addNailBody(NailBody nailBody) {
	  if (nailBodies==null) nailBodies = new ArrayList<NailBody>();
	  nailBodies.add(nailBody);
	}

	/**
	 * Turns shape size data into pixel sizes with displayScale. Shape 11 reads width and height
	 * from the first two values, shape 12 takes the RectF of the scaled point list, shape 10
	 * doubles the first value, and shapes 13 to 15 use the first value for both sides.
	 */
	public void getWidthAndHeight(float[] vertices) {
		
		if (shapeType==11) {
			bodyWidth = vertices[0] * displayScale;
			bodyHeight = vertices[1] * displayScale;
		} else if (shapeType==12) {
			// Scales a copy, because constructor 2 passes this.vertices itself and scaling in
			// place would change the stored vertices.
			float[] v = new float[vertices.length];
			System.arraycopy(vertices, 0, v, 0, vertices.length);
			
			int len = v.length / 2;
			for (int k=0; k<len; k++) {
			   v[k*2 + 0] *= GameEngine.this.displayScale;
			   v[k*2 + 1] *= GameEngine.this.displayScale;
			}
			
			RectF r = verticesToRectangle(v);
			bodyWidth = r.width();
			bodyHeight = r.height();
			
		} else if (shapeType==10) {
			// For example, a first value of 0.5 with displayScale 40 gives a 40 by 40 box.
			bodyWidth = vertices[0] * displayScale * 2.0F;
			bodyHeight = bodyWidth;
		
		}else if (shapeType==13) {
			bodyWidth = vertices[0] * displayScale;
			bodyHeight = bodyWidth;
			this.vertices = new float[6];
		} else if (shapeType==14) {
			bodyWidth = vertices[0] * displayScale;
			bodyHeight = bodyWidth;
			this.vertices = new float[6];
		} else if (shapeType==15) {
			bodyWidth = vertices[0] * displayScale;
			bodyHeight = bodyWidth;
			this.vertices = new float[6];
		}
		
	}
	
	/*
	 * Marks the object as a contact counter;
	 * the size is kept smaller than the body
	 */
	public void setContactCounterSize(int size) {
		isContactCounter = true;
		contactCounterSize = size;
		if (bodyWidth>0 && bodyHeight>0) {
			if (bodyWidth<contactCounterSize || bodyHeight<contactCounterSize) {
				contactCounterSize = (int)Math.min(bodyWidth-2.0F, bodyHeight-2.0F);
			}	
		}
		
	}

	public void setSpecificParams(SpecificParams specificParams) {
		this.specificParams = specificParams;
	}
	
	/*
	 * Physical Parameters Object:
	 * density, friction and restitution
	 */
	public void setPhysParams(PhysParams physParams) {
		this.physParams = physParams;
	}
	
	public void setRadius(float radius) {
		this.radius = radius;
	}
	
	public String getId() {
		return this.id;
	}
	
	/*
	 * Method to add child GameObjects
	 * to the parent GameObject
	 */
	
	public void addGameBody(GameObject gameObject) { 
		if (addedBodies == null) addedBodies = new ArrayList<GameObject>(); 
		this.addedBodies.add(gameObject);
	}
	
	public float[] getVertices() {
        // Rereads the body's current vertices, in canvas units, into the same array that draw
        // uses. Circles return the polygon from GeometryNew.circleToPolygon instead.
        getVerticesFloatArray(body, worldScale, fixtureIndex, vertices);
        if (shapeType==10) {
        	equivalentVertices = GeometryNew.circleToPolygon(vertices);
        	return equivalentVertices;
        }
        return vertices;
    }
	
	Vector2 center = new Vector2();
	Vector2 displayCenter = new Vector2();
	/**
	 * Reads vertices at scale 1 (world units) and then scales them once by worldScale, either
	 * directly or inside setTexture. isInitialize is set first because setTexture does its work
	 * only when it is true; otherwise it would just store the texture again.
	 */
	public void initialize() {
		if (isDead) return;
		if (body==null) return;
		isInitialize = true;
		
		getVerticesFloatArray(body, 1.0F, fixtureIndex, vertices);
		if (isContactCounter) {
        	if (bodyWidth<contactCounterSize || bodyHeight<contactCounterSize) {
        		contactCounterSize = (int)Math.min(bodyWidth-2.0F, bodyHeight-2.0F);
        	}	
        }
		if (textureMustBeCreated) {
			setTexture(texture);
		} else {
			multiplyFloatArray(vertices, worldScale);
		}
	}
	
	
	/*
	 * *****	
	   SHADER TEXTURE	
	   *****	
	 */
	public void setShader(Paint shaderPaint, float[] textureVertices, GameTexture texture) {
		this.shaderPaint = shaderPaint;
		this.textureVertices = textureVertices;
		this.bitmap = null;
		Vector2 v = getCenterPosition();
	    center.set(v.x, v.y);
	    this.texture = texture;
	}
	
	/*
	 * Sets Geometry's GameTexture: polygons
	 * get a Shader with texture vertices,
	 * circles get a Bitmap. Before initialization
	 * the texture is stored and created later.
	 */
	public void setTexture(GameTexture texture) {
		// Before initialization only the texture is stored. After it, this branch multiplies
		// vertices by worldScale, so a second call would scale them twice.
		if (isInitialize) {	
		this.texture = texture;
		
		multiplyFloatArray(vertices, worldScale);
		Vector2 v = body.getWorldCenter();
	    center.set(v.x, v.y);
	    displayCenter.set(v);
	    displayCenter.mul(GameEngine.this.worldScale);
		if (texture!=null) {
			if (isPolygon(shapeType)) {
				Shader shader;
				if (shapeType==13 || shapeType==14 || shapeType==15) {
					// Shapes 13 to 15 ask for a texture 2 percent larger, so a 50-pixel side
					// requests roundF(51).
					shader = texture.getShader(roundF(bodyWidth*1.02F), roundF(bodyHeight*1.02F), GameObject.class);
				} else {
					shader = texture.getShader(roundF(bodyWidth), roundF(bodyHeight), GameObject.class);
				}
				shaderPaint = new Paint();
				shaderPaint.setShader(shader);
				Vector2 c = center.cpy();
				c.mul(GameEngine.this.worldScale);
				// Texture coordinates start from a copy of the canvas vertices. When the body is
				// rotated they are turned back to angle zero around the scaled center, then
				// aligned and shifted by the absolute left and top of their RectF. The texture is
				// thus mapped as for an unrotated body.
				float[] array = copyArray(vertices);
				bodyAngle = (float)Math.toDegrees(body.getAngle());
				if (bodyAngle!=0) {
					toDefaultCoordinates(array, c, (float)Math.toRadians(bodyAngle));
				}
				GameEngine.alignVertices(c, array);
				RectF r = verticesToRectangle(array);
				addToFloatArray(array, Math.abs(r.left), Math.abs(r.top));
				textureVertices = array;
		    } else if (shapeType==10) {
		    	// The circle bitmap is fetched by its pixel size, and cX and cY keep half its
		    	// width and height for centering in draw.
		    	bitmap = texture.getBitmap(roundF(bodyWidth), roundF(bodyHeight), textureType, shapeType, GameObject.class);
	        	cX = (float)(bitmap.getWidth()) / 2.0F;
	    		cY = (float)(bitmap.getHeight()) / 2.0F; 
		    } 
		}
		textureMustBeCreated = false;
		} else {
			this.texture = texture;
			this.textureMustBeCreated = true;
		}	
	}
	
	public Vector2 getCenterPosition() {
		return body.getWorldCenter();
	}
} 
// class GameObject ends
	
public static class PhysParams {
	/**
	 * -1 marks a value that was not given; the angle-only constructor and a null d leave all three
	 * values at -1.
	 */
	float density = -1.0F;
	float friction = -1.0F;
	float restitution = -1.0F;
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
	 * d must hold at least three values, read in order as density, friction and restitution.
	 */
	public PhysParams(int angle, float[] d) {
		this.angle = angle;
		if (d==null) return;
		this.density = d[0];
		this.friction = d[1];
		this.restitution = d[2];
	}
	
}

/**
 * The constructor sets only type; the other fields stay zero or null until they are assigned
 * directly.
 */
public static class SpecificParams {
	int destroyEnergy;
	int timeInMiliSec;
	ArrayList<String> addingArray;
	int type;
	public SpecificParams(int type) {
		this.type = type;
	}
}


//**** Game Engine Data
public class GameTexture {
	/**
	 * Read relative to GameActivity.DEFAULT_TEXTURES_FOLDER, and it also begins every cache key.
	 */
	String path;
	int defaultWidth = -1;
	int defaultHeight = -1;
	public GameTexture(String path) {
		this.path = path;
	}
	
	/**
	 * Looks up gameBitmapsMap by path and size, so path p at 64 by 32 uses key p_64x32 and every
	 * object of that size shares one cell. A cell found without a shader gets one made on demand.
	 */
	public Shader getShader(int width, int height, Class parentClass) {
		String key = path + "_"+ width + "x" + height;
		BitmapsCache.Cell cell = gameBitmapsMap.get(key);
		Shader s;
		if (cell==null) {
			Bitmap b = createBitmapFromStream(GameActivity.DEFAULT_TEXTURES_FOLDER + path, context, width, height);
			cell = new BitmapsCache.Cell(b);
			cell.isLock = true;
			cell.setParentClass(parentClass);
			cell.createShader();
			gameBitmapsMap.put(key, cell);
			s = cell.shader;
		} else {
			if (cell.shader!=null) {
				s = cell.shader;
			} else {
				cell.createShader();
				s = cell.shader;
			}
		}
		return s;
	}
	
	/**
	 * When toCache is false the bitmap is loaded without touching the map, so only the caller
	 * holds it. A cached cell is returned and locked either way.
	 */
	public Bitmap getBitmap(int width, int height, boolean toCache, Class parentClass) {
		String key = path + "_"+ width + "x" + height;
		BitmapsCache.Cell cell = gameBitmapsMap.get(key);
		Bitmap b;
		if (cell==null) {
			b = createBitmapFromStream(GameActivity.DEFAULT_TEXTURES_FOLDER + path, context, width, height);
			if (toCache) {
				cell = new BitmapsCache.Cell(b);
				cell.isLock = true;
				cell.setParentClass(parentClass);
				gameBitmapsMap.put(key, cell);	
			}
		} else {
			cell.isLock = true;
			b = cell.b;
		}
		return b;
	}
	
	/**
	 * Works like the toCache variant with toCache always true.
	 */
	public Bitmap getBitmap(int width, int height, Class parentClass) {
		String key = path + "_"+ width + "x" + height;
		BitmapsCache.Cell cell = gameBitmapsMap.get(key);
		Bitmap b;
		if (cell==null) {
			b = createBitmapFromStream(GameActivity.DEFAULT_TEXTURES_FOLDER + path, context, width, height);
			
			cell = new BitmapsCache.Cell(b);
			cell.isLock = true;
			cell.setParentClass(parentClass);
			gameBitmapsMap.put(key, cell);
		} else {
			cell.isLock = true;
			b = cell.b;
		}
		return b;
	}
	
	/**
	 * Creates a bitmap only for textureType 0, and other types get null unless the key is already
	 * cached. A cache hit ignores textureType and shapeType, so whichever method first cached this
	 * path and size decides the bitmap returned.
	 */
	public Bitmap getBitmap(int width, int height, int textureType, int shapeType, Class parentClass) {
		String key = path + "_"+ width + "x" + height;
		BitmapsCache.Cell cell = gameBitmapsMap.get(key);
		Bitmap b = null;
		if (cell==null) {
			p("get bitmap texture: name=" + path + "   " + width + "x" + height + "   CREATE");
			if (textureType==0) {
				if (shapeType==10) {
					Bitmap b1 = createBitmapFromStream(GameActivity.DEFAULT_TEXTURES_FOLDER + path, context, width, height);
					// Circles get a 2-pixel transparent frame and the source bitmap is recycled
					// afterward, so only the framed bitmap is cached.
					b = LevelSelectActivity.addTransparentFrame(b1, 2, 2, bitmapFilterPaint);
					GameEngine.recycleBitmap(b1);
					BitmapsCache.Cell cell2 = new BitmapsCache.Cell(b);
					cell2.isLock = true;
					cell2.setParentClass(parentClass);
					gameBitmapsMap.put(key, cell2);	
				} else {
					b = createBitmapFromStream(GameActivity.DEFAULT_TEXTURES_FOLDER + path, context, width, height);
					cell = new BitmapsCache.Cell(b);
					cell.isLock = true;
					cell.setParentClass(parentClass);
					gameBitmapsMap.put(key, cell);	
				}
			}
		} else {
			p("get bitmap texture: name=" + path + "   " + width + "x" + height + "   GET");
			cell.isLock = true;
			b = cell.b;
		}
		return b;
	}
	
	/**
	 * Drops only the path; cells already in gameBitmapsMap stay.
	 */
	public void destroy() {
		path = null;
	}
	
}
// Class GameTexture ends

public class HelpObject {
	String id;
	float x; 
	float y; 
	float textSize;
	String text; 
	Bitmap bitmap; 
	int textColor; 
	
	/*
	 * Type of help object can be text (0)
	 * or bitmap (1)
	 */
	int type;
	/**
	 * Positions are adjusted once here. Text keeps x and moves y down by a quarter of textSize, so
	 * textSize 40 moves it by 10, while a bitmap is centered on x,y. If both are given the
	 * bitmap's position wins, but draw chooses by type alone.
	 */
	public HelpObject(  int type,
						String id,
						float x,
						float y,
						String text,
						Bitmap bitmap,
						float textSize,
						int textColor) {
		this.type = type;
		this.id = id;
		this.textSize = textSize;
		this.textColor = textColor;
		this.text = text;
		this.bitmap = bitmap;
		
		float w;
		float h;
		if (text!=null) {
			// helpPaint is shared by all help objects, so its text size is set before measuring
			// and again in draw.
			helpPaint.setTextSize(textSize);
			w = helpPaint.measureText(text);
			h = textSize / 2.0F;
			this.x = x;
			this.y = y + h / 2.0F;
		}
		if (bitmap!=null) {
			w = bitmap.getWidth();
			h = bitmap.getHeight();
			this.x = x - w / 2.0F;
			this.y = y - h / 2.0F;
		}
	}
	
	/**
	 * Recycles the bitmap, so a bitmap passed in must not be drawn elsewhere afterward.
	 */
	public void destroy() {
		if (bitmap!=null) {
			bitmap.recycle();
			bitmap = null;
		}
		id = null;
		text = null;
	}
	public void draw(Canvas canvas) {
		if (type==0) {
			helpPaint.setColor(textColor);
			helpPaint.setTextSize(textSize);
			canvas.drawText(text, x, y, helpPaint);
		} else if (type==1) {
			canvas.drawBitmap(bitmap, x, y, bitmapFilterPaint);
		}
	}
	
}

/**
 * displayScale turns shape sizes into texture pixel sizes, and worldScale turns Box2D world
 * coordinates into canvas coordinates.
 */
float displayScale;
float worldScale;
Path path;
private Context context;
ArrayList<NailBody> nailBodies = new ArrayList<NailBody>();
/**
 * Shared cache of bitmap cells keyed by texture path and pixel size; GameTexture reads and fills
 * it.
 */
Map<String, BitmapsCache.Cell> gameBitmapsMap;
/**
 * Used for rotated circle bitmaps, help bitmaps and circle framing, while static circles draw with
 * a null paint.
 */
Paint bitmapFilterPaint;
Paint helpPaint;
}
