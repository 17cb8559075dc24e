/*
 * Acts as a process-wide hub for remote monitoring: getInstance hands out one lazily created
 * controller, while most state (RMS and camera status codes, link states, the monitor flag) lives
 * in static fields shared by all instances. sendRemoteData and fecthOnlineStatus pack their
 * arguments into Messages that mHandler delivers to the registered MonitorCallback.
 * Management-server work goes through the ManagerClientInterface: InitRMS, given a certificate
 * stream such as the one from readCertFromAsset, prepares the client, then the run* methods post
 * register and list requests onto one background HandlerThread. It also wraps RSA-plus-Base64
 * encoding of payloads, local camera capture control, network type checks and per-process mobile
 * traffic reading.
 */
package com.yunos.safehome.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.yunos.videochatbase.conference.AliVideoConference;

import homesafe.yunos.com.RSACoder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import evdeto.safehome.yunos.com.EvdeTo;
import evdeto.safehome.yunos.com.SimpleEvdeTo;
import evdeto.safehome.yunos.com.SimpleKeyStore;

import managerclient.safehome.yunos.com.ManagerClientFactory;
import managerclient.safehome.yunos.com.ManagerClientInterface;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MonitorController {
	private static final String TAG = MonitorController.class.getSimpleName();

	/** 获取实例 */
	private static MonitorController mInstance = null;

	/** 使用宽带的回调通知 */
	private MonitorCallback mMonitorCallback = null;

	/**
	 * Only read by setDeviceOnlineStatus, which calls it without a null check, so it must be set
	 * before that method runs.
	 */
	private CheckOnlineStatusCallback mCheckOnlineStatusCallback = null;

	/** The DEVice ID */
	private static final String DEVICE_ID = "DEVICE_ID";

	/** The MESSAGE */
	private static final String MESSAGE = "MESSAGE";

	private static final String CHECK_LIST = "CHECK_LIST";

	/** 消息分析 */
	private static final int NotifyAppToSendRemoteData = 1;

	/**
	 * Message.what codes for mHandler: 1 goes to notifyRemoteData, 0 to notifyFecthOnlineStatus,
	 * and -1 is accepted but produces no callback.
	 */
	private static final int NotifyAppFecthOnlineStatus = 0;

	/** 消息分析,出错 */
	private static final int NotifyError = -1;

	private static final String RMS_DOMAIN = "safehome.yunos.com";

	private static final int RMS_PORT = 443;

	public static final String REQUEST_MONITOR = "REQUEST_MONITOR";
	public static final String CANCEL_MONITOR = "CANCEL_MONITOR";
	public static final String QUERY_STATUS = "QUERY_STATUS";
	public static final String KEY = "key";
	public static final String DEV_ID = "dev_id";
	public static final String KP = "kp";

	private static boolean mIsInMonitor = false;

	/**
	 * Held as the alias string rather than the enum, so it starts as "-1" and setRmsStatusCode can
	 * store any string, including values outside RmsStatusCode.
	 */
	private static String mRmsStatusCode = RmsStatusCode.UNINIT.toString();
	/**
	 * toString yields the numeric alias, e.g. GRANTED.toString() is "8", so comparisons against
	 * getRmsStatusCode must use these strings, not enum names.
	 */
	public enum RmsStatusCode {
		UNINIT("-1"),
		OK("1"),
		REG_ERROR("2"),
		UNREG_ERROR("3"),
		GRANT_ERROR("4"),
		UNGRANT_ERROR("5"),
		REGISTERED("6"),
		UNREGISTERED("7"),
		GRANTED("8"),
		UNGRANTED("9");
		private String alias;

		private RmsStatusCode(String code){
			alias = code;
		}

		public String toString(){
			return alias;
		}
	}

	public enum CameraStatusCode{
		NOT_CONNECT(-1),
		CLOSE(0),
		PREVIEW_OPEN(1),
		CAPTURE_OPEN(2),
		PREVIEW_OPEN_CAPTURE_USE(3),
		CAPTURE_OPEN_PREVIEW_USE(4);

		 int alias;

		private CameraStatusCode(int code){
			alias = code;
		}

		public int getInt(){
			return alias;
		}
	}

	/**
	 * Starts as CLOSE and changes only through setCameraStatusCode; the capture and preview
	 * methods log it but never update it.
	 */
	private static CameraStatusCode mCameraStatusCode = CameraStatusCode.CLOSE;

	private static EvdeTo mEvdeTo = null;
	private static HandlerThread mHandlerThread = new HandlerThread("adminthread");

	static{
		// The thread has to be started here, before mHandlerLooper is built below, because
		// getLooper returns null for a thread that is not yet alive.
		mHandlerThread.start();
	}

	private final static String threadTAG = "adminthread";
	private static Handler mHandlerLooper = new Handler(mHandlerThread.getLooper());

	private static InputStream mCertStream = null;

	/**
	 * Created per instance when the controller is constructed; InitRMS must run on it before the
	 * run* methods use it.
	 */
	private ManagerClientInterface mc = ManagerClientFactory
		.CreateManagerClient();

	public static class MonitorMessage {

		/**
		 * Shared by all messages: it rises each time a message is constructed with the rsa code
		 * constant, and toString writes this shared value rather than a per-message count.
		 */
		private static int sendCount = 0;
		/**
		 * Overwritten by each parseString whose JSON carries a count, so getRevCount on any
		 * message returns the count from the most recently parsed one.
		 */
		private static int revCount = 0;
		private static final String MSG_DATA = "data";
		private static final String MSG_CODE = "code";
		private static final String MSG_COUNT = "count";
		private static final String MSG_SESSION_ID = "session_id";
		private static final String MSG_VER = "version";

		public static final String MSG_CODE_VALUE_RSA = "rsa";
		public static final String MSG_CODE_VALUE_RESPONCE = "responce";
		public static final String MSG_CODE_VALUE_CHAT = "chat";
		public static final String MSG_VER_VALUE = "1.0.0";

		private String data;
		private String code;
		private String sessionId;
		private String ver;

		public MonitorMessage(String mData, String mCode, String mSessionId,
			String mVer) {
			data = mData;
			code = mCode;
			sessionId = mSessionId;
			ver = mVer;
			if(mCode == "rsa"){
				sendCount++;
			}
		}

		/**
		 * Android's JSONObject.put drops the key when the value is null, so absent fields are
		 * omitted; returns null if building the JSON fails.
		 */
		@Override
		public String toString() {
			String jsonMsg = null;
			try {
				JSONObject sendJson = new JSONObject();
				sendJson.put(MSG_CODE, code);
				sendJson.put(MSG_DATA, data);
				sendJson.put(MSG_COUNT, sendCount);
				sendJson.put(MSG_SESSION_ID, sessionId);
				sendJson.put(MSG_VER, ver);
				jsonMsg = sendJson.toString();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return jsonMsg;
		}

		/**
		 * Missing keys leave their fields null, and malformed input or a top-level value that is
		 * not an object ends in the catch and returns null. Example:
		 * {"code":"chat","data":"x","count":3} gives code chat, data x, null session and version,
		 * and sets revCount to 3.
		 */
		public static MonitorMessage parseString(String msgStr) {
			MonitorMessage msg = null;
			try {
				Log.v(TAG, "parseString");

				JSONTokener jsonParser = new JSONTokener(msgStr);
				JSONObject node = (JSONObject) jsonParser.nextValue();

				String mCode = null;
				if (node.has(MSG_CODE)) {
					mCode = node.getString(MSG_CODE);
				}

				String mData = null;
				if (node.has(MSG_DATA)) {
					mData = node.getString(MSG_DATA);
				}

				String mSessionId = null;
				if (node.has(MSG_SESSION_ID)) {
					mSessionId = node.getString(MSG_SESSION_ID);
				}

				String mVer = null;
				if (node.has(MSG_VER)) {
					mVer = node.getString(MSG_VER);
				}

				if (node.has(MSG_COUNT)) {
					revCount = node.getInt(MSG_COUNT);
				}

				Log.v(TAG, "version:" +mVer);

				msg = new MonitorMessage(mData, mCode, mSessionId, mVer);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return msg;
		}

		public String getMessageCode() {
			return code;
		}

		public String getMessageData() {
			return data;
		}

		public int getRevCount(){
			return revCount;
		}

		public int getSendCount(){
			return sendCount;
		}

		public String getSessionId() {
			return sessionId;
		}

		public String getVersion() {
			return ver;
		}
	}

	/** 回调函数 */
	public interface MonitorCallback {
		void notifyRemoteData(String deviceId, String ressageData);
		void notifyFecthOnlineStatus(String CheckList);
	}

	public interface CheckOnlineStatusCallback {
		void setDeviceOnlineStatus(JSONObject checkOnlineResult);
	}

	public void setCheckOnlineStatusCallback(CheckOnlineStatusCallback Callback) {
		this.mCheckOnlineStatusCallback = Callback;
	}

	public void setMonitorCallback(MonitorCallback Callback) {
		this.mMonitorCallback = Callback;
	}

	/** 获取单实例. */
	public static MonitorController getInstance() {
		// The first caller creates the instance, and because mHandler is bound at construction,
		// that caller's thread is the one on which MonitorCallback runs.
		if (MonitorController.mInstance == null) {
			mInstance = new MonitorController();
		}
		return MonitorController.mInstance;
	}


    public enum MonitorErrorCode {
    	OK("ok"),
    	RSA_ERROR("rsa request invalid"),
    	CAMERA_OPEN_FAIL("camera open fail"),
    	CONFERENCE_RUNNING("conference running"),

    	MONITOR_DISABLE("monitor disable"),

    	CAMERA_OFF("camera off"),

    	NOT_GRANTED("not granted"),
    	NOT_SUPPORTED("not supported"),
    	CAMERA_INUSING("camera in using");

    	private String alias;

    	MonitorErrorCode(String code){
    		this.alias = code;
    	}
    }


	/**
	 * Set only after the capture call returns without throwing, so a failed start leaves the
	 * previous value.
	 */
	private boolean mIsInCaptrue = false;

	private boolean mIsInPreview = false;

	/**
	 * 获取数据执行
	 */
	private Handler mHandler = new Handler() {

		// The no-argument Handler binds to the constructing thread's looper. The callback is
		// checked when each message is delivered, not when it is sent, so messages arriving before
		// setMonitorCallback are discarded.
		@Override
		public void handleMessage(Message msg) {
			if (mMonitorCallback == null) {
				Log.w(TAG, "Conference Callback is null");
				return;
			}

			switch (msg.what) {
			case NotifyAppToSendRemoteData:
				if (mMonitorCallback != null) {
					String deviceId = msg.getData().getString(DEVICE_ID);
					String message = msg.getData().getString(MESSAGE);
					mMonitorCallback.notifyRemoteData(deviceId, message);
				}
				break;
			case NotifyAppFecthOnlineStatus:
				if (mMonitorCallback != null) {
					String checkList = msg.getData().getString(CHECK_LIST);
					mMonitorCallback.notifyFecthOnlineStatus(checkList);
				}
				break;
			case NotifyError:
				break;
			default:
				Log.w(TAG, "unknown message: " + msg);
				break;
			}
		}
	};

	public LinkedList<MonitorInfo> fetchMonitorList() {
		return null;
	}

	public final int NET_TYPE_UNKNOWN = 0;

	public final int NET_TYPE_WIFI = 1;

	public final int NET_TYPE_MOBILE = 2;



	/**
	 * Builds six entries with ids "0" to "5" and display names like "MonitorController3".
	 */
	public LinkedList<MonitorInfo> fetchMockMonitorList() {
		LinkedList<MonitorInfo> deviceList = new LinkedList<MonitorInfo>();
		final int count = 6;

		for (int i = 0; i < count; i++) {
			MonitorInfo mi = new MonitorInfo();
			mi.mDeviceId = String.format("%d", i);
			mi.mDisplayName = TAG + i;
			mi.mDevStatus = 0;
			// Only the last entry gets status 1, which MonitorInfo.DevStatus treats as OFFLINE;
			// the others stay 0, ONLINE.
			if (i == 5) {
				mi.mDevStatus = 1;
			}
			deviceList.add(mi);
		}
		return deviceList;
	}

	/**
	 * 封装数据，回调通知app
	 */
	public void fecthOnlineStatus(String checkList) {
		Log.v(TAG, "fecthOnlineStatus:" + checkList);

		// A null list sends nothing, so the callback never receives null.
		if (checkList != null) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString(CHECK_LIST, checkList);
			msg.setData(data);
			msg.what = NotifyAppFecthOnlineStatus;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 封装数据，回调通知app
	 */
	public void sendRemoteData(String targetDeviceId, String message) {
		Log.v(TAG, "sendRemoteData devid:" + targetDeviceId + ";msg:" + message);

		// Both values are required; if either is null, nothing is queued and no callback fires.
		if (targetDeviceId != null && message != null) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString(DEVICE_ID, targetDeviceId);
			data.putString(MESSAGE, message);
			msg.setData(data);
			msg.what = NotifyAppToSendRemoteData;
			mHandler.sendMessage(msg);
		}
	}

	public int InitRMS(InputStream cerStream) {
		mEvdeTo = new SimpleEvdeTo(new SimpleKeyStore());
		try {
			// A failed InitKey is only logged; mc.Init below still receives the same key object.
			mEvdeTo.InitKey();
		} catch (Exception exp) {
			Log.e(TAG, "InitKey failed");
		}

		int ret = 0;
		mc
			.Init(RMS_DOMAIN, RMS_PORT, cerStream,
				mEvdeTo);

		return ret;
	}

	public void UninitRMS() {
		mc.Uninit();
	}

	public MonitorController() {

	}

	public void setDeviceOnlineStatus(JSONObject checkResult) {
		// Runs synchronously on the caller's thread, unlike the Message-based notifications.
		mCheckOnlineStatusCallback.setDeviceOnlineStatus(checkResult);
	}

	public String encodeString(String data, String key) {
		byte[] encByte = null;
		String encodeMsg = null;
		try {
			// The string is turned into bytes with the platform default charset, matching the new
			// String in decodeString; failures return null.
			encByte = RSACoder.encryptByPublicKey(data.getBytes(), key);
			// DEFAULT wraps the output into lines, and decodeString decodes with the same flag, so
			// the two round-trip.
			encodeMsg = android.util.Base64.encodeToString(encByte,
				android.util.Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return encodeMsg;
	}

	public String decodeString(String data, String key) {
		String deCodeMsg = null;
		// Decoding happens before the try, so malformed Base64 throws IllegalArgumentException to
		// the caller instead of returning null.
		byte[] msgByte = android.util.Base64.decode(data,
			android.util.Base64.DEFAULT);

		byte[] decodeByte = null;
		try {
			decodeByte = RSACoder.decryptByPrivateKey(msgByte, key);
			deCodeMsg = new String(decodeByte);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return deCodeMsg;
	}

	public boolean startCapture(Context context) {
		Log.v(TAG, "startCapture mCameraStatusCode:" +mCameraStatusCode);

		boolean retCode = false;
		try{
			// Opens camera index 0; the flag and result are set only when this call does not
			// throw.
			AliVideoConference.getInstance().startLocalCapture(0);
			retCode = true;
			mIsInCaptrue = true;
		}catch(Exception ex){
			Log.v(TAG, "startCapture fail");
			ex.printStackTrace();
		}
		return retCode;
	}

	public boolean stopCapture() {
		Log.v(TAG, "stopCapture mCameraStatusCode:" +mCameraStatusCode);

		boolean retCode = false;
		try{
			AliVideoConference.getInstance().stopLocalCapture();
			retCode = true;
			mIsInCaptrue = false;
		}catch(Exception ex){
			Log.v(TAG, "stopCapture fail");
			ex.printStackTrace();
		}

		return retCode;
	}

	public SurfaceView startPreview(Context context) {
		Log.v(TAG, "startPreview mCameraStatusCode:" +mCameraStatusCode);
		return null;
	}

	public boolean stopPreview() {
		Log.v(TAG, "stopPreview mCameraStatusCode:" +mCameraStatusCode);
		boolean retCode = false;
		try{
			// Unlike stopCapture, this leaves mIsInCaptrue untouched.
			AliVideoConference.getInstance().stopLocalPreview();
			retCode = true;
		}catch(Exception ex){
			Log.v(TAG, "stopPreview fail");
			ex.printStackTrace();
		}

		return retCode;
	}

	public boolean getCaptureStatus() {

		return mIsInCaptrue;
	}

	public void setIsInMonitor(boolean flag){
		mIsInMonitor = flag;
	}

	public boolean getIsInMonitor(){
		return mIsInMonitor;
	}

	public Handler getHandlerLooper() {
		return mHandlerLooper;
	}

	public void runRegister(final String devId, final String pubRasKey, final String
		devName, final ManagerClientInterface.RegisterResponseProcessor cb,
		long timeoutms) {
		Log.v(TAG, "Run Register:" + devId);
		// Unlike the other run methods, this waits timeoutms before calling Register. All of them
		// run mc calls on the single admin thread, so requests execute one at a time and a delayed
		// register can run after requests posted later.
		getHandlerLooper().postDelayed(new Runnable() {
			public void run() {
				Log.v(TAG, "run Register");
				mc.Register(devId, pubRasKey, devName, cb);
			}
		}, timeoutms);
	}

	public void runUndoRegister(final String devId,
			final ManagerClientInterface.UndoRegisterResponseProcessor cb,
			long timeoutms) {
		Log.v(TAG, "Run Undo Register:" + devId);
		getHandlerLooper().post(new Runnable() {
			public void run() {
				Log.v(TAG, "run Undo Register");
				mc.UndoRegister(devId, cb);
			}
		});
	}

	public void runGetDevTaobaoIDList(final String devId, final String priRasKey,
			final ManagerClientInterface.GetDevTaobaoIDListProcessor cb) {
		Log.v(TAG, "Run Get Dev TaobaoIDList:" + devId);
		getHandlerLooper().post(new Runnable() {
			public void run() {
				mc.GetDevTaobaoIDList(devId, cb);
			}
		});
	}

	public void runGetTaobaoIDDevList(final String taobaoID, final String token,
			final ManagerClientInterface.GetTaobaoIDDevListProcessor cb) {
		Log.v(TAG, "runGetTaobaoIDDevList, taobaoID: " + taobaoID);
		getHandlerLooper().post(new Runnable() {
			public void run() {
				mc.GetTaobaoIDDevList(taobaoID, token, cb);
			}
		});
	}

	public void setRmsStatusCode(String statusCode) {
		Log.v(TAG, "rms status code is:" + statusCode);
		mRmsStatusCode = statusCode;
	}

	public String getRmsStatusCode() {
		return mRmsStatusCode;
	}

	public void setCameraStatusCode(CameraStatusCode code){
		Log.v(TAG, "set camera status code is:" + code);
		mCameraStatusCode = code;
	}

	public CameraStatusCode getCameraStatusCode(){
		return mCameraStatusCode;
	}

	public int getCurrentThreadID(){
		int pid = 0;
		// Returns the process id, which getCurrentProcessMobileMeter uses to build its /proc path.
		pid = android.os.Process.myPid();
		return pid;
	}

	public long getCurrentProcessMobileMeter(int pid){

		long bytes = 0;
		// Reads the Linux per-interface counters as seen from this process, e.g. pid 1234 gives
		// /proc/1234/net/dev.
		String NetStatPath = "/proc/" + pid +"/net/dev";
		FileReader rfile;
		rfile = null;
		try {
			rfile = new FileReader(NetStatPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// A missing or unreadable file yields 0 bytes.
		if (rfile == null) {
			return bytes;
		}
		BufferedReader in =  new BufferedReader(rfile,500);
		try {
			String line="";
			while((line = in.readLine()) != null)
			{
				line = line.trim();
				Log.i(TAG, "0428test line:" + line);
				// Lines are checked in file order and the loop stops at the first line whose name
				// starts with rmnet0, ccmni0 or ppp0, so only that one interface is counted; with
				// no match the result is 0.
				if(line.startsWith("rmnet0")){
					//rmnet0: 5142813094 4519915 0 0 0 0 0 0 1644748902 4173730 0 0 0 0 0 0
					//rmnet0: rec bytes  rec packets 0 0 0 0 0 0 send bytes send packets
					String[] segs = line.split("\\s+");
					Long rec = Long.valueOf(segs[1]);
					Long send = Long.valueOf(segs[9]);
					// Traced on the sample line: splitting on whitespace makes segs[1] 5142813094
					// received bytes and segs[9] 1644748902 sent bytes, totalling 6787561996.
					bytes = rec + send;
					break;
				}
				else if(line.startsWith("ccmni0")){
					//ccmni0: 5142813094 4519915 0 0 0 0 0 0 1644748902 4173730 0 0 0 0 0 0
					//ccmni0: rec bytes  rec packets 0 0 0 0 0 0 send bytes send packets
					String[] segs = line.split("\\s+");
					Long rec = Long.valueOf(segs[1]);
					Long send = Long.valueOf(segs[9]);
					bytes = rec + send;
					break;
				}
				else if(line.startsWith("ppp0")){
					//Inter-|   Receive                                                |  Transmit
					//	 face |bytes    packets errs drop fifo frame compressed multicast|bytes    packets errs drop fifo colls carrier compressed
					//	 lo: 28220713   97953    0    0    0     0          0         0 28220713   97953    0    0    0     0       0          0
					//	 ippp0: 637871684  616922    0    0    0     0          0         0 643891948  587357    0    0    0     0       0          0
					//	 nas0: 0       0    0    0    0     0          0         0        0       0    0    0    0     0       0          0
					//	 rmnet0: 5142813094 4519915    0    0    0     0          0         0 1644748902 4173730    0    0    0     0       0          0
					//	 ippp0: rec bytes  rec packets 0 0 0 0 0 0 send bytes send packets 0 0 0 0 0 0
					String[] segs = line.split("\\s+");
					Long rec = Long.valueOf(segs[1]);
					Long send = Long.valueOf(segs[9]);
					bytes = rec + send;
					break;
				}
			}
		} catch (NumberFormatException e) {

			// bytes is assigned only after both numbers parse, so a bad number leaves the total
			// from before that line, which is 0.
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		try {
			// Closed on every path that opened the file, whether or not a line matched.
			in.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return bytes;

	}

	// 检查网络状态，判断是否可观看视频
	public int checkNetworkType(Context mContext) {
		try {
			// Returns NET_TYPE_UNKNOWN when there is no active network, when it is unavailable,
			// for types other than Wi-Fi and mobile, or when the lookup throws.
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfoActivity = connectivityManager
				.getActiveNetworkInfo();
			if (mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable()) {
				// NetworkInfo 为空或者不可用
				return NET_TYPE_UNKNOWN;
			} else {
				// NetworkInfo不为null开始判断是网络类型
				int netType = mobNetInfoActivity.getType();
				if (netType == ConnectivityManager.TYPE_WIFI) {
					// wifi net处理
					return NET_TYPE_WIFI;
				} else if (netType == ConnectivityManager.TYPE_MOBILE) {
					return NET_TYPE_MOBILE;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return NET_TYPE_UNKNOWN;
	}

	public InputStream readCertFromAsset(Context context){

		String CertName = "verisign.cer";
		Log.v(TAG, "Cername:" +CertName);

		try {
			// The stream is also kept in the static mCertStream, replaced on every call and set to
			// null if the asset cannot be opened.
			mCertStream = context.getResources().getAssets().open(CertName);
		} catch (Exception exp) {
			 exp.printStackTrace();
			 mCertStream = null;
		}

		return mCertStream;
	}

	       //cmns link status
        private static final int CMNS_STAT_UNKNOWN = 0;
        private static final int CMNS_STAT_CONNECTED = 1;
        private static final int CMNS_STAT_DISCONNECTED = 2;
	/**
	 * Three-state link status that stays UNKNOWN until setCmnsLinkStat is called; cmnsLinkOk
	 * treats UNKNOWN the same as DISCONNECTED.
	 */
	private static int mCmnsLinkStat = CMNS_STAT_UNKNOWN;

	public void setCmnsLinkStat(boolean stat){
		Log.v(TAG,"setCmnsLinkStat:" +stat);
		if(stat){
			mCmnsLinkStat = CMNS_STAT_CONNECTED;
		}else{
			mCmnsLinkStat = CMNS_STAT_DISCONNECTED;
		}
	}

	public boolean cmnsLinkOk(){

		return (mCmnsLinkStat == CMNS_STAT_CONNECTED);
	}

		//rtmp link status
        private static final int RTMP_STAT_UNKNOWN = 0;
        private static final int RTMP_STAT_CONNECTED = 1;
        private static final int RTMP_STAT_DISCONNECTED = 2;
	/**
	 * Same three states as the cmns link; rtmpLinkOk is true only after setRtmpLinkStat(true).
	 */
	private static int mRtmpLinkStat = RTMP_STAT_UNKNOWN;

	public void setRtmpLinkStat(boolean stat){
		Log.v(TAG, "setRtmpLinkStat" +stat);
		if(stat){
			mRtmpLinkStat = RTMP_STAT_CONNECTED;
		}else{
			mRtmpLinkStat = RTMP_STAT_DISCONNECTED;
		}
	}

	public boolean rtmpLinkOk(){
		Log.v(TAG, "mRtmpLinkStat" + mRtmpLinkStat +"   RTMP_STAT_CONNECTED" +RTMP_STAT_CONNECTED);
		return(mRtmpLinkStat == RTMP_STAT_CONNECTED);
	}
	/**
	 * Per-instance, unlike the static link and monitor flags, so it is only meaningful on the
	 * getInstance controller.
	 */
	private boolean isMonitorActivityOn = false;
	public boolean getMonitorActivityState(){
		return isMonitorActivityOn;

	}
	public void setMonitorActivityState(boolean isMonitorActivityOn){
		this.isMonitorActivityOn = isMonitorActivityOn;
	}

}
