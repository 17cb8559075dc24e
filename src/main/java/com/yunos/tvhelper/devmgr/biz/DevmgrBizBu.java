/*
 * Keeps a list of nearby devices keyed by uuid and drives connections to them through the shared
 * inter-device communication API. Entries come from LAN traversal callbacks, from mDNS
 * announcements followed by a per-address detector probe, and from addDevice or addVirtualDevice.
 * When a LAN connection is established it is saved as a history record and its list position
 * becomes the current index. When it drops, reconnect attempts are scheduled on a Handler.
 * Listeners are told of every change through posts to that Handler. onBundleCreate and
 * onBundleDestroy register and remove the communication, traversal and mDNS hooks, while
 * onBundleStart and onBundleStop manage the connectivity, app-state and screen-on hooks.
 */
package com.yunos.tvhelper.devmgr.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.IdcConst;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginReq.IdcLoginType;
import com.renretra.tv.lib.ali_tvsharelib.all.appcfgs.Appcfgs;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AppStatObserver;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.devmgr.api.DevmgrPublic;
import com.yunos.tvhelper.devmgr.api.IDevmgrApi;
import com.yunos.tvhelper.devmgr.biz.historydev.HistoryDevBean;
import com.yunos.tvhelper.devmgr.biz.historydev.HistoryDevMgr;
import com.yunos.tvhelper.devmgr.biz.mnds.DnsDevInfo;
import com.yunos.tvhelper.devmgr.biz.mnds.IDevListener;
import com.yunos.tvhelper.devmgr.biz.mnds.MDNSManager;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcCommListenerEx;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcDetector;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcDetectorListener;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcTraversalListener;
import com.yunos.tvhelper.idc.api.IdcPublic.IdcCommErr;
import com.yunos.tvhelper.idc.api.IdcPublic.IdcDevInfo;
import com.yunos.tvhelper.idc.api.IdcPublic.IdcDevType;
import com.yunos.tvhelper.idc.api.IdcPublic.IdcDevUpdatedItem;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The Handler below is built with the no-argument constructor, so every notification and retry
 * runs on the looper of the thread that constructs this bundle.
 */
class DevmgrBizBu extends LegoBundle implements IDevmgrApi {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Delay between reconnect attempts in milliseconds: 15 * 1000 = 15000, i.e. 15 seconds.
     */
    private long RETRY_CONNECT_TIME = 15 * 1000;

    /**
     * Number of reconnect attempts mReConnectRunnable makes before it stops and drops the device
     * saved in mConnectDevBakUUID.
     */
    private int MAX_RETRY_CONNECT_COUNT = 2;

    /**
     * Counts reconnect attempts made by mReConnectRunnable; set back to 0 on screen-on, on app
     * foreground, on onEstablished, and when the runnable finds a live or WAN connection.
     */
    private int mRetryCount = 0;

    /**
     * Set to null in onBundleDestroy; notifyDevChange checks for null so posts still queued after
     * destroy do nothing.
     */
    private List<DevmgrPublic.IDevMgrListener> mDevListeners
            = new ArrayList<DevmgrPublic.IDevMgrListener>();

    /**
     * Device list keyed by uuid. LinkedHashMap keeps insertion order, so mCurDevIndex, computed as
     * a position during iteration, lines up with the order getDevList returns.
     */
    private LinkedHashMap<String, DevmgrPublic.DevInfo> mHashMapList =
            new LinkedHashMap<String, DevmgrPublic.DevInfo>();

    /**
     * Address-to-MAC table filled from mDNS announcements; used to build a fallback uuid from name
     * plus MAC when a device reports none.
     */
    private LinkedHashMap<String, String> mIpMacMapList =
            new LinkedHashMap<String, String>();
    /**
     * Uuid of the established LAN device; set only in onEstablished and cleared by
     * resetConnectInfo and cleanDevList.
     */
    private String mConnectDevUUID;

    /**
     * Copy of mConnectDevUUID taken on LAN disconnect, so the reconnect runnable can remove that
     * entry once its attempts run out.
     */
    private String mConnectDevBakUUID;
    private Handler mHandler = new Handler();

    /**
     * Reused by registerScreenListener on each bundle start.
     */
    private IntentFilter filter = new IntentFilter();

