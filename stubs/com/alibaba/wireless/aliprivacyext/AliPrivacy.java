// Stub: stand-in for the maker's privacy extension SDK (not served): init keeps the application
// context; the maker's system-API guards are not rebuilt.
package com.alibaba.wireless.aliprivacyext;

import android.content.Context;

public class AliPrivacy {
    private static Context sCtx;

    public static synchronized void init(Context ctx) {
        if (ctx != null) {
            sCtx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static synchronized boolean isInited() {
        return sCtx != null;
    }
}
