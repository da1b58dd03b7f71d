/*
 * Four margin values that can be scaled by a display factor and then copied into a view's margin
 * layout params. The values -1 and -2, FILL_PARENT and WRAP_CONTENT, pass through scaling
 * unchanged and act as flags in apply.
 */
package com.valterix.android.cutnroll.components;

import android.view.View;
import android.view.ViewGroup;

public class Margins{

	public int left, top, right, bottom;
		
	public Margins(int left,int top,int right,int bottom){
		this.left=left;
		this.top=top;
		this.right=right;
		this.bottom=bottom;		
	}
	
	public Margins(int _left,int _top,int _right,int _bottom, float scale){
		
		// Scaling truncates: with scale 1.5 an input of 7 becomes 10.
		if(_left==ViewGroup.LayoutParams.FILL_PARENT || _left==ViewGroup.LayoutParams.WRAP_CONTENT){
			left=_left;
		}else{
			left=(int)((float)_left*scale);		
		}
		
		
		if(_top==ViewGroup.LayoutParams.FILL_PARENT || _top==ViewGroup.LayoutParams.WRAP_CONTENT){
			top=_top;
		}else{
			top=(int)((float)_top*scale);		
		}
		
		if(_right==ViewGroup.LayoutParams.FILL_PARENT || _right==ViewGroup.LayoutParams.WRAP_CONTENT){
			right=_right;
		}else{
			right=(int)((float)_right*scale);		
		}
		
		if(_bottom==ViewGroup.LayoutParams.FILL_PARENT || _bottom==ViewGroup.LayoutParams.WRAP_CONTENT){
			bottom=_bottom;
		}else{
			bottom=(int)((float)_bottom*scale);		
		}
		
			
	
	}
	
	public int getLeftRightValue(){
		return (left+right);		
	}
	
	public int getTopBottomValue(){
		return (top+bottom);
	}
	
	public void apply(View v){
		// With all four sides -1, nothing is changed.
		if(left!=-1 || top!=-1 || right!=-1 || bottom!=-1){
			int l=0, t=0, r=0, b=0;
			if(left!=-1)
				l=left;
			if(top!=-1)
				t=top;
			if(right!=-1)
				r=right;
			if(bottom!=-1)
				b=bottom;
				
		
			ViewGroup.MarginLayoutParams params = null;
			
			// If the view's params are of another type, the cast fails and the view gets fresh
			// wrap-content margin params.
			try{
				params = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
			}catch(Exception ex){};
			
			if(params==null){
				params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				v.setLayoutParams(params);
			}
		


			// Example: margins of 15, -2, -1 and 6 set left to 15, keep the current top margin,
			// set right to 0 and set bottom to 6.
			if(left==ViewGroup.LayoutParams.WRAP_CONTENT)
				l=params.leftMargin;
			if(top==ViewGroup.LayoutParams.WRAP_CONTENT)
				t=params.topMargin;
			if(right==ViewGroup.LayoutParams.WRAP_CONTENT)
				r=params.rightMargin;
			if(bottom==ViewGroup.LayoutParams.WRAP_CONTENT)
				b=params.bottomMargin;
			
			
			params.setMargins(l, t, r, b);
		}	
	}
}
