/*
 * Carries a TtsBindInfo from the caller to a GenderSelectFragment. open puts the object into the
 * intent as a Serializable under the key "bind_info". onCreate reads it back under the same key
 * and hands it to GenderSelectFragment.create.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.tts.data.TtsBindInfo;
import com.yunos.tvhelper.ui.trunk.tts.view.GenderSelectFragment;

public class GenderSelectActivity extends BaseActivity {

    public static void open(Activity activity, TtsBindInfo bindinfo) {
        Intent intent = new Intent(activity, GenderSelectActivity.class);
        intent.putExtra("bind_info", bindinfo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The key must match the one written in open; a missing extra makes getSerializableExtra
        // return null, which is passed on as is.
        TtsBindInfo bindinfo = (TtsBindInfo) intent.getSerializableExtra("bind_info");

        installFragment(GenderSelectFragment.create(bindinfo));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
