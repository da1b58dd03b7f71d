package com.valterix.android.cutnroll;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.HostSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of a run under Robolectric, as Android does it for a user: starts the launcher
 * activity, lets the main looper run in real time, starts and finishes the activities the app asks
 * for, delivers taps, swipes and Back to the window on top, and shows what is on screen.
 */
public class Host {
	/**
	 * A frame is drawn when more than 30 ms of wall time has passed since the last one.
	 */
	private static final long FRAME_MILLIS = 30;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private long lastDraw;
	/** Intents the app started that no activity of its own handles (a store page, a web page). */
	public final List<Intent> openedElsewhere = new ArrayList<>();
	/** The outside screen shown on top of the app (a store or web page), or null. */
	private Intent outside;

	/** Starts the manifest's launcher activity, as the launcher does. */
	public static Host launch() {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		// The device's media decoder: every sound the app ships plays (1 s long).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Host host = new Host();
		host.start(launch);
		return host;
	}

	/** Starts the activity of an explicit intent on top of the stack. */
	public Host start(Intent intent) {
		// The activity underneath loses focus and is then paused and stopped, in the order Android
		// uses.
		if (!stack.isEmpty())
			top().windowFocusChanged(false).pause().stop();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// the started activity's window is on top and gets the input focus
			stack.add(Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	/** Starts an activity of the app by its class name, as `am start` does (e.g. "TestActivity"). */
	public Host open(String className) {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// A name without a dot is taken as a class of the app's package, so "TestActivity" becomes
		// pkg + ".TestActivity".
		return start(new Intent().setClassName(pkg, className.contains(".") ? className : pkg + "." + className));
	}

	/** The device loses its connection (no active network, no Wi-Fi, no mobile data). */
	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	public Activity activity() {
		return top().get();
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	/** Lets the main looper run for the given wall time, with the app's own threads running too. */
	public Host run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			// Each pass moves the paused main looper 10 ms on its clock, while the sleep gives the
			// app's own threads wall time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			followActivities();
			if (!stack.isEmpty() && System.currentTimeMillis() - lastDraw > FRAME_MILLIS)
				draw();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end && !stack.isEmpty());
		return this;
	}

	/** Runs until the condition holds, at most the given wall time; true if it held. */
	public boolean runUntil(java.util.function.BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			// Each check runs at least 20 ms, so a condition is only seen at that step.
			run(20);
		}
		return true;
	}

