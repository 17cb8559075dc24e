/*
 * Opens a screen for one actor, carrying a person id and an identify string as intent extras, and
 * installs an ActorFragment built from them. Whether the fragment gets requestNowbar(null) depends
 * on the current connection state reported by IdcApiBu.
 */
package com.yunos.tvhelper.ui.hotmovie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.hotmovie.fragment.ActorFragment;

public class ActorActivity extends BaseActivity {
    /**
     * Puts both values under the keys that onCreate reads back.
     */
    public static void open(Context ctx, String personId, String identify) {
        Intent intent = new Intent(ctx, ActorActivity.class);
        intent.putExtra("personId", personId);
        intent.putExtra("identify", identify);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the extras that open() stores; the Intent must carry an extras bundle.
        String personId = this.getIntent().getExtras().getString("personId");
        String identify = this.getIntent().getExtras().getString("identify");

        // requestNowbar(null) is applied when no connection is established, or when the
        // established device info is null or of LAN type; only an established non-LAN device gets
        // the fragment without it.
        if (!IdcApiBu.api().idcComm().isEstablished()) {
            installFragment(ActorFragment.create(personId, identify).requestNowbar(null));
        } else {
            IdcPublic.IdcDevInfo devInfo = IdcApiBu.api().idcComm().getEstablishedDevInfo();
            if (null == devInfo || devInfo.mDevType == IdcPublic.IdcDevType.LAN) {
                installFragment(ActorFragment.create(personId, identify).requestNowbar(null));
            } else {
                installFragment(ActorFragment.create(personId, identify));
            }
        }
    }
}
