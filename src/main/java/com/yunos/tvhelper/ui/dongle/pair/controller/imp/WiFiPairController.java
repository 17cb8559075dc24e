/*
 * Drives Wi‑Fi pairing with a dongle. Scan results are filtered down to SSIDs that contain the
 * dongle prefix and passed to the callback. Once a target is chosen, startPair moves the phone
 * onto the dongle's access point, remembers the network it was on, and arms a 40‑second timeout.
 * When the dongle AP connects, or was already connected, pair runs on a background handler thread:
 * it sends the target network settings as one JSON line over a socket, waits for the expected
 * reply, then rejoins the remembered network and reports the result. start must run before
 * startPair, because it creates the Wi‑Fi helpers that the later steps use.
 */
package com.yunos.tvhelper.ui.dongle.pair.controller.imp;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ali.ott.dongle.bluetoothUtil.BluetoothLog;
import com.ali.ott.dongle.bluetoothUtil.BluetoothTools;
import com.ali.ott.dongle.wifi.wifiOperation;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.aop.assist.tools.WifiInfo;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.pair.DevAutoConnector;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairController;
import com.yunos.tvhelper.ui.dongle.utils.RetrySocketClient;
import com.yunos.tvhelper.ui.dongle.utils.StringUtil;
import com.yunos.tvhelper.ui.dongle.utils.WifiAutoConnectManager;
import com.yunos.tvhelper.ui.dongle.utils.WifiStateManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * WiFi配对
 * 
 */
public class WiFiPairController extends BasePairController {
    private static final String TAG = "WiFiPairController";

    private static final boolean DEBUG = true;

    /**
     * Makes start and dispose each run their body once per cycle; delayed and background tasks
     * also read it to drop their work after dispose.
     */
    private AtomicBoolean started = new AtomicBoolean(
            false);
    /**
     * Main-looper handler that carries the delayed connect step and the connect timeout.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily by runOnPairThread; the blocking socket exchange in pair runs on its thread.
     */
    private Handler pairHandler;

    private String mDongleHead;
    /**
     * The network the phone was on before switching to the dongle AP; reconnectToCurrentSsid uses
     * these values and then clears them, so only the first restore acts.
     */
    private String currentSSID;
    private String currentSecret;

    private wifiOperation mwifiOperation;
    /**
     * Opened and closed on the pair thread; dispose posts its close there too.
     */
    private RetrySocketClient client = null;

    private WifiAutoConnectManager autoConnectManager;
    private IPairController.Device targetDongleDevice;
    /**
     * In milliseconds, used as the delay of connectTimeoutRunnable.
     */
    private static final int CONNECT_TIME_OUT = 40000;

    // 是否成功连接上dongle 的ap
    private boolean isConnectToDongle;

