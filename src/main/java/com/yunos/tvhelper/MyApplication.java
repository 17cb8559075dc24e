/*
 * Sets up process-wide state when the application starts and releases it on termination. onCreate
 * first registers the app context with SharelibCtx and initialises logging, so every later step
 * can log. It then configures LegoApp with an environment, a ttid, the modules marked
 * AVAIL_AND_NEEDINIT and a server-version app setting, and finally creates the SpMgr singleton.
 * onTerminate frees LegoApp and SpMgr only if they exist.
 */
package com.yunos.tvhelper;

import android.support.multidex.MultiDexApplication;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ProcUtil;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoAppDef;
import com.yunos.lego.LegoCfg;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

public class MyApplication extends MultiDexApplication {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onCreate() {
       super.onCreate();

        SharelibCtx.setCtx(this);
        LogEx.init("TVHelper");
        LogEx.i(tag(), "hit");

        LegoApp.init(new LegoCfg()
            .setCtx(this)
            .setEnv(LegoAppDef.LegoAppEnv.values()[2])
            .setTtid("android-tvhelper@5.3.1")
            .setMstat("SECGUARD", LegoAppDef.LegoModStat.AVAIL_AND_NEEDINIT)
            .setMstat("UT", LegoAppDef.LegoModStat.AVAIL_AND_NEEDINIT)
            .setMstat("MTOP", LegoAppDef.LegoModStat.AVAIL_AND_NEEDINIT)
            .setMstat("NETWORKSDK", LegoAppDef.LegoModStat.AVAIL_AND_NEEDINIT)
            .setMstat("ACCS", LegoAppDef.LegoModStat.AVAIL_AND_NEEDINIT)
            .setMstat("BC", LegoAppDef.LegoModStat.AVAIL_AND_NEEDINIT)
            .setAppCfg("TVH_SERVER_VER", String.valueOf(500200)));
        // WelcomeActivity reads the first-run flags before the bundles load.
        SpMgr.createInst();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // The process name is logged because the same Application class can run in more than one
        // process.
        LogEx.i(tag(), "hit, process: " + ProcUtil.getMyProcName());
        LegoApp.freeIf();
        SpMgr.freeInstIf();
    }
}
