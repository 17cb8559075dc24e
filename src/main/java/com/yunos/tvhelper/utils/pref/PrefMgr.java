/*
 * Exposes SettingMgr's values as boolean preferences and passes its change notices on to the pref
 * listeners. The constructor registers one setting listener with SettingMgr, and that listener
 * hands each change to every registered pref listener. closeObj expects every pref listener to be
 * gone and then unregisters from SettingMgr, so SettingMgr must outlive this object.
 */
package com.yunos.tvhelper.utils.pref;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.utils.setting.SettingDef;
import com.yunos.tvhelper.utils.setting.SettingMgr;

import java.util.LinkedList;

/**
 * The user's preferences as the pages read them: the settings SettingMgr keeps (an unset one reads
 * false), and their changes.
 */
public class PrefMgr {

    private static PrefMgr mInst;

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new PrefMgr();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            PrefMgr bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static PrefMgr getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private final LinkedList<PrefDef.IPrefValueListener> mListeners = new LinkedList<>();

    private final SettingDef.ISettingValueListener mSettingListener = new SettingDef.ISettingValueListener() {
        @Override
        public void onSettingValueChanged(String key) {
            // Iterates over a copy, so a listener may register or unregister during the callback
            // without breaking the loop.
            for (Object iter : mListeners.toArray()) {
                ((PrefDef.IPrefValueListener) iter).onPrefValueChanged(key);
            }
        }
    };

    private PrefMgr() {
        SettingMgr.getInst().registerListener(mSettingListener);
    }

    private void closeObj() {
        // Every listener is expected to have unregistered by now; any left over is reported and
        // then dropped.
        AssertEx.checkEmptyArr(mListeners.toArray(), "pref listeners");
        mListeners.clear();
        SettingMgr.getInst().unregisterListenerIf(mSettingListener);
    }

    public boolean getBoolean(String key) {
        return SettingMgr.getInst().getBoolean(key, false);
    }

    public void registerListener(PrefDef.IPrefValueListener l) {
        AssertEx.logic(null != l);
        // Registering the same listener twice is a logic error, since that listener would then be
        // notified twice for each change.
        AssertEx.logic("duplicated register", !mListeners.contains(l));
        mListeners.add(l);
    }

    public void unregisterListenerIf(PrefDef.IPrefValueListener l) {
        AssertEx.logic(null != l);
        mListeners.remove(l);
    }
}
