/*
 * Stand-in for the Youku passport SDK (the maker's sign-in service, not served and not rebuilt):
 * accounts are signed in on this phone by the stand-in login page, which accepts any account name
 * with a password and keeps the session in the app's preferences. The listeners and tokens the
 * app reads behave as the app expects from the real service. The signed-in session (stoken, uid)
 * is handed to the mtop client, so the cloud requests that need a session carry it.
 */
package com.youku.usercenter.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import com.youku.usercenter.passport.activity.PassportLoginActivity;
import com.youku.usercenter.passport.result.UserInfo;

import java.util.UUID;

import mtopsdk.mtop.intf.Mtop;

public class PassportManager {
    private static final String SP_NAME = "passport_standin";
    private static final PassportManager sInst = new PassportManager();

    private PassportConfig mConfig;
    private SharedPreferences mSp;

    public static PassportManager getInstance() {
        return sInst;
    }

    public synchronized void init(PassportConfig config) {
        mConfig = config;
        mSp = config.mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        syncMtopSession();
    }

    /** The mtop client carries the signed-in session, or none once nobody is signed in. */
    private synchronized void syncMtopSession() {
        if (isLogin()) {
            Mtop.instance(mConfig.mContext).registerSessionInfo(mSp.getString("stoken", null), mSp.getString("uid", null));
        } else {
            Mtop.instance(mConfig.mContext).logout();
        }
    }

    public boolean isInit() {
        return null != mConfig;
    }

    public PassportConfig getConfig() {
        return mConfig;
    }

    public synchronized boolean isLogin() {
        return null != mSp && null != mSp.getString("uid", null);
    }

    /**
     * The signed-in user, or null when nobody is signed in.
     */
    public synchronized UserInfo getUserInfo() {
        if (!isLogin()) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.mUid = mSp.getString("uid", null);
        info.mYid = info.mUid;
        info.mNickName = mSp.getString("nick", null);
        info.mUserName = info.mNickName;
        info.mMobile = mSp.getString("mobile", null);
        info.mAvatarUrl = null;
        info.avatarUrl = null;
        return info;
    }

    public synchronized String getYktk() {
        return isLogin() ? mSp.getString("yktk", null) : null;
    }

    public synchronized String getSToken() {
        return isLogin() ? mSp.getString("stoken", null) : null;
    }

    public boolean isFingerprintAvailable() {
        return false;
    }

    public boolean isFingerprintAuthEnabled() {
        return false;
    }

    public void startLoginActivity(Context context, String from) {
        startLoginActivity(context, from, null);
    }

    public void startLoginActivity(Context context, String from, Bundle extras) {
        Intent intent = new Intent(context, PassportLoginActivity.class);
        intent.putExtra(PassportLoginActivity.EXTRA_FROM, from);
        if (null != extras) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void launchLoginUI(Context context, String from) {
        startLoginActivity(context, from);
    }

    /**
     * Signs the account in: any account name with a password is accepted. Returns false and
     * changes nothing for an empty name or password.
     */
    public boolean loginWithPassword(String account, String password) {
        if (null == account || account.trim().isEmpty() || null == password || password.isEmpty()) {
            return false;
        }
        synchronized (this) {
            String name = account.trim();
            mSp.edit()
                    .putString("uid", Integer.toHexString(name.hashCode()))
                    .putString("nick", name)
                    .putString("mobile", name.matches("\\d{11}") ? name : null)
                    .putString("yktk", UUID.randomUUID().toString())
                    .putString("stoken", UUID.randomUUID().toString())
                    .commit();
            syncMtopSession();
        }
        if (null != mConfig.mAuthorizeListener) {
            mConfig.mAuthorizeListener.onUserLogin();
        }
        return true;
    }

    public void logout(String from) {
        boolean wasLogin;
        synchronized (this) {
            wasLogin = isLogin();
            if (null != mSp) {
                mSp.edit().clear().commit();
                syncMtopSession();
            }
        }
        if (wasLogin && null != mConfig && null != mConfig.mAuthorizeListener) {
            mConfig.mAuthorizeListener.onUserLogout();
        }
    }

    public void logout() {
        logout("logout");
    }

    /**
     * The stand-in handles no passport links in web pages.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
