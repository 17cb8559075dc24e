/*
 * Stand-in for the carrier number-auth SDK (one-tap sign-in by the SIM's number; a sign-in service,
 * not served and not rebuilt). There is no carrier gateway here: the environment reports no 4G
 * auth and every token request fails with code "600008" (no gateway), which the app handles.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.mobile.auth.gatewayauth.model.InitResult;

public class PhoneNumberAuthHelper {
    public static final String CODE_NO_GATEWAY = "600008";
    private static PhoneNumberAuthHelper sInst;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized PhoneNumberAuthHelper getInstance(Context context) {
        if (null == sInst) {
            sInst = new PhoneNumberAuthHelper();
        }
        return sInst;
    }

    private boolean mDebug;
    private String mSdkInfo;

    public void setDebugMode(boolean debug) {
        mDebug = debug;
    }

    public void setAuthSDKInfo(String info) {
        mSdkInfo = info;
    }

    public InitResult checkAuthEnvEnable() {
        return new InitResult(false, null);
    }

    public void getLoginPhone(Context context, int timeoutMs, Intent loginPage, TokenResultListener listener) {
        fail(listener);
    }

    public void getLoginToken(int timeoutMs, TokenResultListener listener) {
        fail(listener);
    }

    /** The SIM's number, masked, for the sign-in page; without a gateway it fails with the code. */
    public void getLoginMaskPhone(int timeoutMs, final OnLoginPhoneListener listener) {
        if (null == listener) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetFailed(CODE_NO_GATEWAY);
            }
        });
    }

    private void fail(final TokenResultListener listener) {
        if (null == listener) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTokenFailed("{\"code\":\"" + CODE_NO_GATEWAY + "\",\"msg\":\"no carrier gateway\"}");
            }
        });
    }
}
