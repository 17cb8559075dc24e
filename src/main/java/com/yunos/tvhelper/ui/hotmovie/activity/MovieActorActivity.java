/*
 * Shows the page for one actor id by hosting a MovieActorFragment. The fragment gets
 * requestNowbar(null) when no IDC link is established, or when the linked device info is null or
 * of LAN type; only a link to another device type leaves it out.
 */
package com.yunos.tvhelper.ui.hotmovie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.hotmovie.fragment.MovieActorFragment;

public class MovieActorActivity extends BaseActivity {
    public static void open(Activity activity, String actorId) {
        Intent intent = new Intent(activity, MovieActorActivity.class);

        // The actor id travels under the key "actor_id".
        intent.putExtra("actor_id", actorId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null if the activity was started without the "actor_id" extra.
        String actorId = getIntent().getStringExtra("actor_id");
        if (!IdcApiBu.api().idcComm().isEstablished()) {
            installFragment(MovieActorFragment.create(actorId).requestNowbar(null));
        } else {
            IdcPublic.IdcDevInfo devInfo = IdcApiBu.api().idcComm().getEstablishedDevInfo();
            if (devInfo == null || devInfo.mDevType == IdcPublic.IdcDevType.LAN) {
                installFragment(MovieActorFragment.create(actorId).requestNowbar(null));
            } else {
                installFragment(MovieActorFragment.create(actorId));
            }
        }

    }
}
