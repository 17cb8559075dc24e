/*
 * Handles the two halves of one permission request. requestMultiPermissions asks only for what is
 * missing. The activity must then forward its onRequestPermissionsResult to
 * requestPermissionsResult, which turns the answer into a single granted or cancelled callback.
 * Both halves use the fixed request code, so a result with any other code is ignored.
 */
package com.youku.videochatsdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/** Runtime permission requests of the video chat screens (request code 100). */
public class PermissionUtils {
    public static final int CODE_MULTI_PERMISSION = 100;

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);

        void onPermissionCancel();
    }

    /** Asks for the permissions not yet held; with all held, grant is told at once. */
    public static void requestMultiPermissions(Activity activity, String[] permissions, PermissionGrant grant) {
        if (activity == null || permissions == null) {
            return;
        }
        List<String> denied = new ArrayList<String>();
        // Below API 23 permissions are granted at install, so nothing is collected and the grant
        // is reported at once.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String p : permissions) {
                if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(p);
                }
            }
        }
        if (denied.isEmpty()) {
            if (grant != null) {
                grant.onPermissionGranted(CODE_MULTI_PERMISSION);
            }
            return;
        }
        // Only the missing permissions are requested; the answer arrives later in the activity,
        // not through grant.
        activity.requestPermissions(denied.toArray(new String[denied.size()]), CODE_MULTI_PERMISSION);
    }

    /** Any permission refused cancels; all granted grants. */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionGrant grant) {
        if (grant == null || requestCode != CODE_MULTI_PERMISSION) {
            return;
        }
        // An empty result array, which Android delivers when the request is interrupted, counts as
        // a refusal.
        boolean allGranted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            // One refusal among several grants still cancels; there is no partial grant.
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
        }
        if (allGranted) {
            grant.onPermissionGranted(requestCode);
        } else {
            grant.onPermissionCancel();
        }
    }
}
