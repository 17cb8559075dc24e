// Stub: small stand-in for the maker's middleware app-info provider (not served). It finds the
// running Application through the framework and reports whether the app is debuggable.
package com.youku.middlewareservice.provider.info;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppInfoProviderProxy {
    private static Application sApplication;

    public static Application getApplication() {
        if (sApplication == null) {
            try {
                sApplication = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return null;
            }
        }
        return sApplication;
    }

    public static Context getAppContext() {
        Application app = getApplication();
        return app == null ? null : app.getApplicationContext();
    }

    public static boolean isDebuggable() {
        Context context = getAppContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
