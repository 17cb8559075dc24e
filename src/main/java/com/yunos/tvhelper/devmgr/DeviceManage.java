package com.yunos.tvhelper.devmgr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.yunos.mediaserver.MediaServer;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.DeviceItem;
import com.yunos.tvhelper.TVHelperApplication;
import com.yunos.tvhelper.UpnpService;
import com.yunos.tvhelper.activitys.profile;
import com.yunos.tvhelper.activitys.wifiMgr;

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
import org.teleal.cling.transport.SwitchableRouterImpl;

/**
 * Device manager
 */
public class DeviceManage {

    /**
     * Scan timeout in milliseconds: 1000 * 15 = 15000, i.e. 15 s.
     */
    public final static int SCANTIMEOUT = 1000 * 15;
    public final static String TV_MODEL_NAME = "YunTVPlayer";

    private String tag() {
        return LogEx.tag(DeviceManage.this);
    }

    AndroidUpnpService mUpnpService = null; // Upnp service
    DeviceItem mLocalDevice = null;
    DeviceItem mCurProjectionDevice = null; // The current projected
    DeviceItem mRemoteControlDevice = null; // The current controlled device

    private DeviceListRegistryListener mDeviceListRegistryListener = null;
    private DevDetectListener mDevDetectListener = null;
    private RCDeviceDetectCenter mRCDeviceDetectCenter = null; // Control IP device detection

    private Object mListChangeLock = new Object(); // List exclusion lock, prevent access at the same time list

    private Context mContext;
    private Handler mHandler = new Handler();
    boolean mInitTVHelperMediaService = false; // Whether init media service, Avoid start multi-times
    private MediaServer mMediaServer = null;

    /**
     * Device management station
     */
    public  static enum DeviceMgrStatus {
        STATUS_NOWIFI, // Ready to scan the device// did not find the device (WiFi)
        STATUS_NOTSTARTSCAN, // Did not start scanning the device
        STATUS_SCANINGTV, // Scanning devices
        STATUS_NOTFINDTV, // Did not find the device
        STATUS_FINDTV, // Discover the equipment
        STATUS_RC_CONNECTIONING, // Remote control into the connection
        STATUS_RC_CONNECTIONOK, // Remote control has entered the connecting state
        STATUS_RC_CONNECTIONFAILED, // Remote control can not enter connection state
        STATUS_RC_DISCONNECTED, // Remote control disconnect
        STATUS_PROJECTION_DISCONNECTED, // Projection disconnected
        STATUS_ADD_TV,  // Device added
        STATUS_ADD_TV_STATUS_CHANGE, // Change Device Properties
        STATUS_REMOVE_TV, // Remove devices
        STATUS_MEDIA_SERVER_CHANGE // Video service address changes
    }

    DeviceMgrStatus mStatus = DeviceMgrStatus.STATUS_NOTSTARTSCAN;
    boolean bInScaning = false;

    // Register handler collection
    Set<statusChangeObserver> registerHandlers_ = new HashSet<statusChangeObserver>();

    /**
     * Device status when an external event observer
     */
    public static interface statusChangeObserver {
        void notify(final DeviceMgrStatus st, final Object value);
    }

    /**
     * Device management constructor
     */
    DeviceManage() {
        mDeviceListRegistryListener = new DeviceListRegistryListener();
        mDevDetectListener = new DevDetectListener();
        DeviceIPDetectMgr.getInst().registListener(mDevDetectListener);
        // Detect all IP, Remote control detect network devices
        mRCDeviceDetectCenter = new RCDeviceDetectCenter(mDevDetectListener);
    }

