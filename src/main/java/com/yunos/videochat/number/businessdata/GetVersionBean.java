/*
 * Holds a number with its version string, and offers getters only, no setters.
 */
package com.yunos.videochat.number.businessdata;

/**
 * 号码对应的版本信息
 */
public class GetVersionBean {
	private String number;
	private String version;

	public String getNumber() {
		return number;
	}

	public String getVersion() {
		return version;
	}
}
