// Stand-in for the host's SurfaceView surface, which Robolectric lacks (its holder never calls
// surfaceCreated and lockCanvas returns null). Registered in robolectric.properties for every run
// under Robolectric: the holder's callbacks run when the view is attached and detached, lockCanvas
// lends a bitmap-backed canvas of the view's size, and a posted frame is kept as the last frame.
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {
	/** A device's display posts at most one frame in this many milliseconds. */
	private static final long FRAME_MILLIS = 16;

	@RealObject
	private SurfaceView view;
	private final Holder holder = new Holder();
	private volatile Bitmap lastFrame;

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		// Only surfaceCreated is called here; Android then also calls surfaceChanged with the
		// size, which this stub never does.
		for (SurfaceHolder.Callback c : holder.callbacks)
			c.surfaceCreated(holder);
	}

	@Implementation
	protected void onDetachedFromWindow() {
		for (SurfaceHolder.Callback c : holder.callbacks)
			c.surfaceDestroyed(holder);
	}

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** The last frame posted to the surface, or null before the first. */
	public Bitmap getLastFrame() {
		return lastFrame;
	}

	private static void pause(long millis) {
		if (millis <= 0)
			return;
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private class Holder implements SurfaceHolder {
		final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();
		private final ReentrantLock lock = new ReentrantLock();
		private Bitmap buffer;
		private long lastPost;

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			int w = view.getWidth(), h = view.getHeight();
			if (w <= 0 || h <= 0) {
				pause(FRAME_MILLIS);
				return null;
			}
			lock.lock();
			if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h)
				buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			return new Canvas(buffer);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			lastFrame = buffer.copy(Bitmap.Config.ARGB_8888, false);
			lock.unlock();
			pause(lastPost + FRAME_MILLIS - System.currentTimeMillis());
			lastPost = System.currentTimeMillis();
		}

		@Override
		public void addCallback(Callback callback) {
			callbacks.addIfAbsent(callback);
		}

		@Override
		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		/**
		 * Returns null, unlike Android, whose holder gives the view's Surface.
		 */
		@Override
		public Surface getSurface() {
			return null;
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, view.getWidth(), view.getHeight());
		}
	}
}
