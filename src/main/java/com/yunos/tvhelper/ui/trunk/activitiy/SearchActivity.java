/*
 * Opens the search page for a chosen list of targets. open packs the varargs into an ArrayList
 * extra, and onCreate unpacks it into an array for SearchFragment.create, keeping the order.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.ui.api.IUiApi_trunk.SearchTarget;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.search.SearchFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Hosts SearchFragment. The targets to search, in the order shown, come in the extra
 * "search_targets".
 */
public class SearchActivity extends BaseActivity {

    private static final String EXTRA_TARGETS = "search_targets";

    public static void open(BaseActivity caller, SearchTarget... targets) {
        // At least one target is required; open(caller) with none fails the assertion.
        AssertEx.logic(null != targets && targets.length > 0);
        Intent intent = new Intent(caller, SearchActivity.class);
        intent.putExtra(EXTRA_TARGETS, new ArrayList<>(Arrays.asList(targets)));
        caller.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        @SuppressWarnings("unchecked")
        ArrayList<SearchTarget> targets =
                (ArrayList<SearchTarget>) getIntent().getSerializableExtra(EXTRA_TARGETS);
        installFragment(SearchFragment.create(targets.toArray(new SearchTarget[targets.size()])));
    }
}
