/*
 * Loads a list cursor on a background thread, swaps it into the adapter on the Handler's thread,
 * and tracks which rows are checked for a cloud toolbar. startRequestCursor calls the subclass's
 * requestCursor on a worker thread, retrying while it returns null, then posts changeCursor and
 * the content-changed listener through the Handler created in the constructor. onContentChanged
 * schedules a reload through mOnContentRunnable, at once after setSDCardStateChange and otherwise
 * 5 seconds later, and destroy sets a cancel flag so a load still in flight is dropped. Checked
 * rows are kept as adapter positions, derived from checkbox tags minus mBaseNum, and are mapped to
 * file paths through getContentNodeItem.
 */
package com.yunos.tvhelper.activitys;

import com.yunos.tvhelper.ui.localprojection.util.ListenSDCardState;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.yunos.lib.tvhelperengine.cling.mediaserver.ContentNode;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.ui.localprojection.imageutil.ImageWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

abstract public class AdapterMediaBase extends ResourceCursorAdapter {
    private static String TAG = AdapterMediaBase.class.getSimpleName();
    
    /**
     * Bounds the null retries: the loop breaks only once the counter exceeds 5, so requestCursor
     * runs at most 7 times (the first call plus 6 retries).
     */
    private final int RETRY_SET_CURSOR_MAX_COUNT = 5;
    
    protected Context mContext = null;
    
    protected ImageWorker.MediaImageLoadRequestListener mMediaImageLoadRequestListener;
    protected String mNetAddress;
    /**
     * Set in getView just before super.getView binds the row, so subclasses can read the row's
     * position inside bindView.
     */
    protected int mPosition;  // getview position
    
    protected Handler mHandler;
    private Cursor mRequestCursor;
    /**
     * Allows one load thread at a time. It is set on the calling thread and cleared on the
     * Handler's thread, and a request made while a load is running is ignored rather than queued.
     */
    private boolean mIsRunning;
    /**
     * Set by destroy and never cleared, so every later load result is thrown away.
     */
    private boolean mIsCancel;
    // cloud toolbar controls
    private TextView mCloudSelectTextView = null;
    private CheckBox mCloudAllSelectCheckBox = null;
    /**
     * Stays null until initCloudToolbarControl runs; getCheckedCloudFiles and the checkbox
     * listener use it without a null check.
     */
    protected Set<Integer> mCheckedCloudItems = null;
    protected boolean mSDCardStateChange = false;  // SD card state is changed
    
    /**
     * Subtracted from a row checkbox's tag to get its position; with base 600000, tag 600003 maps
     * to position 3.
     */
    private int mBaseNum;  // tag num for item
    
    protected MultimediaActivity.OnContentChangedListener mOnContentChangedListener;
    
