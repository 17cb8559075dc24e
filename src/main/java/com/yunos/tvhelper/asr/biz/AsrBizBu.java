/*
 * Ties the lifetime of the AsrObserver singleton to the idc connection. A listener registered for
 * the bundle's lifetime creates the observer when the connection is established and frees it on
 * disconnect. The api getters assert that their singleton exists, so observer() is valid only
 * while connected and asr() only once ASR has an instance.
 */
package com.yunos.tvhelper.asr.biz;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.asr.api.AsrPublic;
import com.yunos.tvhelper.asr.api.IAsrApi;
import com.yunos.tvhelper.asr.biz.main.ASR;
import com.yunos.tvhelper.asr.biz.observer.AsrObserver;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;

class AsrBizBu extends LegoBundle implements IAsrApi {
    // region misc

    private String tag() {
        return LogEx.tag(this);
    }

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {

        @Override
        public void onEstablished() {
            AsrObserver.createInst();
        }

        @Override
        public void onDisconnected() {
            AsrObserver.freeInstIf();
        }

    };

    // endregion

    @Override // LegoBundle
    protected void onBundleCreate() {
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    @Override // LegoBundle
    protected void onBundleDestroy() {
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
    }

    @Override // IAsrApi
    public AsrPublic.IAsrObserver observer() {
        AssertEx.logic("will not available until idc comm established", AsrObserver.haveInst());
        return AsrObserver.getInst();
    }

    @Override // IAsrApi
    public AsrPublic.IASR asr() {
        AssertEx.logic("will not available until ASR available", ASR.haveInst());
        return ASR.getInst();
    }

    @Override // IAsrApi
    public boolean isAsrAvailable() {
        // Checks for the instance first, so it returns false rather than asserting while the
        // connection is down.
        return AsrObserver.haveInst() && AsrObserver.getInst().isAvailable();
    }

} // AsrBizBu
