/*
 * Player settings: version code, service name, source number and module name.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class PlayerConfigDO {

    public int versionCode;

    public String service;

    public int from;

    public String module;
}
