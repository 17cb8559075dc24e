/*
 * Hands out a Youku access token through callbacks by exchanging the logged-in user's stoken for
 * login data in one mtop request. While a request is outstanding, callers wait in mCbs, and the
 * shared mMtopListener answers all of them at once. A successful reply is kept in mLoginData, so
 * later callers are answered inline. A failed reply leaves mLoginData null, so the next apply
 * sends a fresh request. The single instance is managed through createInst, getInst and
 * freeInstIf.
 */
package com.yunos.tvhelper.acctyk.biz.yktoken;

import android.support.annotation.NonNull;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.youku.usercenter.passport.PassportManager;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.acctyk.biz.mtop.MtopAlitvAccountYoukuPspTokenLoginReq;
import com.yunos.tvhelper.acctyk.biz.mtop.MtopAlitvAccountYoukuPspTokenLoginResp;
import com.yunos.tvhelper.acctyk.biz.mtop.MtopYoukuPspTokenLoginData;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.LinkedList;

public class YkToken implements AcctykPublic.IYkToken {
    // region misc

    private String tag() {
        return LogEx.tag(this);
    }

    // endregion

    // region static methods

    private static YkToken mInst;

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new YkToken();
    }

    public static void freeInstIf() {
        if (null == mInst) {
            return;
        }

        // The static field is cleared before closeObj runs, so haveInst already reports false
        // while the instance shuts down.
        YkToken t = mInst;
        mInst = null;
        t.closeObj();
    }

    public static YkToken getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    // endregion

    private LinkedList<AcctykPublic.IYkApplyAccessTokenCb> mCbs = new LinkedList<>();
    /**
     * Assigned only on a successful reply, so once it is set every later apply is answered inline
     * with the same token.
     */
    private MtopYoukuPspTokenLoginData mLoginData;
    /**
     * One listener object serves every request, and applyAccessToken uses it as the key to ask
     * whether a request is already pending.
     */
    private MtopPublic.IMtopListener<MtopAlitvAccountYoukuPspTokenLoginResp> mMtopListener = new MtopPublic.IMtopListener<MtopAlitvAccountYoukuPspTokenLoginResp>() {


        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopAlitvAccountYoukuPspTokenLoginResp resp, MtopPublic.MtopDataSource dataSource) {
            LogEx.e(tag(), "hit");

            mLoginData = resp.data;
            notifyResult(mLoginData.accessToken);
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            LogEx.e(tag(), "hit, err: " + err);

            notifyResult(null);
        }

        private void notifyResult(String token) {
            LogEx.i(tag(), "access token: " + token);

            // The queue is copied and cleared before any callback runs. A callback that applies
            // again is then queued for a new round instead of being answered twice or changing the
            // list mid-loop.
            Object[] objArr = mCbs.toArray();
            mCbs.clear();

            for (Object obj : objArr) {
                AcctykPublic.IYkApplyAccessTokenCb cb = (AcctykPublic.IYkApplyAccessTokenCb)obj;
                cb.onApplyAccessTokenResult(token);
            }
        }

    };

    private YkToken() {
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");

        // Asserts that no caller is still waiting for a token when the instance is freed.
        AssertEx.checkEmptyArr(mCbs.toArray(), "apply access token cb");
    }

    @Override // IYkToken
    @NonNull
    public String stoken() {
        String val = null;
        if (AcctykApiBu.api().ykLogin().isLogined()) {
            val = PassportManager.getInstance().getSToken();
            AssertEx.logic(StrUtil.isValidStr(val));
        } else {
            AssertEx.logic("not login, should not be called", false);
        }

        AssertEx.logic(StrUtil.isValidStr(val));
        return val;
    }

    @Override // IYkToken
    public void applyAccessToken(AcctykPublic.IYkApplyAccessTokenCb cb) {
        AssertEx.logic(null != cb);
        AssertEx.logic("duplicated called", !mCbs.contains(cb));

        if (null != mLoginData) {
            LogEx.i(tag(), "login data ready, access token: " + mLoginData.accessToken + ", inline cb");
            cb.onApplyAccessTokenResult(mLoginData.accessToken);
            return;
        }

        // Queued before the pending check, so a caller that arrives during an outstanding request
        // is answered by that request's reply.
        mCbs.add(cb);

        if (SupportApiBu.api().mtop().isPendingReq(mMtopListener)) {
            LogEx.i(tag(), "login data req pending");
            return;
        }

        LogEx.i(tag(), "send login data req");
        MtopAlitvAccountYoukuPspTokenLoginReq req = new MtopAlitvAccountYoukuPspTokenLoginReq();
        // stoken() asserts that the user is logged in, so applying before login trips that
        // assertion.
        req.stoken = stoken();
        SupportApiBu.api().mtop().sendReq(req, MtopAlitvAccountYoukuPspTokenLoginResp.class, mMtopListener);
    }

    @Override // IYkToken
    public void cancelApplyAccessTokenIf(AcctykPublic.IYkApplyAccessTokenCb cb) {
        AssertEx.logic(null != cb);
        // Removing a callback that is not queued, for example one already answered, changes
        // nothing.
        mCbs.remove(cb);
    }

} // class