    /**
     * Event monitor registration
     */
    public void registerObserver(statusChangeObserver r) {
        try {
            if (!registerHandlers_.contains(r))
                registerHandlers_.add(r);
        } catch (Exception e) {
            Log.e(profile.TAG, "[wifiMgr] registerHandler in exception:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Event an external monitor cancellation
     */
    public void unRegisterObserver(statusChangeObserver r) {
        try {
            if (registerHandlers_.contains(r))
                registerHandlers_.remove(r);
        } catch (Exception e) {
            Log.e(profile.TAG, "[wifiMgr] unRegisterHandler in exception:" + e.toString());
            e.printStackTrace();
        }
    }

    private void setCurrentStatus(DeviceMgrStatus status)
    {
        setCurrentStatus(status, null);
    }

    /**
     * Event notification mechanism
     *
     *  @param status status
     *  @param data object
     */
    private void setCurrentStatus(DeviceMgrStatus status, Object data)
    {
        // The status is stored before observers run, so getDeviceMgrStatus() called inside
        // notify() returns the new value.
        mStatus = status;
        try {
            // HashSet iteration order is unspecified. The try wraps the whole loop, so an
            // exception from one observer, or an observer changing the set during notify, stops
            // delivery to the rest.
            for (statusChangeObserver item : registerHandlers_) {
                item.notify(status, data);
            }
        } catch (Exception e) {
            Log.e(profile.TAG, "[ReceiverMgr] notifyRegisterHandler in exception:" + e.toString());
            e.printStackTrace();
        }
    }

    public void init(Context c)
    {
        mContext = c;
        // From here on, Wi-Fi IP changes drive service start, media server restarts and rescans.
        profile.getInstance().getWifiMgr(c).setDeviceMgrObserver(mWIFIIPChangeObserver);
    }

    public void destroy()
    {
        // Detaches the Wi-Fi observer first, so an IP change during teardown cannot restart
        // services.
        profile.getInstance().getWifiMgr(mContext).setDeviceMgrObserver(null);
        clear();
        if (mMediaServer != null) { mMediaServer.stopHttpServer(); mMediaServer = null; }
        // Unbinds only if a service was actually received.
        if (mUpnpService != null) { mContext.getApplicationContext().unbindService(mServiceConnection); mUpnpService = null; }
        mRCDeviceDetectCenter.stopDetect();
        mInitTVHelperMediaService = false;
        mStatus = DeviceMgrStatus.STATUS_NOTSTARTSCAN;
        registerHandlers_.clear();
        bInScaning = false;
    }

    /**
     * Start Upnp service and status management
     *
     * @return start success or not
     */
    public boolean startUpnpService() {
        // On repeat calls nothing is re-initialised. An empty list triggers a scan, and a
        // non-empty one re-announces STATUS_FINDTV.
        if (mInitTVHelperMediaService) { // Avoid startup Upnp service multi-times
            if (mRemoteDeviceList.isEmpty())
                DevMgr.getAdvancedDevMgrInterface().scanTVDevice(); // Scan Device when remote device list is empty
            else
                setCurrentStatus(DeviceMgrStatus.STATUS_FINDTV);
        } else {
            if (profile.getInstance().getWifiMgr(mContext).isEnableWifiNetwork()) {
                // Set before the MediaServer is built, so a failed construction is not retried by
                // later calls. In that case mMediaServer stays null and
                // getMediaServerHostAndPort() returns null.
                mInitTVHelperMediaService = true;
                if (mMediaServer == null) {
                    try {
                        mMediaServer = new MediaServer(profile.getInstance().getWifiMgr(mContext).getLocalIpAddress());
                    } catch (Exception e) {
                        Log.e(profile.TAG, "create MediaServer in exception:  " + e.toString());
                        e.printStackTrace();
                    }
                    // Sent whether or not the MediaServer constructor succeeded.
                    setCurrentStatus(DeviceMgrStatus.STATUS_MEDIA_SERVER_CHANGE);
                }

                // Binding is asynchronous. The service reference and the first scan come later in
                // onServiceConnected, although STATUS_SCANINGTV is reported right away.
                if (mUpnpService == null) {
                    mContext.getApplicationContext().bindService(new Intent(mContext, UpnpService.class), mServiceConnection,
                            Context.BIND_AUTO_CREATE);
                }
                setCurrentStatus(DeviceMgrStatus.STATUS_SCANINGTV);
            } else {
                setCurrentStatus(DeviceMgrStatus.STATUS_NOWIFI);
            }
        }
        // Always true, including when Wi-Fi is off.
        return true;
    }

    /**
     * Get the current media service address
     * @return ip:port
     */
    public String getMediaServerHostAndPort()
    {
        return mMediaServer != null ? mMediaServer.getStartedHostAndPort() : null;
    }

    /**
     * Change Upnp service access status
     *
     * @param enable enable or disabled
     */
    public void SwitchUpnpServer(boolean enable) {
        if (mUpnpService != null) {
            // Router enable or disable must take the router lock, which can fail with
            // RouterLockAcquisitionException. The work runs on its own thread rather than the
            // caller's.
            new Thread(new SwitchUpnpServerThead(enable), "SwitchNetwork").start();
        }
    }

    /**
     * Added to debug device
     */
    public void addDebugDevice() {
    	String ip = "";
    	
        if (StrUtil.isValidStr(ip)) {
            synchronized (mListChangeLock) {
                if (mRemoteDeviceList.isEmpty()) {
                	LogEx.i(tag(), "do add debug device for " + ip);
	    			// use device info for raw dev since it is for debug
	    			DevInfo dbg_dev_info = new DevInfo();
	    			dbg_dev_info.mDevName = "Debug_";
	    			dbg_dev_info.mDevUUID = "12345678901234567890123456789012";
	    			dbg_dev_info.mModel = dbg_dev_info.mDevName;
	    			dbg_dev_info.mProjectionPort = 13520;
	    			dbg_dev_info.mSource = DevMgr.DevSource.IpDetect;
	    			dbg_dev_info.setIp(ip);
	    			mRemoteDeviceList.add(new DeviceItem(dbg_dev_info));
                }
            }
        }
    }

    // A list of all remote devices: Upnp Debug
    List<DeviceItem> mRemoteDeviceList = new ArrayList<DeviceItem>();

    /**
     * add the device
     */
    public void add(DeviceItem item) {
        synchronized (mListChangeLock) {
            addDebugDevice();
            if (mRemoteDeviceList.contains(item)) {
                int p = mRemoteDeviceList.indexOf(item);
                mRemoteDeviceList.get(p).updateDeviceItem(item);
                setCurrentStatus(DeviceMgrStatus.STATUS_ADD_TV_STATUS_CHANGE, item);
            } else {
                mRemoteDeviceList.add(item);
                setCurrentStatus(DeviceMgrStatus.STATUS_ADD_TV, item);
            }
        }
    }

    /**
     * Removal device
     */
    public void remove(DeviceItem item) {
        synchronized (mListChangeLock) {
            // Projection is cleared before observers hear about it. The remote-control device is
            // cleared only after STATUS_RC_DISCONNECTED is sent, so observers can still read it
            // while handling that event.
            if ((mCurProjectionDevice != null) && mCurProjectionDevice.equals(item)) {
                mCurProjectionDevice = null;
                setCurrentStatus(DeviceMgrStatus.STATUS_PROJECTION_DISCONNECTED, item);
            }
            if ((mRemoteControlDevice != null) && mRemoteControlDevice.equals(item)) {
                setCurrentStatus(DeviceMgrStatus.STATUS_RC_DISCONNECTED, item);
                mRemoteControlDevice = null;
            }
            final Device<?, ?, ?> device = item.getDLNADevice();
            // Only items backed by a RemoteDevice leave the list and produce STATUS_REMOVE_TV. Any
            // other item, including one with no DLNA device, only clears mLocalDevice.
            if ((device != null) && (device instanceof RemoteDevice)) {
                if (mRemoteDeviceList.contains(item)) {
                	mRemoteDeviceList.remove(item);
                } 
                
            	setCurrentStatus(DeviceMgrStatus.STATUS_REMOVE_TV, item);
            } else {
                mLocalDevice = null;
            }
            // While a scan is running, an empty list is left in STATUS_SCANINGTV. The scan timeout
            // decides whether to report STATUS_NOTFINDTV.
            if (!bInScaning && mRemoteDeviceList.isEmpty()) { // If you are not scanning the device to
                // restore the status list is empty
                setCurrentStatus(DeviceMgrStatus.STATUS_NOTFINDTV);
            }
        }
    }

    /**
     * Get the location of the device
     * @param udn device's UDN
     * @param uuid device's UUID
     */
    public int getPosition(String udn, String uuid) {
        synchronized (mListChangeLock) {
            int n = -1;
            for (DeviceItem item : mRemoteDeviceList) {
                n++;
                // Matches on UDN, ignoring case, for items with a DLNA device, or on an exact UUID
                // longer than one character. Returns the first matching index.
                if (((item.getDLNADevice() != null) && item.getUdn().toString().equalsIgnoreCase(udn)) ||
                        ((uuid != null) && (uuid.length() > 1) && (item.getDevInfo() != null) && (uuid.equals(item.getDevInfo().mDevUUID)))) {
                    return n;
                }
            }
            return -1;
        }
    }

    /**
     * Get from the device by IP
     */
    public int getPostionByIP(String ip) {
        synchronized (mListChangeLock) {
            if (ip != null) {
                int n = -1;
                for (DeviceItem item : mRemoteDeviceList) {
                    n++;
                    if ((item.getIP() != null) && ip.equals(item.getIP())) {
                        return n;
                    }
                }
            }
            return -1;
        }
    }

    /**
     * Get the specific device
     */
    public int getPosition(DeviceItem item) {
        synchronized (mListChangeLock) {
            return mRemoteDeviceList.indexOf(item);
        }
    }

    /**
     * Get the device when the location of the device
     *  @param position the device collection
     */
    public DeviceItem getItem(int position) {
        synchronized (mListChangeLock) {
            DeviceItem item = null;
            // An out-of-range position is logged and yields null instead of throwing.
            if (!mRemoteDeviceList.isEmpty()) {
                try {
                    item = mRemoteDeviceList.get(position);
                } catch (Exception e) {
                    Log.e(profile.TAG, "[DeviceManager] getItem in exception:" + e.toString());
                    e.printStackTrace();
                }
            }
            return item;
        }
    }

    /**
     * Get the device when the number
     */
    public int getCount() {
        synchronized (mListChangeLock) {
            return mRemoteDeviceList.size();
        }
    }

    /**
     * Set the device list
     */
    public void set(DeviceItem item, int index) {
        synchronized (mListChangeLock) {
            // Throws IndexOutOfBoundsException for an index outside the current list.
            mRemoteDeviceList.set(index, item);
        }
    }

    /**
     * Clear the list of remote devices
     */
    public void clear() {
        // Registry devices are removed before the local list is emptied.
        if (mUpnpService != null && mUpnpService.getRegistry() != null) {
            mUpnpService.getRegistry().removeAllRemoteDevices();
        }
        synchronized (mListChangeLock) {
            mRemoteDeviceList.clear();
        }

        mCurProjectionDevice = null; // The current projection device is set to null

        // Observers are told about the remote-control device before it is dropped. The projection
        // device is dropped silently.
        if (mRemoteControlDevice != null) { // The current remote control device is set to null
            setCurrentStatus(DeviceMgrStatus.STATUS_RC_DISCONNECTED, mRemoteControlDevice);
            mRemoteControlDevice = null;
        }
    }

    /**
     * Set the current projection device
     * @param item device
     */
    public boolean setProjectionDevice(DeviceItem item) {
        mCurProjectionDevice = item;
        return true;
    }

    /**
     * Get the current projection device
     */
    public DeviceItem getProjectionDevice() {
        return mCurProjectionDevice;
    }

    /**
     * Set the current remote control
     * @param item device
     */
    public boolean setRemoteControlDevice(DeviceItem item) {
        mRemoteControlDevice = item;
        return true;
    }

    /**
     * Get the current remote control device
     */
    public DeviceItem getRemoteControlDevice() {
        return mRemoteControlDevice;
    }

    /**
     * Set up the Upnp service
     */
    public void setUpnpService(AndroidUpnpService upnpService) {
        mUpnpService = upnpService;
    }

    /**
     * Get Upnp service
     */
    public AndroidUpnpService getUpnpService() {
        return mUpnpService;
    }

    Runnable mScanTimeoutRunnable = new Runnable() { // Time out processing device is not found
        public void run() {
            // Reports STATUS_NOTFINDTV only if nothing was found, but always ends the scan state
            // so scanTVDevice can run again.
            if (mRemoteDeviceList.isEmpty()) {
                setCurrentStatus(DeviceMgrStatus.STATUS_NOTFINDTV);
            }
            bInScaning = false;
        }
    };

    /**
     * Start scanning monitor
     */
    public boolean scanTVDevice() {
        boolean bstart = true;
        // Returns false with no side effects when the UPnP service is not bound yet or a scan is
        // still in progress. onServiceConnected starts the first scan once binding completes.
        if ((mUpnpService == null) || bInScaning) return false;
        // Empties both the cling registry's remote devices and the local list, so every device
        // must be found again by this scan.
        clear();
        detectAllIP();
        // Multicast search for device type urn:schemas-yunos-com:device:YunOSTV:1. Answers arrive
        // later through DeviceListRegistryListener.
        mUpnpService.getControlPoint().search(new UDADeviceTypeHeader(new DeviceType("schemas-yunos-com", "YunOSTV", 1)));

        // Cancelling before posting keeps at most one timeout pending. Repeated scans therefore
        // restart the 15 s window instead of stacking timeouts.
        mHandler.removeCallbacks(mScanTimeoutRunnable); // Remove the old monitoring timeout
        mHandler.postDelayed(mScanTimeoutRunnable, SCANTIMEOUT);
        setCurrentStatus(DeviceMgrStatus.STATUS_SCANINGTV); // Set the start to scan the device screen
        bInScaning = true;
        return bstart;
    }

    /**
     * Set the scan status
     *
     */
    public void setScanStatus(boolean bscan) {
        // Runs the timeout body immediately on the caller's thread. A delayed run that was already
        // posted is not removed.
        if (!bscan) mScanTimeoutRunnable.run();
    }

    /**
     * When you find a scene Upnp device
     */
    public void tvDeviceAdded(final DeviceItem di) {
        // Registry and IP-detect callbacks arrive on other threads. Posting to mHandler moves
        // every list change and observer notification onto the looper thread that constructed this
        // object.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // An item already in the list is replaced in place and no observer is
                    // notified. Only a new item reaches add() and produces STATUS_ADD_TV.
                    int position = getPosition(di);
                    if (position >= 0) {
                        set(di, position);
                    } else {
                        add(di);
                    }
                } catch (Exception e) {
                    Log.d(profile.TAG, "deviceAdded in exception:" + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * When he lost a Upnp device
     */
    public void tvDeviceRemoved(final DeviceItem di) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                remove(di);
            }
        });
    }

    // Upnp service connection
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Only a binder that implements AndroidUpnpService is accepted. Any other binder
            // leaves the service unset.
            if (service instanceof AndroidUpnpService) {
                AndroidUpnpService binder = (AndroidUpnpService) service;
                setUpnpService(binder);
                clear();
                // Upnp already in the device, notifies the user after adding
                for (Device<?, ?, ?> dev : binder.getRegistry().getDevices()) {
                    String modelName = null;
                    if (dev.getDetails() != null && dev.getDetails().getModelDetails() != null) {
                        modelName = dev.getDetails().getModelDetails().getModelName();
                    }
                    // The reported model name must be a suffix of TV_MODEL_NAME, not the other way
                    // round. "YunTVPlayer" and "TVPlayer" pass, but "YunTVPlayer2" does not. A
                    // null model name never passes.
                    if (dev.getType().getNamespace().equals("schemas-upnp-org") &&
                            dev.getType().getType().equals("MediaRenderer") &&
                            (modelName != null) && (TV_MODEL_NAME.endsWith(modelName))) {
                        tvDeviceAdded(new DeviceItem(dev));
                    }
                }

                // Registered after the sweep of devices already in the registry. Later additions
                // and removals arrive through this listener.
                binder.getRegistry().addListener(mDeviceListRegistryListener);
                DevMgr.getAdvancedDevMgrInterface().scanTVDevice(); // Scan IP detection while scanning slot devices
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // Only the service and the projection device are dropped. The remote-control device
            // and the list are kept.
            setUpnpService(null);
            mCurProjectionDevice = null;
        }
    };

