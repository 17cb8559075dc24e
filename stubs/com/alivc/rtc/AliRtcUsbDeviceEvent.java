/* Stand-in for the RTC SDK's USB camera events (stubs/). */
package com.alivc.rtc;

public interface AliRtcUsbDeviceEvent {
    void onUSBDeviceConnect(int state);

    void onUSBDeviceDisconnect();

    void onUSBDeviceCancel();
}
