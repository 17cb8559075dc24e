/*
 * Represents one opened module on the TV: the constructor sends the syn straight away, so creating
 * the object opens the virtual connection. Outgoing packets are wrapped in a data packet stamped
 * with the module id. Incoming data arrives through onData from the owner, which routes by id.
 * closeObj ends it by dropping the listeners and, when asked, sending a fin.
 */
package com.yunos.tvhelper.idc.biz;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_VConnData;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_VConnFin;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_VConnSyn;
import com.yunos.tvhelper.idc.api.IdcPublic;

import java.util.LinkedList;

/**
 * An open module on the TV: a virtual connection (syn on open, fin on close) whose data packets
 * carry the module id.
 */
class IdcRemoteModule implements IdcPublic.IIdcRemoteModule {

    private String tag() {
        return LogEx.tag(this);
    }

    private final IdcComm mComm;
    private final IdcPublic.IdcModuleKey mKey;
    private final int mVer;
    private final int mModuleID;
    private final LinkedList<IdcPublic.IIdcVConnListener> mListeners = new LinkedList<>();
    /**
     * Set by closeObj and never cleared; a closed module stays closed.
     */
    private boolean mClosed;

    IdcRemoteModule(IdcComm comm, IdcPublic.IdcModuleKey key, int ver, int moduleID) {
        mComm = comm;
        mKey = key;
        mVer = ver;
        mModuleID = moduleID;
        LogEx.i(tag(), "open " + this);
        IdcPacket_VConnSyn syn = new IdcPacket_VConnSyn();
        syn.mModuleID = mModuleID;
        mComm.sendPacket(syn);
    }

    void closeObj(boolean sendFin) {
        LogEx.i(tag(), "close " + this);
        // From here on, onData reaches no one and sendVConnPacket asserts.
        mClosed = true;
        mListeners.clear();
        // A fin goes out only when the caller asks for it and the link is still up.
        if (sendFin && mComm.isEstablished()) {
            IdcPacket_VConnFin fin = new IdcPacket_VConnFin();
            fin.mModuleID = mModuleID;
            mComm.sendPacket(fin);
        }
    }

    int getModuleID() {
        return mModuleID;
    }

    @Override
    public int getVer() {
        return mVer;
    }

    @Override
    public void registerVConnListener(IdcPublic.IIdcVConnListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated register", !mListeners.contains(listener));
        mListeners.add(listener);
    }

    @Override
    public boolean unregisterVConnListenerIf(IdcPublic.IIdcVConnListener listener) {
        AssertEx.logic(null != listener);
        return mListeners.remove(listener);
    }

    @Override
    public void sendVConnPacket(IIdcVConnPacket packet) {
        AssertEx.logic(null != packet);
        AssertEx.logic("module closed: " + mKey, !mClosed);
        IdcPacket_VConnData data = new IdcPacket_VConnData();
        data.mModuleID = mModuleID;
        data.encodeVConnPacket(packet);
        mComm.sendPacket(data);
    }

    void onData(IdcPacket_VConnData packet) {
        // Copies the remaining bytes through a duplicate, so the packet buffer's position is
        // untouched. With 10 bytes remaining, one 10-byte array is made and the same array goes to
        // every listener.
        byte[] data = new byte[packet.mUserDataBuf.remaining()];
        packet.mUserDataBuf.duplicate().get(data);
        // Iterates a snapshot, so a listener may unregister itself during the callback.
        for (Object obj : mListeners.toArray()) {
            ((IdcPublic.IIdcVConnListener) obj).onRecvPacket(data);
        }
    }

    @Override
    public String toString() {
        return "[module " + mKey + ", ver: " + mVer + ", id: " + mModuleID + "]";
    }
}
