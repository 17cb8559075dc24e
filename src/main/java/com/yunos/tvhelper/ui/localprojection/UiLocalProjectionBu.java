/*
 * Manages the lifecycle of the local projection feature. On bundle creation it creates the
 * profile, photo, music and video singletons and registers a connectivity listener. Each time WiFi
 * becomes the connection type, the listener stops any running media server, starts a new one and
 * passes its host and port to the photo, music and video managers. On destruction it stops the
 * server, frees the singletons and unregisters the listener.
 */
package com.yunos.tvhelper.ui.localprojection;

import android.app.Activity;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.ui.api.IUiApi_lproj;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.localprojection.activity.LocalMediaActivity;
import com.yunos.tvhelper.ui.localprojection.mediaserver.MediaServer;
import com.yunos.tvhelper.ui.localprojection.music.MusicDataMgr;
import com.yunos.tvhelper.ui.localprojection.photo.PhotoHelper;
import com.yunos.tvhelper.ui.localprojection.profile.MutilMediaProfile;
import com.yunos.tvhelper.ui.localprojection.video.VideoDataMgr;

class UiLocalProjectionBu extends LegoBundle implements IUiApi_lproj {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Null until a server has been started, and reset to null by unInitMediaServer, which uses the
     * null check to skip stopping.
     */
    private MediaServer mMediaServer;
    // Restarts the local media server whenever WiFi becomes the active connection
    private ConnectivityMgr.IConnectivityListener mConnectListener = new ConnectivityMgr.IConnectivityListener() {

        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType newType) {

            if (newType == ConnectivityMgr.ConnectivityType.WIFI) {
                // The old server is stopped first because initMediaServer overwrites this field,
                // which would otherwise lose the reference to a still-running server.
                unInitMediaServer();
                initMediaServer();
            }
        }
    };

    @Override
    protected void onBundleCreate() {

        MutilMediaProfile.createInst(LegoApp.ctx());
        PhotoHelper.createInst(LegoApp.ctx());
        MusicDataMgr.create();
        VideoDataMgr.createInst();

        // Registered only after the singletons exist, because the listener's initMediaServer calls
        // their getInst methods.
        ConnectivityMgr.getInst().registerConnectivityListener(mConnectListener);
    }

    @Override
    protected void onBundleDestroy() {

        // Runs before PhotoHelper is freed, since unInitMediaServer still calls
        // PhotoHelper.getInst.
        unInitMediaServer();
        MutilMediaProfile.freeInstIf();
        PhotoHelper.freeInst();
        MusicDataMgr.freeInst();
        VideoDataMgr.freeInst();

        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectListener);
    }

    @Override
    public void open(Activity activity) {
        // The caller must pass a BaseActivity, or the cast throws ClassCastException.
        LocalMediaActivity.open((BaseActivity) activity);
    }

    public void initMediaServer() {

        try {
            // Any exception here is only logged; if a setter throws, the field keeps the new
            // server while later managers never receive its address.
            mMediaServer = new MediaServer();
            PhotoHelper.getInst().setServerHostAndIp(mMediaServer.getStartedHostAndPort());
            MusicDataMgr.getInst().setServerHostAndIp(mMediaServer.getStartedHostAndPort());
            VideoDataMgr.getInst().setServerHostAndIp(mMediaServer.getStartedHostAndPort());
        } catch (Exception e) {
            LogEx.i("UiLocalProjectionBu", "initMediaServer exception");
        }
    }

    public void unInitMediaServer() {

        // Returns when no server is running, so a second call, or a call before any start, does
        // nothing.
        if (mMediaServer == null) {
            return;
        }

        mMediaServer.stopHttpServer();

        PhotoHelper.getInst().setServerHostAndIp("");
        mMediaServer = null;
    }
}
