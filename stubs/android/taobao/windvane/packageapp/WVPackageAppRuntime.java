/*
 * Stand-in for WindVane's offline package runtime (maker's SDK): no offline packages are
 * installed, so no url is served from one.
 */
package android.taobao.windvane.packageapp;

import android.taobao.windvane.packageapp.zipapp.data.ManifestInfo;

public class WVPackageAppRuntime {
    public static ManifestInfo getManifestInfoByUrl(String url, Object appInfo) {
        return null;
    }

    public static boolean isAvailable(String url, Object appInfo) {
        return false;
    }
}
