/*
 * Keeps the phone's picture of the TV player: mAvailPkg names the player app that is up,
 * mNowplaying holds its current snapshot, mDanmakuOn the danmaku switch, and mVideoDetail extra
 * program data fetched over mtop for each new video. Packets from the main module and from every
 * player module go through one listener, are decoded in two passes and handled in handlePacket,
 * which updates that state and tells the registered listeners. Commands go out on the main module
 * to the player that is up. setPlayerMediaData opens the player's own module on first use and
 * matches answers by request id. One instance lives between createInst and freeInstIf.
 */
package com.yunos.tvhelper.immersive.biz.main;

import android.support.annotation.NonNull;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.immersive.api.ImmersivePublic;
import com.yunos.tvhelper.immersive.biz.main.mtop.MtopTaGetProgramAdvertReq;
import com.yunos.tvhelper.immersive.biz.main.mtop.MtopTaGetProgramAdvertResp;
import com.yunos.tvhelper.immersive.biz.main.mtop.MtopYunosTvpublicDanmuProfileReq;
import com.yunos.tvhelper.immersive.biz.main.mtop.MtopYunosTvpublicDanmuProfileResp;
import com.yunos.tvhelper.immersive.biz.main.packet.BaseImmersivePacket;
import com.yunos.tvhelper.immersive.biz.main.packet.ImmersivePacketFactory;
import com.yunos.tvhelper.immersive.biz.main.packet.ImmersivePacket_appState;
import com.yunos.tvhelper.immersive.biz.main.packet.ImmersivePacket_danmakuMsg;
import com.yunos.tvhelper.immersive.biz.main.packet.ImmersivePacket_danmakuToggle;
import com.yunos.tvhelper.immersive.biz.main.packet.ImmersivePacket_playerActionReq;
import com.yunos.tvhelper.immersive.biz.main.packet.ImmersivePacket_setMediaReq;
import com.yunos.tvhelper.immersive.biz.main.packet.ImmersivePacket_setMediaResp;
import com.yunos.tvhelper.immersive.biz.main.packet.ImmersivePacket_videoInfo;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

/**
 * The TV player's side of the immersive (now playing) features, over the TV's "immersive"
 * module: which player app is up (appState), what it plays (videoInfo), the danmaku switch, and
 * the commands sent to it (player actions, danmaku messages). Media is set on the player's own
 * module (category "immersive", named by the player's package), which also reports what the
 * player plays. Exists while the idc connection is established.
 */
public class Immersive implements ImmersivePublic.IImmersive {

    public static final String MODULE_NAME = "immersive";
    /** category of the players' modules, each named by its player's package */
    private static final String PLAYER_CATEGORY = "immersive";

    private static Immersive mInst;

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new Immersive();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            // The field is cleared before closeObj, so getInst no longer hands out an instance
            // that is closing.
            Immersive inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public static Immersive getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private IdcPublic.IIdcRemoteModule mModule;
    private String mAvailPkg;
    /**
     * Snapshot of the video playing now; null when nothing plays.
     */
    private ImmersivePublic.ImmersivePlayerSnapshot mNowplaying;
    private boolean mDanmakuOn;
    private final LinkedList<ImmersivePublic.IImmersiveAvailListener> mAvailListeners = new LinkedList<>();
    private final LinkedList<ImmersivePublic.IImmersiveNowplayingListener> mNowplayingListeners = new LinkedList<>();
    /**
     * Set media callbacks waiting for an answer, keyed by request id.
     */
    private final HashMap<Integer, ImmersivePublic.IImmersiveReqCb.IImmersiveSetMediaDataCb> mSetMediaCbs = new HashMap<>();
    /** player modules asked for (they open whenever online), and those open now */
    private final HashSet<IdcPublic.IdcModuleKey> mWantedPlayers = new HashSet<>();
    private final HashMap<IdcPublic.IdcModuleKey, IdcPublic.IIdcRemoteModule> mPlayerModules = new HashMap<>();
    /**
     * One object reused for every video: requestVideoDetailIf resets it and the mtop listeners
     * fill it in.
     */
    private final ImmersivePublic.ImmersiveVideoDetail mVideoDetail = new ImmersivePublic.ImmersiveVideoDetail();

