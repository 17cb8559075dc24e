/*
 * Implements the interactive-marketing API bundle and ties its sub-objects to the lifecycle of the
 * IDC communication link. The yay object lives for the whole bundle. The observer exists only
 * between an established connection and its disconnect. Now-playing is created elsewhere and is
 * only checked here. Teardown runs in the reverse order of setup.
 */
package com.yunos.tvhelper.interactivemarketing.biz;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.interactivemarketing.api.IImktApi;
import com.yunos.tvhelper.interactivemarketing.api.ImktPublic;
import com.yunos.tvhelper.interactivemarketing.biz.nowplaying.ImktNowplaying;
import com.yunos.tvhelper.interactivemarketing.biz.observer.ImktObserver;
import com.yunos.tvhelper.interactivemarketing.biz.yay.ImktYay;

class ImktBizBu extends LegoBundle implements IImktApi {

    // internal
    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {

        @Override
        public void onEstablished() {
            // The observer is created per connection, so observer() fails its assertion between
            // links.
            ImktObserver.createInst();
        }

        @Override
        public void onDisconnected(IdcPublic.IdcCommErr emErr) {
            ImktObserver.freeInstIf();
        }

    };

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
        ImktYay.createInst();
    }

    @Override
    protected void onBundleDestroy() {
        // Freed before unregistering, reversing the creation order in onBundleCreate.
        ImktYay.freeInstIf();
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
    }

    // public
    @Override
    public ImktPublic.IImktObserver observer() {
        AssertEx.logic("will not available until idc comm established", ImktObserver.haveInst());
        return ImktObserver.getInst();
    }

    @Override
    public boolean isImktAvailable() {
        // Unlike observer(), this works before any connection exists and simply reports false.
        if (!ImktObserver.haveInst()) {
            return false;
        }

        return ImktObserver.getInst().isAvailable();
    }

    @Override
    public ImktPublic.IImktYay yay() {
        return ImktYay.getInst();
    }

    @Override
    public ImktPublic.IImktNowplaying nowplaying() {
        AssertEx.logic("will not available until imkt available", ImktNowplaying.haveInst());
        return ImktNowplaying.getInst();
    }

}
