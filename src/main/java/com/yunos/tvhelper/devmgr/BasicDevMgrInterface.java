/*
 * Declares the minimal device-manager contract: the currently connected device, its connection
 * status, and listener registration.
 */
package com.yunos.tvhelper.devmgr;

public interface BasicDevMgrInterface {
    /**
     * 返回当前连接设备信息
     */
    public DevInfo getCurrentDev();

    public void registerListener(DevMgr.BasicDevMgrListener listener);

    public void unregisterListener(DevMgr.BasicDevMgrListener listener);

    /**
     * 返回连接状态
     */
    public DevMgr.DevConnectionStatus getConnectionStatus();
}
