/*
 * Shows one app category. open packs an AppCollection into an intent extra and starts this
 * activity. onCreate then sets the shared appstore layout with title and now bars, and places an
 * AppCategoryFragment built from that collection into the fragment container.
 */
package com.yunos.tvhelper.appstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.appstore.data.AppCollection;
import com.yunos.tvhelper.appstore.fragment.AppCategoryFragment;

public class AppCategoryActivity extends TvhelperActivity {
    public AppCategoryActivity() {
    }

    /**
     * Both arguments are checked with AssertEx.logic, and the collection travels as a parcelable
     * under EXTRA_AC.
     */
    public static void open(Activity caller, AppCollection ac) {
        AssertEx.logic(null != caller);
        AssertEx.logic(null != ac);

        final Intent intent = new Intent(caller, AppCategoryActivity.class);
        intent.putExtra(EXTRA_AC, ac);
        caller.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogEx.i(tag(), "hit");

        // The layout has to be set before parseIntent, because the fragment transaction targets
        // R.id.as_fragment_container inside it.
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
        // Returns null, so this screen reports no name for user tracking.
        return null;
    }

    private void parseIntent() {
        // Reads the value back under the same key that open wrote; if the activity was started
        // without open, the fragment gets null.
        final AppCollection ac = getIntent().getParcelableExtra(EXTRA_AC);
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace keeps a single fragment in the container, even when onCreate runs again after
        // the activity is recreated.
        ft.replace(R.id.as_fragment_container, AppCategoryFragment.create(ac));
        ft.commit();
    }

    private static final String EXTRA_AC = "ac";

    private String tag() { return LogEx.tag(this); }
}
