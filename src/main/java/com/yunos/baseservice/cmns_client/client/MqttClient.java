/*
 * Keeps one device's MQTT push connection alive: finds a server address, connects, reacts to the
 * connection's lifecycle, and publishes compressed JSON messages upstream. setHostInfo and setAuth
 * (or the setters) must fill host, port and credentials, and a HeartBeatAlgorithm and
 * EventsHandler must be set, before connectInit is called. connectInit configures the shared
 * LoginStatus.connection, installs the listener and starts connecting only when no connection is
 * counted as live. Connection state lives in the static LoginStatus fields, which the callbacks
 * here update and which other parts of the program read. Every outgoing payload is a JSON object
 * compressed with ZLibUtils and flagged with "isCompress" in the publish options.
 */
package com.yunos.baseservice.cmns_client.client;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.aliyun.mqtt.client.MQTTClient;
import com.aliyun.mqtt.client.callback.Callback;
import com.aliyun.mqtt.client.callback.Listener;
import com.aliyun.mqtt.core.message.ConnAckMessage;
import com.aliyun.mqtt.core.message.Message;
import com.aliyun.mqtt.core.message.PingReqMessage;
import com.aliyun.mqtt.core.message.PingRespMessage;
import com.aliyun.mqtt.core.message.PongMessage;
import com.aliyun.mqtt.core.message.PublishMessage;
import com.yunos.baseservice.cmns_client.cache.FileCache;
import com.yunos.baseservice.cmns_client.heartbeat.HeartBeatAlgorithm;
import com.yunos.baseservice.cmns_client.message.MessageHandler;
import com.yunos.baseservice.cmns_client.sdk.MessageResult;
import com.yunos.baseservice.cmns_client.utils.NetworkType;
import com.yunos.baseservice.cmns_client.utils.SystemTools;
import com.yunos.baseservice.cmns_client.utils.ZLibUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttClient {
    /**
     * Credentials copied from the auth JSON by setAuth; clientId is also passed to the heartbeat
     * algorithm.
     */
    private String clientId;
    private String username;
    private String password;
    private String secretKey;
    /**
     * Seconds value chosen by the heartbeat algorithm in keepAlive; it also drives the push alarm
     * once connected.
     */
    private short keepalive;
    private String heartNetworktype;
    private int sim;
    private String TAG = LoginStatus.TAG;
    private Context mContext;
    private String host = null;
    /**
     * A null host or a zero port means no usable server address yet, and connectInit refuses to
     * run in that case.
     */
    private int port = 0;
    private String networkType;
    private HeartBeatAlgorithm mHeartBeat;
    private EventsHandler mEventsHandler;
    /**
     * The values last sent to the server by getUserInfo; later calls send only the fields that
     * differ from these.
     */
    private String mLanguage = "";
    private String mTerminal = "";
    private String mRom = "";
    private String mNetworkType = "";
    private String mFotaParam = "";
    private JSONObject mLocation = null;

    public MqttClient(Context context) {
        mContext = context;
    }

    public EventsHandler getEventsHandler() {
        return mEventsHandler;
    }

    public void setEventsHandler(EventsHandler eventsHandler) {
        this.mEventsHandler = eventsHandler;
    }

    public String getHeartNetworktype() {
        return this.heartNetworktype;
    }

    public void setHeartNetworktype(final String networktype) {
        this.heartNetworktype = networktype;
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(final int port) {
        this.port = port;
    }

    public String getClientId() {
        return this.clientId;
    }

    public void setClientId(final String clientId) {
        this.clientId = clientId;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public String getSecretKey() {
        return this.secretKey;
    }

    public void setSecretKey(final String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * Has a side effect: it first re-runs keepAlive, so each call refreshes keepalive and
     * heartNetworktype from the heartbeat algorithm before returning.
     */
    public short getKeepalive() {
        keepAlive();
        return this.keepalive;
    }

    public String getNetworkType() {
        return this.networkType;
    }

    public void setNetworkType(final String networkType) {
        this.networkType = networkType;
    }

    public int getSim() {
        return this.sim;
    }

    public void setSim(final int sim) {
        this.sim = sim;
    }

    public HeartBeatAlgorithm getHeartBeat() {
        return this.mHeartBeat;
    }

    public void setHeartBeat(final HeartBeatAlgorithm heartBeat) {
        this.mHeartBeat = heartBeat;
    }

    /**
     * All four keys must be present: a missing key stops at that point, leaving earlier fields
     * updated and later ones unchanged.
     */
    public void setAuth(JSONObject auth) {
        try {
            this.username = auth.getString("username");
            this.password = auth.getString("password");
            this.clientId = auth.getString("clientId");
            this.secretKey = auth.getString("secretKey");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Points the shared MQTT connection at the current server, restarts heartbeat tracking and, if
     * no connection is counted as live, starts a new connect. An existing open connection is
     * closed and the same MQTTClient object is reused rather than replaced.
     */
    public void connectInit(){
        // Without an address nothing can be dialed, so both "connecting" flags are cleared and the
        // caller is left to retry later.
        if (this.host == null || this.port == 0) {
            SystemTools.userDebugLog("Error host and port, maybe network is unreachable");
            LoginStatus.isConnecting = false;
            LoginStatus.connectingNow = false;
            return;
        }

        if (LoginStatus.connection != null) {
            if (!LoginStatus.connection.closed()) {
                SystemTools.DebugLog("CloseClient when connectInit");
                LoginStatus.connection.close();
            }
        } else {
            LoginStatus.connection = new MQTTClient();
        }

        LoginStatus.connection.setHost(this.host, this.port);
        LoginStatus.connection.setClientID(this.clientId);
        LoginStatus.connection.setUsername(this.username);
        LoginStatus.connection.setPassword(this.password);

        // getKeepalive refreshes this.keepalive, so the heartbeat start on the next lines sees the
        // same value; for example, a chosen keepalive of 240 gives the server 540 seconds of
        // slack.
        LoginStatus.connection.setKeepAlive((short)(this.getKeepalive() + 300));
        SystemTools.DebugLog("**********heartBeat start*************");

        this.mHeartBeat.start(this.clientId, this.keepalive, this.heartNetworktype);

        // connectCount goes up in onConnected and down in onDisconnected, so a positive count
        // means a connection is already up and a second connect is skipped.
        if (LoginStatus.connectCount < 1) {
            // The listener must be installed before connect so that onConnected and any early
            // publishes are not missed.
            connectListener();
            connectStart();
        } else {
            SystemTools.DebugLog("connection count = " + LoginStatus.connectCount + ", don't start to connect ");
            LoginStatus.connectingNow = false;
        }
    }

    /**
     * Installs the callbacks that keep LoginStatus in step with the live connection: ping
     * handling, incoming publishes, and the connected and disconnected transitions.
     */
    public void connectListener(){
        LoginStatus.connection.setListener(new Listener() {
            @Override
            public void onPingReq(Message message) {
                SystemTools.DebugLog("!!!Receive pingreq!!!");
                // A server ping is answered at once with a ping response queued on the same
                // connection.
                LoginStatus.connection.addSendMessage(new PingRespMessage(), null);
            }

            @Override
            public void onPingResp(Message message) {
                SystemTools.DebugLog("!!!Receive pingresp!!!");
                // A ping response proves the link is alive, so any pending probe timeout is
                // cancelled and cleared so it cannot fire later.
                if(LoginStatus.probeTimeOut != null) {
                    SystemTools.DebugLog("probeTimeOut cancel");
                    LoginStatus.probeTimeOut.cancel();
                    LoginStatus.probeTimeOut = null;
                }
            }

            @Override
            public void onPublish(PublishMessage message) {
                // Each incoming publish gets a fresh MessageHandler built from the message, the
                // context and the secret key; nothing here keeps a reference to it.
                new MessageHandler(message, mContext, secretKey);
            }

            @Override
            public void onDisconnected() {
                // Resets all login flags and lowers connectCount so that connectInit will allow a
                // new connect.
                LoginStatus.isConnected = false;
                LoginStatus.isLogin = false;
                LoginStatus.connectFirst = true;
                LoginStatus.connectCount --;
                SystemTools.userDebugLog("Sorry!!!onDisconnected,connectCount is " + LoginStatus.connectCount);
                if(mHeartBeat != null) {
                    // Ends the current heartbeat round with the disconnect time, so the algorithm
                    // can judge how long the last keepalive survived.
                    mHeartBeat.end(System.currentTimeMillis(), clientId, keepalive, networkType);
                } else {
                    SystemTools.DebugLog("mHeartBeatAlgorithm is null");
                }
                LoginStatus.isConnecting = false;
                SystemTools.cancelPushAlarm(mContext);
                // Status 1 tells listening apps the push channel is down; a reconnect is attempted
                // only when the network is reachable.
                sendConnectedBroadcast(1);
                if (SystemTools.isNetworkAvailable(mContext)) {
                    SystemTools.DebugLog("startToConnect when onDisconnected");
                    mEventsHandler.startToConnect();
                }
            }

            @Override
            public void onConnected() {
                // Any pending retry cycle from earlier failures is stopped now that the connection
                // is up.
                mEventsHandler.stopRetry();
                LoginStatus.isConnected = true;
                LoginStatus.connectCount ++;
                // The push alarm is scheduled using the keepalive computed during connectInit.
                SystemTools.startPushAlarm(mContext, keepalive);
                // A connectType of 0 marks a connection without a user login; any other value
                // counts as logged in.
                if (LoginStatus.connectType == 0){
                    LoginStatus.isLogin = false;
                } else {
                    LoginStatus.isLogin = true;
                }
                LoginStatus.failedCount = 0;
                SystemTools.userDebugLog("Congratulation!!!onConnected, ,connectCount is " + LoginStatus.connectCount);
                SystemTools.DebugLog("Login connectType == " + LoginStatus.connectType);
                SystemTools.DebugLog("LoginStatus.isLogin == " + LoginStatus.isLogin);
                SystemTools.DebugLog("LoginStatus.isConnected == " + LoginStatus.isConnected);

                // User info goes out first on each connect: the full set after a new login,
                // otherwise only the fields that changed.
                sendUserInfo(getUserInfo(), true);
                sendConnectedBroadcast(0);
            }
        });
    }

    /**
     * Starts the asynchronous connect. A failure triggers the EventsHandler retry cycle, while a
     * nonzero CONNACK code is handled below. A zero code does nothing here, because onConnected in
     * the listener sets the connected state.
     */
    public void connectStart(){
        LoginStatus.connection.connect(false, new Callback<ConnAckMessage>() {
            @Override
            public void onFailure(final Throwable value) {
                LoginStatus.isConnected = false;
                LoginStatus.connectingNow = false;
                SystemTools.cancelPushAlarm(mContext);
                SystemTools.DebugLog("Sorry, connection failure:" + value.getMessage());
                mEventsHandler.retry();
            }
            @Override
            public void onSuccess(final ConnAckMessage value) {
                LoginStatus.connectingNow = false;
                byte returnCode = value.getAck();
                SystemTools.userDebugLog("returnCode:" + returnCode);
                // For example, code 5 clears the token cache and the account token and broadcasts
                // 2; it then also reaches the else branch below and broadcasts 1. Code 4 clears
                // the session and retries without a broadcast. Any other nonzero code broadcasts 1
                // only.
                if (returnCode != 0) {
                    LoginStatus.isConnected = false;
                    SystemTools.cancelPushAlarm(mContext);
                    if (returnCode == 5) {
                        SystemTools.DebugLog("clear tokenCache");
                        mEventsHandler.clearTokenCache();
                        LoginStatus.AccountToken = "";
                        sendConnectedBroadcast(2);
                    }
                    if (returnCode == 4) {
                        SystemTools.DebugLog("clear session and start to retry");
                        mEventsHandler.clearSessionCache();
                        mEventsHandler.retry();
                    } else {
                        sendConnectedBroadcast(1);
                    }
                }
            }
        });
    }

    /**
     * Broadcasts the connection state to apps through the "com.yunos.cmns.ConnectStatus" action;
     * this class sends 0 on connect, 1 on disconnect or refusal, and 2 after the token is cleared.
     */
    public void sendConnectedBroadcast(int status) {
        try {
            final Intent myIntent = new Intent();
            myIntent.setAction("com.yunos.cmns.ConnectStatus");
            myIntent.putExtra("status", status);
            SystemTools.DebugLog("sendBroadcast to app, status:" + status);
            mContext.sendBroadcast(myIntent);
        } catch (Exception e) {
            Log.e(TAG, "sendBroadcastToApp error, " + e);
        }
    }

    /**
     * Publishes the user-info delta on the "__BROADCAST__" topic. The outcome is only logged and
     * there is no retry, so a failed publish leaves the server without this update.
     */
    public void sendUserInfo(final JSONObject userInfo, boolean isSubscribe) {
        final byte[] infoByte = packageUserInfo(userInfo);
        final JSONObject obj = new JSONObject();
        try {
            // The server is told the payload is compressed, matching the ZLibUtils compression
            // done by packageUserInfo.
            obj.put("isCompress", true);
        } catch (final JSONException e1) {
            e1.printStackTrace();
        }

        // Assumes LoginStatus.connection already exists; this is called from onConnected, so it
        // does there.
        LoginStatus.connection.publish("__BROADCAST__", infoByte, obj, (byte)1, false, new Callback<Message>() {
            @Override
            public void onSuccess(final Message value) {
                SystemTools.DebugLog("publish sendUserInfo topics success");
            }

            @Override
            public void onFailure(final Throwable value) {
                SystemTools.DebugLog("publish sendUserInfo topics failed, error:" + value.getMessage());
            }
        });
    }

    /**
     * Sends app data aimed at a key given by kp on the "UpstreamMessage" topic, and reports the
     * outcome to the caller as a map holding one "success" boolean.
     */
    public void sendMessageByKp(final JSONObject certObj, final String data, final String kp, final MessageResult msgResult) {
        final byte[] infoByte = packageInfoByKp(certObj, data, kp);
        final JSONObject obj = new JSONObject();
        try {
            obj.put("isCompress", true);
        } catch (final JSONException e1) {
            e1.printStackTrace();
        }
        LoginStatus.connection.publish("UpstreamMessage", infoByte, obj, (byte)1, false, new Callback<Message>() {
            @Override
            public void onSuccess(final Message value) {
                SystemTools.DebugLog("publish sendMessageByKp topics success");
                // The caller's callback gets true on publish success and false on failure; a
                // RemoteException from delivering that result is only printed.
                final HashMap result = new HashMap();
                result.put("success", true);
                try {
                    msgResult.msgResult(result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(final Throwable value) {
                SystemTools.DebugLog("publish sendMessageByKp topics failed, error:" + value.getMessage());
                final HashMap result = new HashMap();
                result.put("success", false);
                try {
                    msgResult.msgResult(result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as sendMessageByKp, but the payload names its target by device token instead of
     * kp.
     */
    public void sendMessageByToken(final JSONObject certObj, final String data, final String deviceToken, final MessageResult msgResult) {
        final byte[] infoByte = packageInfoByToken(certObj, data, deviceToken);
        final JSONObject obj = new JSONObject();
        try {
            obj.put("isCompress", true);
        } catch (final JSONException e1) {
            e1.printStackTrace();
        }
        LoginStatus.connection.publish("UpstreamMessage", infoByte, obj, (byte)1, false, new Callback<Message>() {
            @Override
            public void onSuccess(final Message value) {
                SystemTools.DebugLog("publish sendMessageByToken topics success");
                final HashMap result = new HashMap();
                result.put("success", true);
                try {
                    msgResult.msgResult(result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(final Throwable value) {
                SystemTools.DebugLog("publish sendMessageByToken topics failed, error:" + value.getMessage());
                final HashMap result = new HashMap();
                result.put("success", false);
                try {
                    msgResult.msgResult(result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as the other upstream senders, but the caller supplies the action name instead of
     * the fixed "forward".
     */
    public void sendAppData(final JSONObject certObj, final String data, final String action, final MessageResult msgResult) {
        final byte[] infoByte = packageAppData(certObj, data, action);
        final JSONObject obj = new JSONObject();
        try {
            obj.put("isCompress", true);
        } catch (final JSONException e1) {
            e1.printStackTrace();
        }
        LoginStatus.connection.publish("UpstreamMessage", infoByte, obj, (byte)1, false, new Callback<Message>() {
            @Override
            public void onSuccess(final Message value) {
                SystemTools.DebugLog("publish sendAppData topics success");
                final HashMap result = new HashMap();
                result.put("success", true);
                try {
                    msgResult.msgResult(result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(final Throwable value) {
                SystemTools.DebugLog("publish sendAppData topics failed, error:" + value.getMessage());
                final HashMap result = new HashMap();
                result.put("success", false);
                try {
                    msgResult.msgResult(result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Publishes a "deleteUser" request on the broadcast topic; like sendUserInfo, it only logs the
     * outcome.
     */
    public void sendUserDelete() {
        final byte[] infoByte = packageDeleteUser();
        final JSONObject obj = new JSONObject();
        try {
            obj.put("isCompress", true);
        } catch (final JSONException e1) {
            e1.printStackTrace();
        }

        LoginStatus.connection.publish("__BROADCAST__", infoByte, obj, (byte)1, false, new Callback<Message>() {
            @Override
            public void onSuccess(final Message value) {
                SystemTools.DebugLog("publish deleteUser topics success");
            }

            @Override
            public void onFailure(final Throwable value) {
                SystemTools.DebugLog("publish deleteUser topics failed, error:" + value.getMessage());
            }
        });
    }

    /**
     * Asks the heartbeat algorithm for a keepalive based on the lower-cased network type and SIM
     * value, then stores the returned network type and keepalive. networkType must be set before
     * this runs.
     */
    public void keepAlive() {
        String type = this.networkType;
        int sim = this.sim;
        // An unset SIM value of 0 is replaced by a fixed value so the algorithm always receives
        // one.
        if (sim == 0) {
            sim = 46000; // default
        }
        final JSONObject heartResult = mHeartBeat.getKeepalive(type.toLowerCase(), sim);
        try {
            heartNetworktype = heartResult.getString("networkType");
            // The int from the algorithm is narrowed to short. If a key is missing, the error is
            // logged and fields not yet assigned keep their previous values.
            this.keepalive = (short) heartResult.getInt("keepalive");
            SystemTools.DebugLog("networkType:" + heartNetworktype + ",keeplive:" + keepalive + ",sim:" + sim);
        } catch (JSONException e) {
            Log.e(TAG, "keepalive error:", e);
        }
    }

    /**
     * Queues a pong on the shared connection if one exists; any error from queuing is ignored.
     */
    public void sendPong(){
        if (LoginStatus.connection != null) {
            try {
                LoginStatus.connection.addSendMessage(new PongMessage(), null);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Queues a ping request. A probe timeout held in LoginStatus is cancelled when the matching
     * response arrives in onPingResp.
     */
    public void sendPingReq(){
        if (LoginStatus.connection != null) {
            try {
                LoginStatus.connection.addSendMessage(new PingReqMessage(), null);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Resolves the server address into host and port, first from a 12-hour file cache and
     * otherwise by an HTTP lookup. Paths that fail without reaching an assignment leave host and
     * port as they were.
     */
    public void setHostInfo(){
        final FileCache wsipCacheFile = new FileCache("ipCacheFile.cache", 12 * 60 * 60 * 1000); // default 12 hour

        if (wsipCacheFile.valid()) {
            String[] wsip = wsipCacheFile.get().split(":");
            SystemTools.DebugLog("use ip cache");
            if (wsip.length == 2) {
                host = wsip[0];
                port = Integer.parseInt(wsip[1]);
                SystemTools.userDebugLog("ws location = " + host + ":"+ port);
            } else {
                SystemTools.userDebugLog("ws host cache error");
            }
        } else {
            try {
                String httpServer = "http://cmns.example:80";
                HttpGet httpRequest = new HttpGet(httpServer);
                HttpParams params = new BasicHttpParams();
                // Both the connect and read timeouts are 5000 ms, so the lookup cannot block
                // connection setup for long.
                HttpConnectionParams.setConnectionTimeout(params, 5000);
                HttpConnectionParams.setSoTimeout(params, 5000);
                DefaultHttpClient httpClient = new DefaultHttpClient(params);

                HttpResponse httpResponse = httpClient.execute(httpRequest);

                if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {

                    String hostInfo = EntityUtils.toString(httpResponse.getEntity());
                    SystemTools.userDebugLog("hostInfo from server: " + hostInfo);

                    try{
                        // A body longer than 100 characters is treated as a redirect page rather
                        // than a server list, so the address is cleared and connectInit will
                        // refuse to connect.
                        if (hostInfo.length() > 100) {
                            //redirect instead of host
                            SystemTools.DebugLog("***redirect****");
                            host = null;
                            port = 0;
                        } else {
                            JSONArray jsonArray = new JSONArray(hostInfo);
                            // The reply is a JSON array of candidates, and SelectNearestService
                            // picks one as a "host:port" string.
                            SelectNearestService sns = new SelectNearestService(jsonArray);
                            String[] ws_server = sns.getNearestIp().split(":");
                            if (ws_server.length == 2) {
                                host = ws_server[0];
                                port = Integer.parseInt(ws_server[1]);
                            } else {
                                host = null;
                                port = 0;
                                SystemTools.DebugLog("getNearestIP errpr : ip = null:0");
                            }
                            SystemTools.userDebugLog("ws location = " + host + ":"+ port);
                            // Only a complete address is cached, so a bad reply is not reused for
                            // the next 12 hours.
                            if (host != null && port != 0) {
                                wsipCacheFile.update(host + ":" + port);
                            } else {
                                SystemTools.userDebugLog("Get error host and port");
                            }
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    SystemTools.DebugLog("error:" + httpResponse.getStatusLine().getStatusCode());
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch(IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the user-info payload. On a new login it returns every field and clears newUserLogin;
     * otherwise it returns only the fields that changed since the last call, plus isAcceptedMsg
     * every time.
     */
    public JSONObject getUserInfo() {
        final JSONObject jsonDat = new JSONObject();

        SystemTools.DebugLog("getUserInfo, LoginStatus.newUserLogin = "+ LoginStatus.newUserLogin);

        try {
            // The flag is cleared before anything is gathered, so even if gathering fails
            // part-way, the next call sends deltas rather than a full set.
            if (LoginStatus.newUserLogin == true) {
                //first time, send all user info
                LoginStatus.newUserLogin = false;

                mLanguage = Locale.getDefault().toString(); // eg. en_US;
                jsonDat.put("language", mLanguage);

                mTerminal = SystemTools.getDeviceModel();
                jsonDat.put("terminal", mTerminal);

                mRom = Build.VERSION.RELEASE;
                jsonDat.put("rom", mRom);

                mNetworkType = NetworkType.getActiveNetworkType(mContext);
                jsonDat.put("networking", mNetworkType);

                mFotaParam = SystemTools.getFotaParam();
                jsonDat.put("fotaParam", mFotaParam);

                mLocation = getLocation();

                // devType is sent as a constant 3 only in the full set.
                jsonDat.put("devType", 3);

                jsonDat.put("loc", mLocation);

                final boolean pushAllowed = SystemTools.isPushAllowed(mContext) == 1;
                jsonDat.put("isAcceptedMsg", pushAllowed);
            } else {
                // not new login, update changed user info, if any
                if (!mLanguage.equals(Locale.getDefault().toString())) {
                    mLanguage = Locale.getDefault().toString();
                    jsonDat.put("language", Locale.getDefault().toString());
                }

                if (!mTerminal.equals(SystemTools.getDeviceModel())){
                    mTerminal = SystemTools.getDeviceModel();
                    jsonDat.put("terminal", SystemTools.getDeviceModel());
                }

                if (!mRom.equals(Build.VERSION.RELEASE)) {
                    mRom = Build.VERSION.RELEASE;
                    jsonDat.put("rom", Build.VERSION.RELEASE);
                }

                if (!mNetworkType.equals(NetworkType.getActiveNetworkType(mContext))) {
                    mNetworkType = NetworkType.getActiveNetworkType(mContext);
                    jsonDat.put("networking", NetworkType.getActiveNetworkType(mContext));
                }

                if (!mFotaParam.equals(SystemTools.getFotaParam())) {
                    mFotaParam = SystemTools.getFotaParam();
                    jsonDat.put("fotaParam", SystemTools.getFotaParam());
                }

                // Locations are compared by their JSON text through compareJSON, so a change from
                // a value to null also counts as a change.
                JSONObject loc = getLocation();
                if (!compareJSON(loc, mLocation)) {
                    mLocation = loc;
                    jsonDat.put("loc", loc);
                }

                jsonDat.put("isAcceptedMsg", SystemTools.isPushAllowed(mContext));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return jsonDat;
    }

    /**
     * Two nulls count as equal; otherwise both must be non-null and have identical toString
     * output.
     */
    private boolean compareJSON(JSONObject a, JSONObject b) {
        if ((a == null && b == null) ||
                (a != null && b != null && a.toString().equals(b.toString()))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a location object from a 6-hour file cache, or from the cell location, falling back
     * to the Wi-Fi BSSID on a Wi-Fi network. The result can be null, and only non-null results are
     * cached.
     */
    public JSONObject getLocation() {
        final FileCache locationCacheFile = new FileCache("locationCacheFile.cache", 6 * 60 * 60 * 1000); // default 6 hour

        JSONObject jsonLoc = null;
        try {
            if (locationCacheFile.valid()) {
                jsonLoc = new JSONObject(locationCacheFile.get());
            } else {
                final String networking = NetworkType.getActiveNetworkType(mContext);
                jsonLoc = SystemTools.getCellLocation(mContext);
                // The BSSID fallback applies only when no cell location was found and the active
                // network type is exactly "WIFI".
                if (jsonLoc == null && "WIFI".equals(networking)) {
                    jsonLoc = new JSONObject();
                    jsonLoc.put("wifi", SystemTools.getWifiBSSID(mContext));
                }
                if (jsonLoc != null) {
                    locationCacheFile.update(jsonLoc.toString());
                }
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        return jsonLoc;
    }

    /**
     * Wraps the user info in the CMTP1.0 envelope {"pro","act","dat"} with act "updateInfo", then
     * zlib-compresses the JSON text.
     */
    private byte[] packageUserInfo(JSONObject userInfo) {
        final String pro = "CMTP1.0";
        final String act = "updateInfo";
        final JSONObject dat = userInfo;
        final JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("pro", pro);
            msgObj.put("act", act);
            msgObj.put("dat", dat);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        SystemTools.DebugLog("send user Info:" + msgObj.toString());
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return ZLibUtils.compress(msgObj.toString().getBytes());
    }

    /**
     * Builds the same envelope with act "verifyCert" and the given object as dat.
     */
    private byte[] packageCentInfo(JSONObject centInfo) {
        final String pro = "CMTP1.0";
        final String act = "verifyCert";
        final JSONObject dat = centInfo;
        final JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("pro", pro);
            msgObj.put("act", act);
            msgObj.put("dat", dat);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return ZLibUtils.compress(msgObj.toString().getBytes());
    }

    /**
     * Builds the envelope with act "deleteUser" and an empty string as dat.
     */
    private byte[] packageDeleteUser() {
        final String pro = "CMTP1.0";
        final String act = "deleteUser";
        final String dat = "";
        final JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("pro", pro);
            msgObj.put("act", act);
            msgObj.put("dat", dat);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        SystemTools.DebugLog("send delete user:" + msgObj.toString());
        return ZLibUtils.compress(msgObj.toString().getBytes());
    }

    /**
     * Upstream payloads use a flat layout with no "pro" envelope: the certificate's fingerprint
     * and packageName, the target key, a fixed "forward" action and the raw data. A missing
     * certificate key stops the build at that point, but the partial object is still compressed
     * and returned.
     */
    private byte[] packageInfoByKp(JSONObject certObj, String data, String kp) {
        final JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("fingerprint", certObj.getString("fingerprint"));
            msgObj.put("packageName", certObj.getString("packageName"));
            msgObj.put("kp", kp);
            msgObj.put("action", "forward");
            msgObj.put("dat", data);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return ZLibUtils.compress(msgObj.toString().getBytes());
    }

    /**
     * Same layout as packageInfoByKp, with the target given as "deviceToken" instead of "kp".
     */
    private byte[] packageInfoByToken(JSONObject certObj, String data, String deviceToken) {
        final JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("fingerprint", certObj.getString("fingerprint"));
            msgObj.put("packageName", certObj.getString("packageName"));
            msgObj.put("deviceToken", deviceToken);
            msgObj.put("action", "forward");
            msgObj.put("dat", data);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return ZLibUtils.compress(msgObj.toString().getBytes());
    }

    /**
     * Same layout again, except there is no target field and the caller chooses the action.
     */
    private byte[] packageAppData(JSONObject certObj, String data, String action) {
        final JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("fingerprint", certObj.getString("fingerprint"));
            msgObj.put("packageName", certObj.getString("packageName"));
            msgObj.put("action", action);
            msgObj.put("dat", data);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return ZLibUtils.compress(msgObj.toString().getBytes());
    }
}
