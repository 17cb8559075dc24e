/*
 * open puts the WeexParams in the intent as a serializable extra; onCreate reads it back and
 * installs the page fragment, or finishes at once when the extra is missing, as when the activity
 * is started without open.
 */
package com.yunos.tvhelper.ui.weex.std;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.weex.fragment.WeexParams;

/**
 * A page that is one Weex page: hosts StdWeexPageFragment with the WeexParams of the extra
 * "weex_params".
 */
public class StdWeexActivity extends BaseActivity {

    private static final String EXTRA_PARAMS = "weex_params";

    public static void open(BaseActivity caller, WeexParams params) {
        AssertEx.logic(null != caller);
        AssertEx.logic(null != params);
        // Started from the caller activity's context, so the new page lands in the caller's task.
        caller.startActivity(new Intent(caller, StdWeexActivity.class).putExtra(EXTRA_PARAMS, params));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeexParams params = (WeexParams) getIntent().getSerializableExtra(EXTRA_PARAMS);
        if (null == params) {
            finish();
            return;
        }
        installFragment(StdWeexPageFragment.create(params));
    }
}
