/*
 * Runs a two-step lookup. The first step gets a URL, title, id, global program id and sequence,
 * either from an IDC packet when interactive marketing is available or from an mtop search keyed
 * by the Wi-Fi BSSID. If a usable program id comes back, the second step fetches the program's
 * name and picture over mtop. The state machine IDLE, then YAY, then GET_VIDEO_DETAIL guards the
 * order of steps. The caller's callback and the growing ImktYayResp stay in fields until
 * handleGetVideoDetailComplete hands the result over and resets everything through cancelReqIf.
 * While an IDC connection is established, the class listens for marketing availability, so losing
 * the module turns a pending IDC request into a failure. Only one request may be in flight at a
 * time.
 */
package com.yunos.tvhelper.interactivemarketing.biz.yay;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.WifiUtil;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.interactivemarketing.api.ImktApiBu;
import com.yunos.tvhelper.interactivemarketing.api.ImktPublic;
import com.yunos.tvhelper.interactivemarketing.biz.idc.ImktIdc;
import com.yunos.tvhelper.interactivemarketing.biz.idc.ImktIdcDef;
import com.yunos.tvhelper.interactivemarketing.biz.idc.packet.BaseImktPacket;
import com.yunos.tvhelper.interactivemarketing.biz.idc.packet.ImktPacket_yayReq;
import com.yunos.tvhelper.interactivemarketing.biz.idc.packet.ImktPacket_yayResp;
import com.yunos.tvhelper.interactivemarketing.biz.mtop.MtopTaGetGlobalProgramInfoReq;
import com.yunos.tvhelper.interactivemarketing.biz.mtop.MtopTaGetGlobalProgramInfoResp;
import com.yunos.tvhelper.interactivemarketing.biz.mtop.MtopTvirsYaySearchReq;
import com.yunos.tvhelper.interactivemarketing.biz.mtop.MtopTvirsYaySearchResp;
import com.yunos.tvhelper.support.api.MtopPublic.IMtopListener;
import com.yunos.tvhelper.support.api.MtopPublic.MtopBaseReq;
import com.yunos.tvhelper.support.api.MtopPublic.MtopDataSource;
import com.yunos.tvhelper.support.api.MtopPublic.MtopErr;
import com.yunos.tvhelper.support.api.SupportApiBu;

public class ImktYay implements ImktPublic.IImktYay {

