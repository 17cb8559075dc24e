/*
 * Hosts YkLoginFragment as its only page, installed in onCreate; the fragment runs the login and
 * finishes this activity when it ends.
 */
package com.yunos.tvhelper.acctyk.biz.yklogin.ui;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public class YkLoginActivity extends BaseActivity {
    private String tag() {
        return LogEx.tag(this);
    }

    public static void open() {
        // The activity is started from LegoApp.ctx() rather than from an activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK in that case.
        LegoApp.ctx().startActivity(new Intent(LegoApp.ctx(), YkLoginActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        installFragment(new YkLoginFragment());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
