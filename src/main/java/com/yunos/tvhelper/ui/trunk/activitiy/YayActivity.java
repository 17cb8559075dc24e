/*
 * Screen that hosts a YayFragment: open starts it from any BaseActivity with an explicit intent
 * carrying no extras, and onCreate installs a fresh fragment through the base class.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.yay.YayFragment;

public class YayActivity extends BaseActivity {
    // /////////////////////////////////////////////////////
    // def

    private String tag() {
        return LogEx.tag(this);
    }

    // /////////////////////////////////////////////////////
    // function of activity

    public static void open(BaseActivity caller) {
        caller.startActivity(new Intent(caller, YayActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new fragment is built on every onCreate, including recreation after a configuration
        // change.
        installFragment(new YayFragment());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
