/*
 * Base list adapter for local media. It loads its cursor on a worker thread through the subclass's
 * requestCursor, then swaps it in on the handler's thread and notifies a content listener.
 * mIsRunning allows only one load at a time, and mIsCancel, set by destroy, discards any load that
 * finishes afterwards. onContentChanged debounces reloads: they run 5 s after the last change, or
 * at once after setSDCardStateChange. The class also maps checked positions to file paths through
 * getContentNodeItem.
 */
package com.yunos.tvhelper.ui.localprojection.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;

import com.yunos.tvhelper.ui.localprojection.activity.MultimediaFragment;
import com.yunos.tvhelper.ui.localprojection.imageutil.ImageWorker;
import com.yunos.tvhelper.ui.localprojection.mediaserver.ContentNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public abstract class AdapterMediaBase extends ResourceCursorAdapter {

    private static String TAG = "AdapterMediaBase";
    private final int RETRY_SET_CURSOR_MAX_COUNT = 5;

    protected Context mContext = null;
    protected Set<Integer> mCheckedCloudItems = null;


    protected int mPosition;
    public abstract ContentNode getContentNodeItem(int index);

    protected boolean mSDCardStateChange = false;

    protected Handler mHandler;
    private Runnable mOnContentRunnable;
    private int mBaseNum;

    protected ImageWorker.MediaImageLoadRequestListener mMediaImageLoadRequestListener;
    protected MultimediaFragment.OnContentChangedListener mOnContentChangedListener;
    private boolean mIsRunning;
    private boolean mIsCancel;
    private Cursor mRequestCursor;
    public AdapterMediaBase(Context context, int layout, int baseNum) {
        super(context, layout, null);

        mContext = context;
        // Handler() binds to the constructing thread's Looper, so the adapter must be built on a
        // thread that has one; every cursor swap runs there.
        mHandler = new Handler();
        mBaseNum = baseNum;

        // The first load starts here on a worker thread while the subclass constructor may still
        // be running.
        startRequestCursor();
        mOnContentRunnable = new Runnable() {
            @Override
            public void run() {

                Log.i(TAG, "DataBase changed on Run");
                // Removing the callbacks drops any duplicate post still queued before the reload
                // starts.
                mHandler.removeCallbacks(mOnContentRunnable);
                startRequestCursor();
            }
        };
    }

    public void startRequestCursor() {
        // A request made during a load is dropped rather than queued; only a later
        // onContentChanged picks up changes that arrive mid-load.
        if (mIsRunning) {
            return;
        }
        //防止查询全库cursor时在子线程查询需要放到子线程中
        mIsRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "action mResetCursorRunnable");
                try
                {
                    int currRetrySetCursorCount = 0;
                    mRequestCursor = requestCursor();
                    Log.i("ListenSDCardState", "resetCursor name=" + getClass().getName() + " retry_count="+ currRetrySetCursorCount + " cusor_count=" + getCursor());
                    // With counter 0 and the limit 5, a null result is retried up to 6 more times,
                    // 7 queries in all, with no delay between them.
                    while (mRequestCursor == null && currRetrySetCursorCount <= RETRY_SET_CURSOR_MAX_COUNT) {
                        currRetrySetCursorCount++;
                        mRequestCursor = requestCursor();
                    }
                    Log.i("ListenSDCardState", "resetCursor name=" + getClass().getName() + " count=" + getCount());
                } catch (Exception e) {
                    Log.i("startRequestCursor", "startRequestCursor e="+e);
                } finally {
                    // Posting from finally clears mIsRunning even when requestCursor throws. If
                    // every attempt returned null, changeCursor(null) empties the list;
                    // changeCursor also closes the previous cursor.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mIsRunning = false;
                            if (!mIsCancel) {
                                changeCursor(mRequestCursor);
                                //notify the listener once the new cursor is set
                                if (mOnContentChangedListener != null) {
                                    mOnContentChangedListener.onContentChanged();
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    public abstract Cursor requestCursor();

    public void setMediaImageLoadRequestListener(ImageWorker.MediaImageLoadRequestListener mediaImageLoadRequestListener) {
        mMediaImageLoadRequestListener = mediaImageLoadRequestListener;
    }

    public void setOnContentChangedListener(MultimediaFragment.OnContentChangedListener listener) {
        mOnContentChangedListener = listener;
    }

    public ArrayList<String> getCheckedCloudFiles() {
        ArrayList<String> listFile = null;
        // Returns null rather than an empty list when nothing is checked; positions without a path
        // are skipped.
        if (mCheckedCloudItems.isEmpty()) {
            return null;
        }

        listFile = new ArrayList<String>();

        for (Integer pos : mCheckedCloudItems) {
            String strFilePath = getFilePath(pos);
            if (strFilePath != null)
                listFile.add(strFilePath);
        }

        return listFile;
    }

    private String getFilePath(int pos) {
        String strFilePath = null;
        try {
            // Any exception, including a null node from getContentNodeItem, is logged and yields
            // null.
            strFilePath = getContentNodeItem(pos).getFullPath();
        }
        catch (Exception e) {
            Log.e(TAG, "[AdapterMediaBase] getFilePath() in exception:" + e.toString() + " pos:"+pos);
            e.printStackTrace();
        }
        return strFilePath;
    }

    /**
     * True only when a path is found and a file exists there on disk.
     */
    public boolean checkFileIsExist(int position) {
        boolean bRet = false;
        String path = getFilePath(position);
        if (path != null) {
            File file = new File(path);
            if (file != null && file.exists())
                bRet = true;
        }

        return bRet;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Records the last position the list asked for, for subclasses to read.
        mPosition = position;
        return super.getView(position , convertView, parent);
    }

    /**
     * Cancels any pending reload, marks results from an in-flight load to be discarded, and
     * empties the list. mIsCancel is never reset, so later loads still run but are not applied.
     */
    public void destroy() {
        mIsCancel = true;
        mHandler.removeCallbacks(mOnContentRunnable);
        changeCursor(null);
    }

	public void startResetCursor() {
        startRequestCursor();
    }

    /**
     * Empties the list now, then schedules a reload through onContentChanged.
     */
    public void clearCursor() {
        Log.i("ListenSDCardState", "clearCursor name=" + getClass().getName());
        changeCursor(null);
        onContentChanged();
	}

    public void setNetAddress(String address) {
        mNetAddress = address;
    }
    protected String mNetAddress;

    /**
     * One-shot flag: the next onContentChanged reloads at once and then clears it.
     */
    public void setSDCardStateChange() {
        mSDCardStateChange = true;
    }
    
    /**
     * CursorAdapter calls this when its cursor reports a change, and clearCursor calls it too.
     * Each call cancels the pending reload and schedules a new one, so changes at 0 s and 3 s lead
     * to a single reload at 8 s.
     */
    @Override
    public void onContentChanged() {

        mHandler.removeCallbacks(mOnContentRunnable);

        if (mSDCardStateChange) {
            mSDCardStateChange = false;
            mHandler.post(mOnContentRunnable);

        } else {
            mHandler.postDelayed(mOnContentRunnable, 5000); // recheck after 5s
        }

    }
}
