/*
 * Scale animations over 100 ms through ViewCompat: scaleUp grows a view to a given factor,
 * scaleUp1 to 1.1, and scaleDown returns it to normal size.
 */
package com.youku.videochatbase.utils;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class ScaleUtils {

    public static void scaleUp(View view, float scale) {
        ViewCompat.animate(view).setDuration(100).scaleX(scale).scaleY(scale).start();
    }

    public static void scaleUp1(View view) {
        ViewCompat.animate(view).setDuration(100).scaleX(1.1F).scaleY(1.1F).start();
    }
    public static void scaleDown(View view) {
        ViewCompat.animate(view).setDuration(100).scaleX(1F).scaleY(1F).start();
    }
}
