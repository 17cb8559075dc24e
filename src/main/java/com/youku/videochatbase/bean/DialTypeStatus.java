/*
 * String codes for a call's outcome and for its direction; both sets reuse "1" and "2", so a code
 * only has meaning together with its field.
 */
package com.youku.videochatbase.bean;

public class DialTypeStatus {

    public static String DIAL_STATUS_TYPE_OK = "1";//正常拨打
    public static String DIAL_STATUS_TYPE_NG = "2";//未接通
    public static String DIAL_STATUS_TYPE_BUSY = "3";//繁忙

    public static String DIAL_TYPE_OUT = "1";//本机发起的呼叫
    public static String DIAL_TYPE_IN  = "2";//本机接收的呼叫

}
