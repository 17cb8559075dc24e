/*
 * Stand-in for the ACCS push channel (the maker's SDK, not served): an in-process channel. Data
 * sent down the channel for a service id (ACCSClient.deliverData) is handed to the service class
 * that the bound app names for that id, as a TaoBaseService.onData call, like the real channel.
 */
package com.taobao.accs;

import java.util.Map;

public interface IAppReceiver {
    void onBindApp(int code);

    void onBindUser(String userId, int code);

    void onUnbindUser(int code);

    void onUnbindApp(int code);

    void onData(String userInfo, String dataId, byte[] data);

    void onSendData(String dataId, int code);

    String getService(String serviceId);

    Map<String, String> getAllServices();
}
