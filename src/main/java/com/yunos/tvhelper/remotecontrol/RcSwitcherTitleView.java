/*
 * A FrameLayout that fills itself from a layout resource once inflation finishes, then shows a
 * title in the text view it finds there. At construction its left padding is forced to 8 dp,
 * keeping the other padding values.
 */
package com.yunos.tvhelper.remotecontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.MetricsUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;

public class RcSwitcherTitleView extends FrameLayout {

    private String tag() {
        return LogEx.tag(this);
    }

    public RcSwitcherTitleView(Context context) {
        super(context);
        constructor();
    }

    public RcSwitcherTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public RcSwitcherTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
        setPadding(Math.round(MetricsUtil.dpToPixel(getContext(), 8)),
                   getPaddingTop(),
                   getPaddingRight(),
                   getPaddingBottom());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater.from(getContext()).inflate(R.layout.rc_switcher_title_content, this);
        // Takes the first child as the text view. This holds only when the view declares no
        // children of its own and the inflated layout's root is a TextView; setTitle cannot be
        // used before this runs.
        mTextView = (TextView) getChildAt(0);
    }

    public void setTitle(String text) {
        // The title must be a valid string as StrUtil judges it, or the assertion fails.
        AssertEx.logic(StrUtil.isValidStr(text));
        mTextView.setText(text);
    }

    private TextView mTextView;

}
