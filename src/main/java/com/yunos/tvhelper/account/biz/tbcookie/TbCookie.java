/*
 * Process-wide holder of the WebView CookieManager, used to write login cookies into it and to
 * wipe them. inject parses each cookie string to find its domain and stores the cookie under that
 * domain. Cookies of the main domain are also copied onto each SSO domain, and the store is then
 * flushed; clear removes every cookie. createInst must run before getInst, and before any caller
 * that injects cookies while it loads.
 */
package com.yunos.tvhelper.account.biz.tbcookie;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.net.HttpCookie;
import java.util.List;
import java.util.regex.Matcher;

public class TbCookie {

    // self variables

    private static TbCookie mInst;

    private CookieManager mCookieMgr;

    // self functions

    public static void createInst() {
        // Only one instance may exist; a second createInst fails the assertion.
        AssertEx.logic(null == mInst);
        mInst = new TbCookie();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            // The static field is cleared before closeObj, so a later getInst fails its assertion
            // instead of returning an object that is being closed.
            final TbCookie bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static TbCookie getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private TbCookie() {
        mCookieMgr = CookieManager.getInstance();

        // Below API 19 a CookieSyncManager instance is created up front; from API 21 on, inject
        // persists cookies with flush instead.
        if (Build.VERSION.SDK_INT < 19) {
            CookieSyncManager.createInstance(LegoApp.ctx());
        }
    }

    private void closeObj() {
    }

    public void inject(final List<String> cookieList, final List<String> ssoDomainList) {
        AssertEx.logic(null != cookieList);
        AssertEx.logic(null != ssoDomainList);

        for (final String cookieIter : cookieList) {
            final List<HttpCookie> cookieObjList = HttpCookie.parse(cookieIter);
            // Only the first parsed cookie's domain is used; a string with no Domain attribute
            // gives a null domain and is skipped.
            final String domain = null != cookieObjList && !cookieObjList.isEmpty() ? cookieObjList.get(0).getDomain() : null;
            if (!StrUtil.isValidStr(domain)) {
                LogEx.w(tag(), "parse cookie failed");
                continue;
            }
            mCookieMgr.setCookie(domain, cookieIter);
            // A .taobao.com cookie is also set under each SSO domain, with its Domain attribute swapped.
            if (".taobao.com".equalsIgnoreCase(domain)) {
                for (final String ssoDomain : ssoDomainList) {
                    // The regex swaps the Domain attribute value without regard to case, and
                    // quoteReplacement keeps any $ or \ in the domain literal. For example, "k=v;
                    // Domain=.a.com; Path=/" with ".b.com" becomes "k=v; Domain=.b.com; Path=/".
                    mCookieMgr.setCookie(ssoDomain, cookieIter.replaceAll("(?i)(;\\s*domain\\s*=)[^;]*", "$1" + Matcher.quoteReplacement(ssoDomain)));
                }
            }
        }

        if (Build.VERSION.SDK_INT >= 21){
            // flush writes the injected cookies to persistent storage.
            mCookieMgr.flush();
        }
    }

    public void clear() {
        if (Build.VERSION.SDK_INT >= 21) {
            // A null callback means completion is not reported.
            mCookieMgr.removeAllCookies(null);
        } else {
            mCookieMgr.removeAllCookie();
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
