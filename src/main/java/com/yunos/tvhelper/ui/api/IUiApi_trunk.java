package com.yunos.tvhelper.ui.api;

import android.app.Activity;

public interface IUiApi_trunk {

    /**
     * Lookup key used by UiApiBu.trunk(); it must equal the implementing bundle's class name.
     */
    String bundle = "com.yunos.tvhelper.ui.trunk.UiTrunkBu";

    /**
     * Passed as varargs to openSearch, so a caller may give several targets or none.
     */
    enum SearchTarget {VIDEO, GAME, APP}


    /** 打开 TTS 界面，显示指定的 text，使用指定的 发音人 **/
    void openTts(Activity fromAty, String text, String voice);


    /** 打开 “我的-设置” 页面 **/
    void openSetting(Activity fromAty);


    /** 打开 “我的-关于” 页面 **/
    void openAbout(Activity fromAty);


    /** 打开 “我的-推送消息” 页面 **/
    void openPushmsg(Activity fromAty);


    /** 打开 “登录/切换/退出淘宝” 的对话框 **/
    void openRacctTbDlg();


    /** 打开 “登录/切换/退出优酷” 的对话框 **/
    void openRacctYkDlg();


    /** 打开 “Dongle 列表” 页面 **/
    void openDevpicker(Activity fromAty);


    /** 打开 “登录/切换/退出” 的核心页面 **/
    void openAccts(Activity fromAty);


    /** 打开 “登录/切换/退出” 的核心页面，且只显示优酷选项 **/
    void openAcctyk(Activity fromAty);


    /** 打开 “搜索” 页面 **/
    void openSearch(Activity fromAty, SearchTarget... targets);


    /** 打开 “扫描二维码” 页面 **/
    void openQrcode(Activity fromAty, boolean noQrcodeHit);


    /** 标记诊断引导已显示过 **/
    void setIdcdiagGuideAlreadyShow();


    /** the shake-to-find page, over the activity on top */
    void openYay();

}
