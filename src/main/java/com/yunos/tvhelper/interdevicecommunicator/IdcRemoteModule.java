/*
 * Represents one module on the shared inter-device connection. The constructor opens a virtual
 * connection bound to the module ID and announces the module by sending a syn packet. closeObj
 * tears that virtual connection down and then sends a fin packet. Listener registration and
 * outgoing packets are forwarded to the IdcVirtualConnection, which stamps each packet with the
 * module ID. Every public entry point asserts that it runs on the main thread and that closeObj
 * has not yet cleared the virtual connection, so these calls are valid only between construction
 * and close.
 */
package com.yunos.tvhelper.interdevicecommunicator;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ThreadUtil;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.IdcConnection;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_VConnFin;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_VConnSyn;

public class IdcRemoteModule {
    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * The no-argument constructor always fails its assertion, so a module must be built with a
     * key, a version and an ID.
     */
    IdcRemoteModule() {
        AssertEx.logic(false);
    }

    IdcRemoteModule(IdcCommon.IdcModuleKey mkey, int moduleVer, int moduleID) {
        AssertEx.logic(ThreadUtil.isMainThread());
        AssertEx.logic(null != mkey);
        LogEx.i(tag(), "module: " + mkey);

        mModuleKey = mkey;
        mMoudleVer = moduleVer;
        mMoudleID = moduleID;

        // The virtual connection is created before the syn goes out, so its connection listener is
        // already registered when data for this module ID starts arriving.
        mIdcVConn = new IdcVirtualConnection(
                IdcCommunicator.getInst().getIdcConn(), moduleID);

        sendVConnSyn();
    }

    void closeObj() {
        AssertEx.logic(ThreadUtil.isMainThread());
        LogEx.i(tag(), "module: " + mModuleKey);

        // The null check makes a second closeObj skip the teardown, though that call still reaches
        // sendVConnFin.
        if (null != mIdcVConn) {
            mIdcVConn.closeObj();
            mIdcVConn = null;
        }

        sendVConnFin();
    }

    IdcCommon.IdcModuleKey getModuleKey() {
        return mModuleKey;
    }

    int getModuleVer() {
        return mMoudleVer;
    }

    int getModuleID() {
        return mMoudleID;
    }

    public void registerVConnListener(IdcCommon.IIdcVConnListener listener) {
        AssertEx.logic(ThreadUtil.isMainThread());
        AssertEx.logic(null != listener);
        AssertEx.logic(null != mIdcVConn);
        LogEx.i(tag(), "hit");

        mIdcVConn.registerVConnListener(listener);
    }

    public boolean unregisterVConnListenerIf(IdcCommon.IIdcVConnListener listener) {
        AssertEx.logic(ThreadUtil.isMainThread());
        AssertEx.logic(null != listener);
        AssertEx.logic(null != mIdcVConn);
        LogEx.i(tag(), "hit");

        return mIdcVConn.unregisterVConnListenerIf(listener);
    }

    public void sendVConnPacket(IIdcVConnPacket packet) {
        AssertEx.logic(ThreadUtil.isMainThread());
        AssertEx.logic(null != packet);
        AssertEx.logic(null != mIdcVConn);

        mIdcVConn.sendPacket(packet);
    }

    @Override
    public String toString() {
        return "[IdcRemoteModule: " + mModuleKey + ", ver: " + mMoudleVer + ", ID: " + mMoudleID + "]";
    }

    //
    // private methods
    //

    private void sendVConnSyn() {
        LogEx.i(tag(), "do send syn");

        IdcPacket_VConnSyn syn = new IdcPacket_VConnSyn();
        syn.mModuleID = mMoudleID;
        IdcCommunicator.getInst().getIdcConn().sendPacket(syn);
    }

    private void sendVConnFin() {
        IdcConnection.IdcConnectionStat emConnStat = IdcCommunicator.getInst().getIdcConn().getConnectionStatus();

        LogEx.i(tag(), "connection stat: " + emConnStat);

        // While the shared connection reports an error, no fin is sent.
        if (IdcConnection.IdcConnectionStat.error == emConnStat) {
            LogEx.i(tag(), "skip because connection error");
            return;
        }

        // A module ID of 0 is treated as having no ID, so no fin is sent for that module.
        if (0 == mMoudleID) {
            LogEx.i(tag(), "skip because no moudle ID");
            return;
        }

        LogEx.i(tag(), "do send fin");
        IdcPacket_VConnFin fin = new IdcPacket_VConnFin();
        fin.mModuleID = mMoudleID;
        IdcCommunicator.getInst().getIdcConn().sendPacket(fin);
    }

    //
    // private data
    //

    private IdcCommon.IdcModuleKey mModuleKey;
    private int mMoudleVer;
    private int mMoudleID;

    private IdcVirtualConnection mIdcVConn;
}
