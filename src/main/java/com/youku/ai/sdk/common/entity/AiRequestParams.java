/*
 * Plain holder for the identity and device facts that go out with the SDK's configuration and
 * statistics requests.
 */
package com.youku.ai.sdk.common.entity;

import org.json.JSONObject;

/**
 * The identity the SDK sends with its configuration and statistics requests.
 */
public class AiRequestParams {
    private String appKey;
    private String token;
    private String utdid;
    /**
     * Kept as text rather than the MachineTypeEnums used in AiInitParams, for example "ott" from
     * MachineTypeEnums.OTT.getType().
     */
    private String machineType;
    private String aiSdkPackageId;
    private String packageName;
    /**
     * A mutable JSONObject kept by reference; edits made to it after setSystemInfo change what
     * this object holds.
     */
    private JSONObject systemInfo;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUtdid() {
        return utdid;
    }

    public void setUtdid(String utdid) {
        this.utdid = utdid;
    }

    public String getMachineType() {
        return machineType;
    }

    public void setMachineType(String machineType) {
        this.machineType = machineType;
    }

    public String getAiSdkPackageId() {
        return aiSdkPackageId;
    }

    public void setAiSdkPackageId(String aiSdkPackageId) {
        this.aiSdkPackageId = aiSdkPackageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public JSONObject getSystemInfo() {
        return systemInfo;
    }

    public void setSystemInfo(JSONObject systemInfo) {
        this.systemInfo = systemInfo;
    }
}
