/*
 * Wraps a native socket client, loaded from the input_boost library, that sends formatted input
 * and command packets to a remote server and relays its events to registered Callback objects.
 * Outgoing sends format integers as bracketed comma lists and pass the bytes to the native
 * sendData. Incoming events arrive through onConnect, onClose, onError, onRead and onCurApp. These
 * update mIsConnected at once and post a message to mHandler, so the onClient* methods then run on
 * that handler's thread and notify each callback. A successful connect triggers a module-info
 * request and a device-type packet, while a failed one asks the registered InputBoostListener to
 * retry.
 */
package com.yunos.tvhelper.inputboost;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.remotecontrol.MicManager;
import com.yunos.tvhelper.remotecontrol.MicModuleInfo;
import com.yunos.tvhelper.virtualaudio.VirtualAudioModule;

import java.util.HashSet;
import java.util.Locale;

public class InputBoostClient {

	private final String TAG = "InputBoostClient";
	static {
		try {
			System.loadLibrary("input_boost");
		} catch (UnsatisfiedLinkError e) {
			Log.i("InputBoostClient", "System.loadLibrary fail");
			e.printStackTrace();
		}
	}

	public static final int Proto_Req_G_Sensor_Data = 0x101;
	public static final int Proto_Req_GYRO_Sensor_Data = 0x104;
	public static final int Proto_Req_ChangeType = 0x118;
	public static final int Proto_Req_Joystick = 0x128;
	public static final int Proto_Req_ModuleInfo = 0x08;
	public static final int Proto_Notify_Module_Cmd_Data = 0x40;
	public static final int Proto_Req_Module_Cmd_Common = 0x10;
	private static final int CLIENT_CONNECT = 1;
	private static final int CLIENT_CLOSE = 2;
	private static final int CLIENT_ERROR = 3;
	private static final int CLIENT_DATA = 4;
	private static final int CLIENT_APP = 5;
	public static final int Proto_Req_Mouse_Data = 0x107;
	public static final int EV_KEY = 0X01;
	public static final int EV_REL = 0X02;
	public static final int Proto_Rsp_ModuleInfo = 0x108;
	public static final int Proto_Rsp_Module_Cmd_Common = 0x20;
	public static final int Proto_Rsp_Hello = 0x10000001;
	public static final int Proto_Rsp_KeepAlive = 0x10000000;
	public static final int Proto_Rsp_Status = 0x10000002;
	/**
	 * Static, so one value is shared by all instances; it is replaced by the body of each
	 * Proto_Rsp_Hello message.
	 */
	public static String m_CunSDKVersion = "default";
	private boolean mIsConnected = false;
	/**
	 * Device type sent in a Proto_Req_ChangeType packet after each successful connect;
	 * setDeviceType only affects later connects.
	 */
	public static int m_DeviceType = 32;

	/**
	 * A set, so registering the same callback twice keeps one entry and each event reaches it
	 * once.
	 */
	private HashSet<Callback> mCallBackList = new HashSet<Callback>();

	public static void setDeviceType(int deviceType) {
		m_DeviceType = deviceType;
	}

	public void registerListener(Callback cb) {
		if (!mCallBackList.contains(cb)) {
			mCallBackList.add(cb);
		}
	}

	public void unRegisterListener(Callback cb) {
		if (mCallBackList.contains(cb)) {
			mCallBackList.remove(cb);
		}
	}

	public interface Callback {
		void onClientConnect(int status);

		void onClientClose(int err);

		void onClientMsg(int type, String msg);

		void onClientApp(String info);

		void onClientStatus(int status);
	}

	public boolean getClientStatus() {
		return mIsConnected;
	}

	public String getCurApp() {
		return mCurFgApp;
	}

	private MicModuleInfo mMicModuleInfo;
	
	public MicModuleInfo getMicMoudeInfo(){
		return mMicModuleInfo;
	}

	private native int connect(String ip, int port);

	private native int close();

	private native int destroy();

	private native int sendData(int type, byte[] data);

	private native void threadLoop();

	/**
	 * The packet order differs from the parameter order: type, code, x, y, value. For example type
	 * 1, code 28, x 0, y 0, value 1 gives "[1,28,0,0,1]". Unlike the other send methods it returns
	 * the native sendData result.
	 */
	public int sendControlCmd(int event_type, int type, int x, int y, int code,
			int value) {
		String cmdString = String
				.format(Locale.US,
						"[%d,%d,%d,%d,%d]", type, code, x, y, value);
		return sendData(event_type, cmdString.getBytes());
	}

