/*
 * Fixed-size cache of decoded bitmaps keyed by an integer position, also used as the recycler for
 * the zoomable image view. Each slot holds a position and a bitmap, and a position of -1 marks the
 * slot as free. put claims the first free slot; remove and clear recycle the stored bitmaps and
 * free their slots. recycle(Bitmap) frees a bitmap handed back by the view only when no occupied
 * slot still holds it. Every public method synchronizes on the cache instance, so pages and the
 * view can share it.
 */
package com.yunos.tvhelper.ui.localprojection.control;

import android.graphics.Bitmap;
import android.util.Log;

public class BitmapCache implements ImageViewTouchBase.Recycler {
    private static String TAG = "tvhelper";

    /**
     * The slot count is fixed at construction and every lookup is a linear scan, so small sizes
     * are expected.
     */
    private final Entry[] mCache;

    /**
     * A size of zero gives a cache in which every put returns without storing anything.
     */
    public BitmapCache(int size) {
        mCache = new Entry[size];
        for (int i = 0; i < mCache.length; i++) {
            mCache[i] = new Entry();
        }
    }

    public static class Entry {
        int mPos;
        Bitmap mBitmap;

        public Entry() {
            clear();
        }

        public void clear() {
            mPos = -1;
            mBitmap = null;
        }
    }

    /**
     * Returns the first slot whose position matches. A pos of -1 matches any free slot.
     */
    private Entry findEntry(int pos) {
        for (Entry item : mCache) {
            if (pos == item.mPos) {
                return item;
            }
        }

        return null;
    }

    public synchronized Bitmap getBitmap(int pos) {
        Entry entry = findEntry(pos);

        if (entry != null) {
            return entry.mBitmap;
        }

        return null;
    }

    /**
     * Recycles the bitmap unless it is already recycled, then frees the slot so put can reuse it.
     */
    public synchronized void remove(int pos) {
        Entry entry = findEntry(pos);

        if (entry == null) {
            return;
        }

        if (entry.mBitmap != null) {
            Log.d(TAG, "[BitmaCache] remove() recycle:" + pos + " bitmap:" + entry.mBitmap.toString());
            if (!entry.mBitmap.isRecycled()) {
                entry.mBitmap.recycle();
            }
            entry.mBitmap = null;
            entry.mPos = -1;
        }
    }

    /**
     * A duplicate position keeps the first bitmap. When no slot is free the bitmap is neither
     * stored nor recycled, so it stays owned by the caller.
     */
    public synchronized void put(int pos, Bitmap bitmap) {
        if (null != findEntry(pos)) {
            Log.w(TAG, "[bitmapcache] put() entry is exist:" + pos);
            return;
        }

        Entry freeEntry = null;
        for (Entry item : mCache) {
            if (item.mPos == (-1)) {
                freeEntry = item;

                Log.d(TAG, "[bitmapcache] put() find pos==-1");
                break;
            }
        }

        if (freeEntry == null) {
            Log.d(TAG, "[bitmapcache] put() not find cache pos");
            return;
        }

        freeEntry.mPos = pos;
        freeEntry.mBitmap = bitmap;

        Log.d("jdoe", "add cache :" + freeEntry.mPos +" "+ freeEntry.mBitmap);
    }

    public synchronized void clear() {
        for (Entry item : mCache) {
            if (item.mBitmap != null) {
                Log.d(TAG, "[BitmaCache] clear() recycle  bitmap:" + item.mBitmap.toString());
                item.mBitmap.recycle();
            }

            item.clear();
        }
    }

    public synchronized boolean hasBitmap(int pos) {
        return null != findEntry(pos);
    }

    @Override
    public synchronized void recycle(Bitmap b) {
        for (Entry item : mCache) {
            if (item.mPos == (-1)) {
                continue;
            }
            if (item.mBitmap == b) {
                return;
            }
        }
        Log.d(TAG, "[BitmaCache] recycle() recycle  bitmap:" + b.toString());
        if (!b.isRecycled()) {
            b.recycle();
        }
    }

}
