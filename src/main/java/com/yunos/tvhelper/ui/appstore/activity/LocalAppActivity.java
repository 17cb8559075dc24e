/*
 * Opening this screen goes through a permission request. open commits mPermissionReq on a
 * BaseActivity, which asks for READ_EXTERNAL_STORAGE and shows the standard rationale or denied
 * UI. Only a granted result calls doOpen to start the activity. Once created, the activity hosts
 * LocalAppFragment with a now-bar, except when it is connected to a WAN device.
 */
package com.yunos.tvhelper.ui.appstore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.permission.StdPermissionDeniedUi;
import com.yunos.tvhelper.ui.app.permission.StdPermissionRationaleUi;
import com.yunos.tvhelper.ui.appstore.fragment.LocalAppFragment;

import java.util.Collections;
import java.util.List;

public class LocalAppActivity extends BaseActivity {

    /**
     * The request object is static and shared across calls; it holds no activity itself, since
     * each callback receives the activity as an argument.
     */
    private static UiAppDef.IPermissionReq mPermissionReq = new UiAppDef.IPermissionReq() {

        @Override
        public void onFinished(BasePermissionActivity activity,
                boolean grantRsp, Object... args) {
            if (grantRsp) {
                // When permission is not granted, nothing opens; the denial UI is shown separately
                // by onPermissionDenied.
                LocalAppActivity.doOpen(activity);
            }
        }

        @Override
        public void onPermissionDenied(BasePermissionActivity activity,
                String perm) {
            StdPermissionDeniedUi deniedUi = new StdPermissionDeniedUi();
            deniedUi.show(activity, perm);
        }

        @Override
        public List<String> getExpectedPermissions() {
            return Collections
                    .singletonList(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        @Override
        public void onShowPermissionRationale(BasePermissionActivity activity,
                String perm) {
            StdPermissionRationaleUi ui = new StdPermissionRationaleUi();
            ui.show(activity, perm);
        }
    };

    public static void open(BaseActivity activity) {
        activity.commitPermissionReq(mPermissionReq);
    }

    public static void doOpen(Context context) {
        Intent intent = new Intent(context, LocalAppActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // This tests for WAN equality rather than for non-LAN, so device types other than LAN and
        // WAN still get the now-bar here, unlike the other screens.
        boolean wan = IdcApiBu.api().idcComm().isEstablished() && IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevType == IdcPublic.IdcDevType.WAN;
        if (wan) {
            installFragment(LocalAppFragment.create());
        } else {
            installFragment(LocalAppFragment.create().requestNowbar(null));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
