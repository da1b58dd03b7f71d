/*
 * Translate animation that, on each frame and before applying the move, sends its handler a
 * message whose what is the command given at construction and whose obj is the interpolated time
 * as a Float, so the handler can follow the animation's progress.
 */
package com.valterix.android.cutnroll.components;

import android.os.Handler;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class MyTranslateAnimation extends TranslateAnimation {
	Handler handler;
	int command;
	public MyTranslateAnimation(Handler handler,int myCommand, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
		super(fromXDelta, toXDelta, fromYDelta, toYDelta);
		this.handler=handler;
		this.command=myCommand;
	}
			
	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation t) {
		
		handler.sendMessage(handler.obtainMessage(command,interpolatedTime));
		super.applyTransformation(interpolatedTime, t);
	}

}
