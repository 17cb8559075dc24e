/*
 * Bridges Java to a native library that runs the network loop for a remote-control connection to a
 * TV. The constructor starts one process-wide thread running the native threadLoop. start, stop,
 * sendMouseData and stopDetect call the native connect, close, sendData and destroy. The native
 * side calls the private onRC methods, which log and post Messages to mHandler so the onClient
 * handlers run on the Handler's thread. In onRCRead, a successful login response that carries
 * projection parameters becomes a DevInfo reported through the listener.
 */
package com.yunos.tvhelper.devmgr;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacketFactory;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginResp;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RCDeviceDetectCenter {

	final static String TAG = "RCDeviceDetectCenter";
	/**
	 * Static, so only the first instance starts the native loop, and later instances share it.
	 */
	static Thread sNetThread = null;
	
	final static int Msg_Connect = 1;
	final static int Msg_Close	  = 2;
	final static int Msg_Error    = 3;
	final static int Msg_Data   = 4;
	
	DevDetectListenerInterface mCallback = null;

    @SuppressLint("HandlerLeak")
	Handler mHandler = new Handler () {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case Msg_Connect:
				onClientConnect(msg.arg1);
				break;
			case Msg_Close:
				onClientClose();
				break;
			case Msg_Error:
				onClientError(msg.arg1);
				break;
			case Msg_Data:
				onClientRead(msg.arg1,(byte[])msg.obj);
				break;
			}
		}
	};

	static {
		try {
			// A load failure is only logged, and construction still proceeds.
			System.loadLibrary("input_boost");
		} catch (UnsatisfiedLinkError e) {    
			Log.i(TAG, "System.loadLibrary fail");
        	e.printStackTrace();
       } 
	}
	

	public RCDeviceDetectCenter(DevDetectListenerInterface cb) {
		  if (sNetThread == null) {
	            sNetThread = new Thread() {
	                @Override
	                public void run() {
	                    threadLoop();
	                }
	            };
	            sNetThread.start();
	        }
		  // Each instance keeps its own listener even though the loop thread is shared.
		  mCallback = cb;
	}

	public void start(String ip, int port)
	{
		connect(ip, port);
	}
	
	public void stop()
	{
		close();
	}

	public int sendSensorData(int type, int x, int y, int z)
	{
		return 0;
	}
	
	public int sendMouseData(int eventtype, int type, int x, int y, int code, int value)
	{
		// The code comes before x and y in the output: type 1, x 10, y 20, code 272 and value 1
		// give "[1,272,10,20,1]". Locale.US keeps the digits ASCII, and the method returns 0
		// whatever sendData reports.
		String send_str = String.format(Locale.US,"[%d,%d,%d,%d,%d]", type, code, x, y, value);
		
		sendData(eventtype, send_str.getBytes());
			
		return 0;
	}
	
	/* handled on the handler's thread */
	private void onClientConnect(int status) {
		Log.d(TAG, "onClientConnect: " + status);
	}

	private void onClientClose() {
		Log.d(TAG, "onClientClose");
	}
	
	private void onClientError(int err) {
		Log.d(TAG, "onClientError: " + err);
	}

	private void onClientRead(int type, byte[] b) {
		Log.d(TAG, "onClientRead:");
	}
	
	/* called from native code */
	private void onRCConnect(int status) {
		Log.d(TAG, "onConnect: " + status);
		
		// Posting hands the event from the native caller's thread to mHandler's thread.
		Message msg = new Message();
		msg.what = Msg_Connect;
		msg.arg1 = status;
		mHandler.sendMessage(msg);
	}
	
	private void onRCClose() {
		Log.d(TAG, "onClose");
		
		Message msg = new Message();
		msg.what = Msg_Close;
		mHandler.sendMessage(msg);
	}

	private void onRCError(int err) {
		Log.d(TAG, "onError: " + err);
		
		Message msg = new Message();
		msg.what = Msg_Error;
		msg.arg1 = err;
		mHandler.sendMessage(msg);
	}
	
	private void onRCRead(int type, String ip, byte[] b) {
		// login response packet
		if (type == 10100) {
			boolean bSucc = false;
			ByteBuffer buf = ByteBuffer.wrap(b);
			BaseIdcPacket packet = IdcPacketFactory.createPacket(type);
			int projection_feature = -1;
			int projection_port = -1;
			if (packet.decode(buf)) {
				IdcPacket_LoginResp in = (IdcPacket_LoginResp)packet;
				// The response counts as a successful login only when both the connection key and
				// the version are positive.
				if (in.mConnKey > 0 && in.mVer > 0) {
					bSucc = true;
				}
				if (bSucc) {
					Log.v(TAG, in.param_toString());
					Log.v(TAG, "ip = " + ip);
					// Without a "mediaprojection" parameter, no device is reported.
					if (in.mDdhParams.containsKey("mediaprojection")) {
						byte[] projection = in.mDdhParams.get("mediaprojection");
						String res = null;
						try {
							res = new String(projection, "UTF-8");
							Log.v(TAG,"mediaprojection:" + res);
							try{
								// get throws JSONException when "features" or "projectionport" is
								// missing, in which case the device is not reported; each value
								// passes through objectToInt.
								JSONObject jsonObject = new JSONObject(res);
								Object obj = jsonObject.get("features");
								projection_feature = objectToInt(obj);
								obj = jsonObject.get("projectionport");
								projection_port = objectToInt(obj);

								DevInfo devInfo = new DevInfo();
								
								devInfo.mDevName = in.mDevName;
								// A null or empty device name falls back to the sender's IP.
								if (devInfo.mDevName == null || devInfo.mDevName.length() == 0) {
									devInfo.mDevName = ip;
								}
								devInfo.mDevUUID = in.mDevUuid;
								devInfo.setIp(ip);
								devInfo.mModel = in.mDevModel;
								devInfo.mProjectionPort = projection_port;
								
								if (mCallback != null) {
									mCallback.deviceAdded(devInfo);
								}
							}catch (JSONException e){
								e.printStackTrace();
							}
						} catch (UnsupportedEncodingException e) {
						}
					}
				}
				Log.v(TAG, "projection_features = " + projection_feature + " projection_port = " + projection_port);
			}
		}
		
		Log.d(TAG, "onRecvData:");
		

		// Every packet, whether a login response or not, is forwarded to the handler as Msg_Data
		// with its raw bytes.
		Message msg = new Message();
		msg.what = Msg_Data;
		msg.arg1 = type;
		msg.obj = b;
		mHandler.sendMessage(msg);
	}

	private void onNativeCrashed() {
		
	}

	
	/**
	 * Accepts a String of digits or an Integer; "8080" gives 8080, "abc" gives -1, and any other
	 * type, such as a Long or Double, gives -1.
	 */
	private int objectToInt(Object obj) {
		int res = -1;
		if (obj instanceof String) {
			String str_obj = (String)obj;
			try {
				res = Integer.parseInt(str_obj);
			} catch (NumberFormatException e) {
				Log.v(TAG, "object is not string type!");
			}
		} else if (obj instanceof Integer) {
			res = (Integer)obj;
		}
		return res;
	}


	/**
	 * Tears down the native side through destroy, whereas stop only closes the connection through
	 * close.
	 */
	public void stopDetect() {
		destroy();
	}
	
	private native void threadLoop();
	private native int destroy();
	private native int close();
	private native int connect(String ip, int port);
	private native int sendData(int type, byte[] data);
	private native int getLoopState();
}
