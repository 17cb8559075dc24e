/*
 * Stand-in for WindVane's phone info helper (maker's SDK). No telephony ids are read; every id is
 * the device's ANDROID_ID.
 */
package android.taobao.windvane.util;

import android.content.Context;
import android.provider.Settings;

public class PhoneInfo {
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getImei(Context context) {
        return getAndroidId(context);
    }

    public static String getImsi(Context context) {
        return getAndroidId(context);
    }
}
