/*
 * Adds nothing to the tvhelper transform it extends; it only makes that transform available in
 * this package.
 */
package com.youku.phonevideochat.utils;

import android.content.Context;

/** Crops a loaded picture to the circle inside its centred square (head pictures). */
public class GlideCircleTransform extends com.yunos.tvhelper.utils.glide.GlideCircleTransform {

    public GlideCircleTransform(Context context) {
        super(context);
    }
}
