/*
 * Receives the login result intent, passes it to SsoLogin.handleResultIntent and reacts through
 * mLoginListener. On success it continues the login with TBSsoLogin.login, using the intent's
 * extras and the device and app values from mSsoRemoteParam. On failure it finishes. While it
 * lives, a local broadcast of login success, failure or network error also finishes it.
 */
package com.yunos.tvhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.ali.user.mobile.info.AppInfo;
import com.taobao.android.sso.v2.launch.ILoginListener;
import com.taobao.android.sso.v2.launch.SsoLogin;
import com.taobao.android.sso.v2.launch.exception.SSOException;
import com.taobao.android.sso.v2.model.ISsoRemoteParam;
import com.taobao.login4android.TBSsoLogin;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.utils.securityguard.SecGuard;

// result activity to process login result
public class ResultActivity extends FragmentActivity {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogEx.i(tag(), "hit");

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ali.user.sdk.login.SUCCESS");
        filter.addAction("com.ali.user.sdk.login.FAIL");
        filter.addAction("com.ali.user.sdk.login.NETWORK_ERROR");

        // Registered in onCreate and unregistered in onDestroy, so finish() from a broadcast only
        // ever reaches a live activity.
        LocalBroadcastManager.getInstance(LegoApp.ctx()).registerReceiver(mBroadcastReceiver, filter);
        SsoLogin.handleResultIntent(mLoginListener, getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogEx.i(tag(), "hit");
        LocalBroadcastManager.getInstance(LegoApp.ctx()).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new result, so a later intent is handled rather
        // than the one that first started the activity.
        setIntent(intent);
        SsoLogin.handleResultIntent(mLoginListener, getIntent());
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                LogEx.w(tag(), "null intent");
            } else {
                String action = intent.getAction();
                if (!StrUtil.isValidStr(action)) {
                    LogEx.w(tag(), "no action");
                } else {
                    processLoginAction(action);
                }
            }
        }

        private void processLoginAction(String action) {
            LogEx.d(tag(), "login action: " + action);

            // All three registered actions finish the activity; any other action is ignored.
            switch (action) {
                case "com.ali.user.sdk.login.SUCCESS":
                case "com.ali.user.sdk.login.FAIL":
                case "com.ali.user.sdk.login.NETWORK_ERROR":
                    finish();
                    break;
            }
        }
    };

    private ILoginListener mLoginListener = new ILoginListener() {
        @Override
        public void onSuccess(Intent intent) {
            LogEx.i(tag(), "hit");
            if (null == intent) {
                LogEx.e(tag(), "null intent");
            } else {
                // A null intent is only logged, and the activity stays open until a broadcast or a
                // failure closes it.
                TBSsoLogin.login(ResultActivity.this, intent.getExtras(), mSsoRemoteParam);
            }
        }

        @Override
        public void onFail(SSOException e) {
            LogEx.i(tag(), "hit, e:" + e);
            finish();
        }
    };

    /**
     * The IMEI, IMSI and device ID all return the same TAID value from SupportApiBu.
     */
    private ISsoRemoteParam mSsoRemoteParam = new ISsoRemoteParam() {
        @Override
        public String getTtid() {
            return LegoApp.ttid();
        }

        @Override
        public String getImei() {
            return SupportApiBu.api().taid().getTaid();
        }

        @Override
        public String getImsi() {
            return SupportApiBu.api().taid().getTaid();
        }

        @Override
        public String getServerTime() {
            return null;
        }

        @Override
        public String getDeviceId() {
            return SupportApiBu.api().taid().getTaid();
        }

        @Override
        public String getAppKey() {
            return SecGuard.getInst().appKey();
        }

        @Override
        public String getApdid() {
            return AppInfo.getInstance().getApdid();
        }

        @Override
        public String getUmidToken() {
            return AppInfo.getInstance().getUmidToken();
        }
    };
}
