/*
 * Runs one login at a time. A single static instance, created with an outside listener, moves from
 * IDLE to DOING_LOGIN when perform() opens the login activity. It goes back to IDLE when the login
 * UI reports through the static YkLoginUiHelper.mLoginUiListener, which the constructor sets and
 * closeObj clears. Results that arrive in any other state are logged and dropped, so each
 * perform() forwards at most one result. createInst must be called before getInst or perform.
 */
package com.yunos.tvhelper.acctyk.biz.yklogin;

import android.support.annotation.NonNull;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.acctyk.biz.yklogin.ui.YkLoginActivity;
import com.yunos.tvhelper.acctyk.biz.yklogin.ui.YkLoginUiHelper;
import com.yunos.tvhelper.support.api.MtopPublic;

class YkLoginBiz_manual {
    private static YkLoginBiz_manual mInst;
    private Stat mStat = Stat.IDLE;

    private enum Stat {
        IDLE,
        DOING_LOGIN,
    }

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst(YkLoginDef.IYkLoginListener listener) {
        // Only one instance may exist, so a second createInst without a freeInstIf in between
        // fails this check.
        AssertEx.logic(null == mInst);
        mInst = new YkLoginBiz_manual(listener);
    }

    public static void freeInstIf() {
        if (null != mInst) {
            YkLoginBiz_manual bak = mInst;
            // mInst is cleared before closeObj runs, so haveInst() already returns false while the
            // old instance is being closed.
            mInst = null;

            bak.closeObj();
        }
    }

    public static YkLoginBiz_manual getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private YkLoginBiz_manual(YkLoginDef.IYkLoginListener listener) {
        AssertEx.logic(null != listener);
        mListener = listener;

        YkLoginUiHelper.mLoginUiListener = mYkLoginUiListener;
    }

    private void closeObj() {
        // the ui listener is static, so detach it from this instance
        YkLoginUiHelper.mLoginUiListener = null;

        mListener = null;
    }

    public void perform() {
        LogEx.i(tag(), "hit");

        // A perform() made while a login is still open fails here and only logs a warning, so a
        // flow never opens a second login activity.
        if (!checkStat("login", Stat.IDLE)) {
            return;
        }

        mStat = Stat.DOING_LOGIN;
        YkLoginActivity.open();
    }

    public void cancelIf() {
        LogEx.i(tag(), "hit, stat: " + mStat);
    }

    private boolean checkStat(String op, Stat... args) {
        AssertEx.logic(StrUtil.isValidStr(op));
        AssertEx.logic(args.length > 0);

        // Returns true when mStat equals any of args. expectedStat only collects names for the
        // warning: for example, DOING_LOGIN checked against IDLE logs expected "IDLE ".
        boolean bOk = false;
        String expectedStat = "";
        for (int i = 0; i < args.length; ++i) {
            expectedStat = expectedStat + args[i] + " ";

            if (mStat == args[i]) {
                bOk = true;
                break;
            }
        }

        if (!bOk) {
            LogEx.w(tag(), "check stat failed for [" + op + "], current: " + mStat + ", expected: " + expectedStat);
        }

        return bOk;
    }

    private YkLoginDef.IYkLoginListener mListener;

    private YkLoginDef.IYkLoginListener mYkLoginUiListener = new YkLoginDef.IYkLoginListener() {
        @Override
        public void onYkLoginSucc(@NonNull YkLoginDef.YkLoginSession session) {
            // A result is accepted only while DOING_LOGIN. The state returns to IDLE before
            // mListener is called, so mListener can start a new login from inside this callback.
            if (!checkStat("login ui result", Stat.DOING_LOGIN)) {
                return;
            }
            LogEx.i(tag(), "hit");

            // notify
            mStat = Stat.IDLE;
            mListener.onYkLoginSucc(session);
        }

        @Override
        public void onYkLoginFailed(MtopPublic.MtopErr emErr) {
            if (!checkStat("login ui result", Stat.DOING_LOGIN)) {
                return;
            }
            LogEx.e(tag(), "hit, err: " + emErr);

            // notify
            mStat = Stat.IDLE;
            mListener.onYkLoginFailed(emErr);
        }
    };
}
