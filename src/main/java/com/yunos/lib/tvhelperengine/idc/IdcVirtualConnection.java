/*
 * Bridges one shared IdcConnection to a set of listeners for a single module ID. The constructor
 * registers an internal connection listener. Incoming packets with ID 20100 are cast to
 * IdcPacket_VConnData and dropped unless their module ID matches; otherwise their user data bytes
 * go to every registered IIdcVConnListener. Outgoing IIdcVConnPacket objects are wrapped in an
 * IdcPacket_VConnData stamped with the same module ID before sending. closeObj detaches from the
 * connection and clears the listeners, which stops further delivery.
 */
package com.yunos.lib.tvhelperengine.idc;

import com.yunos.tv.lib.ali_tvidclib.conn.IdcConnection;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_VConnData;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;

import java.util.HashSet;

class IdcVirtualConnection {

    private String tag() {
            return LogEx.tag(this);
    }

	private IdcConnection.IIdcConnectionListener mConnectionListener = new IdcConnection.IIdcConnectionListener() {

		@Override
		public void onRecvPacket(IdcConnection conn, BaseIdcPacket packet) {
			switch (packet.getPacketID()) {
			// virtual connection data packet
			case 20100:
				handlePacket_VConnData((IdcPacket_VConnData) packet);
				break;
			default:
				break;
			}
		}

		@Override
		public void onError(IdcConnection conn) {
			// On a connection error only this internal listener is detached; the registered
			// VConnListeners stay in the set until closeObj clears them.
			mIdcConn.unregisterConnectionListenerIf(this);
		}

	};

	private IdcConnection mIdcConn;
	private int mModuleID;
	/**
	 * A HashSet holds each listener object once, so registering the same listener twice makes add
	 * return false and fails the check in registerVConnListener.
	 */
	private HashSet<IdcCommon.IIdcVConnListener> mListeners = new HashSet<IdcCommon.IIdcVConnListener>();

	IdcVirtualConnection(IdcConnection conn, int moduleID) {
		AssertEx.logic(null != conn);

		LogEx.i(tag(), "moduleID: " + moduleID);

		mIdcConn = conn;
		mModuleID = moduleID;

		mIdcConn.registerConnectionListener(mConnectionListener);
	}

	void closeObj() {
		LogEx.i(tag(),"module ID: " + mModuleID);
		mIdcConn.unregisterConnectionListenerIf(mConnectionListener);
		mListeners.clear();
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

		// Registering the same listener a second time makes add return false, which fails the
		// following check.
		boolean bRet = mListeners.add(listener);
		AssertEx.logic(bRet);
	}

	public boolean unregisterVConnListenerIf(IdcCommon.IIdcVConnListener listener) {
		AssertEx.logic(null != listener);

		boolean bRet = mListeners.remove(listener);
		// Removing a listener that is not in the set returns false and fails this check, but the
		// false result is still returned to the caller.
		AssertEx.logic(bRet);
		return bRet;
	}

	private void handlePacket_VConnData(IdcPacket_VConnData in) {
		AssertEx.logic(null != in);

		// Packets for other module IDs share the same IdcConnection and are ignored here.
		if (mModuleID != in.mModuleID) {
			return;
		}

		// Looping over an array copy lets a listener unregister itself inside onRecvPacket without
		// changing the set being iterated.
		Object[] arr = mListeners.toArray();
		for (int i = 0; i < arr.length; ++i) {
			IdcCommon.IIdcVConnListener l = (IdcCommon.IIdcVConnListener) arr[i];
			l.onRecvPacket(in.mUserDataBuf.array());
		}
	}

}
