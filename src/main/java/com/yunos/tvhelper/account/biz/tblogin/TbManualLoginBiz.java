/*
 * Runs an interactive account login through the AliUserLogin SDK and reports the outcome to one
 * ITbLoginListener. A static single instance is created with that listener. Creating it puts a
 * custom fragment in the SDK's login UI, registers a login caller, and starts the SDK with an app
 * provider whose environment follows the Lego app environment. Freeing the instance undoes the SDK
 * setup. performManualLogin moves the state from IDLE to DOING_LOGIN and opens the SDK login, and
 * the SDK then calls filterLogin or cancelLogin, which act only while the state is DOING_LOGIN.
 */
package com.yunos.tvhelper.account.biz.tblogin;

import com.ali.user.mobile.app.common.init.LaunchInit;
import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.core.dataprovider.DefaultAppProvider;
import com.ali.user.mobile.login.AbsNotifyFinishCaller;
import com.ali.user.mobile.login.DefaultLoginCaller;
import com.ali.user.mobile.ui.custom.config.LoginUIConfig;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alipay.aliusergw.biz.shared.processer.login.UnifyLoginRes;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoAppDef;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.account.biz.mtop.TbLoginSession;
import com.yunos.tvhelper.account.biz.tblogin.TbLoginDef.ITbLoginListener;
import com.yunos.tvhelper.account.biz.tblogin.TbLoginDef.TbLoginBizStat;
import com.yunos.tvhelper.support.api.MtopPublic.MtopErr;
import com.yunos.tvhelper.utils.securityguard.SecurityGuard;

class TbManualLoginBiz {


    private String tag() {
        return LogEx.tag(this);
    }


    private static TbManualLoginBiz mInst;


    public static void createInst(ITbLoginListener listener) {
        // A second createInst without freeInstIf in between fails this assertion.
        AssertEx.logic(null == mInst);
        mInst = new TbManualLoginBiz(listener);
    }


    public static void freeInstIf() {
        if (null == mInst) return; // avoid unnecessary call for caller convenient
        // The static reference is cleared before closeObj runs, so haveInst already returns false
        // during teardown.
        TbManualLoginBiz bak = mInst;
        mInst = null;

        bak.closeObj();
    }


