/*
 * Turns a shake of the device into opening the Yay screen. resume enables shake detection with a
 * listener that logs, vibrates and calls openYay, and pause turns detection off. The single
 * instance is managed by createInst, getInst and freeInstIf. Freeing it calls pause through
 * closeObj, so detection stops when the instance goes away.
 */
package com.yunos.tvhelper.ui.app.yay;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.misc.VibratorCfg;
import com.yunos.tvhelper.utils.shake.ShakeBiz;
import com.yunos.tvhelper.utils.shake.ShakeDef;

public class YayHelper {

    private static YayHelper mInst;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new YayHelper();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            final YayHelper bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    public static YayHelper getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private YayHelper() {
    }

    private void closeObj() {
        pause();
    }

    public void resume() {
        ShakeBiz.getInst().enable(mOnShakeListener);
    }

    public void pause() {
        ShakeBiz.getInst().disableIf();
    }

    private ShakeDef.IOnShakeListener mOnShakeListener = new ShakeDef.IOnShakeListener() {
        @Override
        public void onShaking() {
            LogEx.i(tag(), "hit");

            // Vibrates (argument 200) before the Yay screen is opened on each detected shake.
            VibratorCfg.vibrator().vibrate(200);

            UiApiBu.trunk().openYay();
        }
    };

}
