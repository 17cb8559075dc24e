/*
 * Keeps login cookies in the Android WebView CookieManager and mirrors what is needed to restore
 * them in SecurityGuardStorageUtil storage: the injected cookie list as JSON, the SSO domain list
 * as a JSON array, and the earliest cookie expiry. A single instance is managed through
 * createInst, getInst and freeInstIf. injectCookie with cookies parses, sets and saves them,
 * copying cookies of one fixed domain onto each SSO domain. With null it replays the saved list
 * through CookieUtils.expiresCookies, then clears the saved copy. The clear methods reset both the
 * WebView store and storage.
 */
package com.yunos.lib.tvhelperengine.cookiemanager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.yunos.lib.tvhelperengine.security.SecurityGuardStorageUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.ArrayList;
import java.util.List;

public class AliCookiesManager {
    private static final String TAG = "Cookie Manager";

    public static final String INJECT_COOKIE = "mtopInjectCookie";
    public static final String SSO_DOMAIN_LIST = "mtopSsoDomainList";
    public static final String LASTEST_COOKIE_EXPIRE_TIME = "mtopLastestCookieExpireTime";

    /**
     * This is null after freeInstIf; injectCookie then returns at once.
     */
    private Context mContext;
    /**
     * Holds cookies injected since the last null-argument injectCookie call. Its JSON is what gets
     * saved under INJECT_COOKIE.
     */
    private List<Cookie> mCookie = new ArrayList<Cookie>();
    private String[] mSsoDomainList;
    /**
     * Holds cookie.expires divided by 1000, which CookieSyncUtil compares with the current time in
     * seconds; 0 means no known expiry.
     */
    private long lastestCookieExpireTime = 0;
    private SecurityGuardStorageUtil storageUtil;

    public static void createInst(final Context ctx) {
        // Asserts that no instance is live, so a second createInst without freeInstIf fails the
        // check.
        AssertEx.logic(null == instance);
        instance = new AliCookiesManager(ctx);
    }

    public static void freeInstIf() {
        if(null != instance) {
            // The static field is cleared before closeObj runs, so haveInst() already reports
            // false during the close.
            final AliCookiesManager bak = instance;
            instance = null;

            bak.closeObj();
        }
    }

    public static AliCookiesManager getInst() {
        AssertEx.logic(null != instance);
        return instance;
    }

    public static boolean haveInst() {
        return (null != instance);
    }

    private static AliCookiesManager instance = null;

    private AliCookiesManager(final Context ctx) {
        LogEx.i(tag(), "hit create instance");

        mContext = ctx;
        mCookie = new ArrayList<Cookie>();

        // Storage must be set before initMemoryData, which reads the saved expiry from it.
        initStorage();
        initMemoryData();
    }

    private void closeObj() {
        LogEx.i(tag(), "hit destroy instance");

        mContext = null;
    }

    private void initStorage() {
        if(null == storageUtil) {
            storageUtil = SecurityGuardStorageUtil.getInst();
        }
    }

    private void initMemoryData() {
        getLastestCookieExpireTime();
    }

    public void setLastestCookieExpireTime(long timestamp) {
        Log.d(TAG, "Cookie Manager:set lastestCookieExpireTime=" + timestamp);
        lastestCookieExpireTime = timestamp;

        storageUtil.save2SG(LASTEST_COOKIE_EXPIRE_TIME, Long.toString(timestamp));
    }

    public long getLastestCookieExpireTime() {
        try {
            // Each call re-reads storage rather than trusting the field. A missing or empty value
            // reads as 0 and any parse failure also gives 0, so with a non-negative clock a fresh
            // install counts as expired.
            String stimestamp = storageUtil.getFromSG(LASTEST_COOKIE_EXPIRE_TIME);
            if(null == stimestamp || 0 == stimestamp.length()) {
                stimestamp = "0";
            }

            lastestCookieExpireTime = Long.valueOf(stimestamp);
        } catch(Exception e) {
            lastestCookieExpireTime = 0;
        }

        Log.i(TAG, "get lastestCookieExpireTime=" + lastestCookieExpireTime);
        return lastestCookieExpireTime;
    }

    private void setCookies(String value) {
        storageUtil.save2SG(INJECT_COOKIE, value);
    }

