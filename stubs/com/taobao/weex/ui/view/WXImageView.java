/*
 * Stand-in for the Weex renderer's image view (maker's SDK, not served). Weex is a renderer and is not
 * rebuilt: pages are not run, a page shows its url and reports itself rendered.
 */
package com.taobao.weex.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class WXImageView extends ImageView {
    public WXImageView(Context context) {
        super(context);
    }

    public void setImageDrawable(Drawable drawable, boolean isGif) {
        setImageDrawable(drawable);
    }
}