    /**
     * Upnp device processing
     *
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
            if ((device.getDetails() != null) && (device.getDetails().getModelDetails() != null)) {
                modelName = device.getDetails().getModelDetails().getModelName();
            }
            // Same filter as the initial registry sweep in onServiceConnected. Change both
            // together, or the two discovery paths will accept different devices.
            if (device.getType().getNamespace().equals("schemas-upnp-org") &&
                    device.getType().getType().equals("MediaRenderer") &&
                    (modelName != null) && (TV_MODEL_NAME.endsWith(modelName))) {
                DeviceItem di = new DeviceItem(device);
                tvDeviceAdded(di);
            }
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
            // The new DeviceItem only matches the stored entry through DeviceItem equality, which
            // remove() relies on.
            DeviceItem di = new DeviceItem(device);
            tvDeviceRemoved(di);
        }

        @Override
        public void localDeviceAdded(Registry registry, LocalDevice device) {
            DeviceItem di = new DeviceItem(device);
            tvDeviceAdded(di);
        }

        @Override
        public void localDeviceRemoved(Registry registry, LocalDevice device) {
            DeviceItem di = new DeviceItem(device);
            tvDeviceRemoved(di);
        }
    }

    /**
     * Enable disable Upnp Services
     *
     */
    public class SwitchUpnpServerThead implements Runnable {
        private final boolean enable;

