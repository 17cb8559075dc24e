// Stub: stand-in for the maker's device-security SDK (not served): it has no security server, so
// it issues no device token (null).
package com.taobao.dp;

import android.content.Context;

public class DeviceSecuritySDK {
    private static DeviceSecuritySDK sInstance;

    public static synchronized DeviceSecuritySDK getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceSecuritySDK();
        }
        return sInstance;
    }

    /**
     * Starts the device id fetch; without a security server the listener gets no id (null) and
     * result code -1.
     */
    public void initAsync(String appKey, int envFlag, com.taobao.dp.http.IUrlRequestService service,
            com.taobao.dp.client.IInitResultListener listener) {
        if (null != listener) {
            listener.onInitFinished(null, -1);
        }
    }

    public String getSecurityToken() {
        return null;
    }
}
