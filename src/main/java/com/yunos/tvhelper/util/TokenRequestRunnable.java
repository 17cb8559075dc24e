/*
 * Runs a token-authenticated request and, when the server reports an expired token, refreshes the
 * token and retries once before sending the user to the login screen. Subclasses implement
 * request. run calls it first with null and, only after a successful refresh, a second time with
 * the new access token. The Handler made in the constructor ties the login launch to the
 * constructing thread, so run itself can execute on a worker thread.
 */
package com.yunos.tvhelper.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.yunos.account.dao.Token;
import com.yunos.account.dao.UserDao;
import com.yunos.lib.tvhelperengine.account.TokenManager;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.login.LoginActivity;

public abstract class TokenRequestRunnable implements Runnable {

    private static String TAG = "TokenRequestRunnable";
    private static int TOKEN_ERROR_STATUS_CODE = 75001;
    private static int SUCCESS_STATUS_CODE = 200;

    private String tag() {
        return LogEx.tag(this);
    }

    private Activity mActivity;
    private Handler mHandler;

    /**
     * request 为带有token请求，这里设置失败的错误码
     * 
     * @return 返回请求错误码
     */
    public abstract int request(String accessToken);

    public TokenRequestRunnable(Activity activity) {
        mActivity = activity;
        // new Handler() binds to the calling thread's Looper, so the object must be constructed on
        // a thread that has one, such as the UI thread.
        mHandler = new Handler();
    }

    @Override
    public void run() {

        int status = request(null);

        LogEx.i(tag(), "status = " + status);

        boolean needReLogin = false;

        // Only status 75001 starts the refresh path; any other first status, success or not, ends
        // without a login prompt.
        if (status == TOKEN_ERROR_STATUS_CODE) {

            Token oldAccessToken = TokenManager.getToken();

            if (oldAccessToken != null) {
                LogEx.i(tag(), "refreshing access token");

                Token tokenNew = UserDao.refreshAccessToken(null, oldAccessToken);

                if (tokenNew != null) {
                    LogEx.i(tag(), "access token refreshed");
                    TokenManager.setToken(tokenNew);
                    TokenManager.saveTokenAndLoginTime(mActivity, tokenNew);

                    // The new token is stored in memory and saved before the retry. For example, a
                    // first status of 75001 followed by a successful refresh and a retry returning
                    // 200 finishes with needReLogin false.
                    int retryStatus = request(tokenNew.access_token);

                    LogEx.i(tag(), "retryStatus = " + retryStatus);

                    if (retryStatus != SUCCESS_STATUS_CODE) {
                        needReLogin = true;
                    }
                } else {
                    needReLogin = true;
                }
            } else {
                needReLogin = true;
            }
        }

        LogEx.i(tag(), "needReLogin = " + needReLogin);

        if (needReLogin) {

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mActivity != null) {
                        Log.i(TAG, "startActivity LoginActivity");
                        Intent i = new Intent(mActivity, LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mActivity.startActivity(i);
                    }
                }
            });
        }
    }
}
