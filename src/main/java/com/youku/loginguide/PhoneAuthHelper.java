/*
 * Lazily builds one PhoneNumberAuthHelper from the given context on the first call. It turns on
 * debug mode when the app is debuggable and sets the matching auth SDK info. Later calls return
 * the stored helper and ignore their context argument.
 */
package com.youku.loginguide;

import android.content.Context;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.youku.middlewareservice.provider.info.AppInfoProviderProxy;
import com.youku.phone.keycenter.YkKeyCenterConstant;

/**
 * phone auth helper class
 */
public class PhoneAuthHelper {

    public static PhoneNumberAuthHelper mHelper;

    public static PhoneNumberAuthHelper getPhoneAuthHelper(Context context) {
        if (mHelper == null) {
            mHelper = PhoneNumberAuthHelper.getInstance(context);
            boolean isDebuggable = AppInfoProviderProxy.isDebuggable();
            mHelper.setDebugMode(isDebuggable);
            mHelper.setAuthSDKInfo(YkKeyCenterConstant.getAuthSdkInfo(isDebuggable));
        }
        return mHelper;
    }
}
