/*
 * Binds the IIbApi accessors to two singletons: IB serves mode, remote-control and observer calls,
 * and IbSensor serves sensor calls. Both live from bundle creation to bundle destruction.
 */
package com.yunos.tvhelper.inputboost.biz;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.inputboost.api.IIbApi;
import com.yunos.tvhelper.inputboost.api.IbPublic;
import com.yunos.tvhelper.inputboost.biz.main.IB;
import com.yunos.tvhelper.inputboost.biz.sensor.IbSensor;

/**
 * Input boost bundle: IB carries keys, sticks, mouse and sensor data to the TV's input boost
 * module over the idc link; IbSensor feeds the phone's sensors into it.
 */
class IbBizBu extends LegoBundle implements IIbApi {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        IB.createInst();
        // Created after IB and freed before it, so IbSensor's life sits inside IB's.
        IbSensor.createInst();
    }

    @Override
    protected void onBundleDestroy() {
        IbSensor.freeInstIf();
        IB.freeInstIf();
    }

    @Override
    public IbPublic.IIb ib() {
        return IB.getInst();
    }

    @Override
    public IbPublic.IIbRc rc() {
        return IB.getInst();
    }

    @Override
    public IbPublic.IIbObserver observer() {
        return IB.getInst();
    }

    @Override
    public IbPublic.IIbSensor sensor() {
        return IbSensor.getInst();
    }

    @Override
    public boolean isIbAvailable() {
        // Checking haveInst first keeps the assertion in getInst from firing once the bundle is
        // destroyed; the answer is then false.
        return IB.haveInst() && IB.getInst().isAvailable();
    }
}
