/*
 * Opens the screenshot screen only after a storage-read permission check. open() submits one
 * shared static request to the caller's permission flow, and the request's onFinished callback
 * calls doOpen() to start this activity when permission is held. Once created, the activity only
 * installs the screenshot fragment and has no UI of its own.
 */
package com.yunos.tvhelper.ui.screenshot.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.permission.StdPermissionDeniedUi;
import com.yunos.tvhelper.ui.app.permission.StdPermissionRationaleUi;
import com.yunos.tvhelper.ui.screenshot.fragment.ScreenShotFragment;

import java.util.Collections;
import java.util.List;

public class ScreenShotActivity extends BaseActivity {

    /**
     * A single static request object serves every caller; it holds no per-call fields, so sharing
     * it across calls does not mix results.
     */
    private static UiAppDef.IPermissionReq mPermissionReq = new UiAppDef.IPermissionReq() {

        @Override
        public List<String> getExpectedPermissions() {
            // Only reading external storage is requested; rationale and denial are each shown with
            // the standard permission popups.
            return Collections.singletonList(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        @Override
        public void onShowPermissionRationale(BasePermissionActivity activity, String permission) {
            new StdPermissionRationaleUi().show(activity, permission);
        }

        @Override
        public void onPermissionDenied(BasePermissionActivity activity, String permission) {
            new StdPermissionDeniedUi().show(activity, permission);
        }

        @Override
        public void onFinished(BasePermissionActivity activity, boolean hasPermission, Object... extras) {
            // Without the permission nothing is launched, and the caller stays on its current
            // screen.
            if (hasPermission) {
                doOpen(activity);
            }
        }
    };

    public static void open(BaseActivity caller) {
        caller.commitPermissionReq(mPermissionReq);
    }

    /**
     * Starts the activity directly with no permission check; open() is the path that checks first.
     */
    public static void doOpen(Activity caller) {
        caller.startActivity(new Intent(caller, ScreenShotActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installFragment(ScreenShotFragment.create().requestNowbar(null));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
