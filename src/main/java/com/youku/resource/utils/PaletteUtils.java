/*
 * Extracts an image's dominant color with Palette, asynchronously, and passes a softened version
 * of it to a listener. Only the hue is kept; saturation and lightness are replaced with fixed
 * values.
 */
package com.youku.resource.utils;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.graphics.Palette;

/**
 * Palette颜色提取
 */
public class PaletteUtils {

    /**
     * 获取bitmap对象中图片的主要颜色
     *
     * @param bitmap   图片内容
     * @param listener 颜色的回调
     */
    public static void getDominantColor(Bitmap bitmap, IPaletteListener listener) {
        // Defaults to skipping the callback in dark mode.
        getDominantColor(bitmap, listener, true);
    }

    /**
     * 获取bitmap对象中图片的主要颜色
     *
     * @param bitmap         图片内容
     * @param listener       颜色的回调
     * @param disableForDark 深色模式下不显示色块
     */
    public static void getDominantColor(Bitmap bitmap, IPaletteListener listener, boolean disableForDark) {
        if (bitmap == null || listener == null) {
            return;
        }
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(@NonNull Palette palette) {
                // Dark mode is checked when the palette is ready, not when the request was made;
                // while dark mode is on, the listener is never called.
                if (disableForDark && UIMode.getInstance().isDarkMode()) {
                    return;
                }
                // If there is no dominant swatch, no callback is made.
                if (palette != null && palette.getDominantSwatch() != null) {
                    float[] hsl = palette.getDominantSwatch().getHsl();
                    // Near-grey colors (saturation at most 0.1) become a very pale grey, and
                    // others become a light tint of the same hue. Example: HSL (0, 0.9, 0.5)
                    // becomes (0, 0.6, 0.8), while (200, 0.05, 0.3) becomes (200, 0.05, 0.9).
                    if (hsl[1] <= 0.1F) {
                        hsl[1] = 0.05F;
                        hsl[2] = 0.9F;
                    } else {
                        hsl[1] = 0.6F;
                        hsl[2] = 0.8F;
                    }
                    int color = ColorUtils.HSLToColor(hsl);
                    if (listener != null) {
                        listener.onDominantColor(color);
                    }
                }
            }
        });
    }

    /**
     * 颜色提取的监听回调接口
     */
    public interface IPaletteListener {
        /**
         * 回调提取的颜色
         */
        void onDominantColor(int color);
    }

}
