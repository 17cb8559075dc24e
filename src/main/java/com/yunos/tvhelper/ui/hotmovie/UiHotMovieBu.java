/*
 * Connects the hot-movie screens to the bundle lifecycle and to device connection events.
 * onBundleCreate sets up the resolution and account-permission singletons, registers the IDC
 * connection listener and the MOVIE push handler, and creates the projection business object.
 * onBundleDestroy releases the singletons and unregisters both handlers. Each time an IDC link is
 * established, an RPM availability listener and the danmaku manager are set up, and they are
 * released when the link drops. When RPM becomes available, the connected device's model is sent
 * to a cloud device-info request, and the reply is passed to the projection object through
 * updateTvDeviceInfo.
 */
package com.yunos.tvhelper.ui.hotmovie;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.push.api.PushApiBu;
import com.yunos.tvhelper.push.api.PushPublic;
import com.yunos.tvhelper.push.api.PushmsgBase;
import com.yunos.tvhelper.push.api.Pushmsg_movie;
import com.yunos.tvhelper.rpm.api.RpmApiBu;
import com.yunos.tvhelper.rpm.api.RpmPublic;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.IUiApi_hotmovie;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.hotmovie.activity.CollectActivity;
import com.yunos.tvhelper.ui.hotmovie.activity.HistoryActivity;
import com.yunos.tvhelper.ui.hotmovie.activity.MovieDetailActivity;
import com.yunos.tvhelper.ui.hotmovie.activity.MovieEnterActivity;
import com.yunos.tvhelper.ui.hotmovie.activity.UserPlayLogActivity;
import com.yunos.tvhelper.ui.hotmovie.danmaku.DanmakuManager;
import com.yunos.tvhelper.ui.hotmovie.data.TvDeviceInfo;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTaGetDeviceInfoReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTaGetDeviceInfoResp;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTaGetGlobalProgramInfoReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTaGetGlobalProgramInfoResp;
import com.yunos.tvhelper.ui.hotmovie.projectionBiz.AccountPermissonMgr;
import com.yunos.tvhelper.ui.hotmovie.projectionBiz.HotMovieProjectionBiz;
import com.yunos.tvhelper.ui.hotmovie.util.ResolutionManager;
import com.yunos.tvhelper.ui.hotmovie.util.UserPlayLogManager;

class UiHotMovieBu extends LegoBundle implements IUiApi_hotmovie {

    /**
     * Log tag derived from this instance, used by the warning in openGlobalDetail.
     */
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {

        ResolutionManager.createInst();
        AccountPermissonMgr.createInst();

        // Only the connection listener is registered here; the RPM listener and DanmakuManager
        // wait until onEstablished fires.
        IdcApiBu.api().idcComm().registerCommListener(mIdcCommListener);
        PushApiBu.api().mgr().registerMsgHandler(PushPublic.PushmsgType.MOVIE, mPushmsgHandler);

        HotMovieProjectionBiz.create(LegoApp.ctx());
    }

