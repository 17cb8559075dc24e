/*
 * Singleton helper that gathers the checks a cookie sync needs: network availability, login state
 * through TokenManager, and whether the earliest saved cookie expiry has passed. It also forwards
 * clearing calls to AliCookiesManager. createInst must come before getInst, and several methods
 * also need an AliCookiesManager instance to exist, since they call its getInst.
 */
package com.yunos.lib.tvhelperengine.cookiemanager;

import android.content.Context;

import com.yunos.commons.net.NetworkManager;
import com.yunos.lib.tvhelperengine.account.TokenManager;
import com.yunos.lib.tvhelperengine.security.SecurityGuardStorageUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

/**
 * 提供获取当前时间、网络是否可用、token是否有效、cookie是否有效
 */
public class CookieSyncUtil {
    // 设置最大请求次数
    public static final int MAX_TRY_REQUEST_COUNT = 3;

    /**
     * This is null after freeInstIf; the network and token checks pass it on unchanged.
     */
    private Context context = null;

    public static void createInst(final Context ctx) {
        AssertEx.logic(null == instance);
        instance = new CookieSyncUtil(ctx);
    }

    public static void freeInstIf() {
        if(null != instance) {
            final CookieSyncUtil bak = instance;
            instance = null;

            bak.closeObj();
        }
    }

    public static CookieSyncUtil getInst() {
        AssertEx.logic(null != instance);
        return instance;
    }

    public static boolean haveInst() {
        return (null != instance);
    }

    private static CookieSyncUtil instance = null;

    private CookieSyncUtil(final Context ctx) {
        LogEx.i(tag(), "hit create instance");

        context = ctx;
    }

    private void closeObj() {
        LogEx.i(tag(), "hit destroy instance");

        context = null;
    }

    public void saveData(String key, String value) {
        SecurityGuardStorageUtil.getInst().save2SG(key, value);
    }

    public Boolean isNetworkAvailable() {
        return NetworkManager.isNetworkAvailable(context);
    }

    public Boolean isAccessTokenValid() {
        return TokenManager.isLogin(context);
    }

    public Boolean isCookieExpired() {
        // Compares seconds with seconds: the current time divided by 1000 against the stored
        // expiry. A stored 0 always counts as expired, and because of >= an expiry equal to the
        // current second does too.
        final boolean expired = (System.currentTimeMillis() / 1000) >= AliCookiesManager.getInst().getLastestCookieExpireTime();
        return expired;
    }

    public void clearExpiredCookies() {
        AliCookiesManager.getInst().clearExpiredCookies();
    }

    public void clearAllCookies() {
        AliCookiesManager.getInst().clearAllCookies();
    }

    public void clearCookiesAndToken() {
        AliCookiesManager.getInst().clearAllCookies();
        TokenManager.logout(context);
    }

    public long getSavedLoginTime() {
        SecurityGuardStorageUtil guard = SecurityGuardStorageUtil.getInst();
        long result = 0;

        try {
            String str_time = guard.getFromSG("yun_os_login_time");
            // A missing or non-numeric value throws here, and the swallowed exception leaves the
            // result at 0.
            result = Long.valueOf(str_time);
        } catch(Exception e) {
        }
        return result;
    }

    /**
     * Returns milliseconds since the epoch, unlike the second-based expiry check above.
     */
    public long getCurrentUTCTime() {
        return System.currentTimeMillis();
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
