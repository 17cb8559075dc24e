/*
 * Owns one shared InputBoostClient and a dedicated SendThread whose looper handles outgoing
 * requests one at a time. Public methods wrap each request in a Message, carrying an
 * InputBoostEvent, a CmdData or a bare connect or disconnect code, and post it to mHandler. The
 * handler on SendThread then calls the matching client method, so queued sends and connects run on
 * that thread. init must run first, because mHandler is only created once SendThread starts, and
 * until then posts are skipped. stop and deinit tear down the client, and deinit also quits the
 * looper.
 */
package com.yunos.tvhelper.inputboost;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.yunos.lib.tvhelperengine.devmgr.DevInfo;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.tvhelper.remotecontrol.MicModuleInfo;

/**
 * Used to communicate with inputboost.
 */
public class InputBoostThreadUtil {

	public final String TAG = "InputBoostThreadUtil";
	/**
	 * Static and shared by the singleton; stop and deinit set it to null, and the next
	 * getRemoteThreadUtil call creates a fresh client.
	 */
	private static InputBoostClient mInputBoostClient = null;

	public static final int MSG_SENDDATA = 1;
	public static final int MSG_STOPTHREAD = 2;
	public static final int MSG_CONNECT = 3;
	public static final int MSG_DISCONNECT = 4;
	public static final int MSG_CMDDATA = 5;

	private Handler mHandler = null;

    private String mRemoteIp = null;
    private int mRemotePort;

	private SendThread mSendThread = null;

	private static InputBoostThreadUtil mInputBoostThreadUtil;

	/**
	 * Creates the singleton and, separately, a client if none exists, so calling this after stop
	 * or deinit restores a client without recreating this object.
	 */
	public static InputBoostThreadUtil getRemoteThreadUtil() {
		if (mInputBoostThreadUtil == null) {
			mInputBoostThreadUtil = new InputBoostThreadUtil();
		}
		if (mInputBoostClient == null) {
			mInputBoostClient = new InputBoostClient();
		}
		return mInputBoostThreadUtil;
	}

    public void init() {
		mSendThread = new SendThread();
		mSendThread.start();
		Log.i(TAG, "mSendThread id:" + mSendThread.getId());
	}

	/**
	 * Pending sends are discarded and a stop message queued before the client is torn down; once
	 * the client is null, any message still queued is ignored by the handler's null check.
	 */
	public void deinit() {
		if(mSendThread==null || !mSendThread.isAlive()){
			return;
		}
		if (mHandler != null) {
			mHandler.removeMessages(MSG_SENDDATA);
			mHandler.obtainMessage(MSG_STOPTHREAD).sendToTarget();
		}
		
		if (mInputBoostClient != null) {
			mInputBoostClient.disconnectServer();
			mInputBoostClient.deinitThreadLoop();
			mInputBoostClient = null;
		}

	}

	public void registerListener(InputBoostClient.Callback cb) {
		if (mInputBoostClient != null) {
			mInputBoostClient.registerListener(cb);
		}
	}

	public void unRegisterListener(InputBoostClient.Callback cb) {
		if (mInputBoostClient != null) {
			mInputBoostClient.unRegisterListener(cb);
		}
	}

	public String getCurApp() {
		return mInputBoostClient.getCurApp();
	}
	
	public MicModuleInfo getMicMoudeInfo(){
		return mInputBoostClient.getMicMoudeInfo();
	}

	/**
	 * Like deinit but leaves SendThread and its looper running; getRemoteThreadUtil then supplies
	 * a new client.
	 */
	public void stop() {
		if(mSendThread==null || !mSendThread.isAlive()){
			return;
		}
		if (mHandler != null) {
			mHandler.removeMessages(MSG_SENDDATA);
		}
		if (mInputBoostClient != null) {
			Log.i(TAG, "inputboost disconnectServer ");
			mInputBoostClient.disconnectServer();
			mInputBoostClient.deinitThreadLoop();
			mInputBoostClient = null;
		}
	}

	/**
	 * The address is stored before posting, and the handler reads it when MSG_CONNECT runs. The
	 * disconnect is queued ahead of the connect, so any existing connection is closed first on
	 * SendThread. With no handler yet, nothing is queued and the call only logs.
	 */
	public void connect(String ip, int port) {
		mRemoteIp = ip;
		mRemotePort = port;

		if (mHandler != null) {
			Log.i(TAG, "mHandler send connect");
			Log.i(TAG, "mSendThread id:" + mSendThread.getId()
					+ " is alive " + mSendThread.isAlive());
			mHandler.obtainMessage(MSG_DISCONNECT).sendToTarget();
			mHandler.obtainMessage(MSG_CONNECT).sendToTarget();
		} else {
			Log.i(TAG, "handler is null");
		}
		mInputBoostClient.registerListenr(mInputBoostListener);
	}

	/**
	 * Returns 1 when there is no client, otherwise 1 if connected and 0 if not; with a client it
	 * also pushes 1 or -1 to every callback. For example a disconnected client gives
	 * onClientStatus(-1) and a return of 0.
	 */
	public int notifyConnectStatus() {

		int i = 1;
		int ret = 0;
		if (mInputBoostClient != null) {
			if (mInputBoostClient.getClientStatus()) {
				mInputBoostClient.onClientStatus(1);
				ret = 1;
			} else {
				mInputBoostClient.onClientStatus(-1);
			}
			i = ret;
		}
		return i;
	}

