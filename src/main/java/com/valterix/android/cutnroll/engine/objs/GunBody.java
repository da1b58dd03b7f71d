/*
 * Runs a static gun: builds a static Box2D body with one small box fixture and links it to a
 * pooled sprite animation. touch starts a charge that each update call raises by one, up to 150.
 * shoot spawns a dynamic circle GameObject at the gun's center and pushes it along the gun angle
 * with an impulse set by the charge. It then resets the charge and plays the firing sprite
 * sequence. draw shows the animation and, while the gun is charging, a colored power bar above it.
 */
package com.valterix.android.cutnroll.engine.objs;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.valterix.android.cutnroll.engine.AnimationParams;
import com.valterix.android.cutnroll.engine.DBReader;
import com.valterix.android.cutnroll.engine.GameEngine;
import com.valterix.android.cutnroll.engine.Vertices;
import com.valterix.android.cutnroll.engine.dbelements.GunElement;
import com.valterix.android.cutnroll.engine.image.GameTexture;

public class GunBody extends PhysBody
{
	private static final int MAX_POWER_COUNTER = 150;
	private static final int DEFAULT_HEIGHT = 50;
	private static final int DEFAULT_WIDTH= 100;
	private static final int H = 5;
	private static Paint paint;
	private static int powerIndicatorWidth= 80;
	/**
	 * Uses displayScale as it stands when the class first loads.
	 */
	private static int powerIndicatorHeight= (int) (6*displayScale);
	public float contactRadius= 0;
	public boolean isTouched= false;
	int shotCounter= 1;
	GunElement element;
	boolean isDestroyed;
	AnimationObject animation;
	private int powerCounter;
	boolean isInitialized;
	float[] vertices;
	Vector2 displayCenter;
	Vector2 worldCenter;
	Body body;
	public GunBody(GunElement element)
	{
		super(GUN);
		this.element= element;
		if (paint==null) paint= new Paint();
		
		displayCenter= new Vector2();
		worldCenter= new Vector2();
		// Contact radius is 40*fullScale world units, compared against touch points in
		// containsPoint.
		contactRadius= DEFAULT_WIDTH*fullScale*0.4f;

		/**creating gun physics body */
		/**defining body */
		BodyDef bd= new BodyDef();
		bd.type= BodyDef.BodyType.StaticBody;
		bd.position.set(element.centerX*fullScale, element.centerY*fullScale);
		bd.angle= (float) Math.toRadians(element.angle);
		body= world.createBody(bd);
		
		PolygonShape shape= new PolygonShape();
		// Box half-sizes are 2.5 and 15 units times fullScale, centered 40*fullScale to the body's
		// left. It is turned by bd.angle in body-local axes, on top of the body's own angle.
		shape.setAsBox(H*fullScale/2, 30*fullScale/2, new Vector2(-80*fullScale/2, 0), bd.angle);
		FixtureDef fdef= GameEngine.createFixtureDef(shape, DBReader.STATIC_BODY, DBReader.RECT_SHAPE, null);
		body.createFixture(fdef);
		
		/**register gun animation */
		animation= registerGunAnimation();
		animation.setPhysicBody(body);
	}
	/**
	 * Pools animations in gameEngine.gunBodyAnimations. The first gun loads every default gun
	 * texture. Later guns reuse a slot freed by destroy (isExist false), or else add a new object
	 * that shares slot 0's bitmaps.
	 */
	public AnimationObject registerGunAnimation()
	{
		AnimationObject animation= null;
		int len= gameEngine.gunBodyAnimations.size();
		
		if (len==0)	/**first gun loads the textures, later ones reuse its bitmaps */
		{
			AnimationParams aParams= new AnimationParams(0);
			animation= new AnimationObject(0, DBReader.RECT_SHAPE, 
					element.centerX,	element.centerY,
					new float[]{50,25}, aParams);
			GameTexture[] gt= new GameTexture[GameTexture.DEFAULT_GUN_IMAGES.length];
			for (int k=0; k<GameTexture.DEFAULT_GUN_IMAGES.length; k++)
			{
				gt[k]= new GameTexture(GameTexture.DEFAULT_GUN_IMAGES[k]);
			}
			animation.setTextures(gt);
			animation.setDataForStatic(0, -1, null);
			
			gameEngine.gunBodyAnimations.add(animation);
			return animation;
		}

		boolean createNewObject= true;
		int index= 0;
		for (int k=0; k<len; k++)
		{
			animation= gameEngine.gunBodyAnimations.get(k);
			if (!animation.isExist) 
			{
				createNewObject= false;
				index= k;
				break;
			}
		}

		if (createNewObject)
		{
			AnimationParams aParams= new AnimationParams(0);
			animation= new AnimationObject(0, DBReader.RECT_SHAPE, 
					element.centerX,	element.centerY,
					new float[]{50,25}, aParams);
			animation.setBitmaps(gameEngine.gunBodyAnimations.get(0).getBitmaps());
			animation.setDataForStatic(0, -1, null);
			
			gameEngine.gunBodyAnimations.add(animation);
		}
		else
		{
			animation= gameEngine.gunBodyAnimations.get(index);
			animation.isExist= true;
			animation.setDataForStatic(0, -1, null);
		}
		
		return animation;
	}
	/**
	 * x and y must be world coordinates; the test is a circle of contactRadius around the body
	 * center.
	 */
	public boolean containsPoint(float x, float y)
	{
		worldCenter= body.getWorldCenter();
		double y1= (x-worldCenter.x);
		double y2= (y-worldCenter.y);
		if (Math.sqrt(y1*y1+y2*y2)<=contactRadius) return true;
		return false;
	}
	/**
	 * A touch while already charging does not restart the charge.
	 */
	public void touch()
	{
		if (!isTouched)
		{
			powerCounter= 0;
			isTouched= true;
		}
	}
	/**
	 * Counts once per call and stops at 150, which is full power.
	 */
	public void update()
	{
		if (isTouched)
		{
			if (powerCounter<MAX_POWER_COUNTER) powerCounter++;
		}
	}
	/**
	 * Gives the animation back to the pool by clearing isExist; a second call does nothing.
	 */
	@Override
	public void destroy()
	{
		if (!isDestroyed)
		{
			isDestroyed= true;
			animation.stopIfRunning();
			animation.unPhysic();
			animation.isExist= false;
			animation= null;
		}
	}
	
