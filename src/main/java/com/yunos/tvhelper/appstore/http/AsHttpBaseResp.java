/*
 * Common result fields every response type fills, plus the validity check AsHttpMgr runs after
 * parsing.
 */
package com.yunos.tvhelper.appstore.http;

abstract public class AsHttpBaseResp {

    public int resultCode;
    public String resultMsg;

    abstract public boolean isValidResp();

}
