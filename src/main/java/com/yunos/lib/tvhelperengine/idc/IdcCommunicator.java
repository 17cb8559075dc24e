/*
 * Opens a TCP connection to the TV server, logs in, then keeps the link alive with sequenced
 * heartbeats. Other classes reach the connection through getIdcConn. connect starts an
 * asynchronous open. mOnConnect then installs the error listener, starts receiving, registers
 * mLoginListener and sends the login request. A valid login response stores the server version,
 * assigns the connection key, starts the heartbeat and reports success to the listener given to
 * connect. A failed open and any later connection error reach that listener's onError. One
 * instance is kept in a static field and torn down by freeInstIf.
 */
package com.yunos.lib.tvhelperengine.idc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.yunos.tv.lib.ali_tvidclib.conn.IdcConnection;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_HeartBeat;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginReq;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginResp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * idc公共类
 */
class IdcCommunicator {
	private String tag() {
		return LogEx.tag(this);
	}
	
	/**
	 * The what code of the only message IdcConnExceptionHandler accepts; any other code fails its
	 * assertion.
	 */
	private static final int IDC_CONN_EXCEPTION_HANDLER_WHAT = 140510;
	private static final int CFG_HEARTBEAT_INTERVAL = 20;
	
	private static IdcCommunicator mInst;
	public static void createInst(Context ctx) {
		AssertEx.logic(mInst == null);
		mInst = new IdcCommunicator(ctx);
	}
	public static void freeInstIf() {
		if (mInst != null) {
			IdcCommunicator bak = mInst;
			mInst = null;
			bak.closeObj();
		}
	}
	public static IdcCommunicator getInst() {
		AssertEx.logic(mInst != null);
		return mInst;
	}
	public static boolean haveInst() {
		return mInst != null;
	}
	
	private Context mCtx;
	private IdcConnection mIdcConn;
	private IdcConnExceptionHandler mIdcConnExHandler;
	/**
	 * Stays 0 until a login response with a positive version arrives; isReady and getServerVersion
	 * rely on that.
	 */
	private int mServerVersion;
	
	private IdcCommon.IIdcCommListener mCommListener;
	
	private IdcCommunicator(Context ctx) {
		AssertEx.logic(ctx != null);
		mCtx = ctx;
		LogEx.i(tag(), "hit");
	}
	
	private void closeObj() {
		LogEx.i(tag(), "hit");
		// Queued callbacks are removed before the connection is closed, so no delayed failure
		// report or heartbeat runs after teardown.
		if (mIdcConnExHandler != null) {
			mIdcConnExHandler.removeMessages(IDC_CONN_EXCEPTION_HANDLER_WHAT);
			mIdcConnExHandler = null;
		}
		if (mHeartBeatHandler != null) {
			mHeartBeatHandler.removeCallbacks(mHeartBeatRunnable);
			mHeartBeatHandler = null;
		}
		if (mIdcConn != null) {
			mIdcConn.unregisterConnectionListenerIf(mHeartBearListener);
			mIdcConn.unregisterConnectionListenerIf(mLoginListener);
			mIdcConn.clearSupremeConnectionListenerIf();
			mIdcConn.closeObj();
			mIdcConn = null;
		}
		mCtx = null;
	}
	
	private IdcConnection.IIdcOnConnect mOnConnect = new IdcConnection.IIdcOnConnect() {
		public void onConnect(IdcConnection conn, boolean bOpSucc) {
			LogEx.i(tag(), "IDC connect result: " + bOpSucc);
			if (bOpSucc) {
				// The supreme listener is installed before receiving starts, so connection errors
				// are reported from the first packet on.
				mIdcConn.setSupremeConnectionListener(mSupremeConnListener);
				mIdcConn.startRecvPacket();
				// Registered before the login request goes out, so the response cannot arrive with
				// no listener to take it.
				mIdcConn.registerConnectionListener(mLoginListener);
				loginToServer();
			}
			else {
				// Also reached from IdcConnExceptionHandler with a null connection when opening
				// the socket threw.
				mCommListener.onError(IdcCommon.IdcErr.connectFailed);
			}
		}
	};
	
