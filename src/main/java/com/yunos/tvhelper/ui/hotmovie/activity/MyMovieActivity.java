/*
 * Hosts a MyMovieFragment in a BaseActivity; open passes no extras and onCreate reads none.
 */
package com.yunos.tvhelper.ui.hotmovie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.hotmovie.fragment.MyMovieFragment;

public class MyMovieActivity extends BaseActivity {

    public static void open(Context fromContext) {
        Intent intent = new Intent(fromContext, MyMovieActivity.class);
        fromContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installFragment(MyMovieFragment.create());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
