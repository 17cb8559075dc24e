/*
 * Keeps one shared instance that lazily builds and caches the projection player, the music and
 * video player centers and the music and video list adapters, so every caller gets the same
 * objects. createInst must run once before getInstance, and freeInstIf destroys the instance and
 * clears it. The constructor registers a permission listener, and that listener removes itself
 * once external storage read permission is granted. destroy removes the listener and destroys the
 * projection player if one was built.
 */
package com.yunos.tvhelper.ui.localprojection.profile;

import android.Manifest;
import android.content.Context;
import android.util.Log;

import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionDef;
import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionObserver;
import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.ui.localprojection.adapter.AdapterMusicList;
import com.yunos.tvhelper.ui.localprojection.adapter.AdapterVideoList;
import com.yunos.tvhelper.ui.localprojection.mediacontrol.MusicPlayerCenter;
import com.yunos.tvhelper.ui.localprojection.mediacontrol.TVProjectionPlayer;
import com.yunos.tvhelper.ui.localprojection.mediacontrol.VideoPlayerCenter;

public class MutilMediaProfile {

    private TVProjectionPlayer mTvProjectionPlayer;
    private MusicPlayerCenter mMusicCenter;
    private VideoPlayerCenter mVideoCenter;
    private AdapterMusicList mAdapterMusic;
    private AdapterVideoList mAdapterVideo;
    private Context mCtx;
    private static MutilMediaProfile mInstance;
    /**
     * Does nothing until READ_EXTERNAL_STORAGE is granted. It is registered only by the
     * constructor and removed either here or in destroy.
     */
    private PermissionDef.IPermissionChangeListener mPermissionChangeListener = new PermissionDef.IPermissionChangeListener() {
        @Override
        public void onPermissionChanged() {
            if (PermissionUtil.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // need SDCard permission only, so unregist listener
               PermissionObserver.getInst().unregisterListenerIf(this);
            }
        }
    };

    public static void createInst(Context context) {
        // Fails the logic check if an instance already exists, so a second createInst needs a
        // freeInstIf in between.
        AssertEx.logic(mInstance == null);

        mInstance = new MutilMediaProfile(context);
    }

    public static MutilMediaProfile getInstance() {
        // Requires createInst to have run, with no freeInstIf since then.
        AssertEx.logic(mInstance != null);

        return mInstance;
    }

    public static void freeInstIf() {

        // Later calls do nothing, because the reference is cleared after destroy.
        if (mInstance != null) {
            mInstance.destroy();
            mInstance = null;
        }
    }

    public static boolean haveInstance() {
        return (mInstance != null);
    }

    public MutilMediaProfile(Context context) {
        Log.i("MutilMediaProfile", "profile create");
        mCtx = context;
        // Until permission is granted or destroy runs, the listener holds this profile through the
        // observer.
        PermissionObserver.getInst().registerListener(mPermissionChangeListener);
    }

    /**
     * Built with the context the profile was constructed with.
     */
    public TVProjectionPlayer getTVProjectionPlayer(){
        if (null == mTvProjectionPlayer) {
            mTvProjectionPlayer = new TVProjectionPlayer(mCtx);
        }
        return mTvProjectionPlayer;
    }

    /**
     * The context argument is used only on the first call. Later calls return the cached center
     * and ignore it.
     */
    public MusicPlayerCenter getMusicPlayerCenter(Context context) {
        if (null == mMusicCenter) {
            mMusicCenter = new MusicPlayerCenter(context);
        }
        return mMusicCenter;
    }

    /**
     * As with the music center, only the first call's context is used.
     */
    public VideoPlayerCenter getVideoPlayerCenter(Context context) {
        if (null == mVideoCenter) {
            mVideoCenter = new VideoPlayerCenter(context);
        }
        return mVideoCenter;
    }

    public AdapterMusicList getAdapterMusic() {
        if (null == mAdapterMusic) {
            mAdapterMusic = new AdapterMusicList(mCtx);
        }
        return mAdapterMusic;
    }

    public AdapterVideoList getAdapterVideo() {
        if (null == mAdapterVideo) {
            mAdapterVideo = new AdapterVideoList(mCtx);
        }
        return mAdapterVideo;
    }

    /**
     * Of the cached objects, only the projection player gets a destroy call here.
     */
    public void destroy() {
        PermissionObserver.getInst().unregisterListenerIf(mPermissionChangeListener);
        if (mTvProjectionPlayer != null) {
            mTvProjectionPlayer.destroy();
        }
    }
}
