/*
 * A horizontally scrolling ViewGroup that lays its child pages side by side and, after a drag or
 * fling, animates to a page boundary. onInterceptTouchEvent takes over horizontal drags past the
 * touch slop from the children. onTouchEvent then scrolls by the finger movement and, on release,
 * picks a target page by fling velocity or by the nearest page. snapToScreen starts a Scroller
 * animation that computeScroll advances frame by frame, and snapping notifies the
 * OnPageChangedListener. onMeasure sets the page width (elementWidth) and the scroll limit
 * (maxScrolling) that all snap methods rely on. Per-page images, labels, states and bitmaps live
 * in lists indexed like the children, and showPage defers a Handler message to the next draw.
 */
package com.valterix.android.cutnroll.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.valterix.android.cutnroll.MainMenuActivity;

import java.util.ArrayList;
import java.util.List;

public class PackageDragableSpace extends ViewGroup {

	boolean isOnMeasure;
	boolean isOnLayout;
	/**
	 * horizontal scrolling position
	 */
	private int mScrollX = 0;
	/**
	 * the index to the current screen
	 */
	private int mCurrentScreen = 0;
	/**
	 * number of screens
	 */
	private int numberOfScreens = 0;
	/**
	 * last x touch position
	 */
	private float mLastMotionX;
	/**
	 * scroller used for the snap animations
	 */
	private Scroller mScroller;
	/**
	 * tracks velocity of the drag gesture
	 */
	private VelocityTracker mVelocityTracker;
	
	  /**
     * Velocity of a snap in pixels per second
     */
    private static final int SNAP_VELOCITY = 1000;

    /**
     * State: no touch input.
     */
    private static final int TOUCH_STATE_REST = 0;

    /**
     * State: scrolling.
     */
    private static final int TOUCH_STATE_SCROLLING = 1;
    /**
     * Width of one page
     */
    int elementWidth;
    /**
     * Touch state.
     */
    private int mTouchState = TOUCH_STATE_REST;

    /**
     * Touch slop. Used to detect if touch has moved.
     */
    private int mTouchSlop = 0;

    int displayWidth;

    int displayHeight;

    /**
     * Upper bound for a snap target's offset: snapToScreen and setToScreen ignore a page whose
     * offset page*elementWidth exceeds it. onMeasure recomputes it on every measure pass.
     */
    int maxScrolling;

    /*
     * listener for page changed
     */
    OnPageChangedListener onPageChangedListener;

	/**
	 * Measured width of each child by index, filled in onMeasure; GONE children keep 0.
	 */
	public int [] childsWidth;

	/**
	 * These five lists run parallel to the children. The extended addView appends to each, so
	 * index i in any list belongs to child i as long as pages are added only through that method.
	 */
	private List<Bitmap> bitmaps = null;

	private List<Integer> states = null;

	private List<ImageView> images = null;

	private List<TextView> texts = null;

	private List<TextView> names = null;

	/**
	 * Page index to report on the next draw; -1 means no request is pending.
	 */
	private int showPage = -1;

	/**
	 * Receives the HANDLER_SHOW_PAGE message sent from onDraw.
	 */
	private Handler handler;

	boolean blockMeasure;
   
	/**
	 * Reads the platform touch slop once; onInterceptTouchEvent compares horizontal drift against
	 * it.
	 */
	public PackageDragableSpace(Context context) {
		super(context);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(getContext()).
        getScaledTouchSlop();

		setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		images = new ArrayList<ImageView>();
		texts = new ArrayList<TextView>();
		states = new ArrayList<Integer>();
		names = new ArrayList<TextView>();
		bitmaps = new ArrayList<Bitmap>();
		// onDraw reports a page asked for through showPage, so this group draws itself
		setWillNotDraw(false);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		p2("on size changed");
		blockMeasure = true;
	}

	/**
	 * Registers a page. The extras go into the parallel lists at the index the child gets when
	 * addView(View) appends it at the end, so the position-based getters and setters address this
	 * page.
	 */
	public void addView(View v, ImageView image, TextView text, TextView name, Bitmap bitmap, int packageState) {
		images.add(image);
		texts.add(text);
		names.add(name);
		states.add(packageState);
		bitmaps.add(bitmap);
		addView(v);
	}

