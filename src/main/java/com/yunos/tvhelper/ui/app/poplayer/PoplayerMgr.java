/*
 * Runs PopLayer as a process-wide singleton wired with this package's adapters: one face adapter,
 * a config adapter for each of the page, app and view domains, and one layer adapter. createInst
 * must run before getInst. freeInstIf closes each adapter so their Orange listeners are removed.
 * setup registers the debug plugin and, in dev mode, sends PopLayer logs to the debug console.
 * onPopped records a "poplayer_pop" event carrying the popped HuDong request's uuid.
 */
package com.yunos.tvhelper.ui.app.poplayer;

import android.app.Application;
import android.content.Context;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.view.View;

import com.alibaba.poplayer.Domain;
import com.alibaba.poplayer.PopLayer;
import com.alibaba.poplayer.factory.view.base.PopLayerBaseView;
import com.alibaba.poplayer.layermanager.PopRequest;
import com.alibaba.poplayer.norm.IConfigAdapter;
import com.alibaba.poplayer.norm.ILogAdapter;
import com.alibaba.poplayer.trigger.HuDongPopRequest;
import com.alibaba.poplayer.utils.ConsoleLogger;
import com.alibaba.poplayer.utils.PopLayerLog;
import com.alibaba.poplayerconsole.PopLayerConsole;
import com.alibaba.poplayerconsole.PopLayerDebugActivity;
import com.alibaba.poplayerconsole.debug.PopLayerDebugManager;
import com.renretra.tv.lib.ali_tvsharelib.all.appcfgs.Appcfgs;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.PropUtil;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class PoplayerMgr extends PopLayer {

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        // Calling createInst twice without freeInstIf in between fails this assertion.
        AssertEx.logic(null == mInst);

        mInst = new PoplayerMgr();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            // Clearing mInst before closeObj makes haveInst false during teardown and turns a
            // repeated call into a no-op.
            final PoplayerMgr inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public static PoplayerMgr getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private PoplayerMgr() {
        super(new PlFaceAdapter(), new PlConfigAdapter(Domain.PAGE), new PlConfigAdapter(Domain.APP),
                new PlConfigAdapter(Domain.VIEW), new PlLayerAdapter());

        LogEx.i(tag(), "hit");

        // Library debug logging follows the app's dev mode, and library errors are not rethrown.
        PopLayerLog.DEBUG = SupportApiBu.api().appcfg().isDevMode();
        PopLayerLog.THROW = false;
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");

        // mFaceAdapter and mConfigContainers are inherited PopLayer fields. These casts rely on
        // them holding the Pl adapters passed to super in the constructor.
        PlFaceAdapter.class.cast(mFaceAdapter).closeObj();

        Iterator<Map.Entry<Integer, IConfigAdapter>> it = mConfigContainers.entrySet().iterator();
        while (it.hasNext()) {
            final PlConfigAdapter adapter = PlConfigAdapter.class.cast(it.next().getValue());
            adapter.closeObj();
        }

        // The layer adapter is reached through its static instance, which its own constructor set
        // during the super call.
        PlLayerAdapter.getInst().closeObj();
    }

    @Override
    public void setup(Application app) {
        super.setup(app);
        WVPluginManager.registerPlugin("WVPopLayerManager", PopLayerDebugManager.class, true);

        if (Appcfgs.getInst().isDevMode()) {
            // The console log adapter is registered only in dev mode.
            registerLogAdapter(mPlLogAdapter);
        }
    }

    @Override
    public void onPopped(int aDomain, Context aCtx, View aView) {
        super.onPopped(aDomain, aCtx, aView);
        LogEx.i(tag(), "hit, domain: " + Domain.toString(aDomain));

        // A popped layer without a view, without a pop request, or with a request of another type
        // is logged and produces no event.
        if (null == aView) {
            LogEx.e(tag(), "null layer");
            return;
        }

        // A non-null view is assumed to be a PopLayerBaseView; another view type would throw
        // ClassCastException here.
        final PopRequest pr = ((PopLayerBaseView) aView).getPopRequest();
        if (null == pr) {
            LogEx.e(tag(), "null pop request");
            return;
        }

        if (!(pr instanceof HuDongPopRequest)) {
            LogEx.e(tag(), "not HuDongPopRequest");
            return;
        }

        final HuDongPopRequest pReq = (HuDongPopRequest) pr;
        final Properties props = PropUtil.get(new Properties(), "poplayer_uuid", pReq.getConfigItem().uuid);
        SupportApiBu.api().ut().commitEvt("poplayer_pop", props);
    }

    @Override
    protected void onDisplayed(Context aCtx, PopLayerBaseView aAdView) {
        super.onDisplayed(aCtx, aAdView);
        LogEx.i(tag(), "hit");
    }

    @Override
    protected void onDismissed(Context aCtx, PopLayerBaseView aAdView) {
        super.onDismissed(aCtx, aAdView);
        LogEx.i(tag(), "hit");
    }

    /**
     * Prints to the PopLayer console only after debugging has been started from the debug
     * activity. Logi formats aStr with aObjs through String.format before printing.
     */
    private ILogAdapter mPlLogAdapter = new ILogAdapter() {
        @Override
        public void Logi(String aStr, Object... aObjs) {
            if (PopLayerDebugActivity.isStartDebug()) {
                PopLayerConsole.print(String.format(aStr, aObjs), ConsoleLogger.Level.I);
            }
        }

        @Override
        public void Loge(String aStr) {
            if (PopLayerDebugActivity.isStartDebug()) {
                PopLayerConsole.print(aStr, ConsoleLogger.Level.E);
            }
        }
    };

    /**
     * Set by createInst and cleared by freeInstIf. getInst asserts it is non-null, so check
     * haveInst first where it may be absent.
     */
    private static PoplayerMgr mInst;

}
