/*
 * Generic envelope Gson fills from every reply; AsHttpMgr reads only result.
 */
package com.yunos.tvhelper.appstore.http;

/**
 * Every response body is parsed into this structure.
 */
public class AsHttpRespWrapper<T extends AsHttpBaseResp> {

    public T result;
    public int id;

}