	/**
	 * position must be a valid page index, otherwise List.get throws IndexOutOfBoundsException.
	 */
	public void hideTextViews(int position) {
		getTextTextView(position).setVisibility(View.GONE);
		getNameTextView(position).setVisibility(View.GONE);
	}
	
	/**
	 * Name and text labels are mutually exclusive: showing one hides the other, as in setText.
	 */
	public void setName(int position, String name) {
		TextView tv = getNameTextView(position);
		tv.setText(name);
		tv.setVisibility(View.VISIBLE);
		getTextTextView(position).setVisibility(View.GONE);
	}
	
	public void setText(int position, String text) {
		TextView tv = getTextTextView(position);
		tv.setText(text); 
		tv.setVisibility(View.VISIBLE);
		getNameTextView(position).setVisibility(View.GONE);
	}

	/**
	 * Keeps the stored bitmap and the visible ImageView in step for that page.
	 */
	public void setBitmap(int position, Bitmap bitmap) {
		bitmaps.set(position, bitmap);
		getImageView(position).setImageDrawable(new MyBitmapDrawable(bitmap));
	}

	public Bitmap getBitmap(int position) {
		return bitmaps.get(position);
	}
	
	public TextView getNameTextView(int position) {
		return names.get(position);
	}

	public TextView getTextTextView(int position) {
		return texts.get(position);
	}

	public ImageView getImageView(int position) {
		return images.get(position);
	}

	public int getPackageState(int position) {
		return states.get(position);
	}

	public void setPackageState(int position, int state) {
		states.set(position, state);
	}

	/**
	 * sets the listener for the page changed
	 * 
	 * @param onPageChangedListener
	 */
	public void setOnPageChangedListener(
			OnPageChangedListener onPageChangedListener) {
		this.onPageChangedListener = onPageChangedListener;
	}

	/**
	 * Returns the current screen (zero based)
	 * 
	 * @return
	 */
	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	/**
	 * Return number of screens
	 * 
	 * @return
	 */
	public int getNumberOfScreens() {
		return numberOfScreens;
	}


