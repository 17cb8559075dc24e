/*
 * Shared switches and identifiers for the idc packets; debug gates every log call in
 * AbsIdcDataPacket.
 */
package com.yunos.tv.appstore.idc;

public class IdcConstant {
	public static boolean debug;
	public static boolean test = false;

	public static final String TAG = "appstore.idc";
	public static final String MODULE_NAME = "com.yunos.idc.appstore";
	public static final int IDC_VERSION = 0x00000001;
	
}
