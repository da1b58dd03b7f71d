/*
 * Bitmap drawable that reports the bitmap's pixel size as its intrinsic size and draws nothing
 * once the bitmap has been recycled, so a view whose cached bitmap is freed draws blank instead of
 * throwing.
 */
package com.valterix.android.cutnroll.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

public class MyBitmapDrawable extends BitmapDrawable{


	int newWidth, newHeight;
	
	public MyBitmapDrawable(Bitmap b){
		super(null,b);
		newWidth=b.getWidth();
		newHeight=b.getHeight();
		
	}
	
	@Override
	public int getIntrinsicWidth(){
		return newWidth;
	}
	
	@Override
	public int getIntrinsicHeight(){
		return newHeight;
	}
	
	
	@Override
	public void draw(Canvas canvas){		
		Bitmap b=getBitmap();
		if(b!=null && !b.isRecycled())
			super.draw(canvas);
	}
}
