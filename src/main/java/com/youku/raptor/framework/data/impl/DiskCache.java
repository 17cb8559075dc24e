/*
 * Stores Serializable values on disk, each named cache in its own subdirectory of the app's
 * private "cache" folder, using a DiskLruCache with one value per entry and a byte-size cap. The
 * LRU cache is opened lazily: read, remove, delete and write all call open(), which builds it on
 * first use or again after close() or delete() has nulled it. Writes go through requestWrite,
 * which runs write on the idle scheduler if one was given and otherwise inline. Reads decode
 * through an ObjectInputStream handed to the caller's deserializer. I/O failures are logged and
 * turn into null or no-op rather than exceptions, and clearAll wipes the whole cache folder across
 * all names.
 */
package com.youku.raptor.framework.data.impl;

import android.content.Context;
import android.text.TextUtils;

import com.youku.raptor.foundation.diskLruCache.DiskLruCache;
import com.youku.raptor.foundation.idleScheduler.IIdleScheduler;
import com.youku.raptor.foundation.utils.Log;
import com.youku.raptor.framework.data.interfaces.IDeserializer;
import com.youku.raptor.framework.data.interfaces.IDiskCache;
import com.yunos.lego.LegoApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DiskCache implements IDiskCache {
    private static final boolean DEBUG = false;
    private static final String TAG = "DiskCache";

    /********************************************/
    /***************** CONSTANT *****************/
    /********************************************/

    public static final String CACHE_FOLDER = "cache";

    /********************************************/
    /****************** FIELD *******************/
    /********************************************/

    private Context mAppCxt = null;
    /**
     * Subdirectory name under the cache folder; the constructor requires it to be non-empty, so
     * each instance gets its own directory.
     */
    private String mCacheName = null;
    /**
     * Byte cap passed to DiskLruCache.open; the constructor requires it to be positive.
     */
    private long mCacheSize = 0L;
    /**
     * Null until open() succeeds, and set back to null by a successful close() or delete(), so the
     * next operation reopens it.
     */
    private DiskLruCache mLruCache = null;

    /**
     * May be null, in which case requestWrite writes on the caller's thread.
     */
    private IIdleScheduler mIdleScheduler = null;


    /********************************************/
    /*************** CONSTRUCTOR ****************/
    /********************************************/

    public DiskCache(Context appCxt, String name, long maxByteSize, IIdleScheduler scheduler) {
        // Rejects a null context, an empty name or a non-positive size up front; only the
        // scheduler may be null. Nothing touches the disk here.
        if (appCxt == null
                || TextUtils.isEmpty(name)
                || maxByteSize <= 0L) {
            throw new IllegalArgumentException("Fail to construct DataProvider with illegal arguments. appCxt: " + appCxt + ", name: " + name + ", maxByteSize: " + maxByteSize);
        }
        mAppCxt = appCxt;
        mCacheName = name;
        mCacheSize = maxByteSize;
        mIdleScheduler = scheduler;
    }

    /********************************************/
    /****************** METHOD ******************/
    /********************************************/

    @Override
    public Serializable read(String key, IDeserializer deserializer) {
        if (key == null
                || deserializer == null) {
            Log.w(TAG, "Fail to read with illegal arguments. cacheKey: " + key + ", deserializer: " + deserializer);
            return null;
        }
        // If opening fails, mLruCache stays null and the read returns null.
        open();
        if (mLruCache == null) {
            return null;
        }
        InputStream is = null;
        ObjectInputStream ois = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            // A missing key gives a null snapshot, which falls through to the final null.
            snapshot = mLruCache.get(key);

            if (snapshot != null) {
                is = snapshot.getInputStream(0);
            }
            if (is != null) {
                // Slot 0 is the only value slot because open() uses a value count of 1, and the
                // deserializer reads back what write() stored with writeObject.
                ois = new ObjectInputStream(new BufferedInputStream(is, 4096));
                return deserializer.deserialize(ois);
            }
        } catch (IOException e) {
            // A corrupt or truncated entry also lands here, so the caller just sees null.
            Log.w(TAG, "read failed", e);
        } finally {
            // The wrapper is closed first, then the raw stream, then the snapshot that owns it.
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    Log.w(TAG, "close ObjectInputStream failed", e);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.w(TAG, "close InputStream failed", e);
                }
            }
            if (snapshot != null) {
                snapshot.close();
            }
        }

        return null;
    }

    @Override
    public void requestWrite(final String cacheKey, final Serializable data) {
        // The task captures the data reference, so the object is serialized as it is when the task
        // runs, not when requestWrite is called.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                write(cacheKey, data);
            }
        };

        // With a scheduler the write is deferred, and a read right after may still miss it;
        // without one the write has finished before this returns.
        if (mIdleScheduler != null) {
            mIdleScheduler.scheduleTask(task);
        } else {
            task.run();
        }
    }
    
    @Override
    public void remove(String cacheKey) {
        open();
        if (mLruCache != null) {
            try {
                mLruCache.remove(cacheKey);
            } catch (IOException e) {
                Log.w(TAG, "DiskLruCache.remove failed", e);
            }
        }
    }

    @Override
    public void close() {
        // mLruCache is cleared only when close succeeds; after a failed close it keeps the old
        // instance.
        if (mLruCache != null) {
            try {
                mLruCache.close();
                mLruCache = null;
            } catch (IOException e) {
                Log.w(TAG, "DiskLruCache.close failed", e);
            }
        }
    }

    @Override
    public void delete() {
        // Opening first means delete also wipes the directory when nothing was open yet;
        // DiskLruCache.delete closes the cache and removes its directory.
        open();
        if (mLruCache != null) {
            try {
                mLruCache.delete();
                mLruCache = null;
            } catch (IOException e) {
                Log.w(TAG, "DiskLruCache.delete failed", e);
            }
        }
    }

    /**
     * Both catch blocks leave mLruCache null, so callers' null checks act as the failure signal;
     * the second catch also covers unchecked errors from getDir or the library.
     */
    private void open() {
        try {
            if (mLruCache == null) {
                File cacheDir = getDiskCacheDir(mAppCxt, mCacheName);
                if (cacheDir != null) {
                    // App version 1 and one value per entry; DiskLruCache records the version in
                    // its journal and discards entries written under a different version.
                    mLruCache = DiskLruCache.open(cacheDir, 1, 1, mCacheSize);
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "DiskLruCache.open failed", e);
            mLruCache = null;
        } catch (Exception e) {
            Log.w(TAG, "DiskLruCache.open failed", e);
            mLruCache = null;
        }
    }

    private void write(String cacheKey, Serializable data) {
        DiskLruCache.Editor editor = null;
        ObjectOutputStream oos = null;
        try {
            open();
        if (mLruCache != null) {
            // edit returns null while another editor holds the same key; the write is then dropped
            // and only the journal is flushed.
            editor = mLruCache.edit(cacheKey);
            if (editor != null) {
                oos = new ObjectOutputStream(new BufferedOutputStream(editor.newOutputStream(0), 4096));
                oos.writeObject(data);
                oos.flush();
                // Until commit, readers of this key still see the previous value.
                editor.commit();
            }
            mLruCache.flush();
        } 
        } catch (Exception e) {
            Log.w(TAG, "fail to write", e);
            // Abort
            if (editor != null) {
                try {
                    editor.abort();
                } catch (Exception ex) {
                    Log.w(TAG, "fail to abort DiskLruCache.Editor", e);
                }
            }
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (Exception ex) {
                    Log.w(TAG, "fail to close ObjectOutputStream", ex);
                }
            }
        }
    }

    /**
     * A null context falls back to LegoApp.ctx(). A null or empty name returns the root cache
     * folder itself, which is what clearAll deletes; a name such as "home" gives that folder plus
     * "/home".
     */
    private static File getDiskCacheDir(Context context, String uniqueName) {
        if (context == null) {
            context = LegoApp.ctx();
        }
        File cacheDir = context.getDir(CACHE_FOLDER, 0);
        String cachePath = cacheDir.getAbsolutePath();
        if (!TextUtils.isEmpty(uniqueName)) {
            cachePath += File.separator + uniqueName;
        }
        Log.i(TAG, "getDiskCacheDir:" + cachePath);
        return new File(cachePath);
    }

    /**
     * Removes the root folder and every named cache under it; errors are logged, not thrown.
     */
    public static void clearAll(Context context) {
        try {
            File cacheDir = getDiskCacheDir(context, null);
            Log.d(TAG, "clearAll begin: " + cacheDir);

            if (cacheDir != null && cacheDir.exists()) {
                DeleteRecursive(cacheDir);
            }

            Log.d(TAG, "clearAll end: " + cacheDir);
        } catch (Exception ex) {
            Log.w(TAG, "clearAll failed", ex);
        }
    }

    /**
     * Depth-first: children are removed before their parent because File.delete cannot remove a
     * non-empty directory. If listFiles returns null, the directory delete is still attempted.
     */
    public static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null) {
            return;
        }
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File child : files) {
                    DeleteRecursive(child);
                }
            }
        }

        fileOrDirectory.delete();
    }
}
