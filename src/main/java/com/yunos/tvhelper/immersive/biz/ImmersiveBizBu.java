/*
 * Implements the immersive API as a bundle whose Immersive instance follows the IDC connection.
 * onBundleCreate() registers a listener that calls Immersive.createInst() when the connection is
 * established and Immersive.freeInstIf() when it drops, and onBundleDestroy() unregisters it.
 * Availability is reported through Immersive.haveInst(), and imsv() asserts that condition before
 * it returns the instance, so check isImsvAvailable() first.
 */
package com.yunos.tvhelper.immersive.biz;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.immersive.api.IImmersiveApi;
import com.yunos.tvhelper.immersive.api.ImmersivePublic;
import com.yunos.tvhelper.immersive.biz.main.Immersive;

class ImmersiveBizBu extends LegoBundle implements IImmersiveApi {

    /////////////////////////////////////////////////////////////
    // attr

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {

        @Override
        public void onEstablished() {
            Immersive.createInst();
        }

        @Override
        public void onDisconnected() {
            Immersive.freeInstIf();
        }
    };

    /////////////////////////////////////////////////////////////
    // life cycle

    @Override
    protected void onBundleCreate() {
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    @Override
    protected void onBundleDestroy() {
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
    }

    /////////////////////////////////////////////////////////////
    // private attr

    private String tag() {
        return LogEx.tag(this);
    }

    /////////////////////////////////////////////////////////////
    // IImmersiveApi impl

    @Override
    public boolean isImsvAvailable() {
        // Reflects Immersive.haveInst(), which the connection listener above drives through
        // createInst() and freeInstIf().
        return Immersive.haveInst();
    }

    @Override
    public ImmersivePublic.IImmersive imsv() {
        AssertEx.logic("will not available until idc comm established", Immersive.haveInst());
        return Immersive.getInst();
    }

}
