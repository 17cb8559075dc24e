/*
 * Completes a login for a session that already holds an access token by running two chained
 * requests. First it exchanges the access token for a yktk. Then it sends both to fetch user
 * details, writing each result into the shared session object. A Stat field tracks progress from
 * IDLE through GET_YKTK and GET_USER_INFO to DONE_SUCC or DONE_FAILED, and every step and callback
 * asserts the stage it expects. The caller constructs it and calls run once; the outcome arrives
 * as onYkLoginSucc or onYkLoginFailed. closeObj cancels pending requests and drops the session and
 * listener.
 */
package com.yunos.tvhelper.acctyk.biz.yklogin;

import android.support.annotation.NonNull;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.acctyk.biz.mtop.MtopAccountYoukuServiceGetYktkByAccessTokenReq;
import com.yunos.tvhelper.acctyk.biz.mtop.MtopAccountYoukuServiceGetYktkByAccessTokenResp;
import com.yunos.tvhelper.acctyk.biz.mtop.MtopTaAccountGetYoukuUserInfoReq;
import com.yunos.tvhelper.acctyk.biz.mtop.MtopTaAccountGetYoukuUserInfoResp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

public class YkAccessTokenBiz {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * The session must be non-null and hold a valid access token, since getYktk sends it. The
     * session is kept by reference, so the caller's object receives the yktk and user fields
     * filled in later.
     */
    public YkAccessTokenBiz(YkLoginDef.YkLoginSession session,
            YkLoginDef.IYkLoginListener listener) {
        LogEx.i(tag(), "hit");

        AssertEx.logic(session != null);
        AssertEx.logic(StrUtil.isValidStr(session.accessToken));
        mSession = session;

        AssertEx.logic(listener != null);
        mListener = listener;
    }

    /**
     * Cancels any request still pending for either listener, then releases the session and
     * listener references held by this object.
     */
    public void closeObj() {
        LogEx.i(tag(), "hit");

        SupportApiBu.api().mtop().cancelReqIf(mMtopListener_userInfo);
        SupportApiBu.api().mtop().cancelReqIf(mMtopListener_yktk);

        mSession = null;
        mListener = null;
    }

    /**
     * Asserts IDLE before starting. No path ever sets mStat back to IDLE, so each instance can be
     * run only once.
     */
    public void run() {
        AssertEx.logic(checkStat("get yktk", Stat.IDLE));
        mStat = Stat.GET_YKTK;
        getYktk();
    }

    // ///////////////////////////////////////////////////////
    // stat

    private enum Stat {
        /**
         * IDLE comes before run; GET_YKTK and GET_USER_INFO each mark one pending request; the
         * last two values are terminal, and nothing moves out of them.
         */
        IDLE,
        GET_YKTK, GET_USER_INFO,
        DONE_SUCC, DONE_FAILED,
    }

    private Stat mStat = Stat.IDLE;

    // ///////////////////////////////////////////////////////
    // yktk

    private void getYktk() {
        AssertEx.logic(checkStat("get yktk", Stat.GET_YKTK));
        LogEx.i(tag(), "hit");

        MtopAccountYoukuServiceGetYktkByAccessTokenReq req
        = new MtopAccountYoukuServiceGetYktkByAccessTokenReq();

        // The access token given at construction is the only input; the resulting yktk arrives in
        // mMtopListener_yktk.
        req.accessToken = mSession.accessToken;

        SupportApiBu.api().mtop().sendReq(req, MtopAccountYoukuServiceGetYktkByAccessTokenResp.class,
                mMtopListener_yktk);
    }

