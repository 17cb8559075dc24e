/*
 * Entry points to the ASR observer, the recorder and an availability check.
 */
package com.yunos.tvhelper.asr.api;

public interface IAsrApi {
    AsrPublic.IAsrObserver observer();
    AsrPublic.IASR asr();
    boolean isAsrAvailable();

}
