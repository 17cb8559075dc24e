/*
 * Decides whether a JS bridge call may run on a page URL by checking the API list in the package
 * app manifest for that URL. A call is allowed when no available manifest matches the URL or the
 * list is "*"; otherwise only an exact "obj.method" entry lets it through.
 */
package android.taobao.windvane.packageapp.auth;

import android.taobao.windvane.jsbridge.WVJSAPIAuthCheck;
import android.taobao.windvane.packageapp.WVPackageAppRuntime;
import android.taobao.windvane.packageapp.zipapp.data.ManifestInfo;

public class WVUrlPermissionProcessor implements WVJSAPIAuthCheck {
    @Override // android.taobao.windvane.jsbridge.WVJSAPIAuthCheck
    public boolean apiAuthCheck(String url, String obj, String methodname, String params) {
        boolean ret = true;
        ManifestInfo mi = WVPackageAppRuntime.getManifestInfoByUrl(url, null);
        if (mi != null && WVPackageAppRuntime.isAvailable(url, null)) {
            String apis = mi.apis.trim();
            if (!"*".equals(apis)) {
                ret = false;
                String[] perms = apis.split(",");
                int count = perms.length;
                int i = 0;
                while (true) {
                    if (i >= count) {
                        break;
                    }
                    String perm = perms[i];
                    // Entries are split on commas but not trimmed, so obj "A" with method "b"
                    // matches the entry "A.b" but not " A.b".
                    if (!perm.equals(String.format("%s.%s", obj, methodname))) {
                        i++;
                    } else {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }
}
