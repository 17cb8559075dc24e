/*
 * Keeps one shared manager that turns device-list status events into connection status, title text
 * and connect callbacks for registered basic and advanced listeners, and that drives the IDC link
 * to a chosen TV. init must run first: it creates the Handler, the DeviceManage, the "tvdevice"
 * preferences, and registers mScanTVStatusChangeObserver; until then, and after destroy, most
 * delegating methods return null, false, 0 or -1. Status events go into that observer, which
 * updates mCurConnectStatus and posts runnables on the Handler that pick a device, retry with
 * growing delays, or scan by IP when the list is empty. IDC login and error callbacks arrive
 * through mIdcCommListener and are fed back into the same observer. mCurConnectStatus and
 * curDevInfo are shared state read by notifyCurrentStatus, getCurrentDev and the runnables.
 */
package com.yunos.tvhelper.devmgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.DeviceItem;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activitys.profile;
import com.yunos.tvhelper.devmgr.DeviceManage.DeviceMgrStatus;
import com.yunos.tvhelper.devmgr.DeviceManage.statusChangeObserver;
import com.yunos.tvhelper.devmgr.LastDevMgr.ConnDevInfo;
import com.yunos.tvhelper.interdevicecommunicator.IDC;
import com.yunos.tvhelper.interdevicecommunicator.IdcCommon;
import com.yunos.tvhelper.interdevicecommunicator.IdcCommon.IIdcCommListener;
import com.yunos.tvhelper.interdevicecommunicator.IdcCommon.IdcErr;

import java.util.HashSet;
import java.util.Set;

import org.teleal.cling.android.AndroidUpnpService;

public class DevMgrImpl extends DevMgr implements BasicDevMgrInterface, AdvancedDevMgrInterface {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Created on the first getInstance call; destroy does not clear it, so a later init reuses the
     * same object.
     */
    private static DevMgrImpl _devMgrImpl = null;

    DevMgrImpl() {
    }

    /**
     * The retry delay starts at 2000 ms and doubles after each scheduled retry, capped at 32000 ms
     * (see postTryReConnectMessage).
     */
    private final int MIN_RECONNECT_DELAY_TIME = 2000;
    private final int MAX_RECONNECT_DELAY_TIME = 32000;
    /**
     * IP detection runs this long after each scanTVDevice call.
     */
    private final int DETECT_IP_DELAY_TIME = 10000;
    private DeviceManage _deviceManager = null;
    private Context mContext;

    private Handler mHandler;

    // 描述: 当前连接状态
    private DeviceMgrStatus mCurConnectStatus = DeviceMgrStatus.STATUS_RC_CONNECTIONFAILED;
    /**
     * One DevInfo object reused by getCurrentDev and setStartConnectingState; every caller gets
     * this same instance, so its fields change on the next call to either method.
     */
    private DevInfo curDevInfo = new DevInfo();
    /**
     * Holds a wait counter that most status events reset, so each new search gets its full set of
     * 1 s waits.
     */
    private FindDeviceRunnable mFindDeviceRunnable = new FindDeviceRunnable();

    private TryReConnectRunnable mTryReConnectRunnable = new TryReConnectRunnable();
    private SharedPreferences mSharedPref;
    /**
     * Retry delay for the next scheduled reconnect; reset to the minimum on a successful login.
     */
    private int mReConnectDelayTime = MIN_RECONNECT_DELAY_TIME;
    private DetectDeviceByIPRunnable mDetectDeviceByIPRunnable = new DetectDeviceByIPRunnable();
    private int mDetectDevByIpDelayTime = DETECT_IP_DELAY_TIME;

    /**
     * HashSets reject a listener already present; callbacks iterate over a toArray snapshot, so a
     * listener may unregister during its own callback.
     */
    private Set<BasicDevMgrListener> _registerHandlers = new HashSet<BasicDevMgrListener>();
    private Set<AdvancedDevMgrListener> _advancedRegisterHandlers = new HashSet<AdvancedDevMgrListener>();

