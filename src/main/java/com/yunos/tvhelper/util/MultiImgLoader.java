/*
 * Loads a set of drawable resources on a background task and shows them in one ImageView as they
 * are requested. Callers register resource IDs and the view, then call start once. setDrawable,
 * called on the UI thread, remembers the requested ID and shows its drawable only if it is already
 * loaded. When loading finishes, the post-execute step calls setDrawable again with the last
 * requested ID, so a request made before its drawable was ready is shown then. The background
 * thread and closeObj share mDrawables under its own lock.
 */
package com.yunos.tvhelper.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.widget.ImageView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AsyncTask_fixAndroidBug;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.ArrayList;

public class MultiImgLoader {

    private String tag() {
        return LogEx.tag(this);
    }

    public static MultiImgLoader create(Context ctx) {
        return new MultiImgLoader(ctx);
    }

    private MultiImgLoader(Context ctx) {
        AssertEx.logic(ctx != null);

        mCtx = ctx;

        System.gc();
    }

    public void closeObj() {
        LogEx.i(tag(), "hit");

        synchronized (mDrawables) {
            mDrawables.clear();
        }

        // Cancelling stops the loop after the resource in progress, since isCancelled is checked
        // only once each resource has been tried.
        mAsynLoader.new_cancel(true);

        mCtx = null;
        mIsStart = false;
        mResIDs = null;
        mDrawables = null;
        mAsynLoader = null;

        System.gc();
    }

    public void addResIDs(int resID) {
        AssertEx.logic("cannot be called after start", !mIsStart);

        mResIDs.add(resID);
    }

    public void setServedImgView(ImageView view) {
        AssertEx.logic("cannot be called after start", !mIsStart);
        AssertEx.logic(view != null);
        AssertEx.logic("duplicated called", null == mServedImgView);

        mServedImgView = view;
    }

    public void start() {
        AssertEx.logic("no resource ID added", mResIDs.size() > 0);
        AssertEx.logic("duplicated start", !mIsStart);

        mIsStart = true;

        mAsynLoader.execute();
    }

    // should only be called at UI thread
    public void setDrawable(int resID) {
        AssertEx.logic("cannot be called before start", mIsStart);

        Drawable drawable = mDrawables.get(resID);
        if (drawable != null) {
            mServedImgView.setImageDrawable(drawable);
        }

        // The ID is recorded even when its drawable is not loaded yet, so the post-load call can
        // show it later.
        mLastResID = resID;
    }

    private Context mCtx;
    /**
     * Stays -1 until setDrawable is first called; if loading ends before that, the post-load call
     * looks up -1.
     */
    private int mLastResID = -1;
    private ArrayList<Integer> mResIDs = new ArrayList<Integer>();
    private SparseArray<Drawable> mDrawables = new SparseArray<Drawable>();
    private ImageView mServedImgView;
    private boolean mIsStart;

    private AsyncTask_fixAndroidBug<Object, Object, Object> mAsynLoader
            = new AsyncTask_fixAndroidBug<Object, Object, Object>() {
        @Override
        protected Object doInBackground(Object... params) {
            // Fields are copied to locals and checked for null, so a task that starts after
            // closeObj has cleared them returns without loading anything.
            Context ctx = mCtx;
            ArrayList<Integer> resIDs = mResIDs;
            SparseArray<Drawable> drawables = mDrawables;
            if (null == ctx || null == resIDs || null == drawables) {
                return null;
            }
            for (int each : resIDs) {

                try {
                    LogEx.i(MultiImgLoader.this.tag(), "load resource ID: " + each);

                    Drawable drawable =
                            ctx.getResources().getDrawable(each);

                    synchronized (drawables) {
                        drawables.put(each, drawable);
                    }

                } catch (OutOfMemoryError err) {
                    // A resource that runs out of memory while decoding is skipped, and the loop
                    // moves on to the next one.
                    LogEx.e(MultiImgLoader.this.tag(), "out of memory on decode");
                }

                if (this.isCancelled()) {
                    LogEx.i(MultiImgLoader.this.tag(), "has been cancelled");
                    break;
                }
            }

            LogEx.i(MultiImgLoader.this.tag(), "done");

            return null;
        }

        @Override
        protected void new_onPostExecute(Object result) {
            LogEx.i(MultiImgLoader.this.tag(), "last resource ID: " + mLastResID);

            MultiImgLoader.this.setDrawable(mLastResID);
        }
    };
}
