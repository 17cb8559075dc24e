/*
 * Caches fast-play entries from EFeiBen answers in one process-wide LRU map keyed by
 * ETypeId.getTypeId(type, id). A lookup with the same type and id finds what addData stored.
 */
package com.yunos.tv.detail.source.cache;

import android.util.LruCache;

import com.yunos.tv.feiben.ECdnData;
import com.yunos.tv.feiben.EFeiBen;
import com.yunos.tv.feiben.ETypeId;

/**
 * The fast-play data of the programmes a detail page may open, kept by type and id (the most
 * recent 200).
 */
public class DetailCdnCacheManager {
    private static final DetailCdnCacheManager sInstance = new DetailCdnCacheManager();
    /**
     * Holds at most 200 entries; adding the 201st evicts the one least recently read or written.
     */
    private final LruCache<String, ECdnData> mCache = new LruCache<String, ECdnData>(200);

    public static DetailCdnCacheManager getInstance() {
        return sInstance;
    }

    public void addData(EFeiBen data) {
        if (data == null || data.infos == null) {
            return;
        }
        for (ECdnData d : data.infos) {
            // Entries without an id are skipped; a later entry with the same type and id replaces
            // the earlier one.
            if (d != null && d.id != null) {
                mCache.put(ETypeId.getTypeId(d.type, d.id), d);
            }
        }
    }

    public ECdnData getData(String type, String id) {
        return mCache.get(ETypeId.getTypeId(type, id));
    }
}
