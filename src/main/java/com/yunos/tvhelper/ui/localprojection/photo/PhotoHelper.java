/*
 * Groups photos from the external MediaStore images table into albums keyed by bucket id, kept in
 * mAlbumMap under mLocker. A scan starts on a new thread when storage-read permission becomes
 * granted, or when a media-mounted or scanner-finished broadcast arrives. Unmount, eject and
 * removal broadcasts clear the map instead. Each scan thread locks the instance, clears the map,
 * rebuilds it, and then calls every AlbumListener. closeObj empties the map and sets it to null,
 * after which later clears and scans do nothing.
 */
package com.yunos.tvhelper.ui.localprojection.photo;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.provider.MediaStore;

import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionDef;
import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionObserver;
import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PhotoHelper {

    /**
     * The scan breaks once the map holds more than this many albums, so at most 1001 albums are
     * kept.
     */
    private final static int MAX_FOLDER = 1000;
    private final Object mLocker = new Object();
    private static PhotoHelper mInst;

    /**
     * Runs on every permission change. Once READ_EXTERNAL_STORAGE is granted it unregisters
     * itself, so only the first grant it sees starts a scan.
     */
    private PermissionDef.IPermissionChangeListener mPermissionChangeListener = new PermissionDef.IPermissionChangeListener() {
        @Override
        public void onPermissionChanged() {
            if (PermissionUtil.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                PermissionObserver.getInst().unregisterListenerIf(this);
                tryPhotoScan();
            }
        }
    };

    // 图片查询条件
    final String[] STORE_IMAGES = { MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

    // 按时间逆序
    final String ORDER_BY_INFO = MediaStore.Images.Media.DATE_MODIFIED + " DESC";

    /**
     * AssertEx.logic checks that no instance exists yet. createInst must run before getInst, which
     * asserts the opposite.
     */
    public static void createInst(Context ctx) {
        AssertEx.logic(null == mInst);
        mInst = new PhotoHelper(ctx);
    }

    public static PhotoHelper getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return (mInst != null);
    }

    /**
     * Clears the static reference before closing, so haveInst reports false from that point on.
     */
    public static void freeInst() {
        if (mInst != null) {
            PhotoHelper obj = mInst;
            mInst = null;
            obj.closeObj();
        }
    }

    /**
     * Unregisters the permission listener and the broadcast receiver, so neither one can start new
     * scans after this.
     */
    public void closeObj() {
        PermissionObserver.getInst().unregisterListenerIf(mPermissionChangeListener);

        // Under mLocker, so a running scan finishes first.
        synchronized (mLocker) {
            for (Map.Entry<String, PhotoAlbum> entry : mAlbumMap.entrySet()) {
                PhotoAlbum album = entry.getValue();
                album.mItemList.clear();
                album.mCount = 0;
            }
            mAlbumMap.clear();

            unregisterSDListener();
            // After this, cleanPhoto returns immediately and a later scan stops at once, because
            // the map is null.
            mAlbumMap = null;
        }
    }

    /**
     * Registers the media broadcast receiver and the permission listener. No scan starts here,
     * only from those callbacks.
     */
    public PhotoHelper(Context ctx) {
        mCtx = ctx;
        mAlbumMap = new HashMap<String, PhotoAlbum>();

        registerSDListener();

        PermissionObserver.getInst().registerListener(mPermissionChangeListener);
    }

    /**
     * Each call starts a new thread that clears the albums and then rescans. One thread's clear and
     * rescan finish before another's clear starts.
     */
    private void tryPhotoScan() {
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (PhotoHelper.this) {
                    cleanPhoto();
                    photoScanTask();
                }
            }
        });
        task.start();
    }

    private void cleanPhoto() {
        synchronized (mLocker) {
            if (mAlbumMap == null) {
                return;
            }

            for (Map.Entry<String, PhotoAlbum> entry : mAlbumMap.entrySet()) {
                PhotoAlbum album = entry.getValue();
                album.mItemList.clear();
                album.mCount = 0;
            }
            mAlbumMap.clear();
        }
    }

    // 扫描图片并按相册分组，由tryPhotoScan()在线程中调用
    public void photoScanTask() {

        Cursor cursor = null;
        // Only images that have a path, are larger than 15000 bytes and are not image/gif are
        // read, newest modification first. If the query throws or returns null, the scan ends
        // without calling any listener.
        try {

            // 构造一个Cursor
            cursor = MediaStore.Images.Media.query(mCtx.getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES,
                    MediaStore.Images.Media.DATA + " is not NULL and " + MediaStore.Images.Media.SIZE + ">" + 15000 + " and " + MediaStore.Images.Media.MIME_TYPE + "<> 'image/gif'", ORDER_BY_INFO);
        } catch (Exception e) {
            return;
        }

        if (cursor == null) {
            return;
        }

        // The whole cursor walk holds mLocker, so getAlbumList and cleanPhoto wait until all of
        // this scan's rows are in the map.
        synchronized (mLocker) {
            LogEx.i("PhotoHelper", "initPhotoAlbum begin");
            // A null map means closeObj has already run, so no rows are read.
            while (mAlbumMap != null && cursor.moveToNext()) {

                // The indexes follow STORE_IMAGES: 0 is the display name, 1 the data path, 2 the
                // id, 3 the bucket id and 4 the bucket display name.
                String name = cursor.getString(0);
                String photoPath = cursor.getString(1);
                String id = cursor.getString(2);
                String albumId = cursor.getString(3);
                String albumName = cursor.getString(4);
                // The first photo of a bucket creates its album with a count of 1, and each later
                // photo of that bucket adds 1. For example, three rows in one bucket give one
                // album with mCount 3.
                if (mAlbumMap.containsKey(albumId)) {
                    PhotoAlbum album = mAlbumMap.get(albumId);
                    PhotoItem photo = new PhotoItem();
                    photo.mPath = photoPath;
                    photo.mId = id;
                    photo.mName = name;
                    album.mItemList.add(photo);
                    album.mCount++;

                } else {
                    PhotoAlbum album = new PhotoAlbum();
                    album.mName = albumName;
                    album.id = albumId;
                    album.mCount = 1;
                    PhotoItem photo = new PhotoItem();
                    photo.mPath = photoPath;
                    photo.mId = id;
                    photo.mName = name;
                    album.mItemList.add(photo);
                    mAlbumMap.put(albumId, album);
                }

                if (mAlbumMap.size() > MAX_FOLDER) {
                    break; // 相册文件夹个数上限
                }
            }
        }
        cursor.close();

        // Listeners run on the scan thread. They are also called when the map was null and nothing
        // was read.
        for (int index = 0; index < mAlbumListeners.size(); ++index) {
            mAlbumListeners.get(index).onChange();
        }

        LogEx.i("PhotoHelper", "initPhotoAlbum end");

    }

    private HashMap<String, PhotoAlbum> mAlbumMap;
    private Context mCtx;
    private String mServerHostAndIp;

    // 获取图片相册列表
    public ArrayList<PhotoAlbum> getAlbumList() {
        // Copies the albums into a new list under mLocker, so later scans don't change the list
        // itself. The PhotoAlbum objects are shared, though, and the next clean empties their item
        // lists.
        synchronized (mLocker) {
            Set<String> keys = mAlbumMap.keySet();
            ArrayList<PhotoAlbum> albums = new ArrayList<PhotoAlbum>();
            for (String key : keys) {
                albums.add(mAlbumMap.get(key));
            }
            return albums;
        }
    }

    /**
     * Returns the live map without taking mLocker. After closeObj it returns null.
     */
    public HashMap<String, PhotoAlbum> getAlbumMapList() {
        return mAlbumMap;
    }

    public void setServerHostAndIp(String serverHostAndIp) {
        mServerHostAndIp = serverHostAndIp;
    }

    public String getServerHostAndIp() {
        return mServerHostAndIp;
    }

    // 图片监听
    public interface AlbumListener {
        void onChange();
    }

    private BroadcastReceiver mSDcardListenerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Mounted and scanner-finished start a rescan. Unmounted, eject and removed clear the
            // albums on the receiver's thread. Any other registered action is ignored.
            if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)
                    || intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                LogEx.i("PhotoHelper", "mSDcardListenerReceiver mount");
                tryPhotoScan();

            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)
                    || intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
                LogEx.i("PhotoHelper", "mSDcardListenerReceiver uMount");
                cleanPhoto();
            }

        }
    };

    private void registerSDListener() {
        // 创建IntentFilter对象
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);

        // 添加所有要过滤的动作
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);

        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);

        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);

        // 针对多媒体的
        filter.addAction(Intent.ACTION_MEDIA_CHECKING);
        filter.addAction(Intent.ACTION_MEDIA_NOFS);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        filter.addAction(Intent.ACTION_CAMERA_BUTTON);

        // Because a data scheme is set, only intents carrying a file URI match this filter.
        filter.addDataScheme("file");
        // 注册IntentFilter
        LegoApp.ctx().registerReceiver(mSDcardListenerReceiver, filter);
    }

    private void unregisterSDListener() {
        LegoApp.ctx().unregisterReceiver(mSDcardListenerReceiver);
    }

    private ArrayList<AlbumListener> mAlbumListeners = new ArrayList<AlbumListener>();

    /**
     * A listener that is already registered is not added again, so each scan calls it once.
     */
    public void registerAlbumListener(AlbumListener listener) {
        if (!mAlbumListeners.contains(listener)) {
            mAlbumListeners.add(listener);
        }
    }

    public void unregisterAlbumListener(AlbumListener listener) {
        if (mAlbumListeners.contains(listener)) {
            mAlbumListeners.remove(listener);
        }
    }

}
