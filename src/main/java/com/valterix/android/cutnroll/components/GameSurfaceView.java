/*
 * Surface-backed game view whose own thread renders frames for as long as the surface exists,
 * forwarding size and touch events to the GameManager set by setGameListener. surfaceCreated
 * starts a new DrawingThread and surfaceDestroyed stops and joins it, so each surface lifetime
 * gets its own thread. Frames are drawn under the holder's lock, which destroy() also takes, so
 * clearing the listener never interleaves with a render. The letter keys A, D, F, P, R, S, W and Z
 * are reported as handled and all other keys as not handled.
 */
package com.valterix.android.cutnroll.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valterix.android.cutnroll.engine.GameManager;

public class GameSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	
	SurfaceHolder holder;
	DrawingThread thread;
	GameManager gameListener;
	Context context;
	
	
	public GameSurfaceView(Context context) {
		super(context);
		
		holder=getHolder();
	    holder.addCallback(this);
		this.context=context;
		setFocusable(true);
		setFocusableInTouchMode(true);

	}


	/**
	 * Null until the surface has been created.
	 */
	public DrawingThread getDrawingThread(){
		return thread;
	}
	
		
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		
		p("ON SIZE CHAGED: "+w+","+h+"    "+oldw+","+oldh);

		if (gameListener != null){
			gameListener.onSizeChanged(w, h);
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
			
	}
	
	public void destroy(){
		// Taken under the holder lock, so a frame being rendered ends before the caller goes on to
		// release the bitmaps it draws.
		synchronized (holder) {
			gameListener=null;
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {		
		p("SURFACE CREATED!");
	    
	    thread=new DrawingThread(holder);
		thread.start();

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		p("SURFACE DESTROYED");
		boolean retry=true;
		// The thread reads isDead at the top of each loop, so it finishes its current frame before
		// join returns; an interrupt just retries the join until the thread has ended.
		thread.isDead=true;
		while(retry){
			try {
				thread.join();
				retry=false;
			} catch (InterruptedException e) {				
			}
		}
	}
	
	
	public class DrawingThread extends Thread{
		SurfaceHolder surfaceHolder;
		/**
		 * Volatile so that the flag set from the UI thread in surfaceDestroyed is seen by the
		 * drawing loop.
		 */
		volatile boolean isDead;
		
		public DrawingThread(SurfaceHolder surfaceHolder){
			this.surfaceHolder=surfaceHolder;
			isDead=false;
		}
		
		public void run(){
			Canvas c=null;
				    	
			    while(!isDead){
			    try{
			        // lockCanvas returns null when the surface is not ready; the frame is then
			        // skipped and the loop tries again.
			        c=surfaceHolder.lockCanvas(null);
			        
	
			        // Rendering holds the holder lock, under which destroy() nulls the listener
			        // between frames, hence the null check on one read of it.
			        synchronized (surfaceHolder) {	
			          GameManager listener=gameListener;
			          if(listener!=null && c!=null)
			        	  listener.render(c);			        	
	
			        }
			    }finally{
			        // Posting in finally releases the locked canvas even when render throws.
			        if(c!=null)
			        	surfaceHolder.unlockCanvasAndPost(c);			          
			    }
	
			    }
		}
		
				
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		boolean consume=false;
		
		// Without a listener, touches are not consumed.
		if(gameListener!=null)
			consume=gameListener.onTouchEvent(event);
		return consume;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume=true;
		switch (keyCode) {
            case KeyEvent.KEYCODE_A:
            case KeyEvent.KEYCODE_D:
            case KeyEvent.KEYCODE_F:
            case KeyEvent.KEYCODE_P:
            case KeyEvent.KEYCODE_R:
            case KeyEvent.KEYCODE_S:
            case KeyEvent.KEYCODE_W:
            case KeyEvent.KEYCODE_Z:
                break;
            default:
                consume=false;
                break;
        }		
		return consume;
	}	
	
	public void setGameListener(GameManager listener){
		this.gameListener=listener;
	}
		
	
	
	public void p(String str){
	}
}
