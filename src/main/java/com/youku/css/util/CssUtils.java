/*
 * Replaces one of a TextView's four compound drawables and keeps the other three. It reads the
 * current set back before each write.
 */
package com.youku.css.util;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class CssUtils {
    public static void seTextViewDrawable(TextView textView, Drawable drawable, int loc) {
        if (textView == null) {
            return;
        }
        // loc picks the slot in setCompoundDrawables order: 0 left, 1 top, 2 right, 3 bottom. For
        // example, loc 2 keeps slots [0], [1] and [3] and puts the drawable on the right. Any
        // other value changes nothing. setCompoundDrawables draws a drawable only inside bounds it
        // already has.
        switch (loc) {
            case 0:
                textView.setCompoundDrawables(drawable, textView.getCompoundDrawables()[1], textView
                        .getCompoundDrawables()[2], textView.getCompoundDrawables()[3]);
                break;
            case 1:
                textView.setCompoundDrawables(textView.getCompoundDrawables()[0], drawable, textView
                        .getCompoundDrawables()[2], textView.getCompoundDrawables()[3]);
                break;
            case 2:
                textView.setCompoundDrawables(textView.getCompoundDrawables()[0], textView
                        .getCompoundDrawables()[1], drawable, textView.getCompoundDrawables()[3]);
                break;
            case 3:
                textView.setCompoundDrawables(textView.getCompoundDrawables()[0], textView
                            .getCompoundDrawables()[1], textView.getCompoundDrawables()[2],
                        drawable);
                break;
        }
    }
}
