/*
 * Implements IRacctApi as a bundle whose observer lifetime follows the IDC comm link. Creating the
 * bundle registers a listener that creates the RacctObserver singleton when the link is
 * established and frees it on disconnect. Destroying the bundle unregisters that listener.
 * observer() and racct() assert that their singleton exists, so callers should first check
 * isObserverAvailable() or isRacctAvailable().
 */
package com.yunos.tvhelper.remoteaccount.biz;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.remoteaccount.api.IRacctApi;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic;
import com.yunos.tvhelper.remoteaccount.biz.main.Racct;
import com.yunos.tvhelper.remoteaccount.biz.observer.RacctObserver;

class RacctBizBu extends LegoBundle implements IRacctApi {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    @Override
    protected void onBundleDestroy() {
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
    }

    /**
     * A field initializer runs during construction, before onBundleCreate, so the listener is
     * non-null when it is registered.
     */
    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {

        @Override
        public void onEstablished() {
            // init racct observer instance
            RacctObserver.createInst();
        }

        @Override
        public void onDisconnected() {
            RacctObserver.freeInstIf();
        }

    };

    @Override
    public RacctPublic.IRacctObserver observer() {
        AssertEx.logic("will not available until idc comm established", RacctObserver.haveInst());
        return RacctObserver.getInst();
    }

    @Override
    public RacctPublic.IRacct racct() {
        AssertEx.logic("will not available until racct available", Racct.haveInst());
        return Racct.getInst();
    }

    @Override
    public boolean isObserverAvailable() {
        return RacctObserver.haveInst();
    }

    @Override
    public boolean isRacctAvailable() {
        // Short-circuiting keeps getInst() from being called before the observer exists, so this
        // returns false instead of failing while the link is down.
        return RacctObserver.haveInst() && RacctObserver.getInst().isAvailable();
    }

}
