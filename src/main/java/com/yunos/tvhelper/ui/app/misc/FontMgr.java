/*
 * A single process-wide instance, made by createInst and dropped by freeInstIf; getInst asserts
 * that one exists. getFont loads each font's typeface from the app assets on first request and
 * caches the result, failures included, until the instance is freed.
 */
package com.yunos.tvhelper.ui.app.misc;

import android.graphics.Typeface;
import android.support.annotation.Nullable;

import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.UiAppDef;

import java.util.EnumMap;

/**
 * Loads the app's fonts (UiAppDef.AppFont) from the assets once and keeps them.
 */
public class FontMgr {

    private static FontMgr mInst;

    private EnumMap<UiAppDef.AppFont, Typeface> mFonts = new EnumMap<UiAppDef.AppFont, Typeface>(UiAppDef.AppFont.class);

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        // Calling createInst twice without freeInstIf in between fails the assertion.
        AssertEx.logic(null == mInst);
        mInst = new FontMgr();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            // The static field is cleared before cleanup, so haveInst() is already false while the
            // fonts are dropped.
            final FontMgr inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public static FontMgr getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private FontMgr() {
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        mFonts.clear();
    }

    /**
     * The font's typeface; null for DEFAULT and for a font file the assets do not hold, so the
     * caller keeps the system font.
     */
    @Nullable
    public Typeface getFont(UiAppDef.AppFont font) {
        AssertEx.logic(null != font);
        if (UiAppDef.AppFont.DEFAULT == font) {
            return null;
        }
        // Uses containsKey rather than a null check because a failed load is stored as null. E.g.
        // a font whose asset is missing throws once and is cached as null, and later calls return
        // null without trying again.
        if (!mFonts.containsKey(font)) {
            Typeface typeface = null;
            try {
                // Typeface.createFromAsset throws a RuntimeException when it cannot read the
                // asset. The exception is caught so the caller falls back to the system font.
                typeface = Typeface.createFromAsset(LegoApp.ctx().getAssets(), font.mPath);
            } catch (RuntimeException e) {
                LogEx.w(tag(), "load font " + font.mPath + " failed: " + e);
            }
            mFonts.put(font, typeface);
        }
        return mFonts.get(font);
    }
}
