package com.yunos.tvhelper.push.biz;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.push.api.IPushApi;
import com.yunos.tvhelper.push.api.PushPublic;
import com.yunos.tvhelper.push.biz.main.AccsBiz;
import com.yunos.tvhelper.push.biz.main.PushMgr;

class PushBizBu extends LegoBundle implements IPushApi {

    private String tag() {
        return LogEx.tag(this);
    }
    // ------ protected methods ------
    @Override
    protected void onBundleCreate() {
        // Creates the manager only when running in the main process; in other processes PushMgr
        // stays absent.
        PushMgr.createInst();
        // the ACCS push channel: binds the app and the user (main process)
        AccsBiz.createInst();
    }

    @Override
    protected void onBundleDestroy() {
        AccsBiz.freeInstIf();
        PushMgr.freeInstIf();
    }

    // ------ override methods ------
    @Override
    public PushPublic.IPushMgr mgr() {
        // Asserts outside the main process, because PushMgr is never created there.
        return PushMgr.getInst();
    }

    // The tag-taking calls go to the same manager; every caller passes a null tag.
    @Override
    public void registerPushListener(PushPublic.IPushListener listener, Object tag) {
        PushMgr.getInst().registerListener(listener);
    }

    @Override
    public void unregisterPushListener(PushPublic.IPushListener listener, Object tag) {
        PushMgr.getInst().unregisterListenerIf(listener);
    }

    @Override
    public boolean isExistsUnReadPushMessages() {
        return PushMgr.getInst().getUnreadMsgCnt() > 0;
    }
}
