package com.yunos.lib.tvhelperengine.security;

import android.content.Context;

import com.yunos.lib.tvhelperengine.util.Global;

/**
 * Gives the engine the app key the server calls are signed with. The key is not kept in the
 * app: it comes from the settings Global reads (system property tvhelper.appkey).
 */
public class SecurityBox {

    private static boolean mInited;

    public static void init(Context ctx) {
        mInited = true;
    }

    public static void freeIf() {
        mInited = false;
    }

    public static String getCurrentAppKey(Context ctx) {
        return Global.getCurrentAppKey();
    }
}
