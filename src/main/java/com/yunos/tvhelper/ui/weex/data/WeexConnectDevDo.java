/*
 * Describes one device and its connection status code; checkValid always returns true, so status
 * is never range-checked.
 */
package com.yunos.tvhelper.ui.weex.data;

public class WeexConnectDevDo implements IWeexDo {
    @Override
    public boolean checkValid() {
        return true;
    }


    // 设备名称
    public String name;

    // 设备厂商
    public String model;

    // 设备的uuid
    public String uuid;

    // 设备的ip
    public String ip;

    // 设备的连接状态，1-未连接，2-连接成功，3-连接中，4-连接失败，5-断开连接
    public int status;
}
