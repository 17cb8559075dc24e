/*
 * Holds the web address of the remote-help guide page as a constant.
 */
package com.yunos.tvhelper.ui.remoteassistant.util;

public class RaH5Util {

    public static final String RA_HELPER_GUIDE = "https://h5.m.taobao.com/yuntv/tvhelper/remotehelp-index.html";

}
