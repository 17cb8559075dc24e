/*
 * Keeps the login state for the app as one instance. The constructor initialises Login for the
 * current environment, restores a cached session and may start an automatic login. mLoginParams
 * holds nick, user ID and head picture only while the session is valid, and isLogined tests just
 * that field. Login broadcasts for success, failure or cancel refresh the field from
 * Login.checkSessionValid. The listener is then told whether the change came from showLoginUi or
 * from an automatic login. logout clears the field and reports LOGOUT.
 */
package com.yunos.tvhelper.account.biz.tblogin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.common.api.LoginApprearanceExtensions;
import com.taobao.login4android.Login;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;
import com.taobao.login4android.constants.LoginEnvType;
import com.taobao.login4android.constants.LoginStatus;
import com.taobao.login4android.login.DefaultTaobaoAppProvider;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoAppDef;
import com.yunos.tvhelper.account.api.AcctPublic;

/**
 * business of tb login
 */
public class TbLoginBiz {

    /**
     * Only one instance at a time; call freeInstIf before creating another.
     */
    public static void createInst(AcctPublic.ITbLoginStatListener listener) {
        AssertEx.logic(null == mInst);
        mInst = new TbLoginBiz(listener);
    }

    public static void freeInstIf() {
        if (null != mInst) {
            TbLoginBiz bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static TbLoginBiz getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private static TbLoginBiz mInst;

    /**
     * Login.init must precede the session checks below. The broadcast receiver is registered last.
     */
    private TbLoginBiz(AcctPublic.ITbLoginStatListener listener) {
        AssertEx.logic(listener != null);
        LogEx.i(tag(), "hit");
        mStatListener = listener;

        Login.init(
            LegoApp.ctx(),
            LegoApp.ttid(), LegoApp.verName(), getLoginEnv(), null,
            mAppProvider);
        LoginStatus.init(LegoApp.ctx());
        AliUserLogin.setLoginAppreanceExtions(mLoginAppearanceExt);

        // if invalid session but has nick, then auto login
        boolean bNeedAutoLogin = false;

        // Example: a valid session fills mLoginParams and still logs in again. An invalid session
        // with a stored nick logs in but leaves mLoginParams null. An invalid session with no nick
        // does neither.
        if (Login.checkSessionValid()) {
            LogEx.i(tag(), "valid login session");
            updateLoginSession(true);
            bNeedAutoLogin = true;
        } else {
            LogEx.i(tag(), "invalid login session, existed nick: " + Login.getNick());
            bNeedAutoLogin = StrUtil.isValidStr(Login.getNick());
        }

        if (bNeedAutoLogin) {
            Login.login(true);
        }

        LoginBroadcastHelper.registerLoginReceiver(LegoApp.ctx(), mLoginBroadcastReceiver);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        LoginBroadcastHelper.unregisterLoginReceiver(LegoApp.ctx(), mLoginBroadcastReceiver);
        mStatListener = null;
    }

    /**
     * True only between a valid-session update and the next invalid-session update or logout.
     */
    public boolean isLogined() {
        return null != mLoginParams;
    }

    @NonNull
    public AcctPublic.TbLoginParams getLoginParams() {
        AssertEx.logic("not login yet", isLogined());
        return mLoginParams;
    }

    /**
     * Sets the flag so the next success, failure or cancel broadcast is reported as MANUAL_LOGIN.
     */
    public void showLoginUi() {
        LogEx.i(tag(), "will login, in manual login: " + mInManualLogin);
        mInManualLogin = true;
        Login.login(true, null);
    }

    /**
     * Does nothing, and notifies no one, when not logged in.
     */
    public void logout() {
        LogEx.i(tag(), "hit");
        if (isLogined()) {
            Login.logout();
            updateLoginSession(false);
            if (null != mStatListener) {
                mStatListener.onTbLoginStatChanged(AcctPublic.TbLoginStatChangeReason.LOGOUT);
            }
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Maps DAILY to DEV, PREPARE to PRE and ONLINE to ONLINE. Any other environment fails the
     * assertion and returns null.
     */
    private LoginEnvType getLoginEnv() {
        LoginEnvType emEnv;
        if (LegoAppDef.LegoAppEnv.DAILY == LegoApp.env()) {
            emEnv = LoginEnvType.DEV;
        } else if (LegoAppDef.LegoAppEnv.PREPARE == LegoApp.env()) {
            emEnv = LoginEnvType.PRE;
        } else if (LegoAppDef.LegoAppEnv.ONLINE == LegoApp.env()) {
            emEnv = LoginEnvType.ONLINE;
        } else {
            emEnv = null;
            AssertEx.logic(false);
        }

        return emEnv;
    }

    /**
     * Reads the fields from Login each time, so they match the session at the moment of the call.
     */
    private void updateLoginSession(boolean bSessionValid) {
        LogEx.i(tag(), "session valid: " + bSessionValid);
        if (bSessionValid) {
            mLoginParams = new AcctPublic.TbLoginParams();
            mLoginParams.nick = Login.getNick();
            mLoginParams.userId = Login.getUserId();
            mLoginParams.headPicLink = Login.getHeadPicLink();
        } else {
            mLoginParams = null;
        }
    }

    private AcctPublic.TbLoginParams mLoginParams;
    private DefaultTaobaoAppProvider mAppProvider = new DefaultTaobaoAppProvider() {
        @Override
        public boolean isTaobaoApp() {
            return false; // 是否为淘宝客户端
        }

        @Override
        public boolean needSsoLogin() {
            return false;// 是否要支持sso(服务端)登录
        }

        @Override
        public boolean needSsoV2Login() {
            return true; // 是否支持sso登录(本地)
        }

        @Override
        public boolean needSsoV2LoginUI() {
            return true;// 是否需要显示sso登录的登录对话框
        }
    };

    private LoginApprearanceExtensions mLoginAppearanceExt = new LoginApprearanceExtensions() {
        @Override
        public boolean needRegister() {
            return false; // not need register
        }

        @Override
        public boolean needFindPwd() {
            return false; // not need find pwd
        }
    };

    private AcctPublic.ITbLoginStatListener mStatListener;
    private boolean mInManualLogin;

    private BroadcastReceiver mLoginBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                LogEx.w(tag(), "null intent");
            } else {
                String action = intent.getAction();
                if (!StrUtil.isValidStr(action)) {
                    LogEx.w(tag(), "no action");
                } else {
                    LoginAction emAct;
                    try {
                        // The action string must equal a LoginAction constant name exactly;
                        // anything else is logged and dropped.
                        emAct = LoginAction.valueOf(action);
                    } catch (IllegalArgumentException e) {
                        LogEx.w(tag(), "unrecognized action: " + action);
                        return;
                    }
                    processLoginAction(emAct);
                }
            }
        }

        private void processLoginAction(LoginAction emAct) {
            LogEx.d(tag(), "login action: " + emAct);

            // All three outcomes re-read the session, so a failed or cancelled login clears
            // mLoginParams if the session is no longer valid.
            if (LoginAction.NOTIFY_LOGIN_SUCCESS == emAct
                || LoginAction.NOTIFY_LOGIN_FAILED == emAct
                || LoginAction.NOTIFY_LOGIN_CANCEL == emAct) {
                LogEx.i(tag(), "in manual login: " + mInManualLogin);
                updateLoginSession(Login.checkSessionValid());
                AcctPublic.TbLoginStatChangeReason emReason;
                // The flag is used up once, so a failed manual attempt is still reported as
                // MANUAL_LOGIN and later broadcasts count as AUTO_LOGIN.
                if (mInManualLogin) {
                    mInManualLogin = false;
                    emReason = AcctPublic.TbLoginStatChangeReason.MANUAL_LOGIN;
                } else {
                    emReason = AcctPublic.TbLoginStatChangeReason.AUTO_LOGIN;
                }
                if (null != mStatListener) {
                    mStatListener.onTbLoginStatChanged(emReason);
                }
            }
        }
    };
}
