/*
 * Runs one auto-login exchange at a time from a stored auto-login token. performAutoLogin moves
 * the state from IDLE to DOING_LOGIN and sends the request. The mtop listener accepts a reply only
 * while DOING_LOGIN, returns to IDLE, and forwards the session or the error to the
 * ITbLoginListener given at creation. performLogout drops the pending exchange by returning to
 * IDLE, so a later reply is ignored.
 */
package com.yunos.tvhelper.account.biz.tblogin;

import android.support.annotation.NonNull;

import com.ali.user.mobile.core.info.AppInfo;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.account.biz.mtop.ComTaobaoMtopLoginAutoLoginReq;
import com.yunos.tvhelper.account.biz.mtop.ComTaobaoMtopLoginAutoLoginResp;
import com.yunos.tvhelper.account.biz.tblogin.TbLoginDef.ITbLoginListener;
import com.yunos.tvhelper.account.biz.tblogin.TbLoginDef.TbLoginBizStat;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

class TbAutoLoginBiz {

    public static void createInst(final ITbLoginListener listener) {
        AssertEx.logic(null == mInst);
        mInst = new TbAutoLoginBiz(listener);
    }

    public static void freeInstIf() {
        if (null != mInst) {
            final TbAutoLoginBiz bak = mInst;
            mInst = null;
            // closeObj resets the state and drops the listener, so a reply that arrives after
            // release fails checkStat instead of calling a null listener.
            bak.closeObj();
        }
    }

    public static TbAutoLoginBiz getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private ITbLoginListener mLoginListener;

    private TbLoginBizStat mLoginBizStat = TbLoginBizStat.IDLE;

    // self variables

    private static TbAutoLoginBiz mInst;

    // self functions

    private TbAutoLoginBiz(final ITbLoginListener listener) {
        AssertEx.logic(listener != null);
        mLoginListener = listener;
    }

    private void closeObj() {
        mLoginBizStat = TbLoginBizStat.IDLE;
        mLoginListener = null;
    }

    public void performAutoLogin(final String autoLoginToken, final String userId) {
        AssertEx.logic(StrUtil.isValidStr(autoLoginToken));
        AssertEx.logic(StrUtil.isValidStr(userId));

        LogEx.i(tag(), "hit");
        // A call made while a login is pending is rejected with a warning and sends nothing.
        if (!checkStat("auto login", TbLoginBizStat.IDLE)) {
            return;
        }
        mLoginBizStat = TbLoginBizStat.DOING_LOGIN;

        final ComTaobaoMtopLoginAutoLoginReq req = new ComTaobaoMtopLoginAutoLoginReq();
        req.autoLoginToken = autoLoginToken;
        // userId must be numeric, since Long.valueOf throws NumberFormatException otherwise.
        req.userId = Long.valueOf(userId);

        req.apdid = AppInfo.getInstance().getApdid();
        req.umidToken = AppInfo.getInstance().getUmid();
        req.needCookie = true;

        SupportApiBu.api().mtop()
                .sendReq(req, ComTaobaoMtopLoginAutoLoginResp.class, mMtopListener);
    }

    public void performLogout() {
        LogEx.i(tag(), "hit");
        // Only a pending login can be cancelled; from IDLE this just logs a warning.
        if (!checkStat("auto login", TbLoginBizStat.DOING_LOGIN)) {
            return;
        }
        mLoginBizStat = TbLoginBizStat.IDLE;
    }

    private MtopPublic.IMtopListener<ComTaobaoMtopLoginAutoLoginResp> mMtopListener = new MtopPublic.IMtopListener<ComTaobaoMtopLoginAutoLoginResp>() {
        @Override
        public void onMtopSucc(final MtopPublic.MtopBaseReq mtopReq,
                               @NonNull final ComTaobaoMtopLoginAutoLoginResp mtopRespDo,
                               final MtopPublic.MtopDataSource emSource) {
            // This check drops replies to an exchange that was cancelled or released.
            if (!checkStat("login result", TbLoginBizStat.DOING_LOGIN)) {
                return;
            }
            // The state returns to IDLE before the listener is notified, so the listener may start
            // a new auto login from its callback.
            mLoginBizStat = TbLoginBizStat.IDLE;

            LogEx.i(tag(), "auto login succ");

            mLoginListener.onTbLoginSucc(mtopRespDo.model);
        }

        @Override
        public void onMtopFailed(final MtopPublic.MtopBaseReq mtopReq, final MtopPublic.MtopErr emErr) {
            if (!checkStat("login result", TbLoginBizStat.DOING_LOGIN)) {
                return;
            }
            mLoginBizStat = TbLoginBizStat.IDLE;

            LogEx.w(tag(), "auto login failed, err: " + emErr);
            mLoginListener.onTbLoginFailed(emErr);
        }
    };

    /**
     * Returns true when the current state equals any expected value. expStr collects the values
     * passed over, which is the full list only when nothing matched, and that is the only case in
     * which it is logged. For example, current DOING_LOGIN with expected IDLE logs "expected: IDLE
     * ".
     */
    private boolean checkStat(final String op, final TbLoginBizStat... expected){
        AssertEx.logic(StrUtil.isValidStr(op));
        AssertEx.logic(expected.length > 0);

        String expStr = "";
        int i = 0;
        for (; i < expected.length; ++i) {
            if (mLoginBizStat == expected[i]) {
                break;
            }
            expStr += expected[i] + " ";
        }

        final boolean ok = i < expected.length;

        if (!ok) {
            LogEx.w(tag(), "check stat failed for [" + op + "], current: " + mLoginBizStat + ", expected: " + expStr);
        }

        return ok;
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
