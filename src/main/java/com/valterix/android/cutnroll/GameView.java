/*
 * Hosts the game on a plain View. A RefreshHandler message calls update and invalidate, so onDraw
 * renders through the GameManager, first after 1000 ms and then about every 10 ms. Touch and size
 * events are forwarded to the listener.
 */
package com.valterix.android.cutnroll;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import com.valterix.android.cutnroll.engine.GameManager;

public class GameView extends View {
	
	class RefreshHandler extends Handler{
		  @Override
		  public void handleMessage(Message msg) {
		   GameView.this.update();
		   GameView.this.invalidate(); 
		  }

		  /**
		   * Removes any pending tick first, so at most one redraw message is queued.
		   */
		  public void sleep(long delayMillis) {
		    this.removeMessages(0);
		    sendMessageDelayed(obtainMessage(0), delayMillis);
		  }
	};
	
	private RefreshHandler mRedrawHandler = new RefreshHandler();  

	GameManager gameListener;
	
	private boolean done = false;
	
	boolean running = true;
	
	/**
	 * Calling update here queues the first, longer-delayed redraw.
	 */
	public GameView(Context con){
		super(con);
		
		update();
		
		
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		p("ON SIZE CHAGED: " + w + "," + h + "    " + oldw + "," + oldh);
		if(gameListener!=null) gameListener.onSizeChanged(w, h);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gameListener != null && gameListener.onTouchEvent(event);
		
	}
	
	public void setGameListener(GameManager gameListener){
		this.gameListener = gameListener;
	}
	
	@Override
	public void onDraw(Canvas c) {

		if(gameListener!=null) gameListener.render(c);
	}
	
	
	/**
	 * running set to false stops update from re-posting; a tick already queued still runs with the
	 * handler and listener cleared.
	 */
	public void destroy(){
		running = false;
		gameListener = null;
		mRedrawHandler = null;
		
		System.gc();
	}
	
	public void update(){
		
		// The first redraw is delayed longer than the following ones
		int time;
		if(!done){
			done = true;
			time = 1000;
		}else{
			time = 10;
		}
		
		
		// After destroy, running is false, so nothing is posted to the cleared handler.
		if(running)mRedrawHandler.sleep(time);
	}


	public void p(String s){
		Log.e(getClass().getName(), s);
	}

	 
}
