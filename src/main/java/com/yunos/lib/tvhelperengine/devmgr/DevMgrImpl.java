/*
 * Keeps one shared manager that tracks TV devices found by a DeviceManage scan or by IP traversal,
 * picks one to remote-control over an IDC connection, and reports the connection state to
 * listeners and to one UI observer. Scan events and the IDC callbacks all go through
 * mScanTVStatusChangeObserver, which updates mCurConnectStatus and schedules FindDeviceRunnable or
 * TryReConnectRunnable on the main-thread handler. init must run first: until then _deviceManager
 * is null and most calls return false, null, 0 or -1. destroy closes the connection and releases
 * the device manager so that init can run again.
 */
package com.yunos.lib.tvhelperengine.devmgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.yunos.lib.tvhelperengine.idc.IDC;
import com.yunos.lib.tvhelperengine.idc.IdcCommon;
import com.yunos.lib.tvhelperengine.usertack.UserTracker;
import com.yunos.lib.tvhelperengine.util.GLB;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginResp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.util.HashSet;
import java.util.Set;

import org.teleal.cling.android.AndroidUpnpService;

class DevMgrImpl extends DevMgr implements DevMgr.BasicDevMgrInterface, DevMgr.AdvancedDevMgrInterface {

/**
 * Runs after an IDC error. It only acts when devices are listed and no connection is in progress
 * or made. It connects to the device whose udn/uuid are stored in the "tvdevice" preferences, or
 * to index 0 when both keys are empty. If the stored device is not listed it returns without
 * changing state and does not post itself again.
 */
class TryReConnectRunnable implements Runnable{
        @Override
        public void run() {
            if (getCount() > 0){
                if (mCurConnectStatus != DeviceMgrStatus.STATUS_RC_CONNECTING &&
                    mCurConnectStatus != DeviceMgrStatus.STATUS_RC_CONNECTED){
                    String lastConTVUDN = mSharedPref.getString("udn", "");
                    String lastConTVUUID = mSharedPref.getString("uuid", "");
                    if ( lastConTVUDN.equals("") && lastConTVUUID.equals("") ){
                        connectionTVDevice(0);
                    } else {
                        int pos = getPosition(lastConTVUDN, lastConTVUUID);
                        if (pos != -1){
                            connectionTVDevice(pos);
                        } else {
                            return;
                        }
                    }

                    // Repeats the status that connectionTVDevice already sets through the
                    // observer, and pushes it to the UI observer.
                    mCurConnectStatus = DeviceMgrStatus.STATUS_RC_CONNECTING;
                    notifyStatusForUI();
                }
            }
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private static String TAG = "tvhelper";

    private static DevMgrImpl _devMgrImpl = null;
    // 重连机制需要 2秒,4秒,8秒，16秒,32之后一直是32秒
    private final int MIN_RECONNECT_DELAY_TIME = 2000;
    /**
     * Cap for the doubling done in postTryReConnectMessage.
     */
    private final int MAX_RECONNECT_DELAY_TIME = 32000;
    private DeviceManage _deviceManager = null;
    private Context mContext;
    private SharedPreferences mSharedPref;
    /**
     * Any value other than CONNECTING or CONNECTED lets both runnables start an automatic
     * connection.
     */
    private DeviceMgrStatus mCurConnectStatus = DeviceMgrStatus.STATUS_RC_CONNECTERR; // 表示下面查找是否有设备以自动连接
    /**
     * Both runnables are posted here; if it is null, nothing is scheduled.
     */
    private Handler mHandler = GLB.mMainThreadHandler;
    /**
     * One shared instance, rewritten by getCurrentDev and setStartConnectingState, so listeners
     * all receive the same mutable object.
     */
    private DevInfo curDevInfo = new DevInfo();

    private FindDeviceRunnable mFindDeviceRunnable = new FindDeviceRunnable();
    /**
     * Picks a device to auto-connect after scan events. It prefers the device saved for the
     * current SSID, then the one saved for the last SSID. If neither is listed yet, it re-posts
     * itself every second. For example, with the counter starting at 0 it posts ten times (counter
     * 1 to 10), and the eleventh run, about ten seconds later, connects index 0.
     */
    class FindDeviceRunnable implements Runnable{
        /**
         * Number of one-second retries spent waiting for the saved TV; it is reset on scanning,
         * connected, error and disconnected events.
         */
        int mWaitForScanLastConnectionTV = 0;

        public void resetWaitCount() {
            mWaitForScanLastConnectionTV = 0;
        }

        @Override
        public void run(){
            if (getCount() == 0){
                processNoDeviceFinded();
            } else {
                if (mCurConnectStatus != DeviceMgrStatus.STATUS_RC_CONNECTING
                    && mCurConnectStatus != DeviceMgrStatus.STATUS_RC_CONNECTED){ // 表示还没有去连接设备
                    LastDevMgr.ConnDevInfo curSSIDDevInfo = LastDevMgr.getInst().getCurrenSSIDConnDevInfo();
                    LastDevMgr.ConnDevInfo lastSSIDDevInfo = LastDevMgr.getInst().getLastSSIDConnDevInfo();
                    // With no saved device for either SSID there is nothing to wait for, so the
                    // first device is used. connectionTVDevice reports CONNECTING itself.
                    if (curSSIDDevInfo == null && lastSSIDDevInfo == null){
                        connectionTVDevice(0);
                        return;
                    }

                    int pos = -1;
                    if (curSSIDDevInfo != null){
                        pos = getPosition(curSSIDDevInfo.udn, curSSIDDevInfo.uuid);
                    }

                    // The last-SSID record is only tried when the current-SSID record is missing
                    // or its device is not listed.
                    if (pos == -1 && lastSSIDDevInfo != null){
                        pos = getPosition(lastSSIDDevInfo.udn, lastSSIDDevInfo.uuid);
                    }

                    // 找不到上次连接的tv时，每秒重新查找一次，10次之后连接第一台tv
                    if (pos == -1){
                        if (mWaitForScanLastConnectionTV < 10){
                            mWaitForScanLastConnectionTV++;
                            postFindDeviceMessage(1000L);
                        } else {
                            connectionTVDevice(0);
                            mWaitForScanLastConnectionTV = 0;
                        }
                    } else {
                        connectionTVDevice(pos);
                        mCurConnectStatus = DeviceMgrStatus.STATUS_RC_CONNECTING;
                        notifyStatusForUI();
                    }
                }
            }
        }
    }

    /* 断线之后，重连的等待时间 */
    private TryReConnectRunnable mTryReConnectRunnable = new TryReConnectRunnable();
    private int mReConnectDelayTime = MIN_RECONNECT_DELAY_TIME;

    /**
     * 用于存放注册进来的Handler信息.
     */
    private Set<BasicDevMgrListener> _registerHandlers = new HashSet<BasicDevMgrListener>();
    private Set<AdvancedDevMgrListener> _advancedRegisterHandlers = new HashSet<AdvancedDevMgrListener>();

    DevMgr.DevMgrStatusObserver mScanTVStatusChangeObserver;

    private void saveLastConnectDevInfo(DeviceItem device) {
        LastDevMgr.getInst().saveDevInfo(device);
    }

    /**
     * 获取curDevInfo
     *
     * @return curDevInfo
     */
    @Override
    public DevInfo getCurrentDev() {
        // Refreshes curDevInfo from the current remote-control device. The source is DLNA when the
        // item carries a DLNA device, otherwise IpDetect. Returns null before init or when no
        // device is selected.
        if(_deviceManager != null){
            DeviceItem curInnerDeviceItem = _deviceManager.getRemoteControlDevice();
            if(curInnerDeviceItem != null){
                curDevInfo.mDevName = curInnerDeviceItem.toString();
                curDevInfo.setIp(curInnerDeviceItem.getIP());
                curDevInfo.mSource = (curInnerDeviceItem.getDLNADevice() != null ? DevInfo.DevSource.DLNA : DevInfo.DevSource.IpDetect);
                return curDevInfo;
            }
            return null;
        }
        return null;
    }

    @Override
    public void registerListener(BasicDevMgrListener r) {
        // HashSet.add returns false for a listener already present, which is treated as a
        // programming error. A new listener then gets the current state at once, and any exception
        // it throws is only logged.
        boolean bRet = _registerHandlers.add(r);
        if ( bRet == false ){
            throw new RuntimeException("duplicated register listener");
        }
        try {
            notifyCurrentStatus(r);
        } catch (Exception e) {
            Log.e(TAG, "[wifiMgr] registerHandler in exception:" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void unregisterListener(BasicDevMgrListener r) {
        _registerHandlers.remove(r);
    }

    @Override
    public void registerAdvancedListener(AdvancedDevMgrListener r) {
        // Unlike basic listeners, advanced ones get no replay of past add/remove events.
        boolean bRet = _advancedRegisterHandlers.add(r);
        if ( bRet == false ){
            throw new RuntimeException("duplicated register listener");
        }
    }

    @Override
    public void unregisterAdvancedListener(AdvancedDevMgrListener r) {
        _advancedRegisterHandlers.remove(r);
    }

    /**
     * CONNECTING replays onStartConnecting, and CONNECTED replays it followed by
     * onConnectResult(true). Every other state, including scanning or no Wi-Fi, reports
     * onConnectResult(false). The DevInfo passed may be null.
     */
    private void notifyCurrentStatus(BasicDevMgrListener r){
        if (mCurConnectStatus == DeviceMgrStatus.STATUS_RC_CONNECTING){//状态层调用的 startConnecting
            DevInfo curDevInfo = getCurrentDev();
            r.onStartConnecting(curDevInfo); //在注册监听前有正在连接的状态那么马上通知一次
        } else if (mCurConnectStatus == DeviceMgrStatus.STATUS_RC_CONNECTED){
            DevInfo curDevInfo = getCurrentDev();
            r.onStartConnecting(curDevInfo); //在注册监听前有正在连接的状态那么马上通知一次
            r.onConnectResult(true); // 表示已经连接上了设备
        } else {
            r.onConnectResult(false);
        }
    }

    /**
     * 初始化方法
     *
     * @param c Context
     */
    private void innerInit(Context c) {
        // Later calls are ignored while mContext is set. DeviceManage must exist before
        // registerObserver, which does nothing while _deviceManager is null.
        if (mContext == null){
            mContext = c;
            IpTraverser.createInst(c);

            _deviceManager = new DeviceManage();
            _deviceManager.init(c);

            mSharedPref = c.getSharedPreferences("tvdevice", Context.MODE_PRIVATE);
            registerObserver(mScanTVStatusChangeObserver);

            LastDevMgr.getInst().init(c);
        }
    }

    /**
     * The observer is unregistered before the device manager is destroyed, because
     * unRegisterObserver does nothing once _deviceManager is null. Registered listeners are kept
     * across destroy.
     */
    private void innerDestroy() {
        if (mContext != null){
            mCurConnectStatus = DeviceMgrStatus.STATUS_RC_CONNECTERR;
            closeIdcConnection();
            unRegisterObserver(mScanTVStatusChangeObserver);
            if (_deviceManager != null){
                _deviceManager.destroy();
                _deviceManager = null;
            }

            IpTraverser.freeInstIf();

            mContext = null;
            mSharedPref = null;
        }
    }

    @Override
    public boolean startUpnpService() {
        return _deviceManager != null ? _deviceManager.startUpnpService() : false;
    }

    @Override
    public AndroidUpnpService getUpnpService() {
        return _deviceManager != null ? _deviceManager.getUpnpService() : null;
    }

    @Override
    public String getMediaServerHostAndPort() {
        return _deviceManager != null ? _deviceManager.getMediaServerHostAndPort() : null;
    }

    @Override
    public boolean setProjectionDevice(DeviceItem dev) {
        return _deviceManager != null ? _deviceManager.setProjectionDevice(dev) : false;
    }

    @Override
    public DeviceItem getProjectionDevice() {
        return _deviceManager != null ? _deviceManager.getProjectionDevice() : null;
    }

    @Override
    public boolean setRemoteControlDevice(DeviceItem dev) {
        // A non-null device first fires onStartConnecting to basic listeners; null clears the
        // selection silently.
        if (_deviceManager != null){
            if (dev != null){
                setStartConnectingState(dev);
            }
            return _deviceManager.setRemoteControlDevice(dev);
        }
        return false;
    }

    @Override
    public DeviceItem getRemoteControlDevice() {
        return _deviceManager != null ? _deviceManager.getRemoteControlDevice() : null;
    }

    @Override
    public void scanTVDevice() {
        LogEx.i(tag(), "hit");

        // Starts the scan, reopens IDC to the device saved for the current SSID by its IP, and
        // starts IP traversal when the list is still empty.
        if (_deviceManager != null){
            _deviceManager.scanTVDevice();
        }

        tryConnectLastDev();
        startIpTraverse();
    }

    @Override
    public void setScanStatus(boolean bScan) {
        if ( _deviceManager != null ){
            _deviceManager.setScanStatus(bScan);
        }
    }

    @Override
    public int getCount() {
        return _deviceManager != null ? _deviceManager.getCount() : 0;
    }

    @Override
    public DeviceItem getItem(int position) {
        return _deviceManager != null ? _deviceManager.getItem(position) : null;
    }

    @Override
    public int getPosition(String udn, String dev_uuid) {
        return _deviceManager != null ? _deviceManager.getPosition(udn, dev_uuid) : -1;
    }

    @Override
    public void registerObserver(DevMgrStatusObserver r) {
        if (_deviceManager != null){
            _deviceManager.registerObserver(r);
        }
    }

    @Override
    public void unRegisterObserver(DevMgrStatusObserver r) {
        if (_deviceManager != null){
            _deviceManager.unRegisterObserver(r);
        }
    }

    private DevMgrStatusObserver mObserverForUI;

    @Override
    public void setObserverForUI(DevMgrStatusObserver r) {
        // Only one UI observer is allowed: clearObserverForUIIf must be called before setting
        // another. The current status is pushed immediately.
        AssertEx.logic(r != null);
        AssertEx.logic(mObserverForUI == null);
        mObserverForUI = r;
        notifyStatusForUI();
    }

    @Override
    public void clearObserverForUIIf() {
        mObserverForUI = null;
    }

    /**
     * Returns null before init, for an unknown index, or when the item's IP is not a valid string.
     */
    public String getDeviceIP(int tvdeviceID){
        String ip = null;
        if(_deviceManager != null){
            DeviceItem deviceItem = _deviceManager.getItem(tvdeviceID);

            if (deviceItem == null){
                Log.e(TAG, "[checkDevicePairTask] getItem is null:" + tvdeviceID);
            } else {
                ip = deviceItem.getIP();
                if (!StrUtil.isValidStr(ip)) {
                    LogEx.e(tag(), "null ip");
                    ip = null;
                }
            }
        }
        return ip;// 就算返回为空，也有可能是之前就不是一个合法的服务器,故忽略
    }

    public void setConnectResult(boolean bSucc){
        // 如果是成功建立通道connect等ui反映何时连接成功
        Object[] tmpListenerArr = _registerHandlers.toArray();
        for (Object obj : tmpListenerArr){
            BasicDevMgrListener item = (BasicDevMgrListener) obj;
            item.onConnectResult(bSucc);
        }
    }

    @Override
    public int getPostionByIP(String ip) {
        return _deviceManager!=null?_deviceManager.getPostionByIP(ip):-1;
    }

    /**
     * Fills curDevInfo the same way getCurrentDev does, then fires onStartConnecting with it.
     */
    private void setStartConnectingState(DeviceItem dev){
        if (dev != null){
            curDevInfo.mDevName = dev.toString();
            curDevInfo.setIp(dev.getIP());
            curDevInfo.mSource = (dev.getDLNADevice() != null ? DevInfo.DevSource.DLNA : DevInfo.DevSource.IpDetect);
            Object[] tmpListenerArr = _registerHandlers.toArray();
            for (Object obj : tmpListenerArr){
                BasicDevMgrListener item = (BasicDevMgrListener) obj;
                item.onStartConnecting(curDevInfo);
            }
        }
    }

    public void setConnectionError(){
        Object[] tmpListenerArr = _registerHandlers.toArray();
        for (Object obj : tmpListenerArr){
            BasicDevMgrListener item = (BasicDevMgrListener) obj;
            item.onConnectionError();
        }
    }

    private void notifyStatusForUI(){
        if (mObserverForUI != null){
            // The UI observer always gets null as data here.
            mObserverForUI.notify(mCurConnectStatus, null);
        }
    }

    public void onAddDeviceItem(DeviceItem devItem){
        Object[] tmpListenerArr = _advancedRegisterHandlers.toArray();
        for (Object obj : tmpListenerArr){
            AdvancedDevMgrListener item = (AdvancedDevMgrListener) obj;
            item.onAddDev(devItem);
        }
    }

    private void onRemoveDeviceItem(DeviceItem devItem){
        Object[] tmpListenerArr = _advancedRegisterHandlers.toArray();
        for (Object obj : tmpListenerArr){
            AdvancedDevMgrListener item = (AdvancedDevMgrListener) obj;
            item.onRemoveDev(devItem);
        }
    }

    @Override
    public void connectTV(int tvdeviceID) {
        connectionTVDevice(tvdeviceID);
    }

    /**
     * 获取 DeviceMgrImpl 单例方法
     * @return 单例对象
     */
    private static DevMgrImpl getInstance(){
        // Created lazily by the static accessors and kept after destroy.
        if (_devMgrImpl == null){
            _devMgrImpl = new DevMgrImpl();
        }

        return _devMgrImpl;
    }

    private void tryConnectLastDev(){
        connectLastTVDeviceByIP();
    }

    DevMgrImpl(){
        // Central state machine: DeviceManage events, connectionTVDevice and the IDC callbacks all
        // report here.
        mScanTVStatusChangeObserver = new DevMgrStatusObserver() {
            @Override
            public void notify(DeviceMgrStatus status, Object data) {
                switch (status) {
                    case STATUS_ADD_TV:
                        onAddDeviceItem((DeviceItem) data);
                        // Delay 0 replaces any pending FindDeviceRunnable, so a new device is
                        // matched against the saved ones immediately.
                        postFindDeviceMessage(0);
                        break;
                    case STATUS_NOWIFI: // 当前没有连上无线网络
                        mCurConnectStatus = status;
                        notifyStatusForUI();
                        // Goes through DevMgr's advanced interface to clear the remote-control
                        // device.
                        DevMgr.getAdvancedDevMgrInterface().setRemoteControlDevice(null);
                        break;
                    case STATUS_SCANINGTV: // 扫描TV过程中
                        mFindDeviceRunnable.resetWaitCount(); // 重新扫描时，重置等待过程的计数
                        mCurConnectStatus = status;
                        notifyStatusForUI();
                        break;
                    case STATUS_REMOVE_TV:
                        onRemoveDeviceItem((DeviceItem) data);
                        break;
                    case STATUS_FINDTV: // 找到TV
                    case STATUS_NOTFINDTV: // 没有找到TV了
                        postFindDeviceMessage(0);
                        break;
                    case STATUS_RC_CONNECTING:
                        mCurConnectStatus = status;
                        notifyStatusForUI();
                        break;
                    case STATUS_RC_CONNECTED: {
                        mFindDeviceRunnable.resetWaitCount(); // 重新扫描时，重置等待过程的计数
                        mCurConnectStatus = status;
                        // If connected with no remote-control device, the CONNECTERR branch runs
                        // recursively and the IDC connection is then closed.
                        DeviceItem device = getRemoteControlDevice();
                        if (device != null) {
                            setConnectResult(true);
                            notifyStatusForUI();
                            // Scanning stops once connected, and the device is saved per SSID for
                            // later auto-connect.
                            setScanStatus(false);
                            saveLastConnectDevInfo(device);
                        } else { // it's an exception
                            notify(DeviceMgrStatus.STATUS_RC_CONNECTERR, null);
                            closeIdcConnection();
                        }
                        break;
                    }
                    case STATUS_RC_CONNECTERR: {
                        mFindDeviceRunnable.resetWaitCount(); // 重新扫描时，重置等待过程的计数
                        mCurConnectStatus = status;
                        // Clears the selection and stops scanning. If no devices remain, the UI
                        // gets NOTFINDTV instead of CONNECTERR.
                        setRemoteControlDevice(null);
                        setScanStatus(false);
                        if (DevMgr.getAdvancedDevMgrInterface().getCount() == 0) {
                            processNoDeviceFinded();
                        } else {
                            notifyStatusForUI();
                        }
                        DevMgr.getAdvancedDevMgrInterface().setProjectionDevice(null);
                        break;
                    }
                    case STATUS_RC_DISCONNECTED: {
                        mFindDeviceRunnable.resetWaitCount(); // 重新扫描时，重置等待过程的计数
                        // Closing first sends onConnectionError to basic listeners before the UI
                        // sees DISCONNECTED.
                        closeIdcConnection();
                        mCurConnectStatus = status;
                        notifyStatusForUI();
                        DevMgr.getAdvancedDevMgrInterface().setProjectionDevice(null);
                        break;
                    }
                    case STATUS_ADD_TV_STATUS_CHANGE: {
                        // Saves the selected device again when its status changes.
                        DeviceItem device = getRemoteControlDevice();
                        if (device != null) {
                            saveLastConnectDevInfo(device);
                        }
                        break;
                    }
                    default:
                        break;
                }

            }
        };
    }

    public static BasicDevMgrInterface getBasicDevMgrInterface(){
        return getInstance();
    }

    public static AdvancedDevMgrInterface getAdvancedDevMgrInterface(){
        return getInstance();
    }

    public static void init(Context c){
        getInstance().innerInit(c);
    }

    public static void destroy(){
        // Does nothing if no instance was ever created.
        if (_devMgrImpl != null){
            _devMgrImpl.innerDestroy();
        }
    }

    private void postFindDeviceMessage(long delayMillis){
        if (mHandler != null){
            // Removing first keeps at most one pending post; bursts of events collapse into the
            // last delay requested.
            mHandler.removeCallbacks(mFindDeviceRunnable);
            mHandler.postDelayed(mFindDeviceRunnable, delayMillis);
        }
    }

    /**
     * Marks NOTFINDTV and clears the remote-control device, which fires no start-connecting
     * callback for null.
     */
    void processNoDeviceFinded(){
        mCurConnectStatus = DeviceMgrStatus.STATUS_NOTFINDTV;
        notifyStatusForUI();
        setRemoteControlDevice(null);
    }

    /**
     * Order matters: close the old link, report CONNECTING, open IDC, then select the device.
     * onLoginSucc compares the logged-in device with this selection. A missing item only logs; an
     * invalid IP reports CONNECTERR.
     */
    private void connectionTVDevice(int tvdeviceID){

        DeviceItem deviceItem = getItem(tvdeviceID);

        if(deviceItem == null){
            Log.e(TAG, "[checkDevicePairTask] getItem is null:" + tvdeviceID);
            return;
        }

        String tvip = deviceItem.getIP();

        if (!StrUtil.isValidStr(tvip)) {
            LogEx.e(tag(), "null ip");
            mScanTVStatusChangeObserver.notify(DeviceMgrStatus.STATUS_RC_CONNECTERR, null);
            return;
        }

        closeIdcConnection();
        mScanTVStatusChangeObserver.notify(DeviceMgrStatus.STATUS_RC_CONNECTING, null);
        openIdcConnectionWrapper(tvip);
        setRemoteControlDevice(deviceItem);
    }

    /**
     * Opens IDC to the saved IP without selecting a device or reporting CONNECTING. If the login
     * reply has a projection port, onLoginSucc then drops the result unless that device is the
     * current selection.
     */
    private void connectLastTVDeviceByIP(){
        DevInfo devInfo = LastDevMgr.getInst().getCurrenSSIDDevInfo();
        if ( devInfo != null && StrUtil.isValidStr(devInfo.getIp()) ){
            openIdcConnectionWrapper(devInfo.getIp());
        }
    }

    private void openIdcConnection(String srvIP) {
        LogEx.i(tag(), "hit, server ip: " + srvIP);
        // A fresh IDC instance for each connection; closeIdcConnection frees it.
        IDC.createInst(mContext);
        IDC.getInst().connect(srvIP, mIdcCommListener);
    }

    private void closeIdcConnection() {
        // Listeners get onConnectionError on every close, even when no connection was open.
        setConnectionError();
        IDC.freeInstIf();
    }

    /**
     * Posts with the current delay, then doubles it. Starting at 2000 the posts wait 2000, 4000,
     * 8000 and 16000 ms; the fourth call sets 32000, which hits the cap, so later posts wait 32000
     * ms.
     */
    private void postTryReConnectMessage(){
        if (mHandler != null){
            mHandler.removeCallbacks(mTryReConnectRunnable);
            mHandler.postDelayed(mTryReConnectRunnable, mReConnectDelayTime);
            mReConnectDelayTime *= 2;
            if (mReConnectDelayTime >= MAX_RECONNECT_DELAY_TIME){
                mReConnectDelayTime = MAX_RECONNECT_DELAY_TIME;
            }
        }
    }

    private IdcCommon.IIdcCommListener mIdcCommListener = new IdcCommon.IIdcCommListener() {

        @Override
        public void onLoginSucc(final String remoteIp, final IdcPacket_LoginResp in) {

            // Device info is built from the remote IP and the login response.
            final DevInfo devInfo = new DevInfo(remoteIp, in);
            LogEx.i(tag(), "dev info: " + devInfo);
            // With a projection port the device is added to the list, and the login counts only if
            // it is the selected remote-control device. Otherwise the method returns without
            // reporting CONNECTED or resetting the backoff. Without a port, tracking is skipped
            // but CONNECTED is still reported.
            if (devInfo.mProjectionPort > 0) {
                DeviceItem devItem = new DeviceItem(devInfo);
                _deviceManager.add(devItem);
                if (!devItem.equals(_deviceManager.getRemoteControlDevice())) {
                    LogEx.i(tag(), "skip it: " + devInfo.getIp());
                    return;
                }

                UserTracker.getInst().notify_connected(devInfo);
            }

            // A successful login restarts the reconnect backoff at 2 s.
            mReConnectDelayTime = MIN_RECONNECT_DELAY_TIME;

            mScanTVStatusChangeObserver.notify(DeviceMgrStatus.STATUS_RC_CONNECTED, null);
        }

        @Override
        public void onError(final IdcCommon.IdcErr emErr) {
            // Every error first runs the CONNECTERR branch, which clears the selection and stops
            // scanning. A failed connect then reports false to listeners, a broken connection
            // closes IDC, and a backed-off retry is scheduled.
            mScanTVStatusChangeObserver.notify(DeviceMgrStatus.STATUS_RC_CONNECTERR, null);

            if (emErr == IdcCommon.IdcErr.connectFailed) { // didn't detect the device
                setConnectResult(false);
            } else if (emErr == IdcCommon.IdcErr.connectionErr) {
                closeIdcConnection();
            }

            postTryReConnectMessage();
        }
    };

    private void openIdcConnectionWrapper(final String strIP){
        closeIdcConnection();
        openIdcConnection(strIP);
    }

    private IpTraverser.IIpTraverseListener mIpTraverseListener = new IpTraverser.IIpTraverseListener() {
        @Override
        public void onDevDetected(DevInfo info) {
            // Devices found by traversal enter the list the same way scanned ones do.
            _deviceManager.tvDeviceAdded(new DeviceItem(info));
        }
    };

    private void startIpTraverse(){
        // Traversal is skipped below API level ICE_CREAM_SANDWICH_MR1.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ){
            LogEx.i(tag(), "didn't detect ip on android " + Build.VERSION.SDK_INT);
            return;
        }

        // Traversal runs only after init and only while no device has been found.
        if ( _deviceManager == null || _deviceManager.getCount() > 0 ){
            return;
        }

        IpTraverser.getInst().traverse(mIpTraverseListener);
    }
}
