/*
 * Stand-in for WindVane's url helper (maker's SDK).
 */
package android.taobao.windvane.util;

import android.net.Uri;

public class WVUrlUtil {
    /**
     * A web address the web view loads itself: http or https.
     */
    public static boolean isCommonUrl(String url) {
        if (null == url) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
