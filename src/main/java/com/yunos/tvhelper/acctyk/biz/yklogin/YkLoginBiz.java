/*
 * Keeps the Youku passport login state as a single instance and reports its changes to one
 * IYkLoginStatListener. Creating the instance configures the passport SDK with its listeners and
 * reads any session the passport already holds. Later passport callbacks are posted through
 * MyHandler onto the creating thread, where the session is rebuilt or cleared and the listener is
 * told. A logged-in session is a non-null mLoginParams, and a user profile request fills in its
 * VIP, ticket and membership fields afterwards. createInst must precede getInst, and freeInstIf
 * cancels pending work.
 */
package com.yunos.tvhelper.acctyk.biz.yklogin;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.youku.usercenter.passport.Domain;
import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportTheme;
import com.youku.usercenter.passport.listener.IAuthorizeListener;
import com.youku.usercenter.passport.listener.IRefreshTokenListener;
import com.youku.usercenter.passport.result.UserInfo;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.acctyk.biz.mtop.MtopYoukuUserProfileReq;
import com.yunos.tvhelper.acctyk.biz.mtop.MtopYoukuUserProfileResp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.HashMap;

class YkLoginBiz {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * The single instance: null before createInst and after freeInstIf. createInst asserts it is
     * null, so a second create without a free fails.
     */
    private static YkLoginBiz mInst;

    public static void createInst(AcctykPublic.IYkLoginStatListener statListener) {
        AssertEx.logic(null == mInst);
        mInst = new YkLoginBiz(statListener);
    }

    public static void freeInstIf() {
        if (null != mInst) {
            // The static is cleared before closeObj runs, so during teardown haveInst already
            // reports false and getInst asserts.
            final YkLoginBiz inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public static YkLoginBiz getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    /**
     * Field initializers, including mHandler and both listener pairs, run before this body, so
     * initPassportSdk can hand the listeners to the SDK. The no-argument Handler binds to the
     * looper of the thread calling createInst. Passing true picks up a login the passport may
     * already hold.
     */
    private YkLoginBiz(AcctykPublic.IYkLoginStatListener statListener) {
        AssertEx.logic(null != statListener);
        LogEx.i(tag(), "hit");
        mStatListener = statListener;

        initPassportSdk();
        updateLoginSession(true);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        // Drops any profile reply still in flight and any queued passport callbacks, so neither
        // reaches this object after its listener is cleared.
        SupportApiBu.api().mtop().cancelReqIf(mUserProfileListener);
        mHandler.reset();

        mLoginParams = null;
        mStatListener = null;
    }

    /**
     * Non-null exactly while logged in; isLogined and getLoginParams rest on this.
     */
    private AcctykPublic.YkLoginParams mLoginParams;
    private AcctykPublic.IYkLoginStatListener mStatListener;

    /*
     * user profile listener
     */

    private MtopPublic.IMtopListener<MtopYoukuUserProfileResp> mUserProfileListener
            = new MtopPublic.IMtopListener<MtopYoukuUserProfileResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq baseReq, @NonNull MtopYoukuUserProfileResp resp, MtopPublic.MtopDataSource ds) {
            // A logout between request and reply leaves mLoginParams null. The reply is then
            // dropped, but the listener is still notified.
            if (null != mLoginParams) {
                mLoginParams.isVip = resp.is_vip;

                if (null != resp.gradeData) {
                    mLoginParams.tickets = resp.gradeData.ticket_num;
                }

                // kumiaoVip takes precedence, and youkuVip is used only when it is absent. If both
                // are absent, the member name and expiry keep their earlier values.
                if (null != resp.kumiaoVip) {
                    mLoginParams.memberName = resp.kumiaoVip.member_name;
                    mLoginParams.expTime = resp.kumiaoVip.exptime;
                } else if (null != resp.youkuVip) {
                    mLoginParams.memberName = resp.youkuVip.member_name;
                    mLoginParams.expTime = resp.youkuVip.exptime;
                }
            }

            if (null != mStatListener) {
                // MANUAL_LOGIN is reported a second time so listeners can re-read the now
                // filled-in params.
                mStatListener.onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason.MANUAL_LOGIN);
            }
        }

