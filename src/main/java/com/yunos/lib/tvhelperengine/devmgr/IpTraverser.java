/*
 * Probes every host sharing this device's first three IPv4 octets for devices that answer a login
 * handshake, and reports each responder to a listener. traverse finds the address prefix and this
 * device's host number. Each step on a main-thread Handler then opens one TCP connection to port
 * 13511 and posts the next step at once, so connections start in quick succession without waiting
 * for replies. Each pending connection is kept in a map to its IP until a login reply, a failed
 * connect or an error closes it. createInst must run before getInst, and freeInstIf tears the
 * single instance down.
 */
package com.yunos.lib.tvhelperengine.devmgr;

import android.content.Context;
import android.os.Handler;

import com.yunos.tv.lib.ali_tvidclib.conn.IdcConnection;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginReq;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginResp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;

public class IpTraverser {
	private String tag() { return LogEx.tag(this); }
	
	private static IpTraverser mInst;
	
	public static void createInst(Context ctx) {
		AssertEx.logic(null == mInst);
		mInst = new IpTraverser(ctx);
	}
	
	public static void freeInstIf() {
		if(null != mInst) {
			// mInst is cleared before teardown, so haveInst already reports false while
			// connections are being closed.
			IpTraverser bak = mInst;
			mInst = null;
			
			bak.closeObj();
		}
	}
	
	public static IpTraverser getInst() {
		AssertEx.logic(null != mInst);
		return mInst;
	}
	
	public static boolean haveInst() { return null != mInst; }
	
	public interface IIpTraverseListener {
		void onDevDetected(DevInfo info);
	}
	
	private Context mCtx;
	
	private ConnectivityUtil mConnectivityUtil; 
	
	private IpTraverser(Context ctx) {
		LogEx.i(tag(), "hit");
		
		mCtx = ctx;
		mConnectivityUtil = new ConnectivityUtil(mCtx);
	}
	
	private void closeObj() {
		LogEx.i(tag(), "hit");
		
		// must reset first
		reset();
		
		// These are nulled only after reset, because pending connect callbacks read mCtx to build
		// the login request.
		mConnectivityUtil = null;
		mCtx = null;
	}
	
	private String mTvHost;
	private String mIpPre;
	private int mIpLastByte;
	private int mCurSeq;
	
	private IIpTraverseListener mListener;
	
	/**
	 * Pending probe connections, each mapped to the IP it targets; an entry leaves on its
	 * detection result or on reset.
	 */
	private HashMap<IdcConnection, String> mIdcConns = new HashMap<IdcConnection, String> ();
	
	public boolean traverse(IIpTraverseListener listener) {
		AssertEx.logic(null != listener);
		
		boolean bSucc = false;
		
		// reset cancels any earlier run and clears mListener, which the assertion below requires.
		reset();
		
		AssertEx.logic(null == mListener);
		mListener = listener;
		
		String ip = mConnectivityUtil.getIPAddressOfCurrentConnectivity();
		// The setting tvhelper.idc.tvhost names the only host to probe, instead of the subnet.
		mTvHost = System.getProperty("tvhelper.idc.tvhost", "");
		if(StrUtil.isValidStr(mTvHost)) ip = mTvHost;
		LogEx.i(tag(), "ip: " +ip);
		if(false == StrUtil.isValidStr(ip)) {
			LogEx.w(tag(), "null ip");
		} else if(false == InetAddressUtils.isIPv4Address(ip)) {
			LogEx.w(tag(), "invalid ip");
		} else {
			bSucc = true;
		}
		if(bSucc) {
			int idx = ip.lastIndexOf('.');
			AssertEx.logic(idx > 0);
			
			mIpPre = ip.substring(0, idx + 1);
			// The part after the last dot of a validated dotted quad is parsed; a failure is
			// logged and rethrown to the caller.
			try { mIpLastByte = Integer.parseInt(ip.substring(idx + 1)); }
			catch(NumberFormatException ex) {
				LogEx.i(tag(), "ex: " +ex.toString());
				throw ex;
			}
			
			traverseNext();
		}
		
		return bSucc;
	}
	
	private void reset() {
		LogEx.i(tag(), "remain connection count: " +mIdcConns.size());
		
		mListener = null;
		
		mIpPre = null;
		mIpLastByte = 0;
		mCurSeq = 0;
		
		Iterator<Map.Entry<IdcConnection, String>> iter = mIdcConns.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<IdcConnection, String> entry = iter.next();
			
			closeIdcConn(entry.getKey());
			
			iter.remove();
		}
		AssertEx.logic(mIdcConns.isEmpty());
		