    /**
     * Single entry point for status changes: DeviceManage calls it once registered in innerInit,
     * and this class calls it directly from the IDC callbacks and from connectionTVDevice.
     */
    DeviceManage.statusChangeObserver mScanTVStatusChangeObserver = new DeviceManage.statusChangeObserver() {
        @Override
        public void notify(final DeviceMgrStatus statusTag, final Object arg) {
            switch (statusTag) {
            case STATUS_RC_CONNECTIONOK:
                mFindDeviceRunnable.resetWaitCount();
                mCurConnectStatus = statusTag;
                // A successful login with no selected remote device is turned into a failure: the
                // nested notify runs the FAILED case, then the IDC link is closed.
                DeviceItem device = getRemoteControlDevice();
                if (null != device) {
                    setConnectResult(true);
                    setConnectTitleInfoChanged(device.toString());
                    setScanStatus(false);
                    // Stored through LastDevMgr, whose per-SSID records FindDeviceRunnable and
                    // connectLastTVDeviceByIP read later.
                    saveLastConnectDevInfo(device);
                } else {
                    notify(DeviceMgrStatus.STATUS_RC_CONNECTIONFAILED, null);
                    closeIdcConnection();
                }

                break;
            case STATUS_RC_CONNECTIONING:
                mCurConnectStatus = statusTag;
                setConnectTitleInfoChanged(getResourceString(R.string.tvhelpmain_connectioning));
                break;
            case STATUS_RC_CONNECTIONFAILED:
                // RC: RemoteControl
                mFindDeviceRunnable.resetWaitCount();
                mCurConnectStatus = statusTag;
                // Passing null clears the selection without firing onStartConnecting.
                setRemoteControlDevice(null);
                setScanStatus(false);
                // With an empty list, processNoDeviceFinded replaces the FAILED status just set
                // with NOTFINDTV and shows the not-found title.
                if (0 == DevMgr.getAdvancedDevMgrInterface().getCount())
                {
                    processNoDeviceFinded();
                }
                else
                    setConnectTitleInfoChanged(getResourceString(R.string.tvhelpmain_not_connection));
                DevMgr.getAdvancedDevMgrInterface().setProjectionDevice(null);
                break;
            case STATUS_RC_DISCONNECTED:
                mFindDeviceRunnable.resetWaitCount();
                // Closing also fires onConnectionError to every basic listener.
                closeIdcConnection();
                mCurConnectStatus = statusTag;
                setConnectTitleInfoChanged(getResourceString(R.string.tvhelpmain_not_connection));
                DevMgr.getAdvancedDevMgrInterface().setProjectionDevice(null);
                break;
            case STATUS_SCANINGTV:
                mFindDeviceRunnable.resetWaitCount();
                mCurConnectStatus = statusTag;
                setConnectTitleInfoChanged(getResourceString(R.string.tvhelpmain_scaning));
                break;
            case STATUS_NOWIFI:
                mCurConnectStatus = statusTag;
                setConnectTitleInfoChanged(getResourceString(R.string.wifi_connection_error));
                DevMgr.getAdvancedDevMgrInterface().setRemoteControlDevice(null);

                break;
            case STATUS_NOTFINDTV:
            // Both found and not-found events run FindDeviceRunnable at once, replacing any run
            // still pending.
            case STATUS_FINDTV:
                postFindDeviceMessage(0);
                break;

            case STATUS_ADD_TV: {
                // arg must be a DeviceItem for add and remove events, or the cast throws.
                DeviceItem tmpItem = ((DeviceItem) arg);
                onAddDeviceItem(tmpItem);
                postFindDeviceMessage(0);
                break;
            }
            case STATUS_REMOVE_TV: {
                DeviceItem tmpItem = ((DeviceItem) arg);
                onRemoveDeviceItem(tmpItem);
                break;
            }
            case STATUS_ADD_TV_STATUS_CHANGE: {
                // A status change on a listed TV saves the selected remote device again, so the
                // stored record matches its current data.
                DeviceItem device = getRemoteControlDevice();
                if (null != device) {
                    saveLastConnectDevInfo(device);
                }
                break;
            }
            // Other statuses are ignored.
            default:
            }
        }
    };

