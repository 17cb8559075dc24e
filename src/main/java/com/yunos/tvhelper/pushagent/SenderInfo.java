/*
 * Holds the id, kp and device id of a push message sender. isValid requires a non-empty id and kp
 * and does not check the device id.
 */
package com.yunos.tvhelper.pushagent;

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

	public boolean isValid() {
		if (id == null || id.isEmpty() || kp == null || kp.isEmpty()) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Starts with Object's default string (class name and hash) and appends the three fields.
		return super.toString() + ", id=" + id
					+ ", kp=" + kp
					+ ", deviceId=" + deviceId;
	}
}
