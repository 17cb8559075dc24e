/*
 * Hosts a single HistoryFragment, installed with requestNowbar(null) after the base activity has
 * run its own onCreate.
 */
package com.yunos.tvhelper.ui.hotmovie.activity;

import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.hotmovie.fragment.HistoryFragment;

public class HistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        installFragment(HistoryFragment.create()
                .requestNowbar(null));
    }

}
