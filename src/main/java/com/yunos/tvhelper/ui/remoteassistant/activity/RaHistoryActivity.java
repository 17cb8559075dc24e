/*
 * Screen whose only content is a RaHistoryFragment, started from any Context by open with a plain
 * explicit intent. Its onCreate is public, unlike in the other remote-assist activities.
 */
package com.yunos.tvhelper.ui.remoteassistant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.remoteassistant.fragment.RaHistoryFragment;

public class RaHistoryActivity extends BaseActivity {

    public static void open(Context ctx) {
        Intent it = new Intent(ctx, RaHistoryActivity.class);
        ctx.startActivity(it);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        installFragment(RaHistoryFragment.create());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
