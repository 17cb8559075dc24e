/*
 * Builds the parts of the TV link when the bundle is created and hands them out through IIdcApi.
 * IdcComm needs IdcCmds and IdcModules at construction, and they need IdcComm back, so the three
 * are built first and then linked both ways. Destroying the bundle stops the traversal and the
 * link before the parts are dropped and the socket module is freed.
 */
package com.yunos.tvhelper.idc.biz;

import com.yunos.lego.LegoBundle;
import com.yunos.tv.lib.ali_tvsharelib.all.nioasynsock.AsynSockModule;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IIdcApi;
import com.yunos.tvhelper.idc.api.IdcPublic;

/**
 * The link to the TV. Everything runs on the main thread: the socket completions come back to it
 * and the listeners are called on it.
 */
class IdcBizBu extends LegoBundle implements IIdcApi {

    private String tag() {
        return LogEx.tag(this);
    }

    private IdcComm mComm;
    private IdcCmds mCmds;
    private IdcModules mModules;
    private IdcTraversal mTraversal;

    @Override
    protected void onBundleCreate() {
        LogEx.i(tag(), "hit");
        // The socket module comes up before any part that opens sockets is built.
        AsynSockModule.initModule();
        mCmds = new IdcCmds();
        mModules = new IdcModules();
        // IdcCmds and IdcModules exist before IdcComm, which takes them in its constructor;
        // setComm then closes the loop so they can send through it.
        mComm = new IdcComm(mCmds, mModules);
        mCmds.setComm(mComm);
        mModules.setComm(mComm);
        mTraversal = new IdcTraversal();
    }

    @Override
    protected void onBundleDestroy() {
        LogEx.i(tag(), "hit");
        // The traversal and the link are stopped while the parts still exist, and only then is the
        // socket module freed, so no socket outlives it.
        mTraversal.cancelIf();
        mComm.disconnectIf();
        mTraversal = null;
        mComm = null;
        mModules = null;
        mCmds = null;
        AsynSockModule.freeModule();
    }

    @Override
    public IdcPublic.IIdc idc() {
        return mModules;
    }

    @Override
    public IdcPublic.IIdcComm idcComm() {
        return mComm;
    }

    @Override
    public IdcPublic.IIdcTraversal idcTraversal() {
        return mTraversal;
    }

    @Override
    public IdcPublic.IIdcCmds idcCmds() {
        return mCmds;
    }

    /**
     * Commands reach the TV only over an established link; IdcComm drops packets sent at any other
     * time.
     */
    @Override
    public boolean isIdcCmdsAvailable() {
        return mComm.isEstablished();
    }

    @Override
    public IdcPublic.IIdcDetector createDetector(String ip, int port, IdcPublic.IIdcDetectorListener listener) {
        return new IdcDetector(ip, port, listener);
    }

    @Override
    public void freeDetectorIf(IdcPublic.IIdcDetector detector) {
        if (null != detector) {
            // Only detectors made by createDetector may be passed here.
            AssertEx.logic(detector instanceof IdcDetector);
            ((IdcDetector) detector).closeObj();
        }
    }
}
