/*
 * Names the preference key under which the device history is stored.
 */
package com.yunos.tvhelper.devmgr.biz.util;

public class HistoryCfg {
    /**
     * Forever preference holding the connected-device history as one JSON array.
     */
    public static final String SP_HISTORY_DEV = "history_dev";
}