    public String[] getSsoDomainList() {
        // A non-empty stored value wins. Otherwise the last array held in memory is returned,
        // which may be null.
        String domainList = storageUtil.getFromSG(SSO_DOMAIN_LIST);
        if(!TextUtils.isEmpty(domainList)) {
            JSONArray arr = JSONArray.parseArray(domainList);
            mSsoDomainList = arr.toArray(new String[] {});
        }
        return mSsoDomainList;
    }

    public void setSsoDomainList(String[] ssoDomains) {
        mSsoDomainList = ssoDomains;

        // Null is stored as the empty string, which getSsoDomainList treats as absent.
        String domainList = "";
        if (null != ssoDomains) {
            domainList = JSONArray.toJSONString(ssoDomains);
        }
        storageUtil.save2SG(SSO_DOMAIN_LIST, domainList);
    }

    public void clearExpiredCookies() {
        Log.d(TAG, "start clear expired cookies");

        try {
            // Expired and session cookies are removed from the WebView store and then synced; any
            // exception is only printed.
            CookieSyncManager syncManager = CookieSyncManager.createInstance(mContext);
            CookieManager.getInstance().removeExpiredCookie();
            CookieManager.getInstance().removeSessionCookie();
            syncManager.sync();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void clearAllCookies() {
        Log.d(TAG, "start clearAllCookies");

        // The in-memory expiry is reset first. The stored cookies, expiry and domain list are
        // cleared only if the WebView calls before clearLocalStorage do not throw.
        lastestCookieExpireTime = 0;

        try {
            CookieSyncManager syncManager = CookieSyncManager.createInstance(mContext);
            CookieManager.getInstance().removeAllCookie();
            syncManager.sync();
            clearLocalStorage();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void clearLocalStorage() {
        setCookies(null);
        setLastestCookieExpireTime(0);
        setSsoDomainList(null);
    }

    /**
     * Synchronized so that two injections do not interleave on mCookie and the shared expiry
     * field.
     */
    public synchronized void injectCookie(final String[] stringCookies, final String[] domains) {
        if(null == mContext) {
            return;
        }

        if(null != stringCookies) {
            CookieSyncManager syncManager = CookieSyncManager.createInstance(mContext);

            Log.v("Login", "injectCookie cookies != null");

            String domain = null;
            List<Cookie> tbCookies = new ArrayList<Cookie>();
            Boolean first = true;
            // Empty strings are skipped. Every other string is parsed, set for its HTTP domain and
            // kept in mCookie, and it is also collected for SSO copying when its domain is the
            // fixed one.
            for (String stringCookie : stringCookies) {

                if (TextUtils.isEmpty(stringCookie)) {
                    continue;
                }

                Cookie cookie = CookieUtils.parseCookie(stringCookie);
                domain = CookieUtils.getHttpDomin(cookie);
                String value = cookie.toString();

                // track the earliest expiry time (in seconds) among the injected cookies
                if(first) {
                    // Example: expires values of 5000000 then 3000000 give 5000 after the first
                    // cookie and 3000 after the second, so 3000 is saved.
                    lastestCookieExpireTime = cookie.expires / 1000;
                    first = false;
                }
                if(lastestCookieExpireTime > (cookie.expires / 1000)) {
                    lastestCookieExpireTime = (cookie.expires / 1000);
                }

                CookieManager.getInstance().setCookie(domain, value);

                if (TextUtils.equals(cookie.domain, ".taobao.com")) {
                    tbCookies.add(cookie);
                }
                if (null != mCookie) {
                    mCookie.add(cookie);
                }
            }

            // If every entry was empty, the field keeps its earlier value and that value is saved
            // again.
            setLastestCookieExpireTime(lastestCookieExpireTime);

            String[] ssoDomains = domains;
            // Without explicit domains, the stored list is reused, so the copies keep going to the
            // same SSO domains.
            if (ssoDomains == null) {
                ssoDomains = getSsoDomainList();
            }
            // copy the taobao cookies to every SSO domain
            if (ssoDomains != null && ssoDomains.length > 0 && !tbCookies.isEmpty()) {
                for (Cookie cookie : tbCookies) {
                    String old = cookie.domain;
                    for (String ssoDomain : ssoDomains) {
                        // The same Cookie object sits in mCookie. It is re-pointed at each SSO
                        // domain and restored afterwards, so the JSON saved below carries its
                        // original domain.
                        cookie.domain = ssoDomain;
                        domain = CookieUtils.getHttpDomin(cookie);
                        String value = cookie.toString();
                        CookieManager.getInstance().setCookie(domain, value);
                    }
                    cookie.domain = old;
                }
            }
            // Saves whichever list was used, so passing domains replaces the stored list; a null
            // result is stored as the empty string.
            setSsoDomainList(ssoDomains);

            syncManager.sync();

            if (null != mCookie && !mCookie.isEmpty()) {
                // mCookie grows across calls until the null path clears it, so the saved JSON
                // holds every cookie injected since then.
                setCookies(JSON.toJSONString(mCookie));
            }
        } else {
            CookieSyncManager.createInstance(mContext);
            // When memory is empty, as in a new instance, the saved JSON is loaded so those
            // cookies can still be reached.
            if (null == mCookie || mCookie.isEmpty()) {
                String jsonData = storageUtil.getFromSG(INJECT_COOKIE);
                if (null == jsonData || jsonData.isEmpty()) {
                } else {
                    mCookie = JSON.parseArray(jsonData, Cookie.class);
                }
            }
            if (null != mCookie && !mCookie.isEmpty()) {
                String domain = null;
                List<Cookie> tbCookies = new ArrayList<Cookie>();
                // Entries without a domain are skipped; each of the others goes through
                // CookieUtils.expiresCookies before being set again for its HTTP domain.
                for(int i = 0; i < mCookie.size(); i++) {
                    Cookie cookie = mCookie.get(i);

                    if (TextUtils.isEmpty(cookie.domain)) {
                        continue;
                    }

                    domain = CookieUtils.getHttpDomin(cookie);
                    CookieUtils.expiresCookies(cookie);
                    CookieManager.getInstance().setCookie(domain, cookie.toString());

                    if (TextUtils.equals(cookie.domain, ".taobao.com")) {
                        tbCookies.add(cookie);
                    }
                }

                String[] ssoDomains = domains;
                if (ssoDomains == null) {
                    ssoDomains = getSsoDomainList();
                }
                if (ssoDomains != null && ssoDomains.length > 0 && !tbCookies.isEmpty()) {
                    for (Cookie cookie : tbCookies) {
                        String old = cookie.domain;
                        for (String ssoDomain : ssoDomains) {
                            cookie.domain = ssoDomain;
                            domain = CookieUtils.getHttpDomin(cookie);
                            CookieUtils.expiresCookies(cookie);
                            CookieManager.getInstance().setCookie(domain, cookie.toString());
                        }
                        cookie.domain = old;
                    }
                }

                // Besides the saved cookies, two fixed cookies with empty values are also passed
                // through expiresCookies and set.
                removeUTCookie();
                removeWeitaoCookie();
                Log.d(TAG, "injectCookie cookies is null");
                // Both memory and the saved copy are cleared, so a later null call finds nothing
                // to replay unless new cookies are injected first.
                mCookie.clear();

                storageUtil.removeFromSG(INJECT_COOKIE);
            }
            // This runs on every null-argument call, even when no cookies were found.
            clearSessionOnlyCookie();
        }
    }

    public void clearSessionOnlyCookie() {
        Log.d(TAG, "start clearSessionOnlyCookie");
        CookieSyncManager syncManager = CookieSyncManager.createInstance(mContext);
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeExpiredCookie();
        syncManager.sync();
    }

    private void removeUTCookie() {
        // An empty-valued cookie with a fixed name, domain and path "/" is passed through
        // expiresCookies and set for its HTTP domain.
        Cookie utCookie = new Cookie();

        utCookie.name = "unb";
        utCookie.domain = ".taobao.com";
        utCookie.path = "/";
        utCookie.value = "";
        CookieUtils.expiresCookies(utCookie);
        String domain = CookieUtils.getHttpDomin(utCookie);
        CookieManager.getInstance().setCookie(domain, utCookie.toString());
    }

    private void removeWeitaoCookie() {
        Cookie utCookie = new Cookie();

        utCookie.name = "cookiej007";
        utCookie.domain = ".jaeapp.com";
        utCookie.path = "/";
        utCookie.value = "";
        CookieUtils.expiresCookies(utCookie);
        String domain = CookieUtils.getHttpDomin(utCookie);
        CookieManager.getInstance().setCookie(domain, utCookie.toString());
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
