/*
 * Stand-in for the Youku passport SDK (the maker's sign-in service, not served and not rebuilt):
 * accounts are signed in on this phone by the stand-in login page, which accepts any account name
 * with a password and keeps the session in the app's preferences. The listeners and tokens the
 * app reads behave as the app expects from the real service.
 */
package com.youku.usercenter.passport.api;

import android.os.Handler;
import android.os.Looper;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.remote.ICallback;

public class Passport {
    public static final String TAG = "Passport";

    /**
     * The stand-in has no account security pages; this blank page stands for them.
     */
    public static String getSecuritySettingUrl() {
        return "about:blank";
    }

    public static boolean isLogin() {
        return PassportManager.getInstance().isLogin();
    }

    public static void logout() {
        PassportManager.getInstance().logout("logout");
    }

    /**
     * True until someone has signed in on this phone.
     */
    public static boolean firstLogin() {
        return !PassportManager.getInstance().isLogin();
    }

    /**
     * The stand-in knows no Huawei account: answers code -1 on the main thread.
     */
    public static void isHuaweiLogin(final ICallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(-1, "no huawei account");
            }
        });
    }

    /**
     * Third-party sign-in is a service of its own; the stand-in opens its own sign-in page.
     */
    public static void SNSAuth(String from, String type) {
        if (null != PassportManager.getInstance().getConfig()) {
            PassportManager.getInstance().startLoginActivity(
                    PassportManager.getInstance().getConfig().mContext, from);
        }
    }
}
