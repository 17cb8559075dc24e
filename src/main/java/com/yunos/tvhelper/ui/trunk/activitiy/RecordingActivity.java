/*
 * Opens a recording screen for a TtsBindInfo only after storage-write, storage-read and
 * audio-recording permissions are granted. Callers use open, which hands the shared permission
 * request and the bind info to the base activity's permission flow. When that flow reports
 * success, onFinished takes the bind info back out of its parameters and calls doOpen. doOpen puts
 * the bind info into the launch Intent under "bind_info", and onCreate reads it back under the
 * same key to build and install the RecordingFragment.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.permission.StdPermissionDeniedUi;
import com.yunos.tvhelper.ui.app.permission.StdPermissionRationaleUi;
import com.yunos.tvhelper.ui.trunk.tts.data.TtsBindInfo;
import com.yunos.tvhelper.ui.trunk.tts.view.RecordingFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordingActivity extends BaseActivity {

    /**
     * Starts the activity directly, without any permission check; the extra key written here must
     * match the one onCreate reads.
     */
    public static void doOpen(Activity activity, TtsBindInfo bindInfo) {
        Intent intent = new Intent(activity, RecordingActivity.class);
        intent.putExtra("bind_info", bindInfo);
        activity.startActivity(intent);
    }

    /**
     * The bind info travels as the first request parameter, which onFinished reads back as
     * reqParams[0]; if the permissions are refused, nothing is opened.
     */
    public static void open(BaseActivity activity, TtsBindInfo bindInfo) {
        activity.commitPermissionReq(mPermissionReq, bindInfo);
    }


    /**
     * Static and holding no per-request state, so one instance serves every open call; per-request
     * data arrives only through reqParams.
     */
    private static UiAppDef.IPermissionReq mPermissionReq = new UiAppDef.IPermissionReq() {
        @Override
        public List<String> getExpectedPermissions() {
            ArrayList<String> permissionList = new ArrayList<String>();
            permissionList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionList.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionList.add(android.Manifest.permission.RECORD_AUDIO);
            // A new list is built on each call and returned read-only, so a caller cannot change
            // it.
            return Collections.unmodifiableList(permissionList);
        }

        @Override
        public void onShowPermissionRationale(BasePermissionActivity activity, String requestedPermission) {
            new StdPermissionRationaleUi().show(activity, requestedPermission);
        }

        @Override
        public void onPermissionDenied(BasePermissionActivity activity, String requestedPermission) {
            new StdPermissionDeniedUi().show(activity, requestedPermission);
        }

        @Override
        public void onFinished(BasePermissionActivity activity, boolean granted, Object... reqParams) {
            // A refused request ends here without opening the screen.
            if (!granted) {
                return;
            }

            TtsBindInfo bindInfo = (TtsBindInfo) reqParams[0];
            doOpen(activity, bindInfo);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the key doOpen wrote; if the activity was started without it, bindInfo is null and
        // is passed on as null.
        TtsBindInfo bindInfo = (TtsBindInfo) getIntent().getSerializableExtra("bind_info");
        installFragment(RecordingFragment.create(bindInfo));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