	private IdcConnection.IIdcConnectionListener mSupremeConnListener = new IdcConnection.IIdcConnectionListener() {
		public void onRecvPacket(IdcConnection conn, BaseIdcPacket packet) {
		}
		// This listener ignores packets and only turns a connection error into connectionErr for
		// the caller.
		public void onError(IdcConnection conn) {
			LogEx.i(tag(), "hit");
			mCommListener.onError(IdcCommon.IdcErr.connectionErr);
		}
	};
	
	private IdcConnection.IIdcConnectionListener mLoginListener = new IdcConnection.IIdcConnectionListener() {
		public void onRecvPacket(IdcConnection conn, BaseIdcPacket packet) {
			int id = packet.getPacketID();
			// login response
			if (10100 == id) {
				IdcPacket_LoginResp in = (IdcPacket_LoginResp) packet;
				// The remote address is read from the underlying socket; it must be a valid string
				// for the login to count.
				String remoteIp = mIdcConn.getIdcTcpSock().getNativeSocket().getInetAddress().getHostAddress();
				LogEx.i(tag(), "remote ip: " + remoteIp);
				
				// A connection key or version of 0 or less, or no remote address, is treated as a
				// failed login and raised as a connection error.
				if (in.mConnKey > 0 && in.mVer > 0 && StrUtil.isValidStr(remoteIp)) {
					mServerVersion = in.mVer;
					mIdcConn.assignConnectionKey(in.mConnKey);
					startHeartBeat();
	                // The listener removes itself after a successful login, so later packets with
	                // this ID are ignored.
	                mIdcConn.unregisterConnectionListenerIf(this);
	                
	                mCommListener.onLoginSucc(remoteIp, in);
				}
				else {
					mIdcConn.triggerConnError();
				}
			}
		}
		public void onError(IdcConnection conn) {
			LogEx.i(tag(), "hit, mLoginListener");
			mIdcConn.unregisterConnectionListenerIf(this);
		}
	};
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	// heart bear
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private IdcPacket_HeartBeat mHeartBeatPacket = new IdcPacket_HeartBeat();
	/**
	 * A Handler built without a Looper binds to the thread that constructs this instance, so
	 * heartbeats are sent on that thread.
	 */
	private Handler mHeartBeatHandler = new Handler();
	
	private IdcConnection.IIdcConnectionListener mHeartBearListener = new IdcConnection.IIdcConnectionListener() {
		public void onRecvPacket(IdcConnection conn, BaseIdcPacket packet) {
			int id = packet.getPacketID();
			// heart beat response
			if (10200 == id) {
				IdcPacket_HeartBeat in = (IdcPacket_HeartBeat) packet;
				if (in.mSeq == mHeartBeatPacket.mSeq) {
					// Each send waits for its matching reply before the next is scheduled 20000 ms
					// later. After sending seq 7, a reply with seq 7 schedules seq 8, while a
					// reply with seq 6 raises a connection error.
					mHeartBeatHandler.postDelayed(mHeartBeatRunnable, 20000);
				}
				else {
					LogEx.e(tag(), "heartbear seq not correct");
					mIdcConn.triggerConnError();
				}
			}
		}
		public void onError(IdcConnection conn) {
			LogEx.i(tag(), "hit, mHeartBearListener");
			// The handler is cleared here so that closeObj skips it later.
			if (mHeartBeatHandler != null) {
				mHeartBeatHandler.removeCallbacks(mHeartBeatRunnable);
				mHeartBeatHandler = null;
			}
			mIdcConn.unregisterConnectionListenerIf(this);
		}
	};
	