	/**
	 * Decides whether this group takes the gesture from its children. Returning true sends the
	 * rest of the gesture to onTouchEvent. A MOVE that arrives while already scrolling is claimed
	 * at once.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
        if ((action == MotionEvent.ACTION_MOVE) &&
                (mTouchState != TOUCH_STATE_REST)) {
            return true;
        }

        final float x = ev.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                // A DOWN while a snap animation is still running is claimed immediately, so the
                // user can catch a moving page.
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
                        : TOUCH_STATE_SCROLLING;
                break;

            case MotionEvent.ACTION_MOVE:
                // Drift is measured from the DOWN position, because MOVE does not update
                // mLastMotionX here. With a slop of 16 px, a drift of 17 px starts scrolling.
                final int xDiff = (int) Math.abs(x - mLastMotionX);
                boolean xMoved = xDiff > mTouchSlop;

                if (xMoved) {
                	
                     // Scroll if the user moved far enough along the X axis
                	mTouchState = TOUCH_STATE_SCROLLING;
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release the drag
                mTouchState = TOUCH_STATE_REST;
                break;
        }

        return mTouchState != TOUCH_STATE_REST;

	}

	
	/**
	 * Performs the drag itself. MOVE scrolls by the finger delta within bounds, and UP chooses the
	 * target page and starts the snap. Always returns true so that the rest of the gesture keeps
	 * arriving here.
	 */
	public boolean onTouchEvent (MotionEvent event) {
		// The tracker is obtained lazily on the first event of a gesture and released on UP.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
		// on press, stop any running animation and remember the position
		case MotionEvent.ACTION_DOWN:
			// Stopping the animation makes the drag start from the current frame position, so the
			// Scroller does not fight the finger.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}

			mLastMotionX = x;
			p("this.getScrollX()=" + this.getScrollX());
			break;
		
        case MotionEvent.ACTION_MOVE:
            // A positive delta means the finger moved left, which raises the scroll offset and
            // reveals pages further right.
            int deltaX = (int) (mLastMotionX - x);
            mLastMotionX = x;
            
            if (deltaX < 0) {
                // Rightward drags are clamped at offset 0: with mScrollX 30 and delta -50,
                // scrollBy(-30) stops exactly at the left edge.
                if (mScrollX > 0) {
                    scrollBy(Math.max(-mScrollX, deltaX), 0);
                }
            } else if (deltaX > 0) {
            	// Room left to scroll is the last child's right edge, minus the current scroll,
            	// minus two page widths. E.g. right 1000, scroll 500 and elementWidth 200 leave
            	// 100, so a delta of 150 is cut to 100.
            	int allowedLeft = this.getChildAt(this.getChildCount()-1).getRight() - mScrollX
                        -elementWidth*2;
                if (allowedLeft > 0) {
                    scrollBy(Math.min(allowedLeft, deltaX), 0);
                }
            }
            break;
        case MotionEvent.ACTION_UP:   
			// Units of 1000 give pixels per second. A positive x velocity is a rightward fling,
			// which goes back one page.
			final VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();

			if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
				// Fling hard enough to move left
				snapToScreen(mCurrentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
				// Fling hard enough to move right
				snapToScreen(mCurrentScreen + 1);
			} else {
				// Slow release: snap to whichever page is nearest the current scroll.
				snapToDestination();
			}

			// Recycling and nulling the tracker makes the next gesture obtain a fresh one.
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}

			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// Mirrors the view's real scroll after every event, so the next bounds check and snap
		// start from where scrollBy left off.
		mScrollX = getScrollX();
		return true;
	}

	private void snapToDestination() {
		final int screenWidth = elementWidth;
		// Rounds to the nearest page: with elementWidth 200, a scroll of 299 gives page 1 and 300
		// gives page 2. elementWidth of zero (fewer than two visible pages) gives page 0.
		int whichScreen = screenWidth > 0 ? (mScrollX + (screenWidth / 2)) / screenWidth : 0;

		// Clamps to a valid index. With no children, numberOfScreens-1 is -1, which snapToScreen
		// then ignores.
		if (whichScreen >= numberOfScreens) {
			whichScreen = numberOfScreens - 1;
		} else if (whichScreen <= -1) {
			whichScreen = 0;
		}
		
		snapToScreen(whichScreen);
	}

	/**
	 * Sums the widths of pages 0 through whichScreen inclusive: widths 100, 200, 300 and
	 * whichScreen 1 give 300. whichScreen must be below childsWidth.length.
	 */
	public int getWidth(int whichScreen) {
		int w = 0;
		for(int k = 0;k<=whichScreen;k++) {
			w+=childsWidth[k];
		}
		return w;
	}

	/**
	 * Same as the one-argument form but with a caller-chosen duration in ms. For an out-of-range
	 * page, or an offset beyond maxScrolling, the page, animation and listener are left untouched.
	 * invalidate runs either way so that computeScroll picks up any scroll that was started.
	 */
	public void snapToScreen(int whichScreen, int duration) {
		// get the valid layout page
		if ((whichScreen < numberOfScreens) && (whichScreen >= 0)) {
			final int  newX = whichScreen * elementWidth;
			final int delta = newX - mScrollX;
			if(newX<=maxScrolling) {
				mCurrentScreen = whichScreen;
				mScroller.startScroll(mScrollX, 0, delta, 0, duration);
				if (onPageChangedListener != null) {
					onPageChangedListener.onPageChanged(mCurrentScreen,
							numberOfScreens);
				}
			}
		}

		invalidate();
	}

	
	/**
	 * Duration grows with distance at two ms per pixel: a 200 px move takes 400 ms.
	 */
	public void snapToScreen(int whichScreen) {
		// get the valid layout page
		if ((whichScreen < numberOfScreens) && (whichScreen >= 0)) {

			int scrollX = mScrollX;
			final int  newX = whichScreen * elementWidth;
			final int delta = newX - mScrollX;
			p("\t\t\t\t newX="+newX+"   delta="+delta+"  maxScrolling="+maxScrolling);
			// mCurrentScreen changes and the listener fires only when a scroll actually starts.
			if(newX<=maxScrolling) {
				mCurrentScreen = whichScreen;
				mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 2);
				if (onPageChangedListener != null) {
					onPageChangedListener.onPageChanged(mCurrentScreen,
							numberOfScreens);
				}
			}

		}

		invalidate();
	}

	/**
	 * Only records the request; the message goes out during the next draw pass.
	 */
	public void showPage(Handler handler, int showPage) {
		this.showPage  = showPage;
		this.handler = handler;
	}

	public void onDraw(Canvas c) {
		super.onDraw(c);
		if(showPage>=0) {
			if(handler!=null) {
				// HANDLER_SHOW_PAGE carries the page in arg1; showPage is reset so the message goes
				// out once per request.
				handler.sendMessage(handler.obtainMessage(MainMenuActivity.HANDLER_SHOW_PAGE,showPage,0));
			}
			showPage  =-1;
		}

	}
	/**
	 * Jumps without visible travel: startScroll begins at newX with zero delta, so computeScroll's
	 * first step scrolls straight to newX.
	 */
	public void setToScreen(int whichScreen) {
		// get the valid layout page
		p("setToScreen:"+whichScreen);
		if ((whichScreen < numberOfScreens) && (whichScreen >= 0)) {
			final int  newX = whichScreen * elementWidth;
			p("\t\t\t\t newX="+newX+"   getWidth()="+getWidth());
			
			if(newX<=maxScrolling) {
				mCurrentScreen = whichScreen;
				mScroller.startScroll(newX, 0, 0, 0, 10);
				if (onPageChangedListener != null) {
					onPageChangedListener.onPageChanged(mCurrentScreen,
							numberOfScreens);
				}
			}

		}

		invalidate();
	}


	/**
	 * Places visible children left to right at x = 0, w1, w1+w2 and so on, at their measured sizes
	 * with top 0; GONE children take no space. The listener is then told page 0 of count, where
	 * count includes GONE children.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		isOnLayout = true;
		int childLeft = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth,
						child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		if (onPageChangedListener != null) {
			onPageChangedListener.onPageChanged(0, count);
		}
	}

	/**
	 * Measures every child with this group's own specs. elementWidth is taken from child 1, so
	 * page offsets assume every page is as wide as the second child. With child 1 GONE, or fewer
	 * than two children, elementWidth stays 0 and every page maps to offset 0.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		isOnMeasure = true;
		elementWidth = 0;
		maxScrolling = 0;
		int count;
		count = getChildCount();
		numberOfScreens = count;
		int maxWidth = 0;
		int maxHeight = 0;
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		childsWidth = new int [count];
		int fullWidth = 0; 
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.getLayoutParams();
				int childRight = child.getMeasuredWidth();
				int childBottom = child.getMeasuredHeight();

				childsWidth[i] = childRight;
				if(i==1) {
					elementWidth = childRight;
				}
				if(count>2) {
					if(i<(count-2)) {
						maxScrolling +=childRight;
					} else if (i==(count-2)) {
						maxScrolling +=childRight/2;
					}
				} else if(count==2&&i==1) {
					maxScrolling = childRight;
				}
				fullWidth+= childRight;
				p("i=" + i+ "   childRight="+childRight+"  childBottom="+childBottom);
				maxWidth = Math.max(maxWidth, childRight);
				maxHeight = Math.max(maxHeight, childBottom);
			}
		}
		
		p("fullWidth="+fullWidth+"   displayWidth="+displayWidth);
		p("maxScrolling="+maxScrolling);
		// maxScrolling ends as the total width of the visible children: three pages of 200 give
		// 600, so page 2 at offset 400 passes the snap check.
		maxScrolling = fullWidth;
		maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
		// The group's own width is the widest child, not the sum, so one page shows at a time and
		// the rest is reached by scrolling.
		setMeasuredDimension(resolveSize(Math.max(maxWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(maxHeight, heightMeasureSpec));
		
	}
	
	
	public void setDisplayParameters(int displayWidth, int displayHeight) {
		this.displayWidth = displayWidth;
		this.displayHeight = displayHeight;
		
	}

	/**
	 * Runs during drawing. While the Scroller is active, it moves to the interpolated x and
	 * requests another frame, so a snap advances only through this repeated invalidation.
	 */
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Keeps mScrollX current so that a touch during the animation starts from the visible
			// position.
			mScrollX = mScroller.getCurrX();
			scrollTo(mScrollX, 0);
			postInvalidate();
		} 
	}

	public void p(String s) {
	}

	public void p2(String s) {
	}

}
