/*
 * A FrameLayout subclass that adds nothing to its parent: each of the three constructors passes
 * its arguments to the matching FrameLayout constructor and then calls an empty shared
 * initializer, and onFinishInflate only defers to FrameLayout.
 */
package com.yunos.tvhelper.ui.app.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class PageLayout extends FrameLayout {

    private String tag() {
        return LogEx.tag(PageLayout.this);
    }

    public PageLayout(Context context) {
        super(context);
        constructor();
    }

    public PageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public PageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

}