	/**
	 * Sends "[x,y,z]"; the native result is ignored and 0 is always returned.
	 */
	public int sendSensorCmd(int type, int x, int y, int z) {
		String cmdString = String
				.format(Locale.US,
						"[%d,%d,%d]", x, y, z);
		sendData(type, cmdString.getBytes());
		return 0;
	}

	public int sendChangeTypeCmd(int type, int DeviceType) {
		String cmdString = String
				.format(Locale.US,
						"[%d]", DeviceType);
		sendData(type, cmdString.getBytes());
		return 0;
	}

	/**
	 * A null message is passed on as a null array rather than an empty one.
	 */
	public int sendCommonData(int eventType, String msg) {
		if (msg != null) {
			sendData(eventType, msg.getBytes());
		} else {
			sendData(eventType, null);
		}
		Log.i(TAG, "sendCommonData" + msg);
		return 0;
	}

	/**
	 * mIsConnected is cleared whatever close returns.
	 */
	public int disconnectServer() {
		Log.i(TAG, "close inputboost");
		int ret = close();
		mIsConnected = false;
		return ret;
	}

	private String mServerIp;
	private int mPort;

	/**
	 * Connection state is not set here; it changes only when onConnect reports a status.
	 */
	public int connectServer(String ip, int port) {
		int ret = connect(ip, port);
		mServerIp = ip;
		mPort = port;
		return ret;
	}

	/**
	 * Runs threadLoop on the calling thread; the constructor already runs it once on mLoopThread.
	 */
	public void initThreadLoop() {
		threadLoop();
	}

	public int deinitThreadLoop() {
		return destroy();
	}

	/**
	 * Field initializers, including mHandler further down, run before the constructor body, so
	 * mHandler exists before this thread is started.
	 */
	Thread mLoopThread = new Thread(new Runnable() {

		@Override
		public void run() {
			threadLoop();
		}

	});

	public InputBoostClient() {
		mLoopThread.start();
	}

	/**
	 * Status 1 means connected: module info is requested and the device type sent. Any other
	 * status clears the foreground app and asks mListener to schedule a retry. Callbacks are
	 * walked over an array snapshot, so one may register or unregister listeners while being
	 * notified.
	 */
	private void onClientConnect(int status) {
		Log.i(TAG, "onClientConnect: " + status);
		if (status == 1) {
			sendData(Proto_Req_ModuleInfo, null);
			sendChangeTypeCmd(Proto_Req_ChangeType, m_DeviceType);

		} else {
			mCurFgApp = "";
			if (mListener != null)
				mListener.retryConnect();
		}
		Object[] ary = mCallBackList.toArray();
		for (Object iter : ary) {
			((Callback) iter).onClientConnect(status);
		}
	}

	/**
	 * Public so InputBoostThreadUtil.notifyConnectStatus can push 1 or -1 to every callback.
	 */
	public void onClientStatus(int status) {

		Object[] ary = mCallBackList.toArray();
		for (Object iter : ary) {
			((Callback) iter).onClientStatus(status);
		}
	}

	private void onClientClose() {
		Log.i(TAG, "onClientClose");
		Object[] ary = mCallBackList.toArray();
		for (Object iter : ary) {
			((Callback) iter).onClientClose(0);
		}
		mCurFgApp = "";
	}

	/**
	 * Errors are reported through onClientClose with the error code, so callbacks tell a plain
	 * close from an error only by that code, which is 0 for a plain close.
	 */
	private void onClientError(int err) {
		Log.i(TAG, "onClientError, err: " + err);
		Object[] ary = mCallBackList.toArray();
		for (Object iter : ary) {
			((Callback) iter).onClientClose(err);
		}
		mCurFgApp = "";
	}