	private Runnable mHeartBeatRunnable = new Runnable() {
		public void run() {
			sendHeartBeat();
		}
	};
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	// methods
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	// 传入服务器ip，建立与tv服务器的连接。
	public void connect(String srvIP, IdcCommon.IIdcCommListener listener) {
		AssertEx.logic(StrUtil.isValidStr(srvIP));
		AssertEx.logic(listener != null);
		// mCommListener is never reset, so connect works once per instance; another connection
		// needs freeInstIf and createInst.
		AssertEx.logic(mCommListener == null);
		AssertEx.logic(mIdcConn == null);
		
		mCommListener = listener;
		
		// The server is always reached on the fixed port 13510.
		SocketAddress srvAddr = new InetSocketAddress(srvIP, 13510);
		LogEx.i(tag(), "connect server: " + srvAddr);
		
		try {
			mIdcConn = new IdcConnection();
			mIdcConn.connect(srvAddr, mOnConnect);
		} catch (IOException ex) {
			// The failure is posted to a Handler rather than reported at once, so the caller's
			// onError(connectFailed) runs after connect has returned.
			LogEx.e(tag(), "idc connect exception: " + ex);
			AssertEx.logic(mIdcConnExHandler == null);
			mIdcConnExHandler = new IdcConnExceptionHandler(this);
			mIdcConnExHandler.sendEmptyMessage(IDC_CONN_EXCEPTION_HANDLER_WHAT);
		}
	}
	
	// 需要 isReady() 为true才可以调用。
	public IdcConnection getIdcConn() {
		// Only asserts that the connection object exists; it does not check connection status or
		// login.
		AssertEx.logic(mIdcConn != null);
		return mIdcConn;
	}
	
	// 需要 isReady() 为true才可以调用。
	public int getServerVersion() {
		AssertEx.logic(IdcConnection.IdcConnectionStat.connected == mIdcConn.getConnectionStatus());
		AssertEx.logic(mServerVersion > 0);
		return mServerVersion;
	}
	
	// 判断通讯功能是否已经就位。只有支持操作的时候，才返回true。
	boolean isReady() {
		// All three must hold: a connection object, connected status, and a server version from a
		// successful login.
		return mIdcConn != null
				&& IdcConnection.IdcConnectionStat.connected == mIdcConn.getConnectionStatus()
				&& mServerVersion > 0;
	}
	
	/**
	 * A static nested class that holds an explicit reference to the communicator; its one message
	 * is removed in closeObj if still pending.
	 */
	private static class IdcConnExceptionHandler extends Handler {
		private IdcCommunicator mThis;
		public IdcConnExceptionHandler(IdcCommunicator me) {
			mThis = me;
		}
		
		public void handleMessage(Message msg) {
			LogEx.i(mThis.tag(), "hit, what: " + msg.what);
			super.handleMessage(msg);
			
			if (IDC_CONN_EXCEPTION_HANDLER_WHAT == msg.what) {
				// Sends the failed open through mOnConnect, so it is reported to the caller as
				// connectFailed.
				mThis.mOnConnect.onConnect(null, false);
			}
			else {
				AssertEx.logic(false);
			}
		}
	};
	
	/* 向服务器发送登录请求。 */
	private void loginToServer() {
		LogEx.i(tag(), "hit");
		
		IdcPacket_LoginReq req = new IdcPacket_LoginReq();
		// The login identifies this app by its package name.
		req.mName = mCtx.getPackageName();
		req.mClientType = "android";
		mIdcConn.sendPacket(req);
	}
	
	/* startHeartBeat 后，由 mHearBearListener 自动维持的包发送。*/
	private void startHeartBeat() {
		LogEx.i(tag(), "hit");
		// The heartbeat listener is registered before the first send so its reply is not missed.
		mIdcConn.registerConnectionListener(mHeartBearListener);
		sendHeartBeat();
	}
	/* startHeartBeat 后，由 mHearBearListener 自动维持的包发送。 */
	private void sendHeartBeat() {
		// The same packet object is reused, so its incremented sequence number is the one the
		// reply listener compares against.
		mHeartBeatPacket.mSeq ++;
		LogEx.i(tag(), "hit, current seq: " + mHeartBeatPacket.mSeq);
		mIdcConn.sendPacket(mHeartBeatPacket);
	}
}
