/*
 * Keeps the list of TV devices found on the network and runs the parts that find them: a local
 * MediaServer HTTP server, a bound UPnP service and a registry listener. init registers a wifi
 * observer. A valid wifi IP starts the service and media server, or rebuilds the server after an
 * IP change, while a lost IP clears the list and disables the UPnP router. Registry callbacks post
 * to the handler thread, which adds, merges or removes items under mListChangeLock and reports
 * each change as a DeviceMgrStatus to registered observers. scanTVDevice sends a search and arms a
 * 15-second timeout that ends the scanning state.
 */
package com.yunos.lib.tvhelperengine.devmgr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.yunos.lib.tvhelperengine.cling.mediaserver.MediaServer;
import com.yunos.lib.tvhelperengine.cling.upnp.UpnpService;
import com.yunos.lib.tvhelperengine.devmgr.DevInfo.DevSource;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr.DeviceMgrStatus;
import com.yunos.lib.tvhelperengine.util.profile;
import com.yunos.lib.tvhelperengine.util.wifiMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.teleal.cling.android.AndroidNetworkSwitchableRouter;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.message.header.UDADeviceTypeHeader;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;
import org.teleal.cling.transport.SwitchableRouterImpl.RouterLockAcquisitionException;

/**
 * Internal device管理类, meidaServer、upnpService和deviceitemadapter的维护都在此类中实现。 支持network切换，数据缓存接口。
 *
 */

class DeviceManage {

    private static String TAG = "tvhelper";

    public static final String TV_MODEL_NAME = "YunTVPlayer";
    /**
     * Created in the constructor and attached to the registry once the UPnP service connects.
     */
    private DeviceListRegistryListener mDeviceListRegistryListener = null;
    AndroidUpnpService mUpnpService = null; // 当前 upnp service
    DeviceItem mLocalDevice = null; // 当前本地设备
    DeviceItem mCurProjectionDevice = null; //当前投放设备
    DeviceItem mRemoteControlDevice = null; //当前遥控设备

    private Context mContext;
    /**
     * Guards every read and write of mRemoteDeviceList made through the list methods below.
     */
    private Object mListChangeLock = new Object();
    /**
     * Bound to the looper of the thread that constructs DeviceManage; device additions, removals
     * and the scan timeout all run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Set once startUpnpService has found wifi. It decides whether a wifi notification starts
     * everything or only checks for an IP change; destroy resets it.
     */
    boolean mInitTVHelperMediaService = false;
    private MediaServer mMediaServer = null;

    /**
     * Last status passed to setCurrentStatus, or the reset value from destroy; returned by
     * getDeviceMgrStatus.
     */
    DevMgr.DeviceMgrStatus mStatus = DevMgr.DeviceMgrStatus.STATUS_NOTSTARTSCAN;
    boolean bInScaning = false; // 搜索状态，true 正在搜索,false 停止搜索。用户手动或定时器超时，超时15S自动停止。
    Set<DevMgr.DevMgrStatusObserver> registerHandlers_ = new HashSet<DevMgr.DevMgrStatusObserver>(); // 通知其他模块

