/*
 * Holds fixed string constants for the videochat number feature: two key names, the full service
 * endpoint URLs, a base service URL and four short field-name strings.
 */
package com.yunos.videochat.number.common;

/**
 * 业务相关的常量保存
 */
public class NumberConstant {
	public static final String KEY_NUM_KEY = "VIDEOCHAT_NUM_KEY";
	public static final String KEY_UPDATER_PUBLIC_KEY = "UPDATER_PUBLIC_KEY";
	/**
	 * Each endpoint below spells out its full address rather than being built from NUMBER_URL, so
	 * moving the service host means editing every one of them.
	 */
	public static final String KEY_UPDATER_VERSION_URL = "https://videocall.tv.example/updateVersionByUuid.do";
	/**
	 * This is the only endpoint on a different host from the rest.
	 */
	public static final String KEY_PHONE_UPDATER_URL = "https://tvapps.example/appCheckUpdate.htm";
	public static final String KEY_GET_PHONE_UUID_URL = "https://videocall.tv.example/getPhoneUuid.do";
	public static final String KEY_GET_VERSION_URL = "https://videocall.tv.example/getVersionByNumber.do";
	public static final String KEY_GET_NUM_URL = "https://videocall.tv.example/generateNumber.do";
	public static final String KEY_CHECK_NUM_URL = "https://videocall.tv.example/isExistNumber.do";
	public static final String NUMBER_URL = "https://videocall.tv.example/";

	/**
	 * Changing any of these values changes the exact string that every user of the constant reads
	 * or writes.
	 */
	public static final String UUID = "Uuid";
	public static final String CLIENT_ID = "ClientId";
	public static final String VERSION_CODE = "VersionCode";
	public static final String QR_CODE = "QrCode";

}
