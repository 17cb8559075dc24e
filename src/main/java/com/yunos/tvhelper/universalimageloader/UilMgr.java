/*
 * Sets up the process's universal image loader. createInst builds the single UilMgr, and its
 * constructor makes a UilDownloader on the application context and starts ImageLoader with that
 * downloader and the default display options. getUil returns the loader itself. freeInstIf clears
 * the instance first and then destroys the loader, so getInst fails after it. Call createInst once
 * before any getInst or getDownloader, and again only after freeInstIf.
 */
package com.yunos.tvhelper.universalimageloader;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;

/**
 * Owns the process's universal image loader, set up with UilDownloader so that "image://" and
 * "video://" URIs load local photos and video thumbnails.
 */
public class UilMgr {
    private static UilMgr mInst;

    private final UilDownloader mDownloader;

    public static void createInst(Context ctx) {
        AssertEx.logic(null == mInst);
        mInst = new UilMgr(ctx);
    }

    public static void freeInstIf() {
        if (null != mInst) {
            UilMgr bak = mInst;
            // The field is cleared before the loader is destroyed, so haveInst already reads false
            // while closeObj runs.
            mInst = null;
            bak.closeObj();
        }
    }

    public static UilMgr getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    public static ImageLoader getUil() {
        return ImageLoader.getInstance();
    }

    private UilMgr(Context ctx) {
        Context appCtx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        mDownloader = new UilDownloader(appCtx);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appCtx)
                .imageDownloader(mDownloader)
                .defaultDisplayImageOptions(UilOpt.defaultOpt())
                .build();
        ImageLoader.getInstance().init(config);
    }

    private void closeObj() {
        ImageLoader.getInstance().destroy();
    }

    public UilDownloader getDownloader() {
        return mDownloader;
    }
}
