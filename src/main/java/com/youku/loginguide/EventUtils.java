/*
 * Holds a single kubus event URI string that is shared as a notification key.
 */
package com.youku.loginguide;

public class EventUtils {

    /**
     * 手机号一键登录中获取号码成功事件
     */
    public static final String ON_GET_PHONE_NUMBER = "kubus://event/notification/quick_login_get_phone_number";

}
