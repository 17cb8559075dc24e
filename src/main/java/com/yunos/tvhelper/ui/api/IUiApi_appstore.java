/*
 * Declares the app store screens another bundle provides: the store home, the installed apps and
 * games lists, local app install and app details. It also covers reading an app's info and
 * recording an app in history.
 */
package com.yunos.tvhelper.ui.api;

import android.app.Activity;

import com.yunos.tv.appstore.idc.pojo.AppInfo;

public interface IUiApi_appstore {

    String bundle = "com.yunos.tvhelper.ui.appstore.UiAppstoreBu";

    /** 打开应用商店首页 **/
    void open(Activity fromAty);

    /** 打开我的应用首页，返回首页列表目录，当前盒子已安装的应用列表 **/
    void openMyAppsAll(Activity fromAty);

    /** 打开我的游戏首页，返回游戏首页列表目录，当前盒子已安装的游戏列表 **/
    void openMyAppsGame(Activity fromAty);

    /** 打开本地应用安装界面 */
    void openLocalAppMgr(Activity fromAty);

    /**
     * 打开应用详情页
     *
     * @param appId 应用id 具体传入的参数格式要和详情页开发的协商一致
     * */
    void openDetail(Activity fromAty, String appId);

    /** 获取应用信息 **/
    AppInfo getAppInfo(String appId);


    /**
     * 应用历史信息
     *
     * @param pkg	应用包名
     */
    void addAppHistory(String pkg);

}