    private IIdcCommListener mIdcCommListener = new IIdcCommListener() {
        @Override
        public void onLoginSucc(DevInfo devInfo) {
            // A login for a device other than the selected one adds it to the list but returns
            // early, leaving status and retry delay unchanged; a null devInfo counts as success
            // for the current selection.
            if (null != devInfo) {
                DeviceItem devItem = new DeviceItem(devInfo);
                _deviceManager.add(devItem);
                if (!devItem.equals(_deviceManager.getRemoteControlDevice())) {
                    // quick return and keep the current connection
                    LogEx.i(tag(), "skip it: " + devInfo.getIp());
                    return;
                }
            }

            // Backoff restarts at 2000 ms once a login succeeds.
            mReConnectDelayTime = MIN_RECONNECT_DELAY_TIME;
            mScanTVStatusChangeObserver.notify(DeviceMgrStatus.STATUS_RC_CONNECTIONOK,
                    null);
        }

        @Override
        public void onError(IdcCommon.IdcErr emErr) {
            // Failure is broadcast first, then the error kind adds either onConnectResult(false)
            // or a close that fires onConnectionError, and a retry is always scheduled.
            mScanTVStatusChangeObserver.notify(DeviceMgrStatus.STATUS_RC_CONNECTIONFAILED,
                    null);
            if (IdcErr.connectFailed == emErr) {
                setConnectResult(false);
            } else if (IdcErr.connectionErr == emErr) {
                closeIdcConnection();
            }
            postTryReConnectMessage();
        }
    };

    @Override
//    返回当前设备的连接状态
    public DevConnectionStatus getConnectionStatus() {
        // Reads DeviceManage's own status rather than mCurConnectStatus; any status other than
        // connecting or connected maps to idle.
        DevConnectionStatus resultStatus = DevConnectionStatus.idle;
        if (null == _deviceManager)
        {
            return resultStatus;

        }
        DeviceMgrStatus curInnerStatus = _deviceManager.getDeviceMgrStatus();
        if (DeviceMgrStatus.STATUS_RC_CONNECTIONING == curInnerStatus) {
            resultStatus = DevConnectionStatus.connecting;
        } else if (DeviceMgrStatus.STATUS_RC_CONNECTIONOK == curInnerStatus) {
            resultStatus = DevConnectionStatus.connected;
        }

        return resultStatus;
    }

    @Override
//    获取当前连接的设备、若没有则返回为空
    public DevInfo getCurrentDev() {
        if (null == _deviceManager)
            return null;
        // Rewrites curDevInfo on each call; the source is DLNA when the item carries a DLNA
        // device, otherwise IpDetect.
        DeviceItem curInnerDeviceItem = _deviceManager.getRemoteControlDevice();
        if (null == curInnerDeviceItem)
            return null;
        // populate curDevInfo
        curDevInfo.mDevName = curInnerDeviceItem.toString();
        curDevInfo.setIp(curInnerDeviceItem.getIP());
        curDevInfo.mSource = (null != curInnerDeviceItem.getDLNADevice()) ? DevSource.DLNA : DevSource.IpDetect;

        return curDevInfo;
    }

    @Override
//    注册监听器事件、不能重复注册
    public void registerListener(BasicDevMgrListener r) {
        // add returns false when an equal listener is already registered, and that is reported as
        // a RuntimeException.
        boolean bRet = _registerHandlers.add(r);
        if (!bRet) {
            throw new RuntimeException("duplicated register listener");
        }
        // The new listener receives the current status at once; an exception it throws is only
        // logged, and the registration still stands.
        try {
            notifyCurrentStatus(r);
        } catch (Exception e) {
            Log.e(profile.TAG, "[wifiMgr] registerHandler in exception:" + e.toString());
            e.printStackTrace();
        }

    }

    @Override
    public void unregisterListener(BasicDevMgrListener r) {
        _registerHandlers.remove(r);
    }

    @Override
    public void registerAdvancedListener(AdvancedDevMgrListener r) {
        // Advanced listeners receive no replay of current state on registration.
        boolean bRet = _advancedRegisterHandlers.add(r);
        if (!bRet) {
            throw new RuntimeException("duplicated register listener");
        }
    }

