/*
 * Carries one module's traffic over a shared IdcConnection. Outgoing packets are wrapped in a
 * VConnData packet stamped with the module ID. Incoming packets of that type whose module ID
 * matches are unwrapped, and their payload bytes are handed to every registered listener. The
 * object registers itself as a connection listener on construction and must be closed with
 * closeObj to unregister. A connection error also unregisters it automatically.
 */
package com.yunos.tvhelper.interdevicecommunicator;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.IdcConnection;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_VConnData;

import java.util.HashSet;

class IdcVirtualConnection {
    private String tag() {
        return LogEx.tag(this);
    }

    IdcVirtualConnection(IdcConnection conn, int moduleID) {
        AssertEx.logic(null != conn);
        LogEx.i(tag(), "moduleID: " + moduleID);

        mIdcConn = conn;
        mModuleID = moduleID;
        mIdcConn.registerConnectionListener(mConnectionListener);
    }

    void closeObj() {
        LogEx.i(tag(), "module ID: " + mModuleID);

        mIdcConn.unregisterConnectionListenerIf(mConnectionListener);
    }

    public void sendPacket(IIdcVConnPacket packet) {
        AssertEx.logic(null != packet);

        IdcPacket_VConnData idcData = new IdcPacket_VConnData();
        idcData.mModuleID = mModuleID;
        idcData.encodeVConnPacket(packet);

        mIdcConn.sendPacket(idcData);
    }

    public void registerVConnListener(IdcCommon.IIdcVConnListener listener) {
        AssertEx.logic(null != listener);
        // HashSet.add returns false for a listener that is already present, so registering the
        // same listener twice fails the assertion.
        boolean bRet = mListeners.add(listener);
        AssertEx.logic(bRet);
    }

    public boolean unregisterVConnListenerIf(IdcCommon.IIdcVConnListener listener) {
        AssertEx.logic(null != listener);
        // Despite the "If" in the name, removing a listener that is not registered fails the
        // assertion.
        boolean bRet = mListeners.remove(listener);
        AssertEx.logic(bRet);
        return bRet;
    }

    //
    // private methods
    //

    private void handlePacket_VConnData(IdcPacket_VConnData in) {
        AssertEx.logic(null != in);

        // Every virtual connection on the shared link sees every data packet, so packets addressed
        // to other module IDs are dropped here.
        if (mModuleID != in.mModuleID) {
            return;
        }

        // The loop runs over an array copy, so a listener can register or unregister inside
        // onRecvPacket without disturbing the iteration.
        Object[] arr = mListeners.toArray();
        for (int i = 0; i < arr.length; ++i) {
            ((IdcCommon.IIdcVConnListener) (arr[i])).onRecvPacket(in.mUserDataBuf.array());
        }
    }

    //
    // properties
    //

    private HashSet<IdcCommon.IIdcVConnListener> mListeners = new HashSet<IdcCommon.IIdcVConnListener>();
    private IdcConnection.IIdcConnectionListener mConnectionListener = new IdcConnection.IIdcConnectionListener() {

        @Override
        public void onRecvPacket(IdcConnection conn, BaseIdcPacket packet) {
            int id = packet.getPacketID();
            // 20100: virtual connection data packet
            if (20100 == id) {
                handlePacket_VConnData((IdcPacket_VConnData) packet);
            }
        }

        @Override
        public void onError(IdcConnection conn) {
            // After an error, the listener removes itself and no further packets reach this
            // module; a later closeObj calls unregisterConnectionListenerIf again.
            mIdcConn.unregisterConnectionListenerIf(this);
        }
    };

    private IdcConnection mIdcConn;
    private int mModuleID;
}
