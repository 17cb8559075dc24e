/*
 * Integer codes that say where a call was started from (dial pad, call record, contact list,
 * multi-person chat) or where a call screen is being restored from.
 */
package com.youku.phonevideochat.utils;

/**
 * APP常数
 */

public class APPConstants {
    public static final int CALL_FROM_DIAL = 1;
    public static final int CALL_FROM_RECODE = 2;
    public static final int CALL_FROM_CONTACT = 3;
    //多人聊天
    public static final int CALL_FROM_MUTLI = 4;
    //恢复
    public static final int RECOVERY_FROM_SMALLWINDOW = 5;//小窗口恢复
    public static final int RECOVERY_FROM_INCOMING = 6;   //来电恢复
}