    @Override
    public void unregisterAdvancedListener(AdvancedDevMgrListener r) {
        _advancedRegisterHandlers.remove(r);
    }

    /**
     * Connecting replays onStartConnecting; connected replays onStartConnecting and then
     * onConnectResult(true); every other status, scanning and no-Wi-Fi included, gives
     * onConnectResult(false). The DevInfo passed may be null when no device is selected.
     */
    private void notifyCurrentStatus(BasicDevMgrListener r) {
        if (mCurConnectStatus == DeviceMgrStatus.STATUS_RC_CONNECTIONING) {
            DevInfo curDevInfo = getCurrentDev();
            r.onStartConnecting(curDevInfo);
        } else if (mCurConnectStatus == DeviceMgrStatus.STATUS_RC_CONNECTIONOK) {
            DevInfo curDevInfo = getCurrentDev();
            r.onStartConnecting(curDevInfo);
            r.onConnectResult(true);
        } else {
            r.onConnectResult(false);
        }

    }

    private void innerInit(Context c) {
        // A second init is ignored while mContext is set; only innerDestroy clears it.
        if (null != mContext)
            return;
        mContext = c;
        // The no-argument Handler binds to the calling thread's Looper, so init must run on a
        // thread with a Looper, and all posted runnables then run on that thread.
        mHandler = new Handler();
        _deviceManager = new DeviceManage();
        _deviceManager.init(c);
        mSharedPref = c.getSharedPreferences("tvdevice", Context.MODE_PRIVATE);
        // Must follow the DeviceManage creation, because registerObserver does nothing while
        // _deviceManager is null.
        registerObserver(mScanTVStatusChangeObserver);
        LastDevMgr.getInst().init(c);
    }

    /**
     * Steps run in order: status reset, IDC closed (listeners get onConnectionError), observer
     * unregistered while _deviceManager still exists, then the references are nulled so post
     * methods become no-ops.
     */
    private void innerDestroy() {
        if (null == mContext)
        {
            return;
        }
        mCurConnectStatus = DeviceMgrStatus.STATUS_RC_CONNECTIONFAILED;
        closeIdcConnection();
        unRegisterObserver(mScanTVStatusChangeObserver);
        if (_deviceManager != null) {
            _deviceManager.destroy();
            _deviceManager = null;
        }
        mHandler = null;
        mContext = null;
        mSharedPref = null;
    }

    @Override
//    启动upnpService、成功则为true、失败则为false
    public boolean startUpnpService() {
        // The delegating methods below return false, null, 0 or -1 while not initialized.
        return ((_deviceManager != null) ? _deviceManager.startUpnpService() : false);
    }

    @Override
//    获取upnpservice、返回为null或者非null
    public AndroidUpnpService getUpnpService() {
        return ((_deviceManager != null) ? _deviceManager.getUpnpService() : null);
    }

    @Override
//    获取提供媒体服务的地址和端口信息
    public String getMediaServerHostAndPort() {
        return ((_deviceManager != null) ? _deviceManager.getMediaServerHostAndPort() : null);
    }

    @Override
//    选择投影设备
    public boolean setProjectionDevice(DeviceItem dev) {
        return ((_deviceManager != null) ? _deviceManager.setProjectionDevice(dev) : false);
    }

    @Override
//    获取投影设备
    public DeviceItem getProjectionDevice() {
        return ((_deviceManager != null) ? _deviceManager.getProjectionDevice() : null);
    }

    @Override
//    设置当前远程控制设备
    public boolean setRemoteControlDevice(DeviceItem dev) {
        // A non-null device is announced to listeners through onStartConnecting before
        // DeviceManage selects it; null only clears the selection.
        boolean setRemoteControlDevice = false;
        if (null != _deviceManager) {
            if (null != dev)
                setStartConnectingState(dev);
            setRemoteControlDevice = _deviceManager.setRemoteControlDevice(dev);
        }
        return setRemoteControlDevice;

    }

    @Override
//    获取当前远程控制设备
    public DeviceItem getRemoteControlDevice() {
        return (_deviceManager != null) ? _deviceManager.getRemoteControlDevice() : null;
    }

