/*
 * Offers the same IUt calls and singleton lifecycle as Ut but discards every call. Every method
 * ignores its arguments and, unlike Ut, asserts nothing about the thread, names or null
 * properties.
 */
package com.yunos.tvhelper.support.biz.ut;

import android.support.annotation.Nullable;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;

import java.util.Properties;

public class UtDummy implements UtPublic.IUt {

    private String tag() {
        return LogEx.tag(this);
    }

    // create & free

    private static UtDummy mInst;

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new UtDummy();
    }

    /**
     * Clears the static field before closeObj, so haveInst reports false during teardown, and a
     * repeated call does nothing.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            UtDummy tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    public static UtDummy getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    // constructor & destructor

    private UtDummy() {}

    private void closeObj() {}

    /**
     * No UtCommonProp merge happens here, so the shared properties are never read through this
     * class.
     */
    @Override
    public void commitEvt(UtPublic.UtEvt evt, @Nullable Properties utProp) {
        // do nothing
    }

    @Override
    public void commitEvt(String evts, @Nullable Properties utProp) {
        // do nothing
    }

    @Override
    public void ctrlClicked(String ctrl, Properties utProp) {
        // do nothing
    }

    @Override
    public void ctrlClicked(String ctrl) {
        // do nothing
    }

    @Override
    public void commitExposureEvt(String evts, Properties utProp) {
        // do nothing
    }

    @Override
    public void enterPage(Object activityOrFragment, UtPublic.UtPage page, @Nullable Properties utProp) {
        // do nothing
    }

    @Override
    public void leavePage(Object activityOrFragment) {
        // do nothing
    }
}
