/*
 * Device kinds, each with the text that is sent for it.
 */
package com.youku.ai.sdk.common.enums;

/**
 * Kind of device the SDK runs on, sent with configuration requests.
 */
public enum MachineTypeEnums {
    /**
     * DEFAULT sends "tv", not "default".
     */
    DEFAULT("tv"),
    OTT("ott");

    private final String type;

    MachineTypeEnums(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
