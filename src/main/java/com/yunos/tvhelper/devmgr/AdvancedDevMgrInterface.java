/*
 * Declares the richer device-manager contract: an indexed list of discovered TV devices, scanning,
 * separate remote-control and projection device choices, listener and observer registration, and
 * access to a UPnP service. DeviceIPDetectMgr treats -1 from getPostionByIP as an address not yet
 * known, and it hands a probed address back through continueConnect.
 */
package com.yunos.tvhelper.devmgr;

import com.yunos.tvhelper.DeviceItem;

import org.teleal.cling.android.AndroidUpnpService;

/**
 * Advanced Device Manager interface
 */

public interface AdvancedDevMgrInterface {
    public DeviceItem getItem(int postion);
    public int getCount();
    public int getPosition(String devUDID,String serveAddress);
    public boolean scanTVDevice();
    public boolean setRemoteControlDevice(DeviceItem item);
    public boolean setProjectionDevice(DeviceItem item);
    public DeviceItem getRemoteControlDevice();
    public DeviceItem getProjectionDevice();
    public void registerAdvancedListener(DevMgr.AdvancedDevMgrListener listener);
    public void unregisterAdvancedListener(DevMgr.AdvancedDevMgrListener listener);
    public void registerObserver(DeviceManage.statusChangeObserver observer);
    public void unRegisterObserver(DeviceManage.statusChangeObserver observer);
    public boolean startUpnpService();
    public AndroidUpnpService getUpnpService();
    public void connectTV(int position);
    public int getPostionByIP(String ip);
    public void continueConnect(String ip);
    public String getMediaServerHostAndPort();
    public void setScanStatus(boolean scan);
}
