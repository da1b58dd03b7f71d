/*
 * Builds a rope of small square Box2D bodies between two points, links them with revolute joints
 * and draws them as textured quads on an Android Canvas. The constructor stores the endpoints and,
 * when no start body is given, makes a NailBody to anchor the start. initialize() must run before
 * draw(), because it creates the links, the joints and the shader paint. cut() breaks the chain at
 * one link and starts a Timer that lowers alpha; draw() applies that alpha and calls destroy()
 * once the fade has ended, so Box2D bodies are removed on the drawing thread.
 */
package com.valterix.android.cutnroll.engine.objs;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.valterix.android.cutnroll.engine.DBReader;
import com.valterix.android.cutnroll.engine.GameEngine;
import com.valterix.android.cutnroll.engine.PhysParams;
import com.valterix.android.cutnroll.engine.Vertices;
import com.valterix.android.cutnroll.engine.dbelements.ChainElement;
import com.valterix.android.cutnroll.engine.image.GameTexture;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ChainBody extends PhysBody
{
	public		ChainElement element;
	public 	boolean isCutted;
	public		NailBody nail;
	/**
	 * Corners of the link being drawn, as four x,y pairs; this array is reused for every link and
	 * every frame.
	 */
	float[] vertices = new float[8];
	/**
	 * Trailing edge of the previous drawn link (corner 3, then corner 2), copied into the next
	 * link's first two corners.
	 */
	float[] tempM = new float[4];
	/**
	 * Links in order from the start anchor; a cut link's slot is set to null rather than removed,
	 * so draw() sees the gap.
	 */
	public 	ArrayList<Body> bodies;
	private 	ArrayList<Joint> joints;
	boolean isInitialized;
	Paint shaderPaint;
	float[] textureVertices;
	public 	boolean isDestroyed;
	public 	boolean isTimerStarted;
	Timer timer;
	
	private 	int 	x0, y0, x1, y1;
	public	Body	jointBody;
	float alpha;
	/**
	 * The fade runs from fromAlpha to toAlpha, one step every delay ms, over about time ms; see
	 * preTimerStart().
	 */
	float toAlpha 	= 50;
	float fromAlpha 	= 200;
	float dAlpha 	= 0;
	int delay 		= 50;
	int time 			= 350;
	
	/**
	 * Set by the timer thread when alpha reaches toAlpha; draw() reacts by calling destroy().
	 */
	boolean isTransperentingEnding;
	
	public ChainBody(ChainElement element)
	{
		super(CHAIN_OLD);
		this.x0 			= element.x0;
		this.y0 			= element.y0;
		this.x1 			= element.x1;
		this.y1 			= element.y1;
		this.element 	= element;
		
		if (element.bodyId0 == null)
		{
			// Without a start body, the chain hangs from a nail placed at its start point.
			nail = new NailBody(element.nailRadius, x0, y0, element.nailImage);
		}
		 
	}
	
	/**
	 * Removes this chain's joints that are attached to the given body.
	 */
	public void removeJointWith(Body body)
	{
		if (joints != null && body != null)
		{
				int len = joints.size();
				// k-- after a removal keeps the loop from skipping the joint that shifts into slot
				// k.
				for (int k=0; k<joints.size(); k++)
				{
					Joint j = joints.get(k);
					if (j!=null)
					{
							if (j.getBodyA() == body || j.getBodyB() == body)
							{
								int id = joints.indexOf(j);
								joints.remove(j);
								body.getWorld().destroyJoint(j);
								k--;
								len--;
							}
					}
				}
		}
	}
	
	public void cut(Body body)
	{
		p("cut: "+body);
		
		// remove the body's joints linked with this BODY
		int len = joints.size();
		for (int k=0; k<joints.size(); k++)
		{
			Joint j = joints.get(k);
			if (j.getBodyA() == body || j.getBodyB() == body)
			{
				int id = joints.indexOf(j);
				if (id >= 0)
				{
					joints.remove(j);
					world.destroyJoint(j);
					k--;
					len--;
				}
			}
		}
		
		int index = bodies.indexOf(body);
		
		// the body is not a link of this chain
		if (index < 0)
		{
			p("index < 0");
			
		} else
		{
			// Nulling the slot instead of removing it keeps the other links at their indices, so
			// draw() can break the strip here.
			bodies.set(index, null);
			world.destroyBody(body);
			isCutted = true;
			// make transperent possible
			
			preTimerStart();
			
			// preTimerStart() has just reset alpha and the step, so the new timer fades from
			// fromAlpha.
			startDestroyTimer();
		}
	}
	
	@Override
	public void destroy()
	{
		try
		{
			// The flag makes repeated calls do nothing; joints are destroyed before bodies, and
			// both lists are nulled so draw() skips them.
			if (!isDestroyed)
			{
				p("d1");
				if (joints != null)
				{
					p("joiny del");
					for (Joint j : joints)
					{
						p("    deleting joint="+j);
						world.destroyJoint(j);
					}
					
					joints.clear();
					joints = null;
				}
				if (bodies != null)
				{
					p("body del");
					for (Body b : bodies)
					{
						if (b != null)
						{
							p("    deleting body="+b);
							world.destroyBody(b);
						}
					}
					bodies.clear();
					bodies = null;
				}
				
				p("d2");
				isDestroyed = true;
			}
		
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	
	
	public void initialize()
	{
		// Level coordinates are scaled by displayScale/worldScale into world units.
		float worldFactor = displayScale / worldScale;
		float x = x0 	* worldFactor;
		float y = y0 	* worldFactor;
		float endX = x1 * worldFactor;
		float endY = y1 * worldFactor;
		float dX = endX - x;
		float dY = endY - y;
		
		PhysParams p = new PhysParams(2.0f, 0.5f, 0.2f);
		Body body0, body1;
		
		if (nail == null)
		{
			body0	= gameEngine.getBody(element.bodyId0);
			body1 = gameEngine.getBody(element.bodyId1);
			GameObject go0 	= gameEngine.getGameBody(element.bodyId0);
			GameObject go1 		= gameEngine.getGameBody(element.bodyId1);
			go0.addChain(this);
			go1.addChain(this);
		
			// Both attached objects are marked doNotKill(true) while the chain holds them.
			go0.doNotKill(true);
			go1.doNotKill(true);
		} else
		{
			nail.initialize(null);
			body0 = nail.body;
			body1 = gameEngine.getBody(element.bodyId1);
			gameEngine.addSimpleNail(nail);
			
			GameObject go1 = gameEngine.getGameBody(element.bodyId1);
			go1.addChain(this);
			go1.doNotKill(true);
			
		}
		
		
		float angle = (float) Math.toDegrees(Math.atan2(dY, dX));
		float leng = (float) Math.sqrt(dY*dY + dX*dX);
		float f = 0.4f;
		// The link count is floor(length/0.4)+1, and f becomes the exact step; for example, length
		// 1.0 gives num 3 and f of about 0.333.
		int num = (int) (leng / f);
		num += 1;
		f = leng / (float) num;
		float sin = (float) Math.sin(Math.toRadians(angle));
		float cos = (float) Math.cos(Math.toRadians(angle));
		float dy = f*sin;
		float dx = f*cos;
			
		// d widens each link a little so neighbouring links overlap
		float a, b, d;
		d = 0.02f;
		b = f + 2*d;
		a = b;
		// Texture size in pixels is the link side times worldScale, rounded.
		int ww = GameEngine.roundF(worldScale*a);
		shaderPaint = new Paint();
		shaderPaint.setShader(new GameTexture(element.chainImage).getShader(ww, ww, GameObject.class).getShader());
		
		// Each link is rotated by (angle - 90) degrees.
		float bodyAngle = (float) Math.toRadians(0 - (90 - angle));
		// e equals f/2, so each link's centre sits half a step along the chain from its joint
		// anchor.
		float e = b/2 - d;
		float dex = e*cos;
		float dey = e*sin;
		
		bodies = new ArrayList<Body>();
		joints = new ArrayList<Joint>();
		
		PolygonShape elementShape = new PolygonShape();
		elementShape.setAsBox(a/2, a/2);

		BodyDef elementDobyDef = new BodyDef();
		elementDobyDef.allowSleep = true;
		elementDobyDef.angle = bodyAngle;
		elementDobyDef.position.set(x+dex, y+dey);
		Body prevBody = world.createBody(elementDobyDef);
		prevBody.setType(GameEngine.getBodyType(DBReader.DYNAMIC_BODY));
		Fixture fx2 = prevBody.createFixture(GameEngine.createFixtureDef(elementShape, DBReader.DYNAMIC_BODY, DBReader.RECT_SHAPE, p));
		
		if (!element.isCollision)
		{
				gameEngine.putToChainContactListener(fx2);
		}
		
		// One def is reused for every joint; the first joint, to body0, is created before any
		// limit is set, so it turns freely.
		RevoluteJointDef jd = new RevoluteJointDef();
		jd.collideConnected = false;
			
		bodies.add(prevBody);
		
		
		
		Vector2 anchor = new Vector2(x, y);
		jd.initialize(prevBody, body0, anchor);
		joints.add(world.createJoint(jd));
		float x1 = x + dx;
		float y1 = y + dy;
		Body body;
		// The first link is created before the loop and the loop starts at k = 1, so num links
		// span the distance in total.
		for (int k=1; k<num; k++)
		{
			elementDobyDef.position.set(x1+dex, y1+dey);
			elementDobyDef.angle = bodyAngle;
			
			body = world.createBody(elementDobyDef);
			body.setType(GameEngine.getBodyType(DBReader.DYNAMIC_BODY));
			Fixture fix = body.createFixture(GameEngine.createFixtureDef(elementShape, DBReader.DYNAMIC_BODY, DBReader.RECT_SHAPE, p));
			
			if (!element.isCollision)
			{
					gameEngine.putToChainContactListener(fix);
			}
			
			bodies.add(body);
			
			anchor.set(x1, y1);
			jd.initialize(prevBody, body, anchor);
			// Inner joints bend at most 16 degrees each way.
			jd.lowerAngle = (float)-Math.toRadians(16);
			jd.upperAngle = (float) Math.toRadians(16);
			jd.enableLimit = true;
			joints.add(world.createJoint(jd));
			x1 += dx;
			y1 += dy;
			prevBody = body;
		}
			
		anchor = new Vector2(endX, endY);
		// When num > 1, jd still carries the ±16 degree limit from the loop, so the end joint is
		// limited too.
		jd.initialize(prevBody, body1, anchor);
		joints.add(world.createJoint(jd));
	}
	
	private void initializeTextures()
	{
		if (!isInitialized)
		{
			isInitialized = true;
			Body body = null;
			int k=0;
			// Skips cut links to find one whose shape gives the vertex layout; texture coordinates
			// are computed once and shared by all links, since every link is the same size.
			while (body == null && k<bodies.size())
			{	
				body = bodies.get(k);
				k++;
			}
			vertices = Vertices.getVerticesFloatArray(body, worldScale, 0, vertices);
			Vector2 displayCenter = body.getWorldCenter().cpy();
			
			displayCenter.scl(worldScale);
			textureVertices = Vertices.createTextureVertices(vertices, displayCenter, body.getAngle());
		}
	}
	
	public void preTimerStart()
	{
		// With time 350 and delay 50 there are 7 cycles, so dAlpha is (50-200)/7, about -21.4 per
		// tick.
		float cycles = (float) time / delay;
		dAlpha = (toAlpha - fromAlpha) / cycles;
		alpha = fromAlpha;
	}
	
	public void pause()
	{
		// Cancels only a running fade and nulls the timer; the fade continues only if
		// startDestroyTimer() is called again.
		if (isTimerStarted)
		{
			timer.cancel();
			timer = null;
		}
	}
	
	public void startDestroyTimer()
	{
		if (timer != null)
		{
			timer.cancel();
		}
		isTimerStarted = true;
		timer = new Timer();
		// The task runs on the Timer thread, first after delay ms and then every delay ms; it only
		// changes alpha and flags and leaves Box2D work to draw().
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				alpha += dAlpha;
				if (alpha <= toAlpha)
				{
					isTransperentingEnding = true;
					isTimerStarted = false;
					// If pause() has already nulled timer, the task cancels itself instead.
					if (timer != null)
					{
						timer.cancel();
					} else
					{
						cancel();
					}
				}
			}
		}, delay, delay);
	}
	
	@Override
	public void draw(Canvas c, int dx, int dy)
	{
		if (isCutted && !isDestroyed && shaderPaint != null)
		{
			// Paint alpha is an int from 0 to 255, so the float alpha is truncated.
			if (shaderPaint.getAlpha() != alpha)
			{
				shaderPaint.setAlpha((int)alpha);
			}
			
			if (isTransperentingEnding)
			{
				destroy();
			}
			
		}
			
		if (!isDestroyed)
		{
			if (!isInitialized)
			{
				initializeTextures();
				if (!isInitialized)
				{
					return;
				}
			}
			
			if (bodies != null)
			{
				int len = bodies.size();
				boolean isPrevExist = false;
				Body body;
				from : for (int k = 0; k < len; k++)
				{
					try
					{
						body = bodies.get(k);
						
						// A cut link breaks the strip, so the next link draws its own leading
						// edge.
						if (body == null)
						{
							isPrevExist = false;
							continue from;
						}
						
						// The first link keeps its own corners and only saves its trailing edge.
						if (k == 0)
						{
							Vertices.getVerticesFloatArray(body, worldScale, 0, vertices, dx, dy);
							if (body != null)
							{
								tempM[0] = vertices[6];
								tempM[1] = vertices[7];
								tempM[2] = vertices[4];
								tempM[3] = vertices[5];
								isPrevExist = true;
							} else
							{
								isPrevExist = false;
							}
						}
						
						if (k>0)
						{
							Vertices.getVerticesFloatArray(body, worldScale, 0, vertices, dx, dy);
							// join this link's leading edge to the previous link's trailing edge
							if (isPrevExist)
							{
								vertices[0] = tempM[0];
								vertices[1] = tempM[1];
								vertices[2] = tempM[2];
								vertices[3] = tempM[3];
							}
							if (body != null)
							{
								tempM[0] = vertices[6];
								tempM[1] = vertices[7];
								tempM[2] = vertices[4];
								tempM[3] = vertices[5];
								
								isPrevExist = true;
							} else
							{
								isPrevExist = false;
							}
						}
						
						if (body != null)
						{
							c.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, vertices.length, vertices, 0, textureVertices, 0, null, 0, null, 0, 0, shaderPaint);
						}
					
					} catch (Exception ex)
					{
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Logging hook with an empty body, so p() calls have no effect.
	 */
	private void p(String s)
	{
	}
}