    /**
     * Three cases. With no valid IP it clears the list, reports NOWIFI and disables the router.
     * Before the first start it calls startUpnpService. Otherwise it rebuilds the media server if
     * its address differs from the wifi IP, then enables the router and rescans.
     */
    private wifiMgr.wifiIPChangeObserver mWIFIIPChangeObserver = new wifiMgr.wifiIPChangeObserver() {

        @Override
        public void notify(String curWifiIP, boolean ipChange) {
            LogEx.i(tag(), "wifi ip: " + curWifiIP + ", change: " + ipChange + ", init media service: " + mInitTVHelperMediaService);

            if (!StrUtil.isValidStr(curWifiIP)) {
                // no wifi work
                clear();
                setCurrentStatus(DeviceMgrStatus.STATUS_NOWIFI);
                SwitchUpnpServer(false);
            } else if (!mInitTVHelperMediaService) {
                // wifi work?
                startUpnpService();
            } else {
                // wifi ip change?
                String strMediaServerIP = mMediaServer != null ? mMediaServer.getStartedHostAddress() : null;
                // equalsIgnoreCase returns false for a null argument, so a missing media server is
                // also handled as an IP change and a new one is created.
                if (!curWifiIP.equalsIgnoreCase(strMediaServerIP)) {
                    if (mMediaServer != null) {
                        mMediaServer.stopHttpServer();
                    }
                    try {
                        // If construction throws, the error is only logged and MEDIA_SERVER_CHANGE
                        // below is still sent.
                        mMediaServer = new MediaServer(profile.getInstance().getWifiMgr(mContext).getLocalIpAddress());
                    } catch (Exception e) {
                        Log.e(TAG, "create MediaServer in exception:  " + e.toString());
                        e.printStackTrace();
                    }
                    setCurrentStatus(DeviceMgrStatus.STATUS_MEDIA_SERVER_CHANGE);
                }
                // Runs whether or not the IP changed, so each wifi notification re-enables the
                // router and restarts the scan.
                SwitchUpnpServer(true);

                // restart scan TV device
                DevMgr.getAdvancedDevMgrInterface().scanTVDevice();
            }
        }
    };

