/*
 * Shows the mark image loaded with Glide when the URL is valid, and otherwise hides the view.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

/**
 * The corner mark of an operation cell, an image given by its URL; hidden while there is none.
 */
public class OpMarkView extends ImageView {

    public OpMarkView(Context context) {
        super(context);
    }

    public OpMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OpMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMark(String markUrl) {
        // The view is made visible before loading so the image appears once Glide delivers it.
        if (StrUtil.isValidStr(markUrl)) {
            setVisibility(VISIBLE);
            Glide.with(getContext()).load(markUrl).into(this);
        } else {
            // Clears any earlier mark, so a view that had one shows nothing even if it is made
            // visible later.
            setImageDrawable(null);
            setVisibility(GONE);
        }
    }
}
