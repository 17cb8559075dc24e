/*
 * Shows the details of one app package. open passes the package name and an orientation flag as
 * extras, and parseIntent applies that orientation and places an AppDetailFragment for the package
 * into the container. onNewIntent stores each new intent and parses it again, so when the existing
 * instance receives a new intent, the fragment is swapped for the new package instead of a second
 * screen being opened.
 */
package com.yunos.tvhelper.appstore.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.appstore.fragment.AppDetailFragment;

public class AppDetailActivity extends TvhelperActivity {
    public AppDetailActivity() {
    }

    /**
     * packageName must pass StrUtil.isValidStr; bPortrait true locks the screen to portrait and
     * false locks it to landscape.
     */
    public static void open(Context caller, String packageName, boolean bPortrait) {
        AssertEx.logic(null != caller);
        AssertEx.logic(StrUtil.isValidStr(packageName));

        final Intent intent = new Intent(caller, AppDetailActivity.class);
        intent.putExtra(EXTRA_APP_PACKAGE_NAME, packageName);
        intent.putExtra(EXTRA_SCREEN_ORIENTATION, bPortrait);
        caller.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogEx.i(tag(), "hit");

        setTvhelperContentView(R.layout.activity_appstore_common,
                new TvhelperContentCfg().requestTitleBar().requestNowBar());

        // parse intent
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
        // setIntent has to come before parseIntent, which reads getIntent(); without it, the
        // previous package would be parsed again.
        setIntent(intent);
        parseIntent();
    }

    @Override
    protected String getActivityNameForUsertrack() {
        return null;
    }

    private void parseIntent() {
        final String pkgName = getIntent().getStringExtra(EXTRA_APP_PACKAGE_NAME);

        // Defaults to portrait when the extra is missing, for example when the activity was not
        // started through open.
        final boolean bPortrait = getIntent().getBooleanExtra(EXTRA_SCREEN_ORIENTATION, true);
        setRequestedOrientation(bPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.as_fragment_container, AppDetailFragment.create(pkgName));
        ft.commit();
    }

    private static final String EXTRA_APP_PACKAGE_NAME = "pkg";
    private static final String EXTRA_SCREEN_ORIENTATION = "screen_orientation";

    private String tag() { return LogEx.tag(this); }
}
