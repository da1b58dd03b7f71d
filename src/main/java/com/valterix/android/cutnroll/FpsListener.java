/*
 * Counts frames and, roughly once per second, posts the count to a Handler as the message's what
 * code. createTextView only builds a large green text view; nothing in this class writes the count
 * into it.
 */
package com.valterix.android.cutnroll;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FpsListener 
{
	private TextView textView;
	private Handler fpsHandler;
	private int fps = 0, currentFps = 0;
	private long fpsTime = 0, fpsStartTime = 0, fpsLastTime = 0;
	public static final boolean IS_PRINT = false;
	
	public FpsListener(Handler h)
	{
		this.fpsHandler = h;
	}
	
	public TextView createTextView(Context context)
	{
		textView = new TextView(context);
		textView.setLayoutParams(new FrameLayout.LayoutParams(
	    		FrameLayout.LayoutParams.MATCH_PARENT, 
	    		FrameLayout.LayoutParams.MATCH_PARENT));
	    textView.setText("none...");
	    textView.setTextSize(30);
	    textView.setTextColor(Color.GREEN);
	    textView.setGravity(Gravity.LEFT);
	    return textView;
	}
	
	public TextView getTextView()
	{
		return textView;
	}
	
	public void setHandler(Handler h)
	{
		this.fpsHandler = h;
	}
	
	public void updateFps()
	{
		fps++;
		fpsLastTime = fpsTime;
		fpsTime = SystemClock.uptimeMillis();
		// The first call only sets the window start and discards its own frame, so counting begins
		// with the next call.
		if(fpsStartTime == 0) 
		{
			fpsStartTime = fpsTime;
			fps = 0;
		}
		
		// Example: a first call at 0 ms followed by 60 calls, the last at 1000 ms, sets currentFps
		// to 60 and starts a new window at 1000 ms.
		if(fpsTime - fpsStartTime >= 1000)
    	{
			currentFps = fps;
			fps = 0;
			fpsStartTime = fpsTime;
			if(fpsHandler != null)  fpsHandler.sendMessage(
					fpsHandler.obtainMessage(currentFps));
    	}
	}	
	
	public void p(String s) 
	{
		Log.e(getClass().getName(), s);
	}
}
