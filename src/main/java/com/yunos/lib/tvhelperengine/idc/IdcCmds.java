/*
 * Sends numbered command requests to the remote device over the IdcCommunicator connection and
 * routes each response back to the handler waiting for it. sendCmdReq stamps a request with the
 * next ID and stores its handler in mRespHandlers. When a response packet arrives, the connection
 * listener looks up its ID, removes the entry and calls the handler once. A single instance is
 * kept in a static field. It can only be created while IdcCommunicator holds a connection, and
 * every pending request must be cancelled before freeInstIf.
 */
package com.yunos.lib.tvhelperengine.idc;

import android.util.SparseArray;

import com.yunos.tv.lib.ali_tvidclib.conn.IdcConnection;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_CmdReqBase;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_CmdRespBase;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_Cmd_LaunchSth;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_Cmd_PackageInfo_Req;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

/**
 * IDC指令交互
 */
public class IdcCmds {
	private String tag() {
		return LogEx.tag(this);
	}
	
	public static interface IIdcCmdRespHandler {
		public void onResp(IdcPacket_CmdRespBase resp);
	}
	
	private static IdcCmds mInst;
	public static void createInst() {
		AssertEx.logic(mInst == null);
		mInst = new IdcCmds();
	}
	public static void freeInstIf() {
		if (mInst != null) {
			// mInst is cleared before closeObj runs, so during teardown haveInst() already reports
			// false and a nested freeInstIf does nothing.
			IdcCmds bak = mInst;
			mInst = null;
			bak.closeObj();
		}
	}
	public static IdcCmds getInst() {
		AssertEx.logic(mInst != null);
		return mInst;
	}
	public static boolean haveInst() {
		return mInst != null;
	}
	
	private IdcCmds() {
		LogEx.i(tag(), "hit");
		// Math.random()*9999.0 lies in [0, 9999), so after the cast plus one the first ID is
		// between 1 and 9999. That leaves 0 to mean "not yet assigned", which sendCmdReq checks.
		mNextIdcCmdReqID = (int)(Math.random()*9999.0) + 1;
		// getIdcConn asserts that a connection exists, so IdcCommunicator.connect must have been
		// called before createInst.
		IdcCommunicator.getInst().getIdcConn().registerConnectionListener(mCmdRespListener);
	}
	private void closeObj() {
		LogEx.i(tag(), "hit");
		AssertEx.logic("make sure all request has been cancelReqIf", mRespHandlers.size() == 0);
		IdcCommunicator.getInst().getIdcConn().unregisterConnectionListenerIf(mCmdRespListener);
	}
	
	/**
	 * Maps a pending request ID to its handler; an entry lives from sendCmdReq until its response
	 * arrives or it is cancelled.
	 */
	private SparseArray<IIdcCmdRespHandler> mRespHandlers = new SparseArray<IIdcCmdRespHandler>();
	private int mNextIdcCmdReqID;
	
	/**
	 * 取消请求
	 * @param reqID 请求ID
	 * @return 是否在等待列表中找到一个等待中的请求
	 */
	public boolean cancelReqIf(int reqID) {
		// A response that arrives later for a cancelled ID finds no handler and is dropped by the
		// listener.
		boolean ret = mRespHandlers.indexOfKey(reqID) >= 0;
		if (ret) {
			mRespHandlers.remove(reqID);
		}
		return ret;
	}
	/**
	 * 根据Handler取消请求
	 * @param handler 某Handler
	 * @return Handler等待的数量
	 */
	public int cancelReqIf(IIdcCmdRespHandler handler) {
		int ret = 0;
		// The lookup repeats because one handler may wait on several requests and each pass
		// removes one entry. A handler with three pending requests returns 3; one with none
		// returns 0.
		while (true) {
			int index = mRespHandlers.indexOfValue(handler);
			if (index < 0) {
				break;
			}
			mRespHandlers.remove(mRespHandlers.keyAt(index));
			++ret;
		}
		return ret;
	}
	
	private IdcConnection.IIdcConnectionListener mCmdRespListener = new IdcConnection.IIdcConnectionListener() {
		public void onRecvPacket(IdcConnection conn, BaseIdcPacket packet) {
			if (packet instanceof IdcPacket_CmdRespBase) {
				IdcPacket_CmdRespBase resp = (IdcPacket_CmdRespBase) packet;
				
				IIdcCmdRespHandler handler = mRespHandlers.get(resp.mCmdReqID);
				if (handler != null) {
					// The entry is removed before onResp, so each handler fires at most once per
					// request, and a cancel made from inside onResp finds nothing for this ID.
					mRespHandlers.remove(resp.mCmdReqID);
					handler.onResp(resp);
				}
			}
		}
		public void onError(IdcConnection conn) {
			// After a connection error this listener detaches itself, so handlers still in
			// mRespHandlers no longer receive responses.
			IdcCommunicator.getInst().getIdcConn().unregisterConnectionListenerIf(this);
		}
	};
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	// commands
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	/** 使手机启动一个本地服务。 */
	public void launchRemoteService(String act, String extra) {
		// Sent without a request ID or handler, so no answer is routed back to the caller.
		AssertEx.logic(StrUtil.isValidStr(act));
		LogEx.i(tag(), "act: [" + act + "], extra: [" + extra + "]");
		
		IdcPacket_Cmd_LaunchSth packet = new IdcPacket_Cmd_LaunchSth();
		packet.mAction = act;
		packet.mExtraStr = extra;
		packet.mLaunchType = IdcPacket_Cmd_LaunchSth.IdcCmd_LaunchType.service;
		
		IdcCommunicator.getInst().getIdcConn().sendPacket(packet);
	}
	
	/** 查询手机上是否安装了某个应用程序。 */
	public void queryPackageInfo(String pkg, IIdcCmdRespHandler handler) {
		AssertEx.logic(StrUtil.isValidStr(pkg));
		AssertEx.logic(handler != null);
		LogEx.i(tag(), "package: " + pkg);
		
		IdcPacket_Cmd_PackageInfo_Req packet = new IdcPacket_Cmd_PackageInfo_Req();
		packet.mPkg = pkg;
		
		// The request ID from sendCmdReq is not passed on, so these queries can only be cancelled
		// by handler.
		sendCmdReq(packet, handler);
	}
	
	private int sendCmdReq(IdcPacket_CmdReqBase req, IIdcCmdRespHandler handler) {
		LogEx.i(tag(), "send " + req.getClass().getSimpleName());
		
		AssertEx.logic(req != null);
		AssertEx.logic(handler != null);
		// A packet that already carries an ID has been sent before and would collide with its
		// earlier entry.
		AssertEx.logic(req.mCmdReqID == 0);
		
		// IDs rise by one per request; a start of 42 gives 42, 43 and 44 to the next three
		// requests.
		req.mCmdReqID = mNextIdcCmdReqID++;
		AssertEx.logic(mRespHandlers.indexOfKey(req.mCmdReqID) < 0);
		mRespHandlers.put(req.mCmdReqID, handler);
		
		IdcCommunicator.getInst().getIdcConn().sendPacket(req);
		return req.mCmdReqID;
	}
}
