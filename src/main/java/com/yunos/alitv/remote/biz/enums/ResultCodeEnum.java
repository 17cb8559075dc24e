/*
 * Enumerates business result codes, each pairing a numeric code with a fixed Chinese message.
 * Success is 200, and all failures are negative.
 */
package com.yunos.alitv.remote.biz.enums;

/**
 * 错误码
 * 
 */
public enum ResultCodeEnum {

	/**
         * 操作成功
	 */
	// 成功
	SUCCESS(200, "操作成功"),
	/**
	 * 请求参数无效
	 */
	INVALID_PARAMETERS(-10, "参数无效"),

	
	
	// 异常，以负数表示
	/**
	 * MTOP请求认证失败
	 */
	MTOP_AUTH_FAILED(-100, "MTop认证失败"),
	/**
	 * 内部服务异常
	 */
	SERVICE_INNER_EXCEPTION(-101, "内部服务异常");

	private int bizCode;

	private String message;

	/**
         * 构造器
	 */
	private ResultCodeEnum(int bizCode, String message) {
		this.bizCode = bizCode;
		this.message = message;
	}

	/**
         * 获取具体的消息
	 */
	public String getMessage() {
		return message;
	}

	/**
         * 获取业务错误码
	 */
	public int getBizCode() {
		return bizCode;
	}
}
