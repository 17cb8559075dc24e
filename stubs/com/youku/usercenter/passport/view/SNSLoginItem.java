/*
 * Stand-in for the Youku passport SDK (the maker's sign-in service, not served and not rebuilt):
 * accounts are signed in on this phone by the stand-in login page, which accepts any account name
 * with a password and keeps the session in the app's preferences. The listeners and tokens the
 * app reads behave as the app expects from the real service.
 */
package com.youku.usercenter.passport.view;

public class SNSLoginItem {
    public static final String TYPE_FINGER = "finger";
    public static final String TYPE_SMS = "sms";
    public static final String TYPE_PWD = "pwd";
    public static final String TYPE_QQ = "qq";
    public static final String TYPE_WEIBO = "weibo";

    public final String mType;
    public final String mName;

    private SNSLoginItem(String type, String name) {
        mType = type;
        mName = name;
    }

    public static SNSLoginItem createFingerLoginItem() {
        return new SNSLoginItem(TYPE_FINGER, "Fingerprint");
    }

    public static SNSLoginItem createSmsLoginItem() {
        return new SNSLoginItem(TYPE_SMS, "SMS code");
    }

    public static SNSLoginItem createPwdLoginItem() {
        return new SNSLoginItem(TYPE_PWD, "Password");
    }

    public static SNSLoginItem createQQLoginItem() {
        return new SNSLoginItem(TYPE_QQ, "QQ");
    }

    public static SNSLoginItem createWeiboLoginItem() {
        return new SNSLoginItem(TYPE_WEIBO, "Weibo");
    }
}
