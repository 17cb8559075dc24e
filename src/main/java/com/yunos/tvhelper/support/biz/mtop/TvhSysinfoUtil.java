/*
 * Builds the app and device description sent with TvhMtopReq requests, from package data, LegoApp
 * values, TaidMgr and the Build constants. One static instance is created with createInst and
 * freed with freeInstIf. TaidMgr must exist whenever getTvhSysinfo runs.
 */
package com.yunos.tvhelper.support.biz.mtop;

import android.os.Build;
import android.support.annotation.NonNull;

import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.biz.taid.TaidMgr;

/**
 * Describes the app and the device for the server. Made after TaidMgr, whose taid it carries.
 */
public class TvhSysinfoUtil implements MtopPublic.ITvhSysinfo {

    private String tag() {
        return LogEx.tag(this);
    }

    // create & free

    private static TvhSysinfoUtil mInst;

    /**
     * Runs once before getInst; a second call without freeInstIf trips the assertion.
     */
    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new TvhSysinfoUtil();
    }

    /**
     * Clears the static before closing, so getInst asserts from then on, even during close.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            TvhSysinfoUtil tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    public static TvhSysinfoUtil getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private TvhSysinfoUtil() {
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
    }

    // interface of MtopPublic.ITvhSysinfo

    @Override
    @NonNull
    public MtopPublic.TvhSysinfo getTvhSysinfo() {
        // A new object is filled on every call, so each request carries the values of that moment;
        // Mtoper calls this once per TvhMtopReq that lacks its own system_info.
        MtopPublic.TvhSysinfo info = new MtopPublic.TvhSysinfo();
        info.app_package = LegoApp.ctx().getPackageName();
        info.app_version = LegoApp.verName();
        info.app_version_code = LegoApp.verCode();
        info.ttid = LegoApp.ttid();
        // Goes through TaidMgr.getInst, so calling this before TaidMgr exists or after it is freed
        // fails there.
        info.taid = TaidMgr.getInst().getTaid();
        // Build constants are fixed per device, so only the app fields and the taid can change
        // between calls.
        info.device_model = Build.MODEL;
        info.device_brand = Build.BRAND;
        info.os_version = Build.VERSION.RELEASE;
        info.os_api = Build.VERSION.SDK_INT;
        return info;
    }
}
