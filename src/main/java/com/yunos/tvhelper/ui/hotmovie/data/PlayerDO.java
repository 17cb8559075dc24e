package com.yunos.tvhelper.ui.hotmovie.data;

/**
 * Sample: versionCode 6, from 0; service and module are strings.
 */
public class PlayerDO {

    /**
     * versionCode : 6
     * service : cbox
     * from : 0
     * module : tvmovie.ott.pay
     */

    public int versionCode;
    public String service;
    public int from;
    public String module;
}
