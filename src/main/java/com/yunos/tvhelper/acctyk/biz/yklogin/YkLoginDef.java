package com.yunos.tvhelper.acctyk.biz.yklogin;

import com.youku.usercenter.passport.Domain;

/**
 * YKAPP_DOMAIN picks which branch of initPassportSdk is used: constant test values or the online
 * ID.
 */
public class YkLoginDef {

    public static final String YKAPP_ID_TEST = "YOUR_YKAPP_ID_TEST";
    public static final String YKAPP_SECRET_TEST = "YOUR_YKAPP_SECRET_TEST";
    public static final String YKAPP_ID_ONLINE = "YOUR_YKAPP_ID_ONLINE";

    public static final Domain YKAPP_DOMAIN = Domain.DOMAIN_ONLINE;

    public static final String APP_ID_WEIXIN = "YOUR_WEIXIN_APP_ID";
    public static final String APP_ID_QQ = "YOUR_QQ_APP_ID";
    public static final String APP_ID_ALIPAY = "YOUR_ALIPAY_APP_ID";

}
