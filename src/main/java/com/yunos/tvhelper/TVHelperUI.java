/*
 * Process-wide singleton that owns the image loader's lifetime: createInst builds it and creates
 * UilMgr, and freeInstIf tears it down and frees UilMgr. createInst asserts that no instance
 * exists, and getInst asserts that one does. Callers that may run before creation or after release
 * should check haveInst first.
 */
package com.yunos.tvhelper;

import android.content.Context;

import com.yunos.tvhelper.util.AppUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.universalimageloader.UilMgr;

public class TVHelperUI {

    private static TVHelperUI mInst; // singleton
    private Context mCtx;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst(Context ctx) {
        AssertEx.logic(null == mInst);
        mInst = new TVHelperUI(ctx);
    }

    /**
     * Clears the static field before closing, so haveInst already reports false while closeObj
     * runs. Calling it with no instance does nothing.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            TVHelperUI bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static TVHelperUI getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private TVHelperUI(Context ctx) {
        mCtx = ctx;
        LogEx.i(tag(), "hit, process name: " + AppUtil.getMyProcessName(mCtx));
        init();
    }

    private void closeObj() {
        LogEx.i(tag(), "hit, process name: " + AppUtil.getMyProcessName(mCtx));
        freeIf();
        // The context is dropped after freeing, so the released object keeps no reference to it.
        mCtx = null;
    }

    private void init() {
        UilMgr.createInst(mCtx);
    }

    private void freeIf() {
        UilMgr.freeInstIf();
    }
}
