/*
 * Client kinds and the prefix each can put in front of a request signature; TV's prefix is empty,
 * so hasPreFix is false.
 */
package com.yunos.videochat.base.businessdata;

public enum ClientDevType {
	TV(""), ANDROID_PHONE("001@"), IOS_PHONE("001@");

	private String prefix = "";

	ClientDevType(String prefix) {
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}

	public boolean hasPreFix() {
		return !prefix.isEmpty();
	}

}
