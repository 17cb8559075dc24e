/*
 * Stand-in for the privacy SDK's settings router (maker's SDK, not served): opens the system's
 * settings page of this app, where its permissions are granted or taken back.
 */
package com.alibaba.wireless.aliprivacy.router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

public class SettingPageEngine {
    /**
     * Opens the app's details page; the page kind is not used. False when no settings app answers.
     */
    public static boolean start(Context context, int pageType) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w("SettingPageEngine", "no settings page: " + e);
            return false;
        }
    }
}
