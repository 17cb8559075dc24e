/*
 * Hosts a single BrowseFragment that shows an H5 page. open stores the serializable options under
 * "opt" and starts the activity. onCreate reads the options back under the same key and installs
 * the fragment built from them.
 */
package com.yunos.tvhelper.ui.h5.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.h5.fragment.BrowseFragment;

public class BrowserActivity extends BaseActivity {

    public static void open(Context ctx, UiH5Public.UiH5Opt opt) {
        AssertEx.logic(null != ctx);
        AssertEx.logic(null != opt);

        Intent intent = new Intent(ctx, BrowserActivity.class)
                .putExtra("opt", opt);

        // Starting an activity from a non-Activity context, such as an application or service,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(ctx instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one used in open; a missing extra yields null, which
        // BrowseFragment.create rejects through its assertion.
        UiH5Public.UiH5Opt opt = (UiH5Public.UiH5Opt) getIntent().getSerializableExtra("opt");
        installFragment(BrowseFragment.create(opt));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
