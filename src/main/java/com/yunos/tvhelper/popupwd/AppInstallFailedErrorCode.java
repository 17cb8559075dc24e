/*
 * Builds a lookup from an install failure code to a user-visible message, read once from the app's
 * string resources, and shares it through one static instance. createInst must run before getInst,
 * and freeInstIf ends that instance's use.
 */
package com.yunos.tvhelper.popupwd;

import android.content.Context;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Messages for the error codes the TV reports when an install fails (the package manager's
 * install failure codes); -10000 holds the message for any other code.
 */
public class AppInstallFailedErrorCode {

    private static AppInstallFailedErrorCode mInst;

    /**
     * Must run once before any getInst call; a second call without freeInstIf in between trips the
     * logic assertion.
     */
    public static void createInst(Context ctx) {
        AssertEx.logic(null == mInst);
        mInst = new AppInstallFailedErrorCode(ctx);
    }

    /**
     * Only drops the reference, with no cleanup; getInst then asserts until createInst runs again.
     */
    public static void freeInstIf() {
        mInst = null;
    }

    public static AppInstallFailedErrorCode getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    /**
     * Public and mutable, filled only by the constructor; a code never put here gives null from
     * get, since HashMap has no default entry.
     */
    public final Map<Integer, String> installFailedErrorCodeMap = new HashMap<Integer, String>();

    private AppInstallFailedErrorCode(Context ctx) {
        // The texts are copied from ctx at construction, so a later locale change does not alter
        // them.
        installFailedErrorCodeMap.put(-10000, ctx.getString(R.string.as_install_failed_unknown));
        installFailedErrorCodeMap.put(-1, ctx.getString(R.string.as_install_failed_already_exists));
        installFailedErrorCodeMap.put(-2, ctx.getString(R.string.as_install_failed_invalid_apk));
        installFailedErrorCodeMap.put(-4, ctx.getString(R.string.as_install_failed_no_space));
        installFailedErrorCodeMap.put(-7, ctx.getString(R.string.as_install_failed_update_incompatible));
        installFailedErrorCodeMap.put(-12, ctx.getString(R.string.as_install_failed_older_sdk));
        installFailedErrorCodeMap.put(-16, ctx.getString(R.string.as_install_failed_cpu_abi));
        installFailedErrorCodeMap.put(-25, ctx.getString(R.string.as_install_failed_version_downgrade));
    }
}
