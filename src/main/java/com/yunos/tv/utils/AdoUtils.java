/*
 * Reads capability values published by the package com.yunos.adoplayer.service from its
 * SharedPreferences. Access goes through a package context that is created once and cached.
 * getAdoAbility joins the non-empty values of one h265 key and four pan size and compress keys
 * into a comma-prefixed string. getCubicApplyParameter turns that string into 2 or 1.
 */
package com.yunos.tv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;

public class AdoUtils {
    private static final String TAG = "AdoUtils";
    /**
     * Cached across calls; it stays null when creation fails, so the next call tries again.
     */
    private static Context adoContext;
    public static Context getAdoContext(Context ctx) {
        if (adoContext == null) {
            try {
                // If the package is not installed, createPackageContext throws, and this method
                // returns null.
                adoContext = ctx.createPackageContext("com.yunos.adoplayer.service", Context.CONTEXT_IGNORE_SECURITY);
            } catch (Exception e) {
                if (LogProviderProxy.isLoggable(Log.WARN)) {
                    LogProviderProxy.w(TAG, "getAdoContext error:" + e.getLocalizedMessage());
                }
                return null;
            }
        }
        return adoContext;
    }

    public static String getAdoAbility(Context ctx) {
        String ado_abilitys = "";
        try {
            // When getAdoContext returns null this line throws, the catch below handles it, and
            // the empty string is returned. MODE_MULTI_PROCESS makes the preferences reload from
            // file, so values written by the other process can be seen.
            SharedPreferences sp = getAdoContext(ctx).getSharedPreferences("adoplayer_ability_sharedpreferences", Context.MODE_MULTI_PROCESS);
            String h265Ability = sp.getString("adoplayer.ability.h265.soft", "");

            String panCompressMode = "";
            String panFormatMode = "";
            String panCompressMode1 = "";
            String panFormatMode1 = "";
            panFormatMode = sp.getString("pansize_cubic", "");
            panCompressMode = sp.getString("pancompress_cubic", "");
            panFormatMode1 = sp.getString("pansize_normal", "");
            panCompressMode1 = sp.getString("pancompress_normal", "");
            // Values are appended in the order h265, cubic compress, cubic size, normal compress,
            // normal size, each after a comma. For example, stored values "a" and "b" give ",a,b".
            if(!TextUtils.isEmpty(h265Ability)) {
                ado_abilitys += "," + h265Ability;
            }
            if(!TextUtils.isEmpty(panCompressMode)) {
                ado_abilitys += "," + panCompressMode;
            }
            if(!TextUtils.isEmpty(panFormatMode)) {
                ado_abilitys += "," + panFormatMode;
            }
            if(!TextUtils.isEmpty(panCompressMode1)) {
                ado_abilitys += "," + panCompressMode1;
            }
            if(!TextUtils.isEmpty(panFormatMode1)) {
                ado_abilitys += "," + panFormatMode1;
                }
        } catch (Exception e) {
                if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                    LogProviderProxy.d(TAG, "getAdoAbility: error:" + e.toString());
                }
            if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                LogProviderProxy.d(TAG, "getAdoAbility: ado_abilitys=" + ado_abilitys);
            }
            }
        return ado_abilitys;
    }

    public static int getCubicApplyParameter (Context ctx) {
        String str = getAdoAbility(ctx);
        if(!TextUtils.isEmpty(str)) {
            // The match is on the stored values, not on the preference key names, so 2 is returned
            // only when some stored value contains the text pansize_cubic.
            if(str.contains("pansize_cubic")) {
                if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                    LogProviderProxy.d(TAG, "getCubicApplyParameter: 2");
                }
                return 2;
            } else if(str.contains("pansize_normal")) {
                if (LogProviderProxy.isLoggable(Log.DEBUG)) {
                    LogProviderProxy.d(TAG, "getCubicApplyParameter: 1");
                }
                return 1;
            }
        }
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "getCubicApplyParameter: other 1");
        }
        // An empty or unmatched ability string falls back to 1, the same as the normal case.
        return 1;
    }
}
