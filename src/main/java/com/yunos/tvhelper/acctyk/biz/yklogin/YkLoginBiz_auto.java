/*
 * Performs an automatic login from a stored refresh token. It requests a fresh access token and
 * writes the new tokens into its session. It then hands that session to a YkAccessTokenBiz, which
 * fetches the yktk and user details. A single static instance is created with createInst, fetched
 * with getInst and released by freeInstIf. Stat moves from IDLE to REFRESH_ACCESS_TOKEN to
 * ACCESS_TOKEN_BIZ. reset returns it to IDLE after each outcome, cancellation or new perform call,
 * so perform can be called repeatedly. Outcomes of both steps reach the outer listener through
 * mAccessTokenBizListener.
 */
package com.yunos.tvhelper.acctyk.biz.yklogin;

import android.support.annotation.NonNull;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.acctyk.biz.mtop.MtopTaAccountRefreshYoukuAccessTokenReq;
import com.yunos.tvhelper.acctyk.biz.mtop.MtopTaAccountRefreshYoukuAccessTokenResp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

public class YkLoginBiz_auto {

    // ///////////////////////////////////////////////////////
    // lifecycle

    public static void createInst(YkLoginDef.IYkLoginListener listener) {
        // Only one instance may exist at a time; freeInstIf must run before another createInst.
        AssertEx.logic(mInst == null);
        mInst = new YkLoginBiz_auto(listener);
    }

