/*
 * Holds one process-wide Context for the shared library: setCtx stores it and ctx() asserts it was
 * set before returning it, so haveCtx lets early callers check first.
 */
package com.renretra.tv.lib.ali_tvsharelib;

import android.content.Context;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;

/**
 * The application context the shared library works with. The app sets it once at start.
 */
public class SharelibCtx {
    private static Context mCtx;

    public static void setCtx(Context ctx) {
        AssertEx.logic(ctx != null);
        // Keeps the application context when there is one and falls back to ctx itself when
        // getApplicationContext() returns null.
        mCtx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static boolean haveCtx() {
        return mCtx != null;
    }

    public static Context ctx() {
        AssertEx.logic("shared lib context not set", mCtx != null);
        // Asserts rather than quietly returning null when setCtx has not run yet.
        return mCtx;
    }
}
