/*
 * Tracks the account login state for the video chat feature and tells registered
 * RtcPassportCallback listeners whether the user is logged in and has a mobile number bound. init
 * registers a login-status listener with the account API. On logout that listener clears the
 * device session, device info, dial records and contacts, and on a manual or inline login it
 * reloads them. checkYoukuLogin runs the check on the main thread: a logged-in user is reported as
 * bound or not bound, and a logged-out user is shown the login UI through the activity given to
 * setCaller. When that UI completes, the manual-login helper runs the result check, which notifies
 * the listeners.
 */
package com.youku.phonevideochat.passportLogin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youku.usercenter.passport.PassportManager;
import com.youku.videochatbase.data.ContactManager;
import com.youku.videochatbase.utils.DialRecordManager;
import com.youku.videochatsdk.mtop.MTopSDK;
import com.youku.videochatsdk.utils.VCLog;
import com.youku.videochatsdk.vcUpdateDevice.VCRTCDeviceInfo;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.ui.app.login.YkManualLoginHelper;

import java.util.HashSet;

/**
 * @explain 登陆相关业务逻辑
 */
public class AliRtcPassport {

    private static String TAG = "AliRtcPassport";
    private Activity mActivity;
    private static AliRtcPassport stInstance = null;
    /**
     * Callbacks that notifyStateChange fans out to; being a HashSet, registering the same callback
     * twice keeps a single entry.
     */
    private HashSet<RtcPassportCallback> mListenerSet = new HashSet();
    /**
     * Message codes passed as msgType to PassportCallback; within this class only BIND_SUCCESS (1)
     * and BIND_FAILED (0) are ever sent.
     */
    public static int TAG_MSG_TYPE_BIND_SUCCESS = 1;
    public static int TAG_MSG_TYPE_BIND_FAILED = 0; //login is success,but no bind
    public static int TAG_MSG_TYPE_BIND_EXCEPTION = -1;
    public static int TAG_MSG_TYPE_LOGIN_FAILED = -2;
    /**
     * Bound to the main looper so the check methods can repost themselves onto the UI thread when
     * called from a worker thread.
     */
    protected Handler mUiHandler = new Handler(Looper.getMainLooper());

    private AliRtcPassport() {
    }

    /**
     * Lazily creates the single instance with a double null check, so the lock is only taken while
     * no instance exists yet; the lock object is the VCRTCDeviceInfo class.
     */
    public static AliRtcPassport getInstance() {
        if (null == stInstance) {
            synchronized (VCRTCDeviceInfo.class) {
                if (null == stInstance) {
                    stInstance = new AliRtcPassport();
                }
            }
        }
        return stInstance;
    }


    public void init() {
        initPassport();
    }

    /**
     * Undoes init: the login listener is removed, as the account bundle expects before it goes.
     */
    public void unInit() {
        AcctykApiBu.api().ykLogin().unregisterLoginListenerIf(mYkLoginStatListener);
    }

    /**
     * The activity checkYoukuLoginMainThread needs to show the login UI; until this is called, a
     * logged-out check shows nothing and notifies no one.
     */
    public void setCaller(Activity activity) {
        mActivity = activity;
    }