    /**
     * Handles the yktk reply. On success it stores data as mSession.yktk and moves on to user
     * info. On failure it ends in DONE_FAILED and forwards the error without fetching user info.
     */
    private MtopPublic.IMtopListener<MtopAccountYoukuServiceGetYktkByAccessTokenResp> mMtopListener_yktk
    = new MtopPublic.IMtopListener<MtopAccountYoukuServiceGetYktkByAccessTokenResp>() {

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq mtopReq, @NonNull
        MtopAccountYoukuServiceGetYktkByAccessTokenResp mtopRespDo,
                MtopPublic.MtopDataSource emSource) {
            AssertEx.logic(checkStat("yktk", Stat.GET_YKTK));
            LogEx.i(tag(), "get yktk succ");

            mSession.yktk = mtopRespDo.data;

            // mStat must change before getUserInfo runs, because getUserInfo asserts
            // GET_USER_INFO.
            mStat = Stat.GET_USER_INFO;
            getUserInfo();
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq mtopReq, MtopPublic.MtopErr emErr) {
            AssertEx.logic(checkStat("yktk", Stat.GET_YKTK));
            LogEx.e(tag(), "get yktk failed: " + emErr);

            mStat = Stat.DONE_FAILED;
            mListener.onYkLoginFailed(emErr);
        }

    };

    // ///////////////////////////////////////////////////////
    // user info

    private void getUserInfo() {
        AssertEx.logic(checkStat("get user info", Stat.GET_USER_INFO));
        LogEx.i(tag(), "hit");

        MtopTaAccountGetYoukuUserInfoReq req = new MtopTaAccountGetYoukuUserInfoReq();
        // Both values come from the session: the access token from construction and the yktk
        // written by the previous step.
        req.access_token = mSession.accessToken;
        req.yktk = mSession.yktk;

        SupportApiBu.api().mtop().sendReq(req, MtopTaAccountGetYoukuUserInfoResp.class, mMtopListener_userInfo);
    }

    private MtopPublic.IMtopListener<MtopTaAccountGetYoukuUserInfoResp> mMtopListener_userInfo
    = new MtopPublic.IMtopListener<MtopTaAccountGetYoukuUserInfoResp>() {

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq mtopReq, @NonNull
        MtopTaAccountGetYoukuUserInfoResp mtopRespDo,
                MtopPublic.MtopDataSource emSource) {
            AssertEx.logic(checkStat("user info", Stat.GET_USER_INFO));
            LogEx.i(tag(), "get user info succ");

            // Copies every user field into the shared session, overwriting whatever it held, and
            // success is then reported with that same session object.
            mSession.id = mtopRespDo.id;
            mSession.name = mtopRespDo.name;
            mSession.gender = mtopRespDo.gender;
            mSession.description = mtopRespDo.description;
            mSession.link = mtopRespDo.link;
            mSession.avatar = mtopRespDo.avatar;
            mSession.avatarLarge = mtopRespDo.avatarLarge;
            mSession.ytid = mtopRespDo.ytid;

            // The terminal stage is set before notifying, so the state is already final while the
            // listener runs.
            mStat = Stat.DONE_SUCC;
            mListener.onYkLoginSucc(mSession);
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq mtopReq, MtopPublic.MtopErr emErr) {
            AssertEx.logic(checkStat("user info", Stat.GET_USER_INFO));
            LogEx.e(tag(), "get user info failed: " + emErr);

            mStat = Stat.DONE_FAILED;
            mListener.onYkLoginFailed(emErr);
        }

    };

    // ///////////////////////////////////////////////////////
    // private

    private boolean checkStat(String op, Stat... stats) {
        // Returns true when mStat equals any of the given stages, and logs a warning otherwise.
        // The loop stops at the first match. If nothing matches, i ends equal to stats.length and
        // expectedStat lists every stage. Example: mStat is GET_USER_INFO and stats is {GET_YKTK}.
        // The one comparison fails, expectedStat becomes "GET_YKTK ", and i is 1, so the result is
        // false.
        AssertEx.logic(StrUtil.isValidStr(op));
        AssertEx.logic(stats.length > 0);

        String expectedStat = "";
        int i = 0;
        for (i = 0; i < stats.length; ++i) {
            if (mStat == stats[i]) {
                break;
            }

            expectedStat += stats[i] + " ";
        }

        boolean bRet = i < stats.length;
        if (!bRet) {
            LogEx.w(tag(), "check stat failed for [" + op + "], current: " + mStat + ", expected: " + expectedStat);
        }

        return bRet;
    }

    /**
     * Both are set in the constructor and nulled by closeObj.
     */
    private YkLoginDef.IYkLoginListener mListener;
    private YkLoginDef.YkLoginSession mSession;

}
