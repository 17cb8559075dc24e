/*
 * Pixel-size dimension lookup that yields 0 instead of failing when no context or resources are
 * available.
 */
package com.youku.resource.utils;

import android.content.Context;

/**
 * Reads dimension resources in pixels; a missing context gives 0.
 */
public class DimenUtils {

    public static int getDimensionPixelSize(Context context, int resId) {
        if (context == null || context.getResources() == null) {
            return 0;
        }
        return context.getResources().getDimensionPixelSize(resId);
    }
}
