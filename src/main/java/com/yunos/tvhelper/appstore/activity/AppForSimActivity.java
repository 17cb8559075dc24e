/*
 * Lists apps for one simulator type. open sends the AsAppForSimType enum as a serializable extra
 * together with an orientation flag. parseIntent sets the requested orientation and replaces the
 * container content with an AppForSimFragment that is given both values. A new intent delivered to
 * an existing instance is stored with setIntent and parsed the same way.
 */
package com.yunos.tvhelper.appstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.appstore.fragment.AppForSimFragment;
import com.yunos.tvhelper.appstore.util.AsCommon;

public class AppForSimActivity extends TvhelperActivity {
    public AppForSimActivity() {
    }

    public static void open(Activity caller,
                            AsCommon.AsAppForSimType emSimType, boolean bPortrait) {
        // Only the caller is checked; emSimType may be null, and in that case it reaches the
        // fragment as null.
        AssertEx.logic(null != caller);
        LogEx.i("", "sim type: " + emSimType);

        final Intent intent = new Intent(caller, AppForSimActivity.class);
        // The enum is stored as a Serializable, which is why parseIntent reads it back with
        // getSerializableExtra and a cast.
        intent.putExtra(EXTRA_SIM_TYPE, emSimType);
        intent.putExtra(EXTRA_SCREEN_ORIENTATION, bPortrait);
        caller.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogEx.i(tag(), "hit");

        setTvhelperContentView(R.layout.activity_appstore_common,
                new TvhelperContentCfg().requestTitleBar().requestNowBar());

        parseIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogEx.i(tag(), "hit");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored first so that parseIntent, which reads getIntent(), sees the
        // new type and orientation.
        setIntent(intent);

        parseIntent();
    }

    @Override
    protected String getActivityNameForUsertrack() {
        return null;
    }

    private void parseIntent() {
        final AsCommon.AsAppForSimType emSimType = (AsCommon.AsAppForSimType)getIntent().getSerializableExtra(EXTRA_SIM_TYPE);

        // A missing extra means portrait, and the same flag is also handed to the fragment along
        // with the type.
        final boolean bPortrait = getIntent().getBooleanExtra(EXTRA_SCREEN_ORIENTATION, true);
        setRequestedOrientation(bPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.as_fragment_container, AppForSimFragment.create(emSimType, bPortrait));
        ft.commit();
    }

    private static final String EXTRA_SIM_TYPE = "simulator_type";
    private static final String EXTRA_SCREEN_ORIENTATION = "screen_orientation";

    private String tag() { return LogEx.tag(this); }
}