    public static TbManualLoginBiz getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }


    public static boolean haveInst() {
        return (null != mInst);
    }

    /**
     * Field initialisers run before this body, so mLoginCaller and mAppProvider already exist when
     * they are registered and passed to LaunchInit below.
     */
    private TbManualLoginBiz(ITbLoginListener listener) {
        AssertEx.logic(null != listener);
        mListener = listener;

        // init tb sdk
        AliUserLogin.mUIConfig = new LoginUIConfig();
        AliUserLogin.mUIConfig.setCustomFragment(TbManualLoginFragment.class);
        AliUserLogin.registOnLoginCaller(LegoApp.ctx(), mLoginCaller);
        // The app key from SecurityGuard is set on the provider before LaunchInit.init receives
        // it.
        mAppProvider.setAppKey(SecurityGuard.getInst().appKey());
        LaunchInit.init(mAppProvider);
    }


    /**
     * Reverses the constructor's SDK registration and the static UI config, and releases the
     * listener reference.
     */
    private void closeObj() {
        AliUserLogin.unRegistLoginCaller(LegoApp.ctx());
        AliUserLogin.mUIConfig = null;
        mListener = null;
    }


    /**
     * Only IDLE and DOING_LOGIN are used, and checkStat gates each public operation and SDK
     * callback on them.
     */
    private TbLoginBizStat mLoginBizStat = TbLoginBizStat.IDLE;

    private ITbLoginListener mListener;

    @SuppressWarnings("FieldCanBeLocal")
    private AliUserLogin mAliUserLogin = new AliUserLogin();

    @SuppressWarnings("FieldCanBeLocal")
    private DefaultAppProvider mAppProvider = new DefaultAppProvider(LegoApp.ctx()) {
        @Override
        public int getEnvType() {
            // DAILY maps to 1, PREPARE to 2 and ONLINE to 3. Any other environment trips the
            // assertion and leaves 0.
            int type = 0;
            if (LegoAppDef.LegoAppEnv.DAILY == LegoApp.env()) {
                type = 1;
            } else if (LegoAppDef.LegoAppEnv.PREPARE == LegoApp.env()) {
                type = 2;
            } else if (LegoAppDef.LegoAppEnv.ONLINE == LegoApp.env()) {
                type = 3;
            } else {
                AssertEx.logic(false);
            }
            return type;
        }

        @Override
        public boolean isAppDebug() {
            return (LegoAppDef.LegoAppEnv.DAILY == LegoApp.env());
        }
    };

    @SuppressWarnings("FieldCanBeLocal")
    private DefaultLoginCaller mLoginCaller = new DefaultLoginCaller() {
        @Override
        public void filterLogin(UnifyLoginRes unifyLoginRes, AbsNotifyFinishCaller notifyCaller) {
            super.filterLogin(unifyLoginRes, notifyCaller);

            boolean bRet = false;
            boolean bSucc = false;
            TbLoginSession session = null;
            ITbLoginListener finalListener = null;

            bRet = checkStat("login succ", TbLoginBizStat.DOING_LOGIN);
            if (!bRet) return;

            do {
                if (null == unifyLoginRes) {
                    LogEx.w(tag(), "null unify login result");
                    break;
                }

                if (!unifyLoginRes.success) {
                    LogEx.w(tag(), "login failed");
                    break;
                }

                if (!StrUtil.isValidStr(unifyLoginRes.data)) {
                    LogEx.w(tag(), "null login data");
                    break;
                }

                // A JSONException is logged and leaves session null, so the null check below
                // covers both a parse error and a null parse result.
                try {
                    session = JSON.parseObject(unifyLoginRes.data, TbLoginSession.class);
                } catch (JSONException e) {
                    LogEx.e(tag(), "parse json failed: " + e.toString());
                }

                if (null == session) {
                    LogEx.w(tag(), "parse json failed");
                    break;
                }

                if (!session.checkValidMtopDo()) {
                    LogEx.w(tag(), "invalid session");
                    break;
                }

                bSucc = true;
                break;
            } while (false);

            finalListener = mListener;

            if (bSucc) {
                // The state returns to IDLE before the listener runs, so a listener that calls
                // performManualLogin right away passes the IDLE check.
                mLoginBizStat = TbLoginBizStat.IDLE; // earliest
                LogEx.i(tag(), "manual login succ");
                finalListener.onTbLoginSucc(session);
            } else {
                LogEx.w(tag(), "manual login failed");
            }
        }

        @Override
        public void cancelLogin(AbsNotifyFinishCaller notifyCaller) {
            super.cancelLogin(notifyCaller);

            boolean bRet = checkStat("cancel login", TbLoginBizStat.DOING_LOGIN);
            if (!bRet) return;

            mLoginBizStat = TbLoginBizStat.IDLE;
            LogEx.i(tag(), "manual login cancelled");
            mListener.onTbLoginFailed(MtopErr.ERR_TVH_UNDEFINE);
        }
    };


    public void performManualLogin() {
        LogEx.i(tag(), "hit");

        // A call while a login is already in progress fails the IDLE check and is only logged.
        boolean bRet = checkStat("manual login", TbLoginBizStat.IDLE);
        if (!bRet) return;

        mLoginBizStat = TbLoginBizStat.DOING_LOGIN;
        // The SDK login opens from the top activity when there is one, otherwise from the
        // application context.
        mAliUserLogin.setupLogn(null != LegoApp.topActivity() ? LegoApp.topActivity() : LegoApp.ctx());
    }


    /**
     * Only moves DOING_LOGIN back to IDLE locally, with no SDK call. From IDLE it just logs a
     * warning.
     */
    public void performLogout() {
        LogEx.i(tag(), "hit");

        boolean bRet = checkStat("manual login", TbLoginBizStat.DOING_LOGIN);
        if (!bRet) return;

        mLoginBizStat = TbLoginBizStat.IDLE;
    }


    /**
     * Returns true when the current state equals any of args. The loop stops at the first match,
     * so index < args.length means a state was found. expected collects only the states checked
     * before the loop stopped, which is the full list on failure. Example: state IDLE with args
     * (DOING_LOGIN) ends with index 1 and expected "DOING_LOGIN ", then logs and returns false.
     */
    private boolean checkStat(String op, TbLoginBizStat... args) {
        AssertEx.logic(StrUtil.isValidStr(op));
        AssertEx.logic(args.length > 0);
        String expected = "";
        int index = 0;
        for (index = 0; index < args.length; ++index) {
            if (mLoginBizStat == args[index]) {
                break;
            }
            expected += args[index] + " ";
        }

        boolean found = (index < args.length);
        if (!found) {
            LogEx.w(tag(), "check stat failed for [" + op + "]"
                    + ", current: " + mLoginBizStat + ", expected: " + expected);
        }
        return found;
    }

}
