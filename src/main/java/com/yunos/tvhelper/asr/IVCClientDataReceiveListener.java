/*
 * Callback interface that receives a raw byte package from the server.
 */
package com.yunos.tvhelper.asr;

public interface IVCClientDataReceiveListener {
    public void onReceivePackageFromServer(byte[] data);
}
