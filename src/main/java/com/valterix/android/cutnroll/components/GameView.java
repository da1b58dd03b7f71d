/*
 * View-based game display that redraws on a main-thread Handler loop. Each handled message
 * schedules the next one through update and then invalidates the view, so onDraw hands the canvas
 * to the GameManager about every 10 ms after a first delay of 1000 ms. destroy stops further
 * scheduling and drops the listener, after which onDraw draws nothing.
 */
package com.valterix.android.cutnroll.components;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.valterix.android.cutnroll.engine.GameManager;

public class GameView extends View {

	
	GameManager gameListener;
	
		
	public GameView(Context context) {
		super(context);
		
		// The handler and flag fields are already set here, since field initializers run before
		// the constructor body, so the redraw loop starts as soon as the view is built.
		update();
		setFocusable(true);
		setFocusableInTouchMode(true);
	}


	public void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		
		p("ON SIZE CHAGED: "+w+","+h+"    "+oldw+","+oldh);

		if (gameListener != null){
			gameListener.onSizeChanged(w, h);
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		boolean consume=false;
		
		if(gameListener!=null)
			consume=gameListener.onTouchEvent(event);
		return consume;
	}
	
	
	public void setGameListener(GameManager listener){
		this.gameListener=listener;
	}
		
	
    @Override
    public void onDraw(Canvas canvas) {
    	if(gameListener!=null && canvas!=null)
    		gameListener.render(canvas);
    }

    private RefreshHandler mRedrawHandler = new RefreshHandler();

    public void p(String s){
    	
    }
    
    
    class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
        	GameView.this.update();

            GameView.this.invalidate();
        }

        public void sleep(long delayMillis) {
        	// Removing any pending message first keeps at most one redraw queued.
        	this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    };

    private boolean done=false;
    
	
	boolean running=true;
	
    public void destroy(){
    	running=false;
    	gameListener=null;
    }
    
    
    public void update() {
        // Schedule the next redraw; the first one is delayed longer.
    	int d=10;
    	if(!done){
    		d=1000;
    		done=true;
    	}
    	
    	if(running)
    		mRedrawHandler.sleep(d);
    }
}
