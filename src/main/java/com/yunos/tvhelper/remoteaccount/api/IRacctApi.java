/*
 * Exposes the remote-account observer and account objects, with a readiness check for each.
 */
package com.yunos.tvhelper.remoteaccount.api;

public interface IRacctApi {

    RacctPublic.IRacctObserver observer();

    RacctPublic.IRacct racct();

    boolean isObserverAvailable();

    boolean isRacctAvailable();

}
