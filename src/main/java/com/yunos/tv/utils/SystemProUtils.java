/*
 * Static readers of device facts and settings. getSystemProperties reads the hidden
 * SystemProperties class through reflection and returns "" on any failure. prop treats "" as unset
 * and falls back to a default. The compliance getters first ask TVCompliance, then the system
 * property, then the caller's default, and the typed variants parse that text. The device getters
 * fall back to Build fields when the property is empty.
 */
package com.yunos.tv.utils;

import android.os.Build;
import android.text.TextUtils;

import com.yunos.alitvcompliance.TVCompliance;

import java.lang.reflect.Method;

/**
 * Device facts from the system properties of the TV box, and compliance settings (the compliance
 * ability map first, then the system property of the same name, then the default).
 */
public class SystemProUtils {
    /**
     * Reflective handle to SystemProperties.get, looked up on the first read and reused after
     * that.
     */
    private static Method sGet;

    /** The system property, "" when unset or unreadable. */
    public static String getSystemProperties(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            if (sGet == null) {
                // get(key, "") is called with "" as its default, so an unset property comes back
                // as "".
                sGet = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            }
            String v = (String) sGet.invoke(null, key, "");
            return v == null ? "" : v;
        } catch (Throwable e) {
            return "";
        }
    }

    private static String prop(String key, String def) {
        String v = getSystemProperties(key);
        // An empty value counts as unset, so a property set to "" also gives def.
        return TextUtils.isEmpty(v) ? def : v;
    }

    public static String getComplianceSystemProperties(String key, String def) {
        String v = TVCompliance.getProperty(key);
        // The system property is asked only when the compliance map has no value or an empty one.
        if (TextUtils.isEmpty(v)) {
            v = getSystemProperties(key);
        }
        return TextUtils.isEmpty(v) ? def : v;
    }

    public static String getComplianceSystemProperties(String key) {
        return getComplianceSystemProperties(key, "");
    }

    public static String getComplianceString(String key, String def) {
        return getComplianceSystemProperties(key, def);
    }

    public static boolean getComplianceBoolean(String key, boolean def) {
        // A null default is passed so that "unset" can be told apart from a set value. Only "true"
        // in any case, or "1", count as true, so "yes" gives false.
        String v = getComplianceSystemProperties(key, null);
        if (v == null) {
            return def;
        }
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    public static int getComplianceInt(String key, int def) {
        String v = getComplianceSystemProperties(key, null);
        if (v == null) {
            return def;
        }
        try {
            // Surrounding spaces are trimmed, so " 5 " gives 5. Text that is not a number gives
            // def.
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The domain to use for the given one under the compliance rules. */
    public static String getComplianceDomain(String domain) {
        return TVCompliance.getComplianceDomain(domain).getResult();
    }

    public static boolean getLocalDebugSwitch(String key, boolean def) {
        // Local debug switches skip the compliance map and read only the system property, using
        // the same true rule as getComplianceBoolean.
        String v = getSystemProperties(key);
        if (TextUtils.isEmpty(v)) {
            return def;
        }
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    /** The licence (content partner) code of the box: "1" unless the system names another. */
    public static String getLicense() {
        return prop("ro.yunos.license", "1");
    }

    public static String getUUID() {
        return prop("ro.aliyun.clouduuid", "");
    }

    public static String getDeviceModel() {
        // The Build fallbacks are null-guarded so these getters never return null.
        return prop("ro.product.model", Build.MODEL == null ? "" : Build.MODEL);
    }

    public static String getDeviceName() {
        return prop("ro.product.name", Build.DEVICE == null ? "" : Build.DEVICE);
    }

    public static String getChip() {
        return prop("ro.yunos.product.chip", Build.HARDWARE == null ? "" : Build.HARDWARE);
    }

    public static String getSystemVersion() {
        return prop("ro.yunos.version.release", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
    }

    public static String getCCode() {
        return prop("ro.yunos.ccode", "");
    }

    public static String getCAId() {
        return prop("ro.yunos.ca_id", "");
    }

    public static String getMediaParams() {
        return prop("ro.media.params", "");
    }

    public static String getAliPlayerMediaParams() {
        return prop("ro.aliplayer.media.params", "");
    }

    /** The content sources the box may show, as a comma list; def when the system sets none. */
    public static String getContents(String def) {
        // def is returned when the property is unset or empty.
        return prop("ro.yunos.contents", def);
    }
}
