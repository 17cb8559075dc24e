/*
 * Sends one bullet comment through the shared Mtop request service and maps the reply to
 * IDanmakuSendListener callbacks. send reports onStart, fills an MtopSendDanmakuReq from the
 * DanmakuBean, and hands it to the service together with the single mMotpListener. It then reports
 * onSend. The reply arrives in mMotpListener, which passes it on to the listener stored by the
 * most recent send.
 */
package com.yunos.tvhelper.ui.hotmovie.danmaku;

import android.support.annotation.NonNull;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

public class DanmakuImpl implements IDanmaku {
    private String TAG = LogEx.tag(this);

    /**
     * Overwritten by each send, so every reply goes to the listener of the latest call.
     */
    private IDanmakuSendListener mListener;

    private MtopPublic.IMtopListener<MtopSendDanmakuResp> mMotpListener = new MtopPublic.IMtopListener<MtopSendDanmakuResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopSendDanmakuResp data, MtopPublic.MtopDataSource dataSource) {

            // Code "FAIL_BIZ_BAD_WORDS" maps to MTOP_BAD_WORDS, "1" maps to onFinish, and any
            // other code maps to MTOP_ERROR.
            if (data.code.equals("FAIL_BIZ_BAD_WORDS")) {
                // 包含脏词
                mListener.onError(IDanmakuSendListener.DanmuCode.MTOP_BAD_WORDS);
            } else if (data.code.equals("1")) {
                // 发送成功
                mListener.onFinish();
            } else {
                // 未知异常
                mListener.onError(IDanmakuSendListener.DanmuCode.MTOP_ERROR);
            }

            LogEx.d(TAG, "send danmuku onMtopSucc");
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            mListener.onError(IDanmakuSendListener.DanmuCode.MTOP_ERROR);
            LogEx.d(TAG, "send danmuku onMtopFailed: " + err.name());
        }
    };

    @Override
    public void send(DanmakuBean data, IDanmakuSendListener listener) {
        // With a null listener, no request is built or sent.
        if (listener != null) {
            mListener = listener;
            mListener.onStart();
            LogEx.d(TAG, "send danmuku start");

            MtopSendDanmakuReq mtopSendDanmakuReq = new MtopSendDanmakuReq();
            mtopSendDanmakuReq.content = data.getContent();
            mtopSendDanmakuReq.propertis = data.getProperties();

            // The uid is filled only for a logged-in user; otherwise it stays null.
            if (AcctykApiBu.api().ykLogin().isLogined()) {
                mtopSendDanmakuReq.uid = AcctykApiBu.api().ykLogin().getLoginParams().id;
            }

            mtopSendDanmakuReq.iid = data.getVideoId();
            // The play position is turned into a string, so 1500 becomes "1500".
            mtopSendDanmakuReq.playat = "" + data.getPlayAt();

            // 发送弹幕
            SupportApiBu.api().mtop().sendReq(mtopSendDanmakuReq, MtopSendDanmakuResp.class, mMotpListener);

            mListener.onSend();
            LogEx.d(TAG, "send danmuku ing");
        }
    }

    /**
     * Asks the Mtop service to cancel requests tied to mMotpListener.
     */
    public void clean() {
        SupportApiBu.api().mtop().cancelReqIf(mMotpListener);
    }
}
