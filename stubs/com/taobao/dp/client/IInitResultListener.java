/*
 * Stand-in for the device-security SDK's init callback (the maker's SDK, not served).
 */
package com.taobao.dp.client;

public interface IInitResultListener {
    void onInitFinished(String result, int resultCode);
}