    @Override
    protected void onBundleDestroy() {

        ResolutionManager.freeInst();
        AccountPermissonMgr.freeInst();
        UserPlayLogManager.cancelMtopRequest();
        // Cancels any device-info request still pending on mMtopDeviceListener, so a reply
        // arriving after teardown is not delivered to it.
        SupportApiBu.api().mtop().cancelReqIf(mMtopDeviceListener);

        HotMovieProjectionBiz.freeInstIf();

        // Unregisters the handlers registered in onBundleCreate, using the same MOVIE type and the
        // same listener instance.
        PushApiBu.api().mgr().unregisterMsgHandlerIf(PushPublic.PushmsgType.MOVIE);
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mIdcCommListener);
    }

    @Override
    public void open(Activity activity, @Nullable String movieId, String notifyMovieName) {

        // The caller must pass a BaseActivity; any other Activity fails the cast with
        // ClassCastException.
        MovieEnterActivity.open((BaseActivity) activity, movieId, notifyMovieName);
    }

    @Override
    public void openDetail(Activity activity, String movieId, String devPkgName) {

        MovieDetailActivity.open(activity, movieId, devPkgName);
    }

    @Override
    public void openDetail(Activity activity, String movieId, String devPkgName, boolean isFromRpm) {

        // Same as the three-argument overload, but also passes isFromRpm on to the detail page.
        MovieDetailActivity.open(activity, movieId, devPkgName, isFromRpm);
    }

    private IdcPublic.IIdcCommListener mIdcCommListener
            = new IdcPublic.IIdcCommListener() {

        @Override
        public void onEstablished() {

            // Registered per connection and removed again in onDisconnected, so each link has at
            // most one registration of this listener.
            RpmApiBu.api().observer().registerAvailListener(mRpmAvailListener);
            // The danmaku manager exists only while a device is connected; it is freed on
            // disconnect.
            DanmakuManager.createInst();
        }

        @Override
        public void onDisconnected() {

            RpmApiBu.api().observer().unregisterAvailListenerIf(mRpmAvailListener);
            DanmakuManager.freeInst();
        }
    };

    private RpmPublic.IRpmAvailListener mRpmAvailListener
            = new RpmPublic.IRpmAvailListener() {

        @Override
        public void onRpmAvailable() {

            // The model of the currently connected device becomes the key of the capability query.
            IdcPublic.IdcDevInfo devInfo = IdcApiBu.api().idcComm().getEstablishedDevInfo();
            requestTVSupportCap(devInfo.mDevModel);
        }

        // Timeout and unavailability are ignored, so no device info is requested in those cases.
        @Override
        public void onRpmAvailableTimeout() {

        }

        @Override
        public void onRpmUnavailable() {

        }

        @Override
        public int getRpmAvailableTimeout() {

            return 0;
        }
    };
    /**
     * Builds a device-info request for the given model; the reply is handled by
     * mMtopDeviceListener, which onBundleDestroy can cancel.
     */
    private void requestTVSupportCap(String devModel) {

        MtopTaGetDeviceInfoReq req = new MtopTaGetDeviceInfoReq();

        req.device = devModel;

        SupportApiBu.api().mtop().sendReq(req, MtopTaGetDeviceInfoResp.class, mMtopDeviceListener);
    }

    private MtopPublic.IMtopListener<MtopTaGetDeviceInfoResp> mMtopDeviceListener
            = new MtopPublic.IMtopListener<MtopTaGetDeviceInfoResp>() {

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopTaGetDeviceInfoResp resp, MtopPublic.MtopDataSource dataSource) {

            // Only isGd and msg are copied from the reply into a new TvDeviceInfo before it is
            // forwarded.
            TvDeviceInfo tvDeviceInfo = new TvDeviceInfo();
            tvDeviceInfo.mIsGd = resp.isGd;
            tvDeviceInfo.mMsg = resp.msg;
            updateTvDeviceInfo(tvDeviceInfo);
        }

        // On failure nothing is forwarded, so the projection object keeps whatever device info it
        // already had.
        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {

        }
    };

    public void openUserPlayLog(Activity activity) {
        UserPlayLogActivity.open(activity);
    }

    public void openCollect(Activity activity) {
        // As in open, the activity must be a BaseActivity; the page itself opens only after login
        // (see CollectActivity.open).
        CollectActivity.open((BaseActivity) activity);
    }

    public void openHistory(Activity activity) {
        // Unlike the other openers, this one starts HistoryActivity directly with an explicit
        // intent and no extras.
        activity.startActivity(new Intent(activity, HistoryActivity.class));
    }

    /**
     * Opens the detail page of a program known by its global program id: the id is first mapped
     * to the program id by the cloud API. A failed request or an unknown id opens nothing.
     */
    public void openGlobalDetail(final Activity activity, String glbProgId, String seqId) {
        MtopTaGetGlobalProgramInfoReq req = new MtopTaGetGlobalProgramInfoReq();
        req.gprogram_id = glbProgId;
        req.sequence = seqId;
        SupportApiBu.api().mtop().sendReq(req, MtopTaGetGlobalProgramInfoResp.class,
                new MtopPublic.IMtopListener<MtopTaGetGlobalProgramInfoResp>() {
                    @Override
                    public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopTaGetGlobalProgramInfoResp resp, MtopPublic.MtopDataSource dataSource) {
                        // The detail page opens only if the reply carries a valid programId, and
                        // it opens with an empty device package name.
                        if (StrUtil.isValidStr(resp.programId)) {
                            MovieDetailActivity.open(activity, resp.programId, "");
                        }
                    }

                    @Override
                    public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
                        LogEx.w(tag(), "global program info failed: " + err);
                    }
                });
    }

    private PushPublic.IPushmsgHandler mPushmsgHandler
            = new PushPublic.IPushmsgHandler() {

        @Override
        public void openMsg(Activity act, PushmsgBase pmsg) {

            // The handler is registered only for PushmsgType.MOVIE, so the message is cast to
            // Pushmsg_movie.
            Pushmsg_movie pm = (Pushmsg_movie) pmsg;

            // Opens the pushed movie's detail page with an empty device package name.
            openDetail(act, pm.movieId, "");
        }
    };

    /**
     * Drops the info when no HotMovieProjectionBiz instance exists, for example after
     * onBundleDestroy has freed it.
     */
    public void updateTvDeviceInfo(TvDeviceInfo tvDeviceInfo) {
        if (HotMovieProjectionBiz.haveInst()) {
            HotMovieProjectionBiz.getInst().setTvDevInfo(tvDeviceInfo);
        }
    }
}
