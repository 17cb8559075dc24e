/*
 * Shows the movie entry page for a channel, with a choice passed under the key "recommendDay". An
 * established link whose device info checks as WAN gets MovieEnterFragment.create(true, ...)
 * without a nowbar; every other state gets create(false, ...) with requestNowbar(null).
 */
package com.yunos.tvhelper.ui.hotmovie.activity;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.hotmovie.fragment.MovieEnterFragment;

public class MovieEnterActivity extends BaseActivity {

    public static void open(BaseActivity activity, String channel, String enterChoice) {
        Intent intent = new Intent(activity, MovieEnterActivity.class);
        intent.putExtra("channel", channel);
        intent.putExtra("recommendDay", enterChoice);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String channel = getIntent().getStringExtra("channel");
        // The choice is read back from the "recommendDay" key that open writes.
        String enterChoice = getIntent().getStringExtra("recommendDay");
        if (IdcApiBu.api().idcComm().isEstablished()
                && IdcApiBu.api().idcComm().getEstablishedDevInfo().checkType(IdcPublic.IdcDevType.WAN)) {
            installFragment(MovieEnterFragment.create(true, channel, enterChoice));
        } else {
            installFragment(MovieEnterFragment.create(false, channel, enterChoice).requestNowbar(null));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
