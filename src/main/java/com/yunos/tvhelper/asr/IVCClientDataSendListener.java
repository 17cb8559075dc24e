/*
 * Sends a named byte package to the server; the ETao controller's JSON packages go through it.
 */
package com.yunos.tvhelper.asr;

public interface IVCClientDataSendListener {
    public void onSendPackageToServer(String packageName, byte[] data);
}
