/*
 * Creates, scales, rotates, copies and loads Android bitmaps from assets, and all the allocating
 * methods share one way of recovering from memory exhaustion. When a method catches
 * OutOfMemoryError, it asks BitmapsCache to free about width*height*4 bytes, because ARGB_8888
 * uses four bytes per pixel. It tries recycle first and then recycleAllUnLocked. If either call
 * reports success, the method calls delayToRetry and then calls itself again with the same
 * arguments; otherwise it returns null. The sized asset loaders decode the image and rescale it
 * when its size differs from the one requested, and GameTexture caches what they return.
 */
package com.valterix.android.cutnroll.engine.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.valterix.android.cutnroll.BitmapsCache;
import com.valterix.android.cutnroll.GameActivity;
import com.valterix.android.cutnroll.constants.Const;
import com.valterix.android.cutnroll.engine.GameEngine;

import java.io.InputStream;

public class BitmapOperator {

    /**
     * Number of milliseconds delayToRetry waits before a retry; it is public and not final, so
     * callers can change it at runtime.
     */
    public static long RETRY_DELAY = 200;
    public static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    public static final Bitmap.Config BITMAP_CONFIG_565 = Bitmap.Config.RGB_565;
    /**
     * Dither flag for the two loaders that take no Bitmap.Config; the loader that takes a config
     * always turns dithering on.
     */
    private static boolean IN_DITHER = false;
    private static int[] buffer = new int[200];

    /**
     * Draws b at the origin of a new transparent size-by-size square, then rotates it by degrees
     * about the square's centre, so pixels that land outside the square are cut off; a
     * size-by-size b rotated by 90 maps exactly back onto the square.
     */
    public static Bitmap rotateBitmap(Bitmap b, int size, float degrees, boolean filter) {
        Bitmap a = BitmapOperator.createBitmap(size, size, Color.TRANSPARENT);
        Canvas canv = new Canvas(a);
        canv.drawColor(Color.TRANSPARENT);

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees, size / 2f, size / 2f);


        // With filter set, b is drawn through the paint from GameActivity.getBitmapFilter; a null
        // paint draws it with default settings.
        if (filter) canv.drawBitmap(b, matrix, GameActivity.getBitmapFilter());
        else canv.drawBitmap(b, matrix, null);

