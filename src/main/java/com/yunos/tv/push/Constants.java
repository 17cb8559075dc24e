/*
 * Holds shared string keys for push messages: an intent action name, keys for a message's target,
 * id and text, an event id and two target values.
 */
package com.yunos.tv.push;

public class Constants {
    public static String UT_EVENT_ID = "PUSH_MSG_EVENT";
    public static String PUSH_MSG_FILTER_NAME = "com.yunos.tv.yingshi.boutique.intent.action.PUSH_MSG";
    public static String PUSH_MSG_TARGET = "PUSH_MSG_TARGET";
    public static String PUSH_MSG_ID = "PUSH_MSG_ID";
    public static String PUSH_MSG_TEXT = "PUSH_MSG_TEXT";
    public static String TARGET_STAT = "MSG_TARGET_4STAT";
    public static String TARGET_FOR_ALL = "MSG_TARGET_4ALL";
}
