/*
 * Pairs nearby dongles with a Wi-Fi network over BLE. A low-energy scan picks devices by name
 * prefix or by advertised 16 bit uuid. Each one is connected through GATT, its custom service is
 * discovered, and the password, ssid and a security/hotel-mode string are written in chunks to
 * three characteristics; the dongle then notifies a result string. A per-address state in stateMap
 * drives every step and decides what a late or repeated GATT callback may still do. Work is moved
 * onto a main-thread Handler, and queued writes are sent one at a time, each started by the
 * previous write's completion callback. Results go to PairCallBack, with onPairEnd once no dongle
 * is pending and scanning has stopped.
 */
package com.yunos.tvhelper.ui.dongle.pair;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.utils.DongleUT;
import com.yunos.tvhelper.ui.dongle.utils.ScanRecordUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

/**
 * Configures the network of a dongle over Bluetooth 4.0 (BLE): scans for dongles, connects to them
 * and writes the target Wi-Fi ssid/password.<br><br>
 *
 * Call {@link #setCallBack(PairCallBack)}, then
 * {@link #saveTargetNetworkConfiguration(String, String, int, boolean)} and {@link #startConfigNetWork()};
 * call {@link #destroy()} once when done.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DongleBlePairManager {

    private static final String TAG = "DongleBlePairManager";

    /**
     * Bluetooth fixed 16 bit uuid,the uuid format for b81d
     */
    private static final String DEVICE_UUID_16S = "b81d";

    /**
     * Primary service that must be found during discovery; it has to expose at least
     * CHARACTERISTIC_COUNT characteristics before anything is written.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("00006287-3c17-d293-8e48-14fe2e4da212");

    /**
     * Characteristic that receives the Wi-Fi password bytes.
     */
    private static final UUID CHARACTERISTIC_SECRET_UUID = UUID.fromString("f000aa21-0451-4000-b000-000000000000");

    /**
     * Characteristic that receives the Wi-Fi ssid bytes.
     */
    private static final UUID CHARACTERISTIC_SSID_UUID = UUID.fromString("f000aa22-0451-4000-b000-000000000000");

    /**
     * Characteristic that receives the "security;hotel" string, has notifications enabled, and
     * later notifies the pairing result.
     */
    private static final UUID CHARACTERISTIC_NOTIFY_UUID = UUID.fromString("f000aa23-0451-4000-b000-000000000000");

    private static final UUID DEVICE_UUID = UUID.fromString("0000b81d-0000-1000-8000-00805f9b34fb");

    /**
     * The numeric order of these states matters: the code compares them with <, > and >=, so a new
     * state must be placed by value, not just appended.
     */
    private static final int STATE_PREPARE = 0; // initial state
    private static final int STATE_CONNECT = 1; // connecting
    private static final int STATE_WRITING = 2; // writing data
    private static final int STATE_WRITE_SUCCEED = 3; // data written
    private static final int STATE_PAIR_SUCCEED = 4; // already paired
    private static final int STATE_PAIR_FAIL = 5; // pairing finished or failed

    /**
     * Minimum characteristic count a matching service needs; services with fewer are treated as
     * not found.
     */
    private static final int CHARACTERISTIC_COUNT = 3;

    /**
     * Exact notified text meaning success; any other value, including a different case, is
     * reported as a failure.
     */
    private static final String SUCCEED_MSG = "success";

    /**
     * Connection drops are counted per address; the third drop before data is written ends that
     * dongle with a failure instead of another retry.
     */
    private static final int MAX_RECONNECT_COUNT = 3;

    /**
     * Maximum number of bytes sent in a single characteristic write.
     */
    private static final int MAX_DATA_SIZE = 18;

    private static final boolean DEBUG = false;

    /**
     * Milliseconds to wait for the first dongle; the timeout is cancelled as soon as one is found,
     * so it only reports "no dongle seen".
     */
    private static final int SCAN_TIME_OUT = 40000;

    private static final boolean SUPPORT_MULTI_PERIPHERALS = true;

    private BluetoothAdapter bluetoothAdapter;

    private Context context;

    private Handler uiHandler;

    private PairCallBack callBack;

    /**
     * Dongles still waiting for a result in the current run, keyed by address; entries are removed
     * on success or failure, and onPairEnd waits for it to be empty.
     */
    private Map<String, BluetoothDevice> donglePairingMap;

    /**
     * Per-address progress using the STATE_ constants; a missing entry reads as STATE_PREPARE, and
     * any entry at all marks the device as already handled in this run.
     */
    private Map<String, Integer> stateMap;

    private String targetApSsid;

    private String targetApSecret;

    /**
     * Every GATT opened by startConnectInternal, kept so closeAll can disconnect them on stop.
     */
    private List<BluetoothGatt> bluetoothGattList;

    private Map<String, Integer> reconnectCountMap;

    /**
     * Per-address FIFO of pending GATT operations; only one is run at a time, the next one being
     * polled from the write or descriptor callbacks.
     */
    private Map<String, Queue<Runnable>> writeCommands;

    /**
     * True only while startLeScan is active; realStopScan relies on it so stopLeScan is not called
     * twice.
     */
    private boolean isScanning;

    /**
     * Set once the first result arrives, so only one delayed scan stop is scheduled per run.
     */
    private boolean isStoppingScan;

    private int security;

    private boolean hotelMode;

    /**
     * Device names captured at scan time, reported in onPairSucceed.
     */
    private Map<String, String> nameMap = new HashMap<String, String>();

    /**
     * Starts true so the first startConfigNetWork skips stop(); posted runnables and GATT
     * callbacks check it to drop work left over from a stopped run.
     */
    private boolean isStop = true;

    /**
     * Guards destroy() so the receiver is unregistered at most once.
     */
    private boolean isDestroy = false;

    public DongleBlePairManager(Context context) {
        this.context = context;
        this.uiHandler = new Handler(Looper.getMainLooper());
        this.bluetoothAdapter = getDefaultAdapter(context);
        // Listens for the adapter switching off; the receiver stays registered until destroy().
        context.registerReceiver(mBTStatusReceive, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Saves the target network, must be called before {@link #startConfigNetWork()}, otherwise it
     * will throw an exception
     *
     * @param targetApSsid     ssid of the Wi-Fi the dongle needs to join
     * @param targetApSecret   password of the Wi-Fi the dongle needs to join
     * @param security         security type of the Wi-Fi
     * @param hotelMode        hotel mode
     */
    public void saveTargetNetworkConfiguration(String targetApSsid, String targetApSecret,
        int security, boolean hotelMode) {
        this.targetApSsid = targetApSsid;
        this.targetApSecret = targetApSecret;
        this.security = security;
        this.hotelMode = hotelMode;
    }

    public void setCallBack(PairCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * start Bluetooth scanning, must after you call {@link #saveTargetNetworkConfiguration(String,
     * String, int, boolean)}, or it will throw an exception.<br>
     * if the current is in the process of matching, will stop the original scanning, reopen scan
     *
     * @return successful start returns true, false otherwise or Bluetooth not turned on
     */
    public boolean startConfigNetWork() {
        // Only the ssid is checked; an empty password is still sent, as a single empty write.
        if (TextUtils.isEmpty(targetApSsid)) {
            throw new IllegalArgumentException(
                    "saveTargetNetworkConfiguration must " + "called before startConfigNetWork");
        }
        // A run already in progress is fully torn down first, closing its connections and clearing
        // all per-address state.
        if (!isStop) {
            stop();
        }
        isStop = false;
        isStoppingScan = false;
        boolean ret = false;
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            // A false return is reported through onPairFail with a null address, which marks every
            // pending dongle failed.
            ret = bluetoothAdapter.startLeScan(leScanCallback);
            log(TAG, "startLeScan " + ret);
            if (ret) {
                isScanning = true;
                // The pending map is reset for each run, so dongles from a previous run are not
                // reported again.
                if (donglePairingMap == null) {
                    donglePairingMap = new HashMap<String, BluetoothDevice>();
                } else {
                    donglePairingMap.clear();
                }
                logToLabel(null, "start ble scan");
                uiHandler.removeCallbacks(scanTimeOutRunnable);
                // Any earlier timeout is removed first so only the newest run's timer can fire.
                uiHandler.postDelayed(scanTimeOutRunnable, SCAN_TIME_OUT);
            } else {
                triggerCallbackMayFail(null, new IllegalStateException("scan fail"));
            }
        } else {
            triggerCallbackMayFail(null, new IllegalStateException("bt is close or not support ble"));
        }
        return ret;
    }

    /**
     * The delay keeps the scan running for 5 s after the first result, so other dongles found in
     * that window can still be paired.
     */
    private void tryStopScan() {
        if (bluetoothAdapter != null) {
            if (!isStoppingScan) {
                isStoppingScan = true;
                uiHandler.removeCallbacks(stopScanRunnable);
                uiHandler.postDelayed(stopScanRunnable, 5000);
            }
        }
    }

    private Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing if the run was stopped or restarted in the meantime, because stop()
            // clears the flag's meaning by setting isStop.
            if (isStoppingScan && !isStop) {
                realStopScan();
                triggerEnd();
            }
        }
    };

    private Runnable scanTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // Fires only when no device has been recorded at all; once any dongle has a state,
            // failures come through the per-device paths.
            if (!isStop && (stateMap == null || stateMap.isEmpty())) {
                Log.i(TAG, "scanTimeOut");
                realStopScan();
                triggerCallbackMayFail(null, new TimeoutException("scan timeout"));
            }
        }
    };

    private void realStopScan() {
        if (isScanning) {
            log(TAG, "stopScan");
            bluetoothAdapter.stopLeScan(leScanCallback);
            isScanning = false;
        }
    }

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
            // Scan results are moved to the main thread, where all maps touched here are also
            // changed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A result already queued before stop() or before the delayed scan stop can
                    // still arrive here and must be ignored.
                    if (!isScanning || isStop) {
                        return;
                    }
                    // Pulls the advertised 16 bit service uuids out of the raw advertising record
                    // for isDongle.
                    List<String> list = ScanRecordUtil.parseFromBytes(scanRecord).getUuids16S();
                    String address = device.getAddress();
                    // isPairing is true for any address with a state, so each device is connected
                    // at most once per run even though scans report it repeatedly.
                    if (isDongle(device, list) && !isPairing(address)) {
                        uiHandler.removeCallbacks(scanTimeOutRunnable);
                        nameMap.put(device.getAddress(), device.getName());

                        log(TAG, "onLeScan " + (device == null ? "null" : device.getName())
                                + " : " + device + " : " + ScanRecordUtil.bytesToHexString(scanRecord));

                        DongleUT.commitPairEV("dongle_pair_bt_discover", hotelMode);
                        if (reconnectCountMap != null) {
                            // A newly discovered dongle starts with a fresh retry budget.
                            reconnectCountMap.remove(address);
                        }
                        // Recording STATE_PREPARE marks the device as seen while leaving
                        // isConnecting false, so connect below can move it to STATE_CONNECT.
                        setState(address, STATE_PREPARE);
                        donglePairingMap.put(address, device);
                        connect(device, false);
                    }
                    donglePairingMap.size();
                }
            });
        }
    };

    /**
     * Connects to every device that is not already connecting, one after another with a 500 ms
     * delay between them. Must be run on the main thread.
     */
    private void batchConnect(Collection<BluetoothDevice> list) {
        // Each device gets a growing delay: with three devices, connects start at 500, 1000 and
        // 1500 ms.
        int count = 0;
        for (final BluetoothDevice device : list) {
            final String address = device.getAddress();
            if (!isConnecting(address)) {
                setState(address, STATE_CONNECT);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isStop) {
                            return;
                        }
                        log(TAG, "start connect:" + address);
                        startConnectInternal(device);
                    }
                }, (++count * 500));
            } else {
                log(TAG, "found dongle, already connecting:" + address);
            }
        }
    }

    private void connect(final BluetoothDevice device, final boolean retry) {
        final String address = device.getAddress();
        // A device already in STATE_CONNECT or later is not connected twice; the state is set
        // before the delay so a second call during the 500 ms wait is also rejected.
        if (!isConnecting(address)) {
            setState(address, STATE_CONNECT);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isStop) {
                        return;
                    }
                    if (retry) {
                        log(TAG, "retry connect: " + address);
                        logToLabel(address, "retry connect");
                    } else {
                        log(TAG, "start connect: " + address);
                        logToLabel(address, "start connect");
                    }
                    startConnectInternal(device);
                }
            }, 500);
        } else {
            log(TAG, "found dongle, already connecting:" + address);
        }
    }

    /**
     * Runs 500 ms after the failed GATT was scheduled for closing; a new GATT is opened for the
     * same device rather than reusing the old one.
     */
    private void retryConnect(final BluetoothGatt gatt, final String address) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The device may have moved to a final state or the run may have stopped during
                // the delay, so no retry is attempted then.
                if (isStop || !isConnecting(getAddress(gatt))) {
                    closeConnect(gatt);
                    return;
                }
                if (reconnectCountMap == null) {
                    reconnectCountMap = new HashMap<String, Integer>();
                }
                int count = 0;
                if (reconnectCountMap.containsKey(address)) {
                    count = reconnectCountMap.get(address);
                }
                count++;
                reconnectCountMap.put(address, count);
                // Trace: the first drop stores 1 and retries, the second stores 2 and retries, the
                // third stores 3 and reports the failure.
                if (count >= MAX_RECONNECT_COUNT) {
                    logToLabel(address, "connect broken, fail");
                    triggerCallbackMayFail(address, new IllegalStateException("ble connect build fail"));
                } else {
                    logToLabel(address, "connect broken, retry");
                    // The state is reset to STATE_PREPARE because connect only proceeds when
                    // isConnecting is false.
                    setState(address, STATE_PREPARE);
                    connect(gatt.getDevice(), true);
                }
            }
        }, 500);
    }

    /**
     * Determines whether the device is a dongle, either by its name prefix or by the advertised
     * 16 bit uuid b81d.
     *
     * @param device scanned device
     * @param list   advertised 16 bit uuids
     */
    private boolean isDongle(BluetoothDevice device, List<String> list) {
        if (device == null) {
            return false;
        }
        boolean ret = false;
        String deviceName = device.getName();
        if (!TextUtils.isEmpty(deviceName)) {
            // The name prefix check wins first; devices without a name can still match through the
            // advertised uuid list.
            if (deviceName.startsWith(context.getString(R.string.dongle_dev_prefix))) {
                return true;
            }
        }
        if (list != null && !list.isEmpty()) {
            for (String s : list) {
                if (DEVICE_UUID_16S.equals(s)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * The callback instance is per connection; all shared state is reached through the outer class
     * and keyed by the GATT's device address.
     */
    private void startConnectInternal(BluetoothDevice device) {
        final GattCallBack cb = new GattCallBack();
        BluetoothGatt gatt = null;
        try {
            // connectGatt with a transport argument (2 = TRANSPORT_LE) is looked up by reflection
            Method method = BluetoothDevice.class.getMethod("connectGatt", Context.class, boolean.class,
                    BluetoothGattCallback.class, int.class);
            gatt = (BluetoothGatt) method.invoke(device, context, false, cb, BluetoothDevice.TRANSPORT_LE);
        } catch (Exception e) {
            Log.e(TAG, "invoke connect error", e);
            gatt = device.connectGatt(context, false, cb);
        }
        if (gatt != null) {
            if (bluetoothGattList == null) {
                bluetoothGattList = new ArrayList<BluetoothGatt>();
            }
            // Recorded so stop() can close it; closeConnect removes it again.
            bluetoothGattList.add(gatt);
        }
    }

    /**
     * Runs inside the GATT discovery callback; it only fills the per-address queue and starts the
     * first command, later commands are started by write callbacks.
     */
    private synchronized void startWriteConnectMsg(BluetoothGatt gatt,
            List<BluetoothGattCharacteristic> list) {
        // Moving to STATE_WRITING makes later onServicesDiscovered calls for this device return
        // early, so the data is queued only once.
        setState(gatt, STATE_WRITING);
        if (writeCommands == null) {
            writeCommands = new HashMap<String, Queue<Runnable>>();
        }
        // Commands are queued in the order the service lists its characteristics; once the notify
        // characteristic's write succeeds the state moves to STATE_WRITE_SUCCEED and the write
        // callbacks stop polling, so commands queued after it are not sent by them.
        for (BluetoothGattCharacteristic characteristic : list) {
            UUID uuid = characteristic.getUuid();
            if (equalsUUID(CHARACTERISTIC_SECRET_UUID, uuid)) { // password
                writeCharacteristic(gatt, characteristic, targetApSecret, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, false);
            } else if (equalsUUID(CHARACTERISTIC_SSID_UUID, uuid)) { // ssid
                writeCharacteristic(gatt, characteristic, targetApSsid, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, false);
            } else if (equalsUUID(CHARACTERISTIC_NOTIFY_UUID, uuid)) {
                // The value is the security number, a semicolon and 1 or 0 for hotel mode, for
                // example security 3 without hotel mode gives "3;0".
                writeCharacteristic(gatt, characteristic,
                        security + ";" + (hotelMode ? "1" : 0), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, true);
            }
        }
        // Sends the first queued command; each onCharacteristicWrite or onDescriptorWrite then
        // sends the next.
        pollWriteCommand(gatt);
    }

    /**
     * Returns an empty string when there is no device, so all maps get the same key for such a
     * GATT.
     */
    private String getAddress(BluetoothGatt gatt) {
        String ret = "";
        if (gatt != null) {
            BluetoothDevice device = gatt.getDevice();
            if (device != null) {
                ret = device.getAddress();
            }
        }
        return ret;
    }

    private int getState(BluetoothGatt gatt) {
        int ret = STATE_PREPARE;
        String address = getAddress(gatt);
        if (stateMap != null) {
            if (stateMap.containsKey(address)) {
                // Unknown addresses read as STATE_PREPARE, which makes connection callbacks for
                // them take the retry path.
                ret = stateMap.get(address);
            }
        }
        return ret;
    }

    private void setState(BluetoothGatt gatt, int state) {
        setState(getAddress(gatt), state);
    }

    private void setState(String address, int state) {
        if (stateMap == null) {
            // A concurrent map because GATT callbacks read and write states off the main thread
            // while scan and timer code uses it on the main thread.
            stateMap = new ConcurrentHashMap<String, Integer>();
        }
        stateMap.put(address, state);
    }

    private boolean isConnecting(String address) {
        if (stateMap != null) {
            if (stateMap.containsKey(address)) {
                // Only STATE_CONNECT and later count as connecting; a recorded STATE_PREPARE does
                // not.
                if (stateMap.get(address) > STATE_PREPARE) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isPairing(String address) {
        if (stateMap != null) {
            if (stateMap.containsKey(address)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized with startWriteConnectMsg so a callback cannot poll while the queue is being
     * filled; the command itself runs later on the main thread.
     */
    private synchronized void pollWriteCommand(BluetoothGatt gatt) {
        if (writeCommands == null || writeCommands.isEmpty()) {
            return;
        }
        String address = getAddress(gatt);
        Queue<Runnable> queue = writeCommands.get(address);
        if (queue != null && !queue.isEmpty()) {
            runOnUiThread(queue.poll());
        }
    }

    /**
     * Must be called after writeCommands is created, which startWriteConnectMsg does before
     * calling it.
     */
    private void writeCharacteristic(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
            String data, final int writeType, final boolean notify) {
        final String address = getAddress(gatt);
        Queue<Runnable> queue = null;
        if (writeCommands.containsKey(address)) {
            queue = writeCommands.get(address);
        } else {
            queue = new ArrayDeque<Runnable>();
            writeCommands.put(address, queue);
        }
        byte[] arr = null;
        try {
            arr = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "parser write data error", e);
            return;
        }
        if (arr == null) {
            arr = new byte[0];
        }
        // For the notify characteristic, enabling notifications is queued before its data, so the
        // result notification can be received once the data is written.
        if (notify) {
            queue.offer(new Runnable() {
                @Override
                public void run() {
                    setCharacteristicNotification(gatt, characteristic, true);
                    List<BluetoothGattDescriptor> list = characteristic.getDescriptors();
                    // With no descriptors there is no onDescriptorWrite to advance the queue, so
                    // the next command is polled directly.
                    if (list == null || list.isEmpty()) {
                        pollWriteCommand(gatt);
                    }
                }
            });
        }
        // split the data into chunks of MAX_DATA_SIZE, an empty value is still sent once
        int offset = 0;
        // Example: 40 bytes give chunks of 18, 18 and 4 at offsets 0, 18 and 36, and the loop ends
        // at offset 54; exactly 18 bytes give one chunk through the last branch.
        while (offset < arr.length || (offset == 0 && arr.length == 0)) {
            final byte[] chunk;
            if (offset == 0 && arr.length == 0) {
                chunk = new byte[0];
            } else if (arr.length > offset + MAX_DATA_SIZE) {
                chunk = new byte[MAX_DATA_SIZE];
                System.arraycopy(arr, offset, chunk, 0, MAX_DATA_SIZE);
            } else {
                chunk = new byte[arr.length - offset];
                System.arraycopy(arr, offset, chunk, 0, arr.length - offset);
            }
            offset = offset + MAX_DATA_SIZE;
            queue.offer(new Runnable() {
                @Override
                public void run() {
                    if (gatt == null) {
                        logW(TAG, "writeCharacteristic when bluetoothGatt destroyed");
                        return;
                    }
                    characteristic.setValue(chunk);
                    characteristic.setWriteType(writeType);
                    boolean ret = gatt.writeCharacteristic(characteristic);
                    log(TAG, chunk.length + " bytes-" + ret + " write data to : " + getAddress(gatt) + " : " + characteristic.getUuid());
                    // A successful notify write marks the data as delivered; from then on a
                    // dropped connection is reported as a failure instead of retried.
                    if (ret && notify) {
                        setState(address, STATE_WRITE_SUCCEED);
                        log(TAG, "send data succeed : " + address);
                    }
                }
            });
        }
    }

    private void setCharacteristicNotification(BluetoothGatt gatt,
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothAdapter == null || gatt == null) {
            return;
        }
        log(TAG, "setCharacteristicNotification " + getAddress(gatt));
        boolean ret = gatt.setCharacteristicNotification(characteristic, enabled);
        if (ret) {
            List<BluetoothGattDescriptor> list = characteristic.getDescriptors();
            // Each descriptor of the characteristic gets the enable-notification value, and each
            // completed descriptor write polls the next queued command.
            if (list != null && list.size() > 0) {
                for (BluetoothGattDescriptor descriptor : list) {
                    // the Client Characteristic Configuration
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
        }
    }

    /**
     * Callers may be on a GATT callback thread; the callback is always invoked on the main thread.
     */
    private void triggerCallbackSucceed(final String address) {
        if (isOnMainThread()) {
            realTriggerCallbackSucceed(address);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    realTriggerCallbackSucceed(address);
                }
            });
        }
    }

    private void triggerCallbackMayFail(final String address, final Exception e) {
        if (isOnMainThread()) {
            realTriggerCallbackFail(address, e);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    realTriggerCallbackFail(address, e);
                }
            });
        }
    }

    /**
     * Both results start the delayed scan stop, so scanning ends 5 s after the first result of the
     * run.
     */
    private void realTriggerCallbackSucceed(String address) {
        log(TAG, "realTriggerCallbackSucceed:" + address);
        DongleUT.commitPairEV("dongle_pair_bt_succeed", hotelMode);
        tryStopScan();
        BluetoothDevice device = null;
        boolean isPairing = false;
        if (donglePairingMap != null && !donglePairingMap.isEmpty()) {
            if (!TextUtils.isEmpty(address) && donglePairingMap.containsKey(address)) {
                isPairing = true;
                device = donglePairingMap.remove(address);
                // STATE_PAIR_FAIL here marks the device as finished, so later callbacks for it are
                // ignored or close the connection.
                setState(address, STATE_PAIR_FAIL);
            }
        }
        // Success is reported only for a device still pending, so a duplicate success for the same
        // address produces no second callback.
        if (isPairing && callBack != null) {
            String devName = nameMap.get(address);
            boolean hasBond = device.getBondState() == BluetoothDevice.BOND_BONDED;
            if (TextUtils.isEmpty(devName)) {
                try {
                    // The name from the scan may be empty; the adapter's record of the device is
                    // asked instead, and failures there leave the name null.
                    BluetoothDevice d = bluetoothAdapter.getRemoteDevice(device.getAddress());
                    devName = (d != null) ? d.getName() : null;
                    Log.i(TAG, "get dev name from bluetoothAdapter:" + devName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.i(TAG, "onPairSucceed:" + devName + " - " + device.getName() + " connect:" + hasBond);
            callBack.onPairSucceed(devName);
        }
        if (isPairing) {
            triggerEnd();
        }
    }

    /**
     * With a null address every pending dongle is marked finished and dropped; with an address
     * that is no longer pending, no callback is made.
     */
    private void realTriggerCallbackFail(String address, Exception e) {
        log(TAG, "realTriggerCallbackFail:" + address);
        DongleUT.commitPairEV("dongle_pair_bt_fail", hotelMode);
        tryStopScan();
        boolean isPairing = true;
        // If no dongle is pending at all, the failure is still reported, which covers scan start
        // failures and timeouts.
        if (donglePairingMap != null && !donglePairingMap.isEmpty()) {
            if (TextUtils.isEmpty(address)) {
                Iterator<String> iterator = donglePairingMap.keySet().iterator();
                while (iterator.hasNext()) {
                    setState(iterator.next(), STATE_PAIR_FAIL);
                }
                donglePairingMap.clear();
            } else {
                if (donglePairingMap.remove(address) == null) {
                    isPairing = false;
                }
                setState(address, STATE_PAIR_FAIL);
            }
        }
        if (isPairing && callBack != null) {
            callBack.onPairFail(e);
        }
        if (isPairing) {
            triggerEnd();
        }
    }

    /**
     * onPairEnd fires only when nothing is pending and scanning has stopped; while the scan is
     * still running, the delayed scan stop calls this again later.
     */
    private void triggerEnd() {
        if (callBack != null && (donglePairingMap == null || donglePairingMap.isEmpty())) {
            if (!isScanning) {
                log(TAG, "triggerEnd");
                callBack.onPairEnd();
            }
        }
    }

    private void runOnUiThread(Runnable run) {
        uiHandler.post(run);
    }

    /**
     * Closing is posted to the main thread so it runs after the current GATT callback returns and
     * in order with other queued work.
     */
    private void postCloseConnect(final BluetoothGatt gatt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeConnect(gatt);
            }
        });
    }

    private void closeConnect(BluetoothGatt gatt) {
        log(TAG, "closeConnect");
        if (gatt != null) {
            final String address = getAddress(gatt);
            try {
                log(TAG, "close:" + getAddress(gatt));
                gatt.disconnect();
                gatt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Pending writes for the address are dropped so a later poll cannot write through a
            // closed GATT.
            if (writeCommands != null) {
                Queue<Runnable> queue = writeCommands.get(address);
                if (queue != null) {
                    queue.clear();
                }
            }
            if (bluetoothGattList != null) {
                bluetoothGattList.remove(gatt);
            }
        }
    }

    /**
     * Stops Bluetooth scanning and closes all connections; the next call to {@link
     * #startConfigNetWork} starts the process again with cleared state.
     */
    public void stop() {
        // Timers are removed before anything else so a timeout cannot report a failure for a run
        // being stopped.
        if (!isStop) {
            uiHandler.removeCallbacks(scanTimeOutRunnable);
            uiHandler.removeCallbacks(stopScanRunnable);
            closeAll();
            realStopScan();
            isStop = true;
            log(TAG, "stop");
        }
    }

    /**
     * Clearing stateMap makes every address unknown again, so the next run rediscovers and
     * reconnects the same dongles.
     */
    private void closeAll() {
        if (bluetoothGattList != null) {
            for (BluetoothGatt gatt : bluetoothGattList) {
                try {
                    log(TAG, "close:" + getAddress(gatt));
                    gatt.disconnect();
                    gatt.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bluetoothGattList.clear();
        }
        if (writeCommands != null) {
            writeCommands.clear();
        }
        if (donglePairingMap != null) {
            donglePairingMap.clear();
        }
        if (stateMap != null) {
            stateMap.clear();
        }
        if (reconnectCountMap != null) {
            reconnectCountMap.clear();
        }
    }

    /**
     * Releases all resources of the object, including the registered Bluetooth state receiver.
     * Call {@link #destroy()} once per DongleBlePairManager instance.
     */
    public void destroy() {
        // stop() runs on every call, so a destroyed manager can be stopped again without error;
        // only the unregister is guarded.
        stop();
        log(TAG, "destroy");
        if (!isDestroy) {
            isDestroy = true;
            try {
                context.unregisterReceiver(mBTStatusReceive);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used to call result callbacks directly when already on the main thread, avoiding an extra
     * post.
     */
    private static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private void logW(String tag, String msg) {
        Log.w(tag, msg);
    }

    private void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    // on-screen log hook, does nothing
    private void logToLabel(String address, String msg) {
    }

    /**
     * GATT events are filtered by the device's current state, so events that arrive after the
     * device moved on are ignored or only close the connection.
     */
    private class GattCallBack extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            DongleUT.commitPairEV("dongle_pair_bt_start", hotelMode);
            int state = getState(gatt);
            // A device that already reported success, or a stopped run, gets its connection closed
            // on any further state change.
            if (state == STATE_PAIR_SUCCEED || isStop) {
                logW(TAG, "onConnectionStateChange  when state succeed or stop:  : " + status + " --> " + newState);
                postCloseConnect(gatt);
                return;
            }
            final String address = getAddress(gatt);
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                // A reconnect after the data was written is not used; the dongle is expected to
                // report its result through the notification instead.
                if (state == STATE_WRITE_SUCCEED) {
                    logW(TAG, "onConnectionStateChange connect succeed when data has write ");
                    return;
                }
                logToLabel(address, "connect succeed, start discoverServices");
                // Service discovery is delayed by 500 ms after connecting and skipped if the run
                // stopped meanwhile.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isStop) {
                            return;
                        }
                        boolean ret = gatt.discoverServices();
                        if (!ret) {
                            closeConnect(gatt);
                            triggerCallbackMayFail(address, new IllegalStateException("discoverServices fail"));
                        }
                        Log.w(TAG, "onConnectionStateChange : " + address + " : STATE_CONNECTED discoverServices:" + ret);
                    }
                }, 500);
            } else {
                if (state == STATE_WRITE_SUCCEED) {
                    logW(TAG, "onConnectionStateChange  when writing succeed: "
                            + address + " : " + status + " --> " + newState);
                } else {
                    logW(TAG, "onConnectionStateChange  : " + address + " : " + status + " --> " + newState);
                }
                postCloseConnect(gatt);
                // Before the notify write succeeds a drop is retried; after it, it fails; devices
                // in STATE_PAIR_SUCCEED or STATE_PAIR_FAIL only get closed.
                if (state < STATE_WRITE_SUCCEED) {
                    retryConnect(gatt, address);
                } else if (state == STATE_WRITE_SUCCEED) {
                    triggerCallbackMayFail(address, new Exception("pair connection broken when data has send"));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            int state = getState(gatt);
            log(TAG, "onServicesDiscovered " + state + " status:" + status);
            // Discovery results after writing has started are ignored, so the queue is not filled
            // twice.
            if (state >= STATE_WRITING || isStop) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logToLabel(getAddress(gatt), "ServicesDiscovered, start write ssid/password");
                List<BluetoothGattService> list = gatt.getServices();
                log(TAG, "service count: " + (list == null ? "0" : list.size()));
                boolean hasFindService = false;
                if (list != null) {
                    for (BluetoothGattService service : list) {
                        log(TAG, "service: " + service.getUuid());
                        if (equalsUUID(SERVICE_UUID, service.getUuid())) {
                            List<BluetoothGattCharacteristic> listChar =
                                    service.getCharacteristics(); // get Characteristic
                            // Every matching service with enough characteristics gets its writes
                            // queued; if none matches, the dongle fails and its connection is
                            // closed.
                            if (listChar != null && listChar.size() >= CHARACTERISTIC_COUNT) {
                                hasFindService = true;
                                startWriteConnectMsg(gatt, listChar);
                            }
                        }
                    }
                }
                if (!hasFindService) {
                    Log.w(TAG, "onServicesDiscovered not find target service");
                    triggerCallbackMayFail(getAddress(gatt), new RuntimeException("cannot find custom service"));
                    postCloseConnect(gatt);
                }
            } else {
                logW(TAG, "onServicesDiscovered fail: " + status);
                triggerCallbackMayFail(getAddress(gatt), new IllegalStateException("discoverServices fail"));
                postCloseConnect(gatt);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            String address = getAddress(gatt);
            log(TAG, "onCharacteristicWrite : " + address);
            int state = getState(gatt);
            // Once the notify write succeeded, no more commands are polled, and the device waits
            // for onCharacteristicChanged.
            if (state >= STATE_WRITE_SUCCEED || isStop) {
                return;
            }
            pollWriteCommand(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // Descriptor writes advance the same queue as characteristic writes, so notification
            // setup and data writes stay strictly in order.
            if (getState(gatt) >= STATE_WRITE_SUCCEED || isStop) {
                return;
            }
            pollWriteCommand(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            int state = getState(gatt);
            // Only the first notification is handled; afterwards the state is STATE_PAIR_SUCCEED
            // or STATE_PAIR_FAIL and later ones return here.
            if (state >= STATE_PAIR_SUCCEED || isStop) {
                return;
            }
            byte[] data = characteristic.getValue();
            String str = null;
            try {
                str = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String address = getAddress(gatt);
            logToLabel(address, "pair result : " + str);
            // Success needs both the exact text and the notify characteristic; a "success" from
            // another characteristic is treated as failure.
            if (SUCCEED_MSG.equals(str) && equalsUUID(CHARACTERISTIC_NOTIFY_UUID, characteristic.getUuid())) {
                setState(address, STATE_PAIR_SUCCEED);
                triggerCallbackSucceed(address);
                log(TAG, "on pair succeed notify: " + address);
            } else {
                setState(address, STATE_PAIR_FAIL);
                triggerCallbackMayFail(address, new IllegalStateException("Gatt server notify result: " + str));
                log(TAG, "on pair fail notify: " + address + " notifyStr:" + str);
            }
            // The connection is closed whatever the result, as the dongle has nothing more to
            // send.
            postCloseConnect(gatt);
        }
    }

    /**
     * bluetooth to switch on/off listener
     */
    private BroadcastReceiver mBTStatusReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                // Only the off state matters: an active run is stopped and reported as failed with
                // a null address, which marks all pending dongles failed.
                if (state == BluetoothAdapter.STATE_OFF) {
                    log(TAG, "Bluetooth is closed");
                    if (!isStop) {
                        stop();
                        triggerCallbackMayFail(null, new IllegalStateException("bluetooth is close"));
                    }
                }
            }
        }
    };

    /**
     * Returns true for equal uuids or for uuids whose 16 bytes match in reversed order, i.e. the
     * first byte of one equals the last of the other, and so on.
     */
    private static boolean equalsUUID(UUID u1, UUID u2) {
        if (u1 == null || u2 == null) {
            return false;
        }
        if (u1.equals(u2)) {
            return true;
        }
        // also accept uuids whose bytes are in reversed order
        String h1 = u1.toString().replaceAll("-", "");
        String h2 = u2.toString().replaceAll("-", "");
        byte[] arr1 = ScanRecordUtil.hexStringToBytes(h1);
        byte[] arr2 = ScanRecordUtil.hexStringToBytes(h2);
        if (arr1 == null || arr2 == null) {
            return false;
        }
        int len = arr1.length;
        if (len == arr2.length) {
            for (int i = 0; i < len; i++) {
                if (arr1[i] != arr2[len - i - 1]) {
                    return false;
                }
            }
        }
        return true;
    }

    public static BluetoothAdapter getDefaultAdapter(Context context) {
        if (context == null) {
            return null;
        }
        BluetoothAdapter ba = null;
        // Before API 18 the static adapter is used; from API 18 it is obtained from
        // BluetoothManager.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ba = BluetoothAdapter.getDefaultAdapter();
        } else {
            BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            ba = bm.getAdapter();
        }
        return ba;
    }

    /**
     * All three methods are called on the main thread; onPairSucceed and onPairFail come once per
     * dongle, and onPairEnd after the last one.
     */
    public interface PairCallBack {

        /**
         * called when a dongle reports pairing success
         *
         * @param name name of the paired dongle, may be null
         */
        void onPairSucceed(String name);

        /**
         * called when pairing fails
         *
         * @param e the cause of the failure
         */
        void onPairFail(Exception e);

        /**
         * called when pairing has finished, no more callbacks follow until the next
         * {@link #startConfigNetWork()}
         */
        void onPairEnd();
    }

}
