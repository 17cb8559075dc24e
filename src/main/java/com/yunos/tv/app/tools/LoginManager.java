/*
 * Answers login-state and account queries for the app by asking the passport library on each call.
 * Login checks, user ID, nickname, avatar, stoken and proxy token all go to PassportManager or the
 * Havana token manager, and failures come back as an empty string, empty Bundle, null or false.
 * init registers this singleton as the passport callback. From then on, each of onUserLogin,
 * onUserLogout and onExpireLogout clears the cached proxy token, pushes the current account to UT
 * analytics, notifies registered listeners and reports an event. The broadcast receiver does a
 * similar reset and notification for four account broadcast actions, and release undoes init and
 * drops all listeners.
 */
package com.yunos.tv.app.tools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ut.mini.UTAnalytics;
import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.youku.android.mws.provider.ut.TBSInfo;
import com.youku.ott.account.IPassportCallback;
import com.youku.ott.account.PassportAccountManager;
import com.youku.passport.PassportManager;
import com.youku.passport.UserInfo;
import com.youku.raptor.foundation.reporter.UTReporter;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.dmode.AliTvConfig;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager implements IPassportCallback{

    public static final String TAG = "LoginManager";

    /**
     * Account result codes. Of these, only ACCOUNT_SERVER_ERROR is used in this class, by
     * getUserInfo when no stoken exists and the user is not logged in.
     */
    public static final int ACCOUNT_NO_TYID = -10;
    // 网络异常
    public static final int ACCOUNT_NETWORK_ERROR = -101;
    // 服务端网络错误
    public static final int ACCOUNT_SERVER_ERROR = -102;
    // 无效,比如token失效
    public static final int ACCOUNT_NO_VALID = 3000;
    // 系统错误
    public static final int ACCOUNT_API_FAIL = 201;
    // 密码更改
    public static final int ACCOUNT_PASSWORD_CHANGE = 75001;

    public static final int ACCOUNT_NO_LOGIN = 203;

    /**
     * Set once by init. When an Activity is passed, its application context is stored instead, so
     * this long-lived singleton does not keep the Activity.
     */
    private Context applicationContext;

    /**
     * onReceive treats these four actions as a login-state change. Any other non-null intent still
     * resets the stamps and updates UT, but notifies no listener.
     */
    private static final String ACTION_TAOBAO_LOGIN = "com.aliyun.xiaoyunmi.action.AYUN_LOGIN_BROADCAST";
    private static final String ACTION_TAOBAO_LOGOUT = "com.aliyun.xiaoyunmi.action.DELETE_ACCOUNT";
    private static final String ACTION_YOUKU_LOGIN = "com.yunos.account.action.LOGIN_BROADCAST";
    private static final String ACTION_YOUKU_LOGOUT = "com.yunos.account.action.DELETE_ACCOUNT";

    /**
     * Last result of getLoginToken. It is set to empty when logged out and to the token when a
     * non-empty peek token is obtained. An empty peek token while logged in leaves the previous
     * value in place.
     */
    private String mNewestToken = "";
    /**
     * Elapsed-realtime stamp of the last PassportManager.isLogin call that returned without
     * throwing in checkYoukuLogin. The passport callbacks and the broadcast receiver reset it to
     * 0.
     */
    private long mLastCheckLoginTime = 0;
    /**
     * The broadcast receiver resets these cached values and their fetch times to null and 0 on
     * each non-null intent it receives.
     */
    private String mCacheLoginID = null;
    private long mLastGetLoginIDTime = 0;
    private String mCacheLoginName = null;
    private long mLastGetLoginNameTime = 0;
    private String mCachePeekToken = null;
    private long mLastGetPeekTokenTime = 0;
    /**
     * Disposable for the deprecated getYoukuPStoken path. cancelTaskYoukuYKTK disposes and clears
     * it, and release calls that when it is set.
     */
    @Deprecated
    private Disposable mSubscription;//getYoukuPStoken用
    @Deprecated
    private IYoukuYKTKCallback mYoukuYKTKCallback;

    /**
     * The callback carries no arguments, so a listener must query this manager again (for example
     * isLogin) to learn the new state.
     */
    public static interface OnAccountStateChangedListener {
        public void onAccountStateChanged();
    }
    public static final String KEY_USERNAME = "userName";
    public static final String KEY_AVATARURL = "avatarUrl";
    public static final String KEY_YKID = "ykID";     // 优酷ID
    public static final String KEY_YKTK = "yktk";
    public static final int GET_TOKEN_CANCEL = -50012;      //扫码取消的相关错误码
    public static String ACTION_ACCOUNT_TYPE_MANGO = "mango";//芒果

    /**
     * Server-side VIP flag set through setVip. While logged in, isOttVip returns true whenever it
     * is set, whatever UserInfo.isOttVip says.
     */
    private boolean isServerVip = false;
    public void setVip(boolean netVip) {
        isServerVip = netVip;
    }

    private LoginManager() {
    }

    /**
     * The holder class is loaded, and INSTANCE created, on the first instance() call. JVM class
     * initialisation makes that creation happen once, even across threads.
     */
    private static class SingletonHolder {
        private static final LoginManager INSTANCE = new LoginManager();
    }

    public static LoginManager instance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns empty when not logged in, because checkYoukuLogin runs before any user-info lookup.
     * If getUserInfo returns null, reading avatarUrl throws; that is caught and the empty default
     * is returned.
     */
    public String getYoukuIcon() {
        String avatarUrl = "";
        boolean islogin = checkYoukuLogin();
        if (!islogin) {
            if(LogProviderProxy.isLoggable(Log.INFO))
                LogProviderProxy.i(TAG, " -- isLogin: false");
            return avatarUrl;
        }
        if(LogProviderProxy.isLoggable(Log.INFO))
            LogProviderProxy.i(TAG, " --getYoukuIcon isLogin: true");
        try {
            avatarUrl = PassportManager.getInstance().getUserInfo().avatarUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return avatarUrl;
    }

    /**
     * 兼容以前错误的命名,叫做“从内存获取”
     * 这里就重定向到isLoginUT上
     */
    public boolean isLoginFromMemory() {
        return isLoginUT();
    }

    /**
     * 返回是否登录
     */
    public boolean checkYoukuLogin() {
        boolean isLogin = false;
        try {
            // Any exception from passport counts as logged out. The timestamp is updated only when
            // isLogin returns normally.
            isLogin = PassportManager.getInstance().isLogin();
            mLastCheckLoginTime = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            if(LogProviderProxy.isLoggable(Log.ERROR))
                LogProviderProxy.e(TAG, "checkYoukuLogin failed", e);
        }
        if(LogProviderProxy.isLoggable(Log.DEBUG))
            LogProviderProxy.d(TAG, "checkYoukuLogin: " + isLogin);
        return isLogin;
    }

    /**
     * 获取优酷账户信息
     */
    public Bundle getYoukuLoginInfo() {
        // Never returns null. With no user info, or when passport throws, the Bundle has no keys,
        // so reading KEY_YKID or the other keys gives null.
        Bundle bundle = new Bundle();
        UserInfo userInfo = null;
        try {
            userInfo = PassportManager.getInstance().getUserInfo();
            if (userInfo != null) {
                bundle.putString(KEY_YKID, userInfo.ytid);
                bundle.putString(KEY_USERNAME, userInfo.nickname);
                bundle.putString(KEY_AVATARURL, userInfo.avatarUrl);
                bundle.putString(KEY_YKTK, "");//不再返回
            }
        } catch (NullPointerException e) {
            if(LogProviderProxy.isLoggable(Log.ERROR)) {
                LogProviderProxy.e(TAG, "getYoukuAccountInfo NullPointerException");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bundle;
    }

    /**
     * 是不是OTT VIP用户(或服务端标记为VIP)
     */
    public boolean isOttVip() {
        try {
            // Logged out always gives false, even if setVip(true) was called. Logged in with
            // UserInfo.isOttVip false but isServerVip true gives true.
            if (!instance().isLogin()) {
                return false;
            }
            UserInfo userInfo = PassportManager.getInstance().getUserInfo();
            if (BusinessConfig.DEBUG) {
                Log.d(TAG, "isServerVip=" + isServerVip);
            }
            return (userInfo != null && userInfo.isOttVip) || isServerVip;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Deprecated
    private void cancelTaskYoukuYKTK() {
        // Disposes only a live subscription, then nulls the field in every case, so release's
        // check sees no pending task afterwards.
        if(mSubscription != null && ! mSubscription.isDisposed()) {
            mSubscription.dispose();
        }
        mSubscription = null;
    }

    /* 获取优酷stoken*/
    public String getStoken() {
        // Unlike most getters here, passport exceptions are not caught, so a failure in isLogin or
        // getSToken reaches the caller. Returns empty when not logged in.
        if(LogProviderProxy.isLoggable(Log.DEBUG))LogProviderProxy.d(TAG, "youku:getStoken");
        String stoken = "";
        if (PassportManager.getInstance().isLogin()) {
            stoken = PassportManager.getInstance().getSToken();
        }
        if ( ! TextUtils.isEmpty(stoken) ) {
            if(LogProviderProxy.isLoggable(Log.DEBUG))LogProviderProxy.d(TAG, "youku:getStoken has");
        }
        if(BusinessConfig.DEBUG) {
            Log.d(TAG, "youku:getStoken==" + stoken);
        }

        return stoken;
    }

    @Deprecated
    public void getYoukuPStoken(final IYoukuYKTKCallback l) {
        // Delegates with empty strings for the three request arguments; only the callback matters
        // to getUserInfo.
        getUserInfo("", "", "", l);
    }

    @Deprecated
    public void getUserInfo(String src, String cldTkn,
                            String tknTyp, final IYoukuYKTKCallback l) {

        //如果登陆，则为获取stoken
        if(l!=null){
            // A null callback does nothing. Otherwise the stoken is read synchronously and the
            // callback runs on this thread: onSuccessPStoken(null, stoken) when the token is
            // non-empty. An empty token while logged in gives onFail(-1); an empty token while
            // logged out gives onFail(-102). If passport throws, only a warning is logged and the
            // callback is never called.
            try {
                String result = PassportManager.getInstance().getSToken();
                if(!TextUtils.isEmpty(result)){
                    //callback
                    l.onSuccessPStoken(null, result);
                }else{
                    //TODO,需要把passport与havana的错误码统一
                    boolean islogin = PassportManager.getInstance().isLogin();
                    l.onFail(islogin?-1:ACCOUNT_SERVER_ERROR);
                }
            }catch(Throwable e){
                if(LogProviderProxy.isLoggable(Log.WARN))
                    LogProviderProxy.w(TAG, "getUserInfo by tryGetPSToken exception", e);
            }
        }
    }

    @Deprecated
    public String getYoukuToken() {
        // Logs at error level and returns empty whatever the login state.
        try {
            if(LogProviderProxy.isLoggable(Log.ERROR))
                LogProviderProxy.e(TAG, "getYoukuToken Deprecated! return empty only");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public String getYoukuID() {
        String loginId = "";
        UserInfo userInfo;
        // Does not check login first. A null UserInfo makes the ytid read throw
        // NullPointerException, which is logged and leaves the empty default. getLoginID adds the
        // login check around this.
        try {
            userInfo = PassportManager.getInstance().getUserInfo();
            loginId = userInfo.ytid;
        } catch (NullPointerException e) {
            if(LogProviderProxy.isLoggable(Log.ERROR)) {
                LogProviderProxy.e(TAG, "getYoukuID getUserInfo NullPointerException");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(LogProviderProxy.isLoggable(Log.INFO))
            LogProviderProxy.i(TAG, "getYoukuID loginId=" + loginId);
        return loginId;
    }

    public String getYoukuName() {
        String youkuName = "";
        // Same pattern as getYoukuID: a null UserInfo gives an empty string. A UserInfo whose
        // nickname is null returns null.
        try {
            UserInfo userInfo = PassportManager.getInstance().getUserInfo();
            youkuName = userInfo.nickname;
        } catch (NullPointerException e) {
            if(LogProviderProxy.isLoggable(Log.ERROR)) {
                LogProviderProxy.e(TAG, "getYoukuName getYoukuAccountInfo NullPointerException");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(LogProviderProxy.isLoggable(Log.INFO))
            LogProviderProxy.i(TAG, "getYoukuName youkuName=" + youkuName);
        return youkuName;
    }

    /**
     * 同步方式判断是否登录
     */
    public boolean isLoginUT() {
        // Unlike checkYoukuLogin, this catches Throwable (errors too), logs nothing and leaves
        // mLastCheckLoginTime untouched.
        try {
            return PassportManager.getInstance().isLogin();
        } catch (Throwable e) {
            return false;
        }
    }

    // 是否为登录用户
    public boolean isLogin() {
        // Each call goes to passport through checkYoukuLogin; the result is not cached here.
        return checkYoukuLogin();
    }

    @Deprecated
    public boolean chenckTaobaoLogin() {
        if(LogProviderProxy.isLoggable(Log.WARN))
            LogProviderProxy.w(TAG, "chenckTaobaoLogin Deprecated, always false now");

        return false;
    }

    /**
     * 获取用户名,未登录返回null
     */
    public String getUserName() {
        // Logged-out callers get null. Otherwise they get getYoukuName's result, which is empty on
        // lookup failure; a null nickname falls through to the final null.
        if (!isLogin()) {
            return null;
        }

        // youku login
        try {
            String youkuName = getYoukuName();
            if (youkuName != null) {
                return youkuName;
            }

        } catch (Exception e) {
            if (LogProviderProxy.isLoggable(Log.WARN))
                LogProviderProxy.w(TAG, " -- getUserInfo: ", e);
        }

        return null;
    }

    /**
     * 如果未登录，跳转登录界面
     */
    public boolean checkAndJump(Activity activity, String s) {
        // 如果用户未登录,则跳转登录页面并返回true; 如已登录,则返回false.
        if (!isLogin()) {
            // 未登录,则跳转.
            startYoukuLogin(activity, s, false, false);
            // true means the login UI was requested, not that the user has logged in. The outcome
            // arrives through the passport callbacks and the listeners.
            return true;
        }
        return false;
    }

    /**
     * The forceLogin flag reaches passport only as the last field of the source tag built in
     * startYoukuLogin.
     */
    public void forceLogin(Activity activity, String s) {
        startYoukuLogin(activity, s, true, false);
    }

    public void forceLoginUpdate(Activity activity, String s, boolean isone_pic) {
        startYoukuLogin(activity, s, true, true);
    }

    /**
     * 启动登录界面
     */
    private void startYoukuLogin(Activity activity, String s, boolean forceLogin, boolean forceUpdate) {
        // Builds a dash-joined source tag. For example, dmode "2", channel "100", activity
        // DetailActivity, s "play" and forceLogin true give "2-100-DetailActivity-play-true". A
        // null activity throws here; that is caught and logged, and no UI is launched.
        try {
            String dmodeLevel = AliTvConfig.getInstance().mDmodeParam;
            String channelId = BusinessConfig.getChannelId();
            String activityClassName = activity.getClass().getSimpleName();
            //DO NOT develop login UI, use passport's;
            PassportManager.getInstance().launchLoginUI(activity,
                    (dmodeLevel + "-" + channelId + "-" + activityClassName + "-" + s + "-" + forceLogin));
        } catch (Exception e) {
            if(LogProviderProxy.isLoggable(Log.WARN))
                LogProviderProxy.w(TAG, "startYoukuLogin", e);
        }
    }

    public void startYoukuLogout(Activity activity) {
        try {
            // The logout source tag has only three fields: dmode level, channel and activity
            // simple name.
            String dmodeLevel = AliTvConfig.getInstance().mDmodeParam;
            String channelId = BusinessConfig.getChannelId();
            String activityClassName = activity.getClass().getSimpleName();
            PassportManager.getInstance().launchLogoutUI(activity,
                    (dmodeLevel + "-" + channelId + "-" + activityClassName));
        } catch (Exception e) {
            if(LogProviderProxy.isLoggable(Log.WARN))
                LogProviderProxy.w(TAG, "startYoukuLogout", e);
        }
    }

    /**
     * 返回登录token,未登录时返回空
     */
    public String getLoginToken() {
        // Login is checked first, so a logged-out caller never triggers a proxy-token request.
        if (!isLogin()) {
            if(LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "getLoginToken: Not Login, token=empty");
            }
            mNewestToken = "";
            return mNewestToken;
        }

        String token = getPeekToken();
        if(LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "==getPeekToken ="+token);
        }
        // An empty token while logged in is returned as is without overwriting mNewestToken, so
        // the last good token stays stored.
        if (TextUtils.isEmpty(token)) {
            return token;
        }

        mNewestToken = token;
        return token;
    }

    /**
     * 同步获取代理token
     */
    public String getPeekToken() {
        Log.d(TAG, "youku:getPeekToken");
        String peekToken = "";
        try{
            // Synchronous proxy-token request keyed by BusinessConfig.APP_KEY_TOKEN. Only a Bundle
            // with code 200 supplies yunos_app_token; any other code, a null Bundle or an
            // exception gives empty. This method does not check login. The passport callbacks
            // clear this token cache on login, logout and expiry.
            Bundle result = PassportAccountManager.getInstance().getHavanaTokenManager().syncGetProxyToken(BusinessConfig.APP_KEY_TOKEN);
            if(result != null && result.getInt("code") == 200){
                peekToken = result.getString("yunos_app_token");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        if(LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "getPeekToken peekToken=" + peekToken);
        }

        return peekToken;
    }

    /** 获取登录ID,未登录返回空 */
    public String getLoginID() {
        // Login is checked before getYoukuID, so logged-out callers get empty without a user-info
        // lookup.
        if (!isLogin()) {
            return "";
        }

        String loginid = getYoukuID();
        if(LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "loginid=" + loginid);
        }
        return loginid;
    }

    /************************************************* 状态监听 *********/
    private HashSet<OnAccountStateChangedListener> listenerSet = new HashSet<OnAccountStateChangedListener>();


    /**
     * Listeners run synchronously, one after another, on the calling thread. A listener must not
     * register or unregister from inside onAccountStateChanged: the HashSet is iterated directly,
     * and changing it mid-loop makes the iterator throw ConcurrentModificationException.
     */
    private void notifyAccountStateChanged() {
        if (listenerSet != null && listenerSet.size() > 0) {
            Iterator<OnAccountStateChangedListener> iterator = listenerSet.iterator();
            while (iterator.hasNext()) {
                OnAccountStateChangedListener listener = iterator.next();
                if (listener != null) {
                    if (LogProviderProxy.isLoggable(Log.DEBUG))
                        LogProviderProxy.d(TAG, "onAccountStateChanged");
                    listener.onAccountStateChanged();
                }
            }
        }
    }

    /**
     * Pushes nickname and ytid to UT analytics when logged in, or empty strings when logged out,
     * so later analytics events carry the current account. Any exception is swallowed without
     * logging.
     */
    public void utUpdateUserAccount(){
        try{
            if (isLogin()) {
                if(LogProviderProxy.isLoggable(Log.DEBUG)){
                    LogProviderProxy.d(TAG, "====UT=isLogin true==Receiver===");
                }

                String nickName = instance().getYoukuName();
                String yId = instance().getYoukuID();

                UTAnalytics.getInstance().updateUserAccount(nickName, yId);
            } else {
                if(LogProviderProxy.isLoggable(Log.DEBUG)){
                    LogProviderProxy.d(TAG, "====UT=isLogin false==Receiver===");
                }
                UTAnalytics.getInstance().updateUserAccount("", "");
            }
        }catch(Exception e){
        }
    }

    private boolean bInited = false;
    public void init(Context applicationContext){
        // Later calls return at once until release resets bInited, so the context from the first
        // call is the one kept.
        if(bInited){
            return;
        }
        bInited = true;
        this.applicationContext = applicationContext;

        //换个ApplicationContext
        if(applicationContext instanceof Activity){
            Context act = applicationContext.getApplicationContext();
            if(act!=null){
                this.applicationContext = act;
            }
        }

        //注册Passport回调
        PassportAccountManager.getInstance().setPassportCallback(this);
    }
    /**
     * Resets bInited so init may run again, releases the passport account manager, cancels the
     * deprecated subscription and drops all listeners. applicationContext and isServerVip keep
     * their values.
     */
    public void release(){
        bInited = false;
        try{
            PassportAccountManager.getInstance().release();
        }catch(Exception e){
            e.printStackTrace();
        }

        //getYoukuPStoken
        if(mSubscription!=null){
            cancelTaskYoukuYKTK();
        }

        if(listenerSet!=null){
            listenerSet.clear();
        }

        if(mYoukuYKTKCallback!=null){
            mYoukuYKTKCallback = null;
        }
    }

    public void registerLoginChangedListener(OnAccountStateChangedListener l) {
        // Backed by a HashSet: registering the same listener twice keeps one entry, and a single
        // unregister removes it. A null entry can be added but is skipped during notification.
        listenerSet.add(l);
        if (LogProviderProxy.isLoggable(Log.INFO))
            LogProviderProxy.i(TAG, "registerLoginChangedListener, size:" + listenerSet.size());
    }

    public void unregisterLoginChangedListener(OnAccountStateChangedListener l) {
        listenerSet.remove(l);
        if (LogProviderProxy.isLoggable(Log.INFO))
            LogProviderProxy.i(TAG, "unregisterLoginChangedListener, size:" + listenerSet.size());
    }

    /**
     * Writes the map as a flat JSON object of strings, skipping entries whose key or value is null
     * or empty. For example, {a=1, b=""} gives {"a":"1"}. Key order follows the HashMap, and a
     * null map throws NullPointerException.
     */
    public static String getMethodString(HashMap<String, String> map) {
        JSONObject methodJsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            try {
                methodJsonObject.put(key, value);
            } catch (JSONException e) {
            }
        }
        return methodJsonObject.toString();
    }
    /************************************************ PassportCallback *******************************************/
    @Override
    public void onTokenRefreshed(String s, String s1) {
        // Only logs. A token refresh neither clears the proxy token cache nor notifies listeners.
        if(LogProviderProxy.isLoggable(Log.INFO)) {
            LogProviderProxy.i(TAG, "onTokenRefreshed:s=" + s+",ytid:"+s1);
        }
    }

    @Override
    public void onUserLogin() {
        if(LogProviderProxy.isLoggable(Log.INFO)) {
            LogProviderProxy.i(TAG, "onUserLogin");
        }

        try{
            if(LogProviderProxy.isLoggable(Log.INFO)){
                LogProviderProxy.i(TAG, "onUserLogin clear cache");
            }
            // Clears the cached proxy token so the next getPeekToken fetches one for the newly
            // logged-in account instead of reusing the previous one.
            PassportAccountManager.getInstance().getHavanaTokenManager().clearProxyTokenCache(BusinessConfig.APP_KEY_TOKEN);
        }catch(Exception e){
            e.printStackTrace();
        }

        //登录时必须更新这个时间
        mLastCheckLoginTime = 0;
        // Runs before listeners are notified, so analytics already carry the new account when a
        // listener reacts.
        utUpdateUserAccount();

        //notify observer
        notifyAccountStateChanged();
        UTReporter.getGlobalInstance().reportCustomizedEvent("login_onUserLogin", new ConcurrentHashMap<String, String>(), "Login" , new TBSInfo());
    }

    @Override
    public void onUserLogout() {
        if(LogProviderProxy.isLoggable(Log.INFO)) {
            LogProviderProxy.i(TAG, "onUserLogout");
        }

        //退出必须delete token 缓存
        try{
            if(LogProviderProxy.isLoggable(Log.INFO)){
                LogProviderProxy.i(TAG, "onUserLogout clear cache");
            }
            // Drops the proxy token of the account that just logged out, so getPeekToken cannot
            // return it afterwards.
            PassportAccountManager.getInstance().getHavanaTokenManager().clearProxyTokenCache(BusinessConfig.APP_KEY_TOKEN);
        }catch(Exception e){
            e.printStackTrace();
        }

        //退出时必须更新这个时间
        mLastCheckLoginTime = 0;
        utUpdateUserAccount();

        //notify observer
        notifyAccountStateChanged();
        UTReporter.getGlobalInstance().reportCustomizedEvent("login_onUserLogout", new ConcurrentHashMap<String, String>(), "Login" , new TBSInfo());
    }

    @Override
    public void onExpireLogout() {
        if(LogProviderProxy.isLoggable(Log.INFO)) {
            LogProviderProxy.i(TAG, "onExpireLogout");
        }
        try{
            // Same steps as onUserLogout for a session ended by expiry, reported under its own
            // event name.
            PassportAccountManager.getInstance().getHavanaTokenManager().clearProxyTokenCache(BusinessConfig.APP_KEY_TOKEN);
        }catch(Exception e){
            e.printStackTrace();
        }
        mLastCheckLoginTime = 0;// 退出时必须更新这个时间
        utUpdateUserAccount();
        notifyAccountStateChanged();
        UTReporter.getGlobalInstance().reportCustomizedEvent("login_onExpireLogout", new ConcurrentHashMap<String, String>(), "Login" , new TBSInfo());
    }

    /**
     * 登录状态广播接收器
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // A null intent is ignored entirely; no state is reset and no listener is notified.
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if(LogProviderProxy.isLoggable(Log.DEBUG))
                LogProviderProxy.d(TAG, "onReceive: "+action);
            // 对于各状态的获取的时间,在接收到广播后需要清空,以便重新获取最新值
            mLastCheckLoginTime = 0;
            mLastGetLoginIDTime = 0;
            mLastGetLoginNameTime = 0;
            mCacheLoginID = null;
            mCacheLoginName = null;
            mLastGetPeekTokenTime = 0; //保证获取的都是新的
            mCachePeekToken = null;

            utUpdateUserAccount();

            // Only these four actions notify listeners. Every other action still gets the resets
            // and the UT update above.
            if (ACTION_TAOBAO_LOGIN.equals(action)
                    || ACTION_TAOBAO_LOGOUT.equals(action)
                    || ACTION_YOUKU_LOGIN.equals(action)
                    || ACTION_YOUKU_LOGOUT.equals(action)) {
                if(LogProviderProxy.isLoggable(Log.INFO))
                    LogProviderProxy.i(TAG, " the status of login changed");
                notifyAccountStateChanged();
            }
        }
    };
}
