/*
 * Holds one DanmakuImpl behind a static instance. createInst must run exactly once before getInst,
 * because both methods assert on the instance. freeInst cancels the pending send request.
 */
package com.yunos.tvhelper.ui.hotmovie.danmaku;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;

public class DanmakuManager {
    private DanmakuImpl mDanmukuImpl = new DanmakuImpl();

    private static DanmakuManager mInst;

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new DanmakuManager();
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    public static DanmakuManager getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static void freeInst() {
        if (null != mInst) {
            // The static field is cleared before closeObj runs, so haveInst already returns false
            // during cleanup.
            final DanmakuManager myInst = mInst;
            mInst = null;

            myInst.closeObj();
        }
    }

    public void send(DanmakuBean data , IDanmakuSendListener listener) {
        mDanmukuImpl.send(data, listener);
    }

    public void closeObj() {
        mDanmukuImpl.clean();
    }
}
