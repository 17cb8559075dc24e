/*
 * Carries a TtsBindInfo to a RecordCreateFragment. open wraps the object in a Bundle under
 * BIND_INFO and attaches it to the intent. onCreate reads it from the intent extras with the same
 * key and hands it to RecordCreateFragment.create.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.tts.data.TtsBindInfo;
import com.yunos.tvhelper.ui.trunk.tts.view.RecordCreateFragment;

public class RecordCreateActivity extends BaseActivity {

    /**
     * Public extra key that open writes and onCreate reads.
     */
    public static final String BIND_INFO = "bind_info";

    public static void open(Activity activity, TtsBindInfo bindinfo) {
        Intent intent = new Intent(activity, RecordCreateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(BIND_INFO, bindinfo);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TtsBindInfo bindinfo = (TtsBindInfo) getIntent().getExtras().getSerializable(BIND_INFO);
        installFragment(RecordCreateFragment.create(bindinfo));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
