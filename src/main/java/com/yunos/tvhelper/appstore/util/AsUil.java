/*
 * A single static instance marks the module as online. createInst asserts that there is none yet,
 * so each call must be paired with freeInstIf. Freeing is idempotent and clears the memory cache
 * only when UilMgr reports an instance.
 */
package com.yunos.tvhelper.appstore.util;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.universalimageloader.UilMgr;

/**
 * The app store's image session: exists while the app store module is online; freeing it drops
 * the app icons held in the image loader's memory cache.
 */
public class AsUil {

    private static AsUil mInst;

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new AsUil();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            mInst = null;
            if (UilMgr.haveInst()) {
                LogEx.i("AsUil", "clear app icon cache");
                UilMgr.getUil().clearMemoryCache();
            }
        }
    }
}
