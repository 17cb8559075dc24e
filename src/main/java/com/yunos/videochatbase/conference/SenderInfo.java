/*
 * Holds the three sender identifiers that PushMessage writes into, and reads from, its nested
 * sender JSON object.
 */
package com.yunos.videochatbase.conference;

public class SenderInfo {
    private String id;
    private String kp;
    private String deviceId;

    public SenderInfo(String id, String kp, String deviceId) {
        this.id = id;
        this.kp = kp;
        this.deviceId = deviceId;
    }

    public String getKp() {
        return kp;
    }

    public String getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Needs both id and kp to be non-null and non-empty. deviceId is not checked, so a sender with
     * an empty deviceId still counts as valid.
     */
    public boolean isValid(){
        return (id != null && !id.isEmpty() && kp != null && !kp.isEmpty());
    }

    @Override
    public String toString() {
        // Puts the default Object text (class name and hash) in front of the field values.
        return super.toString() + ", id=" + id + ", kp=" + kp + ", deviceId=" + deviceId;
    }
}
