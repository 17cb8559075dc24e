/*
 * A boolean device flag together with a prompt message for the TV.
 */
package com.yunos.tvhelper.ui.hotmovie.data;

public class TvDeviceInfo {
    // 是否国地
    public boolean mIsGd;
    // 提示信息
    public String mMsg;
}
