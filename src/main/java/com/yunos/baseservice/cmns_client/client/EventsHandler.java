/*
 * Drives the push connection's life cycle for the service: connecting on a worker thread,
 * authenticating, configuring the shared MqttClient, retrying failed connects, and reacting to
 * screen and logout events. startToConnect is the single entry point; it uses
 * LoginStatus.connectingNow as a guard and spawns StartThead, which runs createConnect and then
 * createMqttClient. Screen events are debounced by 3-second Timers that send a ping on unlock or a
 * pong on lock, and only when the state differs from LoginStatus.screenFlag. All state that is
 * shared with the service, the receiver and the connection lives in LoginStatus statics.
 */
package com.yunos.baseservice.cmns_client.client;

import android.content.Context;

import com.yunos.baseservice.cmns_client.config.Config;
import com.yunos.baseservice.cmns_client.heartbeat.HeartBeatAlgorithm;
import com.yunos.baseservice.cmns_client.utils.NetworkType;
import com.yunos.baseservice.cmns_client.utils.SystemTools;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsHandler {

	private MqttClient mMqttClient = null;  					// MqttClient实例
	private Context mContext = null;
	private int currentScreen = 1;								// 当前屏幕状态 1未锁屏，0锁屏
	private JSONObject mqttObj = null;
	private Timer LockedTimer = null;							// 定时器，收到锁屏事件后经过3s再发送锁屏信息
	private Timer unLockedTimer = null;							// 定时器，收到解屏事件后经过3s再发送解屏信息
	private Timer retryTimer = null;							// 定时器，建立连接失败后重试链接
	private StartThead startThead = null;
	private HeartBeatAlgorithm mHeartBeat = null;
	private UserAuthen mAuth;

	public EventsHandler(Context context) {
		// The heartbeat algorithm is seeded with the per-network table from initHeartBeat and then
		// handed to the client in createMqttClient; one MqttClient and one UserAuthen are reused
		// for every reconnect.
		mHeartBeat = new HeartBeatAlgorithm(initHeartBeat());
		mMqttClient = new MqttClient(context);
		mAuth = new UserAuthen();
		mContext = context;
	}
	
	public UserAuthen getmAuth() {
		return mAuth;
	}

	public MqttClient getmMqttClient() {
		return mMqttClient;
	}

	/**
	 * 开始创建连接 启动一个子线程去完成耗时操作 防止ANR
	 */
	public synchronized void startToConnect() {
		SystemTools.DebugLog("LoginStatus.isConnected = " + LoginStatus.isConnected
				+ ",LoginStatus.connectingNow = " + LoginStatus.connectingNow);
		// connectingNow stays true from here until a failure path resets it, so repeated calls
		// from alarms, broadcasts or retries start at most one connect attempt at a time; the flag
		// is cleared again right away if there is no network.
		if (!LoginStatus.isConnected && !LoginStatus.connectingNow) {

			LoginStatus.connectingNow = true;
			if (!SystemTools.isNetworkAvailable(mContext)){
				SystemTools.DebugLog("Network is not available,return......");
				LoginStatus.connectingNow = false;
				return;
			}
            // Any earlier worker thread is interrupted and dropped before a new one starts, so
            // only the newest attempt is tracked.
            if (startThead != null) {
    			startThead.interrupt();
    			startThead = null;
    		}
			mqttObj = new JSONObject();
			startThead = new StartThead();
			startThead.start();

		} else {

			SystemTools.DebugLog("You hava already connected or connecting now ,return......");
		}
	}

	/**
	 * 鉴权及获取ws_ip
	 *
	 */
	private void createConnect() {

		SystemTools.userDebugLog("!!!createConnect is startting!!!");
		String uuid = SystemTools.getCloudUUID();
		String imei = SystemTools.getOpenUdid(mContext);

		mAuth.setUuid(uuid);
		mAuth.setImei(imei);
		SystemTools.DebugLog("uuid is = "+uuid + ",imei is = " + imei);
		// Both failure paths clear connectingNow; if they did not, every later startToConnect
		// would be refused as "already connecting".
		if (!mAuth.authenticate()) {
			SystemTools.DebugLog("authenticate failed, reason : all is null");
			LoginStatus.connectingNow = false;
		} else {
			mqttObj = mAuth.getAuthInfo();
			if (mqttObj == null){
				SystemTools.DebugLog("sorry auth failed");
				LoginStatus.connectingNow = false;
			} else{	
				try {
					// The client id is added to the auth JSON, so the MqttClient receives it
					// together with the credentials.
					mqttObj.put("clientId", mAuth.generateClientId());
				} catch (JSONException e) {			
					e.printStackTrace();
				}
				createMqttClient(mqttObj);
			}
		}
	}
	/**
	 * 创建MqttClient用于连接，设置Auth，HeartBeat，HostInfo,NetWorkType,EventsHandler,SIM
	 * 
	 * @param obj
	 */
	private void createMqttClient(JSONObject obj) {
		String type = NetworkType.getActiveNetworkType(mContext);
		String sim = SystemTools.getNetworkOperator(mContext);
		mMqttClient.setAuth(obj);
		mMqttClient.setHeartBeat(mHeartBeat);
		mMqttClient.setHostInfo();
		mMqttClient.setNetworkType(type);
		mMqttClient.setEventsHandler(this);
		try {
			// The operator string is parsed as an int; a non-numeric, empty or null value makes
			// parseInt throw, and the SIM is then set to 0.
			mMqttClient.setSim(Integer.parseInt(sim));
		} catch (Exception e) {
			mMqttClient.setSim(0);
		}
		// The network is checked again because authentication ran on a worker thread and
		// connectivity may have dropped meanwhile; on failure both flags are cleared, so a later
		// startToConnect can try again.
		if (!SystemTools.isNetworkAvailable(mContext)) {
			SystemTools.DebugLog("error: network is not available,connect is fail");
			LoginStatus.isConnected = false;
			LoginStatus.connectingNow = false;
		} else
		mMqttClient.connectInit();
	}

	/**
	 * 接收屏幕解屏事件的处理，置当前屏幕状态为解锁，若此时定时器没有停止则停止定时器, 开启定时器准备3s后发送解锁信息
	 *
	 */
	public void screenUnLocked() {
		SystemTools.DebugLog("Come on !!!!Screen is unlocked");
		unLockedTimer = new Timer();
		currentScreen = 1;
		// A pending lock report is cancelled, so a quick lock followed by an unlock within 3 s
		// sends only the unlock report.
		if (LockedTimer != null) {
			LockedTimer.cancel();
			LockedTimer = null;
		}
		unLockedTimer.schedule(new UnLockedTask(), 3 * 1000);
	}

	public synchronized void sendPingReq(){
		// If the probe timer is not cancelled within 10 s, probeTimeOutTask closes the connection.
		LoginStatus.probeTimeOut = new Timer();
		LoginStatus.probeTimeOut.schedule(new probeTimeOutTask(), 10 * 1000);
		mMqttClient.sendPingReq();
		SystemTools.DebugLog("send ping request");
	}

	/**
	 * 接收屏幕锁屏事件的处理，置当前屏幕状态为锁屏，若此时定时器没有停止则停止定时器, 开启定时器准备3s后发送锁屏信息
	 * 
	 */
	public void screenLocked() {
		SystemTools.DebugLog("Look!!!Screen is locked,connection count = "
				+ LoginStatus.connectCount);
		currentScreen = 0;
		LockedTimer = new Timer();
		// This mirrors screenUnLocked: a pending unlock report is cancelled, so the last screen
		// event in any 3 s window wins.
		if (unLockedTimer != null) {
			unLockedTimer.cancel();
			unLockedTimer = null;
		}
		LockedTimer.schedule(new lockedTask(), 3 * 1000);
	}

	/**
	 * 用户注销的处理 置用户登录状态为not login，newuserlogin 为true ，disconnect当前连接
	 */
	public void userLogout() {
		SystemTools.DebugLog("Aliyun account is deleted");
		LoginStatus.isLogin = false;
		LoginStatus.connectType = 0;//未注册状态
		LoginStatus.newUserLogin = true;
		// The user-delete message is sent over the still-open connection before the token is
		// cleared and the client disconnects.
		toDeleteUser();
		LoginStatus.AccountToken = "";
		SystemTools.DebugLog("disconnectClient when userLogout");
		disconnectClient();
	}
	
	/**
	 * 清除用户缓存并调用用户登出接口
	 */
	public void toDeleteUser() {
		clearTokenCache();
		mAuth.initPropertype();
		if (mMqttClient != null) {
			if (LoginStatus.isConnected){
				SystemTools.DebugLog("start to send deleteUser info");		
				mMqttClient.sendUserDelete();
			}
			else
				SystemTools.DebugLog("delete user failed , connected is "
						+ LoginStatus.isConnected);
		}
	}
	/**
	 * 客户端close连接
	 */
	public void closeMqttClient(){
		SystemTools.DebugLog("close Mqtt Client");
		if (LoginStatus.connection != null) {
			try {
				LoginStatus.connection.close();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * 客户端disconnect连接
	 */
	public void disconnectClient() {
		SystemTools.DebugLog("disconnect Mqtt Client");
		if (LoginStatus.connection != null) {
			try {
				LoginStatus.connection.disconnect();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * 清除TokenCache
	 */
	public void clearTokenCache() {
		mAuth.clearTokenCache();
	}
	/**
	 * 清除SessionCache
	 */
	public void clearSessionCache() {
		mAuth.clearSessionCache();
	}
	/**
	 * 初始化HeartBeat参数
	 * @return
	 */
	public JSONObject initHeartBeat() {
		JSONObject heartBeat = new JSONObject();
		try {
			heartBeat.put("wifi", 300);
			heartBeat.put("hspa", 300);
			heartBeat.put("edge", 300);
			heartBeat.put("evdo", 300);
			// Ethernet gets double the value given to the wireless types.
			heartBeat.put("ethernet", 600);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return heartBeat;
	}
	/**
	 * pushSwitch控制是否接受消息
	 * @param open
	 */
	public void pushSwitch(boolean open) {

		JSONObject isAcceptedMsg = new JSONObject();
		try {
			// The switch is sent as 1 or 0, and only while connected; when disconnected the call
			// is silently dropped.
			isAcceptedMsg.put("isAcceptedMsg", (open ? 1 : 0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (mMqttClient != null && LoginStatus.isConnected)
			mMqttClient.sendUserInfo(isAcceptedMsg, false);
	}
	/**
	 * 建立连接失败后重试
	 */
	public void retry(){
		LoginStatus.failedCount ++;
		SystemTools.DebugLog("do retrying! count = "+LoginStatus.failedCount);
		// Example with retryCount 3: failures 1 and 2 each schedule a retry in 10 s; failure 3
		// schedules none, resets the count to 0, clears the cached WS IP and broadcasts code 1. In
		// this handler failedCount only rises from 1, so with -1 the reset branch is never taken.
		if (Config.retryCount == -1 || LoginStatus.failedCount < Config.retryCount) {
			retryTimer = new Timer();
			retryTimer.schedule(new retryTask(), 10 * 1000);
		}
		if (LoginStatus.failedCount == Config.retryCount) {
			SystemTools.DebugLog("failedCount = "+LoginStatus.failedCount+", clearWSIpCache.");
			LoginStatus.failedCount = 0;
			mAuth.clearWsIpCache();
			mMqttClient.sendConnectedBroadcast(1);
		}
	}
	/**
	 * 停止重试
	 */
	public void stopRetry(){
		if (retryTimer != null){
			SystemTools.DebugLog("!!!!stop retry!!!!");
			retryTimer.cancel();
			retryTimer = null;
		}
	}


	/**
	 * 启动创建连接线程 耗时操作完成创建连接，不阻塞UI线程
	 *
	 */
	private class StartThead extends Thread {

		@Override
		public void run() {
			SystemTools.DebugLog("StartThead is running ");
			createConnect();
		}

	}

	/**
	 * 收到解屏事件的三秒后定时发送解屏信息
	 *
	 */
	class UnLockedTask extends TimerTask {
		/**
		 * On unlock, a missing connection triggers a reconnect instead of a report; otherwise a
		 * ping is sent only when the server's last known state (screenFlag) is not already
		 * unlocked.
		 */
		public void run() {
			SystemTools.DebugLog("Make Sure Screen Unlocked,ready to send unlocked message");
			if (!LoginStatus.isConnected) {
				SystemTools.DebugLog("LoginStatus.isConnected is false,startToConnect when unlocked ... ");
				startToConnect();
			}else if (currentScreen == LoginStatus.screenFlag) {
				SystemTools.DebugLog("Don't send .because the same status with serve,screenFlag is "
						+ currentScreen + ",return...");
			} else {
				LoginStatus.screenFlag = 1;
				sendPingReq();
				SystemTools.DebugLog("LoginStatus.screenFlag = " + LoginStatus.screenFlag
						+ ",currentScreen = " + currentScreen);
			}
		}
	}
    /**
     * Runs only if the ping reply did not cancel LoginStatus.probeTimeOut within 10 s; closing the
     * client leaves reconnection to the connection's own handlers.
     */
    class probeTimeOutTask extends TimerTask{

		@Override
		public void run() {
			SystemTools.DebugLog("Receive response message time out, start to connect");
			EventsHandler.this.closeMqttClient();
			LoginStatus.probeTimeOut = null;
		}
		
	}

	/**
	 * 收到锁屏事件的三秒后定时发送锁屏信息
	 *
	 */
	class lockedTask extends TimerTask {
		public void run() {

			SystemTools.DebugLog("ready to send locked message");
			// The lock report is a pong rather than a ping; screenFlag is set to 0 only when
			// connected and a client exists, so a skipped report is tried again on the next lock.
			if (currentScreen == LoginStatus.screenFlag) {
				SystemTools.DebugLog("Don't send .because the same status with serve,sreenFlag = "
						+ LoginStatus.screenFlag);
				return;
			}
			if (!LoginStatus.isConnected) {
				SystemTools.DebugLog("LoginStatus.isConnected is false,return... ");
				return;
			}
			if (mMqttClient == null) {
				SystemTools.DebugLog("mqttClint is null,return...");
				return;
			}
			LoginStatus.screenFlag = 0;
			mMqttClient.sendPong();
			SystemTools.DebugLog("send pong success");
			SystemTools.DebugLog("LoginStatus.screenFlag = " + LoginStatus.screenFlag
					+ ",currentScreen = " + currentScreen);
		}

	}
	class retryTask extends TimerTask{

		@Override
		public void run() {
			SystemTools.DebugLog("Start to retry,startToConnect when retry");
			startToConnect();
		}
		
	}

}
