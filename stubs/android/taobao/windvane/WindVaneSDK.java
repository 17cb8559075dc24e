/*
 * Stand-in for the WindVane SDK entry (the maker's hybrid web container, not served by any
 * registry). WindVane here is android.webkit.WebView plus the JS bridge of WVWebView.
 */
package android.taobao.windvane;

import android.content.Context;
import android.taobao.windvane.config.WVAppParams;

public class WindVaneSDK {
    private static Context sContext;
    private static WVAppParams sParams;

    public static void init(Context context, String cacheDir, WVAppParams params) {
        sContext = context.getApplicationContext();
        sParams = params;
    }

    /** Same as init(context, cacheDir, params); the cache size is not used here. */
    public static void init(Context context, String cacheDir, int cacheSize, WVAppParams params) {
        init(context, cacheDir, params);
    }

    public static boolean isInitialized() {
        return null != sContext;
    }

    public static WVAppParams params() {
        return sParams;
    }
}
