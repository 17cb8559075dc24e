/*
 * Stand-in for the Taobao user SDK (com.ali.user, the maker's sign-in service, not served and not
 * rebuilt): a sign-in asked of it fails with "sign-in service unavailable", which the app handles.
 */
package com.ali.user.mobile.navigation;

import android.app.Activity;
import android.widget.Toast;

public class NavigatorManager {
    private static final NavigatorManager sInst = new NavigatorManager();

    public static NavigatorManager getInstance() {
        return sInst;
    }

    /**
     * The stand-in has no verification pages; it says so.
     */
    public void navToVerificationPage(Activity activity, String url, int requestCode) {
        Toast.makeText(activity, "Verification is not available", Toast.LENGTH_SHORT).show();
    }
}
