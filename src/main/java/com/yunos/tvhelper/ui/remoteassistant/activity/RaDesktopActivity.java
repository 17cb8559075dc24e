/*
 * Screen hosting a RaDesktopFragment with requestNoRabar applied, started from any Context by an
 * explicit intent.
 */
package com.yunos.tvhelper.ui.remoteassistant.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.remoteassistant.fragment.RaDesktopFragment;

public class RaDesktopActivity extends BaseActivity {

    public static void open(Context ctx) {
        Intent it = new Intent(ctx, RaDesktopActivity.class);
        ctx.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        installFragment(RaDesktopFragment.create().requestNoRabar());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returning landscape here fixes this screen's orientation; the other remote-assist activities
     * shown do not override this method.
     */
    @Override
    protected int getScreenOrient() {
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

}
