/*
 * Shows the full program list for one node, given by an id and a name passed through the intent.
 * open() packs both extras and starts the activity, and onCreate reads them back under the same
 * keys. It then installs a MovieAllFragment, adding requestNowbar unless an established connection
 * reports a device that is not LAN.
 */
package com.yunos.tvhelper.ui.hotmovie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.hotmovie.fragment.MovieAllFragment;

public class MovieAllActivity extends BaseActivity {
    /**
     * The keys "id" and "name" must match the ones onCreate reads; ctx starts the activity
     * directly.
     */
    public static void open(Context ctx, String id, String name) {
        Intent intent = new Intent(ctx, MovieAllActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = this.getIntent().getExtras().getString("id");
        String name = this.getIntent().getExtras().getString("name");

        if (!IdcApiBu.api().idcComm().isEstablished()) {
            installFragment(MovieAllFragment.create(id, name).requestNowbar(null));
        } else {
            final IdcPublic.IdcDevInfo devInfo = IdcApiBu.api().idcComm().getEstablishedDevInfo();
            // The nowbar request is skipped only when device info exists and its type is anything
            // other than LAN, so a null devInfo and a LAN device both take the else branch. This
            // differs from the hot-movie screen, which tests for WAN instead.
            if (devInfo != null && devInfo.mDevType != IdcPublic.IdcDevType.LAN) {
                installFragment(MovieAllFragment.create(id, name));
            } else {
                installFragment(MovieAllFragment.create(id, name).requestNowbar(null));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
