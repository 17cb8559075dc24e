/*
 * Loads data for a key built from a prefix and a request id by trying several tiers: an in-memory
 * LRU of CacheUnit, a disk cache, preset data, CDN and server, while an IDataLoader does the
 * fetching, parsing and deserializing. Each public async method checks its arguments, wraps the
 * work in a Job keyed by the cache key and hands it to a PriorityJobScheduler; some report back
 * through IDataLoader.onLoaded with a source tag and an elapsed time, others only fill a cache.
 * Each memory-cache access locks CacheUnit.class, a class-wide lock shared by every DataProvider
 * instance. Server data is stored as fresh with update times; data from other sources is stored as
 * expired.
 */
package com.youku.raptor.framework.data;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import com.youku.raptor.foundation.idleScheduler.IIdleScheduler;
import com.youku.raptor.foundation.idleScheduler.IdleScheduler;
import com.youku.raptor.foundation.utils.Log;
import com.youku.raptor.framework.data.impl.DiskCache;
import com.youku.raptor.framework.data.interfaces.IDataLoader;
import com.youku.raptor.framework.data.interfaces.IDeserializer;
import com.youku.raptor.framework.data.interfaces.IDiskCache;
import com.youku.raptor.framework.scheduler.Job;
import com.youku.raptor.framework.scheduler.JobPriority;
import com.youku.raptor.framework.scheduler.PriorityJobScheduler;

