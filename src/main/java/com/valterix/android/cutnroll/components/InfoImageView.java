/*
 * Image view that fills itself from a cached bitmap named in its layout attributes. With both a
 * width and a height attribute the bitmap is made in the constructor, scaled by the display scale
 * when asked. Otherwise it is made once, at the view's laid-out size, on the first size change.
 */
package com.valterix.android.cutnroll.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valterix.android.cutnroll.BitmapsCache;
import com.valterix.android.cutnroll.R;
import com.valterix.android.cutnroll.constants.Const;

public class InfoImageView extends ImageView{

	private String imageName;
	private int imageWidth, imageHeight;
	private boolean isScalingByDisplaySize;
	
	private MyBitmapDrawable bitmapDrawable;
	
	public InfoImageView(final Context context, AttributeSet attrs){
		super(context,attrs);
		TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.InfoImageView);
		
		imageName=a.getString(0);
		isScalingByDisplaySize=a.getBoolean(1, false);		
		imageWidth=a.getInt(2, -1);
		imageHeight=a.getInt(3, -1);
		
		
		if(imageName!=null && imageWidth!=-1 && imageHeight!=-1){						
			if(isScalingByDisplaySize){
				float scale=Const.getDisplayScale();
				// Example: width 100 and height 50 with scale 1.5 become 150 and 75; the compound
				// assignment truncates any fraction.
				imageWidth*=scale;
				imageHeight*=scale;
			}
			
			bitmapDrawable=new MyBitmapDrawable(
					BitmapsCache.getBitmap(imageName, imageWidth, imageHeight,InfoImageView.class)
				);
			
			this.setImageDrawable(bitmapDrawable);
			log("create imge in constructor: "+imageName);	
		}		
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH){
		// The null check limits this to one load; later size changes keep the first bitmap.
		if(bitmapDrawable==null && imageName!=null){			
			imageWidth=w;
			imageHeight=h;			
			
			bitmapDrawable=new MyBitmapDrawable(
					BitmapsCache.getBitmap(imageName, imageWidth, imageHeight,InfoImageView.class)
				);
			
			this.setImageDrawable(bitmapDrawable);	
			log("create imge in onSizeChanged: "+imageName);
		}
	}
		
	private void log(String s) {
	}

}