    private Immersive() {
        LogEx.i(tag(), "hit");
        // Asks for the module by name only; its listener acquires the module once the TV has it
        // online.
        IdcApiBu.api().idc().tryOpenModule(MODULE_NAME, mModuleAvailListener);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        // State is cleared through onModuleGone while the listeners are still registered, so they
        // hear onExitPlaying and onUnavailable before they are dropped.
        cancelVideoDetailIf();
        onModuleGone();
        IdcApiBu.api().idc().closeModuleIf(MODULE_NAME);
        for (IdcPublic.IdcModuleKey key : mWantedPlayers) {
            // Every player module asked for is closed, whether or not it is open now.
            IdcApiBu.api().idc().closeModuleIf(key);
        }
        mWantedPlayers.clear();
        mPlayerModules.clear();
        mAvailListeners.clear();
        mNowplayingListeners.clear();
    }

    private IdcPublic.IIdcModuleAvailabilityListener mModuleAvailListener = new IdcPublic.IIdcModuleAvailabilityListener() {
        @Override
        public void onModuleOnline(IdcPublic.IdcModuleKey key) {
            LogEx.i(tag(), "module online");
            // IdcModules puts the module in its open set before calling this listener, so
            // acquireModule succeeds here.
            mModule = IdcApiBu.api().idc().acquireModule(key);
            mModule.registerVConnListener(mVConnListener);
        }

        @Override
        public void onModuleOffline(IdcPublic.IdcModuleKey key) {
            LogEx.i(tag(), "module offline");
            // Runs while the module can still be acquired; onModuleGone only unregisters and
            // clears state.
            onModuleGone();
        }
    };

    private IdcPublic.IIdcModuleAvailabilityListener mPlayerModuleListener = new IdcPublic.IIdcModuleAvailabilityListener() {
        @Override
        public void onModuleOnline(IdcPublic.IdcModuleKey key) {
            LogEx.i(tag(), "player module online: " + key);
            IdcPublic.IIdcRemoteModule module = IdcApiBu.api().idc().acquireModule(key);
            module.registerVConnListener(mVConnListener);
            // Kept here so setPlayerMediaData can send on it; mWantedPlayers is left alone, so the
            // module reopens when it is online again.
            mPlayerModules.put(key, module);
        }

        @Override
        public void onModuleOffline(IdcPublic.IdcModuleKey key) {
            LogEx.i(tag(), "player module offline: " + key);
            IdcPublic.IIdcRemoteModule module = mPlayerModules.remove(key);
            if (null != module) {
                module.unregisterVConnListenerIf(mVConnListener);
            }
        }
    };

    private void onModuleGone() {
        if (null != mModule) {
            mModule.unregisterVConnListenerIf(mVConnListener);
            mModule = null;
        }
        // Exit playing is announced before unavailable, the same order setAvailable uses; pending
        // set media callbacks are dropped without an answer.
        setExitPlayingIf();
        setUnavailableIf();
        mSetMediaCbs.clear();
    }

    private IdcPublic.IIdcVConnListener mVConnListener = new IdcPublic.IIdcVConnListener() {
        @Override
        public void onRecvPacket(byte[] data) {
            // The first pass decodes only the common header to read mMsgType; the factory then
            // picks the packet class and the same bytes are decoded again into it.
            BaseImmersivePacket base = new BaseImmersivePacket();
            if (!base.decode(data) || !StrUtil.isValidStr(base.mMsgType)) {
                LogEx.e(tag(), "decode failed");
                return;
            }
            BaseImmersivePacket packet = ImmersivePacketFactory.createRecvPacket(base.mMsgType);
            // Unknown message types are logged and dropped rather than treated as errors.
            if (null == packet) {
                LogEx.w(tag(), "discard unrecognized packet: " + base.mMsgType);
            } else if (!packet.decode(data)) {
                LogEx.e(tag(), "decode failed, msg type: " + base.mMsgType);
            } else {
                handlePacket(packet);
            }
        }
    };

