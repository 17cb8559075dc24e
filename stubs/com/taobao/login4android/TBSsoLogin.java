/*
 * Stand-in for the Taobao single sign-on SDK (the maker's sign-in service, not served and not
 * rebuilt). A result intent carries "sso_result"="success" or an error; signing in with it
 * completes on this phone and is announced with the SDK's local broadcasts
 * (com.ali.user.sdk.login.SUCCESS / FAIL).
 */
package com.taobao.login4android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.taobao.android.sso.v2.model.ISsoRemoteParam;

public class TBSsoLogin {
    public static final String ACTION_SUCCESS = "com.ali.user.sdk.login.SUCCESS";
    public static final String ACTION_FAIL = "com.ali.user.sdk.login.FAIL";

    /**
     * Completes the sign-on with the result extras: an account ("nick") signs in, none fails.
     */
    public static void login(Activity activity, Bundle extras, ISsoRemoteParam param) {
        String nick = null == extras ? null : extras.getString("nick");
        Intent intent = new Intent(null != nick && !nick.isEmpty() ? ACTION_SUCCESS : ACTION_FAIL);
        if (null != nick) {
            intent.putExtra("nick", nick);
        }
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
    }
}