	/**
	 * The payload is decoded with the platform default charset. Only module info and hello replies
	 * are acted on here, and every message type, these included, is then passed to onClientMsg.
	 * The mic info object is replaced only when MicManager reports mic support, so an earlier
	 * value can otherwise remain.
	 */
	private void onClientRead(int type, byte[] buffer) {
		String msg = new String(buffer);
		if (type == Proto_Rsp_ModuleInfo) {
			Log.i(TAG, "virtual audio dev info:" + msg);
			MicManager.getInstance().parse(msg);
			if (MicManager.getInstance().isTvSupportMic()) {
				int port = MicManager.getInstance().getPort();
				int version = MicManager.getInstance().getVersion();
				int feature = MicManager.getInstance().getFeature();
				VirtualAudioModule.getInstance().setModuleInfo(feature, port,
						version);
				
				mMicModuleInfo = new MicModuleInfo();
				mMicModuleInfo.setFeature(feature);
				mMicModuleInfo.setVersion(version);
				mMicModuleInfo.setPort(port);
			}
		} else if (type == Proto_Rsp_Hello) {
			m_CunSDKVersion = msg;
			Log.i(TAG, " buffer size = " + buffer.length);
			Log.i(TAG, " m_CunSDKVersion = " + m_CunSDKVersion);
		}
		Object[] ary = mCallBackList.toArray();
		for (Object iter : ary) {
			((Callback) iter).onClientMsg(type, msg);
		}
	}

	public static String getInputBoostRemoteVerion() {
		return m_CunSDKVersion;
	}

	private String mCurFgApp = "";

	/**
	 * Repeats are dropped: after "com.a", a following "COM.A" matches case-insensitively and
	 * notifies no one. A name failing StrUtil.isValidStr is dropped too, leaving mCurFgApp
	 * unchanged.
	 */
	private void onClientApp(byte[] buffer) {
		String appName = new String(buffer);
		Log.i(TAG, "onClientApp:" + appName);
		if (!StrUtil.isValidStr(appName) || mCurFgApp.equalsIgnoreCase(appName)) {
			return;
		}
		mCurFgApp = appName;
		Object[] ary = mCallBackList.toArray();
		for (Object iter : ary) {
			((Callback) iter).onClientApp(mCurFgApp);
		}

		return;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the client, so all
	 * onClient* methods run there rather than on the thread that reported the event.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLIENT_CONNECT:
				onClientConnect(msg.arg1);
				break;
			case CLIENT_CLOSE:
				onClientClose();
				break;
			case CLIENT_ERROR:
				onClientError(msg.arg1);
				break;
			case CLIENT_DATA:
				onClientRead(msg.arg1, (byte[]) msg.obj);
				break;
			case CLIENT_APP:
				onClientApp((byte[]) msg.obj);
				break;
			default:
				break;
			}

		}

	};

	/**
	 * mIsConnected is updated on the reporting thread before the message is posted, so
	 * getClientStatus reflects the new state before callbacks hear of it.
	 */
	public void onConnect(int status) {
		Log.i(TAG, "onConnect: " + status);

		if (status == 1) {
			mIsConnected = true;
		} else {
			mIsConnected = false;
		}

		Message msg = new Message();
		msg.what = CLIENT_CONNECT;
		msg.arg1 = status;
		mHandler.sendMessage(msg);
	}

	private void onClose() {
		Log.i(TAG, "onClose");
		mIsConnected = false;
		Message msg = new Message();
		msg.what = CLIENT_CLOSE;
		mHandler.sendMessage(msg);
	}

	private void onError(int err) {
		Log.i(TAG, "onError: " + err);
		mIsConnected = false;
		Message msg = new Message();
		msg.what = CLIENT_ERROR;
		msg.arg1 = err;
		mHandler.sendMessage(msg);
	}

	private void onRead(int type, byte[] buffer) {
		Log.i(TAG, "onRead:");
		Message msg = new Message();
		msg.what = CLIENT_DATA;
		msg.arg1 = type;
		msg.obj = buffer;
		mHandler.sendMessage(msg);
	}

	private void onCurApp(byte[] buffer) {
		Log.i(TAG, "onCurApp:");
		Message msg = new Message();
		msg.what = CLIENT_APP;
		msg.obj = buffer;
		mHandler.sendMessage(msg);
	}

	/**
	 * Set by InputBoostThreadUtil.connect; while null, a failed connect schedules no retry.
	 */
	private InputBoostThreadUtil.InputBoostListener mListener;

	public void registerListenr(InputBoostThreadUtil.InputBoostListener listener) {
		mListener = listener;
	}
}