    private void handlePacket(BaseImmersivePacket packet) {
        LogEx.i(tag(), "recv: " + packet);
        if (packet instanceof ImmersivePacket_appState) {
            // Any positive state means the player is up. Otherwise the player goes only if it is
            // the one recorded, so a stop from another package is ignored.
            if (((ImmersivePacket_appState) packet).mAppState > 0) {
                setAvailable(packet.mPkg);
            } else if (null != mAvailPkg && mAvailPkg.equals(packet.mPkg)) {
                setExitPlayingIf();
                setUnavailableIf();
            }
        } else if (packet instanceof ImmersivePacket_videoInfo) {
            handleVideoInfo(((ImmersivePacket_videoInfo) packet).mSnapshot);
        } else if (packet instanceof ImmersivePacket_danmakuToggle) {
            // The switch is stored even when nothing plays, so a listener registered later still
            // gets it in the replay.
            mDanmakuOn = ((ImmersivePacket_danmakuToggle) packet).mIsOn;
            for (Object l : mNowplayingListeners.toArray()) {
                ((ImmersivePublic.IImmersiveNowplayingListener) l).onDanmakuToggle(mDanmakuOn);
            }
        } else if (packet instanceof ImmersivePacket_setMediaResp) {
            // Answers whose request id is unknown, for example after cancelReqIf or onModuleGone,
            // are ignored.
            ImmersivePublic.IImmersiveReqCb.IImmersiveSetMediaDataCb cb = mSetMediaCbs.remove(packet.mReqId);
            if (null != cb) {
                cb.onImmersiveReqDone(((ImmersivePacket_setMediaResp) packet).mResultData);
            }
        }
    }

    private void setAvailable(String pkg) {
        // Empty names and the package already up are ignored. Switching from A to B tells
        // listeners onExitPlaying if something was playing, then onUnavailable(A), then
        // onAvailable(B).
        if (!StrUtil.isValidStr(pkg) || pkg.equals(mAvailPkg)) {
            return;
        }
        setExitPlayingIf();
        setUnavailableIf();
        mAvailPkg = pkg;
        for (Object l : mAvailListeners.toArray()) {
            ((ImmersivePublic.IImmersiveAvailListener) l).onAvailable(pkg);
        }
    }

    private void setUnavailableIf() {
        if (null == mAvailPkg) {
            return;
        }
        String pkg = mAvailPkg;
        mAvailPkg = null;
        for (Object l : mAvailListeners.toArray()) {
            ((ImmersivePublic.IImmersiveAvailListener) l).onUnavailable(pkg);
        }
    }

    private void handleVideoInfo(ImmersivePublic.ImmersivePlayerSnapshot snapshot) {
        // A stopped player ends now playing but stays available.
        if (!snapshot.mStat.mIsPlaying) {
            setExitPlayingIf();
            return;
        }
        // When the snapshot names a different player, setAvailable has already cleared
        // mNowplaying, so newVideo is true below.
        setAvailable(snapshot.mPlayerPkg);
        // Equal snapshots count as the same video: only onPlayerSnapshot is sent and no new detail
        // is fetched.
        boolean newVideo = null == mNowplaying || !mNowplaying.equals(snapshot);
        mNowplaying = snapshot;
        if (newVideo) {
            for (Object l : mNowplayingListeners.toArray()) {
                ((ImmersivePublic.IImmersiveNowplayingListener) l).onStartPlaying(snapshot);
            }
            requestVideoDetailIf(snapshot);
        }
        for (Object l : mNowplayingListeners.toArray()) {
            ((ImmersivePublic.IImmersiveNowplayingListener) l).onPlayerSnapshot(snapshot);
        }
    }

    private void setExitPlayingIf() {
        if (null == mNowplaying) {
            return;
        }
        mNowplaying = null;
        cancelVideoDetailIf();
        for (Object l : mNowplayingListeners.toArray()) {
            ((ImmersivePublic.IImmersiveNowplayingListener) l).onExitPlaying();
        }
    }

    // video detail: the program's poster, then whether its danmaku is on

