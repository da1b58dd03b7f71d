/*
 * Holds the game's drawing and geometry helpers: it reads Box2D fixture outlines into flat float
 * arrays or Vector2 lists, flips vertical coordinates against the display height, and creates,
 * loads, copies, scales and rotates bitmaps. The allocating helpers share one recovery path. On
 * OutOfMemoryError they ask BitmapsCache to free about width*height*4 bytes, wait in delayToRetry,
 * and call themselves again, returning null when the cache frees nothing. setLevelParameters sets
 * the cut budget and swaps the background bitmap. AnimationLogic objects run sound, vibration,
 * hiding and sprite-freezing steps when an animation starts or ends, and pass each call down a
 * chain.
 */
package com.valterix.android.cutnroll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.Transform;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameEngine{
	
	/**
	 * Screen size in pixels, shared statically. Y and convertY flip against displayHeight, and the
	 * stream loader that takes no size uses both for its memory estimate.
	 */
	static int displayHeight;
	static int displayWidth;

	/**
	 * Set back to false by clearGameBitmapsCache.
	 */
	private boolean clearGameBitmapsCache;
	private Handler handler;
	LevelParams levelParameters;
	private int availableCuts;
	private static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

	public static final Bitmap.Config BITMAP_CONFIG_565 = Bitmap.Config.RGB_565;

	// =========================================================================== for tmp memory
	static Vector2 temp;
	// ========================================================================================
	public static boolean IN_DITHER;
	/**
	 * Milliseconds that delayToRetry spins before a failed allocation is tried again.
	 */
	public static long RETRY_DELAY;
	/**
	 * Cache cells keyed by name; clearGameBitmapsCache empties it.
	 */
	Map<String, BitmapsCache.Cell> gameBitmapsMap;

	
	AnimationObject heroObject;
	String backgroundName;
	Bitmap backgroundBitmap;
	int packageIndex;
	boolean isSound;

	/**
	 * Returns the world-space outline of fixture fixtureIndex (-1 means 0), scaled by ratio: polygons as
	 * x,y pairs, circles as {x, y, radius}. Null if fixtureIndex is past the fixture count.
	 */
	private float[] getVerticesFloatArray(Body b, float ratio,
			int fixtureIndex) {
		if (fixtureIndex == -1)
			fixtureIndex = 0;
		float[] result = null;
		Transform t = b.getTransform();
		int len = b.getFixtureList().size();
		List<Fixture> fixList = b.getFixtureList();
		Fixture fix;
		for (int k = 0; k < len; k++) {
			if (k != fixtureIndex)
				continue;
			fix = fixList.get(k);

			if (fix.getType() == Shape.Type.Polygon) {
				PolygonShape poly = (PolygonShape) fix
						.getShape();
				int vertexCount = poly.getVertexCount();
				result = new float[vertexCount * 2];
				for (int l = 0; l < vertexCount; l++) {
					// getVertex writes the local vertex into the shared static temp, and t.mul
					// turns it into world coordinates in place.
					poly.getVertex(l, temp);
					t.mul(temp);
					// ratio scales world units. For example, a world vertex at (2, 3) with ratio
					// 32 is stored as (64, 96).
					result[l * 2] = temp.x * ratio;
					result[l * 2 + 1] = temp.y * ratio;
				}
			} else {
				CircleShape circle = (CircleShape) fix
						.getShape();

				temp = circle.getPosition();
				t.mul(temp);
				result = new float[3];
				result[0] = temp.x * ratio;
				result[1] = temp.y * ratio;
				result[2] = circle
						.getRadius() * ratio;
				// The break only ends the loop early; since only index fixtureIndex passes the filter, the
				// result is the same either way.
				break;
			}
		}

		return result;

	}

	/**
	 * Same outline as the ratio overload but unscaled, and it uses a local Vector2 instead of the
	 * static temp. -1 selects fixture 0, and an index past the fixture count yields null.
	 */
	private float[] getVerticesFloatArray(Body b, int fixtureIndex) {
		if (fixtureIndex == -1)
			fixtureIndex = 0;
		float[] result = null;
		Vector2 temp = new Vector2();
		Transform t = b.getTransform();
		int len = b.getFixtureList().size();
		List<Fixture> fixList = b.getFixtureList();
		Fixture fix;
		for (int k = 0; k < len; k++) {
			if (k != fixtureIndex)
				continue;
			fix = fixList.get(k);

			if (fix.getType() == Shape.Type.Polygon) {
				PolygonShape poly = (PolygonShape) fix
						.getShape();
				int vertexCount = poly.getVertexCount();
				result = new float[vertexCount * 2];
				for (int l = 0; l < vertexCount; l++) {
					poly.getVertex(l, temp);
					t.mul(temp);
					result[l * 2] = temp.x;
					result[l * 2 + 1] = temp.y;
				}
			} else {
				CircleShape circle = (CircleShape) fix
						.getShape();
				temp = circle.getPosition();
				t.mul(temp);
				result = new float[3];
				result[0] = temp.x;
				result[1] = temp.y;
				result[2] = circle.getRadius();
			}
		}

		return result;

	}

	/**
	 * Unscaled outline of fixture 0 only, with polygons as x,y pairs and circles as {x, y,
	 * radius}. Returns null for a null body or a body without fixtures.
	 */
	private float[] getVerticesFloatArray(Body b) {

		float[] result = null;
		if (b == null)
			return result;
		Vector2 temp = new Vector2();
		Transform t = b.getTransform();
		int len = b.getFixtureList().size();
		List<Fixture> fixList = b.getFixtureList();
		Fixture fix;
		// only the first fixture is taken into account
		if (len > 0) {
			fix = fixList.get(0);

			if (fix.getType() == Shape.Type.Polygon) {
				PolygonShape poly = (PolygonShape) fix
						.getShape();
				int vertexCount = poly.getVertexCount();
				result = new float[vertexCount * 2];
				for (int l = 0; l < vertexCount; l++) {
					poly.getVertex(l, temp);
					t.mul(temp);
					result[l * 2] = temp.x;
					result[l * 2 + 1] = temp.y;
				}
			} else {
				CircleShape circle = (CircleShape) fix
						.getShape();
				temp = circle.getPosition();
				t.mul(temp);
				result = new float[3];
				result[0] = temp.x;
				result[1] = temp.y;
				result[2] = circle.getRadius();
			}
		}

		return result;

	}
	/**
	 * Vector2 form of the fixture-0 outline. Polygon vertices are moved into world space in place,
	 * and a circle gives its world center followed by (radius, 0). Returns null when there are no
	 * fixtures; a null body throws.
	 */
	private Vector2[] getVertices(Body b) {

		Vector2[] result = null;
		Transform temp = b.getTransform();
		int len = b.getFixtureList().size();
		List<Fixture> fixList = b.getFixtureList();
		Fixture fix;

		// only the first fixture is taken into account
		if (len > 0) {
			fix = fixList.get(0);

			if (fix.getType() == Shape.Type.Polygon) {
				PolygonShape poly = (PolygonShape) fix
						.getShape();
				int vertexCount = poly.getVertexCount();
				result = new Vector2[vertexCount];
				for (int l = 0; l < vertexCount; l++) {
					result[l] = new Vector2();
					poly.getVertex(l, result[l]);
					temp.mul(result[l]);
				}
			} else {
				CircleShape circle = (CircleShape) fix
						.getShape();
				// circle: center and (radius, 0)
				result = new Vector2[2];
				result[0] = circle.getPosition();
				temp.mul(result[0]);
				result[1] = new Vector2(
						circle.getRadius(), 0.0f);
			}
		}

		return result;
	}

	
	/**
	 * Mirrors a box of height h against displayHeight. For example, with displayHeight 800, y 100
	 * and h 50 the result is 650.
	 */
	public int Y(int y, int h) {
		return displayHeight - y - h;
	}
	/**
	 * Float form of Y. For example, 800 - 12.5 - 30 = 757.5.
	 */
	public float convertY(float y, float h) {
		return displayHeight - y - h;
	}
	/**
	 * Plays nothing unless isSound is set.
	 */
	public void playSound(int id) {
		if (isSound) {
			MediaController.playSound(id);
		}
	}


	/**
	 * Allocates an ARGB_8888 bitmap filled with colorMap, where 0 leaves it transparent. The OOM
	 * estimate is 4 bytes per pixel, so 480x800 needs 1,536,000 bytes. recycle is tried before
	 * recycleAllUnLocked, and after either succeeds the method waits and recurses. It keeps
	 * recursing while each new failure is met by a successful recycle.
	 */
	public static Bitmap createBitmap(int displayWidth, int displayHeight, int colorMap) {
		Bitmap result = null;
		try {
			result = Bitmap.createBitmap(displayWidth, displayHeight, DEFAULT_BITMAP_CONFIG);
			Canvas c = new Canvas(result);
			c.drawColor(colorMap);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			int neededBytes = displayWidth * displayHeight * 4;
			if (BitmapsCache.recycle( neededBytes)) {
				if (delayToRetry()) {
					result = createBitmap(displayWidth, displayHeight, colorMap);
				}
			} else if (BitmapsCache.recycleAllUnLocked( neededBytes)) {
				if (delayToRetry()) {
					result = createBitmap(displayWidth, displayHeight, colorMap);
				}
			} else {
				p("NO MEMORY");
				result = null;
			}
		}
		return result;
	}

	/**
	 * Draws layer onto model in place with its top-left at (x, y) and returns that same model, so
	 * model must be a mutable bitmap for the Canvas.
	 */
	public static Bitmap drawBitmapOnBitmap( Bitmap model, Bitmap layer,
	        int x, int y, Paint paint) {
		Canvas c = new Canvas(model);
		c.drawBitmap(layer, x, y, paint);
		return model;
	}

	public static Bitmap drawBitmapOnBitmap(Bitmap model, Bitmap layer,
			int x, int y) {
		Canvas c = new Canvas(model);
		c.drawBitmap(layer, x, y, null);
		return model;
	}

	/**
	 * Loads the asset at w x h through createBitmapFromStream and wraps the result as a Drawable.
	 */
	public static Drawable createDrawableFromStream(
			String nameAsset, Context context, int w, int h, Bitmap.Config conf) {
		Bitmap result = createBitmapFromStream(nameAsset, context, w, h, conf);
		Drawable back = createDrawableFromBitmap(result);
		return back;

	}

	/**
	 * getCurrent on a BitmapDrawable returns the drawable itself.
	 */
	public static Drawable createDrawableFromBitmap(Bitmap bm) {
		Drawable result = new android.graphics.drawable.BitmapDrawable(bm)
				.getCurrent();
		return result;

	}

	/**
	 * Decodes the asset with the given config and with dithering always on. If the size differs it
	 * scales to exactly w x h and recycles the unscaled decode. Any other exception is printed and
	 * gives null; this includes a missing asset or a null decode, which fails at getWidth.
	 */
	public static Bitmap createBitmapFromStream(String nameAsset, Context context, int w, int h, Bitmap.Config conf) {
		Bitmap bm = null;
		try {
			InputStream is = context.getAssets().open(nameAsset);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = conf;
			options.inDither = true;
			bm = BitmapFactory.decodeStream(is, null, options);
			// A size match returns the decoded bitmap directly and skips a second full-size
			// allocation.
			if (bm.getWidth() == w && bm.getHeight() == h) {
				is.close();
				return bm;
			} else {
				Bitmap resized = Bitmap.createScaledBitmap(bm, w, h, true);
				GameEngine.recycleBitmap(bm);
				is.close();
				return resized;
			}

		} catch (OutOfMemoryError e) {
			 e.printStackTrace();
		// The retry estimate uses the target size at 4 bytes per pixel, for example 200x100 gives
		// 80,000 bytes.
		int neededBytes = w * h * 4;
			if (BitmapsCache.recycle( neededBytes)) {
				if (delayToRetry()) {
					return createBitmapFromStream(nameAsset, context, w, h, conf);
				}
			} else if (BitmapsCache.recycleAllUnLocked( neededBytes)) {
				if (delayToRetry()) {
					return createBitmapFromStream(nameAsset, context, w, h, conf);
				}
			} else {
				p("NO MEMORY");
				return null;
			}

		} catch (Exception e) {
			 e.printStackTrace();
			bm = null;
		}
		return bm;
	}

	/**
	 * Same steps as the config overload, but it decodes as ARGB_8888 and dithers according to
	 * IN_DITHER.
	 */
	public static Bitmap createBitmapFromStream(String nameAsset, Context context, int w, int h) {
		Bitmap bm = null;
		try {
			InputStream is = context.getAssets().open(nameAsset);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = DEFAULT_BITMAP_CONFIG;

			options.inDither = IN_DITHER;
			bm = BitmapFactory.decodeStream(is, null, options);
			if (bm.getWidth() == w && bm.getHeight() == h) {
				is.close();
				return bm;
			} else {
				Bitmap resized = Bitmap.createScaledBitmap(bm, w, h, true);
				GameEngine.recycleBitmap(bm);
				is.close();
				return resized;
			}

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			int neededBytes = w * h * 4;
			if (BitmapsCache.recycle( neededBytes)) {
				if (delayToRetry()) {
					return createBitmapFromStream(nameAsset, context, w, h);
				}
			} else if (BitmapsCache.recycleAllUnLocked(neededBytes)) {
				if (delayToRetry()) {
					return createBitmapFromStream(nameAsset, context, w, h);
				}
			} else {
				p("NO MEMORY");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bm = null;
		}
		return bm;
	}

	/**
	 * Decodes at the asset's own size with no scaling.
	 */
	public static Bitmap createBitmapFromStream(String nameAsset, Context context) {
		Bitmap bm = null;
		try {
			InputStream is = context.getAssets().open(nameAsset);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = DEFAULT_BITMAP_CONFIG;

			options.inDither = IN_DITHER;
			bm = BitmapFactory.decodeStream(is, null, options);
			is.close();
			return bm;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// The asset's size is unknown before decoding, so a full-screen ARGB bitmap serves as
			// the estimate.
			int neededBytes = displayWidth * displayHeight * 4;
			if (BitmapsCache.recycle(neededBytes)) {
				if (delayToRetry()) {
					return createBitmapFromStream(nameAsset, context);
				}
			} else if (BitmapsCache.recycleAllUnLocked( neededBytes)) {
				if (delayToRetry()) {
					return createBitmapFromStream(nameAsset, context);
				}
			} else {
				p("NO MEMORY");
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			bm = null;
		}
		return bm;
	}

	public int getAvailableCuts() {
		return availableCuts;
	}
 
	/**
	 * Subtracts center from each interleaved x,y pair in place. For example, center (5, 5) turns
	 * [7, 8] into [2, 3]. A circle array {x, y, r} has length 3, so len is 1 and the radius is
	 * left untouched.
	 */
	public static void alignVertices(Vector2 center, float[] vert) {
		int len = vert.length / 2;
		for (int k = 0; k < len; k++) {
			vert[k * 2] -= center.x;
			vert[k * 2 + 1] -= center.y;
		}
	}

	/**
	 * A null lp changes nothing. Otherwise the cut budget and package index always come from lp,
	 * while the background is reloaded only under the check below.
	 */
	public void setLevelParameters(LevelParams lp, int packageIndex) {
		if(lp != null)
		if( lp.background !=null)
		if (backgroundName != null && !lp.background.contentEquals(backgroundName)) {
			backgroundName = lp.background;
			backgroundBitmap = BitmapsCache.getBitmap(lp.background,
		displayWidth, displayHeight, BITMAP_CONFIG_565, GameActivity.class);
		}
		if(lp != null) {
		this.levelParameters = lp;
		availableCuts = lp.cutLimit;
		this.packageIndex = packageIndex;
		}
	}

	
	/**
	 * Requests garbage collection, then busy-waits RETRY_DELAY milliseconds on the calling thread.
	 * It always returns true, so the callers' retry branches always run.
	 */
	public static boolean delayToRetry() {
		 System.gc();
		long start = System.currentTimeMillis();
		int j = 0;
		// The counter j exists only to give the wait loop a body.
		while ((System.currentTimeMillis() - start) < RETRY_DELAY) {
			j++;
		}

		return true;
	}

	/**
	 * Makes a full-size copy. The OOM estimate uses the source dimensions at 4 bytes per pixel.
	 */
	public static Bitmap copyBitmap(Bitmap bitmap) {
		Bitmap result = null;
		try {
			result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			int neededBytes = bitmap.getWidth() * bitmap.getHeight() * 4;
			if (BitmapsCache.recycle(neededBytes)) {
				if (delayToRetry()) {
					result = copyBitmap(bitmap);
				}
			} else if (BitmapsCache.recycleAllUnLocked(neededBytes)) {
				if (delayToRetry()) {
					result = copyBitmap(bitmap);
				}
			} else {
				p("NO MEMORY");
				return null;
			}
		}
		return result;
	}

	/**
	 * On OOM it retries scaling the same source, with the estimate taken from the target size.
	 */
	public static Bitmap resizeBitmap(Bitmap result, int width, int height) {
		try {
			result = Bitmap.createScaledBitmap(result, width, height, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			int neededBytes = width * height * 4;
			if (BitmapsCache.recycle(neededBytes)) {
				if (delayToRetry()) {
					result = resizeBitmap(result, width, height);
				}
			} else if (BitmapsCache.recycleAllUnLocked(neededBytes)) {
				if (delayToRetry()) {
					result = resizeBitmap(result, width, height);
				}
			} else {
				p("NO MEMORY");
				return null;
			}
		}
		return result;
	}

	/**
	 * Renders d into a transparent w x h bitmap. The callback is then cleared so the drawable
	 * keeps no reference to a view.
	 */
	public static Bitmap createBitmapFromDrawable(Drawable d, int w, int h) {
		Bitmap out = createBitmap(w, h, 0);
		Canvas c = new Canvas(out);
		d.setBounds(0, 0, w, h);
		d.draw(c);
		d.setCallback(null);
		return out;
	}

	/**
	 * Same as above, but at the drawable's minimum size.
	 */
	public static Bitmap createBitmapFromDrawable(Drawable d) {
		int w = d.getMinimumWidth();
		int h = d.getMinimumHeight();
		Bitmap out = createBitmap(w, h, 0);
		Canvas c = new Canvas(out);
		d.setBounds(0, 0, w, h);
		d.draw(c);
		d.setCallback(null);
		return out;
	}

	/**
	 * Draws b rotated by angle degrees about the centre of a square size x size canvas. Integer
	 * division puts the pivot at 25 for size 51.
	 */
	private Bitmap rotateBitmap(Bitmap b, int size, float angle) {
		Bitmap result = createBitmap(size, size, 0);
		Canvas canv = new Canvas(result);
		canv.drawColor(0);
		Matrix m = new Matrix();
		m.postRotate(angle, size / 2, size / 2);
		canv.drawBitmap(b, m, null);
		return result;
	}
	
	Paint bitmapFilterPaint;
	/**
	 * With addPaint set, it draws through the field bitmapFilterPaint. The pivot uses float
	 * division, so size 51 pivots at 25.5.
	 */
	private Bitmap rotateBitmap(Bitmap b, int size, float angle, boolean addPaint) {
		Bitmap result = createBitmap(size, size, 0);
		Canvas canv = new Canvas(result);
		canv.drawColor(0);
		Matrix m = new Matrix();
		m.postRotate(angle, size / 2f, size / 2f);
		if(addPaint){
		canv.drawBitmap(b, m, bitmapFilterPaint);
		} else
			canv.drawBitmap(b, m, null);
		return result;
	}
 
	/**
	 * Fills hero sprite slots 49 to 53 with shrinking copies of sprite 7, each centred in a
	 * transparent bitmap the size of the hero. heroObject.bitmaps must have at least 54 entries
	 * and slot 7 set.
	 */
	private void initHeroAnimationTMP(GameTexture[] gt){
		float[] scale = new float[] { 0.68f, 0.52f, 0.36f, 0.2f, 0.04f };
		int[] btmInd = new int[] { 49, 50, 51, 52, 53 };
		Bitmap bmFear;
		// This local filtering Paint hides the field of the same name.
		Paint bitmapFilterPaint = new Paint();
		bitmapFilterPaint.setFilterBitmap(true);
		// shrinking copies of sprite 7, centered in a hero-sized bitmap
		for (int i = 0; i < btmInd.length; i++) {
			bmFear = createBitmap(
					roundF(heroObject.width),
					roundF(heroObject.height), 0);
			float windth = heroObject.width * scale[i];
			float height = heroObject.height * scale[i];
			// Centres the scaled sprite. For example, a 100x100 hero at scale 0.68 draws 68x68
			// starting at (16, 16).
			float rectLeft = (heroObject.width - windth) / 2;
			float rectTop = (heroObject.height - height) / 2;
			Canvas c = new Canvas(bmFear);
			c.drawBitmap(heroObject.bitmaps[7], null, new RectF(rectLeft, rectTop,
					rectLeft + windth, rectTop + height), bitmapFilterPaint);
			heroObject.bitmaps[btmInd[i]] = bmFear;

		}

	}


	/**
	 * Recycles only cells that are unlocked and owned by GameObject, but drops every key from the
	 * map.
	 */
	public void clearGameBitmapsCache() {
		clearGameBitmapsCache = false;
		List<String> toDelete = new ArrayList<String>();
		for (String key : gameBitmapsMap.keySet()) {
			BitmapsCache.Cell cell = gameBitmapsMap.get(key);
			if(!cell.isLock && cell.parentClass == GameObject.class){
				cell.recycle();
				p(" KILL texture: " + key);
			}
			// Keys are gathered first and removed after the loop, because removing during keySet
			// iteration would throw ConcurrentModificationException.
			toDelete.add(key);
		}
		for (String key : toDelete) {
			gameBitmapsMap.remove(key);
		}
		toDelete.clear();
	}

	/**
	 * One link in a chain of animation callbacks. A value of -1 disables the sound and vibration
	 * steps.
	 */
	public class AnimationLogic {
		int playSoundIdOnStart = -1;
		int playSoundIdOnEnd = -1;
		int vibrateOnEnd = -1;
		boolean isEndOfLevel;
		boolean isHide;
		boolean changeAnimationToStaticOnEnd;
		int staticAnimationSpriteIndex;

		AnimationLogic nextLogic;

		/**
		 * Runs its steps in this order: complete, hide, end sound, vibration, switch to static.
		 * The same call is then forwarded to nextLogic.
		 */
		public void onEndAnimation(AnimationObject ao) {
			if (isEndOfLevel) {
				complete();
			}
			if (isHide) {
				ao.isExist = false;
			}
			if (playSoundIdOnEnd != -1) {
				playSound(playSoundIdOnEnd);
			}
			if (vibrateOnEnd != -1) {
				// HANDLER_VIBRATE carries the vibration value in arg1 for the handler.
				handler.sendMessage(handler.obtainMessage(GameActivity.HANDLER_VIBRATE, vibrateOnEnd, -1));
			}
			if (changeAnimationToStaticOnEnd) {
				// Freezes the object on staticAnimationSpriteIndex once the animation finishes.
				ao.setDataForStatic(staticAnimationSpriteIndex, -1, null);
			}
			// Chained logic runs after this link's own steps, so later links see the object
			// already hidden or frozen.
			if (nextLogic != null) {
				nextLogic.onEndAnimation(ao);
			}
		}

		public void onStartAnimation(AnimationObject ao) {
			if (playSoundIdOnStart != -1) {
				playSound(playSoundIdOnStart);
			}
			if (nextLogic != null) {
				nextLogic.onStartAnimation(ao);
			}
		}

	}

}
