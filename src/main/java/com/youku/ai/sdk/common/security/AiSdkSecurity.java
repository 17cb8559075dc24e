/*
 * Looks up extra security data by key through AdapterSecurity, using an application Context that
 * setApplicationContext stores statically and that must be set first.
 */
package com.youku.ai.sdk.common.security;

import android.content.Context;
import android.text.TextUtils;

import com.youku.ai.adapter.security.AdapterSecurity;
import com.youku.ai.sdk.common.tools.AiSdkLogTools;

public class AiSdkSecurity {

    private static Context applicationContext;

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    /**
     * Returns null when no Context has been set, when key is null or empty, or when the adapter
     * call throws.
     */
    public static String getExtraData(String key) {
        if (applicationContext == null) {
            AiSdkLogTools.E("applicationContext = null");
            return null;
        }
        if (TextUtils.isEmpty(key)) {
            AiSdkLogTools.E("key  is  empty");
            return null;
        }

        try {
            AdapterSecurity adapterSecurity = AdapterSecurity.instance(applicationContext);
            return adapterSecurity.getExtraData(key);
        } catch (Throwable e) {
            AiSdkLogTools.E(e.getMessage());
        }
        return null;
    }
}
