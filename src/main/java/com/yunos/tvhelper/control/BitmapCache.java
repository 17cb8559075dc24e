/*
 * Caches bitmaps by integer position in a fixed number of slots, and also acts as the Recycler for
 * ImageViewTouchBase. put fills a free slot, remove and clear recycle and free slots, and recycle
 * frees a bitmap only when no slot holds it, so cached images survive being released by a view.
 * All public methods synchronize on the cache, so they can be called from more than one thread.
 */
package com.yunos.tvhelper.control;

import android.graphics.Bitmap;
import android.util.Log;
import com.yunos.tvhelper.ui.localprojection.control.ImageViewTouchBase;

public class BitmapCache implements ImageViewTouchBase.Recycler {
    private static String TAG = "tvhelper";

    /**
     * A slot; mPos of -1 marks it free and is what both lookups and put test.
     */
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
     * Size is fixed at construction, and there is no eviction once every slot is taken.
     */
    private final Entry[] mCache;

    public BitmapCache(int size) {
        mCache = new Entry[size];
        for (int i = 0; i < mCache.length; ++i) {
            mCache[i] = new Entry();
        }
    }

    /**
     * Linear search over all slots; returns null when no slot holds the position, including for
     * pos -1 once a slot is in use, since free slots also carry -1.
     */
    private Entry findEntry(int pos) {
        for (Entry entry : mCache) {
            if (pos == entry.mPos) {
                return entry;
            }
        }
        return null;
    }

    synchronized public Bitmap getBitmap(int pos) {
        Entry e = findEntry(pos);
        return e != null ? e.mBitmap : null;
    }

    /**
     * Recycles the bitmap and frees the slot; a missing position, or a slot whose bitmap is null,
     * is ignored.
     */
    synchronized public void remove(int pos) {
        Entry entry = findEntry(pos);
        if ((entry != null) && (entry.mBitmap != null)) {
            Log.d(TAG, "[BitmaCache] remove() recycle:" + pos + " bitmap:" + entry.mBitmap.toString());
            if (!entry.mBitmap.isRecycled()) {
                entry.mBitmap.recycle();
            }
            entry.mBitmap = null;
            entry.mPos = -1;
        }
    }

    /**
     * Stores the bitmap only if the position is not cached yet and a free slot exists; otherwise
     * it returns without storing, so the caller still owns the bitmap it passed.
     */
    synchronized public void put(int pos, Bitmap bitmap) {
        // Find the best entry
        Entry entry = findEntry(pos);
        if (entry == null) {
            Entry freeEntry = null;
            for (Entry candidate : mCache) {
                if (candidate.mPos == -1) {
                    Log.d(TAG, "[bitmapcache] put() find pos==-1");
                    freeEntry = candidate;
                    break;
                }
            }
            if (freeEntry == null) {
                Log.d(TAG, "[bitmapcache] put() not find cache pos");
                return;
            }
            entry = freeEntry;
        } else {
            Log.w(TAG, "[bitmapcache] put() entry is exist:" + pos);
            return;
        }

        entry.mPos = pos;
        entry.mBitmap = bitmap;
        Log.d("mike", "add cache :" + entry.mPos + " " + entry.mBitmap);
    }

    /**
     * Recycles every cached bitmap and marks all slots free.
     */
    synchronized public void clear() {
        for (Entry e : mCache) {
            if (e.mBitmap != null) {
                Log.d(TAG, "[BitmaCache] clear() recycle  bitmap:" + e.mBitmap.toString());
                e.mBitmap.recycle();
            }
            e.clear();
        }
    }

    synchronized public boolean hasBitmap(int pos) {
        return findEntry(pos) != null;
    }

    @Override
    synchronized public void recycle(Bitmap b) {
        boolean isFind = false;
        for (Entry e : mCache) {
            if ((e.mPos != -1) && (e.mBitmap == b)) {
                isFind = true;
                break;
            }
        }
        if (!isFind) {
            Log.d(TAG, "[BitmaCache] recycle() recycle  bitmap:" + b.toString());
            if (!b.isRecycled()) {
                b.recycle();
            }
        }
    }
}
