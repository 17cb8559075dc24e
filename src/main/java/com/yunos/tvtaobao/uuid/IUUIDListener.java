/*
 * Callback interface for the results of CloudUUID.generateUUIDAsyn.
 */
package com.yunos.tvtaobao.uuid;

/**
 * Hears a cloud UUID request end: error 0 is success; time is how long it took, in seconds.
 */
public interface IUUIDListener {
    void onCompleted(int error, float time);
}
