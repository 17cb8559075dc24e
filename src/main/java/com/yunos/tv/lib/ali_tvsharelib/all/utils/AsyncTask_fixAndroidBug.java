/*
 * Wraps AsyncTask so that cancellation through new_cancel reliably suppresses the result callback.
 */
package com.yunos.tv.lib.ali_tvsharelib.all.utils;

import android.os.AsyncTask;

/**
 * AsyncTask whose result callback never runs once the task was cancelled through new_cancel():
 * some platform versions still deliver onPostExecute after cancel(). Subclasses take the result
 * in new_onPostExecute.
 */
public abstract class AsyncTask_fixAndroidBug<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private volatile boolean mIsCancelled;

    public final boolean new_cancel(boolean mayInterruptIfRunning) {
        // The flag is set before cancel, so an onPostExecute already queued on the main thread
        // still sees it.
        mIsCancelled = true;
        return cancel(mayInterruptIfRunning);
    }

    @Override
    protected final void onPostExecute(Result result) {
        // isCancelled also covers a plain cancel() call that did not go through new_cancel.
        if (!mIsCancelled && !isCancelled()) {
            new_onPostExecute(result);
        }
    }

    protected void new_onPostExecute(Result result) {
    }
}
