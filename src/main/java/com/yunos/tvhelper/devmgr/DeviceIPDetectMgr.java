/*
 * Finds TV devices by trying a connection on port 13510 to every host address that shares the
 * Wi-Fi IP up to its last dot, then logging in to each host that answers. A single thread with its
 * own Looper does the work: scanTV and exceptConnect only post messages, and ThreadHandle runs
 * doScan or interExceptConnect on that thread. For each login reply, LoginListener reads the
 * media-projection parameters and reports a DevInfo to the registered listener when both a
 * features value and a projection port are present. connectMaps and listenerMap track probes by IP
 * so that closeSocket can detach and close them, and blackList marks last-octet values for a scan
 * to skip.
 */
package com.yunos.tvhelper.devmgr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.IdcConnection;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginReq;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginResp;
import com.yunos.tvhelper.TVHelperApplication;
import com.yunos.tvhelper.activitys.profile;
import com.yunos.tvhelper.activitys.wifiMgr;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIPDetectMgr extends Thread {
    private static final String TAG = "DeviceIPDetectMgr";
    /**
     * Message codes dispatched by ThreadHandle.
     */
    private static final int DO_SCAN = 1;
    private static final int EXCEPT_CONNECT = 2;

    private static DeviceIPDetectMgr mIpDetectMgr;

    private DevDetectListenerInterface mListener;
    private ThreadHandle mHandler;
    private String mLocalIp;
    /**
     * Probe connection per scanned IP; closeSocket sets the entry to null instead of removing it,
     * so keys from earlier scans remain.
     */
    private HashMap<String, IdcConnection> connectMaps = new HashMap<String, IdcConnection>();
    /**
     * Login listener per IP, kept so closeSocket can unregister it before closing the connection.
     */
    private HashMap<String, LoginListener> listenerMap = new HashMap<String, LoginListener>();
    /**
     * Indexed by last octet, and doScan skips every index marked true; indexes 0 and 255 are never
     * scanned at all.
     */
    private boolean[] blackList = new boolean[256];

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Create instance of this manager
     */
    public static void createInst() {
        // Fails the logic assertion if an instance already exists, whereas getInst simply creates
        // one when none exists.
        AssertEx.logic("duplicate createInst", null == mIpDetectMgr);
        mIpDetectMgr = new DeviceIPDetectMgr();
    }

    /**
     * Force to free this manager
     */
    public static void freeInstIf() {
        if (null != mIpDetectMgr) {
            // Drops the static reference, so a later getInst or createInst builds and starts a new
            // instance.
            mIpDetectMgr = null;
        }
    }

    /**
     * get instance of this manager
     * @return instance of this manager
     */
    public static DeviceIPDetectMgr getInst() {
        if (mIpDetectMgr == null) {
            mIpDetectMgr = new DeviceIPDetectMgr();
        }

        return mIpDetectMgr;
    }

    /**
     * has instance of this manager or not
     * @return true if has instance, otherwise false
     */
    public static boolean haveInst() {
        return (null != mIpDetectMgr);
    }

    private DeviceIPDetectMgr() {
        LogEx.i(tag(), "hit");
        // Each instance starts its thread at once; mHandler stays null until run() has created it.
        start();
    }

    /**
     * Register for device event detection
     * @param listener event listener
     */
    public void registListener(DevDetectListenerInterface listener) {
        mListener = listener;
    }

    /**
     * thread specific operations
     */
    @Override
    public void run() {
        // prepare must come before the Handler is constructed so that ThreadHandle binds to this
        // thread's queue; loop then blocks, processing messages for the thread's lifetime.
        Looper.prepare();

        mHandler = new ThreadHandle(this);

        Looper.loop();
    }

    public void scanTV() {
        Message msg = new Message();
        msg.what = DO_SCAN;

        // If run() has not yet created the handler, the scan request is dropped without notice.
        if (null != mHandler) {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Queues interExceptConnect for ip on the worker thread, under the same null-handler rule as
     * scanTV.
     */
    public void exceptConnect(String ip) {
        Message msg = new Message();
        msg.what = EXCEPT_CONNECT;
        msg.obj = ip;
        if (null != mHandler) {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Does nothing without a Wi-Fi IP; otherwise it first closes every probe left from earlier
     * scans, then starts a connection attempt to each address that is not skipped.
     */
    private void doScan() {
        String localIP = null;

        wifiMgr mWifiMgr = profile.getInstance().getWifiMgr(TVHelperApplication.getApplication());
        if (mWifiMgr != null) localIP = mWifiMgr.getWifiIP();
        if (null != localIP) {
            AdvancedDevMgrInterface mgr = DevMgr.getAdvancedDevMgrInterface();            
            Iterator<Map.Entry<String, IdcConnection>> iter = connectMaps.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, IdcConnection> entry = iter.next();
                String key = entry.getKey();
                IdcConnection val = (IdcConnection)entry.getValue();
                if (val != null) {
                    closeSocket(key, val);
                }
            }

            String ip_pref = localIP.substring(0, localIP.lastIndexOf(".")+1);

            String dest_ip = "";
            for (int i = 1; i < 255; i++) {
                try {
                    dest_ip = ip_pref + Integer.toString(i);
                    // Skips the address equal to mLocalIp and any last octet marked in blackList.
                    if (dest_ip.equals(mLocalIp) || blackList[i]) {
                        Log.v(TAG, "ignore " + dest_ip);
                        continue;
                    }
                    // skip devices that are already known
                    if(mgr == null || mgr.getPostionByIP(dest_ip) == -1)
                    {
                        // The connection is stored before connect is called, so the callback and
                        // any later closeSocket can find it by IP.
                        IdcConnection connection = new IdcConnection();
                        SocketAddress addr = new InetSocketAddress(dest_ip, 13510);
                        connectMaps.put(dest_ip, connection);
    
                        SocketConnectedListener socketConnectListen = new SocketConnectedListener(connection, dest_ip);
                        connection.connect(addr, socketConnectListen);
                    }
                } catch (IOException ex) {

                    // An IOException at any address closes every probe opened so far and ends the
                    // whole sweep instead of moving on to the next address.
                    LogEx.e(tag(), "IOException: " + ex + ", current detecting ip is: " + dest_ip);
                    Iterator<Map.Entry<String, IdcConnection>> iter1 = connectMaps.entrySet().iterator();
                    while (iter1.hasNext()) {
                        Map.Entry<String, IdcConnection> entry = iter1.next();
                        String key = entry.getKey();
                        IdcConnection val = (IdcConnection)entry.getValue();
                        if (val != null) {
                            closeSocket(key, val);
                        }
                    }
                    break;
                }
            }
        }
    }

    private void interExceptConnect(String ip) {
        IdcConnection connect = connectMaps.get(ip);
        if (connect != null) {
            closeSocket(ip, connect);
        }
        int ip_end = Integer.valueOf(ip.substring(ip.lastIndexOf(".")+1)).intValue();
        setBlackList(ip_end, false);
        DevMgr.getAdvancedDevMgrInterface().continueConnect(ip);
    }

    /**
     * Handles one probe's connect result. On success it starts receiving, attaches a LoginListener
     * recorded in listenerMap under the same IP, and sends the login request. On failure it closes
     * the probe.
     */
    class SocketConnectedListener implements IdcConnection.IIdcOnConnect {
        private IdcConnection mIdcConnection;
        private String ip;

        public SocketConnectedListener(IdcConnection idcConnection, String ipAddress) {
            mIdcConnection = idcConnection;
            ip = ipAddress;
        }
        @Override
        public void onConnect(IdcConnection conn, boolean bOpSucc) {
            Log.v(TAG, "Scan " + ip + " :" + bOpSucc);
            if (bOpSucc) {
                mIdcConnection.startRecvPacket();
                LoginListener loginListener = new LoginListener(mIdcConnection, ip);
                listenerMap.put(ip, loginListener);
                mIdcConnection.registerConnectionListener(loginListener);
                loginToServer(mIdcConnection);

            } else {
                closeSocket(ip, conn);
            }

        }
    }

    /**
     * Sends a login request naming this client by a fixed name and client type;
     * LoginListener.onRecvPacket handles the reply.
     */
    private void loginToServer(IdcConnection connection) {
        LogEx.i(tag(), "hit");
        final IdcPacket_LoginReq req = new IdcPacket_LoginReq();
        req.mName = "ali-tvhelper";
        req.mClientType = "android";
        connection.sendPacket(req);
    }

    /**
     * Handles the packets on one probe connection; only packet ID 10100 is acted on, and every
     * other packet is ignored.
     */
    class LoginListener implements IdcConnection.IIdcConnectionListener {
        private IdcConnection mIdcConnection;
        private String ip;

        

        public LoginListener(IdcConnection idcConnection, String ipAddress) {
            mIdcConnection = idcConnection;
            ip = ipAddress;
        }
        @Override
        public void onRecvPacket(IdcConnection conn, BaseIdcPacket packet) {
            Log.v(TAG, "Login");

            final int id = packet.getPacketID();
            // login response packet
            if (10100 == id) {
                final IdcPacket_LoginResp in = (IdcPacket_LoginResp) packet;
                // Login counts as successful only when both the connection key and the version are
                // positive; otherwise both projection values stay -1 and no device is reported.
                final boolean bSucc = (in.mConnKey > 0 && in.mVer > 0);
                int projection_feature = -1;
                int projection_port = -1;
                if (bSucc) {
                    Log.v(TAG, in.param_toString());
                     if (in.mDdhParams.containsKey("mediaprojection")) {
                        byte[] projection = in.mDdhParams.get("mediaprojection");

                        try {
                            String res = new String(projection, "UTF-8");
                            Log.v(TAG, "mediaprojection:" + res);
                            try {
                                // The parameter is decoded as a UTF-8 JSON object. A missing key
                                // makes get throw, which leaves that value and any later one at
                                // -1. For example, {"features":"3","projectionport":5000} yields 3
                                // and 5000.
                                JSONObject jsonObject = new JSONObject(res);
                                Object obj = jsonObject.get("features");
                                projection_feature = objectToInt(obj);
                                obj = jsonObject.get("projectionport");
                                projection_port = objectToInt(obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (UnsupportedEncodingException e) {
                        } finally {
                            // The probe is closed once the mediaprojection entry has been read,
                            // whether or not parsing succeeded.
                            closeSocket(ip, conn);
                        }
                    }
                }
                Log.v(TAG, "projection_features = " + projection_feature + " projection_port = " + projection_port);
                // A device is reported only with a listener registered and both values set; a
                // value of -1, even one parsed from the JSON, counts as missing.
                if (null != mListener && projection_port != -1 && projection_feature != -1) {
                    final DevInfo info = new DevInfo();

                    info.mDevName = in.mDevName;
                    // An absent or empty device name falls back to the IP address.
                    if (null == info.mDevName || 0 == info.mDevName.length()) {
                        info.mDevName = ip;
                    }

                    info.mDevUUID = in.mDevUuid;
                    info.mModel = in.mDevModel;
                    info.mProjectionPort = projection_port;
                    info.setIp(ip);

                    mListener.deviceAdded(info);
                }
            }
        }

        @Override
        public void onError(IdcConnection conn) {
            // On a connection error this listener detaches itself from the connection.
            mIdcConnection.unregisterConnectionListenerIf(this);
        }
    }

    /**
     * Unregisters the IP's recorded LoginListener if there is one, closes the connection, and sets
     * the connectMaps entry to null. With a null connection only the map entry changes, and
     * listenerMap keeps its entry.
     */
    private void closeSocket(String ip, IdcConnection connect){
        LoginListener listener = listenerMap.get(ip);

        if (connect != null) {
            if (listener != null) {
                connect.unregisterConnectionListenerIf(listener);
            }

            connect.closeObj();
        }
        connectMaps.put(ip, null);
    }

    /**
     * Parses a String, unboxes an Integer, and gives -1 for anything else, such as a Double or an
     * unparsable string. For example, "42" and 42 both give 42, while "4x" gives -1.
     */
    private int objectToInt(final Object obj) {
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
     * Created in run() on the worker thread, so every message is handled there; codes other than
     * DO_SCAN and EXCEPT_CONNECT are ignored.
     */
    private static class ThreadHandle extends Handler {
        private DeviceIPDetectMgr mThis;
        public ThreadHandle(DeviceIPDetectMgr me) {
            mThis = me;
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case DO_SCAN:
                mThis.doScan();
                break;
            case EXCEPT_CONNECT:
                mThis.interExceptConnect((String)msg.obj);
                break;
            default:
                break;
            }
        }
    }

    /**
     * A k outside 0..255 changes nothing, even with reset. With reset every mark is cleared;
     * otherwise only index k is set and all others are cleared, so at most one octet is marked at
     * a time.
     */
    private void setBlackList(int k, boolean reset) {
        if(k >= 0 && k <= 255) {
            if(reset) {
                for(int i = 0; i < 256; i++) {
                    blackList[i] = false;
                }
            } else {
                for(int i = 0; i < 256; i++) {
                    if(k == i) {
                        blackList[i] = true;
                    } else {
                        blackList[i] = false;
                    }
                }
            }
        }
    }
}
