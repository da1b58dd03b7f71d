/*
 * Text view that reads a font and a link from its layout attributes. A link turns the view's own
 * text into a clickable anchor and sets its type to TYPE_LINK; otherwise it stays TYPE_TEXT. A
 * font name loads a typeface from the fonts asset folder, except for one name that uses the game's
 * loading font.
 */
package com.valterix.android.cutnroll.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valterix.android.cutnroll.GameActivity;
import com.valterix.android.cutnroll.R;

public class InfoTextView extends TextView {

	 public final static int TYPE_TEXT=1;
	 public final static int TYPE_LINK=2;
	 
	 private int type=TYPE_TEXT;
	 
	 
	public InfoTextView(Context context) {
		super(context);
	}
	
	public InfoTextView(Context context, AttributeSet attrs){
		super(context,attrs);
		TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.InfoTextView);


		String font=a.getString(0);				
		String link=a.getString(1);
		
		if(link!=null && link.length()>0){
			type=TYPE_LINK;
			String str=(String)this.getText();
			if(link.indexOf("www.")==0)
				link=link.substring(4);
			this.setText(Html.fromHtml(" <a href=\"http://"+link+"\">"+str+"</a> "));
			setMovementMethod(LinkMovementMethod.getInstance());
		}else{
			log("InfoTextView:"+getText());
			type=TYPE_TEXT;
			// Links become tappable here only when the auto-link mask is exactly WEB_URLS, not
			// when it combines other kinds.
			if(getAutoLinkMask()==Linkify.WEB_URLS)
				setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		if(font!=null && font.length()>0){
			Typeface fontType = null;
			
			if(font.contentEquals("levels_number_font.ttf")){
				fontType=GameActivity.getLoadingFont(context);				
			}else{
				fontType=Typeface.createFromAsset(context.getAssets(), "fonts/"+font);			
			}
			
			// A null typeface leaves the default font in place.
			if(fontType!=null){
				setTypeface(fontType);
			}
		}		
	}
	
	public int getType(){
		return type;
	}
	
	private void log(String s) {
	}
}
