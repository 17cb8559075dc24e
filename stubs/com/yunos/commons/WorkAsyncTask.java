/*
 * Replacement for the maker's commons background task (stub of an outside library, called
 * members only): onPre on the main thread, doProgress in the background, onUpdate for each
 * published progress, then onPost with whether doProgress finished without an exception.
 */
package com.yunos.commons;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public abstract class WorkAsyncTask<T> extends AsyncTask<Object, Object, T> {
    private static final String TAG = "WorkAsyncTask";

    protected final Context mContext;
    private boolean mSucceeded;

    private final android.view.View[] mLockedViews;

    public WorkAsyncTask(Context context) {
        this(context, null);
    }

    /**
     * lockedViews are disabled while the task runs and enabled again when it ends.
     */
    public WorkAsyncTask(Context context, android.view.View[] lockedViews) {
        mContext = context;
        mLockedViews = lockedViews;
    }

    private void setLockedViewsEnabled(boolean enabled) {
        if (null != mLockedViews) {
            for (android.view.View v : mLockedViews) {
                if (null != v) {
                    v.setEnabled(enabled);
                }
            }
        }
    }

    public void onPre() throws Exception {
    }

    public abstract T doProgress() throws Exception;

    public void onUpdate(Object... values) throws Exception {
    }

    public void onPost(boolean resultState, T result) throws Exception {
    }

    @Override
    protected final void onPreExecute() {
        setLockedViewsEnabled(false);
        try {
            onPre();
        } catch (Exception e) {
            Log.e(TAG, "onPre", e);
        }
    }

    @Override
    protected final T doInBackground(Object... params) {
        try {
            T result = doProgress();
            mSucceeded = true;
            return result;
        } catch (Exception e) {
            Log.e(TAG, "doProgress", e);
            mSucceeded = false;
            return null;
        }
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        try {
            onUpdate(values);
        } catch (Exception e) {
            Log.e(TAG, "onUpdate", e);
        }
    }

    @Override
    protected final void onPostExecute(T result) {
        setLockedViewsEnabled(true);
        try {
            onPost(mSucceeded, result);
        } catch (Exception e) {
            Log.e(TAG, "onPost", e);
        }
    }
}
