/*
 * Hosts the game on a SurfaceView. surfaceCreated starts a DrawingThread that repeatedly locks the
 * surface canvas, passes it to the GameManager's render and posts it. surfaceDestroyed flags the
 * thread and joins it so drawing stops before the surface is gone. Size and touch events are
 * forwarded to the GameManager set through setGameListener, and are ignored while none is set.
 */
package com.valterix.android.cutnroll;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.valterix.android.cutnroll.engine.GameManager;

public class GameSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	DrawingThread thread;

	GameManager gameListener;
	
	SurfaceHolder holder;

	
	Context context;

	public GameSurfaceView(Context context) {
		super(context);
		holder = getHolder(); 
		holder.addCallback(this);
		
		
		this.context = context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		
	
	}
	
	public DrawingThread getDrawingThread() {
		return thread;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		p("ON SIZE CHAGED: " + w + "," + h + "    " + oldw + "," + oldh);
		if(gameListener!=null) gameListener.onSizeChanged(w, h);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	public void destroy(){
	}

	
	
	public void surfaceCreated(SurfaceHolder holder) {
		p("SURFACE CREATED!");
		thread = new DrawingThread(holder);
		thread.start();
	}

	
	public void surfaceDestroyed(SurfaceHolder holder) {
		p("SURFACE DESTROYED");
		
		// isDead is volatile, so the loop sees it on its next check; the join is retried until the
		// thread has ended.
		thread.isDead = true;
		boolean retry = true;
		while (retry) { 
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Not consumed while no listener is set.
		return gameListener != null && gameListener.onTouchEvent(event);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// These keys are consumed without any action
		return (keyCode == KeyEvent.KEYCODE_A ||
                keyCode == KeyEvent.KEYCODE_D ||
                keyCode == KeyEvent.KEYCODE_F ||
                keyCode == KeyEvent.KEYCODE_P ||
                keyCode == KeyEvent.KEYCODE_R ||
                keyCode == KeyEvent.KEYCODE_S ||
                keyCode == KeyEvent.KEYCODE_W ||
                keyCode == KeyEvent.KEYCODE_Z);
	}

	public void setGameListener(GameManager gameListener){
		this.gameListener = gameListener;
	}
	
	public void p(String s){
		Log.e(getClass().getName(), s);
	}
	
	public class DrawingThread extends Thread {

		SurfaceHolder surfaceHolder;
		/**
		 * Written by the UI thread in surfaceDestroyed and read by the drawing loop, hence
		 * volatile.
		 */
		volatile boolean isDead;

		public DrawingThread(SurfaceHolder s) {
			surfaceHolder = s;
			isDead = false;
		}
		

		public void run() {
			Canvas c = null;
			
			// There is no sleep between frames; each pass draws as soon as a canvas can be locked.
			while (!isDead) {
				
				
				try {
					
					// lockCanvas can return null while the surface is unavailable; render is
					// skipped then, and only a locked canvas is posted in finally.
					c = surfaceHolder.lockCanvas(null);  
					
					synchronized (surfaceHolder) { 
						
						
						if(gameListener!=null&&c!=null){ 
							gameListener.render(c); 
						}	
                           
						
					}
					
				} finally { 
					if (c != null) { 
						surfaceHolder.unlockCanvasAndPost(c);
					}
				}
				
			}
		}
	}

}