import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class DataProvider {
    private static final String TAG = "DataProvider";
    /**
     * When true, loaded data and cache updates are written to the debug log.
     */
    protected boolean DEBUG = false;

    /**
     * Source tags passed to onLoaded and updateMemCache; only the server tag changes expiry, the
     * used flag and timestamps.
     */
    public static final String DATA_SOURCE_MEM = "mem";
    public static final String DATA_SOURCE_DISK = "disk";
    public static final String DATA_SOURCE_PRESET = "preset";
    public static final String DATA_SOURCE_CDN = "cdn";
    public static final String DATA_SOURCE_SERVER = "server";

    private static DataProvider mGlobalInstance = null;

    /**
     * Built lazily once with the name "Global", 20 memory entries and 20 * 1024 * 1024 =
     * 20,971,520 disk bytes; it stores the application context of the passed context, and later
     * calls ignore their argument.
     */
    public static DataProvider getGlobalInstance(Context appCxt) {
        if (mGlobalInstance == null) {
            synchronized (DataProvider.class) {
                if (mGlobalInstance == null) {
                    mGlobalInstance = new DataProvider(appCxt.getApplicationContext(), "Global", 20, 20 * 1024 * 1024,
                            IdleScheduler.getGlobalInstance());
                }
            }
        }

        return mGlobalInstance;
    }

    protected String mName = "";
    /**
     * When true, release() does nothing, so a shared provider keeps its caches.
     */
    protected boolean mNotRelease = false;

    /**
     * Keyed by getCacheKey; LruCache is not subclassed here, so each entry counts as size 1 and
     * the capacity is a number of entries, not bytes.
     */
    protected LruCache<String, CacheUnit> mMemCache;
    protected IDiskCache mDiskCache;
    protected PriorityJobScheduler mJobScheduler;

    /**
     * Uses the global PriorityJobScheduler for all jobs of this provider.
     */
    public DataProvider(Context appCxt, String name, int memCacheEntriesSize, long diskCacheByteSize, IIdleScheduler idleScheduler) {
        this(appCxt, name, memCacheEntriesSize, diskCacheByteSize,
                PriorityJobScheduler.getGlobalInstance(), idleScheduler);
    }

    public DataProvider(Context appCxt, String name, int memCacheEntriesSize, long diskCacheByteSize,
            PriorityJobScheduler jobScheduler, IIdleScheduler idleScheduler) {
        // Throws on a null context, empty name, null scheduler or a size of zero or less;
        // idleScheduler is not checked and goes to DiskCache as given.
        if (appCxt == null || TextUtils.isEmpty(name)
                || jobScheduler == null || memCacheEntriesSize <= 0 || diskCacheByteSize <= 0) {
            throw new IllegalArgumentException("Fail to construct DataProvider with illegal arguments." +
                    " appCxt: " + appCxt + ", name: " + name + ", memCacheEntriesSize: " + memCacheEntriesSize +
                    ", diskCacheByteSize: " + diskCacheByteSize + ", jobScheduler: " + jobScheduler);
        }

        mName = name;
        mJobScheduler = jobScheduler;

        mMemCache = new LruCache<>(memCacheEntriesSize);
        mDiskCache = new DiskCache(appCxt, name, diskCacheByteSize, idleScheduler);
    }

    /**
     * Clears memory first, then closes the disk cache; skipped entirely after setNotRelease(true).
     */
    public void release() {
        if (!mNotRelease) {
            clearAllMemCache();
            mDiskCache.close();
        }
    }

    public String getName() {
        return mName;
    }

    public IDiskCache getDiskCache() {
        return mDiskCache;
    }

    /**
     * True here means keep the caches on release, whatever the parameter name says.
     */
    public void setNotRelease(boolean isRelease){
        mNotRelease = isRelease;
    }

    /**
     * For example ("home", "tab1") gives "home_tab1"; since the underscore is not escaped, ("a_b",
     * "c") and ("a", "b_c") both give "a_b_c" and share one entry.
     */
    public static String getCacheKey(String cacheKeyPrefix, String requestId) {
        return cacheKeyPrefix + "_" + requestId;
    }

    /**
     * Bad arguments are logged and dropped without calling onLoaded; otherwise the fetch runs as a
     * MEDIUM priority job.
     */
    public void asyncUpdateServerData(final String cacheKeyPrefix, final String requestId, final IDataLoader dataLoader) {
        if (TextUtils.isEmpty(cacheKeyPrefix) || TextUtils.isEmpty(requestId) || dataLoader == null) {
            Log.w(TAG, "asyncUpdateServerData, params invalid, cacheKeyPrefix: " + cacheKeyPrefix
                    + ", requestId: " + requestId + ", dataLoader: " + dataLoader);
            return;
        }

        final String cacheKey = getCacheKey(cacheKeyPrefix, requestId);
        Job job = new Job(cacheKey, JobPriority.MEDIUM) {
            @Override
            public void run() {
                long startTime = SystemClock.uptimeMillis();
                // Null when the server returns a null or empty string or the loader cannot parse
                // it.
                Serializable data = requestServerData(dataLoader, cacheKeyPrefix, requestId);
                long reqDuration = SystemClock.uptimeMillis() - startTime;
                if (DEBUG) Log.d(TAG, "asyncUpdateServerData, server data loaded" +
                        ", cacheKey: " + cacheKey + ", data: " + data);

                CacheUnit cacheUnit = null;
                // A successful result goes into memory as fresh and is also handed to the disk
                // cache, so later loads find it in either tier.
                if (data != null) {
                    cacheUnit = createCacheUnit(cacheKey, data, DATA_SOURCE_SERVER);
                    updateMemCache(cacheKey, cacheUnit, DATA_SOURCE_SERVER);
                    requestWriteDisk(cacheKey, cacheUnit);
                }

                // Called on failure too, with a null unit but still the server tag, so the loader
                // learns that the refresh finished.
                dataLoader.onLoaded(cacheKeyPrefix, requestId, cacheUnit, DATA_SOURCE_SERVER, reqDuration);
            }
        };

        mJobScheduler.scheduleJob(job);
    }

    /**
     * Serves a memory hit at once on the caller's thread; a miss falls back through disk, preset
     * and CDN in a HIGH priority job, and needUpdate adds a server refresh.
     */
    public void asyncLoadData(final String cacheKeyPrefix, final String requestId, final IDataLoader dataLoader, boolean needUpdate) {
        if (TextUtils.isEmpty(cacheKeyPrefix) || TextUtils.isEmpty(requestId) || dataLoader == null) {
            Log.w(TAG, "asyncLoadData, params invalid, cacheKeyPrefix: " + cacheKeyPrefix
                    + ", requestId: " + requestId + ", dataLoader: " + dataLoader);
            return;
        }

        final String cacheKey = getCacheKey(cacheKeyPrefix, requestId);

        long startTime = SystemClock.uptimeMillis();
        CacheUnit cacheUnit = getMemCache(cacheKeyPrefix, requestId);
        long duration = SystemClock.uptimeMillis() - startTime;
        // An entry whose data is null counts as a miss.
        if (cacheUnit != null && cacheUnit.getData() != null) {
            if (DEBUG) Log.d(TAG, "asyncLoadData, get data from memCache" +
                    ", cacheKey: " + cacheKey + ", data: " + cacheUnit);
            dataLoader.onLoaded(cacheKeyPrefix, requestId, cacheUnit, DATA_SOURCE_MEM, duration);
        } else {
            Job job = new Job(cacheKey, JobPriority.HIGH) {
                @Override
                public void run() {
                    long startTime = SystemClock.uptimeMillis();
                    Serializable data = null;
                    String srcType = null;
                    // Disk results are used as they come back and later cast to CacheUnit, so the
                    // loader's deserializer must return a CacheUnit or null, or the cast below
                    // throws.
                    data = readDiskCacheData(cacheKeyPrefix, requestId, dataLoader);
                    if (data != null) {
                        srcType = DATA_SOURCE_DISK;
                    } else {
                        data = readPresetData(dataLoader, cacheKeyPrefix, requestId);
                        if (data != null) {
                            srcType = DATA_SOURCE_PRESET;
                        } else {
                            data = pullCdnData(dataLoader, cacheKeyPrefix, requestId);
                            if (data != null) {
                                srcType = DATA_SOURCE_CDN;
                            }
                        }
                        // Only preset and CDN results are raw data that still need wrapping; a
                        // disk result is already a unit.
                        if (data != null) {
                            data = createCacheUnit(cacheKey, data, srcType);
                        }
                    }
                    if (DEBUG) Log.d(TAG, "asyncLoadData, quick data loaded" +
                            ", cacheKey: " + cacheKey + ", srcType: " + srcType + ", cacheUnit: " + data);

                    // Memory is checked again because a server job for the same key may have
                    // stored a fresh entry while this job ran; only an empty slot is filled, so
                    // that entry is not overwritten by older data.
                    CacheUnit memUnit = getMemCache(cacheKeyPrefix, requestId);
                    if ((memUnit == null || memUnit.getData() == null)
                            && data instanceof CacheUnit) {
                        updateMemCache(cacheKey, (CacheUnit) data, srcType);
                    }
                    long duration = SystemClock.uptimeMillis() - startTime;
                    // If every tier fails, the loader gets a null unit and a null source tag.
                    dataLoader.onLoaded(cacheKeyPrefix, requestId, (CacheUnit) data, srcType, duration);
                }
            };

            mJobScheduler.scheduleJob(job);
        }

        // The refresh is scheduled even after a memory hit, so the loader can get two onLoaded
        // calls for one request, first the quick data and then the server data.
        if (needUpdate) {
            asyncUpdateServerData(cacheKeyPrefix, requestId, dataLoader);
        }
    }

    /**
     * Same as the four-argument form with needUpdate true, so a server refresh always follows.
     */
    public void asyncLoadData(final String cacheKeyPrefix, final String requestId, final IDataLoader dataLoader) {
        asyncLoadData(cacheKeyPrefix, requestId, dataLoader, true);
    }

    /**
     * Reads preset data only and always puts it into memory, replacing any entry for the key,
     * including a fresh server one, and marking it expired.
     */
    public void asyncLoadPresetData(final String cacheKeyPrefix, final String requestId, final IDataLoader dataLoader) {
        if (TextUtils.isEmpty(cacheKeyPrefix) || TextUtils.isEmpty(requestId) || dataLoader == null) {
            Log.w(TAG, "asyncLoadPresetData, params invalid, cacheKeyPrefix: " + cacheKeyPrefix
                    + ", requestId: " + requestId + ", dataLoader: " + dataLoader);
            return;
        }

        final String cacheKey = getCacheKey(cacheKeyPrefix, requestId);
        Job job = new Job(cacheKey, JobPriority.HIGH) {
            @Override
            public void run() {
                long startTime = SystemClock.uptimeMillis();
                Serializable data = readPresetData(dataLoader, cacheKeyPrefix, requestId);
                // Tag and unit are both null when no preset data exists, and onLoaded still runs
                // with them.
                String srcType = data!=null? DATA_SOURCE_PRESET: null;
                data = data!=null? createCacheUnit(cacheKey, data, srcType): null;
                if (data instanceof CacheUnit) {
                    updateMemCache(cacheKey, (CacheUnit) data, srcType);
                }
                long duration = SystemClock.uptimeMillis() - startTime;
                dataLoader.onLoaded(cacheKeyPrefix, requestId, (CacheUnit) data, srcType, duration);
            }
        };

        mJobScheduler.scheduleJob(job);
    }

    /**
     * Tries CDN first and the server only if CDN gives nothing; the result goes to disk alone,
     * memory is untouched and onLoaded is never called.
     */
    public void asyncLoadToDisk(final String cacheKeyPrefix, final String requestId, final IDataLoader dataLoader) {
        if (TextUtils.isEmpty(cacheKeyPrefix) || TextUtils.isEmpty(requestId) || dataLoader == null) {
            Log.w(TAG, "asyncLoadToDisk, params invalid, cacheKeyPrefix: " + cacheKeyPrefix
                    + ", requestId: " + requestId + ", dataLoader: " + dataLoader);
            return;
        }

        final String cacheKey = getCacheKey(cacheKeyPrefix, requestId);
        Job job = new Job(cacheKey, JobPriority.LOW) {
            @Override
            public void run() {
                Serializable data = null;
                String srcType = null;
                data = pullCdnData(dataLoader, cacheKeyPrefix, requestId);
                if (data != null) {
                    srcType = DATA_SOURCE_CDN;
                } else {
                    data = requestServerData(dataLoader, cacheKeyPrefix, requestId);
                    if (data != null) {
                        srcType = DATA_SOURCE_SERVER;
                    }
                }
                if (data != null) {
                    CacheUnit cacheUnit = createCacheUnit(cacheKey, data, srcType);
                    requestWriteDisk(cacheKey, cacheUnit);
                }
            }
        };

        mJobScheduler.scheduleJob(job);
    }

    /**
     * Fills memory from disk, or from preset data if disk is empty; unlike asyncLoadData it
     * overwrites an existing entry and does not call onLoaded.
     */
    public void asyncLoadDiskToMem(final String cacheKeyPrefix, final String requestId, final IDataLoader dataLoader) {
        if (TextUtils.isEmpty(cacheKeyPrefix) || TextUtils.isEmpty(requestId) || dataLoader == null) {
            Log.w(TAG, "asyncLoadDiskToMem, params invalid, cacheKeyPrefix: " + cacheKeyPrefix
                    + ", requestId: " + requestId + ", dataLoader: " + dataLoader);
            return;
        }

        final String cacheKey = getCacheKey(cacheKeyPrefix, requestId);
        Job job = new Job(cacheKey, JobPriority.HIGH) {
            @Override
            public void run() {
                Serializable data = null;
                String srcType = null;
                // As in asyncLoadData, the disk result is treated as a CacheUnit without wrapping.
                data = readDiskCacheData(cacheKeyPrefix, requestId, dataLoader);
                if (data != null) {
                    srcType = DATA_SOURCE_DISK;
                } else {
                    data = readPresetData(dataLoader, cacheKeyPrefix, requestId);
                    if (data != null) {
                        srcType = DATA_SOURCE_PRESET;
                    }
                    if (data != null) {
                        data = createCacheUnit(cacheKey, data, srcType);
                    }
                }
                // Null when both tiers fail, in which case memory is left alone.
                if (data instanceof CacheUnit) {
                    updateMemCache(cacheKey, (CacheUnit) data, srcType);
                }
            }
        };

        mJobScheduler.scheduleJob(job);
    }

    /**
     * Fetches from the server and stores a fresh entry in memory only; nothing goes to disk and
     * onLoaded is not called.
     */
    public void asyncLoadToMem(final String cacheKeyPrefix, final String requestId, final IDataLoader dataLoader) {
        if (TextUtils.isEmpty(cacheKeyPrefix) || TextUtils.isEmpty(requestId) || dataLoader == null) {
            Log.w(TAG, "asyncLoadToMem, params invalid, cacheKeyPrefix: " + cacheKeyPrefix
                    + ", requestId: " + requestId + ", dataLoader: " + dataLoader);
            return;
        }

        final String cacheKey = getCacheKey(cacheKeyPrefix, requestId);
        Job job = new Job(cacheKey, JobPriority.HIGH) {
            @Override
            public void run() {
                Serializable data = requestServerData(dataLoader, cacheKeyPrefix, requestId);
                if (data != null) {
                    if (DEBUG) Log.d(TAG, "asyncLoadToMem" +
                            ", cacheKey: " + cacheKey + ", data: " + data);
                    updateMemCache(cacheKey, createCacheUnit(cacheKey, data, DATA_SOURCE_SERVER), DATA_SOURCE_SERVER);
                }
            }
        };

        mJobScheduler.scheduleJob(job);
    }

    /**
     * Fetches from CDN, if the loader enables it, and stores the result on disk only.
     */
    public void asyncPullToDiskFromCdn(final String cacheKeyPrefix, final String requestId, final IDataLoader dataLoader) {
        if (TextUtils.isEmpty(cacheKeyPrefix) || TextUtils.isEmpty(requestId) || dataLoader == null) {
            Log.w(TAG, "asyncPullToDiskFromCdn, params invalid, cacheKeyPrefix: " + cacheKeyPrefix
                    + ", requestId: " + requestId + ", dataLoader: " + dataLoader);
            return;
        }

        final String cacheKey = getCacheKey(cacheKeyPrefix, requestId);
        Job job = new Job(cacheKey, JobPriority.LOW) {
            @Override
            public void run() {
                Serializable data = pullCdnData(dataLoader, cacheKeyPrefix, requestId);
                if (data != null) {
                    CacheUnit cacheUnit = createCacheUnit(cacheKey, data, DATA_SOURCE_CDN);
                    requestWriteDisk(cacheKey, cacheUnit);
                }
            }
        };

        mJobScheduler.scheduleJob(job);
    }

    /**
     * LruCache.get also marks the entry as most recently used; expired entries are returned as
     * they are, and callers check the flag.
     */
    public CacheUnit getMemCache(String cacheKeyPrefix, String requestId) {
        String cacheKey = getCacheKey(cacheKeyPrefix, requestId);
        if (!TextUtils.isEmpty(cacheKey)) {
            synchronized (CacheUnit.class) {
                return mMemCache.get(cacheKey);
            }
        } else {
            Log.w(TAG, "getMemCacheData, params invalid, cacheKey: " + cacheKey);
            return null;
        }
    }

    /**
     * Like getMemCache but returns only the payload, null for a missing entry or one with no data.
     */
    public Serializable getMemCacheData(String cacheKeyPrefix, String requestId) {
        String cacheKey = getCacheKey(cacheKeyPrefix, requestId);
        if (!TextUtils.isEmpty(cacheKey)) {
            synchronized (CacheUnit.class) {
                CacheUnit cacheUnit = mMemCache.get(cacheKey);
                return cacheUnit!=null? cacheUnit.getData(): null;
            }
        } else {
            Log.w(TAG, "getMemCacheData, params invalid, cacheKey: " + cacheKey);
            return null;
        }
    }

    /**
     * Returns a new list that the caller may change without touching the cache; a missing field or
     * failed access leaves it empty after printing the stack trace.
     */
    public List<CacheUnit> getAllMemCache() {
        List<CacheUnit> all = new ArrayList<>();
        synchronized (CacheUnit.class) {
            try {
                // LruCache does not expose its entries, so read its internal map via reflection
                Class<?> classLruCache = LruCache.class;
                Field field = classLruCache.getDeclaredField("map");
                field.setAccessible(true);
                Object objMap = field.get(mMemCache);
                // If the field holds something other than a Map, the list stays empty.
                if (objMap instanceof Map) {
                    Map<String, CacheUnit> memCache = (Map<String, CacheUnit>) objMap;
                    Collection<CacheUnit> caches = memCache.values();
                    if (caches.size() > 0) {
                        all.addAll(caches);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return all;
    }

    /**
     * A count of entries, because every entry has size 1 here.
     */
    public int getMemCacheSize() {
        synchronized (CacheUnit.class) {
            return mMemCache.size();
        }
    }

    public void clearAllMemCache() {
        synchronized (CacheUnit.class) {
            mMemCache.evictAll();
        }
    }

    /**
     * Takes the full key, so callers build it with getCacheKey(prefix, requestId).
     */
    public void removeMemCache(String cacheKey) {
        if (!TextUtils.isEmpty(cacheKey)) {
            synchronized (CacheUnit.class) {
                mMemCache.remove(cacheKey);
            }
        } else {
            Log.w(TAG, "removeMemCache, params invalid, cacheKey: " + cacheKey);
        }
    }

    /**
     * Only flips the flag; the entry stays in memory, and a missing key is a no-op.
     */
    public void setMemCacheExpired(String cacheKey, boolean expired) {
        if (!TextUtils.isEmpty(cacheKey)) {
            synchronized (CacheUnit.class) {
                CacheUnit cacheUnit = mMemCache.get(cacheKey);
                if (cacheUnit != null) {
                    cacheUnit.setDataExpired(expired);
                }
            }
        } else {
            Log.w(TAG, "setMemCacheExpired, params invalid, cacheKey: " + cacheKey);
        }
    }

    /**
     * Three results: true or false from the entry, or null when the key is empty or has no entry.
     */
    public Boolean isMemCacheExpired(String cacheKey) {
        if (!TextUtils.isEmpty(cacheKey)) {
            synchronized (CacheUnit.class) {
                CacheUnit cacheUnit = mMemCache.get(cacheKey);
                return cacheUnit != null? cacheUnit.isDataExpired(): null;
            }
        } else {
            Log.w(TAG, "isMemCacheExpired, params invalid, cacheKey: " + cacheKey);
            return null;
        }
    }

    /**
     * Server data gets expired = false and used = false; other sources get expired = true with the
     * used flag left as it was. The put replaces any earlier entry for the key.
     */
    private void updateMemCache(String cacheKey, CacheUnit cacheUnit, String srcType) {
        synchronized (CacheUnit.class) {
            cacheUnit.setDataExpired(!DATA_SOURCE_SERVER.equals(srcType));
            if (DATA_SOURCE_SERVER.equals(srcType)) {
                cacheUnit.setDataUsed(false);
            }
            mMemCache.put(cacheKey, cacheUnit);

            if (DEBUG) Log.d(TAG, "updateMemCache" +
                    ", cacheKey: " + cacheKey + ", srcType: " + srcType + ", cacheUnit: " + cacheUnit);
        }
    }

    /**
     * Only server data gets timestamps, both uptime, which stays monotonic for intervals, and
     * wall-clock time; other sources keep CacheUnit's defaults.
     */
    private CacheUnit createCacheUnit(String cacheKey, Serializable data, String srcType) {
        CacheUnit cacheUnit = new CacheUnit(cacheKey);
        cacheUnit.setData(data);
        if (DATA_SOURCE_SERVER.equals(srcType)) {
            cacheUnit.setUpdatedTimeClock(SystemClock.uptimeMillis());
            cacheUnit.setUpdatedTimeSystem(System.currentTimeMillis());
        }
        return cacheUnit;
    }

    /**
     * Null when the loader disables preset data for this key, returns an empty string, or its
     * parser returns null.
     */
    private Serializable readPresetData(IDataLoader dataLoader, String cacheKeyPrefix, String requestId) {
        Serializable result = null;
        String preData = "";

        if (dataLoader.isPresetEnabled(cacheKeyPrefix, requestId)) {
            preData = dataLoader.loadFromPreset(cacheKeyPrefix, requestId);
            if (!TextUtils.isEmpty(preData)) {
                // The literal "preset" has the same value as DATA_SOURCE_PRESET.
                result = dataLoader.stringToEntity(cacheKeyPrefix, requestId, preData, "preset");
            }
        }

        return result;
    }

    /**
     * The disk cache supplies the stream and the loader turns it into an object; a null stream
     * gives null without calling the loader.
     */
    private Serializable readDiskCacheData(final String cacheKeyPrefix, final String requestId, final IDataLoader dataLoader) {
        String cacheKey = getCacheKey(cacheKeyPrefix, requestId);
        return mDiskCache.read(cacheKey, new IDeserializer() {
            @Override
            public Serializable deserialize(ObjectInputStream ois) {
                if (ois != null) {
                    return dataLoader.deserialize(cacheKeyPrefix, requestId, ois);
                } else {
                    return null;
                }
            }
        });
    }

    private void requestWriteDisk(String cacheKey, CacheUnit cacheUnit) {
        if (DEBUG) Log.d(TAG, "requestWriteDisk" +
                ", cacheKey: " + cacheKey + ", cacheUnit: " + cacheUnit);
        // The whole CacheUnit is written, not just its data, which is why the load paths treat
        // disk reads as units.
        mDiskCache.requestWrite(cacheKey, cacheUnit);
    }

    /**
     * Unlike preset and CDN there is no enable check; a null or empty response gives null without
     * parsing.
     */
    private Serializable requestServerData(IDataLoader dataLoader, String cacheKeyPrefix, String requestId) {
        String jsonStr = dataLoader.loadFromServer(cacheKeyPrefix, requestId);

        Serializable result = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            result = dataLoader.stringToEntity(cacheKeyPrefix, requestId, jsonStr, DATA_SOURCE_SERVER);
        }
        return result;
    }

    /**
     * Null when the loader disables CDN for this key, the response is empty or parsing returns
     * null.
     */
    private Serializable pullCdnData(IDataLoader dataLoader, String cacheKeyPrefix, String requestId) {
        Serializable result = null;
        if (dataLoader.isCdnEnabled(cacheKeyPrefix, requestId)) {
            String httpResult = dataLoader.loadFromCdn(cacheKeyPrefix, requestId);
            if (!TextUtils.isEmpty(httpResult)) {
                result = dataLoader.stringToEntity(cacheKeyPrefix, requestId, httpResult, DATA_SOURCE_CDN);
            }
        }
        return result;
    }
}