	public boolean getConnectStatus() {
		return (mInputBoostClient == null) ? false : mInputBoostClient
				.getClientStatus();
	}

	/**
	 * Returns 1 if SendThread has no handler yet, else 0 after dropping queued sends and queueing
	 * a connect.
	 */
	public int retryConnect() {

		int ret = 0;
		if (mHandler == null) {
			ret = 1;
		} else {
			mHandler.removeMessages(MSG_SENDDATA);
			mHandler.obtainMessage(MSG_CONNECT).sendToTarget();

		}
		return ret;
	}

	/**
	 * The parameters come in the order x, y, code, while InputBoostEvent's constructor takes code,
	 * x, y, so the arguments are reordered here. Always returns 0, even when nothing was posted.
	 */
	public int sendMsg(int event_type, int type, int x, int y, int code,
			int value) {
		InputBoostEvent inputEvent = new InputBoostEvent(event_type, type, code, x, y,
				value);
		if (mHandler != null) {
            mHandler.obtainMessage(MSG_SENDDATA, inputEvent).sendToTarget();
        }
		return 0;
	}
	
	public int sendCmdData(int eventType, String msg) {
		CmdData data = new CmdData(eventType, msg);
		if (mHandler != null) {
			mHandler.obtainMessage(MSG_CMDDATA, data).sendToTarget();
		}
		return 0;
	}

	/**
	 * Builds mHandler inside run so it is bound to this thread's looper.
	 */
	class SendThread extends Thread {
		@Override
		@SuppressLint("HandlerLeak")
		public void run() {
			Looper.prepare();
			Log.i(TAG, "in run");
			mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// Guards against messages that arrive after stop or deinit cleared the client.
					if (mInputBoostClient == null) {
						return;
					}
					switch (msg.what) {
					
					case MSG_SENDDATA:
						InputBoostEvent data = (InputBoostEvent)msg.obj;
						// Sensor requests send value as the z coordinate, change-type requests
						// send x as the device type, and any other event type is dropped.
						if (data.event_type == InputBoostClient.Proto_Req_Mouse_Data) {
							mInputBoostClient.sendControlCmd(data.event_type,
									data.type, data.x, data.y, data.code,
									data.value);
						} else if (data.event_type == InputBoostClient.Proto_Req_G_Sensor_Data
								|| data.event_type == InputBoostClient.Proto_Req_GYRO_Sensor_Data) {
							mInputBoostClient.sendSensorCmd(data.event_type,
									data.x, data.y, data.value);
						} else if (data.event_type == InputBoostClient.Proto_Req_ChangeType) {
							Log.i(TAG, "InputBoostClient.Proto_Req_ChangeType");
							mInputBoostClient.sendChangeTypeCmd(data.event_type,
									data.x);
						}
						break;
					case MSG_CONNECT:
						// Skipped while already connected, so a queued retry that arrives after a
						// successful connect does nothing.
						if (!mInputBoostClient.getClientStatus()) {
							Log.v(TAG, "MSG_CONNECT mRemoetIp:"
						            + mRemoteIp + "mRemoetPort:"
									+ mRemotePort);
						mInputBoostClient.connectServer(
								mRemoteIp,
								mRemotePort);
						}
						break;
					case MSG_DISCONNECT:
						Log.i(TAG, "MSG_DISCONNECT");
						mInputBoostClient.disconnectServer();
						break;
					case MSG_STOPTHREAD:
						Log.i(TAG, "MSG_STOPTHREAD");
						Looper.myLooper().quit();
						break;
					case MSG_CMDDATA:
						CmdData cmdData = (CmdData) msg.obj;
						mInputBoostClient.sendCommonData(cmdData.eventType, cmdData.cmdData);
						break;
					default:
						break;
					}
				}
			};
			// Blocks until MSG_STOPTHREAD quits the looper; mHandler is then cleared so later
			// posts are skipped.
			Looper.loop();
			mHandler = null;
			Log.i(TAG, "quit run");
		}
	}

	class CmdData {
		public CmdData(int eventType, String cmdData) {
			this.eventType = eventType;
			this.cmdData = cmdData;
		}
		public int eventType;
		public String cmdData;
	}
	
    /**
     * Reads mHandler once into a local because SendThread may set the field to null. Pending
     * connects are removed first, so repeated failures leave a single retry 2000 ms later. The
     * retry reuses the stored mRemoteIp and mRemotePort, and the current device's IP is only
     * logged. No retry is made when there is no current device.
     */
    InputBoostListener mInputBoostListener = new InputBoostListener() {

		@Override
		public void retryConnect() {
			DevInfo curDevInfo = DevMgr.getBasicDevMgrInterface()
					.getCurrentDev();
			Handler handler = mHandler;
			if (curDevInfo != null && handler != null) {
				Log.i(TAG, "retryConnect ip " + curDevInfo.getIp());
				handler.removeMessages(MSG_CONNECT);
				Message msg = handler.obtainMessage(MSG_CONNECT);
				handler.sendMessageDelayed(msg, 2000);
			}
		}
	};
	
	public interface InputBoostListener {
		void retryConnect();
	}
}
