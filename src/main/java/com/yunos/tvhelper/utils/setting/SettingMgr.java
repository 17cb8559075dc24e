/*
 * Keeps boolean app settings in SpMgr's persistent shared preferences and tells registered
 * listeners which key changed. createInst makes the singleton and freeInstIf frees it.
 * Construction seeds defaults, setBoolean writes through an editor and then notifies, and
 * getBoolean and containKey read values back. Listeners must unregister before the instance is
 * freed, because closeObj reports any that remain.
 */
package com.yunos.tvhelper.utils.setting;

import android.content.SharedPreferences;

import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.utils.R;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.LinkedList;

public class SettingMgr {
    // api

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new SettingMgr();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            SettingMgr bak = mInst;
            mInst = null; // null me firstly

            bak.closeObj();
        }
    }

    public static SettingMgr getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    // implementation

    private String tag() {
        return LogEx.tag(this);
    }

    private SettingMgr() {
        initDefaultValue();
    }

    private void closeObj() {
        // Leftover listeners are logged one by one and dropped before the assertion fires.
        if (!mListeners.isEmpty()) {
            for (SettingDef.ISettingValueListener iter : mListeners) {
                LogEx.e(tag(), "remain item: " + iter);
            }

            mListeners.clear();
            AssertEx.logic("should unregister all setting listener", false);
        }
    }

    public void registerListener(SettingDef.ISettingValueListener l) {
        AssertEx.logic(null != l);
        // Duplicates are rejected because a listener registered twice would receive every change
        // twice.
        AssertEx.logic("duplicated register", !mListeners.contains(l));

        mListeners.add(l);
    }

    public void unregisterListenerIf(SettingDef.ISettingValueListener l) {
        AssertEx.logic(null != l);
        mListeners.remove(l);
    }

    public void setBoolean(String key, boolean val) {
        AssertEx.logic(StrUtil.isValidStr(key));

        LogEx.i(tag(), "key: " + key + ", val: " + val);

        SharedPreferences.Editor spEdit = SpMgr.getInst().newForeverSpEditor();
        SpMgr.getInst().putBoolean(spEdit, key, val);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the listeners notified next already read the new value.
        spEdit.apply();

        notifyChanged(key);
    }

    public boolean getBoolean(String key, boolean def) {
        AssertEx.logic(StrUtil.isValidStr(key));
        return SpMgr.getInst().foreverSp().getBoolean(key, def);
    }

    public boolean containKey(String key) {
        AssertEx.logic(StrUtil.isValidStr(key));
        return SpMgr.getInst().containKey(SpMgr.getInst().foreverSp(), key, false);
    }

    private void initDefaultValue() {
        // Each default is written only when its key is absent, so a stored value survives, and
        // both defaults are true. The listener list is still empty at this point, so the
        // notifications sent here reach no one.
        if (!containKey(LegoApp.ctx().getString(R.string.setting_key_showmsg))) {
            setBoolean(LegoApp.ctx().getString(R.string.setting_key_showmsg), true);
        }
        if (!containKey(LegoApp.ctx().getString(R.string.setting_key_rc_vibrate))) {
            setBoolean(LegoApp.ctx().getString(R.string.setting_key_rc_vibrate), true);
        }
    }

    /**
     * Listeners are called in registration order on the caller's thread.
     */
    private void notifyChanged(String key) {
        AssertEx.logic(StrUtil.isValidStr(key));

        // iterate a snapshot so listeners may unregister during the callback
        for (Object iter : mListeners.toArray()) {
            ((SettingDef.ISettingValueListener) iter).onSettingValueChanged(key);
        }
    }

    // state & ctx

    private static SettingMgr mInst;
    private LinkedList<SettingDef.ISettingValueListener> mListeners = new LinkedList<SettingDef.ISettingValueListener>();
}
