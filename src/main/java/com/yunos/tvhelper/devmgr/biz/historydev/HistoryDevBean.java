/*
 * Plain record of a previously connected device, stored as JSON.
 */
package com.yunos.tvhelper.devmgr.biz.historydev;

public class HistoryDevBean {

    public String uuid;

    public String ssid;

    public String ip;

}