    @Override
    //扫描设备、并尝试连接上次设备
    public boolean scanTVDevice() {
        // Starts a scan, tries the device last used on this SSID by IP, then schedules IP
        // detection 10 s later; the return value is false in every case.
        if (null != _deviceManager)
            _deviceManager.scanTVDevice();
        tryConnectLastDev();
        postDetectDeviceMessage();

        return false;
    }

    @Override
    public void setScanStatus(boolean bScan) {
        if (null != _deviceManager)
            _deviceManager.setScanStatus(bScan);
    }

    @Override
//    获取设备数量
    public int getCount() {
        return (_deviceManager != null) ? _deviceManager.getCount() : 0;
    }

    @Override
//    获取指定位置的设备信息
    public DeviceItem getItem(int position) {
        return (_deviceManager != null) ? _deviceManager.getItem(position) : null;
    }

    @Override
//    获取特定的设备、符合条件的其位置号
    public int getPosition(String udn, String dev_uuid) {
        // -1 means no match or not initialized.
        return ((_deviceManager != null) ? _deviceManager.getPosition(udn, dev_uuid) : -1);
    }

    @Override
//    注册观察监听回调
    public void registerObserver(statusChangeObserver r) {
        if (null != _deviceManager)
            _deviceManager.registerObserver(r);
    }

    @Override
//    释放掉指定的监听器
    public void unRegisterObserver(statusChangeObserver r) {
        if (null != _deviceManager)
            _deviceManager.unRegisterObserver(r);
    }

    /**
     * 函数作用: 获取到指定设备IP
     */
    public String getDeviceIP(int tvdeviceID) {
        // Returns null when not initialized, when no item is at that position, or when the IP
        // string fails StrUtil.isValidStr.
        String s = null;
        if (null != _deviceManager) {
            DeviceItem deviceItem = _deviceManager.getItem(tvdeviceID);
            if (null == deviceItem) {
                Log.e(profile.TAG, "[checkDevicePairTask] getItem is null:" + tvdeviceID);
            } else {
                s = deviceItem.getIP();
                if (!StrUtil.isValidStr(s)) {
                    LogEx.e(tag(), "null ip");
                    s = null;
                }
            }
        }

        return s;
    }

    /**
     * 函数作用: 链接结果回调
     *
     * @param bSucc 描述: bSuccess的缩写
     */
    public void setConnectResult(boolean bSucc) {
        Object[] tmpListenerArr = _registerHandlers.toArray();
        for (Object obj : tmpListenerArr) {
            BasicDevMgrListener item = (BasicDevMgrListener) obj;
            item.onConnectResult(bSucc);
        }
    }

    @Override
    public int getPostionByIP(String ip) {
        return (null != _deviceManager) ? _deviceManager.getPostionByIP(ip) : -1;
    }

    @Override
    public void continueConnect(String ip) {
        // The reconnect runs later on the Handler thread; the call is dropped when not
        // initialized.
        if (null != mHandler) {
            ContinueConnectRunnable connect = new ContinueConnectRunnable(ip);
            mHandler.post(connect);
        }
    }

    /**
     * 函数作用: 开始链接
     */
    private void setStartConnectingState(DeviceItem dev) {
        // Fills curDevInfo in the same way getCurrentDev does, then passes it to every basic
        // listener.
        if (null == dev)
            return;
        curDevInfo.mDevName = dev.toString();
        curDevInfo.setIp(dev.getIP());
        curDevInfo.mSource = (null != dev.getDLNADevice()) ? DevSource.DLNA : DevSource.IpDetect;
        Object[] tmpListenerArr = _registerHandlers.toArray();
        for (Object obj : tmpListenerArr) {
            BasicDevMgrListener item = (BasicDevMgrListener) obj;
            item.onStartConnecting(curDevInfo);
        }
    }

    public void setConnectionError() {
        // Called on every closeIdcConnection, including when no link is open.
        Object[] tmpListenerArr = _registerHandlers.toArray();
        for (Object obj : tmpListenerArr) {
            BasicDevMgrListener item = (BasicDevMgrListener) obj;
            item.onConnectionError();
        }
    }

