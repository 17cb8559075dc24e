/*
 * Sets up and tears down the appstore module's helpers: initAsDependent creates the HTTP manager,
 * the installed-apps provider, the simulator-support and the remote-control auto-launcher
 * singletons, and freeAsDependentIf cancels any pending mic fetch and then frees them. The context
 * given to the constructor is kept until closeObj clears it, so initAsDependent has to run before
 * closeObj.
 */
package com.yunos.tvhelper.appstore;

import android.content.Context;

import com.yunos.lib.tvhelperengine.appstore.AppstoreModule;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.appstore.appmgr.MyAppsProvider;
import com.yunos.tvhelper.appstore.http.AsHttpMgr;
import com.yunos.tvhelper.appstore.pub.AppSupportSim;
import com.yunos.tvhelper.remotecontrol.MicManager;
import com.yunos.tvhelper.remotecontrol.RcAutoLauncher;

public class EngHelper_AsModule implements AppstoreModule.IEngHelper_AsModule {
    private String tag() { return LogEx.tag(this); }

    public EngHelper_AsModule(Context ctx) {
        mCtx = ctx;
    }

    public void closeObj() {
        mCtx = null;
    }

    @Override
    public void initAsDependent() {
        LogEx.i(tag(), "hit");

        AsHttpMgr.createInst();
        MyAppsProvider.createInst();
        AppSupportSim.createInst();
        // The launcher is the only helper given the stored context, which is null once closeObj
        // has run.
        RcAutoLauncher.createInst(mCtx);
    }

    @Override
    public void freeAsDependentIf() {
        LogEx.i(tag(), "hit");

        MicManager.getInstance().cancelFetchIf();
        // Frees run in the reverse of the creation order used in initAsDependent.
        RcAutoLauncher.freeInstIf();
        AppSupportSim.freeInstIf();
        MyAppsProvider.freeInstIf();
        AsHttpMgr.freeInstIf();
    }

    private Context mCtx;
}
