package com.yunos.tvhelper.ui.app.devability;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.mtop.MtopTaAbilitySearchReq;
import com.yunos.tvhelper.ui.app.mtop.MtopTaAbilitySearchResp;
import com.yunos.tvhelper.ui.app.mtop.MtopTaOnlineCfgs;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Process-wide single instance that fetches online configuration once network connectivity is
 * available and serves values with per-key defaults.
 */
public class OnlineCfgs {

    private String tag() {
        return LogEx.tag(this);
    }

    private static OnlineCfgs mInst;

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new OnlineCfgs();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            final OnlineCfgs inst = mInst;
            // mInst is cleared before closeObj, so teardown callbacks already see haveInst() as
            // false.
            mInst = null;
            inst.closeObj();
        }
    }

    public static OnlineCfgs getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private OnlineCfgs() {
        LogEx.i(tag(), "hit");
        ConnectivityMgr.getInst().registerConnectivityListener(mConnListener);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
        // Passing NONE cancels a pending request. mStat is left unchanged.
        mConnListener.onConnectivityChanged(ConnectivityMgr.ConnectivityType.NONE);
        if (!mListeners.isEmpty()) {
            String remItems = "";
            for (final UiAppDef.IOnlineCfgsListener cb : mListeners) {
                LogEx.e(tag(), "remain item: " + cb);
                remItems += cb + ";";
            }
            mListeners.clear();
            AssertEx.logic("should unregister all online cfgs listener: " + remItems, false);
        }
    }

    public void registerListener(UiAppDef.IOnlineCfgsListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated register", !mListeners.contains(listener));
        mListeners.add(listener);

        // Listeners registered before the configs are DONE are not called here.
        if (Stat.DONE == mStat) {
            listener.onOnlineCfgsReady();
        }
    }

    public void unregisterListenerIf(UiAppDef.IOnlineCfgsListener listener) {
        AssertEx.logic(null != listener);
        mListeners.remove(listener);
    }

    public boolean isCfgsReady() {
        return Stat.DONE == mStat;
    }

    @NonNull
    public String getCfgAsString(UiAppDef.OnlineCfgKey key) {
        // A server value overrides the key default. A null default becomes "", so callers never
        // get null.
        final String r = mCfgs.containsKey(key) ? mCfgs.get(key) : key.mDefValue;
        return null != r ? r : "";
    }

    public boolean getCfgAsBool(UiAppDef.OnlineCfgKey key) {
        // Case-insensitive: "TRUE" gives true, while "1" or "" give false.
        return getCfgAsString(key).equalsIgnoreCase("true");
    }

    public MtopTaOnlineCfgs getRawCfgs() {
        // Before a successful fetch this returns a fresh empty object, never null. Changes made to
        // it are not kept.
        return null != mRawCfgs ? mRawCfgs : new MtopTaOnlineCfgs();
    }

    private static enum Stat {
        IDLE, WORKING, DONE
    }

    private Stat mStat = Stat.IDLE;
    private LinkedList<UiAppDef.IOnlineCfgsListener> mListeners = new LinkedList<>();
    private HashMap<UiAppDef.OnlineCfgKey, String> mCfgs = new HashMap<>();
    private MtopTaOnlineCfgs mRawCfgs;

    private ConnectivityMgr.IConnectivityListener mConnListener = new ConnectivityMgr.IConnectivityListener() {

        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {
            if (ConnectivityMgr.ConnectivityType.NONE != type) {
                // A request is sent only from IDLE. Connectivity changes while a request is
                // pending, or after it has finished, send nothing.
                if (Stat.IDLE == mStat) {
                    mStat = Stat.WORKING;
                    final MtopTaAbilitySearchReq req = new MtopTaAbilitySearchReq();
                    SupportApiBu.api().mtop().sendReq(req, MtopTaAbilitySearchResp.class, mMtopListener);
                }
            } else {
                SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
            }
        }

    };

    private MtopPublic.IMtopListener<MtopTaAbilitySearchResp> mMtopListener = new MtopPublic.IMtopListener<MtopTaAbilitySearchResp>() {

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopTaAbilitySearchResp resp, MtopPublic.MtopDataSource dataSrc) {
            AssertEx.logic(Stat.WORKING == mStat);
            mStat = Stat.DONE;
            // Configs are fetched once per instance, so connectivity is no longer watched after
            // success.
            ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);

            LogEx.i(tag(), "get raw cfg succ: " + JSON.toJSONString(resp.config));
            mRawCfgs = resp.config;
            // Only "enable" in any case turns the flag on. Any other value leaves the key default
            // in effect.
            if (StrUtil.isValidStr(resp.config.local_app_install)
                    && resp.config.local_app_install.equalsIgnoreCase("enable")) {
                mCfgs.put(UiAppDef.OnlineCfgKey.ENABLE_LOCAL_APP_INSTALL, "true");
            }
            if (StrUtil.isValidStr(resp.config.local_app_install_url)) {
                mCfgs.put(UiAppDef.OnlineCfgKey.LOCAL_APP_INSTALL_SEARCH_URL, resp.config.local_app_install_url);
            }
            LogEx.i(tag(), "cfgs: " + JSON.toJSONString(mCfgs));
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            AssertEx.logic(Stat.WORKING == mStat);
            // Failure also ends in DONE, so no retry is made and the getters return key defaults.
            mStat = Stat.DONE;
            LogEx.w(tag(), "get config failed");
        }

    };

}
