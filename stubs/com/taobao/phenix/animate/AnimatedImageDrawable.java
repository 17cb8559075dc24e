/*
 * Stand-in for the Phenix image loader's animated drawable (maker's SDK, not served). This
 * loader decodes still pictures only, so it never makes one.
 */
package com.taobao.phenix.animate;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class AnimatedImageDrawable extends BitmapDrawable {
    public AnimatedImageDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
