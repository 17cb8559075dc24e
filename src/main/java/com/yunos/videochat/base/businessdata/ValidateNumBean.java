/*
 * Gson-filled result of a number check; getExist returns isExist and getType returns the numeric
 * type as received.
 */
package com.yunos.videochat.base.businessdata;

/**
 * 校验号码后返回的实体
 */
public class ValidateNumBean {
	private String number;
	private String createTime;
	private int isExist;
	private int type;

	public String getNumber() {
		return number;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getExist() {
		return isExist;
	}

	public int getType() {
		return type;
	}

}
