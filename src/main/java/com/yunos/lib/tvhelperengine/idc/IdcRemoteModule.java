/*
 * Represents one remote module on the shared connection. On creation it opens a virtual connection
 * for the module ID and announces it with a SYN packet. closeObj closes that virtual connection
 * and sends a FIN. Listeners and packets for the module pass through to the IdcVirtualConnection.
 * Construction, teardown and every public call assert the main thread. The public calls also
 * assert that closeObj has not yet run.
 */
package com.yunos.lib.tvhelperengine.idc;

import com.yunos.tv.lib.ali_tvidclib.conn.IdcConnection;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_VConnFin;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_VConnSyn;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ThreadUtil;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;

/**
 * idc接口封装类
 */
public class IdcRemoteModule {
	private String tag() {
		return LogEx.tag(this);
	}

	@Override
	public String toString() {
		return "[IdcRemoteModule: " + mModuleKey + ", ver: " + mMoudleVer + ", ID: " + mMoudleID +"]";
	}
	
	private IdcCommon.IdcModuleKey mModuleKey;
	private int mMoudleVer;
	private int mMoudleID;
	
	/**
	 * The no-argument form always fails its assertion; modules must be created with key, version
	 * and ID.
	 */
	IdcRemoteModule() {
		AssertEx.logic(false);
	}
	IdcRemoteModule(IdcCommon.IdcModuleKey mkey, int moduleVer, int moduleID) {
		AssertEx.logic(ThreadUtil.isMainThread());
		AssertEx.logic(mkey != null);
		LogEx.i(tag(), "module: " + mkey);
		
		mModuleKey = mkey;
		mMoudleVer = moduleVer;
		mMoudleID = moduleID;
		
		// Needs IdcCommunicator to hold a connection, since getIdcConn asserts that one exists.
		mIdcVConn = new IdcVirtualConnection(IdcCommunicator.getInst().getIdcConn(), moduleID);
		
		sendVConnSyn();
	}
	void closeObj() {
		AssertEx.logic(ThreadUtil.isMainThread());
		LogEx.i(tag(), "module: " + mModuleKey);
		
		// Guarded so a repeated closeObj does not close the virtual connection twice.
		if (mIdcVConn != null) {
			mIdcVConn.closeObj();
			mIdcVConn = null;
		}
		
		// The FIN goes out after the local virtual connection is closed.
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
	
	private IdcVirtualConnection mIdcVConn;
	
	public void registerVConnListener(IdcCommon.IIdcVConnListener listener) {
		AssertEx.logic(ThreadUtil.isMainThread());
		AssertEx.logic(listener != null);
		// This assertion fails once closeObj has cleared mIdcVConn, and the same check guards the
		// other public calls.
		AssertEx.logic(mIdcVConn != null);
		LogEx.i(tag(), "hit");
		
		mIdcVConn.registerVConnListener(listener);
	}
	public boolean unregisterVConnListenerIf(IdcCommon.IIdcVConnListener listener) {
		AssertEx.logic(ThreadUtil.isMainThread());
		AssertEx.logic(listener != null);
		AssertEx.logic(mIdcVConn != null);
		LogEx.i(tag(), "hit");
		
		return mIdcVConn.unregisterVConnListenerIf(listener);
	}
	public void sendVConnPacket(IIdcVConnPacket packet) {
		AssertEx.logic(ThreadUtil.isMainThread());
		AssertEx.logic(packet != null);
		AssertEx.logic(mIdcVConn != null);
		
		mIdcVConn.sendPacket(packet);
	}
	
	private void sendVConnSyn() {
		LogEx.i(tag(), "do send syn");

		IdcPacket_VConnSyn syn = new IdcPacket_VConnSyn();
		syn.mModuleID = mMoudleID;
		// The SYN carries only the module ID, which the remote side uses to match this module's
		// virtual connection.
		IdcCommunicator.getInst().getIdcConn().sendPacket(syn);
	}
	private void sendVConnFin() {
		IdcConnection.IdcConnectionStat emConnStat = IdcCommunicator.getInst().getIdcConn().getConnectionStatus();
		LogEx.i(tag(), "connection stat: " + emConnStat);
		
		// No FIN is sent on a connection already in the error state, or for module ID 0.
		if (IdcConnection.IdcConnectionStat.error == emConnStat) {
			LogEx.i(tag(), "skip because connection error");
		}
		else if (mMoudleID == 0) {
			LogEx.i(tag(), "skip because no moudle ID");
		}
		else {
			LogEx.i(tag(), "do send fin");
			
			IdcPacket_VConnFin fin = new IdcPacket_VConnFin();
			fin.mModuleID = mMoudleID;
			IdcCommunicator.getInst().getIdcConn().sendPacket(fin);
		}
	}
}
