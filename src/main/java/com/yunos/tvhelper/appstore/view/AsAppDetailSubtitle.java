/*
 * A subtitle row for the app detail screen that wraps one inflated text view and sets its text
 * once the layout has finished inflating.
 */
package com.yunos.tvhelper.appstore.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;

public class AsAppDetailSubtitle extends LinearLayout {

    public AsAppDetailSubtitle(Context context) {
        super(context);
        constructor();
    }

    public AsAppDetailSubtitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    @TargetApi(11)
    public AsAppDetailSubtitle(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
    }

    /**
     * The text view is looked up only after inflation, so setSubtitle must not be called before
     * this runs; the assertion requires the layout to contain a view with that ID.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTextView = (TextView) findViewById(R.id.as_appdetail_title_text);
        AssertEx.logic( mTextView != null );
    }

    /**
     * The text must be a valid, non-empty string according to StrUtil; otherwise the logic
     * assertion fires.
     */
    public void setSubtitle(String text) {
        AssertEx.logic( StrUtil.isValidStr(text) );
        mTextView.setText(text);
    }

    private TextView mTextView;
}
