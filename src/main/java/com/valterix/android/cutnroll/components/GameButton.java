/*
 * Two-state image button built on a view flipper: child 0 shows the up image and child 1 the down
 * image, both loaded at button size from layout attributes. Touch handling starts only once
 * setOnClickListener registers the button as its own touch listener. From then on, onTouch flips
 * the children through pressButton and releaseButton and calls the listener on release. A BUTTON
 * shows the down image only while pressed, while a CHECKBOX flips its image on each completed tap.
 * Optional margins from the layout are scaled by the display scale and applied to the button's own
 * layout params on every measure.
 */
package com.valterix.android.cutnroll.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.valterix.android.cutnroll.BitmapsCache;
import com.valterix.android.cutnroll.R;
import com.valterix.android.cutnroll.constants.Const;
import com.valterix.android.cutnroll.engine.DBReader;

import java.util.Arrays;

public class GameButton extends ViewFlipper implements OnTouchListener {

	public final static int BUTTON=1;
	public final static int CHECKBOX=2;
	private int type=BUTTON;
	
	/**
	 * True while the current touch counts as being on the button; ACTION_UP fires the click only
	 * when it is still true.
	 */
	private boolean isSelected=true;

	
	/**
	 * Both come from Const.getButtonSize(), so the button is square and onMeasure reports this
	 * size whatever its children measure.
	 */
	private int buttonWidth, buttonHeight;
	
	private Margins margins;
		
	OnClickListener onClickListener;
		
	public GameButton(Context context) {
		super(context);
	}
	
	public GameButton(Context context, AttributeSet attrs){
		super(context,attrs);
		TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.GameButton);
		String imageUpName=a.getString(0);
		String imageDownName=a.getString(1);
		
		buttonWidth=buttonHeight=Const.getButtonSize();
		
		MyBitmapDrawable upBitmap=null, downBitmap=null;
			
		// Each image name is optional; a missing one leaves its ImageView empty, so that state of
		// the flipper shows nothing.
		if(imageUpName!=null && imageDownName!=null){			
			upBitmap = new MyBitmapDrawable(BitmapsCache.getBitmap(imageUpName, buttonHeight, buttonHeight,GameButton.class));
			downBitmap = new MyBitmapDrawable(BitmapsCache.getBitmap(imageDownName, buttonHeight, buttonHeight,GameButton.class));
		}else if(imageUpName!=null && imageDownName==null){			
			upBitmap = new MyBitmapDrawable(BitmapsCache.getBitmap(imageUpName, buttonHeight, buttonHeight,GameButton.class));
			
		}else if(imageUpName==null && imageDownName!=null){			
			downBitmap= new MyBitmapDrawable(BitmapsCache.getBitmap(imageDownName, buttonHeight, buttonHeight,GameButton.class));
		}
		
		ImageView upImageView=new ImageView(context);
		upImageView.setLayoutParams(new ViewGroup.LayoutParams ( ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT ));
		
		ImageView downImageView=new ImageView(context);
		downImageView.setLayoutParams(new ViewGroup.LayoutParams ( ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT ));
		
		if(upBitmap!=null)			
			upImageView.setImageDrawable(upBitmap);
		if(downBitmap!=null)	
			downImageView.setImageDrawable(downBitmap);
		
		// Order matters: pressButton and releaseButton treat index 0 as up and index 1 as down.
		addView(upImageView,0);
		addView(downImageView,1);
		
		// Only the text checkbox, in any letter case, gives CHECKBOX; any other text gives BUTTON,
		// and a missing attribute keeps the BUTTON default.
		String t=a.getString(2);
		if(t!=null){
			t=t.toLowerCase();
			if(t.contentEquals("checkbox")){
				type=CHECKBOX;				
			}else{
				type=BUTTON;
			}
		}
		
		String margins=a.getString(3);
		// When DBReader accepts the attribute, the first four parsed values are left, top, right
		// and bottom; -1 and -2 keep their layout meaning in Margins instead of being scaled.
		if(DBReader.isUsing(margins)){
			//parse margins
			int[] m=DBReader.createIntArrayFromString(margins);
			log(Arrays.toString(m));
			this.margins=new Margins(m[0],m[1],m[2],m[3],Const.getDisplayScale());			
		}
	}
	
	
	public void setOnClickListener(OnClickListener onClickListener){
		this.onClickListener=onClickListener;
		// Touch events reach onTouch only after this call, so a button without a click listener
		// never changes image.
		setOnTouchListener(this);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        
        //children may take at most the given size
        widthMeasureSpec=MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
        heightMeasureSpec=MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        // Margins go into this view's own layout params, which the parent reads during its layout.
        if (margins != null)
        	margins.apply(this);
        
        setMeasuredDimension(buttonWidth,buttonHeight);
    }
	
	private void log(String s) {
		
		
	}

	private void releaseButton(){
		// For a BUTTON this returns to the up image; for a CHECKBOX it toggles, so checkbox state
		// changes on release rather than on press.
		int pos=getDisplayedChild();
		if(type==BUTTON){
			if(pos==1){
				showPrevious();
			}
		}else if(type==CHECKBOX){
			if(pos==0){
				showNext();
			}else if(pos==1){
				showPrevious();
			}
		}		
	}
	
	/**
	 * Only a BUTTON changes on press, and only from up to down; a CHECKBOX waits for release.
	 */
	private void pressButton(){
		int pos=getDisplayedChild();
		if(type==BUTTON){
			if(pos==0){
				showNext();
			}
		}
	}
	
	/**
	 * Recorded on ACTION_DOWN but not read by onTouch.
	 */
	int downX, downY;
	public boolean onTouch(View v, MotionEvent event) {
		boolean consume=true;

		
		int x = (int)event.getX();
		int y = (int)event.getY();
		int eventAction = event.getAction();

		// Example for a BUTTON: DOWN shows child 1, a MOVE beyond the edge returns to child 0 and
		// clears isSelected, so the UP that follows fires no click.
		switch (eventAction ) { 
		case MotionEvent.ACTION_DOWN: 
			downX=x;
			downY=y;
			isSelected=true;
			pressButton();
			
			break; 

		case MotionEvent.ACTION_MOVE: 
			int deltaMove=5;
			int myWidth=v.getWidth();
			int myHeight=v.getHeight();
			
			// Leaving the view by more than 5 px restores the up state of a BUTTON (a CHECKBOX
			// is unchanged until release), so a later UP does not click. Re-entering presses again.
			if(x<-deltaMove || y<-deltaMove || x>myWidth+deltaMove || y>myHeight+deltaMove){
				//release
				if(type==BUTTON)
					releaseButton();
				isSelected=false;
			}else{
				if(!isSelected){
					pressButton();
					isSelected=true;
				}
			}
			
			break; 
		case MotionEvent.ACTION_UP: 
			if(isSelected){
				releaseButton();
				if(onClickListener!=null){
					onClickListener.onClick(this);
				}
			}
			
			break; 
		// A cancelled gesture fires no click, and a CHECKBOX keeps its current image.
		case MotionEvent.ACTION_CANCEL:
			if(type==BUTTON)
				releaseButton();
			break;
		default:
			consume=false;
			break;
		}

		return consume;
	}
}
