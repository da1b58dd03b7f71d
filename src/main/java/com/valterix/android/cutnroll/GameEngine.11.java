/*
 * Builds, cuts and draws rope-like chains in a Box2D world. Each chain is a row of small box
 * bodies linked by revolute joints: one end hangs from a nail body or an existing body, and the
 * other end joins a target body. ChainParams turns chain records into parallel arrays. Then
 * ChainBody.initialize(Body) creates the physics objects, the no-argument initialize() prepares
 * texture coordinates, and draw paints each link as a textured quad. Cutting destroys joints and a
 * link, and records their indices so setHistory can replay them. It also starts a timer that fades
 * the chain before destroy removes the rest.
 */
package com.valterix.android.cutnroll;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.valterix.trace.ExceptionHandler;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GameEngine {

	/**
	 * Incremented once per ChainBody construction, so chainId values start at 1.
	 */
	int chainCounter;
	LevelParams levelParameters;
	public World world;
	/**
	 * Pixels per metre: initialize uses it to size the texture and to scale the drawing centre.
	 */
	float worldScale;
	/**
	 * initialize multiplies level coordinates by displayScale / worldScale to turn them into world
	 * units.
	 */
	float displayScale;
	int packageIndex;

	/**
	 * A fixture value of -1 means it was not given; the angle-only constructor leaves all three at
	 * -1.
	 */
	public static class PhysParams {
		public PhysParams(float density, float friction, float restitution) {
			this.density = density;
			this.friction = friction;
			this.restitution = restitution;
		}

		public PhysParams(int angle) {
			this.angle = angle;
		}
		/**
		 * The fixture array is read in the order density, friction, restitution and needs at least
		 * three entries; a null array leaves all three at -1.
		 */
		public PhysParams(int angle, float[] fixture) {
			this.angle = angle;
			if(fixture != null) {
				this.density = fixture[0];
				this.friction = fixture[1];
				this.restitution = fixture[2];
			}
		}
		
		float density = -1;
		float friction = -1;
		float restitution = -1;

		int angle;
	}

	public static class ChainParams {
		int num = 0;
		int[] x0;
		int[] y0;
		int[] x1;
		int[] y1;
		int[] R;
		String[] image;
		String[] id;
		boolean[] isJoinToBody;

		/**
		 * A chain whose linkTo passes DBReader.isUsing attaches to the body with that id, with R 0
		 * and image left null. Any other chain gets a nail radius and image, and its id stays
		 * null.
		 */
		public ChainParams(DBReader.Chain[] chains) {
			num = chains.length;
			x0 = new int[num];
			y0 = new int[num];
			x1 = new int[num];
			y1 = new int[num];
			R = new int[num];
			image = new String[num];
			id = new String[num];
			isJoinToBody = new boolean[num];
			for (int k = 0; k < num; k++) {
				DBReader.Chain chain = chains[k];
				x0[k] = chain.stX;
				x1[k] = chain.endX;
				y0[k] = chain.stY;
				y1[k] = chain.endY;
				if(DBReader.isUsing(chain.linkTo)) {
					R[k] = 0;
					isJoinToBody[k] = true;
					id[k] = chain.linkTo;
				} else {
	 				R[k] = chain.R;
					image[k] = chain.src; 
					isJoinToBody[k] = false;
				}
			}
		}
	}

	public class DestroyableBody {
		Polygon polygon1, polygon2;
		GameObject gameBody;
		float angleInRad;
		Vector2 center;
		
		public DestroyableBody(Polygon polygon1, Polygon polygon2, GameObject fromBody, float angleInRad, Vector2 center) {
			this.polygon1 = polygon1;
			this.polygon2 = polygon2;
			this.gameBody = fromBody;
			this.angleInRad = angleInRad;
			// Stored as a copy, so later changes to the caller's vector do not move this centre.
			this.center = center.cpy();
		}
	}

	/**
	 * Construct, then call initialize(Body) before drawing; draw calls the no-argument initialize
	 * itself on its first frame.
	 */
	public class ChainBody {

		boolean isCutted;
		boolean isTimerStarted;
		boolean isTransperentingEnding;

		boolean isDestroyed;
		boolean isDrawNail;
		float alpha;
		Timer timer;
		/**
		 * The fade runs from alpha 200 to 50 over about 350 ms, with one step every 50 ms.
		 */
		float toAlpha = 50;
		float fromAlpha = 200;
		float dAlpha = 0;
		int delay = 50;
		int time = 350;
		
		/**
		 * Positions removed from joints and bodies, in the order they were removed, so setHistory
		 * can repeat them on a freshly built chain.
		 */
		ArrayList<Integer> jDeleteHistory;
		ArrayList<Integer> bDeleteHistory;

		boolean isInitialized;
		int x0, y0, x1, y1, chainId; 

		/**
		 * One link's four corners as x,y pairs in pixels; tempM keeps the previous link's trailing
		 * corners (indices 6,7 and 4,5).
		 */
		float[] vertices = new float[8];
		float[] tempM = new float[4];
		float[] textureVertices;
		
		ArrayList<Integer> jointsIds, bodiesIds;
		ArrayList<Body> bodies;
		ArrayList<Joint> joints;

		Paint shaderPaint;
		Bitmap bitmap;

		boolean isJoinToBody;
		Body jointBody;
		NailBody nail;

		/**
		 * When joined to a body, the anchor is looked up by id; otherwise a nail of radius R is
		 * created at the start point. Bodies and joints are not built here.
		 */
		public ChainBody(int x0, int y0, int x1, int y1, int R, boolean isJoinToBody, String image, String id) {	
			this.x0 = x0;
			this.y0 = y0;
			this.x1 = x1;
			this.y1 = y1;
			this.isJoinToBody = isJoinToBody;
			if(isJoinToBody) {
				this.jointBody = getBody(id);
			} else {
				nail = new NailBody(R, x0, y0, image);
				nail.initialize(null);
			}

			chainCounter++;
			this.chainId = chainCounter;
		}
		
		/**
		 * Destroys every joint touching the given body. k-- rechecks the slot that the next joint
		 * shifts into, so none is skipped.
		 */
		public void removeJointWith(Body obstacleBody) {
			int ds = 0;
			for (int k = 0; k < joints.size(); k++) {
				Joint j = joints.get(k);
				if (j.getBodyA() == obstacleBody || j.getBodyB() == obstacleBody) {
					int ind = joints.indexOf(j);
					jDeleteHistory.add(ind);
					// ind is an int, so this removes by position, not by value.
					jointsIds.remove(ind);
					joints.remove(j);
					world.destroyJoint(j);
					k--;
					ds++;
				}
			}
		}

		/**
		 * Each recorded joint index was taken against the list as it shrank, so applying them in
		 * the same order removes the same joints. Link slots are nulled instead of removed, so
		 * body indices never shift. Any exception is only logged.
		 */
		public void setHistory(ArrayList<Integer> jDeleteHistory, ArrayList<Integer> bDeleteHistory) {
			
			try {
				if(jDeleteHistory != null) {
					int historySize = jDeleteHistory.size();
					int index;
					for (int k = 0; k < historySize; k++) {
						index = jDeleteHistory.get(k);
						// index is a primitive int, so this removes by position.
						jointsIds.remove(index);
						world.destroyJoint(joints.get(index));
						joints.remove(index);
	
					}
					historySize = bDeleteHistory.size();
					for (int k = 0; k < historySize; k++) {
						index = bDeleteHistory.get(k);
						// cut() nulls the slot and keeps bodiesIds, so later indices stay valid
						world.destroyBody(bodies.get(index));
						bodies.set(index, null);
	
					}
					this.jDeleteHistory = jDeleteHistory;
					this.bDeleteHistory = bDeleteHistory;
				}				
			} catch(Exception e) {
				p("ERROR: in applying chain history");
				e.printStackTrace();
			}
		}
		
		/**
		 * Same joint removal as removeJointWith. The link is destroyed and the fade started only
		 * when obstacleBody is one of this chain's links.
		 */
		public void cut(Body obstacleBody) {
			int index = -1;
			int ds = 0;
			// destroy main joints set
			for (int k = 0; k < joints.size(); k++) {
				Joint j = joints.get(k);
				if (j.getBodyA() == obstacleBody || j.getBodyB() == obstacleBody) {
					index = joints.indexOf(j);
					if (index < 0) {
						return;
					}
					jDeleteHistory.add(index);
					jointsIds.remove(index);
					joints.remove(j);
					world.destroyJoint(j);
					k--;
					ds++;
				}

			}
			// destroy the cut body itself
			index = bodies.indexOf(obstacleBody);
			if (index >= 0) {
				bDeleteHistory.add(index);
				// The slot is nulled rather than removed, so the recorded body indices and the
				// draw loop's positions stay aligned.
				bodies.set(index,  null);
				world.destroyBody(obstacleBody);
				isCutted = true;
				preTimerStart();
				startDestroyTimer();
			}

		}

		/**
		 * Cancels the fade timer and destroys every remaining joint and non-null link. The nail
		 * survives when isDrawNail is set, which draw does before calling this after a fade, so
		 * the nail keeps being drawn.
		 */
		public void destroy() {

			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if( joints != null) {
				for (Joint joint : joints) {
					world.destroyJoint(joint);
				}
				joints = null;
			}
			if( bodies != null) {
				for (Body body : bodies) {
					if( body != null) {
						world.destroyBody(body);
					}
				}
				bodies = null;
			}
			if(!isDrawNail && nail != null && nail.body != null) {
				nail.destroy();
			}
			isDestroyed = true;
			recycleBitmap(bitmap);
			bitmap = null;
		}
		
		/**
		 * Element 0, the link hanging on the anchor, is skipped, so the array has one entry fewer
		 * than bodies and entry k-1 is link k.
		 */
		public Vector2[] getPositions() {
			int len = bodies.size();

			Vector2[] p = new Vector2[len - 1];

			for (int k = 1; k < len; k++) {
				p[k - 1] = bodies.get(k).getWorldCenter().cpy();

			}
			return p;
		}

		/**
		 * Expects an array from getPositions for the same chain; each link keeps its current
		 * angle.
		 */
		public void setPositions(Vector2[] p) {
			int len = bodies.size();
			Body b;
			for (int k = 1; k < len; k++) {
				b = bodies.get(k);
				float angle = b.getAngle();
				bodies.get(k).setTransform(p[k - 1], angle);
			}
		}

		/**
		 * Example: a chain 1.0 long gives num = (int)(1.0 / 0.4) + 1 = 3 and a gap of 1/3. That
		 * builds num - 1 = 2 links and num = 3 joints: anchor-to-first, one between links, and
		 * last-to-toBody.
		 */
		public void initialize(Body toBody) {

			float pixInMeter = worldScale;
			
			jDeleteHistory = new ArrayList<Integer>();
			bDeleteHistory = new ArrayList<Integer>();

			float worldFactor = displayScale / worldScale;
			float startX = x0 * worldFactor;
			float startY = y0 * worldFactor;
			float endX = x1 * worldFactor;
			float endY = y1 * worldFactor;

			float angle;

			float deltaX = endX - startX;
			float deltaY = endY - startY;

			float gaps = 0.4f;
			GameTexture texture;

			Body b;

			PhysParams physParams = new PhysParams(2.0f, 0.5f, 0.2f);

			// the first element hangs on the linked body or on the nail
			Body bodyConnected;
			if(isJoinToBody) {
				bodyConnected = jointBody;
			} else {
				bodyConnected = nail.body;
			}

			angle = (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
			float leng = (float) Math.sqrt(deltaY * deltaY + deltaX * deltaX);
			int num = (int) (leng / gaps);// number of elements in chain
			num++;

			gaps = leng / num;// correct the gaps to perfectly distribute chain
								// elements to target length
			float vX, vY;
			vX = (float) Math.sin(Math.toRadians(angle));
			vY = (float) Math.cos(Math.toRadians(angle));

			// Step along the chain direction: dX is cos(angle) * gaps and dY is sin(angle) * gaps.
			float dY = vX * gaps;
			float dX = vY * gaps;
			float shift = 0.02f;
			// Each box is 0.02 larger than the gap on both sides, so neighbouring links overlap.
			float w = gaps + 2 * shift;
			//choose proper texture
			int ww = roundF(pixInMeter * w);
			texture = getGameTexture("rope2.png");
			
			bitmap = texture.getBitmap(ww, ww, GameObject.class);
			
			
			float currX = startX;
			float currY = startY;

			// The body angle is the chain angle minus 90 degrees, in radians.
			float a = (float) Math.toRadians(0 - (90 - angle));
			// The offset of w/2 - shift, which is gaps/2, centres each box midway between its two
			// joint points.
			float sX = vY * (w / 2 - shift);
			float sY = vX * (w / 2 - shift);

			// After the increments, body ids start at 101 and joint ids start at 501.
			int lastBId = 100;
			int lastJId = 500;
			
			bodies = new ArrayList<Body>();
			joints = new ArrayList<Joint>();
			bodiesIds = new ArrayList<Integer>();
			jointsIds = new ArrayList<Integer>();
			
			Body lastBody = null;
			PolygonShape mShape = new PolygonShape();
			mShape.setAsBox(w / 2, w / 2);
			BodyDef bodyDef = new BodyDef();
			bodyDef.allowSleep = true;
			bodyDef.angle = a;

			// set position for first chain element
			Vector2 position = new Vector2(currX + sX, currY + sY);

			bodyDef.position.set(position);
			
			lastBody = world.createBody(bodyDef);
			lastBody.setType(getBodyType(1));
			FixtureDef fd = createFixtureDef(mShape, 1, 10, physParams);
			lastBody.createFixture(fd);
			// define joint
			
			RevoluteJointDef revJoint = new RevoluteJointDef();
			revJoint.collideConnected = false;
			
			//first element is connected to begin body
			lastBId++;
			bodies.add(lastBody);
			bodiesIds.add(lastBId);

			
			Vector2 pnt = new Vector2(currX, currY);
			// The joint to the anchor sits at the chain's start point and has no angle limit.
			revJoint.initialize(lastBody, bodyConnected, pnt);

			Joint lJ = world.createJoint(revJoint);
			lastJId = lastJId+1;
			joints.add(lJ);
			jointsIds.add(lastJId);

			// advance to the next segment
			currX = currX + dX;
			currY = currY + dY;
			// Starting at 2 makes the loop run num - 2 times, so the total is num - 1 links.
			for (int k = 2; k < num; k++) {

				// set position for the next chain element
				position.set(currX + sX, currY + sY);
				bodyDef.position.set(position);
				bodyDef.angle = a;
				
				b = world.createBody(bodyDef);
				b.setType(getBodyType(1));
				FixtureDef fd0 = createFixtureDef(mShape, 1, 10, physParams);
				b.createFixture(fd0);
				
				lastBId++;
				bodies.add(b);
				bodiesIds.add(lastBId);

				// define joint
				pnt = new Vector2(currX, currY);
				revJoint.initialize(lastBody, b, pnt);
				// Link joints swing at most 16 degrees each way. revJoint is reused, so the final
				// joint to toBody keeps this limit whenever the loop ran.
				revJoint.lowerAngle = (float) -Math.toRadians(16);
				revJoint.upperAngle = (float) Math.toRadians(16);
				revJoint.enableLimit = true;

				lJ = world.createJoint(revJoint);
				lastJId++;
				joints.add(lJ);
				jointsIds.add(lastJId);

				// prepare for the next chain el
				currX = currX + dX;
				currY = currY + dY;
				lastBody = b;

			}
			
			//last chain el is connected to end body
			pnt = new Vector2(endX, endY);
			revJoint.initialize(lastBody, toBody, pnt);
			
			lJ = world.createJoint(revJoint);
			lastJId++;
			joints.add(lJ);
			jointsIds.add(lastJId);
			
		}

		/**
		 * Runs once, on the first draw. It measures the first link still present, not yet cut, and
		 * builds textureVertices from it; these texture coordinates are shared by every link.
		 */
		public void initialize() {
			
			if(!isInitialized) {
				
				isInitialized = true;
				Body firstNotNullBody = null;
				int k=0;
				while(!(firstNotNullBody != null || k >= bodies.size())) {
					firstNotNullBody = bodies.get(k);
					k++;
				}
				vertices = getVerticesFloatArrayScaled(firstNotNullBody, vertices);
			
				Vector2 v = firstNotNullBody.getWorldCenter();
				Vector2 center = v.cpy();				
				
				BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				
				shaderPaint = new Paint();
				shaderPaint.setShader(shader);
				Vector2 c = center.cpy().mul(worldScale);
				float[] array = copyArray(vertices);
				float bAng = (float) Math.toDegrees(firstNotNullBody.getAngle());
				// The angle is converted to degrees only to test it against zero.
				if(bAng != 0) {
					toDefaultCoordinates(array, c,(float) Math.toRadians(bAng));
				}
				alignVertices(c, array);

				RectF tempRectF = verticesToRectangle(array);
				
				// Shifts the vertices by the absolute left and top of their bounding rectangle
				// before they are used as bitmap coordinates.
				addToFloatArray(array, Math.abs(tempRectF.left), Math.abs(tempRectF.top));
				
				textureVertices = array;
			}	
		}

		public void preTimerStart() {
			//init
			alpha = fromAlpha;
			// With delay 50 and time 350 there are 7 steps, and dAlpha = (50 - 200) / 7, about
			// -21.4 per tick.
			float topCount = (float) time / (float)delay;
			float dA = (toAlpha  - fromAlpha)/ topCount;
			dAlpha = dA;
					
		}
		/**
		 * Cancels the timer without resetting alpha or the fade flags.
		 */
		public void pause() {
			if(isTimerStarted) {
				timer.cancel();
				timer = null;
			}
			
		}

		public void startDestroyTimer() {
			
			isTimerStarted = true;
			if (timer != null) {
				timer.cancel();
			}
			// The task runs on the Timer's thread and changes alpha, which draw reads. It keeps
			// ticking past toAlpha until destroy cancels it.
			timer = new Timer();
			timer.schedule(new TimerTask(){
				@Override
				public void run() {
					alpha+=dAlpha;
					if(alpha <= toAlpha) {
						isTransperentingEnding = true;
						isTimerStarted = false;
					}
				}
					
			}, delay, delay);
		}
		
		public void draw(Canvas canvas) {
			
			// While a cut chain fades, the paint alpha follows the timer. When the fade ends, the
			// chain is destroyed but the nail is kept.
			if(isCutted && !isDestroyed) {
				if(shaderPaint != null) {
					if(shaderPaint.getAlpha() != alpha) {
						shaderPaint.setAlpha((int) alpha);
					}

					if(isTransperentingEnding) {
						isDrawNail = true;
						destroy();
					}
				}
			} 

			if(isDestroyed) {
				if(isDrawNail && nail != null) {
					nail.draw(canvas);
				}
			} else {
				//initialize main chain body
				if(!isInitialized) {
					initialize();
					if(!isInitialized) {
						return;
					}
				}
				
				if(bodies != null) {
	
							Body b = null;
							int len = bodies.size();
	
							boolean isPrevExist = false;
	
							// Each link's leading corners (0 to 3) are replaced by the previous
							// link's trailing corners, so adjacent quads stay joined as links
							// rotate. A null slot breaks the join, and the next link keeps its own
							// corners.
							for (int k=0; k<len; k++) {
								try {
									b = bodies.get(k);
									
									//first body (on which connected nail or nothing in case of stuctural joining)
									if(k == 0){
										getVerticesFloatArrayScaled(b, vertices);
										if(b != null) {
											tempM[0] = vertices[6];
											tempM[1] = vertices[7];
											tempM[2] = vertices[4];
											tempM[3] = vertices[5];
											isPrevExist = true;
										} else {
											isPrevExist = false; //if body is null and doesn't exist. Then no previous body exists for joining and aligning and making the next connected to it
										}
									}
									
									if(k>0) {
										getVerticesFloatArrayScaled(b, vertices);
										
										//if there is previous
										if(isPrevExist) {
											vertices[0] = tempM[0];
											vertices[1] = tempM[1];
											vertices[2] = tempM[2];
											vertices[3] = tempM[3];
										}
										//set current one
										if(b != null) {
											tempM[0] = vertices[6];
											tempM[1] = vertices[7];
											tempM[2] = vertices[4];
											tempM[3] = vertices[5];
											
											isPrevExist = true;
										} else {
											isPrevExist = false; //if body is null and doesn't exist. Then no previous body exists for joining and aligning 
										}
										
									}
								
										if(b != null) {
											// Draws the four corners (eight floats) as one
											// triangle fan, textured through the shared
											// textureVertices.
											canvas.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, vertices.length, vertices, 0, textureVertices, 0, null, 0, null, 0, 0, shaderPaint);
										}
  
								} catch (Exception ex) {
									ex.printStackTrace();
									StringBuilder errorMessage = new StringBuilder("(NOT CRITICAL) At ChaiBody.draw():");
									errorMessage.append(" packageIndex=").append(packageIndex).append(" levelIndex=").append(levelParameters.levelIndex);
									ExceptionHandler.submitInternalErrorReport(new Throwable(errorMessage.toString()));
									break;
								}
							}
				}
				
				//draw nail
				if(nail != null) {
					nail.draw(canvas);
				}
			}
		}

	}


}
