/*
 * A mutable holder of three values with no logic of its own. The service and the module have
 * getters and setters, while the version code can only be set, through setVersionCode.
 */
package com.yunos.tvhelper.ui.hotmovie.projectionBiz;

/**
 * The TV-side player a projection goes to: its service, its module (package) and the lowest
 * version code it must have.
 */
public class PlayerInfo {

    private String mService;
    private String mModule;
    private int mVersionCode;

    public String getService() {
        return mService;
    }

    public void setService(String service) {
        mService = service;
    }

    public String getModule() {
        return mModule;
    }

    public void setModule(String module) {
        mModule = module;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }
}
