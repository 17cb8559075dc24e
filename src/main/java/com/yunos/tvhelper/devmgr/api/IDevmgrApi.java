/*
 * Contract for finding and connecting devices: searching, adding real or virtual devices, reading
 * the list and current index, connecting by uuid, and change listeners.
 */
package com.yunos.tvhelper.devmgr.api;

import java.util.List;

public interface IDevmgrApi {

    void search();

    void addDevice(DevmgrPublic.DevInfo dev);

    List<DevmgrPublic.DevInfo> getDevList();

    void connect(String uuid);

    int getCurrentDevIdx();

    void registerDevMgrListener(DevmgrPublic.IDevMgrListener listener);
    
    void unregisterDevMgrListener(DevmgrPublic.IDevMgrListener listener);

    void addVirtualDevice(DevmgrPublic.DevInfo dev);

    void retryConnectLan();
}