	/**
	 * The ball radius 17*fullScale matches the relative size {17} given to GameObject. Its
	 * setTexture runs before initialize and is deferred. Speed runs from 1.2 to 8.4; for example,
	 * a charge of 75 gives 1.2+7.2*0.5=4.8.
	 */
	public GameObject shoot()
	{
		Vector2 center= body.getWorldCenter();
		float angle= body.getAngle();

		float R= 17*fullScale;
		CircleShape shape= new CircleShape();
		shape.setRadius(R);
		BodyDef bd= new BodyDef();
		bd.allowSleep= true;
		bd.type= BodyDef.BodyType.DynamicBody;
		bd.position.set(center);
		
		Body body= world.createBody(bd);
		FixtureDef fdef= GameEngine.createFixtureDef(shape, DBReader.DYNAMIC_BODY, DBReader.CIRCLE_SHAPE, element.shootPhysparams);
		body.createFixture(fdef);
		
		GameObject shootGameObject= new GameObject(DBReader.DYNAMIC_BODY, DBReader.CIRCLE_SHAPE, body, false, "shoot_"+shotCounter, 0, new float[]{17}, 0);
		shootGameObject.setRadius(shape.getRadius());
		shootGameObject.setTexture(new GameTexture(element.shootImageSrc));
		
		float speed= 1.2f+7.2f*powerCounter/MAX_POWER_COUNTER;
		float iX= speed*(float) Math.cos(angle);
		float iY= speed*(float) Math.sin(angle);
		body.applyLinearImpulse(body.getWorldVector(new Vector2(iX,iY)).cpy(), body.getLocalCenter().cpy().add(new Vector2(0,0)), true);
		
		isTouched= false;
		powerCounter= 0;
		
		GameEngine.AnimationLogic aLogic= gameEngine.newAnimationLogic();
		aLogic.changeAnimationToStaticOnEnd= true;
		aLogic.staticAnimationSpriteIndex= 0;
		// Plays frames 0-1-2-3-2-1-0 with timing value 50, then returns to static frame 0.
		animation.setDataForSpritesEnding(new int[]{0, 1, 2, 3, 2, 1, 0}, 50, aLogic);
		animation.start(false);
		
		shotCounter++;
		
		return shootGameObject;
	}
	public void initialize()
	{
		if (!isInitialized)
		{
			isInitialized= true;
			// Unscaled world vertices of fixture 0, read once.
			vertices= Vertices.getVerticesFloatArray(body, 1, 0);
		}
	}
	public float[] getWorldVertices()
	{
		return vertices;
	}
	@Override
	public void draw(Canvas c, int dx, int dy)
	{
		if (isDestroyed) return;
		
		if (!isInitialized) initialize();
		
		animation.draw(c, dx, dy);
		
		int x, y;
		
		if (isTouched)
		{
			// Percent is the charge still missing: 90 of 150 leaves 40, shown in yellow; 60 or
			// more is green and below 30 is red.
			float percent= 100-powerCounter*100f/MAX_POWER_COUNTER;
			if (percent>=60) paint.setColor(0xff00cc33);
			else if (percent>=30 && percent<60) paint.setColor(0xfff4ca42);
			else if (percent<30) paint.setColor(0xffe80d1b);
			
			displayCenter.set(body.getWorldCenter()).scl(worldScale);
			
			x= (int) displayCenter.x-powerIndicatorWidth/2-dx;
			y= (int) (displayCenter.y-contactRadius*worldScale*1.5f)-dy;

			paint.setStyle(Paint.Style.STROKE);
			c.drawRect(x,y-2,x+powerIndicatorWidth,y+powerIndicatorHeight+1,paint);

			paint.setStyle(Paint.Style.FILL);
			// Integer fill width; a charge of 75 fills 80*75/150 = 40 pixels.
			c.drawRect(x,y,x+powerIndicatorWidth*powerCounter/MAX_POWER_COUNTER,y+powerIndicatorHeight,paint);
		}
	}
	
	public static void p(String s)
	{
	}
	private void p(float[] v)
	{
		p("---------------float[] ="+v);
		for (int k=0; k<v.length; k+=2)
		{
			p(v[k+0]+"f, "+v[k+1]+"f,");
		}
		p("---------------------------");
	}
}
