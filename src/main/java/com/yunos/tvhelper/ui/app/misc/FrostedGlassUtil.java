/*
 * Draws the activity's decor view into a bitmap one eighth its size. It then runs a horizontal and
 * a vertical box blur over the pixels, dimming them in the second pass, and returns the result
 * with alpha forced to opaque.
 */
package com.yunos.tvhelper.ui.app.misc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Makes a frosted-glass picture of an activity: its window drawn small, blurred and dimmed, to
 * lie behind a page that opens over it.
 */
public class FrostedGlassUtil {

    /**
     * Example: a 1080x1920 window gives a 135x240 bitmap.
     */
    private static final int SCALE = 8;
    /**
     * Pixels taken on each side, so each pass averages up to 9 pixels, fewer near the edges.
     */
    private static final int RADIUS = 4;
    /** how much of the picture stays, the rest turns to black (0..255) */
    private static final int KEEP = 200;

    /**
     * Null when the activity has no window content that has been laid out.
     */
    @Nullable
    public static Bitmap getFrostedGlassBitmap(Activity activity) {
        if (null == activity.getWindow()) {
            return null;
        }
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth() / SCALE;
        int h = decor.getHeight() / SCALE;
        // The size is zero before layout, or for a window smaller than SCALE pixels; e.g. width 7
        // gives 7 / 8 = 0.
        if (w <= 0 || h <= 0) {
            return null;
        }

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Scaling the canvas lets the full-size view draw itself into the small bitmap.
        canvas.scale(1.0f / SCALE, 1.0f / SCALE);
        decor.draw(canvas);

        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        boxBlur(pixels, w, h);
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
        return bmp;
    }

    /**
     * A box blur, rows then columns, that also dims each pixel.
     */
    private static void boxBlur(int[] pixels, int w, int h) {
        // Each pass reads one buffer and writes the other, so every average uses values not yet
        // blurred by that pass.
        int[] tmp = new int[pixels.length];
        blurPass(pixels, tmp, w, h, 1, w, false);
        // The second call swaps the roles to walk columns (len h, lines w, step w), and it alone
        // dims, so dimming happens once.
        blurPass(tmp, pixels, h, w, w, 1, true);
    }

    /**
     * Blurs lines of len pixels, step apart inside a line, lineStep apart between lines.
     */
    private static void blurPass(int[] src, int[] dst, int len, int lines, int step, int lineStep, boolean dim) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int r = 0, g = 0, b = 0, n = 0;
                // The window is clamped to the line, and n counts only the pixels actually summed;
                // e.g. i = 0 averages pixels 0 to 4, so n = 5.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++) {
                    int c = src[base + k * step];
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                r /= n;
                g /= n;
                b /= n;
                if (dim) {
                    // E.g. 255 * 200 / 255 = 200, so white ends at about 78% brightness.
                    r = r * KEEP / 255;
                    g = g * KEEP / 255;
                    b = b * KEEP / 255;
                }
                // Alpha is set to 0xff whatever the source pixel's alpha was.
                dst[base + i * step] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
    }
}
