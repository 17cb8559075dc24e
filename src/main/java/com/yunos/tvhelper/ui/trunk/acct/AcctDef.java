/*
 * Holds one enum only; account pages compare against its three states to choose what the sync
 * shows.
 */
package com.yunos.tvhelper.ui.trunk.acct;

/**
 * Types shared by the account pages.
 */
public class AcctDef {

    /**
     * The remote account sync as an account page shows it: ready to sync this phone's account to
     * the TV, syncing now, or no TV that can take it.
     */
    public enum RacctStat {
        READY,
        WORKING,
        OFFLINE,
    }
}
