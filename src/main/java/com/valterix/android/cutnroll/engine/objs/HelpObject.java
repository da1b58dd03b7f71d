/*
 * Builds a level hint that is either a scaled image or a line of text, and draws it shifted by the
 * screen scroll. Type 1 loads a bitmap sized to the element's box and stores its top-left corner.
 * Type 0 changes the text size on a shared paint until the text width falls within 5% of the box
 * width, then remembers that size. All text hints share one static paint, so init must run before
 * any is built, and draw puts this hint's size back on the paint before drawing.
 */
package com.valterix.android.cutnroll.engine.objs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;

import com.valterix.android.cutnroll.GameActivity;
import com.valterix.android.cutnroll.engine.dbelements.HelpElement;
import com.valterix.android.cutnroll.engine.image.GameTexture;

public class HelpObject extends PhysBody {
	
	/**
	 * Shared by every text hint, and each constructor and draw changes its text size.
	 */
	private static Paint helpPaint;
	
	private Bitmap bitmap;
	private float x;
	private float y;
	private float textSize;
	private HelpElement element;
	
	/**
	 * Must run before any type 0 hint is constructed, since the constructor measures text with
	 * this paint.
	 */
	public static void init(Context context) {
		helpPaint = new Paint();
		helpPaint.setStyle(Style.FILL);
		helpPaint.setColor(Color.BLACK);
		helpPaint.setTextAlign(Align.CENTER);
		helpPaint.setAntiAlias(true);
		helpPaint.setShadowLayer(1.5f, 0, 0,
				Color.BLACK);
		helpPaint.setTypeface(GameActivity.getGameFont(context));
	}
	
	@Override
	public void destroy() {
		bitmap=null;
		element=null;
	}
	
	public HelpObject(HelpElement element) {
		super(HELP);
		this.element = element;
		
		if(element.type==1){
			
			int width = (int)((element.verticesArray[0]) * displayScale);
			int height = (int)((element.verticesArray[1]) * displayScale);
			// Centre in screen pixels, cut to whole pixels; e.g. centerX 100 at displayScale 1.5
			// gives 150.
			this.x=(int)((element.centerX) * displayScale);
			this.y=(int)((element.centerY) * displayScale);

			bitmap = new GameTexture("help/" + element.src).getBitmap(width, height, GameObject.class);

			// drawBitmap takes the top-left corner; e.g. width 80 centred at 150 gives x 110.
			this.x-=width/2f;
			this.y-=height/2f;
		}else			if(element.type==0){
			
			int width = (int)((element.verticesArray[0]) * displayScale);
			int height = (int)((element.verticesArray[1]) * displayScale);
			// Text keeps the centre point: the centre-aligned paint centres the text on x, and y
			// is the baseline.
			this.x=(int)((element.centerX) * displayScale);
			this.y=(int)((element.centerY) * displayScale);
			
			// подбираем размер шрифта под ширину полигона
			helpPaint.setTextSize(5f);

			// Tolerance band of ±5%; e.g. width 200 accepts text widths from 190 to 210.
			float dw=0.05f*width;
			String text=element.textHelp;
			int cout=0;
			float textSize=helpPaint.getTextSize();
			boolean hasShrunk=false;
			while(true){
				
				float textWidthCurrent = helpPaint.measureText(text);
				if(textWidthCurrent<width-dw){ // увеличиваем
					textSize+=0.5f;
					helpPaint.setTextSize(textSize);
				}else if(textWidthCurrent>width+dw && !hasShrunk){ // уменьшаем
					textSize-=0.5f;
					helpPaint.setTextSize(textSize);
					hasShrunk=true;
				}else if(textWidthCurrent>width+dw && hasShrunk){ // уменьшаем на полшага
					helpPaint.setTextSize(textSize-0.5f/2);
					break;
				}else{
					helpPaint.setTextSize(textSize);
					break;
				}
				cout++;
				// Caps the loop at about 200 adjustments and keeps the size reached so far.
				if(cout>200){
					helpPaint.setTextSize(textSize);
					break;
				}
			}
			// Stored because the next hint will change the shared paint.
			this.textSize=helpPaint.getTextSize();
		}

	}
	
	@Override
	public void draw(Canvas c, int screenDx, int screenDy) {
		if(element.type==0){
			helpPaint.setTextSize(this.textSize);
			c.drawText(element.textHelp, x-screenDx, y-screenDy, helpPaint);
		}else if(element.type==1){
			c.drawBitmap(bitmap, x-screenDx, y-screenDy, bitmapFilter);
		}		
	}

}
