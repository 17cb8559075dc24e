/*
 * Brings up and tears down the engine's shared modules through one process-wide instance.
 * createInst must run once before getInst. The constructor stores the context and the three host
 * helpers, then init starts the modules in a fixed order: base services first, then tracking,
 * cookies, MTOP and the device manager, and the remote-control, app-store and immersive modules
 * last. freeInstIf runs freeIf, which frees them in exactly the reverse order, and then drops the
 * stored references.
 */
package com.yunos.lib.tvhelperengine;

import android.content.Context;

import com.yunos.lib.tvhelperengine.appstore.AppstoreModule;
import com.yunos.lib.tvhelperengine.cookiemanager.AliCookiesManager;
import com.yunos.lib.tvhelperengine.cookiemanager.CookieSyncUtil;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.lib.tvhelperengine.immersive.ImmersiveMgr;
import com.yunos.lib.tvhelperengine.mtop.MTopBizLogic;
import com.yunos.lib.tvhelperengine.mtop.TVMtopSDK;
import com.yunos.lib.tvhelperengine.remotecontrol.RcModule;
import com.yunos.lib.tvhelperengine.security.SecurityBox;
import com.yunos.lib.tvhelperengine.security.SecurityGuardStorageUtil;
import com.yunos.lib.tvhelperengine.usertack.UserTracker;
import com.yunos.tvhelper.util.AppUtil;
import com.yunos.lib.tvhelperengine.util.GLB;
import com.yunos.lib.tvhelperengine.util.profile;
import com.yunos.tv.lib.ali_tvsharelib.all.nioasynsock.AsynSockModule;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ThreadUtil;

public class TVHelperEngine {

    private String tag() {
        return LogEx.tag(this);
    }

    private Context mCtx;
    private RcModule.IEngHelper_RcModule mRcHelper;
    private UserTracker.IEngHelper_UtEvt mUtHelper;
    private AppstoreModule.IEngHelper_AsModule mAsHelper;

    /**
     * The single live instance: null before createInst and again after freeInstIf.
     */
    private static TVHelperEngine mInst = null;

    public static void createInst(
            Context ctx,
            RcModule.IEngHelper_RcModule rcHelper,
            UserTracker.IEngHelper_UtEvt utHelper,
            AppstoreModule.IEngHelper_AsModule asHelper
    ) {
        // A second createInst without a freeInstIf in between is flagged here, so the singleton is
        // not silently replaced.
        AssertEx.logic(null == mInst);

        mInst = new TVHelperEngine(
                ctx,
                rcHelper,
                utHelper,
                asHelper
        );
    }

    public static void freeInstIf() {
        if (null != mInst) {
            final TVHelperEngine bak = mInst;

            // The static reference is cleared before teardown starts, so haveInst already reports
            // false while modules are being freed and a nested freeInstIf finds nothing to free.
            mInst = null;

            bak.closeObj();
        }
    }

    public static TVHelperEngine getInst() {
        // getInst is only valid between createInst and freeInstIf; the assertion flags a call
        // outside that window.
        AssertEx.logic(null != mInst);
        return mInst;
    }

    /**
     * Lets callers test for the instance without tripping the assertion in getInst.
     */
    public static boolean haveInst() {
        return (null != mInst);
    }

    private TVHelperEngine(
            Context ctx,
            RcModule.IEngHelper_RcModule rcHelper,
            UserTracker.IEngHelper_UtEvt utHelper,
            AppstoreModule.IEngHelper_AsModule asHelper
    ) {
        mCtx = ctx;
        mRcHelper = rcHelper;
        mUtHelper = utHelper;
        mAsHelper = asHelper;

        LogEx.i(tag(), "hit, process name: " + AppUtil.getMyProcessName(mCtx));

        // Every field is assigned before init, because the tracker and the idc modules are created
        // from mCtx and the helpers.
        init();
    }

    private void closeObj() {
        LogEx.i(tag(), "hit, process name: " + AppUtil.getMyProcessName(mCtx));

        // Modules are freed while mCtx is still set; only then are the context and helper
        // references dropped.
        freeIf();

        mAsHelper = null;
        mRcHelper = null;
        mCtx = null;
    }

    /**
     * Startup order is base services, then tracker and profile, cookies, MTOP and the device
     * manager, with the idc modules last; freeIf mirrors this step for step.
     */
    private void init() {
        GLB.init(mCtx);
        ThreadUtil.mainthread_init();
        AsynSockModule.initModule();
        SecurityBox.init(mCtx);
        SecurityGuardStorageUtil.createInst(mCtx);

        UserTracker.createInst(mCtx, mUtHelper);
        profile.createInstance();

        AliCookiesManager.createInst(mCtx);
        CookieSyncUtil.createInst(mCtx);

        TVMtopSDK.init(mCtx);
        MTopBizLogic.createInst(mCtx);

        DevMgr.init(mCtx);

        idcModules_init();
    }

    private void freeIf() {
        // Teardown starts with the idc modules because init created them last.
        idcModules_freeIf();

        DevMgr.destroy();

        MTopBizLogic.freeInstIf();
        TVMtopSDK.uninit();

        CookieSyncUtil.freeInstIf();
        AliCookiesManager.freeInstIf();

        profile.releaseInstance();
        UserTracker.freeInstIf();

        SecurityGuardStorageUtil.freeInstIf();
        SecurityBox.freeIf();

        AsynSockModule.freeModule();
        ThreadUtil.mainthread_free();
        GLB.freeIf();
    }

    private void idcModules_init() {
        // Only these modules receive the host helpers: remote control gets mRcHelper and the app
        // store gets mAsHelper.
        RcModule.createInst(mCtx, mRcHelper);
        AppstoreModule.createInst(mCtx, mAsHelper);
        ImmersiveMgr.createInst();
    }

    private void idcModules_freeIf() {
        // Freed in the reverse of their creation order in idcModules_init.
        ImmersiveMgr.freeInstIf();
        AppstoreModule.freeInstIf();
        RcModule.freeInstIf();
    }
}
