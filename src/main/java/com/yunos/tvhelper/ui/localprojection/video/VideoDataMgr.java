/*
 * Reads the device's external video list from MediaStore on a background thread that the
 * constructor starts. The results go into a lock-guarded list, and getVideoList returns a copy of
 * it. Each row becomes a MediaItem with id, title, file path, an hh:mm:ss duration and type "1".
 * addVideoNode publishes an item into ContentTree under "video-item-<id>" with an http URL built
 * from the host string given to setServerHostAndIp. That string should therefore be set before
 * nodes are added. Static createInst, getInst and freeInst manage the single shared instance.
 */
package com.yunos.tvhelper.ui.localprojection.video;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.localprojection.mediaserver.ContentNode;
import com.yunos.tvhelper.ui.localprojection.mediaserver.ContentTree;
import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaItem;

import java.util.ArrayList;
import java.util.Locale;

public class VideoDataMgr {
    public static VideoDataMgr mInst;
    /**
     * Keeps rows that have a file path and whose MIME type differs from the one in
     * VIDEO_SELECTION_ARGS. The sort order puts the most recently modified first.
     */
    private static final String VIDEO_SELECTION = MediaStore.Video.Media.DATA + " is not null and " +
            MediaStore.Video.Media.MIME_TYPE + "!=?";
    private static final String VIDEO_SORT_ORDER = MediaStore.Video.Media.DATE_MODIFIED + " desc";
    private static final String[] VIDEO_SELECTION_ARGS = new String[]{"video/mp2ts"};
    /**
     * The order must match the VIDEO_COLUMN_NAME ordinals, because the scan reads ID, TITLE and
     * DATA by ordinal as the column index.
     */
    private static final String[] VIDEO_COLUMN = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION
    };
    private ArrayList<MediaItem> mVideoList = new ArrayList<MediaItem>();
    /**
     * Guards mVideoList between the scan thread and callers of getVideoList.
     */
    private Object mLock = new Object();
    private Cursor mCursor;
    private String mServerHostAndHostIp;

    /**
     * Ordinals 0 to 3 index into VIDEO_COLUMN. Reordering one without the other reads the wrong
     * columns.
     */
    private enum VIDEO_COLUMN_NAME {
        ID, TITLE, DATA, DURATION
    }

    private Runnable mVideoScanTask = new Runnable() {
        @Override
        public void run() {
            startVideoScan();
        }
    };

    public static void createInst() {
        // getInst returns null until this has run.
        if (mInst == null) {
            mInst = new VideoDataMgr();
        }
    }

    public static VideoDataMgr getInst() {
        return mInst;
    }

    public static void freeInst() {
        if (mInst != null) {
            // Clears the static reference first, so getInst stops returning an instance that is
            // being closed.
            VideoDataMgr inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public VideoDataMgr() {
        // The scan runs once per instance, and getVideoList returns an empty list until it
        // finishes.
        new Thread(mVideoScanTask).start();
    }

    public void closeObj() {
        // the scan may not have produced a cursor yet
        if (mCursor != null) {
            mCursor.close();
        }
    }

    private void startVideoScan() {
        Uri uri = MediaStore.Video.Media.getContentUri("external");
        try {
            // Runs on the scan thread. A null cursor leaves the list empty.
            mCursor = LegoApp.ctx().getContentResolver().query(uri, VIDEO_COLUMN, VIDEO_SELECTION,
                    VIDEO_SELECTION_ARGS, VIDEO_SORT_ORDER);
            if (null == mCursor) {
                return;
            }
            synchronized (mLock) {
                // The clear and the refill happen under one lock, so a reader sees either the old
                // list or the complete new one.
                mVideoList.clear();
                while (mCursor.moveToNext()) {
                    MediaItem item = new MediaItem();
                    item.setId(mCursor.getString(VIDEO_COLUMN_NAME.ID.ordinal()));
                    item.setTitle(mCursor.getString(VIDEO_COLUMN_NAME.TITLE.ordinal()));
                    item.setFullPath(mCursor.getString(VIDEO_COLUMN_NAME.DATA.ordinal()));
                    // Unlike the other columns, the duration column is looked up by name.
                    item.setDuration(fromatDuration(mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media.DURATION))));
                    item.setType("1");
                    mVideoList.add(item);
                }
            }
            mCursor.close();
        } catch (Exception e) {
            LogEx.e("VideoDataMgr", "query video list exception" + e.getMessage());
        }
    }

    /**
     * Converts milliseconds to zero-padded hh:mm:ss. For example, 3725000 ms is 3725 s, which
     * gives 01:02:05. Hours do not wrap, so 90000000 ms gives 25:00:00.
     */
    private String fromatDuration(long duration) {
        int second = (int) (duration / 1000);
        int seconds = second % 60;
        int minutes = (second / 60) % 60;
        int hour = second / 3600;
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minutes, seconds);
    }

    public ArrayList<MediaItem> getVideoList() {
        synchronized (mLock) {
            // Returns a copy, so callers can iterate or change it without holding the lock.
            return new ArrayList<MediaItem>(mVideoList);
        }
    }

    public void addVideoNode(MediaItem videoItem) {
        String id = "video-item-" + videoItem.getId();
        String URI = "http://" + mServerHostAndHostIp + "/" + id;
        // A new id is stored with the passed item and its file path. For an existing id, only the
        // URL of the stored item is refreshed, and the passed item is not updated.
        if (!ContentTree.hasNode(id)) {
            videoItem.setUrl(URI);
            ContentTree.addNode(id, new ContentNode(id, videoItem, videoItem.getFullPath()));
        } else {
            MediaItem item = ContentTree.getNode(id).getItem();
            if (null != item) {
                item.setUrl(URI);
            }
        }
    }

    public void setServerHostAndIp(String hostAndHostIp) {
        mServerHostAndHostIp = hostAndHostIp;
    }
}