    private void requestVideoDetailIf(ImmersivePublic.ImmersivePlayerSnapshot snapshot) {
        // Requests still pending for the previous video are cancelled before new ones are sent.
        cancelVideoDetailIf();
        // Without detail or a program id, nothing is fetched and no onVideoDetail is sent for this
        // video.
        if (!snapshot.mHasVideoDetail || !StrUtil.isValidStr(snapshot.mProgramId)) {
            return;
        }
        // The fields are reset before the chain starts, so a failed step leaves them empty rather
        // than holding the last video's values.
        mVideoDetail.mPosterThumbnailUrl = null;
        mVideoDetail.mSupportDanmaku = false;
        MtopTaGetProgramAdvertReq req = new MtopTaGetProgramAdvertReq();
        req.id = snapshot.mProgramId;
        SupportApiBu.api().mtop().sendReq(req, MtopTaGetProgramAdvertResp.class, mProgramListener);
    }

    private void cancelVideoDetailIf() {
        SupportApiBu.api().mtop().cancelReqIf(mProgramListener);
        SupportApiBu.api().mtop().cancelReqIf(mDanmuListener);
    }

    private MtopPublic.IMtopListener<MtopTaGetProgramAdvertResp> mProgramListener = new MtopPublic.IMtopListener<MtopTaGetProgramAdvertResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopTaGetProgramAdvertResp resp, MtopPublic.MtopDataSource src) {
            if (null != resp.program) {
                mVideoDetail.mPosterThumbnailUrl = resp.program.picUrl;
            }
            // The chain goes on to the danmu profile whether the advert call succeeds or fails, so
            // a failure only leaves the poster empty.
            requestDanmuProfile();
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            LogEx.w(tag(), "program advert failed: " + err);
            requestDanmuProfile();
        }
    };

    private void requestDanmuProfile() {
        // Without a video id the profile step is skipped, and listeners get the detail with
        // mSupportDanmaku false.
        if (null == mNowplaying || !StrUtil.isValidStr(mNowplaying.mYkVideoId)) {
            notifyVideoDetail();
            return;
        }
        MtopYunosTvpublicDanmuProfileReq req = new MtopYunosTvpublicDanmuProfileReq();
        req.iid = mNowplaying.mYkVideoId;
        SupportApiBu.api().mtop().sendReq(req, MtopYunosTvpublicDanmuProfileResp.class, mDanmuListener);
    }

    private MtopPublic.IMtopListener<MtopYunosTvpublicDanmuProfileResp> mDanmuListener = new MtopPublic.IMtopListener<MtopYunosTvpublicDanmuProfileResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopYunosTvpublicDanmuProfileResp resp, MtopPublic.MtopDataSource src) {
            mVideoDetail.mSupportDanmaku = resp.danmu_enable;
            notifyVideoDetail();
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            LogEx.w(tag(), "danmu profile failed: " + err);
            notifyVideoDetail();
        }
    };

    private void notifyVideoDetail() {
        // Dropped when playback ended while the requests were running.
        if (null == mNowplaying) {
            return;
        }
        for (Object l : mNowplayingListeners.toArray()) {
            ((ImmersivePublic.IImmersiveNowplayingListener) l).onVideoDetail(mVideoDetail);
        }
    }

    // IImmersive

    @Override
    public void registerAvailListener(ImmersivePublic.IImmersiveAvailListener l) {
        AssertEx.logic(null != l);
        AssertEx.logic("duplicated register", !mAvailListeners.contains(l));
        mAvailListeners.add(l);
        // A new listener is told the current state at once, so it need not wait for the next
        // change.
        if (null != mAvailPkg) {
            l.onAvailable(mAvailPkg);
        }
    }

    @Override
    public void unregisterAvailListenerIf(ImmersivePublic.IImmersiveAvailListener l) {
        AssertEx.logic(null != l);
        mAvailListeners.remove(l);
    }

    @Override
    public void registerNowplayingListener(ImmersivePublic.IImmersiveNowplayingListener l) {
        AssertEx.logic(null != l);
        AssertEx.logic("duplicated register", !mNowplayingListeners.contains(l));
        mNowplayingListeners.add(l);
        if (null != mNowplaying) {
            // Replays the current video: start, the detail as far as it is filled in, the danmaku
            // switch, then the snapshot.
            l.onStartPlaying(mNowplaying);
            l.onVideoDetail(mVideoDetail);
            l.onDanmakuToggle(mDanmakuOn);
            l.onPlayerSnapshot(mNowplaying);
        }
    }

    @Override
    public void unregisterNowplayingListenerIf(ImmersivePublic.IImmersiveNowplayingListener l) {
        AssertEx.logic(null != l);
        mNowplayingListeners.remove(l);
    }

    @Override
    public boolean isNowplaying() {
        return null != mNowplaying;
    }

    @Override
    public void sendDanmakuMsg(String msg, String from) {
        // Dropped silently when no player is up; the false from sendPacket is not passed on.
        ImmersivePacket_danmakuMsg p = new ImmersivePacket_danmakuMsg();
        p.mText = msg;
        p.mProp = from;
        sendPacket(p);
    }

    @Override
    public boolean isDanmakuToggleOn() {
        return mDanmakuOn;
    }

    @Override
    public void sendDanmakuToggleReq(boolean on) {
        ImmersivePacket_danmakuToggle p = new ImmersivePacket_danmakuToggle();
        p.mIsOn = on;
        sendPacket(p);
    }

    /**
     * Sets the media on the module of that player (opened on first use); cb hears the player's
     * answer, or "not available" when its module isn't online.
     */
    @Override
    public void setPlayerMediaData(String playerPkg, String mediaData,
                                   ImmersivePublic.IImmersiveReqCb.IImmersiveSetMediaDataCb cb) {
        IdcPublic.IdcModuleKey key = new IdcPublic.IdcModuleKey(playerPkg, PLAYER_CATEGORY);
        // add returns true only on first use, so tryOpenModule, which asserts against duplicates,
        // is called once per player key.
        if (mWantedPlayers.add(key)) {
            IdcApiBu.api().idc().tryOpenModule(key, mPlayerModuleListener);
        }
        // If the module is already online, tryOpenModule has opened it synchronously through
        // mPlayerModuleListener, so even the first call can send.
        IdcPublic.IIdcRemoteModule module = mPlayerModules.get(key);
        if (null == module) {
            LogEx.w(tag(), "player module not online: " + key);
            if (null != cb) {
                cb.onImmersiveReqDone("not available");
            }
            return;
        }
        ImmersivePacket_setMediaReq p = new ImmersivePacket_setMediaReq();
        p.mMediaData = mediaData;
        p.mPkg = playerPkg;
        module.sendVConnPacket(p);
        if (null != cb) {
            // Stored under the id the request carried, which the matching setMediaResp returns in
            // mReqId.
            mSetMediaCbs.put(p.mReqId, cb);
        }
    }

    @Override
    public void sendPlayerAction(ImmersivePublic.ImmersivePlayerAction action, int value) {
        AssertEx.logic(null != action);
        ImmersivePacket_playerActionReq p = new ImmersivePacket_playerActionReq();
        p.mActionType = action.mVal;
        // The value travels in the position field, whatever the action.
        p.mPosition = value;
        sendPacket(p);
    }

    @Override
    public void cancelReqIf(ImmersivePublic.IImmersiveReqCb cb) {
        // Iterates a copy so that entries can be removed; every pending request of the same
        // callback, compared by identity, is cancelled.
        for (Map.Entry<Integer, ImmersivePublic.IImmersiveReqCb.IImmersiveSetMediaDataCb> e
                : new HashMap<>(mSetMediaCbs).entrySet()) {
            if (e.getValue() == cb) {
                mSetMediaCbs.remove(e.getKey());
            }
        }
    }

    /**
     * Sends to the player app that is up; false when the module or the player is not there.
     */
    private boolean sendPacket(BaseImmersivePacket p) {
        if (null == mModule || null == mAvailPkg) {
            LogEx.w(tag(), "not available, drop: " + p.mMsgType);
            return false;
        }
        // Every command is addressed to the player that is up, replacing any package the caller
        // set.
        p.mPkg = mAvailPkg;
        mModule.sendVConnPacket(p);
        return true;
    }
}
