package com.yunos.tvhelper.push.api;

/**
 * Entry point exposed by the push bundle. mgr() gives the push message manager.
 */
public interface IPushApi {

    public PushPublic.IPushMgr mgr();

}
