/*
 * Creates a static rectangular spring pad whose look is an animation taken from the engine's
 * springBodyAnimations pool. The constructor builds the body from the element's centre, size and
 * angle, then binds a pooled animation to it. The first pool entry loads the default spring
 * textures, and later new entries share its bitmaps. Entries whose isExist is false are reused
 * after being resized. action plays frames 0,1,2,1,0 and then shows frame 0 again; destroy stops
 * the animation and frees its pool slot.
 */
package com.valterix.android.cutnroll.engine.objs;

import android.graphics.Canvas;

import com.badlogic.gdx.physics.box2d.Body;
import com.valterix.android.cutnroll.engine.AnimationParams;
import com.valterix.android.cutnroll.engine.DBReader;
import com.valterix.android.cutnroll.engine.GameEngine;
import com.valterix.android.cutnroll.engine.Vertices;
import com.valterix.android.cutnroll.engine.dbelements.SpringElement;
import com.valterix.android.cutnroll.engine.image.GameTexture;

public class SpringBody extends PhysBody {
	
	private static final int DEFAULT_HEIGHT_SPRING = 25;
	private static final int DEFAULT_WIDTH_SPRING = 25;
	
	public Body body;
	
	boolean isDestroyed;
	float[] vertices;
	SpringElement element;
	AnimationObject animation;

	public SpringBody(SpringElement element) {
		super(0);
		this.element = element;
		body = createPhysicRectangle(DBReader.STATIC_BODY, element.centerX, element.centerY, (int)element.verticesArray[0], (int)element.verticesArray[1], element.angle, element.physParams);
		animation = registerNewSpringAnimation();
		animation.setPhysicBody(body);
		// Four corners as x,y pairs, filled in by getVertices.
		vertices = new float[8];
	}
	
	public float[] getVertices(){
		// Recomputed from the body's current pose using worldScale, and written into the same
		// array on each call.
		Vertices.getVerticesFloatArray(body, worldScale, 0, vertices);
		return vertices;
	}
	
	/**
	 * True while the animation is running, so callers can avoid starting it again.
	 */
	public boolean isActioned(){
		return animation.isStarted;
	}

	public void action(){
		GameEngine.AnimationLogic logic = gameEngine.newAnimationLogic();
		// Switches back to the still image, showing frame 0, after the last frame.
		logic.changeAnimationToStaticOnEnd = true;
		logic.staticAnimationSpriteIndex=0;
	    // The bounce sequence, with 50 passed as the timing for each frame.
	    animation.setDataForSpritesEnding(new int[]{0,1,2,1,0},
	    		50, logic);
		animation.start(false);
	}
	
	private AnimationObject registerNewSpringAnimation(){
	    int len = gameEngine.springBodyAnimations.size();
	    
	    AnimationObject obj;
	    // An empty pool means this is the first spring, so it loads the textures that later
	    // entries share.
	    if(len==0){
	    	
	    	AnimationParams params=new AnimationParams(0);
	 	    obj = new AnimationObject(0, DBReader.RECT_SHAPE, element.centerX, element.centerY, rediceFloat(element.verticesArray), params);
	 	    
	 	    GameTexture gt[] = new GameTexture[GameTexture.DEFAULT_SPRING_IMAGES.length];
	 	    for(int k=0;k<GameTexture.DEFAULT_SPRING_IMAGES.length;k++){
	 	    	gt[k]=new GameTexture(GameTexture.DEFAULT_SPRING_IMAGES[k]);
	 	    }
	 	    obj.setTextures(gt);
	 		obj.setDataForStatic(0, -1, null);
	    	gameEngine.springBodyAnimations.add(obj);
	    	return obj;
	    }
	    
	    // ищем свободную анимацию для повторного использования
	    boolean createNewObject=true;
	    int index=0;
	    // The first entry with isExist false gets reused.
	    for(int k=0;k<len;k++){        	
	    	AnimationObject temp = gameEngine.springBodyAnimations.get(k);
	    	if(!temp.isExist){
	    		createNewObject=false;
	    		index=k;
	    		break;
	    	}
	    }

	    if(createNewObject){
	    	
	    	AnimationParams params=new AnimationParams(0);
	 	    obj = new AnimationObject(0, DBReader.RECT_SHAPE, element.centerX, element.centerY, rediceFloat(element.verticesArray), params);
			// Shares entry 0's bitmaps, so entry 0 has to stay in the list.
			obj.setBitmaps(gameEngine.springBodyAnimations.get(0).getBitmaps());
	 		obj.setDataForStatic(0, -1, null);
	    	gameEngine.springBodyAnimations.add(obj);
	    }else{
	    	obj=gameEngine.springBodyAnimations.get(index);
	 		obj.isExist=true;
	 		// A reused entry still has the previous spring's size, so it takes this spring's size
	 		// in screen pixels.
	 		obj.width = element.verticesArray[0] * displayScale;
	 		obj.height = element.verticesArray[1] * displayScale;
	 		obj.setDataForStatic(0, -1, null);
	    }
	    
	    return obj;
	}
	
	/**
	 * Halves width and height, e.g. {50, 30} becomes {25, 15}.
	 */
	private float[] rediceFloat(float[] vert){
		float[] newVert = new float[2];
		newVert[0] = vert[0]/2;
		newVert[1] = vert[1]/2;
		return newVert;
	}
	
	@Override
	public void destroy() {
		// Runs only once; isExist=false hands the animation back to the pool, and isDestroyed
		// stops draw from using the released field.
		if(!isDestroyed){
			isDestroyed = true;
			animation.stopIfRunning();
			animation.unPhysic();
			animation.isExist=false;
			animation=null;
		}
	}

	@Override
	public void draw(Canvas c, int screenDx, int screenDy) {
		if(!isDestroyed){
			animation.draw(c,screenDx,screenDy);
		}
	}

}
