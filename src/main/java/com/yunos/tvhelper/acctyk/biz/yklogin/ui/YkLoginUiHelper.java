package com.yunos.tvhelper.acctyk.biz.yklogin.ui;

import com.yunos.tvhelper.acctyk.biz.yklogin.YkLoginDef;

/**
 * Static, so it outlives the fragment; null means results are dropped.
 */
public class YkLoginUiHelper {


    // installed by YkLoginBiz_manual, receives the login ui result
    public static YkLoginDef.IYkLoginListener mLoginUiListener;

}
