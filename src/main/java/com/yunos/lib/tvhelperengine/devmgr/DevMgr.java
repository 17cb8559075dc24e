/*
 * Declares the device manager's contract: scan and connection statuses, the listener and observer
 * types that receive them, and two interfaces over the same manager. The basic interface exposes
 * only the current device and its connection listeners. The advanced one adds UPnP, scanning, the
 * device list, the projection and remote-control devices and status observers. The statics forward
 * to DevMgrImpl, which keeps all the state.
 */
package com.yunos.lib.tvhelperengine.devmgr;

import android.content.Context;

import org.teleal.cling.android.AndroidUpnpService;

/**
 * The engine's device manager: finds TVs (DLNA and IP detection), keeps the remote-control and
 * projection devices and tells listeners about the connection. DevMgrImpl is the one
 * implementation; the statics hand it out.
 */
public abstract class DevMgr {

    /**
     * The statuses sent to DevMgrStatusObserver.notify; the scan states come first, then device
     * list changes, then remote-control and projection connection states.
     */
    public enum DeviceMgrStatus {
        STATUS_NOWIFI,
        STATUS_NOTSTARTSCAN,
        STATUS_SCANINGTV,
        STATUS_FINDTV,
        STATUS_NOTFINDTV,
        STATUS_ADD_TV,
        STATUS_REMOVE_TV,
        STATUS_ADD_TV_STATUS_CHANGE,
        STATUS_MEDIA_SERVER_CHANGE,
        STATUS_RC_CONNECTING,
        STATUS_RC_CONNECTED,
        STATUS_RC_CONNECTERR,
        STATUS_RC_DISCONNECTED,
        STATUS_PROJECTION_DISCONNECTED
    }

    /**
     * Told each scan and connection status change; param depends on the status (the device item
     * for added or removed TVs, else null).
     */
    public interface DevMgrStatusObserver {
        void notify(DeviceMgrStatus status, Object param);
    }

    /**
     * Connection events of the remote-control device. onConnectionError is optional.
     */
    public static abstract class BasicDevMgrListener {
        public abstract void onStartConnecting(DevInfo dev);

        public abstract void onConnectResult(boolean bSucc);

        public void onConnectionError() {
        }

        public void onConnectTitleInfoChanged(String connectTitleInfo) {
        }
    }

    /**
     * Devices found or lost by the scan.
     */
    public interface AdvancedDevMgrListener {
        void onAddDev(DeviceItem dev);

        void onRemoveDev(DeviceItem dev);
    }

    /**
     * The narrow view for callers that only follow the remote-control connection.
     */
    public interface BasicDevMgrInterface {
        /**
         * The remote-control device now connected or being connected, or null.
         */
        DevInfo getCurrentDev();

        void registerListener(BasicDevMgrListener r);

        void unregisterListener(BasicDevMgrListener r);
    }

    /**
     * The full view: the UPnP service, the scan and the device list by position, which devices are
     * chosen for projection and remote control, and observers of status changes.
     */
    public interface AdvancedDevMgrInterface {
        void registerAdvancedListener(AdvancedDevMgrListener r);

        void unregisterAdvancedListener(AdvancedDevMgrListener r);

        boolean startUpnpService();

        AndroidUpnpService getUpnpService();

        String getMediaServerHostAndPort();

        boolean setProjectionDevice(DeviceItem dev);

        DeviceItem getProjectionDevice();

        boolean setRemoteControlDevice(DeviceItem dev);

        DeviceItem getRemoteControlDevice();

        void scanTVDevice();

        void setScanStatus(boolean bScan);

        int getCount();

        DeviceItem getItem(int position);

        int getPosition(String udn, String dev_uuid);

        void registerObserver(DevMgrStatusObserver r);

        void unRegisterObserver(DevMgrStatusObserver r);

        /**
         * The UI observer has its own setter and clear call, apart from the registered observer
         * list.
         */
        void setObserverForUI(DevMgrStatusObserver r);

        void clearObserverForUIIf();

        int getPostionByIP(String ip);

        void connectTV(int tvdeviceID);
    }

    /**
     * Both getters forward to DevMgrImpl, so what they return depends on DevMgrImpl having been
     * set up by init.
     */
    public static BasicDevMgrInterface getBasicDevMgrInterface() {
        return DevMgrImpl.getBasicDevMgrInterface();
    }

    public static AdvancedDevMgrInterface getAdvancedDevMgrInterface() {
        return DevMgrImpl.getAdvancedDevMgrInterface();
    }

    /**
     * init and destroy likewise only forward to DevMgrImpl; DevMgr itself keeps no state.
     */
    public static void init(Context c) {
        DevMgrImpl.init(c);
    }

    public static void destroy() {
        DevMgrImpl.destroy();
    }
}
