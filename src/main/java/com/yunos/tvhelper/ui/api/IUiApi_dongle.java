package com.yunos.tvhelper.ui.api;

import android.app.Activity;

public interface IUiApi_dongle {

    /**
     * Lookup key used by UiApiBu.dongle(); it must equal the implementing bundle's class name.
     */
    String bundle = "com.yunos.tvhelper.ui.dongle.UiDongleBu";


    /** 打开 Dongle 页面 */
    void openDongleEntry(Activity fromAty);


    /** 打开 Dongle 设置页 */
    void openDongleSetting(Activity fromAty);


    /**
     * 打开 RC 代理页面
     * @param fromAty 来源 Activity
     * @return 是否被 Lego 接管了，false 表示没有被接管
     * */
    boolean openRC(Activity fromAty);


    /**
     * 当前是否已经连接到 dongle
     * @param fromAty 来源 Activity
     * @return true 如果已经连接到了 dongle
     * */
    boolean isDongleConnect(Activity fromAty);

}
