package com.yunos.tvhelper.rpm.api;

/**
 * Implemented by RpmBizBu, which RpmApiBu.api() looks up by its class name string. Renaming that
 * class breaks the lookup.
 */
public interface IRpmApi {

    /**
     * Get IRpmObserver instance
     * IRpmObserver have same lifecycle with idc communication, means:
     *     if idc communication available, IRpmObserver is available too
     *     if idc communication unavailable, IRpmObserver is unavailable too
     */
    RpmPublic.IRpmObserver observer();

    /**
     * Get an IRPM instance
     * IRPM have same lifecycle with rpm modele, means:
     *     if rpm modele available, IRPM is available too
     *     if rpm modele unavailable, IRPM is unavailable too
     */
    RpmPublic.IRPM rpm();

    /**
     * is rpm available
     *     if true, you can call IRPM interfaces directly
     *     if false, your call will cause an exception
     */
    boolean isRpmAvailable();
}
