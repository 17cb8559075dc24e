package com.hpplay.link;

/**
 * 回调
 *
 */
public interface InSideCallBack {

    /**
     * 返回device address
     * @param deviceAddress
     */
    void onSetDeviceAdd(String deviceAddress);

}
