/*
 * Holds profile fields for both account kinds as public Strings; checkValid accepts every
 * instance, so no field is required.
 */
package com.yunos.tvhelper.ui.weex.data;

public class WeexAcctsInfoDo implements IWeexDo {
    @Override
    public boolean checkValid() {
        return true;
    }


    // 云账号用户头像地址
    public String youkuHeadPicLink;

    // 云账号昵称
    public String youkuNick;

    // 是否vip，监测时需要显示的vip类型，需要自己判断
    public String isVip;

    // 优先显示的是淘宝还是云账号，"tao": 淘宝，"yk":云账号
    public String priorityType;

    // 淘宝头像地址
    public String taobaoHeadPicLink;

    // 淘宝昵称
    public String taobaoNick;
}
