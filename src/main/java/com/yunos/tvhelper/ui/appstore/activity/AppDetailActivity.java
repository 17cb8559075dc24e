/*
 * Shows details for one package in AppDetailFragment, reading the package name, install state,
 * size and version from intent extras. There are two static starters that fill those extras.
 * openNewTask sets isInstalled to false, size and version to empty strings, and adds
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an Activity. In onCreate
 * the fragment requests a now-bar unless a connection is established to a device whose info is
 * present and whose type is not LAN.
 */
package com.yunos.tvhelper.ui.appstore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.appstore.fragment.AppDetailFragment;

public class AppDetailActivity extends BaseActivity {

    public static void open(Context context, String packageName, String size, String version, boolean isInstalled) {
        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra("packageName", packageName);
        intent.putExtra("isInstalled", isInstalled);
        intent.putExtra("size", size);
        intent.putExtra("version", version);
        context.startActivity(intent);
    }
    
    public static void openNewTask(Context context, String packageName) {
        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra("packageName", packageName);
        intent.putExtra("isInstalled", false);
        intent.putExtra("size", "");
        intent.putExtra("version", "");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String packageName = getIntent().getStringExtra("packageName");
        // The default is false when the extra is absent, as with UiAppstoreBu.openDetail; in that
        // case size and version come back null.
        boolean isInstalled = getIntent().getBooleanExtra("isInstalled", false);
        String size = getIntent().getStringExtra("size");
        String version = getIntent().getStringExtra("version");

        if (!IdcApiBu.api().idcComm().isEstablished()) {
            installFragment(AppDetailFragment.create(packageName, size, version, isInstalled).requestNowbar(null));
        } else {
            IdcPublic.IdcDevInfo idcDevInfo = IdcApiBu.api().idcComm().getEstablishedDevInfo();
            // A null device info falls through to the now-bar branch, the same as a LAN device.
            if (null != idcDevInfo && idcDevInfo.mDevType != IdcPublic.IdcDevType.LAN) {
                installFragment(AppDetailFragment.create(packageName, size, version, isInstalled));
            } else {
                installFragment(AppDetailFragment.create(packageName, size, version, isInstalled).requestNowbar(null));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
