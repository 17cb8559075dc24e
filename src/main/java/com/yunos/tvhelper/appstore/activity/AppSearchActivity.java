/*
 * Hosts app search: onCreate sets the shared appstore layout with title and now bars, then fills
 * its fragment container with a new AppSearchFragment without reading anything from the intent.
 */
package com.yunos.tvhelper.appstore.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.appstore.fragment.AppSearchFragment;

public class AppSearchActivity extends TvhelperActivity {
    public AppSearchActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogEx.i(tag(), "hit");

        setTvhelperContentView(R.layout.activity_appstore_common,
                new TvhelperContentCfg().requestTitleBar().requestNowBar());

        // This screen has no open helper and no intent parsing; the fragment is replaced on every
        // onCreate, so recreation still leaves one instance in the container.
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.as_fragment_container, AppSearchFragment.create());
        ft.commit();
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

    private String tag() { return LogEx.tag(this); }
}
