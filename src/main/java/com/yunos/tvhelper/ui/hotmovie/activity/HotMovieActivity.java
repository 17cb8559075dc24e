/*
 * Picks which hot-movie fragment to install when the screen opens, based on whether a connection
 * is established and what kind of device it reached.
 */
package com.yunos.tvhelper.ui.hotmovie.activity;

import android.os.Bundle;

import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.hotmovie.fragment.HotMovieFragment;

public class HotMovieActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only an established connection whose device info reports the WAN type gets the fragment
        // created with true and no nowbar request; every other case falls through to the false
        // variant with requestNowbar below.
        if (IdcApiBu.api().idcComm().isEstablished()) {
            IdcPublic.IdcDevInfo devInfo = IdcApiBu.api().idcComm().getEstablishedDevInfo();
            if (devInfo.checkType(IdcPublic.IdcDevType.WAN)) {
                installFragment(HotMovieFragment.create(true));
                return;
            }
        }

        // else
        installFragment(HotMovieFragment.create(false).requestNowbar(null));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
