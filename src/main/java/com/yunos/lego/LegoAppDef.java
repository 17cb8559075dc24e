/*
 * Holds the enums the app and its bundles share: the server environment, and a module's
 * availability, which carries whether it needs init.
 */
package com.yunos.lego;

/**
 * Definitions shared by the app and its bundles.
 */
public class LegoAppDef {
    /** The server environment the app talks to. */
    public enum LegoAppEnv {
        DAILY,
        PREPARE,
        ONLINE,
    }

    /** Whether a module is there and must be initialised. */
    public enum LegoModStat {
        NOT_AVAIL(false),
        AVAIL_AND_NEEDINIT(true);

        public final boolean mNeedInit;

        LegoModStat(boolean needInit) {
            mNeedInit = needInit;
        }
    }
}
