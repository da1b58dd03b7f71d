/*
 * Keeps a process-wide cache of decoded bitmaps, indexed both by filename and by the Bitmap
 * itself. Each bitmap is wrapped in a Cell that records an estimated byte size plus lock and
 * killable flags. The getBitmap overloads decode a bitmap on a miss, register its Cell in both
 * maps and lock it; lockAllByParentClass and unlockAllByParentClass toggle locks by owning class.
 * recycle(int) frees memory from unlocked, killable cells, preferring mid-sized ones in random
 * order, and remove keeps both maps in step afterwards. All state is static, so the constructor
 * must run before use; destroy releases everything.
 */
package com.valterix.android.cutnroll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Shader;

import com.valterix.android.cutnroll.components.GameButton;
import com.valterix.android.cutnroll.engine.image.BitmapOperator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BitmapsCache {
    private static final String LOG_TAG = "BitmapCache";
    /**
     * Static and not cleared by destroy, so a later getBitmap with a parent class can rebuild the
     * cache with it.
     */
    public static Context context;
    public static boolean isCreated = false;
    /**
     * Both maps point at the same Cell objects: every insert writes to both, and remove deletes
     * from both.
     */
    public static Map<Bitmap, Cell> bitmapsMap;
    public static Map<String, Cell> filenameMap;

    /**
     * Writes the shared static fields, so each construction replaces the maps and drops any
     * earlier entries without recycling them.
     */
    public BitmapsCache(Context context) {
        this.context = context;
        this.isCreated = true;
        this.filenameMap = new HashMap<String, Cell>();
        this.bitmapsMap = new HashMap<Bitmap, Cell>();
        this.random = new Random();
    }

    /**
     * Removal from filenameMap needs a linear scan per bitmap, matching the cell's bitmap by
     * reference, because that map is keyed by name only. The list is emptied afterwards.
     */
    private static void remove(List<Bitmap> toDelete) {

        for(Bitmap b: toDelete) {
            bitmapsMap.remove(b);
            String key = null;

            for(String filename: filenameMap.keySet()) {
                Cell cell = filenameMap.get(filename);
                if(cell.b == b) {
                    key = filename;
                    break;
                }
            }

            if(key != null) filenameMap.remove(key);

        }

        if(toDelete != null) toDelete.clear();
    }

    public static void print(String from) {
    }

    /**
     * Nulls the maps, so afterwards only getBitmap(String, int, int, Class) recreates the cache;
     * the other methods that read filenameMap directly need a new instance first.
     */
    public static void destroy() {
        if(isCreated) {
            recycleAll();
        }
        isCreated = false;
        bitmapsMap = null;
        filenameMap = null;
        random = null;
        System.gc();
    }

    public static void recycleAll() {
        // Does nothing unless both maps exist and hold entries. Otherwise every cell's bitmap is
        // recycled, locked or not, and both maps are cleared.
        if(bitmapsMap != null && filenameMap != null && bitmapsMap.size() > 0 && filenameMap.size() > 0) {
            for (Bitmap b: bitmapsMap.keySet()) {
                Cell cell = bitmapsMap.get(b);
                cell.recycle();
            }
            filenameMap.clear();
            bitmapsMap.clear();
        } else {
            return;
        }
    }

    /**
     * Frees every unlocked killable cell in one pass. A cell whose bitmap was already recycled
     * adds -1 to the total, and the result tells whether the total reached needs.
     */
    public static boolean recycleAllUnLocked(int needs) {
        List<Bitmap> toDelete = new ArrayList<Bitmap>();
        int recycled = 0;
        for(String key: filenameMap.keySet()) {
            Cell cell = filenameMap.get(key);
            if(!cell.isLock  && cell.isKillable) {
                int r = cell.recycle();
                recycled += r;
                toDelete.add(cell.b);
            }
        }
        remove(toDelete);
        return recycled >= needs;
    }

    public static boolean recycle(int sizeToFree) {
        int currSize = 0;
        // Aims 20% above the request; for a sizeToFree of 1000 this is 1000 + 200 = 1200.
        int optimalSizeToFree = sizeToFree  +  (int)(((float)sizeToFree*0.2));
        List<Bitmap> toDelete = new ArrayList<Bitmap>();
        List<Cell> arr = new ArrayList<Cell>();
        int recyclable = 0;

        for(String key: filenameMap.keySet()) {
            Cell cell = filenameMap.get(key);
            if( !cell.isLock  && cell.isKillable) {
                recyclable += cell.size;
                arr.add(cell);
            }
        }

        // If all recyclable cells together cannot cover the request, nothing is freed.
        if(recyclable < sizeToFree) {
            p("NEEDS: " + sizeToFree + "   CAN RECYCLE: " + recyclable);
            return false;
        }

        int elements = arr.size();
        int maxSize = 0;
        int minSize = Integer.MAX_VALUE;

        float[] koeff = new float[elements];
        List<Cell> copyArr = new ArrayList<Cell>();

        for(Cell cell: arr) {
            if(cell.size > maxSize) maxSize = cell.size;
            if(cell.size < minSize) minSize = cell.size;
            copyArr.add(cell);
        }

        List<Cell> randomCellArray = new ArrayList<Cell>();

        // Draws cells at random without replacement, so randomCellArray holds the candidates in
        // shuffled order.
        for(int k = 0; k < elements; k++) {
            int index = Math.abs(random.nextInt(copyArr.size()));
            Cell cell  = copyArr.get(index);
            koeff[index] = (float)cell.size / (float)minSize;
            copyArr.remove(index);
            randomCellArray.add(cell);
        }

        // Lowers the margin in steps of 0.02 until the recyclable total covers it. With sizeToFree
        // 1000 and recyclable 1150, the targets 1180 and 1160 fail and 1140 is kept.
        if(recyclable < optimalSizeToFree) {

            for(float k = 0.18f; k >= 0; k -= 0.02) {
                optimalSizeToFree = sizeToFree  + (int)((sizeToFree*k));
                if(recyclable >= optimalSizeToFree) {
                    break;
                }
            }
        }

        int intervalLength = maxSize - minSize;

        arr.clear();
        copyArr.clear();

        // Tries size windows centred between minSize and maxSize, widening by 5% of the range on
        // each pass, and uses the first window whose cells add up to optimalSizeToFree. With sizes
        // from 1000 to 11000, the first window is 5000 to 7000, then 4500 to 7500, ending at the
        // full range.
        interval:
        for(float j = 0.4f; j >= 0; j -= 0.05f) {

            int left = minSize + (int)(intervalLength*j);
            int right = maxSize - (int)(intervalLength*j);

            int inRangeSize = 0;

            for(Cell cell: randomCellArray) {
                if(cell.size >= left && cell.size <= right) {
                    inRangeSize += cell.size;
                }
            }

            if(inRangeSize >= optimalSizeToFree) {
                int recycled = 0;
                int num = 0;
                // Recycles in-window cells in shuffled order and stops as soon as the freed total
                // reaches the target, so only part of the window may be freed.
                for(Cell cell: randomCellArray) {
                    if(!cell.isLock  && cell.isKillable) {
                        if(cell.size >= left && cell.size <= right) {
                            int r = cell.recycle();
                            recycled += r;
                            toDelete.add(cell.b);
                            num++;
                        }
                    }
                    if(recycled >= optimalSizeToFree) {
                        remove(toDelete);
                        return true;
                    }
                }
                // the chosen range could not free enough: fall back to recycling in map order
                break interval;
            }
        } //END FOR (INTERVAL)

        // Cells already recycled above return -1 from recycle and are skipped here, so currSize
        // counts only what this pass frees. This pass stops at sizeToFree rather than the padded
        // target.
        for(String key: filenameMap.keySet()) {
            Cell cell = filenameMap.get(key);

            if(!cell.isLock  && cell.isKillable) {
                int freed = cell.recycle();
                if(freed > 0) {
                    currSize += freed;
                    toDelete.add(cell.b);
                }
            }

            if(sizeToFree <= currSize) {
                remove(toDelete);
                return true;
            }
        }
        remove(toDelete);
        return false;
    }

    /**
     * On a miss the bitmap is decoded and registered; on a hit the cached bitmap is returned
     * whatever width, height or config is passed. Both paths lock the cell, so it survives
     * recycling until it is unlocked. The cell has no parent class, so only
     * unlockAllByParentClass(null) unlocks it.
     */
    public static Bitmap getBitmap(String filename, int width, int height, Bitmap.Config config) {
        Bitmap bitmap;
        Cell cell = filenameMap.get(filename);

        if(cell == null) {
            bitmap = BitmapOperator.createBitmapFromStream(filename, context, width, height, config);
            cell = new Cell(bitmap);
            cell.isLock = true;

            filenameMap.put(filename, cell);
            bitmapsMap.put(bitmap, cell);
        } else {
            cell.isLock = true;
            bitmap = cell.b;
        }

        return bitmap;
    }

    public static Bitmap getBitmap(String filename, int width, int height, Bitmap.Config config, Class parentClass) {
        Bitmap bitmap;
        Cell cell = filenameMap.get(filename);

        if(cell == null) {
            bitmap = BitmapOperator.createBitmapFromStream(filename, context, width, height, config);
            cell = new Cell(bitmap);
            cell.isLock = true;
            cell.setParentClass(parentClass);
            // Cells owned by GameButton are marked unkillable, so recycle and recycleAllUnLocked
            // never free them; only recycleAll or destroy does.
            if(parentClass == GameButton.class) {
                cell.isKillable = false;
            }
            filenameMap.put(filename, cell);
            bitmapsMap.put(bitmap, cell);
        } else {
            cell.isLock = true;
            bitmap = cell.b;
        }

        return bitmap;
    }

    /**
     * Same lookup as the first overload, but it decodes without a Bitmap.Config.
     */
    public static Bitmap getBitmap(String filename, int width, int height) {
        Bitmap bitmap;
        Cell cell = filenameMap.get(filename);

        if(cell == null) {
            bitmap = BitmapOperator.createBitmapFromStream(filename, context, width, height);
            cell = new Cell(bitmap);
            cell.isLock = true;
            filenameMap.put(filename, cell);
            bitmapsMap.put(bitmap, cell);
        } else {
            cell.isLock = true;
            bitmap = cell.b;
        }
        return bitmap;
    }

    /**
     * Holds one cached bitmap with its bookkeeping; the partial recycling methods free it only
     * when isLock is false and isKillable is true.
     */
    public static class Cell {
        public Bitmap b;
        public Paint shader;
        public int size;
        public int width;
        public int height;
        public boolean isLock = false;
        public boolean isKillable;
        public Class parentClass;

        public Cell(Bitmap b) {
            this.b = b;
            this.width = b.getWidth();
            this.height = b.getHeight();
            // Estimates memory at four bytes per pixel, so a 100 by 50 bitmap counts as 20000.
            this.size = width*height*4;
            this.isKillable = true;
        }

        /**
         * Builds a Paint whose shader draws this bitmap, clamped at its edges.
         */
        public void createShader() {
            shader = new Paint();
            shader.setShader(new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }

        /**
         * Returns the estimated size freed, or -1 if there is no bitmap or it was already
         * recycled. The shader Paint is dropped along with the bitmap.
         */
        public int recycle() {
            int size = -1;

            if(b != null && !b.isRecycled()) {
                if(shader != null) shader = null;
                b.recycle();
                size = this.size;
            }
            return size;
        }

        public void setParentClass(Class parentClass) {
            this.parentClass = parentClass;
        }
    }

    /**
     * Has an empty body, so the messages passed from recycle and putToCache are discarded.
     */
    public static void p(String msg) {
    }

    /**
     * Matches by class reference and does nothing once the cache has been destroyed.
     */
    public static void lockAllByParentClass(Class parentClass) {
        if(filenameMap != null) {
            for(String key: filenameMap.keySet()) {
                Cell cell = filenameMap.get(key);
                if(cell.parentClass == parentClass) {
                    cell.isLock = true;
                }
            }
        }
    }

    public static void unlockAllByParentClass(Class parentClass) {
        if(filenameMap != null) {
            for(String key: filenameMap.keySet()) {
                Cell cell = filenameMap.get(key);
                if(cell.parentClass == parentClass) {
                    cell.isLock = false;
                }
            }
        }
    }

    /**
     * If the name is already cached, the existing cell is kept, and the passed bitmap is neither
     * stored nor recycled.
     */
    public static void putToCache(Bitmap b, String filename, Class parentClass) {
        if(!filenameMap.containsKey(filename)) {
            Cell cell = new Cell(b);
            cell.isLock = true;
            cell.setParentClass(parentClass);
            filenameMap.put(filename, cell);
            bitmapsMap.put(b, cell);
        } else {
            p("Cahce is already have cell with name=" + filename);
        }
    }

    /**
     * Returns null both when the cache is destroyed and when the name is unknown.
     */
    public static Cell getCell(String filename) {
        if(filenameMap != null) {
            return filenameMap.get(filename);
        }
        return null;
    }


    private static Random random;
    public static Bitmap getBitmap(String filename, int width, int height, Class parentClass) {
        Bitmap bitmap;

        if(filenameMap != null) {
            Cell cell = filenameMap.get(filename);

            if(cell == null) {
                bitmap = BitmapOperator.createBitmapFromStream(filename, context, width, height);
                cell = new Cell(bitmap);
                cell.isLock = true;
                if(parentClass == GameButton.class) {
                    cell.isKillable = false;
                }
                cell.setParentClass(parentClass);
                filenameMap.put(filename, cell);
                bitmapsMap.put(bitmap, cell);
            } else {
                cell.isLock = true;
                bitmap = cell.b;
            }
        } else {
            // With no maps, the cache is rebuilt from the static context and the call repeats once
            // on the fresh maps.
            new BitmapsCache(context);
            bitmap = getBitmap(filename, width, height, parentClass);
        }

        return bitmap;
    }
}