    private void initPassport() {
        try {
            //注册登陆状态监听
            AcctykApiBu.api().ykLogin().unregisterLoginListenerIf(mYkLoginStatListener);
            AcctykApiBu.api().ykLogin().registerLoginListener(mYkLoginStatListener);
            VCLog.d(TAG, " AliRtcPassport initPassport!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  @explain 状态回调
     */
    private void notifyStateChange(final int msgType, String errTips) {
        // With no listeners registered there is nothing to notify.
        if((mListenerSet == null || mListenerSet.size() <= 0)){
            return;
        }
        // Iterates over a copy so a callback that registers or unregisters a listener during
        // notification does not modify the set being iterated, which would throw
        // ConcurrentModificationException.
        for (RtcPassportCallback listener : new HashSet<>(mListenerSet)) {
            if (listener != null){
                listener.PassportCallback(msgType, errTips);
            }
        }
    }

    /**
     * @explain 优酷登陆状态变化回调
     */
    private AcctykPublic.IYkLoginStatListener mYkLoginStatListener = new AcctykPublic.IYkLoginStatListener() {
        @Override
        public void onYkLoginStatChanged(final AcctykPublic.YkLoginStatChangeReason emReason) {
            VCLog.i(TAG, "onYkLoginStatChanged emReason : " + emReason);
            // LOGOUT tears down the device session, device info, dial records and contacts;
            // MANUAL_LOGIN and INLINE_NOTIFY reload them for the new user; any other reason is
            // only logged.
            if (emReason == AcctykPublic.YkLoginStatChangeReason.LOGOUT) {
                //退出回调
                MTopSDK.deviceLogout();
                VCRTCDeviceInfo.getInstance().unInit();
                DialRecordManager.getInstance().clear();
                ContactManager.getInstance().removeAll();
            } else if (emReason == AcctykPublic.YkLoginStatChangeReason.MANUAL_LOGIN ||
                    emReason == AcctykPublic.YkLoginStatChangeReason.INLINE_NOTIFY) {
                //登陆结果回调
                ContactManager.getInstance().ayncRequestContactData(ContactManager.RefreshEnum.LOGIN_CHANGED);
                VCRTCDeviceInfo.getInstance().init();
                // Dial records are loaded for the id from getYtid, which is an empty string when
                // the passport user id is missing.
                DialRecordManager.getInstance().initData(AliRtcPassport.getInstance().getYtid(), 30);
            }
        }
    };


    /**
     * @explain 手动登陆回调
     */
    private YkManualLoginHelper mYkManualLoginHelper = new YkManualLoginHelper() {
        @Override
        public boolean needYkRacctLogin() {
            return true;
        }

        @Override
        public void onYkManualLoginComplete(boolean bSuccess, Object... objArgs) {
            // After the base handling, device info is initialised and the result check runs, which
            // reports to listeners whether the user is now logged in and bound.
            super.onYkManualLoginComplete(bSuccess, objArgs);
            VCRTCDeviceInfo.getInstance().init();
            checkYoukuLoginResult();
        }
    };

    /**
     * @explain 登陆检测，未登陆时弹出登陆界面
     */
    public void checkYoukuLoginMainThread() {
        // Logged in: listeners get BIND_SUCCESS (1) when a mobile is bound, else BIND_FAILED (0).
        // Logged out: nothing is reported here; listeners hear only after the login UI completes
        // and mYkManualLoginHelper runs the result check.
        if (isLogin()) {
            VCLog.i(TAG, "checkYoukuLoginMainThread login.");
            if (isBind()) {
                VCLog.i(TAG, "checkYoukuLoginMainThread bind.");
                notifyStateChange(TAG_MSG_TYPE_BIND_SUCCESS, "bind is success");
            } else {
                VCLog.i(TAG, "checkYoukuLoginMainThread no bind.");
                this.notifyStateChange(TAG_MSG_TYPE_BIND_FAILED, "no bind");
            }
        } else {
            VCLog.i(TAG, "checkYoukuLoginMainThread showLoginUi.");
            // instanceof is false for null, so without a prior setCaller the login UI is skipped.
            if (mActivity instanceof Activity) {
                AcctykApiBu.api().ykLogin().showLoginUi(mActivity, mYkManualLoginHelper);
            }
        }
    }

    /**
     * Runs the check directly on the main thread and otherwise posts it there, so when entered
     * this way listener callbacks run on the main thread.
     */
    public void checkYoukuLogin() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            checkYoukuLoginMainThread();
        } else {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    checkYoukuLoginMainThread();
                }
            });
        }
    }

    /**
     * Same main-thread dispatch as checkYoukuLogin, used after the manual login UI completes.
     */
    private void checkYoukuLoginResult() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            checkYoukuLoginResultMianThread();
        } else {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    checkYoukuLoginResultMianThread();
                }
            });
        }
    }

    /**
     * Unlike checkYoukuLoginMainThread, a user still logged out is reported as BIND_FAILED instead
     * of getting the login UI again, so closing the login UI cannot reopen it in a loop.
     */
    private void checkYoukuLoginResultMianThread() {
        if (isLogin()) {
            VCLog.i(TAG, "checkYoukuLoginResultMianThread login.");
            if (isBind()) {
                VCLog.i(TAG, "checkYoukuLoginResultMianThread bind.");
                notifyStateChange(TAG_MSG_TYPE_BIND_SUCCESS, "bind is success");
            } else {
                VCLog.i(TAG, "checkYoukuLoginResultMianThread no bind.");
                this.notifyStateChange(TAG_MSG_TYPE_BIND_FAILED, "no bind");
            }
        } else {
            VCLog.i(TAG, "checkYoukuLoginResultMianThread failed.");
            notifyStateChange(TAG_MSG_TYPE_BIND_FAILED, "TODO:...");
        }
    }

    private void checkYoukuBind() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            checkYoukuBindMainThread();
        } else {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    checkYoukuBindMainThread();
                }
            });
        }
    }

    public void checkYoukuBindMainThread() {
    }


    /**
     * @explain 用户是否登录检测
     */
    public boolean isLogin() {
        return AcctykApiBu.api().ykLogin().isLogined();
    }

    /**
     * True only when login params exist and their mobile is non-empty; no params, for example when
     * logged out, gives false.
     */
    public boolean isBind() {
        boolean bBind = false;
        AcctykPublic.YkLoginParams ykloginParams =
                AcctykApiBu.api().ykLogin().getLoginParams();
        if (ykloginParams != null) {
            if (!TextUtils.isEmpty(ykloginParams.mobile)) {
                bBind = true;
            }
        }
        return bBind;
    }


    /**
     * @explain 优酷Id获取
     */
    public String getYtid() {
        // Null or empty ids and any exception while reading the user info all give an empty
        // string, so callers never receive null from here.
        try {
            String ytId = PassportManager.getInstance().getUserInfo().mYid;
            if (TextUtils.isEmpty(ytId)) {
                return "";
            }
            return ytId;
        } catch (Exception e) {
            VCLog.e(TAG, "getYtid Exception : " + e.getMessage());
            return "";
        }
    }


    public String getYtName() {
        // Empty string when logged out or when there are no params; otherwise the name is returned
        // as stored, so a null name comes back as null.
        try {
            if (AcctykApiBu.api().ykLogin().isLogined()) {
                AcctykPublic.YkLoginParams ykloginParams = AcctykApiBu.api().ykLogin().getLoginParams();
                if (ykloginParams != null) {
                    return ykloginParams.name;
                }
            }
            return "";
        } catch (Exception e) {
            VCLog.e(TAG, "getYtid Exception : " + e.getMessage());
            return "";
        }
    }

    /**
     * @Explain 注册登陆回调监听
     */
    public void registerLoginChangedListener(RtcPassportCallback listener) {
        // A null listener may be added; notifyStateChange skips null entries.
        if(this.mListenerSet != null)
            this.mListenerSet.add(listener);
    }

    /**
     * @Explain 移除登陆回调监听
     */
    public void unregisterLoginChangedListener(RtcPassportCallback listener) {
        if(this.mListenerSet != null)
            this.mListenerSet.remove(listener);
    }


}
