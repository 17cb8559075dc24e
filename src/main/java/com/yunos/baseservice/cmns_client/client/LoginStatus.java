/*
 * Process-wide state held as plain static fields, which the service, its receiver, EventsHandler,
 * its timers and worker thread, and the connection code read and write directly.
 */
package com.yunos.baseservice.cmns_client.client;

import com.aliyun.mqtt.client.MQTTClient;

import java.util.Timer;

public class LoginStatus {
	
	public static boolean isLogin = false;						// 记录当前用户登录状态 boolean 默认：false
	public static boolean isConnected = false;					// 如果连接已建立 值为true，未建立 值为false
	public static int connectCount = 0;							// 保存连接次数
	public static boolean connectFirst = true;					// 第一次心跳包不发送
	public static int screenFlag = 1;							// 初始为解屏状态
	/**
	 * A null value is treated as "not ready": the binder send methods reply with failure, and
	 * heartbeats are skipped.
	 */
	public static MQTTClient connection = null;
	public static String deviceOpenUdid;
	public static String cacheFilePath;
	public static String TAG = "cmns_client";
	public static String packageName;
	public static String fingerPrint;
	public static int  connectType = 0;							//建立不同类型socket连接 0：未注册，1：注册
	public static boolean newUserLogin = true;					//当前是否有新用户登录 boolean 默认：true
	public static boolean isConnecting = false;					//当前网络是否处于连接网络状态
	public static boolean connectingNow = false;				//当前是否正在建立连接
	/**
	 * Set by initConnection; until it is set, network-change broadcasts never start a connection.
	 */
	public static boolean isInit = false;
	public static Timer probeTimeOut = null;					//探测回复超时
	/**
	 * EventsHandler.retry increments this value and sets it back to 0 when it reaches
	 * Config.retryCount.
	 */
	public static int failedCount = 0;
	public static int restartAlarm = 0;
	public static EventsHandler eventsHandler = null;
	public static String AccountToken = "";						//账号token
	
}
