/*
 * Looks up the signing app key in the security guard's static data store each time it is asked,
 * choosing the index from the environment flags in Global.
 */
package com.yunos.lib.tvhelperengine.security;

import android.content.Context;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.yunos.lib.tvhelperengine.util.Global;

/**
 * Gives the engine the app key the server calls are signed with. The key is not kept in the
 * app: it comes from the security guard's static data, by the environment's index (0 online,
 * 1 yufa, 2 test), as the program's other clients read theirs.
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
        // The test flag is checked first, so when both flags are set the test index (2) wins.
        int index = Global.isTestEnv() ? 2 : (Global.isYuFa() ? 1 : 0);
        // A fresh lookup on each call; nothing is cached in this class.
        return SecurityGuardManager.getInstance(ctx).getStaticDataStoreComp().getAppKeyByIndex(index);
    }
}
