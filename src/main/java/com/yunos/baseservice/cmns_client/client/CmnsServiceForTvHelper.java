/*
 * Runs an Android service that keeps a push connection alive for client apps and exposes it over
 * AIDL. onCreate puts an EventsHandler and the cache directory into the static LoginStatus, then
 * registers one receiver that turns screen, network, logout, connect-request and alarm broadcasts
 * into EventsHandler calls. The binder methods read and write the same static LoginStatus flags,
 * so broadcasts and remote calls share that state. initConnection must run before network-change
 * events can reconnect, because it is the only code here that sets LoginStatus.isInit.
 */
package com.yunos.baseservice.cmns_client.client;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.yunos.tvhelper.Manifest;
import com.yunos.baseservice.cmns_client.config.Config;
import com.yunos.baseservice.cmns_client.sdk.CmnsClientSDK;
import com.yunos.baseservice.cmns_client.sdk.MessageResult;
import com.yunos.baseservice.cmns_client.utils.SystemTools;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CmnsServiceForTvHelper extends Service {

    /**
     * Action of the alarm broadcast that drives heartbeats; the receiver below treats it as a cue
     * to ping the server.
     */
    public final static String pushAlarm = "com.yunos.baseservice.pushAlarm";
    /**
     * Kept in a field so onDestroy can unregister the same instance that registerEvents
     * registered.
     */
    private BroadcastReceiver broadcastReceiver = null;

    @Override
    public void onCreate() {
        super.onCreate();
        SystemTools.userDebugLog("!!!!!!!!!!BaseService is starting!!!!!!!!!");
        // Created before registerEvents, because every branch of the receiver calls
        // LoginStatus.eventsHandler.
        LoginStatus.eventsHandler = new EventsHandler(CmnsServiceForTvHelper.this);
        LoginStatus.cacheFilePath = getCacheDir().getAbsolutePath();
        registerEvents();

    }

    private void registerEvents() {
        SystemTools.DebugLog("register events");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    LoginStatus.eventsHandler.screenLocked();
                }
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    LoginStatus.eventsHandler.screenUnLocked();
                }
                // On each alarm, at most one ping is sent, and only while a connection object
                // exists and the connected flag is set.
                if (intent.getAction().equals(pushAlarm)) {
                    SystemTools.userDebugLog("Hey!!! Receive an alarm message");
                    if (LoginStatus.connection != null && LoginStatus.isConnected) {// 当与服务器联通的时候才会发送心跳包
                        // The first alarm after a connection only clears connectFirst, so the ping
                        // starts on the second alarm.
                        if (LoginStatus.connectFirst) {
                            SystemTools.userDebugLog("First connected ,send nothing");
                            LoginStatus.connectFirst = false;
                        } else {
                            if (LoginStatus.isConnected && LoginStatus.eventsHandler != null) {
                                SystemTools.userDebugLog("alarm is active ! start to send  ping requeset");
                                LoginStatus.eventsHandler.sendPingReq();
                            } else {
                                SystemTools.userDebugLog("Do nothing, LoginStatus.connection = "
                                        + LoginStatus.isConnected);
                            }
                        }

                    }
                }

                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    SystemTools.userDebugLog("Receive Events of NetworkStatus change,isAvailable:"
                            + SystemTools.isNetworkAvailable(context) + ",isconnecting:" + LoginStatus.isConnecting
                            + ",isInit" + LoginStatus.isInit);
                    // For example, with the network up, isConnecting false and isInit true,
                    // isConnecting is set to true before startToConnect, so a second connectivity
                    // broadcast arriving during the attempt does not start another one.
                    if (SystemTools.isNetworkAvailable(context) && !LoginStatus.isConnecting && LoginStatus.isInit) {
                        LoginStatus.isConnecting = true;
                        SystemTools.userDebugLog("Network is ok");
                        SystemTools.userDebugLog("startToConnect when network is ok");
                        LoginStatus.eventsHandler.startToConnect();
                    } else if (!SystemTools.isNetworkAvailable(context) && LoginStatus.isConnecting) {
                        LoginStatus.isConnecting = false;
                        SystemTools.userDebugLog("Attention!!!Network is gone!!!!");
                        if (LoginStatus.isConnected) {
                            LoginStatus.eventsHandler.closeMqttClient();
                        }
                    }
                }

                if ("com.yunos.tvhelp.USER_LOGOUT".equals(intent.getAction())) {
                    LoginStatus.eventsHandler.userLogout();
                }

                // An app can send this action to force a connection attempt, which skips the
                // network and isInit checks used above.
                if (intent.getAction().equals("com.yunos.cmns.ConnectForApp")) {
                    SystemTools.userDebugLog("startToConnect when receive broadcast");
                    LoginStatus.eventsHandler.startToConnect();
                }
            }

        };
        IntentFilter sysIntentFilter = new IntentFilter();
        /*
         * 屏幕锁屏时创建的事件
         */
        sysIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        /*
         * 屏幕解锁时创建的事件
         */
        sysIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        /*
         * 若用户删除本次登录时动作信息
         */
        sysIntentFilter.addAction("com.yunos.tvhelp.USER_LOGOUT");
        /*
         * 网络状态更改时的响应事件
         */
        sysIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        /*
         * 请求建立连接时触发此事件
         */
        sysIntentFilter.addAction("com.yunos.cmns.ConnectForApp");
        /*
         * 当收到一个alarm包应该给服务器发送一个“我活着”的消息
         */
        sysIntentFilter.addAction(pushAlarm);
        // Only senders holding this permission can deliver to the receiver; the null handler runs
        // onReceive on the main thread.
        registerReceiver(broadcastReceiver, sysIntentFilter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
    }

    // AIDL实现
    private CmnsClientSDK.Stub mBinder = new CmnsClientSDK.Stub() {
        /**
         * 用户每次登录初始化
         *
         */
        @Override
        public void initConnection(String certInfo, String accountToken) throws RemoteException {
            // Any exception here is swallowed, so the remote caller gets no error back.
            try {
                // Both values come from the caller's certInfo and stay in LoginStatus until the
                // next initConnection.
                LoginStatus.packageName = SystemTools.getPackageName(certInfo);
                LoginStatus.fingerPrint = SystemTools.getFingerPrint(certInfo);
                // Setting isInit allows later connectivity broadcasts to start reconnecting.
                LoginStatus.isInit = true;
                // If a connection already exists, it is not reopened; the client only broadcasts
                // its connected state again, with argument 0.
                if (LoginStatus.isConnected && LoginStatus.eventsHandler.getmMqttClient() != null) {
                    LoginStatus.eventsHandler.getmMqttClient().sendConnectedBroadcast(0);
                } else {
                    SystemTools.userDebugLog("startToConnect when inicConnection");
                    LoginStatus.AccountToken = accountToken;
                    // connectType 1 marks a login connection, and the token is saved first so
                    // startToConnect can use it.
                    LoginStatus.connectType = 1;//login 状态
                    LoginStatus.eventsHandler.startToConnect();
                }
            } catch (Exception e) {

            }
        }

        @Override
        public String getDeviceId() throws RemoteException {
            // The result is the open UDID with "02" in front, e.g. a UDID of "abc" gives "02abc".
            return "02" + SystemTools.getOpenUdid(CmnsServiceForTvHelper.this.getApplicationContext());
        }

        @Override
        public void sendMessage(String certInfo, String data, final String kp,
                final MessageResult msgResult) throws RemoteException {
            // Identity is taken from certInfo, not from the binder caller, and is sent as a small
            // JSON object with fingerprint and packageName keys.
            String packageName = SystemTools.getPackageName(certInfo);
            String fingerPrint = SystemTools.getFingerPrint(certInfo);
            JSONObject certObj = new JSONObject();
            try {
                certObj.put("fingerprint", fingerPrint);
                certObj.put("packageName", packageName);
            } catch (JSONException e) {
                // If put fails, the error is only printed and the object may lack a key.
                e.printStackTrace();
            }
            // On any empty field, missing handler or client, no network or no connection object,
            // the callback gets {"success": false} right away; otherwise the MQTT client reports
            // the result through the same callback.
            if (fingerPrint.equals("") || packageName.equals("") || kp.equals("")
                    || LoginStatus.eventsHandler == null
                    || LoginStatus.eventsHandler.getmMqttClient() == null
                    || !SystemTools.isNetworkAvailable(CmnsServiceForTvHelper.this
                            .getApplicationContext()) || LoginStatus.connection == null) {
                HashMap<String, Object> result = new HashMap<String, Object>();
                result.put("success", false);
                msgResult.msgResult(result);
                return;
            }
            LoginStatus.eventsHandler.getmMqttClient().sendMessageByKp(certObj, data, kp,
                    msgResult);
        }

        @Override
        public boolean isConnected() throws RemoteException {
            return LoginStatus.isConnected;
        }

        @Override
        public void sendMessageByToken(String certInfo, String data, final String deviceToken,
                final MessageResult msgResult) throws RemoteException {
            // Works like sendMessage, but sends to a device token instead of a kp.
            String packageName = SystemTools.getPackageName(certInfo);
            String fingerPrint = SystemTools.getFingerPrint(certInfo);
            JSONObject certObj = new JSONObject();
            try {
                certObj.put("fingerprint", fingerPrint);
                certObj.put("packageName", packageName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The guard checks deviceToken where sendMessage checks kp; a failure is reported only
            // through the callback.
            if (fingerPrint.equals("") || packageName.equals("") || deviceToken.equals("")
                    || LoginStatus.eventsHandler == null
                    || LoginStatus.eventsHandler.getmMqttClient() == null
                    || !SystemTools.isNetworkAvailable(CmnsServiceForTvHelper.this
                            .getApplicationContext()) || LoginStatus.connection == null) {
                HashMap<String, Object> result = new HashMap<String, Object>();
                result.put("success", false);
                msgResult.msgResult(result);
                return;
            }
            LoginStatus.eventsHandler.getmMqttClient().sendMessageByToken(certObj, data,
                    deviceToken, msgResult);
        }

        @Override
        public void sendAppData(String certInfo, String data, final String action,
                final MessageResult msgResult) throws RemoteException {
            // Same flow as the other senders; here the payload is checked for emptiness and action
            // is passed through unchecked.
            String packageName = SystemTools.getPackageName(certInfo);
            String fingerPrint = SystemTools.getFingerPrint(certInfo);
            JSONObject certObj = new JSONObject();
            try {
                certObj.put("fingerprint", fingerPrint);
                certObj.put("packageName", packageName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (fingerPrint.equals("") || packageName.equals("") || data.equals("")
                    || LoginStatus.eventsHandler == null
                    || LoginStatus.eventsHandler.getmMqttClient() == null
                    || !SystemTools.isNetworkAvailable(CmnsServiceForTvHelper.this
                            .getApplicationContext()) || LoginStatus.connection == null) {
                HashMap<String, Object> result = new HashMap<String, Object>();
                result.put("success", false);
                msgResult.msgResult(result);
                return;
            }
            // From here the MQTT client owns msgResult and reports the outcome.
            LoginStatus.eventsHandler.getmMqttClient().sendAppData(certObj, data, action,
                    msgResult);
        }

        @Override
        public void setConnectionRetryCount(int count) {
            SystemTools.userDebugLog("setConnectionRetryCount count:" + count);
            // Writes a static setting without a range check, so it applies to any later reads of
            // Config.retryCount.
            Config.retryCount = count;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        SystemTools.userDebugLog("onBind");
        // The service is also started, not only bound, so its lifetime no longer depends on
        // binding alone.
        startService(intent);
        // Every client gets the same binder instance, and with it the shared static LoginStatus.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        SystemTools.userDebugLog("onUnbind");
        // Stopping on unbind ends the started state from onBind, so the service is destroyed once
        // no client is bound.
        stopSelf();
        // The default Service return value is false, so onRebind is not used.
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Unregistered first so no broadcast reaches the handler during teardown.
        unregisterReceiver(broadcastReceiver);
        // Cleared so nothing reading the static flag during teardown sees a live connection.
        LoginStatus.isConnected = false;
        SystemTools.userDebugLog("destroy service");
        // Ends the whole process, so all static LoginStatus and Config state is discarded along
        // with it.
        System.exit(0);
        super.onDestroy();
    }
}
