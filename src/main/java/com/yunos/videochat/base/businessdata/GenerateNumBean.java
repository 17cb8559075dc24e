/*
 * Data holder that Gson fills from the data part of a number-generation response; the fields are
 * private with getters only.
 */
package com.yunos.videochat.base.businessdata;

/**
 * 生成的number实体信息
 */
public class GenerateNumBean {
	private String uuid; // 设备uuid，业务切换根据uuid进行
	private String number; // 设备的来电号码
	private String createTime; // 创建时间

	public String getUuid() {
		return uuid;
	}

	public String getNumber() {
		return number;
	}

	public String getCreateTime() {
		return createTime;
	}
}