	/** Starts what the top activity asked for, and drops finished activities, as the system does. */
	private void followActivities() {
		if (stack.isEmpty())
			return;
		// One started intent is taken per pass, and any others wait for later passes.
		Intent next = shadowOf(activity()).getNextStartedActivity();
		if (next != null) {
			if (next.getComponent() != null)
				start(next);
			else {
				openedElsewhere.add(next);
				System.out.println("[host] opened elsewhere: " + next.getAction() + " " + next.getData());
				// the outside screen comes on top: the app's activity is paused and stopped
				if (outside == null)
					top().windowFocusChanged(false).pause().stop();
				outside = next;
			}
		}
		// The loop goes from the top down, so removing an entry does not shift the ones still to
		// check.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				// Only the top activity is still resumed; start already paused and stopped the
				// ones under it.
				if (wasTop) c.pause();
				c.stop().destroy();
				if (wasTop && !stack.isEmpty())
					top().restart().start().resume().windowFocusChanged(true);
			}
		}
	}

	/** The user leaves the app (Home): the top activity is paused and stopped. */
	public Host background() {
		top().windowFocusChanged(false).pause().stop();
		return this;
	}

	/** The user comes back to the app. */
	public Host foreground() {
		top().restart().start().resume().windowFocusChanged(true);
		return this;
	}

	/** Finishes a game screen left on top, so its timers and threads stop. */
	public void leaveGame() {
		if (!finished() && activity() instanceof GameActivity)
			activity().finish();
		run(100);
	}

	public boolean finished() {
		return stack.isEmpty();
	}

	/** The dialog on top, or null. */
	public Dialog dialog() {
		Dialog top = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				top = d;
		return top;
	}

	private View window() {
		Dialog d = dialog();
		return d != null ? d.getWindow().getDecorView() : activity().getWindow().getDecorView();
	}

	/** Taps at a point of the window on top. */
	public Host tap(float x, float y) {
		return swipe(x, y, x, y);
	}

	/** A finger put down at one point, moved in steps to the other and lifted. */
	public Host swipe(float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// A tap sends no moves. A swipe sends 5, 20 ms apart: from (400, 150) to (400, 300) they
		// are at y 180, 210, 240, 270 and 300.
		int steps = (x0 == x1 && y0 == y1) ? 0 : 5;
		for (int i = 1; i <= steps; i++) {
			run(20);
			touch(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
		}
		touch(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
		return run(50);
	}

	/** A finger held down at a point for a while, then lifted. */
	public Host press(float x, float y, long millis) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		run(millis);
		touch(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		return run(50);
	}

	private void touch(MotionEvent e) {
		Dialog d = dialog();
		if (outside != null) {
			// the outside screen on top gets it
		} else if (d != null)
			d.dispatchTouchEvent(e);
		else
			activity().dispatchTouchEvent(e);
		// The event is recycled after dispatch, so callers must not keep it.
		e.recycle();
	}

	/** Taps the middle of the shown view with this id name (e.g. "MainMenuToolsButton"). */
	public Host click(String idName) {
		View v = find(idName);
		if (v == null)
			throw new AssertionError("no view shown with id " + idName);
		return tapView(v);
	}

	/** Taps the shown view whose text is this (a button's or a list item's label). */
	public Host clickText(String text) {
		for (View v : shown(window()))
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
				return tapView(v);
		throw new AssertionError("no view shown with text " + text);
	}

	private Host tapView(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return tap(at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
	}

	/** The shown view with this id name in the window on top, or null. */
	public View find(String idName) {
		int id = activity().getResources().getIdentifier(idName, "id", activity().getPackageName());
		for (View v : shown(window()))
			if (v.getId() == id)
				return v;
		return null;
	}

	/** Presses and releases Back, delivered to the window on top. */
	public Host back() {
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		Dialog d = dialog();
		if (outside != null) {
			// Back closes the outside screen; the activity under it comes back
			outside = null;
			top().restart().start().resume().windowFocusChanged(true);
		} else if (d != null) {
			d.dispatchKeyEvent(down);
			d.dispatchKeyEvent(up);
		} else {
			activity().dispatchKeyEvent(down);
			activity().dispatchKeyEvent(up);
		}
		return run(100);
	}

	private static List<View> shown(View root) {
		List<View> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<View> out) {
		// A hidden view is skipped together with all of its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		out.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				collect(g.getChildAt(i), out);
		}
	}

	/** The texts and buttons on screen, one a line. */
	public String describe() {
		if (outside != null)
			return "screen: outside the app: " + outside.getAction() + " " + outside.getDataString() + "\n";
		StringBuilder sb = new StringBuilder("screen: " + activity().getClass().getSimpleName() + "\n");
		describe(activity().getWindow().getDecorView(), sb);
		Dialog d = dialog();
		if (d != null) {
			sb.append("dialog:\n");
			describe(d.getWindow().getDecorView(), sb);
		}
		if (lastToast() != null)
			sb.append("last toast: ").append(lastToast()).append('\n');
		return sb.toString();
	}

	/** The text of the last toast shown, its own view's text included, or null. */
	public String lastToast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null)
			return null;
		if (t.getView() == null)
			return ShadowToast.getTextOfLatestToast();
		StringBuilder sb = new StringBuilder();
		for (View v : shown(t.getView()))
			if (v instanceof TextView)
				sb.append(((TextView) v).getText());
		return sb.toString();
	}

	private void describe(View root, StringBuilder sb) {
		for (View v : shown(root)) {
			if (!v.getGlobalVisibleRect(new android.graphics.Rect()))
				continue; // scrolled off the screen
			// Only app resource ids, with package byte 0x7f, are named. getResourceEntryName would
			// fail on generated ids.
			String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
			boolean clickable = v.hasOnClickListeners() || v instanceof com.valterix.android.cutnroll.components.GameButton;
			CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
			if ((text != null && text.length() > 0) || (clickable && id != null))
				sb.append("  ").append(clickable ? "button " : "text ").append(id == null ? "" : id)
						.append(text != null && text.length() > 0 ? " \"" + text + "\"" : "").append('\n');
		}
	}

	/** Writes what the display shows into target/NAME.png. */
	public File screenshot(String name) throws Exception {
		Bitmap b = draw();
		File f = new File("target", name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Draws the activity's window and a shown dialog over it, as the display does each frame. */
	private Bitmap draw() {
		lastDraw = System.currentTimeMillis();
		View decor = activity().getWindow().getDecorView();
		// The size is at least 1x1, since createBitmap rejects zero sizes, which a window has
		// before its first layout.
		Bitmap b = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		if (outside != null) {
			// the outside screen: a plain page naming what was opened
			c.drawColor(Color.WHITE);
			android.graphics.Paint p = new android.graphics.Paint();
			p.setTextSize(20);
			c.drawText(outside.getAction() + " " + outside.getDataString(), 20, b.getHeight() / 2f, p);
			return b;
		}
		c.drawColor(Color.BLACK);
		// A surface shows its last frame through the window, behind the views.
		for (View v : shown(decor))
			if (v instanceof SurfaceView) {
				Bitmap frame = ((HostSurfaceView) Shadow.extract(v)).getLastFrame();
				int[] at = new int[2];
				v.getLocationInWindow(at);
				if (frame != null)
					c.drawBitmap(frame, at[0], at[1], null);
			}
		// The window background is taken off while drawing so it does not cover the surface frames
		// drawn first. It is put back afterwards.
		Drawable windowBackground = decor.getBackground();
		decor.setBackground(null);
		decor.draw(c);
		decor.setBackground(windowBackground);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			c.save();
			// A dialog is centred over the activity window.
			c.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
			dv.draw(c);
			c.restore();
		}
		return b;
	}
}