    private void setConnectTitleInfoChanged(String connectTitleInfo) {
        Object[] tmpListenerArr = _registerHandlers.toArray();
        for (Object obj : tmpListenerArr) {
            BasicDevMgrListener item = (BasicDevMgrListener) obj;
            item.onConnectTitleInfoChanged(connectTitleInfo);
        }
    }

    /**
     * 函数作用: 某一项的添加
     */
    public void onAddDeviceItem(DeviceItem devItem) {
        // Only advanced listeners hear list additions and removals.
        Object[] tmpListenerArr = _advancedRegisterHandlers.toArray();
        for (Object obj : tmpListenerArr) {
            AdvancedDevMgrListener item = (AdvancedDevMgrListener) obj;
            item.onAddDev(devItem);
        }
    }

    /**
     * 函数作用: 某一项的移除
     */
    private void onRemoveDeviceItem(DeviceItem devItem) {
        Object[] tmpListenerArr = _advancedRegisterHandlers.toArray();
        for (Object obj : tmpListenerArr) {
            AdvancedDevMgrListener item = (AdvancedDevMgrListener) obj;
            item.onRemoveDev(devItem);
        }
    }

    // connect相关
    @Override
    public void connectTV(int tvdeviceID) {
        // tvdeviceID is a list position as used by getItem, not a device identifier.
        connectionTVDevice(tvdeviceID);

    }

    /**
     * 函数作用: 尝试连接上次设备
     */
    // connect相关
    private void tryConnectLastDev() {
        connectLastTVDeviceByIP();
    }

    /**
     * 函数作用: 获取到一个实例
     */
    private static DevMgrImpl getInstance() {
        // Lazy creation; the object lives until the process ends.
        if (_devMgrImpl == null) {
            _devMgrImpl = new DevMgrImpl();
        }
        return _devMgrImpl;
    }

    /**
     * Both accessors return the same object.
     */
    public static BasicDevMgrInterface getBasicDevMgrInterface() {
        return getInstance();
    }

    public static AdvancedDevMgrInterface getAdvancedDevMgrInterface() {
        return getInstance();
    }

    private String getResourceString(int resid) {
        // Returns null before init, so titles sent to listeners can be null.
        return (null != mContext) ? mContext.getString(resid) : null;
    }

    public static void init(Context c) {
        getInstance().innerInit(c);
    }

    public static void destroy() {
        // Does nothing if no instance was ever created.
        if (null != _devMgrImpl)
            _devMgrImpl.innerDestroy();
    }

    /**
     * 函数作用: 延迟发送寻找设备的消息
     */
    private void postFindDeviceMessage(long delayMillis) {
        if (null != mHandler) {
            // Removing before posting keeps at most one find run pending; the newest delay wins.
            mHandler.removeCallbacks(mFindDeviceRunnable);
            mHandler.postDelayed(mFindDeviceRunnable, delayMillis);
        }
    }

    /**
     * 函数作用: 没有发现设备
     */
    void processNoDeviceFinded() {
        // Sets NOTFINDTV, shows the not-found title and clears the selected device.
        mCurConnectStatus = DeviceMgrStatus.STATUS_NOTFINDTV;
        setConnectTitleInfoChanged(getResourceString(R.string.tvhelpmain_not_findtv));
        setRemoteControlDevice(null);
    }

    /**
     * 函数作用: 保存最后设备信息
     */
    private void saveLastConnectDevInfo(DeviceItem device) {
        LastDevMgr.getInst().saveDevInfo(device);
    }

