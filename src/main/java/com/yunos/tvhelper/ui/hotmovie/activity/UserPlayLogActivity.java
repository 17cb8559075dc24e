/*
 * Opens the play-log screen and picks its fragment from the current device connection state.
 * open() only starts the activity. onCreate adds exactly one UserPlayLogFragment, calling
 * requestNowbar(null) on it in every case except an established connection to a non-LAN device.
 */
package com.yunos.tvhelper.ui.hotmovie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.hotmovie.fragment.UserPlayLogFragment;

public class UserPlayLogActivity extends BaseActivity {

    public static void open(Context ctx) {
        Intent intent = new Intent(ctx, UserPlayLogActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no established connection the device type is never looked up, so the nowbar variant
        // is used.
        if (!IdcApiBu.api().idcComm().isEstablished()) {
            installFragment(UserPlayLogFragment.create().requestNowbar(null));
        } else {
            // Even with an established connection the info can come back null, and that case is
            // handled like LAN.
            IdcPublic.IdcDevInfo devInfo = IdcApiBu.api().idcComm().getEstablishedDevInfo();

            // the nowbar is requested unless connected to a non-LAN device
            if (devInfo == null || devInfo.mDevType == IdcPublic.IdcDevType.LAN) {
                installFragment(UserPlayLogFragment.create().requestNowbar(null));
            } else {
                installFragment(UserPlayLogFragment.create());
            }
        }
    }

    /**
     * Only delegates, so no state set up in onCreate needs releasing here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
