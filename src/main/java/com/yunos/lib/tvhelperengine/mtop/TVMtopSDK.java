/*
 * Logs a saved account token into the mtop gateway and sends mtop GET requests. init must run
 * first: it stores the Context used by later calls, prepares the constants and URL builder that
 * sendRequest reads, and at start-up either clears cookies, exchanges the token for mtop cookies,
 * or refreshes it. getMtopTokenInfo is the central step: it turns the account token into an SSO
 * token, sends an SSO login request through sendRequest, and writes the returned sid and cookies
 * back into the token. Token refreshes and Wi-Fi IP changes start background threads that retry
 * that exchange up to three times.
 */
package com.yunos.lib.tvhelperengine.mtop;

import android.content.Context;
import android.util.Log;

import com.yunos.account.dao.Token;
import com.yunos.account.dao.UserDao;
import com.yunos.commons.net.NetworkManager;
import com.yunos.lib.tvhelperengine.account.TokenManager;
import com.yunos.lib.tvhelperengine.cookiemanager.AliCookiesManager;
import com.yunos.lib.tvhelperengine.cookiemanager.CookieSyncUtil;
import com.yunos.lib.tvhelperengine.security.SecurityBox;
import com.yunos.lib.tvhelperengine.security.SecurityGuardStorageUtil;
import com.yunos.lib.tvhelperengine.util.Global;
import com.yunos.lib.tvhelperengine.util.profile;
import com.yunos.lib.tvhelperengine.util.wifiMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVMtopSDK {

    /**
     * Used only as the connect timeout in sendRequest; the read timeout stays at the connection
     * default.
     */
    private final static int timeoutInMilliSeconds = 10000;
    /**
     * Number of attempts the background retry loops make at getMtopTokenInfo.
     */
    private static final int MAX_TRY_REQUEST_COUNT = 3;
    /**
     * Set by init and read by the Wi-Fi observer and the token calls; null until init runs.
     */
    private static Context mContext = null;
    private static wifiMgr mWifiManager = null;

    /**
     * Must run before any other method here. The constants and URL builder are initialised before
     * initCheck because initCheck can reach sendRequest through getMtopTokenInfo.
     */
    public static void init(Context c) {
        mContext = c;
        mWifiManager = profile.getInstance().getWifiMgr(c);
        mWifiManager.registerObserver(mWifiObserver);
        TVMtopConstants.init(c);
        TVMtopApiUrlBuilder.init(c);
        initCheck(c);
    }

    /**
     * Picks one of three start-up paths. With no saved token, all cookies are cleared. With a
     * saved, logged-in token, the cookie exchange runs synchronously on this thread. With a saved
     * token that is not logged in, an asynchronous refresh starts. With no network, the token is
     * only installed in memory.
     */
    private static void initCheck(Context c) {
        LogEx.d("TVMtopSDK", ":app launch init ");
        Token token = TokenManager.getSavedToken(c);
        if (null == token) {
            AliCookiesManager.getInst().clearAllCookies();
        } else {
            TokenManager.setToken(token);
            if (NetworkManager.isNetworkAvailable(c)) {
                if (TokenManager.isLogin(c)) {
                    LogEx.i("TVMtopSDK", ":app launch init get Mtop token info.");
                    getMtopTokenInfo(token);
                } else {
                    Log.e("Cookie Sync Util", "Token is invalid. Try to refresh token.");
                    asynRefreshToken();
                }
            }
        }
    }

    /**
     * Only detaches the Wi-Fi observer and leaves Context and token state unchanged; needs init to
     * have set mWifiManager.
     */
    public static void uninit() {
        mWifiManager.unRegisterObserver(mWifiObserver);
    }

    /**
     * On each Wi-Fi IP notification, a logged-in session re-fetches mtop cookies on a background
     * thread; otherwise the synced cookies are cleared.
     */
    private static wifiMgr.wifiIPChangeObserver mWifiObserver = new wifiMgr.wifiIPChangeObserver() {
        @Override
        public void notify(String curWifiIP, boolean ipChange) {
            final Token token = TokenManager.getToken();
            if (TokenManager.isLogin(mContext)) {
                LogEx.d("TVMtopSDK", ":network change call");
                TVMtopSDK.fetchMtopTokenInfo(token);
            } else {
                CookieSyncUtil.getInst().clearAllCookies();
            }
        }
    };

    /**
     * Joins the mtop base URL with the request's encoded parameters, performs a GET and returns
     * the whole body. Returns null when the builder yields no parameters or when any exception
     * occurs, which includes HTTP error statuses, because getInputStream throws on those.
     */
    public static String sendRequest(TVMtopRequest mtopRequest) {

        HttpURLConnection conn = null;
        OutputStream outStream = null;
        InputStream inputStream = null;
        try {
            String paraString = TVMtopApiUrlBuilder.genApiFullUrl(mtopRequest);
            if (paraString == null) {
                return null;
            }
            URL url = null;
            try {
                url = new URL(TVMtopConstants.getMTopUrl() + paraString);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(timeoutInMilliSeconds);
            inputStream = conn.getInputStream();

            // parse response
            ByteArrayOutputStream byteArrayBuff = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];

            // Reads in 1024-byte chunks until read returns -1 at end of stream.
            while (true) {
                int l = inputStream.read(buff, 0, buff.length);
                if (l == -1)
                    break;
                byteArrayBuff.write(buff, 0, l);
            }

            // Decodes with the platform default charset.
            return new String(byteArrayBuff.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != outStream) {
                try {
                    outStream.close();
                } catch (IOException e) {
                }
            }

            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

            if (null != conn) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * A refresh runs only when the network is up, a refresh token exists and the current UTC time
     * has reached the saved login time; otherwise cookies and token are cleared at once, except
     * when the network is down, which returns without clearing. The refresh runs on a new thread,
     * so callers get no result.
     */
    public static void asynRefreshToken() {
        final CookieSyncUtil util = CookieSyncUtil.getInst();
        if (!util.isNetworkAvailable()) {
            return;
        }

        if (null != TokenManager.getToken() && null != TokenManager.getToken().refreshToken
                && util.getCurrentUTCTime() >= util.getSavedLoginTime()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LogEx.d("TVMtopSDK", ":begin to refresh token");
                    Token newAccessToken = null;
                    UserDao.LoginResult loginResult = new UserDao.LoginResult();
                    Token oauthToken = TokenManager.getToken();
                    // UserDao reads its credentials from static fields, so they are set before
                    // each call; getMtopTokenInfo sets the same values.
                    UserDao.app_key = Global.YUNOS_ACCOUNT_APPKEY;
                    UserDao.app_secret = Global.YUNOS_ACCOUNT_APPSECRET;
                    UserDao.uuid = Global.SYS_UUID_NO_LINE;
                    newAccessToken = UserDao.refreshAccessToken(loginResult, oauthToken);
                    // The refreshed token is stored and persisted before the cookie exchange, so
                    // it stays saved unless all three exchange attempts fail.
                    if (newAccessToken != null) {
                        TokenManager.setToken(newAccessToken);
                        TokenManager.saveTokenAndLoginTime(mContext, newAccessToken);
                        int index = 0;
                        // index counts failures. If all three attempts fail, index reaches 3 on
                        // the third failure, cookies and token are cleared, and the loop condition
                        // ends the loop. A success at any attempt stops the loop with nothing
                        // cleared.
                        while (index < MAX_TRY_REQUEST_COUNT
                                && !TVMtopSDK.getMtopTokenInfo(newAccessToken)) {
                            LogEx.w("TVMtopSDK", ":Get mtop token info failed, try the " + (++index)
                                    + "th time.");
                            if (index == MAX_TRY_REQUEST_COUNT) {
                                CookieSyncUtil.getInst().clearCookiesAndToken();
                            }
                        }
                    } else {
                        CookieSyncUtil.getInst().clearCookiesAndToken();
                        LogEx.w("TVMtopSDK", ":Refresh token failed. Start to clear token and cookies.");
                    }
                }
            }).start();
        } else {
            util.clearCookiesAndToken();
        }

    }

    public static boolean updateMtopTokenInfo() {
        Token curToken = TokenManager.getToken();
        return getMtopTokenInfo(curToken);
    }

    /**
     * Returns true only when cookies were injected and the response carried a sid; in that case
     * the token is set and saved. Any exception, including one from a null or non-JSON response,
     * is caught and yields false, unless it happens after bSuc is set. It is synchronized on the
     * class, so overlapping retry threads cannot interleave the shared static UserDao fields or
     * the token writes.
     */
    public static synchronized boolean getMtopTokenInfo(Token token) {

        if (null == token) {
            return false;
        }

        boolean bSuc = false;
        UserDao.app_key = Global.YUNOS_ACCOUNT_APPKEY;
        UserDao.app_secret = Global.YUNOS_ACCOUNT_APPSECRET;
        UserDao.uuid = Global.SYS_UUID_NO_LINE;
        try {
            String ssoToken = UserDao.getSSOTokenInfo(mContext, token,
                    SecurityBox.getCurrentAppKey(mContext), TVMtopConstants.getTtid(),
                    TVMtopConstants.getDeviceId());

            // The caller's Token is modified in place even if the exchange fails later, so it may
            // end up holding a null SSO token.
            token.mtopSsoToken = ssoToken;
            AliCookiesManager cookieManagerImpl = AliCookiesManager.getInst();
            if (null != ssoToken) {
                TVMtopRequest request = TVMtopRequestCreater.createTaobaoMtopSsoLogin(ssoToken);
                String resp = sendRequest(request);
                // A null or non-JSON resp makes this throw, which goes to the catch and returns
                // false.
                JSONObject json = new JSONObject(resp).getJSONObject("data");
                if (null != json) {
                    token.mtopSid = json.getString("sid");
                    token.mtopEcode = json.getString("ecode");
                    JSONArray cookiesArray = json.getJSONArray("loginCookie");
                    if (null == cookiesArray) {
                        return false;
                    }
                    // Any element that cannot be read as a string stays null in the array.
                    String[] cookiesStrArray = jsonArray2StringArray(cookiesArray);
                    cookieManagerImpl.injectCookie(cookiesStrArray, null);
                    LogEx.i("TVMtopSDK", "set cookies success.");
                    // Set token
                    if (token.mtopSid != null && cookiesStrArray != null) {
                        TokenManager.setToken(token);
                        TokenManager.saveTokenAndLoginTime(mContext, token);
                        bSuc = true;
                    }
                    // These saves run after bSuc is set. If loginTime is missing, the exception is
                    // caught but the method still returns true.
                    SecurityGuardStorageUtil.getInst().save2SG("mtop_login_time",
                            json.getString("loginTime"));
                    SecurityGuardStorageUtil.getInst().save2SG("mtop_sso_token", ssoToken);
                } else {
                    LogEx.e("TVMtopSDK", "Login get scan login info failed.");
                }
            } else {
                // Without an SSO token, only expired cookies are dropped; unexpired cookies from
                // an earlier login are kept.
                if (CookieSyncUtil.getInst().isCookieExpired()) {
                    cookieManagerImpl.clearExpiredCookies();
                }
                LogEx.e("ssoToken failed", "Login get ssoToken failed.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bSuc;
    }

    private static String[] jsonArray2StringArray(JSONArray jsonArray) {
        String[] stringArray = null;
        if (null == jsonArray) {
            return null;
        }
        stringArray = new String[jsonArray.length()];
        int count = jsonArray.length();
        for (int i = 0; i < count; i++) {
            try {
                String jsonString = jsonArray.getString(i);
                stringArray[i] = jsonString;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return stringArray;
    }

    /**
     * Makes up to three getMtopTokenInfo attempts on a new thread; unlike asynRefreshToken, three
     * failures clear nothing.
     */
    private static void fetchMtopTokenInfo(final Token token) {
        LogEx.i("TVMtopSDK", ":cookie sync util get mtop token info.");
        if (null == token) {
            return;
        }
        Thread tThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int index = 0;
                while (index < MAX_TRY_REQUEST_COUNT && !TVMtopSDK.getMtopTokenInfo(token)) {
                    LogEx.w("TVMtopSDK", "Get mtop token info failed, try the " + (++index) + "th time.");
                }

            }
        });

        tThread.start();
    }

}