    private static ImktYay mInst;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new ImktYay();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            ImktYay bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static ImktYay getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    /**
     * This comm listener is what attaches mImktAvailListener to the observer on connect and
     * detaches it on disconnect.
     */
    private ImktYay() {
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    private void closeObj() {
        cancelReqIf();

        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
    }

    /**
     * YAY covers the pending first lookup. GET_VIDEO_DETAIL covers the pending detail query and
     * the final delivery, including the failure paths.
     */
    private enum YayStat {
        IDLE,
        YAY,
        GET_VIDEO_DETAIL,
    }
    private YayStat mStat = YayStat.IDLE;

    /**
     * Set by sendReq and cleared by cancelReqIf, so it is non-null only while a request is
     * outstanding.
     */
    private ImktPublic.IImktYayCb mYayCb;
    private ImktPublic.ImktYayResp mYayResp; // obj for keeping results

    @Override
    public void sendReq(ImktPublic.IImktYayCb cb) {
        AssertEx.logic(null != cb);
        // sendReq is valid only from IDLE, so a second call before the first completes or is
        // cancelled trips the assertion.
        AssertEx.logic("invalid stat: " + mStat, YayStat.IDLE == mStat);
        mStat = YayStat.YAY;

        AssertEx.logic("duplicated called", null == mYayCb);
        mYayCb = cb;

        AssertEx.logic("duplicated called", null == mYayResp);
        // mVideoDetail is created up front because both first-step paths write the program id and
        // sequence into it. It is set back to null later if the details cannot be obtained.
        mYayResp = new ImktPublic.ImktYayResp();
        mYayResp.mVideoDetail = new ImktPublic.ImktVideoDetail();

        // The transport is chosen once, at send time. Later availability changes are handled
        // through mImktAvailListener, not by switching routes.
        if (ImktApiBu.api().isImktAvailable()) {
            LogEx.d(tag(), "hit, yay by idc");
            ImktIdc.getInst().sendPacket(new ImktPacket_yayReq(), mIdcReqCb);

        } else {
            LogEx.d(tag(), "hit, yay by mtop");

            // mtop: yay
            MtopTvirsYaySearchReq yayReq = new MtopTvirsYaySearchReq();
            yayReq.mac = WifiUtil.getBSSID();
            yayReq.type = 1;
            SupportApiBu.api().mtop().sendReq(yayReq, MtopTvirsYaySearchResp.class, mMtopListener_yay);
        }
    }

    @Override
    public void cancelReqIf() {
        // NOTE: allow duplicated called

        LogEx.d(tag(), "hit");

        // The IDC request is cancelled only while the module is reported available. Both mtop
        // listeners are cancelled regardless, because either step may be the one pending.
        if (ImktApiBu.api().isImktAvailable()) {
            ImktIdc.getInst().cancelReqIf(mIdcReqCb);
        }

        SupportApiBu.api().mtop().cancelReqIf(mMtopListener_yay);
        SupportApiBu.api().mtop().cancelReqIf(mMtopListener_detail);

        // Resetting to IDLE with null fields is what lets the next sendReq pass its assertions.
        mStat = YayStat.IDLE;
        mYayCb = null;
        mYayResp = null;
    }

    private void handleYayComplete(boolean bSucc) {
        AssertEx.logic("invalid stat: " + mStat, YayStat.YAY == mStat);
        // The state moves to GET_VIDEO_DETAIL even on failure, because
        // handleGetVideoDetailComplete asserts that state before delivering.
        mStat = YayStat.GET_VIDEO_DETAIL;

        if (bSucc) {
            LogEx.i(tag(), "yay succ: " + mYayResp);

            // A missing id, or one equal to "0", skips the detail query. For example, programId
            // "0" completes with mVideoDetail null, but the URL, title and id from the first step
            // are kept.
            if (StrUtil.isValidStr(mYayResp.mVideoDetail.mGlbProgId)
                    && !mYayResp.mVideoDetail.mGlbProgId.equalsIgnoreCase("0")) {
                // query video detail by global prog id

                // mtop: video detail
                MtopTaGetGlobalProgramInfoReq mtopReq = new MtopTaGetGlobalProgramInfoReq();
                mtopReq.gprogram_id = mYayResp.mVideoDetail.mGlbProgId;
                mtopReq.sequence = mYayResp.mVideoDetail.mSeqId;
                SupportApiBu.api().mtop().sendReq(mtopReq, MtopTaGetGlobalProgramInfoResp.class, mMtopListener_detail);

            } else {
                // no more data
                handleGetVideoDetailComplete(false); // false -> discard details
            }

        } else {
            LogEx.e(tag(), "yay failed");

            handleGetVideoDetailComplete(false); // already is false
        }
    }

    private void handleGetVideoDetailComplete(boolean bSucc) {
        AssertEx.logic("invalid stat: " + mStat, YayStat.GET_VIDEO_DETAIL == mStat);

        if (!bSucc) {
            // On failure, the caller gets mVideoDetail as null. The first-step fields are still
            // filled in if that step succeeded, or left empty if it failed.
            mYayResp.mVideoDetail = null;
        }

        LogEx.i(tag(), "succ: " + bSucc + ", yay result: " + mYayResp);

        // The callback and response are copied to locals because cancelReqIf clears the fields.
        // Resetting before the callback also lets onImktYayResp call sendReq again.
        ImktPublic.IImktYayCb cbBak = mYayCb;
        ImktPublic.ImktYayResp respBak = mYayResp;

        cancelReqIf(); // NOTE: call before callback
        cbBak.onImktYayResp(respBak);
    }

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {

        @Override
        public void onEstablished() {
            // Availability is watched only while the IDC connection exists, which keeps
            // registration paired with unregistration across reconnects.
            ImktApiBu.api().observer().registerAvailListener(mImktAvailListener);
        }

        @Override
        public void onDisconnected(IdcPublic.IdcCommErr emErr) {
            ImktApiBu.api().observer().unregisterAvailListenerIf(mImktAvailListener);
        }
    };

    private ImktPublic.IImktAvailListener mImktAvailListener = new ImktPublic.IImktAvailListener() {

        @Override
        public void onImktAvailable() {
            // NOP
        }

        @Override
        public void onImktUnavailable() {
            // This acts only when the IDC yay request is still pending. It cancels the request and
            // injects a null response, which ends in handleYayComplete(false) and a failed result
            // for the caller.
            if (!ImktIdc.getInst().isPendingReq(mIdcReqCb)) {
                return;
            }
            ImktIdc.getInst().cancelReqIf(mIdcReqCb);
            mIdcReqCb.onImktIdcResp(null); // null -> error
        }
    };

    private ImktIdcDef.IImktIdcReqCb mIdcReqCb = new ImktIdcDef.IImktIdcReqCb() {

        @Override
        public void onImktIdcResp(@Nullable BaseImktPacket respPacket) {
            LogEx.i(tag(), "hit");

            // A null packet, including the one injected on unavailability, counts as failure. The
            // cast expects the reply to be a yay response packet.
            ImktPacket_yayResp packet = (ImktPacket_yayResp) respPacket;
            if (null != packet) {
                mYayResp.mUrl = packet.mUrl;
                mYayResp.mUrlTitle = packet.mUrlTitle;
                mYayResp.mUrlId = packet.mUrlId;
                mYayResp.mVideoDetail.mGlbProgId = packet.mGlbProgId;
                mYayResp.mVideoDetail.mSeqId = packet.mSeqId;

                // continue detail call
                handleYayComplete(true);

            } else {
                handleYayComplete(false);
            }
        }
    };

    private IMtopListener<MtopTvirsYaySearchResp> mMtopListener_yay = new IMtopListener<MtopTvirsYaySearchResp>() {

        @Override
        public void onMtopSucc(MtopBaseReq mtopReq,
                               @NonNull MtopTvirsYaySearchResp mtopRespDo,
                               MtopDataSource emSource) {
            LogEx.i(tag(), "hit, yay");

            // These fields match the ones copied from the IDC packet, so the detail step behaves
            // the same whichever route answered.
            mYayResp.mUrl = mtopRespDo.url;
            mYayResp.mUrlTitle = mtopRespDo.title;
            mYayResp.mUrlId = mtopRespDo.id;
            mYayResp.mVideoDetail.mGlbProgId = mtopRespDo.programId;
            mYayResp.mVideoDetail.mSeqId = mtopRespDo.sequence;

            handleYayComplete(true); // continue detail call
        }

        @Override
        public void onMtopFailed(MtopBaseReq mtopReq, MtopErr emErr) {
            LogEx.e(tag(), "hit, yay, err: " + emErr);

            handleYayComplete(false);
        }
    };

    private IMtopListener<MtopTaGetGlobalProgramInfoResp> mMtopListener_detail = new IMtopListener<MtopTaGetGlobalProgramInfoResp>() {

        @Override
        public void onMtopSucc(MtopBaseReq mtopReq,
                               @NonNull MtopTaGetGlobalProgramInfoResp mtopRespDo,
                               MtopDataSource emSource) {
            LogEx.i(tag(), "hit, video detail");

            // Details are accepted only when isGlobalProgram is 1 and a program object is present.
            // Any other answer delivers the result without details.
            if (1 == mtopRespDo.isGlobalProgram && null != mtopRespDo.program) {
                mYayResp.mVideoDetail.mTitle = mtopRespDo.program.name;
                mYayResp.mVideoDetail.mPicUrl = mtopRespDo.program.picUrl;
                mYayResp.mVideoDetail.mDuration = 0; // no duration data now

                handleGetVideoDetailComplete(true);

            } else {
                handleGetVideoDetailComplete(false);
            }
        }

        @Override
        public void onMtopFailed(MtopBaseReq mtopReq, MtopErr emErr) {
            LogEx.e(tag(), "hit, video detail, err: " + emErr);

            // A failed detail query still completes the request, using the first-step fields
            // alone.
            handleGetVideoDetailComplete(false);
        }
    };
}
