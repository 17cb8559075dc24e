package com.yunos.tvhelper.push.api;

/**
 * Entry point exposed by the push bundle. mgr() gives the push message manager.
 */
public interface IPushApi {

    public PushPublic.IPushMgr mgr();

    /**
     * Registers a listener for message updates; tag is handed back to it.
     */
    public void registerPushListener(PushPublic.IPushListener listener, Object tag);

    public void unregisterPushListener(PushPublic.IPushListener listener, Object tag);

    public boolean isExistsUnReadPushMessages();

}