    /**
     * On screen-on the retry budget is reset and a connection to the last device of the current
     * SSID is tried.
     */
    BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                LogEx.i("DevmgrBizBu", "screen on");
                mRetryCount = 0;
                connectCurrentSSIDLastDev();
            }
        }
    };

    /**
     * Coming to the foreground has the same effect as screen-on: reset the retry count and
     * reconnect to the SSID's last device.
     */
    AppStatObserver.IAppStatListener mAppStateListener = new AppStatObserver.IAppStatListener() {
        @Override
        public void onAppForeground() {
            LogEx.i("DevmgrBizBu", "onAppForeground");
            mRetryCount = 0;
            connectCurrentSSIDLastDev();
        }

        @Override
        public void onAppBackground() {
            LogEx.i("DevmgrBizBu", "onAppBackground");
        }
    };

    @Override
    protected void onBundleCreate() {
        // The history manager is created first, because the listeners registered next call
        // HistoryDevMgr.getInst() when they fire.
        LogEx.i(MDNSManager.class.getSimpleName(), "hit onBundleCreate");
        HistoryDevMgr.createInst();
        initMdns();
        IdcApiBu.api().idcComm().registerCommListener(mIdcListener);
        IdcApiBu.api().idcTraversal().registerTraversalListener(mIdcTraversalListener);
    }

    @Override
    protected void onBundleDestroy() {
        LogEx.i(MDNSManager.class.getSimpleName(), "hit onBundleDestroy");
        deinitMdns();
        HistoryDevMgr.freeInst();
        mDevListeners.clear();
        // After this, queued notifyDevChange runnables return early instead of calling listeners.
        mDevListeners = null;
        IdcApiBu.api().idcTraversal().unregisterTraversalListenerIf(mIdcTraversalListener);
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mIdcListener);
        // A retry still pending would otherwise fire after the bundle is gone.
        mHandler.removeCallbacks(this.mReConnectRunnable);
    }

    /**
     * Wi-Fi triggers a new search. Any other connectivity type cancels pending retries, cancels
     * LAN traversal and empties the device list.
     */
    private ConnectivityMgr.IConnectivityListener mConnectivityListener = new ConnectivityMgr.IConnectivityListener() {

        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {
            if (type == ConnectivityMgr.ConnectivityType.WIFI) {
                DevmgrBizBu.this.search();
            } else {
                mHandler.removeCallbacks(mReConnectRunnable);
                notifyFinshDetect();
                cleanDevList();
            }
        }
    };

    @Override
    protected void onBundleStart() {
        super.onBundleStart();
        // Feeding NONE first starts the bundle with no pending retry, no running traversal and an
        // empty list, before real connectivity events arrive.
        mConnectivityListener
                .onConnectivityChanged(ConnectivityMgr.ConnectivityType.NONE);
        ConnectivityMgr.getInst().registerConnectivityListener(mConnectivityListener);
        AppStatObserver.getInst().registerListener(mAppStateListener);
        registerScreenListener();
    }

    @Override
    protected void onBundleStop() {
        super.onBundleStop();
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectivityListener);
        // Same reset after unregistering, so a stopped bundle keeps no devices or retries.
        mConnectivityListener
                .onConnectivityChanged(ConnectivityMgr.ConnectivityType.NONE);
        AppStatObserver.getInst().unregisterListenerIf(mAppStateListener);
        unregisterScreenListener();
    }

    private void registerScreenListener() {
        filter.addAction(Intent.ACTION_SCREEN_ON);
        LogEx.i("DevmgrBizBu", "registerReceiver");
        LegoApp.ctx().registerReceiver(mScreenOnReceiver, filter);
    }

    private void unregisterScreenListener() {
        LegoApp.ctx().unregisterReceiver(mScreenOnReceiver);
    }

    /**
     * Reconnects to the device last connected on the current SSID, using a NORMAL login on
     * IDC_TCP_PORT. Nothing happens when there is no record, when the record's address is not a
     * valid string, or when a connection is already established.
     */
    public void connectCurrentSSIDLastDev() {
        HistoryDevBean connectDevRec = null;
        connectDevRec = HistoryDevMgr.getInst().getLastConnectDevBySSID();
        if (connectDevRec != null && (StrUtil.isValidStr(connectDevRec.ip))) {
            if (IdcApiBu.api().idcComm().isEstablished()) {
                return;
            }
            IdcApiBu.api().idcComm().connect(connectDevRec.ip, IdcConst.IDC_TCP_PORT,
                    IdcLoginType.NORMAL);
        }
    }

    /**
     * mConnectDevBakUUID is left untouched, so a retry runnable already queued can still act on
     * it.
     */
    public void cleanDevList() {
        mHashMapList.clear();
        mIpMacMapList.clear();
        mConnectDevUUID = null;
        mCurDevIndex = -1;
        notifyDevChange();
    }

    @Override
    public void registerDevMgrListener(DevmgrPublic.IDevMgrListener emDevMgrLis) {
        if (!mDevListeners.contains(emDevMgrLis)) {
            mDevListeners.add(emDevMgrLis);
            emDevMgrLis.onDevChange();
        }
    }

    @Override
    public void unregisterDevMgrListener(DevmgrPublic.IDevMgrListener emDevMgrLis) {
        if (!mDevListeners.contains(emDevMgrLis)) {
            return;
        }
        LogEx.i(tag(), "unregisterDevMgrListener");
        mDevListeners.remove(emDevMgrLis);
    }

    @Override
    public void search() {
        LogEx.i(tag(), "search");
        if (ConnectivityMgr.getInst().getCurrentConnectivity() != ConnectivityMgr.ConnectivityType.WIFI) {
            return;
        }
        cleanNotConnectDevice();
        connectCurrentSSIDLastDev();
        MDNSManager.getInstance().startDiscover();
        IdcApiBu.api().idcTraversal().traverseLan();
    }

    /**
     * With no connection the list is emptied and the index stays -1. With a connection whose uuid
     * is valid, every entry with a different uuid is removed and the index becomes 0, the position
     * of a remaining entry. With an invalid connected uuid the list is left as it is.
     */
    private void cleanNotConnectDevice() {
        mCurDevIndex = -1;
        if (!IdcApiBu.api().idcComm().isEstablished()) {
            mHashMapList.clear();
        } else {
            String tmpConnectUuid = IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevUuid;
            if (StrUtil.isValidStr(tmpConnectUuid)) {
                // Removing through the iterator avoids the ConcurrentModificationException that a
                // direct map removal during iteration would throw.
                Iterator it = mHashMapList.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, DevmgrPublic.DevInfo> entry
                            = (Map.Entry<String, DevmgrPublic.DevInfo>) it.next();
                    DevmgrPublic.DevInfo devInfo = entry.getValue();
                    if (!devInfo.uuid.equals(tmpConnectUuid)) {
                        it.remove();
                    }
                }
                mCurDevIndex = 0;
            }
        }
        notifyDevChange();
    }

    @Override
    public List<DevmgrPublic.DevInfo> getDevList() {
        List<DevmgrPublic.DevInfo> tmpDevList = new ArrayList<DevmgrPublic.DevInfo>();
        Iterator iter = mHashMapList.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DevmgrPublic.DevInfo devInfo = (DevmgrPublic.DevInfo) entry.getValue();
            tmpDevList.add(devInfo);
        }
        return Collections.unmodifiableList(tmpDevList);
    }

    /**
     * Device most recently chosen through connect(uuid); the reconnect runnable prefers it over
     * the SSID history record when their uuids differ.
     */
    private DevmgrPublic.DevInfo mClickConnectDev;

    @Override
    public void connect(String uuid) {
        mHandler.removeCallbacks(this.mReConnectRunnable);
        if (IdcApiBu.api().idcComm().isEstablished() == true
                && uuid.equals(mConnectDevUUID)) {
            return;
        }
        DevmgrPublic.DevInfo existDev = getDevInfo(uuid);

        if (existDev == null) {
            LogEx.e(tag(), "find device by id fail id=" + uuid);
            return;
        }

        mClickConnectDev = existDev;
        IdcApiBu.api().idcComm().disconnectIf();
        IdcApiBu.api().idcComm().connect(existDev.ip, IdcConst.IDC_TCP_PORT,
                IdcLoginType.NORMAL);
        updateCurrentConnectDev(existDev.uuid);
    }

    @Override
    public void addVirtualDevice(DevmgrPublic.DevInfo devInfo) {
        mHashMapList.put(devInfo.uuid, devInfo);
        LogEx.i(tag(), "addVirtualDevice add device uuid " + devInfo.uuid + " name:" + devInfo.name);
        notifyDevChange();
    }

    @Override
    public void addDevice(DevmgrPublic.DevInfo devInfo) {
        if (devInfo == null || devInfo.uuid == null) {
            return;
        }
        if (IdcApiBu.api().idcComm().isEstablished()
                && !devInfo.uuid.equals(IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevUuid)) {
            IdcApiBu.api().idcComm().disconnectIf();
        }
        mHandler.removeCallbacks(this.mReConnectRunnable);
        if (!mHashMapList.containsValue(devInfo.uuid))
            mHashMapList.put(devInfo.uuid, devInfo);
        // When already connected to this device, updateCurrentConnectDev both moves the index and
        // notifies; otherwise only a change notification is needed.
        if (IdcApiBu.api().idcComm().isEstablished()
                && IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevUuid.equals(devInfo.uuid)) {
            updateCurrentConnectDev(devInfo.uuid);
        } else {
            notifyDevChange();
        }
        IdcApiBu.api().idcComm().connect(devInfo.ip, IdcConst.IDC_TCP_PORT,
                IdcLoginType.QRCODE, devInfo.loginMagicNumber);
    }

    /**
     * Finds the uuid's position by scanning in insertion order. For entries A, B, C and uuid C,
     * the index becomes 2. If the uuid is absent, mCurDevIndex keeps its previous value, but
     * listeners are still notified.
     */
    private void updateCurrentConnectDev(String connDevUuid) {
        int index = 0;
        Iterator iter = mHashMapList.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DevmgrPublic.DevInfo existDev = (DevmgrPublic.DevInfo) entry.getValue();
            if (existDev.uuid.equals(connDevUuid)) {
                mCurDevIndex = index;
                break;
            }
            index++;
        }

        LogEx.i(tag(), "updateCurrentConnectDev mCurDevIndex = " + mCurDevIndex);
        notifyDevChange();
    }

    /**
     * -1 means no current device. Otherwise it is a position in getDevList order.
     */
    private int mCurDevIndex = -1;

    @Override
    public int getCurrentDevIdx() {
        return mCurDevIndex;
    }

    //尝试连接最近一次此ssid搜到的设备
    private void checkAutoConnect(DevmgrPublic.DevInfo devInfo) {
        // Auto-connect is skipped for an invalid uuid, an existing connection, or a uuid built
        // locally from name plus address or MAC (handworkUuid). The SSID's last record is checked
        // first, then a record for this uuid.
        if (devInfo == null) {
            return;
        }
        if (!StrUtil.isValidStr(devInfo.uuid)) {
            return;
        }
        if (IdcApiBu.api().idcComm().isEstablished()) {
            return;
        }
        if (devInfo.handworkUuid) {
            LogEx.i(tag(), "dev uuid is hand worked not need auto connect:");
            return;
        }
        HistoryDevBean connectDevRec = null;
        connectDevRec = HistoryDevMgr.getInst().getLastConnectDevBySSID();

        if (connectDevRec == null) {
            connectDevRec = HistoryDevMgr.getInst().getLastConnectDevByUUID(devInfo.uuid);
        }
        // With no matching record and no Wi-Fi connection history at all, nothing is done.
        if (connectDevRec == null
                && !HistoryDevMgr.getInst().haveWifiConnectRecord()) {
            return;
        }
        // It connects when no record matched but Wi-Fi history exists, or when the record is this
        // device. For example, if the SSID record is device X, discovering Y does nothing and
        // discovering X connects.
        if (connectDevRec == null || connectDevRec.uuid.equals(devInfo.uuid)) {
            IdcApiBu.api().idcComm().connect(devInfo.ip, IdcConst.IDC_TCP_PORT,
                    IdcLoginType.NORMAL);
        }
    }

    /**
     * The uuid is copied to mConnectDevBakUUID before clearing, so mReConnectRunnable can later
     * remove that entry if reconnection fails.
     */
    private void resetConnectInfo() {
        mCurDevIndex = -1;
        mConnectDevBakUUID = mConnectDevUUID;
        mConnectDevUUID = null;
        notifyDevChange();
    }

    /**
     * Each run makes one connect attempt and reschedules itself 15 s later. Runs with count 0 and
     * 1 attempt and raise it to 1 and 2. The run at 2 removes the backup device once, then blanks
     * the uuid so later runs skip removal, and stops rescheduling.
     */
    private Runnable mReConnectRunnable = new Runnable() {

        @Override
        public void run() {
            // A live connection or a WAN target ends the cycle and restores the retry budget.
            if (IdcApiBu.api().idcComm().isEstablished() || mToConnectDevType == IdcDevType.WAN) {
                mRetryCount = 0;
                return;
            }
            if (mRetryCount >= MAX_RETRY_CONNECT_COUNT) {
                if (StrUtil.isValidStr(mConnectDevBakUUID)) {
                    mHashMapList.remove(mConnectDevBakUUID);
                    mConnectDevBakUUID = "";
                    notifyDevChange();
                }
                return;
            }
            HistoryDevBean connectDevRec = null;
            connectDevRec = HistoryDevMgr.getInst().getLastConnectDevBySSID();
            // Without a history record that has an address, the cycle stops without rescheduling.
            if (connectDevRec == null || !StrUtil.isValidStr(connectDevRec.ip)) {
                return;
            }
            // A device picked through connect() but different from the SSID record wins; otherwise
            // the record's address is used.
            if (mClickConnectDev != null
                    && !mClickConnectDev.uuid.equals(connectDevRec.uuid)) {
                IdcApiBu.api().idcComm().connect(mClickConnectDev.ip,
                        IdcConst.IDC_TCP_PORT, IdcLoginType.NORMAL);
            } else {
                IdcApiBu.api().idcComm().connect(connectDevRec.ip,
                        IdcConst.IDC_TCP_PORT, IdcLoginType.NORMAL);
            }
            ++mRetryCount;
            LogEx.i(DevmgrBizBu.class.getSimpleName(), "mReConnectRunnable count:" + mRetryCount);
            mHandler.postDelayed(this, RETRY_CONNECT_TIME);//15秒发一次重连
        }
    };

    /**
     * Off Wi-Fi, retries are cancelled, the list is cleared and traversal is cancelled. On Wi-Fi
     * with a WAN target, retries are just cancelled. On Wi-Fi with a LAN target, the history
     * manager must still exist and the SSID record must have an address. The runnable is then
     * posted at 5000 ms and at RETRY_CONNECT_TIME.
     */
    private void retryConnect() {
        ConnectivityMgr.ConnectivityType networkType = ConnectivityMgr.getInst()
                .getCurrentConnectivity();
        LogEx.i(tag(), "getCurrentConnectivity:" + networkType.toString());
        if (ConnectivityMgr.getInst().getCurrentConnectivity() != ConnectivityMgr.ConnectivityType.WIFI) {
            mHandler.removeCallbacks(mReConnectRunnable);
            cleanDevList();
            notifyFinshDetect();
        } else {
            if (mToConnectDevType == IdcDevType.WAN) {
                mHandler.removeCallbacks(this.mReConnectRunnable);
            } else {
                if (!HistoryDevMgr.haveInst()) {
                    return;
                }
                HistoryDevBean connectDevRec = null;
                connectDevRec = HistoryDevMgr.getInst().getLastConnectDevBySSID();
                if (connectDevRec == null || !StrUtil.isValidStr(connectDevRec.ip)) {
                    return;
                } else {
                    mHandler.postDelayed(mReConnectRunnable, 5000);
                }
                mHandler.postDelayed(mReConnectRunnable, RETRY_CONNECT_TIME);
            }
        }
    }

    @Override
    public void retryConnectLan() {
        mToConnectDevType = IdcDevType.LAN;
        retryConnect();
    }

    /**
     * Returns null for an unknown uuid.
     */
    public DevmgrPublic.DevInfo getDevInfo(String uuid) {
        return mHashMapList.get(uuid);
    }

    private IIdcTraversalListener mIdcTraversalListener = new IIdcTraversalListener() {
        @Override
        public void onStartDetect() {
            // Each traversal start adds the configured test device, if one is set.
            addTestDevIp();
        }

        @Override
        public void onDetectProgress(int progress, int total) {
        }

        @Override
        public void onDevDetected(IdcDevInfo idcInfo) {
            if (idcInfo != null) {
                boolean needUpdate = false;
                if (idcInfo.mDevUuid == null) {
                    //无uuid时用 dev name + mac，无mac时用 dev name + IP
                    String macAddr = mIpMacMapList.get(idcInfo.mDevAddr);
                    if (macAddr == null)
                        idcInfo.mDevUuid = idcInfo.mDevName + idcInfo.mDevAddr;
                    else
                        idcInfo.mDevUuid = idcInfo.mDevName + macAddr;
                    needUpdate = true;
                }
                DevmgrPublic.DevInfo devInfo = transIDCDevToDevMgrDev(idcInfo);
                devInfo.handworkUuid = needUpdate;
                // Only the first sighting of a uuid is added, and later sightings do not refresh
                // its address or name. Only new devices are offered to auto-connect.
                if (!mHashMapList.containsKey(idcInfo.mDevUuid)) {
                    LogEx.i(tag(), "mIdcTraversalListener add device uuid " + idcInfo.mDevUuid + " name:" + idcInfo.mDevName);
                    mHashMapList.put(devInfo.uuid, devInfo);
                    checkAutoConnect(devInfo);
                    notifyDevChange();
                }
            }
        }

        @Override
        public void onFinishDetectIf() {
            ConnectivityMgr.ConnectivityType networkType = ConnectivityMgr.getInst()
                    .getCurrentConnectivity();
            String ip = "";
            if (networkType != ConnectivityMgr.ConnectivityType.NONE) {
                ip = ConnectivityMgr.getInst().getIPAddress(networkType);
            }
            String deviceStr = "";
            Iterator iter = mHashMapList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                DevmgrPublic.DevInfo existDev = (DevmgrPublic.DevInfo) entry.getValue();
                deviceStr += ("name:" + existDev.name + " ip:" + existDev.ip + ",");
            }
            Properties props = new Properties();
            props.put("phone_network", networkType.toString());
            props.put("phone_ip", null != ip ? ip : ""); // no IPv4 address on the interface
            if (IdcApiBu.api().idcComm().isEstablished()) {
                props.put("is_connected", String.valueOf(true));
            } else {
                props.put("is_connected", String.valueOf(false));
            }
            props.put("detected_list", deviceStr);
            SupportApiBu.api().ut().commitEvt("scan_device_result", props);
        }
    };

    /**
     * Type of the connection being made, set by onToConnectDevInfo and retryConnectLan; WAN turns
     * off LAN reconnect logic.
     */
    private IdcDevType mToConnectDevType = IdcDevType.LAN;

    private IIdcCommListenerEx mIdcListener = new IIdcCommListenerEx() {

        // Type of the current established connection; cleared on disconnect so the next
        // onDisconnected sees the type that was actually live.
        IdcDevType mDevType;

        @Override
        public void onEstablished() {
            mHandler.removeCallbacks(mReConnectRunnable);
            mRetryCount = 0;
            IdcDevInfo devInfo = IdcApiBu.api().idcComm().getEstablishedDevInfo();
            mDevType = devInfo.mDevType;
            if (IdcDevType.LAN == mDevType) {
                if (devInfo != null && !mHashMapList.containsKey(devInfo.mDevUuid)) {
                    LogEx.i(tag(), "onEstablished add device uuid " + devInfo.mDevUuid + " name:" + devInfo.mDevName);
                    mHashMapList.put(devInfo.mDevUuid, transIDCDevToDevMgrDev(devInfo));
                }
                HistoryDevBean devRec = new HistoryDevBean();
                devRec.ip = devInfo.mDevAddr;
                devRec.uuid = devInfo.mDevUuid;
                HistoryDevMgr.getInst().saveUpdateDev(devRec);
                updateCurrentConnectDev(devInfo.mDevUuid);
                mConnectDevUUID = devInfo.mDevUuid;
                LogEx.i(tag(), "mIdcListener onEstablished:");
            } else {
                mHandler.removeCallbacks(mReConnectRunnable);
            }
        }

        @Override
        public void onDisconnected() {
            LogEx.i(tag(), "mIdcListener onDisconnected:");
            IdcDevType lastDevType = mDevType;
            mDevType = null;
            if (IdcDevType.LAN == lastDevType) {
                resetConnectInfo();
                LogEx.i(tag(), "onDisconnected mCurDevIndex = " + mCurDevIndex + " toConnectDevType:" + mToConnectDevType);
                if (IdcDevType.WAN == mToConnectDevType) {
                    return;
                }
                retryConnect();
                notifyDevChange();
            } else {
                mToConnectDevType = IdcDevType.LAN;
                retryConnect();
            }
        }

        @Override
        public void onDevInfoUpdate(IdcDevUpdatedItem itemUpdated) {
            // Only a name update is handled; it renames the connected device's entry through
            // updateConnectDevName.
            if (IdcDevUpdatedItem.DEV_NAME == itemUpdated) {
                IdcDevInfo connectedDev = IdcApiBu.api().idcComm().getEstablishedDevInfo();
                updateConnectDevName(connectedDev.mDevName);
            }
        }

        @Override
        public void onConnectDevErr(IdcCommErr err) {
        }

        @Override
        public void onRawPacket(BaseIdcPacket packet) {
        }

        @Override
        public void onToConnectDevInfo(String devUuid, IdcDevType emDevType) {
            LogEx.i(tag(), "onToConnectDevInfo:" + devUuid
                    + "emType:" + emDevType);
            mToConnectDevType = emDevType;
            if (emDevType == IdcDevType.WAN) {
                mHandler.removeCallbacks(DevmgrBizBu.this.mReConnectRunnable);
            }
        }

    };

    /**
     * Copies address, name and model. The MAC comes from the mDNS table and is null if that
     * address was never announced. The projection port is 0. A null or empty uuid falls back to
     * name plus MAC.
     */
    private DevmgrPublic.DevInfo transIDCDevToDevMgrDev(IdcDevInfo idcDevInfo) {
        DevmgrPublic.DevInfo tmpDev = new DevmgrPublic.DevInfo();
        tmpDev.ip = idcDevInfo.mDevAddr;
        tmpDev.name = idcDevInfo.mDevName;
        tmpDev.mac = mIpMacMapList.get(idcDevInfo.mDevAddr);
        tmpDev.projectionPort = 0;
        tmpDev.deviceModel = idcDevInfo.mDevModel;
        if (idcDevInfo.mDevUuid == null || idcDevInfo.mDevUuid.length() == 0) {
            //无uuid时用 name + mac
            tmpDev.uuid = tmpDev.name + tmpDev.mac;
        } else {
            tmpDev.uuid = idcDevInfo.mDevUuid;
        }
        return tmpDev;
    }

    /**
     * Only registers the listener; discovery itself starts in search().
     */
    public void initMdns() {
        MDNSManager.getInstance();
        MDNSManager.getInstance().registerMdnsListener(mDnsDevListener);
    }

    /**
     * Unregisters, stops discovery and frees the mDNS singleton, so initMdns must run again before
     * reuse.
     */
    public void deinitMdns() {
        MDNSManager.getInstance().unregisterMdnsListener();
        MDNSManager.getInstance().stopDiscover();
        MDNSManager.getInstance();
        MDNSManager.freeInst();
    }

    IIdcDetectorListener mIdcDetetorListener = new IIdcDetectorListener() {

        @Override
        public void onDetectResult(IIdcDetector detector, IdcDevInfo ipInfo) {
            IdcApiBu.api().freeDetectorIf(detector);
            if (ipInfo == null) {
                return;
            }
            // A result without a uuid is dropped when an entry with the same address and name
            // exists, for example one already added by traversal.
            if (ipInfo.mDevUuid == null
                    && isSameIpAndNameDevExist(ipInfo.mDevAddr, ipInfo.mDevName)) {
                return;
            }
            boolean needUpdate = false;
            if (ipInfo.mDevUuid == null) {
                // The fallback here always uses the MAC from the mDNS table, since this path
                // starts from an mDNS announcement.
                ipInfo.mDevUuid = ipInfo.mDevName + mIpMacMapList.get(ipInfo.mDevAddr);
                needUpdate = true;
            }
            DevmgrPublic.DevInfo devInfo = transIDCDevToDevMgrDev(ipInfo);
            devInfo.handworkUuid = needUpdate;
            if (!mHashMapList.containsKey(ipInfo.mDevUuid)) {
                LogEx.i(tag(), "mIdcDetetorListener add device uuid " + ipInfo.mDevUuid + " name:" + ipInfo.mDevName);
                mHashMapList.put(ipInfo.mDevUuid, devInfo);
                checkAutoConnect(devInfo);
                notifyDevChange();
            }

        }

    };

    private IDevListener mDnsDevListener = new IDevListener() {
        @Override
        public void onDevAdded(DnsDevInfo devAdded) {
            handleDnsDevAdd(devAdded);
        }

        @Override
        public void onDevRemoved(DnsDevInfo devRemoved) {
            handleDnsDevRemove(devRemoved);
        }
    };

    public void handleDnsDevAdd(DnsDevInfo info) {
        // The MAC is stored before the IPv4 check, so it is kept even for addresses that are never
        // probed.
        mIpMacMapList.put(info.getIp(), info.getMac());
        final String ip = info.getIp();
        //跳过非IPV4的地址
        if (StrUtil.isIPv4Address(ip) == false) {
            return;
        }
        // The detector is created and started inside a Handler post, so probing runs on the
        // Handler's looper instead of the mDNS callback thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                IIdcDetector ipFetcher = IdcApiBu.api().createDetector(ip,
                        13511, mIdcDetetorListener);

                ipFetcher.detect();

            }

        });
    }

    /**
     * getDevUuidByip returns "" when nothing matches, in which case nothing is removed and no
     * notification is sent.
     */
    public void handleDnsDevRemove(DnsDevInfo devRemoved) {
        String removeUUid = getDevUuidByip(devRemoved.getIp());
        if (mHashMapList.containsKey(removeUUid)) {
            mHashMapList.remove(removeUUid);
            notifyDevChange();
        }
    }

    /**
     * Works only while a LAN device is recorded as connected and still present in the list;
     * otherwise the name is ignored.
     */
    public void updateConnectDevName(String deviceName) {
        if ((deviceName == null) || (mConnectDevUUID == null)) {
            return;
        } else {
            DevmgrPublic.DevInfo curConnectDev = mHashMapList.get(mConnectDevUUID);
            if (curConnectDev == null) {
                return;
            }
            curConnectDev.name = deviceName;
            notifyDevChange();
        }
    }

    /**
     * Delivery is posted, so listeners run on the Handler thread after the caller returns. Copying
     * to an array first lets a listener unregister during its callback without breaking the loop.
     */
    public void notifyDevChange() {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDevListeners == null) {
                    return;
                }
                Object items[] = mDevListeners.toArray();
                for (Object obj : items) {
                    ((DevmgrPublic.IDevMgrListener) obj).onDevChange();
                }
            }
        });
    }

    /**
     * Only cancels LAN traversal; it does not touch the list or pending retries.
     */
    public void notifyFinshDetect() {
        IdcApiBu.api().idcTraversal().cancelIf();
    }

    /**
     * Exact match on both address and name; a linear scan over the list.
     */
    boolean isSameIpAndNameDevExist(String ip, String devName) {
        Iterator iter = mHashMapList.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DevmgrPublic.DevInfo existDev = (DevmgrPublic.DevInfo) entry.getValue();
            if (existDev.ip.equals(ip) && existDev.name.equals(devName)) {
                return true;
            }

        }
        return false;
    }

    /**
     * Returns the uuid of the first entry in list order whose address ends with the given string,
     * or "" when none does.
     */
    private String getDevUuidByip(String ip) {
        String uuid = "";
        Iterator iter = mHashMapList.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DevmgrPublic.DevInfo existDev = (DevmgrPublic.DevInfo) entry.getValue();
            if (existDev.ip.endsWith(ip)) {
                uuid = existDev.uuid;
                break;
            }

        }
        return uuid;
    }

    private void addTestDevIp() {
        // Reads TEST_DEV_IP from the app config with "" as default. Only a valid IPv4 value adds
        // the fixed test device, which replaces its own entry on later traversals because its uuid
        // is constant.
        String testDevIp = Appcfgs.getInst().getString("TEST_DEV_IP", "");
        if (StrUtil.isIPv4Address(testDevIp)) {
            DevmgrPublic.DevInfo devInfo = new DevmgrPublic.DevInfo();
            devInfo.ip = testDevIp;
            devInfo.projectionPort = 13520;
            devInfo.mac = "12:34:56:78:90:AB";
            devInfo.name = "TEST~" + testDevIp;
            devInfo.uuid = "1234567890ABCDEF";
            devInfo.handworkUuid = false;
            addVirtualDevice(devInfo);
        }
    }
}