        return a;
    }

    public static Bitmap rotateBitmap(Bitmap b, int size, float degrees) {
        Bitmap a = BitmapOperator.createBitmap(size, size, Color.TRANSPARENT);
        Canvas canv = new Canvas(a);
        canv.drawColor(Color.TRANSPARENT);

        Matrix matrix = new Matrix();
        // Here the pivot uses integer division, so for size 65 it is 32, while the float overload
        // uses 32.5.
        matrix.postRotate(degrees, size / 2, size / 2);


        canv.drawBitmap(b, matrix, null);

        return a;
    }

    /**
     * Renders the drawable at its minimum size into a new transparent bitmap and then clears its
     * callback. A minimum width or height of 0 makes Bitmap.createBitmap throw
     * IllegalArgumentException, which createBitmap does not catch.
     */
    public static Bitmap createBitmapFromDrawable(Drawable d) {
        int width = d.getMinimumWidth();
        int height = d.getMinimumHeight();
        Bitmap b = BitmapOperator.createBitmap(width, height, 0x00000000);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, width, height);
        d.draw(c);
        d.setCallback(null);
        return b;
    }

    /**
     * Same as the one-argument form, but setBounds stretches the drawable to width by height.
     */
    public static Bitmap createBitmapFromDrawable(Drawable d, int width, int height) {

        Bitmap b = BitmapOperator.createBitmap(width, height, 0x00000000);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, width, height);
        d.draw(c);
        d.setCallback(null);
        return b;
    }

    /**
     * Returns a filtered scaled copy, or null when memory cannot be freed.
     * Bitmap.createScaledBitmap returns b itself when the size already matches, so recycling the
     * result can also recycle the source.
     */
    public static Bitmap resizeBitmap(Bitmap b, int width, int height) {

        Bitmap bitmap;
        try {
            bitmap = Bitmap.createScaledBitmap(b, width, height, true);
        } catch (OutOfMemoryError ex ) {
            ex.printStackTrace();
            // The byte estimate is for the target size, for example 100x50 gives 20000 bytes.
            if (BitmapsCache.recycle(width * height * 4)) {
                if (delayToRetry()) return resizeBitmap(b, width, height);
            } else if (BitmapsCache.recycleAllUnLocked(width * height * 4)) {
                if (delayToRetry()) return resizeBitmap(b, width, height);
            } else GameEngine.p("NO MEMORY");
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Bitmap.createBitmap over the full region may return source itself when source is immutable,
     * so a caller should not recycle one without checking the other.
     */
    public static Bitmap copyBitmap(Bitmap source) {

        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight());
        } catch (OutOfMemoryError ex ) {
            ex.printStackTrace();
            if (BitmapsCache.recycle(source.getWidth() * source.getHeight() * 4)) {
                if (delayToRetry()) return copyBitmap(source);
            } else if (BitmapsCache.recycleAllUnLocked(source.getWidth() * source.getHeight() * 4)) {
                if (delayToRetry()) return copyBitmap(source);
            } else GameEngine.p("NO MEMORY");
            bitmap = null;
        }
        return bitmap;
    }

    public static void p(String s) {

    }

    /**
     * Asks the runtime to collect garbage, then spins on the calling thread for RETRY_DELAY
     * milliseconds instead of sleeping. It always returns true, so every caller's retry branch
     * runs.
     */
    public static boolean delayToRetry() {
        System.gc();
        long time = System.currentTimeMillis();
        int k = 0;
        while (System.currentTimeMillis() - time < RETRY_DELAY) k++;
        return true;
    }

    /**
     * Decodes the whole asset at its natural size in ARGB_8888. Any exception other than
     * OutOfMemoryError, such as a missing asset, is printed and the method returns null.
     */
    public static Bitmap createBitmapFromStream(String filename, Context c) {

        try (InputStream in = c.getAssets().open(filename)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = DEFAULT_BITMAP_CONFIG;
            opts.inDither = IN_DITHER;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            return bitmap;
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            // The image size is not known before decoding, so a full screen's worth of bytes is
            // requested instead.
            if (BitmapsCache.recycle(Const.displayWidth * Const.displayHeight * 4)) {
                if (BitmapOperator.delayToRetry()) return BitmapOperator.createBitmapFromStream(filename, c);
            } else if (BitmapsCache.recycleAllUnLocked(Const.displayWidth * Const.displayHeight * 4)) {
                if (BitmapOperator.delayToRetry()) return BitmapOperator.createBitmapFromStream(filename, c);
            } else p("NO MEMORY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes at full resolution first. A matching size is returned as it is; any other size is
     * scaled and the full-size decode is then released, so both bitmaps exist at the peak.
     */
    public static Bitmap createBitmapFromStream(String filename, Context c, int width, int height) {

        try (InputStream in = c.getAssets().open(filename)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = DEFAULT_BITMAP_CONFIG;
            opts.inDither = IN_DITHER;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            // Decoding returns null for data it cannot read. The NullPointerException here is
            // caught by the Exception handler and the method returns null once the stream is
            // closed.
            if (bitmap.getWidth ()==width && bitmap.getHeight ()==height) {
                in.close();
                return bitmap;
            }

            Bitmap result = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // The equal-size case has already returned, so result is a separate bitmap and the
            // decoded one can be recycled.
            recycleBitmap(bitmap);
            in.close();
            return result;
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            // The estimate uses the requested size, not the size of the decoded image, which may
            // be larger.
            if (BitmapsCache.recycle(width * height * 4)) {
                if (BitmapOperator.delayToRetry()) return BitmapOperator.createBitmapFromStream(filename, c, width, height);
            } else if (BitmapsCache.recycleAllUnLocked(width * height * 4)) {
                if (BitmapOperator.delayToRetry()) return BitmapOperator.createBitmapFromStream(filename, c, width, height);
            } else GameEngine.p("NO MEMORY");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same path as the previous loader, but uses the caller's config and always dithers. The retry
     * estimate still assumes four bytes per pixel, even for RGB_565, which uses two.
     */
    public static Bitmap createBitmapFromStream(String filename, Context c, int width, int height, Bitmap.Config config) {

        try (InputStream in = c.getAssets().open(filename)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = config;
            opts.inDither = true;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            if (bitmap.getWidth ()==width && bitmap.getHeight ()==height) {
                in.close();
                return bitmap;
            }

            Bitmap result = Bitmap.createScaledBitmap(bitmap, width, height, true);
            recycleBitmap(bitmap);
            in.close();
            return result;
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            if (BitmapsCache.recycle(width * height * 4)) {
                if (BitmapOperator.delayToRetry()) return BitmapOperator.createBitmapFromStream(filename, c, width, height, config);
            } else if (BitmapsCache.recycleAllUnLocked(width * height * 4)) {
                if (BitmapOperator.delayToRetry()) return BitmapOperator.createBitmapFromStream(filename, c, width, height, config);
            } else GameEngine.p("NO MEMORY");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * getCurrent on a BitmapDrawable returns that same drawable.
     */
    public static Drawable createDrawableFromBitmap(Bitmap b) {

        Drawable d = new BitmapDrawable(b).getCurrent();
        return d;
    }

    /**
     * If loading fails, a null bitmap is passed on to createDrawableFromBitmap.
     */
    public static Drawable createDrawableFromStream(String filename, Context c, int width, int height, Bitmap.Config config) {

        Bitmap b = createBitmapFromStream(filename, c, width, height, config);
        Drawable d = createDrawableFromBitmap(b);
        return d;
    }

    /**
     * Draws onto main in place and returns that same object. main must be mutable, because Canvas
     * throws IllegalStateException for an immutable bitmap.
     */
    public static Bitmap drawBitmapOnBitmap(Bitmap main, Bitmap b, int left, int top) {

        Canvas c = new Canvas(main);
        c.drawBitmap(b, left, top, null);
        return main;
    }

    public static Bitmap drawBitmapOnBitmap(Bitmap main, Bitmap b, int left, int top, Paint bitmapPaint) {

        Canvas c = new Canvas(main);
        c.drawBitmap(b, left, top, bitmapPaint);
        return main;
    }

    /**
     * Allocates ARGB_8888 pixels and paints them with color; passing Color.TRANSPARENT leaves them
     * all zero.
     */
    public static Bitmap createBitmap(int width, int height, int color) {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, BitmapOperator.DEFAULT_BITMAP_CONFIG);
            Canvas c = new Canvas(bitmap);
            c.drawColor(color);

        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            if (BitmapsCache.recycle(width * height * 4)) {
                if (delayToRetry()) return createBitmap(width, height, color);
            } else if (BitmapsCache.recycleAllUnLocked(width * height * 4)) {
                if (delayToRetry()) return createBitmap(width, height, color);
            } else GameEngine.p("NO MEMORY");
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Ignores null and already-recycled bitmaps, so repeated calls are harmless.
     */
    public static void recycleBitmap(Bitmap b) {
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
    }

    /**
     * Copies one pixel at a time with getPixel and setPixel, so 100x100 takes 20000 calls of each.
     * A size mismatch or an immutable dst ends up in the catch block and returns null.
     */
    public static Bitmap copyBitmapByPixel(Bitmap source, Bitmap dst) {
        try {
            if (source.getWidth() != dst.getWidth() || source.getHeight() != dst.getHeight()) throw new Exception("in copyBitmap, source size != dst size");
            int width = source.getWidth();
            int height = source.getHeight();

            for (int i = 0; i < height; i++) for (int k = 0; k < width; k++) dst.setPixel(k, i, source.getPixel(k, i));

            return dst;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * setPixel replaces each pixel instead of blending, so the alpha of color is written as it is;
     * the source is changed in place and returned.
     */
    public static Bitmap fillBitmap(Bitmap source, int color) {

        int width = source.getWidth();
        int height = source.getHeight();
        for (int i = 0; i < height; i++) for (int k = 0; k < width; k++) source.setPixel(k, i, color);
        return source;
    }

}
