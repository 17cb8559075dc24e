/*
 * Starts a screen that hosts a MusicPlayFragment for the track position passed in the "pos" extra.
 */
package com.yunos.tvhelper.ui.localprojection.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public class MusicPlayActivity extends BaseActivity {
	static public void open(Context ctx, int pos) {
		Intent it = new Intent(ctx, MusicPlayActivity.class);
		it.putExtra("pos", pos);

		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assumes the intent carries extras, as open() always provides.
		installFragment(MusicPlayFragment.create(getIntent().getExtras().getInt("pos")));
	}
}
