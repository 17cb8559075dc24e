/*
 * Stand-in for the Taobao user SDK (com.ali.user, the maker's sign-in service, not served and not
 * rebuilt): a sign-in asked of it fails with "sign-in service unavailable", which the app handles.
 */
package com.ali.user.mobile.log;

import android.util.Log;

public class UserTrackAdapter {
    public static void sendControlUT(String pageName, String control) {
        Log.d("UserTrackAdapter", "click " + pageName + "/" + control);
    }
}
