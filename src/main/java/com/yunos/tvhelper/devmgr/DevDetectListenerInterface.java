package com.yunos.tvhelper.devmgr;

/**
 * Receives devices found by DeviceIPDetectMgr scans.
 */
public interface DevDetectListenerInterface {
    /*
     * deviceAdded
     * @param dev_info newly added device info
     */
    public void deviceAdded(DevInfo dev_info);
    
    /*
     * deviceRemoved
     * @param dev_info removed device info
     */    
    public void deviceRemoved(DevInfo dev_info);
}
