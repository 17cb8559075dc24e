/*
 * Screen whose only content is a RaFunctionFragment, started from any Context by open with a plain
 * explicit intent; onDestroy only defers to the base class.
 */
package com.yunos.tvhelper.ui.remoteassistant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.remoteassistant.fragment.RaFunctionFragment;

public class RaFunctionActivity extends BaseActivity {

    public static void open(Context ctx) {
        Intent it = new Intent(ctx, RaFunctionActivity.class);
        ctx.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        installFragment(RaFunctionFragment.create());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