    /**
     * Posted when an attempt to join the dongle AP begins, and removed when onWiFiConnected sees
     * that AP or on dispose. It only reports a failure and does not cancel the pending connection.
     */
    private Runnable connectTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            if (!isConnectToDongle && callback != null) {
                if (DEBUG)
                    Log.i(TAG, "connect to dongle Timeout");
                callback.onPairResult("timeout", false, false);
            }
        }
    };

    private String mReceiveOk;

    public WiFiPairController(Context context) {
        super(context);
        // isDongleDevice matches this prefix anywhere in an SSID, not only at its start.
        mDongleHead = context.getString(R.string.dongle_dev_prefix);
        mReceiveOk = context.getString(R.string.receive_ok);

    }

    @Override
    public void start() {
        if (DEBUG)
            Log.i(TAG, "start");
        // A second start while already started returns here, so helpers and handlers are not
        // created twice.
        if (!this.started.compareAndSet(false, true)) {
            return;
        }
        super.start();

        mwifiOperation = new wifiOperation(context,
                wifiManager);

        autoConnectManager = new WifiAutoConnectManager(context, wifiManager);
        // Handler(Callback) binds to the calling thread's looper, so start must be called on a
        // looper thread; this handler only logs the messages it receives.
        autoConnectManager.mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                BluetoothLog.d("info: " + (String) msg.obj);
                return true;
            }
        });

        LogEx.i(this.tag(), "started");
    }

    @Override
    public void dispose() {
        if (DEBUG)
            Log.i(TAG, "dispose");
        if (this.started.get()) {
            this.started.compareAndSet(true, false);

            super.dispose();

            if (client != null) {
                // Posting the close to the pair thread queues it behind any pair() still running.
                // The inner null check re-reads client because pair sets it to null after a
                // successful exchange.
                runOnPairThread(new Runnable() {

                    @Override
                    public void run() {
                        if (client != null) {
                            try {
                                client.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }

            uiHandler.removeCallbacks(connectTimeoutRunnable);
            // Puts the phone back on the network it used before pairing, if one was remembered and
            // not already restored.
            this.reconnectToCurrentSsid();

            LogEx.i(this.tag(), "disposed");
        }

    }


    @Override
    public void startScanDevice() {
        if (DEBUG)
            Log.i(TAG, "startScanDevice");
        this.startWifiScan();

    }

    @Override
    public void stopScanDevice() {
        this.stopWifiScan();

    }

    @Override
    protected void onWiFiConnected(String ssid) {

        BluetoothLog.i("onWiFiConnected : " + ssid);
        if (!isDongleDevice(ssid)) {
            return;
        }

        // Only the selected dongle's AP counts, and only while started with a target network set.
        if (targetDongleDevice != null && ssid.equals(targetDongleDevice.deviceId)) {

            if (!TextUtils.isEmpty(targetApSsid) && this.started.get()) {

                // 是否已经连上dongle 的ap
                if (!isConnectToDongle) {
                    BluetoothLog.i("wifi connect dongle ap ok. now start socket client");

                    uiHandler.removeCallbacks(connectTimeoutRunnable);

                    // Set before posting pair, so that repeated connect broadcasts for the same AP
                    // do not start a second exchange.
                    isConnectToDongle = true;
                    runOnPairThread(new Runnable() {

                        @Override
                        public void run() {
                            pair();
                        }
                    });
                }
            }
        }

    }

    @Override
    public void selectTargetDevice(IPairController.Device device) {
        this.targetDongleDevice = device;
    }


    @Override
    public boolean startPair() {
        // A true result only means the connect step was scheduled; the pairing outcome arrives
        // later through callback.onPairResult.
        if (targetDongleDevice == null || TextUtils.isEmpty(targetApSsid)) {
            return false;
        }

        return startConnectTargetDevice();
    }

    private boolean startConnectTargetDevice() {
        final String dongleSSID = targetDongleDevice.deviceId;
        if (!isDongleDevice(dongleSSID)) {
            BluetoothLog.d("the selected dongle device is not right");
            Toast.makeText(context, "Dongle 选择错误",
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        Log.i(this.tag(), "startConnectTargetDevice:" + targetApSsid + ":"
                + StringUtil.getEncoding(targetApSsid));

        stopScanDevice();
        isConnectToDongle = false;
        // Runs 1000 ms after the scan stops. It checks started again because dispose may have
        // happened during the delay.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BluetoothLog.d("the dongle  ssid:" + dongleSSID);
                if (!started.get()) {
                    return;
                }

                boolean alreadyConnectTotargetAP = false;
                if (mwifiOperation
                        .isWifiConnect()) {
                    String connSsid = WifiInfo.getSSID(wifiManager
                            .getConnectionInfo());
                    // Normalised the same way as scan results, so the comparison with deviceId
                    // matches the SSIDs the scan produced.
                    connSsid = WifiStateManager.formalizeWiFiSSID(connSsid);
                    if (!TextUtils.isEmpty(connSsid)
                            && connSsid.equals(targetDongleDevice.deviceId)) {
                        alreadyConnectTotargetAP = true;
                    }

                    // Example: on "Office" with target "Home", currentSSID becomes "Office" and
                    // currentSecret is left as it was. On "Home" with target "Home", currentSecret
                    // becomes targetApSecret, so the restore step has a password to use.
                    if (!alreadyConnectTotargetAP) {
                        currentSSID = connSsid;
                        if (!TextUtils.isEmpty(currentSSID)
                                && currentSSID
                                .equals(WifiStateManager.formalizeWiFiSSID(targetApSsid))) {
                            currentSecret = targetApSecret;
                        }
                        BluetoothLog.d("the local network ap is: " + currentSSID);

                    }
                }

                if (alreadyConnectTotargetAP) {
                    BluetoothLog.d("already connect dongle ap, start pair");
                    runOnPairThread(new Runnable() {

                        @Override
                        public void run() {
                            pair();
                        }
                    });
                } else {
                    BluetoothLog.d("start connect to dongle ap");

                    // Removing the timeout before posting it again keeps only one timeout pending
                    // when startPair is called repeatedly.
                    uiHandler.removeCallbacks(connectTimeoutRunnable);
                    uiHandler.postDelayed(connectTimeoutRunnable,
                            CONNECT_TIME_OUT);

                    try {
                        autoConnectManager.connect(dongleSSID, dongleAPwifikey);
                    } catch (Exception e) {
                        BluetoothLog.d("connect dongle ap fail");
                        // A failure to start the connection is reported at once with an empty id;
                        // the pending timeout can still report a second time later.
                        callback.onPairResult("", false, false);
                    }
                }
            }
        }, 1000);

        return true;
    }



    /**
     * 扫描到的wifi
     */
    @Override
    protected void onWiFiScanResult(List<ScanResult> results) {
        // Results that arrive with no callback set are ignored. An empty list is still delivered,
        // so the receiver sees that no dongle was found.
        if (callback != null) {
            LogEx.d(this.tag(), results.toString());
            List<IPairController.Device> list = new ArrayList<IPairController.Device>();
            for (ScanResult result : results) {
                if (DEBUG)
                    Log.i(TAG, "onWiFiScanResult:" + result.SSID + " -- " + result.BSSID + " -- " + result.capabilities);

                if (TextUtils.isEmpty(result.SSID)) {
                    continue;
                }

                // Names are normalised before matching, and this normalised form becomes the
                // Device id that later steps compare against.
                String ssid = WifiStateManager
                        .formalizeWiFiSSID(result.SSID);
                if (isDongleDevice(ssid)) {
                    list.add(new IPairController.Device(ssid));
                }
            }
            callback.onDeviceFound(list);

        }
    }

    private boolean isDongleDevice(String ssid) {
        return ssid != null && ssid.contains(mDongleHead);
    }



    /**
     * The pair thread is started on first use and then reused for every later post.
     */
    private void runOnPairThread(Runnable r) {
        if (pairHandler == null) {
            HandlerThread handlerThread = new HandlerThread("PairThread");
            handlerThread.start();
            pairHandler = new Handler(handlerThread.getLooper());
        }
        pairHandler.post(r);
    }

    private void pair() {
        BluetoothLog.d("Start a pair.");
        // Guards against running on the main thread, since pair sleeps and does blocking socket
        // I/O.
        AssertEx.logic(Looper.getMainLooper() != Looper.myLooper());

        boolean pairSuccess = true;

        // 等待
        try {
            // Pause before opening the socket after the AP connects.
            Thread.currentThread().sleep(1500);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        InetAddress addr = null;
        try {
            // The host can be overridden through the tvhelper.dongle.host system property; if the
            // lookup fails, addr stays null.
            addr = InetAddress.getByName(System.getProperty("tvhelper.dongle.host", "192.168.43.1"));
        } catch (UnknownHostException e3) {
            e3.printStackTrace();

        }

        // 创建socket client
        try {
            // If construction fails, client stays null, so each println in the loop below throws,
            // is caught and counts as a failed attempt.
            client = new RetrySocketClient(addr, 5556);
        } catch (Exception e3) {
            e3.printStackTrace();
        }

        BluetoothLog
                .d("send the wifi SSID and key to the server...");
        String wifipwd = targetApSecret;
        String ssid = WifiStateManager
                .formalizeWiFiSSID(targetApSsid);

        // Sends the normalised SSID, while the encoding is taken from the raw targetApSsid.
        JSONObject msgobj = new JSONObject();
        try {
            msgobj.put("ssid", ssid);
            msgobj.put("password", wifipwd);
            msgobj.put("security", security);
            msgobj.put("hotelMode", hotelMode);
            msgobj.put("encode",
                    StringUtil.getEncoding(targetApSsid));

        } catch (Exception e) {
            Log.w(TAG, "write msg error", e);
        }

        String msg = msgobj.toString();

        {
            String receiveAnswer = "";
            int retry = 3;
            // retry goes 3→2, 2→1, 1→0 across the passes, then −1 ends the loop. That gives three
            // attempts, logged as 0, 1 and 2.
            while (--retry >= 0) {
                BluetoothLog.i("start socket connect - " + (2 - retry));
                try {
                    client.println(msg);

                    // wait answer
                    receiveAnswer = client.readLine();

                    if (DEBUG)
                        BluetoothLog.d("Got the following message from the server:"
                                + receiveAnswer);

                } catch (Exception ex) {
                    BluetoothLog.e(ex);
                    Log.e(TAG, "connection data read error", ex);
                    receiveAnswer = null;
                }

                // Only an exact match with the receive_ok string counts as success; null, empty or
                // any other reply leads to another attempt.
                if (!TextUtils.isEmpty(receiveAnswer)) {
                    if (receiveAnswer.equals(mReceiveOk)) {
                        // 等待
                        try {
                            Thread.currentThread().sleep(500);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }

                        try {
                            client.close();
                            client = null;

                        } catch (Exception e) {
                            BluetoothLog.e(e);
                        }
                        pairSuccess = true;
                        break;
                    }
                }

                // After dispose the loop stops without using its remaining attempts.
                if (!this.started.get()) {
                    pairSuccess = false;
                    break;
                }

                // Reached only when this attempt did not get the acknowledgement, so a run where
                // all three attempts fail ends false.
                pairSuccess = false;
            } // while
        }

        // 重连到本地网络
        BluetoothLog.d("reconnectToCurrentSsid after pair");

        reconnectToCurrentSsid();

        // Waits up to 10 × 500 ms = 5 s for Wi‑Fi to report connected, then carries on whether it
        // did or not.
        for (int i = 0; i < 10; i++) {
            if (mwifiOperation
                    .isWifiConnect()) {
                break;
            }
            try {
                Thread.currentThread().sleep(500);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

        final boolean resultIsReceiveOk = pairSuccess;
        // On success the result is delivered 3000 ms later, on failure at once. DevAutoConnector
        // is asked to connect to the dongle id in both cases.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onPairResult(targetDongleDevice.deviceId, resultIsReceiveOk, false);

                // 连接
                DevAutoConnector.getInstance().connect(targetDongleDevice.deviceId);
            }
        }, pairSuccess ? 3000 : 0);

    }

    /**
     * Returns false when no network was remembered or the reconnect throws. If the phone is
     * already on the remembered network, it only clears the fields; otherwise it forgets the
     * current network and joins the remembered one with the saved secret. Both dispose and pair
     * call it, and whichever runs first uses up the remembered values.
     */
    private boolean reconnectToCurrentSsid() {

        if (!TextUtils.isEmpty(currentSSID)) {
            if (mwifiOperation
                    .isWifiConnect()) {

                String ssid = WifiInfo.getSSID(wifiManager.getConnectionInfo());
                ssid = WifiStateManager.formalizeWiFiSSID(ssid);
                if (ssid.equals(currentSSID)) {
                    BluetoothLog.d("reconnectToCurrentSsid : the local network : " + currentSSID);
                    currentSSID = null;
                    currentSecret = null;
                    return true;
                }


            }
            try {
                autoConnectManager.disconnectAndForgetcurrentWifi();
                autoConnectManager.connect(currentSSID, currentSecret);
                currentSSID = null;
                currentSecret = null;
            } catch (Exception e) {
                BluetoothLog.d("connect local ap fail");
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isBlueToothEnable() {
        return BluetoothTools.isEnable();
    }

    private String dongleAPwifikey = "";


}
