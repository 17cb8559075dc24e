/*
 * Provides the device identifier behind TaidPublic.ITaid as a process-wide singleton. The
 * singleton is created with createInst, read through getInst and released with freeInstIf.
 * getRawTaid returns the UT SDK's device id for the app context, and getTaid hashes that value and
 * uppercases the digest.
 */
package com.yunos.tvhelper.support.biz.taid;

import android.support.annotation.NonNull;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.utils.cipher.CipherUtils;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.ut.device.UTDevice;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.TaidPublic;

import java.util.Locale;

public class TaidMgr implements TaidPublic.ITaid {

    private String tag() {
        return LogEx.tag(this);
    }

    // create & free

    private static TaidMgr mInst;

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new TaidMgr();
    }

    /**
     * Clears the static field before closeObj, so haveInst already reports false while the
     * instance is torn down, and a second call does nothing.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            TaidMgr tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    public static TaidMgr getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    // constructor & destructor

    private TaidMgr() {
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
    }

    // interface of TaidPublic.ITaid

    @Override
    @NonNull
    public String getTaid() {
        // Locale.US keeps the uppercasing independent of the device language.
        return CipherUtils.MD5.md5(getRawTaid()).toUpperCase(Locale.US);
    }

    @Override
    @NonNull
    public String getRawTaid() {
        return UTDevice.getUtdid(LegoApp.ctx());
    }
}
