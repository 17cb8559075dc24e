/*
 * Plain value object for a player on the TV. WVJsApi gets one from the player proxy's params
 * through JsonUtil.getRemotePlayerInfo. It passes it, with the raw params text, to the registered
 * PlayerAction. No field is validated.
 */
package com.yunos.tvhelper.videopush;

/**
 * A player on the TV: its module (package), service, version code and whether it is installed.
 */
public class RemotePlayerInfo {

    String module;
    private String service;
    private int version;
    private boolean bInstall;

    public String getModuel() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setbInstall(boolean bInstall) {
        this.bInstall = bInstall;
    }
}
