/*
 * Contract of the input boost feature: accessors for mode, remote-control events, availability
 * listeners and phone sensors, plus an availability check.
 */
package com.yunos.tvhelper.inputboost.api;

/**
 * Input boost (fast key, stick, mouse and sensor events to the connected TV), reached through
 * IbApiBu.api().
 */
public interface IIbApi {
    IbPublic.IIb ib();

    IbPublic.IIbRc rc();

    IbPublic.IIbObserver observer();

    IbPublic.IIbSensor sensor();

    /**
     * Whether the connected TV takes input boost events now.
     */
    boolean isIbAvailable();
}
