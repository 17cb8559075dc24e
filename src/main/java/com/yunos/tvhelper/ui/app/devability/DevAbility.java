/*
 * Tracks which features the currently connected device reports supporting. Construction registers
 * a connection listener, and when a connection is established it sends one remote lookup keyed by
 * the device model. A successful response fills the ability list and moves the state to SUCC. A
 * disconnect or a failed lookup resets the state to IDLE with an empty list, and each of these
 * changes notifies the registered listeners, which must all unregister before the singleton is
 * freed.
 */
package com.yunos.tvhelper.ui.app.devability;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.mtop.MtopTaAbilitySearchReq;
import com.yunos.tvhelper.ui.app.mtop.MtopTaAbilitySearchResp;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DevAbility {

    private String tag() {
        return LogEx.tag(this);
    }

    private static DevAbility mInst;

    /**
     * createInst must run once before getInst is used, and a second call without freeInstIf fails
     * the assertion.
     */
    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new DevAbility();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            // Clears the static field before teardown, so haveInst reports no instance while
            // closeObj notifies listeners.
            final DevAbility inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public static DevAbility getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private DevAbility() {
        LogEx.i(tag(), "hit");
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
        // Invoked directly so any pending lookup is cancelled, abilities are cleared and listeners
        // get a final update before the leftover-listener check.
        mCommListener.onDisconnected();
        if (!mListeners.isEmpty()) {
            String remItems = "";
            for (final UiAppDef.IDevAbilityListener cb : mListeners) {
                LogEx.e(tag(), "remain item: " + cb);
                remItems += cb + ";";
            }
            mListeners.clear();
            AssertEx.logic("should unregister all dev ability listener: " + remItems, false);
        }
    }

    public void registerListener(UiAppDef.IDevAbilityListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated register", !mListeners.contains(listener));
        mListeners.add(listener);

        // A new listener gets an immediate callback so it can read the current state without
        // waiting for the next change.
        listener.onDevAbilityUpdated();
    }

    public void unregisterListenerIf(UiAppDef.IDevAbilityListener listener) {
        AssertEx.logic(null != listener);
        mListeners.remove(listener);
    }

    public boolean hasAbility(String ability) {
        AssertEx.logic(StrUtil.isValidStr(ability));
        // Stays permissive until a lookup succeeds: hasAbility("x") returns true in IDLE or
        // WORKING, then false in SUCC if "x" was not in the response.
        return Stat.SUCC == mStat ? mAbilities.contains(ability) : true;
    }

    public List<String> getAbilities() {
        // Read-only view of the live list, so its contents change when a later disconnect clears
        // it or a success refills it.
        return Collections.unmodifiableList(mAbilities);
    }

    private void notifyUpdated() {
        LogEx.i(tag(), "hit");
        // Iterates over a copy so callbacks can register or unregister listeners without a
        // ConcurrentModificationException.
        for (final UiAppDef.IDevAbilityListener cb : mListeners.toArray(new UiAppDef.IDevAbilityListener[0])) {
            cb.onDevAbilityUpdated();
        }
    }

    private static enum Stat {
        IDLE, WORKING, SUCC
    }

    private Stat mStat = Stat.IDLE;
    private LinkedList<UiAppDef.IDevAbilityListener> mListeners = new LinkedList<>();
    private LinkedList<String> mAbilities = new LinkedList<>();

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {

        @Override
        public void onEstablished() {
            LogEx.i(tag(), "dev info: " + IdcApiBu.api().idcComm().getEstablishedDevInfo());
            // Each connection must start from IDLE, which the disconnect path restores.
            AssertEx.logic(Stat.IDLE == mStat);
            mStat = Stat.WORKING;

            AssertEx.logic(mAbilities.isEmpty());
            final MtopTaAbilitySearchReq req = new MtopTaAbilitySearchReq();
            req.dev_model = IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevModel;
            SupportApiBu.api().mtop().sendReq(req, MtopTaAbilitySearchResp.class, mMtopListener);
        }

        @Override
        public void onDisconnected() {
            LogEx.w(tag(), "hit");
            // Cancels any pending lookup before returning to IDLE, since both result callbacks
            // assert the WORKING state.
            SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
            mStat = Stat.IDLE;
            mAbilities.clear();
            notifyUpdated();
        }

    };

    private MtopPublic.IMtopListener<MtopTaAbilitySearchResp> mMtopListener = new MtopPublic.IMtopListener<MtopTaAbilitySearchResp>() {

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopTaAbilitySearchResp resp, MtopPublic.MtopDataSource dataSrc) {
            AssertEx.logic(mAbilities.isEmpty());
            AssertEx.logic(Stat.WORKING == mStat);
            mStat = Stat.SUCC;

            LogEx.i(tag(), "abilities: " + JSON.toJSONString(resp.supportAbility));
            // Entries failing StrUtil.isValidStr are dropped, so a response of ["a", "", "b"]
            // yields [a, b].
            for (final String ability : resp.supportAbility) {
                if (StrUtil.isValidStr(ability)) {
                    mAbilities.add(ability);
                }
            }
            notifyUpdated();
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            AssertEx.logic(mAbilities.isEmpty());
            AssertEx.logic(Stat.WORKING == mStat);
            // Failure leaves no abilities and returns to IDLE, so hasAbility stays permissive and
            // no new lookup is sent until the next onEstablished.
            mStat = Stat.IDLE;
            notifyUpdated();
        }

    };

}
