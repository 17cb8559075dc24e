/*
 * A text view that acts as a title-bar back button by forwarding clicks to the owning
 * TvhelperActivity's onBackPressed. It has no click listener until setActivity is called, so
 * clicks before that do nothing.
 */
package com.yunos.tvhelper.view.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.activity.TvhelperActivity;

public class TitlebarElem_back extends TextView {

    private TvhelperActivity mActivity;

    private String tag() {
        return LogEx.tag(this);
    }

    ///////////////////////////////////////////////////////////////////////////

    public TitlebarElem_back(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    public TitlebarElem_back(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public TitlebarElem_back(Context context) {
        super(context);
        constructor();
    }

    private void constructor() {
    }

    ///////////////////////////////////////////////////////////////////////////

    public void setActivity(TvhelperActivity activity) {
        AssertEx.logic(null != activity);
        AssertEx.logic(null == mActivity);
        mActivity = activity;
        setOnClickListener(mClickListener);
    }

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mActivity.onBackPressed();
        }
    };

}
