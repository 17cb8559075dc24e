/*
 * Reads the appFont attribute during inflation, turns it into a UiAppDef.AppFont by ordinal, and
 * applies the matching typeface from FontMgr. Code can switch fonts later through setAppFont.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.misc.FontMgr;

/**
 * TextView in one of the app's fonts (attribute appFont, in UiAppDef.AppFont order).
 */
public class AppFontTextView extends TextView {

    /**
     * No attributes here, so no app font is applied and the default typeface stays.
     */
    public AppFontTextView(Context context) {
        super(context);
    }

    public AppFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(attrs);
    }

    public AppFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(attrs);
    }

    private void constructor(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.AppFontTextView);
        // A missing attribute gives 0, the first AppFont value; any stored value must be a valid
        // ordinal of that enum.
        int idx = ta.getInt(R.styleable.AppFontTextView_appFont, 0);
        ta.recycle();
        // Recycled before use; only the plain int is kept.
        setAppFont(UiAppDef.AppFont.values()[idx]);
    }

    public void setAppFont(UiAppDef.AppFont font) {
        // When FontMgr has no instance yet or no font for this value, the current typeface is left
        // unchanged.
        Typeface typeface = FontMgr.haveInst() ? FontMgr.getInst().getFont(font) : null;
        if (null != typeface) {
            setTypeface(typeface);
        }
    }
}
