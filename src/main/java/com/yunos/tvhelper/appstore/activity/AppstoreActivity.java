/*
 * Opens the appstore main screen, optionally at a given page and package. open stores selectPage
 * and selectPkg as extras only when StrUtil.isValidStr accepts each of them, and parseIntent hands
 * both values to AppstoreFragment.create. An omitted extra reads back as null, so the fragment
 * receives null for any value that was not given.
 */
package com.yunos.tvhelper.appstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.appstore.fragment.AppstoreFragment;

public class AppstoreActivity extends TvhelperActivity {
    public AppstoreActivity() {
    }

    public static void open(Activity caller, String selectPage, String selectPkg) {
        AssertEx.logic(null != caller);
        LogEx.i("", "hit, select page: " + selectPage + ", select pkg: " + selectPkg);

        final Intent intent = new Intent(caller, AppstoreActivity.class);
        // Invalid strings are left out of the intent rather than stored; for example, open(caller,
        // "x", null) stores only select_page.
        if (StrUtil.isValidStr(selectPage)) {
            intent.putExtra(EXTRA_SELECT_PAGE, selectPage);
        }
        if (StrUtil.isValidStr(selectPkg)) {
            intent.putExtra(EXTRA_SELECT_PACKAGE, selectPkg);
        }
        caller.startActivity(intent);
    }

    /**
     * Shorthand for opening with neither a page nor a package; both extras are then absent, and
     * only the caller is asserted in the overload it calls.
     */
    public static void open(Activity caller) {
        LogEx.i("", "hit");

        AppstoreActivity.open(caller, null, null);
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
    protected String getActivityNameForUsertrack() {
        return null;
    }

    private void parseIntent() {
        // getStringExtra returns null for a missing key, as happens after open(caller).
        final String selectPage = getIntent().getStringExtra(EXTRA_SELECT_PAGE);
        final String selectPkg = getIntent().getStringExtra(EXTRA_SELECT_PACKAGE);

        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace keeps a single fragment in the container, even if onCreate runs again after the
        // activity is recreated.
        ft.replace(R.id.as_fragment_container, AppstoreFragment.create(selectPage, selectPkg));
        ft.commit();
    }

    private static final String EXTRA_SELECT_PAGE = "select_page";
    private static final String EXTRA_SELECT_PACKAGE = "select_pkg";

    private String tag() { return LogEx.tag(this); }
}
