/*
 * Hosts MyAppsFragment under the same now-bar rule as the app store screen. The fragment goes
 * without a now-bar only when a connection is established to a device whose info is present and
 * whose type is not LAN. UiAppstoreBu opens this screen for both its game and its all-apps
 * entries.
 */
package com.yunos.tvhelper.ui.appstore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.appstore.fragment.MyAppsFragment;

public class MyAppsActivity extends BaseActivity {

	public static void open(Context context, int tab) {
	    Intent intent = new Intent(context, MyAppsActivity.class);
	    context.startActivity(intent);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!IdcApiBu.api().idcComm().isEstablished()) {
            installFragment(MyAppsFragment.create().requestNowbar(null));
        } else {
            IdcPublic.IdcDevInfo idcDevInfo = IdcApiBu.api().idcComm().getEstablishedDevInfo();
            // A null device info falls to the now-bar branch, the same as a LAN device.
            if (null != idcDevInfo && idcDevInfo.mDevType != IdcPublic.IdcDevType.LAN) {
                installFragment(MyAppsFragment.create());
            } else {
                installFragment(MyAppsFragment.create().requestNowbar(null));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
