/*
 * Holds text styling (size, color, shadow, typeface, margins and optional text) and applies it to
 * TextViews. NOT_ASSIGNED and CALCULATE act as sentinels in textSize and shadowRadius. An unset
 * size keeps the view's current size, and a CALCULATE shadow radius is derived from the screen
 * width by getShadowRadius. The static helpers look up TextViews by id in a View or Dialog and
 * apply the params at the same array index.
 */
package com.valterix.android.cutnroll.components;

import android.app.Dialog;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.valterix.android.cutnroll.constants.Const;

public class TextParams {

	public int textSize;
	public int textColor;
	public float shadowRadius;
	public Margins margins;
	public int shadowColor;
	public Typeface typeface;
	public String text;
	/**
	 * Sentinel for textSize or shadowRadius. For shadowRadius it means "compute from display
	 * width"; for textSize it is treated like NOT_ASSIGNED.
	 */
	public static final int CALCULATE = -2;
	public static final int NOT_ASSIGNED  = -1;
	
	/**
	 * Scales a base radius of 3.2 by screen width, e.g. width 480 gives 480/480 * 1.1 * 3.2 = 3.52
	 * and 800 gives 1.3 * 3.2 = 4.16. The textSize argument is not used.
	 */
	public static final float getShadowRadius(int textSize) {
		float shadowRadius = 3.2f;
		
		// The bands are tested in order: a width of 854 uses factor 1.3 and 855 uses 1.4.
		if(Const.displayWidth<=480)
		  shadowRadius = ((float)Const.displayWidth/(float)480)*1.1f*shadowRadius;
		else if (Const.displayWidth>480&&Const.displayWidth<=854)
			shadowRadius = ((float)Const.displayWidth/(float)Const.DEFAULT_DISPLAY_WIDTH)*1.3f*shadowRadius;
		else if (Const.displayWidth>854&&Const.displayWidth<=1024)
			shadowRadius = ((float)Const.displayWidth/(float)Const.DEFAULT_DISPLAY_WIDTH)*1.4f*shadowRadius;
		else if (Const.displayWidth>1024)
			shadowRadius = ((float)Const.displayWidth/(float)Const.DEFAULT_DISPLAY_WIDTH)*1.5f*shadowRadius;
		return shadowRadius;
	}

	/**
	 * Size and shadow radius start as NOT_ASSIGNED, so applyParams keeps the view's size and
	 * leaves its shadow alone; colors get fixed defaults.
	 */
	public TextParams() {
		textSize = NOT_ASSIGNED;
		textColor = 0xff1c7c73;
		shadowColor = 0xffffffff;
		shadowRadius = NOT_ASSIGNED;

	}

	public TextParams(String text) {
		this.text = text;
		textSize = NOT_ASSIGNED;
		textColor = 0xff1c7c73;
		shadowColor = 0xffffffff;
		shadowRadius = NOT_ASSIGNED;

	}

	/**
	 * Leaves text null, so applyParams does not change the view's text; margins stay null here
	 * too.
	 */
	public TextParams(int textSize, int textColor, float shadowRadius, int shadowColor,Typeface typeface) {
		this.textSize = textSize;
		this.textColor = textColor;
		this.shadowColor = shadowColor;
		this.shadowRadius = shadowRadius;
		this.typeface = typeface;
	}
	public TextParams(int textSize, int textColor, float shadowRadius, int shadowColor,
			Typeface typeface, Margins margins) {
		this.textSize = textSize;
		this.textColor = textColor;
		this.shadowColor = shadowColor;
		this.shadowRadius = shadowRadius;
		this.typeface = typeface;
		this.margins= margins;
	}

	public TextParams(String text, int textSize, int textColor, float shadowRadius, int shadowColor,
			Typeface typeface, Margins margins) {
		this.text = text;
		this.textSize = textSize;
		this.textColor = textColor;
		this.shadowColor = shadowColor;
		this.shadowRadius = shadowRadius;
		this.typeface = typeface;
		this.margins = margins;
	}

	public TextParams(String text, int textSize, int textColor, float shadowRadius, int shadowColor,
			Typeface typeface) {
		this.text = text;
		this.textSize = textSize;
		this.textColor = textColor;
		this.shadowColor = shadowColor;
		this.shadowRadius = shadowRadius;
		this.typeface = typeface;
	}

	/**
	 * Applies the fields in a fixed order. When textSize is a sentinel, the view's current size in
	 * pixels is written back into textSize, so any later call sets that size explicitly and a
	 * CALCULATE shadow uses it.
	 */
	public void applyParams(TextView textView) {
		if (typeface != null) {
			textView.setTypeface(typeface);
		}
		if (textSize != NOT_ASSIGNED&&textSize!=CALCULATE)
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			else
				textSize = (int)textView.getTextSize();
		if (margins != null) {
			margins.apply(textView);
		}
		textView.setTextColor(textColor);
		// The shadow color takes effect only together with a radius, and the zero offsets centre
		// the shadow on the glyphs.
		if (shadowRadius != NOT_ASSIGNED)
			if(shadowRadius!=CALCULATE)
				textView.setShadowLayer(shadowRadius, 0, 0,shadowColor);
			else
				textView.setShadowLayer(getShadowRadius(textSize), 0, 0,shadowColor);
		
		if (text != null) {
			textView.setText(text);
		}
	}
	
	public static void setFontAndTextToTextView(TextView textView, TextParams textParams){
		textParams.applyParams(textView);
	}
	
	/**
	 * textIds and textParams are paired by index, so textParams must be at least as long as
	 * textIds, and each id must name a TextView.
	 */
	public static void setFontAndTextToTextView(View v, int[] textIds, TextParams[]textParams){
		for(int i = 0; i < textIds.length; i++) {
			TextView textView = (TextView) v.findViewById(textIds[i]);
			TextParams textParam = textParams[i];
			textParam.applyParams(textView);
		}
	}
	
	/**
	 * Same pairing as the View variant, but the ids are resolved within the dialog's content.
	 */
	public static void setFontAndTextToTextView(Dialog d, int[] textIds, TextParams[]textParams){
		for(int i = 0; i < textIds.length; i++) {
			TextView textView = (TextView) d.findViewById(textIds[i]);
			TextParams textParam = textParams[i];
			textParam.applyParams(textView);
		}
	}
}
