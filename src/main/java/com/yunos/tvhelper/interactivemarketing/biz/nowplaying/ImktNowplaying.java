/*
 * Tracks what the TV reports as playing and tells registered listeners when a program starts,
 * moves and stops. It is a singleton made by createInst and released by freeInstIf, and it hooks
 * into ImktIdc, so an ImktIdc instance must exist for both calls. player_stat packets drive a
 * state machine. From IDLE, a playing packet stores the ids and sends a global-program-info
 * request (PREPAREING). The answer moves it to PLAYING, with start and snapshot events, or to
 * DISCARD. A stop packet, a program switch or a failed request resets it to IDLE with an exit
 * event. mNpInfo is non-null exactly when the state is not IDLE.
 */
package com.yunos.tvhelper.interactivemarketing.biz.nowplaying;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.interactivemarketing.api.ImktPublic;
import com.yunos.tvhelper.interactivemarketing.biz.idc.ImktIdc;
import com.yunos.tvhelper.interactivemarketing.biz.idc.ImktIdcDef;
import com.yunos.tvhelper.interactivemarketing.biz.idc.packet.BaseImktPacket;
import com.yunos.tvhelper.interactivemarketing.biz.idc.packet.ImktPacket_playerStat;
import com.yunos.tvhelper.interactivemarketing.biz.mtop.MtopTaGetGlobalProgramInfoReq;
import com.yunos.tvhelper.interactivemarketing.biz.mtop.MtopTaGetGlobalProgramInfoResp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.LinkedList;

public class ImktNowplaying implements ImktPublic.IImktNowplaying
{
    private String tag()
    {
        return LogEx.tag(this);
    }
    ////////////////////////////// DATA MEMBER //////////////////////
    private LinkedList<ImktPublic.IImktNowplayingListener> mNpListeners = new LinkedList<ImktPublic.IImktNowplayingListener>();
    private ImktNowplaying.NpStat mNpStat = ImktNowplaying.NpStat.IDLE;
    private ImktNowplaying.NpInfo mNpInfo;
    /**
     * Set only between createInst and freeInstIf.
     */
    private static ImktNowplaying mInst;
    ////////////////////////////// INIT/UNINIT //////////////////////
    public static void createInst()
    {
        // Calling createInst twice without freeing trips this assertion.
        AssertEx.logic(null == mInst);
        mInst = new ImktNowplaying();
    }

    public static void freeInstIf()
    {
        if (null != mInst) {
            ImktNowplaying bak = mInst;
            // Cleared before closeObj runs, so haveInst already reports false during teardown.
            mInst = null;
            bak.closeObj();
        }
    }