    /**
     * @Description 连接指定序号设备
     */
    private void connectionTVDevice(int tvdeviceID) {
        // With a valid IP, the steps are: close the old link (onConnectionError), report
        // CONNECTIONING, open the link by IP, then select the device, which fires
        // onStartConnecting. An invalid IP reports FAILED; a missing item is only logged.
        DeviceItem deviceItem = getItem(tvdeviceID);
        if (null == deviceItem) {
            Log.e(profile.TAG, "[checkDevicePairTask] getItem is null:" + tvdeviceID);

        } else {
            String tvip = deviceItem.getIP();
            if (!StrUtil.isValidStr(tvip)) {
                LogEx.e(tag(), "null ip");
                mScanTVStatusChangeObserver
                        .notify(DeviceMgrStatus.STATUS_RC_CONNECTIONFAILED, null);
            } else {
                closeIdcConnection();
                mScanTVStatusChangeObserver
                        .notify(DeviceMgrStatus.STATUS_RC_CONNECTIONING, null);
                openIdcConnectionWrapper(tvip);
                setRemoteControlDevice(deviceItem);
            }
        }
    }

    /**
     * 函数作用: 通过IP连接上次同一局域网的某一个设备
     */
    private void connectLastTVDeviceByIP() {
        // Opens a link by IP only; it neither selects a remote device nor changes the status.
        DevInfo devInfo = LastDevMgr.getInst().getCurrenSSIDDevInfo();
        if (null != devInfo) {
            if (StrUtil.isValidStr(devInfo.getIp())) {
                openIdcConnectionWrapper(devInfo.getIp());
            }
        }
    }

    /**
     * 函数作用: open idc connection, in other word, restart connection
     *
     * @param srvIP 服务器IP
     */
    private void openIdcConnection(String srvIP) {
        LogEx.i(tag(), "hit, server ip: " + srvIP);

//        为设备与设备之间通信的单例模式
        IDC.createInst();
        IDC.getInst().connect(srvIP, mIdcCommListener);
    }

    /**
     * 函数作用: close idc connection
     */
    private void closeIdcConnection() {
        // Listeners are told of an error first, then the shared IDC instance is freed.
        setConnectionError();
//        IDC注销唯一实例的操作
        IDC.freeInstIf();
    }

    /**
     * 函数作用: 延迟后尝试重新连接、每次延迟时间加倍、有上限
     */
    private void postTryReConnectMessage() {
        if (null != mHandler) {
            // Posting uses the current delay, then stores the next one: 2000 posts and stores
            // 4000, then 4000, 8000 and 16000 follow; after 16000 the doubled 32000 reaches the
            // cap, so later posts use 32000.
            mHandler.removeCallbacks(mTryReConnectRunnable);
            mHandler.postDelayed(mTryReConnectRunnable, mReConnectDelayTime);
            mReConnectDelayTime *= 2;
            if (mReConnectDelayTime >= MAX_RECONNECT_DELAY_TIME) {
                mReConnectDelayTime = MAX_RECONNECT_DELAY_TIME;
            }
        }
    }

    /**
     * @param strIP ip address
     * @Descrption wrapper for DeviceIPDetectMgr.getInst().exceptConnect(strIP)
     */
    private void openIdcConnectionWrapper(String strIP) {
        // Connections go through DeviceIPDetectMgr here, while ContinueConnectRunnable calls
        // openIdcConnection directly.
        DeviceIPDetectMgr.getInst().exceptConnect(strIP);
    }

    /**
     * 函数作用: 延迟后通过IP扫描设备
     */
    private void postDetectDeviceMessage() {
        if (null != mHandler) {
            // Replaces a pending detection so only the latest scanTVDevice schedules one.
            mHandler.removeCallbacks(mDetectDeviceByIPRunnable);
            mHandler.postDelayed(mDetectDeviceByIPRunnable, mDetectDevByIpDelayTime);
        }
    }

    class FindDeviceRunnable implements Runnable {
        /**
         * Counts 1 s waits for a remembered TV to appear in the list; values run from 0 to 10.
         */
        int mWaitForScanLastConnectionTV = 0;

        public void resetWaitCount() {
            mWaitForScanLastConnectionTV = 0;
        }

