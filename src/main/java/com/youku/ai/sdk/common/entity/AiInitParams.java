/*
 * Plain holder for what the app supplies at SDK initialisation, filled by setters with no
 * validation.
 */
package com.youku.ai.sdk.common.entity;

import com.youku.ai.sdk.common.enums.MachineTypeEnums;
import java.util.List;

/**
 * What the app hands to AiSdk init: its key and token, the device, and its own biz interfaces and models.
 */
public class AiInitParams {
    /**
     * Every field is null until its setter is called; nothing here checks that any of them is set.
     */
    private String appKey;
    private String token;
    private String deviceId;
    /**
     * Kept as the enum here; MachineTypeEnums.getType turns it into the text "tv" or "ott".
     */
    private MachineTypeEnums machineType;
    /**
     * Both lists are kept by reference, not copied, so changes the app makes afterwards are
     * visible through this object.
     */
    private List<BizInterfaceConfigInfo> customizeBiz;
    private List<ModelConfigInfo> customizeModel;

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

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public MachineTypeEnums getMachineType() {
        return machineType;
    }

    public void setMachineType(MachineTypeEnums machineType) {
        this.machineType = machineType;
    }

    public List<BizInterfaceConfigInfo> getCustomizeBiz() {
        return customizeBiz;
    }

    public void setCustomizeBiz(List<BizInterfaceConfigInfo> customizeBiz) {
        this.customizeBiz = customizeBiz;
    }

    public List<ModelConfigInfo> getCustomizeModel() {
        return customizeModel;
    }

    public void setCustomizeModel(List<ModelConfigInfo> customizeModel) {
        this.customizeModel = customizeModel;
    }
}