        // A failed profile request leaves the VIP fields at their defaults and sends no
        // notification.
        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq baseReq, MtopPublic.MtopErr err) {
        }
    };

    /*
     * user login
     */

    public boolean isLogined() {
        return null != mLoginParams;
    }

    @NonNull
    public AcctykPublic.YkLoginParams getLoginParams() {
        // Callers must check isLogined first; this asserts rather than returning null.
        AssertEx.logic(null != mLoginParams);
        return mLoginParams;
    }

    public void showLoginUi(Activity activity) {
        AssertEx.logic(null != activity);
        LogEx.i(tag(), "hit");
        // Only allowed while logged out; the helper activity then opens the passport login screen.
        AssertEx.logic(!isLogined());
        YkLoginHelperActivity.open(activity);
    }

    public void logout() {
        LogEx.i(tag(), "hit");

        if (isLogined()) {
            // Queued callbacks are dropped first. mLoginParams stays set here and is cleared only
            // when a logout callback reaches mAuthListener_mainThread.onUserLogout.
            mHandler.reset();
            PassportManager.getInstance().logout("logout");
        }
    }

    /*
     * inner: called by YkLoginHelperActivity
     */

    public void onLoginBizComplete() {
        // Reached when the helper activity resumes after the passport screen closes, whether or
        // not a login happened, so listeners must check isLogined.
        LogEx.i(tag(), "hit");
        if (null != mStatListener) {
            mStatListener.onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason.MANUAL_LOGIN);
        }
    }

    /*
     * others
     */

    private void initPassportSdk() {
        LogEx.i(tag(), "hit");

        final PassportConfig.Builder builder = new PassportConfig.Builder(LegoApp.ctx());

        // YKAPP_DOMAIN is fixed to online, so the else branch runs: the online product id is
        // paired with a value read by key from the secguard static data store.
        if (Domain.DOMAIN_TEST == YkLoginDef.YKAPP_DOMAIN) {
            builder.setProductLineInfo(YkLoginDef.YKAPP_ID_TEST, YkLoginDef.YKAPP_SECRET_TEST);
        } else {
            final String secret = SupportApiBu.api().secguard().me().getStaticDataStoreComp()
                    .getExtraData("YKAPP_SECRET_ONLINE");
            builder.setProductLineInfo(YkLoginDef.YKAPP_ID_ONLINE, secret);
        }

        // All five SNS flags are off. The authorize and refresh listeners get the SDK callbacks
        // that MyHandler moves to this object's thread, and YKDefaultLoginFragment replaces the
        // normal guide login screen.
        builder.setDomain(YkLoginDef.YKAPP_DOMAIN)
                .setSNSLoginSupport(false, false, false, false, false)
                .setAppIdsAndUrl(YkLoginDef.APP_ID_QQ, YkLoginDef.APP_ID_WEIXIN, null, null, YkLoginDef.APP_ID_ALIPAY)
                .setTheme(PassportTheme.THEME_YOUKU.setLogo(LegoApp.appIcon()))
                .setDebug(SupportApiBu.api().appcfg().isDevMode())
                .setAuthorizeListener(mAuthListener)
                .setPrivacyUrl(SupportApiBu.api().configCenter().getPrivacyUrl())
                .setAgreementUrl(SupportApiBu.api().configCenter().getUserUrl())
                .setRefreshTokenListener(mRefreshTokenListener)
                .setFullyCustomizeNormalGuideLoginFragment(YKDefaultLoginFragment.class);

        PassportManager.getInstance().init(builder.build());
    }

    private void updateLoginSession(boolean newLoginStat) {
        // The session is always cleared first, and false simply leaves it logged out. With true, a
        // missing user info, an empty uid or an empty stoken returns with mLoginParams still null.
        mLoginParams = null;

        if (newLoginStat) {
            final UserInfo userInfo = PassportManager.getInstance().getUserInfo();
            if (null == userInfo) {
                LogEx.w(tag(), "no user info");
                return;
            }

            if (!StrUtil.isValidStr(userInfo.mUid)) {
                LogEx.w(tag(), "empty uid");
                return;
            }

            final String yktk = PassportManager.getInstance().getYktk();
            if (!StrUtil.isValidStr(yktk)) {
                LogEx.w(tag(), "empty yktk");
            }

            final String sToken = PassportManager.getInstance().getSToken();
            if (!StrUtil.isValidStr(sToken)) {
                LogEx.w(tag(), "empty stoken");
                return;
            }

            // The stoken is not stored; it only decides whether a session is built.
            mLoginParams = new AcctykPublic.YkLoginParams();
            mLoginParams.id = userInfo.mUid;
            mLoginParams.name = userInfo.mNickName;
            mLoginParams.avatarLarge = userInfo.mAvatarUrl;
            mLoginParams.yktk = yktk;
            mLoginParams.mobile = userInfo.mMobile;

            final MtopYoukuUserProfileReq userProfileReq = new MtopYoukuUserProfileReq();
            // The request carries an empty parameter map. Its reply arrives later in
            // mUserProfileListener, so callers see the session before its VIP fields are filled.
            userProfileReq.req = new HashMap<>();

            SupportApiBu.api().mtop().sendReq(userProfileReq, MtopYoukuUserProfileResp.class, mUserProfileListener);
        }
    }

    /*
     * service listener
     */

    private MyHandler mHandler = new MyHandler(this);

    /**
     * Moves passport callbacks onto this Handler's looper. Each callback is encoded as its
     * MethodType ordinal in msg.what, with its arguments as an Object[] in msg.obj.
     */
    private static class MyHandler extends Handler {

        public static enum MethodType {
            ON_USER_LOGIN, ON_USER_LOGOUT, ON_EXPIRE_LOGOUT, ON_EXIT_APP, ON_TOKEN_REFRESHED
        }

        private YkLoginBiz mThis;

        public MyHandler(YkLoginBiz thiz) {
            AssertEx.logic(null != thiz);
            mThis = thiz;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.what must be an ordinal produced by threadSwitchCall, since it indexes straight
            // into values().
            final MethodType method = MethodType.values()[msg.what];
            final Object[] paras = (Object[]) msg.obj;

            if (MethodType.ON_USER_LOGIN == method) {
                mThis.mAuthListener_mainThread.onUserLogin();

            } else if (MethodType.ON_USER_LOGOUT == method) {
                mThis.mAuthListener_mainThread.onUserLogout();

            } else if (MethodType.ON_EXPIRE_LOGOUT == method) {
                mThis.mAuthListener_mainThread.onExpireLogout();

            } else if (MethodType.ON_EXIT_APP == method) {
                mThis.mAuthListener_mainThread.onExitApp();

            } else if (MethodType.ON_TOKEN_REFRESHED == method) {
                // The token is the first element of the varargs array given to threadSwitchCall.
                mThis.mRefreshTokenListener_mainThread.onTokenRefreshed((String) paras[0]);
            }
        }

        /**
         * Removes queued messages of every MethodType by ordinal, discarding callbacks not yet
         * handled.
         */
        public void reset() {
            LogEx.i(mThis.tag(), "hit");
            for (MethodType one : MethodType.values()) {
                removeMessages(one.ordinal());
            }
        }

        public void threadSwitchCall(MethodType method, Object... paras) {
            LogEx.d(mThis.tag(), "hit, method: " + method);

            // obtainMessage takes a pooled Message already targeted at this handler.
            final Message msg = obtainMessage(method.ordinal(), paras);
            sendMessage(msg);
        }

    } // class MyHandler

    /**
     * The SDK-facing listener: each callback only forwards its MethodType, so all state changes
     * happen in mAuthListener_mainThread on the handler's thread.
     */
    private IAuthorizeListener mAuthListener = new IAuthorizeListener() {

        @Override
        public void onUserLogin() {
            LogEx.d(tag(), "hit");
            mHandler.threadSwitchCall(MyHandler.MethodType.ON_USER_LOGIN);
        }

        @Override
        public void onUserLogout() {
            LogEx.d(tag(), "hit");
            mHandler.threadSwitchCall(MyHandler.MethodType.ON_USER_LOGOUT);
        }

        @Override
        public void onExpireLogout() {
            LogEx.d(tag(), "hit");
            mHandler.threadSwitchCall(MyHandler.MethodType.ON_EXPIRE_LOGOUT);
        }

        @Override
        public void onExitApp() {
            LogEx.d(tag(), "hit");
            mHandler.threadSwitchCall(MyHandler.MethodType.ON_EXIT_APP);
        }
    };

    /**
     * Login and logout act only when they change isLogined, so repeated callbacks are ignored.
     */
    private IAuthorizeListener mAuthListener_mainThread = new IAuthorizeListener() {
        @Override
        public void onUserLogin() {
            LogEx.i(tag(), "hit, logined: " + isLogined());
            if (!isLogined()) {
                updateLoginSession(true);
                // When the passport offers fingerprint login, the notification is held back here.
                // The listener still hears from the profile reply or from onLoginBizComplete.
                final boolean bShowLoginTip
                        = PassportManager.getInstance().isFingerprintAvailable()
                        && PassportManager.getInstance().isFingerprintAuthEnabled();
                LogEx.i(tag(), "will have finger print dlg: " + bShowLoginTip);

                if (!bShowLoginTip) {
                    // Fires even if updateLoginSession could not build a session, so listeners
                    // must check isLogined.
                    mStatListener.onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason.MANUAL_LOGIN);
                }
            }
        }

        @Override
        public void onUserLogout() {
            LogEx.i(tag(), "hit, logined: " + isLogined());
            if (isLogined()) {
                updateLoginSession(false);
                mStatListener.onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason.LOGOUT);
            }
        }

        @Override
        public void onExpireLogout() {
            LogEx.i(tag(), "hit, logined: " + isLogined());
            if (isLogined()) {
                // Expiry reaches the listener with the same LOGOUT reason as a user logout.
                updateLoginSession(false);
                mStatListener.onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason.LOGOUT);
            }
        }

        @Override
        public void onExitApp() {
            // Only logged; the session is left unchanged.
            LogEx.i(tag(), "hit, logined: " + isLogined());
        }
    };

    /*
     * token is refreshed
     */
    private IRefreshTokenListener mRefreshTokenListener = new IRefreshTokenListener() {
        @Override
        public void onTokenRefreshed(String token) {
            LogEx.d(tag(), "hit");
            // The token travels as the single parameter in msg.obj.
            mHandler.threadSwitchCall(MyHandler.MethodType.ON_TOKEN_REFRESHED, token);
        }
    };

    private IRefreshTokenListener mRefreshTokenListener_mainThread = new IRefreshTokenListener() {
        @Override
        public void onTokenRefreshed(String token) {
            // Only logs; the new token is not kept.
            LogEx.i(tag(), "hit");
        }
    };

}
