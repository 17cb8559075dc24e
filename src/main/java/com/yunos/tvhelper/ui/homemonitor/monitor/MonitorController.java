/*
 * Holds process-wide state for a home-monitoring feature and routes its work between threads. A
 * lazily created shared instance wraps a manager client: registration and device-list requests are
 * posted to one background HandlerThread, while online-status and remote-data requests go through
 * a Handler to the registered MonitorCallback. Static fields keep the monitor, camera, RMS and
 * link statuses, so every instance sees the same values; the callbacks, manager client and capture
 * flag belong to each instance. InitRMS must run before the run* methods, since it gives the
 * manager client its host, port, certificate stream and key holder. MonitorMessage builds and
 * parses the JSON messages exchanged with a peer.
 */
package com.yunos.tvhelper.ui.homemonitor.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Base64;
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
    public static final String DEV_ID = "dev_id";
    public static final String KEY = "key";
    public static final String KP = "kp";
    private static final String threadTAG = "adminthread";

    /**
     * Holds the stream most recently opened by readCertFromAsset, or null after a failed open.
     */
    private static InputStream mCertStream = null;
    private static MonitorController mInstance = null;
    private static boolean mIsInMonitor = false;
    /**
     * Stored as the enum's string alias, so it starts as "-1" from UNINIT; setRmsStatusCode
     * accepts any string, not only these aliases.
     */
    private static String mRmsStatusCode = RmsStatusCode.UNINIT.toString();
    private static CameraStatusCode mCameraStatusCode = CameraStatusCode.CLOSE;
    private static EvdeTo mEvdeTo = null;

    /**
     * Started once in the static initializer; every run* job executes one at a time on this
     * thread, off the caller's thread.
     */
    private static HandlerThread mHandlerThread = new HandlerThread(threadTAG);
    private static Handler mHandlerLooper;

    private MonitorCallback mMonitorCallback = null;
    private CheckOnlineStatusCallback mCheckOnlineStatusCallback = null;

    /**
     * The int alias runs from -1 to 4 through getInt; this class only stores and logs the value
     * and never derives it from the camera.
     */
    public enum CameraStatusCode {
        NOT_CONNECT(-1),
        CLOSE(0),
        PREVIEW_OPEN(1),
        CAPTURE_OPEN(2),
        PREVIEW_OPEN_CAPTURE_USE(3),
        CAPTURE_OPEN_PREVIEW_USE(4);

        int alias;

        CameraStatusCode(int alias) {
            this.alias = alias;
        }

        public int getInt() {
            return alias;
        }
    }


    /**
     * toString returns the numeric alias, not the constant name, so to compare against
     * getRmsStatusCode, call toString on the enum constant.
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

        String alias;

        RmsStatusCode(String alias) {
            this.alias = alias;
        }

        @Override
        public String toString() {
            return alias;
        }
    }

    /**
     * setDeviceOnlineStatus forwards to this callback directly, so it must be set before that
     * method is called.
     */
    public void setCheckOnlineStatusCallback(CheckOnlineStatusCallback l) {
        mCheckOnlineStatusCallback = l;
    }

    public void setMonitorCallback(MonitorCallback mc) {
        mMonitorCallback = mc;
    }

    /**
     * Creates the shared instance on first call. The constructor is public, so other instances can
     * exist; they share the static fields but have their own callbacks and manager client.
     */
    public static MonitorController getInstance() {
        if (mInstance == null) {
            mInstance = new MonitorController();
        }

        return mInstance;
    }

    public MonitorController() {
    }

    /**
     * Runs once per class load: starts the worker thread, binds mHandlerLooper to its looper, and
     * sets both link states to unknown (0), so cmnsLinkOk and rtmpLinkOk return false until a
     * setter runs.
     */
    static
    {
         mHandlerThread.start();
         mHandlerLooper = new Handler(mHandlerThread.getLooper());
         mCmnsLinkStat = MonitorController.CMNS_STAT_UNKNOWN;
         mRtmpLinkStat = MonitorController.RTMP_STAT_UNKNOWN;
    }

    public LinkedList<MonitorInfo> fetchMonitorList() {
        return null;
    }

    /**
     * Builds six fixed entries with ids "0" to "5" and names TAG plus the index, all ONLINE (0)
     * except index 5, which is set OFFLINE (1).
     */
    public LinkedList<MonitorInfo> fetchMockMonitorList() {
        LinkedList<MonitorInfo> mlist = new LinkedList();
        for (int i = 0; i < 6; i++) {
            MonitorInfo mi = new MonitorInfo();
            mi.setDeviceId(String.format("%d", i));
            mi.setDisplayName(TAG + i);
            mi.setDevStatus(MonitorInfo.DevStatus.ONLINE.getInt());

            if(i == 5) {
                mi.setDevStatus(MonitorInfo.DevStatus.OFFLINE.getInt());
            }

            mlist.add(mi);
        }

        return mlist;
    }
    /**
     * A null checkList is dropped with no message. Otherwise the list travels in a Bundle under
     * CHECK_LIST, and the callback runs later, on the thread that owns mHandler, not inside this
     * call.
     */
    public void fecthOnlineStatus(String checkList) {
        Log.v(TAG, "fecthOnlineStatus:" + checkList);

        if (checkList != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString(CHECK_LIST, checkList);

            msg.setData(bundle);
            msg.what = NotifyAppFecthOnlineStatus;

            mHandler.sendMessage(msg);
        }
    }

    /**
     * Both arguments must be non-null or nothing is queued; they reach notifyRemoteData through
     * the Bundle keys DEVICE_ID and MESSAGE.
     */
    public void sendRemoteData(String devId, String message) {
        Log.v(TAG, "sendRemoteData devid:" + devId + ";msg:" + message);
        if (devId != null && message != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString(DEVICE_ID, devId);
            bundle.putString(MESSAGE, message);

            msg.setData(bundle);
            msg.what = NotifyAppToSendRemoteData;

            mHandler.sendMessage(msg);
        }
    }

    /**
     * Each call replaces the static key holder with a new one. A failed InitKey is only logged and
     * Init still proceeds. The host comes from a system property, falling back to RMS_DOMAIN, and
     * the port is 443. Returns 0 in every case.
     */
    public int InitRMS(InputStream cerStream) {
        mEvdeTo = new SimpleEvdeTo(new SimpleKeyStore());
        try {
            mEvdeTo.InitKey();
        } catch (Exception e) {
            Log.e(TAG, "InitKey failed");
        }

        mc.Init(System.getProperty("tvhelper.safehome.host", RMS_DOMAIN), RMS_PORT, cerStream, mEvdeTo);
        return 0;
    }

    public void UninitRMS() {
        mc.Uninit();
    }



    public void setDeviceOnlineStatus(JSONObject json) {
        mCheckOnlineStatusCallback.setDeviceOnlineStatus(json);
    }

    /**
     * Encrypts the string's default-charset bytes with the given public key and Base64-encodes the
     * result in DEFAULT mode, which wraps lines. Any exception is printed and null is returned.
     */
    public String encodeString(String msg, String pubRas) {
        String enMsg = null;
        try {
            enMsg = Base64.encodeToString(RSACoder.encryptByPublicKey(msg.getBytes(), pubRas), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return enMsg;
    }

    /**
     * Base64.decode runs outside the try block, so malformed Base64 input throws to the caller
     * instead of returning null. Only decryption failures give null.
     */
    public String decodeString(String enMsg, String priRas) {

        byte[] encodeByte = Base64.decode(enMsg, Base64.DEFAULT);
        String deMsg = null;
        try {
            byte[] deMsgByte = RSACoder.decryptByPrivateKey(encodeByte, priRas);
            deMsg = new String(deMsgByte);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deMsg;
    }

    /**
     * The capture flag is set only after startLocalCapture returns. If that call throws, the flag
     * stays as it was and the method returns false. The camera index passed is 0.
     */
    public boolean startCapture(Context ctx) {
        Log.v(TAG, "startCapture mCameraStatusCode:" + mCameraStatusCode);

        try {
            AliVideoConference.getInstance().startLocalCapture(0);
            mIsInCaptrue = true;
        } catch (Exception e) {
            Log.v(TAG, "startCapture fail");
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Mirrors startCapture: the flag is cleared only when stopLocalCapture succeeds.
     */
    public boolean stopCapture() {
        Log.v(TAG, "stopCapture mCameraStatusCode:" + mCameraStatusCode);

        try {
            AliVideoConference.getInstance().stopLocalCapture();
            mIsInCaptrue = false;
        } catch (Exception e) {
            Log.v(TAG, "stopCapture fail");
            e.printStackTrace();

            return false;
        }

        return true;
    }

    public SurfaceView startPreview(Context ctx) {
        /* the preview is not opened; always returns null */
        Log.v(TAG, "startPreview mCameraStatusCode:" + mCameraStatusCode);
        return null;
    }

    /**
     * Changes no flag here, whether the stop succeeds or fails.
     */
    public boolean stopPreview() {
        Log.v(TAG, "stopPreview mCameraStatusCode:" + mCameraStatusCode);
        try {
            AliVideoConference.getInstance().stopLocalPreview();
        } catch (Exception e) {
            Log.v(TAG, "stopPreview fail");
            e.printStackTrace();

            return false;
        }

        return true;
    }

    /**
     * Reports the result of the last successful startCapture or stopCapture, not
     * mCameraStatusCode.
     */
    public boolean getCaptureStatus() {
        return mIsInCaptrue;
    }

    /**
     * The flag is static, so every instance reads the same value.
     */
    public void setIsInMonitor(boolean isIn) {
        mIsInMonitor = isIn;
    }

    public boolean getIsInMonitor() {
        return mIsInMonitor;
    }

    public Handler getHandlerLooper() {
        return mHandlerLooper;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this instance, so
     * callbacks run there. The callback is checked when each message is delivered, so messages
     * that arrive while it is null are dropped with a warning. NotifyError is accepted and
     * ignored.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            if (mMonitorCallback == null) {
                Log.w(TAG, "Conference Callback is null");
                return;
            }

            switch (msg.what) {
                case NotifyAppFecthOnlineStatus:
                    mMonitorCallback.notifyFecthOnlineStatus(msg.getData().getString(CHECK_LIST));
                    break;

                case NotifyAppToSendRemoteData:
                    mMonitorCallback.notifyRemoteData(msg.getData().getString(DEVICE_ID),
                            msg.getData().getString(MESSAGE));
                    break;

                case NotifyError:
                    break;

                default:
                    Log.w(TAG, "unknown message: " + msg);
                    break;
            }
        }
    };

    /**
     * Runs Register on the worker thread after delay milliseconds; the result arrives through cb,
     * on whatever thread the manager client uses.
     */
    public void runRegister(final String devId, final String pubRasKey, final String devName, final ManagerClientInterface.RegisterResponseProcessor cb, long delay) {
        Log.v(TAG, "Run Register:" + devId);
        mHandlerLooper.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "run Register");
                mc.Register(devId, pubRasKey, devName, cb);
            }
        }, delay);
    }

   /**
    * Posted at once to the worker thread; the result comes back through cb.
    */
   public void runUndoRegister(final String devId, final ManagerClientInterface.UndoRegisterResponseProcessor cb, long delay) {
        Log.v(TAG, "Run Undo Register:" + devId);

        mHandlerLooper.post(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "run Undo Register");
                mc.UndoRegister(devId, cb);
            }
        });
    }


    /**
     * Queued on the worker thread behind any earlier posted jobs; only devId and cb are passed to
     * the client.
     */
    public void runGetDevTaobaoIDList(final String devId, final String devRasPri, final ManagerClientInterface.GetDevTaobaoIDListProcessor cb) {
        Log.v(TAG, "Run Get Dev TaobaoIDList:" + devId);

        mHandlerLooper.post(new Runnable() {
            @Override
            public void run() {
                mc.GetDevTaobaoIDList(devId, cb);
            }
        });

    }

    /**
     * Passes the account id, token and account type unchanged to the manager client on the worker
     * thread.
     */
    public void runGetTaobaoIDDevList(final String taobaoID, final String token,final String accounttype,
                                      final ManagerClientInterface.GetTaobaoIDDevListProcessor cb) {
        Log.v(TAG, "runGetTaobaoIDDevList, taobaoID: " + taobaoID);

        mHandlerLooper.post(new Runnable() {
            @Override
            public void run() {
                mc.GetTaobaoIDDevList(taobaoID, token, accounttype, cb);
            }
        });
    }

    /**
     * Same pattern: the unbind request runs on the worker thread and reports through cb.
     */
    public void runUserUnbindDevice(final String devId, final String taobaoID, final String token, final String accounttype,
                                    final ManagerClientInterface.UserUnbindDeviceProcessor cb) {
        Log.v(TAG, "runUserUnbindDevice, taobaoId:" + taobaoID);

        mHandlerLooper.post(new Runnable() {
            @Override
            public void run() {
                mc.userUnbindDevice(devId,taobaoID, token, accounttype, cb);
            }
        });
    }

    /**
     * Stores the string as given, with no check against RmsStatusCode aliases.
     */
    public void setRmsStatusCode(String code) {
        Log.v(TAG, "rms status code is:" + code);
        mRmsStatusCode = code;
    }


    public String getRmsStatusCode() {
        return mRmsStatusCode;
    }

    public void setCameraStatusCode(CameraStatusCode code) {
        Log.v(TAG, "set camera status code is:" + code);
        mCameraStatusCode = code;
    }


    public CameraStatusCode getCameraStatusCode() {
        return mCameraStatusCode;
    }

    /**
     * Returns the process id from myPid, which suits the /proc path built in
     * getCurrentProcessMobileMeter.
     */
    public int getCurrentThreadID()
    {
        return android.os.Process.myPid();
    }

	/*
	 * get mobile meter gather for current process according tid
	 */
    public long getCurrentProcessMobileMeter(int iTID){
        // Reads the per-process network table and takes the first line whose trimmed text starts
        // with rmnet0, ccmni0 or ppp0, whichever comes first in the file. After splitting on
        // whitespace, field 1 is received bytes and field 9 is transmitted bytes. Example:
        // "rmnet0: 1200 10 0 0 0 0 0 0 3400 ..." gives 1200 + 3400 = 4600.
        String TCPRX="/proc/" + iTID + "/net/dev";

        FileReader rfile=null;
        BufferedReader in=null;

        String line;
        String[] segs;
        long rxBytes;
        long txBytes;

        // Stays 0 when the file cannot be opened, no matching interface is found or a field fails
        // to parse.
        long lTotalTraffic =0;
        try {
            rfile = new FileReader(TCPRX);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return lTotalTraffic;
        }
        in = new BufferedReader(rfile,500);//buffer size
        try {
            while ((line = in.readLine())  != null ){
                line = line.trim();
                Log.i(TAG, "0428test line:" + line);
                if (line.startsWith("rmnet0")) {
                    segs = line.split("\\s+");
                    rxBytes = Long.valueOf(segs[1]).longValue();
                    txBytes = Long.valueOf(segs[9]).longValue();
                    // The total is assigned only after both fields parse, so a
                    // NumberFormatException leaves the result at 0.
                    lTotalTraffic = rxBytes + txBytes;
                    break;
                }
                else if ( line.startsWith("ccmni0") ){
                    segs = line.split("\\s+");
                    rxBytes = Long.valueOf(segs[1]).longValue();
                    txBytes = Long.valueOf(segs[9]).longValue();
                    lTotalTraffic = rxBytes + txBytes;
                    break;
                }
                else if ( line.startsWith("ppp0"))
                {
                    segs = line.split("\\s+");
                    rxBytes = Long.valueOf(segs[1]).longValue();
                    txBytes = Long.valueOf(segs[9]).longValue();
                    lTotalTraffic = rxBytes + txBytes;
                    break;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return lTotalTraffic;
    }

    /*
     * check the netwrk type
     * if we use wifi, then return 1;
     * if we use mobile, then return 2;
     * no connection, then return 0
     */
    public int checkNetworkType(Context ctx) {
        // Active network types other than wifi and mobile fall through, so they return
        // NET_TYPE_UNKNOWN (0), the same value as no connection or an exception.
        int netType = NET_TYPE_UNKNOWN;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mobNetInfoActivity = connectivityManager
                    .getActiveNetworkInfo();
            if (mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable()) {

                netType = NET_TYPE_UNKNOWN;
            } else {
                // NetworkInfo不为null开始判断是网络类型
                int netTypeTmp = mobNetInfoActivity.getType();
                if (netTypeTmp == ConnectivityManager.TYPE_WIFI) {
                    // wifi net work
                    netType = NET_TYPE_WIFI;
                } else if (netTypeTmp == ConnectivityManager.TYPE_MOBILE) {
                    // mobile net work
                    netType = NET_TYPE_MOBILE;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            netType = NET_TYPE_UNKNOWN;
        }

        return netType;
    }

    /**
     * Opens a fixed certificate asset on each call, replacing the stored static reference. Returns
     * the new stream, or null if the open throws.
     */
    public InputStream readCertFromAsset(Context ctx) {
        String cerName = "verisign.cer";
        Log.v(TAG, "Cername:" + cerName);
        try {
            mCertStream = ctx.getResources().getAssets().open(cerName);
        } catch (Exception e) {
            e.printStackTrace();
            mCertStream = null;
        }

        return mCertStream;
    }

    /**
     * The alias holds readable error text; this class defines no getter for it.
     */
    public enum MonitorErrorCode {
        OK("ok"),
        RSA_ERROR("rsa request invalid"),
        CAMERA_OPEN_FAIL("camera open fail"),
        CONFERENCE_RUNNING("conference running"),
        MONITOR_DISABLE("monitor disable"),
        CAMERA_OFF("camera off"),
        NOT_GRANTED("not granted"),
        NOT_SUPPORTED("not supported"),
        CAMERA_INUSING("camera in using"),
        NO_CAMERA("no camera");

        String alias;

        MonitorErrorCode(String alias) {
            this.alias = alias;
        }
    }


    /*
  {"code":"rsa","data":"...","session_id":"123","version":"1.0.0","count":x,"encodetype":160}
   */
    public static class MonitorMessage {
        public static final int eH264ECodec = 160;
        public static final int eVpxECodec = 161;
        public static  final String ENCODE_TYPE_KEY = "encodetype";
        private static final String MSG_COUNT = "count";
        private static final String MSG_DATA = "data";
        private static final String MSG_SESSION_ID = "session_id";
        private static final String MSG_VER = "version";
        private static final String MSG_CODE = "code";

        public static final String MSG_VER_VALUE = "1.0.0";
        public static final String MSG_CODE_VALUE_RESPONCE = "responce";
        public static final String MSG_CODE_VALUE_CHAT = "chat";
        public static final String MSG_CODE_VALUE_RSA = "rsa";

        private String data;
        private String code;
        /* idendify for control sequence */
        private static int sendCount = 0;
        /**
         * Static, and overwritten by each parsed message that carries a count. getRevCount
         * therefore gives the count from the most recently parsed message, whichever instance is
         * asked.
         */
        private static int revCount = 0;
        private String ver;
        private String sessionId;

        /**
         * The shared static sendCount goes up by one when code is the same String object as the
         * "rsa" literal, for example MSG_CODE_VALUE_RSA. Every message then sees that new value.
         */
        public MonitorMessage(String msg, String code, String sessionId, String ver) {
            data = msg;
            this.code = code;
            this.sessionId = sessionId;
            this.ver = ver;

            if (code == "rsa") {
                sendCount++;
            }
        }

        /**
         * count is the shared sendCount at the moment of the call, not a value fixed when the
         * message was built, and encodetype is always 160. org.json drops keys whose value is
         * null, so a null data or session id is omitted. Returns null if building fails.
         */
        @Override
        public String toString() {
            String sendMsg = null;
            try {
                JSONObject data = new JSONObject();
                data.put(MSG_CODE, code);
                data.put(MSG_DATA, this.data);
                data.put(MSG_COUNT, sendCount);
                data.put(MSG_SESSION_ID, this.sessionId);
                data.put(MSG_VER, this.ver);
                data.put(ENCODE_TYPE_KEY, eH264ECodec);

                sendMsg = data.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return sendMsg;
        }

        /**
         * Missing keys leave the matching field null, and encodetype is ignored. Input that is not
         * a JSON object, including null, is caught and gives null. A present count overwrites the
         * static revCount as a side effect.
         */
        public static MonitorMessage parseString(String msg) {
            MonitorMessage msgClass = null;
            try {
                Log.v(TAG, "parseString");
                JSONTokener jsonTr = new JSONTokener(msg);
                JSONObject revData = (JSONObject) jsonTr.nextValue();
                String code = null, data = null, sessionId = null, ver = null;
                if (revData.has(MSG_CODE)) {
                    code = revData.getString(MSG_CODE);
                }

                if (revData.has(MSG_DATA)) {
                    data = revData.getString(MSG_DATA);
                }

                if (revData.has(MSG_SESSION_ID)) {
                    sessionId = revData.getString(MSG_SESSION_ID);
                }

                if (revData.has(MSG_VER)) {
                    ver = revData.getString(MSG_VER);
                }

                if (revData.has(MSG_COUNT)) {
                    revCount = revData.getInt(MSG_COUNT);
                }
                Log.v(TAG, "version:" + ver);
                msgClass = new MonitorMessage(data, code, sessionId, ver);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return msgClass;
        }

        public String getMessageCode() {
            return code;
        }

        public String getMessageData() {
            return data;
        }

        /**
         * Both counters are static, so these getters return shared values rather than per-message
         * ones.
         */
        public int getRevCount() {
            return revCount;
        }

        public int getSendCount() {
            return sendCount;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getVersion() {
            return ver;
        }
    }

    public interface MonitorCallback {
        void notifyFecthOnlineStatus(String checkList);

        void notifyRemoteData(String devId, String message);
    }

    public interface CheckOnlineStatusCallback {
        void setDeviceOnlineStatus(JSONObject checkResult);
    }

     /**
      * The default host for InitRMS when the system property is unset.
      */
     private static final String RMS_DOMAIN = "safehome.yunos.com";
    private static final int    RMS_PORT = 443;

    public static final String CANCEL_MONITOR = "CANCEL_MONITOR";
    public static final String REQUEST_MONITOR = "REQUEST_MONITOR";
    public static final String QUERY_STATUS = "QUERY_STATUS";
    /**
     * Bundle keys and what codes that carry data from the request methods to mHandler.
     */
    private static final String MESSAGE = "MESSAGE";
    private static final String DEVICE_ID = "DEVICE_ID";
    private static final String CHECK_LIST = "CHECK_LIST";


    private static final int NotifyAppFecthOnlineStatus = 0;
    private static final int NotifyAppToSendRemoteData = 1;
    private static final int NotifyError = -1;

    /**
     * Created per instance when fields initialize; every RMS call, including the queued run* jobs,
     * goes through it.
     */
    private ManagerClientInterface mc = ManagerClientFactory.CreateManagerClient();

    private boolean mIsInCaptrue = false;
    private boolean mIsInPreview = false;

    public final int NET_TYPE_UNKNOWN = 0;
    public final int NET_TYPE_WIFI = 1;
    public final int NET_TYPE_MOBILE = 2;
    /**
     * Each link state is 0 (unknown), 1 (connected) or 2 (disconnected); the boolean setters only
     * ever store 1 or 2.
     */
    private static int mCmnsLinkStat;
    private static int mRtmpLinkStat;
    private static final int CMNS_STAT_UNKNOWN = 0;
    private static final int CMNS_STAT_CONNECTED = 1;
    private static final int CMNS_STAT_DISCONNECTED = 2;
    private static final int RTMP_STAT_UNKNOWN = 0;
    private static final int RTMP_STAT_CONNECTED = 1;
    private static final int RTMP_STAT_DISCONNECTED = 2;

    public void setCmnsLinkStat(boolean ok)
    {    Log.v(TAG, "setCmnsLinkStat:" + ok);
         if(ok) mCmnsLinkStat = CMNS_STAT_CONNECTED;
         else mCmnsLinkStat = CMNS_STAT_DISCONNECTED;
    }
    
    /**
     * True only for CONNECTED; both the unknown and disconnected states give false.
     */
    public boolean cmnsLinkOk()
    {
        return mCmnsLinkStat == CMNS_STAT_CONNECTED;
    }

    public void setRtmpLinkStat(boolean ok)
    {
         Log.v(TAG, "setRtmpLinkStat" + ok);
         if(ok)
             mRtmpLinkStat = RTMP_STAT_CONNECTED;
         else
             mRtmpLinkStat = RTMP_STAT_DISCONNECTED;
    }
    public boolean rtmpLinkOk()
    {
        Log.v(TAG, "mRtmpLinkStat" + mRtmpLinkStat + "   RTMP_STAT_CONNECTED" + RTMP_STAT_CONNECTED);
        return mRtmpLinkStat == RTMP_STAT_CONNECTED;
    }

    /**
     * Per instance, unlike mIsInMonitor, which is static and shared.
     */
    private boolean isMonitorActivityOn = false;
    public boolean getMonitorActivityState()
    {
        return isMonitorActivityOn;
    }
    public void setMonitorActivityState(boolean bIsUp)
    {
        isMonitorActivityOn = bIsUp;
    }

}