		// Drops a posted step so that no further probes start after reset.
		mHandler.removeCallbacks(mRunnable);
	}
	
	private void traverseNext() {
		if(continueTraverse()) {
			startDetect();
			
			// The next step is posted right away rather than after this probe finishes, so probes
			// overlap; the chain stops when continueTraverse returns false.
			mHandler.post(mRunnable);
		} else {
			LogEx.i(tag(), "traverse complete");
		}
	}
	
	// advances to the next host number, skipping our own address
	private boolean continueTraverse() {
		// mCurSeq is 0 after reset, so the first call moves to the setting's host number and the
		// second call returns false.
		if(StrUtil.isValidStr(mTvHost)) { // the setting's host alone, once
			if(mCurSeq == mIpLastByte) return false;
			mCurSeq = mIpLastByte;
			return true;
		}
		// Example: with own host number 5 this yields 1, 2, 3, 4, 6 and so on up to 255, then
		// false at 256.
		++mCurSeq;
		if(mCurSeq == mIpLastByte) ++mCurSeq;
		
		return mCurSeq <= 255;
	}
	
	private Handler mHandler = new Handler();
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			traverseNext();
		}
	};
	
	private void startDetect() {
		try{
			String ip = mIpPre + String.valueOf(mCurSeq);
			
			// An address the device manager already lists is skipped without opening a connection.
			int pos = DevMgr.getAdvancedDevMgrInterface().getPostionByIP(ip);
			if(pos >= 0) {
				LogEx.i(tag(), "dev " +ip + " already existed");
				
				return;
			}
			
			IdcConnection conn = new IdcConnection();
			
			// The entry is stored before connecting so the callbacks can look up the target IP.
			mIdcConns.put(conn, ip);
			
			conn.connect(new InetSocketAddress(ip, 13511), mOnConnect);
		} catch(IOException ex) {
			LogEx.e(tag(), "IOException: " +ex + ", seq: " +mCurSeq);
		}
	}
	
	private void closeIdcConn(IdcConnection conn) {
		AssertEx.logic(null != conn);
		
		// The listener is removed before closing, so no later packet or error reaches
		// handleDetectResult for this connection.
		conn.unregisterConnectionListenerIf(mConnListener);
		
		conn.closeObj();
	}
	
	private void handleDetectResult(IdcConnection conn, DevInfo info) {
		AssertEx.logic(null != conn);
		
		AssertEx.logic(mIdcConns.containsKey(conn));
		// The connection leaves the map and is closed first; a null info, from a failed connect or
		// an error, just ends the probe without notifying.
		mIdcConns.remove(conn);
		
		closeIdcConn(conn);
		
		if(null != info) {
			LogEx.i(tag(), "found: " +info);
			
			AssertEx.logic(null != mListener);
			
			mListener.onDevDetected(info);
		}
	}
	
	private IdcConnection.IIdcOnConnect mOnConnect = new IdcConnection.IIdcOnConnect() {
		@Override
		public void onConnect(IdcConnection conn, boolean bOpSucc) {
			if(bOpSucc) {
				conn.startRecvPacket();
				
				IdcPacket_LoginReq req = new IdcPacket_LoginReq();
				req.mName = mCtx.getPackageName();
				req.mClientType = "android";
				
				// Receiving starts and the listener is registered before sendPacket, so the login
				// reply can reach mConnListener.
				conn.registerConnectionListener(mConnListener);
				
				conn.sendPacket(req);
			} else {
				handleDetectResult(conn, null);
			}
		}
	};
	
	private IdcConnection.IIdcConnectionListener mConnListener = new IdcConnection.IIdcConnectionListener() {
		@Override
		public void onRecvPacket(IdcConnection conn, BaseIdcPacket packet) {
			int id = packet.getPacketID();
			// login response
			if(10100 == id) {
				// Only this reply completes a probe: the IP recorded at connect time and the
				// response build the reported DevInfo. Other packet IDs are ignored, and the
				// connection stays open until an error or reset.
				IdcPacket_LoginResp in = (IdcPacket_LoginResp)packet;
				
				String ip = mIdcConns.get(conn);
				AssertEx.logic(StrUtil.isValidStr(ip));
				
				handleDetectResult(conn, new DevInfo(ip, in));	
			}
		}
		
		@Override
		public void onError(IdcConnection conn) {
			handleDetectResult(conn, null);
		}
	};
}
