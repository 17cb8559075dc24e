/*
 * Opens the multimedia screen only after read access to external storage is granted. open hands a
 * shared, static permission request to the calling activity. The request shows the standard
 * rationale and denial screens, and once every permission is granted it calls doOpen to start this
 * activity. onCreate then builds a MultimediaFragment and installs it.
 */
package com.yunos.tvhelper.ui.localprojection.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.permission.StdPermissionDeniedUi;
import com.yunos.tvhelper.ui.app.permission.StdPermissionRationaleUi;

import java.util.Collections;
import java.util.List;

public class MultimediaActivity extends BaseActivity {
    /////////////////////////////////////////////////////////////////////
    // business for permission
    private static UiAppDef.IPermissionReq mPermissionReq = new UiAppDef.IPermissionReq() {
        // The only permission requested is READ_EXTERNAL_STORAGE.
        @Override
        public List<String> getExpectedPermissions() {
            return Collections.singletonList(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        @Override
        public void onShowPermissionRationale(BasePermissionActivity caller, String permission) {
            new StdPermissionRationaleUi().show(caller, permission);
        }

        @Override
        public void onPermissionDenied(BasePermissionActivity caller, String permission) {
            new StdPermissionDeniedUi().show(caller, permission);
        }

        @Override
        public void onFinished(BasePermissionActivity caller, boolean bAllGranted, Object... args) {
            // If any permission is refused, the activity is not started and nothing else happens.
            if (bAllGranted) {
                MultimediaActivity.doOpen(caller);
            }
        }
    };
    /////////////////////////////////////////////////////////////////////
    private MultimediaFragment mFragment;

    /**
     * Use this entry point rather than doOpen, because doOpen skips the permission check.
     */
    public static void open(BaseActivity caller) {
        caller.commitPermissionReq(mPermissionReq);
    }

    /**
     * Starts the activity directly with no permission check; the permission callback also uses it.
     */
    public static void doOpen(Context ctx) {
        Intent intent = new Intent(ctx, MultimediaActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = MultimediaFragment.create();
        // Calls requestNowbar with null before installing, and installs the value it returns.
        installFragment(mFragment.requestNowbar(null));
    }

    /**
     * Returns null until onCreate has run.
     */
    public MultimediaFragment getFragment() {
        return mFragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