        @Override
        public void run() {
            // An empty list means not found; while connecting or connected the run does nothing.
            if (0 == getCount()) {
                processNoDeviceFinded();
            } else if (mCurConnectStatus != DeviceMgrStatus.STATUS_RC_CONNECTIONING
                    && mCurConnectStatus != DeviceMgrStatus.STATUS_RC_CONNECTIONOK) {

                ConnDevInfo curSSIDDevInfo = LastDevMgr.getInst().getCurrenSSIDConnDevInfo();
                ConnDevInfo lastSSIDDevInfo = LastDevMgr.getInst().getLastSSIDConnDevInfo();

                // With no record for either the current or the previous SSID, the first listed
                // device is used.
                if (curSSIDDevInfo == null && lastSSIDDevInfo == null)
                {
                    connectionTVDevice(0);
                    return;
                }

                int pos = -1;
                if (null != curSSIDDevInfo)
                    pos = getPosition(curSSIDDevInfo.udn, curSSIDDevInfo.uuid);
                // 描述: 当前SSID的UUID以及lastSSID的UUID

                if (-1 == pos && null != lastSSIDDevInfo)
                    pos = getPosition(lastSSIDDevInfo.udn, lastSSIDDevInfo.uuid);

                if (-1 == pos) {
                    // A missing TV is looked for again each second: ten re-posts raise the counter
                    // to 10, and the eleventh run falls back to position 0 and resets it.
                    if (mWaitForScanLastConnectionTV < 10) {
                        mWaitForScanLastConnectionTV++;
                        postFindDeviceMessage(1000);
                    } else {
                        connectionTVDevice(0);
                        mWaitForScanLastConnectionTV = 0;
                    }
                } else {
                    connectionTVDevice(pos);
                    // The status and title are set here as well, after connectionTVDevice has sent
                    // its own events.
                    mCurConnectStatus = DeviceMgrStatus.STATUS_RC_CONNECTIONING;
                    setConnectTitleInfoChanged(getResourceString(R.string.tvhelpmain_connectioning));
                }
            }
        }
    }

    /**
     * 函数作用: 尝试重新连接上次设备
     */
    class TryReConnectRunnable implements Runnable {
        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            // Runs only when devices are listed and no connection is in progress or established.
            if (getCount() > 0
                    && mCurConnectStatus != DeviceMgrStatus.STATUS_RC_CONNECTIONING
                    && mCurConnectStatus != DeviceMgrStatus.STATUS_RC_CONNECTIONOK) {
                // Keys read from the "tvdevice" preferences. When both are empty, device 0 is
                // used. A remembered device not in the list is not connected, and the status is
                // left as it is.
                String lastConTVUDN = mSharedPref.getString("udn", "");
                String lastConTVUUID = mSharedPref.getString("uuid",
                        "");

                if (lastConTVUDN.equals("")
                        && lastConTVUUID.equals("")) {
                    // 若UDN以及UUID都为空的话，则连接0号设备
                    connectionTVDevice(0);
                } else {
                    // A remembered device absent from the list returns here; this runnable posts
                    // no further retry, so the next attempt waits for another IDC error.
                    int pos = getPosition(lastConTVUDN, lastConTVUUID);
                    if (pos != -1) {
                        connectionTVDevice(pos);
                    } else {
                        return;
                    }
                }

                mCurConnectStatus = DeviceMgrStatus.STATUS_RC_CONNECTIONING;
                setConnectTitleInfoChanged(getResourceString(R.string.tvhelpmain_connectioning));

            }
        }
    }

    /**
     * 函数作用: 没有设备时通过IP扫描设备
     */
    class DetectDeviceByIPRunnable implements Runnable {
        @Override
        public void run() {
            // IP detection is skipped below API level 15, and above it runs only while the device
            // list is empty.
            if (Build.VERSION.SDK_INT < 15) {
                LogEx.i(tag(), "didn't detect ip on android " + Build.VERSION.SDK_INT);
            } else if (null != _deviceManager) {
                if (_deviceManager.getCount() <= 0)
                    DeviceIPDetectMgr.getInst().scanTV();

            }
        }
    }

    /**
     * Reconnects to a given IP with a fresh IDC instance, without changing status or the selected
     * device.
     */
    class ContinueConnectRunnable implements Runnable {
        private String mIP;

        ContinueConnectRunnable(String ip) {
            mIP = ip;
        }

        @Override
        public void run() {
            // Closing first frees any existing instance, so openIdcConnection creates a new one.
            closeIdcConnection();
            openIdcConnection(mIP);
        }
    }
}
