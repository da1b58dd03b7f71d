package com.valterix.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.valterix.trace.ExceptionHandler;

/**
 * An extension of AdView to support Directional (right aligned) sized
 * banners.
 *
 * For this implementation, we will dynamically rotate the banner 90 degrees if
 * necessary, and do all the needed finessing on touch events.
 *
 * When rotating, we must be mindful of rotation bias.  Almost all clockwise
 * rotations have their origin in the top left corner.  This is the origin
 * position.  Then we translate the view by its height.  This leaves the top
 * left corner of the banner in the lower left corner of the device in
 * landscape mode.
 *
 * One added piece of complexity is hit test.  The best way I've found to do
 * it is to simply translate the point, then translate it back (so the
 * normal functionality works), and as long as nothing else touches that
 * point, all is good.
 */
public class AdViewDirectional extends AdView {
	/**
	 * Constructor, but all initialization occurs in the super.
	 */
	public AdViewDirectional(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		ctx = context;
	}

	/**
	 * Constructor, but all initialization occurs in the super.
	 */
	public AdViewDirectional(Context context) {
		super(context);
		ctx = context;
	}

	/**
	 * Detect if we are vertical.
	 * @return true if we are vertical, which means we should NOT rotate
	 */
	private boolean isVertical() {
		boolean rval = true;

		WindowManager winMngr = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = winMngr.getDefaultDisplay();

		// A square display counts as not vertical, so the banner is rotated.
		if (display.getHeight() <= display.getWidth()) {
			rval = false;
		}

		return rval;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			// if we are currently vertical, no translating is needed
			if (isVertical()) {
				super.dispatchDraw(canvas);

				goingToPortrait(); // always correct orientation in vertical mode
			} else {
				// rotate the display matrix
				int height = getHeight();
				float[] verticies = { 0, 0, 0, height };
				canvas.save();

				Matrix rotationMatrix = new Matrix();
				// The mapping sends (0,0) to (0,height) and (0,height) to (height,height), a 90
				// degree clockwise turn plus a shift down by height. With height 50, the point
				// (0,50) lands at (50,50).
				float[] rotatedVerticies = { 0, height, 0 + height, height };
				rotationMatrix.setPolyToPoly(verticies, 0, rotatedVerticies, 0,
						verticies.length >> 1);
				canvas.concat(rotationMatrix);

				super.dispatchDraw(canvas);

				canvas.restore();

				// Forces another draw pass each frame in landscape, so the rotated banner keeps
				// redrawing.
				invalidate();

				goingToLandscape(); // always correct orientation in landscape mode
			}
		} catch (Throwable e) {
			ExceptionHandler.submitInternalErrorReport(e);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean rval = true;

		if (isVertical()) {
			// if we are vertical, pass the touch event up the chain
			// without changing it.
			rval = super.dispatchTouchEvent(ev);
		} else {
			// we are horizontal; verify we are in the correct state
			if (trackingTouch & ev.getAction() == MotionEvent.ACTION_UP) {
				// we are tracking a touch, let's finish it up
				float rawX = ev.getRawX();
				float rawY = ev.getRawY();

				// verify the up click is in the same area as the down click
				if (Math.abs(rawX - trackingX) <= 15
						&& Math.abs(rawY - trackingY) <= 15) {
					// within 15 pixels of the starting coordinates, count the
					// touch

					// translate the x and y coordinates to the
					// normal reference frame
					ev.setLocation(this.getHeight() - ev.getY(), ev.getX());
					trackingTouch = false;
					rval = super.dispatchTouchEvent(ev);
				} else {
					// outside the 15 pixel rule; cancel this touch event
					trackingTouch = false;
				}
			} else if (!trackingTouch & ev.getAction() == MotionEvent.ACTION_DOWN) {
				trackingTouch = true;
				trackingX = ev.getRawX();
				trackingY = ev.getRawY();

				// translate the x and y coordinates to the
				// normal reference frame
				ev.setLocation(this.getHeight() - ev.getY(), ev.getX());

				rval = super.dispatchTouchEvent(ev);
			} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
				// a parent took the touch; stop tracking it
				trackingTouch = false;
			}
			// we could allow tracking to continue in other cases, but there is
			// no dispatch for them, so we will ignore
		}

		return rval;
	}

	/** The context that is being built in to. */
	private Context ctx;
	private float trackingX, trackingY;

	/** Are we currently tracking a touch */
	private boolean trackingTouch = false;
}
