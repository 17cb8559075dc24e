package com.yunos.tvhelper.ui.remoteassistant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.remoteassistant.fragment.RaCallFragment;

/**
 * Screen whose only content is a RaCallFragment. Click handlers on the activity forward view
 * clicks to that fragment.
 */
public class RaCallActivity extends BaseActivity {

    private RaCallFragment mFragment;

    public static void open(Context ctx) {
        Intent it = new Intent(ctx, RaCallActivity.class);
        ctx.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragment = RaCallFragment.create();
        installFragment(mFragment);
    }

    /**
     * mFragment is set in onCreate, so these forwards rely on onCreate having run. They are public
     * and take a View, the form Android needs for onClick attributes in layouts.
     */
    public void onNumberClick(View v) {
        mFragment.onNumberClick(v);
    }

    public void onIconClick(View v) {
        mFragment.onIconClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
