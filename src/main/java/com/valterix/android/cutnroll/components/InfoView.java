/*
 * Scroll view that scrolls its content upward on its own and lets the user drag it. startAnimation
 * runs a Timer whose task, every 80 ms, asks a main-thread Handler to scroll by a step scaled to
 * the display, until the scroll position reaches the upper limit set in onLayout. Touching stops
 * the timer, dragging moves the content by the finger's travel, and lifting the finger starts a
 * new timer. Scrolling therefore resumes from wherever the user left it. Limits come from
 * Const.displayHeight and the first child's measured height.
 */
package com.valterix.android.cutnroll.components;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.valterix.android.cutnroll.R;
import com.valterix.android.cutnroll.constants.Const;

import java.util.Timer;
import java.util.TimerTask;

public class InfoView extends ScrollView{
	private Timer animTimer;
	private boolean isAnimationStarted=false;
	/**
	 * Both the first delay and the period of the animation timer, in milliseconds.
	 */
	private int delay=80;
	private LinearLayout layout;
	private boolean isPaused;
	private int downScrollY;
	private int downX=-1;
	private int downY=-1;
	private int scrollUpLimit =-1;
	private int scrollDownLimit;
	
	private static final float DEFAULT_ANIMATION_SCROLL_STEP=4f;
	
	private int animationScrollStep;
	private ScrollView scrollView;
	
	
	private Handler handler;
	public InfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	public InfoView(Context context){
		super(context);
		init();
	}
	
	private void init(){
		setFocusableInTouchMode(true);
		
		// Created during construction on the thread that builds the view, so the scrolling
		// requested by timer ticks runs on that thread rather than on the Timer's thread.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				scrollView.scrollBy(0, animationScrollStep);
			}
		};
		
		if(getChildCount()>0){
			layout=(LinearLayout)getChildAt(0);
		}else{
			layout=null;
		}
		
		setVerticalScrollBarEnabled(false);
		
		scrollView=this;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: a display scale of 1.5 gives a step of 6 px per tick, about 75 px per second.
		animationScrollStep=(int)(DEFAULT_ANIMATION_SCROLL_STEP*Const.getDisplayScale());
		
	}
	
	public void setUpMargin(int w, int h){
		View v=findViewById(R.id.InfoMarginView);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(w, h);
		v.setLayoutParams(lp);
	}
	
	@Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	// Example: with a display height of 800, scrollDownLimit becomes 760, and a 2000 px child
    	// gives scrollUpLimit 1200; a child shorter than the display gives a negative limit, which
    	// the timer task treats as no stop.
    	super.onLayout(changed,left,top,right,bottom);
    	// scroll down limit
    	scrollDownLimit=Const.displayHeight-(int)(Const.displayHeight*0.05f);
    	// here we compute the upper limit of scrolling, it is equal to the whole height of children minus the screen's height
		scrollUpLimit=getChildAt(0).getMeasuredHeight()-Const.displayHeight;
    }
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		
	}
	
	@Override
	public void onDraw(Canvas c){
		super.onDraw(c);
		
	}
	
	public void pauseAnimation(){	
		p("pause info animation");

		isPaused=true;
		isAnimationStarted=false;
		if(animTimer!=null){
			animTimer.cancel();
			animTimer=null;
		}
	}

	public RelativeLayout.LayoutParams getParams() {		
		return ((RelativeLayout.LayoutParams)layout.getLayoutParams());
	}

	/**
	 * Differs from pauseAnimation only in leaving isPaused false.
	 */
	public void cancelAnimation(){
		p("cancel info animation ==> pause");
		pauseAnimation();
		isPaused=false;
	}
	
	public void reset() {
		scrollTo(0, 0);
		
	}

	public void startAnimation(){
		p("start info animation");
		isPaused=false;
		
		isAnimationStarted=true;
		animTimer=new Timer();
		animTimer.scheduleAtFixedRate(new TimerTask(){

			public void run(){
				if(isAnimationStarted && scrollView!=null){
					// The stop is checked only while the limit is positive; cancelAnimation here
					// runs on the Timer's thread and cancels the timer from inside its own task.
					if(scrollView.getScrollY()>=scrollUpLimit && scrollUpLimit >0){
						p("stopped here... scrollView.getScrollY()="+scrollView.getScrollY()+"   scrollUpLimit="+ scrollUpLimit);
						cancelAnimation();						
					}else{
						handler.sendMessage(handler.obtainMessage());
					}
				}
			}
		},delay, delay);
		
		
	}
		
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consume=true;
		
		// Raw screen coordinates are used so the finger's travel is not affected by the view's own
		// scrolling.
		int x = (int)event.getRawX();
		int y = (int)event.getRawY();
		int eventAction = event.getAction();

		switch (eventAction ) { 
		case MotionEvent.ACTION_DOWN: 
			// Any touch stops auto-scrolling; it restarts on ACTION_UP.
			cancelAnimation();
			downY=y;

			
			//the scroll y when the finger went down
			downScrollY=getScrollY();			
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no recorded ACTION_DOWN is ignored.
			if(	downY==-1){
				break;
			}
			
			// Moving the finger down by dy scrolls the content back by dy from where it was at
			// ACTION_DOWN.
			int dy=y-downY;
			int scrollY=getScrollY();
			
			// Once the position lies between the two limits, a drag cannot take it below
			// scrollDownLimit; outside that range the drag is not clamped.
			if(scrollY>=scrollDownLimit && scrollY<scrollUpLimit ){
				if( (downScrollY-dy)>= scrollDownLimit){
					scrollTo(0, downScrollY-dy);
				}else{
					scrollTo(0, scrollDownLimit);
				}
			}else{
				scrollTo(0, downScrollY-dy);
			}
			
			break;
		case MotionEvent.ACTION_UP:
			downY=-1;
			startAnimation();
			break;
		default:
			consume=false;
			break;
		}

		return consume;
	}
	
	public void p(String str){
	}
}