        public SwitchUpnpServerThead(boolean enable) {
            this.enable = enable;
        }

        public void run() {
            if (mUpnpService != null) {
                Router router = mUpnpService.get().getRouter();
                if ((router != null) &&
                        (router instanceof AndroidNetworkSwitchableRouter)) {
                    AndroidNetworkSwitchableRouter r = (AndroidNetworkSwitchableRouter) router;
                    if (enable) {
                        try {
                            r.enable();
                        } catch (SwitchableRouterImpl.RouterLockAcquisitionException e) {
                            Log.e(profile.TAG, "[wifiMgr] RouterLockAcquisitionException(enable) failed:" + e.toString());
                        }
                    } else {
                        try {
                            r.disable();
                        } catch (SwitchableRouterImpl.RouterLockAcquisitionException e) {
                            Log.e(profile.TAG, "[wifiMgr] RouterLockAcquisitionException(disable) failed:" + e.toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * wifi message event monitoring
     */
    private wifiMgr.wifiIPChangeObserver mWIFIIPChangeObserver = new wifiMgr.wifiIPChangeObserver() {
        @Override
        public void notify(String curWifiIP, boolean isNetworkReset) {
            // A null IP means Wi-Fi is gone. The device list is dropped, observers get
            // STATUS_NOWIFI, and the UPnP router is disabled.
            if (curWifiIP == null) {
                clear();
                setCurrentStatus(DeviceMgrStatus.STATUS_NOWIFI);
                SwitchUpnpServer(false);
            } else {
                // wifi is already open
                if (!mInitTVHelperMediaService) { // Check whether the service init
                    // Start Upnp service
                    startUpnpService();
                } else { // Avoid running the service multi-times, directly switch devices check
                    // Start Media Service
                    String strMediaServerIP = mMediaServer != null ? mMediaServer.getStartedHostAddress() : null;
                    // The media server is rebuilt only when the new Wi-Fi IP differs from the
                    // address it is bound to. Otherwise it keeps running.
                    if (!curWifiIP.equalsIgnoreCase(strMediaServerIP)) {
                        if (mMediaServer != null) mMediaServer.stopHttpServer();
                        try {
                            mMediaServer = new MediaServer(profile.getInstance().getWifiMgr(mContext).getLocalIpAddress());
                        } catch (Exception e) {
                            Log.e(profile.TAG, "create MediaServer in exception:  " + e.toString());
                            e.printStackTrace();
                        }
                        setCurrentStatus(DeviceMgrStatus.STATUS_MEDIA_SERVER_CHANGE);
                    }
                    // Start Upnp service
                    SwitchUpnpServer(true);
                    // re-scan device whenever wifi network changes.
                	DevMgr.getAdvancedDevMgrInterface().scanTVDevice();
                }
            }
        }
    };

    /**
     * Get the current state of the device management
     * @return DeviceMgrStatus state
     */
    public DeviceMgrStatus getDeviceMgrStatus() {
        return mStatus;
    }

    /**
     * Network device detection event monitoring
     *
     */
    public class DevDetectListener implements DevDetectListenerInterface {
        public void deviceAdded(DevInfo di) {
            DeviceItem display = new DeviceItem(di);
            tvDeviceAdded(display);
        }

        public void deviceRemoved(DevInfo di) {
        }
    }

    /**
     * Start the detection of all IP in the subnet
     * of the current WiFi IP address
     */
    public void detectAllIP() {
        String ip = null;
        String ip_pref = null;
        wifiMgr mWifiMgr = profile.getInstance().getWifiMgr(TVHelperApplication.getApplication());
        if (mWifiMgr != null) {
            ip = mWifiMgr.getWifiIP();
        }
        if (ip != null) {
            ip_pref = ip.substring(0, ip.lastIndexOf(".") + 1);
        }

        if (ip_pref != null) {
            // Treats the network as a /24 and skips host numbers 0 and 255. That is 254 probes per
            // scan, all started without waiting for one another.
            for (int i = 1; i <= 254; i++) {
                String iip = ip_pref + i;
                if (mRCDeviceDetectCenter != null) {
                    mRCDeviceDetectCenter.start(iip, 13511);
                }
            }
        }
    }
}
