/*
 * Loads textures from GameActivity's texture folder at a requested size and keeps them in one
 * static map shared by all instances, keyed by path and size. Callers get back either the bitmap
 * or a Paint shader built from the cell that holds it. gameBitmapsMap must be assigned before any
 * method here runs, because each one reads it without a null check. A cell is marked locked when
 * it is created, and the getBitmap methods lock it again on every hit. Each cell records the
 * requesting class, which print reports.
 */
package com.valterix.android.cutnroll.engine.image;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;

import com.valterix.android.cutnroll.BitmapsCache;
import com.valterix.android.cutnroll.GameActivity;

import java.util.Map;

public class GameTexture {

    /**
     * Keys have the form path_WxH, for example "rope.png_64x32".
     */
    public static Map<String, BitmapsCache.Cell> gameBitmapsMap;
    public String path;

    public static final String DEFAULT_CHAIN_IMAGE = "rope.png";
    public static final String[] DEFAULT_SPRING_IMAGES = new String[]{ "spring_0.png", "spring_1_3.png", "spring_2.png" };
    public static final String[] DEFAULT_GUN_IMAGES = new String[]{ "gun_0.png", "gun_1.png", "gun_2.png", "gun_3.png" };

    /**
     * Logs every cached cell at error level with its owner class, size, byte count and lock flag.
     */
    public static void print() {
        for (String name : gameBitmapsMap.keySet()) {
            BitmapsCache.Cell h = gameBitmapsMap.get(name);
            Log.e("GameTextureCache", name + "  " + " by " + h.parentClass + "      " + h.width + "x" + h.height + "   size=" + h.size + "    " + h.isLock);
        }
    }

    public GameTexture(String path) {
        this.path = path;
    }

    /**
     * getShader and getBitmap build the same key, so a shader request reuses a bitmap that
     * getBitmap cached, and the reverse. On a hit only the shader is built when it is missing, and
     * isLock is left unchanged.
     */
    public Paint getShader(int width, int height, Class parentClass) {
        String key = path + "_" + width + "x" + height;
        BitmapsCache.Cell h = gameBitmapsMap.get(key);
        Paint shader = null;
        if (h == null) {
            // Decode failure gives a null bitmap, which is still wrapped in a cell and stored
            // under the key.
            Bitmap b = BitmapOperator.createBitmapFromStream(GameActivity.DEFAULT_TEXTURES_FOLDER + path, BitmapsCache.context, width, height);

            h = new BitmapsCache.Cell (b);
            h.isLock = true;
            h.setParentClass(parentClass);
            h.createShader();
            gameBitmapsMap.put(key, h);
            shader = h.shader;
        } else {
            if (h.shader != null) {
                shader = h.shader;
            } else {
                h.createShader();
                shader = h.shader;
            }
        }
        return shader;
    }

    /**
     * With addToCache false on a miss, the bitmap is decoded fresh on each call and stored
     * nowhere, so the caller alone holds it. On a hit, addToCache is ignored and the shared cached
     * bitmap is returned.
     */
    public Bitmap getBitmap(int width, int height, boolean addToCache, Class parentClass) {
        String key = path + "_" + width + "x" + height;
        BitmapsCache.Cell h = gameBitmapsMap.get(key);
        Bitmap bitmap = null;
        if (h == null) {
            bitmap = BitmapOperator.createBitmapFromStream(GameActivity.DEFAULT_TEXTURES_FOLDER + path, BitmapsCache.context, width, height);

            if (addToCache) {
                h = new BitmapsCache.Cell (bitmap);
                h.isLock = true;
                h.setParentClass(parentClass);
                gameBitmapsMap.put(key, h);
            }
        } else {
            h.isLock = true;
            bitmap = h.b;
        }
        return bitmap;
    }

    /**
     * Always stores a miss, so later calls for the same path and size share one bitmap.
     */
    public Bitmap getBitmap(int width, int height, Class parentClass) {
        String key = path + "_" + width + "x" + height;
        BitmapsCache.Cell h = gameBitmapsMap.get(key);
        Bitmap bitmap = null;
        if (h == null) {
            bitmap = BitmapOperator.createBitmapFromStream(GameActivity.DEFAULT_TEXTURES_FOLDER + path, BitmapsCache.context, width, height);

            h = new BitmapsCache.Cell (bitmap);
            h.isLock = true;
            h.setParentClass(parentClass);
            gameBitmapsMap.put(key, h);
        } else {
            h.isLock = true;
            bitmap = h.b;
        }
        return bitmap;
    }

    /**
     * The key uses only path and size, so this shares cache entries with the other getBitmap
     * overloads.
     */
    public Bitmap getBitmap(int width, int height, int type, int shapeType, Class parentClass) {
        String key = path + "_" + width + "x" + height;
        BitmapsCache.Cell h = gameBitmapsMap.get(key);
        Bitmap bitmap = null;
        if (h == null) {
            bitmap = BitmapOperator.createBitmapFromStream(GameActivity.DEFAULT_TEXTURES_FOLDER + path, BitmapsCache.context, width, height);

            h = new BitmapsCache.Cell (bitmap);
            h.isLock = true;
            h.setParentClass(parentClass);
            gameBitmapsMap.put(key, h);
        } else {
            h.isLock = true;
            bitmap = h.b;
        }
        return bitmap;
    }

}
