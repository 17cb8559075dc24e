/*
 * A thin host activity: open puts the list position in the intent, and onCreate passes it to
 * VideoPlayFragment.create and installs the fragment through BaseActivity.
 */
package com.yunos.tvhelper.ui.localprojection.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;

/**
 * Plays one video of the local list, on the TV when one is connected (VideoPlayFragment).
 */
public class VideoPlayActivity extends BaseActivity {
    /**
     * Start through open so the "pos" extra is present.
     */
    static public void open(Context ctx, int pos) {
        Intent it = new Intent(ctx, VideoPlayActivity.class);
        it.putExtra("pos", pos);
        ctx.startActivity(it);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the extras that open adds; for an intent with no extras at all, getExtras returns
        // null.
        installFragment(VideoPlayFragment.create(getIntent().getExtras().getInt("pos")));
    }
}