    public static void freeInstIf() {
        if (null != mInst) {
            // mInst is cleared before closeObj, so haveInst already reports false while the old
            // instance is being torn down.
            YkLoginBiz_auto bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static YkLoginBiz_auto getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private static YkLoginBiz_auto mInst = null;

    private String tag() {
        return LogEx.tag(this);
    }

    private YkLoginBiz_auto(YkLoginDef.IYkLoginListener listener) {
        AssertEx.logic(listener != null);
        mListener = listener;
    }

    /**
     * Cancels any login in progress through reset, then drops the listener; mSession is left
     * unchanged.
     */
    private void closeObj() {
        reset();
        mListener = null;
    }

    // ///////////////////////////////////////////////////////
    // login

    public void perform(String refreshToken) {
        AssertEx.logic(StrUtil.isValidStr(refreshToken));
        LogEx.i(tag(), "hit");

        // reset cancels any earlier login and returns to IDLE. A new perform therefore replaces a
        // login still running instead of failing the IDLE assertion.
        reset();

        AssertEx.logic(checkStat("login", Stat.IDLE));
        mStat = Stat.REFRESH_ACCESS_TOKEN;

        MtopTaAccountRefreshYoukuAccessTokenReq req = new MtopTaAccountRefreshYoukuAccessTokenReq();
        // Only the refresh token is sent; the session's token fields are written when the reply
        // arrives.
        req.refresh_token = refreshToken;

        SupportApiBu
        .api()
        .mtop()
        .sendReq(req, MtopTaAccountRefreshYoukuAccessTokenResp.class, mMtopListener_getAccessToken);
    }

    /**
     * Cancels the pending refresh request and closes any running YkAccessTokenBiz; this method
     * itself calls no listener method.
     */
    public void cancelIf() {
        LogEx.i(tag(), "hit");
        reset();
    }

    // ///////////////////////////////////////////////////////
    // refresh access token

    private MtopPublic.IMtopListener<MtopTaAccountRefreshYoukuAccessTokenResp> mMtopListener_getAccessToken
    = new MtopPublic.IMtopListener<MtopTaAccountRefreshYoukuAccessTokenResp>() {

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq mtopReq, @NonNull
        MtopTaAccountRefreshYoukuAccessTokenResp mtopRespDo,
                MtopPublic.MtopDataSource emSource) {
            AssertEx.logic(checkStat("refresh token", Stat.REFRESH_ACCESS_TOKEN));
            LogEx.i(tag(), "refresh token succ");

            // The refreshed tokens overwrite the session fields. The same session object is then
            // passed on, so YkAccessTokenBiz adds the yktk and user details to it.
            mSession.accessToken = mtopRespDo.accessToken;
            mSession.expiresIn = mtopRespDo.expiresIn;
            mSession.refreshToken = mtopRespDo.refreshToken;
            mSession.tokenType = mtopRespDo.tokenType;

            // The stage changes before the child runs, because the child's callbacks assert
            // ACCESS_TOKEN_BIZ.
            mStat = Stat.ACCESS_TOKEN_BIZ;
            AssertEx.logic(null == mAccessTokenBiz);
            mAccessTokenBiz = new YkAccessTokenBiz(mSession, mAccessTokenBizListener);
            mAccessTokenBiz.run();
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq mtopReq, MtopPublic.MtopErr emErr) {
            AssertEx.logic(checkStat("refresh token", Stat.REFRESH_ACCESS_TOKEN));
            LogEx.e(tag(), "refresh token failed: " + emErr);

            // The failure is routed through mAccessTokenBizListener, which asserts
            // ACCESS_TOKEN_BIZ, so mStat is set to that first. Refresh failures thus take the same
            // reset-and-notify path as failures later in the chain.
            mStat = Stat.ACCESS_TOKEN_BIZ;
            AssertEx.logic(null == mAccessTokenBiz);
            mAccessTokenBizListener.onYkLoginFailed(emErr);
        }

    };

    // ///////////////////////////////////////////////////////
    // access token biz

    private YkAccessTokenBiz mAccessTokenBiz;

    /**
     * Receives the outcome of the whole chain. Both paths call reset first, which closes the child
     * and returns to IDLE, and only then notify the outer listener. The listener can therefore
     * call perform again from inside the callback.
     */
    private YkLoginDef.IYkLoginListener mAccessTokenBizListener = new YkLoginDef.IYkLoginListener() {

        @Override
        public void onYkLoginSucc(@NonNull YkLoginDef.YkLoginSession session) {
            AssertEx.logic(checkStat("access token biz", Stat.ACCESS_TOKEN_BIZ));
            LogEx.i(tag(), "hit, access token biz succ");

            reset();
            // mSession is passed rather than the session argument; they are the same object, since
            // this instance handed mSession to the child.
            mListener.onYkLoginSucc(mSession);
        }

        @Override
        public void onYkLoginFailed(MtopPublic.MtopErr emErr) {
            AssertEx.logic(checkStat("access token biz", Stat.ACCESS_TOKEN_BIZ));
            LogEx.e(tag(), "hit, access token biz failed: " + emErr);

            reset();
            mListener.onYkLoginFailed(emErr);
        }

    };

    // ///////////////////////////////////////////////////////
    // stat

    private enum Stat {
        IDLE,
        REFRESH_ACCESS_TOKEN, ACCESS_TOKEN_BIZ,
    }

    private boolean checkStat(String op, Stat... stats) {
        // Returns true when mStat matches any listed stage, and otherwise logs a warning naming
        // every expected stage. Example: mStat IDLE with stats {REFRESH_ACCESS_TOKEN} gives
        // expectedStat "REFRESH_ACCESS_TOKEN " and returns false.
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
            LogEx.w(tag(), "check stat failed for [" + op + "], current: " + mStat + ", expected: "
                    + expectedStat);
        }

        return bRet;
    }

    private Stat mStat = Stat.IDLE;

    // ///////////////////////////////////////////////////////
    // private

    private void reset() {
        // The child reference is cleared before closeObj runs, so mAccessTokenBiz never points at
        // a child being closed.
        if (null != mAccessTokenBiz) {
            YkAccessTokenBiz bak = mAccessTokenBiz;
            mAccessTokenBiz = null;
            bak.closeObj();
        }

        // Cancelling by listener covers a refresh request that is still pending; the stage then
        // returns to IDLE whatever it was.
        SupportApiBu.api().mtop().cancelReqIf(mMtopListener_getAccessToken);

        mStat = Stat.IDLE;
    }

    private YkLoginDef.IYkLoginListener mListener;
    /**
     * Created once with the instance and reused by every perform. reset does not clear it, so
     * fields from a previous login remain until overwritten.
     */
    private YkLoginDef.YkLoginSession mSession = new YkLoginDef.YkLoginSession();

}
