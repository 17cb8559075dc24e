/*
 * Lets the user pick a dev or non-dev environment from a radio group and applies the choice by
 * ending the process. onCreate inflates cfg_layout and wires the OK button. A click reads the
 * checked radio id and passes it to updateDevEnv, which stores the mode through appcfg and
 * schedules a process kill two seconds later. Unlike the other screens here it extends plain
 * Activity, though open still takes a BaseActivity.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.R;

public class ConfigEnvActivity extends Activity {

    private String tag() {
        return LogEx.tag(this);
    }

    private RadioGroup mRadioGroup;
    private Button mBtnOk;

    public static void open(BaseActivity fromActivity) {
        Intent intent = new Intent(fromActivity, ConfigEnvActivity.class);
        fromActivity.startActivity(intent);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // getCheckedRadioButtonId returns -1 when no button is checked, and that value goes
            // through the same path as any other id.
            int id = mRadioGroup.getCheckedRadioButtonId();
            updateDevEnv(id);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cfg_layout);

        mRadioGroup = (RadioGroup) findViewById(R.id.rg_env);
        mBtnOk = (Button) findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(mOnClickListener);
    }

    // switch the environment, then restart the process
    private void updateDevEnv(int id) {
        // Only rb_dev gives true; any other id, including -1 for no selection, stores false.
        boolean dev = id == R.id.rb_dev;
        SupportApiBu.api().appcfg().updateDevMode(dev);

        // The kill is posted on the app handler with a 2000 ms delay rather than run at once, and
        // killProcess ends the whole app process, not just this activity.
        LegoApp.handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 2 * 1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
