/*
 * Keeps an app-wide developer-mode switch as the "dev_mode" boolean in the version preference
 * store, reached through a lazily created singleton that createInst, getInst and freeInst manage.
 */
package com.yunos.tvhelper.support.biz.appcfg;

import com.yunos.tvhelper.support.api.AppCfgPublic;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

public class AppCfg implements AppCfgPublic.IAppCfg {

    // -- COMMON --
    public static void createInst() {
        // Repeat calls keep the existing instance; getInst returns null until this has run.
        if (null == mInst) {
            mInst = new AppCfg();
        }
    }

    public static AppCfg getInst() {
        return mInst;
    }

    public static void freeInst() {
        if (null == mInst) {
            return;
        }

        AppCfg inst = mInst;
        mInst = null;
        inst.close();
    }

    // -- COMMON --


    // -- BIZ --

    @Override
    public void updateDevMode(boolean enable) {

        // Reads first so the store is written only when the value actually changes; apply saves
        // asynchronously.
        boolean bEnable = SpMgr.getInst().versionSp().getBoolean("dev_mode", false);
        if (bEnable != enable) {
            SpMgr.getInst().versionSp().edit().putBoolean("dev_mode", enable).apply();
        }
    }

    @Override
    public boolean isDevMode() {

        return SpMgr.getInst().versionSp().getBoolean("dev_mode", false);
    }

    // -- BIZ --


    // -- COMMON --

    private static AppCfg mInst;

    public void close() {
    }

    // -- COMMON --

}