    /**
     * Runs 15 s after scanTVDevice, or at once through setScanStatus(false). It reports NOTFINDTV
     * only when the list is empty and clears the scanning flag in every case.
     */
    Runnable mScanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if(mRemoteDeviceList.isEmpty()) {
                setCurrentStatus(DeviceMgrStatus.STATUS_NOTFINDTV);
            }
            bInScaning = false;
        }
    };

    private String tag() {
        return LogEx.tag(this);
    }

    DeviceManage() {
        mDeviceListRegistryListener = new DeviceListRegistryListener();
    }

    public void registerObserver(DevMgr.DevMgrStatusObserver r) {
        try {
            // An observer registered twice is kept once.
            if (!registerHandlers_.contains(r)) {
                registerHandlers_.add(r);
            }
        } catch (Exception e) {
            Log.e(TAG, "[wifiMgr] registerHandler in exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public void unRegisterObserver(DevMgr.DevMgrStatusObserver r) {
        try {
            if (registerHandlers_.contains(r)) {
                registerHandlers_.remove(r);
            }
        } catch (Exception e) {
            Log.e(TAG, "[wifiMgr] unRegisterHandler in exception:" + e.toString());
            e.printStackTrace();
        }
    }

    private void setCurrentStatus(DeviceMgrStatus status) {
        setCurrentStatus(status, null);
    }
    
    /**
     * Stores the status before notifying, so an observer that calls getDeviceMgrStatus sees the
     * new value. Observers run synchronously on the caller's thread; an exception from one is
     * logged and the observers after it in the set are skipped.
     */
    private void setCurrentStatus(DeviceMgrStatus status, Object data) {
        mStatus = status;

        try {
            for (DevMgr.DevMgrStatusObserver item : registerHandlers_) {
                item.notify(status, data);
            }
        } catch (Exception e) {
            Log.e(TAG, "[ReceiverMgr] notifyRegisterHandler in exception:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Must run before startUpnpService or destroy, since both use mContext.
     */
    public void init(Context c) {
        this.mContext = c;
        profile.getInstance().getWifiMgr(mContext).setDeviceMgrObserver(mWIFIIPChangeObserver);
    }

    /**
     * Detaching the wifi observer first keeps later wifi notifications from restarting what is
     * stopped here. Then it clears the list, stops the HTTP server, unbinds the UPnP service and
     * resets flags, status and observers.
     */
    public void destroy() {
        profile.getInstance().getWifiMgr(mContext).setDeviceMgrObserver(null);
        clear();
        if (mMediaServer != null) {
            mMediaServer.stopHttpServer();
            mMediaServer = null;
        }
        if (mUpnpService != null) {
            mContext.unbindService(mServiceConnection);
            mUpnpService = null;
        }
        mInitTVHelperMediaService = false;
        mStatus = DeviceMgrStatus.STATUS_NOTSTARTSCAN;
        registerHandlers_.clear();
        bInScaning = false;
    }

    /**
     * Already started: rescan if the list is empty, otherwise report FINDTV. Wifi enabled: mark
     * started, create the media server if absent, bind the UPnP service if unbound and report
     * SCANINGTV. No wifi: report NOWIFI. It returns true on every path.
     */
    public boolean startUpnpService() {
        LogEx.i(tag(), "hit, init media service: " + mInitTVHelperMediaService);
        if (mInitTVHelperMediaService) {
            if(mRemoteDeviceList.isEmpty()) {
                DevMgr.getAdvancedDevMgrInterface().scanTVDevice();
            } else {
                setCurrentStatus(DeviceMgrStatus.STATUS_FINDTV);
            }
        } else if (profile.getInstance().getWifiMgr(mContext).isEnableWifiNetwork()) {
            // Set before binding, so a wifi notification arriving before the connection takes the
            // IP-change path instead of starting again.
            mInitTVHelperMediaService = true;
            // 如果mediaserver为null，创建mediaserver
            if (mMediaServer == null) {
                LogEx.i(tag(), "create media server");
                try {
                    mMediaServer = new MediaServer(profile.getInstance().getWifiMgr(mContext).getLocalIpAddress());
                    setCurrentStatus(DeviceMgrStatus.STATUS_MEDIA_SERVER_CHANGE);
                } catch (Exception e) {
                    Log.e(TAG, "create MediaServer in exception:  " + e.toString());
                    e.printStackTrace();
                }
            }
            if (mUpnpService == null) {
                LogEx.i(tag(), "start bind upnp service");
                // bindService returns before the connection is made; the initial list and the
                // first scan come from onServiceConnected.
                mContext.bindService(new Intent(mContext, UpnpService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
            }
            setCurrentStatus(DeviceMgrStatus.STATUS_SCANINGTV);
        } else {
            setCurrentStatus(DeviceMgrStatus.STATUS_NOWIFI);
        }
        return true;
    }

    /**
     * Null until a media server has been created.
     */
    public String getMediaServerHostAndPort() {
        return mMediaServer != null ? mMediaServer.getStartedHostAndPort() : null;
    }

    /**
     * Enables or disables the UPnP router only when it is an AndroidNetworkSwitchableRouter; any
     * other router is left alone, and a failure to take the router lock is only logged.
     */
    public class SwitchUpnpServerThead implements Runnable {

        private final boolean enable;

        public SwitchUpnpServerThead(boolean enabled) {
            this.enable = enabled;
        }

        @Override
        public void run() {
            if (mUpnpService != null) {
                Router router = mUpnpService.get().getRouter();
                if (router instanceof AndroidNetworkSwitchableRouter) {
                    AndroidNetworkSwitchableRouter androidRouter = (AndroidNetworkSwitchableRouter) router;
                    if (enable) {
                        try {
                            androidRouter.enable();
                        } catch (RouterLockAcquisitionException e) {
                            Log.e(TAG, "[wifiMgr] RouterLockAcquisitionException(enable) failed:" + e.toString());
                        }
                    } else {
                        try {
                            androidRouter.disable();
                        } catch (RouterLockAcquisitionException e) {
                            Log.e(TAG, "[wifiMgr] RouterLockAcquisitionException(disable) failed:" + e.toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing while no UPnP service is bound; otherwise each call starts a new thread named
     * SwitchNetwork.
     */
    public void SwitchUpnpServer(boolean enable) {
        LogEx.i(tag(), "hit, enable: " + enable);
        if (mUpnpService != null) {
            Thread subThread = new Thread(new SwitchUpnpServerThead(enable), "SwitchNetwork");
            subThread.start();
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        // Stores the service before clear(), so clear() also empties the registry's remote
        // devices. It then adds registry devices that pass the renderer filter, attaches the
        // listener and rescans.
        public void onServiceConnected(ComponentName className, IBinder service) {
            LogEx.i(tag(), "hit, upnp service, name: " + className + "");
            if (service instanceof AndroidUpnpService) {
                AndroidUpnpService upnpService = (AndroidUpnpService) service;
                setUpnpService(upnpService);
                clear();
                for (Device<?, ?, ?> device : upnpService.getRegistry().getDevices()) {
                    String modelName = null;
                    if (device.getDetails() != null && device.getDetails().getModelDetails() != null) {
                        modelName = device.getDetails().getModelDetails().getModelName();
                    }
                    // only works with the existing UPnP A/V Renderer device
                    if (device.getType().getNamespace().equals("schemas-upnp-org") &&
                            device.getType().getType().equals("MediaRenderer") &&
                            modelName != null && TV_MODEL_NAME.endsWith(modelName)) {
                        tvDeviceAdded(new DeviceItem(device));
                    }
                }
                upnpService.getRegistry().addListener(mDeviceListRegistryListener);
                // restart scan device
                DevMgr.getAdvancedDevMgrInterface().scanTVDevice();
            }
        }

        // Drops the service and the projection target; the device list and remote-control target
        // are kept.
        public void onServiceDisconnected(ComponentName className) {
            LogEx.i(tag(), "hit, upnp service, name: " + className + "");
            setUpnpService(null);
            mCurProjectionDevice = null;
        }
    };

    // ------------------------------------------------------------------------
    // dlna device manager
    // ------------------------------------------------------------------------
    //  for TV device list
    List<DeviceItem>        mRemoteDeviceList = new ArrayList<DeviceItem>();

    /**
     * Turns registry events into tvDeviceAdded and tvDeviceRemoved calls. Remote additions pass
     * the same filter as onServiceConnected, while removals and local devices are forwarded
     * unfiltered.
     */
    public class DeviceListRegistryListener extends DefaultRegistryListener {

        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, final RemoteDevice device, final Exception ex) {
        }

        @Override
        public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
            String modelName = null;
            if (device.getDetails() != null && device.getDetails().getModelDetails() != null) {
                modelName = device.getDetails().getModelDetails().getModelName();
            }
            if (device.getType().getNamespace().equals("schemas-upnp-org") &&
                    device.getType().getType().equals("MediaRenderer") &&
                    modelName != null && TV_MODEL_NAME.endsWith(modelName)) {
                DeviceItem display = new DeviceItem(device);
                tvDeviceAdded(display);
            }
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
            // Removal needs no filter: remove() drops an item from the list only when an equal one
            // is stored.
            DeviceItem display = new DeviceItem(device);
            tvDeviceRemoved(display);
        }

        @Override
        public void localDeviceAdded(Registry registry, LocalDevice device) {
            // Local devices are forwarded as well; remove() treats any non-remote item as the
            // local device.
            DeviceItem display = new DeviceItem(device);
            tvDeviceAdded(display);
        }

        @Override
        public void localDeviceRemoved(Registry registry, LocalDevice device) {
            DeviceItem display = new DeviceItem(device);
            tvDeviceRemoved(display);
        }
    }

    /**
     * 添加device item。
     * @param item
     */
    public void add(DeviceItem item) {
        // An item equal to a stored one (same UDN, UUID or IP) is merged into the stored copy with
        // ADD_TV_STATUS_CHANGE. A new item is appended with ADD_TV. Observers run while the lock
        // is held.
        synchronized (mListChangeLock) {
            // debug mode, add fake TV device
            addDebugDevice();
            if(mRemoteDeviceList.contains(item)) {
                int p = mRemoteDeviceList.indexOf(item);
                DeviceItem storedItem = mRemoteDeviceList.get(p);
                storedItem.updateDeviceItem(item);
                setCurrentStatus(DeviceMgrStatus.STATUS_ADD_TV_STATUS_CHANGE, item);
            } else {
                mRemoteDeviceList.add(item);
                setCurrentStatus(DeviceMgrStatus.STATUS_ADD_TV, item);
            }
        }
    }
    
    /**
     * 按udn或uuid查找device item，返回postion，否则返回-1。
     */
    public int getPosition(String udn, String uuid) {
        // n starts at -1 so it equals the current index when a match returns. The UUID test needs
        // at least two characters, so an empty or one-character uuid matches by UDN only.
        synchronized (mListChangeLock) {
            int n = -1;
            for (DeviceItem item : mRemoteDeviceList) {
                n++;
                if((item.getDLNADevice() != null && item.getUdn().toString()
                            .equalsIgnoreCase(udn)) 
                        || (uuid != null && uuid.length() > 1 && item.getDevInfo() != null
                            && uuid.equals(item.getDevInfo().mDevUUID))) {
                    return n;
                }
            }
        }
        return -1;
    }
    
    /**
     * Compares against each item's current IP (descriptor host, else DevInfo IP) and returns the
     * first match; null input gives -1.
     */
    public int getPostionByIP(String ip) {
        synchronized (mListChangeLock) {
            if(ip == null) {
                return -1;
            }

            int n = -1;
            for (DeviceItem item : mRemoteDeviceList) {
                n++;
                if(item.getIP() == null) {
                    continue;
                }
                
                if(ip.equals(item.getIP())) {
                    return n;
                }
            }
        }
        return -1;
    }
    /**
     * 判断device item存在于device list，如果存在返回当前postion，否则返回-1。
     * @param item
     */
    public int getPosition(DeviceItem item) {
        synchronized (mListChangeLock) {
            return mRemoteDeviceList.indexOf(item);
        }
    }

    /**
     * 获取DeviceList
     */
    public DeviceItem getItem(int position) {
        // An out-of-range position is logged and gives null instead of an exception.
        synchronized (mListChangeLock) {
            DeviceItem item = null;
            if (mRemoteDeviceList.isEmpty())
                return null;
            try {
                item = mRemoteDeviceList.get(position);
            } catch (Exception e) {
                Log.e(TAG, "[DeviceManager] getItem in exception:" + e.toString());
                e.printStackTrace();
            }
            return item;
        }
    }
    
    /**
     * 获取DeviceList
     */
    public int getCount() {
        synchronized (mListChangeLock) {
            return mRemoteDeviceList.size();
        }
    }

    /**
     * 替换DeviceList指定item
     */
    public void set(DeviceItem item, int index) {
        // tvDeviceAdded calls this only with an index just found by getPosition; the stored item
        // is replaced as a whole, not merged.
        synchronized (mListChangeLock) {
            mRemoteDeviceList.set(index, item);
        }
    }

    /**
     * 清空DeviceList
     */
    public void clear() {
        // Empties the registry's remote devices as well as the list. It drops the projection
        // target without notifying, but reports RC_DISCONNECTED for a remote-control device before
        // dropping it.
        if (mUpnpService != null && mUpnpService.getRegistry() != null) {
            mUpnpService.getRegistry().removeAllRemoteDevices();
        }
        synchronized (mListChangeLock) {
            mRemoteDeviceList.clear();
        }
        mCurProjectionDevice = null;
        if(mRemoteControlDevice != null) {
            setCurrentStatus(DeviceMgrStatus.STATUS_RC_DISCONNECTED, mRemoteControlDevice);
            mRemoteControlDevice = null;
        }
    }

    /**
     * 仅仅debug使用，调试模式时，添加debug设备。
     */
    public void addDebugDevice() {
        if(StrUtil.isValidStr("")) {
            synchronized (mListChangeLock) {
                if(mRemoteDeviceList.isEmpty()) {
                    LogEx.i(tag(), "do add debug device for " );
                    // Adds one DevInfo-only entry, and only to an empty list; having no DLNA
                    // device, it can be matched by UUID or IP but not by UDN.
                    DevInfo info = new DevInfo();
                    info.mDevName = "Debug_";
                    info.mDevUUID = "12345678901234567890123456789012";
                    info.mModel = info.mDevName;
                    info.mProjectionPort = 13520;
                    info.mSource = DevSource.IpDetect;
                    info.setIp("");
                    mRemoteDeviceList.add(new DeviceItem(info));
                }
            }
        }
    }

    /**
     * Projection and remote-control targets equal to the item are cleared, each with a disconnect
     * status. Only remote DLNA items leave the list and send REMOVE_TV; any other item,
     * DevInfo-only ones included, only clears mLocalDevice. If no scan is running and the list is
     * empty afterwards, NOTFINDTV follows.
     */
    public void remove(DeviceItem item) {
        synchronized (mListChangeLock) {
            if (mCurProjectionDevice != null && mCurProjectionDevice.equals(item)) {
                mCurProjectionDevice = null;
                setCurrentStatus(DeviceMgrStatus.STATUS_PROJECTION_DISCONNECTED, item);
            }

            if (mRemoteControlDevice != null && mRemoteControlDevice.equals(item)) {
                setCurrentStatus(DeviceMgrStatus.STATUS_RC_DISCONNECTED, item);
                mRemoteControlDevice = null;
            }
            
            Device<?, ?, ?> device = item.getDLNADevice();
            if (device != null && device instanceof RemoteDevice) {
                if(mRemoteDeviceList.contains(item)) {
                    mRemoteDeviceList.remove(item);
                }
                setCurrentStatus(DeviceMgrStatus.STATUS_REMOVE_TV, item);
            } else {
                mLocalDevice = null;
            }
            
            if(!bInScaning && mRemoteDeviceList.isEmpty()) {
                setCurrentStatus(DeviceMgrStatus.STATUS_NOTFINDTV);
            }
        }
    }

    public boolean setProjectionDevice(DeviceItem item) {
        mCurProjectionDevice = item;
        return true;
    }
    
    public DeviceItem getProjectionDevice() {
        return mCurProjectionDevice;
    }

    public boolean setRemoteControlDevice(DeviceItem item) {
        mRemoteControlDevice = item;
        return true;
    }
    
    public DeviceItem getRemoteControlDevice() {
        return mRemoteControlDevice;
    }

    public void setUpnpService(AndroidUpnpService upnpService) {
        mUpnpService = upnpService;
    }

    public AndroidUpnpService getUpnpService() {
        return mUpnpService;
    }

    /**
     * Returns false and does nothing while unbound or already scanning. Otherwise it clears the
     * list, searches for schemas-yunos-com:YunOSTV:1 devices and re-arms the timeout. Removing any
     * pending timeout first keeps only one outstanding, so the 15 s count restarts here.
     */
    public boolean scanTVDevice() {
        boolean ret = true;
        if (mUpnpService != null && !bInScaning) {
            clear();
            mUpnpService.getControlPoint().search(
                    new UDADeviceTypeHeader(new DeviceType("schemas-yunos-com", "YunOSTV", 1)));

            // set timeout timer
            mHandler.removeCallbacks(mScanTimeoutRunnable);
            int intervalReset = 15;
            mHandler.postDelayed(mScanTimeoutRunnable, intervalReset * 1000);

            setCurrentStatus(DeviceMgrStatus.STATUS_SCANINGTV);
            bInScaning = true;
        } else {
            ret = false;
        }
        return ret;
    }
    
    /**
     * false ends the scan at once through the timeout runnable, which may report NOTFINDTV; true
     * does nothing. The timeout already posted stays queued.
     */
    public void setScanStatus(boolean bscan) {
        if(!bscan) {
            mScanTimeoutRunnable.run();
        }
    }
    
    /**
     * Posted to the handler thread, so list changes apply one at a time in arrival order. An equal
     * stored item is replaced with set(), which sends no status, so a match found by IP loses its
     * other source. A new item goes through add(). Exceptions are only logged.
     */
    public void tvDeviceAdded(final DeviceItem di) {
        LogEx.i(tag(), "add device: " + di.getDevInfo());
        // run on the handler thread
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int position = getPosition(di);
                    if(position >= 0) {
                        set(di, position);
                    } else {
                        add(di);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "deviceAdded in exception:" + e.toString());
                }
            }
        });
    }
    
    /**
     * Posted like additions, so a removal applies after any addition queued before it.
     */
    public void tvDeviceRemoved(final DeviceItem di) {
        LogEx.i(tag(), "remove device: " + di.getDevInfo());
        // run on the handler thread
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                remove(di);
            }
        });
    }

    public DeviceMgrStatus getDeviceMgrStatus() {
        return mStatus;
    }
}