    public static ImktNowplaying getInst()
    {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst()
    {
        return null != mInst;
    }

    private ImktNowplaying()
    {
        // Needs the ImktIdc singleton to exist already, since getInst asserts on it.
        ImktIdc.getInst().registerPacketListener(mIdcPacketListener);
    }

    private void closeObj()
    {
        // Listeners still registered at teardown are logged, dropped and reported by assertion.
        if (mNpListeners.size() > 0) {
            for (ImktPublic.IImktNowplayingListener iter : mNpListeners) {
                LogEx.e(tag(), "remain nowplaying listener: " + iter);
            }
            mNpListeners.clear();
            AssertEx.logic("should remove all nowplaying listener", false);
        }
        ImktIdc.getInst().unregisterPacketListenerIf(mIdcPacketListener);
    }
    ////////////////////////////// OVERRIDE, IImktNowplaying ////////
    @Override
    public void registerListener(ImktPublic.IImktNowplayingListener listener)
    {
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated register", !mNpListeners.contains(listener));
        mNpListeners.add(listener);
        // A listener joining mid-play gets the same start-then-snapshot sequence that earlier
        // listeners saw.
        if (ImktNowplaying.NpStat.PLAYING == mNpStat) {
            listener.onStartPlaying(mNpInfo.mNpVideoDetail);
            listener.onPlayerSnapshot(mNpInfo.mNpVideoDetail, mNpInfo.mNpSnapShot);
        }
    }

    @Override
    public void unregisterListenerIf(ImktPublic.IImktNowplayingListener listener) {
        AssertEx.logic(null != listener);
        // Removing a listener that was never registered is allowed.
        mNpListeners.remove(listener);
        if (ImktNowplaying.NpStat.PLAYING == mNpStat) {
            // The departing listener is told playback ended so it can clear what it shows; it is
            // called after removal, so it gets this call once.
            listener.onExitPlaying();
        }
    }

    @Nullable
    @Override
    public ImktPublic.ImktVideoDetail getNowplayingVideoDetail() {
        // Null in every state but PLAYING.
        ImktPublic.ImktVideoDetail detail = null;
        if (ImktNowplaying.NpStat.PLAYING == mNpStat) {
            AssertEx.logic(null != mNpInfo);
            detail = mNpInfo.mNpVideoDetail;
            AssertEx.logic((null != detail));
        }
        return detail;
    }
    ////////////////////////////// INNER DEFINITION /////////////////
    private enum NpStat {
        IDLE,
        /**
         * Waiting for the global-program-info answer; playing packets only refresh the snapshot
         * meanwhile.
         */
        PREPAREING,
        DISCARD, // not a global program, or no program info
        PLAYING
    }
    ////////////////////////////// EXTEND CLASS /////////////////////
    private ImktIdcDef.IImktIdcPacketListener mIdcPacketListener = new ImktIdcDef.IImktIdcPacketListener() {
        @Override
        public void onRecvImktIdcPacket(BaseImktPacket respPacket)
        {
            if (respPacket instanceof ImktPacket_playerStat) {
                handlePacket_playerStat((ImktPacket_playerStat) respPacket);
            }
        }
    };

    private MtopPublic.IMtopListener<MtopTaGetGlobalProgramInfoResp> mMtopListener = new MtopPublic.IMtopListener<MtopTaGetGlobalProgramInfoResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq mtopReq, @NonNull MtopTaGetGlobalProgramInfoResp mtopRespDo, MtopPublic.MtopDataSource emSource)
        {
            // An answer is only expected while PREPAREING, since every path out of that state goes
            // through notifyExitPlayingIf, which asks the mtop layer to drop the pending request.
            AssertEx.logic("unexpected stat: " + mNpStat, ImktNowplaying.NpStat.PREPAREING == mNpStat);
            LogEx.i(tag(), "prog info: " + mtopRespDo.toString());
            // Example: isGlobalProgram 1 with a program present leads to PLAYING; isGlobalProgram
            // 0 leads to DISCARD, where later packets for the same program are ignored until a
            // stop or a switch.
            if (1 == mtopRespDo.isGlobalProgram && null != mtopRespDo.program) {
                mNpInfo.mNpVideoDetail.mGlbProgId = mNpInfo.mNpGlbProgId;
                mNpInfo.mNpVideoDetail.mSeqId = mNpInfo.mNpSeqId;
                mNpInfo.mNpVideoDetail.mTitle = mtopRespDo.program.name;
                mNpInfo.mNpVideoDetail.mPicUrl = mtopRespDo.program.picUrl;
                mNpInfo.mNpVideoDetail.mDuration = mNpInfo.mNpDuration;
                // notifyStartPlaying asserts PREPAREING and notifyPlayerSnapshot asserts PLAYING,
                // so the state change must sit between the two calls.
                notifyStartPlaying(); //notify first
                mNpStat = ImktNowplaying.NpStat.PLAYING;
                // The snapshot holds the latest packet seen while PREPAREING, or its initial
                // values if none arrived, because the packet that started the request had no
                // NpInfo to write into.
                notifyPlayerSnapshot();
            } else {
                LogEx.i(tag(), "discard");
                mNpStat = ImktNowplaying.NpStat.DISCARD;
            }
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq mtopReq, MtopPublic.MtopErr emErr)
        {
            AssertEx.logic("unexpected stat: " + mNpStat, ImktNowplaying.NpStat.PREPAREING == mNpStat);
            LogEx.e(tag(), "failed to get global program info for: " + mNpInfo.mNpGlbProgId);
            // Resets to IDLE, so the next playing packet sends a fresh request for the same
            // program.
            notifyExitPlayingIf();
        }
    };

    private class NpInfo
    {
        /**
         * Start empty so the switch comparison works before any packet fills them.
         */
        public String mNpGlbProgId = "";
        public String mNpSeqId = "";
        public int mNpDuration;
        public ImktPublic.ImktVideoDetail mNpVideoDetail = new ImktPublic.ImktVideoDetail();
        public ImktPublic.ImktPlayerSnapshot mNpSnapShot = new ImktPublic.ImktPlayerSnapshot();
    }

    private void handlePacket_playerStat(ImktPacket_playerStat packet)
    {
        AssertEx.logic(null != packet);
        // A non-playing state always ends the session, whatever state it was in.
        if (packet.mPlayerStat.mIsPlaying) {
            if (null != mNpInfo) {
                // The snapshot is refreshed before the switch test; on a switch, that refresh is
                // discarded along with the old NpInfo.
                mNpInfo.mNpSnapShot.reset();
                mNpInfo.mNpSnapShot.mPos = packet.mPos;
                mNpInfo.mNpSnapShot.mStat = packet.mPlayerStat;
                // Example: current "P1-3" and packet "P1-4" differ, so playback exits to IDLE. The
                // IDLE branch below then starts a request for P1-4 within this same call. The
                // comparison ignores case.
                String npCur = mNpInfo.mNpGlbProgId + "-" + mNpInfo.mNpSeqId;
                String npNew = packet.mGlbProgId + "-" + packet.mSeqId;
                if (!npCur.equalsIgnoreCase(npNew)) {
                    LogEx.i(tag(), "exit playing because switch from " + npCur + " to " + npNew);
                    notifyExitPlayingIf();
                }
            }

            // Reached either on a first playing packet or straight after a switch reset above.
            if (ImktNowplaying.NpStat.IDLE == mNpStat) {
                AssertEx.logic(null == mNpInfo);
                mNpInfo = new NpInfo();
                mNpInfo.mNpGlbProgId = packet.mGlbProgId;
                mNpInfo.mNpSeqId = packet.mSeqId;
                mNpInfo.mNpDuration = packet.mDuration;
                LogEx.i(tag(), "prog id: " + mNpInfo.mNpGlbProgId + ", seq id: " + mNpInfo.mNpSeqId);
                mNpStat = ImktNowplaying.NpStat.PREPAREING;
                MtopTaGetGlobalProgramInfoReq mtopReq = new MtopTaGetGlobalProgramInfoReq();
                mtopReq.gprogram_id = mNpInfo.mNpGlbProgId;
                mtopReq.sequence = mNpInfo.mNpSeqId;
                // The answer arrives through mMtopListener.
                SupportApiBu.api().mtop().sendReq(mtopReq, MtopTaGetGlobalProgramInfoResp.class, mMtopListener);
            } else if (ImktNowplaying.NpStat.PREPAREING == mNpStat) {
            // do nothing, just wait
            } else if (ImktNowplaying.NpStat.PLAYING == mNpStat) {
                // While PLAYING, each packet becomes one snapshot event.
                notifyPlayerSnapshot();
            } else if (ImktNowplaying.NpStat.DISCARD == mNpStat) {
            // do nothing
            } else {
                AssertEx.logic(false);//invalid enum
            }
        } else {
            notifyExitPlayingIf();
        }
    }

    private void notifyStartPlaying()
    {
        AssertEx.logic("unexpected stat: " + mNpStat, ImktNowplaying.NpStat.PREPAREING == mNpStat);
        LogEx.i(tag(), "detail: " + mNpInfo.mNpVideoDetail);
        // Iterates over a copy, so a listener may register or unregister from inside its callback.
        for (Object iter : mNpListeners.toArray()) {
            ((ImktPublic.IImktNowplayingListener)iter).onStartPlaying(mNpInfo.mNpVideoDetail);
        }
    }

    private void notifyPlayerSnapshot()
    {
        AssertEx.logic("unexpected stat: " + mNpStat, ImktNowplaying.NpStat.PLAYING == mNpStat);
        LogEx.d(tag(), "snapshot: " + mNpInfo.mNpSnapShot);
        for (Object iter : mNpListeners.toArray()) {
            ((ImktPublic.IImktNowplayingListener)iter).onPlayerSnapshot(mNpInfo.mNpVideoDetail, mNpInfo.mNpSnapShot);
        }
    }

    private void notifyExitPlayingIf()
    {
        // Guarded so repeated stop packets produce a single onExitPlaying.
        if (mNpStat != ImktNowplaying.NpStat.IDLE) {
            LogEx.i(tag(), "hit, stat: " + mNpStat);
            SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
            mNpStat = ImktNowplaying.NpStat.IDLE;
            // Dropping NpInfo keeps the rule that it is null exactly in IDLE, which the IDLE
            // branch of handlePacket_playerStat asserts.
            mNpInfo = null;
            for (Object iter : mNpListeners.toArray()) {
                ((ImktPublic.IImktNowplayingListener)iter).onExitPlaying();
            }
        }
    }
}
