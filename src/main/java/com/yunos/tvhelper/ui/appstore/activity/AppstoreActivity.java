/*
 * Hosts AppstoreFragment and requests a now-bar for it, except when a connection is established to
 * a device whose info is present and whose type is not LAN.
 */
package com.yunos.tvhelper.ui.appstore.activity;

import android.os.Bundle;

import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.appstore.fragment.AppstoreFragment;

public class AppstoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!IdcApiBu.api().idcComm().isEstablished()) {
            installFragment(AppstoreFragment.create().requestNowbar(null));
        } else {
            IdcPublic.IdcDevInfo idcDevInfo = IdcApiBu.api().idcComm().getEstablishedDevInfo();
            // A null device info is handled like LAN, so the fragment gets the now-bar.
            if (null != idcDevInfo && idcDevInfo.mDevType != IdcPublic.IdcDevType.LAN) {
                installFragment(AppstoreFragment.create());
            } else {
                installFragment(AppstoreFragment.create().requestNowbar(null));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
