/*
 * Declares how web pages are opened, either in the built-in browser configured by UiH5Opt or in an
 * external browser.
 */
package com.yunos.tvhelper.ui.api;

import android.app.Activity;

public interface IUiApi_h5 {

    String bundle = "com.yunos.tvhelper.ui.h5.UiH5Bu";


    /** 打开内置浏览器 **/
    void openBrowser(Activity fromAty, UiH5Public.UiH5Opt h5opt);


    /** 使用外部浏览器打开网页 **/
    void openExtBrowser(Activity fromAty, String url);

}
