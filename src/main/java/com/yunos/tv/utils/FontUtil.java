/*
 * Keeps each asset font in a per-path cache so the same file is not loaded again.
 */
package com.yunos.tv.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Fonts bundled in the assets, loaded once each.
 */
public class FontUtil {
    /**
     * Path-to-font cache, read and written only under the class lock.
     */
    private static final Map<String, Typeface> sCache = new HashMap<String, Typeface>();

    /** The font at the asset path, or the default font when it cannot be loaded. */
    public static synchronized Typeface getFontTypefaceFromAsset(AssetManager assets, String path) {
        Typeface tf = sCache.get(path);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(assets, path);
            } catch (RuntimeException e) {
                // A font that fails to load is cached as DEFAULT, so a bad path is not tried again
                // and keeps returning DEFAULT.
                tf = Typeface.DEFAULT;
            }
            sCache.put(path, tf);
        }
        return tf;
    }
}