    public AdapterMediaBase(Context context, int layout, int baseNum) {
        super(context, layout, null);
        mContext = context;
        mHandler = new Handler();
        mBaseNum = baseNum;
        // Starts the first load at once. mOnContentRunnable is assigned afterwards, which works
        // because only onContentChanged and destroy use it.
        startRequestCursor();
        mOnContentRunnable = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "DataBase changed on Run");
                // Drops any other pending copy of this runnable, so one run leads to only one
                // reload.
                mHandler.removeCallbacks(mOnContentRunnable);
                startRequestCursor();
            }
        };
    }

    abstract public Cursor requestCursor();

    /** @param position position by Adapter.getCount()
     ******************************************************** */
    abstract public ContentNode getContentNodeItem(int position);

    public void startRequestCursor() {
        if (!mIsRunning) {
            mIsRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "action mResetCursorRunnable");
                    try {
                        int currRetrySetCursorCount = 0;
                        // Runs on the worker thread, so requestCursor implementations must not
                        // touch views.
                        mRequestCursor = requestCursor();
                        android.util.Log.i("ListenSDCardState", "resetCursor name="
                                + getClass().getName() + " retry_count="
                                + currRetrySetCursorCount + " cusor_count=" + getCursor());
                        // Example: if requestCursor keeps returning null, the counter goes 1..6
                        // with a call each time, then 6 > 5 breaks and a null cursor is handed on.
                        while (mRequestCursor == null) {
                            if (currRetrySetCursorCount > RETRY_SET_CURSOR_MAX_COUNT) {
                                break;
                            }
                            ++currRetrySetCursorCount;
                            mRequestCursor = requestCursor();
                        }
                        android.util.Log.i("ListenSDCardState", "resetCursor name="
                                + getClass().getName() + " count=" + getCount());
                    } catch (Exception e) {
                        android.util.Log.i("startRequestCursor",
                                "startRequestCursor e=" + e);
                    } finally {
                        // The swap is posted from finally, so mIsRunning is reset even when
                        // requestCursor throws.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mIsRunning = false;
                                // After destroy the flag is still cleared, but the adapter's
                                // cursor and listener are left alone.
                                if (mIsCancel) {
                                    return;
                                }
                                // changeCursor closes the previous cursor; a null result leaves
                                // the list empty.
                                changeCursor(mRequestCursor);
                                if (mOnContentChangedListener != null) {
                                    mOnContentChangedListener.onContentChanged();
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }
    
    public void setMediaImageLoadRequestListener(
            ImageWorker.MediaImageLoadRequestListener l) {
        mMediaImageLoadRequestListener = l;
    }
    
    public void setOnContentChangedListener(MultimediaActivity.OnContentChangedListener l) {
        mOnContentChangedListener = l;
    }
    
    /**
     * Must be called before getCheckedCloudFiles or any checkbox event. It resets the title to a
     * count of 0, attaches the shared listener to the all-select box and empties the checked set.
     */
    public void initCloudToolbarControl(TextView selectTextView,
            CheckBox allSelectCheckBox) {
        mCloudSelectTextView = selectTextView;
        changeSelectedCloudItemNum(0);
        // init checkbox all selected
        mCloudAllSelectCheckBox = allSelectCheckBox;
        mCloudAllSelectCheckBox
                .setOnCheckedChangeListener(mCheckedChangeListener);
        if (null == mCheckedCloudItems) {
            mCheckedCloudItems = new HashSet<Integer>();
        }
        mCheckedCloudItems.clear();
    }
    
    /**
     * get checkbox checked files path
     * 
     * @return the checked file paths, or null if nothing is checked
     */
    public ArrayList<String> getCheckedCloudFiles() {
        // Returns null, not an empty list, when nothing is checked. Paths come in HashSet order,
        // not row order, and rows whose path cannot be resolved are skipped.
        ArrayList<String> checkedFiles = null;
        if (!mCheckedCloudItems.isEmpty()) {
            checkedFiles = new ArrayList<String>();
            for (Integer i : mCheckedCloudItems) {
                String strFilePath = getFilePath(i);
                if (strFilePath != null) {
                    checkedFiles.add(strFilePath);
                }
            }
        }
        return checkedFiles;
    }
    
    /**
     * Returns null when getContentNodeItem throws, including the NullPointerException raised when
     * it returns null for the position.
     */
    private String getFilePath(int pos) {
        String strFilePath = null;
        try {
            strFilePath = getContentNodeItem(pos).getFullPath();
        } catch (Exception e) {
            Log.e(TAG, "[AdapterMediaBase] getFilePath() in exception:"
                    + e.toString() + " pos:" + pos);
            e.printStackTrace();
        }
        return strFilePath;
    }
    
    private void changeSelectedCloudItemNum(int num) {
        if (mCloudSelectTextView != null) {
            String strFormat = mContext.getString(R.string.title_cloud);
            // The count fills the placeholder in the title_cloud string resource.
            String strTitle = String.format(strFormat, num);
            mCloudSelectTextView.setText(strTitle);
        }
    }
    
    private Runnable mOnContentRunnable;
    
    /**
     * False both when the row's path cannot be resolved and when no file exists at it.
     */
    public boolean checkFileIsExist(int position) {
        String path = getFilePath(position);
        if (path != null) {
            File file = new File(path);
            if (file != null && file.exists()) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mPosition = position;
        return super.getView(position, convertView, parent);
    }
    
    /**
     * Cancels a scheduled reload and empties the adapter; the cancel flag also blocks a load
     * already running.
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
     * Empties the list, then schedules a reload through onContentChanged: immediate if the SD-card
     * flag is set, otherwise after 5 seconds.
     */
    public void clearCursor() {
        android.util.Log.i("ListenSDCardState", "clearCursor name=" + getClass().getName());
        changeCursor(null);
        onContentChanged();
    }
    
    public void setNetAddress(String address) {
        mNetAddress = address;
    }
    
    /**
     * One-shot flag, consumed by the next onContentChanged.
     */
    public void setSDCardStateChange() {
        mSDCardStateChange = true;
    }
    
    // reload at once after an SD card state change, otherwise after a delay
    @Override
    protected void onContentChanged() {
        mHandler.removeCallbacks(mOnContentRunnable);
        if (mSDCardStateChange) {
            mSDCardStateChange = false;
            mHandler.post(mOnContentRunnable);
        } else {
            mHandler.postDelayed(mOnContentRunnable, 5000);
        }
    }
    
    // for check box click listener
    CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            // The all-select box adds positions 0..getCount()-1 or clears them, then
            // notifyDataSetChanged rebinds the rows.
            if (mCloudAllSelectCheckBox == buttonView) {
                if (isChecked) {
                    for (int i = 0; i < getCount(); i++) {
                        mCheckedCloudItems.add(i);
                    }
                } else {
                    mCheckedCloudItems.clear();
                }
                notifyDataSetChanged();
            } else {
                // Row checkboxes carry mBaseNum plus their position as an Integer tag.
                Integer tagPos = (Integer) buttonView.getTag();
                if (isChecked) {
                    mCheckedCloudItems.add(tagPos - mBaseNum);
                    // Example: with 3 rows and {0,1} checked, checking row 2 makes the size 3 and
                    // ticks the all-select box. The listener is detached around setChecked so the
                    // all-select branch does not run again.
                    if (mCheckedCloudItems.size() == getCount()) {
                        if (!mCloudAllSelectCheckBox.isChecked()) {
                            mCloudAllSelectCheckBox.setOnCheckedChangeListener(null);
                            mCloudAllSelectCheckBox.setChecked(true);
                            mCloudAllSelectCheckBox
                                    .setOnCheckedChangeListener(mCheckedChangeListener);
                        }
                    }
                } else {
                    // Unchecking any row unticks the all-select box. The listener is detached here
                    // so the box does not clear the whole set.
                    mCheckedCloudItems.remove(tagPos - mBaseNum);
                    if (mCloudAllSelectCheckBox.isChecked()) {
                        mCloudAllSelectCheckBox.setOnCheckedChangeListener(null);
                        mCloudAllSelectCheckBox.setChecked(false);
                        mCloudAllSelectCheckBox
                                .setOnCheckedChangeListener(mCheckedChangeListener);
                    }
                }
                // Only row clicks update the title count; the all-select branch returns before
                // reaching this line.
                changeSelectedCloudItemNum(mCheckedCloudItems.size());
            }
        }
    };

}
