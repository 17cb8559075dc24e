/*
 * Support bundle that creates the support service singletons when the bundle is created, frees
 * them in exactly the reverse order when it is destroyed, and hands them out through the
 * ISupportApi getters. The tracker is either the real Ut or UtDummy, chosen from LegoApp module
 * status, and ut() returns whichever exists. Third-party SDK setup in misc_init runs right after
 * the config modules because it reads dev mode. Start and stop create and free the shared tracking
 * properties, the former only in the main process.
 */
package com.yunos.tvhelper.support.biz;

import anet.channel.util.ALog;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ProcUtil;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.support.api.AppCfgPublic;
import com.yunos.tvhelper.support.api.AusPublic;
import com.yunos.tvhelper.support.api.ConfigCenterPublic;
import com.yunos.tvhelper.support.api.ISupportApi;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.OrangePublic;
import com.yunos.tvhelper.support.api.RelayPublic;
import com.yunos.tvhelper.support.api.SecguardPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.TaidPublic;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.support.biz.appcfg.AppCfg;
import com.yunos.tvhelper.support.biz.aus.Aus;
import com.yunos.tvhelper.support.biz.configcenter.ConfigCenter;
import com.yunos.tvhelper.support.biz.mtop.Mtoper;
import com.yunos.tvhelper.support.biz.mtop.TvhSysinfoUtil;
import com.yunos.tvhelper.support.biz.orange.Orange;
import com.yunos.tvhelper.support.biz.relay.RelayMgr;
import com.yunos.tvhelper.support.biz.secguard.Secguard;
import com.yunos.tvhelper.support.biz.taid.TaidMgr;
import com.yunos.tvhelper.support.biz.ut.Ut;
import com.yunos.tvhelper.support.biz.ut.UtCommonProp;
import com.yunos.tvhelper.support.biz.ut.UtDummy;

class SupportBizBu extends LegoBundle implements ISupportApi {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        // config 层的模块，其余地方都可能用到

        AppCfg.createInst();
        ConfigCenter.createInst();
        misc_init();
        Secguard.createInst();
        // Modules not marked for init get UtDummy, so ut() still returns an IUt to callers.
        if (LegoApp.mstat("UT").mNeedInit) {
            Ut.createInst();
        } else {
            UtDummy.createInst();
        }
        TaidMgr.createInst();
        TvhSysinfoUtil.createInst();
        Mtoper.createInst();
        Aus.createInst();
        Orange.createInst();
        RelayMgr.createInst();
    }

    @Override
    protected void onBundleDestroy() {
        RelayMgr.freeInstIf();
        Orange.freeInstIf();
        Aus.freeInst();
        Mtoper.freeInstIf();
        TvhSysinfoUtil.freeInstIf();
        TaidMgr.freeInstIf();

        // Only one of these two was created, so both are called to release whichever exists.
        UtDummy.freeInstIf();
        Ut.freeInstIf();
        Secguard.freeInstIf();
        misc_freeIf();
        ConfigCenter.freeInstIf();
        AppCfg.freeInst();
    }

    @Override
    protected void onBundleStart() {
        super.onBundleStart();

        // Created only in the main process, yet onBundleStop frees it in every process through
        // freeInstIf.
        if (ProcUtil.isInMainProc()) {
            UtCommonProp.createInst();
        }
    }

    @Override
    protected void onBundleStop() {
        super.onBundleStop();

        UtCommonProp.freeInstIf();
    }

    @Override
    public SecguardPublic.ISecguard secguard() {
        return Secguard.getInst();
    }

    @Override
    public UtPublic.IUt ut() {
        // Falls back to UtDummy whenever no real Ut instance exists, e.g. when UT was not marked
        // for init.
        return Ut.haveInst() ? Ut.getInst() : UtDummy.getInst();
    }

    @Override
    public MtopPublic.IMtoper mtop() {
        return Mtoper.getInst();
    }

    @Override
    public MtopPublic.ITvhSysinfo tvhSysinfo() {
        return TvhSysinfoUtil.getInst();
    }

    @Override
    public TaidPublic.ITaid taid() {
        return TaidMgr.getInst();
    }

    @Override
    public AusPublic.IAus aus() {
        return Aus.getInst();
    }

    @Override
    public OrangePublic.IOrange orange() {
        return Orange.getInst();
    }

    @Override
    public AppCfgPublic.IAppCfg appcfg() {
        return AppCfg.getInst();
    }

    @Override
    public ConfigCenterPublic.IConfigCenter configCenter() {
        return ConfigCenter.getInstance();
    }

    @Override
    public RelayPublic.IRelay relay() {
        return RelayMgr.getInst();
    }

    /**
     * Each SDK is set up only if LegoApp marks its module for init: network-SDK logging stops
     * using tlog and prints only in dev mode, while the BC trade SDK turns on debug in dev mode
     * and then starts async init.
     */
    private void misc_init() {
        if (LegoApp.mstat("NETWORKSDK").mNeedInit) {
            ALog.setUseTlog(false);
            ALog.setPrintLog(SupportApiBu
                    .api()
                    .appcfg()
                    .isDevMode());
        }

        if (LegoApp.mstat("BC").mNeedInit) {
            if (SupportApiBu.api()
                    .appcfg()
                    .isDevMode()) {
                AlibcTradeSDK.trunOnDebug();
            }

            // Init completes later; its result surfaces only through the log lines in mBcInitCb.
            AlibcTradeSDK.asyncInit(LegoApp.ctx(), mBcInitCb);
        }
    }

    private void misc_freeIf() {

    }

    private AlibcTradeInitCallback mBcInitCb = new AlibcTradeInitCallback() {

        @Override
        public void onSuccess() {
            LogEx.i(tag(), "hit, init bc succ");
        }

        @Override
        public void onFailure(int i, String s) {
            LogEx.e(tag(), "hit, init bc failed: " + i + ", " + s);
        }
    };
}
